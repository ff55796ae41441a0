/*
 * Renders a Drawable into a new ARGB_8888 bitmap of a given size and returns the result as a new
 * Drawable.
 */
package com.renberia.app.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

class ImageUtils {
	companion object {
		/**
		 * 把给定的Drawable绘制到指定宽高的新Bitmap上，返回新的Drawable
		 * @param src
		 * @param width
		 * @param height
		 * @return
		 */
		fun copyDrawable(src: Drawable?, width: Int, height: Int): Drawable? {
			if (src == null) {
				return src
			}
			val bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
			val canvas = Canvas(bm)
			// Saves the bounds and restores them after drawing, so the source keeps its own size.
			val oldBounds = src.copyBounds()
			src.setBounds(0, 0, width, height)
			src.draw(canvas)
			src.setBounds(oldBounds)
			return BitmapDrawable(null, bm)
		}
	}
}

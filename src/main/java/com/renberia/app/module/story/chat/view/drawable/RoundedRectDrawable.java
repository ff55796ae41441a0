/*
 * A solid-color rounded rectangle whose intrinsic size is given in dp and converted to pixels,
 * while the corner radius is applied unconverted, in pixels, to all four corners.
 */
package com.renberia.app.module.story.chat.view.drawable;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;

import com.dravavio.tool.utils.ScreenUtils;

public class RoundedRectDrawable extends ShapeDrawable {

    public RoundedRectDrawable(Context context, int wight, int height, int corner,String color) {
        // 创建一个圆角矩形形状
        float radius = corner; // 圆角半径，可以根据需要进行调整
        // Eight values, an x and y radius for each corner, all equal so every corner is a circular
        // arc.
        float[] radii = {radius, radius, radius, radius, radius, radius, radius, radius};
        RoundRectShape shape = new RoundRectShape(radii, null, null);

        // 设置绘制区域
        setIntrinsicWidth(ScreenUtils.dp2px(wight));
        setIntrinsicHeight(ScreenUtils.dp2px(height));
        setShape(shape);

        // 设置填充色
        getPaint().setColor(Color.parseColor(color));
    }
}

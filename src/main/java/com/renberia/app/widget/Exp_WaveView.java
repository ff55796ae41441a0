/*
 * Draws a round experience gauge filled by an animated wave whose level is progress over max.
 * onDraw composites two wave paths onto the background bitmap inside an offscreen layer. It then
 * draws the icon greyed out, a second copy coloured only below the wave line, and a circular
 * outline. setProgressValue turns the values into path_height, and onMeasure recomputes it once
 * sizes are known. waveAnimation moves the shared dx offset that both drawPath and drawIcon read,
 * so the wave and the coloured icon move together.
 */
package com.renberia.app.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.dravavio.tool.utils.ScreenUtils;
import com.renberia.app.R;
import com.renberia.app.utils.MeasureUtils;

public class Exp_WaveView extends View {
    private Paint mPaint,mPaint_offset;
    /**
     * mWaveHeight is the Bézier control offset (4 dp); mWaveDx is one full wavelength (100 dp).
     */
    private int mWaveHeight, mWaveDx;
    private int mWidth, mHeight;
    /**
     * Horizontal phase of the wave in pixels, from 0 to mWaveDx, set by waveAnimation.
     */
    private int dx;
    Bitmap bg_bitmap;
    Rect bg_src_rect;
    RectF bg_dst_rect;
    Bitmap icon_bitmap;
    Rect icon_src_rect;
    Rect icon_grey_src_rect;
    RectF icon_dst_rect;
    RectF icon_grey_dst_rect;
    Path wave_path;
    Path wave_path_offset;
    PorterDuffXfermode xfermode;

    /**
     * Height of the wave's baseline above the bottom edge, in pixels.
     */
    float path_height = 0;
    int progress_value=0;
    int max_progress=100;
    ValueAnimator valueAnimator;

    public Exp_WaveView(Context context) {
        this(context, null);
    }
    public Exp_WaveView(Context context, AttributeSet set) {
        this(context, set, 0);
    }

    public Exp_WaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);

        mPaint_offset = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint_offset.setStyle(Paint.Style.STROKE);
        mPaint_offset.setAntiAlias(true);
        mPaint_offset.setDither(true);
        mPaint_offset.setColor(Color.GRAY);
        mPaint_offset.setStrokeWidth(ScreenUtils.dp2px( 2));

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        bg_bitmap= BitmapFactory.decodeResource(getResources(),R.mipmap.exp_bg,options);
        bg_src_rect=new Rect(0,0,bg_bitmap.getWidth(),bg_bitmap.getHeight());
        icon_bitmap=BitmapFactory.decodeResource(getResources(),R.mipmap.exp_icon,options);
        icon_src_rect=new Rect(0,0,icon_bitmap.getWidth(),icon_bitmap.getHeight());
        wave_path=new Path();
        wave_path_offset=new Path();
        // SRC_IN keeps wave pixels only where the layer already holds background pixels, so the
        // water takes the background bitmap's shape.
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

        mWaveDx = ScreenUtils.dp2px(100);
    }

    public void setProgressValue(int progress_value,int max_progress){
        this.progress_value=progress_value;
        this.max_progress=max_progress;
        // Float division avoids integer truncation: mHeight 300, progress 40 and max 100 give 300
        // * 0.4 = 120 px. Before the first measure mHeight is 0, so the level stays 0 until
        // onMeasure calls this again.
        this.path_height=(float) mHeight*((float) progress_value/max_progress);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = MeasureUtils.measureView(widthMeasureSpec, mWidth);
        mHeight = MeasureUtils.measureView(heightMeasureSpec, mHeight);
        mWaveHeight = ScreenUtils.dp2px( 4);
        // Destination rects are rebuilt on every measure so the background and icon stretch to the
        // full view size.
        bg_dst_rect=new RectF(0,0,mWidth,mHeight);
        icon_dst_rect=new RectF(0,0,mWidth,mHeight);
        icon_grey_src_rect=new Rect(0,0,icon_src_rect.right,icon_src_rect.bottom);
        icon_grey_dst_rect=new RectF(0,0,icon_dst_rect.right,icon_dst_rect.bottom);

        setProgressValue(progress_value,max_progress);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The offscreen layer limits the SRC_IN wave to the background bitmap. restoreToCount
        // merges the layer, so the icon and outline drawn afterwards are not masked.
        int saved = canvas.saveLayer(0, 0, mWidth, mHeight, null, Canvas.ALL_SAVE_FLAG);

        //先画背景图
        canvas.drawBitmap(bg_bitmap,bg_src_rect,bg_dst_rect,mPaint);

        // wave_offset is an eighth of a wavelength; a 300 px wavelength gives 37 px after integer
        // division.
        drawPath(canvas,mWaveDx/8,Color.CYAN);
        canvas.restoreToCount(saved);

        //再画icon
        drawIcon(canvas);

        //画外框
        drawStroke(canvas);
    }


    private void drawIcon(Canvas canvas){
        //画灰色的Icon
        ColorMatrix colorMatrix=new ColorMatrix();
        colorMatrix.setSaturation(0);
        ColorMatrixColorFilter colorMatrixColorFilter=new ColorMatrixColorFilter(colorMatrix);
        mPaint.setColorFilter(colorMatrixColorFilter);
        // The full icon is drawn desaturated first; the coloured copy below covers it only where
        // the wave has risen.
        canvas.drawBitmap(icon_bitmap, icon_grey_src_rect, icon_grey_dst_rect, mPaint);
        mPaint.setColorFilter(null);

        //画原色Icon，按列处理像素
        int w = icon_bitmap.getWidth();
        int h = icon_bitmap.getHeight();
        int[] pixels = new int[w * h];
        icon_bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int icon_x = 0; icon_x < w; icon_x++) {
            //计算该列对应的波浪高度，mWaveDx为一个完整波长，(mWaveDx/2)为半个波长
            int wave_x = mWaveDx - dx + (int)((double) icon_x / w * mWidth);
            int cycle_num = wave_x / (mWaveDx / 2);
            double hop_ratio = (wave_x % (mWaveDx / 2)) / (mWaveDx / 2.0d);
            // hop_ratio*(1-hop_ratio) peaks at 0.25 mid half-wave, so the offset peaks at
            // mWaveHeight/2, the height a quadratic curve with control offset mWaveHeight reaches
            // at its midpoint. Even half-waves rise and odd ones dip, matching drawPath's
            // up-then-down segments. Example: mWaveHeight 12 px and hop_ratio 0.5 give 6 px above
            // path_height.
            int wave_y = (cycle_num % 2 == 0 ? 1 : -1) * (int)((hop_ratio * (1 - hop_ratio)) * mWaveHeight * 2) + (int)path_height;
            for (int icon_y = 0; icon_y < h; icon_y++) {
                //坐标点转换
                int view_icon_y = (int) ((double) icon_y / h * mHeight);
                //波浪线以上的部分做透明处理
                if(mHeight - view_icon_y > wave_y){
                    pixels[icon_y * w + icon_x] =  Color.TRANSPARENT;
                }
            }
        }
        // A new bitmap is built from the masked pixel copy on each draw, so icon_bitmap itself
        // keeps its original pixels for the next frame.
        Bitmap wave_bitmap = Bitmap.createBitmap(pixels, 0, w, w, h, icon_bitmap.getConfig());
        canvas.drawBitmap(wave_bitmap, icon_src_rect, icon_dst_rect, mPaint);
    }

    private void drawPath(Canvas canvas,float wave_offset,int color){
        wave_path.reset();
        // Starts one wavelength left of the view, shifted right by dx, so moving dx from 0 to
        // mWaveDx never exposes the left edge; y counts down from the top, hence mHeight -
        // path_height.
        wave_path.moveTo(-mWaveDx + dx, mHeight-path_height);
        //mWaveDx一个波的宽度 mWaveHeight波浪的高度
        for(int i = -mWaveDx; i < getWidth()+mWaveDx; i += mWaveDx){
            wave_path.rQuadTo(mWaveDx/4, -mWaveHeight, mWaveDx/2, 0);
            wave_path.rQuadTo(mWaveDx/4, mWaveHeight, mWaveDx/2, 0);
        }
        wave_path.lineTo(mWidth,mHeight);
        wave_path.lineTo(0,mHeight);
        wave_path.close();

        wave_path_offset.reset();
        // The same wave shifted right by wave_offset, drawn first in a light colour so it peeks
        // out behind the main wave.
        wave_path_offset.moveTo(-mWaveDx + dx+wave_offset, mHeight-path_height);
        for(int i = -mWaveDx; i < getWidth()+mWaveDx; i += mWaveDx){
            wave_path_offset.rQuadTo(mWaveDx/4, -mWaveHeight, mWaveDx/2, 0);
            wave_path_offset.rQuadTo(mWaveDx/4, mWaveHeight, mWaveDx/2, 0);
        }
        wave_path_offset.lineTo(mWidth,mHeight);
        wave_path_offset.lineTo(0,mHeight);
        wave_path_offset.close();

        mPaint.setXfermode(xfermode);

        //画偏移的浅色浪
        mPaint.setColor(Color.parseColor("#FFFFD9DF"));
        canvas.drawPath(wave_path_offset, mPaint);

        //画渐变色的主浪，从下到上渐变
        LinearGradient linearGradient = new LinearGradient(0, mHeight, 0, 0,
                new int[]{ Color.parseColor("#FFFF8297"), Color.parseColor("#FFFFDBDB") },
                new float[]{ 0 ,1}, Shader.TileMode.MIRROR);
        // The gradient runs from the bottom (mHeight) to the top (0), so the first colour sits at
        // the base of the water.
        mPaint.setShader(linearGradient);
        canvas.drawPath(wave_path, mPaint);
        mPaint.setShader(null);
        //别忘了清除
        mPaint.setXfermode(null);
    }

    public void drawStroke(Canvas canvas){
        // Uses half the width for the centre on both axes and for the radius, so the outline fits
        // a square view; the 1 dp inset keeps the 2 dp stroke inside the bounds.
        canvas.drawCircle(mWidth/2,mWidth/2,mWidth/2 - ScreenUtils.dp2px(1),mPaint_offset);
    }

    public void waveAnimation() {
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
        // One cycle moves dx across exactly one wavelength, and the wave repeats every mWaveDx, so
        // the jump back to 0 at each repeat is not visible. Any earlier animator is cancelled
        // first so two never drive dx at once.
        valueAnimator = ValueAnimator.ofInt(0, mWaveDx);
        valueAnimator.setDuration(3000);
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                dx = (int) animation.getAnimatedValue();
                invalidate();
            }
        });
        valueAnimator.start();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE) {
            if (valueAnimator != null) {
                valueAnimator.start();
            }
        } else {
            if (valueAnimator != null) {
                // end() jumps to the final value and stops. The animator restarts only when the
                // window becomes visible again, and only if waveAnimation has already created it.
                valueAnimator.end();
            }
        }
    }
}

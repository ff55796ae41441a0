/*
 * Draws a text view over a pale rounded-rectangle background and two horizontal divider images,
 * then lets normal text rendering run on top. The background is rasterized once in the constructor
 * and stretched to the view size, which onSizeChanged records; onDraw relies on that size being
 * set before the first draw. setDuration derives a scroll distance and a time per pixel from the
 * laid-out text height and the view height.
 */
package com.renberia.app.module.story.chat.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.dravavio.tool.utils.LogUtils;
import com.renberia.app.R;
import com.renberia.app.module.story.chat.view.drawable.RoundedRectDrawable;

public class ImmerseContentTextView extends AppCompatTextView {
    private static final String TAG = "ImmerseContentTextView";
    /**
     * 盒子高度
     */
    private int height;
    /**
     * 盒子宽度
     */
    private int wight;

    /**
     * Destination for the background bitmap, rebuilt on every size change to cover the whole view;
     * null until onSizeChanged has run.
     */
    private RectF mBackgroundDst;

    /**
     * 当前View的顶部
     */
    private int top;
    /**
     * 动画持续时间
     */
    private int duration;
    /**
     * 上方分隔线距离内容的位置；分隔线占倍数高度
     */
    private final float spaceHeightRatio = 3;

    /**
     * 绘制背景的画笔
     */
    private Paint mPaint;
    /**
     * 共享资源
     */
    private @Nullable
    Resources mRes;
    /**
     * Rendered once from a 274 x 200 dp rounded rectangle with 20 px corners; it is scaled to the
     * view, not redrawn.
     */
    private final Bitmap mBitmapBackground;
    private final Rect mBitmapBackgroundRect;
    /**
     * 分割线
     */
    private Bitmap mBitmapLine;
    /**
     * 分割线对应矩阵
     */
    private Matrix mMatrixLine;

    /**
     * 滚动持续时间与滚动距离的比值 （ms/px）
     */
    private int delayMilliseconds = 300;
    /**
     * 滚动高度值
     */
    private int distance;
    private ValueAnimator mAnimator;
    private boolean isStartScroll;


    public ImmerseContentTextView(@NonNull Context context) {
        this(context, null);
    }

    public ImmerseContentTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImmerseContentTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mRes = context.getResources();

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        RoundedRectDrawable roundedRectDrawable = new RoundedRectDrawable(context, 274, 200,20,"#FFF6F5");
        LogUtils.d("获取宽高",roundedRectDrawable.getIntrinsicWidth(),roundedRectDrawable.getIntrinsicHeight());
        mBitmapBackground = Bitmap.createBitmap(roundedRectDrawable.getIntrinsicWidth(),roundedRectDrawable.getIntrinsicHeight(),Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mBitmapBackground);
        roundedRectDrawable.setBounds(0,0,canvas.getWidth(),canvas.getHeight());
        roundedRectDrawable.draw(canvas);
        mBitmapBackgroundRect = new Rect(0,0,mBitmapBackground.getWidth(),mBitmapBackground.getHeight());
        mBitmapLine = BitmapFactory.decodeResource(mRes, R.mipmap.img_chenjin_juese_bg1);
        mMatrixLine = new Matrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        wight = w;
        height = h;
        mBackgroundDst = new RectF(0, 0, wight, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        drawBackground(canvas);
        drawLine(canvas);
        canvas.restore();

        // Runs after the custom layers so the text is painted over the background and lines
        // instead of beneath them.
        super.onDraw(canvas);
    }

    public void setDuration(int duration){
        // Estimates the full text height as line height times line count plus vertical padding;
        // getLineCount is zero before layout, so the text must already be laid out.
        int textHeight = getLineHeight()*getLineCount() + this.getPaddingTop() + this.getPaddingBottom();
        // How far the text overflows the box, plus 20 dp of margin; e.g. 800 px of text in a 600
        // px view with 20 dp = 55 px gives 255.
        distance = (int) (textHeight - height + mRes.getDimension(R.dimen.dp_20));
        LogUtils.i(TAG,"textHeight:"+textHeight+"  distance:"+distance);
        // The argument is in seconds and is stored as milliseconds.
        this.duration = duration *1000;
        // Milliseconds per pixel of scroll; e.g. 10 s over 255 px gives 10000 / 255 ≈ 39.2,
        // truncated to 39. A zero distance makes the float division infinite, and the cast then
        // yields Integer.MAX_VALUE.
        delayMilliseconds = (int) (this.duration*1.0f/distance);
        LogUtils.i(TAG,"delayMilliseconds:"+delayMilliseconds);
    }

    private void drawBackground(Canvas canvas){
        canvas.drawBitmap(mBitmapBackground,mBitmapBackgroundRect,mBackgroundDst,mPaint);
    }

    private void drawLine(Canvas canvas){
        canvas.save();

        canvas.translate(0,getPaddingTop()/spaceHeightRatio+top);
        // Uniform scale that makes the line image span the full view width while keeping its
        // aspect ratio; e.g. a 540 px image in a 1080 px view scales by 2.
        float scale = wight*1.0f/mBitmapLine.getWidth();
        mMatrixLine.setScale(scale,scale);
        canvas.drawBitmap(mBitmapLine,mMatrixLine,mPaint);

        // This translation adds to the previous one, so the bottom line also carries the top
        // shift. It backs off the scaled bitmap height plus two thirds of the bottom padding.
        canvas.translate(0,height-mBitmapLine.getHeight()*scale-(getPaddingBottom() - getPaddingBottom()/spaceHeightRatio));
        canvas.drawBitmap(mBitmapLine,mMatrixLine,mPaint);

        canvas.restore();

    }

}

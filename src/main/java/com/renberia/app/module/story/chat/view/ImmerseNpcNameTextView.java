/*
 * Paints a name label: a pale rounded-rectangle bitmap stretched over the whole view, outlined by
 * a 2 dp stroke of the same color, with the text drawn on top by the base class. The background
 * bitmap and both paints are prepared once in the constructor. onSizeChanged records the size and
 * builds the destination rectangles, and onDraw then draws only the background and its border
 * before the text.
 */
package com.renberia.app.module.story.chat.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.dravavio.tool.utils.ColorUtils;
import com.dravavio.tool.utils.LogUtils;
import com.dravavio.tool.utils.ScreenUtils;
import com.renberia.app.R;
import com.renberia.app.manager.config.NewImmerseConfigManager;
import com.renberia.app.module.story.chat.view.drawable.RoundedRectDrawable;

/**
 * 沉浸 的NPC名字
 */
public class ImmerseNpcNameTextView extends AppCompatTextView {
    private static final String TAG = "ImmerseNpcNameTextView";
    /**
     * 盒子高度
     */
    private int height;
    /**
     * 盒子宽度
     */
    private int wight;
    /**
     * 星星绘制区域
     */
    private RectF mStarRectFStart;
    /**
     * Top-right square 15 dp on a side, set in onSizeChanged, whose right edge sits 26 dp in from
     * the view's right edge.
     */
    private RectF mStarRectFEnd;
    private RectF mBackgroundDst;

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
     * 盒子绘制背景（圆角矩形）
     */
    private final Bitmap mBitmapBackground;
    private final Rect mBitmapBackgroundRect;
    /**
     * 绘制左右星星
     */
    private Bitmap mStarBitmap;
    private Rect mStarRect;
    /**
     * 绘制菱形
     */
    private Bitmap mBitmapDiamond;
    private Rect mDiamondRect;
    /**
     * 绘制边框的画笔
     */
    private Paint borderPaint;

    public ImmerseNpcNameTextView(@NonNull Context context) {
        this(context, null);
    }

    public ImmerseNpcNameTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImmerseNpcNameTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mRes = context.getResources();

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        // A 91 x 27 dp source image with 30 px corners; drawBackground stretches it to the view,
        // so its intrinsic size only sets the source resolution.
        RoundedRectDrawable roundedRectDrawable = new RoundedRectDrawable(context, 91, 27,30,"#FFF6F5");
        LogUtils.d("获取宽高",roundedRectDrawable.getIntrinsicWidth(),roundedRectDrawable.getIntrinsicHeight());
        mBitmapBackground = Bitmap.createBitmap(roundedRectDrawable.getIntrinsicWidth(),roundedRectDrawable.getIntrinsicHeight(),Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mBitmapBackground);
        roundedRectDrawable.setBounds(0,0,canvas.getWidth(),canvas.getHeight());
        roundedRectDrawable.draw(canvas);
        mBitmapBackgroundRect = new Rect(0,0,mBitmapBackground.getWidth(),mBitmapBackground.getHeight());
        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        // The config value is only logged; the stroke color comes from the literal below.
        LogUtils.d("绘制边框",NewImmerseConfigManager.getInstance().getConfig().getNameBackGroundBox());
        borderPaint.setColor(ColorUtils.string2Int("#FFF6F5"));
        // Must stay equal to borderWidth in drawBackgroundStroke, which computes its inset from
        // the same 2 dp.
        borderPaint.setStrokeWidth(ScreenUtils.dp2px(2f));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        wight = w;
        height = h;
        mBackgroundDst = new RectF(0, 0, wight, height);
        float starWight = mRes.getDimension(R.dimen.dp_26);
        float top  = mRes.getDimension(R.dimen.dp_0);
        float bottom = mRes.getDimension(R.dimen.dp_15);
        // E.g. width 300 px with 26 dp = 78 px and 15 dp = 45 px gives left 177, right 222, top 0,
        // bottom 45.
        mStarRectFEnd = new RectF(wight-starWight-bottom, top, wight-starWight, bottom + top);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        drawBackground(canvas);
        drawBackgroundStroke(canvas);
        canvas.restore();
        // Drawn last so the name text sits above the box and its border.
        super.onDraw(canvas);
    }

    /**
     * 绘制背景盒子
     */
    private void drawBackground(Canvas canvas){
        canvas.drawBitmap(mBitmapBackground,mBitmapBackgroundRect,mBackgroundDst,mPaint);
    }

    /**
     * 绘制一圈边框
     * @param canvas
     */
    private void drawBackgroundStroke(Canvas canvas){
        float borderWidth = ScreenUtils.dp2px(2f); // 边框的宽度
        float offsetRatio = 0.5f;
        // A stroke is centered on its path, so insetting the rectangle by half the width keeps the
        // whole border inside the view; e.g. a 6 px stroke gives a 3 px inset.
        float offset = borderWidth*offsetRatio; // 偏移的距离

        // 绘制盒子的边框
        RectF borderRect = new RectF(offset, offset, mBackgroundDst.right - offset, mBackgroundDst.bottom - offset);
        // Same value passed as the background shape's corner radius, in pixels.
        float cornerRadius = 30; // 圆角半径，可以根据需要进行调整
        canvas.drawRoundRect(borderRect, cornerRadius, cornerRadius, borderPaint);
    }

    /**
     * 绘制星星
     * @param canvas
     */
    private void drawStar(Canvas canvas){
        canvas.drawBitmap(mStarBitmap,mStarRect,mStarRectFStart,mPaint);
        canvas.drawBitmap(mStarBitmap,mStarRect,mStarRectFEnd,mPaint);
    }

    /**
     * 绘制菱形
     * @param canvas
     */
    private void drawDiamond(Canvas canvas){
        canvas.save();

        // Moves the origin to the vertical middle, so drawing at minus half the image height
        // centers each diamond on that line.
        canvas.translate(0,height/2.0f);
        int wight = mBitmapDiamond.getWidth();
        // These locals shadow the width and height fields; the loop limit reaches the field
        // through this.wight.
        int height = (int)(mBitmapDiamond.getHeight()/2.0f);

        int start = (int) mRes.getDimension(R.dimen.dp_5);
        int left;
        left = start;
        // The do-while always draws at least one tile, stepping by the image width from a 5 dp
        // left inset. E.g. a 300 px view, a 20 px image and a 15 px inset draw tiles at 15, 35, …
        // 245; the loop stops when left reaches 265, because 265 + 20 is not below 285.
        do {
            canvas.drawBitmap(mBitmapDiamond,left,-height,mPaint);
            left += wight;
        }while (left + wight < this.wight - start);

        canvas.restore();
    }
}

package com.dravavio.android.animator.broken;

import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Breaks the touched view at the finger: it shatters into wedges around the touch point that fall
 * away, then the view shows again. The paint draws the cracks along the wedge edges.
 */
public class BrokenTouchListener implements View.OnTouchListener {

    private final BrokenView brokenView;
    private final Paint paint;

    private BrokenTouchListener(Builder builder) {
        brokenView = builder.brokenView;
        paint = new Paint(builder.paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            return brokenView.breakView(v, event.getX(), event.getY(), paint);
        }
        return false;
    }

    public static class Builder {
        private final BrokenView brokenView;
        private Paint paint;

        public Builder(BrokenView brokenView) {
            this.brokenView = brokenView;
            paint = new Paint();
            paint.setColor(Color.DKGRAY);
            paint.setStrokeWidth(2f);
        }

        public Builder setPaint(Paint paint) {
            this.paint = paint;
            return this;
        }

        public BrokenTouchListener build() {
            return new BrokenTouchListener(this);
        }
    }
}

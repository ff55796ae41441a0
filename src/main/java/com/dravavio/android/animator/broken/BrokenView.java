/*
 * A full-window overlay that plays a shatter effect. breakView snapshots the target view into a
 * bitmap and cuts it into PIECE_COUNT triangular wedges fanning out from the touch point. It then
 * hides the view and runs a value animator over the fall time. On each frame, onDraw moves every
 * wedge by its velocity plus gravity, spins it about the touch point, and draws its share of the
 * bitmap with the crack outline. When the animator ends, the pieces and the bitmap are dropped and
 * the view is shown again. A non-null bitmap marks a break in progress, so only one view falls at
 * a time.
 */
package com.dravavio.android.animator.broken;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Transparent layer over the whole window that draws the pieces of a broken view.
 */
public class BrokenView extends View {

    private static final int PIECE_COUNT = 12;
    private static final long FALL_DURATION = 1200;
    /**
     * Measured in px/s² because time runs in seconds. Over the full 1.2 s, gravity alone drops a
     * piece 2400 × 1.2² / 2 = 1728 px.
     */
    private static final float GRAVITY = 2400f;

    private final List<Piece> pieces = new ArrayList<>();
    private final Random random = new Random();
    private Bitmap bitmap;
    private Paint linePaint;
    private float originX;
    private float originY;
    private float touchX;
    private float touchY;
    private float time;

    public BrokenView(Context context) {
        super(context);
    }

    public static BrokenView add2Window(Activity activity) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        BrokenView brokenView = new BrokenView(activity);
        // Added as the decor view's last child at full size, so it draws above the window content.
        decorView.addView(brokenView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return brokenView;
    }

    /**
     * Returns false when the view has no size or another view is still falling.
     */
    boolean breakView(final View view, float x, float y, Paint paint) {
        if (bitmap != null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return false;
        }
        bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int[] viewLocation = new int[2];
        int[] selfLocation = new int[2];
        view.getLocationInWindow(viewLocation);
        getLocationInWindow(selfLocation);
        // The view's offset inside this overlay, so pieces drawn in view coordinates line up with
        // where the view was.
        originX = viewLocation[0] - selfLocation[0];
        originY = viewLocation[1] - selfLocation[1];
        touchX = x;
        touchY = y;
        linePaint = paint;
        // Twice the view's diagonal, so every wedge reaches past all corners wherever the touch
        // falls inside the view. For example, 300×400 gives 2 × 500 = 1000.
        float radius = (float) Math.hypot(view.getWidth(), view.getHeight()) * 2;
        for (int i = 0; i < PIECE_COUNT; i++) {
            // Wedge i spans from i/12 to (i+1)/12 of a full turn, so the 12 wedges tile the whole
            // plane around the touch point.
            double a1 = 2 * Math.PI * i / PIECE_COUNT;
            double a2 = 2 * Math.PI * (i + 1) / PIECE_COUNT;
            Path path = new Path();
            path.moveTo(x, y);
            path.lineTo(x + radius * (float) Math.cos(a1), y + radius * (float) Math.sin(a1));
            path.lineTo(x + radius * (float) Math.cos(a2), y + radius * (float) Math.sin(a2));
            path.close();
            double mid = (a1 + a2) / 2;
            // Speed is 200 to 599 px/s along the wedge's middle angle. The extra −300 px/s
            // vertically makes pieces jump up first. Spin is −90 to 89 degrees per second.
            float speed = 200 + random.nextInt(400);
            pieces.add(new Piece(path, speed * (float) Math.cos(mid), speed * (float) Math.sin(mid) - 300, random.nextInt(180) - 90));
        }
        view.setVisibility(View.INVISIBLE);
        // Animates seconds from 0 to 1.2, so time feeds the motion formulas in onDraw directly.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, FALL_DURATION / 1000f);
        animator.setDuration(FALL_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                time = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Clearing the bitmap lets breakView run again and makes onDraw draw nothing.
                pieces.clear();
                bitmap = null;
                view.setVisibility(View.VISIBLE);
                invalidate();
            }
        });
        animator.start();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        for (Piece piece : pieces) {
            canvas.save();
            // Position is origin + v·t + g·t²/2. For example, vx = 300 at t = 0.5 s moves the
            // piece 150 px right.
            canvas.translate(originX + piece.vx * time, originY + piece.vy * time + GRAVITY * time * time / 2);
            canvas.rotate(piece.spin * time, touchX, touchY);
            // Clipping to the bitmap and then to the wedge means only the view's own pixels inside
            // this wedge are drawn.
            canvas.clipRect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            canvas.clipPath(piece.path);
            canvas.drawBitmap(bitmap, 0, 0, null);
            canvas.drawPath(piece.path, linePaint);
            canvas.restore();
        }
    }

    private static class Piece {
        final Path path;
        final float vx;
        final float vy;
        final float spin;

        Piece(Path path, float vx, float vy, float spin) {
            this.path = path;
            this.vx = vx;
            this.vy = vy;
            this.spin = spin;
        }
    }
}

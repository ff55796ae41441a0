/*
 * Tracks whether the soft keyboard is showing by watching global layout passes on the activity's
 * decor view. On each pass it compares the decor view's height with the visible display frame,
 * deducting the navigation bar height when one exists. It treats a gap above 200 px as an open
 * keyboard and reports open or closed to an optional listener. The constructor registers the
 * layout listener, and onDestroy must be called to remove it. The last visible height and the last
 * gap carry over between passes, so a callback fires only when the visible height changes.
 */
package com.renberia.app.module.story.chat.control;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.dravavio.tool.utils.LogUtils;
import com.renberia.app.utils.BarUtils;

public class KeyboardManager  {
    private final static String TAG = "KeyboardManager";
    private final Activity activity;
    /**
     * Set on every change that is detected, so between changes it reflects the most recent open or
     * closed decision.
     */
    private boolean isOpenKeyboard;
    private OnKeyboardSateListener onKeyboardSateListener;

    //软键盘高度
    int heightDifference;
    /**
     * Starts at 0, so the first layout pass with a nonzero visible height counts as a change and
     * reports a state.
     */
    private int mUsableHeightPrevious;

    public KeyboardManager(Activity activity) {
        this.activity = activity;
        View contentView = activity.getWindow().getDecorView();
        ViewTreeObserver viewTreeObserver = contentView.getViewTreeObserver();
        // The listener field's initializer runs before this constructor body, so the reference
        // registered here is already non-null.
        viewTreeObserver.addOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    /**
     * 在activity.onDestroy前调用
     *
     * @param activity
     */
    public void onDestroy(Activity activity) {
        View contentView = activity.getWindow().getDecorView();
        ViewTreeObserver viewTreeObserver = contentView.getViewTreeObserver();
        viewTreeObserver.removeOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            LogUtils.i(TAG, "onGlobalLayout");
            possiblyResizeChildOfContent();
        }
    };


    public boolean isOpenKeyboard() {
        return isOpenKeyboard;
    }

    public void setOnKeyboardSateListener(OnKeyboardSateListener onKeyboardSateListener) {
        this.onKeyboardSateListener = onKeyboardSateListener;
    }

    private void possiblyResizeChildOfContent() {
        View contentView = activity.getWindow().getDecorView();
        int usableHeightNow = computeUsableHeight(contentView);
        // Layout passes happen often; skipping unchanged heights stops the listener from getting
        // repeated open or close calls.
        if (usableHeightNow != mUsableHeightPrevious) {
            // 当前rootView高度
            int heightNow = contentView.getHeight();

            if (BarUtils.isNavigationBarExist(activity)) {
                // Example: decor height 2400, visible height 1500 and navigation bar 120 give 780,
                // which counts as open; with no keyboard, 2400 - 2280 - 120 = 0, which counts as
                // closed.
                heightDifference = heightNow - usableHeightNow - BarUtils.getNavigationBarHeight(activity);
            } else {
                heightDifference = heightNow - usableHeightNow;
            }
            LogUtils.i(TAG,"heightDifference:" + heightDifference);
            // 软键盘高度大于200px,弹出
            if (heightDifference > 200) {
                isOpenKeyboard = true;
                if (onKeyboardSateListener != null) {
                    onKeyboardSateListener.onOpenKeyboard(heightDifference);
                }
            } else {
                // 软键盘收起
                isOpenKeyboard = false;
                if (onKeyboardSateListener != null) {
                    onKeyboardSateListener.onCloseKeyboard();
                }
            }

            // Stored only after the listener has run, so the next pass compares against the height
            // just reported.
            mUsableHeightPrevious = usableHeightNow;
        }
    }
    /**
     * 获取软件盘高度
     * 这个方法主要用来打开软件盘时，方便界面高度的调整
     */
    public int getKeyboardHeight() {
        // Returns the gap from the latest change, so after the keyboard closes this is the small
        // closed-state gap rather than the last keyboard height.
        return heightDifference;
    }

    /**
     * 获取rootView可用高度
     *
     * @param contentView
     * @return
     */
    private int computeUsableHeight(View contentView) {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        // The visible frame leaves out the area covered by the keyboard and the system bars, which
        // makes the decor view height minus this value the covered amount.
        return (r.bottom - r.top);
    }

    public interface OnKeyboardSateListener {
        void onOpenKeyboard(int keyboardHeight);

        void onCloseKeyboard();
    }
}

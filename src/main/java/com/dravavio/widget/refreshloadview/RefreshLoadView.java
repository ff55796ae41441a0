/*
 * Acts as nested-scrolling parent of its content: it takes the vertical scroll the child cannot
 * use, records it in pull and moves the content by half. When a touch scroll stops, the half-pull
 * picks refresh or load more and the content animates back. The refreshing and loading flags block
 * new starts until the matching complete call clears them.
 */
package com.dravavio.widget.refreshloadview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.NestedScrollingParent3;
import androidx.core.view.NestedScrollingParentHelper;
import androidx.core.view.ViewCompat;

/**
 * Wraps one nested-scrolling content view (RecyclerView, NestedScrollView). Pulling the content
 * down past its top by the trigger distance refreshes; scrolling onto its end, or pulling up past
 * it, asks for the next page. Neither starts while a refresh or a page load is running; the owner
 * ends them with completeRefresh / completeLoadmore.
 */
public class RefreshLoadView extends FrameLayout implements RefreshLoadViewBehavior, NestedScrollingParent3 {
    private final NestedScrollingParentHelper parentHelper = new NestedScrollingParentHelper(this);
    /**
     * 64 dp in pixels, compared with half the pull, so the finger must drag 128 dp; at density 3
     * that is 192 px, reached at a pull of 384.
     */
    private final int triggerDistance;
    private final ProgressBar headerView;
    private final ProgressBar footerView;
    private OnRefreshLoadListener listener;
    private boolean refreshEnabled = true;
    private boolean loadmoreEnabled = true;
    /**
     * In pure scroll mode the content still stretches both ways, but isIdle is false, so no
     * refresh or load starts.
     */
    private boolean pureScrollModeOn;
    private boolean refreshing;
    private boolean loading;
    private View content;
    /**
     * Finger distance dragged past the content's ends: above 0 at the top, below 0 at the bottom.
     * The content moves half of it.
     */
    private int pull;

    public RefreshLoadView(@NonNull Context context) {
        this(context, null);
    }

    public RefreshLoadView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RefreshLoadView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        triggerDistance = (int) (64 * density);
        // Both indicators are 32 dp squares pinned top center and bottom center, hidden until an
        // operation starts.
        headerView = addIndicator(Gravity.TOP | Gravity.CENTER_HORIZONTAL, (int) (32 * density));
        footerView = addIndicator(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, (int) (32 * density));
    }

    private ProgressBar addIndicator(int gravity, int size) {
        ProgressBar progressBar = new ProgressBar(getContext());
        progressBar.setVisibility(GONE);
        addView(progressBar, new LayoutParams(size, size, gravity));
        return progressBar;
    }

    @Override
    public void setOnRefreshLoadListener(OnRefreshLoadListener listener) {
        this.listener = listener;
    }

    @Override
    public void completeRefresh() {
        refreshing = false;
        headerView.setVisibility(GONE);
    }

    @Override
    public void completeLoadmore() {
        loading = false;
        footerView.setVisibility(GONE);
    }

    @Override
    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
    }

    @Override
    public void setLoadmoreEnabled(boolean enabled) {
        loadmoreEnabled = enabled;
    }

    @Override
    public void setPureScrollModeOn(boolean on) {
        pureScrollModeOn = on;
    }

    private boolean isIdle() {
        return !pureScrollModeOn && !refreshing && !loading && listener != null;
    }

    private void refresh() {
        if (isIdle() && refreshEnabled) {
            refreshing = true;
            showIndicator(headerView);
            listener.onRefresh();
        }
    }

    private void loadmore() {
        if (isIdle() && loadmoreEnabled) {
            loading = true;
            showIndicator(footerView);
            listener.onLoadmore();
        }
    }

    private void showIndicator(View indicator) {
        indicator.setVisibility(VISIBLE);
        // The content child may be added after the indicators and would then draw over them;
        // bringToFront keeps the bar visible.
        indicator.bringToFront();
    }

    private void setPull(int pull) {
        this.pull = pull;
        if (content != null) {
            // Example: pull 100 moves the content 50 px down; pull -100 moves it 50 px up.
            content.setTranslationY(pull / 2f);
        }
    }

    @Override
    public boolean onStartNestedScroll(@NonNull View child, @NonNull View target, int axes, int type) {
        return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedScrollAccepted(@NonNull View child, @NonNull View target, int axes, int type) {
        parentHelper.onNestedScrollAccepted(child, target, axes, type);
        content = child;
    }

    @Override
    public void onStopNestedScroll(@NonNull View target, int type) {
        parentHelper.onStopNestedScroll(target, type);
        // Only the end of a touch scroll settles the pull; a later fling stop finds pull at 0 and
        // does nothing.
        if (type == ViewCompat.TYPE_TOUCH && pull != 0) {
            // Example with a 192 px trigger: pull 400 gives 200 and refreshes; pull -390 gives
            // -pull/2 of 195, so load more starts; pull 300 gives 150 and starts neither.
            if (pull / 2 >= triggerDistance) {
                refresh();
            } else if (-pull / 2 >= triggerDistance) {
                loadmore();
            }
            pull = 0;
            content.animate().translationY(0).setDuration(200).start();
        }
    }

    @Override
    public void onNestedPreScroll(@NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        // Scrolling back while pulled first takes the pull back.
        if ((pull > 0 && dy > 0) || (pull < 0 && dy < 0)) {
            // back is the part of dy that undoes the pull, capped at the pull itself: pull 30 with
            // dy 50 consumes 30 and leaves 20 for the child; pull -30 with dy -10 consumes -10.
            int back = pull > 0 ? Math.min(dy, pull) : Math.max(dy, pull);
            setPull(pull - back);
            consumed[1] = back;
        }
    }

    @Override
    public void onNestedScroll(@NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed,
                               int dyUnconsumed, int type, @NonNull int[] consumed) {
        // Consumed scroll with no room left below means this scroll just reached the end; it fires
        // during flings too.
        if (dyConsumed > 0 && !target.canScrollVertically(1)) {
            // Scrolled onto the end of the content.
            loadmore();
        }
        // dyUnconsumed below 0 is overscroll at the top, above 0 at the bottom; each side needs
        // its own enabled flag unless pure scroll mode is on.
        boolean allowed = pureScrollModeOn || (dyUnconsumed < 0 ? refreshEnabled : loadmoreEnabled);
        // Pull grows by the leftover scroll with its sign flipped, so an unconsumed -20 at the top
        // adds 20; reporting it as consumed keeps it from being passed on as unused.
        if (type == ViewCompat.TYPE_TOUCH && dyUnconsumed != 0 && allowed) {
            setPull(pull - dyUnconsumed);
            consumed[1] += dyUnconsumed;
        }
    }

    @Override
    public void onNestedScroll(@NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed,
                               int dyUnconsumed, int type) {
        onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type, new int[2]);
    }

    @Override
    public int getNestedScrollAxes() {
        return parentHelper.getNestedScrollAxes();
    }
}

package com.dravavio.widget.refreshloadview;

/**
 * What a pull-to-refresh / load-more container offers its users.
 */
public interface RefreshLoadViewBehavior {

    void setOnRefreshLoadListener(OnRefreshLoadListener listener);

    /** Ends the refresh started by a pull; the next pull or page can start. */
    void completeRefresh();

    /** Ends the page load started at the end of the list; the next page can be asked for. */
    void completeLoadmore();

    void setRefreshEnabled(boolean enabled);

    /** Off when there are no more pages. */
    void setLoadmoreEnabled(boolean enabled);

    /** On: the content only bounces when pulled past its ends, nothing is refreshed or loaded. */
    void setPureScrollModeOn(boolean on);

    interface OnRefreshLoadListener {
        void onRefresh();

        void onLoadmore();
    }
}

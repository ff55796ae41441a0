package com.renberia.app.module.story;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.util.Consumer;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.dravavio.widget.refreshloadview.RefreshLoadView;
import com.dravavio.widget.refreshloadview.RefreshLoadViewBehavior;
import com.dravavio.widget.statelayout.StateLayout;
import com.dravavio.widget.universeview.UniverseView;
import com.renberia.app.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Pages a list: refresh() asks the query listener for page 1, each load-more for the page after
 * the last one loaded until the reported page count is reached. Successful pages go to the data
 * provider (replace on refresh, append on load-more); a failed refresh shows the state layout's
 * error view, whose button retries. A failed load-more keeps the page, so the next one asks again.
 * A refresh drops the answer of any query still running.
 */
public class ListLoadHelper<T> {
    private final Map<String, ?> params = Collections.emptyMap();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnQueryListListener<T> onQueryListListener;
    private AdapterDataProvider<T> adapterDataProvider;
    private RefreshLoadView refreshLoadView;
    private StateLayout stateLayout;
    /** Last page loaded (0 before the first success) and the page count reported with it. */
    private int page;
    private int pageCount;
    /** Counts queries; only the answer to the latest one is used. */
    private int queryId;
    private boolean querying;

    public void setOnQueryListListener(OnQueryListListener<T> onQueryListListener) {
        this.onQueryListListener = onQueryListListener;
    }

    public void setAdapterDataProvider(AdapterDataProvider<T> adapterDataProvider) {
        this.adapterDataProvider = adapterDataProvider;
    }

    public void setup(RefreshLoadView refreshLoadView, StateLayout stateLayout, RecyclerView recyclerView) {
        this.refreshLoadView = refreshLoadView;
        this.stateLayout = stateLayout;
        refreshLoadView.setOnRefreshLoadListener(new RefreshLoadViewBehavior.OnRefreshLoadListener() {
            @Override
            public void onRefresh() {
                refresh();
            }

            @Override
            public void onLoadmore() {
                loadMore();
            }
        });
        View errorView = stateLayout.findViewWithTag(stateLayout.getContext().getString(R.string.state_tag_error));
        if (errorView instanceof UniverseView) {
            ((UniverseView) errorView).getPositiveView().setOnClickListener(v -> refresh());
        }
    }

    /**
     * Without a RefreshLoadView: the next page loads when the list is scrolled to its end.
     */
    public void setup(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                if (dy > 0 && !view.canScrollVertically(1)) {
                    loadMore();
                }
            }
        });
    }

    public void refresh() {
        query(1, true);
    }

    private void loadMore() {
        if (querying) {
            return;
        }
        if (page < pageCount) {
            query(page + 1, false);
        } else if (refreshLoadView != null) {
            refreshLoadView.completeLoadmore();
        }
    }

    private void query(int queryPage, boolean isRefresh) {
        if (onQueryListListener == null) {
            return;
        }
        final int id = ++queryId;
        querying = true;
        onQueryListListener.onQueryList(queryPage, params, new Consumer<Pair<Boolean, ListData<T>>>() {
            @Override
            public void accept(Pair<Boolean, ListData<T>> result) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    onQueryResult(id, queryPage, isRefresh, result);
                } else {
                    mainHandler.post(() -> onQueryResult(id, queryPage, isRefresh, result));
                }
            }
        });
    }

    private void onQueryResult(int id, int queryPage, boolean isRefresh, Pair<Boolean, ListData<T>> result) {
        if (id != queryId) {
            return;
        }
        querying = false;
        if (refreshLoadView != null) {
            // Both, since a refresh may have replaced a page load still running.
            refreshLoadView.completeRefresh();
            refreshLoadView.completeLoadmore();
        }
        boolean success = result != null && Boolean.TRUE.equals(result.first) && result.second != null;
        if (!success) {
            if (isRefresh && stateLayout != null) {
                stateLayout.showView(stateLayout.getContext().getString(R.string.state_tag_error));
            }
            return;
        }
        page = queryPage;
        pageCount = result.second.pageCount;
        List<T> list = result.second.list == null ? new ArrayList<>() : result.second.list;
        if (refreshLoadView != null) {
            refreshLoadView.setLoadmoreEnabled(page < pageCount);
        }
        if (isRefresh) {
            if (stateLayout != null) {
                stateLayout.showView(stateLayout.getContext().getString(R.string.state_tag_content));
            }
            if (adapterDataProvider != null) {
                adapterDataProvider.onRefreshData(params, list);
            }
        } else if (adapterDataProvider != null) {
            adapterDataProvider.onLoadMoreData(params, list, queryPage);
        }
    }

    /**
     * One page of items and the total number of pages.
     */
    public static class ListData<T> {
        private final List<T> list;
        private final int pageCount;

        public ListData(List<T> list, int pageCount) {
            this.list = list;
            this.pageCount = pageCount;
        }
    }

    public interface OnQueryListListener<T> {
        /**
         * Queries page (1-based) and answers through consumer: (true, data) on success, (false, null) on failure.
         */
        void onQueryList(int page, Map<String, ?> params, Consumer<Pair<Boolean, ListData<T>>> consumer);
    }

    public interface AdapterDataProvider<T> {
        void onRefreshData(Map<String, ?> params, List<T> data);

        void onLoadMoreData(Map<String, ?> params, List<T> data, int page);
    }
}

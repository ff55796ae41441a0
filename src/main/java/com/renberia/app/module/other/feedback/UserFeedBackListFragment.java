/*
 * Lists the feedback the user has sent and opens a detail screen for a tapped entry.
 * onSupportCreate builds the adapter, then gives ListLoadHelper a query that fetches the whole
 * list from FeedbackAPI in one call and a provider that hands the result to the adapter. setup
 * must come after both are set, and onSupportVisible then refreshes each time the fragment shows.
 * Failures show a toast and, on a refresh, the error view.
 */
package com.renberia.app.module.other.feedback;

import android.os.Bundle;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravavio.qiwuservice.APICallback;
import com.dravavio.qiwuservice.ErrorInfo;
import com.dravavio.qiwuservice.QiWuService;
import com.dravavio.storyapi.feedback.Feedback;
import com.dravavio.storyapi.feedback.FeedbackAPI;
import com.dravavio.tool.utils.ActivityUtils;
import com.dravavio.tool.utils.BundleUtil;
import com.dravavio.tool.utils.ResourceUtils;
import com.dravavio.tool.utils.TimeUtils;
import com.dravavio.tool.utils.ToastUtils;
import com.dravavio.widget.commonadapter.CommonAdapter;
import com.dravavio.widget.commonadapter.CommonViewHolder;
import com.dravavio.widget.refreshloadview.RefreshLoadView;
import com.dravavio.widget.statelayout.StateLayout;
import com.renberia.app.R;
import com.renberia.app.base.AutoFindViewId;
import com.renberia.app.base.BaseFragment;
import com.renberia.app.module.story.ListLoadHelper;

import java.util.List;
import java.util.Map;

/**
 * 我的建议: the feedback the user has sent, newest first, reloaded each time the screen shows. A
 * tapped item opens its detail (UserFeedBackDesActivity).
 */
public class UserFeedBackListFragment extends BaseFragment {

    @AutoFindViewId(id = R.id.refreshLoadView)
    private RefreshLoadView refreshLoadView;
    @AutoFindViewId(id = R.id.feedbackRecyclerView)
    private RecyclerView feedbackRecyclerView;
    @AutoFindViewId(id = R.id.stateLayout)
    private StateLayout stateLayout;

    /**
     * Holds the paging state: the page, the page count and the latest query id. A refresh started
     * by onSupportVisible discards answers to earlier queries that are still running.
     */
    private final ListLoadHelper<Feedback> listLoadHelper = new ListLoadHelper<>();

    @Override
    public int getLayoutId() {
        return R.layout.layout_user_feedback_list;
    }

    @Override
    public void onSupportCreate(Bundle savedInstanceState) {
        super.onSupportCreate(savedInstanceState);
        feedbackRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        DividerItemDecoration decoration = new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL);
        // DividerItemDecoration sizes the gap between rows from the drawable's intrinsic height,
        // so this drawable sets the spacing between feedback items.
        decoration.setDrawable(ResourceUtils.getDrawable(R.drawable.spacing_small));
        feedbackRecyclerView.addItemDecoration(decoration);
        feedbackRecyclerView.setAdapter(new CommonAdapter<Feedback>() {
            @Override
            protected Object getItemView(int viewType) {
                return R.layout.item_user_feedback;
            }

            @Override
            protected void onItemViewConvert(CommonViewHolder holder, Feedback item, int position) {
                holder.getTextView(R.id.typeView).setText(item.getType());
                // gmtCreate must be a decimal millisecond count; Long.parseLong throws
                // NumberFormatException for a null or non-numeric value while binding.
                holder.getTextView(R.id.timeView).setText(TimeUtils.millis2String(Long.parseLong(item.getGmtCreate())));
                holder.getTextView(R.id.contentView).setText(item.getContent());
                // The listener is set again on each bind, so a recycled holder opens the item it
                // currently shows. The item goes to the detail screen as a Serializable extra
                // under UserFeedBackDesFragment.KEY_FEEDBACK.
                holder.itemView.setOnClickListener(v -> ActivityUtils.startActivity(
                        BundleUtil.newBuilder().putSerializable(UserFeedBackDesFragment.KEY_FEEDBACK, item).build(),
                        UserFeedBackDesActivity.class));
            }
        });

        // The server gives the whole list at once, so it is a single page.
        listLoadHelper.setOnQueryListListener((page, params, consumer) -> QiWuService.getInstance().getRequestAPI(FeedbackAPI.class)
                .queryFeedbackList(new APICallback<List<Feedback>>() {
                    @Override
                    public void onSuccess(List<Feedback> list) {
                        // A page count of 1 makes ListLoadHelper record page 1 of 1, so page <
                        // pageCount is false, load-more is switched off and this query never leads
                        // to onLoadMoreData.
                        consumer.accept(new Pair<>(true, new ListLoadHelper.ListData<>(list, 1)));
                    }

                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        ToastUtils.show(errorInfo.getInfo());
                        // ListLoadHelper treats (false, null) as a failure; on a refresh it
                        // switches the state layout to its error view, whose button retries.
                        consumer.accept(new Pair<>(false, null));
                    }
                }));
        // Both callbacks cast the adapter set above; onRefreshData replaces the rows and
        // onLoadMoreData appends to them.
        listLoadHelper.setAdapterDataProvider(new ListLoadHelper.AdapterDataProvider<Feedback>() {
            @Override
            public void onRefreshData(Map<String, ?> params, List<Feedback> list) {
                ((CommonAdapter<Feedback>) feedbackRecyclerView.getAdapter()).setItemList(list);
            }

            @Override
            public void onLoadMoreData(Map<String, ?> params, List<Feedback> list, int page) {
                ((CommonAdapter<Feedback>) feedbackRecyclerView.getAdapter()).addItemList(list);
            }
        });
        listLoadHelper.setup(refreshLoadView, stateLayout, feedbackRecyclerView);
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Runs on every return to this screen, so newly sent feedback appears; a successful answer
        // switches the state layout back to its content view.
        listLoadHelper.refresh();
    }
}

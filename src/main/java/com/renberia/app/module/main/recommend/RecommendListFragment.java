/*
 * Shows a four-column grid of stories filtered by labels taken from the fragment arguments, each
 * card showing a cover and the translated work name. onInitParam fills labels, which onQueryList
 * then sends with every page request to StoryAPI. ListLoadHelper drives paging: onQueryList
 * fetches one page and reports it on the UI thread, and the adapter data provider replaces the
 * list on refresh and appends on load-more. onSupportVisible starts loading only while the grid is
 * empty, and a tap passes the work name to the host's OnStartStoryListener.
 */
package com.renberia.app.module.main.recommend;

import android.os.Bundle;
import android.view.View;

import androidx.core.util.Consumer;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravavio.qiwuservice.APICallback;
import com.dravavio.qiwuservice.ErrorInfo;
import com.dravavio.qiwuservice.QiWuService;
import com.dravavio.storyapi.StoryAPI;
import com.dravavio.storyapi.StoryList;
import com.dravavio.storyapi.StoryListItem;
import com.dravavio.tool.imageloader.ImageLoader;
import com.dravavio.tool.utils.ToastUtils;
import com.dravavio.widget.commonadapter.CommonAdapter;
import com.dravavio.widget.commonadapter.CommonViewHolder;
import com.dravavio.widget.refreshloadview.RefreshLoadView;
import com.dravavio.widget.statelayout.StateLayout;
import com.renberia.app.DictionaryManager;
import com.renberia.app.R;
import com.renberia.app.base.AutoFindViewId;
import com.renberia.app.base.BaseFragment;
import com.renberia.app.module.story.ListLoadHelper;
import com.renberia.app.module.story.OnStartStoryListener;
import com.renberia.app.module.story.StoryUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class RecommendListFragment extends BaseFragment {

    @AutoFindViewId(id = R.id.refreshLoadView)
    private RefreshLoadView refreshLoadView;

    @AutoFindViewId(id = R.id.storyRecyclerView)
    private RecyclerView storyRecyclerView;

    @AutoFindViewId(id = R.id.stateLayout)
    private StateLayout stateLayout;

    /**
     * Argument key that onInitParam reads as a String array of labels.
     */
    public static final String KEY_LABELS = "Labels";

    /**
     * Non-null after onInitParam: either the argument labels or an empty list.
     */
    private List<String> labels;

    private final ListLoadHelper<StoryListItem> listLoadHelper = new ListLoadHelper<>();

    @Override
    public void onInitParam(Bundle bundle) {
        super.onInitParam(bundle);
        // Without the key, labels becomes an empty list rather than null. With it, Arrays.asList
        // wraps the array as a fixed-size list, so adding or removing labels later would throw
        // UnsupportedOperationException.
        if(bundle.containsKey(KEY_LABELS)) {
            labels = Arrays.asList(bundle.getStringArray(KEY_LABELS));
        } else {
            labels = new ArrayList<>();
        }
    }

    @Override
    public void onSupportCreate(Bundle savedInstanceState) {
        super.onSupportCreate(savedInstanceState);

        //初始化RecylerView
        storyRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        // Four fixed columns; cards use the item_hot_list layout and bind only image, name and
        // click, with no tag strip or badge.
        storyRecyclerView.setAdapter(new CommonAdapter<StoryListItem>() {
            @Override
            protected Object getItemView(int viewType) {
                return R.layout.item_hot_list;
            }

            @Override
            protected void onItemViewConvert(CommonViewHolder holder, StoryListItem item, int position) {
                ImageLoader.loadImage(getContext(), item.getImage(), R.mipmap.ic_default_npc, holder.getImageView(R.id.imageView));
                // The name is set through DictionaryManager.translate rather than setText; the
                // click listener below captures this bind's item, so recycled cards open the story
                // they show.
                DictionaryManager.getInstance().translate(item.getWorkName(), holder.getTextView(R.id.nameView));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OnStartStoryListener listener = getParentBehavior(OnStartStoryListener.class);
                        listener.onStartStory(item.getWorkName());
                    }
                });
            }
        });

        //初始化ListLoadHelp
        listLoadHelper.setOnQueryListListener(new ListLoadHelper.OnQueryListListener<StoryListItem>() {
            @Override
            public void onQueryList(int pageIndex, Map<String, ?> requestParams, Consumer<Pair<Boolean, ListLoadHelper.ListData<StoryListItem>>> consumer) {
                // Requests StoryUtils.getPageSize() items at the helper's pageIndex, filtered by
                // the labels from the arguments.
                QiWuService.getInstance().getRequestAPI(StoryAPI.class).queryStoryWithLabels(StoryUtils.getPageSize(), pageIndex, labels, new APICallback<StoryList>() {
                    @Override
                    public void onSuccess(StoryList storyList) {
                        // Posting to the root view makes the consumer run on the UI thread;
                        // success carries the works and the server's total page count.
                        getRootView().post(new Runnable() {
                            @Override
                            public void run() {
                                consumer.accept(new Pair<>(true, new ListLoadHelper.ListData<>(storyList.getWorks(), storyList.getPageCount())));
                            }
                        });
                    }

                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        // The error text is toasted first, then (false, null) is posted so the
                        // helper sees the failure on the UI thread.
                        ToastUtils.show(errorInfo.getInfo());
                        getRootView().post(new Runnable() {
                            @Override
                            public void run() {
                                consumer.accept(new Pair<>(false, null));
                            }
                        });
                    }
                });
            }
        });
        // Refresh replaces all items, while load-more appends the new page after the existing
        // ones.
        listLoadHelper.setAdapterDataProvider(new ListLoadHelper.AdapterDataProvider<StoryListItem>() {
            @Override
            public void onRefreshData(Map<String, ?> requestParams, List<StoryListItem> dataList) {
                ((CommonAdapter<StoryListItem>) storyRecyclerView.getAdapter()).setItemList(dataList);
            }

            @Override
            public void onLoadMoreData(Map<String, ?> requestParams, List<StoryListItem> dataList, int pageIndex) {
                ((CommonAdapter<StoryListItem>) storyRecyclerView.getAdapter()).addItemList(dataList);
            }
        });
        listLoadHelper.setup(refreshLoadView, stateLayout, storyRecyclerView);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_rec_list;
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // An empty grid means first display or a failed earlier load, so a refresh runs; a grid
        // that already holds items is left as it is.
        if(storyRecyclerView.getAdapter().getItemCount() <= 0) {
            listLoadHelper.refresh();
        }
    }

    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
    }
}

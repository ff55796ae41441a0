/*
 * Shows a paged grid of stories fetched by label, one card per story with cover image, translated
 * intro, name, a horizontal tag strip and an optional VIP badge. ListLoadHelper drives loading:
 * onQueryList fetches a page through StoryAPI and hands the outcome to the helper's consumer, and
 * the adapter data provider writes results into the grid adapter. onSupportVisible reads the grid
 * adapter, so it relies on onSupportCreate having set it up first. Tapping a card passes the
 * story's work name to whichever host provides OnStartStoryListener.
 */
package com.renberia.app.module.main.recommend;

import android.os.Bundle;
import android.view.View;

import androidx.core.util.Consumer;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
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
import com.renberia.app.manager.config.AppConfigManager;
import com.renberia.app.module.story.ListLoadHelper;
import com.renberia.app.module.story.OnStartStoryListener;
import com.renberia.app.module.story.StoryUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HotFragment extends BaseFragment {

    @AutoFindViewId(id = R.id.refreshLoadView)
    private RefreshLoadView refreshLoadView;
    @AutoFindViewId(id = R.id.storyRecyclerView)
    private RecyclerView storyRecyclerView;
    @AutoFindViewId(id = R.id.stateLayout)
    private StateLayout stateLayout;
    /**
     * Sent as the label filter of each page query in onQueryList.
     */
    private List<String> labels;

    /**
     * Paging state holder; it calls back into the query listener and data provider registered in
     * onSupportCreate.
     */
    private final ListLoadHelper<StoryListItem> listLoadHelper = new ListLoadHelper<>();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_hot;
    }

    @Override
    public void onSupportCreate(Bundle savedInstanceState) {
        super.onSupportCreate(savedInstanceState);

        //初始化RecylerView
        storyRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), StoryUtils.getColumnSize()));
        // The adapter is anonymous and created once; later code reaches it only through
        // storyRecyclerView.getAdapter() with a cast, so swapping in another adapter type would
        // break those casts.
        storyRecyclerView.setAdapter(new CommonAdapter<StoryListItem>() {
            @Override
            protected Object getItemView(int viewType) {
                return R.layout.item_story_v;
            }

            @Override
            protected void onItemViewCreated(CommonViewHolder holder) {
                super.onItemViewCreated(holder);
                // The tag strip gets its layout manager and adapter once per view holder here
                // rather than on every bind; binding then only swaps the item list, so recycled
                // holders reuse the same nested adapter.
                holder.getRecyclerView(R.id.tagRecyclerView).setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
                holder.getRecyclerView(R.id.tagRecyclerView).setAdapter(new CommonAdapter<String>() {
                    @Override
                    protected Object getItemView(int viewType) {
                        return R.layout.item_story_label;
                    }

                    @Override
                    protected void onItemViewConvert(CommonViewHolder holder, String item, int position) {
                        DictionaryManager.getInstance().translate(item, holder.getTextView(R.id.titleView));
                    }
                });
            }

            @Override
            protected void onItemViewConvert(CommonViewHolder holder, StoryListItem item, int position) {
                // Every part of the card is rewritten on each bind, so a recycled holder never
                // keeps another story's image, text, click target, tags or badge; ic_default_npc
                // is the placeholder image passed to ImageLoader.
                ImageLoader.loadImage(getContext(), item.getImage(), R.mipmap.ic_default_npc, holder.getImageView(R.id.imageView));
                DictionaryManager dictionaryManager = DictionaryManager.getInstance();
                dictionaryManager.translate(item.getIntro(), holder.getTextView(R.id.text_desc));
                holder.getTextView(R.id.nameView).setText(item.getWorkName());
                // The listener captures this bind's item, so a recycled card opens the story it
                // currently shows; the host is looked up on each click via getParentBehavior and
                // receives the work name.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OnStartStoryListener listener = getParentBehavior(OnStartStoryListener.class);
                        listener.onStartStory(item.getWorkName());
                    }
                });
                ((CommonAdapter<String>) holder.getRecyclerView(R.id.tagRecyclerView).getAdapter()).setItemList(item.getLabels() == null ? new ArrayList<>() : item.getLabels());
                // Null labels were mapped to an empty list above so the strip is cleared. The
                // badge needs both a "VIP" label and the config flag, e.g. labels ["VIP"] with
                // isShowVipTag false leaves it GONE; setting GONE explicitly resets a recycled
                // card that showed it.
                if(item.getLabels() != null && item.getLabels().contains("VIP") && AppConfigManager.getInstance().isShowVipTag()) {
                    holder.getView(R.id.ivVIPTag).setVisibility(View.VISIBLE);
                } else {
                    holder.getView(R.id.ivVIPTag).setVisibility(View.GONE);
                }
            }
        });

        //初始化ListLoadHelp
        listLoadHelper.setOnQueryListListener(new ListLoadHelper.OnQueryListListener<StoryListItem>() {
            @Override
            public void onQueryList(int pageIndex, Map<String, ?> requestParams, Consumer<Pair<Boolean, ListLoadHelper.ListData<StoryListItem>>> consumer) {
                // Requests StoryUtils.getPageSize() items at the helper's pageIndex, filtered by
                // labels; the helper learns the outcome only through consumer.
                QiWuService.getInstance().getRequestAPI(StoryAPI.class).queryStoryWithLabels(StoryUtils.getPageSize(), pageIndex, labels, new APICallback<StoryList>() {
                    @Override
                    public void onSuccess(StoryList storyList) {
                        // post queues the consumer call on the root view's UI thread, so the
                        // helper and adapter are updated on the main thread whatever thread the
                        // callback arrives on.
                        getRootView().post(new Runnable() {
                            @Override
                            public void run() {
                                // Success carries the page's works together with the server's
                                // total page count.
                                consumer.accept(new Pair<>(true, new ListLoadHelper.ListData<>(storyList.getWorks(), storyList.getPageCount())));
                            }
                        });
                    }

                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        // The error text is toasted at once, then failure is reported as (false,
                        // null) on the UI thread; no list data accompanies a failure.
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
        // Refresh replaces the whole adapter list, while load-more appends, so pages accumulate in
        // the order they were requested.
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

    private boolean isVip(List<String> labels) {
        for(String label : labels) {
            if("VIP".equals(label)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Loads only while the grid is empty, so becoming visible again after stories are shown
        // does not refetch; e.g. 12 items shown means no refresh, while 0 items (first display or
        // a failed load) triggers one.
        if (storyRecyclerView.getAdapter().getItemCount() <= 0) {
            listLoadHelper.refresh();
        }
    }
}

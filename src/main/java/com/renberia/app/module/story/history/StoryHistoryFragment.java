/*
 * Shows a paged grid of works, each with its cover, name, translated intro, a horizontal row of
 * translated labels and an optional VIP tag. onSupportCreate builds the adapter, then connects
 * ListLoadHelper to queryPage for data and to the adapter for display before calling setup;
 * onSupportVisible refreshes from page 1. The favourites and search subclasses change queryPage,
 * and search also changes the layout and onSupportVisible, so a change to the binding here affects
 * all three screens.
 */
package com.renberia.app.module.story.history;

import android.os.Bundle;
import android.view.View;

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

/**
 * The user's reading history as a 2-column grid of works, paged by ListLoadHelper and reloaded each
 * time the screen shows. A tapped work goes to the host's OnStartStoryListener. Subclasses list
 * other works by overriding queryPage.
 */
public class StoryHistoryFragment extends BaseFragment {

    /**
     * This field is protected so subclasses can reach it; the search screen turns off its
     * pull-to-refresh.
     */
    @AutoFindViewId(id = R.id.refreshLoadView)
    protected RefreshLoadView refreshLoadView;
    @AutoFindViewId(id = R.id.storyRecyclerView)
    protected RecyclerView storyRecyclerView;
    @AutoFindViewId(id = R.id.stateLayout)
    private StateLayout stateLayout;

    /**
     * Holds the current page and page count; it is protected so subclasses can start a refresh, as
     * search does after each new keyword.
     */
    protected final ListLoadHelper<StoryListItem> listLoadHelper = new ListLoadHelper<>();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_hot;
    }

    @Override
    public void onSupportCreate(Bundle savedInstanceState) {
        super.onSupportCreate(savedInstanceState);
        storyRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        storyRecyclerView.setAdapter(new CommonAdapter<StoryListItem>() {
            @Override
            protected Object getItemView(int viewType) {
                return R.layout.item_story_v;
            }

            @Override
            protected void onItemViewCreated(CommonViewHolder holder) {
                super.onItemViewCreated(holder);
                // The label list and its adapter are made once per view holder here, so each bind
                // only swaps the labels instead of building a new adapter for every row.
                holder.getRecyclerView(R.id.tagRecyclerView).setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
                holder.getRecyclerView(R.id.tagRecyclerView).setAdapter(new CommonAdapter<String>() {
                    @Override
                    protected Object getItemView(int viewType) {
                        return R.layout.item_story_label;
                    }

                    @Override
                    protected void onItemViewConvert(CommonViewHolder holder, String item, int position) {
                        // Each label goes through DictionaryManager, which is handed the text view
                        // to fill.
                        DictionaryManager.getInstance().translate(item, holder.getTextView(R.id.titleView));
                    }
                });
            }

            @Override
            protected void onItemViewConvert(CommonViewHolder holder, StoryListItem item, int position) {
                ImageLoader.loadImage(getContext(), item.getImage(), R.mipmap.ic_default_npc, holder.getImageView(R.id.imageView));
                holder.getTextView(R.id.nameView).setText(item.getWorkName());
                DictionaryManager.getInstance().translate(item.getIntro(), holder.getTextView(R.id.text_desc));
                // A null label list becomes an empty one, so the nested adapter and the VIP check
                // below always get a list.
                List<String> labels = item.getLabels() == null ? new ArrayList<>() : item.getLabels();
                ((CommonAdapter<String>) holder.getRecyclerView(R.id.tagRecyclerView).getAdapter()).setItemList(labels);
                // The tag shows only when a label is exactly "VIP" and the app config turns VIP
                // tags on; for example, labels ["VIP", "Love"] with the flag off leave it GONE.
                holder.getView(R.id.ivVIPTag).setVisibility(labels.contains("VIP") && AppConfigManager.getInstance().isShowVipTag() ? View.VISIBLE : View.GONE);
                // The tap goes to the host's OnStartStoryListener; the history, favourites and
                // search activities implement it and open the chat for the work name.
                holder.itemView.setOnClickListener(v -> getParentBehavior(OnStartStoryListener.class).onStartStory(item.getWorkName()));
            }
        });

        listLoadHelper.setOnQueryListListener((page, params, consumer) -> queryPage(page, new APICallback<StoryList>() {
            @Override
            public void onSuccess(StoryList storyList) {
                // The server's page count drives load-more: with pageCount 3, a refresh loads page
                // 1, two more scrolls to the end load pages 2 and 3, and the next one only ends
                // the loading indicator. ListLoadHelper turns a null works list into an empty one.
                consumer.accept(new Pair<>(true, new ListLoadHelper.ListData<>(storyList.getWorks(), storyList.getPageCount())));
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                ToastUtils.show(errorInfo.getInfo());
                // Answering (false, null) leaves the helper's page unchanged, so a failed
                // load-more asks for the same page again, while a failed refresh shows the error
                // view.
                consumer.accept(new Pair<>(false, null));
            }
        }));
        listLoadHelper.setAdapterDataProvider(new ListLoadHelper.AdapterDataProvider<StoryListItem>() {
            @Override
            public void onRefreshData(Map<String, ?> params, List<StoryListItem> list) {
                ((CommonAdapter<StoryListItem>) storyRecyclerView.getAdapter()).setItemList(list);
            }

            @Override
            public void onLoadMoreData(Map<String, ?> params, List<StoryListItem> list, int page) {
                ((CommonAdapter<StoryListItem>) storyRecyclerView.getAdapter()).addItemList(list);
            }
        });
        // Hooks pull-to-refresh, load-more and the error view's retry button to the helper; before
        // this runs, results do not reach the refresh view or the state layout.
        listLoadHelper.setup(refreshLoadView, stateLayout, storyRecyclerView);
    }

    /**
     * Asks for one page (1-based) of the works to list.
     */
    protected void queryPage(int page, APICallback<StoryList> callback) {
        // Page numbers start at 1, and each request asks for StoryUtils.getPageSize() works, which
        // is 20.
        QiWuService.getInstance().getRequestAPI(StoryAPI.class).queryHistoryStory(StoryUtils.getPageSize(), page, callback);
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Reloads on every return, so works opened or removed elsewhere show up.
        listLoadHelper.refresh();
    }
}

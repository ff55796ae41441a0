/*
 * Shows the "New" story grid: a two-column paged list like StoryListFragment, but its query labels
 * are fixed to "New" in onSupportCreate rather than read from arguments. ListLoadHelper drives
 * paging through onQueryList, and results are posted back onto the root view. The data provider
 * replaces rows on refresh only when the page is non-empty and appends them on load-more. The
 * StateLayout's content view is shown right after setup, and the first refresh runs once the
 * fragment is visible with an empty grid.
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
import com.dravavio.tool.utils.ResourceUtils;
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
 * 首页-->新品
 */
public class HomeNewFragment extends BaseFragment {
    @AutoFindViewId(id = R.id.refreshLoadView)
    private RefreshLoadView refreshLoadView;
    @AutoFindViewId(id = R.id.stateLayout)
    private StateLayout stateLayout;
    @AutoFindViewId(id = R.id.storyRecyclerView)
    private RecyclerView storyRecyclerView;
    private final ListLoadHelper<StoryListItem> listLoadHelper = new ListLoadHelper<>();

    /**
     * Query labels for every page request; filled with "New" in onSupportCreate.
     */
    private final List<String> labels = new ArrayList<>();

    @Override
    public void onSupportCreate(Bundle savedInstanceState) {
        super.onSupportCreate(savedInstanceState);

        // Added before setup so every page query, including the first refresh, filters by "New".
        labels.add("New");

        storyRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        storyRecyclerView.setAdapter(new CommonAdapter<StoryListItem>() {

            @Override
            protected void onItemViewCreated(CommonViewHolder holder) {
                super.onItemViewCreated(holder);

                // The nested horizontal tag list is created once per holder, and each bind only
                // replaces its items.
                holder.getRecyclerView(R.id.tagRecyclerView).setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
                holder.getRecyclerView(R.id.tagRecyclerView).setAdapter(new CommonAdapter<String>() {

                    @Override
                    protected Object getItemView(int viewType) {
                        return R.layout.item_story_label;
                    }

                    @Override
                    protected void onItemViewConvert(CommonViewHolder holder, String data, int position) {
                        // 将标签翻译后显示
                        DictionaryManager.getInstance().translate(data, holder.getTextView(R.id.titleView));
                    }
                });
            }
            @Override
            protected Object getItemView(int viewType) {
                return R.layout.item_story_v;
            }

            @Override
            protected void onItemViewConvert(CommonViewHolder holder, StoryListItem data, int position) {
                // Loads the cover image, passing ic_default_npc as the default image resource.
                ImageLoader.loadImage(getContext(), data.getImage(), R.mipmap.ic_default_npc, holder.getImageView(R.id.imageView));

                // 将介绍翻译后显示
                DictionaryManager.getInstance().translate(data.getIntro(), holder.getTextView(R.id.text_desc));

                holder.getTextView(R.id.nameView).setText(data.getWorkName());

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping only starts the story through the parent's OnStartStoryListener;
                        // unlike StoryListFragment no click action is reported here.
                        getParentBehavior(OnStartStoryListener.class).onStartStory(data.getWorkName());
                    }
                });

                CommonAdapter<String> tagAdapter = (CommonAdapter<String>) holder.getRecyclerView(R.id.tagRecyclerView).getAdapter();
                // Null labels become an empty list so a reused row drops the previous story's
                // tags.
                tagAdapter.setItemList(data.getLabels()==null?new ArrayList<>():data.getLabels());

                // The VIP badge needs both a "VIP" label and the config flag, and is hidden
                // explicitly otherwise because holders are reused.
                if (data.getLabels() != null && data.getLabels().contains("VIP") && AppConfigManager.getInstance().isShowVipTag()) {
                    holder.getView(R.id.ivVIPTag).setVisibility(View.VISIBLE);
                } else {
                    holder.getView(R.id.ivVIPTag).setVisibility(View.GONE);
                }
            }
        });
        listLoadHelper.setOnQueryListListener(new ListLoadHelper.OnQueryListListener<StoryListItem>() {
            @Override
            public void onQueryList(int page, Map<String, ?> data, Consumer<Pair<Boolean, ListLoadHelper.ListData<StoryListItem>>> consumer) {
                // Requests one page with the page size from StoryUtils, the helper's page number
                // and the fixed labels.
                QiWuService.getInstance().getRequestAPI(StoryAPI.class)
                        .queryStoryWithLabels(StoryUtils.getPageSize(), page, labels, new APICallback<StoryList>() {
                            @Override
                            public void onSuccess(StoryList storyList) {
                                // Posting through the root view runs the consumer on the UI thread
                                // before the adapter is changed.
                                getRootView().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        consumer.accept(new Pair<>(true,
                                                new ListLoadHelper.ListData<>(storyList.getWorks(), storyList.getPageCount())));
                                    }
                                });
                            }

                            @Override
                            public void onError(ErrorInfo errorInfo) {
                                // The error text is shown, then failure is passed on as false with
                                // no list data.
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
        listLoadHelper.setAdapterDataProvider(new ListLoadHelper.AdapterDataProvider<StoryListItem>() {
            @Override
            public void onRefreshData(Map<String, ?> data, List<StoryListItem> list) {
                // An empty refresh result keeps the rows already shown: a refresh that returns
                // zero works leaves the previous grid in place.
                if (!list.isEmpty()) {
                    CommonAdapter<StoryListItem> adapter = (CommonAdapter<StoryListItem>) storyRecyclerView.getAdapter();
                    adapter.setItemList(list);
                }
            }

            @Override
            public void onLoadMoreData(Map<String, ?> data, List<StoryListItem> list, int page) {
                CommonAdapter<StoryListItem> adapter = (CommonAdapter<StoryListItem>) storyRecyclerView.getAdapter();
                // Each further page is appended after the existing rows.
                adapter.addItemList(list);
            }
        });
        listLoadHelper.setup(refreshLoadView, stateLayout, storyRecyclerView);
        // Switches the StateLayout to the view named by the state_tag_content string right after
        // the helper is set up.
        stateLayout.showView(ResourceUtils.getString(R.string.state_tag_content));
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Refreshes only while the grid is empty, so returning to this tab keeps stories already
        // loaded.
        if (storyRecyclerView.getAdapter().getItemCount() <= 0) {
            listLoadHelper.refresh();
        }
    }

    @Override
    public void onSupportInvisible() {
        // Adds nothing beyond the base class behavior.
        super.onSupportInvisible();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home_new;
    }
}

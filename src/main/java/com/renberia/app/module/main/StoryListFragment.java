/*
 * Shows a paged two-column grid of stories filtered by the label array passed in the fragment
 * arguments. onInitParam reads the labels first. onSupportCreate then builds the grid adapter,
 * where each row holds a nested horizontal list of translated tags, and wires a ListLoadHelper.
 * The helper asks onQueryList for a page, and the request callback posts the result back onto the
 * root view. The data provider then either replaces the rows on refresh or appends them on
 * load-more. onSupportVisible starts the first refresh only while the grid is empty, and tapping a
 * story hands its name to the parent's OnStartStoryListener and reports a click action.
 */
package com.renberia.app.module.main;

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
import com.renberia.app.manager.UpdateManager;
import com.renberia.app.manager.config.AppConfigManager;
import com.renberia.app.module.story.ListLoadHelper;
import com.renberia.app.module.story.OnStartStoryListener;
import com.renberia.app.module.story.StoryUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class StoryListFragment extends BaseFragment {
    /**
     * Argument key whose String[] value becomes the query labels; HomeClassifyFragment builds each
     * tab's bundle with this key and a single label.
     */
    public static final String KEY_LABELS = "Labels";

    @AutoFindViewId(id = R.id.refreshLoadView)
    private RefreshLoadView refreshLoadView;
    @AutoFindViewId(id = R.id.stateLayout)
    private StateLayout stateLayout;
    @AutoFindViewId(id = R.id.storyRecyclerView)
    private RecyclerView storyRecyclerView;
    /**
     * Owns the refresh and load-more paging for the grid; it is given its listeners and views in
     * onSupportCreate before onSupportVisible calls refresh on it.
     */
    private final ListLoadHelper<StoryListItem> listLoadHelper = new ListLoadHelper<>();

    /**
     * Labels sent with every page query; after onInitParam it is never null, and it is an empty
     * list when the arguments carry no labels.
     */
    private List<String> labels;

    @Override
    public void onInitParam(Bundle arguments) {
        super.onInitParam(arguments);
        if (arguments.containsKey(KEY_LABELS)) {
            labels = Arrays.asList(arguments.getStringArray(KEY_LABELS));
        } else {
            labels = new ArrayList<>();
        }
    }

    @Override
    public void onSupportCreate(Bundle savedInstanceState) {
        super.onSupportCreate(savedInstanceState);
        // Two stories per row.
        storyRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        storyRecyclerView.setAdapter(new CommonAdapter<StoryListItem>() {

            @Override
            protected void onItemViewCreated(CommonViewHolder holder) {
                super.onItemViewCreated(holder);

                // The nested tag adapter is created once per view holder, so each bind only swaps
                // its item list instead of building a new adapter.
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
                // Loads the cover image into the row, passing ic_default_npc as the default image
                // resource.
                ImageLoader.loadImage(getContext(), data.getImage(), R.mipmap.ic_default_npc, holder.getImageView(R.id.imageView));
                holder.getTextView(R.id.nameView).setText(data.getWorkName());

                // 将介绍翻译后显示
                DictionaryManager.getInstance().translate(data.getIntro(), holder.getTextView(R.id.text_desc));

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Starting the story is delegated to whichever parent behavior implements
                        // OnStartStoryListener.
                        getParentBehavior(OnStartStoryListener.class).onStartStory(data.getWorkName());

                        // Click reporting only happens when the item has a label list; each such
                        // click sends two actions, the story name and then is_vip as "1" when a
                        // "VIP" label is present or "0" otherwise.
                        if (data.getLabels() != null) {
                            if (isVip(data.getLabels())) {
                                UpdateManager.updateAction("click_main_page_story","story_name",data.getWorkName());
                                UpdateManager.updateAction("click_main_page_story","is_vip","1");
                            } else {
                                UpdateManager.updateAction("click_main_page_story","story_name",data.getWorkName());
                                UpdateManager.updateAction("click_main_page_story","is_vip","0");
                            }
                        }
                    }
                });

                // This cast holds because onItemViewCreated installed a CommonAdapter<String> on
                // this recycler for every holder.
                CommonAdapter<String> tagAdapter = (CommonAdapter<String>) holder.getRecyclerView(R.id.tagRecyclerView).getAdapter();
                // Null labels become an empty list so a recycled row does not keep the previous
                // story's tags.
                tagAdapter.setItemList(data.getLabels()==null?new ArrayList<>():data.getLabels());
                // The VIP badge needs both a "VIP" label and the config flag; the else branch
                // hides it explicitly because holders are reused across stories.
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
                // One page request: page size from StoryUtils, the page number chosen by the
                // helper, and this fragment's labels.
                QiWuService.getInstance().getRequestAPI(StoryAPI.class)
                        .queryStoryWithLabels(StoryUtils.getPageSize(), page, labels, new APICallback<StoryList>() {
                            @Override
                            public void onSuccess(StoryList storyList) {
                                // Posting through the root view runs the consumer on the UI
                                // thread, where the helper's result leads to adapter changes.
                                getRootView().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Success is reported as true with the page's works and
                                        // the total page count.
                                        consumer.accept(new Pair<>(true,
                                                new ListLoadHelper.ListData<>(storyList.getWorks(), storyList.getPageCount())));
                                    }
                                });
                            }

                            @Override
                            public void onError(ErrorInfo errorInfo) {
                                // The error text is shown to the user, then failure is reported as
                                // false with no list data.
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
                // Refresh replaces all rows with the given list, so an empty first page leaves the
                // grid empty.
                CommonAdapter<StoryListItem> adapter = (CommonAdapter<StoryListItem>) storyRecyclerView.getAdapter();
                adapter.setItemList(list);
            }

            @Override
            public void onLoadMoreData(Map<String, ?> data, List<StoryListItem> list, int page) {
                CommonAdapter<StoryListItem> adapter = (CommonAdapter<StoryListItem>) storyRecyclerView.getAdapter();
                // Load-more appends the next page after the rows already shown.
                adapter.addItemList(list);
            }
        });
        // Called after both listeners are set, handing the helper the refresh view, the state
        // layout and the grid.
        listLoadHelper.setup(refreshLoadView, stateLayout, storyRecyclerView);
    }

    /**
     * 检查list是否有vip标签
     */
    private boolean  isVip(List<String> list){
        // Exact, case-sensitive match against "VIP"; an empty list returns false and a null entry
        // never matches.
        for(String str: list){
            if("VIP".equals(str)){
                return true;
            }
        }
        return false;
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // The first refresh only happens while the grid has no rows: on a first visit the count is
        // 0 and a refresh runs, while a later visit with 20 loaded stories keeps them without
        // refetching.
        if (storyRecyclerView.getAdapter().getItemCount() <= 0) {
            listLoadHelper.refresh();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_story_list;
    }
}

/*
 * Shows a paged, pull-to-refresh list of stories filtered by a set of labels taken from the
 * fragment arguments, with an optional title read from the same arguments for the title bar.
 * onSupportCreate binds the row adapter, then gives ListLoadHelper a query callback and a data
 * provider, and calls setup last. The query callback asks the story API for one page with the
 * current labels and posts the outcome back through the helper's consumer, and the provider
 * replaces or appends adapter items. onSupportVisible starts the first load only while the list is
 * empty, and tapping a row passes the story's work name to the parent's OnStartStoryListener.
 */
package com.renberia.app.module.home;

import android.os.Bundle;
import android.view.View;

import androidx.core.util.Consumer;
import androidx.core.util.Pair;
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
import com.dravavio.widget.titlebar.TitleBar;
import com.dravavio.widget.universeview.UniverseView;
import com.renberia.app.DictionaryManager;
import com.renberia.app.R;
import com.renberia.app.base.AutoFindViewId;
import com.renberia.app.base.BaseFragment;
import com.renberia.app.manager.config.AppConfigManager;
import com.renberia.app.module.story.ListLoadHelper;
import com.renberia.app.module.story.OnStartStoryListener;
import com.renberia.app.module.story.StoryUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class HomeListFragment extends BaseFragment {

    /**
     * Bundle key holding a String array that becomes the label filter; when the key is absent the
     * filter is an empty list.
     */
    public static final String KEY_LABELS = "Labels";

    /**
     * 可选参数
     */
    public String title = "";

    @AutoFindViewId(id = R.id.refreshLoadView)
    private RefreshLoadView refreshLoadView;

    @AutoFindViewId(id = R.id.storyRecyclerView)
    private RecyclerView storyRecyclerView;

    @AutoFindViewId(id = R.id.stateLayout)
    private StateLayout stateLayout;

    @AutoFindViewId(id = R.id.errorView)
    private UniverseView errorView;

    /**
     * Receives the query callback and the data provider in onSupportCreate, is bound to the views
     * by setup, and is first triggered by refresh in onSupportVisible.
     */
    private final ListLoadHelper<StoryListItem> listLoadHelper = new ListLoadHelper<>();

    /**
     * Sent with every page request; from a String array argument it is a fixed-size list backed by
     * that array, otherwise an empty ArrayList.
     */
    private List<String> labels;


    @Override
    protected void onInitTitleBar(TitleBar titleBar) {
        super.onInitTitleBar(titleBar);
        titleBar.setTitle(title);
        titleBar.setTitleTextAppearance(R.style.TitleBarTitleText);
        titleBar.setNavigationIcon(R.mipmap.ic_white_back);
        // The navigation icon's click calls back() instead of any default navigation handling.
        titleBar.getNavigationView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
    }

    @Override
    public void onInitParam(Bundle arguments) {
        super.onInitParam(arguments);
        // containsKey is checked first, so a Bundle without labels still yields a non-null filter
        // for the query callback.
        if (arguments.containsKey(KEY_LABELS)) {
            this.labels = Arrays.asList(arguments.getStringArray(KEY_LABELS));
        } else {
            this.labels = new ArrayList<>();
        }

        if (arguments.containsKey("title")) {
            this.title = arguments.getString("title");

        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_home_list;
    }

    @Override
    public void onSupportCreate(Bundle savedInstanceState) {
        super.onSupportCreate(savedInstanceState);
        // 初始化导航栏
        getTitleBar();


        storyRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        storyRecyclerView.setAdapter(new CommonAdapter<StoryListItem>() {
            @Override
            protected void onItemViewCreated(CommonViewHolder holder) {
                super.onItemViewCreated(holder);
                holder.getRecyclerView(R.id.tagRecyclerView).setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
                holder.getRecyclerView(R.id.tagRecyclerView).setAdapter(new CommonAdapter<String>() {
                    @Override
                    protected Object getItemView(int viewType) {
                        return R.layout.item_story_label;
                    }

                    @Override
                    protected void onItemViewConvert(CommonViewHolder holder, String itemData, int position) {
                        // Each label is passed through DictionaryManager, which writes the result
                        // into the tag's title view.
                        DictionaryManager.getInstance().translate(itemData,holder.getTextView(R.id.titleView));
                    }
                });
            }


            @Override
            protected Object getItemView(int viewType) {
                return R.layout.item_story;
            }

            @Override
            protected void onItemViewConvert(CommonViewHolder holder, StoryListItem itemData, int position) {
                // The row image falls back to the default portrait resource, and the work name,
                // intro and author name are each written through DictionaryManager.
                ImageLoader.loadImage(getContext(), itemData.getImage(), R.mipmap.ic_default_npc, holder.getImageView(R.id.imageView));
                DictionaryManager.getInstance().translate(itemData.getWorkName(),holder.getTextView(R.id.nameView));
                DictionaryManager.getInstance().translate(itemData.getIntro(),holder.getTextView(R.id.text_desc));
                DictionaryManager.getInstance().translate(itemData.getAuthorName(),holder.getTextView(R.id.text_authorname));

                // The listener is set again on every bind, so a recycled row opens the story it
                // currently shows, not the one it was first bound to.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // MainActivity in this document implements OnStartStoryListener by opening
                        // the chat screen for the given work name.
                        OnStartStoryListener onStartStoryListener = getParentBehavior(OnStartStoryListener.class);
                        onStartStoryListener.onStartStory(itemData.getWorkName());
                    }
                });
                // The cast relies on the String adapter installed in onItemViewCreated for this
                // holder.
                CommonAdapter commonAdapter = (CommonAdapter) holder.getRecyclerView(R.id.tagRecyclerView).getAdapter();
                // Null labels become an empty list, so a reused row never keeps the previous
                // story's tags.
                commonAdapter.setItemList(itemData.getLabels() == null ? new ArrayList<>() : itemData.getLabels());

                // The badge shows only when the labels contain exactly "VIP" and the app config
                // enables VIP tags. In every other case it is set to GONE, so a recycled row
                // cannot keep a stale badge.
                if (itemData.getLabels() != null && itemData.getLabels().contains("VIP") && AppConfigManager.getInstance().isShowVipTag()) {
                    holder.getView(R.id.ivVIPTag).setVisibility(View.VISIBLE);
                } else {
                    holder.getView(R.id.ivVIPTag).setVisibility(View.GONE);
                }

            }
        });

        // 设置查询回调
        listLoadHelper.setOnQueryListListener(new ListLoadHelper.OnQueryListListener<StoryListItem>() {
            @Override
            public void onQueryList(int page, Map<String, ?> params, Consumer<Pair<Boolean, ListLoadHelper.ListData<StoryListItem>>> consumer) {
                QiWuService.getInstance().getRequestAPI(StoryAPI.class).queryStoryWithLabels(StoryUtils.getPageSize(), page, labels, new APICallback<StoryList>() {
                    @Override
                    public void onSuccess(StoryList storyList) {
                        // Posting to the root view runs the consumer on the main thread whichever
                        // thread the callback arrives on, so the helper can touch views safely.
                        getRootView().post(new Runnable() {
                            @Override
                            public void run() {
                                // Success hands the helper the page's works plus the total page
                                // count.
                                consumer.accept(new Pair<>(true, new ListLoadHelper.ListData<>(storyList.getWorks(), storyList.getPageCount())));
                            }
                        });
                    }

                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        // The server's error text is shown as a toast, then failure is reported as
                        // false with no data.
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

        // 设置数据填充
        listLoadHelper.setAdapterDataProvider(new ListLoadHelper.AdapterDataProvider<StoryListItem>() {
            @Override
            public void onRefreshData(Map<String, ?> params, List<StoryListItem> data) {
                // A refresh replaces the whole adapter list with the first page.
                CommonAdapter commonAdapter = (CommonAdapter) storyRecyclerView.getAdapter();
                commonAdapter.setItemList(data);
            }

            @Override
            public void onLoadMoreData(Map<String, ?> params, List<StoryListItem> data, int page) {
                CommonAdapter commonAdapter = (CommonAdapter) storyRecyclerView.getAdapter();
                // Later pages are appended after the rows already shown.
                commonAdapter.addItemList(data);
            }
        });

        // Called after the listener and provider are set, so the helper has both when loading
        // begins.
        listLoadHelper.setup(refreshLoadView, stateLayout, storyRecyclerView);
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // 初始化加载数据
        if (storyRecyclerView.getAdapter().getItemCount() <= 0) {
            listLoadHelper.refresh();
        }
    }

}

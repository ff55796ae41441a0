/*
 * Lists stories for a set of labels in a paged, pull-to-refresh RecyclerView. The label list comes
 * from the parameter bundle, and the title is added as one more label. ListLoadHelper drives the
 * loading. Its query listener asks StoryAPI for stories with those labels, and when a page comes
 * back empty it repeats the request without labels for the same page index. Results are posted to
 * the main thread and handed back through the helper's consumer, and the helper then calls the
 * data provider to replace or append adapter items. Tapping a row asks the parent to start that
 * story by name.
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
import com.dravavio.tool.json.JsonConverter;
import com.dravavio.tool.utils.LogUtils;
import com.dravavio.tool.utils.ToastUtils;
import com.dravavio.widget.commonadapter.CommonAdapter;
import com.dravavio.widget.commonadapter.CommonViewHolder;
import com.dravavio.widget.refreshloadview.RefreshLoadView;
import com.dravavio.widget.statelayout.StateLayout;
import com.dravavio.widget.titlebar.TitleBar;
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

public class ClassifyListFragment extends BaseFragment {
    public static final String TAG = "ClassifyListFragment";

    /**
     * The value stored under this key is read as a String array.
     */
    public static final String KEY_LABELS = "labels";

    @AutoFindViewId(id = R.id.refreshLoadView)
    private RefreshLoadView refreshLoadView;
    @AutoFindViewId(id = R.id.stateLayout)
    private StateLayout stateLayout;
    @AutoFindViewId(id = R.id.storyRecyclerView)
    private RecyclerView storyRecyclerView;

    /**
     * Configured in onSupportCreate with a query listener and a data provider before it is bound
     * to the views.
     */
    private final ListLoadHelper<StoryListItem> listLoadHelper = new ListLoadHelper<>();

    /**
     * Must stay a mutable list because the title is appended to it. Each page request reads the
     * current contents.
     */
    private List<String> labels = new ArrayList<>();

    /**
     * Stays empty when no "title" parameter is passed, and the title bar then shows empty text.
     */
    private String title = "";

    /**
     * Reads the title field, so the passed title only appears if onInitParam has already run.
     */
    @Override
    protected void onInitTitleBar(TitleBar titleBar) {
        super.onInitTitleBar(titleBar);
        titleBar.setTitle(title);
        titleBar.setTitleTextAppearance(R.style.TitleBarTitleText);
        titleBar.setNavigationIcon(R.mipmap.ic_white_back);
        titleBar.getNavigationView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
    }


    @Override
    public void onInitParam(Bundle param) {
        super.onInitParam(param);
        // Copied into an ArrayList because Arrays.asList returns a fixed-size list, and the add
        // below would throw on it.
        if (param.containsKey(KEY_LABELS)) {
            labels = new ArrayList<>(Arrays.asList(param.getStringArray(KEY_LABELS)));
        } else {
            // Reset on every call so labels from an earlier parameter bundle do not carry over.
            labels = new ArrayList<>();
        }

        // the title is also used as a query label
        if (param.containsKey("title")) {
            title = param.getString("title");
            // For example, labels ["a","b"] with title "c" makes the query use ["a","b","c"]; with
            // no labels key it uses just ["c"].
            labels.add(title);
        }
    }

    @Override
    public void onSupportCreate(Bundle savedInstanceState) {
        super.onSupportCreate(savedInstanceState);
        getTitleBar();

        //RecyclerView
        storyRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Each row uses item_classify_list_story and is bound from one StoryListItem.
        storyRecyclerView.setAdapter(new CommonAdapter<StoryListItem>() {
            @Override
            protected Object getItemView(int viewType) {
                return R.layout.item_classify_list_story;
            }

            @Override
            protected void onItemViewConvert(CommonViewHolder holder, StoryListItem item, int position) {
                // Logs each bound item as JSON at debug level.
                LogUtils.dTag("StoryListItem", JsonConverter.toJson(item));
                // ic_default_npc is the placeholder image passed to the loader for this row.
                ImageLoader.loadImage(
                        getContext(), item.getImage(),
                        R.mipmap.ic_default_npc,
                        holder.getImageView(R.id.imageView)
                );
                // The name and intro are handed to DictionaryManager together with their
                // TextViews, rather than being set on the views directly.
                DictionaryManager.getInstance().translate(
                        item.getWorkName(), holder.getTextView(R.id.nameView)
                );
                DictionaryManager.getInstance().translate(
                        item.getIntro(), holder.getTextView(R.id.text_desc)
                );
                // The listener is replaced on every bind, so a recycled holder always starts the
                // item it currently shows.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The hosting parent must implement OnStartStoryListener, as
                        // ClassifyListActivity and HomeListActivity do. Only the work name is
                        // passed on.
                        getParentBehavior(OnStartStoryListener.class).onStartStory(item.getWorkName());
                    }
                });
            }
        });

        //list load helper
        listLoadHelper.setOnQueryListListener(new ListLoadHelper.OnQueryListListener<StoryListItem>() {
            @Override
            public void onQueryList(int pageIndex, Map<String, ?> params, Consumer<Pair<Boolean, ListLoadHelper.ListData<StoryListItem>>> call) {
                // The params map is not used; the labels field is the only filter. The page size
                // comes from StoryUtils.
                QiWuService.getInstance()
                        .getRequestAPI(StoryAPI.class)
                        .queryStoryWithLabels(
                                StoryUtils.getPageSize(), pageIndex, labels, new APICallback<StoryList>() {
                                    @Override
                                    public void onSuccess(StoryList storyList) {
                                        // The check runs per page, so any page that comes back
                                        // empty is filled from the unfiltered query at that same
                                        // page index.
                                        if (!storyList.getWorks().isEmpty()) {
                                            // View.post delivers the result on the main thread,
                                            // whatever thread the API callback runs on, because
                                            // the result ends up changing the adapter.
                                            getRootView().post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Success carries the works together with the
                                                    // server's page count in one ListData.
                                                    call.accept(
                                                            new Pair<>(
                                                                    true,
                                                                    new ListLoadHelper.ListData<>(
                                                                            storyList.getWorks(), storyList.getPageCount()
                                                                    )
                                                            )
                                                    );
                                                }
                                            });
                                        } else {
                                            QiWuService.getInstance()
                                                    .getRequestAPI(StoryAPI.class)
                                                    .queryStory(
                                                            StoryUtils.getPageSize(),
                                                            pageIndex,
                                                            new APICallback<StoryList>() {
                                                                @Override
                                                                public void onSuccess(StoryList list) {
                                                                    // The fallback always reports success, even if its
                                                                    // page is empty too.
                                                                    getRootView().post(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            call.accept(
                                                                                    new Pair<>(
                                                                                            true,
                                                                                            new ListLoadHelper.ListData<>(
                                                                                                    list.getWorks(), list.getPageCount()
                                                                                            )
                                                                                    )
                                                                            );
                                                                        }
                                                                    });
                                                                }

                                                                @Override
                                                                public void onError(ErrorInfo errorInfo) {
                                                                    // The error text is shown as a toast, and then
                                                                    // failure is reported with null data on the main
                                                                    // thread.
                                                                    ToastUtils.show(errorInfo.getInfo());
                                                                    getRootView().post(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            call.accept(new Pair<>(false, null));
                                                                        }
                                                                    });
                                                                }
                                                            }
                                                    );
                                        }
                                    }

                                    @Override
                                    public void onError(ErrorInfo errorInfo) {
                                        // A failure of the labeled query reports failure directly;
                                        // no fallback request is made.
                                        ToastUtils.show(errorInfo.getInfo());
                                        getRootView().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                call.accept(new Pair<>(false, null));
                                            }
                                        });
                                    }
                                }
                        );
            }
        });
        // A refresh replaces the adapter's items, and a load-more appends the new page after them.
        listLoadHelper.setAdapterDataProvider(new ListLoadHelper.AdapterDataProvider<StoryListItem>() {
            @Override
            public void onRefreshData(Map<String, ?> params, List<StoryListItem> itemList) {
                // Logs the whole refreshed list as JSON at debug level.
                LogUtils.dTag("StoryListItem", JsonConverter.toJson(itemList));
                ((CommonAdapter<StoryListItem>) storyRecyclerView.getAdapter()).setItemList(itemList);
            }

            @Override
            public void onLoadMoreData(Map<String, ?> params, List<StoryListItem> itemList, int pageIndex) {
                ((CommonAdapter<StoryListItem>) storyRecyclerView.getAdapter()).addItemList(itemList);
            }
        });
        // Called after both the query listener and the data provider are registered, binding the
        // helper to the refresh view, the state layout and the list.
        listLoadHelper.setup(refreshLoadView, stateLayout, storyRecyclerView);
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // A refresh runs only while the adapter is empty. The first visibility loads page data,
        // and later visibility changes keep the pages already loaded. This relies on
        // onSupportCreate having set the adapter first.
        if (storyRecyclerView.getAdapter().getItemCount() <= 0) {
            listLoadHelper.refresh();
        }
    }

    @Override
    public int getLayoutId() {
        // Must contain refreshLoadView, stateLayout and storyRecyclerView, the ids the
        // AutoFindViewId fields point to.
        return R.layout.layout_classify_list;
    }
}

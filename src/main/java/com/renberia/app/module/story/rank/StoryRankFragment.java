/*
 * Shows the ranked story list with a favourite mark on each row, paged through ListLoadHelper. For
 * each page the query listener first fetches the user's favourites, then the rank page, and pairs
 * every story with whether its name is among the favourites; the helper passes the pairs to the
 * adapter, replacing the list on refresh and appending on load more. Rows show a badge for the top
 * three and a number otherwise, translated name and labels, and a favourite icon that flips
 * locally at once and then updates the server. The list reloads each time the fragment becomes
 * visible.
 */
package com.renberia.app.module.story.rank;

import android.os.Bundle;
import android.view.View;

import androidx.core.util.Consumer;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.DividerItemDecoration;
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
import com.dravavio.widget.titlebar.TitleBar;
import com.renberia.app.DictionaryManager;
import com.renberia.app.R;
import com.renberia.app.base.AutoFindViewId;
import com.renberia.app.base.BaseFragment;
import com.renberia.app.manager.UpdateManager;
import com.renberia.app.module.story.ListLoadHelper;
import com.renberia.app.module.story.OnStartStoryListener;
import com.renberia.app.module.story.StoryUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StoryRankFragment extends BaseFragment {

    @AutoFindViewId(id = R.id.storyRecyclerView)
    private RecyclerView storyRecyclerView;
    @AutoFindViewId(id = R.id.stateLayout)
    private StateLayout stateLayout;
    @AutoFindViewId(id = R.id.refreshLoadView)
    private RefreshLoadView refreshLoadView;



    /**
     * Drives paging for the RefreshLoadView, StateLayout and RecyclerView; each item pairs a story
     * with its favourite flag.
     */
    private final ListLoadHelper<Pair<StoryListItem, Boolean>> listLoadHelper = new ListLoadHelper<>();

    @Override
    protected void onInitTitleBar(TitleBar titleBar) {
        super.onInitTitleBar(titleBar);
        titleBar.setTitle(ResourceUtils.getString(R.string.qiwu_rank));
        titleBar.setNavigationIcon(R.mipmap.ic_white_back);
        titleBar.getNavigationView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
    }
    @Override
    public void onSupportCreate(Bundle savedInstanceState) {
        super.onSupportCreate(savedInstanceState);
        getTitleBar();

        storyRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        DividerItemDecoration decoration = new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL);
        // The spacing_small drawable replaces the default divider line, so rows are separated by a
        // gap.
        decoration.setDrawable(ResourceUtils.getDrawable(R.drawable.spacing_small));
        storyRecyclerView.addItemDecoration(decoration);

        storyRecyclerView.setAdapter(new CommonAdapter<Pair<StoryListItem, Boolean>>() {
            @Override
            protected Object getItemView(int viewType) {
                return R.layout.item_story_rank;
            }

            @Override
            protected void onItemViewConvert(CommonViewHolder holder, Pair<StoryListItem, Boolean> pairValue, int position) {
                StoryListItem storyListItem = pairValue.first;
                Boolean isFavourite = pairValue.second;

                ImageLoader.loadImage(getContext(), storyListItem.getImage(), R.mipmap.ic_default_npc, holder.getImageView(R.id.imageView));
                // The work name is shown through DictionaryManager's translation rather than set
                // directly.
                DictionaryManager.getInstance().translate(storyListItem.getWorkName(), holder.getTextView(R.id.nameView));

                // 序号
                if (position < 3) {
                    // The first three positions use the rank_0, rank_1 and rank_2 backgrounds with
                    // the text cleared.
                    switch (position) {
                        case 0:
                            holder.getTextView(R.id.rank_index).setBackgroundResource(R.mipmap.rank_0);
                            break;
                        case 1:
                            holder.getTextView(R.id.rank_index).setBackgroundResource(R.mipmap.rank_1);
                            break;
                        case 2:
                            holder.getTextView(R.id.rank_index).setBackgroundResource(R.mipmap.rank_2);
                            break;
                    }
                    holder.getTextView(R.id.rank_index).setText("");
                } else {
                    // The background is cleared because a recycled view may still carry a
                    // top-three image; the number is one-based, e.g. position 3 shows 4.
                    holder.getTextView(R.id.rank_index).setBackground(null);
                    holder.getTextView(R.id.rank_index).setText(String.valueOf(position + 1));
                }

                // 标签
                StringBuilder format = new StringBuilder();
                // Builds one %s placeholder per label, e.g. two labels give "%s %s ", which
                // translate fills from the label array in order.
                for (String label : storyListItem.getLabels()) {
                    format.append("%s ");
                }
                DictionaryManager.getInstance().translate(format.toString(), storyListItem.getLabels().toArray(new String[0]), holder.getTextView(R.id.tips_view));

                // 是否已添加到收藏夹
                if (isFavourite) {
                    holder.getImageView(R.id.favorite_icon).setImageResource(R.mipmap.favourite);
                } else {
                    holder.getImageView(R.id.favorite_icon).setImageResource(R.mipmap.no_favourite);
                }

                // 切换收藏状态
                holder.getImageView(R.id.favorite_icon).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row flips before the request is sent, and flips back with a toast
                        // if the request fails.
                        if (!isFavourite) {
                            // position and the pair were captured when the row was bound; the row
                            // gets a new pair with the flag set to true.
                            updateItem(position, new Pair<>(storyListItem, true));

                            QiWuService.getInstance().getRequestAPI(StoryAPI.class).addFavouriteStory(storyListItem.getWorkName(), new APICallback<Void>() {
                                @Override
                                public void onSuccess(Void unused) {
                                }

                                @Override
                                public void onError(ErrorInfo errorInfo) {
                                    // The toast is shown from the callback, while the revert to
                                    // false is posted to the root view to run on the main thread.
                                    ToastUtils.show(errorInfo.getInfo());
                                    getRootView().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            updateItem(position, new Pair<>(storyListItem, false));
                                        }
                                    });
                                }
                            });
                        } else {
                            // Removal mirrors the add path: the row is marked unfavourited first
                            // and set back to true if the request fails.
                            updateItem(position, new Pair<>(storyListItem, false));

                            QiWuService.getInstance().getRequestAPI(StoryAPI.class).deleteFavouriteStory(storyListItem.getWorkName(), new APICallback<Void>() {
                                @Override
                                public void onSuccess(Void unused) {
                                }

                                @Override
                                public void onError(ErrorInfo errorInfo) {
                                    ToastUtils.show(errorInfo.getInfo());
                                    getRootView().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            updateItem(position, new Pair<>(storyListItem, true));
                                        }
                                    });
                                }
                            });
                        }
                    }
                });

                // 点击item开始剧情
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // StoryRankActivity implements OnStartStoryListener and opens the chat
                        // screen for this work name.
                        getParentBehavior(OnStartStoryListener.class).onStartStory(storyListItem.getWorkName());
                        // Records the entry under the action name Rank_Enter_Work.
                        UpdateManager.updateAction("Rank_Enter_Work");
                    }
                });
            }
        });

        listLoadHelper.setOnQueryListListener(new ListLoadHelper.OnQueryListListener<Pair<StoryListItem, Boolean>>() {
            @Override
            public void onQueryList(int page, Map<String, ?> params, Consumer<Pair<Boolean, ListLoadHelper.ListData<Pair<StoryListItem, Boolean>>>> consumer) {

                // Favourites come from a single page of up to 1024 items, so only stories in that
                // page are marked; params is not used.
                QiWuService.getInstance().getRequestAPI(StoryAPI.class).queryFavouriteStory(1024, 1, new APICallback<StoryList>() {
                    @Override
                    public void onSuccess(StoryList storyList) {
                        final List<String> favouriteList = new ArrayList<>();
                        for (StoryListItem item : storyList.getWorks()) {
                            favouriteList.add(item.getWorkName());
                        }

                        // The rank request starts only after the favourites request succeeds, and
                        // uses the helper's page, StoryUtils' page size and null for labels.
                        QiWuService.getInstance().getRequestAPI(StoryAPI.class).queryStoryWithLabels(StoryUtils.getPageSize(), page, null, new APICallback<StoryList>() {
                            @Override
                            public void onSuccess(StoryList rankStoryList) {
                                getRootView().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        final List<Pair<StoryListItem, Boolean>> itemList = new ArrayList<>();
                                        for (StoryListItem item : rankStoryList.getWorks()) {
                                            // contains scans the favourite names once per story,
                                            // so each flag is true only for an exact name match.
                                            itemList.add(new Pair<>(item, favouriteList.contains(item.getWorkName())));
                                        }
                                        // true with the items and the server's page count tells
                                        // the helper the page loaded and how many pages exist.
                                        consumer.accept(new Pair<>(true, new ListLoadHelper.ListData<>(itemList, rankStoryList.getPageCount())));
                                    }
                                });
                            }

                            @Override
                            public void onError(ErrorInfo errorInfo) {
                                // Whichever request fails, the helper gets (false, null) after a
                                // toast, with the consumer call posted to the main thread.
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

                    @Override
                    public void onError(ErrorInfo errorInfo) {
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
        listLoadHelper.setAdapterDataProvider(new ListLoadHelper.AdapterDataProvider<Pair<StoryListItem, Boolean>>() {
            @Override
            public void onRefreshData(Map<String, ?> params, List<Pair<StoryListItem, Boolean>> list) {
                ((CommonAdapter<Pair<StoryListItem, Boolean>>) storyRecyclerView.getAdapter()).setItemList(list);
            }

            @Override
            public void onLoadMoreData(Map<String, ?> params, List<Pair<StoryListItem, Boolean>> list, int page) {
                ((CommonAdapter<Pair<StoryListItem, Boolean>>) storyRecyclerView.getAdapter()).addItemList(list);
            }
        });
        // Called after both listeners are registered, so they are in place before any load the
        // helper starts.
        listLoadHelper.setup(refreshLoadView, stateLayout, storyRecyclerView);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_story_rank;
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Reloads on every return to this screen, so ranks and favourite marks changed elsewhere
        // are refreshed.
        listLoadHelper.refresh();
    }
}

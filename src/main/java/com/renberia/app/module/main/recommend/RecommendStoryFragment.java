/*
 * Shows a recommendation home tab: an optional image banner above a vertical list of two sections,
 * a grid of recommended works and a grid of recently played works. A refresh runs as a chain of
 * asynchronous calls: banner config, then homepage settings, then a chat query whose reply names
 * work ids that are looked up as stories, with a separate history query alongside. Each result is
 * posted back to the UI thread and written into the shared homeStoryList, whose slot 0 holds
 * recommended works and slot 1 history. A reload starts on pull-to-refresh, on the error view's
 * button, and when the tab becomes visible with an empty list.
 */
package com.renberia.app.module.main.recommend;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.util.Consumer;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dravavio.appconfigapi.AppConfigAPI;
import com.dravavio.chatapi.ChatAPI;
import com.dravavio.chatapi.ChatMessage;
import com.dravavio.qiwuservice.APICallback;
import com.dravavio.qiwuservice.ErrorInfo;
import com.dravavio.qiwuservice.QiWuService;
import com.dravavio.storyapi.Label;
import com.dravavio.storyapi.StoryAPI;
import com.dravavio.storyapi.StoryList;
import com.dravavio.storyapi.StoryListItem;
import com.dravavio.tool.imageloader.ImageLoader;
import com.dravavio.tool.json.JsonConverter;
import com.dravavio.tool.utils.ActivityUtils;
import com.dravavio.tool.utils.LogUtils;
import com.dravavio.tool.utils.MapUtils;
import com.dravavio.tool.utils.ResourceUtils;
import com.dravavio.tool.utils.ToastUtils;
import com.dravavio.widget.commonadapter.CommonAdapter;
import com.dravavio.widget.commonadapter.CommonViewHolder;
import com.dravavio.widget.refreshloadview.RefreshLoadView;
import com.dravavio.widget.refreshloadview.RefreshLoadViewBehavior;
import com.dravavio.widget.statelayout.StateLayout;
import com.dravavio.widget.universeview.UniverseView;
import com.renberia.app.DictionaryManager;
import com.renberia.app.R;
import com.renberia.app.base.AutoFindViewId;
import com.renberia.app.base.BaseFragment;
import com.renberia.app.manager.config.AppConfigManager;
import com.renberia.app.module.home.StoryBannerBean;
import com.renberia.app.module.story.OnStartStoryListener;
import com.renberia.app.module.story.StoryUtils;
import com.renberia.app.module.story.history.StoryHistoryActivity;
import com.renberia.app.utils.JumpActivityUtil;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;
import com.youth.banner.indicator.CircleIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RecommendStoryFragment extends BaseFragment {
    private static final String TAG = "RecommendStoryFragment";

    @AutoFindViewId(id=R.id.refreshLoadView)
    private RefreshLoadView refreshLoadView;

    @AutoFindViewId(id=R.id.stateLayout)
    private StateLayout stateLayout;


    @AutoFindViewId(id = R.id.storyRecyclerView)
    private RecyclerView storyRecyclerView;

    @AutoFindViewId(id = R.id.NestedScrollView)
    public NestedScrollView nestedScrollView;

    @AutoFindViewId(id = R.id.banner)
    private Banner banner;
    /**
     * Holds the section titles, descriptions, link texts and size caps used when binding rows; it
     * is reassigned in loadDataToView() before the two sections are inserted into the list.
     */
    private HomePageSetting homePageSetting = new HomePageSetting();

    private List<Label> labelList = new ArrayList<>();

    /**
     * Backing list for the outer adapter: empty until settings load, then two entries, type 0 at
     * index 0 for recommended works and type 1 at index 1 for history. Async callbacks check its
     * size before writing, because refresh() may have cleared it while a request was in flight.
     */
    List<HomeStoryItem> homeStoryList = new ArrayList<>();

    /**
     * Becomes true once homepage settings have loaded; from then on, each time the tab becomes
     * visible the history section is reloaded.
     */
    Boolean isInitLoad = false;


    /**
     * Extracts story ids from the chat reply's intent text. The lookbehind takes the text after
     * the first ☛ up to the next ☚, the word 推荐 is stripped, the rest is split on commas, and only
     * the part before the first + of each entry is kept. Example: "x☛推荐a+1,b+2☚" yields
     * "推荐a+1,b+2", then "a+1,b+2", then [a, b]. Only the first marked block is read, and without a
     * match the list is empty.
     */
    private ArrayList<String> getBotIdList(String s) {
        ArrayList<String> strings = new ArrayList<>();
        final Pattern pattern = Pattern.compile("(?<=☛)[^☚]+");
        Matcher m = pattern.matcher(s);
        if (m.find()) {
            s = m.group();
            s = s.replace("推荐", "");
            String[] strings1 = s.split(",");
            if (strings1.length > 0) {
                for (int i = 0; i < strings1.length; i++) {
                    strings.add(strings1[i].split("\\+")[0]);
                }
            }
        }
        return strings;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_story_list;
    }

    @Override
    public void onSupportDestroy() {
        super.onSupportDestroy();
    }

    @Override
    public void onSupportCreate(Bundle savedInstanceState) {
        super.onSupportCreate(savedInstanceState);
        final RelativeLayout relativeLayout = getParentFragment().getView().findViewById(R.id.relativeLayout);
        final ViewPager viewPager = getParentFragment().getView().findViewById(R.id.viewpager);
        // The outer list is vertical; each of its rows hosts its own two-column grid.
        storyRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        storyRecyclerView.setAdapter(new RecommendAdapter());

        refreshLoadView.setOnRefreshLoadListener(new RefreshLoadViewBehavior.OnRefreshLoadListener() {
            @Override
            public void onRefresh() {
                // The spinner is dismissed at once rather than when data arrives; loading
                // continues in the background and fills sections as replies come back.
                refreshLoadView.completeRefresh();
                refresh();
            }

            @Override
            public void onLoadmore() {

            }
        });
        // Only pull-to-refresh is used; the home sections have capped sizes, so there is no
        // paging.
        refreshLoadView.setLoadmoreEnabled(false);

        UniverseView errorView = (UniverseView) stateLayout.findViewWithTag(ResourceUtils.getString(R.string.state_tag_error));
        errorView.getPositiveView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry button only triggers a reload while the error state is showing.
                if (errorView.getVisibility() == View.VISIBLE) {
                    refresh();
                }
            }
        });
        // Starts in the content state; sections fill in later through refresh().
        stateLayout.showView(ResourceUtils.getString(R.string.state_tag_content));
    }

    /**
     * Binds the banner to the config images. Tapping a slide opens the chat screen for its work
     * name, passing 1, and only when that name is non-empty; images fall back to the default
     * banner drawable. The lifecycle observer ties auto-play to the activity, and slides advance
     * every 6000 ms.
     */
    private void initBanner(List<StoryBannerBean.Imgs> data) {
        //设置适配器
        banner.setAdapter(new BannerImageAdapter<StoryBannerBean.Imgs>(data) {
            @Override
            public void onBindView(BannerImageHolder holder, StoryBannerBean.Imgs data, int position, int size) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(data.getWorkName())) {
                            JumpActivityUtil.jumpToChatActivityResult(ActivityUtils.getTopActivity(), data.getWorkName(), 1);
                        }
                    }
                });
                ImageLoader.loadImage(getContext(), data.getImgUrl(), R.mipmap.ic_banner, holder.imageView);
            }
        }).addBannerLifecycleObserver(getActivity())//添加生命周期观察者
                .setLoopTime(6000)//自动轮播
                .setIndicator(new CircleIndicator(getContext()));
    }


    /**
     * Starts a full reload. The list is cleared first so stale replies that arrive before new
     * settings load find it empty and skip their write; the banner config is then fetched and, on
     * the UI thread, the banner is shown or hidden before loadDataToView() begins the section
     * loads, so sections always load after the banner step.
     */
    private void refresh() {
        homeStoryList.clear();
        storyRecyclerView.getAdapter().notifyDataSetChanged();
        QiWuService.getInstance().getRequestAPI(AppConfigAPI.class).takeStringValue("banner", new Consumer<String>() {
            @Override
            public void accept(String s) {
                LogUtils.d("获取banner数据  " + s);
                // A null config value or a parse result with no image list both give an empty
                // list, which hides the banner instead of failing.
                final StoryBannerBean bannerBean = s == null ? null : JsonConverter.fromJson(s, StoryBannerBean.class);
                final List<StoryBannerBean.Imgs> bannerItems = (bannerBean == null || bannerBean.getImgs() == null) ? new ArrayList<StoryBannerBean.Imgs>() : bannerBean.getImgs();
                // View changes are posted to the root view so they run on the UI thread whatever
                // thread delivers the config value.
                getRootView().post(new Runnable() {
                    @Override
                    public void run() {
                        if (bannerItems.isEmpty()) {
                            banner.setVisibility(View.GONE);
                        } else {
                            banner.setVisibility(View.VISIBLE);
                            initBanner(bannerItems);
                        }
                        loadDataToView();
                    }
                });
            }
        });
    }

    private void loadDataToView() {
        // Loads the section settings. Only a non-null value continues: the list is rebuilt as two
        // empty placeholders so both section headers appear immediately, then the recommended and
        // history contents load independently and each fills its own slot. A null value stops the
        // chain here with no sections added.
        QiWuService.getInstance().getRequestAPI(AppConfigAPI.class).takeStringValue("onStart/homepageSetting", new Consumer<String>() {
            @Override
            public void accept(String s) {
                if (s != null) {
                    homePageSetting = JsonConverter.fromJson(s, HomePageSetting.class);
                    homeStoryList.clear();
                    homeStoryList.add(new HomeStoryItem(0, new ArrayList<>()));
                    homeStoryList.add(new HomeStoryItem(1, new ArrayList<>()));
                    ((CommonAdapter) storyRecyclerView.getAdapter()).setItemList(homeStoryList);
                    isInitLoad = true;
                    /*
                     * 通过对话机器人获取推荐作品列表
                     */
                    QiWuService.getInstance().getRequestAPI(ChatAPI.class).chat("推荐作品", MapUtils.newHashMap(new Pair<String, String>("new_session", "true")), new APICallback<ChatMessage>() {
                        @Override
                        public void onSuccess(ChatMessage chatMessage) {
                            QiWuService.getInstance().getRequestAPI(StoryAPI.class).queryStoryListById(getBotIdList(chatMessage.getIntentData()), new APICallback<List<StoryListItem>>() {
                                @Override
                                public void onSuccess(List<StoryListItem> storyListItemList) {
                                    storyRecyclerView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Guards against a refresh having cleared the list
                                            // while the request ran.
                                            if (homeStoryList.isEmpty()) {
                                                return;
                                            }
                                            // Caps the section at the configured maximum: with a
                                            // cap of 4, six works keep the first four and three
                                            // works keep all three.
                                            if (storyListItemList.size() < homePageSetting.getTreasureTrove().getMaxSize()) {
                                                homeStoryList.get(0).setList(storyListItemList);
                                            } else {
                                                homeStoryList.get(0).setList(storyListItemList.subList(0, homePageSetting.getTreasureTrove().getMaxSize()));
                                            }
                                            LogUtils.d("获取宝藏佳作信息");
                                            ((CommonAdapter) storyRecyclerView.getAdapter()).notifyItemChanged(0);
                                        }
                                    });
                                }

                                // A failed lookup leaves the recommended section with its empty
                                // placeholder list.
                                @Override
                                public void onError(ErrorInfo errorInfo) {

                                }
                            });
                        }

                        @Override
                        public void onError(ErrorInfo errorInfo) {
                            ToastUtils.show(errorInfo.getInfo());
                        }
                    });

                    // Runs right after the chat request is sent, not after it returns, so history
                    // loads in parallel with recommendations and still loads if the chat call
                    // fails.
                    refreshHistory();
                }
            }
        });
    }

    private void refreshHistory() {
        // Fetches the first page of history with the app's standard page size, then trims it to
        // the history cap and rebinds only row 1. It is called after settings load and on every
        // later visit to the tab, so history stays current without a full refresh.
        QiWuService.getInstance().getRequestAPI(StoryAPI.class).queryHistoryStory(StoryUtils.getPageSize(), 1, new APICallback<StoryList>() {
            @Override
            public void onSuccess(StoryList storyList) {
                storyRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Needs both slots; a list cleared by refresh() or not yet rebuilt has
                        // fewer than two entries, and the result is dropped.
                        if (homeStoryList.size() < 2) {
                            return;
                        }
                        // Same cap rule as the recommended section, using the history limit
                        // instead.
                        if (storyList.getWorks().size() < homePageSetting.getHistory().getMaxSize()) {
                            homeStoryList.get(1).setList(storyList.getWorks());
                        } else {
                            homeStoryList.get(1).setList(storyList.getWorks().subList(0, homePageSetting.getHistory().getMaxSize()));
                        }
                        ((CommonAdapter) storyRecyclerView.getAdapter()).notifyItemChanged(1);
                    }
                });
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                ToastUtils.show(errorInfo.getInfo());
            }
        });
    }

    /**
     * On each visit, starts a full load when the outer list is empty and, once settings have
     * loaded, reloads history. On a first visit only the full load runs, since isInitLoad stays
     * false until settings arrive.
     */
    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        if (storyRecyclerView.getAdapter().getItemCount() <= 0) {
            refresh();
        }

        if (isInitLoad == true) {
            refreshHistory();
        }
    }

    /**
     * Returns true when any label equals "VIP" exactly; an empty list gives false.
     */
    private boolean isVip(List<String> labels) {
        for (String s : labels) {
            if ("VIP".equals(s)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Chooses row view types and layouts for the outer list; subclasses supply the three layouts.
     */
    private abstract class AbstractRecommendAdapter extends CommonAdapter<HomeStoryItem> {
        protected int item_list_new = 0;
        protected int item_list_hot = 1;
        protected int item_list_history = 2;

        /**
         * Returns item_list_hot for a type-0 section and item_list_history for any other type,
         * falling back to the parent's type while the list is empty.
         */
        @Override
        public int getItemViewType(int position) {
            List<HomeStoryItem> itemList = getItemList();
            if (itemList.isEmpty()) {
                return super.getItemViewType(position);
            }
            HomeStoryItem homeStoryItem = itemList.get(position);
            if (homeStoryItem.getType() == 0) {
                return item_list_hot;
            }
            return item_list_history;
        }

        /**
         * Returns the layout for the value it receives: 0 gives the new-list layout, 1 the hot
         * layout, anything else the history layout.
         */
        @Override
        protected Object getItemView(int position) {
            if (position == 0) {
                return getItemNewList();
            } else if (position == 1) {
                return getItemHotList();
            } else {
                return getItemHistoryList();
            }
        }

        protected abstract Object getItemNewList();

        protected abstract Object getItemHotList();

        protected abstract Object getItemHistoryList();
    }

    /**
     * Supplies the three row layouts and binds each section row: a header from homePageSetting,
     * two links to the full list screen, and a nested two-column grid of story cards.
     */
    private class RecommendAdapter extends AbstractRecommendAdapter {

        private int selectedPosition = 0;


        @Override
        protected Object getItemNewList() {
            return R.layout.item_new_rec;
        }

        @Override
        protected Object getItemHotList() {
            return R.layout.item_hot_recycle;
        }

        @Override
        protected Object getItemHistoryList() {
            return R.layout.item_history_rec;
        }

        @Override
        protected void onItemViewConvert(CommonViewHolder holder, HomeStoryItem homeStoryItem, int position) {
            // Type 0 is the recommended section; every other type is bound as history.
            if (homeStoryItem.getType() == 0) {
                holder.getTextView(R.id.cell_title).setText(homePageSetting.getTreasureTrove().getTitle());
                holder.getTextView(R.id.cell_des).setText(homePageSetting.getTreasureTrove().getDes());
                holder.getTextView(R.id.cell_more).setText(homePageSetting.getTreasureTrove().getMoreText());
                holder.getTextView(R.id.cell_more).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityUtils.startActivity(HotListActivity.class);
                    }
                });
                holder.getView(R.id.llMore).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityUtils.startActivity(HotListActivity.class);
                    }
                });
                List<StoryListItem> storyList = homeStoryItem.getList();
                // A new grid adapter is created on every bind, so each rebind after
                // notifyItemChanged() replaces the previous cards.
                holder.getRecyclerView(R.id.hotRecyclerView).setLayoutManager(new GridLayoutManager(getContext(), 2));
                holder.getRecyclerView(R.id.hotRecyclerView).setAdapter(new CommonAdapter<StoryListItem>() {
                    @Override
                    protected Object getItemView(int position) {
                        return R.layout.item_story_v;
                    }

                    @Override
                    protected void onItemViewConvert(CommonViewHolder holder, StoryListItem storyListItem, int position) {
                        ImageLoader.loadImage(getContext(), storyListItem.getImage(), R.mipmap.ic_default_npc, holder.getImageView(R.id.imageView));
                        // Intro text and each tag go through DictionaryManager for display rather
                        // than being set directly.
                        DictionaryManager.getInstance().translate(storyListItem.getIntro(), holder.getTextView(R.id.text_desc));
                        holder.getTextView(R.id.nameView).setText(storyListItem.getWorkName());
                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Starting a story is delegated to the enclosing component that
                                // implements OnStartStoryListener, passing the work name.
                                getParentBehavior(OnStartStoryListener.class).onStartStory(storyListItem.getWorkName());
                            }
                        });
                        /** 标签列表适配*/
                        ((CommonAdapter) holder.getRecyclerView(R.id.tagRecyclerView).getAdapter())
                                .setItemList(storyListItem.getLabels() == null ? new ArrayList<String>() : storyListItem.getLabels());
                        // The VIP badge needs all three: a non-null label list, a label equal to
                        // "VIP", and the app config allowing the tag; a null list is bound as
                        // empty just above.
                        if (storyListItem.getLabels() != null && storyListItem.getLabels().contains("VIP") && AppConfigManager.getInstance().isShowVipTag()) {
                            holder.getView(R.id.ivVIPTag).setVisibility(View.VISIBLE);
                        } else {
                            holder.getView(R.id.ivVIPTag).setVisibility(View.GONE);
                        }
                    }

                    // The horizontal tag list and its adapter are set up once per created card, so
                    // binding only swaps the label list.
                    @Override
                    protected void onItemViewCreated(CommonViewHolder holder) {
                        super.onItemViewCreated(holder);
                        /** 初始化一个 标签列表*/
                        holder.getRecyclerView(R.id.tagRecyclerView).setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
                        holder.getRecyclerView(R.id.tagRecyclerView).setAdapter(new CommonAdapter<String>() {
                            @Override
                            protected Object getItemView(int position) {
                                return R.layout.item_story_label;
                            }

                            @Override
                            protected void onItemViewConvert(CommonViewHolder holder, String s, int position) {
                                DictionaryManager.getInstance().translate(s, holder.getTextView(R.id.titleView));
                            }
                        });
                    }
                });
                ((CommonAdapter) holder.getRecyclerView(R.id.hotRecyclerView).getAdapter()).setItemList(storyList);
            } else {
                // History rows mirror the recommended rows but read the history settings, open the
                // history screen from both links, and log each bound work name.
                List<StoryListItem> storyList = homeStoryItem.getList();
                holder.getTextView(R.id.cell_title).setText(homePageSetting.getHistory().getTitle());
                holder.getTextView(R.id.cell_des).setText(homePageSetting.getHistory().getDes());
                holder.getTextView(R.id.cell_more).setText(homePageSetting.getHistory().getMoreText());
                holder.getRecyclerView(R.id.historyRecyclerView).setLayoutManager(new GridLayoutManager(getContext(), 2));
                holder.getTextView(R.id.cell_more).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityUtils.startActivity(StoryHistoryActivity.class);
                    }
                });
                holder.getView(R.id.llMore).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityUtils.startActivity(StoryHistoryActivity.class);
                    }
                });
                holder.getRecyclerView(R.id.historyRecyclerView).setAdapter(new CommonAdapter<StoryListItem>() {
                    @Override
                    protected Object getItemView(int position) {
                        return R.layout.item_story_v;
                    }

                    @Override
                    protected void onItemViewConvert(CommonViewHolder holder, StoryListItem storyListItem, int position) {
                        LogUtils.d("赋值历史记录", storyListItem.getWorkName());
                        ImageLoader.loadImage(getContext(), storyListItem.getImage(), R.mipmap.ic_default_npc, holder.getImageView(R.id.imageView));
                        holder.getTextView(R.id.nameView).setText(storyListItem.getWorkName());
                        DictionaryManager.getInstance().translate(storyListItem.getIntro(), holder.getTextView(R.id.text_desc));
                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getParentBehavior(OnStartStoryListener.class).onStartStory(storyListItem.getWorkName());
                            }
                        });
                        /** 标签列表适配*/
                        ((CommonAdapter) holder.getRecyclerView(R.id.tagRecyclerView).getAdapter())
                                .setItemList(storyListItem.getLabels() == null ? new ArrayList<String>() : storyListItem.getLabels());
                        if (storyListItem.getLabels() != null && storyListItem.getLabels().contains("VIP") && AppConfigManager.getInstance().isShowVipTag()) {
                            holder.getView(R.id.ivVIPTag).setVisibility(View.VISIBLE);
                        } else {
                            holder.getView(R.id.ivVIPTag).setVisibility(View.GONE);
                        }
                    }

                    @Override
                    protected void onItemViewCreated(CommonViewHolder holder) {
                        super.onItemViewCreated(holder);
                        /** 初始化一个 标签列表*/
                        holder.getRecyclerView(R.id.tagRecyclerView).setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
                        holder.getRecyclerView(R.id.tagRecyclerView).setAdapter(new CommonAdapter<String>() {
                            @Override
                            protected Object getItemView(int position) {
                                return R.layout.item_story_label;
                            }

                            @Override
                            protected void onItemViewConvert(CommonViewHolder holder, String s, int position) {
                                DictionaryManager.getInstance().translate(s, holder.getTextView(R.id.titleView));
                            }

                        });
                    }
                });
                ((CommonAdapter) holder.getRecyclerView(R.id.historyRecyclerView).getAdapter()).setItemList(storyList);
            }
        }
    }

    /**
     * Returns the outer adapter cast to its concrete type; valid only after onSupportCreate() has
     * installed it.
     */
    protected RecommendAdapter getRecommendAdapter() {
        return ((RecommendAdapter) storyRecyclerView.getAdapter());
    }


}

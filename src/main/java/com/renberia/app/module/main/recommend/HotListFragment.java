/*
 * Shows a two-column grid of recommended stories obtained through two chained requests: a chat
 * message asking for recommendations in a new session, then a story lookup by ids parsed from the
 * reply's intent data. ListLoadHelper drives the load through onQueryList, and the adapter data
 * provider posts list changes to the UI thread. The whole result is reported as a single page.
 * Cards show cover, name, translated intro, a horizontal tag strip and a config-gated VIP badge,
 * and a tap passes the work name to the host's OnStartStoryListener.
 */
package com.renberia.app.module.main.recommend;

import android.os.Bundle;
import android.view.View;

import androidx.core.util.Consumer;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravavio.chatapi.ChatAPI;
import com.dravavio.chatapi.ChatMessage;
import com.dravavio.qiwuservice.APICallback;
import com.dravavio.qiwuservice.ErrorInfo;
import com.dravavio.qiwuservice.QiWuService;
import com.dravavio.storyapi.StoryAPI;
import com.dravavio.storyapi.StoryListItem;
import com.dravavio.tool.imageloader.ImageLoader;
import com.dravavio.tool.utils.LogUtils;
import com.dravavio.tool.utils.MapUtils;
import com.dravavio.widget.commonadapter.CommonAdapter;
import com.dravavio.widget.commonadapter.CommonViewHolder;
import com.dravavio.widget.refreshloadview.RefreshLoadView;
import com.dravavio.widget.statelayout.StateLayout;
import com.dravavio.widget.titlebar.TitleBar;
import com.renberia.app.DictionaryManager;
import com.renberia.app.R;
import com.renberia.app.base.AutoFindViewId;
import com.renberia.app.base.BaseFragment;
import com.renberia.app.manager.config.AppConfigManager;
import com.renberia.app.module.story.ListLoadHelper;
import com.renberia.app.module.story.OnStartStoryListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HotListFragment extends BaseFragment {

    @AutoFindViewId(id = R.id.refreshLoadView)
    private RefreshLoadView refreshLoadView;
    @AutoFindViewId(id = R.id.storyRecyclerView)
    private RecyclerView storyRecyclerView;
    @AutoFindViewId(id = R.id.stateLayout)
    private StateLayout stateLayout;

    /**
     * Paging state holder; onQueryList reports a page count of 1 on every success.
     */
    private final ListLoadHelper<StoryListItem> listLoadHelper = new ListLoadHelper<>();

    @Override
    public int getLayoutId() {
        return R.layout.hot_list;
    }

    @Override
    protected void onInitTitleBar(TitleBar titleBar) {
        // The title is fixed text, the same as the treasure section title in HomePageSetting, and
        // the navigation icon's click calls back().
        super.onInitTitleBar(titleBar);
        titleBar.setTitle("宝藏佳作");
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
    public void onSupportCreate(Bundle savedInstanceState) {
        super.onSupportCreate(savedInstanceState);
        getTitleBar();

        //初始化RecylerView
        storyRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        // Grid is fixed at two columns, not taken from StoryUtils; the adapter is later reached
        // only through getAdapter() with a cast.
        storyRecyclerView.setAdapter(new CommonAdapter<StoryListItem>() {
            @Override
            protected Object getItemView(int viewType) {
                return R.layout.item_story_v;
            }

            @Override
            protected void onItemViewCreated(CommonViewHolder holder) {
                super.onItemViewCreated(holder);
                // The nested tag adapter is built once per holder and reused; each bind only
                // replaces its list.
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
                // Each bind rewrites image, name, intro, click target, tags and badge, so recycled
                // cards keep nothing from a previous story.
                ImageLoader.loadImage(getContext(), item.getImage(), R.mipmap.ic_default_npc, holder.getImageView(R.id.imageView));
                holder.getTextView(R.id.nameView).setText(item.getWorkName());
                DictionaryManager dictionaryManager = DictionaryManager.getInstance();
                dictionaryManager.translate(item.getIntro(), holder.getTextView(R.id.text_desc));
                // The listener captures this bind's item and, on each tap, passes its work name to
                // the host found by getParentBehavior.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OnStartStoryListener listener = getParentBehavior(OnStartStoryListener.class);
                        listener.onStartStory(item.getWorkName());
                    }
                });
                ((CommonAdapter<String>) holder.getRecyclerView(R.id.tagRecyclerView).getAdapter()).setItemList(item.getLabels() == null ? new ArrayList<>() : item.getLabels());
                // Null labels become an empty tag list; the badge is VISIBLE only when labels
                // contain "VIP" and isShowVipTag is true, and is reset to GONE otherwise so
                // recycled cards drop it.
                if(item.getLabels() != null && item.getLabels().contains("VIP") && AppConfigManager.getInstance().isShowVipTag()) {
                    holder.getView(R.id.ivVIPTag).setVisibility(View.VISIBLE);
                } else {
                    holder.getView(R.id.ivVIPTag).setVisibility(View.GONE);
                }
            }
        });

        //初始化ListLoadHelp
        listLoadHelper.setOnQueryListListener(new ListLoadHelper.OnQueryListListener<StoryListItem>() {
            // pageIndex and requestParams are not used: each call sends the fixed request text
            // with new_session set to "true".
            @Override
            public void onQueryList(int pageIndex, Map<String, ?> requestParams, Consumer<Pair<Boolean, ListLoadHelper.ListData<StoryListItem>>> consumer) {
                //发送聊天消息获取推荐作品
                QiWuService.getInstance().getRequestAPI(ChatAPI.class).chat("推荐作品",
                        MapUtils.newHashMap(new android.util.Pair<>("new_session", "true")),
                        new APICallback<ChatMessage>() {
                    // The story lookup starts only inside the chat request's success callback, so
                    // both must succeed in turn; its ids come from getBotIdList on the reply's
                    // intent data, and an empty id list is still sent.
                    @Override
                    public void onSuccess(ChatMessage chatMessage) {

                        //通过推荐机器人ID获取作品列表
                        QiWuService.getInstance().getRequestAPI(StoryAPI.class).queryStoryListById(getBotIdList(chatMessage.getIntentData()),new APICallback<List<StoryListItem>>() {

                            @Override
                            public void onSuccess(List<StoryListItem> storyList) {
                                // The returned list is reported with a page count of 1. The
                                // consumer is called directly here rather than posted; the switch
                                // to the UI thread happens in the data provider instead.
                                consumer.accept(new Pair<>(true, new ListLoadHelper.ListData<>(storyList, 1)));
                            }

                            @Override
                            public void onError(ErrorInfo errorInfo) {
                                // Failure of either request reports (false, null) with no toast;
                                // only the chat request's failure is logged.
                                consumer.accept(new Pair<>(false, null));
                            }
                        });
                    }

                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        LogUtils.d(errorInfo);
                        consumer.accept(new Pair<>(false, null));
                    }
                });
            }
        });
        listLoadHelper.setAdapterDataProvider(new ListLoadHelper.AdapterDataProvider<StoryListItem>() {
            @Override
            public void onRefreshData(Map<String, ?> requestParams, List<StoryListItem> dataList) {
                // Adapter updates are posted to the root view because the consumer may have been
                // called on the callback's thread; refresh replaces the whole list.
                getRootView().post(new Runnable() {
                    @Override
                    public void run() {
                        ((CommonAdapter<StoryListItem>) storyRecyclerView.getAdapter()).setItemList(dataList);
                    }
                });
            }

            @Override
            public void onLoadMoreData(Map<String, ?> requestParams, List<StoryListItem> dataList, int pageIndex) {
                // Load-more appends, posted the same way so the adapter is only touched on the UI
                // thread.
                getRootView().post(new Runnable() {
                    @Override
                    public void run() {
                        ((CommonAdapter<StoryListItem>) storyRecyclerView.getAdapter()).addItemList(dataList);
                    }
                });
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
        // Refreshes only while the grid is empty, so becoming visible again after a successful
        // load keeps the current list instead of starting another chat session.
        if (storyRecyclerView.getAdapter().getItemCount() <= 0) {
            listLoadHelper.refresh();
        }
    }

    /**
     * 提取字符串中‘☛’和‘☚’之间内容
     */
    private ArrayList<String> getBotIdList(String stringToParse){
        // Stays empty when the text has no opening marker, in which case the lookup is sent with
        // no ids.
        ArrayList<String> storyIDList = new ArrayList<>();

        // The lookbehind requires the opening marker right before the match, and the character
        // class stops at the first closing marker or runs to the end of the string if there is
        // none; find() is called once, so only the first such span is used.
        Pattern mPattern = Pattern.compile("(?<=\u261B)[^\u261A]+");
        Matcher mMather = mPattern.matcher(stringToParse);
        if (mMather.find()) {
            // Every occurrence of the word is removed, then the span is split on commas and each
            // entry keeps only the text before its first plus sign, e.g. 推荐a+1,b+2 gives [a, b]. A
            // span holding only the word becomes an empty string, which split turns into one empty
            // id.
            String subStr = mMather.group().replace("推荐","");
            String[] storyIDArray = subStr.split(",");
            if(storyIDArray.length > 0) {
                for (int i=0;i<storyIDArray.length;i++){
                    storyIDList.add(storyIDArray[i].split("\\+")[0]); //取出机器人id
                }
            }
        }
        return storyIDList;
    }
}

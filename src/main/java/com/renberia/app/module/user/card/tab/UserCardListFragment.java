/*
 * Shows the user's locally stored role cards in a two-column grid and reloads them each time the
 * fragment becomes visible. ListLoadHelper drives loading: its query listener reads the whole list
 * from RoleCardManager's local store, and the adapter data provider pushes the result into the
 * CommonAdapter. Each cell picks its image from the card's role status. Tapping the image opens
 * the card display screen; when the card has a book name, a shortcut button logs an action and
 * opens chat for that story. The listeners are registered before setup ties the helper to the
 * refresh view, state layout and list.
 */
package com.renberia.app.module.user.card.tab;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.util.Consumer;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravavio.tool.imageloader.ImageLoader;
import com.dravavio.tool.utils.LogUtils;
import com.dravavio.tool.utils.ResourceUtils;
import com.dravavio.widget.commonadapter.CommonAdapter;
import com.dravavio.widget.commonadapter.CommonViewHolder;
import com.dravavio.widget.refreshloadview.RefreshLoadView;
import com.dravavio.widget.statelayout.StateLayout;
import com.renberia.app.R;
import com.renberia.app.base.AutoFindViewId;
import com.renberia.app.base.BaseFragment;
import com.renberia.app.dao.entity.RoleCardDaoEntity;
import com.renberia.app.manager.RoleCardManager;
import com.renberia.app.manager.UpdateManager;
import com.renberia.app.manager.UserInfoManager;
import com.renberia.app.module.story.ListLoadHelper;
import com.renberia.app.utils.JumpActivityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserCardListFragment extends BaseFragment {
    @AutoFindViewId(id = R.id.refreshLoadView)
    private RefreshLoadView refreshLoadView;

    @AutoFindViewId(id = R.id.cardRecyclerView)
    private RecyclerView cardRecyclerView;

    @AutoFindViewId(id = R.id.stateLayout)
    private StateLayout stateLayout;

    /**
     * Configured once in onSupportCreate and refreshed on every onSupportVisible; it passes query
     * results from the query listener to the adapter data provider.
     */
    private final ListLoadHelper<RoleCardDaoEntity> listLoadHelper = new ListLoadHelper<>();
    private final List<String> labels = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_user_card_list;
    }

    @Override
    public void onSupportCreate(Bundle savedInstanceState) {
        super.onSupportCreate(savedInstanceState);

        // Two columns, with every cell inflated from item_user_card_v.
        cardRecyclerView.setLayoutManager(new GridLayoutManager(this.getContext(), 2));
        cardRecyclerView.setAdapter(new CommonAdapter<RoleCardDaoEntity>() {

            @Override
            protected Object getItemView(int viewType) {
                return R.layout.item_user_card_v;
            }

            @Override
            protected void onItemViewConvert(CommonViewHolder holder, RoleCardDaoEntity itemData, int position) {
                TextView textView = holder.getTextView(R.id.card_btn);
                TextView card_btn_gray = holder.getTextView(R.id.card_btn_gray);
                ImageView imageView = holder.getImageView(R.id.card_image);
                String image_url = "";

                // Role status 0, 1 or 100 selects the matching card image URL; any other status
                // keeps the initial value of image_url.
                if (itemData.getRole_status() == 0) {
                    image_url = itemData.getRole_card_0();
                } else if (itemData.getRole_status() == 1) {
                    image_url = itemData.getRole_card_1();
                } else if (itemData.getRole_status() == 100){
                    image_url = itemData.getRole_card_100();
                }

                //作品存在按钮可显示，不存在不显示
                if (itemData.getBookName() != null && !itemData.getBookName().isEmpty()){
                    textView.setVisibility(View.VISIBLE);
                    card_btn_gray.setVisibility(View.GONE);
                } else {
                    // With no book name, the gray placeholder takes the shortcut button's place,
                    // so the chat click listener set below cannot be reached.
                    textView.setVisibility(View.GONE);
                    card_btn_gray.setVisibility(View.VISIBLE);
                }

                // 请求资源
                ImageLoader.loadImage(getContext(), image_url, imageView);

                // Copied into locals so the click listeners capture this bind's values; a recycled
                // holder gets new listeners with the new item's values on its next bind.
                int role_id = itemData.getRole_id();
                String story_name = itemData.getBookName();

                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogUtils.d("打开展示界面", role_id);
                        // Only the role id and the fixed string cardPanel are passed; the display
                        // screen looks up everything else itself.
                        JumpActivityUtil.jumpToUserCardShowActivity(getActivity(), role_id, "cardPanel");
                    }
                });

                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //记录数据
                        Map<String, String> events = new HashMap<>();
                        // story_name is non-empty here, because this button is visible only for a
                        // non-empty book name; is_vip is read at click time, not at bind time.
                        events.put("story_name", story_name);
                        events.put("is_vip", UserInfoManager.getInstance().isVIP() ? "是" : "不是");
                        events.put("card_id", role_id + "");
                        UpdateManager.updateAction("CLICK_CARD_PAGE_SHORTCUT_STORY", events);

                        JumpActivityUtil.jumpToChatActivity(getActivity(), story_name);
                    }
                });
            }
        });

        // pageIndex is ignored, so every query returns the full local list in one ListData with
        // the value 1; an empty list is reported as false with no data.
        listLoadHelper.setOnQueryListListener(new ListLoadHelper.OnQueryListListener<RoleCardDaoEntity>() {
            @Override
            public void onQueryList(int pageIndex, Map<String, ?> extends_params, Consumer<Pair<Boolean, ListLoadHelper.ListData<RoleCardDaoEntity>>> respCallback) {
                // 获取本地图鉴数据
                List<RoleCardDaoEntity> roleCard = RoleCardManager.getInstance().getLocalRoleCard();
                if(roleCard.size() > 0) {
                    respCallback.accept(new Pair<>(true, new ListLoadHelper.ListData<>(roleCard, 1)));
                } else {
                    respCallback.accept(new Pair<>(false, null));
                }
            }
        });
        listLoadHelper.setAdapterDataProvider(new ListLoadHelper.AdapterDataProvider<RoleCardDaoEntity>() {
            @Override
            public void onRefreshData(Map<String, ?> extends_params, List<RoleCardDaoEntity> tList) {
                // An empty refresh leaves the current items in place instead of clearing the grid.
                if (!tList.isEmpty()) {
                    ((CommonAdapter<RoleCardDaoEntity>) cardRecyclerView.getAdapter()).setItemList(tList);
                }
            }

            // Appends after the current items; startPosition is not used.
            @Override
            public void onLoadMoreData(Map<String, ?> extends_params, List<RoleCardDaoEntity> moreData, int startPosition) {
                ((CommonAdapter<RoleCardDaoEntity>) cardRecyclerView.getAdapter()).addItemList(moreData);
            }
        });

        listLoadHelper.setup(refreshLoadView, stateLayout, cardRecyclerView);
        // The content state is shown at once, and the first load comes from the refresh in
        // onSupportVisible.
        stateLayout.showView(ResourceUtils.getString(R.string.state_tag_content));
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();

        // Re-querying on every visibility makes changes to the local card store while the fragment
        // was hidden appear when it returns.
        listLoadHelper.refresh();
    }

    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
    }
}

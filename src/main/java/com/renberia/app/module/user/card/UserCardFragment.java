/*
 * Shows the user's collection of role cards: a tabbed pager holding one page that lists all cards,
 * a back button, and counters for bonded cards and lovers. onSupportCreate fills the tab list
 * first, then sets the adapter, then binds the TabLayout and replaces each tab's view with a
 * custom label. The order matters because setupWithViewPager creates one tab per adapter page.
 * onSupportVisible recounts the cards from the local RoleCardManager store each time the page
 * appears, so the counters follow status changes made on other screens. Pressing the counter area
 * shows an explanation box until the finger lifts.
 */
package com.renberia.app.module.user.card;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dravavio.tool.fragmentbean.FragmentBean;
import com.dravavio.tool.fragmentbean.FragmentBeans;
import com.dravavio.tool.utils.BundleUtil;
import com.dravavio.tool.wrapper.Wrapper3;
import com.google.android.material.tabs.TabLayout;
import com.renberia.app.R;
import com.renberia.app.base.AutoFindViewId;
import com.renberia.app.base.BaseFragment;
import com.renberia.app.dao.entity.RoleCardDaoEntity;
import com.renberia.app.manager.RoleCardManager;
import com.renberia.app.module.user.card.tab.UserCardListFragment;

import java.util.ArrayList;
import java.util.List;

public class UserCardFragment extends BaseFragment{
    /**
     * Each entry holds a name, the tab label and the FragmentBean used to find or create that
     * tab's page; tab i shows entry i.
     */
    private final List<Wrapper3<String, String, FragmentBean>> tabFragmentBeans = new ArrayList<>();

    @AutoFindViewId(id = R.id.fragment_container_viewpager)
    ViewPager viewPager;

    @AutoFindViewId(id = R.id.tab_layout)
    TabLayout tabLayout;
    @AutoFindViewId(id = R.id.back)
    ImageView back_btn;

    @AutoFindViewId(id = R.id.card_num_box)
    private View card_num_box;
    @AutoFindViewId(id = R.id.love_text_box)
    private View love_text_box;
    @AutoFindViewId(id = R.id.card_love_text)
    private TextView card_love_text;
    @AutoFindViewId(id = R.id.card_unlock_text)
    private TextView card_unlock_text;
    @AutoFindViewId(id = R.id.love_text)
    private TextView love_text;

    @Override
    public int getLayoutId() {
        return R.layout.layout_user_book_card_image;
    }

    @Override
    public void onSupportCreate(Bundle savedInstanceState) {
        super.onSupportCreate(savedInstanceState);


        // The tag follows the name FragmentPagerAdapter gives the page at position 0
        // ("android:switcher:" + pager id + ":" + position). A lookup by this tag can therefore
        // match a page the adapter already attached.
        tabFragmentBeans.add(new Wrapper3<>("ALLListCardFragment", "全部", new FragmentBean<>("android:switcher:" + viewPager.getId() + ":" + 0, UserCardListFragment.class.getName(), BundleUtil.newBuilder().putString("type", "all").build())));

        // Keeps every tab's page alive off screen; with one tab the limit is 1.
        viewPager.setOffscreenPageLimit(tabFragmentBeans.size());

        // BEHAVIOR_SET_USER_VISIBLE_HINT makes pages learn that they are shown through
        // setUserVisibleHint calls rather than through lifecycle state.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @Override
            public int getCount() {
                return tabFragmentBeans.size();
            }

            @Override
            public Fragment getItem(int position) {
                return FragmentBeans.findOrNewFragment(getChildFragmentManager(), tabFragmentBeans.get(position).getT3());
            }
        });

        // Removes any earlier selection listeners before setupWithViewPager adds its own, so
        // repeated setup does not stack them.
        tabLayout.clearOnTabSelectedListeners();
        tabLayout.setupWithViewPager(viewPager);

        // Tabs exist only after setupWithViewPager, one per adapter page, so index i matches
        // tabFragmentBeans entry i and getTabAt returns a tab within this range.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tabAt = tabLayout.getTabAt(i);
            tabAt.setCustomView(R.layout.item_user_card_tab);
            TextView textView = tabAt.getCustomView().findViewById(R.id.type);
            textView.setText(tabFragmentBeans.get(i).getT2());
        }
        tabLayout.selectTab(tabLayout.getTabAt(0));

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });

        // Show the explanation box only while the counter is being pressed
        card_num_box.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the whole gesture, so the box stays shown from
                // ACTION_DOWN until ACTION_UP or ACTION_CANCEL. Other actions, such as
                // ACTION_MOVE, leave it unchanged.
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        love_text_box.setVisibility(View.VISIBLE);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        love_text_box.setVisibility(View.GONE);
                        break;
                }
                return true;
            }
        });
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        List<RoleCardDaoEntity> allLocalRoleCard = RoleCardManager.getInstance().getLocalRoleCard();
        // Status 1 counts toward bonds only, any status above 1 counts toward both bonds and
        // lovers, and 0 or below counts toward neither. Example: statuses 0, 1 and 100 give lovers
        // 1 and bonds 2/3.
        int unlock_num = 0;
        int get_love_num = 0;
        for (RoleCardDaoEntity roleCardDaoEntity : allLocalRoleCard){
            if(roleCardDaoEntity.getRole_status()==1){
                unlock_num ++;
            }else if(roleCardDaoEntity.getRole_status()>1){
                unlock_num ++;
                get_love_num ++;
            }
        }
        card_love_text.setText(String.format("恋人：%d", get_love_num));
        // The denominator is the number of all local cards, whatever their status.
        card_unlock_text.setText(String.format("羁绊：%d/%d",unlock_num,allLocalRoleCard.size()));
        love_text.setText("邂逅或提前解锁人物CG\n均可开启羁绊。\n完成剧情表白可达成\n恋人状态。");
    }

    @Override
    public void onSupportDestroy() {
        super.onSupportDestroy();
    }
}

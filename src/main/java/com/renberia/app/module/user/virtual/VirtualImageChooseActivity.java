/*
 * Lets the user pick a character image by swiping. The JSON config from the launch extras is
 * parsed into a VirtualImageConfig, and its girls list feeds a ViewPager2 of
 * VirtualImageFragments, with the neighbouring pages peeking in at reduced scale. The enter button
 * writes the model at the current page into the stored virtual-image record, reports the choice,
 * and closes the screen. When the source extra is "Login", the back button is hidden and
 * confirming opens MainActivity in a new task first.
 */
package com.renberia.app.module.user.virtual;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.adapter.FragmentViewHolder;
import androidx.viewpager2.widget.ViewPager2;

import com.dravavio.tool.fragmentbean.FragmentBean;
import com.dravavio.tool.json.JsonConverter;
import com.dravavio.tool.utils.ActivityUtils;
import com.dravavio.tool.utils.LogUtils;
import com.dravavio.tool.utils.ScreenUtils;
import com.dravavio.tool.wrapper.Wrapper3;
import com.renberia.app.R;
import com.renberia.app.base.AutoFindViewId;
import com.renberia.app.base.BaseActivity;
import com.renberia.app.dao.action.VirtualImageAction;
import com.renberia.app.dao.entity.VirtualImageDaoEntity;
import com.renberia.app.manager.UpdateManager;
import com.renberia.app.module.main.MainActivity;
import com.renberia.app.module.user.virtual.model.VirtualImageConfig;
import com.renberia.app.module.user.virtual.tab.VirtualImageFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VirtualImageChooseActivity extends BaseActivity {
    @AutoFindViewId(id = R.id.fragment_container_viewpager)
    ViewPager2 viewPager;
    @AutoFindViewId(id = R.id.back)
    ImageView back_btn;
    @AutoFindViewId(id = R.id.enter_btn)
    TextView enter_btn;

    VirtualImageConfig virtualImageConfig;
    private final List<Wrapper3<String, String, FragmentBean>> tablowFragmentBeans = new ArrayList<>();
    @Override
    public int getLayoutId() {
        return R.layout.activity_virtual_image_choose;
    }



    @Override
    public void onSupportCreate(Bundle in) {
        super.onSupportCreate(in);
        // getExtras() is used without a null check, so the activity must be started with extras.
        // source falls back to a default when absent, so the equals calls on it cannot hit null.
        LogUtils.d("获取信息","初始化",getIntent().getExtras().getString("config"));
        String config = getIntent().getExtras().getString("config");
        String from=getIntent().getExtras().getString("source","");
        // Coming from login hides the back button. In that case, confirming later routes to
        // MainActivity instead of only finishing.
        if(from.equals("Login")){
            back_btn.setVisibility(View.GONE);
        }else{
            back_btn.setVisibility(View.VISIBLE);
        }
        virtualImageConfig= JsonConverter.fromJson(config,VirtualImageConfig.class);
        // Keeps up to three pages on each side of the current one created, so the neighbours are
        // already laid out when they show in the side padding set below.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setClipToPadding(false);
        viewPager.setPageTransformer(new ViewPager2.PageTransformer() {
            @Override
            public void transformPage(@NonNull View page, float position) {
                // Scale is 1 at the centre and shrinks with distance down to a floor of 0.8.
                // Position 0.1 gives max(0.8, 0.9) = 0.9, while position 0.2 or beyond already
                // gives 0.8, the same value used for pages past either side.
                if (position < -1) {
                    page.setScaleX(.8f);
                    page.setScaleY(.8f);
                } else if (position <= 1) {
                    float scaleFactor = .8f;
                    float scale =  Math.max(scaleFactor, 1 - Math.abs(position));
                    page.setScaleX(scale);
                    page.setScaleY(scale);
                } else {
                    page.setScaleX(.8f);
                    page.setScaleY(.8f);
                }
            }
        });
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            // 当页面被滑动时调用
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            // 当页面被选中时调用
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });
        // The first child of ViewPager2 is its internal RecyclerView. Padding it by 40dp on both
        // sides narrows each page so the adjacent pages show at the edges, and turning off
        // clipToPadding lets them draw inside that padding.
        RecyclerView recyclerView = (RecyclerView) viewPager.getChildAt(0);
        int padding = ScreenUtils.dp2px(40f);
        recyclerView.setPadding(padding, 0, padding, 0);
        recyclerView.setClipToPadding(false);
        setTabs();
        // Must run after the config parse above, because it reads the girls list from
        // virtualImageConfig.
        setImageData();
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        enter_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                VirtualImageDaoEntity entityDB= VirtualImageAction.getInstance().queryCurrentData();
                // The page index selects from the same girls list the adapter was built from.
                int index = viewPager.getCurrentItem();
                // The sex id is fixed at 0, so the Gender value reported below is always 女.
                entityDB.setSexId(0);
                entityDB.setBodyId(virtualImageConfig.getGirls().get(index).getId());
                entityDB.setIsVip(virtualImageConfig.getGirls().get(index).getIsVip());
                HashMap<String, String> dataMap = new HashMap<>();
                dataMap.put("Gender", entityDB.getSexId()==0?"女":"男");
                dataMap.put("character", entityDB.getBodyId());
                UpdateManager.updateAction("CLICK_CHARACTER_PAGE_CHARACTER", dataMap);
                VirtualImageAction.getInstance().updateEntity(entityDB);
                // Both branches finish this activity. Only the login path first starts
                // MainActivity with FLAG_ACTIVITY_NEW_TASK.
                if(from.equals("Login")){
                    Intent intent = new Intent(getContext(), MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ActivityUtils.startActivity(intent, 0, 0);
                    finish();
                }else{
                    finish();
                }
            }
        });
    }
    public void setImageData()
    {
        List<VirtualImageConfig.ImageModel> listModel=virtualImageConfig.getGirls();
        LogUtils.d("获取女性",listModel.size());


        // The adapter keeps this list and reads each page's image from it, with sex model 0.
        choosePageAdapter = new ChoosePageAdapter(this, listModel, 0);

        viewPager.setAdapter(choosePageAdapter);

    }
    private void setTabs() {

    }
    ChoosePageAdapter choosePageAdapter;
    /**
     * Pager adapter that creates one VirtualImageFragment per model, with each fragment's url set
     * from that model's image. The list field collects every fragment that createFragment builds.
     */
    class ChoosePageAdapter extends FragmentStateAdapter {
        List<VirtualImageConfig.ImageModel> models;
        List<VirtualImageFragment> list = new ArrayList<>();
        int sexModel=0;
        public ChoosePageAdapter(FragmentActivity fragmentActivity, List<VirtualImageConfig.ImageModel> models,int sexModel) {
            super(fragmentActivity);
            this.models = models;
            this.sexModel=sexModel;
        }
        public void setModels(List<VirtualImageConfig.ImageModel> models,int sexModel) {
            this.models = models;
            this.sexModel=sexModel;
        }
        @NonNull
        @Override
        public Fragment createFragment(int position) {
            VirtualImageFragment fragment = new VirtualImageFragment();
            fragment.url=models.get(position).getImage();
            list.add(fragment);
            return fragment;
        }

        @Override
        public void onBindViewHolder(@NonNull FragmentViewHolder holder, int position, @NonNull List<Object> payloads) {
            super.onBindViewHolder(holder, position, payloads);
        }

        @Override
        public int getItemCount() {
            return models.size();
        }
    }
}

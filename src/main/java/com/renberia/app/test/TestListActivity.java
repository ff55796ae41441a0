/*
 * Second level of the test menu. It reloads testconfig.json and finds the first TestModel whose
 * name equals the "type" extra. It then lists that entry's data strings as buttons, and tapping
 * one opens TestImageActivity with that string as its "type" extra.
 */
package com.renberia.app.test;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.dravavio.tool.fragmentbean.FragmentBean;
import com.dravavio.tool.json.JsonConverter;
import com.dravavio.tool.utils.ActivityUtils;
import com.dravavio.tool.utils.LogUtils;
import com.dravavio.tool.wrapper.Wrapper3;
import com.dravavio.widget.commonadapter.CommonAdapter;
import com.dravavio.widget.commonadapter.CommonViewHolder;
import com.renberia.app.R;
import com.renberia.app.base.AutoFindViewId;
import com.renberia.app.base.BaseActivity;
import com.renberia.app.utils.AssetsUtils;

import java.util.ArrayList;
import java.util.List;

public class TestListActivity extends BaseActivity {

    @AutoFindViewId(id = R.id.testRecyclerView)
    RecyclerView recyclerView;

    private final List<Wrapper3<String, String, FragmentBean>> tabFragmentBeans = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_test;
    }
    LottieAnimationView animationView;
    @Override
    public void onSupportCreate(@Nullable Bundle savedInstanceState) {
        super.onSupportCreate(savedInstanceState);
        String json = AssetsUtils.loadJsonFromAsset(this,"testconfig.json");
        List<TestModel> testList = JsonConverter.fromJsonArray(json,TestModel.class);
        // A null extra would throw at type.equals, so this screen must be opened with "type" set,
        // as TestActivity does.
        String type =getIntent().getStringExtra("type");
        List<String> file =new ArrayList<>();
        // A linear scan stops at the first matching name. For entries A with data [x, y] and B,
        // type "A" gives file = [x, y]. If no name matches, file stays empty and the list shows
        // nothing. A matching entry with null data makes addAll throw.
        for(TestModel model:testList){
            if(type.equals(model.getName())){
                // The strings are copied into a new list, so the adapter does not hold the parsed
                // model's own list.
                file.addAll(model.getData());
                break;
            }
        }
        LogUtils.d("获取json数据",type);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new CommonAdapter<String>() {
            @Override
            protected void onItemViewCreated(CommonViewHolder holder) {
                super.onItemViewCreated(holder);

            }

            @Override
            protected Object getItemView(int viewType) {
                return R.layout.item_test_btn;
            }

            @Override
            protected void onItemViewConvert(CommonViewHolder holder, String o, int position) {
                // Text and listener are reset on every bind, so a recycled row always opens the
                // string it currently shows.
                holder.getTextView(R.id.test_Text).setText(o);
                holder.getTextView(R.id.test_Text).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       LogUtils.d("点击",o);
                       Intent intent = new Intent(TestListActivity.this,TestImageActivity.class);
                       intent.putExtra("type",o);
                       ActivityUtils.startActivity(intent);
                    }
                });

            }
        });
        ((CommonAdapter)(recyclerView.getAdapter())).setItemList(file);
    }

}

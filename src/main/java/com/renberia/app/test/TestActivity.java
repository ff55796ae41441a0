/*
 * Top-level test menu. It reads testconfig.json from assets, parses it into TestModel entries and
 * shows one button per entry, labelled with its name. Tapping a button opens TestListActivity with
 * that name as the "type" extra, and that screen lists the matching entry's data strings.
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

public class TestActivity extends BaseActivity {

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
        // The asset must exist and hold a JSON array of objects with name and data fields,
        // matching TestModel.
        String json = AssetsUtils.loadJsonFromAsset(this,"testconfig.json");
        List<TestModel> testList = JsonConverter.fromJsonArray(json,TestModel.class);
        // Requires at least one entry whose data is non-null. An empty array makes get(0) throw
        // IndexOutOfBoundsException.
        LogUtils.d("获取json数据",testList.get(0).getData().size());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter is created empty, and the parsed list is supplied after it is attached,
        // through setItemList on the last line.
        recyclerView.setAdapter(new CommonAdapter<TestModel>() {
            @Override
            protected void onItemViewCreated(CommonViewHolder holder) {
                super.onItemViewCreated(holder);

            }

            @Override
            protected Object getItemView(int viewType) {
                return R.layout.item_test_btn;
            }

            @Override
            protected void onItemViewConvert(CommonViewHolder holder, TestModel o, int position) {
                // Each bind sets the text and a fresh listener, so a recycled holder always opens
                // the entry it currently shows.
                holder.getTextView(R.id.test_Text).setText(o.getName());
                holder.getTextView(R.id.test_Text).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       LogUtils.d("点击",o.getName());
                       Intent intent = new Intent(TestActivity.this,TestListActivity.class);
                       // TestListActivity matches this name against TestModel names and takes the
                       // first match, so with duplicate names only the first entry's data is ever
                       // listed.
                       intent.putExtra("type",o.getName());
                       ActivityUtils.startActivity(intent);
                    }
                });

            }
        });
        ((CommonAdapter)(recyclerView.getAdapter())).setItemList(testList);
    }

}

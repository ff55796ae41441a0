/*
 * Test screen for ChatAnimatorManager image transitions. Glide loads two ImageViews, and the
 * manager is initialised with them and the activity lifecycle. Once lastImage has processed its
 * posted runnable, the button becomes live. Each click toggles url between the two image addresses
 * and calls setImageUrl with one mode string, then again three seconds later with another.
 */
package com.renberia.app.test;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.dravavio.android.animator.ChatAnimatorManager;
import com.dravavio.tool.json.JsonConverter;
import com.dravavio.tool.utils.LogUtils;
import com.dravavio.tool.utils.ThreadUtils;
import com.renberia.app.R;
import com.renberia.app.base.AutoFindViewId;
import com.renberia.app.base.BaseActivity;
import com.renberia.app.utils.AssetsUtils;

public class TestImageActivity extends BaseActivity {
    @AutoFindViewId(id = R.id.btn_click)
    Button button;
    @AutoFindViewId(id = R.id.fist_image)
    ImageView fastImage;
    @AutoFindViewId(id = R.id.last_image)
    ImageView lastImage;
    private  String fastUrl="https://img.example/images/demo/ID3012.jpg";
    private  String lastUrl="https://img.example/images/demo/ID3025.jpg";
    private View current_image;
    private View hidden_image;
    /**
     * Starts empty, so the first click takes the else branch and selects fastUrl. Clicks then
     * alternate: fastUrl, lastUrl, fastUrl, and so on.
     */
    String url ="";

    @Override
    public int getLayoutId() {
        return R.layout.fragment_test;
    }

    @Override
    public void onSupportCreate(@Nullable Bundle savedInstanceState) {
        super.onSupportCreate(savedInstanceState);
        String json = AssetsUtils.loadJsonFromAsset(this,"testconfig.json");
        JsonConverter.fromJsonArray(json,TestModel.class);
        // The activity must be started with a "type" extra, as TestListActivity does. Without it,
        // type is null and the split call throws.
        String type =getIntent().getStringExtra("type");
        type.split("：");
        LogUtils.d("获取类型",type);
        Glide.with(this).load(fastUrl).into(fastImage);
        Glide.with(this).load(lastUrl).into(lastImage);
        current_image = fastImage;
        hidden_image = lastImage;
        // The four numeric arguments are all passed as 0.
        ChatAnimatorManager.getInstance().init(getLifecycle(), fastImage, lastImage, 0, 0, 0, 0);
        // The click listener is installed only when this runnable runs on the UI thread after
        // being posted to lastImage, not directly during creation.
        lastImage.post(new Runnable() {
            @Override
            public void run() {
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(url.equals(fastUrl)){
                            url = lastUrl;
                        }else{
                            url = fastUrl;
                        }
                        ChatAnimatorManager.getInstance().setImageUrl(url,"飘：上下飘");
                        // The delayed runnable reads url when it runs, not when it is posted. A
                        // second click within 3000 ms therefore makes the pending call use the
                        // newer url.
                        ThreadUtils.runOnUiThreadDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ChatAnimatorManager.getInstance().setImageUrl(url,"滑入：左右滑入");
                            }
                        },3000);

                    }
                });

            }
        });
        LogUtils.d("获取json数据",type);
    }
}

/*
 * Stub application that sets up Sophix hot patching before the real application runs. The
 * SophixEntry annotation names App as the application it hands over to, and attachBaseContext
 * installs MultiDex and then configures and initializes SophixManager.
 */
package com.renberia.app;

import android.content.Context;

import androidx.multidex.MultiDex;

import com.taobao.sophix.SophixApplication;
import com.taobao.sophix.SophixEntry;
import com.taobao.sophix.SophixManager;
import com.taobao.sophix.listener.PatchLoadStatusListener;

import java.util.ArrayList;
import java.util.List;

public class SophixStubApplication extends SophixApplication {
    private final String TAG = "SophixStubApplication";
    // 此处SophixEntry指定真正的Application
    @SophixEntry(App.class)
    static class RealApplicationStub {
    }

    @Override
    protected void attachBaseContext(Context base) {
        // super must run first so the base context is attached before MultiDex.install(this) and
        // setContext(this) use it.
        super.attachBaseContext(base);
        //初始化MultiDex
        MultiDex.install(this);
        //初始化阿里热更新
        initSophix();
    }

    private void initSophix() {
        final SophixManager instance = SophixManager.getInstance();
        List<String> tags = new ArrayList<>();
        tags.add("huaweiphone");
        // Every setting in this chain must come before initialize(), which ends it.
        instance.setContext(this)
                .setUsingEnhance()
                .setAppVersion("1.3.9")//app版本号
                .setEnableFullLog()//开启完整日志
                .setTags(tags)
                .setPatchLoadStatusStub(new PatchLoadStatusListener() {
                    // Left empty, so patch load mode, code and info are ignored.
                    @Override
                    public void onLoad(final int mode, final int code, final String info, final int handlePatchVersion) {
                        //补丁加载回调通知
                    }
                }).initialize();
    }
}

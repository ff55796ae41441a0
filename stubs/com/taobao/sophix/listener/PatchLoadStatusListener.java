// Stand-in for Sophix hot-fix's patch load listener (com.aliyun.ams:alicloud-android-hotfix, not
// served here).
package com.taobao.sophix.listener;

public interface PatchLoadStatusListener {
    void onLoad(int mode, int code, String info, int handlePatchVersion);
}

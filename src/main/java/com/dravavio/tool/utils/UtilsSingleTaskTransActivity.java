package com.dravavio.tool.utils;

/**
 * singleTask 的 UtilsTransActivity: 按类名再次启动它时, 新 Intent 经 onNewIntent 交给同一个委托.
 */
public class UtilsSingleTaskTransActivity extends UtilsTransActivity {

    public static void start(TransActivityDelegate delegate) {
        start(UtilsSingleTaskTransActivity.class, delegate);
    }
}

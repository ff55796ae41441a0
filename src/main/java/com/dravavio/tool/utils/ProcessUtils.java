/*
 * Tells whether the calling code runs in the app's main process, through utilcode.
 */
package com.dravavio.tool.utils;

/**
 * 进程工具.
 */
public final class ProcessUtils {

    private ProcessUtils() {
    }

    public static boolean isMainProcess() {
        return com.blankj.utilcode.util.ProcessUtils.isMainProcess();
    }
}

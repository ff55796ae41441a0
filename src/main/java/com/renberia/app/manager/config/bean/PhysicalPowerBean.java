/*
 * Holds stamina settings with built-in defaults: 100 total, 2 used per dialog, 10 added per reward
 * video, up to 5 videos, switched off, layout 0. There are only getters, so other values can come
 * only from field-level filling such as deserialization.
 */
package com.renberia.app.manager.config.bean;

/**
 * 根据配置决定ui布局，是否开启
 */
public class PhysicalPowerBean {

    //总量
    private int totalToday=100;
    //每次消耗
    private int consumeEachDialog=2;
    //每次+
    private int eachRewardVideo=10;
    //视频上限
    private int maxPlayVideo=5;

    private boolean isOpen=false;

    private int layoutUI=0;


    public int getTotalToday() {
        return totalToday;
    }

    public int getConsumeEachDialog() {
        return consumeEachDialog;
    }

    public int getEachRewardVideo() {
        return eachRewardVideo;
    }

    public int getMaxPlayVideo() {
        return maxPlayVideo;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public int getLayoutUI() {
        return layoutUI;
    }
}

package com.renberia.app.manager.config;

import android.content.Context;

/**
 * 文档对话配置类
 */
interface ChatConfig {
    /**
     * 是否显示Brief信息
     */
    boolean isOpenWorksBrief();

    /**
     * 是否显示VIP标识
     */
    boolean isShowVipTag();


    /**
     * 是否显示提词器按钮
     */
    boolean isShowTelePrompter();

    /**
     * 是否显示圆角边界虚化
     */
    boolean isShowTextVirtualizationBoundary();


    /**
     * 对话自动播放的速率
     *
     * @param textLength 文案长度
     */
    long chatTextModelPlayTimeRate(int textLength);

    /**
     * 列表对话初次进入用户回复界面透明度
     */
    float getUserTextTransparencyDefault();

    /**
     * 列表对话初次进入NPC回复界面透明度
     */
    float getNpcTextTransparencyDefault();

    /**
     * 列表对话进入背景图后用户回复界面透明度
     */
    float getUserTextTransparencyBackgroundImg();

    /**
     * 列表对话进入背景图后NPC回复界面透明度
     */
    float getNpcTextTransparencyBackgroundImg();

    /**
     * 信息流广告最大高度
     *
     * @param context 上下文
     * @return 能够获取到的最大高度, 否则返回-2
     */
    int getAdInfoMaxHeight(Context context);

    /**
     * 得到广告的样式
     *
     * @return 样式，未加载时返回-1
     */
    int getADLayout();

    /**
     * 背景图切换时间
     *
     * @return 毫秒，默认返回500
     */
    int getBackImageChangeTime();

    /**
     * 信息流背景图透明度
     *
     * @return 默认返回0.5f
     */
    float getFeedsAdBackgroundTransparency();
}

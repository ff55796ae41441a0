/*
 * Holds two feed ad settings: a layout code as an int and a height-to-width ratio as a float, with
 * plain getters and setters.
 */
package com.renberia.app.manager.config.bean;

/**
 * 广告设置
 */
public class ADSettingBean {
    private int feedsAdLayout; // 信息流广告样式
    private float feedsAdHeightWidthRatio; // 信息流广告高宽比

    public int getFeedsAdLayout() {
        return feedsAdLayout;
    }

    public void setFeedsAdLayout(int feedsAdLayout) {
        this.feedsAdLayout = feedsAdLayout;
    }

    public float getFeedsAdHeightWidthRatio() {
        return feedsAdHeightWidthRatio;
    }

    public void setFeedsAdHeightWidthRatio(float feedsAdHeightWidthRatio) {
        this.feedsAdHeightWidthRatio = feedsAdHeightWidthRatio;
    }

    /**
     * Prints only the ratio; the layout value is left out of the text.
     */
    @Override
    public String toString() {
        return "ADSettingBean{" +
                "feedsAdHeightWidthRatio=" + feedsAdHeightWidthRatio +
                '}';
    }
}

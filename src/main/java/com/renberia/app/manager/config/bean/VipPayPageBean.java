/*
 * Carries the twelve image URLs of the VIP payment page, one for each bitmap that
 * VipPayPageManager.downImageFromUrl loads, plus a bannerButton flag. The fields are plain strings
 * with getters and setters and no checks, and any of them may be null. When Background is null,
 * the manager starts no image loads at all, whatever the other URLs hold.
 */
package com.renberia.app.manager.config.bean;

public class VipPayPageBean {

    /**
     * Each URL here is read by the getter of the same name in downImageFromUrl and becomes the
     * manager's bitmap field of that name. The field names are capitalized, unlike their getters
     * and setters.
     */
    private String Background;//背景图
    private String LayerTable;//功能介绍图
    private String LayerBottom;//多档位卡片栏背景
    private String CardSelected;//选中时卡片背景
    private String CardDefault;//默认卡片背景
    private String ActivateButton;//未激活/首次激活按钮
    private String ReactivateButton;//重新激活按钮
    private String FailImg;
    private String SuccessImg;
    private String FailButton;
    private String SuccessButton;
    private String BindButton;
    /**
     * A boxed Boolean, so it can be null as well as true or false; unboxing a null into a boolean
     * throws NullPointerException.
     */
    private Boolean bannerButton;

    public Boolean getBannerButton() {
        return bannerButton;
    }

    public void setBannerButton(Boolean bannerButton) {
        this.bannerButton = bannerButton;
    }

    /**
     * Lists the twelve URLs but leaves bannerButton out.
     */
    @Override
    public String toString() {
        return "VipPayPageBean{" +
                "Background='" + Background + '\'' +
                ", LayerTable='" + LayerTable + '\'' +
                ", LayerBottom='" + LayerBottom + '\'' +
                ", CardSelected='" + CardSelected + '\'' +
                ", CardDefault='" + CardDefault + '\'' +
                ", ActivateButton='" + ActivateButton + '\'' +
                ", ReactivateButton='" + ReactivateButton + '\'' +
                ", FailImg='" + FailImg + '\'' +
                ", SuccessImg='" + SuccessImg + '\'' +
                ", FailButton='" + FailButton + '\'' +
                ", SuccessButton='" + SuccessButton + '\'' +
                ", BindButton='" + BindButton + '\'' +
                '}';
    }

    public String getReactivateButton() {
        return ReactivateButton;
    }

    public void setReactivateButton(String reactivateButton) {
        ReactivateButton = reactivateButton;
    }

    public String getBackground() {
        return Background;
    }

    public void setBackground(String background) {
        Background = background;
    }

    public String getLayerTable() {
        return LayerTable;
    }

    public void setLayerTable(String layerTable) {
        LayerTable = layerTable;
    }

    public String getLayerBottom() {
        return LayerBottom;
    }

    public void setLayerBottom(String layerBottom) {
        LayerBottom = layerBottom;
    }

    public String getCardSelected() {
        return CardSelected;
    }

    public void setCardSelected(String cardSelected) {
        CardSelected = cardSelected;
    }

    public String getCardDefault() {
        return CardDefault;
    }

    public void setCardDefault(String cardDefault) {
        CardDefault = cardDefault;
    }

    public String getActivateButton() {
        return ActivateButton;
    }

    public void setActivateButton(String activateButton) {
        ActivateButton = activateButton;
    }

    public String getFailImg() {
        return FailImg;
    }

    public void setFailImg(String failImg) {
        FailImg = failImg;
    }

    public String getSuccessImg() {
        return SuccessImg;
    }

    public void setSuccessImg(String successImg) {
        SuccessImg = successImg;
    }

    public String getFailButton() {
        return FailButton;
    }

    public void setFailButton(String failButton) {
        FailButton = failButton;
    }

    public String getSuccessButton() {
        return SuccessButton;
    }

    public void setSuccessButton(String successButton) {
        SuccessButton = successButton;
    }

    public String getBindButton() {
        return BindButton;
    }

    public void setBindButton(String bindButton) {
        BindButton = bindButton;
    }
}

/*
 * Plain data holder for an extra tag shown with a VIP card. It carries a card name with its format
 * code, a tip text with two Boolean display flags, a limited-time value, a card time text and a
 * discount description, all read and written through getters and setters.
 */
package com.renberia.app.module.user.vip;

public class AdditionalTagofVIPEnity {
    private String cardName;
    private int cardName_format;

    //常用TAG
    private String tips;
    /**
     * tips, tips_isopen and tips_scribe have getters but no setters in this class. The two flags
     * are Boolean wrappers, so any caller that unboxes them must handle null.
     */
    private Boolean tips_isopen;
    private Boolean tips_scribe;


    private Long limitedTime;
    private String cardTime;

    private String DiscountDesc;


    public int getCardName_format() {
        return cardName_format;
    }

    public void setCardName_format(int cardName_format) {
        this.cardName_format = cardName_format;
    }

    public String getTips() {
        return tips;
    }

    public Boolean getTips_scribe() {
        return tips_scribe;
    }

    public Boolean getTips_isopen() {
        return tips_isopen;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public String getCardName() {
        return cardName;
    }

    public void setDiscountDesc(String discountDesc) {
        DiscountDesc = discountDesc;
    }

    public String getDiscountDesc() {
        return DiscountDesc;
    }

    public void setLimitedTime(Long limitedTime) {
        this.limitedTime = limitedTime;
    }

    public Long getLimitedTime() {
        return limitedTime;
    }

    public void setCardTime(String cardTime) {
        this.cardTime = cardTime;
    }

    public String getCardTime() {
        return cardTime;
    }
}

/*
 * Data holder for one VIP card option. The constructor sets every field, and afterwards only tips
 * and cardName_format can be changed through setters.
 */
package com.renberia.app.module.user.vip;

import java.math.BigDecimal;

public class VipCardEntity {
    private String tvCardName;
    private String tvPrice;
    private String discount;
    private String tips;
    private Boolean tips_scribe;
    private Boolean tips_isopen;
    private String term;

    public String getDiscount() {
        return discount;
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

    public void setTips(String tips) {
        this.tips = tips;
    }

    public int getCardName_format() {
        return cardName_format;
    }

    public void setCardName_format(int cardName_format) {
        this.cardName_format = cardName_format;
    }

    private int cardName_format;
    public String getTerm() {
        return term;
    }

    /**
     * The parameter order differs from the field order. term comes first, and the two flags follow
     * tips in the order scribe, then open.
     */
    public VipCardEntity(String term, String tvCardName, int cardName_format, String tvPrice, String discount, String tips, Boolean tipsScribe, Boolean tipsIsOpen) {
        this.tvCardName = tvCardName;
        this.tvPrice = tvPrice;
        this.discount = discount;
        this.tips = tips;
        this.tips_scribe = tipsScribe;
        this.tips_isopen = tipsIsOpen;
        this.cardName_format=cardName_format;
        this.term = term;
    }
    public String getTvCardName() {
        return tvCardName;
    }

    public String getTvPrice() {
        return tvPrice;
    }

    /**
     * Divides price by effectiveTime to two decimal places, rounding half up, and returns the
     * result as text. For example, "68" over "12" gives 5.666…, returned as "5.67". Non-numeric
     * input throws NumberFormatException, and an effectiveTime of zero throws ArithmeticException.
     */
    private static String getAveragePrice(String price, String effectiveTime) {
        BigDecimal discountprice = new BigDecimal(price);
        BigDecimal months = new BigDecimal(effectiveTime);
        return  discountprice.divide(months, 2, BigDecimal.ROUND_HALF_UP).toString();
    }


}

/*
 * Holds payment data for a skill: identifiers, name, image, a price map, a need-pay flag and a
 * list of per-duration price entries. Plain getters and setters fill and read it.
 * getMergedSkillPrice(String) finds the price entry for one card duration by scanning that list.
 */
package com.renberia.app.module.pay;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class SkillPayData implements Serializable {
    private String cardTime;
    private String skillId;
    private String skillTypeId;
    private String skillPackName;
    private String imgUrl;
    /**
     * A map from string keys to string prices, returned and replaced as the same reference by its
     * accessors.
     */
    private Map<String, String> skillPrice;
    //skill是否已经需要付费
    private boolean needPay;

    /**
     * Entries are matched to a duration by their cardTime value in getMergedSkillPrice(String).
     */
    private List<MergedSkillPrices> mergedSkillPrices;

    public String getCardTime() {
        return cardTime;
    }

    public void setCardTime(String cardTime) {
        this.cardTime = cardTime;
    }

    public String getSkillId() {
        return skillId;
    }

    public void setSkillId(String skillId) {
        this.skillId = skillId;
    }

    public String getSkillTypeId() {
        return skillTypeId;
    }

    public void setSkillTypeId(String skillTypeId) {
        this.skillTypeId = skillTypeId;
    }

    public Map<String, String> getSkillPrice() {
        return skillPrice;
    }

    public String getSkillPackName() {
        return skillPackName;
    }

    public void setSkillPackName(String skillPackName) {
        this.skillPackName = skillPackName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setSkillPrice(Map<String, String> skillPrice) {
        this.skillPrice = skillPrice;
    }


    public boolean isNeedPay() {
        return needPay;
    }

    public void setNeedPay(boolean needPay) {
        this.needPay = needPay;
    }


    /**
     * Returns the list itself, or null if none was set.
     */
    public List<MergedSkillPrices> getMergedSkillPrice() {
        return mergedSkillPrices;
    }

    public void setMergedSkillPrices(List<MergedSkillPrices> mergedSkillPrices) {
        this.mergedSkillPrices = mergedSkillPrices;
    }


    /**
     * Linear scan returning the first entry whose cardTime equals the argument, or null when the
     * list is null or nothing matches. The argument must be non-null because equals is called on
     * it. For example, with entries "30" and "90", passing "90" returns the second entry.
     */
    public MergedSkillPrices getMergedSkillPrice(String cardTime) {
        if (mergedSkillPrices != null) {
            for (int i = 0; i < mergedSkillPrices.size(); i++) {
                // The local variable shadows the field, so the list is read through this.
                MergedSkillPrices mergedSkillPrices = this.mergedSkillPrices.get(i);
                if (cardTime.equals(mergedSkillPrices.getCardTime())) {
                    return mergedSkillPrices;
                }
            }
        }
        return null;
    }

    /**
     * A non-static inner class, so each instance holds a reference to its enclosing SkillPayData,
     * which Java serialization writes along with it.
     */
    public class MergedSkillPrices implements Serializable {

        private String cardName;
        private String cardTime;
        private String price;
        private String originalPrice;

        public void setCardTime(String cardTime) {
            this.cardTime = cardTime;
        }

        public String getCardTime() {
            return cardTime;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getPrice() {
            return price;
        }

        public void setOriginalPrice(String originalPrice) {
            this.originalPrice = originalPrice;
        }

        public String getOriginalPrice() {
            return originalPrice;
        }

        public String getCardName() {
            return cardName;
        }

        public void setCardName(String cardName) {
            this.cardName = cardName;
        }
    }

}

/*
 * Holds the incentive ad configuration that MobileAPI.queryRewardConfig maps its reply onto: the
 * top object carries one EncourageAd, which holds the ADConfig list and the limit, interval and
 * open values from the same reply.
 */
package com.renberia.app.api;

import com.dravavio.adapi.ADConfig;

import java.io.Serializable;
import java.util.List;

public class AdRewardConfigBean implements Serializable {

    private EncourageAd encourageAd;

    public void setEncourageAd(EncourageAd encourageAd) {
        this.encourageAd = encourageAd;
    }

    public EncourageAd getEncourageAd() {
        return encourageAd;
    }

    /**
     * Static nested, so it can be created without an enclosing AdRewardConfigBean; it must stay
     * Serializable because the outer Serializable class holds it in a field.
     */
    public static class EncourageAd implements Serializable{

        private List<ADConfig> configs;

        private int screenLimits;

        /**
         * Kept as a String rather than a number, so callers must parse it themselves.
         */
        private String showTimeInterval;

        private int open;

        public List<ADConfig> getConfigs() {
            return configs;
        }

        public void setConfigs(List<ADConfig> configs) {
            this.configs = configs;
        }

        public void setScreenLimits(int screenLimits) {
            this.screenLimits = screenLimits;
        }

        public int getScreenLimits() {
            return screenLimits;
        }

        public void setShowTimeInterval(String showTimeInterval) {
            this.showTimeInterval = showTimeInterval;
        }

        public String getShowTimeInterval() {
            return showTimeInterval;
        }

        public void setOpen(int open) {
            this.open = open;
        }

        public int getOpen() {
            return open;
        }
    }
}

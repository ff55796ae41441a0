/*
 * Share-card data nested one level down: shareAppCard holds title, des and imageUrl. Fields have
 * only getters and nothing here assigns them, so each stays null until a parser fills it;
 * Serializable lets the object travel in a Bundle.
 */
package com.renberia.app.api;

import java.io.Serializable;

/**
 * Parsed from the response of MobileAPI.queryShareAPP (field "shareAppCard").
 */
public class AppShareConfig implements Serializable {

    private ShareAppCard shareAppCard;

    public ShareAppCard getShareAppCard() {
        return shareAppCard;
    }

    public static class ShareAppCard implements Serializable {
        private String title;
        private String des;
        private String imageUrl;

        public String getTitle() {
            return title;
        }

        public String getDes() {
            return des;
        }

        public String getImageUrl() {
            return imageUrl;
        }
    }
}

/*
 * Holds the name, name box and chat background color strings, each starting as #FFF6F5.
 */
package com.renberia.app.manager.config;

public class NewImmerseConfig {
    private String nameBackGround = "#FFF6F5";
    private String nameBackGroundBox = "#FFF6F5";
    private String chatBackGround = "#FFF6F5";

    public String getNameBackGround() {
        return nameBackGround;
    }

    public String getNameBackGroundBox() {
        return nameBackGroundBox;
    }

    public String getChatBackGround() {
        return chatBackGround;
    }
}

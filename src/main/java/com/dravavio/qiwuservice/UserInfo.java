package com.dravavio.qiwuservice;

/**
 * The signed-in user as the server describes it (filled by field name from the user info reply).
 */
public class UserInfo {

    private String id;
    private String nickName;
    private String photoName;
    private String userPhone;

    public String getId() {
        return id;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPhotoName() {
        return photoName;
    }

    public String getUserPhone() {
        return userPhone;
    }
}

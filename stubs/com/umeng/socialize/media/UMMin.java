// Stand-in for Umeng share's WeChat mini program content (com.umeng.umsdk:share-core, not served
// here).
package com.umeng.socialize.media;

public class UMMin extends BaseMediaObject {
    private String mPath;
    private String mUserName;

    public UMMin(String webPageUrl) {
        super(webPageUrl);
    }

    public void setPath(String path) {
        mPath = path;
    }

    public void setUserName(String userName) {
        mUserName = userName;
    }
}

// Stand-in for Umeng share's web page content (com.umeng.umsdk:share-core, not served here).
package com.umeng.socialize.media;

public class UMWeb extends BaseMediaObject {
    public UMWeb(String url) {
        super(url);
    }
}

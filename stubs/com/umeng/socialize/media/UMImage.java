// Stand-in for Umeng share's image (com.umeng.umsdk:share-core, not served here): holds the URL.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    private final String mUrl;

    public UMImage(Context context, String url) {
        mUrl = url;
    }
}

// Stand-in for Umeng share's ShareAction (com.umeng.umsdk:share-core, not served here): open shows
// a plain list dialog of the platforms and added buttons; share reports to the listener that the
// platform's share service is not available here.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseMediaObject;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.ArrayList;
import java.util.List;

public class ShareAction {
    private final Activity mActivity;
    private BaseMediaObject mMedia;
    private SHARE_MEDIA mPlatform;
    private UMShareListener mListener;
    private ShareBoardlistener mBoardListener;
    private final List<SnsPlatform> mEntries = new ArrayList<>();
    private final List<SHARE_MEDIA> mEntryPlatforms = new ArrayList<>();

    public ShareAction(Activity activity) {
        mActivity = activity;
    }

    /**
     * The media is only kept: share never reads it, unlike Umeng's, which sends it to the chosen
     * platform.
     */
    public ShareAction withMedia(BaseMediaObject media) {
        mMedia = media;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        for (SHARE_MEDIA platform : platforms) {
            mEntries.add(new SnsPlatform(platform.getShowWord(), platform.name()));
            mEntryPlatforms.add(platform);
        }
        return this;
    }

    /**
     * The icon and grayIcon arguments are ignored here, while Umeng's share board draws them as
     * the button's images; the null platform stored alongside marks the entry as an added button.
     */
    public ShareAction addButton(String showWord, String keyword, String icon, String grayIcon) {
        mEntries.add(new SnsPlatform(showWord, keyword));
        mEntryPlatforms.add(null);
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        mPlatform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        mListener = listener;
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        mBoardListener = listener;
        return this;
    }

    public void open(ShareBoardConfig config) {
        String[] words = new String[mEntries.size()];
        for (int i = 0; i < words.length; i++) {
            words[i] = mEntries.get(i).mShowWord;
        }
        new AlertDialog.Builder(mActivity)
                .setTitle(config.getTitleText())
                .setItems(words, (dialog, which) -> {
                    SHARE_MEDIA platform = mEntryPlatforms.get(which);
                    if (mBoardListener != null) {
                        mBoardListener.onclick(mEntries.get(which), platform);
                    } else if (platform != null) {
                        setPlatform(platform).share();
                    }
                })
                .setNegativeButton(config.getCancelButtonText(), null)
                .show();
    }

    public void share() {
        if (mListener == null) {
            return;
        }
        mListener.onStart(mPlatform);
        mListener.onError(mPlatform, new IllegalStateException(mPlatform + " share service not available"));
    }
}

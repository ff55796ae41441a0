// Stand-in for Umeng share's share-board look (com.umeng.umsdk:share-core, not served here): the
// stand-in board shows only the title and cancel texts.
package com.umeng.socialize.shareboard;

public class ShareBoardConfig {
    String mTitleText;
    String mCancelButtonText;

    /**
     * These style setters ignore their argument here, unlike Umeng's, which restyle the board.
     */
    public ShareBoardConfig setStatusBarHeight(int height) {
        return this;
    }

    public ShareBoardConfig setShareboardBackgroundColor(int color) {
        return this;
    }

    public ShareBoardConfig setTitleTextColor(int color) {
        return this;
    }

    public ShareBoardConfig setMenuItemBackgroundColor(int color) {
        return this;
    }

    public ShareBoardConfig setTitleText(String text) {
        mTitleText = text;
        return this;
    }

    public ShareBoardConfig setCancelButtonText(String text) {
        mCancelButtonText = text;
        return this;
    }

    public ShareBoardConfig setIndicatorVisibility(boolean visible) {
        return this;
    }

    public String getTitleText() {
        return mTitleText;
    }

    public String getCancelButtonText() {
        return mCancelButtonText;
    }
}

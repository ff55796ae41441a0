// Stand-in for NewbieGuide's page change listener (com.app.hubert.guide, not served here).
package com.app.hubert.guide.listener;

public interface OnPageChangedListener {
    void onPageChanged(int page);
}

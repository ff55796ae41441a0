// Stand-in for NewbieGuide's page listener (com.app.hubert.guide, not served here): called with the
// page's inflated layout each time the page is shown.
package com.app.hubert.guide.listener;

import android.view.View;

import com.app.hubert.guide.core.Controller;

public interface OnLayoutInflatedListener {
    void onLayoutInflated(View view, Controller controller);
}

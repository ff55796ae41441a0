package com.renberia.app.module.other.webview;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renberia.app.R;
import com.renberia.app.base.AutoFindViewId;
import com.renberia.app.base.BaseFragment;

/**
 * Shows the web page of the "Url" argument (the host shows the "Title"). Back goes back in the
 * page's own history first.
 */
public class WebViewFragment extends BaseFragment {

    @AutoFindViewId(id = R.id.webView)
    private WebView webView;

    private String url;

    @Override
    public int getLayoutId() {
        return R.layout.layout_webview;
    }

    @Override
    public void onInitParam(Bundle argument) {
        super.onInitParam(argument);
        url = argument.getString("Url");
    }

    @Override
    public void onSupportCreate(Bundle savedInstanceState) {
        super.onSupportCreate(savedInstanceState);
        // The pages are web apps (hash routes), so they need scripts and local storage.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }

    @Override
    public boolean onBack() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onBack();
    }

    @Override
    public void onSupportDestroy() {
        super.onSupportDestroy();
        webView.destroy();
    }
}

package com.renberia.app.module.other.agreement;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.renberia.app.R;
import com.renberia.app.base.AutoFindViewId;
import com.renberia.app.base.BaseFragment;

/**
 * Shows an agreement: with ResType "html" the Content is the address of its page, loaded in a
 * WebView; with "txt" the Content is the text itself. SHOW_BTN adds agree / disagree buttons,
 * which go to the host's AgreementListener.
 */
public class AgreementFragment extends BaseFragment {

    public interface AgreementListener {
        void onPositive();

        void onNegative();
    }

    @AutoFindViewId(id = R.id.webView)
    private WebView webView;
    @AutoFindViewId(id = R.id.textScrollView)
    private View textScrollView;
    @AutoFindViewId(id = R.id.contentView)
    private TextView contentView;
    @AutoFindViewId(id = R.id.buttonLayout)
    private View buttonLayout;
    @AutoFindViewId(id = R.id.positiveButton)
    private View positiveButton;
    @AutoFindViewId(id = R.id.negativeButton)
    private View negativeButton;

    private String content;
    private String resType;
    private boolean showButton;

    @Override
    public int getLayoutId() {
        return R.layout.layout_agreement;
    }

    @Override
    public void onInitParam(Bundle argument) {
        super.onInitParam(argument);
        content = argument.getString("Content");
        resType = argument.getString("ResType");
        showButton = argument.getBoolean("SHOW_BTN");
    }

    @Override
    public void onSupportCreate(Bundle savedInstanceState) {
        super.onSupportCreate(savedInstanceState);
        if ("html".equals(resType)) {
            textScrollView.setVisibility(View.GONE);
            // Links open inside this page rather than in a browser.
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(content);
        } else {
            webView.setVisibility(View.GONE);
            contentView.setText(content);
        }
        buttonLayout.setVisibility(showButton ? View.VISIBLE : View.GONE);
        positiveButton.setOnClickListener(v -> getParentBehavior(AgreementListener.class).onPositive());
        negativeButton.setOnClickListener(v -> getParentBehavior(AgreementListener.class).onNegative());
    }

    @Override
    public void onSupportDestroy() {
        super.onSupportDestroy();
        webView.destroy();
    }
}

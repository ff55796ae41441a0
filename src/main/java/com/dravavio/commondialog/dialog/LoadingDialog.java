/*
 * A loading dialog whose text can be set before or after its view exists. setLoadingText stores
 * the text and passes it on to the text view. onCreate finds that view and applies the stored
 * text, each time with GONE as the visibility argument.
 */
package com.dravavio.commondialog.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dravavio.commondialog.dialog.base.BaseDialog;
import com.dravavio.widget.R;

/**
 * Modal spinner with a text under it; a touch outside does not close it.
 */
public class LoadingDialog extends BaseDialog<LoadingDialog> {
    private String loadingText;
    private TextView loadingTextView;

    public LoadingDialog(Context context) {
        super(context);
        setStyle(R.style.DvLoadingDialog);
        setCustomView(R.layout.dv_dialog_loading);
        setCanceledOnTouchOutside(false);
    }

    public LoadingDialog setLoadingText(String loadingText) {
        this.loadingText = loadingText;
        // Before onCreate, loadingTextView is still null. The stored text is applied again once
        // onCreate has found the view.
        setText(loadingTextView, loadingText, View.GONE);
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingTextView = getView(R.id.dvLoadingText);
        setText(loadingTextView, loadingText, View.GONE);
    }
}

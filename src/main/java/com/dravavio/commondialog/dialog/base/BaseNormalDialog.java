package com.dravavio.commondialog.dialog.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dravavio.widget.R;

/**
 * Dialog with a title, a content text and a positive and a negative button, found in the custom
 * view by the ids titleView, contentView, positiveView and negativeView (each optional). A text
 * set empty hides its view; one never set leaves the view as the layout has it. A button without
 * a listener dismisses the dialog.
 */
public class BaseNormalDialog<T extends BaseNormalDialog<T>> extends BaseDialog<T> {
    protected TextView titleView;
    protected TextView contentView;
    protected TextView positiveView;
    protected TextView negativeView;
    private CharSequence title;
    private CharSequence content;
    private CharSequence positiveText;
    private CharSequence negativeText;
    private OnDialogClickListener positiveListener;
    private OnDialogClickListener negativeListener;

    public BaseNormalDialog(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView = getView(R.id.titleView);
        contentView = getView(R.id.contentView);
        positiveView = getView(R.id.positiveView);
        negativeView = getView(R.id.negativeView);
        applyText(titleView, title);
        applyText(contentView, content);
        applyText(positiveView, positiveText);
        applyText(negativeView, negativeText);
        if (positiveView != null) {
            positiveView.setOnClickListener(v -> onButtonClick(positiveListener));
        }
        if (negativeView != null) {
            negativeView.setOnClickListener(v -> onButtonClick(negativeListener));
        }
    }

    /**
     * Texts never set leave the view as the layout has it.
     */
    private void applyText(TextView view, CharSequence text) {
        if (text != null) {
            setText(view, text, View.GONE);
        }
    }

    private void onButtonClick(OnDialogClickListener listener) {
        if (listener != null) {
            listener.onClick(this);
        } else {
            dismiss();
        }
    }

    public T setTitle(CharSequence title) {
        this.title = title;
        setText(titleView, title, View.GONE);
        return self();
    }

    public T setContent(CharSequence content) {
        this.content = content;
        setText(contentView, content, View.GONE);
        return self();
    }

    public T setPositiveText(CharSequence positiveText) {
        this.positiveText = positiveText;
        setText(positiveView, positiveText, View.GONE);
        return self();
    }

    public T setNegativeText(CharSequence negativeText) {
        this.negativeText = negativeText;
        setText(negativeView, negativeText, View.GONE);
        return self();
    }

    public T setPositiveListener(OnDialogClickListener listener) {
        this.positiveListener = listener;
        return self();
    }

    public T setNegativeListener(OnDialogClickListener listener) {
        this.negativeListener = listener;
        return self();
    }
}

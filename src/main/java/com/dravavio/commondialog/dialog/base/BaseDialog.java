package com.dravavio.commondialog.dialog.base;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Builder-style wrapper of a dialog. The setters store their values and return the subclass (T);
 * create() builds the dialog window, whose creation runs onCreate, where the custom view is
 * inflated and the stored values are applied. Subclasses find their views in onCreate after
 * super.onCreate.
 */
public class BaseDialog<T extends BaseDialog<T>> {
    private final Context context;
    private AppCompatDialog dialog;
    private int style;
    private int customViewLayout;
    private View customView;
    private int gravity = Gravity.CENTER;
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    private boolean cancelable = true;
    private boolean canceledOnTouchOutside = true;
    private final List<OnDialogDismissListener> dismissListeners = new ArrayList<>();
    private final List<OnDialogCancelListener> cancelListeners = new ArrayList<>();

    public BaseDialog(Context context) {
        this.context = context;
    }

    @SuppressWarnings("unchecked")
    protected T self() {
        return (T) this;
    }

    public Context getContext() {
        return context;
    }

    public T setStyle(int style) {
        this.style = style;
        return self();
    }

    public T setCustomView(int layout) {
        this.customViewLayout = layout;
        return self();
    }

    public View getCustomView() {
        return customView;
    }

    /**
     * A view of the custom view, or null before onCreate.
     */
    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int id) {
        return customView == null ? null : (V) customView.findViewById(id);
    }

    public T setGravity(int gravity) {
        this.gravity = gravity;
        return self();
    }

    public T setWidth(int width) {
        this.width = width;
        return self();
    }

    public T setHeight(int height) {
        this.height = height;
        return self();
    }

    public T setHeightWrap() {
        return setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public T setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return self();
    }

    public T setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        return self();
    }

    public T addOnDismissListener(OnDialogDismissListener listener) {
        dismissListeners.add(listener);
        return self();
    }

    public T addOnCancelListener(OnDialogCancelListener listener) {
        cancelListeners.add(listener);
        return self();
    }

    /**
     * Runs when the dialog window is created: inflates the custom view and sizes the window.
     */
    public void onCreate(Bundle savedInstanceState) {
        if (customViewLayout != 0) {
            customView = LayoutInflater.from(dialog.getContext()).inflate(customViewLayout, null);
            dialog.setContentView(customView);
        }
        Window window = dialog.getWindow();
        window.setGravity(gravity);
        window.setLayout(width, height);
    }

    /**
     * Builds the dialog window once; later calls keep it.
     */
    public T create() {
        if (dialog == null) {
            dialog = new AppCompatDialog(context, style) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    BaseDialog.this.onCreate(savedInstanceState);
                }
            };
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.setOnDismissListener(d -> {
                for (OnDialogDismissListener listener : new ArrayList<>(dismissListeners)) {
                    listener.onDismiss(this);
                }
            });
            dialog.setOnCancelListener(d -> {
                for (OnDialogCancelListener listener : new ArrayList<>(cancelListeners)) {
                    listener.onCancel(this);
                }
            });
            dialog.create();
        }
        return self();
    }

    public void show() {
        create();
        dialog.show();
    }

    /**
     * The dialog window, or null before create().
     */
    protected Window getWindow() {
        return dialog == null ? null : dialog.getWindow();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void cancel() {
        if (dialog != null) {
            dialog.cancel();
        }
    }

    /**
     * Sets the text of a view that may not exist yet (null view: nothing happens). Empty text
     * gives the view the given visibility, other text makes it visible.
     */
    protected void setText(TextView view, CharSequence text, int visibilityIfEmpty) {
        if (view != null) {
            view.setText(text);
            view.setVisibility(TextUtils.isEmpty(text) ? visibilityIfEmpty : View.VISIBLE);
        }
    }

    public interface OnDialogClickListener {
        void onClick(BaseDialog dialog);
    }

    public interface OnDialogDismissListener {
        void onDismiss(BaseDialog dialog);
    }

    public interface OnDialogCancelListener {
        void onCancel(BaseDialog dialog);
    }
}

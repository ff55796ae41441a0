/*
 * A ready-made title, content and two-button dialog: BaseNormalDialog bound to itself as T, so the
 * setters chain.
 */
package com.dravavio.commondialog.dialog;

import android.content.Context;

import com.dravavio.commondialog.dialog.base.BaseNormalDialog;

/**
 * The concrete title / content / two-button dialog.
 */
public class NormalDialog extends BaseNormalDialog<NormalDialog> {

    public NormalDialog(Context context) {
        super(context);
    }
}

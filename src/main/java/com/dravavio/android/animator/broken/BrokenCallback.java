package com.dravavio.android.animator.broken;

import android.view.View;

/**
 * Stages of the breaking effect; override the ones needed.
 */
public abstract class BrokenCallback {
    public void onStart(View originalView) {
    }

    public void onCancel(View view) {
    }

    public void onCancelEnd(View view) {
    }

    public void onRestart(View view) {
    }

    public void onFalling(View view) {
    }

    public void onFallingEnd(View view) {
    }
}

package com.renberia.app.base;

/**
 * Offered the back press; true means it was handled.
 */
public interface OnBackListener {
    boolean onBack();
}

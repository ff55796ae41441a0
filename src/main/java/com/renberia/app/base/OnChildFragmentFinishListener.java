package com.renberia.app.base;

import android.os.Bundle;

/**
 * Told by a child fragment that it finished.
 */
public interface OnChildFragmentFinishListener {
    void onChildFragmentFinish(String tag, String className, Bundle args);
}

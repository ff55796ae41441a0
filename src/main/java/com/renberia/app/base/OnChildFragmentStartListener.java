package com.renberia.app.base;

import android.os.Bundle;

/**
 * Asked by a child fragment to start another fragment.
 */
public interface OnChildFragmentStartListener {
    void onChildFragmentStart(String tag, String className, Bundle arg);
}

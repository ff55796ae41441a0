// Stand-in for Umeng's vivo push channel registration (org.android.agoo, not served here): the
// vendor's push service can't be had, so registering only logs.
package org.android.agoo.vivo;

import android.content.Context;
import android.util.Log;

public class VivoRegister {
    public static void register(Context context) {
        Log.i("VivoRegister", "vendor push channel not available");
    }
}

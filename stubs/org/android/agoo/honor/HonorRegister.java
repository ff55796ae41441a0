// Stand-in for Umeng's Honor push channel registration (org.android.agoo, not served here): the
// vendor's push service can't be had, so registering only logs.
package org.android.agoo.honor;

import android.content.Context;
import android.util.Log;

public class HonorRegister {
    public static void register(Context context) {
        Log.i("HonorRegister", "vendor push channel not available");
    }
}

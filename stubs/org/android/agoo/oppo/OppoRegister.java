// Stand-in for Umeng's OPPO push channel registration (org.android.agoo, not served here): the
// vendor's push service can't be had, so registering only logs.
package org.android.agoo.oppo;

import android.content.Context;
import android.util.Log;

public class OppoRegister {
    public static void register(Context context, String appKey, String appSecret) {
        Log.i("OppoRegister", "vendor push channel not available");
    }
}

// Stand-in for Umeng's Meizu push channel registration (org.android.agoo, not served here): the
// vendor's push service can't be had, so registering only logs.
package org.android.agoo.mezu;

import android.content.Context;
import android.util.Log;

public class MeizuRegister {
    public static void register(Context context, String appId, String appKey) {
        Log.i("MeizuRegister", "vendor push channel not available");
    }
}

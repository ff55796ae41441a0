// Stand-in for Umeng's Huawei push channel registration (org.android.agoo, not served here): the
// vendor's push service can't be had, so registering only logs.
package org.android.agoo.huawei;

import android.content.Context;
import android.util.Log;

public class HuaWeiRegister {
    public static void register(Context context) {
        Log.i("HuaWeiRegister", "vendor push channel not available");
    }
}

// Stand-in for Umeng push's vendor-channel click activity (com.umeng.umsdk:push, not served here):
// a plain Activity base.
package com.umeng.message;

import android.app.Activity;

public class UmengNotifyClickActivity extends Activity {
}

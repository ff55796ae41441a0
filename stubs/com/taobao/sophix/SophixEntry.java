// Stand-in for Sophix hot-fix's @SophixEntry (com.aliyun.ams:alicloud-android-hotfix, not served
// here): names the real Application that SophixApplication starts.
package com.taobao.sophix;

import android.app.Application;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SophixEntry {
    Class<? extends Application> value();
}

package com.renberia.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import androidx.appcompat.view.ContextThemeWrapper;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, qualifiers = "w360dp-h640dp-xxhdpi")
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class H8TmpLayoutsTest {
    @Test
    public void inflateAll() throws Exception {
        Context c = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        Class<?>[] rs = {androidx.appcompat.R.class, androidx.core.R.class, com.google.android.material.R.class,
            androidx.recyclerview.R.class, androidx.constraintlayout.widget.R.class, com.youth.banner.R.class, com.airbnb.lottie.R.class, com.google.android.flexbox.R.class,

            com.dravavio.widget.statelayout.StateLayout.class, com.dravavio.widget.settingview.SettingView.class, com.dravavio.widget.universeview.UniverseView.class,
            com.dravavio.widget.refreshloadview.RefreshLoadView.class, com.dravavio.widget.titlebar.TitleBar.class, com.dravavio.widget.ratioview.RatioImageView.class,
            com.renberia.app.module.other.feedback.FeedBackItemView.class, com.renberia.app.widget.Exp_WaveView.class};
        java.util.Set<String> mine = new java.util.HashSet<>();
        for (java.io.File x : new java.io.File("/work/main/src/main/res/layout").listFiles()) mine.add(x.getName().replace(".xml", ""));
        int ok = 0;
        for (Field f : R.layout.class.getFields()) {
            if (!mine.contains(f.getName())) continue;
            try {
                LayoutInflater.from(c).inflate(f.getInt(null), new FrameLayout(c), false);
                ok++;
            } catch (Throwable t) {
                Throwable r = t; while (r.getCause() != null) r = r.getCause();
                System.out.println("FAIL " + f.getName() + ": " + r);
            }
        }
        System.out.println("OK " + ok);
        for (String n : new String[]{"layout_login_agreement", "layout_my_rebuild", "layout_user_card_show", "item_vip_card", "layout_user_vip_center", "layout_book"}) {
            android.view.View v = LayoutInflater.from(c).inflate(R.layout.class.getField(n).getInt(null), null, false);
            int w = 1080, h = n.startsWith("item") ? 600 : 1920;
            v.measure(android.view.View.MeasureSpec.makeMeasureSpec(w, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(h, android.view.View.MeasureSpec.AT_MOST));
            v.layout(0, 0, v.getMeasuredWidth(), Math.max(1, v.getMeasuredHeight()));
            android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(w, Math.max(1, v.getMeasuredHeight()), android.graphics.Bitmap.Config.ARGB_8888);
            b.eraseColor(0xFF808080);
            v.draw(new android.graphics.Canvas(b));
            try (java.io.FileOutputStream o = new java.io.FileOutputStream("/tmp/h8/shot_" + n + ".png")) { b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, o); }
        }
    }
}

/*
 * Fetches a JSON list of bulletins from remote app config and shows the highest-priority one that
 * fits the app version and has a title and description, as a guide page. queryBulletinBoard sorts
 * and filters the list, then hands candidates to playBulletinBoard until one returns true. A
 * static isShow flag, set on show and cleared on removal, keeps a second bulletin from opening
 * over the first. The callback gets false when nothing is shown, and true once a shown bulletin is
 * dismissed.
 */
package com.renberia.app.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.util.Consumer;

import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.core.Builder;
import com.app.hubert.guide.core.Controller;
import com.app.hubert.guide.listener.OnGuideChangedListener;
import com.app.hubert.guide.listener.OnLayoutInflatedListener;
import com.app.hubert.guide.model.GuidePage;
import com.dravavio.appconfigapi.AppConfigAPI;
import com.dravavio.qiwuservice.QiWuService;
import com.dravavio.tool.json.JsonConverter;
import com.renberia.app.R;
import com.renberia.app.api.model.BulletinBoardEntity;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BulletinBoardUtils {

    /**
     * Shared by all activities. While it is true, playBulletinBoard shows nothing new.
     */
    static boolean isShow;

    public static void queryBulletinBoard(Activity activity) {
        queryBulletinBoard(activity, new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) {

            }
        });
    }

    public static void queryBulletinBoard(Activity activity, Consumer<Boolean> callback) {
        QiWuService.getInstance().getRequestAPI(AppConfigAPI.class)
                .takeStringValue("bulletinBoard/bulletinBoard", new Consumer<String>() {
                    @Override
                    public void accept(String s) {
                        // A null or empty config value means there are no bulletins, and false is
                        // reported.
                        if (s != null && !s.isEmpty()) {
                            List<BulletinBoardEntity> data = JsonConverter.fromJsonArray(s, BulletinBoardEntity.class);
                            // Sorted highest priority first (o2 before o1), so the most important
                            // entry is tried first.
                            Collections.sort(data, new Comparator<BulletinBoardEntity>() {
                                @Override
                                public int compare(BulletinBoardEntity o1, BulletinBoardEntity o2) {
                                    return Integer.compare(o2.getPriority(), o1.getPriority());
                                }
                            });
                            // The running version, fixed here as "1.3.9", must lie between
                            // min_version and max_version inclusive. For example, min "1.3" and
                            // max "1.4" qualify. playBulletinBoard is the last condition, so only
                            // entries that pass every check reach it. A false return from it moves
                            // on to the next entry.
                            for (BulletinBoardEntity entity : data) {
                                // 当前版本在展示范围内且内容完整
                                if (compareVersion("1.3.9", entity.getMax_version()) <= 0
                                        && compareVersion("1.3.9", entity.getMin_version()) >= 0
                                        && entity.getData() != null
                                        && !TextUtils.isEmpty(entity.getData().getDes())
                                        && !TextUtils.isEmpty(entity.getData().getTitle())
                                        && playBulletinBoard(activity, entity, callback)) {
                                    // 展示一个就好了
                                    return;
                                }
                            }

                            // Reached only when no entry was shown. After a true return, the
                            // result is reported later by onRemoved.
                            callback.accept(false);
                        } else {
                            callback.accept(false);
                        }
                    }
                });
    }


    public static Boolean playBulletinBoard(Activity activity, BulletinBoardEntity entity, Consumer<Boolean> callback) {
        // 如果已经在展现。则跳过这一次
        if (isShow) {
            // The callback gets false, but true is returned so queryBulletinBoard stops trying
            // further entries.
            callback.accept(false);
            return true;
        }

        // The label carries the entity id so the guide library counts shows per bulletin. The page
        // ignores taps elsewhere and is closed through R.id.bulletin_btn.
        Builder builder = NewbieGuide.with(activity)
                .setLabel("bulletin" + entity.getId())
                .addGuidePage(new GuidePage()
                        .setLayoutRes(R.layout.layout_bulletin_board, R.id.bulletin_btn)
                        .setEverywhereCancelable(false)
                        .setOnLayoutInflatedListener(new OnLayoutInflatedListener() {
                            @Override
                            public void onLayoutInflated(View view, Controller controller) {
                                if ((activity.isFinishing() && activity.isDestroyed()) || (view == null)) {
                                    return;
                                }

                                TextView title = view.findViewById(R.id.bulletin_title);
                                TextView text = view.findViewById(R.id.bulletin_text);
                                title.setText(entity.getData().getTitle());
                                text.setText(entity.getData().getDes());
                            }
                        }))
                .setOnGuideChangedListener(new OnGuideChangedListener() {
                    @Override
                    public void onShowed(Controller controller) {
                        isShow = true;
                    }

                    @Override
                    public void onRemoved(Controller controller) {
                        isShow = false;
                        // Dismissal is the only place a shown bulletin reports true, and isShow is
                        // cleared first so another may follow.
                        callback.accept(true);

                    }
                });
        // A positive showCount caps how often this label is shown; zero or negative shows it every
        // time.
        if (entity.getShowCount() > 0) {
            builder.setShowCounts(entity.getShowCount());
        } else {
            builder.alwaysShow(true);
        }

        Controller controller = builder.show();
        // The guide library declined to show the page, so return false and let the caller move on.
        if (!controller.isShowing()) {
            isShow = false;
            return false;
        }
        isShow = true;
        return true;
    }

    private static int compareVersion(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        try {
            for (int i = 0; i < Math.max(x.length, y.length); i++) {
                int p = i < x.length ? Integer.parseInt(x[i].trim()) : 0;
                int q = i < y.length ? Integer.parseInt(y[i].trim()) : 0;
                if (p != q) {
                    return Integer.compare(p, q);
                }
            }
            return 0;
        } catch (NumberFormatException e) {
            return a.compareTo(b);
        }
    }
}

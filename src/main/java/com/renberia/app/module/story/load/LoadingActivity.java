/*
 * Shows a loading screen for one work while LoadChatManager prepares it, then opens the load-end
 * screen and closes itself. setLoadProgress() starts a two-second linear 0–100 animation, and each
 * of its values goes to setLoadProgress(int), which widens the progress image in proportion; the
 * same call registers a task listener with LoadChatManager for the work name. The shared animator
 * and isTaskEnd fields tie the two together: navigation happens once the task has ended, either
 * from onAnimationEnd or directly from taskEnd when no animation is running. On error the
 * animation pauses and the state layout shows its error view, whose button restarts the whole
 * sequence.
 */
package com.renberia.app.module.story.load;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.util.Consumer;

import com.dravavio.appconfigapi.AppConfigAPI;
import com.dravavio.qiwuservice.QiWuService;
import com.dravavio.tool.json.JsonConverter;
import com.dravavio.tool.utils.LogUtils;
import com.dravavio.tool.utils.ResourceUtils;
import com.dravavio.widget.statelayout.StateLayout;
import com.dravavio.widget.universeview.UniverseView;
import com.renberia.app.R;
import com.renberia.app.base.AutoFindViewId;
import com.renberia.app.base.BaseActivity;
import com.renberia.app.utils.JumpActivityUtil;

import java.util.List;
import java.util.Random;

/**
 * @description 加载作品
 */
public class LoadingActivity extends BaseActivity {

    /**
     * Bundle keys read in onInitParam; callers put the work name and the request code under these.
     */
    public static String WOKE_NAME_KEY = "work_name_key";
    public static String REQUEST_CODE = "requestCode";
    @AutoFindViewId(id = R.id.progress)
    private ImageView progress_bar;
    @AutoFindViewId(id = R.id.stateLayout)
    StateLayout stateLayout;
    @AutoFindViewId(id = R.id.errorView)
    UniverseView errorView;
    @AutoFindViewId(id = R.id.loadtext_1)
    TextView loadtext_1;
    @AutoFindViewId(id = R.id.loadtext_2)
    TextView loadtext_2;


    /**
     * Last value applied by setLoadProgress(int); the starting 50 is replaced by the first
     * animator update.
     */
    public int progress_value = 50;//进度条当前的值
    /**
     * Divisor for the width ratio; it equals the animator's end value of 100, so an update of 100
     * gives the full width.
     */
    public int max_progress = 100;//进度条最大值
    /**
     * Full width of the progress image in pixels, read once from the laid-out view and then kept,
     * because later frames shrink the view and getWidth() would then return the reduced width.
     */
    private int bar_weight = 0;                // 进度条宽度
    // 需要打开的作品名字
    private String openWorkName = "";
    // 请求码
    private int requestCode = -1;
    /**
     * Becomes true only when LoadChatManager reports taskEnd; onAnimationEnd checks it to decide
     * whether to navigate.
     */
    private Boolean isTaskEnd = false;
    /**
     * Current progress animation, or null before one is created and after it has ended; onError
     * and taskEnd check it before pausing or ending it.
     */
    ValueAnimator animator = null;


    @Override
    public void onInitParam(Bundle bundle) {
        super.onInitParam(bundle);
        openWorkName = bundle.getString(WOKE_NAME_KEY);
        // Bundle.getInt gives 0 for a missing key, so an absent REQUEST_CODE replaces the -1
        // default with 0; a missing work name comes back as null.
        requestCode = bundle.getInt(REQUEST_CODE);
    }

    @Override
    public void onSupportCreate(Bundle savedInstanceState) {
        super.onSupportCreate(savedInstanceState);
        // Starts the animation and the load task at once; the reminder text below is filled in
        // whenever the config value arrives.
        setLoadProgress();
        // A non-empty value must be a JSON array of strings; an empty array falls back to the
        // default text.
        QiWuService.getInstance().getRequestAPI(AppConfigAPI.class).takeStringValue("loading_page_reminder", new Consumer<String>() {
            @Override
            public void accept(String s) {
                List<String> list = TextUtils.isEmpty(s) ? null : JsonConverter.fromJsonArray(s, String.class);
                if (list != null && !list.isEmpty()) {
                    // Picks one reminder at random, e.g. a three-item list gives index 0, 1 or 2,
                    // and hides the second line because only one text is shown.
                    Random random = new Random();
                    int i = random.nextInt(list.size());
                    loadtext_2.setVisibility(View.GONE);
                    loadtext_1.setText(list.get(i));
                } else {
                    // Fallback when the config value is empty or parses to no items: both lines
                    // keep their default texts.
                    loadtext_1.setText("正在加载中……");
                    loadtext_2.setText("右上角按钮可切换为文字阅读模式");
                }
            }
        });


        errorView.getPositiveView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only while the error view is showing; the retry reruns setLoadProgress,
                // which switches the state layout back to content and creates a fresh animator and
                // task listener.
                if (errorView.getVisibility() == View.VISIBLE) {
                    // The listener detaches itself and then reattaches through resetClickListener,
                    // where this is the anonymous listener, not the activity.
                    errorView.getPositiveView().setOnClickListener(null);
                    setLoadProgress();
                    resetClickListener();
                }

            }


            private void resetClickListener() {
                errorView.getPositiveView().setOnClickListener(this);
            }
        });

    }

    /**
     * 设置加载进度
     */
    public void setLoadProgress() {
        stateLayout.showView(ResourceUtils.getString(R.string.state_tag_content));
        // Posting to the view defers the work until after layout, so getWidth() returns the
        // measured width rather than 0.
        progress_bar.post(new Runnable() {
            @Override
            public void run() {
                if (bar_weight == 0) {
                    bar_weight = progress_bar.getWidth();
                }
                animator = ValueAnimator.ofInt(0, 100);
                //获取滑动条宽度
                LogUtils.d("获取滑动条宽度", bar_weight);
                // A new listener is registered on every run, including retries; its callbacks post
                // to stateLayout, so they touch views on the main thread whatever thread the
                // manager reports from.
                LoadChatManager.getInstance().setTaskInfo(openWorkName, new LoadChatManager.LoadTaskListener() {
                    @Override
                    public void taskStart() {

                    }

                    @Override
                    public void onError() {
                        stateLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                if (animator != null && animator.isRunning()) {
                                    // Pauses rather than ends, so onAnimationEnd does not fire and
                                    // the bar keeps its current width behind the error view.
                                    animator.pause();
                                }
                                stateLayout.showView(ResourceUtils.getString(R.string.state_tag_error));
                            }
                        });
                    }

                    @Override
                    public void progress(int value) {
                        // Reported progress is only logged; the displayed bar follows the timed
                        // animation, not these values.
                        LogUtils.d("更新进度", value);
                    }

                    @Override
                    public void taskEnd() {
                        // Set on the main thread just before end(), so if end() below triggers
                        // onAnimationEnd, that path sees true and navigates.
                        stateLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                isTaskEnd = true;
                                // While the animation is still running, end() jumps it to 100,
                                // filling the bar, and fires onAnimationEnd synchronously, which
                                // does the navigation.
                                if (animator != null && animator.isRunning()) {
                                    animator.end();
                                    animator = null;
                                } else {
                                    // 任务结束
                                    getRootView().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            JumpActivityUtil.jumpToLoadEndActivity(LoadingActivity.this, openWorkName, LoadChatManager.getInstance().getBookInfo(openWorkName).getChatMessage(), requestCode);
                                            finish();
                                        }
                                    });
                                }
                            }
                        });

                    }
                });
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int value = (int) animation.getAnimatedValue();
                        setLoadProgress(value);
                    }
                });
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Clearing the field lets taskEnd take its direct navigation branch if the
                        // task finishes later.
                        animator = null;
                        if (isTaskEnd) {
                            // 任务结束
                            getRootView().post(new Runnable() {
                                @Override
                                public void run() {
                                    LogUtils.d("配置信息", JsonConverter.toJson(LoadChatManager.getInstance().getBookInfo(openWorkName)));
                                    JumpActivityUtil.jumpToLoadEndActivity(LoadingActivity.this, openWorkName, LoadChatManager.getInstance().getBookInfo(openWorkName).getChatMessage(), requestCode);
                                    finish();
                                }
                            });
                        }
                    }
                });
                // 2000 ms with a linear interpolator, so the bar grows evenly, e.g. half width
                // after one second.
                animator.setDuration(2000);
                animator.setInterpolator(new LinearInterpolator());
                animator.start();
            }
        });
    }



    /**
     * 设置加载进度
     */
    public void setLoadProgress(final int value) {
        // Each update is posted to the progress view, so width changes apply on the main thread in
        // call order.
        progress_bar.post(new Runnable() {
            @Override
            public void run() {
                progress_value = value;
                //通过进度职位百分来设置进度条显示的长度
                double weightPercent = (double) progress_value / max_progress;
                // Example: with bar_weight 600 and value 37, 600 × 0.37 = 222 pixels; the clamp
                // below keeps the width at most bar_weight.
                int weight = (int) Math.round(bar_weight * weightPercent);
                if (weight >= bar_weight) {
                    weight = bar_weight;
                }
                // A width of 0 means MATCH_CONSTRAINT to ConstraintLayout, so the view is set to 1
                // pixel and hidden with alpha 0 instead.
                if (weight <= 0) {
                    progress_bar.setAlpha(0);
                    weight = 1;
                } else {
                    progress_bar.setAlpha(1);
                }

                // 设置进度条宽度
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) progress_bar.getLayoutParams();
                layoutParams.width = weight;
                progress_bar.setLayoutParams(layoutParams);
            }
        });
    }


    @Override
    public boolean onBack() {
        // Releases the loading state in LoadChatManager when leaving with back; onDestroy calls it
        // again.
        LoadChatManager.getInstance().onDestroy();
        return super.onBack();
    }

    @Override
    public void onDestroy() {
        LoadChatManager.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_load;
    }
}

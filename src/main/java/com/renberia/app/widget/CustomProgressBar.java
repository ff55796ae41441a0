/*
 * Shows a stamina meter in one of two looks, chosen by PhysicalPowerManager's layoutUI flag. When
 * the flag is 0 it is a vertical bar image whose height follows progress over max; otherwise it is
 * a text counter reading "progress/max". init inflates the layout, picks the look, wires a
 * press-and-hold listener that shows the tip box while a finger is down, and triggers the first
 * setProgress. setText fills the tip and, only while a stored preference flag is still unset, also
 * shows a second message for three seconds. Callers must pass a Lifecycle to setLifecycle for
 * onDestroy to cancel that timer.
 */
package com.renberia.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.dravavio.tool.utils.LogUtils;
import com.dravavio.tool.utils.SPUtils;
import com.dravavio.tool.utils.SpanUtils;
import com.renberia.app.R;
import com.renberia.app.manager.PhysicalPowerManager;

public class CustomProgressBar extends FrameLayout implements LifecycleObserver {

    //自定义
    public int progress_value=100;
    //自定义
    public int max_progress=100;
    //自定义ui的体力框
    public ViewGroup layout_ui_1;
    private TextView contentView,text_power,time_text;
    private ViewGroup contentView_box;
    private ImageView progress_bar,progress_bg;
    //进度条的高度
    private int bar_height=0;
    private CountDownTimer countDownTimer;
    /**
     * Length in milliseconds of the one-time message display started by startCountDown.
     */
    private long timeLeftInMillis = 3000;
    private final long countDownInterval = 1000;

    public CustomProgressBar(Context context) {
        super(context);
        init(null);
    }

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CustomProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public void setLifecycle(Lifecycle lifecycle){
        lifecycle.addObserver(this);
    }

    private void init(AttributeSet attrs){
        // Reads the two styleable entries by raw index: index 1 goes into progress_value and index
        // 0 into max_progress, each defaulting to 100.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CustomProgressBar);
        progress_value = typedArray.getInt(1, 100);
        max_progress = typedArray.getInt(0, 100);
        typedArray.recycle();

        LayoutInflater inflater= LayoutInflater.from(getContext());
        // The layout is inflated without a parent, so the root layout params in the XML are
        // dropped; addView supplies MATCH_PARENT on both axes instead.
        View view = inflater.inflate(R.layout.physical_power_progress,null);
        addView(view,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        layout_ui_1=findViewById(R.id.layout_ui_1);
        text_power=findViewById(R.id.text_power);
        progress_bar=findViewById(R.id.progress);
        progress_bg=findViewById(R.id.progress_bg);
        contentView_box=findViewById(R.id.contentView_box);
        contentView=findViewById(R.id.contentView);
        time_text=findViewById(R.id.time_text);

        // The tip box starts hidden and appears only while a touch is held on the meter.
        contentView_box.setVisibility(GONE);
        if(PhysicalPowerManager.getInstance().layoutUI==0) {
            progress_bg.setVisibility(VISIBLE);
            progress_bar.setVisibility(VISIBLE);
            layout_ui_1.setVisibility(GONE);
            // Returning true consumes ACTION_DOWN, which is what lets this listener receive the
            // later ACTION_UP or ACTION_CANCEL that hides the box again; returning false would
            // leave the box showing.
            progress_bg.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()){
                        case MotionEvent.ACTION_DOWN:
                            contentView_box.setVisibility(VISIBLE);
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            contentView_box.setVisibility(GONE);
                            break;

                    }
                    return true;
                }
            });

            // 布局完成后获取进度条高度并刷新进度
            progress_bar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // bar_height is the bar's full laid-out height, used as the 100% reference. A
                    // setProgress that runs before this point sees 0 and collapses the bar to a
                    // hidden 1 px.
                    bar_height = progress_bar.getHeight();
                    LogUtils.d("获取滑动条高度",bar_height);
                    setProgress(progress_value);
                    // Removed after the first pass so later layouts, including those caused by
                    // setProgress changing the bar's height, do not run this again.
                    progress_bar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
        else {
            layout_ui_1.setVisibility(VISIBLE);
            progress_bg.setVisibility(GONE);
            progress_bar.setVisibility(GONE);
            layout_ui_1.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()){
                        case MotionEvent.ACTION_DOWN:
                            contentView_box.setVisibility(VISIBLE);
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            contentView_box.setVisibility(GONE);
                            break;

                    }
                    return true;
                }
            });
            // Text mode needs no measured size, so the counter is filled immediately.
            setProgress(progress_value);
        }
    }

    /**
     * Bar mode posts the work to the bar's queue so it runs after pending layout, and stores
     * progress in progress_value; text mode only rewrites the counter text. Both branches read the
     * same layoutUI flag as init.
     */
    public void setProgress(int progress){
        if(PhysicalPowerManager.getInstance().layoutUI == 0) {
            progress_bar.post(new Runnable() {
                @Override
                public void run() {
                    progress_value = progress;
                    double percentage = (double) progress_value / max_progress;
                    // Example: bar_height 200 px, progress 37 and max 100 give 0.37 and
                    // round(74.0) = 74 px; progress above max would give more than 200 and is
                    // clamped just below.
                    int dynamicHeight = (int) Math.round(bar_height * percentage);

                    if (dynamicHeight >= bar_height) {
                        dynamicHeight = bar_height;
                    }

                    // 设置 dynamicHeight 的最小值，确保始终至少为 1px
                    if (dynamicHeight <= 0) {
                        // In a ConstraintLayout a height of 0 means match-constraints and would
                        // stretch the bar, so an empty bar is kept at 1 px and made fully
                        // transparent instead.
                        progress_bar.setAlpha(0);
                        dynamicHeight = 1;
                    } else {
                        progress_bar.setAlpha(1);
                    }

                    // This cast requires the bar's parent in the inflated layout to be a
                    // ConstraintLayout.
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) progress_bar.getLayoutParams();
                    layoutParams.height = dynamicHeight;
                    progress_bar.setLayoutParams(layoutParams);
                }
            });
        }
        else{
            // Text mode uses the raw progress argument, so progress_value is left unchanged here.
            text_power.setText(new SpanUtils().append(String.valueOf(progress))
                    .setForegroundColor(Color.parseColor("#FFEBCD"))
                    .append("/"+max_progress)
                    .setForegroundColor(Color.parseColor("#FFFFFF"))
                    .create());
        }
    }

    /**
     * Posted so it runs on the UI thread after pending layout. The tip box text is refreshed on
     * every call. The flag read next defaults to true, so the first call shows time_text, stores
     * false and starts a three-second countdown; later calls skip that part.
     */
    public void setText(final int progress){
        contentView.post(new Runnable() {
            @Override
            public void run() {
                //是否显示提示动画
                boolean showPhysicalPowerTextAni= SPUtils.getInstance().getBoolean("showPhysicalPowerTextAni",true);


                String tip = "体力值"+progress+"/"+max_progress+"\n次日零点自动恢复";
                contentView.setText(tip);

                //仅首次展示提示，并倒计时后隐藏
                if(showPhysicalPowerTextAni){
                    SPUtils.getInstance().put("showPhysicalPowerTextAni",false);
                    String tip2 = "体力值"+progress+"/"+max_progress+"\n次日自动恢复";
                    time_text.setText(tip2);
                    time_text.setVisibility(VISIBLE);
                    startCountDown();
                }
            }
        });
    }

    /**
     * Each call replaces countDownTimer with a newly started timer; onFinish hides time_text with
     * INVISIBLE, so the view still keeps its space in the layout.
     */
    private void startCountDown() {
        countDownTimer = new CountDownTimer(timeLeftInMillis, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                time_text.setVisibility(INVISIBLE);
            }
        }.start();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
    }
    /**
     * Cancels only the most recent timer, which stops its onFinish from touching the view after
     * the owner is destroyed.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

}

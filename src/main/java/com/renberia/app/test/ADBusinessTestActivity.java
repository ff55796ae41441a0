/*
 * Test screen whose four buttons drive one ADControl. Launch ads and info-feed ads render into the
 * flContent container and report a Boolean result, which marks the pressed button as succeeded or
 * failed. Reward ads start with callbacks that do nothing. The stop button clears the container
 * and stops feed ads. initView creates the ADControl that every click and onDestroy share.
 */
package com.renberia.app.test;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.util.Consumer;

import com.dravavio.adapi.ADConfig;
import com.dravavio.adcontroller.AbsADBehavior;
import com.dravavio.adcontroller.BaseADStrategy;
import com.dravavio.adcontroller.bean.ADResultBean;
import com.dravavio.tool.utils.LogUtils;
import com.renberia.app.R;
import com.renberia.app.manager.ADControl;

public class ADBusinessTestActivity extends BaseTestActivity implements View.OnClickListener
{
    //region 常量、字段
    private static final String TAG = "ADBusinessActivity";
    /**
     * Container that receives both launch and feed ad views. The stop button and onDestroy clear
     * it.
     */
    private ViewGroup mFlContent;
    /** 触发广告 */
    private ADControl mAdControl;
    //endregion

    //region 初始化相关方法
    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_adbusiness;
    }

    @Override
    protected void initView()
    {
        mFlContent = findViewById(R.id.flContent);
        findViewById(R.id.btADLaunch).setOnClickListener(this);
        findViewById(R.id.btInfoAd).setOnClickListener(this);
        findViewById(R.id.btRewardAd).setOnClickListener(this);
        findViewById(R.id.btStopInfoAd).setOnClickListener(this);

        // onClick and onDestroy dereference mAdControl and mFlContent, so initView must run before
        // either of them.
        mAdControl = new ADControl();
    }

    /**
     * No work happens here, because all click listeners are wired in initView.
     */
    @Override
    protected void initEvent()
    {

    }
    //endregion

    @Override
    public void onClick(View view)
    {
        // Dispatches on the clicked view's id. The same view is captured by the result callbacks
        // below, so success or error styling lands on the button that was pressed.
        switch (view.getId())
        {
            // Removes the feed views from the container first, then tells the controller to stop
            // feed ads.
            case R.id.btStopInfoAd:
                // 停止信息流
                mFlContent.removeAllViews();
                mAdControl.stopAdInfo();
                break;
            // All reward callbacks are empty, so a reward ad's outcome is neither logged nor
            // reflected on screen.
            case R.id.btRewardAd:
                // 触发激励广告
                mAdControl.startAdReward(this, this,
                        new BaseADStrategy.OnTotalADCallback()
                        {
                            @Override
                            public void onADSuccess(
                                    ADConfig adConfig,
                                    ADResultBean resultBean)
                            {
                                // 拉取广告-成功
                            }

                            @Override
                            public void onADError(ADConfig adConfig, String code, String msg)
                            {
                            }

                            @Override
                            public void onTotalADError()
                            {
                            }
                        },
                        new AbsADBehavior.IRewardAdListener()
                        {
                            @Override
                            public void onRewardedAdShow()
                            {
                            }

                            @Override
                            public void onAdShowFail(String msg, String errorMsg)
                            {

                            }

                            @Override
                            public void onVideoComplete()
                            {

                            }

                            @Override
                            public void onSkippedVideo()
                            {

                            }

                            @Override
                            public void onRewardVerify(Object paramsBundle)
                            {

                            }

                            @Override
                            public void onRewardClick()
                            {

                            }

                            @Override
                            public void onRewardedAdClosed()
                            {

                            }
                        });
                break;
            case R.id.btInfoAd:
                // 触发信息流
                mAdControl.startAdInfo(mFlContent, this, new Consumer<Boolean>()
                {
                    @Override
                    public void accept(Boolean success)
                    {
                        // success is unboxed in the if below, so a null Boolean from the
                        // controller would throw NullPointerException.
                        LogUtils.i(TAG, "信息流广告:" + success);
                        if (success)
                        {
                            setSucceedView(view);
                        } else
                        {
                            setErrorView(view);
                        }
                    }
                },null);
                break;
            case R.id.btADLaunch:
                // Launch ads use the same container as feed ads, so the stop button clears
                // whichever of them is showing.
                mAdControl.startAdLauncher(mFlContent, this, new Consumer<Boolean>()
                {
                    @Override
                    public void accept(Boolean success)
                    {
                        LogUtils.i(TAG, "开屏广告:" + success);
                        if (success)
                        {
                            setSucceedView(view);
                        } else
                        {
                            setErrorView(view);
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Stops feed ads and empties the container when the screen goes away, after the superclass
        // teardown.
        mAdControl.stopAdInfo();
        mFlContent.removeAllViews();
    }
}

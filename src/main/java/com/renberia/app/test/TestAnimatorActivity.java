/*
 * Test screen for BrokenView touch effects. It creates one BrokenView from this activity and
 * builds two touch listeners against it: one with builder defaults and one with a white Paint.
 * Only the default listener is attached to imageView, so touching the image drives the effect.
 */
package com.renberia.app.test;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.dravavio.android.animator.broken.BrokenCallback;
import com.dravavio.android.animator.broken.BrokenTouchListener;
import com.dravavio.android.animator.broken.BrokenView;
import com.dravavio.tool.fragmentbean.FragmentBean;
import com.dravavio.tool.wrapper.Wrapper3;
import com.renberia.app.R;
import com.renberia.app.base.AutoFindViewId;
import com.renberia.app.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class TestAnimatorActivity extends BaseActivity {
    private Paint whitePaint;
    private BrokenView mBrokenView;
    @AutoFindViewId(id = R.id.image)
    ImageView imageView;
    private final List<Wrapper3<String, String, FragmentBean>> tabFragmentBeans = new ArrayList<>();

    private BrokenTouchListener whiteListener;
    private BrokenTouchListener colorfulListener;

    @Override
    public int getLayoutId() {
        return R.layout.activity_test_animator;
    }

    @Override
    public void onSupportCreate(@Nullable Bundle savedInstanceState) {
        super.onSupportCreate(savedInstanceState);
        // Both listeners are built against this single BrokenView instance.
        mBrokenView = BrokenView.add2Window(this);
        whitePaint = new Paint();
        whitePaint.setColor(Color.WHITE);

        // With only the view given, the builder's default paint applies. whiteListener differs
        // only by setPaint(whitePaint).
        colorfulListener = new BrokenTouchListener.Builder(mBrokenView)
                .build();
        whiteListener = new BrokenTouchListener.Builder(mBrokenView).setPaint(whitePaint)
                .build();
        imageView.setOnTouchListener(colorfulListener);
    }

    private class MyCallBack extends BrokenCallback {

        @Override
        public void onStart(View originalView) {
        }

        @Override
        public void onCancel(View view) {

        }

        @Override
        public void onCancelEnd(View view) {

        }

        @Override
        public void onRestart(View view) {

        }

        @Override
        public void onFalling(View view) {

        }

        @Override
        public void onFallingEnd(View view) {

        }
    }
}

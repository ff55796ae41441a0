package com.renberia.app.test;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the manual test screens: shows getLayoutId(), then calls initView and initEvent.
 */
public abstract class BaseTestActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initView();
        initEvent();
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initEvent();

    /** Marks the pressed button green: its test succeeded. */
    protected void setSucceedView(View view) {
        view.setBackgroundColor(Color.GREEN);
    }

    /** Marks the pressed button red: its test failed. */
    protected void setErrorView(View view) {
        view.setBackgroundColor(Color.RED);
    }
}

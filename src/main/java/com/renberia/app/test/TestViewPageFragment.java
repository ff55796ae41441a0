/*
 * Fragment that only supplies the fragment_test layout, which TestImageActivity also uses, and
 * adds no behaviour of its own on creation.
 */
package com.renberia.app.test;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.renberia.app.R;
import com.renberia.app.base.BaseFragment;

public class TestViewPageFragment extends BaseFragment {


    @Override
    public int getLayoutId() {
        return R.layout.fragment_test;
    }

    @Override
    public void onSupportCreate(@Nullable Bundle savedInstanceState) {
        super.onSupportCreate(savedInstanceState);
    }
}

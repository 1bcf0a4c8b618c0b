/*
 * Sample activity that turns on swipe-back and supplies layout id 0, so the base frame keeps its
 * body container. initContent then places a TestMainFragment there, and the null title text leaves
 * the title unset.
 */
package com.meltavex.estate.android.base;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.meltavex.estate.android.base.annotations.SwipeBack;
import com.meltavex.estate.android.core.login.LoginRepo;

import javax.inject.Inject;

@SwipeBack(true)
public class TestMainActivity extends BaseActivityV2 {

    @Inject
    LoginRepo loginRepo;

    @Override
    protected int getLayoutResId() {
        return 0;
    }

    @Override
    public String getTitleText() {
        return null;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initContent() {
        replaceBodyFragment(new TestMainFragment());
    }
}

package com.meltavex.estate.android.ui.base.fragment;

import android.view.View;

class BaseFragment$7 implements View.OnClickListener {
    BaseFragment fragment;

    @Override
    public void onClick(View v) {
        // Calls onMenuClick, so fragment must be set before any click.
        fragment.onMenuClick();
    }
}

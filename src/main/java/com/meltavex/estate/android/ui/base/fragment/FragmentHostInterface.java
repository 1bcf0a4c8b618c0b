/*
 * Gives fragments access to their hosting activity and its resources.
 */
package com.meltavex.estate.android.ui.base.fragment;

import android.content.res.Resources;

import com.meltavex.estate.android.ui.base.BaseActivity;

public interface FragmentHostInterface {
    public BaseActivity getHostActivity();
    public Resources getHostResources();
}

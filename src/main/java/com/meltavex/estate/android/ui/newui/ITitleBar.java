/*
 * Contract for a title bar that attaches to and detaches from a parent ViewGroup and builds its
 * centre, left and right views.
 */
package com.meltavex.estate.android.ui.newui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public interface ITitleBar {
    void attachTitleBar(ViewGroup parent);

    void detachTitleBar(ViewGroup parent);

    View createTitleView(Context context, ViewGroup parent);

    View createLeftTitleView(Context context, ViewGroup parent);

    View createRightTitleView(Context context, ViewGroup parent);
}

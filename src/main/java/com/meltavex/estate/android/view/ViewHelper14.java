/*
 * Reports the view's own hardware-acceleration flag and sets scrollX directly, while post is
 * inherited from the default helper.
 */
package com.meltavex.estate.android.view;

import android.view.View;

public class ViewHelper14 extends ViewHelperFactory.ViewHelperDefault {

    public ViewHelper14(View view) {
        super(view);
    }

    @Override
    public boolean isHardwareAccelerated() {
        return this.view.isHardwareAccelerated();
    }

    @Override
    public void scrollHorizontally(int position) {
        this.view.setScrollX(position);
    }
}

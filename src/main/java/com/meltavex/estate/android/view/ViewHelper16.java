/*
 * Runs posted actions on the next animation frame via postOnAnimation; scrolling and acceleration
 * checks come from ViewHelper14.
 */
package com.meltavex.estate.android.view;

import android.view.View;

public class ViewHelper16 extends ViewHelper14 {
    public ViewHelper16(View view) {
        super(view);
    }

    @Override
    public void post(Runnable action) {
        this.view.postOnAnimation(action);
    }
}

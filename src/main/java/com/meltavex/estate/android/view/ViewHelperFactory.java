/*
 * Picks a ViewHelper by the running SDK level, so callers can post actions, scroll horizontally
 * and query acceleration through one abstract type. Jelly Bean and later get ViewHelper16, Ice
 * Cream Sandwich gets ViewHelper14, and older releases get ViewHelperDefault.
 */
package com.meltavex.estate.android.view;

import android.os.Build;
import android.view.View;

public class ViewHelperFactory {

    public static final ViewHelper create(View v) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return new ViewHelper16(v);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return new ViewHelper14(v);
        } else {
            return new ViewHelperDefault(v);
        }
    }

    public static abstract class ViewHelper {
        protected View view;

        protected ViewHelper(View view) {
            this.view = view;
        }

        public abstract void post(Runnable action);

        public abstract void scrollHorizontally(int position);

        public abstract boolean isHardwareAccelerated();

    }

    public static class ViewHelperDefault extends ViewHelper {

        public ViewHelperDefault(View view) {
            super(view);
        }

        @Override
        public void post(Runnable action) {
            this.view.post(action);
        }

        @Override
        public void scrollHorizontally(int position) {
            // Keeps the current vertical offset and replaces only the horizontal one.
            this.view.scrollTo(position, this.view.getScrollY());
        }

        @Override
        public boolean isHardwareAccelerated() {
            // Older releases always report no acceleration, whatever the view.
            return false;
        }


    }
}

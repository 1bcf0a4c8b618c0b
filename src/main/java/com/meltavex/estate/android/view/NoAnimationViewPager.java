/*
 * ViewPager whose one-argument setCurrentItem always switches pages without smooth scrolling; the
 * two-argument form passes the caller's flag through unchanged, so animation is still possible
 * when explicitly requested.
 */
package com.meltavex.estate.android.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class NoAnimationViewPager extends ViewPager {

    public NoAnimationViewPager(Context context) {
        super(context);
    }
    public NoAnimationViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item, false);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

}

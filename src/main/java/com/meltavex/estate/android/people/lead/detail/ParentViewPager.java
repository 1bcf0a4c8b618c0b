/*
 * A ViewPager that treats any nested ViewPager as unable to scroll, so this outer pager can take
 * horizontal drags over an inner pager.
 */
package com.meltavex.estate.android.people.lead.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/** ViewPager，滑动判断时忽略内嵌的ViewPager */
public class ParentViewPager extends ViewPager {

    public ParentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParentViewPager(Context context) {
        super(context);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // The v != this test keeps the pager's own top-level call on the normal child scan.
        if (v != this && v instanceof ViewPager) {
            return false;
        }
        return super.canScroll(v, checkV, dx, x, y);
    }
}

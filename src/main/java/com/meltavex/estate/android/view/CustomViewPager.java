/*
 * A ViewPager whose swiping can be switched off; swiping starts enabled.
 */
package com.meltavex.estate.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {
    private boolean swipeEnabled;

    public CustomViewPager(Context context) {
        super(context);
        swipeEnabled = true;
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context,attrs);
        swipeEnabled = true;
    }

    /**
     * When swiping is off, both touch hooks return false, so the pager neither intercepts its
     * children's gestures nor scrolls on drags.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(swipeEnabled)
        return super.onInterceptTouchEvent(ev);
        return false;

    }
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (swipeEnabled)
          return super.onTouchEvent(ev);
        return false;
    }

    /**
     * The flag is checked on every event, so a change takes effect from the next touch.
     */
    public void setSwipeEnable(boolean swipeEnable){
        this.swipeEnabled = swipeEnable;
    }
    
}

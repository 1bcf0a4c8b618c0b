/*
 * ScrollView whose touch scrolling can be switched off with setScrollable(false). While it is off,
 * onTouchEvent returns false without calling ScrollView, so drags on it do not scroll.
 */
package com.meltavex.estate.deprecate.publisher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class PublisherScrollView extends ScrollView {
    private boolean scrollEnabled = true;

    /**
     * Only the attribute constructor exists, so this view is built by layout inflation.
     */
    public PublisherScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (scrollEnabled) {
            return super.onTouchEvent(event);
        }
        return false;
    }

    public void setScrollable(boolean canScroll) {
        scrollEnabled = canScroll;
    }

}

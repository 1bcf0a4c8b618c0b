package com.meltavex.estate.android.view.pullToZoomView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * A ScrollView whose content starts below a blank header sized by setHeaderLayoutParams. The
 * child given in the layout is placed under that header. Pulling down while scrolled to the top
 * reports a zoom distance to the OnPullZoomListener.
 */
public class PullToZoomScrollViewEx extends ScrollView {
    private final LinearLayout content;
    private final View header;
    private final PullZoomGesture gesture = new PullZoomGesture(this) {
        @Override
        boolean isReadyForPull() {
            return getScrollY() == 0;
        }
    };

    public PullToZoomScrollViewEx(Context context) {
        this(context, null);
    }

    public PullToZoomScrollViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        header = new View(context);
        content.addView(header, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        if (attrs == null) {
            addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View child = getChildCount() > 0 ? getChildAt(0) : null;
        if (child != null) {
            removeView(child);
            content.addView(child);
        }
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** The column under the blank header that holds the content. */
    public LinearLayout getPullRootView() {
        return content;
    }

    public void setHeaderLayoutParams(LinearLayout.LayoutParams layoutParams) {
        header.setLayoutParams(layoutParams);
    }

    public void setOnPullZoomListener(PullToZoomListViewEx.OnPullZoomListener listener) {
        gesture.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return gesture.onInterceptTouchEvent(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return gesture.onTouchEvent(ev) || super.onTouchEvent(ev);
    }
}

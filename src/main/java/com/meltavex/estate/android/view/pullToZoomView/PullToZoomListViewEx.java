package com.meltavex.estate.android.view.pullToZoomView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * A list whose first row is a blank header sized by setHeaderLayoutParams, so the rows start
 * below a header drawn by the host. Pulling the list down while it is at its top reports a zoom
 * distance to the OnPullZoomListener. The list is the ListView (or ExpandableListView) child given
 * in the layout, or a plain ListView when the layout gives none.
 */
public class PullToZoomListViewEx extends FrameLayout {

    public interface OnPullZoomListener {
        void onPullZooming(int newScrollValue);

        void onPullZoomEnd();
    }

    private ListView rootView;
    private FrameLayout headerContainer;
    private FrameLayout contentHeader;
    private final PullZoomGesture gesture = new PullZoomGesture(this) {
        @Override
        boolean isReadyForPull() {
            ListView list = getPullRootView();
            if (list.getFirstVisiblePosition() > 0) {
                return false;
            }
            View first = list.getChildAt(0);
            return first == null || first.getTop() >= list.getPaddingTop();
        }
    };

    public PullToZoomListViewEx(Context context) {
        this(context, null);
    }

    public PullToZoomListViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        getPullRootView();
    }

    public ListView getPullRootView() {
        if (rootView == null) {
            for (int i = 0; i < getChildCount() && rootView == null; i++) {
                if (getChildAt(i) instanceof ListView) {
                    rootView = (ListView) getChildAt(i);
                }
            }
            if (rootView == null) {
                rootView = new ListView(getContext());
                addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
            headerContainer = new FrameLayout(getContext());
            headerContainer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
            contentHeader = new FrameLayout(getContext());
            rootView.addHeaderView(headerContainer, null, false);
            rootView.addHeaderView(contentHeader, null, false);
        }
        return rootView;
    }

    public void setHeaderLayoutParams(AbsListView.LayoutParams layoutParams) {
        getPullRootView();
        headerContainer.setLayoutParams(layoutParams);
    }

    /** Shows view as the first row under the blank header, replacing the one shown before. */
    public void setHeaderView(View view) {
        getPullRootView();
        contentHeader.removeAllViews();
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        contentHeader.addView(view);
    }

    public void removeHeaderView() {
        getPullRootView();
        contentHeader.removeAllViews();
    }

    public void setOnPullZoomListener(OnPullZoomListener listener) {
        gesture.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return gesture.onInterceptTouchEvent(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A down no row took is kept, so a pull on the blank header can still zoom.
        return gesture.onTouchEvent(ev) || super.onTouchEvent(ev) || ev.getActionMasked() == MotionEvent.ACTION_DOWN;
    }
}

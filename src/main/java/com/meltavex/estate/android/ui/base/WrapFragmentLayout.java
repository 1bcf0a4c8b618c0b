/*
 * Stacks a title bar over a fragment's content view and, when enabled, handles two touch gestures
 * before the children see them. dispatchTouchEvent first passes each event to handleSwipe, which
 * on a mostly vertical drag calls setExpanded to slide the title bar out of view or back into it.
 * It then passes the event to handleFlipGesture, which turns a long rightward swipe into a posted
 * goBack on the hosting BaseActivity. setExpanded sets state, starts a Scroller animation that
 * computeScroll applies frame by frame, and requests layout. onMeasure and onLayout read the same
 * state and atEdge to size the content view so it still fills the view while scrolled.
 */
package com.meltavex.estate.android.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.meltavex.estate.android.ui.newui.TitleBar;
import com.meltavex.estate.android.utils.Methods;

/**
 * @Description:用于包含fragment的顶部标题栏及内容
 */
public class WrapFragmentLayout extends ViewGroup {

    /**
     * Touch-down position in this view's own coordinates, read by handleFlipGesture on ACTION_UP
     * to measure the swipe.
     */
    private float downX;
    private float downY;
    /**
     * Minimum rightward travel, Methods.dpToPx(80) pixels, for a release to count as a back swipe.
     */
    private static final int MIN_SWIPE_DISTANCE = Methods.dpToPx(80);

    /**
     * While false, handleFlipGesture returns false at once, so no back swipe is detected;
     * BaseFragment sets it through setFlipPage.
     */
    private boolean flipPage = false;
    private TitleBar titleBar;
    private View contentView;
    /**
     * Reset to false on each ACTION_DOWN; the back swipe fires only while it is false.
     */
    private boolean handled = false;

    public WrapFragmentLayout(Context context) {
        super(context);
        initScroller(context);
    }

    public WrapFragmentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller(context);
    }

    public WrapFragmentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initScroller(context);
    }

    private Scroller scroller = null;

    // title bar scrolled out of view
    public final static int UP = 1;
    // title bar scrolled back into view
    public final static int DOWN = 2;

    interface TitleBarState {
    }

    /**
     * 0 until the first setExpanded call, then UP or DOWN; with 0, neither adjustForTitleBar nor
     * getVisibleOffset adds any height.
     */
    private int state = 0;
    /**
     * Set once a DOWN animation reaches scroll position 0 and cleared when an UP animation starts;
     * while DOWN and not yet at the edge, the content keeps its extra height.
     */
    private boolean atEdge = false;

    /**
     * Title bar height from the last onMeasure in which the bar was not GONE; used both as the
     * scroll distance and as the content extension.
     */
    private int titleBarHeight = 0;

    private boolean swipeEnabled = false;

    /**
     * Uses raw screen coordinates and counts a drag only when vertical travel exceeds horizontal
     * travel. A downward drag must pass three touchSlops to expand, an upward one only one
     * touchSlop to collapse. It runs on every ACTION_MOVE, so one drag may call setExpanded many
     * times; setExpanded ignores requests for the state it already has.
     */
    private void handleSwipe (MotionEvent ev) {
        int action = ev.getAction();
        float curX = ev.getRawX();
        float curY = ev.getRawY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downRawX = curX;
                downRawY = curY;
                break;
            case MotionEvent.ACTION_MOVE:
                float changeX = curX - downRawX;
                float changeY = curY - downRawY;
                if (Math.abs(changeY) > Math.abs(changeX)) {
                    if (changeY > 0) {
                        if ( changeY > touchSlop*3) {
                            setExpanded(true);
                        }
                    } else if (changeY < 0) {
                        if (-changeY > touchSlop) {
                            setExpanded(false);
                        }
                    }
                }
                break;
        }
    }

    private void initScroller(Context context) {
        scroller = new Scroller(context);
    }

    /**
     * Content is added before the title bar, so the bar is the later child and draws over the
     * content. Existing children are not removed here; BaseFragment clears them first when it
     * reuses the layout.
     */
    public void setContent(TitleBar titleBar, View view) {
        this.titleBar = titleBar;
        this.contentView = view;
        addView(contentView);
        if(this.titleBar != null) {
            addView(this.titleBar);
        }
    }

    /**
     * Returns true only for the ACTION_UP that completes a back swipe. For example, a release
     * 200px right of the touch-down needs a vertical drift under 50px, a quarter of 200. goBack is
     * posted to the activity's handler rather than called here, so it runs after this dispatch has
     * returned.
     */
    public boolean handleFlipGesture(MotionEvent ev) {
        if (!flipPage) {
            return false;
        }
        int action = ev.getAction();
        float x = ev.getX();
        float y = ev.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                handled = false;
                downX = x;
                downY = y;
                return false;
            case MotionEvent.ACTION_UP:
                float changeX = x - downX;
                float changeY = y - downY;
                if (changeX > MIN_SWIPE_DISTANCE && Math.abs(changeY) < Math.abs(changeX) / 4 && !handled) {
                    Context context = getContext();
                    if (context instanceof BaseActivity) {
                        ((BaseActivity) context).getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                ((BaseActivity) context).goBack();
                            }
                        });
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * DOWN scrolls from titleBarHeight back to 0 and UP scrolls from 0 to titleBarHeight, each
     * over 500 ms; invalidate triggers the draw that calls computeScroll.
     */
    private void animateScroll() {
        if (scroller == null) {
            return;
        }
        switch (state) {
            case DOWN:
                scroller.startScroll(0, titleBarHeight, 0, -titleBarHeight, 500);
                break;
            case UP:
                scroller.startScroll(0, 0, 0, titleBarHeight, 500);
                atEdge = false;
                break;
        }

        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller == null) {
            return;
        }

        // Applies the current scroller offset and posts another invalidate until the scroller
        // finishes; reaching 0 during a DOWN animation marks atEdge.
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            if(state == DOWN && scroller.getCurrY() == 0) {
                atEdge = true;
            }
            postInvalidate();
        }
    }

    /**
     * Adds titleBarHeight to the content height while collapsed, or while a DOWN animation has not
     * reached the edge, so the content fills the space the scrolled-away bar leaves. With 1000px
     * total and a 100px bar, the content goes from 900 to 1000.
     */
    private int adjustForTitleBar(int h) {
        int adjusted = h;
        switch (state) {
            case DOWN:
                if (!atEdge) {
                    adjusted += titleBarHeight;
                }
                break;
            case UP:
                adjusted += titleBarHeight;
                break;
        }

        return adjusted;
    }

    /**
     * Same cases as adjustForTitleBar; onLayout adds this value to the content bottom, so the
     * extra measured height lies below this view's own bottom edge.
     */
    private int getVisibleOffset() {
        int offset = 0;
        switch (state) {
            case DOWN:
                if (!atEdge) {
                    offset = titleBarHeight;
                }
                break;
            case UP:
                offset = titleBarHeight;
                break;
        }

        return offset;
    }

    /**
     * Does nothing without a title bar or when already in the requested state; otherwise it
     * animates, re-measures and notifies the listener if one is set.
     */
    private void setExpanded(boolean visible) {
        if (titleBar == null) {
            return;
        }
        if (visible && state != DOWN) {
            state = DOWN;
            animateScroll();
            requestLayout();
            if (null != listener)
                listener.onExpanded();
        } else if (!visible && state != UP) {
            state = UP;
            animateScroll();
            requestLayout();
            if (null != listener)
                listener.onCollapsed();
        }
    }

    /**
     * Swipe tracking sees every event before the children do, and a consumed back swipe keeps that
     * ACTION_UP from the children. An exception thrown by child dispatch is printed and the event
     * is reported as unhandled.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (swipeEnabled) {
            handleSwipe(ev);
        }

        boolean handled = handleFlipGesture(ev);
        if(handled) {
            return handled;
        } else {
            try {
                return super.dispatchTouchEvent(ev);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    /**
     * Consuming every event that reaches this view lets it claim ACTION_DOWN when no child does,
     * so the later events of that gesture still arrive through dispatchTouchEvent.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    private float downRawY = 0;
    private float downRawX = 0;

    /**
     * Methods.dpToPx(20) pixels; handleSwipe needs three of these for a downward drag and one for
     * an upward drag.
     */
    private int touchSlop = Methods.dpToPx(20);

    /**
     * Its own size is taken straight from both specs whatever their mode. The bar gets the exact
     * width and at most the full height; the content gets exactly the height that remains,
     * extended when swiping is enabled.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int totalWidth = MeasureSpec.getSize(widthMeasureSpec);
        int totalHeight = MeasureSpec.getSize(heightMeasureSpec);

        int contentHeight = totalHeight;
        if (titleBar != null && titleBar.getVisibility()!= View.GONE) {
            titleBar.measure(MeasureSpec.makeMeasureSpec(totalWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(totalHeight, MeasureSpec.AT_MOST));
            contentHeight = totalHeight - titleBar.getMeasuredHeight();
            titleBarHeight = titleBar.getMeasuredHeight();
            if (swipeEnabled) {
                contentHeight = adjustForTitleBar(contentHeight);
            }
        }
        if (contentView != null) {
            contentView.measure(MeasureSpec.makeMeasureSpec(totalWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
        }

        setMeasuredDimension(totalWidth, totalHeight);
    }

    /**
     * The content top equals the bar's measured height (height minus titleBarBottom), or 0 when
     * the bar is absent or GONE, and its bottom lies offset pixels below this view. The bar is
     * laid out last, at the top.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        // The updated height of the content view
        int titleBarBottom = height;
        if (titleBar != null) {
            if(titleBar.getVisibility() != View.GONE) {
                titleBarBottom = height - titleBar.getMeasuredHeight();
            }
        }

        if (contentView != null) {
            int offset = swipeEnabled ? getVisibleOffset() : 0;
            if (contentView != null) {
                contentView.layout(0, height - titleBarBottom, width, height + offset);
            }
        }

        if (titleBar != null) {
            if(titleBar.getVisibility() != View.GONE) {
                titleBar.layout(0, 0, width, titleBar.getMeasuredHeight());
            }
        }

    }
    public static interface TitleBarListener {
        public void onExpanded();
        public void onCollapsed();
    }

    private TitleBarListener listener;

    /**
     * GONE rather than INVISIBLE, so onMeasure and onLayout give the bar's space to the content.
     */
    public void setTitleBarVisible(boolean visible){
        if (null != titleBar) {
            if (visible) {
                titleBar.setVisibility(View.VISIBLE);
            } else {
                titleBar.setVisibility(View.GONE);
            }
            requestLayout();
        }
    }

    public void setFlipPage(boolean flipPage) {
        this.flipPage = flipPage;
    }
}

/*
 * Slides a RecyclerView that sits under a calendar in a CoordinatorLayout, moving its top between
 * initialOffset and minOffset. initialOffset is five day-cell heights, and minOffset is that minus
 * the calendar's movable distance; both are computed once, in onLayoutChild. Vertical nested
 * pre-scrolls move the list inside that range and consume the distance moved. When the finger
 * lifts, a Scroller animation snaps the list to one end, judged by a 60px threshold from the end
 * it started at. The static expanded flag is shared by every instance.
 */
package com.meltavex.estate.android.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.widget.calendarview.calendar.CalendarView;

public class EventListBehavior extends CoordinatorLayout.Behavior<RecyclerView> {
    //目前RecyclerView是否打开的标识符
    public static boolean expanded = false;
    private final String tag = "EventListBehavior";
    //触发打开或关闭的事件的临界值，当RecyClerView上划或下滑距离超过这个值时就触发打开或关闭动画，否则就回到初始状态
    private final int swipeThreshold = 60;
    //RecyclerView的初始化位置
    private int initialOffset = -1;
    //RecyclerView的最小的位置
    private int minOffset = -1;
    //RecyclerView当前的高度位置
    private int currentOffset;
    // Scroller of the snap animation started last, or null.
    private Scroller animScroller;

    public EventListBehavior() {
    }

    //此扩展构造方法必须有
    public EventListBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //此方法的返回值用于告知系统是否要处理这个滑动事件
    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, RecyclerView child, View directTargetChild, View target, int nestedScrollAxes) {
        // Only vertical nested scrolls whose direct target child is the RecyclerView itself are
        // taken.
        boolean start = (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0
                && child == directTargetChild;
        // A new drag stops any snap animation still running.
        if (start && animScroller != null) {
            // Finishing the scroller makes the pending snap Runnable's computeScrollOffset return
            // false, so that animation stops reposting and does not fight the finger.
            animScroller.forceFinished(true);
        }
        return start;
    }

    //在CoordinatorLayout的测量布局时控制自身的测量布局，将自身描述为一个撑满CoordinatorLayout内剩余区域的view
    @Override
    public boolean onMeasureChild(CoordinatorLayout parent, RecyclerView child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        //先获得 fabCalendar，从剩余高度中再减去其高度的六分之一
        LinearLayout fabCalendar = getCalendarView(parent);
        // Example: a 1000px spec with 0 used and a 600px calendar gives 1000 - 0 - 100 = 900px,
        // exact. Before the calendar's first layout its height is 0, so the list gets the whole
        // remainder.
        int rvHeight = View.MeasureSpec.getSize(parentHeightMeasureSpec) - heightUsed - fabCalendar.getHeight() / 6;
        //调用RecyclerView的measure方法按计算出的高度重新测量
        child.measure(parentWidthMeasureSpec, View.MeasureSpec.makeMeasureSpec(rvHeight, View.MeasureSpec.EXACTLY));

        return true;
    }

    //RecyClerView每抬起之后就都会触发onStopNestedScroll() 然后在这个方法中就可以实现具体的动画。
    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, RecyclerView child, View target) {
        super.onStopNestedScroll(coordinatorLayout, child, target);
        Log.d(tag, "stopScroll getTop = " + child.getTop());
        // Example with initialOffset 500 and minOffset 200: an open list dragged up to 420 has
        // moved 80px, over 60, so it closes in 200 ms; stopped at 460, it has moved only 40px and
        // returns open in 80 ms.
        if (expanded) {
            //如果是打开的状态，上划超过临界值就关闭RecyClerView，否则回到打开的位置
            if (initialOffset - currentOffset > swipeThreshold) {
                animateTo(coordinatorLayout, child, minOffset, 200);
            } else {
                animateTo(coordinatorLayout, child, initialOffset, 80);
            }
        } else {
            //反之，如果是关闭的状态，那么只有在超过触发动画的临界值的时候才成功打开动画，其他情况一律关闭动画
            if (currentOffset - minOffset > swipeThreshold) {
                // Closed example with minOffset 200: stopping at 270 is 70px down, so the list
                // opens in 200 ms; stopping at 250 drops it back in 80 ms.
                animateTo(coordinatorLayout, child, initialOffset, 200);
            } else {
                animateTo(coordinatorLayout, child, minOffset, 80);
            }
        }
    }

    //更新当前currentOffset的值，同时对expanded值进行关联，当RecyclerView的高度固定在打开或者关闭状态，那么就赋值对应的expanded状态。
    private void updateOffset(int offset) {
        currentOffset = offset;
        // Positions between the ends leave expanded unchanged, so onStopNestedScroll judges the
        // drag by the state held when the drag began.
        if (currentOffset == initialOffset) {
            expanded = true;
        } else if (currentOffset == minOffset) {
            expanded = false;
        }
    }

    //这个方法根据传入的参数对高度进行改变
    private void animateTo(CoordinatorLayout parent, RecyclerView child, int offset, int duration) {
        // An earlier animation is stopped by finishing its scroller; each keeps reposting itself
        // until its own scroller finishes.
        if (animScroller != null) {
            animScroller.forceFinished(true);
        }
        Context context = parent.getContext();
        final Scroller scroller = new Scroller(context);
        animScroller = scroller;
        // Animates y from currentOffset to offset; the duration is in milliseconds.
        scroller.startScroll(0, currentOffset, 0, offset - currentOffset, duration);
        ViewCompat.postOnAnimation(child, new Runnable() {
            @Override
            public void run() {
                //滚动结束后不再继续
                if (!scroller.computeScrollOffset()) {
                    return;
                }
                //在代码块内就可以将回到初始位置所需要的滑动偏移量进行 Top 重新赋值
                int diff = scroller.getCurrY() - child.getTop();
                child.offsetTopAndBottom(diff);
                updateOffset(child.getTop());
                parent.dispatchDependentViewsChanged(child);
                // 在偏移结束后重新调用此方法直到回到初始位置
                ViewCompat.postOnAnimation(child, this);
            }
        });
    }

    private CalendarView getCalendarView(CoordinatorLayout parent) {
        // The cast has no check: child 0 must be a CalendarView, or this throws
        // ClassCastException.
        return (CalendarView) parent.getChildAt(0);
    }

    //在 Layout布局时触发
    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, RecyclerView child, int layoutDirection) {
        //先由CoordinatorLayout对child进行布局
        parent.onLayoutChild(child, layoutDirection);
        //如果日历已完成布局且没有被赋值过initialOffset值，则计算RecyclerView的初始位置和最小位置，并偏移到初始位置
        if (getCalendarView(parent).getBottom() > 0 && initialOffset == -1) {
            // A positive calendar bottom means the calendar is laid out, and -1 marks offsets not
            // yet computed, so this runs once. Example: a 100px day cell gives initialOffset 500,
            // and a movable distance of 300 gives minOffset 200. Later layouts reapply
            // currentOffset, because the parent places the child afresh.
            Context context = EstateApplication.getContext();
            //初始位置为五行日期格子的高度
            initialOffset = (int) (context.getResources().getDimension(R.dimen.day_cell_height) * 5);
            //最小位置为初始位置减去日历的可移动距离
            minOffset = initialOffset - getCalendarView(parent).getWholeMovableDistance();
            child.offsetTopAndBottom(initialOffset);
            updateOffset(initialOffset);
        } else if (initialOffset != -1) {
            //已经计算过初始位置，这里直接按当前位置重新偏移
            child.offsetTopAndBottom(currentOffset);
        }

        Log.d(tag, "mInitialOffset = " + initialOffset + " mMinOffset = " + minOffset);
        return true;
    }

    //此方法会在滑动之前被触发
    //dx 和 dy 表示滑动方向得 x 和 y 轴分量。
    //主要通过 Dy 来获取RecyClerView滑动的变化量
    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, RecyclerView child, View target, int dx, int dy, int[] consumed) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);
        // RecyclerView的顶部位置要在最小位置与初始位置之间
        if (child.getTop() <= initialOffset && child.getTop() >= minOffset) {
            // Applies -dy clamped to the range and reports the pixels used. Example: top 300,
            // range 200 to 500, dy 150 aims at 150 and clamps to 200; the list moves -100 and 100
            // is consumed, so the leftover 50 is left for the RecyclerView to scroll.
            consumed[1] = MoveUtil.offsetViewClamped(child, dy, minOffset, initialOffset);
            updateOffset(child.getTop());
        }
    }


    //RecyclerView 滑动过程中会被触发
    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, RecyclerView child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);

    }
}

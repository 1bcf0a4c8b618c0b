package com.meltavex.estate.android.view.pullToZoomView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PullToZoomListViewExTest {

    private static MotionEvent event(int action, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, 50, y, 0);
    }

    @Test
    public void pullAtTheTopZoomsAndReleaseEndsIt() {
        Context context = RuntimeEnvironment.getApplication();
        PullToZoomListViewEx view = new PullToZoomListViewEx(context);
        ListView list = view.getPullRootView();
        view.setHeaderLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 300));
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new String[]{"a", "b"}));
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 800);
        // Two blank header rows (the spacer and the content header) come before the items.
        assertEquals(4, list.getCount());
        assertEquals(300, list.getChildAt(0).getHeight());

        final List<Integer> zooms = new ArrayList<>();
        final int[] ends = {0};
        view.setOnPullZoomListener(new PullToZoomListViewEx.OnPullZoomListener() {
            @Override
            public void onPullZooming(int newScrollValue) {
                zooms.add(newScrollValue);
            }

            @Override
            public void onPullZoomEnd() {
                ends[0]++;
            }
        });
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 100));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 160));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 260));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 260));

        assertTrue(zooms.size() > 0);
        // Half of the travel past the point where the pull was taken over.
        assertEquals(50, (int) zooms.get(zooms.size() - 1));
        assertEquals(1, ends[0]);
    }

    @Test
    public void aListChildFromTheLayoutIsTheRootAndHeaderViewsReplaceEachOther() {
        Context context = RuntimeEnvironment.getApplication();
        PullToZoomListViewEx view = new PullToZoomListViewEx(context);
        ExpandableListView expandable = new ExpandableListView(context);
        view.addView(expandable);
        assertEquals(expandable, view.getPullRootView());

        View approved = new View(context);
        View empty = new View(context);
        view.setHeaderView(approved);
        view.setHeaderView(empty);
        assertEquals(null, approved.getParent());
        assertTrue(empty.getParent() != null);
        view.removeHeaderView();
        assertEquals(null, empty.getParent());
    }
}

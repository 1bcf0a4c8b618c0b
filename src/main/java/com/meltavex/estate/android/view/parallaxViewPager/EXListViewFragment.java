package com.meltavex.estate.android.view.parallaxViewPager;

import android.widget.AbsListView;
import android.widget.ExpandableListView;

import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.view.pullToZoomView.PullToZoomListViewEx;

/**
 * A page of ParallaxViewPagerBaseActivity holding an ExpandableListView inside a
 * PullToZoomListViewEx: its scroll moves the activity's header and its pull zooms it.
 * listOffset, set in initOffset, is the height of the header once scrolled away.
 */
public abstract class EXListViewFragment extends BaseFragment implements ParallaxViewPagerBaseActivity.ScrollablePage {
    protected ExpandableListView expandableListView;
    protected PullToZoomListViewEx pullToZoomListView;
    protected int listOffset;
    protected int pagePosition;

    public void initOffset() {
    }

    public void initHeaderView() {
        initOffset();
        if (getHostActivity() instanceof ParallaxViewPagerBaseActivity) {
            pullToZoomListView.setOnPullZoomListener(((ParallaxViewPagerBaseActivity) getHostActivity()).createPullZoomListener());
        }
    }

    public void initScrollListener() {
        expandableListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (getHostActivity() instanceof ParallaxViewPagerBaseActivity) {
                    ((ParallaxViewPagerBaseActivity) getHostActivity()).onPageScroll(pagePosition, view);
                }
            }
        });
    }

    @Override
    public void adjustScroll(int scrollHeight) {
        // With the header scrolled away and this list already past its blank row, it stays put.
        if (expandableListView == null || (scrollHeight <= listOffset && expandableListView.getFirstVisiblePosition() >= 1)) {
            return;
        }
        expandableListView.setSelectionFromTop(1, scrollHeight);
    }
}

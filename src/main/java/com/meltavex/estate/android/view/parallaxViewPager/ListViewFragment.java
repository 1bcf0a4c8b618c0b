package com.meltavex.estate.android.view.parallaxViewPager;

import android.widget.AbsListView;
import android.widget.ListView;

import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.view.pullToZoomView.PullToZoomListViewEx;

/**
 * A page of ParallaxViewPagerBaseActivity holding a ListView whose first row is a blank header:
 * its scroll moves the activity's header and, inside a PullToZoomListViewEx, its pull zooms it.
 * headerHeight, set in computeHeaderHeight, is the height of the header once scrolled away.
 */
public abstract class ListViewFragment extends BaseFragment implements ParallaxViewPagerBaseActivity.ScrollablePage {
    protected ListView listView;
    protected PullToZoomListViewEx pullToZoomListView;
    protected int headerHeight;
    protected int position;
    protected int itemLimit;
    protected boolean initialized;

    public void setItemLimit() {
    }

    public void computeHeaderHeight() {
    }

    public void setupListView() {
        setItemLimit();
        computeHeaderHeight();
        if (pullToZoomListView != null && getHostActivity() instanceof ParallaxViewPagerBaseActivity) {
            pullToZoomListView.setOnPullZoomListener(((ParallaxViewPagerBaseActivity) getHostActivity()).createPullZoomListener());
        }
    }

    public void setupListListener() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (getHostActivity() instanceof ParallaxViewPagerBaseActivity) {
                    ((ParallaxViewPagerBaseActivity) getHostActivity()).onPageScroll(position, view);
                }
            }
        });
        initialized = true;
    }

    /** Called once the list has its header and adapter. */
    public void onListViewReady() {
        setupListView();
        setupListListener();
    }

    @Override
    public void adjustScroll(int scrollHeight) {
        // With the header scrolled away and this list already past its blank row, it stays put.
        if (!initialized || (scrollHeight <= headerHeight && listView.getFirstVisiblePosition() >= 1)) {
            return;
        }
        listView.setSelectionFromTop(1, scrollHeight);
    }
}

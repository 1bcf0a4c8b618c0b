package com.meltavex.estate.android.view.parallaxViewPager;

import android.view.View;
import android.widget.AbsListView;

import androidx.viewpager.widget.ViewPager;

import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.view.CustomViewPager;
import com.meltavex.estate.android.view.pullToZoomView.PullToZoomListViewEx;

/**
 * An activity with a header over a pager of list pages. The list of the current page scrolls the
 * header (onHeaderScroll), pulling that list down at its top zooms the header (onHeaderZoom) and
 * releasing the pull ends in onSmoothScrollToTop. On a page change the new page's list is lined up
 * with the header where it stands.
 */
public abstract class ParallaxViewPagerBaseActivity extends BaseActivity {

    /** A page whose content can be lined up under the header. */
    public interface ScrollablePage {
        void adjustScroll(int scrollHeight);
    }

    protected View headerView;
    protected int headerHeight;
    protected int minHeaderHeight;
    protected int minHeaderTranslation;
    protected int offscreenLimit;
    protected ParallaxFragmentPagerAdapter pagerAdapter;
    protected CustomViewPager viewPager;

    protected abstract void initDimensions();

    protected abstract void setupViewPager();

    protected abstract void onHeaderScroll(int scrollY);

    protected abstract void onSmoothScrollToTop();

    protected abstract void onHeaderZoom(int scrollY);

    protected ViewPager.OnPageChangeListener createPageChangeListener() {
        return new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Object page = pagerAdapter.getFragmentCache().getFragment(position);
                if (page instanceof ScrollablePage && headerView != null) {
                    ((ScrollablePage) page).adjustScroll((int) (headerView.getHeight() + headerView.getTranslationY()));
                }
            }
        };
    }

    /** The scroll of the list on page pagePosition moves the header, when that page is shown. */
    void onPageScroll(int pagePosition, AbsListView list) {
        if (list.getChildCount() == 0) {
            return;
        }
        // Row 0 is the blank header row: while it shows, its top is the scroll; past it the header
        // is scrolled away as far as it goes.
        onPageScroll(pagePosition, list.getFirstVisiblePosition() == 0 ? -list.getChildAt(0).getTop() : headerHeight);
    }

    public void onPageScroll(int pagePosition, int scrollY) {
        if (viewPager != null && viewPager.getCurrentItem() == pagePosition) {
            onHeaderScroll(scrollY);
        }
    }

    public PullToZoomListViewEx.OnPullZoomListener createPullZoomListener() {
        return new PullToZoomListViewEx.OnPullZoomListener() {
            @Override
            public void onPullZooming(int newScrollValue) {
                onHeaderZoom(newScrollValue);
            }

            @Override
            public void onPullZoomEnd() {
                onSmoothScrollToTop();
            }
        };
    }
}

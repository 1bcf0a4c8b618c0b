package com.meltavex.estate.android.photo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.meltavex.estate.android.ui.base.RenrenBaseViewPager;

/**
 * Pager of zoomable photos. A lone photo is never swiped, a pinch on the shown photo stays with the
 * photo, and a zoomed photo keeps sideways drags while it can still pan (through the photo's
 * canScrollHorizontally). When another page is selected, the photos of the other pages go back to
 * their fitted size.
 */
public class RenrenPhotoViewPager extends RenrenBaseViewPager {
    private int pagerCount;
    private int currentIndex;

    public RenrenPhotoViewPager(Context context) {
        super(context);
    }

    public RenrenPhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setpagerCount(int count) {
        this.pagerCount = count;
    }

    public void setCurrentIndex(int index) {
        if (index == currentIndex) {
            return;
        }
        currentIndex = index;
        // Page i lies at i page widths from the start, so the selected page is the child there.
        int pageLeft = getPaddingLeft() + index * (getMeasuredWidth() - getPaddingLeft() - getPaddingRight() + getPageMargin());
        for (int i = 0; i < getChildCount(); i++) {
            View page = getChildAt(i);
            if (page.getLeft() != pageLeft) {
                resetPhotos(page);
            }
        }
    }

    private static void resetPhotos(View view) {
        if (view instanceof RenrenPhotoBaseView) {
            ((RenrenPhotoBaseView) view).resetScale();
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                resetPhotos(group.getChildAt(i));
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (pagerCount <= 1) {
            return false;
        }
        if (getAdapter() instanceof RenrenPhotoBasePagerAdapter) {
            RenrenPhotoBaseView photo = ((RenrenPhotoBasePagerAdapter) getAdapter()).getPrimaryPhotoView();
            if (photo != null && photo.isScaling()) {
                return false;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }
}

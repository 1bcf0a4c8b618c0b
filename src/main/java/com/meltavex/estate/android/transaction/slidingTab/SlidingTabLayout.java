package com.meltavex.estate.android.transaction.slidingTab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A strip of equal-width tabs, one per page of a ViewPager, with an indicator line under the tab
 * that slides along as the pages are swiped. Tapping a tab shows its page. Tabs come from the
 * adapter when it is a CustomTabProvider, else they are its page titles.
 */
public class SlidingTabLayout extends LinearLayout {

    public interface CustomTabProvider {
        View createTabView(ViewGroup parent, int position);

        void onTabSelected(View tab, int position);

        void onTabUnselected(View tab, int position);
    }

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener delegateListener;
    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;
    private int selectedPosition;
    private float selectionOffset;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        indicatorHeight = Math.round(3 * getResources().getDisplayMetrics().density);
        indicatorPaint.setColor(0xFF2196F3);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        delegateListener = listener;
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab;
            if (adapter instanceof CustomTabProvider) {
                tab = ((CustomTabProvider) adapter).createTabView(this, i);
            } else {
                TextView text = new TextView(getContext());
                text.setGravity(Gravity.CENTER);
                text.setText(adapter.getPageTitle(i));
                tab = text;
            }
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                selectedPosition = position;
                selectionOffset = positionOffset;
                invalidate();
                if (delegateListener != null) {
                    delegateListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
                if (delegateListener != null) {
                    delegateListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (delegateListener != null) {
                    delegateListener.onPageScrollStateChanged(state);
                }
            }
        });
        selectTab(pager.getCurrentItem());
    }

    private void selectTab(int position) {
        selectedPosition = position;
        selectionOffset = 0f;
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < getChildCount(); i++) {
            View tab = getChildAt(i);
            tab.setSelected(i == position);
            if (adapter instanceof CustomTabProvider) {
                if (i == position) {
                    ((CustomTabProvider) adapter).onTabSelected(tab, i);
                } else {
                    ((CustomTabProvider) adapter).onTabUnselected(tab, i);
                }
            }
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (getChildCount() == 0) {
            return;
        }
        View tab = getChildAt(Math.min(selectedPosition, getChildCount() - 1));
        float left = tab.getLeft() + selectionOffset * tab.getWidth();
        canvas.drawRect(left, getHeight() - indicatorHeight, left + tab.getWidth(), getHeight(), indicatorPaint);
    }
}

/*
 * Supplies a fixed list of prebuilt page views to a ViewPager. Each view serves as its own page
 * key, so isViewFromObject matches by identity, and destroyItem only detaches a view while keeping
 * it in the list for reuse. A null list reports zero pages.
 */
package com.meltavex.estate.android.newfeatures;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class NewFeatureAdapter extends PagerAdapter {
    private List<View> pages;

    public NewFeatureAdapter(List<View> pageList) {
        this.pages = pageList;
    }

    @Override
    public void destroyItem(ViewGroup v, int position, Object o) {
        v.removeView(this.pages.get(position));
    }

    @Override
    public int getCount() {
        if (this.pages != null) {
            return this.pages.size();
        }
        return 0;
    }

    @Override
    public Object instantiateItem(ViewGroup v, int position) {
        v.addView(this.pages.get(position), 0);
        return this.pages.get(position);
    }

    @Override
    public boolean isViewFromObject(View v, Object o) {
        return v == o;
    }
}

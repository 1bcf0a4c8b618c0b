package com.meltavex.estate.android.view.parallaxViewPager;

import android.util.SparseArray;
import android.view.ViewGroup;

import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.base.fragment.RRFragmentAdapter;

/**
 * Pager adapter for a fixed number of BaseFragment pages that keeps the pages it has built, by
 * position, and passes the activity's pause, stop and destroy on to them.
 */
public abstract class ParallaxFragmentPagerAdapter extends RRFragmentAdapter {

    public static class FragmentCache {
        private final SparseArray<BaseFragment> fragments = new SparseArray<BaseFragment>();

        public BaseFragment getFragment(int position) {
            return fragments.get(position);
        }
    }

    private final int count;
    private final FragmentCache fragmentCache = new FragmentCache();

    public ParallaxFragmentPagerAdapter(BaseActivity activity, int count) {
        super(activity);
        this.count = count;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object fragment = super.instantiateItem(container, position);
        fragmentCache.fragments.put(position, (BaseFragment) fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        fragmentCache.fragments.remove(position);
    }

    public FragmentCache getFragmentCache() {
        return fragmentCache;
    }

    public void onActivityPause() {
        pauseCurrent();
    }

    public void onActivityStop() {
        stopCurrent();
    }

    public void onActivityDestroy() {
        destroyAll();
    }
}

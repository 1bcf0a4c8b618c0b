/*
 * Lets a ViewPager show BaseFragment pages outside any FragmentManager stack, moving each page's
 * lifecycle through numeric changeState calls. instantiateItem builds a page from getItem and
 * records it in liveFragments, setPrimaryItem shifts the state of the old and the new selected
 * page, and destroyItem tears a page down and forgets it. Pages get no saved state, and saveState
 * and restoreState keep nothing across recreation.
 */
package com.meltavex.estate.android.ui.base.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.meltavex.estate.android.ui.base.BaseActivity;

import java.util.HashSet;
import java.util.Set;

public abstract class RRFragmentAdapter extends PagerAdapter {
	
	private BaseActivity activity;
	private LayoutInflater inflater = null;
	
	private FragmentHostInterface hostInterface = null;
	
	private BaseFragment currentFragment = null;
	
	private boolean initialized = false;
	
	/**
	 * Created on the first instantiateItem; destroyAll does nothing before then.
	 */
	private Set<BaseFragment> liveFragments = null;
	
	public RRFragmentAdapter(BaseActivity a) {
		super();
		
		activity = a;
		
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// The host given to pages exposes only the activity and its resources.
		hostInterface = new FragmentHostInterface() {
			
			@Override
			public Resources getHostResources() {
				return activity.getResources();
			}
			
			@Override
			public BaseActivity getHostActivity() {
				return activity;
			}
		};
	}
	
	public void destroyAll() {
		if (liveFragments != null) {
			for (BaseFragment f : liveFragments) {
				f.changeState(6);
			}
		}
	}
	
	public void pauseCurrent() {
		if (currentFragment != null) {
			currentFragment.changeState(4);
		}
	}
	
	public void stopCurrent() {
		if (currentFragment != null) {
			currentFragment.changeState(5);
		}
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		BaseFragment target = (BaseFragment)object;
		target.changeState(5);
		container.removeView(target.rootView);
		target.onDestroyView();
		target.changeState(6);
		// host is cleared before onDetach, so onDetach runs with a null host.
		target.host = null;
		target.onDetach();
		
		if (liveFragments != null) {
			liveFragments.remove(target);
		}
	}

	public abstract BaseFragment getItem(int position);

	@Override
	public void finishUpdate(ViewGroup container) {

	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		BaseFragment target = getItem(position);
		
		target.host = hostInterface;
		target.onAttach();
		target.onEnterCreated(null);
		
		// The page is built with a null saved state, and its view is added to the pager before
		// onViewCreated runs.
		View view = target.createContentView(inflater, container, null);
		
		target.rootView = view;
		
		container.addView(view);
		
		target.onViewCreated(view, null);
		
		if (liveFragments == null) {
			liveFragments = new HashSet<BaseFragment>();
		}
		
		liveFragments.add(target);
		
		return target;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Matches on the rootView set in instantiateItem.
		return ((BaseFragment)object).rootView == view;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(ViewGroup container) {
		
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		BaseFragment target = (BaseFragment)object;
		// ViewPager calls this repeatedly; the identity check acts only when the selected page
		// changes, moving the old page to 5 and the new one to 3.
		if (currentFragment != target) {
			if (currentFragment != null) {
				currentFragment.changeState(5);
			}
			
			currentFragment = target;
			currentFragment.changeState(3);
			currentFragment.ensureStarted();
		}
	}
}

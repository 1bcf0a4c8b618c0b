/*
 * Wraps a FragmentManager so that each stack change takes the manager's lock first and commits
 * afterwards. Both pop methods refuse to remove the last remaining fragment and return false in
 * that case. addFragment targets R.id.container and addFragmentTo a given container; both pass
 * through showFragment, which reuses a matching stacked fragment or creates a new one by
 * reflection.
 */
package com.meltavex.estate.android.ui.base.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.meltavex.estate.android.R;

import java.util.HashMap;
import java.util.List;

public class FragmentHelper {

	private FragmentManager fragmentManager;
	public FragmentHelper(FragmentManager fragmentManager) {
		this.fragmentManager = fragmentManager;
	}

	public int getStackSize() {
		return fragmentManager.getStackSize();
	}

	public boolean popFragment() {
        Log.d("FragmentHelper", "pop Stack Size " + fragmentManager.getStackSize());
        if (fragmentManager.getStackSize() == 1) {
            // back to main layout
            return false;
        }

        // Lock before changing the stack; commit applies the pop.
        fragmentManager.waitForLock();
        fragmentManager.pop();
        fragmentManager.commit();

        return true;
	}

	public boolean popFragmentWithResult(int requestCode, int resultCode, Intent data) {
        Log.d("FragmentHelper", "pop Stack Size " + fragmentManager.getStackSize());
        if (fragmentManager.getStackSize() == 1) {
            // back to main layout
            return false;
        }

        fragmentManager.waitForLock();
        fragmentManager.popWithResult(requestCode, resultCode, data);
        fragmentManager.commit();

        return true;
	}


	public void addFragment(Class<? extends BaseFragment> fragmentClass, Bundle bundle, HashMap<String, Object> extras) {
		addFragmentTo(fragmentClass, bundle, extras, R.id.container);
	}


	public  void addFragmentTo(Class<? extends BaseFragment> fragmentClass,
			Bundle bundle, HashMap<String, Object> extras, int containerId) {
		// A request code of -1 marks the fragment as not awaiting a result, which keeps it
		// eligible for reuse.
		showFragment(fragmentClass, bundle, extras, containerId,-1);
	}
	
	
	public void showFragment(Class<? extends BaseFragment> fragmentClass,
			Bundle bundle, HashMap<String, Object> extras, int containerId ,int requestCode) {
		boolean needSetArguments = false;
		List<BaseFragment> fragments = fragmentManager.findFragments(fragmentClass);
		BaseFragment fragment = null;
		// Reuse a stacked fragment without a request code whose arguments are unchanged
		if(fragments != null){
			for(BaseFragment f : fragments){
				// Fragments waiting for a result are never reused.
				if(f.requestCode > -1){
					continue;
				}
				if(!f.isArgumentsChanged(bundle)) {
					fragment = f;
					needSetArguments = true;
					break;
				}
			}
		}
		if (fragment == null) {
			try {
				// newInstance needs a public no-argument constructor on the fragment class.
				fragment = fragmentClass.newInstance();
				fragment.instanceFromClassName = true;
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			fragment.arguments = bundle;
		}
		fragmentManager.waitForLock();
		fragment.requestCode = requestCode;
		fragmentManager.add(containerId, fragment);
		fragmentManager.commitWithArgs(extras);
		// A reused fragment receives the new bundle only after the commit; a new one got it
		// through the field before being added.
		if (needSetArguments) {
			fragment.setArguments(bundle);
		}
	}

    public BaseFragment getCurrentFragment(){
        return fragmentManager.peekTop();
    }
	
	
}

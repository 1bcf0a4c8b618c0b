/*
 * Runs a tab container: subclasses register tab fragment classes with addTab from onTabsReady, and
 * switching to a tab pushes that tab's fragment onto a nested FragmentManager shown inside a
 * StackLayout this fragment builds as its own view. The nested manager and its FragmentHelper are
 * created in onEnterCreated, so every other method that uses them needs that call first. Tab
 * switches are posted to the host activity's handler; if another fragment covers this one when the
 * post runs, the index is kept in pendingIndex and replayed from onEnterStarted. The nested stack
 * is saved under a bundle key and restored with each fragment's parent link reset to this
 * instance, while transformAnimationType turns tab order into push or pop animations.
 */
package com.meltavex.estate.android.ui.base.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.ui.newui.StackLayout;
import com.meltavex.estate.android.utils.Methods;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;
import android.view.Gravity;
import android.view.animation.Animation;
import android.widget.FrameLayout;

public abstract class BaseTabFragment extends BaseFragment implements
		StackLayout.ViewAnimationSetListener {
	/**
	 * Shared by all instances: onCreateView gives the StackLayout this id and switchToTab adds tab
	 * fragments to the same id, which is how they land inside the layout.
	 */
	protected static int tabContainerId = R.id.tabfragment_container;

	/**
	 * Registration record for one tab; its fields are read back when the tab is switched to.
	 */
	public class TabFragmentInfo {
		Class<? extends BaseFragment> fragmentClass;
		Bundle args;
		HashMap<String, Object> extras;
	}

	protected StackLayout stackLayout;
	private int methodsCode;

	/**
	 * A tab's index is its position here; addTab only appends, so indices follow registration
	 * order.
	 */
	private List<TabFragmentInfo> tabInfos = new ArrayList<TabFragmentInfo>();

	private FragmentManager fragmentManager;

	private FragmentHelper fragmentHelper;

	/**
	 * The value -1 means no tab yet; previousIndex and currentIndex feed transformAnimationType,
	 * and pendingIndex holds a deferred switch.
	 */
	private int previousIndex = -1;
	private int currentIndex = -1;
	private int pendingIndex = -1;

	@Override
	protected void onViewStateRestored() {
		super.onViewStateRestored();
		// Every fragment in the nested stack, bottom to top, gets to apply its pending view state.
		Stack<BaseFragment> stack = fragmentManager.getStack();
		if (stack != null) {
			int size = stack.size();
			for (int index = 0; index < size; index++) {
				BaseFragment fragment = stack.get(index);
				if (fragment != null) {
					fragment.restorePendingViewState();
				}
			}
		}
	}

	@Override
	public void onEnterVisible() {
		super.onEnterVisible();
		fragmentManager.stopTop();
	}

	@Override
	protected void onSaveExtraState(Bundle outState) {
		super.onSaveExtraState(outState);
		Parcelable p = fragmentManager.saveState();
		if (p != null) {
			// Same key is read back in onRestoreExtraState; the two must stay in sync or the nested
			// stack is lost on recreation.
			outState.putParcelable("android:support:tabfragments", p);
		}
	}

	@Override
	public void onEnterStarted() {
		super.onEnterStarted();
		fragmentManager.destroyTop();
		// selectTab only posts the switch, so pendingIndex is cleared here before the posted check
		// runs; if the tab is still covered then, the runnable stores it again.
		if (pendingIndex != -1) {
			selectTab(pendingIndex);
			pendingIndex = -1;
		}
	}

	@Override
	public void onEnterActivityCreated() {
		super.onEnterActivityCreated();
		fragmentManager.resumeTop();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Subclasses register and select tabs here, once the StackLayout container exists.
		onTabsReady();
	}

	@Override
	public FragmentManager.AnimationType transformAnimationType(
			FragmentManager.AnimationType animationType) {
		// Example: previous 0 and current 2 give PUSH, previous 2 and current 1 give POP; NOTHING,
		// the first switch (previous -1) or a repeat of the same tab keep the given type.
		if (animationType != FragmentManager.AnimationType.NOTHING && previousIndex != -1
				&& currentIndex != -1 && previousIndex != currentIndex) {
			if (previousIndex < currentIndex) {
				return FragmentManager.AnimationType.PUSH;
			} else {
				return FragmentManager.AnimationType.POP;
			}
		}
		return animationType;
	}

	protected int addTab(Class<? extends BaseFragment> fragmentClass,
			Bundle bundle, HashMap<String, Object> extras) {
		TabFragmentInfo info = new TabFragmentInfo();
		info.fragmentClass = fragmentClass;
		info.args = bundle;
		info.extras = extras;
		tabInfos.add(info);
		// Returns the new tab's index, so the third call returns 2.
		return tabInfos.size() - 1;
	}

	protected abstract void onTabsReady();

	 public void setScrollEnabled(boolean enabled) {
	        stackLayout.setAnimationEnabled(enabled);
	    }
	 
	protected void updateActivityTag(int currentTabIndex) {
		// Stores the simple class name of the nested stack's top fragment in a static field of
		// BaseActivity; the index argument is not read.
		BaseActivity.currentFragmentName =  fragmentManager.peekTop().getClass().getSimpleName();
		
	}

	public BaseFragment getCurrentFragment() {
		return fragmentManager.peekTop();
	}

	
	public void selectTab(int index) {
		selectTabWithArgs(index, null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		fragmentManager.dispatchActivityResult(requestCode, resultCode, data);
	}

	public void selectTabWithArgs(int index, Bundle args) {
		switchToTab(index, args, false);
	}

	public void switchToTab(final int index, final Bundle args,
			final boolean forceUpdate) {
		// Out-of-range indices, including any index before a tab is registered, are ignored.
		if (index < 0 || index >= tabInfos.size()) {
			return;
		}

		// currentIndex changes only inside the posted runnable, so two quick calls for the same
		// new tab both post a switch.
		if (forceUpdate || currentIndex != index) {
			getHostActivity().getHandler().post(new Runnable() {
				@SuppressWarnings("unused")
				@Override
				public void run() {
					// While another fragment is on top, remember the tab and switch on resume
					FragmentManager fm = getHostActivity()
							.getActiveFragmentManager();
					BaseFragment top = null;
					// Compares against the host's active manager, not the nested one: any other
					// fragment on top there defers the switch.
					if (fm != null && (top = fm.peekTop()) != null
							&& top != BaseTabFragment.this) {
						pendingIndex = index;
						return;
					}

					previousIndex = currentIndex;
					currentIndex = index;
					TabFragmentInfo info = tabInfos.get(index);

					// Explicit args win; otherwise the stored bundle is used, or a new empty one.
					// The stored bundle object itself then receives the title bar flag below.
					Bundle argsBundle = info.args;
					if (args != null) {
						argsBundle = args;
					} else {
						if (argsBundle == null) {
							argsBundle = new Bundle();
						}
					}

					Log.i("BaseTabFragment", "currentIndex:" + currentIndex + " bundle: " + argsBundle.toString());

					argsBundle.putBoolean("args_bool_show_titlebar", false);
					fragmentHelper.addFragmentTo(info.fragmentClass,
							argsBundle, info.extras, tabContainerId);
					// Links the freshly added top fragment back to this tab host;
					// onRestoreExtraState sets the same link after recreation.
					fragmentManager.peekTop().parentFragment = BaseTabFragment.this;
					updateActivityTag(currentIndex);
				}
			});
		}
	}

	@Override
	public void onEnterCreated(Bundle savedInstanceState) {
		super.onEnterCreated(savedInstanceState);
		fragmentManager = new FragmentManager(savedInstanceState,
				getHostActivity());
		fragmentHelper = new FragmentHelper(fragmentManager);

		methodsCode = Methods.dpToPx(83);
	}

	@Override
	protected View onCreateView(LayoutInflater inflater,
			ViewGroup viewGroup, Bundle bundle) {
		// The layout fills its parent and animations start disabled via setScrollEnabled(false).
		stackLayout = new StackLayout(getHostActivity());
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		stackLayout.setLayoutParams(layoutParams);
		stackLayout.setViewAnimationSetListener(this);
		stackLayout.setId(tabContainerId);
		setScrollEnabled(false);
		return stackLayout;
	}

	@Override
	public void onEnterDestroyed() {
		super.onEnterDestroyed();

		fragmentManager.stopAll();
	}

	@Override
	public boolean onKeyEvent(int keyCode, KeyEvent event) {
		// Key events reach the nested stack first; only unhandled ones fall through to the base
		// handling.
		if (fragmentManager.dispatchKeyDown(keyCode, event)) {
			return true;
		}
		return super.onKeyEvent(keyCode, event);
	}

	@Override
	public void onEnterResumed() {
		super.onEnterResumed();

		fragmentManager.pauseTop();
	}

	@Override
	public void onRestoreExtraState(Bundle savedInstanceState) {
		super.onRestoreExtraState(savedInstanceState);
		if (savedInstanceState != null) {
			Parcelable p = savedInstanceState
					.getParcelable("android:support:tabfragments");
			fragmentManager.restoreState(p);

			// try update new parent fragment
			Stack<BaseFragment> stack = fragmentManager.getStack();
			if (stack != null) {
				int size = stack.size();
				for (int index = 0; index < size; index++) {
					BaseFragment fragment = stack.get(index);
					if (fragment != null) {
						fragment.parentFragment = this;
					}
				}
			}
		}
	}

    /**
     * At animation end, selects previousTab, deselects nextTab and pins the indicator to the right
     * edge through its gravity. All three views must be set beforehand, and the indicator's layout
     * params must be FrameLayout params for the cast.
     */
    static final class IndicatorRightListener implements Animation.AnimationListener {

        View nextTab;

        View previousTab;

        View indicator;

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            nextTab.setSelected(false);
            previousTab.setSelected(true);
            indicator.clearAnimation();
            FrameLayout.LayoutParams l = (FrameLayout.LayoutParams) indicator.getLayoutParams();
            l.gravity = Gravity.RIGHT;
            indicator.setLayoutParams(l);
        }
    }

    /**
     * Mirror of the right listener: selects nextTab, deselects previousTab and pins the indicator
     * to the left edge.
     */
    static final class IndicatorLeftListener implements Animation.AnimationListener {

        View nextTab;

        View previousTab;

        View indicator;

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            nextTab.setSelected(true);
            previousTab.setSelected(false);
            indicator.clearAnimation();
            FrameLayout.LayoutParams l = (FrameLayout.LayoutParams) indicator.getLayoutParams();
            l.gravity = Gravity.LEFT;
            indicator.setLayoutParams(l);
        }

    }
}

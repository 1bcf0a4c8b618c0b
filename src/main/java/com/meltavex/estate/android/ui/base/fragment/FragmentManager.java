/*
 * Keeps a stack of BaseFragment pages for one activity, building their views inside containers
 * found by id in the activity's window and calling their lifecycle callbacks. A change takes three
 * calls: waitForLock takes the committing flag, then add, addWithTag, pop, popWithResult or
 * refresh records a pending operation with its previous and current fragments, then commit runs
 * executePending on the main thread, which applies the operation and releases the flag. An op
 * method throws if another operation is still pending. saveState and restoreState turn the stack
 * into FragmentState records and back, then rebuild the top view through a refresh.
 */
package com.meltavex.estate.android.ui.base.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.ui.newui.StackLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.atomic.AtomicBoolean;

public class FragmentManager implements FragmentHostInterface{
	
	public interface AnimationRunningListener {
		public void onAnimationEnd();
	}
	
	/**
	 * Bottom to top; lastElement is the top page, and every dispatch method below targets it.
	 */
	private Stack<BaseFragment> fragmentStack = new Stack<BaseFragment>();
	
	private BaseActivity activity;
	
	/**
	 * Set by the op methods, then applied and reset to NOTHING at the end of executePending; an op
	 * method called before that reset throws.
	 */
	private OpType pendingOp = OpType.NOTHING;
	
	/**
	 * Bundle given at construction; every ADD passes this same bundle to the new fragment's create
	 * callbacks, not a state of its own.
	 */
	private Bundle savedArgs;
	
	/**
	 * The fragment leaving or being covered, and the fragment that ends on top, for the pending
	 * op; executePending reads both.
	 */
	private BaseFragment previousFragment;
	
	private BaseFragment currentFragment;
	
	/**
	 * True only when the last pop came through popWithResult; POP then delivers requestCode,
	 * resultCode and resultData.
	 */
	private boolean resultPending = false;
	
	private int requestCode;
	
	/**
	 * A plain pop leaves these unchanged, so POP can still pass an earlier resultCode and
	 * resultData together with the popped fragment's own request code.
	 */
	private int resultCode;
	
	private Intent resultData;
	
	private LayoutInflater inflater;
	
	/**
	 * The commit lock: waitForLock sets it, add, pop and refresh record nothing unless it is set,
	 * and executePending clears it when done.
	 */
	private AtomicBoolean committing = new AtomicBoolean(false);

	/** The commit a background thread posted to the main thread and that has not run yet. */
	private volatile Runnable postedCommit;

	public FragmentManager(Bundle handed, BaseActivity hostActivity) {
		super();
		
		savedArgs = handed;
		activity= hostActivity;
		
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	
	private boolean isOpPending() {
		return pendingOp !=  OpType.NOTHING;
	}
	
	// Sets the fragment's declared fields by name from the given map.
	public static void injectFields(BaseFragment target, HashMap<String, Object> extraArgs) {
		if (target == null || extraArgs == null) {
			return;
		}
		
		// getDeclaredField sees only fields declared on the runtime class itself, so a field
		// inherited from a superclass is reported as missing and skipped.
		Class<?> clazz = target.getClass();
		
		for (String key : extraArgs.keySet()) {
			try {
				Field f = clazz.getDeclaredField(key);
				f.setAccessible(true);
				// A value whose type does not fit the field makes Field.set throw
				// IllegalArgumentException, which is not caught here and leaves the method.
				f.set(target, extraArgs.get(key));
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Applies pendingOp to views and lifecycles; commitWithArgs always calls it on the main
	 * thread. It returns at once when the lock is not held, so a commit without waitForLock does
	 * nothing.
	 */
	private void executePending(HashMap<String, Object> extraArgs) {
		if (!committing.get()) return;
		
		// Containers are looked up by each fragment's rootId across the whole window, so an id
		// that is not in the layout gives a null parent.
		ViewGroup top = (ViewGroup) activity.getWindow().getDecorView().getRootView();
		
		// Used to bring a freshly built fragment up to the activity's state: from 2 it also gets
		// onEnterActivityCreated, from 3 also onEnterStarted.
		int activityLifeState = activity.getLifeState();
		BaseFragment target = null;
		
		ViewGroup target_parent = null;
		boolean needAddView = true;
		
		
		switch (pendingOp) {
		case CLEAR:
			target_parent = null;
			// Pops every fragment, top first; the container lookup is reused while consecutive
			// fragments share a rootId, so three fragments in one container need a single
			// findViewById.
			while (fragmentStack.size() > 0) {
				target = fragmentStack.pop();
				if (target_parent == null
						|| target_parent.getId() != target.rootId) {
					target_parent = (ViewGroup) top.findViewById(target.rootId);
				}
				
				target.onEnterVisible();
				target.onEnterResumed();
				target_parent.removeAllViews();
				target.onDestroyView();
				target.onDetach();
				target.onEnterDestroyed();
			}

			activity.recordCurrentFragment();
				
			break;
		case ADD:
			
			// currentFragment is the newly pushed one; if its container is missing, the stack
			// still holds it but it gets no view.
			target_parent = (ViewGroup) top.findViewById(currentFragment.rootId);
			
			if (target_parent == null) {
				Log.e("FragmentManager", "can't find parentView, mCurrentContainer: "+currentFragment);
				break;
			}
			
			if (target_parent instanceof StackLayout) {
				StackLayout stackContainer = (StackLayout) target_parent;
				
				// Set before addView, so the container already has the push animation type and end
				// listener when the new view arrives.
				stackContainer.setAnimationType(AnimationType.PUSH, createAnimationListener(pendingOp, previousFragment, currentFragment));
			}
			
			// The covered fragment's view is not removed here; the fragment only saves to its
			// bundle and gets these two callbacks.
			if (previousFragment != null) {
				previousFragment.saveStateToBundle();
				previousFragment.onEnterVisible();
				previousFragment.onEnterResumed();
			}
			
			View targetView = null;
				
			// Fields from commitWithArgs are set before onAttach, so every create callback already
			// sees them; only ADD uses extraArgs.
			injectFields(currentFragment, extraArgs);
			
			currentFragment.onAttach();
			currentFragment.onEnterCreated(savedArgs);
			targetView = currentFragment.createContentView(inflater, target_parent, savedArgs);
			currentFragment.rootView = targetView;
			currentFragment.onViewCreated(targetView, savedArgs);
			
			target_parent.addView(targetView);
			
			targetView.requestFocus();
			
			if (activityLifeState >= 2) {
				currentFragment.onEnterActivityCreated();
			}
			
			if (activityLifeState >= 3) {
				currentFragment.onEnterStarted();
			}
		
			activity.recordCurrentFragment();
			
			break;
		case BACK:
			
			// Reached when addWithTag moves a fragment that is already in the stack to the top;
			// needAddView ends true only when its view had to be rebuilt, and that picks
			// restorePendingState over restorePendingViewState.
			target_parent = (ViewGroup) top.findViewById(currentFragment.rootId);
			
			needAddView = false;
			
			if (target_parent instanceof StackLayout) {
				StackLayout stackContainer = (StackLayout) target_parent;
				
				stackContainer.setAnimationType(AnimationType.POP, createAnimationListener(pendingOp, previousFragment, currentFragment));
			}
		
			if (previousFragment != null) {
				previousFragment.saveStateToBundle();
				previousFragment.onEnterVisible();
				previousFragment.onEnterResumed();
			}	
			
			targetView = currentFragment.rootView;
			
			// A null rootView means the fragment was never built, as after restoreState, so it
			// goes through the full create sequence with its pendingState.
			if (targetView == null) {
				currentFragment.host = this;
				currentFragment.onAttach();
				currentFragment.onEnterCreated(currentFragment.pendingState);
				targetView = currentFragment.createContentView(inflater, target_parent, currentFragment.pendingState);
				currentFragment.rootView = targetView;
				currentFragment.onViewCreated(targetView, currentFragment.pendingState);
				
				needAddView = true;
			}
			
			target_parent.addView(targetView);
			targetView.requestFocus();
			
			if (needAddView) {
				currentFragment.restorePendingState();
			} else {
				currentFragment.restorePendingViewState();
			}
			
			if (activityLifeState >= 2) {
				currentFragment.onEnterActivityCreated();
			}
			
			if (activityLifeState >= 3) {
				currentFragment.onEnterStarted();
			}
			
			activity.recordCurrentFragment();
			
			break;
		case REFRESH_FORCE:
		case REFRESH:
			target = currentFragment;
			
			// Only a fragment without a view is rebuilt; when rootView is set, REFRESH and
			// REFRESH_FORCE alike only release the lock.
			if (target.rootView==null){
				
				targetView = null;
				
				target_parent = (ViewGroup) top.findViewById(target.rootId);
				if (target_parent == null) {
					break;
				}
				
				if (target_parent instanceof StackLayout) {
					StackLayout stackContainer = (StackLayout)target_parent;	
					stackContainer.setAnimationType(AnimationType.NOTHING, createAnimationListener(pendingOp, null, currentFragment));
				}
				
				// Clears whatever the container still shows before the rebuilt view is added.
				target_parent.removeAllViewsInLayout();
				
				
				currentFragment.host = this;
				currentFragment.onAttach();
				currentFragment.onEnterCreated(currentFragment.pendingState);
				targetView = currentFragment.createContentView(inflater, target_parent, currentFragment.pendingState);
				currentFragment.rootView = targetView;
				currentFragment.onViewCreated(targetView, currentFragment.pendingState);
				
				target_parent.addView(targetView);
				
				targetView.requestFocus();
				
				currentFragment.restorePendingState();
				
				if (activityLifeState >= 2) {
					currentFragment.onEnterActivityCreated();
				}
				
				if (activityLifeState >= 3) {
					currentFragment.onEnterStarted();
				}
				
				activity.recordCurrentFragment();
			}
			break;
		case POP:
			// Stays -1 when no fragment was popped; otherwise the popped fragment's requestCode
			// decides below whether the new top hears back without popWithResult.
			int previousRequestCode = -1;
			
			if (previousFragment != null) {
				previousRequestCode = previousFragment.requestCode;

				target_parent = (ViewGroup) top.findViewById(previousFragment.rootId);
				
				if (target_parent instanceof StackLayout) {
					StackLayout stackContainer = (StackLayout) target_parent;
					
					stackContainer.setAnimationType(AnimationType.POP, createAnimationListener(pendingOp, previousFragment, currentFragment));
				}
			
				// The popped fragment is not destroyed here; its animation listener posts
				// onDestroyView, onDetach and onEnterDestroyed when the pop animation ends and its
				// lifecycleState is 5.
				previousFragment.onEnterVisible();
				previousFragment.onEnterResumed(); 
				
				previousFragment = null;
			}

			// Null when the pop emptied the stack; then only recordCurrentFragment runs.
			if (currentFragment != null) {
				target_parent = (ViewGroup) top.findViewById(currentFragment.rootId);
			
				needAddView = false;
				
				targetView = currentFragment.rootView;
				
				if (targetView == null) {
					currentFragment.host = this;
					currentFragment.onAttach();
					currentFragment.onEnterCreated(currentFragment.pendingState);
					targetView = currentFragment.createContentView(inflater, target_parent, currentFragment.pendingState);
					currentFragment.rootView = targetView;
					currentFragment.onViewCreated(targetView, currentFragment.pendingState);
					
					needAddView = true;
				}
				
				// Adds the view only when it is not already in the target container, removing it
				// from another parent first, because addView throws for a view that still has a
				// parent.
				ViewGroup oldParent = (ViewGroup)targetView.getParent();
				if (oldParent == null) {
					target_parent.addView(targetView);
				} else if (oldParent != target_parent) {
					oldParent.removeView(targetView);
					target_parent.addView(targetView);
				}
				
				targetView.requestFocus();
				
				if (needAddView) {
					currentFragment.restorePendingState();
				} else {
					currentFragment.restorePendingViewState();
				}
				
				if (activityLifeState >= 2) {
					currentFragment.onEnterActivityCreated();
				}
				
				if (activityLifeState >= 3) {
					currentFragment.onEnterStarted();
				}
				
				// Posted so the result arrives after this commit has returned and the lock is
				// free; the runnable reads the currentFragment field when it runs. Example:
				// popWithResult(7, 1, data) delivers (7, 1, data), while a plain pop of a fragment
				// with requestCode 4 delivers 4 with whatever resultCode and resultData the last
				// popWithResult left, or 0 and null if there was none.
				if (resultPending) {
					activity.getHandler().post(new Runnable() {	
						@Override
						public void run() {
							currentFragment.onActivityResult(requestCode, resultCode, resultData);
						}
					});
				} else if (previousRequestCode > -1) {
					final int savedRequestCode = previousRequestCode;
					activity.getHandler().post(new Runnable() {
						@Override
						public void run() {
							currentFragment.onActivityResult(savedRequestCode, resultCode, resultData);
						}
					});
				}
			}
			
			activity.recordCurrentFragment();
			
			break;
		case REMOVE:
			// Tears down previousFragment without touching any view or the stack.
			if (previousFragment != null) {
				previousFragment.onEnterVisible();
				previousFragment.onEnterResumed(); 
				previousFragment.onDestroyView();
				previousFragment.onDetach();
				previousFragment.onEnterDestroyed();
				
				previousFragment = null;
			}
			break;
		default:
			break;
		}
		
		// Every case, including the early breaks, reaches this point, so the op is cleared and the
		// lock released even when a container was missing.
		pendingOp = OpType.NOTHING;
		committing.set(false);
	}
	
	/**
	 * The op and both fragments are captured when the listener is made, so later ops that
	 * overwrite the fields of the same names do not change what it acts on.
	 */
	private AnimationRunningListener createAnimationListener(final OpType op, final BaseFragment previousFragment, final BaseFragment currentFragment) {
		AnimationRunningListener targetListener = new AnimationRunningListener() {
			@Override
			public void onAnimationEnd() {
				int currentState = currentFragment.lifecycleState;
				// States 2 through 4 qualify for ensureStarted.
				if (currentState >= 2 && currentState < 5) {
					currentFragment.ensureStarted();
				}
				
				if (previousFragment != null) {
					int previousState = previousFragment.lifecycleState;
					
					if (op == OpType.POP) {
						// For ints this range admits only 5; the teardown is posted, so it runs in
						// a later message and not inside the animation callback.
						if (previousState >=5 && previousState < 6) {
							activity.getHandler().post(new Runnable() {	
								@Override
								public void run() {
									previousFragment.onDestroyView();
									previousFragment.onDetach();
									previousFragment.onEnterDestroyed();
								}
							});
						}
					}
				}
			}
		};
		
		return targetListener;
	}
	

	/**
	 * The top-dispatch methods each call one callback on the top fragment and do nothing on an
	 * empty stack: resumeTop calls onEnterActivityCreated, pauseTop onEnterResumed, stopTop
	 * onEnterVisible, startTop onReload and destroyTop onEnterStarted.
	 */
	public void resumeTop() {
		BaseFragment target = null;
		if (fragmentStack.size() > 0) {
			target = fragmentStack.lastElement();
		} else {
			target = null;
		}
		
		if (target != null) {
			target.onEnterActivityCreated();
		}
	}

	public void pauseTop() {
		BaseFragment target = null;
		if (fragmentStack.size() > 0) {
			target = fragmentStack.lastElement();
		} else {
			target = null;
		}
		
		if (target != null) {
			target.onEnterResumed();
		}
	}

	/**
	 * Throws if an op is already pending and does nothing without the lock. On a stack of one,
	 * currentFragment becomes null.
	 */
	public void pop() {
		Log.v("FragmentManager", "pop--");
		if (isOpPending()) {
			throw  new RuntimeException("not permit other operate before commit");
		}
		
		if (!committing.get()) return;
		
		// On an empty stack nothing is recorded, and the lock stays held until commit releases it.
		if (fragmentStack.size() >= 1) {
			previousFragment = fragmentStack.pop();
			
			if (fragmentStack.size() >= 1) {
				currentFragment = fragmentStack.lastElement();			
			} else {
				currentFragment = null;
			}
			
			pendingOp = OpType.POP;
			resultPending = false;
		}
		
		if (previousFragment != null) {
			BaseActivity.currentFragmentArgs = previousFragment.getClass().getName();
		}
		
		if (currentFragment != null) {
			BaseActivity.currentFragmentKey = currentFragment.getClass().getName();
		}
	}

	/**
	 * resultPending must be set after pop(), which clears it; the three values are stored even
	 * when pop recorded nothing.
	 */
	public void popWithResult(int code, int result, Intent data) {
		pop();
		
		resultPending = true;
		
		requestCode = code;
		resultCode = result;
		resultData = data;
	}

	public void refresh(boolean forceRefresh) {
		Log.v("FragmentManager", "refresh--");
		if (isOpPending()) {
			throw  new RuntimeException("not permit other operate before commit");
		}
		
		// Throws NoSuchElementException on an empty stack; currentFragment is replaced even
		// without the lock, but the op is recorded only with it.
		currentFragment = fragmentStack.lastElement();
		
		if (committing.get()) {
			pendingOp = forceRefresh ? OpType.REFRESH_FORCE : OpType.REFRESH;
		}
	}

	/**
	 * Replaces the stack bottom to top from the output of saveState and leaves out entries for
	 * which instantiate returns null. It then takes the lock itself and refreshes, so the REFRESH
	 * case builds the top fragment's view if it has none.
	 */
	public void restoreState(Parcelable parcelable) {
		Log.v("FragmentManager", "restoreAllState--");
		
		if (parcelable == null) return;
		
		FragmentState.ContainerManagerState containerManagerState = (FragmentState.ContainerManagerState)parcelable;
		
		// An empty array keeps the current stack instead of clearing it.
		if (null == containerManagerState.states || containerManagerState.states.length <= 0) {
			return;
		}
		
		fragmentStack.clear();
		
		Log.v("FragmentManager", "restore container count:" + containerManagerState.states.length);
		BaseFragment bFragment;
		for(int i=0; i<containerManagerState.states.length; ++i) {
			bFragment = containerManagerState.states[i].instantiate(getHostActivity());
			if (bFragment != null) {
				fragmentStack.add(bFragment);
			}
		}
		
		waitForLock();
		refresh(false);
		commit();
	}

	/**
	 * Returns null for an empty stack, which restoreState ignores; otherwise one FragmentState per
	 * entry, index 0 at the bottom.
	 */
	public Parcelable saveState() {
		Log.v("FragmentManager", "saveAllState--");
		
		if (null == fragmentStack || fragmentStack.size() <= 0) {
			return null;
		}
		
		int containerCount = fragmentStack.size();
		
		FragmentState[] container_states = new FragmentState[containerCount];
		BaseFragment fragment;
		for(int i=0; i<containerCount; ++i) {
			fragment = fragmentStack.get(i);
			if (fragment == null) continue; 
			container_states[i] = new FragmentState(fragment);
			container_states[i].savedState = fragment.getSavedState();
		}
		
		FragmentState.ContainerManagerState containerManagerState = new FragmentState.ContainerManagerState();
		containerManagerState.states = container_states;
		return containerManagerState;
	}
	
	
	
	public BaseFragment peekTop() {
		if (fragmentStack != null && fragmentStack.size() > 0) {
			return fragmentStack.lastElement();
		}
		
		return null;
	}
	
	// FragmentHostInterface
	@Override
	public Resources getHostResources() {
		return activity.getResources();
	}

	@Override
	public BaseActivity getHostActivity() {
		return activity;
	}

	public void add(int containerId, BaseFragment fragment) {
		addWithTag(containerId, fragment, null);
	}
	
	/**
	 * Three outcomes: the fragment already on top records nothing, one lower in the stack moves to
	 * the top as BACK, and a new one is pushed as ADD. Example: with A, B, C and B given, the
	 * stack becomes A, C, B with C as previousFragment.
	 */
	public void addWithTag(int containerId, BaseFragment fragment, String tag) {
		Log.v("FragmentManager", "add--");
		if (isOpPending()) {
			throw  new RuntimeException("commiting, no other operate");
		}
		
		// A null fragment or a missing lock records nothing; commit then only releases the lock.
		if (fragment == null) return;
		
		if (!committing.get()) return;
		
		if (fragmentStack.size() > 0 && fragment == fragmentStack.lastElement()) {
			return;
		}
		
		if (fragmentStack.contains(fragment)) {
			previousFragment = fragmentStack.lastElement();
			
			fragmentStack.remove(fragment);
			fragmentStack.add(fragment);
			
			currentFragment = fragment;
			
			pendingOp = OpType.BACK;
		} else {
			// A null or empty tag keeps the fragment's existing tag.
			if (tag != null && tag.length() != 0) {
				fragment.tag = tag;
			}
			
			// containerId becomes the rootId that executePending looks up; a fragment moved up as
			// BACK keeps its first container.
			fragment.rootId = containerId;
			
			if (fragmentStack.size() > 0) {
				previousFragment = fragmentStack.lastElement();
			} else {
				previousFragment = null;
			}
			
			fragmentStack.add(fragment);
			
			currentFragment = fragment;
			fragment.host = this;
			
			pendingOp = OpType.ADD;
		}
		
		BaseActivity.currentFragmentArgs = null;
				
		if (currentFragment != null) {
			BaseActivity.currentFragmentKey = currentFragment.getClass().getName();
		}
	}
	
	// Waits until no commit is running, then takes the commit lock. On the main thread a commit
	// posted there from a background thread runs now, as it could not run while this waits.
	public void waitForLock() {
		while (!committing.compareAndSet(false, true)) {
			Runnable posted = postedCommit;
			// Running the posted commit releases the lock, so the next pass of the loop can take
			// it.
			if (posted != null && Looper.myLooper() == Looper.getMainLooper()) {
				EstateApplication.getApplicationHandler().removeCallbacks(posted);
				posted.run();
				continue;
			}
			try {
				// Other threads poll every 100 ms; an interrupt returns without the lock, so the
				// following add or pop records nothing.
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
				return;
			}
		}
	}
	
	public void commit() {
		commitWithArgs(null);
	}

	/**
	 * On the main thread the op is applied at once; from any other thread it is posted, and the
	 * lock stays held until that post runs. postedCommit keeps only the latest posted commit.
	 */
	public void commitWithArgs(final HashMap<String, Object> extraArgs) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			executePending(extraArgs);
		} else {
			postedCommit = new Runnable() {			
				@Override
				public void run() {
					// Cleared first, so waitForLock never runs a commit that has already started.
					postedCommit = null;
					executePending(extraArgs);
				}
			};
			EstateApplication.getApplicationHandler().post(postedCommit);
		}
	}
	
	public List<BaseFragment> findFragments(Class<? extends BaseFragment> cls) {
		
		List<BaseFragment> fragments = new ArrayList<BaseFragment>();
		
		// Matches the exact class only, so subclasses of cls are left out; results come bottom to
		// top.
		for (BaseFragment f : fragmentStack) {
			if (f.getClass().equals(cls)) {
				fragments.add(f);
			}
		}
		
		return fragments;
	}
	

	public int getStackSize() {
		return fragmentStack.size();
	}

	public AnimationType resolveAnimation(AnimationType anim) {
		// Returns NOTHING while the stack is empty, whatever animation is asked for.
		return getStackSize() <= 0 ?  AnimationType.NOTHING : anim;
	}

	/**
	 * The live stack, not a copy; changes made through it bypass the op and lock rules.
	 */
	public Stack getStack() {
		return fragmentStack;
	}

	/**
	 * Only the top fragment receives results; with an empty stack they are dropped.
	 */
	public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
		BaseFragment target = null;
		if (fragmentStack.size() > 0) {
			target = fragmentStack.lastElement();
		} else {
			target = null;
		}
		if (target != null) {
			target.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Tears down every fragment from the bottom up, but leaves the stack and the containers as
	 * they are.
	 */
	public void stopAll() {
		BaseFragment target = null;
		
		for (int i=0; i<fragmentStack.size(); ++i) {
			target = fragmentStack.get(i);
			
			// A fragment restored below the top never had its view made.
			if (target.rootView != null) {
				target.onDestroyView();
			}
			target.onDetach();
			target.onEnterDestroyed();
		}
	}

	public boolean dispatchKeyDown(int keyCode, KeyEvent event) {
		// Returns the top fragment's answer, or false on an empty stack.
		BaseFragment target = peekTop();
		if (target != null) {
			return target.onKeyEvent(keyCode, event);
		}
		return false;
	}

	public void stopTop() {
		BaseFragment target = null;
		if (fragmentStack.size() > 0) {
			target = fragmentStack.lastElement();
		} else {
			target = null;
		}
		
		if (target != null) {
			target.onEnterVisible();
		}
	}

	public void dispatchPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
		BaseFragment target = null;
		if (fragmentStack.size() > 0) {
			target = fragmentStack.lastElement();
		} else {
			target = null;
		}
		if (target != null) {
			target.onRequestPermissionsResult(requestCode,permissions,grantResults);
		}
	}

	public void startTop() {
		BaseFragment target = null;
		if (fragmentStack.size() > 0) {
			target = fragmentStack.lastElement();
		} else {
			target = null;
		}
		
		if (target != null) {
			target.onReload();
		}
	}

	public void destroyTop() {
		BaseFragment target = null;
		if (fragmentStack.size() > 0) {
			target = fragmentStack.lastElement();
		} else {
			target = null;
		}
		
		if (target != null) {
			target.onEnterStarted();
		}
	}
	
	public static enum AnimationType {
		NOTHING, POP, PUSH
	}

	enum OpType {
		NOTHING, BACK, ADD, REMOVE, POP, REFRESH, REFRESH_FORCE, CLEAR
	}
	
}

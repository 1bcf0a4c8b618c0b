/*
 * Holds page views side by side and swaps them either at once or with a 300 ms horizontal slide.
 * Callers set the slide type through setAnimationType before addView. addView keeps the old views
 * for PUSH or POP and marks them for removal, or replaces everything for NOTHING. Each
 * computeScroll pass advances the slide. When the slide ends, computeScroll drops the marked
 * views, resets the scroll and the animation type, and calls then clears the registered end
 * listeners.
 */
package com.meltavex.estate.android.ui.newui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.ui.base.fragment.FragmentManager;
import com.meltavex.estate.android.ui.base.fragment.FragmentManager.AnimationRunningListener;
import com.meltavex.estate.android.ui.base.fragment.FragmentManager.AnimationType;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class StackLayout extends ViewGroup {
    /**
     * Set only when the context is a BaseActivity; without a fragment manager, setAnimationType
     * returns early, so every addView replaces all children.
     */
    private BaseActivity activity = null;
    private FragmentManager fragmentManager;
    private boolean animationEnabled = true;
    private AnimationType animationType = AnimationType.NOTHING;
    private Scroller scroller = null;
    /**
     * Set by addView for PUSH or POP and used up by the next computeScroll, which builds a fresh
     * Scroller.
     */
    private boolean scrollPending = false;
    private ViewAnimationSetListener animationSetListener = null;
    private Set<AnimationRunningListener> animationListeners = Collections.synchronizedSet(new HashSet<FragmentManager.AnimationRunningListener>());
    /**
     * Children that the current slide will remove once it finishes.
     */
    private Set<View> viewsToRemove = Collections.synchronizedSet(new HashSet<View>());
    public static interface ViewAnimationSetListener{
        public AnimationType transformAnimationType(AnimationType animType);
    }
    
    public StackLayout(Context context) {
        this(context, null, 0);
    }
    
    public StackLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public StackLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        bindActivity(context);
    }
    
    private void bindActivity(Context context) {
        if (context instanceof BaseActivity) {
            activity = (BaseActivity) context;
            fragmentManager = activity.getActiveFragmentManager();
            
        }
    }
    
    public void setAnimationEnabled(boolean enabled) {
        animationEnabled = enabled;
    }
    
    @Override
    public void addView(View child) {
        Log.v("layoutTest", "addView "+child);
        ViewGroup parentGroup = (ViewGroup) child.getParent();
        if (parentGroup != null) {
            parentGroup.removeView(child);
        }
        if (scroller != null) {
            // Stops any running slide so the new add starts from a settled scroller.
            scroller.forceFinished(true);
        }
        // The first child never slides; with existing children, all but the new one are marked for
        // removal.
        if(getChildCount() < 1) {
            animationType=AnimationType.NOTHING;
        } else {
            for(int i=0; i<getChildCount(); i++) {
                View originChild = getChildAt(i);
                if(originChild!=null) {
                    originChild.clearAnimation();
                }
                if(child != originChild) {
                    viewsToRemove.add(originChild);
                }
            }
        }
        // Unmarks the child in case it was already in this layout and is being added again.
        viewsToRemove.remove(child);
        Log.v("layoutTest", "animType="+animationType);
        if (animationType == AnimationType.POP) {
            // POP puts the new view at index 0, so it lies at x=0 and the old page lies one width
            // to the right; PUSH appends it one width to the right.
            super.addView(child,0);
            scrollPending = true;
        } else if (animationType == AnimationType.PUSH) {
            super.addView(child);
            scrollPending = true;
        } else {
            removeAllViews();
            viewsToRemove.clear();
            super.addView(child);
            scrollPending = false;
        }
    }
    
    @Override
    public void computeScroll() {
        super.computeScroll();
        if (scrollPending) {
            Interpolator interpolator = new LinearInterpolator();
            scroller = new Scroller(getContext(), interpolator);
            scroller.startScroll(0, 0, getWidth(), 0, 300);
            scrollPending = false;
        }
        if(scroller != null && scroller.computeScrollOffset()) {
            if(animationType == AnimationType.POP) {
                scrollTo(getWidth() - scroller.getCurrX(), 0);
            } else if(animationType == AnimationType.PUSH) {
                scrollTo(scroller.getCurrX(), 0);
            } 
            postInvalidate();
        } else {
            if(animationListeners.size() > 0 || viewsToRemove.size() > 0) {
                // After the old views are removed, the new view becomes child 0 and is laid out at
                // x=0, so the scroll returns to 0 to match.
                if(getChildCount() > 1 && scroller!=null && scroller.isFinished()) {
                    for(View view : viewsToRemove) {
                        removeView(view);
                    }
                    viewsToRemove.clear();
                    scrollTo(0, 0);
                    Log.v("layoutTest", "end scroll");
                }
                // The type goes back to NOTHING, so the next addView replaces the children unless
                // setAnimationType is called again. Listeners are called even when no views were
                // removed.
                animationType = AnimationType.NOTHING;
                synchronized (this) {
                    Iterator<AnimationRunningListener> iterator = animationListeners.iterator();
                    // Every pending page change ends here (two may meet before a frame), then all are cleared.
                    while(iterator.hasNext()) {
                        AnimationRunningListener listener = iterator.next();
                        listener.onAnimationEnd();
                    }
                    animationListeners.clear();
                }

            }
        }
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxWidth = r - l;
        int maxHeight = b - t;
        final int childCount = getChildCount();

        if (childCount == 0) {
            return;
        }
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            // Child i takes the i-th full-size horizontal slot, so scrolling one width moves to
            // the next child.
            childView.layout(i * maxWidth, 0, (i + 1) * maxWidth, maxHeight);
        }
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View childView = getChildAt(i);
            // Fixed pixel layout params make measureChild give each child an EXACTLY spec of
            // maxWidth by maxHeight, whatever parent spec it receives.
            childView.setLayoutParams(new LayoutParams(maxWidth, maxHeight));
            measureChild(getChildAt(i), maxWidth, maxHeight);
        }
        setMeasuredDimension(maxWidth, maxHeight);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
    
    /**
     * Order: the fragment manager resolves the type, the listener is registered, the optional set
     * listener transforms the type, and disabling animation forces NOTHING last. The listener is
     * kept even when the result is NOTHING, and it is still called from the next computeScroll
     * pass.
     */
    public void setAnimationType(AnimationType type, AnimationRunningListener animationListener) {
        if(this.fragmentManager == null) {
            return;
        }
        animationType = fragmentManager.resolveAnimation(type);
        if (animationListener != null) {
            animationListeners.add(animationListener);
        }
        if(animationSetListener != null){
            animationType = animationSetListener.transformAnimationType(animationType);
        }
        if (!animationEnabled) {
            animationType = AnimationType.NOTHING;
        }
        if (animationType==AnimationType.NOTHING) {

        }
    }
    
    
    /**
     * The hook applied to each resolved type before the animationEnabled check, so it cannot
     * re-enable a disabled animation.
     */
    public void setViewAnimationSetListener(ViewAnimationSetListener l){
        animationSetListener = l;
    }

}

/*
 * Slides a search bar vertically by one title-bar height, either down into place after a short
 * delay or up out of view. When an upward slide ends, it hides a companion view and hands control
 * to the next step: a lead search screen, a lead selection screen or a caller-supplied callback.
 * Each public method builds its own TranslateAnimation with fill-after, so the view stays at its
 * end offset until the animation is cleared. The slide-in methods set the activity's animation
 * flag to true, and the activity-based slide-outs set it to false once their animation ends. The
 * two nested types hold the same end and start steps as fields rather than as captured variables.
 */
package com.meltavex.estate.android.search;

import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.people.leadlist.LeadSearchActivity;
import com.meltavex.estate.android.people.model.SavedFilterInfo;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.uikit.lead.LeadSelectSearchActivity;

public class SearchAnimationUtil {

    /**
     * Read once, when the class is first loaded, from the application context. The pixel offset
     * therefore does not follow later resource changes, and the application context must already
     * exist at first use.
     */
    private static int titlebarHeight = EstateApplication.getContext().getResources()
            .getDimensionPixelSize(R.dimen.titlebar_height);

    /**
     * Duration in milliseconds used by slideInSearchBarLong and slideOutAndStartSearch; the other
     * methods hard-code 250.
     */
    private static long animationDuration = 150;

    /**
     * Callback run by slideOutAndStartSearch after the slide-out finishes and the view's animation
     * has been cleared.
     */
    public interface  IStartSearch {
        void onSearchStart();
    }

    /**
     * Starts the view one title-bar height above its place (fromY = -titlebarHeight) and moves it
     * down to 0 over 250 ms. The start is posted 100 ms later on the view's queue, and firstView,
     * if not null, is made visible in that same posted step just before the slide.
     */
    public static void slideInSearchBar(final BaseActivity activity, final View animatedView, final View firstView) {
        activity.setAnimationEnabled(true);
        final TranslateAnimation slideAnimation = new TranslateAnimation(0, 0, -titlebarHeight, 0);
        slideAnimation.setDuration(250);
        slideAnimation.setFillEnabled(true);
        slideAnimation.setFillAfter(true);
        animatedView.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (firstView != null) {
                    firstView.setVisibility(View.VISIBLE);
                }
                animatedView.startAnimation(slideAnimation);
            }
        }, 100);
    }

    public static void slideOutToLeadSearch(final BaseActivity activity, final long searchId, final View animatedView, final View firstView) {
        // Mirror of the slide-in, from offset 0 up to -titlebarHeight. With a 48 px title bar, the
        // view ends 48 px above its place and stays there because of fill-after.
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -titlebarHeight);
        animation.setDuration(250);
        animation.setFillEnabled(true);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                Log.d("newsearch", "onAnimationStart");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                Log.d("newsearch", "onAnimationRepeat");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Log.d("newsearch", "onAnimationEnd");
                // Hiding firstView and clearing the animation happen before the next screen is
                // launched, so the fill-after offset is dropped and the view is drawn at its
                // laid-out position again.
                if (firstView != null) {
                    firstView.setVisibility(View.GONE);
                }
                animatedView.clearAnimation();
                activity.setAnimationEnabled(false);
                LeadSearchActivity.startWithAnim(activity, searchId, 1, true);
            }
        });
        animatedView.startAnimation(animation);
    }

    /**
     * Same sequence as slideOutToLeadSearch, but the last step opens LeadSelectSearchActivity with
     * filter, canChooseLeadPond and requestCode.
     */
    public static void startSearch(final BaseActivity activity, final SavedFilterInfo filter, final int requestCode, final View animatedView, final View firstView, final boolean canChooseLeadPond) {
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -titlebarHeight);
        animation.setDuration(250);
        animation.setFillEnabled(true);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                Log.d("newsearch", "onAnimationStart");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                Log.d("newsearch", "onAnimationRepeat");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Log.d("newsearch", "onAnimationEnd");
                if (firstView != null) {
                    firstView.setVisibility(View.GONE);
                }
                animatedView.clearAnimation();
                activity.setAnimationEnabled(false);
                // The launch runs only from onAnimationEnd, after the 250 ms slide, and passes
                // filter, canChooseLeadPond and requestCode through unchanged.
                LeadSelectSearchActivity.launch(activity, filter, canChooseLeadPond, requestCode);
            }
        });
        animatedView.startAnimation(animation);
    }

    /**
     * Same as slideInSearchBar, except the slide lasts animationDuration (150 ms) and starts 300
     * ms after posting, so the motion ends about 450 ms after the call.
     */
    public static void slideInSearchBarLong(final BaseActivity activity, final View animatedView, final View firstView) {
        activity.setAnimationEnabled(true);
        final TranslateAnimation slideAnimation = new TranslateAnimation(0, 0, -titlebarHeight, 0);
        slideAnimation.setDuration(animationDuration);
        slideAnimation.setFillEnabled(true);
        slideAnimation.setFillAfter(true);
        animatedView.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (firstView != null) {
                    firstView.setVisibility(View.VISIBLE);
                }
                animatedView.startAnimation(slideAnimation);
            }
        }, 300);
    }

    /**
     * Unlike the other slide-outs, this one leaves the activity's animation flag alone. firstView
     * must be non-null here, because it is hidden without a check; searchListener may be null, in
     * which case the slide just ends.
     */
    public static void slideOutAndStartSearch(final View animatedView, final View firstView, final IStartSearch searchListener) {
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -titlebarHeight);
        animation.setDuration(animationDuration);
        animation.setFillEnabled(true);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                Log.d("newsearch", "onAnimationStart");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                Log.d("newsearch", "onAnimationRepeat");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Log.d("newsearch", "onAnimationEnd");
                firstView.setVisibility(View.GONE);
                animatedView.clearAnimation();
                if (searchListener != null) {
                    searchListener.onSearchStart();
                }
            }
        });
        animatedView.startAnimation(animation);
    }

    /**
     * Listener form of the lead-search slide-out. Its fields must be set before it is attached,
     * since animatedView and activity are used without checks, while a null firstView or
     * secondView is skipped. At the end it hides both views, clears the animation, sets the
     * activity's flag to false and opens LeadSearchActivity with searchId.
     */
    static final class SlideOutToSearchListener implements Animation.AnimationListener {
        View firstView;
        View secondView;
        View animatedView;
        BaseActivity activity;
        long searchId;

        @Override
        public void onAnimationEnd(Animation animation) {
            Log.d("newsearch", "onAnimationEnd");
            if (this.firstView != null) {
                this.firstView.setVisibility(View.GONE);
            }
            if (this.secondView != null) {
                this.secondView.setVisibility(View.GONE);
            }
            this.animatedView.clearAnimation();
            this.activity.setAnimationEnabled(false);
            LeadSearchActivity.start(this.activity, this.searchId, true);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            Log.d("newsearch", "onAnimationRepeat");
        }

        @Override
        public void onAnimationStart(Animation animation) {
            Log.d("newsearch", "onAnimationStart");
        }
    }

    /**
     * Runnable form of the delayed slide-in step for two companion views: each non-null view is
     * made visible, then slideAnimation is started on animatedView, which must be set.
     */
    static final class ShowViewsAndSlideTask implements Runnable {
        View firstView;
        View secondView;
        View animatedView;
        TranslateAnimation slideAnimation;

        @Override
        public void run() {
            if (this.firstView != null) {
                this.firstView.setVisibility(View.VISIBLE);
            }
            if (this.secondView != null) {
                this.secondView.setVisibility(View.VISIBLE);
            }
            this.animatedView.startAnimation(this.slideAnimation);
        }
    }
}

package com.meltavex.estate.android.search;

import android.util.Log;
import android.view.View;
import android.view.animation.Animation;

import com.meltavex.estate.android.people.leadlist.LeadSearchActivity;
import com.meltavex.estate.android.ui.base.BaseActivity;

final class SearchAnimationUtil$1 implements Animation.AnimationListener {
    View firstView;
    View secondView;
    View animatedView;
    BaseActivity activity;
    long searchId;

    /**
     * Runs once the slide-out finishes. It hides both optional views and drops the fill-after
     * offset, then turns off the activity's animation flag and opens LeadSearchActivity without a
     * transition. animatedView and activity must be set.
     */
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

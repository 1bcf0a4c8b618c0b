package com.meltavex.estate.android.search;

import android.util.Log;
import android.view.View;
import android.view.animation.Animation;

final class SearchAnimationUtil$6 implements Animation.AnimationListener {
    View firstView;
    View secondView;

    /**
     * Neither field is null-checked here. The animation is cleared on secondView, not on
     * firstView.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        Log.d("newsearch", "onAnimationEnd");
        this.firstView.setVisibility(View.GONE);
        this.secondView.clearAnimation();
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

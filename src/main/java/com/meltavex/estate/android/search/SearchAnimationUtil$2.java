package com.meltavex.estate.android.search;

import android.view.View;
import android.view.animation.TranslateAnimation;

final class SearchAnimationUtil$2 implements Runnable {
    View firstView;
    View secondView;
    View animatedView;
    TranslateAnimation slideAnimation;

    /**
     * Makes the optional views visible in the same step the slide starts. animatedView and
     * slideAnimation must be set.
     */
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

package com.meltavex.estate.android.ui.base.fragment;

import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

class BaseTabFragment$3 implements Animation.AnimationListener {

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
		// Selects nextTab and docks the indicator left; the animation is cleared first so its end
		// state does not add to the new gravity.
		nextTab.setSelected(true);
		previousTab.setSelected(false);
		indicator.clearAnimation();
		FrameLayout.LayoutParams l = (FrameLayout.LayoutParams) indicator.getLayoutParams();
		l.gravity = Gravity.LEFT;
		indicator.setLayoutParams(l);
	}

}

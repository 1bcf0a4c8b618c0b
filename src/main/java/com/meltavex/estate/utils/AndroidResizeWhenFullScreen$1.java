package com.meltavex.estate.utils;

import android.view.ViewTreeObserver;

class AndroidResizeWhenFullScreen$1 implements ViewTreeObserver.OnGlobalLayoutListener {
	com.meltavex.estate.utils.AndroidResizeWhenFullScreen owner;
	
	 /***
     * 集成OnGlobalLayoutListener监听器.
     * 实现onGlobalLayout方法.
     */
    @Override
    public void onGlobalLayout() {
      // Runs on every global layout pass; owner must be set before registration.
      owner.adjustHeight();
    }
}

package com.meltavex.estate.android.ui.base;

import com.meltavex.estate.android.ui.base.fragment.BaseFragment;

class BaseActivity$7 implements Runnable {
  BaseFragment expectedFragment;
  
  BaseActivity owner;
  
  @Override
  public void run() {
    // goBack runs only if the top fragment is still the one captured. A late run then cannot pop a
    // page that replaced it. fragmentHelper must be non-null here.
    if (this.expectedFragment == this.owner.fragmentHelper.getCurrentFragment())
      this.owner.goBack(); 
  }
}

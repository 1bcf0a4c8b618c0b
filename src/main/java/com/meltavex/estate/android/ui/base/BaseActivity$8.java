package com.meltavex.estate.android.ui.base;

import android.content.Intent;

class BaseActivity$8 implements Runnable {
  Intent resultData;
  
  int resultCode;
  
  int requestCode;
  
  BaseActivity owner;
  
  @Override
  public void run() {
    // With one fragment or none, the result goes to the activity's caller and the activity
    // finishes. Otherwise it is passed on through popFragmentWithResult with the request code.
    if (this.owner.fragmentHelper != null) {
      if (this.owner.fragmentHelper.getStackSize() <= 1) {
        this.owner.setResult(this.resultCode, this.resultData);
        this.owner.finish();
      } else {
        this.owner.fragmentHelper.popFragmentWithResult(this.requestCode, this.resultCode, this.resultData);
      } 
    } else {
      this.owner.setResult(this.resultCode, this.resultData);
      this.owner.finish();
    } 
  }
}

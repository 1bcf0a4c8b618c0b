/*
 * A ViewPager whose swiping can be switched off. While scrollEnabled is false it neither
 * intercepts nor consumes touches, so child views keep their events and unconsumed ones return to
 * the parent. setViewPagerScroll changes the flag, and the next touch uses it.
 */
package com.meltavex.estate.android.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class RenrenBaseViewPager extends ViewPager {
  private boolean scrollEnabled = true;
  
  public RenrenBaseViewPager(Context context) {
    this(context, null);
  }
  
  public RenrenBaseViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
  
  public boolean isScrollEnabled() {
    return this.scrollEnabled;
  }
  
  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    if (!isScrollEnabled())
      return false; 
    return super.onInterceptTouchEvent(ev);
  }
  
  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    if (!isScrollEnabled())
      return false; 
    return super.onTouchEvent(ev);
  }
  
  public void setViewPagerScroll(boolean enabled) {
    this.scrollEnabled = enabled;
  }
}

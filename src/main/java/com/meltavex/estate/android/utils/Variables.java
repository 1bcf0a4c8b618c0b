/*
 * Holds process-wide static state: screen metrics filled by initScreenInfo, a stack of open
 * BaseActivity instances, an exit flag and a shared Toast slot.
 */
package com.meltavex.estate.android.utils;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.meltavex.estate.android.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class Variables
{

  public static float density;
  public static float scaledDensity;

  public static int screenHeight;
  public static int screenWidthForPortrait;
  public static int screenHeightForPortrait;

  public static int statusIconHeight;

  public static List<String> activityNames = new ArrayList<String>();

  public static Stack<BaseActivity> activityStack = new Stack<BaseActivity>();

  public static boolean exiting = false;

  public static Toast toast;

  public static void clearExitFlag() {
	  exiting = false;
  }

  /**
   * Finishes every stacked activity except the one given, working on an array copy instead of the
   * live stack. Afterwards the stack holds only that activity if it was on it. For example, stack
   * [A, B, C] keeping B finishes A and C and leaves [B]; keeping an activity not on the stack
   * finishes all three and leaves the stack empty.
   */
  public static void finishOtherActivities(BaseActivity baseActivity) {
	  int size = activityStack.size();
	  BaseActivity[] array = new BaseActivity[size];
	  activityStack.copyInto(array);
	  boolean isContentExist = false;
	  for (int i = 0; i < size; i++) {
		  BaseActivity other = array[i];
		  if (other != baseActivity) {
			  other.finish();
		  } else {
			  isContentExist = true;
		  }
	  }
	  activityStack.clear();
	  if (isContentExist) {
		  activityStack.add(baseActivity);
	  }
  }

	/**
	 * Does nothing for a null activity. It measures only while density is still 0, unless z forces
	 * a new reading.
	 */
	public static void initScreenInfo(final Activity activity, boolean z) {
		DisplayMetrics displayMetrics;
		Drawable drawable;
		if (activity != null && (Variables.density == 0.0f || z)) {
			displayMetrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			density = displayMetrics.density;
			scaledDensity = displayMetrics.scaledDensity;
			int heightPixels = displayMetrics.heightPixels;
			int widthPixels = displayMetrics.widthPixels;
			// The portrait values always put the shorter side as width. For example, 1920 by 1080
			// in landscape gives width 1080 and height 1920.
			if (heightPixels >= widthPixels) {
				screenWidthForPortrait = widthPixels;
				screenHeightForPortrait = heightPixels;
			} else {
				screenWidthForPortrait = heightPixels;
				screenHeightForPortrait = widthPixels;
			}

			// 状态栏图标高度
			drawable = activity.getResources().getDrawable(android.R.drawable.stat_sys_phone_call);
			statusIconHeight = drawable.getIntrinsicHeight();
		}
	}
}

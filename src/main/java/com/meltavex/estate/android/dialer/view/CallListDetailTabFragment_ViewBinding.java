/*
 * Links CallListDetailTabFragment's @BindView fields to views in its inflated layout, and later
 * releases them. The constructor looks up each id under the given root. unbind clears the same
 * fields again.
 */
package com.meltavex.estate.android.dialer.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.meltavex.estate.android.R;

public class CallListDetailTabFragment_ViewBinding implements Unbinder {
  private CallListDetailTabFragment fragment;

  @UiThread
  public CallListDetailTabFragment_ViewBinding(CallListDetailTabFragment target, View source) {
    this.fragment = target;

    target.tvCallListDetailSize = Utils.findRequiredViewAsType(source, R.id.tv_call_list_detail_size, "field 'tvCallListDetailSize'", TextView.class);
    target.tvCallListDetailType = Utils.findRequiredViewAsType(source, R.id.tv_call_list_detail_type, "field 'tvCallListDetailType'", TextView.class);
    target.tvCallListDetailLastTouch = Utils.findRequiredViewAsType(source, R.id.tv_call_list_detail_last_touch, "field 'tvCallListDetailLastTouch'", TextView.class);
    target.tvCallListDetailOwner = Utils.findRequiredViewAsType(source, R.id.tv_call_list_detail_owner, "field 'tvCallListDetailOwner'", TextView.class);
    target.tabCallListDetail = Utils.findRequiredViewAsType(source, R.id.tab_call_list_detail, "field 'tabCallListDetail'", TabLayout.class);
    target.viewPageCallListDetail = Utils.findRequiredViewAsType(source, R.id.viewPage_call_list_detail, "field 'viewPageCallListDetail'", ViewPager.class);
    target.appBarCallListDetail = Utils.findRequiredViewAsType(source, R.id.appBar_call_list_detail, "field 'appBarCallListDetail'", AppBarLayout.class);
    target.ivStartCallList = Utils.findRequiredViewAsType(source, R.id.iv_start_call_list, "field 'ivStartCallList'", ImageView.class);
  }

  @Override
  public void unbind() {
    CallListDetailTabFragment target = this.fragment;
    // The fragment reference is cleared before the fields, so a second unbind returns at this
    // check.
    if (target == null) {
      return;
    }
    this.fragment = null;

    // Clearing the fields lets the views be collected. After this the fragment must not touch them
    // until it is bound again.
    target.tvCallListDetailSize = null;
    target.tvCallListDetailType = null;
    target.tvCallListDetailLastTouch = null;
    target.tvCallListDetailOwner = null;
    target.tabCallListDetail = null;
    target.viewPageCallListDetail = null;
    target.appBarCallListDetail = null;
    target.ivStartCallList = null;
  }

}

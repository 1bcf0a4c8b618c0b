/*
 * Connects the fragment's eight @BindView fields to views in the inflated layout and clears them
 * again. The constructor looks up each id in the source view and casts the result to the field's
 * type, and unbind nulls the same fields and can succeed only once per binding.
 */
package com.meltavex.estate.android.dialer.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.meltavex.estate.android.R;

public class DialerSmartListDetailTabFragment_ViewBinding implements Unbinder {
  private DialerSmartListDetailTabFragment target;

  /**
   * Each lookup is required, so a missing id or a view of the wrong type fails here, at bind time,
   * rather than later inside the fragment.
   */
  @UiThread
  public DialerSmartListDetailTabFragment_ViewBinding(DialerSmartListDetailTabFragment target,
      View source) {
    this.target = target;

    target.tvCallListDetailSize = Utils.findRequiredViewAsType(source, R.id.tv_call_list_detail_size, "field 'tvCallListDetailSize'", TextView.class);
    target.tvCallListDetailType = Utils.findRequiredViewAsType(source, R.id.tv_call_list_detail_type, "field 'tvCallListDetailType'", TextView.class);
    target.tvCallListDetailLastTouch = Utils.findRequiredViewAsType(source, R.id.tv_call_list_detail_last_touch, "field 'tvCallListDetailLastTouch'", TextView.class);
    target.tvCallListDetailOwner = Utils.findRequiredViewAsType(source, R.id.tv_call_list_detail_owner, "field 'tvCallListDetailOwner'", TextView.class);
    target.tabCallListDetail = Utils.findRequiredViewAsType(source, R.id.tab_call_list_detail, "field 'tabCallListDetail'", TabLayout.class);
    target.appBarCallListDetail = Utils.findRequiredViewAsType(source, R.id.appBar_call_list_detail, "field 'appBarCallListDetail'", AppBarLayout.class);
    target.viewPageCallListDetail = Utils.findRequiredViewAsType(source, R.id.viewPage_call_list_detail, "field 'viewPageCallListDetail'", ViewPager.class);
    target.ivStartCallList = Utils.findRequiredViewAsType(source, R.id.iv_start_call_list, "field 'ivStartCallList'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DialerSmartListDetailTabFragment target = this.target;
    // Clearing target before nulling the fields makes a second unbind throw instead of silently
    // running again on a released fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCallListDetailSize = null;
    target.tvCallListDetailType = null;
    target.tvCallListDetailLastTouch = null;
    target.tvCallListDetailOwner = null;
    target.tabCallListDetail = null;
    target.appBarCallListDetail = null;
    target.viewPageCallListDetail = null;
    target.ivStartCallList = null;
  }
}

/*
 * Connects the views of MessageTagActivity to its fields. The constructor looks up each view by
 * its resource id inside the given root view and assigns it to the matching field, and unbind
 * later sets every one of those fields back to null. The binding holds a reference to the activity
 * only from construction until the first unbind.
 */
package com.meltavex.estate.android.chat;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.flexbox.FlexboxLayout;
import com.meltavex.estate.android.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class MessageTagActivity_ViewBinding implements Unbinder {
  private MessageTagActivity target;

  @UiThread
  public MessageTagActivity_ViewBinding(MessageTagActivity target, View source) {
    this.target = target;

    // Each lookup is required and cast to the field's declared type, so a layout that lacks one of
    // these ids, or has a view of another class under it, fails here instead of leaving the field
    // null.
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SmartRefreshLayout.class);
    target.ivLeadCollapse = Utils.findRequiredViewAsType(source, R.id.iv_lead_collapse, "field 'ivLeadCollapse'", ImageView.class);
    target.flexLeadTags = Utils.findRequiredViewAsType(source, R.id.flex_lead_tags, "field 'flexLeadTags'", FlexboxLayout.class);
    target.ivAgentCollapse = Utils.findRequiredViewAsType(source, R.id.iv_agent_collapse, "field 'ivAgentCollapse'", ImageView.class);
    target.flexAgentTags = Utils.findRequiredViewAsType(source, R.id.flex_agent_tags, "field 'flexAgentTags'", FlexboxLayout.class);
    target.layoutAgent = Utils.findRequiredViewAsType(source, R.id.layout_agent, "field 'layoutAgent'", ConstraintLayout.class);
    target.layoutLead = Utils.findRequiredViewAsType(source, R.id.layout_lead, "field 'layoutLead'", ConstraintLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MessageTagActivity target = this.target;
    // A second unbind finds target already null and throws, so each binding can be released only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.refreshLayout = null;
    target.ivLeadCollapse = null;
    target.flexLeadTags = null;
    target.ivAgentCollapse = null;
    target.flexAgentTags = null;
    target.layoutAgent = null;
    target.layoutLead = null;
  }
}

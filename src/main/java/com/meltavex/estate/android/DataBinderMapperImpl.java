package com.meltavex.estate.android;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.meltavex.estate.android.databinding.ActivityHandPickListBindingImpl;
import com.meltavex.estate.android.databinding.HandPickListItemBindingImpl;
import com.meltavex.estate.android.databinding.ImapSmtpFragmentBindingImpl;
import com.meltavex.estate.android.databinding.LeadTagItemBindingImpl;
import com.meltavex.estate.android.databinding.TagsFragmentBindingImpl;
import com.meltavex.estate.android.databinding.UpgradeEmptyDialogViewBindingImpl;
import com.meltavex.estate.android.databinding.UpgradeEmptyViewBindingImpl;
import com.meltavex.estate.android.databinding.UpgradeOpenHouseLayoutBindingImpl;

/**
 * Maps each binding layout to its binding class. The root view must carry the tag
 * "layout/NAME_0" that the layout declares.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_UPGRADEEMPTYDIALOGVIEW = 1;

  private static final int LAYOUT_UPGRADEEMPTYVIEW = 2;

  private static final int LAYOUT_UPGRADEOPENHOUSELAYOUT = 3;

  private static final int LAYOUT_FRAGMENTTAGS = 4;

  private static final int LAYOUT_LEADTAGITEMLAYOUT = 5;

  private static final int LAYOUT_ACTIVITYHANDPICKLIST = 6;

  private static final int LAYOUT_HANDPICKLISTITEM = 7;

  private static final int LAYOUT_LOGINWITHIMAPSMTPLAYOUT = 8;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(8);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.meltavex.estate.android.R.layout.upgrade_empty_dialog_view, LAYOUT_UPGRADEEMPTYDIALOGVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.meltavex.estate.android.R.layout.upgrade_empty_view, LAYOUT_UPGRADEEMPTYVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.meltavex.estate.android.R.layout.upgrade_open_house_layout, LAYOUT_UPGRADEOPENHOUSELAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.meltavex.estate.android.R.layout.fragment_tags, LAYOUT_FRAGMENTTAGS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.meltavex.estate.android.R.layout.lead_tag_item_layout, LAYOUT_LEADTAGITEMLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.meltavex.estate.android.R.layout.activity_hand_pick_list, LAYOUT_ACTIVITYHANDPICKLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.meltavex.estate.android.R.layout.hand_pick_list_item, LAYOUT_HANDPICKLISTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.meltavex.estate.android.R.layout.login_with_imap_smtp_layout, LAYOUT_LOGINWITHIMAPSMTPLAYOUT);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_UPGRADEEMPTYDIALOGVIEW: {
          if ("layout/upgrade_empty_dialog_view_0".equals(tag)) {
            return new UpgradeEmptyDialogViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for upgrade_empty_dialog_view is invalid. Received: " + tag);
        }
        case  LAYOUT_UPGRADEEMPTYVIEW: {
          if ("layout/upgrade_empty_view_0".equals(tag)) {
            return new UpgradeEmptyViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for upgrade_empty_view is invalid. Received: " + tag);
        }
        case  LAYOUT_UPGRADEOPENHOUSELAYOUT: {
          if ("layout/upgrade_open_house_layout_0".equals(tag)) {
            return new UpgradeOpenHouseLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for upgrade_open_house_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTTAGS: {
          if ("layout/fragment_tags_0".equals(tag)) {
            return new TagsFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_tags is invalid. Received: " + tag);
        }
        case  LAYOUT_LEADTAGITEMLAYOUT: {
          if ("layout/lead_tag_item_layout_0".equals(tag)) {
            return new LeadTagItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for lead_tag_item_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYHANDPICKLIST: {
          if ("layout/activity_hand_pick_list_0".equals(tag)) {
            return new ActivityHandPickListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_hand_pick_list is invalid. Received: " + tag);
        }
        case  LAYOUT_HANDPICKLISTITEM: {
          if ("layout/hand_pick_list_item_0".equals(tag)) {
            return new HandPickListItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for hand_pick_list_item is invalid. Received: " + tag);
        }
        case  LAYOUT_LOGINWITHIMAPSMTPLAYOUT: {
          if ("layout/login_with_imap_smtp_layout_0".equals(tag)) {
            return new ImapSmtpFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for login_with_imap_smtp_layout is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }
}

/*
 * Adapter layer over ItemBaseExpListAdapter that lets a host restyle group and child rows after
 * the base class has built them. For group rows it also makes the ExpandableListView's expanded or
 * collapsed state follow each GroupBase's isExpanded flag. It swaps the exp_status indicator icon
 * to match and shows or removes that indicator according to indicatorVisible. Both decorators are
 * optional and are skipped when unset.
 */
package com.meltavex.estate.android.widget.std;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.widget.swipetodelete.GroupBase;
import com.meltavex.estate.android.widget.swipetodelete.ItemBase;
import com.meltavex.estate.android.widget.swipetodelete.explist.ItemBaseExpListAdapter;
import com.meltavex.estate.android.widget.swipetodelete.explist.ItemBaseExpListHandler;
import com.meltavex.estate.android.widget.swipetodelete.menu.MenuItemDesc;

import java.util.ArrayList;

public class ItemExpListAdapter extends ItemBaseExpListAdapter {
	public interface ICustomGroup {
		void decorateGroup(int groupPos, View groupView, ArrayList<GroupBase> groups);
	}
	
	public interface ICustomItem {
		void decorateChild(int groupPos, int childPos, View childView, ArrayList<ArrayList<ItemBase>> children);
	}
	
	private ICustomGroup customGroupListener;
	private ICustomItem customItemListener;
	
	private boolean indicatorVisible = true;

	public ItemExpListAdapter(int groupLayoutRes, int itemLayoutRes,
			ArrayList<MenuItemDesc> menuDescs, ItemBaseExpListHandler listHandler) {
		super(groupLayoutRes, itemLayoutRes, menuDescs, listHandler);
	}

	public void setCustomGroupListener(ICustomGroup customGroupListener) {
		this.customGroupListener = customGroupListener;
	}
	
	public void setCustomItemListener(ICustomItem customItemListener) {
		this.customItemListener = customItemListener;
	}
	
	public void setIndicatorVisible(boolean enabled) {
		indicatorVisible = enabled;
	}
	
	@Override
	public View getChildView(int groupPos, int childPos, boolean isLastChild,
			View convertView, ViewGroup parent) {
		View view = super.getChildView(groupPos, childPos, isLastChild, convertView, parent);
		if(customItemListener != null) {
			// The decorator receives the shared children lists from the base adapter, so it can
			// read the data for childPos directly.
			customItemListener.decorateChild(groupPos, childPos, view, children);
		}
		return view;
	}

	@Override
	public LinearLayout getGroupView(int groupPos, boolean isExpanded, View convertView,
			ViewGroup parent) {
		LinearLayout layout = super.getGroupView(groupPos, isExpanded, convertView, parent);
		// Every group layout must contain an ImageView with id exp_status; otherwise the
		// setImageResource calls below throw.
		ImageView statusView = (ImageView) layout.findViewById(R.id.exp_status);
		if(customGroupListener != null) {
			// The decorator runs before the state sync, so the icon and visibility set below
			// override any change it makes to exp_status.
			customGroupListener.decorateGroup(groupPos, layout, groups);		
		}
		
        // The model flag, not the widget, decides expansion. parent must be the ExpandableListView
        // itself for this cast to hold.
        if (groups.get(groupPos).isExpanded()) {
            ((ExpandableListView) parent).expandGroup(groupPos);
            statusView.setImageResource(R.drawable.task_commen_open_group);
        } else {
        	((ExpandableListView) parent).collapseGroup(groupPos);
        	statusView.setImageResource(R.drawable.task_commen_close_group);
        }
        
		// GONE rather than INVISIBLE, so a hidden indicator takes no space in the row.
		if(indicatorVisible) {
			statusView.setVisibility(View.VISIBLE);
		} else {
			statusView.setVisibility(View.GONE);
		}
		return layout;
	}

}

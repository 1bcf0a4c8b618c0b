/*
 * Supplies an ExpandableListView with sales funnel stages: each group row is a stage, and each has
 * three children taken from the stage's deletedItem, noChangeItem and changeStageItem. setGroups
 * copies the caller's list into a list the adapter owns and records the first group's showNum.
 * getGroupView uses that value to size the later bars, fades bars by their position and hides the
 * percentage on the last group and on expanded groups. Child rows are inflated anew on every call
 * from one of two layouts chosen by getChildType.
 */
package com.meltavex.estate.android.chime;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.utils.Methods;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class SalesFunnelAdapter extends BaseExpandableListAdapter {

	private BaseActivity activity;
	
	private LayoutInflater inflater;
	/**
	 * This list stays null until setGroups runs. getGroupCount reports 0 in that case, so the list
	 * requests no rows.
	 */
	private List<SalesFunnelGroupModel> groups; 
	
	/**
	 * Holds the first group's showNum and is the denominator for every later bar width. It stays 0
	 * until setGroups receives a non-empty list.
	 */
	private int maxShowCount = 0;
	public class GroupViewHolder{
		public TextView nameView;
		public TextView countView;
		public TextView percentText;
		public LinearLayout percentLayout;
		public LinearLayout leadLayout;
	}
	
	
	
	public class ChildViewHolder{
		public TextView reasonView;
		public TextView percentView;
		public View emptyView;
	}
	
	public SalesFunnelAdapter(BaseActivity activity){
		this.activity = activity;
		inflater = activity.getLayoutInflater();
	}
	
	public void setGroups(List<SalesFunnelGroupModel> groups) {
		
		// The adapter's own list is created once and then cleared and refilled, so later changes
		// to the caller's list do not reach the adapter.
		if (this.groups == null) {
			this.groups = new ArrayList<SalesFunnelGroupModel>();
		}else if(this.groups.size() > 0){
			this.groups.clear();
		}
		
		if (groups != null) {
			this.groups.addAll(groups);
		}
		
		if (this.groups.size() > 0 ) {
			// The first group is the full-width reference. The width ratio is not capped, so a
			// later group with a larger showNum gets a bar wider than 340dp.
			maxShowCount = this.groups.get(0).showNum;
		}
		notifyDataSetChanged();
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		SalesFunnelGroupModel group = groups.get(groupPosition);
		// Only positions 0 to 2 occur through the list, because getChildrenCount returns 3.
		switch (childPosition) {
		case 0:
			return group.deletedItem;
		case 1:
			return group.noChangeItem;
		case 2:
			return group.changeStageItem;
		default:
			return group.changeStageItem;
		}
		
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		int type = getChildType(groupPosition, childPosition);
		// convertView is ignored here: a new holder and a new view are built on every call, so the
		// tag set below is never read back for child rows.
		ChildViewHolder viewHolder = new ChildViewHolder();
		if (type == 0) {
			convertView = inflater.inflate(R.layout.child_item_sale_funnel, null);
			viewHolder.emptyView = convertView.findViewById(R.id.empty_view);
			// empty_view is shown only on child position 0 and hidden on position 1.
			if (childPosition == 0) {
				viewHolder.emptyView.setVisibility(View.VISIBLE);
			}else{
				viewHolder.emptyView.setVisibility(View.GONE);
			}
		}else{
			// Position 2 uses the last-item layout, where empty_view is not looked up, so
			// emptyView stays null for that row.
			convertView = inflater.inflate(R.layout.child_last_item_sale_funnel, null);
		}
		viewHolder.reasonView = (TextView) convertView.findViewById(R.id.reason_tv);
		viewHolder.percentView = (TextView) convertView.findViewById(R.id.percent_tv);
		
		convertView.setTag(viewHolder);
		
		SalesFunnelStatusItem statusItem = null;
		switch (childPosition) {
		case 0:
			statusItem = groups.get(groupPosition).deletedItem;
			break;
		case 1:
			statusItem = groups.get(groupPosition).noChangeItem;
			break;
		case 2:
			statusItem = groups.get(groupPosition).changeStageItem;
			break;
		default:
			statusItem = groups.get(groupPosition).deletedItem;
			break;
		}
		
		// This shows the count, a space and the status label, for example "3 " followed by the
		// status.
		viewHolder.reasonView.setText(statusItem.count+" "+statusItem.status );
		
		// Zero is written out directly, as in the group rows.
		if (statusItem.percent == 0) {
			viewHolder.percentView.setText("0.00%");
		}else{
			// The pattern "#0.00" always gives two decimals and at least one integer digit: 7.5
			// becomes "7.50%".
			DecimalFormat numFormat = new DecimalFormat("#0.00");
			viewHolder.percentView.setText(numFormat.format(statusItem.percent)+"%");
		}
		
		return convertView;
	}
	
	
	@Override
	public int getChildType(int groupPosition, int childPosition) {
		// Positions 0 and 1 return type 0 and position 2 returns type 1. Every returned value must
		// be below getChildTypeCount.
		if (childPosition < 2) {
			return 0;
		}else{
			return 1;
		}
	}
	
	@Override
	public int getChildTypeCount() {
		return 2;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return 3;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups == null ? 0 : groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.group_item_sale_funnel, null);
			viewHolder = new GroupViewHolder();
			viewHolder.leadLayout = (LinearLayout) convertView.findViewById(R.id.lead_rl);
			viewHolder.percentLayout = (LinearLayout) convertView.findViewById(R.id.percent_ll);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.name_tv);
			viewHolder.countView = (TextView) convertView.findViewById(R.id.count_tv);
			viewHolder.percentText = (TextView) convertView.findViewById(R.id.percent_tv);
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (GroupViewHolder) convertView.getTag();
		}
		
		SalesFunnelGroupModel groupModel = groups.get(groupPosition);
		if (groupPosition > 0) {//除了第一组，其他组的宽度根据客户数动态显示
			//宽度按客户数占比计算
			double s = (double)groupModel.showNum / maxShowCount * 240;
			int px = Methods.dpToPx((int)s+100);
			ViewGroup.LayoutParams params = viewHolder.leadLayout.getLayoutParams();
			params.width = px;
			viewHolder.leadLayout.setLayoutParams(params);
		}else {//第一组的宽度固定
			ViewGroup.LayoutParams params = viewHolder.leadLayout.getLayoutParams();
			// The width is reset on every bind, because a recycled view may carry a fixed width
			// from a later group.
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			viewHolder.leadLayout.setLayoutParams(params);
		}
		// A new background is set on each bind, so alpha applied to a recycled row's earlier
		// background is not carried over. The cast below expects this resource to be a
		// GradientDrawable.
		viewHolder.leadLayout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.common_layout_bg_59baf8));
		
		//设置透明度
		if (groupPosition < groups.size() - 1) {
			// The fade falls linearly from 0.6 at the first group to 0 near the end. With 5
			// groups, position 0 gets 0.6, so setAlpha receives 102, and position 3 gets 0.15, so
			// it receives 216. The last group is skipped and keeps its background's own alpha, and
			// a single group never reaches this division.
			double alpha = 0.6 * (groups.size() - 1 - groupPosition) / (groups.size() - 1);
			GradientDrawable sd;
			sd = (GradientDrawable)viewHolder.leadLayout.getBackground();
			sd.setAlpha((int)((1.0 - alpha) * 255));
		}
		
		//最后一组不显示成交百分比
		if (groupPosition == groups.size() - 1) {
			viewHolder.percentLayout.setVisibility(View.GONE);
		}else if (isExpanded) {
			viewHolder.percentLayout.setVisibility(View.GONE);
		}else{
			viewHolder.percentLayout.setVisibility(View.VISIBLE);
		}
		
		viewHolder.nameView.setText(groupModel.stageName);
		// The count is turned into a String first, because setText with an int would treat it as a
		// resource id.
		viewHolder.countView.setText(""+ groupModel.showNum );
		if (groupModel.changeStageItem.percent == 0) {
			viewHolder.percentText.setText("0.00%");
		}else{
			DecimalFormat numFormat = new DecimalFormat("#0.00");
			viewHolder.percentText.setText(numFormat.format(groupModel.changeStageItem.percent)+"%");
		}
		
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

}

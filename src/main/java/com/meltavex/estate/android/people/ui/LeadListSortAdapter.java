/*
 * Sort-option adapter for the lead sort popup: the constructor lists every LeadSortEnum constant
 * in declaration order, and each row label shows that constant's description. The position serves
 * as the item id, and null is passed for both base-class arguments.
 */
package com.meltavex.estate.android.people.ui;

import com.meltavex.estate.android.people.model.LeadSortEnum;

import java.util.Arrays;
import java.util.List;

public class LeadListSortAdapter extends LeadListSortPopWindowBaseAdapter {

	private List<LeadSortEnum> sortOptions;

	@Override
	public void bindItemView(int position, ViewHolder vh) {
		vh.label.setText(sortOptions.get(position).getDescription());
	}

	@Override
	public int getCount() {
		return sortOptions.size();
	}

	@Override
	public Object getItem(int position) {
		return sortOptions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	protected LeadListSortAdapter() {
		super(null, null);
		sortOptions = Arrays.asList(LeadSortEnum.values());
	}

}

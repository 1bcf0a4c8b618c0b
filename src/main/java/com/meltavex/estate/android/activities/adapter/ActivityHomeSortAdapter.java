/*
 * Backs a sort popup list with a fixed list of labels, filling each row's label from the item at
 * its position through the base adapter's row binding.
 */
package com.meltavex.estate.android.activities.adapter;

import android.content.Context;
import android.widget.ListView;

import com.meltavex.estate.android.people.ui.LeadListSortPopWindowBaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class ActivityHomeSortAdapter extends
		LeadListSortPopWindowBaseAdapter {

	private List<String> items = new ArrayList<String>();

	public ActivityHomeSortAdapter(Context context,
			ListView listView, List<String> items) {
		super(context, listView);
		// The list is copied, so later changes to the caller's list are not shown; null leaves it
		// empty and getCount returns 0.
		if (items != null)
			this.items = new ArrayList<String>(items);
		this.context = context;
	}

	@Override
	public void bindItemView(int postion, ViewHolder vh) {
		vh.label.setText(items.get(postion));
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}

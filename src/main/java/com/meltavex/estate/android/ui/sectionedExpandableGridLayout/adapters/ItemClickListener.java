package com.meltavex.estate.android.ui.sectionedExpandableGridLayout.adapters;

import com.meltavex.estate.android.ui.sectionedExpandableGridLayout.models.Item;
import com.meltavex.estate.android.ui.sectionedExpandableGridLayout.models.Section;

/**
 * To forward the user events back to the caller
 */
public interface ItemClickListener {
	/**
	 * Called for an enabled item row, with the position captured at bind time.
	 */
	public void onItemClick(Item item, int position);
	public void onSectionClick(Section section, int position);
}

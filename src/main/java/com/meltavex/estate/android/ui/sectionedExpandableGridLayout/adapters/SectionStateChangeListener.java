package com.meltavex.estate.android.ui.sectionedExpandableGridLayout.adapters;

import com.meltavex.estate.android.ui.sectionedExpandableGridLayout.models.Section;

/**
 * Notify Section state to the caller
 */
public interface SectionStateChangeListener {
	/**
	 * isOpen is the toggle's new checked state, stored into section.expanded.
	 */
	public void onSectionStateChanged(Section section, boolean isOpen);
}

/*
 * Merges several child adapters into one list, placing a header row before each section's rows. A
 * flat position is mapped back to a header or a child row by walking the sections in order and
 * subtracting each section's size, which is its row count plus one. View types are stacked the
 * same way: type 0 is the header, and each section's child types are shifted past those of the
 * sections before it. Subclasses add sections with addSection and supply header views through
 * createHeaderView.
 */
package com.meltavex.estate.android.search;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class TransactionSearchAdapter extends BaseAdapter {

	/**
	 * Type shared by all header rows; child types start one above it.
	 */
	private static int headerViewType = 0;
	private List<Section> sections = new ArrayList<Section>();

	class Section {
		String title;
		Adapter adapter;
	}

	@Override
	public int getCount() {
		int total = 0;
		for (Section section : sections) {
			// Example: sections with 2 and 3 rows give 3 + 4 = 7 positions.
			total += 1 + section.adapter.getCount();
		}

		return total;
	}

	@Override
	public Object getItem(int position) {
		for (Section section : sections) {
			if (position == 0) {
				return section;
			}
			int size = section.adapter.getCount() + 1;
			if (position < size) {
				return section.adapter.getItem(position - 1);
			}

			// With sections of 2 and 3 rows, position 4 is past the first section's 3 positions,
			// becomes 1 in the second section, and returns that section's child item 0.
			position -= size;
		}

		return null;
	}

	@Override
	public long getItemId(int position) {
		// The position itself is the id, so ids shift when a section is added before a row.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		int typeOffset = headerViewType + 1;
		for (Section section : sections) {
			if (position == 0) {
				return headerViewType;
			}
			int size = section.adapter.getCount() + 1;
			if (position < size) {
				return typeOffset + section.adapter.getItemViewType(position - 1);
			}

			position -= size;
			// If the first section has 1 view type, the second section's child type 0 is reported
			// as 2.
			typeOffset += section.adapter.getViewTypeCount();
		}

		// Positions past the last row return -1 here and null from getItem and getView.
		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		for (int i = 0; i < sections.size(); i++) {
			Section section = sections.get(i);
			if (position == 0) {
				return (createHeaderView(section.title, i, convertView, parent));
			}
			int size = section.adapter.getCount() + 1;
			if (position < size) {
				return (section.adapter.getView(position - 1, convertView, parent));
			}

			position -= size;
		}

		return null;
	}

	@Override
	public int getViewTypeCount() {
		int total = 1;
		for (Section section : sections) {
			total += section.adapter.getViewTypeCount();
		}
		return total;
	}

	@Override
	public boolean isEnabled(int position) {
		// Header rows cannot be clicked, and every child row is enabled regardless of the child
		// adapter's own isEnabled.
		return (getItemViewType(position) != headerViewType);
	}

	/**
	 * Appends a section: a header row titled title, then the adapter's rows.
	 */
	protected void addSection(String title, Adapter adapter) {
		Section section = new Section();
		section.title = title;
		section.adapter = adapter;
		sections.add(section);
	}

	/**
	 * Called for the first position of each section, with its title and its index in the order
	 * added. convertView may be a recycled header, since all headers share one type.
	 */
	abstract protected View createHeaderView(String title, int index,
			View convertView, ViewGroup parent);
}

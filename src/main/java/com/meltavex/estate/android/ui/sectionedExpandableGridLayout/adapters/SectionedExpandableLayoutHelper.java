package com.meltavex.estate.android.ui.sectionedExpandableGridLayout.adapters;

import android.content.Context;
import android.text.TextUtils;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meltavex.estate.android.ui.sectionedExpandableGridLayout.models.Item;
import com.meltavex.estate.android.ui.sectionedExpandableGridLayout.models.Section;
import com.meltavex.estate.android.view.recyclerView.pullToRefresh.XRecyclerView;
import com.meltavex.estate.uikit.contact.core.item.ChatContactItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * This class will hold the list of sections with its items. Creates a
 * ChatContactSelectAdapter and notify of the dataset changes.
 */
public class SectionedExpandableLayoutHelper implements SectionStateChangeListener {
	/**
	 * The insertion order of this map is the display order of the sections.
	 */
	private LinkedHashMap<Section, ArrayList<Item>> sectionItems = new LinkedHashMap<Section, ArrayList<Item>>();
	private ArrayList<Object> displayList = new ArrayList<Object>();
	private RecyclerView.Adapter adapter;
	/**
	 * Keyed by title, so a later section with the same title replaces the earlier entry here.
	 */
	private HashMap<String, Section> sectionsById = new HashMap<String, Section>();
	private int selectMode;
	private RecyclerView recyclerView;

	/**
	 * @param c
	 *          Activity Context.
	 * @param listView
	 *          The section list view.
	 * @param interfaceObj
	 *          The onClick callback for items and sections
	 * @param numberOfColumns
	 *          The number of columns in grid view.
	 */
	public SectionedExpandableLayoutHelper(Context c, RecyclerView listView, ItemClickListener interfaceObj, int numberOfColumns, int selectMode) {
		GridLayoutManager mGridLayoutManager = new GridLayoutManager(c, numberOfColumns);
		listView.setLayoutManager(mGridLayoutManager);
		// The adapter keeps this same list instance. displayList is only mutated in place, never
		// reassigned.
		adapter = new ChatContactSelectAdapter(c, displayList, mGridLayoutManager, interfaceObj, this, selectMode);
		listView.setAdapter(adapter);
		this.recyclerView = listView;
		this.selectMode = selectMode;
	}

	/**
	 * A collapsed section contributes only its header row.
	 */
	private void rebuildDisplayList() {
		displayList.clear();
		for (Map.Entry<Section, ArrayList<Item>> entry : sectionItems.entrySet()) {
			Section section = entry.getKey();
			displayList.add(section);
			if (section.expanded) {
				displayList.addAll(entry.getValue());
			}
		}
	}

	@Override
	public void onSectionStateChanged(Section section, boolean isOpen) {
		section.expanded = isOpen;
		// notifyDataSetChanged is not allowed during a layout pass, and the toggle can fire while
		// binding. In that case the rebuild waits for the next refresh().
		if (!recyclerView.isComputingLayout()) {
			refresh();
		}
		if (recyclerView instanceof XRecyclerView) {
			XRecyclerView xRecyclerView = (XRecyclerView) recyclerView;
			xRecyclerView.setLoadMoreViewVisible(section.expanded);
		}
	}

	/**
	 * Add a new Section
	 */
	public void addSection(Section section, ArrayList<Item> items) {
		// Re-adding an existing section key keeps its original position in the map.
		sectionsById.put(section.title, section);
		sectionItems.put(section, items);
	}

	/**
	 * Get item at give position.
	 *
	 * @return The required object. Null If the position is invalid or if there are no items.
	 */
	public Object getItem(int position) {
		// -1, which is RecyclerView.NO_POSITION, returns null, as does any index past the end.
		if (position == -1 || position >= displayList.size())
			return null;
		return displayList.get(position);
	}

	/**
	 * Get item with given id.
	 *
	 * @return The required object.
	 */
	public Object findItemById(String id) {
		for (int i = 0; i < displayList.size(); i++) {
			// Searches only displayed rows, so items inside collapsed sections are not found.
			if (displayList.get(i) instanceof ChatContactItem && TextUtils.equals(((ChatContactItem) displayList.get(i)).id, id)) {
				return displayList.get(i);
			}
		}
		return null;
	}

	/**
	 * Get the number of entries currently displayed.
	 */
	public int getDisplayCount() {
		return displayList.size();
	}

	/**
	 * Call this when dataset is changed. We should call refresh() if the section is made to open/close.
	 */
	public void refresh() {
		rebuildDisplayList();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Redraws rows without rebuilding the list. Use it for changes to item state only.
	 */
	public void notifyDataChanged() {
		adapter.notifyDataSetChanged();
	}

	public void setSections(List<Section> sections, List<ArrayList<Item>> sectionContents) {
		sectionsById.clear();
		sectionItems.clear();
		displayList.clear();
		// Null or mismatched lists leave no sections, and the view is refreshed to empty.
		if (sections != null && sectionContents != null && sections.size() == sectionContents.size()) {
			for (int i = 0; i < sections.size(); i++) {
				addSection(sections.get(i), sectionContents.get(i));
			}
		}
		// Sectioned mode drops any search highlighting.
		if (adapter instanceof ChatContactSelectAdapter) {
			((ChatContactSelectAdapter) adapter).setKeyword("");
		}
		refresh();
	}

	/**
	 * Flat mode shows items without headers. Because the section map is cleared, a later refresh()
	 * empties the list.
	 */
	public void setItems(ArrayList<Item> items, String keyword) {
		sectionsById.clear();
		sectionItems.clear();
		displayList.clear();
		if (items != null && items.size() > 0) {
			displayList.addAll(items);
		}
		if (adapter instanceof ChatContactSelectAdapter) {
			((ChatContactSelectAdapter) adapter).setKeyword(keyword);
		}
		adapter.notifyDataSetChanged();
	}
}

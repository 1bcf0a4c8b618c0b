/*
 * Demo list page for the parallax pager: onCreateView inflates the layout, adds an empty header
 * view above the rows, fills the ListView with the strings "0" to "19" and only then calls
 * onListViewReady.
 */
package com.meltavex.estate.android.people.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.view.parallaxViewPager.ListViewFragment;

public class DemoListViewFragment extends ListViewFragment {
	public static final String TAG = DemoListViewFragment.class.getSimpleName();
	@Override
	public void setItemLimit() {
		// Sets the inherited itemLimit to 100, while the demo itself adds only 20 rows.
		itemLimit = 100;
	}
	private void populateList() {
		// Without a host activity there is no Context for the adapter, so the list stays empty.
		if(getHostActivity() == null) return;
		//填充ListView
		String[] values = new String[20];
		for (int i = 0; i < values.length; ++i) {values[i] = "" + i;}
		ArrayAdapter adapter = new ArrayAdapter<>(
				getHostActivity(),
				android.R.layout.simple_list_item_1,
				values
		);
		listView.setAdapter(adapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		initialized = false;
		position = arguments.getInt("position");
		View view = inflater.inflate(R.layout.demo_fragment_listview, container, false);
		//Set up ListView
		listView = (ListView) view.findViewById(R.id.listview);
		View empty_headerview=inflater.inflate(R.layout.people_eampty_header,listView,false);
		//添加Header以占位
		listView.addHeaderView(empty_headerview);
		//填充ListView
		populateList();
		// Called only after the header and the adapter are attached.
		onListViewReady();
		return view;
	}
}

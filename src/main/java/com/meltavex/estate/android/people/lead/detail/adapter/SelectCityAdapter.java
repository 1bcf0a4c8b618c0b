/*
 * Backs an AdapterView with one row per city, each showing the city and state name taken from a
 * private copy of the given list; setCities replaces that copy and refreshes the attached views.
 */
package com.meltavex.estate.android.people.lead.detail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.people.lead.detail.model.CityInfo;

import java.util.ArrayList;
import java.util.List;

public class SelectCityAdapter extends BaseAdapter {
	private Context context;

	private List<CityInfo>  cities= new ArrayList<>();

	public SelectCityAdapter(List<CityInfo> cities, Context context)
	{
		// The caller's list is copied, so later changes to it show only after setCities; a null
		// list here would fail in addAll.
		this.cities = new ArrayList<CityInfo>();
		this.cities.addAll(cities);
		this.context = context;
	}

	public void setCities(List<CityInfo> cities)
	{
		// Null clears all rows instead of failing.
		if (cities == null)
		{
			this.cities.clear();
		}
		else
		{
			this.cities.clear();
			this.cities.addAll(cities);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return cities.size();
	}

	@Override
	public Object getItem(int position)
	{
		return cities.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Row ids are plain positions, so the same city can get a different id after setCities
		// reorders the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if (null == convertView)
		{
			holder = new ViewHolder();
			// A row is inflated only when no recycled view is given; the holder kept in the tag
			// saves the findViewById lookup on reuse.
			convertView = LayoutInflater.from(context).inflate(R.layout.select_cities_fragment_item_layout, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.select_city_name);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		CityInfo cityInfo = cities.get(position);

		// A city named Springfield in state IL shows as "Springfield, IL".
		holder.nameView.setText(cityInfo.cityName + ", " + cityInfo.stateName);
		return convertView;
	}


	private class ViewHolder
	{
		TextView nameView;
	}

}

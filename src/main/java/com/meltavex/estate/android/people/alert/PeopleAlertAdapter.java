/*
 * Lists alerts as rows and puts a buyer or seller header above the first row of each run of equal
 * alertType. setItems stores the given list and refreshes the view. getItemViewType compares each
 * item with the one before it to choose between a plain layout and a layout with a header, and
 * getView inflates and fills that layout through a ViewHolder kept in the view's tag. The location
 * line comes from buildLocationText, which joins the alert's key or city, county, neighborhoods
 * and zip code, with fallbacks when none of them are set.
 */
package com.meltavex.estate.android.people.alert;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.utils.DateFormat;

import java.util.List;

public class PeopleAlertAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Used for the resources that hold the buyer and seller header strings.
     */
    private BaseActivity activity;

    private List<PeopleAlertItem> items;

    public PeopleAlertAdapter(BaseActivity aAct) {
        inflater = (LayoutInflater)aAct.getSystemService(aAct.LAYOUT_INFLATER_SERVICE);
        activity=aAct;
    }

    /**
     * The list is stored by reference, so the adapter shows the caller's list as it is at each
     * redraw; a null list makes getCount return 0.
     */
    public void setItems(List<PeopleAlertItem> alerts) {
        items = alerts;
        notifyDataSetChanged();
    }

    public static class ViewHolder {
        public View nameLayout;

        public TextView headerView;

        public TextView locationView;//地址 ，位置
        public TextView dailyView;//每日
        public TextView openValueView; // Open Value
        public TextView registTimeView; //注册日期

        public View dividerView;
    }

    /**
     * alertKey wins over alertCity; the city is used only when the key is empty. Example: key
     * "Lakeview", empty county, neighborhoods "North", zip "60614" gives "Lakeview, North, 60614".
     */
    private String buildLocationText(PeopleAlertItem item) {
        StringBuilder builder = new StringBuilder();
        if(!TextUtils.isEmpty(item.alertKey)) {
            builder.append(item.alertKey);
            builder.append(", ");
        }
        else if (!TextUtils.isEmpty(item.alertCity)) {
            builder.append(item.alertCity);
            builder.append(", ");
        }

        if (!TextUtils.isEmpty(item.alertCounty)) {
            builder.append(item.alertCounty);
            builder.append(", ");
        }
        if (!TextUtils.isEmpty(item.alertNeighborhoods)) {
            builder.append(item.alertNeighborhoods);
            builder.append(", ");
        }
        if (!TextUtils.isEmpty(item.alertZipcode)) {
            builder.append(item.alertZipcode);
            builder.append(", ");
        }

        // Each appended part adds a trailing ", " of two characters, so a length above 2 means at
        // least one part was added and the last separator is cut here. Otherwise the builder is
        // empty and alertMapPath, or the default location string, is used instead.
        if (builder.length() > 2) {
            builder.delete(builder.length() - 2, builder.length());
        } else {
            if(!TextUtils.isEmpty(item.alertMapPath)) {
                builder.append(item.alertMapPath);
            }
            else {
                builder.append(EstateApplication.getContext().getString(R.string.alert_default_location));
            }
        }
        return builder.toString();
    }
    @Override
    public PeopleAlertItem getItem(int position) {
        // No bounds check is made; position must be a valid index into items.
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Type 1 is a row with a header: the first row, or any row whose alertType differs from the
     * row before. Example: types BUYER, BUYER, SELLER give view types 1, 0, 1.
     */
    @Override
    public int getItemViewType(int position) {
        if(position == 0) {
            return 1;
        }
        else if (items.get(position).alertType == items.get(position - 1).alertType) {
            return 0;
        }
        else {
            return 1;
        }
    }

    @Override
    public int getViewTypeCount() {
        // With two view types, ListView hands getView a recycled convertView of the same type
        // only, so a reused view always has the layout that matches getItemViewType.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        PeopleAlertItem item = items.get(position);
        if (convertView == null) {
            if(getItemViewType(position) == 0) {
                convertView = inflater.inflate(R.layout.list_item_alert, null);
            }
            else{
                convertView = inflater.inflate(R.layout.list_item_alert_with_header, null);
            }
            viewHolder = new ViewHolder();
            viewHolder.nameLayout = convertView.findViewById(R.id.alert_info_name_layout);
            viewHolder.locationView = (TextView) convertView.findViewById(R.id.alert_location);
            viewHolder.dailyView = (TextView) convertView.findViewById(R.id.alert_daily);
            viewHolder.openValueView = (TextView) convertView.findViewById(R.id.alert_open_value);
            viewHolder.registTimeView = (TextView) convertView.findViewById(R.id.alert_regist_time_value);
            viewHolder.dividerView = convertView.findViewById(R.id.line);
            if(getItemViewType(position) == 1) {
                // headerView is set only for type-1 holders and stays null for type 0. The header
                // text below is set only under the same check.
                viewHolder.headerView = (TextView) convertView.findViewById(R.id.alert_header_tv);
            }

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Only the last row hides its divider; visibility is set on every bind because a recycled
        // view may carry either state.
        if (position == getCount() - 1) {
            viewHolder.dividerView.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.dividerView.setVisibility(View.VISIBLE);

        }

        // The holder is of type 1 here too, since recycling matches view types, so headerView was
        // looked up.
        if(getItemViewType(position) == 1) {
            // PEOPLE_ALERT_TYPE_BUYER gets the buyer header; every other value gets the seller header.
            if (item.alertType == PeopleAlertItem.PEOPLE_ALERT_TYPE_BUYER) {
                viewHolder.headerView.setText(activity.getResources().getString(R.string.alert_item_head_buyer));

            } else {
                viewHolder.headerView.setText(activity.getResources().getString(R.string.alert_item_head_seller));
            }
        }
        viewHolder.locationView.setText(buildLocationText(item));
        viewHolder.dailyView.setText(item.alertRate);
        // Concatenation with a leading space turns alertOpenValue into text whatever its type; the
        // creation time is formatted as month, day and year without a time.
        viewHolder.openValueView.setText(" "+item.alertOpenValue);
        viewHolder.registTimeView.setText(" "+ DateFormat.formatMonthDayYearNoTime(item.alertCreateTime));
        return convertView;
    }

}

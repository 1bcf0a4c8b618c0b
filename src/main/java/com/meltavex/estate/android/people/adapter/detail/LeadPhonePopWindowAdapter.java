/*
 * Lists a lead's phone numbers in a ListView, marking the ListView's checked row with the
 * highlight color and a check icon. The selection state is not stored here: each bind reads the
 * checked position from the ListView passed in. The mark therefore moves only when rows are
 * rebound. The first row has no divider above it.
 */
package com.meltavex.estate.android.people.adapter.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.meltavex.estate.android.R;

import java.util.ArrayList;
import java.util.List;

public class LeadPhonePopWindowAdapter extends BaseAdapter {
    public Context context;
    /**
     * Starts as an empty list so the array constructor can append to it; the list constructor
     * replaces it with the caller's list itself, not a copy.
     */
    private List<String> phones = new ArrayList<String>();// 手机号码
    public ListView listView;

    public LeadPhonePopWindowAdapter(Context cxt, List<String> phones, ListView lv) {
        context = cxt;
        this.phones = phones;
        listView = lv;
    }

    /**
     * Copies the array entries, in order, into this adapter's own list. A null array leaves the
     * list empty, so the row count is zero.
     */
    public LeadPhonePopWindowAdapter(Context context, String[] phones, ListView listView) {
        this.context = context;
        if (phones != null) {
            for (String phone : phones) {
                this.phones.add(phone);
            }
        }
        this.listView = listView;
    }


    @Override
    public int getCount() {
        return phones.size();
    }

    @Override
    public Object getItem(int position) {
        return phones.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.lead_phone_pop_window_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Without a ListView or context, the color and check icon are left as they were last set
        // on this view.
        if (listView != null && context != null) {
            // getCheckedItemPosition reports a row only when the ListView is in single-choice
            // mode, so in any other mode no row is marked.
            if (listView.getCheckedItemPosition() == position) {
                holder.phoneText.setTextColor(context.getResources().getColor(R.color.common_color_2492Fc));
                holder.checkedIcon.setVisibility(View.VISIBLE);
            } else {
                holder.phoneText.setTextColor(context.getResources().getColor(R.color.common_color_515666));
                holder.checkedIcon.setVisibility(View.GONE);
            }
        }

        holder.phoneText.setText(phones.get(position));
        
        // Only the first row hides its divider, so lines separate the rows without one above the
        // top row.
        if(position == 0) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    public static class ViewHolder {
        public View root;
        public TextView phoneText;
        public ImageView checkedIcon;
        private View divider;

        public ViewHolder(View rootView) {
            root = rootView;
            phoneText = (TextView) root.findViewById(R.id.tv_lead_phone);
            checkedIcon = (ImageView) root.findViewById(R.id.iv_lead_phone_checked);
            divider = root.findViewById(R.id.lead_phone_divide);
        }
    }
}

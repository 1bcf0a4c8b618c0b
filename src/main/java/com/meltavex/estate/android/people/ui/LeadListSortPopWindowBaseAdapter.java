/*
 * An abstract list adapter for the sort popup rows, which recycles row views and marks the list's
 * checked row. getView inflates a row or reuses one, keeping its child views in a ViewHolder
 * stored as the row's tag. It then colours the label and shows the check icon according to the
 * ListView's single checked position. Last, it hands the row to the subclass through bindItemView.
 */
package com.meltavex.estate.android.people.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.meltavex.estate.android.R;

public abstract class LeadListSortPopWindowBaseAdapter extends BaseAdapter {
    /**
     * Context is used for inflating rows and reading colours, and listView is the source of the
     * checked position. When either is null, a row keeps the colour and icon state it was inflated
     * with, or last set to.
     */
    public Context context;
    public ListView listView;

    public LeadListSortPopWindowBaseAdapter(Context context, ListView listView) {
        this.context = context;
        this.listView = listView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.people_sort_pop_window_lv_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (listView != null && context != null) {
            // With a checked position of 2, only row 2 gets the highlight colour and a visible
            // icon. Every other row is reset, which matters because recycled rows may still carry
            // the highlight.
            if (listView.getCheckedItemPosition() == position) {
                holder.label.setTextColor(context.getResources().getColor(R.color.common_color_59baf8));
                holder.checkIcon.setVisibility(View.VISIBLE);
            } else {
                holder.label.setTextColor(context.getResources().getColor(R.color.transparent_white_70_percent));
                holder.checkIcon.setVisibility(View.GONE);
            }
        }

        // Runs after the highlight step, so a subclass can still change the colours or icon for a
        // given row.
        bindItemView(position, holder);

        return convertView;
    }

    public abstract void bindItemView(int position, ViewHolder holder);

    public static class ViewHolder {
        public TextView label;
        public ImageView checkIcon;
        public View itemView;

        public ViewHolder(View view) {
            this.itemView = view;
            this.label = (TextView) view
                    .findViewById(R.id.lead_list_sort_lv_item_tv);
            this.checkIcon = (ImageView) view
                    .findViewById(R.id.checked_icon);
        }
    }
}

/*
 * Adapter for a list of closed transactions: setItems replaces its contents and refreshes the
 * list, and getView builds each row. Row 0 uses a layout with a title and later rows a plain one.
 * Each row shows the name, a line with the close date and closing user, and the sale price
 * formatted with thousands separators.
 */
package com.meltavex.estate.android.chime;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.utils.Methods;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class TransReportAdapter extends BaseAdapter {

    private List<TransReportFragment.ClosedTransItem> items = new ArrayList<>();
    private BaseActivity activity;
    private LayoutInflater inflater;

    public TransReportAdapter(BaseActivity activity) {
        this.activity = activity;
        inflater = activity.getLayoutInflater();
    }

    /**
     * Copies the given items into the adapter's own list, so later changes to the caller's list do
     * not show until setItems is called again; a null argument clears the list.
     */
    public void setItems(List<TransReportFragment.ClosedTransItem> items) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        } else if (this.items.size() > 0) {
            this.items.clear();
        }

        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    /**
     * The position doubles as the id, so ids are not stable across setItems calls.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Position 0 is type 0 and every other row type 1, matching the two types reported by
     * getViewTypeCount.
     */
    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused; every call inflates a new row of the type for its position.
        View v = null;
        if (getItemViewType(position) == 0) {
            v = inflater.inflate(R.layout.chime_lead_report_with_title_item_layout, null);
        } else {
            v = inflater.inflate(R.layout.chime_lead_report_item_layout, null);
        }

        TextView title = (TextView) v.findViewById(R.id.title);
        TextView des = (TextView) v.findViewById(R.id.des);
        TextView num = (TextView) v.findViewById(R.id.right_num);

        TransReportFragment.ClosedTransItem item = items.get(position);
        title.setText(item.name);
        des.setText(activity.getString(R.string.trans_closed_des, Methods.formatDateUs(item.closeDate),
                item.closeUserName));
        // The pattern groups digits in threes, so 1234567 becomes "1,234,567", which the money_pre
        // string then wraps.
        num.setText(activity.getString(R.string.money_pre, new DecimalFormat(",###,###").format(item.salePrice)));
        return v;
    }
}

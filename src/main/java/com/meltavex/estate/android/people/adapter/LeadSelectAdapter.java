/*
 * Shows a list of lead names to pick from, with a search header shown only in the first row.
 * Clicks on the header or on any row are passed to an optional OnViewClickListener. setLeads
 * replaces the contents, and getView reuses rows through a ViewHolder kept in the view's tag.
 */
package com.meltavex.estate.android.people.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.people.model.LeadListInfo;
import com.meltavex.estate.android.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class LeadSelectAdapter extends BaseAdapter {

    private OnViewClickListener clickListener;
    /**
     * Created at construction and only ever cleared and refilled, so the adapter keeps its own
     * copy instead of holding on to the caller's list.
     */
    private List<LeadListInfo> leads = new ArrayList<>();
    private BaseActivity activity;
    private LayoutInflater inflater;

    public LeadSelectAdapter(BaseActivity activity) {
        this.activity = activity;
        inflater = activity.getLayoutInflater();
    }

    /**
     * Clears the old leads, copies the new ones and notifies the view to rebind its rows.
     */
    public void setLeads(List<LeadListInfo> leads) {
        if (this.leads.size() > 0) {
            this.leads.clear();
        }
        this.leads.addAll(leads);
        notifyDataSetChanged();
    }

    public void setOnViewClickListener(OnViewClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        return leads == null ? 0 : leads.size();
    }

    @Override
    public Object getItem(int position) {
        return leads.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.lead_select_item_layout, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The search header lives inside the first row rather than in a separate view type. Other
        // rows hide it explicitly because they may be reusing the first row's view.
        if (position == 0) {
            holder.searchLayout.setVisibility(View.VISIBLE);
        } else {
            holder.searchLayout.setVisibility(View.GONE);
        }
        // The listener field is read when the click happens, so a listener set after binding still
        // receives header clicks.
        holder.searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onHeaderClick();
                }
            }
        });

        LeadListInfo info = leads.get(position);
        holder.nameText.setText(info.userName);

        // A row click passes the adapter position, which also covers the first row beneath the
        // header.
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(position);
                }
            }
        });
        return convertView;
    }

    /**
     * Receives header clicks with no arguments and row clicks with the clicked position.
     */
    public interface OnViewClickListener {

        public void onHeaderClick();

        public void onItemClick(int position);
    }

    /**
     * Caches the root layout, name text and search header views of one inflated row.
     */
    public static class ViewHolder {
        private LinearLayout rootLayout;
        private TextView nameText;
        private View searchLayout;

        public ViewHolder(View v) {
            rootLayout = v.findViewById(R.id.root_view);
            nameText = v.findViewById(R.id.name_tv);
            searchLayout = v.findViewById(R.id.search_ly);
        }
    }
}

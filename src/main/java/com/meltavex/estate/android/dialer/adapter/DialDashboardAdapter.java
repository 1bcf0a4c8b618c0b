/*
 * Lists label and value pairs for a dialer dashboard or report in a RecyclerView, where the whole
 * list uses one of three row layouts chosen by the caller. setItems stores both the items and the
 * layout type, getItemViewType returns that same type for every position, and onCreateViewHolder
 * inflates the matching layout. Every layout is read through one holder that expects name_tv and
 * content_tv views, and an empty text is shown as the N/A string.
 */
package com.meltavex.estate.android.dialer.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.dialer.model.DialboardGridItem;

import java.util.ArrayList;
import java.util.List;

public class DialDashboardAdapter extends RecyclerView.Adapter {

    private ArrayList<DialboardGridItem> items;
    String naText;
    /**
     * Shared by all rows: 2 and 3 select the two report layouts, and any other value, including
     * the starting 1, selects the dashboard layout.
     */
    private int viewType = 1;

    public DialDashboardAdapter() {
        if (items == null) items = new ArrayList<>();

        naText = EstateApplication.getContext().getResources().getString(R.string.N_A);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Ignores position, so all rows share one type; for example setItems(list, 5) makes every
        // row type 1.
        if (viewType == 2) {
            return 2;
        } else if (viewType == 3) {
            return 3;
        } else {
            return 1;
        }
    }

    /**
     * Replaces the items with a copy of the given list and switches the layout type in one step,
     * and notifyDataSetChanged makes the RecyclerView bind the rows again. A null list leaves the
     * adapter empty but still applies the type.
     */
    public void setItems(List<DialboardGridItem> items, int type) {
        if (this.items.size() > 0) {
            this.items.clear();
        }

        if (items != null && items.size() > 0) {
            this.items.addAll(items);
        }
        viewType = type;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // All three layouts use BodyViewHolder, so this cast holds for every view type.
        BodyViewHolder bodyViewHolder = (BodyViewHolder) holder;
        // A null or empty text from the item is shown as naText, for the label here and for the
        // value on the next line.
        bodyViewHolder.nameTv.setText(TextUtils.isEmpty(items.get(position).getFirstText()) ? naText : items.get(position).getFirstText());
        bodyViewHolder.contentTv.setText(TextUtils.isEmpty(items.get(position).getSecondText()) ? naText : items.get(position).getSecondText());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 2) {
            BodyViewHolder bodyViewHolder = new BodyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dialer_call_report_item, parent, false));
            return bodyViewHolder;
        } else if (viewType == 3) {
            BodyViewHolder bodyViewHolder = new BodyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dialer_report_save_basic_item, parent, false));
            return bodyViewHolder;
        } else {
            BodyViewHolder bodyViewHolder = new BodyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dialer_dial_dashboard_item, parent, false));
            return bodyViewHolder;
        }
    }

    public class BodyViewHolder extends RecyclerView.ViewHolder {

        private TextView nameTv;
        private TextView contentTv;

        public BodyViewHolder(@NonNull View itemView) {
            super(itemView);
            // findViewById returns null when the layout lacks the id, which makes the later
            // setText fail, so each of the three layouts needs both ids.
            nameTv = itemView.findViewById(R.id.name_tv);
            contentTv = itemView.findViewById(R.id.content_tv);
        }
    }
}

/*
 * Shows a pie chart legend as a RecyclerView list, one row per entry with a coloured circle and a
 * label. setItems copies the entries into the adapter's own list and redraws, and each bind reads
 * the colour and label of the entry at that position. All rows share one layout and one holder
 * type.
 */
package com.meltavex.estate.android.dialer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.dialer.UI.CircleView;
import com.meltavex.estate.android.dialer.model.PieChartlegendItem;

import java.util.ArrayList;
import java.util.List;

public class PieChartLLengendAdapter extends RecyclerView.Adapter {

    private ArrayList<PieChartlegendItem> items;
    private Context context;

    public PieChartLLengendAdapter(Context context) {
        this.context = context;
        // items has no initializer, so this always creates the list; setItems then only changes
        // its contents.
        if (items == null) items = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Null or empty input leaves the legend empty, and the caller's list is copied rather than
     * kept.
     */
    public void setItems(List<PieChartlegendItem> items) {
        if (this.items.size() > 0) {
            this.items.clear();
        }

        if (items != null && items.size() > 0) {
            this.items.addAll(items);
        }

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        PieChartlegendItem item = items.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.lendIv.setColor(item.getColor());
        viewHolder.lendTv.setText(item.getLabel());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.piechart_legengd_item, parent, false));
    }

    /**
     * Static, so the holder keeps no reference to the adapter; ButterKnife.bind fills both fields
     * from the item view by id.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.lend_iv)
        CircleView lendIv;
        @BindView(R.id.lend_tv)
        TextView lendTv;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}

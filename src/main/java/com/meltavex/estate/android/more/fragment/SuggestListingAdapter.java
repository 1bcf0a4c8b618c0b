/*
 * Shows suggested listings as one address line per row and reports row taps to an optional
 * listener. setItems stores the list and redraws every row. onCreateViewHolder inflates the row
 * layout, and its ViewHolder keeps the address TextView. onBindViewHolder fills that view and
 * attaches a handler that passes the tapped item through dispatchItemClick.
 */
package com.meltavex.estate.android.more.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.network.entity.SuggestListingInfo;
import com.meltavex.estate.android.utils.StringUtils;

import java.util.List;

public class SuggestListingAdapter extends RecyclerView.Adapter<SuggestListingAdapter.ViewHolder> {

    /**
     * Null until setItems runs, which getItemCount reports as zero rows.
     */
    private List<SuggestListingInfo> mData;
    private OnItemClickListener mItemClickListener;

    /**
     * Taps are dropped silently while no listener is set.
     */
    private void dispatchItemClick(SuggestListingInfo item, View v) {
        if (mItemClickListener != null) {
            mItemClickListener.onItemClick(v, item);
        }
    }

    @Override
    public int getItemCount() {
        if (mData == null) {
            return 0;
        }
        return mData.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        SuggestListingInfo item = mData.get(position);
        // The address parts go to StringUtils.joinNonEmpty in the order unit, street number,
        // street name, suburb.
        String name = StringUtils.joinNonEmpty(item.getUnitNumber(), item.getStreetNumber(), item.getStreetName(),
                item.getSuburb(), null);
        holder.addressText.setText(name);
        // A new handler is set on each bind, so a recycled row reports the item it shows now.
        holder.itemView.setOnClickListener((view) -> {
            dispatchItemClick(item, view);
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View itemView = layoutInflater.inflate(R.layout.item_suggest_listing, parent, false);
        return new ViewHolder(itemView);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void setItems(List<SuggestListingInfo> items) {
        mData = items;
        // Every row is rebound, since no per-item change is worked out.
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView addressText;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            addressText = itemView.findViewById(R.id.tv_address);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, SuggestListingInfo item);
    }
}

package com.meltavex.estate.android.people.adapter;

import android.widget.BaseAdapter;

import com.meltavex.estate.android.people.model.LeadListInfo;

import java.util.List;

/**
 * Base of the lead list adapters: the list's data and the row click listener.
 */
public abstract class LeadListBaseAdapter extends BaseAdapter {
    protected OnViewClickListener onViewClickListener;

    public abstract void setData(List<LeadListInfo> data, int type);

    public void setOnViewClickListener(OnViewClickListener onViewClickListener) {
        this.onViewClickListener = onViewClickListener;
    }

    public interface OnViewClickListener {
        void onItemClick(int position);
    }
}

/*
 * A plain RecyclerView holder that can keep a reference to the adapter binding it, set through
 * setAdapter.
 */
package com.meltavex.estate.android.people.lead.timeline.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerItemBaseHolder extends RecyclerView.ViewHolder {

    RecyclerView.Adapter adapter;

    public RecyclerItemBaseHolder(View v) {
        super(v);
    }

    public void setAdapter(RecyclerView.Adapter adapter){
        this.adapter = adapter;
    }
}

package com.meltavex.estate.uikit.common.adapter;

/** Tells a TAdapter which holder class shows each row. */
public interface TAdapterDelegate {
    int getViewTypeCount();

    Class<? extends TViewHolder> getViewHolderClass(int position);

    boolean isEnabled(int position);
}

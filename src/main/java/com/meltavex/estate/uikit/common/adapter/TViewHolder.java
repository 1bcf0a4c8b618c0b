package com.meltavex.estate.uikit.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/** A list row: inflated once from its layout, then bound to each item it shows. */
public abstract class TViewHolder {
    protected Context context;
    protected View view;
    protected TAdapter adapter;
    protected int position;

    protected abstract int getBaseLayoutId();

    protected abstract void initViews();

    protected abstract void bindData(Object item);

    View getView(LayoutInflater inflater) {
        view = inflater.inflate(getBaseLayoutId(), null);
        initViews();
        return view;
    }

    /** Called before a recycled row is bound to another item. */
    public void onRecycle() {
    }

    protected TAdapter getAdapter() {
        return adapter;
    }

    protected <T extends View> T findViewById(int id) {
        return view.findViewById(id);
    }

    public boolean isFirstItem() {
        return position == 0;
    }

    public boolean isLastItem() {
        return position == adapter.getCount() - 1;
    }
}

package com.meltavex.estate.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Base of the horizontal list: items laid out left to right from a ListAdapter.
 */
public abstract class AbsHListView extends AdapterView<ListAdapter> {

    /** Layout params of one item in the horizontal list. */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }

    public AbsHListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

/*
 * Caps a `RecyclerView`'s height by measuring it at most `maxHeight` pixels whenever the limit is
 * positive.
 */
package com.meltavex.estate.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class MaxHeightRecyclerView extends RecyclerView {
    /**
     * Zero, the default, or a negative value means no cap.
     */
    private int maxHeight;

    public MaxHeightRecyclerView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int spec = heightSpec;
        if (this.maxHeight > 0) {
            // `Integer.MIN_VALUE` carries the same bits as `MeasureSpec.AT_MOST`. The parent's
            // spec is replaced outright: with a parent `EXACTLY` 300 and a cap of 500, the list is
            // measured `AT_MOST` 500.
            spec = View.MeasureSpec.makeMeasureSpec(this.maxHeight, Integer.MIN_VALUE);
        }

        super.onMeasure(widthSpec, spec);
    }

    public void setMaxHeight(int maxHeight) {
        // Takes effect on the next measure pass. This setter does not request a layout itself.
        this.maxHeight = maxHeight;
    }

    public MaxHeightRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxHeightRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

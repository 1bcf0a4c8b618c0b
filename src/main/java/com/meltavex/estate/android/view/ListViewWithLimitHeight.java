package com.meltavex.estate.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.meltavex.estate.android.R;

public class ListViewWithLimitHeight extends ListView {
    private int maxHeight = 0;


    public ListViewWithLimitHeight(Context context) {
        this(context, null);
    }

    public ListViewWithLimitHeight(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public ListViewWithLimitHeight(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if(attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ListViewWithLimitHeight);
            // Dimension is converted to pixels and truncated. It stays 0 when attrs is null or the
            // attribute is absent.
            maxHeight = (int) a.getDimension(0, 0);
            a.recycle();
        }



    }


    /**
     * With a cap set, both branches pass AT_MOST, so the list wraps its content up to the cap. For example, parent
     * EXACTLY 800 with maxHeight 500 gives AT_MOST 500. UNSPECIFIED, as inside a scrolling parent,
     * is capped at maxHeight alone.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int measureSpec;

        if (maxHeight <= 0) {
            measureSpec = heightMeasureSpec;
        } else if (mode == MeasureSpec.UNSPECIFIED) {
            measureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        } else {
            measureSpec = MeasureSpec.makeMeasureSpec(Math.min(height, maxHeight), MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, measureSpec);
    }
}

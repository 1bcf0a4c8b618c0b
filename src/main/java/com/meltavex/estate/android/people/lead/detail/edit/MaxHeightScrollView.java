package com.meltavex.estate.android.people.lead.detail.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MaxHeightScrollView extends ScrollView {
    private int maxHeight;

    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxHeightScrollView(Context context) {
        super(context);
    }

    /**
     * The incoming height spec is ignored. Height is capped AT_MOST at maxHeight plus top and
     * bottom padding, so 300 with padding of 8 on each side gives at most 316. maxHeight stays 0
     * until setMaxHeight is called.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightSpec = MeasureSpec.makeMeasureSpec(maxHeight + getPaddingTop() + getPaddingBottom(),
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightSpec);
    }

    public void setMaxHeight(final int maxHeight) {
        this.maxHeight = maxHeight;
    }
}

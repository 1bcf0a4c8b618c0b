/*
 * Grid view that measures to the full height of all its rows, so it can sit inside a scroll view
 * without scrolling itself.
 */
package com.meltavex.estate.deprecate.publisher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class NoScrollGridView extends GridView {

	public NoScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// MAX_VALUE >> 2 is the largest size a MeasureSpec can hold; with AT_MOST the grid reports
		// its full content height.
		super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));

	}
}

/*
 * Lines children up in one horizontal row, but measures them from the last child back to the
 * first, so later children claim width before earlier ones get what is left. onLayout then places
 * children left to right from the left padding at their measured sizes, each centred vertically,
 * so it relies on onMeasure having run. Width and height stay at what the parent offers, except
 * under UNSPECIFIED, where they grow to fit the children.
 */
package com.meltavex.estate.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class RightFirstLayout extends ViewGroup {
    public RightFirstLayout(Context context) {
        super(context);
    }

    public RightFirstLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RightFirstLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        View childView;
        for (int i = 0; i < getChildCount(); i++) {
            childView = getChildAt(i);
            if (childView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) childView.getLayoutParams();

                // Vertical centring uses the whole view height and ignores padding and top and
                // bottom margins: in a 100 px tall view a 40 px child gets top 30 and bottom 70.
                left = left + layoutParams.leftMargin;
                // 通过left来调整childView左边距和右边距
                childView.layout(left, ((b - t - childView.getMeasuredHeight()) / 2), left + childView.getMeasuredWidth(),
                        ((b - t - childView.getMeasuredHeight()) / 2) + childView.getMeasuredHeight());
                left = left + childView.getMeasuredWidth() + layoutParams.rightMargin;
            } else {
                childView.layout(left, ((b - t - childView.getMeasuredHeight()) / 2), left + childView.getMeasuredWidth(),
                        ((b - t - childView.getMeasuredHeight()) / 2) + childView.getMeasuredHeight());
                left = left + childView.getMeasuredWidth();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View childView;
        int maxWidth = 0;
        int maxHeight = 0;
        int childCount = getChildCount();

        if (childCount == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int count = childCount;
        int left = 0;

        // children are measured from the last one backwards
        for (int i = count - 1; i >= 0; i--) {
            childView = getChildAt(i);

            if (childView.getLayoutParams() instanceof MarginLayoutParams) {
                // left is passed as width already used, so each child may only take what the
                // children after it left over. For example, with 300 px offered and the last child
                // taking 120, this child is offered at most 180 minus padding and its own margins.
                measureChildWithMargins(childView, widthMeasureSpec, left, heightMeasureSpec, 0);
                MarginLayoutParams layoutParams = (MarginLayoutParams) childView.getLayoutParams();
                left = left + childView.getMeasuredWidth() + layoutParams.leftMargin + layoutParams.rightMargin;
                maxHeight = Math.max(maxHeight, childView.getMeasuredHeight() + layoutParams.topMargin + layoutParams.bottomMargin);
            } else {
                // Without margin params the child gets the remaining width in the parent's own
                // mode, floored at 0 so an overfull row gives a zero size rather than a negative
                // one; measureChild still subtracts padding.
                int newWidthMeasure = MeasureSpec.makeMeasureSpec(Math.max(widthSize - left, 0), widthMode);

                measureChild(childView, newWidthMeasure, heightMeasureSpec);

                left = left + childView.getMeasuredWidth();
                maxHeight = Math.max(maxHeight, childView.getMeasuredHeight());
            }
        }

        // Sum of measured widths and margins without padding; it only affects the result under
        // UNSPECIFIED below.
        maxWidth = left;

        widthSize = widthMode == MeasureSpec.UNSPECIFIED ? Math.max(widthSize, maxWidth) : widthSize;
        heightSize = heightMode == MeasureSpec.UNSPECIFIED ? Math.max(heightSize, maxHeight) : heightSize;

        setMeasuredDimension(widthSize, heightSize);
    }
}

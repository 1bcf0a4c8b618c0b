/*
 * Lays children out left to right, starting a new row when the next child, margins included, would
 * pass the width inside the padding. onMeasure walks the children to find the widest row and the
 * sum of row heights, stopping early once maxLine rows are reached. It uses those totals unless
 * the spec is exact. onLayout repeats the row breaking on the laid-out width and places each
 * finished row through layoutRow, shifted by the free space for centre or right gravity. Children
 * must carry MarginLayoutParams, which the generateLayoutParams overrides supply.
 */
package com.meltavex.estate.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 按行排列子 View，一行放不下时自动换行，每行可居左、居中或居右对齐。
 */
public class FloatLayout extends ViewGroup {

    /**
     * Marks int gravity values. The switches in onLayout treat 1 as centred, 2 as right and any
     * other value as left.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface FloatGravity {
    }

    @FloatGravity
    private int gravity;
    /**
     * In onMeasure, zero or less means no row limit.
     */
    private int maxLine;

    public FloatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    /**
     * Each of the three factory methods returns MarginLayoutParams, so the casts in onMeasure,
     * onLayout and layoutRow hold.
     */
    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(super.generateDefaultLayoutParams());
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int paddingLeft = getPaddingLeft();
        final int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        // Full width of this view; padding is subtracted in each fit test.
        final int maxW = r - l;
        final int count = getChildCount();
        MarginLayoutParams layoutParams;
        int itemT = 0;
        int startPos = 0;
        int childW;
        int childH;
        int lineW = 0;
        int lineH = 0;
        int offsetW;
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            layoutParams = (MarginLayoutParams) view.getLayoutParams();
            childW = view.getMeasuredWidth() + layoutParams.leftMargin + layoutParams.rightMargin;
            childH = view.getMeasuredHeight() + layoutParams.topMargin + layoutParams.bottomMargin;

            // Example: maxW 500 with 10 padding on each side leaves 480. Two children 200 wide
            // share a row, and a third 200 wide starts the next row.
            if (lineW + paddingLeft + childW + paddingRight <= maxW) {
                lineW += childW;
                lineH = Math.max(lineH, childH);
            } else {
                switch (gravity) {
                case 1:
                    // Centre uses half the free space. With maxW 500, padding 10 and a row 300
                    // wide, the offset is 90 and the row starts at x 100.
                    offsetW = (int) ((maxW - lineW - paddingLeft - paddingRight) * 1.0 / 2);
                    layoutRow(paddingTop, paddingLeft + offsetW, startPos, i);
                    break;
                case 2:
                    // Right uses all the free space, so the same row starts at x 190 and ends at
                    // 490, the inner right edge.
                    offsetW = (int) ((maxW - lineW - paddingLeft - paddingRight) * 1.0);
                    layoutRow(paddingTop, paddingLeft + offsetW, startPos, i);
                    break;
                default:
                    layoutRow(paddingTop, paddingLeft, startPos, i);
                    break;
                }

                // The wrapping child opens the next row as its only member so far.
                lineW = childW;
                lineH = childH;
                startPos = i;
                // itemT still holds the height of the row just placed, so the next row starts
                // below it. If the first child is already too wide, the flushed row is empty and
                // itemT is 0, so the top stays put.
                paddingTop += itemT;
            }
            // Recorded after each child so the next wrap knows the finished row's height.
            itemT = lineH;

            // The last row never triggers a wrap, so it is placed here. With no children, nothing
            // is laid out.
            if (i == count - 1) {
                switch (gravity) {
                case 1:
                    offsetW = (int) ((maxW - lineW - paddingLeft - paddingRight) * 1.0 / 2);
                    layoutRow(paddingTop, paddingLeft + offsetW, startPos, count);
                    break;
                case 2:
                    offsetW = (int) ((maxW - lineW - paddingLeft - paddingRight) * 1.0);
                    layoutRow(paddingTop, paddingLeft + offsetW, startPos, count);
                    break;
                default:
                    layoutRow(paddingTop, paddingLeft, startPos, count);
                    break;
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();

        int totalH = 0;
        int totalW = 0;
        int itemW = 0;

        int curLineW = 0;
        int curLineH = 0;
        int line = 0;

        final int lineW = width - paddingLeft - paddingRight;
        final int childCount = getChildCount();
        MarginLayoutParams layoutParams;
        View view;
        int childW;
        int childH;
        for (int i = 0; i < childCount; i++) {
            view = getChildAt(i);
            measureChildWithMargins(view, widthMeasureSpec, 0, heightMeasureSpec, curLineH);
            layoutParams = (MarginLayoutParams) view.getLayoutParams();
            childW = view.getMeasuredWidth() + layoutParams.leftMargin + layoutParams.rightMargin;
            childH = view.getMeasuredHeight() + layoutParams.topMargin + layoutParams.bottomMargin;

            // Example: with 480 inner width and three children 200 wide, the row wraps before the
            // third child. line becomes 1 and the first row's height is added.
            if (curLineW + childW > lineW) {
                itemW = Math.max(curLineW, itemW);
                line++;
                totalH += curLineH;
                // With maxLine 1, the first wrap stops measuring, so only one row's height counts.
                if (maxLine > 0 && line >= maxLine) {
                    break;
                }
                curLineH = childH;
                curLineW = childW;
            } else {
                curLineW += childW;
                curLineH = Math.max(curLineH, childH);
            }

            // The final row is added here because no later child wraps it; the example above ends
            // with two rows.
            if (i == childCount - 1) {
                if (maxLine > 0 && line >= maxLine) {
                    break;
                }
                itemW = Math.max(itemW, curLineW);
                totalH += curLineH;
                line++;
            }
        }

        // Width is the widest row plus the horizontal padding.
        totalW = itemW + paddingLeft + paddingRight;
        totalH += paddingBottom + paddingTop;

        // Exact specs keep their size; AT_MOST and UNSPECIFIED use the computed totals.
        setMeasuredDimension(widthMode == MeasureSpec.EXACTLY ? width : totalW,
                heightMode == MeasureSpec.EXACTLY ? height : totalH);
    }

    /**
     * Places children from start up to end - 1 on one row, beginning at the given left edge and
     * offsetting each by its own margins. Every child aligns to the row top plus its top margin,
     * so shorter children are not vertically centred.
     */
    private void layoutRow(int top, int paddingLeft, int start, int end) {
        int left = paddingLeft;
        View child;
        MarginLayoutParams layoutParams;
        for (int i = start; i < end; i++) {
            child = getChildAt(i);
            layoutParams = (MarginLayoutParams) child.getLayoutParams();
            left += layoutParams.leftMargin;
            child.layout(left, top + layoutParams.topMargin,
                    left + child.getMeasuredWidth(), top + layoutParams.topMargin + child.getMeasuredHeight());
            left += child.getMeasuredWidth() + layoutParams.rightMargin;
        }
    }

    public int getGravity() {
        return gravity;
    }

    /**
     * 设置每行的对齐方式：1 居中，2 居右，其他值居左
     */
    public void setGravity(@FloatGravity int gravity) {
        // Takes effect at the next layout pass.
        this.gravity = gravity;
    }

    /**
     * 设置最大行数， 超过的部分将截断， 0为不限制
     */
    public void setMaxLine(int maxLine) {
        this.maxLine = maxLine;
    }
}

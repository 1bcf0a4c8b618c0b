package com.meltavex.estate.android.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;
import android.view.View;
import android.view.ViewGroup;

/**
 * Draws a view in place of the text it spans, measured to at most maxWidth (0: unbounded).
 */
public class ViewSpan extends ReplacementSpan {
    protected View view;
    private final int maxWidth;

    public ViewSpan(View view, int maxWidth) {
        this.view = view;
        this.maxWidth = maxWidth;
    }

    private void prepView() {
        int widthSpec = maxWidth > 0
                ? View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        view.measure(widthSpec, heightSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (view == null) {
            return 0;
        }
        prepView();
        if (fm != null) {
            int height = view.getMeasuredHeight();
            int need = height - (fm.descent - fm.ascent);
            if (need > 0) {
                fm.ascent -= need / 2;
                fm.descent += need - need / 2;
            }
            fm.top = Math.min(fm.top, fm.ascent);
            fm.bottom = Math.max(fm.bottom, fm.descent);
        }
        return view.getMeasuredWidth();
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
            Paint paint) {
        if (view == null) {
            return;
        }
        prepView();
        canvas.save();
        canvas.translate(x, bottom - view.getMeasuredHeight());
        view.draw(canvas);
        canvas.restore();
    }
}

/*
 * A horizontal ProgressBar that also paints a label on the left and a percentage on the right of
 * its bar. setText stores both strings, picks one of three bar drawables by percent and sets the
 * progress. onDraw lets the ProgressBar draw the bar, then paints the percentage first and uses
 * its measured width to shorten the label so the two do not overlap. Colours, sizes, padding and
 * the percent offset come from XML attributes read once at construction into two TextPaints.
 */
package com.meltavex.estate.android.transaction;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.meltavex.estate.android.R;

public class TransactionProgressView extends ProgressBar {
    private String text;
    private int textColor, textSize, textPadding, percentColor, percentSize, percentOffset;
    private TextPaint textPaint = new TextPaint(), percentPaint = new TextPaint();
    private String percentText;

    public TransactionProgressView(Context context, AttributeSet attrs) {
        // Passing -1 as defStyle means no default style attribute is applied.
        this(context, attrs, -1);
    }

    public TransactionProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    public TransactionProgressView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    /**
     * Chooses the bar drawable by band: up to 50 gives bg_1, 51 to 75 gives bg_2, and anything
     * above 75, including values over 100, gives bg_3; for example 60 selects bg_2.
     */
    private Drawable pickProgressDrawable(int percent) {
        if (percent <= 50) {
            return getResources().getDrawable(R.drawable.horizontal_progress_bar_black_bg_1);
        } else if (percent <= 75) {
            return getResources().getDrawable(R.drawable.horizontal_progress_bar_black_bg_2);
        } else if (percent <= 100) {
            return getResources().getDrawable(R.drawable.horizontal_progress_bar_black_bg_3);
        } else {
            return getResources().getDrawable(R.drawable.horizontal_progress_bar_black_bg_3);
        }
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // The numeric indices read below are positions within the TransactionProgressView
            // styleable array, so they must follow that array's attribute order.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TransactionProgressView);
            textColor = typedArray.getColor(0, getResources().getColor(R.color.white));
            textSize = typedArray.getDimensionPixelSize(2, getResources().getDimensionPixelSize(R.dimen.text_size_11sp));
            textPadding = typedArray.getDimensionPixelSize(1, 0);
            percentColor = typedArray.getColor(3, getResources().getColor(R.color.white));
            percentSize = typedArray.getDimensionPixelSize(5, getResources().getDimensionPixelSize(R.dimen.text_size_11sp));
            percentOffset = typedArray.getDimensionPixelOffset(4, 0);
            typedArray.recycle();
        }
        // Without attributes (the one-argument constructor) the fields keep their int default of
        // 0, so both paints get colour 0 and text size 0.
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        percentPaint.setAntiAlias(true);
        percentPaint.setColor(percentColor);
        percentPaint.setTextSize(percentSize);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect bounds = new Rect();
        // setText must have run before the first draw, because both percentText here and text
        // below are read without a null check.
        percentPaint.getTextBounds(percentText, 0, percentText.length(), bounds);
        // The percentage is right-aligned: width 300, offset 8 and text width 30 put its left edge
        // at 262. The y value subtracts the bounds' centre so the glyphs sit vertically centred in
        // the view.
        int percentX = getWidth() - percentOffset - bounds.width();
        int percentY = getHeight() / 2 - bounds.centerY();
        canvas.drawText(percentText, percentX, percentY, percentPaint);

        // Space left for the label is the view width minus the percentage width minus padding on
        // both sides, e.g. 300 − 30 − 2×10 = 250 pixels; longer labels are cut with an ellipsis at
        // the end.
        int textW = getWidth() - bounds.width() - textPadding * 2;
        // The shortened label is kept local, so text keeps the full label for later, wider
        // draws.
        String label = TextUtils.ellipsize(text, textPaint, textW, TextUtils.TruncateAt.END).toString();
        bounds = new Rect();
        textPaint.getTextBounds(label, 0, label.length(), bounds);
        int textX = textPadding;
        int textY = getHeight() / 2 - bounds.centerY();
        canvas.drawText(label, textX, textY, textPaint);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
    }

    @Override
    public void setProgressDrawable(Drawable d) {
        super.setProgressDrawable(d);
    }

    /**
     * The same percent drives both the drawable band and the progress value, so it is expected in
     * the bar's progress range; the two strings are only painted on the next onDraw.
     */
    public void setText(String text, int percent) {
        this.text = text;
        percentText = percent + "%";
        setProgressDrawable(pickProgressDrawable(percent));
        setProgress(percent);
    }
}

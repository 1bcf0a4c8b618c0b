/*
 * A checkable tab label that shows a stage name followed by a count. It draws them in blue when
 * checked and in grey when unchecked. The name is 13dp and the count is 11dp, joined by a space: a
 * name of "Open" with a count of 4 reads "Open 4". setmStageName and setCount only store values.
 * The text is rebuilt only by setChecked, toggle or refresh, so one of those must follow a change.
 * The stage name must be set first, since the text is built from it. Every instance shares one
 * regular typeface loaded from the app's assets, a 36dp height, 11dp side padding and a 160dp
 * maximum width.
 */
package com.meltavex.estate.android.people.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Checkable;

import androidx.appcompat.widget.AppCompatTextView;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.utils.Methods;

public class MyTabView  extends AppCompatTextView implements Checkable {

    /**
     * Loaded once, when the class is first used, through the application context, so that context
     * must already exist.
     */
    private static final Typeface typeface = Typeface.createFromAsset(EstateApplication.getContext().getAssets(), "fonts/SF_Regular.otf");
    private static final int tabHeight = Methods.dpToPx(36);
    private static final int horizontalPadding = Methods.dpToPx(11);
    private static final int maxTabWidth = Methods.dpToPx(160);
    private boolean checked = false;
    private int count;
    private int position;
    private String stageName;

    public MyTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupView(context);
    }

    public MyTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        setupView(context);
    }

    public MyTabView(Context context) {
        this(context, null);
        setupView(context);
    }

    private void updateText() {
        // Both branches build the same name, space and count layout with the same sizes. Only the
        // colours differ.
        if (checked) {
            SpannableString spannableStringName = new SpannableString(this.stageName);

            spannableStringName.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.common_color_2492Fc)), 0,
                    spannableStringName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringName.setSpan(new AbsoluteSizeSpan(13, true),
                    0, spannableStringName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            SpannableString spannableStringCount = new SpannableString(String.valueOf(this.count));
            spannableStringCount.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.common_color_2492Fc)), 0,
                    spannableStringCount.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringCount.setSpan(new AbsoluteSizeSpan(11, true),
                    0, spannableStringCount.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(spannableStringName).append(" ").append(spannableStringCount);
            setText(builder);
        } else {
            SpannableString spannableStringName = new SpannableString(this.stageName);
            spannableStringName.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.common_color_515666)),
                    0, spannableStringName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringName.setSpan(new AbsoluteSizeSpan(13, true),
                    0, spannableStringName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            SpannableString spannableStringCount = new SpannableString(String.valueOf(count));
            spannableStringCount.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.common_color_a0a3af)),
                    0, spannableStringCount.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringCount.setSpan(new AbsoluteSizeSpan(11, true),
                    0, spannableStringCount.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(spannableStringName).append(" ").append(spannableStringCount);
            setText(builder);
        }

        // The text changes width with the name and count length, so layout is requested again.
        requestLayout();
    }

    public void setupView(Context context) {

        setPadding(horizontalPadding, 0, horizontalPadding, 0);

        setHeight(tabHeight);
        setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // Single-line text wider than 160dp is cut in the middle, so the start of the name and the
        // count stay visible.
        setEllipsize(TextUtils.TruncateAt.MIDDLE);
        setSingleLine();
        setTypeface(typeface);

        setMaxWidth(maxTabWidth);
    }

    public void refresh() {
        updateText();
    }

    /**
     * Both setPosition and setmPosition write the value that this returns.
     */
    public int getmPosition() {
        return position;
    }

    @Override
    public boolean isChecked() {
        return this.checked;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        updateText();
    }

    public void setCount(int count) {
        // Stored only. It is not shown until the next refresh, setChecked or toggle.
        this.count = count;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setmPosition(int position) {
        this.position = position;
    }

    public void setmStageName(String stageName) {
        this.stageName = stageName;
    }

    @Override
    public void toggle() {
        // Flips the state and redraws at once, like setChecked.
        this.checked = !checked;
        updateText();
    }


}

/*
 * Title bar view that inflates a layout holding a progress bar and a title text into itself, then
 * exposes setters to toggle the progress bar and to change the title's text, click listener and
 * compound drawables.
 */
package com.meltavex.estate.android.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meltavex.estate.android.R;

public class NimLoadingTitleView extends LinearLayout {
    public NimLoadingTitleView(Context context) {
        this(context, null);
    }

    public NimLoadingTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NimLoadingTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private ProgressBar progressBar;
    private TextView titleText;

    private void initView(Context context) {
        // Inflating with this as root attaches the layout, so the two findViewById calls below can
        // find the views; every setter relies on them having been found during construction.
        LayoutInflater.from(context).inflate(R.layout.recent_contact_fragment_middle_view, this);

        progressBar = (ProgressBar) findViewById(R.id.connect_progress);
        titleText = (TextView) findViewById(R.id.title_tv);
    }

    public void setProgressBarVisible(boolean visible) {
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    /**
     * The int is a string resource id, not a number to display.
     */
    public void setTitle(int title) {
        titleText.setText(title);
    }

    public void setTitleClk(OnClickListener onClickListener) {
        titleText.setOnClickListener(onClickListener);
    }

    /**
     * Resource ids, with 0 meaning no drawable on that side; each drawable is drawn at its
     * intrinsic size.
     */
    public void setTitleViewDrawable(int drawableLeft,int drawableTop,int drawableRight,int drawableBottom){
        titleText.setCompoundDrawablesWithIntrinsicBounds(drawableLeft,drawableTop,drawableRight,drawableBottom);

    }
    public void setTitleViewDrawable(Drawable drawableLeft,Drawable drawableTop,Drawable drawableRight,Drawable drawableBottom){

        titleText.setCompoundDrawablesWithIntrinsicBounds(drawableLeft,drawableTop,drawableRight,drawableBottom);
    }

}

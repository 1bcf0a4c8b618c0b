/*
 * Builds a centered footer row from an inflated layout that holds a text label and a progress
 * spinner, and switches it between loading, hidden and no-more-data looks. setState drives it:
 * each state sets the label and spinner, calls setOuterLayout to give the row full width and
 * wrapped height or shrink it to zero size, then sets the view's visibility. setOuterLayout casts
 * its layout params to RecyclerView.LayoutParams, so the footer has to sit as an item in a
 * RecyclerView.
 */
package com.meltavex.estate.android.view.recyclerView.pullToRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meltavex.estate.android.R;

public class LoadingMoreFooter extends LinearLayout {

    private ProgressBar loadingProgress;
    private TextView footerText;
    private final String tag = "LoadingMoreFooter";
    private RelativeLayout footerLayout;
    private Context context;

    public LoadingMoreFooter(Context context) {
        super(context);
        initView(context);
    }

    public LoadingMoreFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Keeps the context for the string lookups in setState. The layout is inflated with a null
     * parent, so its root layout params are not applied before addView.
     */
    public void initView(Context context) {
        this.context = context;
        setGravity(Gravity.CENTER);
        footerLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.common_pulldown_footer, null);
        footerLayout.setBackgroundColor(getResources().getColor(R.color.home_free_bg));
        footerText = footerLayout.findViewById(R.id.pulldown_footer_text);
        loadingProgress = footerLayout.findViewById(R.id.pulldown_footer_loading);
        addView(footerLayout);
    }

    /**
     * Zero width and height, on top of GONE visibility, stop a hidden footer from taking space in
     * the list. An existing params object is changed in place and then set again, so the new size
     * is laid out.
     */
    public void setOuterLayout(boolean isShow) {
        ViewGroup.MarginLayoutParams lp = (RecyclerView.LayoutParams) getLayoutParams();
        if (isShow) {
            if (lp == null) {
                lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        } else {
            if (lp == null) {
                lp = new RecyclerView.LayoutParams(0, 0);
            } else {
                lp.width = 0;
                lp.height = 0;
            }
        }

        setLayoutParams(lp);
    }

    // 0: loading, 1: hidden, 2: no more data
    public void setState(int state) {
        Log.d(tag, "setState = " + state);
        // Values other than 0, 1 and 2 match no case, so only the log runs and the footer stays
        // unchanged.
        switch (state) {
            case 0:
                loadingProgress.setVisibility(View.VISIBLE);
                footerText.setText("Loading");
                setOuterLayout(true);
                setVisibility(View.VISIBLE);
                break;
            case 2:
                footerText.setText(context.getResources().getString(R.string.load_no_more_comments_item_layout_1));
                loadingProgress.setVisibility(View.GONE);
                setOuterLayout(true);
                setVisibility(View.VISIBLE);
                break;
            // The hidden state makes the label visible but leaves the spinner as the previous
            // state left it; state 0 shows the spinner again.
            case 1:
                footerText.setVisibility(View.VISIBLE);
                setOuterLayout(false);
                setVisibility(View.GONE);
                footerText.setText(context.getResources().getString(R.string.load_more_item_layout_1));
                break;
        }
    }

}

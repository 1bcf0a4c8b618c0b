/*
 * Lays out a fixed-height bar of three LinearLayout containers whose content comes from an
 * ITitleBar listener. setTitleBarListener empties the containers, asks the listener for a left,
 * center and right view, calls detachTitleBar, puts the returned views into their containers,
 * calls attachTitleBar and requests layout. onMeasure measures each side container only when it
 * has a view, then gives the center container the room between them, all at titleBarHeight.
 * onLayout pins the sides to the edges and places the center around the middle. An indeterminate
 * progress bar, hidden by default, sits at the start of the center container.
 */
package com.meltavex.estate.android.ui.newui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;

/**
 * Fixed-height bar with left, center and right containers. The center one is centered on the full
 * width when it fits there, and otherwise moved into the room between the sides.
 */
public class TitleBar extends ViewGroup {
    private LinearLayout centerContainer;
    private View centerView;
    private LinearLayout leftContainer;
    private View leftView;

    /**
     * Kept as one instance for the bar's life; INVISIBLE keeps its space in the center container
     * while hidden.
     */
    private ProgressBar progressBar;
    /**
     * Default replaced in initViews by the titlebar_progress_size dimension, in pixels; it is both
     * the progress bar's size and the center container's right padding.
     */
    public int progressSize = 40;
    private LinearLayout rightContainer;
    private View rightView;
    /**
     * Default replaced in initViews by the titlebar_height dimension; every container and the bar
     * itself get exactly this height.
     */
    public int titleBarHeight = 100;
    /**
     * Compared by reference in setTitleBarListener, so passing the current listener again does
     * nothing unless forced.
     */
    private ITitleBar titleBarListener;

    public TitleBar(Context context)
    {
        this(context, null, 0);
    }

    public TitleBar(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context)
    {
        this.titleBarHeight = ((int)context.getApplicationContext().getResources().getDimension(R.dimen.titlebar_height));
        this.progressSize = ((int)context.getApplicationContext().getResources().getDimension(R.dimen.titlebar_progress_size));
        setBackgroundDrawable(EstateApplication.getContext().getResources().getDrawable(R.drawable.titlebar_bg));
        this.leftContainer = new LinearLayout(context);
        this.centerContainer = new LinearLayout(context);
        this.rightContainer = new LinearLayout(context);
        this.progressBar = new ProgressBar(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(this.progressSize, this.progressSize);
        this.progressBar.setLayoutParams(layoutParams);
        this.progressBar.setIndeterminate(true);
        this.progressBar.setIndeterminateDrawable(context.getApplicationContext().getResources().getDrawable(R.drawable.nim_progress_small_white));
        this.progressBar.setVisibility(View.INVISIBLE);
        this.leftContainer.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        this.centerContainer.setGravity(Gravity.CENTER);
        // Right padding equal to the progress bar's width balances the bar on the left, so the
        // center view sits in the middle of the container.
        this.centerContainer.setPadding(0, 0, this.progressSize, 0);
        this.rightContainer.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        this.centerContainer.addView(this.progressBar);
        addView(this.leftContainer);
        addView(this.centerContainer);
        addView(this.rightContainer);
        if (this.titleBarListener != null)
        {
            this.leftView = this.titleBarListener.createLeftTitleView(context, this.leftContainer);
            this.centerView = this.titleBarListener.createRightTitleView(context, this.centerContainer);
            this.rightView = this.titleBarListener.createTitleView(context, this.rightContainer);
        }
    }

    /**
     * Returns the same ProgressBar that setTitleBarListener re-adds to the center, so its
     * visibility carries over across listener changes.
     */
    public ProgressBar getProgressView()
    {
        return this.progressBar;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        // Sides hug their edges and the center sits around width/2 (width 1080 with a 600-wide
        // center gives 240..840), moved aside where a side would cover it. Every child is
        // titleBarHeight tall.
        int width = right - left;
        if (this.leftContainer != null)
            this.leftContainer.layout(0, 0, this.leftContainer.getMeasuredWidth(), this.titleBarHeight);
        if (this.rightContainer != null)
            this.rightContainer.layout(width - this.rightContainer.getMeasuredWidth(), 0, width, this.titleBarHeight);
        if (this.centerContainer != null)
        {
            int centerWidth = this.centerContainer.getMeasuredWidth();
            // When the center is too wide to fit centered, it is pushed left against the right
            // container but never over the left one: width 1080, sides 150 and 200, center 730
            // gives min(175, 150) = 150, then max(150, 150) = 150, so 150..880, ending at the
            // right container's edge.
            int centerLeft = Math.max(this.leftContainer.getMeasuredWidth(), Math.min(width / 2 - centerWidth / 2,
                    width - this.rightContainer.getMeasuredWidth() - centerWidth));
            this.centerContainer.layout(centerLeft, 0, centerLeft + centerWidth, this.titleBarHeight);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int remainingWidth = width;
        // side containers get at most the remaining width, the center gets the space between them
        if (this.leftView != null)
        {
            // Adding the size to the mode gives the same spec as makeMeasureSpec for sizes from 0
            // up to 2^30 - 1.
            this.leftContainer.measure(View.MeasureSpec.AT_MOST + remainingWidth, View.MeasureSpec.EXACTLY + this.titleBarHeight);
            // The right container is then limited to what the left leaves: width 1080 with a
            // 150-wide left gives the right at most 930.
            remainingWidth -= this.leftContainer.getMeasuredWidth();
        }
        if (this.rightView != null)
        {
            this.rightContainer.measure(View.MeasureSpec.AT_MOST + remainingWidth, View.MeasureSpec.EXACTLY + this.titleBarHeight);
            this.rightContainer.getMeasuredWidth();
        }
        // The center wraps its content, at most the room between the sides: 1080 with sides 150
        // and 200 gives at most 730.
        if (this.centerView != null)
            this.centerContainer.measure(View.MeasureSpec.AT_MOST + Math.max(0, width - this.leftContainer.getMeasuredWidth() - this.rightContainer.getMeasuredWidth()), View.MeasureSpec.EXACTLY + this.titleBarHeight);
        // The height in heightMeasureSpec is ignored; the bar is always titleBarHeight tall and as
        // wide as the spec's size.
        setMeasuredDimension(width, this.titleBarHeight);
    }

    public void setTitleBarListener(ITitleBar listener)
    {
        setTitleBarListener(listener, false);
    }

    public void setTitleBarListener(ITitleBar listener, boolean force)
    {
        // setTitleBarListenerForcible passes force so the same listener's views are created again.
        if ((force) || (this.titleBarListener != listener))
        {
            // Clearing the center also removes the progress bar; it is re-added only when the
            // listener returns a center view, so a null listener or null center view leaves the
            // bar out.
            this.leftContainer.removeAllViews();
            this.centerContainer.removeAllViews();
            this.rightContainer.removeAllViews();
            this.titleBarListener = listener;
            this.leftView = null;
            this.centerView = null;
            this.rightView = null;
            Context context = getContext();
            // createLeftTitleView, createRightTitleView and createTitleView are called for the
            // left, center and right containers in that order; a null return leaves that container
            // empty.
            if (this.titleBarListener != null)
            {
                this.leftView = this.titleBarListener.createLeftTitleView(context, this.leftContainer);
                this.centerView = this.titleBarListener.createRightTitleView(context, this.centerContainer);
                this.rightView = this.titleBarListener.createTitleView(context, this.rightContainer);
            }
            // detachTitleBar runs on the new listener after its views are created but before they
            // are added; attachTitleBar at the end runs once they are in place.
            if (this.titleBarListener != null)
                this.titleBarListener.detachTitleBar(this);
            if (this.leftView != null)
            {
                // Cleared again so the returned view ends up the container's only child.
                this.leftContainer.removeAllViews();
                this.leftContainer.addView(this.leftView);
            }
            if (this.centerView != null)
            {
                this.centerContainer.removeAllViews();
                // Progress bar first, then the center view, so the bar sits to the left of the
                // title.
                if (this.progressBar != null)
                    this.centerContainer.addView(this.progressBar);
                ViewGroup.LayoutParams layoutParams = this.centerView.getLayoutParams();
                if (layoutParams == null)
                    layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The center view wraps its content, and the container wraps it.
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                this.centerView.setLayoutParams(layoutParams);
                this.centerContainer.addView(this.centerView);
            }
            if (this.rightView != null)
            {
                this.rightContainer.removeAllViews();
                this.rightContainer.addView(this.rightView);
            }
            if (this.titleBarListener != null)
                this.titleBarListener.attachTitleBar(this);
            // Runs onMeasure and onLayout again so the new content's widths are used.
            requestLayout();
        }
    }

    public void setTitleBarListenerForcible(ITitleBar listener)
    {
        setTitleBarListener(listener, true);
    }
}

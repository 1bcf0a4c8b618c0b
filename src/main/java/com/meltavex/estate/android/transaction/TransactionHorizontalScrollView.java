/*
 * Horizontal strip of rounded images, one per URL, that reuses its image views across calls.
 * setView expects the scroll view's first child to be a LinearLayout from the layout it is
 * inflated in. It grows that row to the URL count or hides surplus views, then loads each URL into
 * its view in order. Touch scrolling can be blocked through touchEnabled.
 */
package com.meltavex.estate.android.transaction;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.widget.img.recycling.view.RoundedImageView;

import java.util.HashMap;
import java.util.Map;

public class TransactionHorizontalScrollView extends HorizontalScrollView {
    private Context context;
    private String[] imageUrls;
    private LayoutInflater inflater;
    private int urlCount;
    private LinearLayout container;

    private Map<View, Integer> viewIndices = new HashMap<View, Integer>();

    /**
     * When false, onTouchEvent consumes every touch without passing it to HorizontalScrollView, so
     * the strip cannot be dragged.
     */
    private boolean touchEnabled = true;

    public TransactionHorizontalScrollView(Context context) {
        this(context, null);

    }

    public TransactionHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();

    }

    /**
     * The item layout's root must itself be a RoundedImageView, since the holder casts the
     * inflated view directly.
     */
    private View getChildView() {
        View view = inflater.inflate(R.layout.transaction_image_list_item_layout, null, false);
        ViewHolder holder = new ViewHolder(view);
        return holder.imageView;
    }

    /**
     * Called from the constructor so the inflater exists before any setView call.
     */
    public void init() {
        inflater = LayoutInflater.from(context);
        setSmoothScrollingEnabled(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (touchEnabled) {
            return super.onTouchEvent(ev);
        } else {
            return true;
        }

    }

    public void setView(String[] urls) {
        if (container == null) {
            container = ( LinearLayout ) getChildAt(0);
        }
        // A null array leaves the current images and their visibility untouched.
        if (urls == null) {
            return;
        } else {
            imageUrls = urls;
            urlCount = imageUrls.length;
        }
        int currentCount = container.getChildCount();
        // Add missing image views, or hide the surplus ones
        if (currentCount < urlCount) {
            // For example, 2 existing views and 5 URLs add 3 views recorded at indices 2, 3 and 4;
            // 5 existing views and 3 URLs instead hide views 3 and 4.
            int needAdd = urlCount - currentCount;
            for (int i = 0; i < needAdd; i++) {
                View view = getChildView();
                container.addView(view);
                viewIndices.put(view, currentCount++);
            }
        } else if (currentCount > urlCount) {
            for (int i = urlCount; i < currentCount; i++) {
                container.getChildAt(i).setVisibility(View.GONE);
            }
        }
        // Views hidden by an earlier, longer call are made visible again here once they are back
        // in range.
        for (int i = 0; i < urls.length; i++) {
            RoundedImageView view = ( RoundedImageView ) container.getChildAt(i);
            view.setVisibility(View.VISIBLE);
            view.loadImage(urls[i]);
        }

    }

    private class ViewHolder {
        RoundedImageView imageView;

        private ViewHolder(View view) {
            imageView = ( RoundedImageView ) view;
        }
    }

    public interface OnItemClickListener {
    }

}

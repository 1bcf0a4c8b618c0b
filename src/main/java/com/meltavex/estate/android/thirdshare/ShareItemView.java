/*
 * Builds one cell of the third-party share menu: a vertical, horizontally centered column with a
 * square rounded icon above a centered, wrapping title. The constructor chain sets up the column
 * and creates both children once. The nested builder then fills in the title, icon and optional
 * click listener through private setters and returns the finished view. It requires a non-empty
 * title and a non-zero icon resource, so every cell it returns shows both.
 */
package com.meltavex.estate.android.thirdshare;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.widget.img.recycling.view.RoundedImageView;

class ShareItemView extends LinearLayout {

    /**
     * Field initializers run after the superclass constructor returns and before the constructor
     * body, so getContext() is already set and these sizes exist when buildChildViews reads them;
     * getDimension gives pixels as a float and the cast drops the fraction, so 56.7 px becomes 56.
     */
    int itemWidth = (int) getContext().getResources().getDimension(R.dimen
            .third_share_menu_width);

    int iconPadding = (int) getContext().getResources().getDimension(R.dimen
            .third_share_menu_icon_padding);
    int textTopMargin = (int) getContext().getResources().getDimension(R.dimen
            .space_8dp);

    private ImageView iconView;
    private TextView titleView;

    public ShareItemView(Context context) {
        this(context, null);
    }

    public ShareItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShareItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        configureLayout();
        buildChildViews();
    }

    private void configureLayout() {
        this.setGravity(Gravity.CENTER_HORIZONTAL);
        this.setOrientation(LinearLayout.VERTICAL);
    }

    private void buildChildViews() {
        // The icon box is square, itemWidth by itemWidth, and the equal padding on all sides
        // shrinks the image inside the rounded background.
        LinearLayout.LayoutParams layoutParams = new LayoutParams(itemWidth,
                itemWidth);
        iconView = new RoundedImageView(getContext());
        iconView.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        iconView.setBackgroundResource(R.drawable.third_share_item_icon_bg);
        addView(iconView, layoutParams);

        // The title is given the icon's width so a long label wraps under the icon instead of
        // widening the cell.
        layoutParams = new LayoutParams(itemWidth, LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = textTopMargin;
        titleView = new TextView(getContext());
        titleView.setTextAppearance(getContext(), R.style
                .third_share_font_style);
        titleView.setSingleLine(false);
        titleView.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(titleView, layoutParams);
    }

    private void setIconResource(int resourceId) {
        if (iconView != null) {
            iconView.setImageResource(resourceId);
        }
    }

    private void setTitleText(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    private void bindClickListener(OnClickListener listener) {
        if (listener != null) {
            this.setOnClickListener(listener);
        }
    }

    public static class ShareItemViewBuilder {

        private OnClickListener listener;
        private String text;
        private int resourceId;

        /**
         * The view is created with the application context rather than a caller's; a null or empty
         * title throws IllegalArgumentException, as does a resource id of 0, while a null listener
         * leaves the cell with no click handler.
         */
        public ShareItemView build() {
            ShareItemView view = new ShareItemView(EstateApplication
                    .getContext());
            if (TextUtils.isEmpty(text)) {
                throw new IllegalArgumentException(
                        "mText should not be null");
            }

            view.setTitleText(text);

            if (listener != null) {
                view.bindClickListener(listener);
            }

            if (resourceId != 0) {
                view.setIconResource(resourceId);
            } else {
                throw new IllegalArgumentException(
                        "resourceId should not be null");
            }
            return view;
        }

        /**
         * Each setter stores its value and returns this so calls can be chained before build().
         */
        public ShareItemViewBuilder setResourceId(int resourceId) {
            this.resourceId = resourceId;
            return this;
        }

        public ShareItemViewBuilder setText(String text) {
            this.text = text;
            return this;
        }

        public ShareItemViewBuilder setClickListener(OnClickListener listener) {
            this.listener = listener;
            return this;
        }
    }

}

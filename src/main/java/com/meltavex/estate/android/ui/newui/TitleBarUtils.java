/*
 * Static factories for the views a TitleBar listener returns: image buttons built on one base
 * ImageView, text buttons for the left and right sides, and the title TextView, each with
 * LinearLayout parameters for the TitleBar containers. Text sizes, widths and colors come from
 * dimension and color resources, and margins and padding from Methods.dpToPx.
 */
package com.meltavex.estate.android.ui.newui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.utils.Methods;

public class TitleBarUtils
{
    public static ImageView createBackButton(Context context)
    {
        ImageView imageView = createBaseImageView(context);
        imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.common_btn_back));
        return imageView;
    }

    public static ImageView createBaseImageView(Context context)
    {
        ImageView imageView = new ImageView(context);
        // The 45dp width given here is overwritten two lines below by titlebar_imagebtn_width, so
        // only the 50dp height and the centered gravity remain from this constructor.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Methods.dpToPx(45), Methods.dpToPx(50));
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = EstateApplication.getContext().getResources().getDimensionPixelSize(R.dimen.titlebar_imagebtn_width);
        // CENTER draws the drawable at its own size without scaling, centered in the fixed box.
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setLayoutParams(layoutParams);
        return imageView;
    }

    /**
     * No drawable is set, so this gives an empty box of button size, the same as
     * createPlainImageView.
     */
    public static ImageView createEmptyImageView(Context context)
    {
        return createBaseImageView(context);
    }

    public static ImageView createImageButton(Context context, int drawableId)
    {
        ImageView imageView = createBaseImageView(context);
        imageView.setImageDrawable(context.getResources().getDrawable(drawableId));
        return imageView;
    }

    /**
     * WRAP_CONTENT width with MATCH_PARENT height, so inside a side container that TitleBar
     * measures at exactly titleBarHeight the button fills the bar's height.
     */
    public static LinearLayout.LayoutParams createLeftMarginParams()
    {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        layoutParams.leftMargin = Methods.dpToPx(5);
        return layoutParams;
    }

    public static TextView createLeftTextButton(Context context, String text)
    {
        TextView textView = new TextView(context);
        textView.setSingleLine();
        // Labels of four or more characters get the smaller size: a 4-character label is small, a
        // 3-character one regular; null text also gets the regular size.
        if ((text != null) && (text.length() >= 4))
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, EstateApplication.getContext().getResources().getDimension(R.dimen.titlebar_rightbtn_text_size_small));
        else
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, EstateApplication.getContext().getResources().getDimension(R.dimen.titlebar_rightbtn_text_size));
        textView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams layoutParams = createLeftMarginParams();
        // 10dp padding on both sides plus the 5dp left margin make the button wider than its text.
        int padding = Methods.dpToPx(10);
        textView.setPadding(padding, 0, padding, 0);
        textView.setLayoutParams(layoutParams);
        textView.setText(text);
        textView.setTextColor(context.getResources().getColorStateList(R.color.common_titlebar_btn_text_color));
        return textView;
    }

    public static LinearLayout.LayoutParams createRightMarginParams()
    {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        layoutParams.rightMargin = Methods.dpToPx(5);
        return layoutParams;
    }

    public static TextView createRightTextButton(Context context, String text)
    {
        TextView textView = new TextView(context);
        textView.setSingleLine();
        // getDimension already returns pixels, so passing them as sp would scale them twice.
        if ((text != null) && (text.length() >= 4))
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.titlebar_rightbtn_text_size_small));
        else
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.titlebar_rightbtn_text_size));
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(context.getResources().getColorStateList(R.color.common_titlebar_btn_text_color));
        // The left text button is not made clickable, only this one.
        textView.setClickable(true);
        LinearLayout.LayoutParams layoutParams = createRightMarginParams();
        int padding = Methods.dpToPx(10);
        textView.setPadding(padding, 0, padding, 0);
        textView.setLayoutParams(layoutParams);
        textView.setText(text);
        return textView;
    }

    /**
     * Used for the title, so it keeps 5dp from both neighbours in the center container.
     */
    public static LinearLayout.LayoutParams createHorizontalMarginParams()
    {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        layoutParams.leftMargin = Methods.dpToPx(5);
        layoutParams.rightMargin = Methods.dpToPx(5);
        return layoutParams;
    }

    public static TextView createTitleTextView(Context context)
    {
        // A new Typeface is created from the asset on every call.
        Typeface typeface = Typeface.createFromAsset(EstateApplication.getContext().getAssets(), "fonts/SF_Semibold.otf");
        TextView textView = new TextView(context);
        textView.setSingleLine();
        // With a single line and an end ellipsis, a title wider than the room TitleBar.onMeasure
        // gives the center container is cut with an ellipsis.
        textView.setEllipsize(TextUtils.TruncateAt.END);
        Resources resources = EstateApplication.getContext().getResources();
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.titlebar_title_text_size));
        textView.setTextColor(resources.getColor(R.color.title_color));
        textView.setTypeface(typeface);
        textView.setGravity(Gravity.CENTER);
        textView.setLayoutParams(createHorizontalMarginParams());
        return textView;
    }

    /**
     * Same base box as createBackButton, with the white back drawable.
     */
    public static ImageView createWhiteBackButton(Context context)
    {
        ImageView imageView = createBaseImageView(context);
        imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.common_btn_white_back));
        return imageView;
    }

    /**
     * Returns a base box with no drawable, identical to createEmptyImageView.
     */
    public static ImageView createPlainImageView(Context context)
    {
        return createBaseImageView(context);
    }
}

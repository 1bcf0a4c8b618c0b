package com.meltavex.estate.android.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Edit text that can show an icon at its start (a search glass by default).
 */
public class SearchEditText extends EditText {
    private boolean showLeftIcon = true;
    private Drawable leftIcon;

    public SearchEditText(Context context) {
        super(context);
    }

    public SearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setIsShowLeftIcon(boolean show) {
        showLeftIcon = show;
        applyLeftIcon();
    }

    public void setLeftIcon(int resId) {
        leftIcon = resId == 0 ? null : getResources().getDrawable(resId);
        applyLeftIcon();
    }

    private void applyLeftIcon() {
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawablesWithIntrinsicBounds(showLeftIcon ? leftIcon : null, drawables[1], drawables[2], drawables[3]);
    }
}

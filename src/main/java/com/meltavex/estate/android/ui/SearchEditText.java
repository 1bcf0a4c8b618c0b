package com.meltavex.estate.android.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.meltavex.estate.android.R;

/**
 * Edit text that can show an icon at its start (a search glass by default) and a clear button at
 * its end; tapping the clear button empties the field.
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

    public void showClearButton() {
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], getResources().getDrawable(R.drawable.views_clear_button), drawables[3]);
    }

    public void hideClearButton() {
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable end = getCompoundDrawables()[2];
        if (end != null && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getPaddingRight() - end.getBounds().width()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }

    private void applyLeftIcon() {
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawablesWithIntrinsicBounds(showLeftIcon ? leftIcon : null, drawables[1], drawables[2], drawables[3]);
    }
}

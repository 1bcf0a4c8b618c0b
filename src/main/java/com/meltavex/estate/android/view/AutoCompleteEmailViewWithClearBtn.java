/*
 * Adds a tap-to-clear icon on the right of the email field. initClearButton scales the icon
 * resource to a 16dp square and attaches text and focus listeners that both call updateClearIcon.
 * That method shows the icon only while the field holds text and has focus, and records the result
 * in clearVisible. onTouchEvent checks this flag on finger-up and clears the text when the touch
 * is right of the icon's left edge. It then always passes the event on to the parent class.
 */
package com.meltavex.estate.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.utils.Methods;

/**
 * 带清除按钮的邮箱自动补全文本框。
 */
public class AutoCompleteEmailViewWithClearBtn extends AutoCompleteEmailView {

    private BitmapDrawable clearIcon;

    private Context context;
    private boolean clearVisible = false;

    public AutoCompleteEmailViewWithClearBtn(Context context) {
        this(context, null);
    }

    public AutoCompleteEmailViewWithClearBtn(Context context, AttributeSet set) {
        super(context, set);
        this.context = context;
        initClearButton();
    }

    // 初始化清除按钮
    private void initClearButton() {
        Bitmap originBitmap = BitmapFactory.decodeResource(getContext().getResources(),
                R.drawable.btn_edit_text_del_for_login);
        Matrix matrix = new Matrix();
        // Each scale factor maps the bitmap's own width or height to dpToPx(16). Example: a
        // 64-pixel-wide bitmap with dpToPx(16) = 32 gives a factor of 0.5.
        matrix.postScale(((float) Methods.dpToPx(16) / originBitmap.getWidth()),
                ((float) Methods.dpToPx(16) / originBitmap.getHeight()));
        Bitmap scaleBitmap = Bitmap.createBitmap(originBitmap, 0, 0, originBitmap.getWidth(),
                originBitmap.getHeight(), matrix, true);
        clearIcon = new BitmapDrawable(getResources(), scaleBitmap);

        updateClearIcon();

        addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateClearIcon();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        // This occupies the view's single focus-change listener slot; a later
        // setOnFocusChangeListener call would replace it, and focus would then stop updating the
        // icon.
        setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                updateClearIcon();
            }
        });
    }

    private final boolean isTouchOnClearIcon(float eventX) {
        Rect bounds = clearIcon.getBounds();
        // Bounds come from setCompoundDrawablesWithIntrinsicBounds, so left is 0 and width is the
        // icon's own. Example: view width 600, right padding 20 and icon width 32 make any x above
        // 548 a hit.
        return (eventX > getWidth() - getPaddingRight() - bounds.width() + bounds.left);
    }

    private void updateClearIcon() {
        Drawable[] compoundDrawables = getCompoundDrawables();
        // 有文字且获取焦点，则显示清除按钮
        if (length() > 0 && hasFocus()) {
            clearVisible = true;
            // Index 2 is the right-hand slot; the other three drawables are passed back unchanged.
            compoundDrawables[2] = clearIcon;
        } else {
            compoundDrawables[2] = null;
            clearVisible = false;
        }

        setCompoundDrawablesWithIntrinsicBounds(compoundDrawables[0], compoundDrawables[1], compoundDrawables[2],
                compoundDrawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (clearIcon != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    if (clearVisible) {
                        if (isTouchOnClearIcon((int) event.getX())) {
                            // Clearing fires the text watcher, which hides the icon again.
                            this.setText("");
                        }
                    }
                    break;
                default:
                    break;
            }

        }

        return super.onTouchEvent(event);
    }

}

/*
 * An AppCompat edit text that shows validation errors in its own drop-down popup instead of the
 * platform error bubble. setError with text opens the popup below the field, puts the error icon
 * in the right compound drawable slot and switches to the error text color. setError with null, a
 * popup dismissal or detachment from the window undoes all three through hideError. The overridden
 * setCompoundDrawables mirrors the current left, top, right and bottom drawables in a Drawables
 * record, which lets the error code swap only the right slot and keep the other three. The icon
 * and the error color come from styled attributes read once at construction.
 */
package com.meltavex.estate.android.login;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.meltavex.estate.android.R;

public class EditTextWithCustomError extends AppCompatEditText {
    /**
     * Created lazily on the first error and reused afterward; setFrame repositions it whenever the
     * view's frame changes.
     */
    private PopupWindow errorPopup;
    /**
     * Stays null until the override receives at least one non-null compound drawable.
     */
    private Drawables drawables;

    private CharSequence errorText;
    private Drawable errorIcon;
    /**
     * Captured once, right after the styled attributes are read, and restored by hideError.
     */
    private int originalTextColor;
    private int errorTextColor;

    public EditTextWithCustomError(Context context) {
        this(context, null);
    }

    public EditTextWithCustomError(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public EditTextWithCustomError(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs);
    }

    /**
     * Swaps only the right slot for null and keeps left, top and bottom from the Drawables record,
     * so the error icon disappears without touching the other drawables.
     */
    private void hideError() {
        if (errorPopup != null && errorPopup.isShowing()) {
            errorPopup.dismiss();
        }
        if (drawables != null) {
            setCompoundDrawables(drawables.left, drawables.top, null, drawables.bottom);
        }
        setTextColor(originalTextColor);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EditTextWithCustomError);
        // index 1: error icon, index 2: error text color
        if (a.hasValue(1)) {
            errorIcon = a.getDrawable(1);
        }
        if (a.hasValue(2)) {
            // If the attribute is absent, errorTextColor falls back to a dark gray.
            errorTextColor = a.getColor(2, Color.rgb(50,50,50));
        } else {
            errorTextColor = Color.rgb(50,50,50);
        }
        a.recycle();
        // Read after super has applied the XML text color, so this is the color to return to when
        // the error clears.
        originalTextColor = getCurrentTextColor();
    }

    private void showError() {
        showErrorPopup();
        applyCompoundDrawables();
        applyErrorTextColor();
    }

    private void applyCompoundDrawables() {
        if (errorIcon != null) {
            // setCompoundDrawables draws each drawable at its own bounds, so the icon is first
            // given bounds of its intrinsic size; without them it would have no area.
            errorIcon.setBounds(0, 0, errorIcon.getIntrinsicWidth(), errorIcon.getIntrinsicHeight());
        }
        // This goes through the overridden setCompoundDrawables, which records the icon as the
        // right drawable.
        if (drawables != null) {
            setCompoundDrawables(drawables.left, drawables.top, errorIcon, drawables.bottom);
        } else {
            setCompoundDrawables(null, null, errorIcon, null);
        }
    }

    private void applyErrorTextColor() {
        setTextColor(errorTextColor);
    }

    private void showErrorPopup() {
        if (errorPopup == null) {
            // The inflated layout's root must be a TextView, because the content view is cast to
            // TextView on every show.
            TextView errorTextView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.custome_edittext_error_default_layout, null);
            // The width is fixed to the field's width when the popup is first created, and later
            // shows keep that width.
            errorPopup = new PopupWindow(errorTextView, getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
            // A focusable, outside-touchable popup with a background is dismissed by a tap outside
            // it. INPUT_METHOD_NEEDED keeps the keyboard available while the popup shows.
            errorPopup.setFocusable(true);
            errorPopup.setBackgroundDrawable(new ColorDrawable());
            errorPopup.setOutsideTouchable(true);
            errorPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            // Any dismissal, including a tap outside, runs hideError, so the icon and error color
            // are cleared along with the popup.
            errorPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    hideError();
                }
            });
        }
        TextView tv = (TextView) errorPopup.getContentView();
        tv.setText(errorText);
        errorPopup.showAsDropDown(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Clears a still-showing error before the view leaves the window, so the popup does not
        // outlive its anchor.
        if (errorPopup != null && errorPopup.isShowing()) {
            hideError();
        }
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        super.setCompoundDrawables(left, top, right, bottom);

        // dr holds the previous record. The local boolean below shadows the field, so the field
        // has to be reached as this.drawables.
        Drawables dr = drawables;
        final boolean drawables = left != null || top != null
                || right != null || bottom != null;

        // When all four arguments are null, the record is dropped if its drawableCount is 0.
        // Otherwise each stored drawable is detached from this view and every size is set to zero.
        if (!drawables) {
            // Clearing drawables...
            if (dr != null) {
                if (dr.drawableCount == 0) {
                    // Already everything empty, avoid allocating anything...
                    this.drawables = null;
                } else {
                    // First state change from drawable to no drawable
                    if (dr.left != null) {
                        dr.left.setCallback(null);
                    }
                    dr.left = null;
                    if (dr.top != null) {
                        dr.top.setCallback(null);
                    }
                    dr.top = null;
                    if (dr.right != null) {
                        dr.right.setCallback(null);
                    }
                    dr.right = null;
                    if (dr.bottom != null) {
                        dr.bottom.setCallback(null);
                    }
                    dr.bottom = null;
                    dr.leftHeight = 0;
                    dr.leftWidth = 0;
                    dr.rightHeight = 0;
                    dr.rightWidth = 0;
                    dr.topWidth = 0;
                    dr.topHeight = 0;
                    dr.bottomWidth = 0;
                    dr.bottomHeight = 0;
                }
            }
        } else {
            // Compound drawable
            if (dr == null) {
                dr = new Drawables();
                this.drawables = dr;
            }
            // One Rect is reused to read each drawable's bounds in turn.
            final Rect compoundRect = dr.bounds;
            final int[] state = getDrawableState();

            // A replaced drawable has its callback removed so it no longer invalidates this view.
            if (dr.left != left && dr.left != null) {
                dr.left.setCallback(null);
            }
            dr.left = left;

            if (dr.top != top && dr.top != null) {
                dr.top.setCallback(null);
            }
            dr.top = top;

            if (dr.right != right && dr.right != null) {
                dr.right.setCallback(null);
            }
            dr.right = right;

            if (dr.bottom != bottom && dr.bottom != null) {
                dr.bottom.setCallback(null);
            }
            dr.bottom = bottom;

            // Each new drawable takes the view's current drawable state, gets this view as its
            // callback and has its width and height recorded. An absent side records zero.
            if (left != null) {
                left.setState(state);
                left.copyBounds(compoundRect);
                left.setCallback(this);
                dr.leftWidth = compoundRect.width();
                dr.leftHeight = compoundRect.height();
            } else {
                dr.leftHeight = 0;
                dr.leftWidth = 0;
            }

            if (right != null) {
                right.setState(state);
                right.copyBounds(compoundRect);
                right.setCallback(this);
                dr.rightWidth = compoundRect.width();
                dr.rightHeight = compoundRect.height();
            } else {
                dr.rightHeight = 0;
                dr.rightWidth = 0;
            }

            if (top != null) {
                top.setState(state);
                top.copyBounds(compoundRect);
                top.setCallback(this);
                dr.topHeight = compoundRect.height();
                dr.topWidth = compoundRect.width();
            } else {
                dr.topWidth = 0;
                dr.topHeight = 0;
            }

            if (bottom != null) {
                bottom.setState(state);
                bottom.copyBounds(compoundRect);
                bottom.setCallback(this);
                dr.bottomHeight = compoundRect.height();
                dr.bottomWidth = compoundRect.width();
            } else {
                dr.bottomWidth = 0;
                dr.bottomHeight = 0;
            }
        }
    }

    @Override
    public void setError(CharSequence text) {
        setError(text, null);
    }

    @Override
    public void setError(CharSequence text, Drawable icon) {
        errorText = text;
        if (text == null) {
            hideError();
        } else {
            if (icon != null) {
                errorIcon = icon;
            }
            showError();
        }
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean result = super.setFrame(l, t, r, b);
        // Moves the popup with the field whenever layout changes the frame, keeping the popup's
        // current size.
        if (errorPopup != null) {
            errorPopup.update(this, 0, 0, errorPopup.getWidth(), errorPopup.getHeight());
        }
        return result;
    }

    /**
     * Mirrors the four compound drawables, and the sizes of their bounds, as last set through the
     * override.
     */
    class Drawables {
        final Rect bounds;
        int drawableCount;
        Drawable left;
        Drawable right;
        Drawable top;
        Drawable bottom;
        int leftWidth;
        int rightWidth;
        int topWidth;
        int bottomWidth;
        int leftHeight;
        int rightHeight;
        int topHeight;
        int bottomHeight;

        Drawables() {
            bounds = new Rect();
        }
    }
}

/*
 * Gives a text view a pressed look by fading its text colour, background and compound drawables
 * while a touch is down, and restoring them when it ends. The constructor reads one alpha factor
 * for each of the three parts, and only parts whose factor differs from 1.0 are faded. The
 * overridden setters cache the base colour, background and drawables that onTouchEvent later fades
 * through setAlpha. A part is only affected if it was set through one of those setters.
 */
package com.meltavex.estate.android.ui.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

import com.meltavex.estate.android.R;

public class SelectorTextView extends AppCompatTextView {
    private int textColor;
    private int textAlphaValue;
    private int red;
    private int green;
    private int blue;
    private Drawable leftDrawable;
    private Drawable topDrawable;
    private Drawable rightDrawable;
    private Drawable bottomDrawable;
    private Drawable backgroundDrawable;
    private float txtAlpha;
    private float bgAlpha;
    private float compoundDrawableAlpha;
    private boolean hasTxtAlpha;
    private boolean hasBgAlpha;
    private boolean hasCompoundDrawableAlpha;

    public SelectorTextView(Context context) {
        this(context, null);
    }

    public SelectorTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectorTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Being clickable lets the view keep getting move, up and cancel events after ACTION_DOWN,
        // and restoring the alpha depends on those events.
        setClickable(true);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SelectorTextView);
        // The factors come from styleable indexes 2 (text), 0 (background) and 1 (compound
        // drawables). Each defaults to 1.0, which marks that part as unaffected.
        txtAlpha = array.getFloat(2, 1.0f);
        hasTxtAlpha = txtAlpha != 1.0f;

        bgAlpha = array.getFloat(0, 1.0f);
        hasBgAlpha = bgAlpha != 1.0f;

        compoundDrawableAlpha = array.getFloat(1, 1.0f);
        hasCompoundDrawableAlpha = compoundDrawableAlpha != 1.0f;
        array.recycle();
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        super.setBackgroundDrawable(background);
        backgroundDrawable = background;
    }

    @Override
    public void setBackgroundResource(int resId) {
        super.setBackgroundResource(resId);
        // getBackground returns the drawable the resource became, so the pressed fade reaches it
        // as well.
        backgroundDrawable = getBackground();
    }

    @Override
    public void setTextColor(ColorStateList colors) {
        super.setTextColor(colors);
        // Only the colour for the current drawable state is cached. It is split into alpha and RGB
        // so setAlpha can rebuild it with a scaled alpha.
        int color = colors.getColorForState(getDrawableState(), 0);
        if (textColor != color) {
            textColor = color;
            textAlphaValue = Color.alpha(textColor);
            red = Color.red(textColor);
            green = Color.green(textColor);
            blue = Color.blue(textColor);
        }
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        // When the colour is unchanged, the cached channels are not recomputed.
        if (textColor != color) {
            textColor = color;
            textAlphaValue = Color.alpha(textColor);
            red = Color.red(textColor);
            green = Color.green(textColor);
            blue = Color.blue(textColor);
        }
    }

    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top,
                                                        Drawable right, Drawable bottom) {
        super.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
        leftDrawable = left;
        topDrawable = top;
        rightDrawable = right;
        bottomDrawable = bottom;
    }

    public void setTxtAlpha(float alpha) {
        txtAlpha = alpha;
        hasTxtAlpha = txtAlpha != 1.0f;
    }

    public void setBgAlpha(float alpha) {
        bgAlpha = alpha;
        hasBgAlpha = bgAlpha != 1.0f;
    }

    public void setCompoundDrawableAlpha(float alpha) {
        compoundDrawableAlpha = alpha;
        hasCompoundDrawableAlpha = compoundDrawableAlpha != 1.0f;
    }

    private void setAlpha(boolean pressed) {
        boolean invalidateSelf = false;
        if (hasTxtAlpha) {
            invalidateSelf = true;
            // Pressed text keeps its RGB and scales the base alpha: a base alpha of 255 with
            // txtAlpha 0.5 gives 127. Release puts back the cached base alpha.
            applyTextColor(Color.argb(pressed ? (int) (textAlphaValue * txtAlpha) : textAlphaValue,
                    red, green, blue), false);
        }

        if (hasBgAlpha && backgroundDrawable != null) {
            invalidateSelf = true;
            // mutate keeps the alpha change from spreading to other views that share this
            // drawable's state. Pressed alpha is 255 times the factor, so 0.6 gives 153. Release
            // sets 255, not whatever alpha the drawable had before.
            backgroundDrawable.mutate().setAlpha(pressed ? (int) (255 * bgAlpha) : 255);
        }

        // Each non-null compound drawable is faded the same way as the background, using
        // compoundDrawableAlpha.
        if (hasCompoundDrawableAlpha) {
            if (leftDrawable != null) {
                invalidateSelf = true;
                leftDrawable.mutate().setAlpha(pressed ? (int) (255 * compoundDrawableAlpha) : 255);
            }

            if (topDrawable != null) {
                invalidateSelf = true;
                topDrawable.mutate().setAlpha(pressed ? (int) (255 * compoundDrawableAlpha) : 255);
            }

            if (rightDrawable != null) {
                invalidateSelf = true;
                rightDrawable.mutate().setAlpha(pressed ? (int) (255 * compoundDrawableAlpha) : 255);
            }

            if (bottomDrawable != null) {
                invalidateSelf = true;
                bottomDrawable.mutate().setAlpha(pressed ? (int) (255 * compoundDrawableAlpha) : 255);
            }
        }

        // Redraws only when at least one part was actually changed.
        if (invalidateSelf) {
            invalidate();
        }
    }

    /**
     * change textView when press status
     */
    private void applyTextColor(int color, boolean isInitValue) {
        if (isInitValue) {
            super.setTextColor(color);
        } else {
            // Hands the faded colour to the superclass while saving and restoring the cached base
            // colour and RGB channels. This keeps the pressed shade from becoming the base that
            // release restores from.
            int oldTextColor = textColor;
            int oldRed = red;
            int oldGreen = green;
            int oldBlue = blue;
            super.setTextColor(color);
            textColor = oldTextColor;
            red = oldRed;
            green = oldGreen;
            blue = oldBlue;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Down and move show the pressed state; up and cancel restore it. The superclass result is
        // still returned, so clicks and other press handling keep working.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setAlpha(true);
                break;
            case MotionEvent.ACTION_CANCEL:
                setAlpha(false);
                break;
            case MotionEvent.ACTION_MOVE:
                setAlpha(true);
                break;
            case MotionEvent.ACTION_UP:
                setAlpha(false);
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}

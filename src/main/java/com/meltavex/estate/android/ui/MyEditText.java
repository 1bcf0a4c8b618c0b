/*
 * Auto-complete text field with a clickable icon at its right edge and an optional icon at its
 * left. Resource ids come from layout attributes, init loads them as bitmap drawables, and
 * onTouchEvent swaps the right icon for a pressed one while a finger is down on the rightmost 40
 * pixels, notifying the listener on the press.
 */
package com.meltavex.estate.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.utils.Listener;

public class MyEditText extends androidx.appcompat.widget.AppCompatAutoCompleteTextView {

    /**
     * 删除按钮的引用
     */
    private BitmapDrawable rightDrawable;
    private Bitmap rightBitmap;

    private BitmapDrawable leftDrawable;
    private Bitmap leftBitmap;

    private BitmapDrawable pressedDrawable;
    private Bitmap pressedBitmap;

    private int rightResId;
    private int pressedResId;
    private int leftResId;

    /**
     * When false, touches on the right icon go to the base class like any other touch.
     */
    private boolean clearEnabled = true;

    private Listener listener;

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.MyEditText);
        // Index 0 feeds the right icon, 1 the pressed icon and 2 the left icon, and each is 0 when
        // its attribute is absent.
        rightResId = arr.getResourceId(0, 0);
        pressedResId = arr.getResourceId(1, 0);
        leftResId = arr.getResourceId(2, 0);

        init();
        arr.recycle();
    }

    @SuppressWarnings("deprecation")
    private void init() {
        // The right and pressed icons are loaded unconditionally and cast to BitmapDrawable, so
        // both attributes must name bitmap resources.
        rightDrawable = (BitmapDrawable) getResources().getDrawable(rightResId);
        rightBitmap = rightDrawable.getBitmap();
        // Bounds set to the bitmap size are needed because setCompoundDrawables draws with the
        // drawable's own bounds.
        rightDrawable.setBounds(0, 0, rightBitmap.getWidth(), rightBitmap.getHeight());

        if (leftResId != 0) {
            leftDrawable = (BitmapDrawable) getResources().getDrawable(leftResId);
            leftBitmap = leftDrawable.getBitmap();
            leftDrawable.setBounds(0, 0, leftBitmap.getWidth(), leftBitmap.getHeight());
        }

        pressedDrawable = (BitmapDrawable) getResources().getDrawable(pressedResId);
        pressedBitmap = pressedDrawable.getBitmap();
        pressedDrawable.setBounds(0, 0, pressedBitmap.getWidth(), pressedBitmap.getHeight());

        setCompoundDrawables(leftDrawable, null, rightDrawable, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float clickLocation = event.getX();
        // The icon zone spans the last 40 pixels: for a view 500 pixels wide, x must lie strictly
        // between 460 and 500.
        float btnLocation = this.getWidth() - 40;
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                // Lifting anywhere restores the normal icon; a lift inside the zone is consumed.
                setCompoundDrawables(leftDrawable, null, rightDrawable, null);
                if (clickLocation > btnLocation && clickLocation < this.getWidth() && clearEnabled) {
                    return true;
                }
                return super.onTouchEvent(event);
            case MotionEvent.ACTION_DOWN:
                if (clickLocation > btnLocation && clickLocation < this.getWidth() && clearEnabled) {
                    if (listener != null) {
                        listener.onReady();
                    }
                    // A press inside the zone is consumed after the listener fires and the pressed
                    // icon is shown.
                    setCompoundDrawables(leftDrawable, null, pressedDrawable, null);
                    return true;
                }
                return super.onTouchEvent(event);

            default:
                // All other actions, such as move or cancel, go to the base class, and a cancel
                // also restores the normal right drawable.
                if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    setCompoundDrawables(leftDrawable, null, rightDrawable, null);
                }
                return super.onTouchEvent(event);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

}

package com.meltavex.estate.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 监听软键盘状态改变的布局父容器
 */
public class MonitorSoftKeyBoardLayout extends RelativeLayout {

    /**
     * 软键盘是否处于弹起状态
     */
    private boolean keyboardShown;
    /**
     * 监听器
     */
    private OnSoftInputOpenListener softInputListener;
    /**
     * TAG
     */
    private String tag = "MonitorSoftKeyBoardLayout";

    public MonitorSoftKeyBoardLayout(Context context) {
        super(context);
    }

    public MonitorSoftKeyBoardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MonitorSoftKeyBoardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Nothing is tracked without a listener, and keyboardShown is not updated.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if ( null != softInputListener && oldh != 0) {
            // A 200 px threshold separates the keyboard from small layout changes. Shrinking 1800
            // to 1100 reports opened(700). Growing by more than 200 reports closed; the first
            // sizing from 0 reports nothing. Smaller changes report the signed delta h -
            // oldh, so the value can be negative.
            if (oldh - h > 200) {
                //弹起
                keyboardShown = true;
                softInputListener.onKeyboardOpened(oldh - h);
            } else if (h - oldh > 200) {
                //隐藏
                keyboardShown = false;
                softInputListener.isClosed();
            } else {
                //高度发生改变
                softInputListener.onKeyboardHeightChanged(h - oldh);
            }
        }
    }

    public void setOnSoftInputOpenListener(OnSoftInputOpenListener listener) {
        this.softInputListener = listener;
    }

    public interface OnSoftInputOpenListener {

        void onKeyboardOpened(int keyboardHeight);

        void onKeyboardHeightChanged(int keyboardHeight);

        void isClosed();

    }


}

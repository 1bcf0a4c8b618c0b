/*
 * Infers soft keyboard show and hide from its own height changes and notifies every registered
 * listener. A shrink of more than 80dp counts as the keyboard opening and a growth of more than
 * 80dp as it closing; keyboardHeight records that jump.
 */
package com.meltavex.estate.deprecate.publisher;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.meltavex.estate.android.utils.Methods;

import java.util.ArrayList;
import java.util.Iterator;

public class InputPublisherLayout extends RelativeLayout {
    /**
     * 输入法弹起和收起的事件通知 注意Layout大小改变事件很频繁
     */
    private ArrayList<KeyboardChangeListener> keyboardListeners = new ArrayList<KeyboardChangeListener>();
    /**
     * 键盘最近一次弹起或收起时的高度变化
     */
    public int keyboardHeight;

    public InputPublisherLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Iterator<KeyboardChangeListener> iterator;
        KeyboardChangeListener listener;

        // With no listeners nothing happens and keyboardHeight is not updated.
        if (keyboardListeners == null || keyboardListeners.size() == 0) {
            return;
        }

        // Smaller height changes, such as a bar resizing, are ignored.
        int dpToPx = Methods.dpToPx(80);
        // 判断是否为键盘事件，原理就是大于一定高度
        int oh = oldh - h;
        // Height 1800 dropping to 1000 is 800 pixels, above the threshold, so listeners get SHOW
        // and keyboardHeight is 800.
        if (oh > dpToPx) {
            keyboardHeight = oldh - h;
            iterator = keyboardListeners.iterator();
            while (iterator.hasNext()) {
                listener = iterator.next();
                if (listener != null) {
                    listener.onKeyboardChanged(KeyboardChangeListener.KEYBOARD_STATE_SHOW);
                }
            }
        } else {
            int nh = h - oldh;
            // oldh is 0 on the first layout, so the initial sizing is not reported as a hide.
            if (oldh != 0 && nh > dpToPx) {
                keyboardHeight = h - oldh;
                iterator = keyboardListeners.iterator();
                while (iterator.hasNext()) {
                    listener = iterator.next();
                    if (listener != null) {
                        listener.onKeyboardChanged(KeyboardChangeListener.KEYBOARD_STATE_HIDE);
                    }
                }
            }

        }
    }

    public static interface KeyboardChangeListener {
        /**
         * Values passed to onKeyboardChanged.
         */
        public static int KEYBOARD_STATE_SHOW = 100;
        public static int KEYBOARD_STATE_HIDE = 101;

        public void onKeyboardChanged(int keyboardState);
    }

    public void setOnKeyboardChangeListener(KeyboardChangeListener listener) {
        // Listeners are only appended, so one added twice is notified twice.
        keyboardListeners.add(listener);
    }
}

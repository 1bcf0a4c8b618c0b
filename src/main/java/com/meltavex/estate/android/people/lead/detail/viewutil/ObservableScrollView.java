/*
 * A ScrollView that reports its vertical scroll offset and the start and end of touch gestures to
 * one optional Callbacks listener, set through setCallbacks.
 */
package com.meltavex.estate.android.people.lead.detail.viewutil;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ObservableScrollView extends ScrollView {

    private Callbacks callbacks;

    public interface Callbacks {

        void onScrolled(int y);


        void onTouchDown();


        void onTouchUp();
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (callbacks != null) {
            // Passes only the new top offset t; the horizontal and old values are dropped.
            callbacks.onScrolled(t);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (callbacks != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    callbacks.onTouchDown();
                    break;
                // Cancel is reported as touch up, so a gesture taken over by a parent still ends
                // with onTouchUp.
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    callbacks.onTouchUp();
                    break;
            }
        }
        // Callbacks run before the scroll view handles the event, and its result is returned
        // unchanged.
        return super.onTouchEvent(ev);
    }

    @Override
    public int computeVerticalScrollRange() {
        // Widening this to public lets outside code read the scroll range, which ScrollView keeps
        // protected.
        return super.computeVerticalScrollRange();
    }

    public void setCallbacks(Callbacks listener) {
        callbacks = listener;
    }
}

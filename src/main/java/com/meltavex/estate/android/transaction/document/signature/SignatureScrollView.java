/*
 * Scroll view that stops intercepting touches while a SingleTouchView inside its content is being
 * operated, so gestures reach that view instead of scrolling the page.
 */
package com.meltavex.estate.android.transaction.document.signature;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

public class SignatureScrollView extends ScrollView {
    public SignatureScrollView(Context context) {
        super(context);
    }

    public SignatureScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SignatureScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
       SingleTouchView moveView = null;
        // Expects its single child to be a ViewGroup; a missing or non-group child makes this loop
        // throw. Only the first SingleTouchView found is checked.
        for (int i = 0; i < ((ViewGroup) getChildAt(0)).getChildCount(); i ++) {
            View child = ((ViewGroup) getChildAt(0)).getChildAt(i);
            if (child instanceof SingleTouchView) {
                moveView = (SingleTouchView) child;
                break;
            }

        }
        if ( null != moveView) {
            // a non-zero status means the touch view is being operated
            if (moveView.getStatus() != 0) {
                Log.d("sig", "MyScrollView touch view is operating");
                // Returning false leaves the whole gesture to the child views.
                return false;
            }
            else
                return super.onInterceptTouchEvent(ev);
        }
        return super.onInterceptTouchEvent(ev);
     }

    @Override
     public boolean onTouchEvent(MotionEvent ev) {
         return super.onTouchEvent(ev);
     }
}

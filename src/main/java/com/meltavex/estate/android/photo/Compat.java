package com.meltavex.estate.android.photo;

import android.view.MotionEvent;

/**
 * Motion-event helpers for the photo gesture detector.
 */
public class Compat {

    /** Index of the pointer that went down or up, from a pointer action. */
    public static int getPointerIndex(int action) {
        return (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    }
}

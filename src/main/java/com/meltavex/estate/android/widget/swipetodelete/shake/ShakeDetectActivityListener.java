/*
 * Callback that ShakeDetectActivity runs on each listener when it detects a shake.
 */
package com.meltavex.estate.android.widget.swipetodelete.shake;

public interface ShakeDetectActivityListener {
    void onShake();
}

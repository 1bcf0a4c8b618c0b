/*
 * Repeats a callback on a Handler at a fixed delay. Each callback gets one wrapper Runnable,
 * stored in wrappers, that runs the callback and re-posts itself. Removing that wrapper is how the
 * cycle is stopped or restarted.
 */
package com.meltavex.estate.android.dialer.util;

import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

public class PollingDevice {

    private Handler h;
    private Map<Runnable, Runnable> wrappers = new HashMap<>();

    public PollingDevice(Handler h) {
        this.h = h;
    }

    /**
     * 只隔delay重新调度，不执行
     */
    private void reschedule(final Runnable callback, final long delay) {
        Runnable r = wrappers.get(callback);
        // Removing before posting keeps repeated starts from stacking extra posts.
        h.removeCallbacks(r);
        h.postDelayed(r, delay);
    }

    public void stopPolling(final Runnable callback) {
        if (wrappers.containsKey(callback)) {
            Runnable r = wrappers.get(callback);
            h.removeCallbacks(r);
        }
    }

    /**
     * 非立即执行
     */
    public void startPolling(final Runnable callback, final long delay) {
        startPollingWithFlag(callback, delay, false);
    }

    /**
     * 调度
     * @param now 是否马上执行
     */
    public void startPollingWithFlag(final Runnable callback, final long delay, boolean now) {
        if (now) {
            callback.run();
        }
        // The delay is captured only when the wrapper is first made, so a later start with a new
        // delay changes the first wait but not the repeat interval.
        if (wrappers.get(callback) == null) {
            Runnable wrapper = new Runnable() {
                @Override
                public void run() {
                    callback.run();
                    reschedule(callback, delay);
                }
            };
            wrappers.put(callback, wrapper);
        }
        reschedule(callback, delay);
    }
}

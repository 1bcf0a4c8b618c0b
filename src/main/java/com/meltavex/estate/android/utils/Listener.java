/*
 * Callback with one no-argument method, onReady, returning nothing.
 */
package com.meltavex.estate.android.utils;

public interface Listener {
    void onReady();
}

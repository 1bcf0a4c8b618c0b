/*
 * Shared constants; featureEnabled is read once when Config initializes.
 */
package com.meltavex.estate.android.utils;

import com.meltavex.estate.android.AppConfig;

public interface Config {
    boolean featureEnabled = AppConfig.isFeatureEnabled();
    long[] delays = new long[] {200,200,200,200};
}

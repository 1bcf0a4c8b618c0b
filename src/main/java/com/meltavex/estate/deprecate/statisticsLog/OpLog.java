/*
 * Hands out the cached builder for the given operation log key.
 */
package com.meltavex.estate.deprecate.statisticsLog;

public final class OpLog {
    public static OpLogItem.Builder newBuilder(String key) {
        return OpLogItem.Builder.obtain(key);
    }
}

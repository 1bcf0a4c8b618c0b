package com.meltavex.estate.uikit.common.util.sys;

import java.util.Locale;

public final class TimeUtil {
    private TimeUtil() {
    }

    /** Milliseconds to whole seconds, rounded to the nearest. */
    public static long toSeconds(long millis) {
        return (millis + 500) / 1000;
    }

    /** Seconds as m:ss (h:mm:ss from an hour on). */
    public static String formatSeconds(int seconds) {
        int h = seconds / 3600;
        int m = seconds % 3600 / 60;
        int s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s) : String.format(Locale.US, "%d:%02d", m, s);
    }
}

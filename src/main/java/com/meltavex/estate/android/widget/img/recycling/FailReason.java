package com.meltavex.estate.android.widget.img.recycling;

import android.content.Context;

import com.meltavex.estate.android.R;

import java.io.IOException;

/**
 * Why an image load failed: a type and the cause.
 */
public class FailReason {
    public enum FailType {
        UNKNOWN, SUCCESS, OUT_OF_MEMORY, NETWORK_DENIED, IO_ERROR, DONOT_ALLOW_DOWNLOAD, DISK_NO_SPACE
    }

    private final FailType type;
    private final Throwable cause;

    public FailReason(FailType type, Throwable cause) {
        this.type = type;
        this.cause = cause;
    }

    /** A message for the user describing why the image could not be shown. */
    public static String getFailMessage(Context context, FailReason reason) {
        if (reason == null) {
            return context.getString(R.string.views_image_fail_unknown);
        }
        switch (reason.type) {
            case OUT_OF_MEMORY:
                return context.getString(R.string.views_image_fail_memory);
            case NETWORK_DENIED:
            case DONOT_ALLOW_DOWNLOAD:
                return context.getString(R.string.views_image_fail_network);
            case IO_ERROR:
                return context.getString(R.string.views_image_fail_io);
            case DISK_NO_SPACE:
                return context.getString(R.string.views_image_fail_disk);
            default:
                return context.getString(R.string.views_image_fail_unknown);
        }
    }

    /** True when the IO failure says the disk is full (ENOSPC). */
    public static boolean isDiskNoSpace(IOException e) {
        for (Throwable t = e; t != null; t = t.getCause()) {
            String message = t.getMessage();
            if (message != null && (message.contains("ENOSPC") || message.contains("No space left"))) {
                return true;
            }
        }
        return false;
    }
}

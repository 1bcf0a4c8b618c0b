package com.meltavex.estate.android.widget.img.recycling;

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

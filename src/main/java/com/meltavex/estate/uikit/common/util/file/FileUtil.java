package com.meltavex.estate.uikit.common.util.file;

import java.util.Locale;

public final class FileUtil {
    private FileUtil() {
    }

    /** The part after the last dot of the file name, or "". */
    public static String getExtensionName(String filename) {
        if (filename == null) {
            return "";
        }
        int slash = filename.lastIndexOf('/');
        int dot = filename.lastIndexOf('.');
        return dot > slash && dot < filename.length() - 1 ? filename.substring(dot + 1) : "";
    }

    public static String formatFileSize(long size) {
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return String.format(Locale.US, "%.1fKB", size / 1024.0);
        } else if (size < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.1fMB", size / 1024.0 / 1024);
        }
        return String.format(Locale.US, "%.1fGB", size / 1024.0 / 1024 / 1024);
    }
}

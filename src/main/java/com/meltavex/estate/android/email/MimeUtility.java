package com.meltavex.estate.android.email;

import android.webkit.MimeTypeMap;

import java.net.URLConnection;
import java.util.Locale;

/**
 * MIME types of files, judged by the extension of a file name or path.
 */
public class MimeUtility {
    public static final String DEFAULT_MIME_TYPE = "application/octet-stream";

    /**
     * "a/b/photo.JPG" gives "image/jpeg". A name without a known extension gives
     * application/octet-stream, never null.
     */
    public static String getMimeType(String fileName) {
        if (fileName == null) {
            return DEFAULT_MIME_TYPE;
        }
        String name = fileName.substring(fileName.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        String mime = null;
        if (dot >= 0 && dot < name.length() - 1) {
            String extension = name.substring(dot + 1).toLowerCase(Locale.US);
            mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        if (mime == null) {
            mime = URLConnection.guessContentTypeFromName(name.toLowerCase(Locale.US));
        }
        return mime != null ? mime : DEFAULT_MIME_TYPE;
    }

    /** Same as getMimeType: the type a file name implies. */
    public static String inferMimeType(String fileName) {
        return getMimeType(fileName);
    }

    /** True for no type, the generic binary type, or a wildcard subtype. */
    public static boolean isGenericMimeType(String mimeType) {
        return mimeType == null || mimeType.isEmpty()
                || DEFAULT_MIME_TYPE.equalsIgnoreCase(mimeType)
                || mimeType.endsWith("/*");
    }

    /** The usual extension for a mime type, or null when the type is unknown. */
    public static String getExtensionForMimeType(String mimeType) {
        if (mimeType == null || mimeType.isEmpty()) {
            return null;
        }
        return MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType.toLowerCase(Locale.US));
    }
}

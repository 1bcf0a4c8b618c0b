/*
 * Maps attachment URLs to on-device file paths, starts or cancels background downloads, and builds
 * the intent that opens a downloaded file in another app. localUrlCache is the shared state.
 * AttachmentView fills it when a download succeeds and reads it when binding a row. The same save
 * path from getAttachmentSavePath is used both when downloading and when checking whether a file
 * already exists, so the two stay in step.
 */
package com.meltavex.estate.android.email;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.meltavex.estate.android.chat.DownloadBackgroundBaseInfo;
import com.meltavex.estate.android.chat.DownloadBackgroundManager;
import com.meltavex.estate.android.chat.OnBackgroundDownloadListener;
import com.meltavex.estate.android.people.model.Email;
import com.meltavex.estate.android.utils.Methods;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Content attachment operation utility class
 */
public class AttachmentController {

    /**
     * Process-wide map from attachment URL to the path of its downloaded copy. It is read before
     * the disk check when a row is bound, so a URL that has been cached skips the file lookup.
     */
    public static Map<String, String> localUrlCache = new HashMap<String, String>();

    //Open the viewer in a new task that is cleared when the task is reset
    private static void addNewTaskFlag(Intent intent) {
        int flags =
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET;
        intent.addFlags(flags);
    }

    /**
     * Keeps the text after the last '/', adds the "estate_" prefix and places the result in the
     * Attachment files directory. For example, "mail/a/report.pdf" becomes <Attachment
     * dir>/estate_report.pdf, and a URL with no '/' is used whole. An empty or null URL returns
     * null.
     */
    public static String getAttachmentSavePath(String url) {
        if(!TextUtils.isEmpty(url)) {
            int index = url.lastIndexOf("/");
            String name = url;
            if(index > -1) {
                name = url.substring(index+1);
            }

            name = "estate_" + name;
            String path =
                    Methods.getFilesDirPath("Attachment") + File.separator + name;
            return path;
        }
        return null;
    }

    /**
     * Acts as a toggle. If the manager reports this download as running, the call cancels it;
     * otherwise the call starts it with the given listener.
     */
    public static void downloadAttachment(Email.EmailAttachment attachment, OnBackgroundDownloadListener listener) {
        DownloadBackgroundBaseInfo info = new DownloadBackgroundBaseInfo();
        info.downloadUrl = attachment.url;
        info.savePath = getAttachmentSavePath(attachment.url);

        // A null path only comes from an empty URL, so there is nothing to fetch and the listener
        // is never called.
        if(info.savePath == null) {
            return;
        }

        DownloadBackgroundManager manager = DownloadBackgroundManager.getInstance();
        if(manager.isDownloading(info)) {
            manager.cancelDownload(info);
        } else {
            manager.startDownload(info, listener, false);
        }

    }

    /**
     * The attachment's own content type is used unless it is generic, in which case the type
     * guessed from the file name replaces it. localUrl must be set, because new File(null) throws
     * NullPointerException. AttachmentView only calls this after it has a local copy.
     */
    public static Intent createOpenIntent(Email.EmailAttachment attachment) {

        // Mime type inferred from the file name
        String contentType = MimeUtility.inferMimeType(attachment.name);
        String mime = attachment.contentType;
        // A generic mime type is replaced by the one inferred from the file extension
        if (MimeUtility.isGenericMimeType(mime)) {
            mime = contentType;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.fromFile(new File(attachment.localUrl));
        intent.setDataAndType(uri, mime);
        addNewTaskFlag(intent);
        return intent;
    }
}

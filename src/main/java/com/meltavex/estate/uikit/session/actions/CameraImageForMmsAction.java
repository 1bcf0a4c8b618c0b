/*
 * Camera action for MMS that captures a photo once all three permissions are granted. Instead of
 * sending a chat message, it enforces the size limits by rejecting or compressing the photo. It
 * then hands the result to the container's proxy for upload under a dated remote path.
 */
package com.meltavex.estate.uikit.session.actions;

import android.Manifest;
import android.util.Log;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.people.lead.util.FileUploadBusiness;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.widget.gallery.MultiImageManager;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;

import java.io.File;
import java.util.UUID;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.format.DateTimeFormatter;

public class CameraImageForMmsAction extends PickImageAction {
    private static final String TAG = "CameraMMS";

    public CameraImageForMmsAction() {
        super(R.drawable.nim_message_plus_photo_selector, R.string.input_panel_photo, false);
    }

    @Override
    public void onClick() {
        new RxPermissions(getActivity())
                .request(Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .toList()
                .subscribe(results -> {
                    // toList gathers what request emitted, and all(b -> b) is true only if every
                    // gathered value is true; the list is already complete, so blockingGet returns
                    // at once.
                    if (Observable
                            .fromIterable(results)
                            .all(b -> b)
                            .blockingGet()) {
                        getImageByCamera(getTitleId(), false);
                    } else {
                        Methods.showToast(R.string.storage_permission_guide_in_setting, true);
                    }
                });
    }

    @Override
    protected void onPicked(File file) {
        Log.i(TAG, "file path: " + file.getAbsolutePath() + ", file length: " + file.length());
        File uploadFile;
        // files above 5 MB are rejected; images above 900 KB are compressed first
        if (file.length() > 5242880L) {
            Methods.showToast("File size too large, It's size more than 5 MB.", true);
            return;
        } else if (file.length() > 921600L) {
            // compressImage returns the path of the compressed copy, and that copy is measured
            // again below.
            String path = new MultiImageManager().compressImage(0L, file.getAbsolutePath(), true, true);
            File compressFile = new File(path);
            Log.i(TAG, "compressed file length: " + compressFile.length());
            // A second check against the same 921600 limit means every file that reaches the
            // upload is at most 900 KB.
            if (compressFile.length() > 921600L) {
                Methods.showToast("File size too large after compressed, it's size more than 900 KB.", true);
                return;
            } else {
                uploadFile = compressFile;
            }
        } else {
            uploadFile = file;
        }

        String extension = Methods.getExtension(uploadFile.getAbsolutePath(), "jpeg");
        // A random UUID name keeps two uploads in the same hour from colliding in one folder.
        String filename = UUID.randomUUID().toString() + "." + extension;
        // The path is business segment, then the day as yyyyMMdd, then the hour from 0 to 23, then
        // the file name; a photo taken at 14:05 lands in the folder for hour 14 of that day.
        String remoteAttachmentPath = String.format("file-storage/doc/fs/%s/%s/%d/%s",
                FileUploadBusiness.CRM_LEAD.getBusiness(),
                LocalDate.now().format(DateTimeFormatter.ofPattern("yyyyMMdd")),
                LocalDateTime.now().getHour(),
                filename);

        // This action only supplies the path and the file; the upload and anything that follows
        // are up to the container's proxy.
        getContainer().proxy.uploadMmsImage(remoteAttachmentPath, uploadFile);
    }
}

/*
 * Compresses a picked photo and uploads it under a CRM lead key built from today's date, the
 * current hour and a random UUID with the photo's extension. start does this at once without a
 * permission request. It calls onStart after compression, then either onSuccess with a URL derived
 * from the key, the original file name and the compressed size, or onFailure with the uploader's
 * message.
 */
package com.meltavex.estate.android.people.lead.document;

import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.fs.Uploader;
import com.meltavex.estate.android.people.lead.util.FileUploadBusiness;
import com.meltavex.estate.android.photo.model.PhotoInfoModel;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.widget.gallery.MultiImageManager;

import java.io.File;
import java.util.UUID;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.format.DateTimeFormatter;

public class LeadUploadPhotoTask {
    private OnUploadingListener listener;
    /**
     * Supplies the gallery id and source path; final, so each task uploads exactly one photo.
     */
    private final PhotoInfoModel photoInfo;
    private MultiImageManager imageManager = new MultiImageManager();

    public LeadUploadPhotoTask(PhotoInfoModel photoInfo) {
        this.photoInfo = photoInfo;
    }

    public LeadUploadPhotoTask setListener(OnUploadingListener listener) {
        this.listener = listener;
        return this;
    }

    public void start() {
        uploadPhoto();
    }

    private void uploadPhoto() {
        // Compression finishes before onStart, so a slow compression delays the start callback.
        String compressedImg = imageManager.compressImageWithId(photoInfo.id,photoInfo.path, true, true);
        if (listener != null) {
            listener.onStart();
        }
        // Name comes from the original path, so onSuccess reports the source name, not the
        // compressed file's.
        String fileName = Methods.getFileName(photoInfo.path);
        // "jpeg" is passed as the fallback extension for the key name.
        String imageName = UUID.randomUUID().toString() + "." + Methods.getExtension(photoInfo.path, "jpeg");
        String key = String.format("file-storage/doc/fs/%s/%s/%d/%s", FileUploadBusiness.CRM_LEAD.getBusiness(), LocalDate.now().format(DateTimeFormatter.ofPattern("yyyyMMdd")), LocalDateTime.now().getHour(), imageName);

        ModuleProvider.getInstance().getUploader().upload(key, new File(compressedImg), new Uploader.UploadListener() {
            @Override
            public void onSuccess(String url) {
                if (listener != null) {
                    // The reported URL is rebuilt from the key with its "file-storage/" prefix
                    // removed rather than taken from the url argument.
                    listener.onSuccess("https://cdn.leadfiles.example/"+key.replace("file-storage/",""), fileName, new File(compressedImg).length());
                }
            }

            @Override
            public void onFailure(Throwable ex,String reason) {
                if (listener != null) {
                    // Unlike the local-file task, the uploader's reason string is passed on to the
                    // caller.
                    listener.onFailure(reason);
                }
            }

            @Override
            public void onProgress(long progress, long total) {
            }
        });
    }

    interface OnUploadingListener {
        void onStart();

        void onSuccess(String url, String fileName, long fileSize);

        void onFailure(String message);
    }
}

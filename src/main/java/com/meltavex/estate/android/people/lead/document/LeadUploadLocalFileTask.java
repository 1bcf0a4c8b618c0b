/*
 * Uploads one lead document, either from an InputStream copied into a private temp file or from an
 * existing file path, and reports start, success (URL, name, size) or failure through
 * OnUploadingListener. For picture types both entry points first ask RxPermissions on the current
 * activity for read and write storage, and go on only when every grant result is true; other types
 * upload at once. Pictures are compressed through MultiImageManager before upload, and the object
 * key is built from the CRM lead business, today's date and the current hour. Call setListener,
 * then the start method that matches the constructor used.
 */
package com.meltavex.estate.android.people.lead.document;

import android.Manifest;
import android.text.TextUtils;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.fs.Uploader;
import com.meltavex.estate.android.people.lead.util.FileUploadBusiness;
import com.meltavex.estate.android.service.VarComponent;
import com.meltavex.estate.android.transaction.document.DocumentModel;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.widget.gallery.MultiImageManager;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.UUID;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.format.DateTimeFormatter;

public class LeadUploadLocalFileTask {
    /**
     * Receives onStart once the input is present, then onSuccess or onFailure from the uploader's
     * callbacks; the permission-denied path calls onFailure without a prior onStart.
     */
    private OnUploadingListener listener;
    /**
     * Set only by the path constructor; uploadFile derives both the reported name and the key's
     * extension from it.
     */
    private String filePath;
    /**
     * Set only by the stream constructor; it names the temp copy (last segment only), appears in
     * the key, and is handed back unchanged to onSuccess.
     */
    private String fileName;
    private String fileType;
    private String extra;

    /**
     * Consumed and closed by the try-with-resources in uploadStream, so a task can copy the stream
     * only once.
     */
    private InputStream inputStream;

    /**
     * Created lazily on the first picture upload and bound to whatever activity VarComponent
     * reports as current at that moment.
     */
    private RxPermissions rxPermissions;
    private MultiImageManager imageManager = new MultiImageManager();

    /**
     * Path variant, paired with startFromPath; fileName stays null here because uploadFile
     * computes its own.
     */
    public LeadUploadLocalFileTask(String filePath, String fileType, String extra) {
        this.filePath = filePath;
        this.fileType = fileType;
        this.extra = extra;
    }

    /**
     * Stream variant, paired with startFromStream; filePath stays null.
     */
    public LeadUploadLocalFileTask(InputStream inputStream, String fileName, String fileType, String extra) {
        this.fileName = fileName;
        this.inputStream = inputStream;
        this.fileType = fileType;
        this.extra = extra;
    }

    /**
     * Returns this so the call can sit between construction and start in one chain.
     */
    public LeadUploadLocalFileTask setListener(OnUploadingListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * For pictures the upload waits until the permission dialog resolves; other types copy the
     * stream right away on the calling thread.
     */
    public void startFromStream() {
        if (DocumentModel.isPicture(fileType)) {
            if (rxPermissions == null) {
                rxPermissions = new RxPermissions(VarComponent.getCurrentActivity());
            }
            // toList gathers one Boolean per requested permission, e.g. [true, false] when only
            // read access is granted.
            rxPermissions
                    .request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .toList()
                    .subscribe(this::handleStreamPermission);
            return;
        }
        uploadStream();
    }


    /**
     * Same permission gate as startFromStream, but the granted branch ends in uploadFile.
     */
    public void startFromPath() {
        if (DocumentModel.isPicture(fileType)) {
            if (rxPermissions == null) {
                rxPermissions = new RxPermissions(VarComponent.getCurrentActivity());
            }
            rxPermissions
                    .request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .toList()
                    .subscribe(this::handlePathPermission);
            return;
        }
        uploadFile();
    }

    private void handleStreamPermission(List<Boolean> grantResults) throws Exception {
        // all() yields true only when every entry is true; for [true, false] it yields false and
        // the failure branch runs.
        Boolean allGranted = Observable.fromIterable(grantResults).all(grantResult -> grantResult).blockingGet();
        if (allGranted) {
            uploadStream();
        } else {
            listener.onFailure();
            Methods.showToast(R.string.storage_file_permission_guide_in_setting, true);
        }

    }

    /**
     * Mirror of handleStreamPermission for the path flow.
     */
    private void handlePathPermission(List<Boolean> grantResults) throws Exception {
        Boolean allGranted = Observable.fromIterable(grantResults).all(grantResult -> grantResult).blockingGet();
        if (allGranted) {
            uploadFile();
        } else {
            listener.onFailure();
            Methods.showToast(R.string.storage_file_permission_guide_in_setting, true);
        }

    }

    /**
     * Copies the stream into a fresh temp directory under the "file" files dir, compresses it if
     * it is a picture, then uploads it.
     */
    private void uploadStream() {
        if (inputStream == null) {
            listener.onFailure();
            return;
        }
        if (listener != null) {
            listener.onStart();
        }
        // A new millisecond-named directory per call keeps two uploads with the same fileName from
        // overwriting each other's temp copies.
        File tempFileDir = new File(Methods.getFilesDirPath("file"), String.valueOf(System.currentTimeMillis()));
        if (!tempFileDir.exists()) {
            tempFileDir.mkdirs();
        }
        // getName drops any directory part of fileName, e.g. "a/b/plan.pdf" becomes "plan.pdf".
        File file = new File(tempFileDir, new File(fileName).getName());
        try {
            // The canonical-path prefix check rejects names that still resolve outside
            // tempFileDir; for ".", getName keeps "..", whose canonical path is the parent, so the
            // IOException is thrown and caught below.
            if (!file.getCanonicalPath().startsWith(tempFileDir.getCanonicalPath() + File.separator)) {
                throw new IOException("Invalid file name: " + fileName);
            }
            // Both the output file and the caller's input stream are closed when the copy ends or
            // fails.
            try (FileOutputStream fileOutputStream = new FileOutputStream(file); InputStream in = inputStream) {
                int bytesRead;
                // Copies in 2048-byte chunks; read returns -1 only at end of stream.
                byte[] buffer = new byte[2048];
                while ((bytesRead = in.read(buffer)) != -1) {
                    fileOutputStream.write(buffer, 0, bytesRead);
                }
            }
        } catch (IOException e) {
            // Any copy error abandons the upload after onStart has already fired, so the listener
            // sees start and then failure.
            e.printStackTrace();
            listener.onFailure();
            return;
        }
        if (DocumentModel.isPicture(fileType)) {
            // Compression runs on the temp copy, and the returned path replaces file, so the
            // upload and the reported size both use the compressed output.
            int imageId = MultiImageManager.queryImageId(EstateApplication.getContext(), file.getPath());
            String compressedPath = imageManager.compressImage(imageId, file.getPath(), true, true);
            file = new File(compressedPath);
        }
        // Key layout is business/yyyyMMdd/hour/uuid_name, with the hour from 0 to 23 and no
        // padding, e.g. .../9/<uuid>_plan.pdf for 09:xx. The UUID prefix keeps keys distinct when
        // names repeat. A name with a parent segment ("..") keeps only its last segment, so the key
        // stays under its hour.
        String key = String.format("file-storage/doc/fs/%s/%s/%d/%s", FileUploadBusiness.CRM_LEAD.getBusiness(), LocalDate.now().format(DateTimeFormatter.ofPattern("yyyyMMdd")), LocalDateTime.now().getHour(), UUID.randomUUID().toString() + "_" + (("/" + fileName + "/").contains("/../") ? new File(fileName).getName() : fileName));
        // Effectively final copy, so the anonymous listener can read the reassigned file.
        File finalFile = file;
        ModuleProvider.getInstance().getUploader().upload(key, file, new Uploader.UploadListener() {
            @Override
            public void onSuccess(String url) {
                if (listener != null) {
                    // Reports the caller's original fileName rather than the temp or compressed
                    // name, with the size of the file actually uploaded.
                    listener.onSuccess(url, fileName, finalFile.length());
                }
            }

            @Override
            public void onFailure(Throwable ex, String message) {
                if (listener != null) {
                    listener.onFailure();
                }
            }

            @Override
            public void onProgress(long progress, long total) {

            }
        });
    }


    /**
     * Uploads the file at filePath in place without copying; the key uses a UUID plus the original
     * extension instead of the file name.
     */
    private void uploadFile() {
        if (TextUtils.isEmpty(filePath)) {
            listener.onFailure();
            return;
        }
        if (listener != null) {
            listener.onStart();
        }
        File file;
        // Taken from the original path before any compression, so onSuccess reports the source
        // name rather than the compressed file's.
        String fileName = Methods.getFileName(filePath);

        if (DocumentModel.isPicture(fileType)) {
            int imageId = MultiImageManager.queryImageId(EstateApplication.getContext(), filePath);
            String compressedPath = imageManager.compressImage(imageId, filePath, true, true);
            file = new File(compressedPath);
        } else {
            file = new File(filePath);
        }

        // The key ends in a random UUID plus the extension of the original path, e.g.
        // .../14/<uuid>.pdf at 14:xx, so the source name never appears in it.
        String key = String.format("file-storage/doc/fs/%s/%s/%d/%s", FileUploadBusiness.CRM_LEAD.getBusiness(), LocalDate.now().format(DateTimeFormatter.ofPattern("yyyyMMdd")), LocalDateTime.now().getHour(), UUID.randomUUID().toString() + "." + Methods.getExtension(filePath, ""));
        File finalFile = file;
        ModuleProvider.getInstance().getUploader().upload(key, file, new Uploader.UploadListener() {
            @Override
            public void onSuccess(String url) {
                if (listener != null) {
                    listener.onSuccess(url, fileName, finalFile.length());
                }
            }

            @Override
            public void onFailure(Throwable ex, String message) {
                if (listener != null) {
                    listener.onFailure();
                }
            }

            @Override
            public void onProgress(long progress, long total) {

            }
        });
    }

    /**
     * onFailure carries no cause, so permission, copy and uploader errors all reach the caller the
     * same way.
     */
    interface OnUploadingListener {
        void onStart();

        void onSuccess(String url, String fileName, long fileSize);

        void onFailure();
    }
}

/*
 * Drives picking, cropping and uploading a photo through one shared instance. start stores the
 * callback and business segment, then shows an album or camera chooser. The album path requests
 * storage permissions and, if all are granted, asks the activity to crop using cropListener. A
 * crop result is reported through onPhotoPathSelected and then uploaded under a dated, UUID-named
 * path, ending in onUploadSuccess or onUploadFailed. Because the instance keeps a single callback
 * and businessName, a second start before an upload finishes sends that upload's result to the
 * newer caller.
 */
package com.meltavex.estate.android.people.lead.util;

import android.Manifest;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.fs.Uploader;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.EstateDialog;
import com.meltavex.estate.deprecate.publisher.photo.PhotoManager;
import com.meltavex.estate.utils.CameraCaptureUtil;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;

import java.io.File;
import java.util.List;
import java.util.UUID;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.format.DateTimeFormatter;

public class UploadHeadUtil {

    /**
     * Path segment placed in the upload name; replaced on each start.
     */
    private String businessName = "";

    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile UploadHeadUtil instance;
    /**
     * Read by the crop listener and the upload callbacks; it is set only by start, so those paths
     * assume start ran first.
     */
    private IUploadHead callback;
    private EstateDialog.Builder dialogBuilder;

    /**
     * The check before the lock avoids locking once the instance exists. The check inside the lock
     * stops two threads from both creating one.
     */
    public static UploadHeadUtil getInstance() {
        if (instance == null) {
            synchronized (UploadHeadUtil.class) {
                if (instance == null) {
                    instance = new UploadHeadUtil();
                }
            }
        }
        return instance;
    }

    private void uploadFile(String path) {
        String fileName = Methods.getFileName(path);
        // When no name comes from the path, a millisecond timestamp with .jpg is used so the
        // extension lookup still has a name.
        if (fileName == null) {
            fileName = System.currentTimeMillis() + ".jpg";
        }

        // Gives file-storage/image/fs/<business>/<yyyyMMdd>/<hour>/<uuid>.<ext>. The hour uses %d,
        // so 9 o'clock becomes "9", not "09". The extension lookup is given "jpeg" as its second
        // argument.
        String newFileName = String.format("file-storage/image/fs/%s/%s/%d/%s",
                businessName, LocalDate.now().format(DateTimeFormatter.ofPattern("yyyyMMdd")), LocalDateTime.now().getHour(),
                UUID.randomUUID().toString() + "." + Methods.getExtension(fileName, "jpeg"));

        // The listeners read callback when they fire, not when the upload starts; progress reports
        // are ignored.
        ModuleProvider.getInstance().getUploader().upload(
                newFileName, new File(path),
                new Uploader.UploadListener() {
                    @Override
                    public void onSuccess(String fullFileName) {
                        callback.onUploadSuccess(fullFileName);
                    }

                    @Override
                    public void onFailure(Throwable throwable, String err) {
                        // Failure shows the error text as a toast and also passes it to the
                        // callback.
                        Methods.showToast(err, true);
                        callback.onUploadFailed(err);
                    }

                    @Override
                    public void onProgress(long uploadedBytes, long totalBytes) {
                    }
                }
        );
    }

    private void showPhotoSourceDialog(@NonNull BaseActivity activity) {

        // The builder sits in the field only while the dialog is built and is cleared right after
        // create.
        dialogBuilder = new EstateDialog.Builder(activity);
        final String[] items = {
                "Photo Album",
                "Camera"
        };
        // Index 0 opens the album and 1 opens the camera, matching the order of items; any other
        // index does nothing.
        dialogBuilder.setItems(items, (adapterView, view, i, l) -> {
            switch (i) {
                case 0:
                    openAlbum(activity);
                    break;
                case 1:
                    openCamera(activity);
                    break;
            }
        });
        EstateDialog dialog = dialogBuilder.create();
        dialogBuilder = null;
        dialog.show();
    }

    /**
     * blockingGet runs over an in-memory list, so it returns at once. If every permission is
     * granted, cropping starts. Otherwise, if no permission reports
     * shouldShowRequestPermissionRationale, a toast points to settings; if any still does, it
     * returns quietly.
     */
    private void handlePermissionResult(BaseActivity activity, List<Permission> permissions) throws Exception {
        Boolean flag = Observable.fromIterable(permissions)
                .all(permission -> permission.granted)
                .blockingGet();
        if (flag) {
            activity.cropPhoto(cropListener);
        } else {
            flag = Observable.fromIterable(permissions)
                    .any(permission -> permission.shouldShowRequestPermissionRationale)
                    .blockingGet();
            if (!flag) {
                Methods.showToast(R.string.storage_permission_guide_in_setting, true);
            }
        }
    }

    private void openAlbum(@NonNull BaseActivity activity) {
        // requestEach emits one Permission per name, and toList gathers both so they are judged
        // together.
        RxPermissions rxPermissions = new RxPermissions(activity);
        rxPermissions
                .requestEach(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .toList()
                .subscribe(listPermissions -> handlePermissionResult(activity, listPermissions));
    }

    private void openCamera(@NonNull BaseActivity activity) {
        // Only launches the camera with request code 10015; this method does nothing further with
        // the result.
        CameraCaptureUtil.startCamera(activity, 10015);
    }

    private PhotoManager.CropListener cropListener = new PhotoManager.CropListener() {
        @Override
        public void onCropped(Uri uri) {
            String path = uri.getPath();
            callback.onPhotoPathSelected(path);
            uploadFile(path);
        }
    };

    /**
     * Exposes the listener so code outside this class can feed crop results into the same
     * report-and-upload path.
     */
    public PhotoManager.CropListener getCropListener() {
        return cropListener;
    }

    /**
     * The callback and businessName are set before the dialog opens because every later step reads
     * them from the shared instance.
     */
    public void start(BaseActivity activity, String businessName, IUploadHead callback) {
        this.callback = callback;
        this.businessName = businessName;
        showPhotoSourceDialog(activity);
    }
}

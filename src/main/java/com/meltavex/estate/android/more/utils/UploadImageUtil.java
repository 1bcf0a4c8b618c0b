/*
 * Lets the user pick a picture and uploads it to file storage under a path built from an owner id
 * and the current time. pickImage stores the owner id and shows an album/camera dialog. For the
 * album, storage permissions are checked before the activity is asked to crop a picked image. The
 * crop callback reports the local path and then calls uploadFile, which reports success or failure
 * to the same IUploadHead.
 */
package com.meltavex.estate.android.more.utils;

import android.Manifest;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.NonNull;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.fs.Uploader;
import com.meltavex.estate.android.people.lead.util.IUploadHead;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.EstateDialog;
import com.meltavex.estate.deprecate.publisher.photo.PhotoManager;
import com.meltavex.estate.utils.CameraCaptureUtil;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.io.File;
import java.util.List;
import java.util.UUID;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.format.DateTimeFormatter;

/**
 * 这个类的用处：处理图像选择和上传。点击某一项上传按钮，显示选择截图对话框，选择完毕之后自动上传。
 */
public class UploadImageUtil {
    /**
     * Written only by pickImage and read by uploadFile. The singleton shares it with every caller,
     * so the latest pickImage value applies to any later upload, including those started from
     * createCropListener. Before any pickImage call it is null, which %s formats as the text null.
     */
    private String ownerId;

    // 单例
    public static UploadImageUtil getInstance() {
        return UploadImageUtilSingleton.instance;
    }

    /**
     * The instance is created when getInstance first touches this holder class, and JVM class
     * initialization makes that happen once.
     */
    private static class UploadImageUtilSingleton {
        private static UploadImageUtil instance = new UploadImageUtil();
    }

    private UploadImageUtil() {}

    /**
     * Builds the same crop-then-upload callback as pickImage, but without a dialog and without
     * setting ownerId, so it relies on an ownerId stored earlier.
     */
    public PhotoManager.CropListener createCropListener(@NonNull IUploadHead listener) {
        return new PhotoManager.CropListener() {
            @Override
            public void onCropped(Uri uri) {
                String photoPath = uri.getPath();
                // 回调
                listener.onPhotoPathSelected(photoPath);
                // 上传
                uploadFile(photoPath, listener);
            }
        };
    }

    public void pickImage(BaseActivity activity, String ownerId, @NonNull IUploadHead listener) {
        this.ownerId = ownerId;
        showPickerDialog(activity, new PhotoManager.CropListener() {
            @Override
            public void onCropped(Uri uri) {
                // The listener receives the local path before the upload starts, so it hears of
                // the path ahead of any upload result.
                String photoPath = uri.getPath();
                // 回调
                listener.onPhotoPathSelected(photoPath);
                // 上传
                uploadFile(photoPath, listener);
            }
        });
    }

    /**
     * Filled with the owner id, the local date as yyyyMMdd, the hour of day 0-23 without zero
     * padding, and a random UUID file name with its extension.
     */
    private static final String PHOTO_PATH_FORMAT = "file-storage/image/fs/%s/%s/%d/%s";

    private void uploadFile(String localPath, IUploadHead listener) {

        String fileName = Methods.getFileName(localPath);
        // When no file name can be taken from the path, a millisecond timestamp with .jpg is used
        // instead, so an extension can still be derived.
        if (fileName == null) {
            fileName = System.currentTimeMillis() + ".jpg";
        }
        // Example: ownerId 42 at hour 9 gives file-storage/image/fs/42/<yyyyMMdd>/9/<uuid>.<ext>,
        // where ext comes from Methods.getExtension with "jpeg" as its second argument. The UUID
        // keeps two uploads in the same hour apart.
        String cloudPath = String.format(PHOTO_PATH_FORMAT, ownerId,
                LocalDate.now().format(DateTimeFormatter.ofPattern("yyyyMMdd")),
                LocalDateTime.now().getHour(),
                UUID.randomUUID().toString() + "." + Methods.getExtension(fileName, "jpeg"));
        ModuleProvider.getInstance().getUploader().upload(
            cloudPath,
            new File(localPath),
            new Uploader.UploadListener() {
                @Override
                public void onSuccess(String path) {
                    listener.onUploadSuccess(path);
                }

                @Override
                public void onFailure(Throwable throwable, String errorMsg) {
                    // On failure the message is shown as a toast here and also passed to the
                    // listener, so the listener does not need to show it again.
                    Methods.showToast(errorMsg, true);
                    listener.onUploadFailed(errorMsg);
                }

                @Override
                public void onProgress(long written, long total) {
                    // ignore;
                }
            });
    }

    private void showPickerDialog(BaseActivity activity, PhotoManager.CropListener listener) {
        EstateDialog.Builder builder = new EstateDialog.Builder(activity);
        builder.setItems(
            new String[] {"Photo Album", "Camera"}, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int which, long l) {
                    // Index 0 is Photo Album and 1 is Camera, in the order of the items array. The
                    // camera branch receives only the activity, so this crop listener is not
                    // attached to a camera result.
                    switch (which) {
                        case 0:
                            checkPermissionAndPick(activity, listener);
                            break;
                        case 1:
                            openCamera(activity);
                            break;
                    }
                }
            });
        builder.create().show();
    }

    private void checkPermissionAndPick(
        BaseActivity activity, PhotoManager.CropListener listener) {
        // requestEach emits one Permission per requested name, and toList waits for both, so the
        // consumer gets a two-item list once the user has answered.
        RxPermissions permissions = new RxPermissions(activity);
        permissions
            .requestEach(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .toList()
            .subscribe(new Consumer<List<Permission>>() {
                @Override
                public void accept(List<Permission> permissions) throws Exception {
                    // blockingGet returns at once here, because the source is the finished list
                    // and not a pending request.
                    boolean allGranted = Observable.fromIterable(permissions)
                                             .all(new Predicate<Permission>() {
                                                 @Override
                                                 public boolean test(Permission permission)
                                                     throws Exception {
                                                     return permission.granted;
                                                 }
                                             })
                                             .blockingGet();
                    if (allGranted) {
                        activity.cropPhotoFromPicker(listener);
                    } else {
                        // Example: if read is denied with rationale true, this is true and no
                        // toast appears. If both permissions are denied with rationale false, it
                        // is false and the settings guide is shown.
                        boolean hasAllDeniedPermission =
                            Observable.fromIterable(permissions)
                                .any(new Predicate<Permission>() {
                                    @Override
                                    public boolean test(Permission permission) throws Exception {
                                        return permission.shouldShowRequestPermissionRationale;
                                    }
                                })
                                .blockingGet();
                        // 说明 有选择拒绝，并且有不在提示再次询问
                        if (!hasAllDeniedPermission) {
                            Methods.showToast(
                                R.string.storage_permission_guide_in_setting,
                                true);
                        }
                    }
                }
            });
    }

    private void openCamera(BaseActivity activity) {
        CameraCaptureUtil.startCamera(activity, 10015);
    }
}

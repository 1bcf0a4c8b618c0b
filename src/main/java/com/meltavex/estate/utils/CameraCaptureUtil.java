/*
 * Runs a two-step camera capture. startCamera creates a timestamped file name, saves it in
 * SharedPreferences, and asks for camera and storage permissions. Once they are granted, it
 * launches the capture intent with that file in the pictures directory as output. When the result
 * comes back, captureImage or captureResult recovers the name and registers the file with the
 * media store. It then returns a one-element photo list and starts cropping only for request code
 * 10015. startCamera must run first, or there is no file name to recover.
 */
package com.meltavex.estate.utils;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.photo.model.PhotoInfoModel;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.widget.gallery.MultiImageManager;
import com.meltavex.estate.deprecate.publisher.photo.PhotoManager;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;
import java.util.ArrayList;

public class CameraCaptureUtil {


    /**
     * The name of the file awaiting capture. It is kept in preferences too, because this static
     * field is lost if the process is recreated while the camera app runs.
     */
    private static String photoName;

    private static final String PREFS_NAME = "camera_capture_util";
    private static final String KEY_PHOTO_NAME = "photo_name";


    /**
     * 通知媒体库一张新的照片.
     *
     * @param activity  the activity
     * @param imageName the image name
     */
    public static void notifyMediaScanner(BaseActivity activity, String imageName) {
        // This uses the same pictures directory path startCamera writes to. The method both
        // inserts a MediaStore row and broadcasts a scan request for that file.
        String filePath = Methods.getPicturesDirPath(null) + File.separator + imageName;
        final Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        ContentValues values = new ContentValues();
        values.put(Media.DATA, filePath);
        values.put(Media.DESCRIPTION, "Image from chime_android");
        values.put(Media.MIME_TYPE, "image/jpeg");
        values.put(Media.DATE_TAKEN, System.currentTimeMillis());
        activity.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
        intent.setData(Uri.fromFile(new File(filePath)));
        activity.sendBroadcast(intent);
    }

    public static ArrayList<PhotoInfoModel> captureImage(BaseActivity currentActivity, int requestCode , PhotoManager.CropListener cropListener) {
       // Passes special=false, so request code 10015 goes straight to cropPhotoFromActivity.
       return captureResult(currentActivity,requestCode, cropListener,false);
    }

    public static ArrayList<PhotoInfoModel> captureResult(BaseActivity currentActivity, int requestCode, PhotoManager.CropListener cropListener, boolean special) {
        // When the static field is empty, the name saved by startCamera is read back. If no name
        // was ever saved, it stays null.
        if (photoName == null) {
            photoName = currentActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                    .getString(KEY_PHOTO_NAME, null);
        }
        notifyMediaScanner(currentActivity, photoName);
        String filePath = Methods.getPicturesDirPath(null) + File.separator + photoName;
        // 根据文件路径获取图片id
        int id = MultiImageManager.queryImageId(EstateApplication.getContext(), filePath);
        PhotoInfoModel photoInfoModel = new PhotoInfoModel(id, filePath);
        ArrayList<PhotoInfoModel> photos = new ArrayList<>();
        photos.add(photoInfoModel);
        // Only request code 10015 starts cropping. Any other code just returns the list.
        if (requestCode == 10015) {
            //如果需要点击手动点击裁剪
            if (special) {
                currentActivity.cropPhotoWithOptions(cropListener,currentActivity, photos,true,1201);
            } else { //直接打开裁剪
                currentActivity.cropPhotoFromActivity(cropListener,currentActivity, photos);
            }
        }
        return photos;
    }
    /**
     * 申请权限后启动相机
     */
    public static String startCamera(BaseActivity currentActivity, int requestCode) {
            // The name is fixed and saved before the permission prompt, so the returned name and
            // the stored one match even if permission is later denied.
            photoName = "estate_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
            currentActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                    .edit().putString(KEY_PHOTO_NAME, photoName).apply();
            // Permission results arrive asynchronously, so startCamera returns the name before the
            // camera has launched or the outcome is known.
            new RxPermissions(currentActivity)
                    .request(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(granted -> {
                        if (granted) {
                            // 相机 sdcard缓存文件夹
                            String filePath = Methods.getPicturesDirPath(null) + "/";
                            File file = new File(filePath);
                            if (!file.exists()) {
                                file.mkdirs();
                            }
                            Uri uri = Uri.fromFile(new File(file, photoName));
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, uri);
                            currentActivity.startActivityForResult(intent, requestCode);
                        } else {
                            // If any permission is denied, the camera is not launched and only a
                            // toast pointing to settings is shown.
                            Methods.showToast(R.string.camera_and_storage_permission_guide_in_setting, true);
                        }
                    });
        return photoName;
    }
}

/*
 * Opens the gallery and crop screens for results on behalf of one BaseActivity, then sends what
 * they return to the caller's listeners. Each public entry point first ignores rapid repeat taps
 * through Methods.isFastClick. It then stores the caller's listener in a field, builds an options
 * Bundle and starts the screen with a fixed request code. The host activity must pass its activity
 * results to handleActivityResult, which chooses a handler by request code and reads the
 * "photo_info_list" or "extra_image_uri" extras. Only one listener of each kind is held, so a new
 * request replaces the previous one.
 */
package com.meltavex.estate.deprecate.publisher.photo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.meltavex.estate.android.photo.model.PhotoInfoModel;
import com.meltavex.estate.android.transaction.document.DocumentModel;
import com.meltavex.estate.android.ui.base.AnimationManager;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.ui.effect.CropImageActivity;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.widget.gallery.GalleryActivity;
import com.meltavex.estate.deprecate.publisher.InputPublisherActivity;

import java.util.ArrayList;

/**
 * 将与拍照、美化照片有关的业务归纳到这个类中
 */
public class PhotoManager {

    /**
     * Gets results for request code 10012 and is cleared when that request is canceled.
     */
    private TakeListener takeListener;
    /**
     * Set by pickPhotos and told about results or cancellation for request code 10011.
     */
    private com.meltavex.estate.deprecate.publisher.photo.PhotoManager.PickListener pickListener;
    /**
     * Shared by every crop entry point; results for 105, 1201, 10014, 10015 or 10016 all go to
     * whichever listener was set last.
     */
    private com.meltavex.estate.deprecate.publisher.photo.PhotoManager.CropListener cropListener;
    private BaseActivity activity;

    public PhotoManager(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Notifies the listener and then clears it, so a later 10011 result is dropped unless a new
     * pick sets a listener.
     */
    private void cancelPick() {
        if (pickListener != null) {
            pickListener.onCancel();
        }
        pickListener = null;
    }

    /**
     * Unlike cancelPick, no callback is made here.
     */
    private void cancelTake() {
        takeListener = null;
    }

    /**
     * Does nothing when there is no listener, no Intent or no URI extra.
     */
    private void onCropResult(Intent data) {
        if (cropListener == null) {
            return;
        }

        if (data == null) {
            return;
        }

        Uri path = data.getParcelableExtra("extra_image_uri");
        if (path != null) {
            cropListener.onCropped(path);
        }
    }

    /**
     * A missing or empty list gives no callback and keeps the listener for a later result.
     */
    private void onPickResult(Intent data) {
        if (pickListener != null) {
            ArrayList<PhotoInfoModel> list = getPhotoInfoList(data);
            if (list != null && !list.isEmpty()) {
                pickListener.onPicked(list);
            }
        }
    }

    private void onTakeResult(Intent data) {
        if (takeListener != null) {
            ArrayList<PhotoInfoModel> list = getPhotoInfoList(data);
            if (list != null && !list.isEmpty()) {
                takeListener.onTaken(list);
            }
        }
    }

    /**
     * Returns null for a null Intent, so every caller checks for null.
     */
    private ArrayList<PhotoInfoModel> getPhotoInfoList(Intent intent) {
        if (intent != null)
            return intent.getParcelableArrayListExtra("photo_info_list");
        return null;
    }

    /**
     * Example: options 12 gives 12&4=4 and 12&8=8, so show_camera and show_preview are true, while
     * 12&0x10=0 leaves show_video false; max_count 1 also sets is_single_photo.
     */
    public static Bundle createOptionsBundle(int max_count, int options) {
        Bundle intent = new Bundle();

        intent.putInt("max_count", max_count);
        intent.putBoolean("is_single_photo", max_count == 1);
        // optional params, one bit per flag:
        boolean show_camera = (options & 4) > 0;
        boolean show_video = (options & 0x10) > 0;
        boolean show_preview = (options & 8) > 0;
        boolean show_confirm = (options & 0x20) > 0;
        boolean show_thumb = (options & 0x40) > 0;

        intent.putBoolean("show_camera", show_camera);
        intent.putBoolean("show_video", show_video);
        intent.putBoolean("show_preview", show_preview);
        intent.putBoolean("show_confirm", show_confirm);
        intent.putBoolean("show_thumb", show_thumb);

        intent.putBoolean("from_photo_manager", true);

        return intent;
    }

    public static int getDefaultMaxCount() {
        return 8;
    }

    /**
     * Callers also put the same request code into the bundle, so GalleryActivity can read it and
     * the result returns to handleActivityResult under it.
     */
    private void startGallery(Bundle data, int requestCode) {
        Intent intent = new Intent(activity, GalleryActivity.class);
        intent.putExtras(data);
        activity.startActivityForResult(intent, requestCode);
        AnimationManager.applyTransition(activity, true, AnimationManager.ActivityAnimationType.PUBLISHER_SHOW);
    }

    /**
     * A fast repeat tap returns before the listener is replaced, so the earlier listener stays in
     * place.
     */
    public void pickPhotos(com.meltavex.estate.deprecate.publisher.photo.PhotoManager.PickListener listener, int max_count, int options) {
        if (Methods.isFastClick()) {
            return;
        }
        pickListener = listener;
        Bundle data = createOptionsBundle(max_count, options);
        data.putInt("request_code", 10011);
        startGallery(data, 10011);
    }

    /**
     * No listener is stored here, so a result comes back only through handleActivityResult and is
     * handled only if requestCode matches one of its cases.
     */
    public void startGalleryWithOptions(int options, Bundle pickerParams, int maxSelected, int requestCode) {
        if (Methods.isFastClick()) {
            return;
        }
        // Clamps to at least one, e.g. 0 becomes 1, which also makes the screen single-photo.
        int max_count = Math.max(maxSelected, 1);
        Bundle data = createOptionsBundle(max_count, options);
        // Added after the defaults, so the caller's keys override them, and request_code is
        // written after this so it always wins.
        if (pickerParams != null) {
            data.putAll(pickerParams);
        }
        data.putInt("request_code", requestCode);
        startGallery(data, requestCode);
    }

    /**
     * Uses recycle false and request code 105.
     */
    public void cropFirstPhoto(CropListener listener, Activity activity, ArrayList<PhotoInfoModel> uri_list) {
        cropFirstPhoto(listener, activity, uri_list, false, 105);
    }

    /**
     * 使用自定义裁剪
     */
    public void cropFirstPhoto(CropListener listener, final Activity activity, ArrayList<PhotoInfoModel> uri_list, final boolean recycle, final int requestCode) {
        if (Methods.isFastClick()) {
            return;
        }
        // Stored before the list check, so an empty list still replaces the listener without
        // opening the crop screen.
        cropListener = listener;

        if (uri_list == null || uri_list.size() <= 0) {
            return;
        }
        String uri_str = uri_list.get(0).path;

        final Uri uri = Uri.parse("file://" + uri_str);

        // Running on the UI thread lets this method be called from a background thread.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                CropImageActivity.startCrop(activity, uri, recycle, !recycle, requestCode);
            }
        });
    }

    /**
     * Opens a single-photo gallery with preview (option bit 8), and its 10014 result is handled as
     * a crop result.
     */
    public void captureCropPhoto(CropListener listener) {
        if (Methods.isFastClick()) {
            return;
        }
        cropListener = listener;

        Bundle data = createOptionsBundle(1, 8);
        data.putInt("upload_from", 109);
        data.putInt("request_code", 10014);

        startGallery(data, 10014);
    }

    /**
     * Same as captureCropPhoto but with upload_from 110 and request code 10016.
     */
    public void takeCropPhoto(CropListener listener) {
        if (Methods.isFastClick()) {
            return;
        }

        cropListener = (listener);
        Bundle data = createOptionsBundle(1, 8);
        data.putInt("upload_from", 110);
        data.putInt("request_code", 10016);

        startGallery(data, 10016);
    }

    /**
     * Only 10011 and 10012 react to RESULT_CANCELED; the other cases ignore any result that is not
     * OK, and unknown codes fall through to default.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {

            case 10012:
                if (resultCode == Activity.RESULT_OK) {
                    onTakeResult(data);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    cancelTake();
                }
                break;

            case 105: {
                if (resultCode == Activity.RESULT_OK) {
                    onCropResult(data);
                }
            }
            break;

            case 1201:
                if (resultCode == Activity.RESULT_OK) {
                    onCropResult(data);
                }

                break;

            case 10015:
                if (resultCode == Activity.RESULT_OK) {
                    onCropResult(data);
                }

                break;

            case 10016:
                if (resultCode == Activity.RESULT_OK) {
                    onCropResult(data);
                }

                break;

            // Opens the publisher in mode 7 instead of calling a listener.
            case 10013:
                if (resultCode == Activity.RESULT_OK) {
                    forwardToPublisherSeven(data);
                }
                break;

            case 10014:
                if (resultCode == Activity.RESULT_OK) {
                    onCropResult(data);
                }
                break;

            case 10011:
                if (resultCode == Activity.RESULT_OK) {
                    onPickResult(data);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    cancelPick();
                }
                break;


            case 10020: {
                if (resultCode == Activity.RESULT_OK) {
                    forwardToPublisherSix(data);
                }
                break;
            }

            default:
                break;
        }
    }

    /**
     * Expects a non-null Intent because the document model is read from it directly; if there is
     * no "docModel" extra, null is passed on.
     */
    private void forwardToPublisherSeven(Intent data) {
        ArrayList<PhotoInfoModel> photoInfoList = this.getPhotoInfoList(data);
        DocumentModel documentModel = (DocumentModel) data
                .getSerializableExtra("docModel");
        InputPublisherActivity.launchPhotoPublisher(activity, 7, photoInfoList, documentModel);
    }

    /**
     * Same as forwardToPublisherSeven but for request 10020 and publisher mode 6.
     */
    private void forwardToPublisherSix(Intent data) {
        ArrayList<PhotoInfoModel> photoInfoList = this.getPhotoInfoList(data);
        DocumentModel documentModel = (DocumentModel) data
                .getSerializableExtra("docModel");
        InputPublisherActivity.launchPhotoPublisher(activity, 6, photoInfoList, documentModel);
    }

    public interface TakeListener {
        void onTaken(ArrayList<PhotoInfoModel> list);
    }

    public interface CropListener {
        public void onCropped(Uri uri);
    }

    /**
     * Lets subclasses implement only onPicked, since cancellation is ignored by default.
     */
    public static abstract class BasePickListener implements com.meltavex.estate.deprecate.publisher.photo.PhotoManager.PickListener {

        @Override
        public void onCancel() {
        }
    }

    /**
     * onPicked is called only with a non-empty list; onCancel is called when request 10011 returns
     * RESULT_CANCELED.
     */
    public interface PickListener {
        void onCancel();

        void onPicked(ArrayList<PhotoInfoModel> info);
    }

    public interface Option {
    }
}

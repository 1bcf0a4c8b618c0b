/*
 * Shows the device's photos and videos in a grid with an album drop-down, lets the user pick
 * either up to maxCount photos or one video, and returns the pick to the caller or hands it on to
 * a cropper. onCreate reads arguments from the saved state or the launching intent, builds the
 * views, then starts AlbumLoadTask and ImageLoadTask; their callbacks fill albumItems and
 * galleryItems, which AlbumAdapter and ImageAdapter render. Photo picks collect in photoList,
 * matched to grid items by id, and video picks in the three selected-video lists; videoSelected
 * keeps the two kinds apart. The done button, the preview broadcast and result 151 all lead
 * through validateSelectedPhotos or submitVideos, and the busy flag blocks a second submit until
 * one of those paths clears it.
 */
package com.meltavex.estate.android.widget.gallery;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.photo.RenrenPhotoService;
import com.meltavex.estate.android.photo.model.PhotoInfoModel;
import com.meltavex.estate.android.ui.RenrenConceptDialog;
import com.meltavex.estate.android.ui.RenrenConceptProgressDialog;
import com.meltavex.estate.android.ui.base.AnimationManager;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.ui.effect.CropImageActivity;
import com.meltavex.estate.android.utils.DisplayUtil;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.utils.SharedPrefHelper;
import com.meltavex.estate.android.widget.img.ImageUtil;
import com.meltavex.estate.android.widget.img.recycling.view.AutoAttachRecyclingImageView;
import com.meltavex.estate.deprecate.publisher.camera.CameraActivity;
import com.meltavex.estate.deprecate.statisticsLog.StatisticsLog;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

public class GalleryActivity extends BaseActivity {
    /**
     * Used as the fallback for the "max_count" argument. It is static and public, so changing it
     * affects every later instance in the process.
     */
    public static int defaultMaxCount = 30;
    public static int maxSelectCount = 9;
    /**
     * Static, so it outlives a single instance. readArguments parses it from the
     * "image_capture_uri" string, and onSaveInstanceState writes back only its path part.
     */
    private static Uri imageCaptureUri;
    /**
     * Size of galleryItems after the latest load. onScrollStateChanged pauses thumbnail loading
     * during a fling only when this is above 20.
     */
    private int mediaCount;
    private ImageAdapter imageAdapter;
    protected TextView titleView;
    private TextView doneButton;
    /** Intent receiver for preview selector and continue capture */
    private BroadcastReceiver videoSendReceiver;
    private View backButton;
    private RenrenConceptProgressDialog conceptProgressDialog;
    /**
     * Set in onStart from the display metrics and used to cap the album popup's height.
     */
    private int screenHeight;
    private Context activityContext;
    /**
     * Created once in loadImages. updateSelection later reconfigures and restarts this same
     * instance when the album choice changes.
     */
    private ImageLoadTask imageLoadTask;
    /**
     * Created in initViews. submitPhotos shows it for a single photo whose aspect ratio is out of
     * range, and finishSelection dismisses it before dispatching.
     */
    private ProgressDialog processingDialog;
    private ProgressDialog loadingDialog;
    private PopupWindow albumPopup;
    RenrenConceptDialog conceptDialog;
    private ListView albumListView;
    private ScaleAnimation clickAnimation;
    /**
     * Side length in pixels of one grid cell, computed in onStart from the screen width and column
     * count. ImageAdapter sizes every cell with it, and the album popup is two cells wide.
     */
    private int itemSize;
    private TextView previewCountView;
    private TextView timeView;
    private LinearLayout noPicContainer;
    /**
     * Upper bound on picked photos. updateSelectedCount sets canSelectMore to false once photoList
     * reaches it. It stays 0 unless readArguments takes the photo branch.
     */
    private int maxCount;
    private String pageText;
    private FrameLayout galleryLayout;
    private MediaReceiver mediaReceiver;
    private MultiImageManager multiImageManager;
    private ImageWorker imageWorker;
    /**
     * the selected album id.
     */
    private ArrayList<String> selectAlbumIdList;
    private ImageView previewImageView;
    private RenrenConceptDialog.Builder backgroundDialogBuilder;
    /**
     * The argument bundle object itself, not a copy. Extra keys are written into it before it
     * becomes the extras of the camera intent and of the result intents, so the caller's own keys
     * travel back with the result.
     */
    private Bundle savedArgs;
    /**
     * Modes 1 and 2 take the photo branch of readArguments and onSaveInstanceState. In mode 1 the
     * album list has an extra video row and the camera is asked to show video. Any other value
     * takes the key/callback branch, loads with type 3, and shows a fixed title without the arrow.
     */
    private int filterMode = 2; // default is image gallery
    /**
     * Ordered list of picked photos. ImageAdapter marks a cell as selected only when its id is
     * found here. readArguments and onActivityResult can replace the list object, while
     * imageLoadTask keeps the reference it was given when it was last configured.
     */
    private ArrayList<PhotoInfoModel> photoList = new ArrayList<PhotoInfoModel>();
    /**
     * Passed to imageLoadTask as the photos to exclude from the grid.
     */
    private ArrayList<PhotoInfoModel> selectedPhotoList = new ArrayList<PhotoInfoModel>();
    /**
     * Grid contents in display order. The image load callback replaces them when the load type is
     * 1 and appends otherwise. Album deselection removes entries, and onActivityResult can insert
     * entries at the front.
     */
    private ArrayList<GalleryItem> galleryItems = new ArrayList<GalleryItem>();
    private GridView gridView = null;
    private AlbumAdapter albumAdapter = new AlbumAdapter();
    /**
     * Replaced only when the album loader returns a non-empty list, so an empty reload keeps the
     * previous albums.
     */
    private ArrayList<AlbumItem> albumItems = new ArrayList<AlbumItem>();
    /**
     * Every album id reported by the album loader. It is appended to, never cleared, and supplies
     * the ids when "all albums" is chosen.
     */
    private ArrayList<String> albumIds = new ArrayList<String>();
    private boolean singlePhoto = false;
    private boolean showPreview = false;
    /**
     * Recomputed on the UI thread by updateSelectedCount. In single-photo mode that method returns
     * early, so this stays true and each new pick replaces the previous one.
     */
    private boolean canSelectMore = true;
    private int uploadFrom = 0;
    private int requestCode = 0;
    private boolean isPhotoValid = false;
    /**
     * Set when a submit starts and cleared by whichever path ends it: finishSelection, the
     * reselect path in validateSelectedPhotos, submitVideos on a missing file, the video dialog's
     * dismiss, the background dialog, or onResume. While it is set, the done button ignores
     * clicks.
     */
    private AtomicBoolean busy = new AtomicBoolean(false);
    /**
     * When true, onResume resumes thumbnail loading and releases busy. It is cleared while a
     * result from the preview page is being submitted, and set again when a submit has to be
     * redone.
     */
    private boolean resumeRefresh = true;
    /**
     * True only during the automatic submit that follows the preview page. It suppresses the
     * aspect-ratio processing dialog in submitPhotos.
     */
    private boolean performingDone = false;
    private boolean needPhotoEffect = false;
    private boolean showCamera = false;
    // video select
    private boolean videoSelected = false;
    private String pendingKey = null;
    private String pendingCallback = null;
    String selectKey = null;
    String callbackName = null;
    /**
     * When 1, videos larger than 3 * 1024 * 1024 = 3,145,728 bytes are refused on tap, and the
     * done button asks for confirmation with the size. The default 2 applies neither check.
     */
    private int selectVideoFrom = 2;
    private ArrayList<String> selectedVideoIds = new ArrayList<String>();
    private ArrayList<String> selectedVideoPaths = new ArrayList<String>();
    private ArrayList<VideoItem> selectedVideos = new ArrayList<VideoItem>();
    private long videoMaxDuration = 10 * 60 * 1000;// 10 minutes
    private long minLoadInterval = 2 * 1000;// 2 seconds
    private boolean singleVideo = false;
    /**
     * Read from preferences after each image load and shown as the count of the video row in mode
     * 1.
     */
    private int videoCount = 0;
    /**
     * 0 means all albums, 1 means the video album, -1 means a single album.
     */
    private int selectAllOrVideoAlbum = 0;
    private long loadStartTime = 0;
    private SelectBackgroundItemListener backgroundItemListener = new SelectBackgroundItemListener();
    /**
     * Grid position of the currently picked photo in single-photo mode. A new pick uses it to
     * clear the previous item's selected flag.
     */
    private int singlePhotoIndex = -1;

    /**
     * Any message posted here dismisses conceptProgressDialog if it exists. The no-argument
     * Handler binds to the looper of the thread that creates the activity, which is the main
     * thread.
     */
    public Handler dismissHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (conceptProgressDialog != null)
                conceptProgressDialog.dismiss();
            int what = msg.what;
        }
    };

    /**
     * Only called once camera and storage permissions are granted. The caller's bundle is reused
     * with show_thumb false and a show_video flag taken from filterMode. The request code is
     * forwarded, so the camera's result comes back to onActivityResult under the same code.
     */
    private void open() {
        Intent intent = new Intent(this, CameraActivity.class);
        savedArgs.putBoolean("show_thumb", false);
        if (filterMode == 2) {
            savedArgs.putBoolean("show_video", false);
        }
        if (filterMode == 1) {
            savedArgs.putBoolean("show_video", true);
        }
        intent.putExtras(savedArgs);
        startActivityForResult(intent, requestCode);
        AnimationManager.applyTransition(this, true, AnimationManager.ActivityAnimationType.PUBLISHER_SHOW);
    }

    /**
     * Scales the view from 1.0 to 1.3 around its centre over 200 ms, then plays the same animation
     * in reverse once, 400 ms in all. The one cached animation is shared by every caller, so
     * clearAnimation comes first to restart it on the new view.
     */
    private void playClickAnimation(View view)
    {
        if (clickAnimation == null)
        {
            clickAnimation = new ScaleAnimation(1, (float) 1.3, 1, (float) 1.3,
                    Animation.RELATIVE_TO_SELF, (float) 0.5, Animation.RELATIVE_TO_SELF, (float) 0.5);
            clickAnimation.setDuration(200);
            clickAnimation.setRepeatCount(1);
            clickAnimation.setRepeatMode(Animation.REVERSE);
            clickAnimation.setInterpolator(new DecelerateInterpolator());
        }
        view.clearAnimation();
        view.startAnimation(clickAnimation);
    }

    /**
     * Crops the first photo without the square constraint under request code 105. onActivityResult
     * passes an OK result for that code straight back to the caller.
     */
    public static void launchPhotoEdit(final Activity activity,
            final ArrayList<PhotoInfoModel> photoUploadList) {
        openCropper(activity, photoUploadList, false, 105);
    }

    public static void openCropper(final Activity activity,
            final ArrayList<PhotoInfoModel> photoUploadList, final boolean isSquare,
            final int requestCode) {

        if (photoUploadList == null || photoUploadList.size() <= 0) {
            return;
        }
        final Uri uri = Uri.parse("file://" + photoUploadList.get(0).path);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CropImageActivity.startCrop(activity, uri, isSquare, !isSquare,
                        requestCode);
            }
        });

    }

    /**
     * Walks the view tree depth first. It detaches each background drawable's callback so
     * drawables stop referencing their views, then empties every ViewGroup. AdapterView is skipped
     * because its removeAllViews throws UnsupportedOperationException.
     */
    private final void recycleViewTree(View targetView) {
        if (targetView.getBackground() != null) {
            targetView.getBackground().setCallback(null);
        }
        if (targetView instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) targetView).getChildCount(); i++) {
                recycleViewTree(((ViewGroup) targetView).getChildAt(i));
            }
            if (!(targetView instanceof AdapterView)) {
                ((ViewGroup) targetView).removeAllViews();
            }
        }
    }

    /**
     * Called when the album choice changes. First it drops every grid item from a deselected
     * album. Then it refreshes the selected count from photos, or from videos if no photos are
     * picked. Finally it either restarts imageLoadTask for the newly chosen albums with the given
     * media type, or only redraws when no albums are added. For example, switching from album A to
     * album B removes A's items and starts a load for [B].
     */
    private void updateSelection(ArrayList<String> updatedAlbumIdList,
            ArrayList<String> deselectedAlbumIdList, int mediaType) {
        if (deselectedAlbumIdList != null && deselectedAlbumIdList.size() > 0) {
            Iterator<GalleryItem> iterator = galleryItems.iterator();
            while (iterator.hasNext()) {
                if (deselectedAlbumIdList.contains(iterator.next().getAlbumId())) {
                    iterator.remove();
                }
            }
        }
        // Photos take priority; the video count is used only when no photo is picked, and 0
        // disables done and preview.
        if (photoList.size() != 0) {
            updateSelectedCount(photoList.size());
        } else if (selectedVideos.size() != 0) {
            updateSelectedCount(selectedVideos.size());
        } else {
            updateSelectedCount(0);
        }
        if (updatedAlbumIdList != null && updatedAlbumIdList.size() > 0) {
            imageLoadTask.setLoadType(mediaType);
            if (updatedAlbumIdList.size() == 1 && updatedAlbumIdList.get(0).equals("-1")) {
                imageLoadTask.setAlbumIds(null); // null 代表全部相册
            } else {
                imageLoadTask.setAlbumIds(updatedAlbumIdList);
            }
            imageLoadTask.setPhotoInfoList(photoList);
            imageLoadTask.setExcludedPhotos(selectedPhotoList);
            imageLoadTask.setVideoInfoList(selectedVideos);
            imageLoadTask.start();
        } else {
            this.imageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * No-op when the preview button is hidden. Otherwise the preview is enabled only while at
     * least one item is picked.
     */
    private void updatePreviewButton(int newCount) {
        if (!showPreview) {
            return;
        }
        if (newCount > 0) {
            previewImageView.setEnabled(true);
        } else
            previewImageView.setEnabled(false);
    }

    /**
     * runOnUiThread runs the body at once when already on the UI thread and posts it otherwise, so
     * the widgets are only touched from the UI thread. Single-photo mode stops after enabling the
     * buttons, so it shows no count badge and never changes canSelectMore. Otherwise, with
     * maxCount 9, a count of 9 sets canSelectMore to false and a count of 8 sets it back to true.
     */
    private final void updateSelectedCount(final int newCount) {
        runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                if (newCount > 0) {
                    doneButton.setEnabled(true);
                } else {
                    doneButton.setEnabled(false);
                }
                updatePreviewButton(newCount);
                if (singlePhoto) {
                    return;
                }
                if (newCount > 0) {
                    previewCountView.setText("" + newCount);
                    previewCountView.setVisibility(View.VISIBLE);
                    if (newCount >= maxCount) {
                        canSelectMore = false;
                    } else {
                        canSelectMore = true;
                    }
                    playClickAnimation(previewCountView); // 有照片选中的时候播放动画
                } else {
                    previewCountView.setVisibility(View.GONE);
                    canSelectMore = true;
                }
            }
        });
    }

    private void updatePreviewVisibility() {
        if (showPreview) {
            previewImageView.setVisibility(View.VISIBLE);
        } else {
            previewImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Applies only when selectVideoFrom is 1. A 4,000,000-byte video is over the 3,145,728-byte
     * limit, so it shows the size tip and returns true, and the caller ignores the tap.
     */
    private boolean isVideoTooLarge(VideoItem data) {
        if (selectVideoFrom == 1 && data.getSize() > 3 * 1024 * 1024) {
            Methods.showToast(getString(R.string.video_gallery_selected_tip2), false);
            return true;
        }
        return false;
    }

    /**
     * Removes only the first grid item whose path equals the given one, then stops.
     */
    private void removeSelectedPath(String path) {
        for (int i = 0; i < galleryItems.size(); i++) {
            if (galleryItems.get(i).getPath().equals(path)) {
                galleryItems.remove(i);
                break;
            }
        }
    }

    /**
     * Returns true only when it actually closed the popup. The back button uses that to close the
     * popup instead of leaving, and both callers restore the down arrow on the title.
     */
    private boolean dismissAlbumPopup() {
        if (albumPopup != null && albumPopup.isShowing()) {
            albumPopup.dismiss();
            return true;
        }
        return false;
    }

    /**
     * Ends a photo submit. An empty list cancels and finishes. When uploadFrom is 20, the list
     * goes to the background dialog, whose listener sets the result. When it is 109, the first
     * photo is cropped freely (request 105). When it is 110, it is cropped square (request 1201).
     * Any other value returns the list as "photo_info_list" inside the caller's bundle and
     * finishes. busy is released after every branch except the empty one, which has already
     * finished.
     */
    private final void finishSelection(ArrayList<PhotoInfoModel> photoInfoList) {
        if (processingDialog.isShowing()) {
            processingDialog.dismiss();
        }
        if (photoInfoList.size() <= 0) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }
        if (uploadFrom == 20) {
            backgroundItemListener.setPhotoList(photoInfoList);
            backgroundDialogBuilder.create().show();
        } else if (uploadFrom == 109) {
            // The intent is built only so getPhotoListExtra can read the list back out of the
            // bundle for the cropper.
            Intent intent = new Intent();
            savedArgs.putParcelableArrayList("photo_info_list", photoInfoList);
            intent.putExtras(savedArgs);
            launchPhotoEdit(GalleryActivity.this, getPhotoListExtra(intent));
        } else if (uploadFrom == 110) {
            Intent intent = new Intent();
            savedArgs.putParcelableArrayList("photo_info_list", photoInfoList);
            intent.putExtras(savedArgs);
            openCropper(GalleryActivity.this, getPhotoListExtra(intent), true, 1201);
        }
        else
        {
            Intent intent = new Intent();
            savedArgs.putParcelableArrayList("photo_info_list", photoInfoList);
            intent.putExtras(savedArgs);
            setResult(Activity.RESULT_OK, intent);
            finishActivity(false);
        }
        busy.set(false);
    }

    /**
     * Remove the photo that does not exist and submit photos.
     */
    private final void validateSelectedPhotos() {
        boolean needNotify = false;
        int i = 0;
        while (i < photoList.size()) {
            String path = photoList.get(i).path;
            if (!fileExists(path)) {
                photoList.remove(i);
                removeSelectedPath(path);
                needNotify = true;
                continue;
            }
            i++;
        }
        if (imageAdapter != null) {
            imageAdapter.notifyDataSetChanged();
        }
        updateSelectedCount(photoList.size());
        if (needNotify) {
            Methods.showToast(R.string.chat_reselect_photo_str, false);
            performingDone = false;
            resumeRefresh = true;
            busy.set(false);
        } else {
            submitPhotos(photoList);
        }
    }

    /**
     * Checks storage before anything else. Without enough space it shows a toast (insert a card
     * when the external cache is unavailable, a space error otherwise) and finishes without
     * setting a result, so the caller gets RESULT_CANCELED.
     */
    private final void submitPhotos(ArrayList<PhotoInfoModel> photoInfoList) {
        if (!MultiImageManager.hasEnoughStorage()) {
            if (!MultiImageManager.externalCacheAvailable) {
                Methods.showToast(R.string.gallery_toast_please_insert_sdcard, false);
            } else {
                Methods.showToast(getString(R.string.gallery_space_error), false);
            }
            finish();
        } else {
            StatisticsLog.PUBLISH_PHOTO.log().setExtra1("3").commit();
            // Only a lone photo is checked against an aspect-ratio range of 1/3 to 3. A 1000x4000
            // image has a ratio of 0.25 or 4 depending on orientation, so it falls outside the
            // range either way.
            if (photoInfoList != null && photoInfoList.size() == 1) {
                isPhotoValid = ImageUtil.isAspectRatioInRange(photoInfoList.get(0).path,
                        0.33333334F, 3.0F);
                if (!isPhotoValid) {
                    if (!performingDone && !this.isFinishing()) {
                        processingDialog.show();
                    }
                }
            }
            finishSelection(photoInfoList);
        }
    }

    /**
     * Requires at least one entry in selectedVideos; only the first is checked. If its file is
     * gone, the whole video selection is cleared, the grid and count are refreshed, and busy is
     * released so the user can pick again. Otherwise the list is passed to clearVideoList.
     */
    private void submitVideos() {
        if (!fileExists(selectedVideos.get(0).getPath())) {
            String path = selectedVideos.get(0).getPath();
            videoSelected = false;
            selectedVideoPaths.clear();
            selectedVideoIds.clear();
            selectedVideos.clear();
            removeSelectedPath(path);

            if (imageAdapter != null) {
                imageAdapter.notifyDataSetChanged();
            }
            updateSelectedCount(selectedVideos.size());
            Methods.showToast(R.string.chat_reselect_video_str, false);
            busy.set(false);
        } else {
            clearVideoList(selectedVideos);
        }
    }

    /**
     * Any exception, such as the NullPointerException that File throws for a null path, counts as
     * a missing file.
     */
    private boolean fileExists(String path) {

        try {
            if (new File(path).exists())
                return true;
            return false;
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * Takes the saved state or the launching intent's extras; either may be null, which leaves the
     * field defaults in place. Modes 1 and 2 read the photo keys and keep the bundle as savedArgs;
     * other modes read only the video keys. Afterwards the photo ids are normalized, a missing
     * list becomes empty, and the album choice is restored from preferences.
     */
    private final void readArguments(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // the filter mode defined the IMAGE, VIDEO, OR BOTH.
            filterMode = savedInstanceState.getInt("gallery_filter_mode", 2);

            if (filterMode != 1 && filterMode != 2) {
                selectKey = savedInstanceState.getString("key");
                callbackName = savedInstanceState.getString("callback");
                singleVideo = savedInstanceState.getBoolean("is_single_video", false);
            } else {
                savedArgs = savedInstanceState;
                singlePhoto = savedInstanceState.getBoolean("is_single_photo", false);
                photoList = savedInstanceState.getParcelableArrayList("photo_info_list");
                selectedPhotoList = savedInstanceState
                        .getParcelableArrayList("selected_photo_info_list");
                uploadFrom = savedInstanceState.getInt("upload_from", 0);
                requestCode = savedInstanceState.getInt("request_code", 0);
                Log.i("qz", "uploadFrom is " + uploadFrom + ", requestCodes is " + requestCode);
                pageText = savedInstanceState.getString("text");
                needPhotoEffect = savedInstanceState.getBoolean("need_photo_effect", false);
                String path = savedInstanceState.getString("image_capture_uri");
                if (!TextUtils.isEmpty(path)) {
                    imageCaptureUri = Uri.parse(path);
                    Log.d("GalleryActivity_kvm", imageCaptureUri.toString());
                }
                // show_preview defaults to whether more than one photo may be picked: max_count 1
                // hides preview, and 9 shows it.
                maxCount = savedInstanceState.getInt("max_count", defaultMaxCount);
                showPreview = savedInstanceState.getBoolean("show_preview", maxCount > 1);
                showCamera = savedInstanceState.getBoolean("show_camera", false);
            }
        }
        // Each id must parse as an int; a non-numeric id throws NumberFormatException. Photos with
        // id -1 are looked up by path so later matching by id can find them.
        if (photoList != null) {
            for (int i = 0; i < photoList.size(); i++) {
                int originId = Integer.parseInt(photoList.get(i).id);
                String path = photoList.get(i).path;
                if (originId == -1) {// external photo, maybe not in system.
                                     // need convert to id
                    originId = MultiImageManager.queryImageId(GalleryActivity.this, path);
                }
                // update the model object id.
                photoList.get(i).id = String.valueOf(originId);

            }
        } else if (singlePhoto) {
            if (photoList != null) {
                int originId = MultiImageManager.queryImageId(GalleryActivity.this,
                        photoList.get(0).path);
                photoList.get(0).id = String.valueOf(originId);
            }
        }
        if (photoList == null) {
            // Without a list in the arguments (single-photo picks too), the selection starts empty.
            photoList = new ArrayList<PhotoInfoModel>();
        }

        selectAlbumIdList = Methods.getStringListPref(this, "selected_album_id");
        // A stored value of 1 (the video album) is kept only outside mode 2, so the photo-only
        // gallery always starts from all albums; any other stored value is used as is.
        if (SharedPrefHelper.getIntOrZero("select_all_or_video_album", GalleryActivity.this) == 1) {// 相册选择全部或视频
            if (filterMode == 2) {
                selectAllOrVideoAlbum = 0;
            } else {
                selectAllOrVideoAlbum = SharedPrefHelper.getIntOrZero("select_all_or_video_album",
                        GalleryActivity.this);
            }
        } else {
            selectAllOrVideoAlbum = SharedPrefHelper.getIntOrZero("select_all_or_video_album",
                    GalleryActivity.this);
        }

        Log.i("GalleryActivity_kvm", "mSelectAlbumIdList:" + selectAlbumIdList.toString());
    }

    /*
     * find the position 参数是专辑id
     */
    private int findAlbumPosition(String albumId) {
        if (albumItems != null)
            for (int position = 0; position < albumItems.size(); position++) {
                if (albumItems.get(position).albumId != null && albumItems.get(position).albumId.equals(albumId))
                    return position;
            }
        return -1;
    }

    /**
     * Returns null for a null intent or when the extra is missing.
     */
    private ArrayList<PhotoInfoModel> getPhotoListExtra(Intent intent) {
        return intent != null ? intent.<PhotoInfoModel>getParcelableArrayListExtra("photo_info_list") : null;
    }

    /**
     * Pads single digits with a leading zero: 7 becomes "07", and 12 stays "12".
     */
    private static String twoDigits(long value) {
        return (value < 10L ? "0" : "") + value;
    }

    /**
     * Formats a video duration in milliseconds, null below one second.
     */
    private String formatDuration(long duration) {
        if (duration < 1000L) {
            return null;
        }
        if (duration < 60000L) {
            return "00:" + twoDigits(duration / 1000L);
        }
        if (duration < 3600000L) {
            long minutes = duration / 60000L;
            long seconds = duration % 60000L / 1000L;
            return twoDigits(minutes) + ":" + twoDigits(seconds);
        }
        if (duration < 216000000L) {
            long hours = duration / 3600000L;
            long rest = duration % 3600000L;
            long minutes = rest / 60000L;
            long seconds = rest % 60000L / 1000L;
            return twoDigits(hours) + ":" + twoDigits(minutes) + ":" + twoDigits(seconds);
        }
        return "60h+";
    }

    /**
     * Reads the title from the persisted "selected_album_name". In mode 1 a stored photos-only
     * title is shown as the all-media title. In mode 2 an all-media title or "video" is shown as
     * the photos title, because that mode's album list has no video row. Other modes always show a
     * fixed title without the drop-down arrow.
     */
    private final void updateTitle() {
        if (filterMode == 1) {

            if (SharedPrefHelper.getStringWithDefault("selected_album_name",
                    getResources().getString(R.string.gallery_title_default)).equals(
                    getResources().getString(R.string.gallery_title_default_photos))) {
                setTitleText(getResources().getString(R.string.gallery_title_default));
            } else {
                setTitleText(SharedPrefHelper.getStringWithDefault("selected_album_name",
                        getResources().getString(R.string.gallery_title_default_photos)));
            }
        } else if (filterMode == 2) {
            if (SharedPrefHelper.getStringWithDefault(
                    "selected_album_name",
                    getResources().getString(R.string.gallery_title_default_photos)).equals(
                    getResources().getString(R.string.gallery_title_default))
                    || SharedPrefHelper.getStringWithDefault(
                            "selected_album_name",
                            getResources().getString(R.string.gallery_title_default_photos))
                            .equals("video")) {
                setTitleText(getResources().getString(R.string.gallery_title_default_photos));
            } else {
                setTitleText(SharedPrefHelper.getStringWithDefault("selected_album_name",
                        getResources().getString(R.string.gallery_title_default_photos)));
            }
        } else {
            setTitleText("All videos");
            titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    /**
     * Must run after readArguments, because it depends on showPreview and filterMode, and before
     * loadImages, because it creates the loadingDialog that loadImages shows. It wires the back,
     * title and done buttons, the grid adapter and its listeners, and builds both progress
     * dialogs.
     */
    private final void initViews() {
        updatePreviewVisibility();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dismissAlbumPopup()) {
                    titleView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            getResources().getDrawable(R.drawable.icon_down_arrow), null);
                    return;
                }
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
        titleView.setCompoundDrawablePadding(DisplayUtil.dipToPx(5.0F));
        titleView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                getResources().getDrawable(R.drawable.icon_down_arrow), null);
        // The popup opens only after the album loader has delivered albums. It is two cells wide
        // and as tall as min(rows * 60 dp, (screen height - 100 dp) / 2). At 1 px per dp on a 1280
        // px screen, 5 rows give min(300, 590) = 300 px, and 20 rows give 590 px. The x offset
        // centres the popup under the title.
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                albumPopup.setFocusable(true);
                if (albumPopup != null) {
                    if (!albumPopup.isShowing()) {
                        if (albumItems != null && albumItems.size() > 0) {
                            albumListView.setAdapter(albumAdapter);
                            titleView.setCompoundDrawablePadding(DisplayUtil.dipToPx(5.0F));
                            titleView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                                    getResources().getDrawable(R.drawable.icon_up_arrow), null);
                            albumPopup.setWidth(itemSize * 2);
                            int height = Math.min(albumAdapter.getCount() * DisplayUtil.dipToPx(60.0F),
                                    (screenHeight - DisplayUtil.dipToPx(100.0F)) / 2);
                            albumPopup.setHeight(height);
                            albumPopup.showAsDropDown(titleView,
                                    titleView.getWidth() / 2 - albumPopup.getWidth() / 2,
                                    DisplayUtil.dipToPx(15.0F));
                        }
                    } else {
                        albumPopup.dismiss();
                    }
                }
            }
        });
        // Ignored while a submit is in progress. Photos go through validateSelectedPhotos. A video
        // goes straight to submitVideos unless selectVideoFrom is 1: then a video over 3,145,728
        // bytes gets an informational dialog only, and a smaller one shows its size in MB, so
        // 2,097,152 bytes reads as 2.0, with a confirm button that submits. Dismissing either
        // dialog releases busy.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (busy.get()) {
                    return;
                }
                if (!videoSelected) {
                    busy.set(true);
                    validateSelectedPhotos();
                } else {
                    busy.set(true);
                    float size = selectedVideos.get(0).getSize();
                    if (selectVideoFrom == 1) {
                        RenrenConceptDialog videoDialog = (size > 3.145728E06F
                                ? new RenrenConceptDialog.Builder(GalleryActivity.this)
                                        .setMessage(getResources()
                                                .getString(R.string.video_gallery_selected_tip2))
                                        .setNegativeButton(R.string.video_gallery_dialog_btn_positive, null)
                                        .create()
                                : new RenrenConceptDialog.Builder(GalleryActivity.this)
                                        .setMessage(getResources()
                                                .getString(R.string.video_gallery_selected_tip1,
                                                        Float.valueOf(size / 1024.0F / 1024.0F)))
                                        .setPositiveButton(R.string.video_gallery_dialog_btn_positive,
                                                new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        submitVideos();
                                                    }
                                                })
                                        .setNegativeButton(R.string.video_gallery_dialog_btn_negative, null)
                                        .create());
                        videoDialog.setOnDismissListener(dialog -> busy.set(false));
                        videoDialog.show();
                    } else {
                        submitVideos();
                        busy.set(false);
                    }
                }
            }
        });
        imageAdapter = new ImageAdapter(this);
        gridView.setAdapter(imageAdapter);
        gridView.setSelector(R.color.transparent);
        // Every touch first closes an open album popup. It is then forwarded to the preview image,
        // whose return value decides whether the grid still handles the event itself.
        gridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (dismissAlbumPopup()) {
                    titleView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            getResources().getDrawable(R.drawable.icon_down_arrow), null);
                }
                return previewImageView.dispatchTouchEvent(event);
            }
        });
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            int lastFirstVisibleItem = 0;

            @Override
            public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                // Asks for the next page once the last visible cell is within 10 of the end, and
                // only after the first visible row has changed. For example, with first 30, 15
                // visible and 50 in total, 45 + 10 = 55 >= 50, so a page is requested.
                // lastFirstVisibleItem is updated only when a page is requested.
                int lastVisible = visibleItemCount + firstVisibleItem;
                if (firstVisibleItem != lastFirstVisibleItem) {
                    // load the next page a little before reaching the end
                    lastVisible += 10;
                    if (lastVisible >= totalItemCount && imageLoadTask != null) {
                        imageLoadTask.loadNextPage();
                        lastFirstVisibleItem = firstVisibleItem;
                    }
                }
            }

            @Override
            public final void onScrollStateChanged(AbsListView view, int scrollState) {
                if (imageAdapter == null) {
                    return;
                }
                // With more than 20 items, thumbnail loading pauses during a fling and resumes
                // when the grid is idle or dragged. Smaller grids never pause.
                if (mediaCount > 20) {
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                        imageWorker.setPaused(true);
                    } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                            || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                        imageWorker.setPaused(false);
                    }
                } else {
                    imageWorker.setPaused(false);
                }
            }
        });
        gridView.setOnItemClickListener(new MyOnItemClickListener());
        processingDialog = new ProgressDialog(this);
        processingDialog.setMessage(getResources().getString(R.string.multiupload_processing));
        processingDialog.setCancelable(false);
        processingDialog.setIndeterminate(true);
        previewImageView.setVisibility(View.GONE);
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getResources().getString(R.string.multiupload_loading));
        loadingDialog.setCancelable(false);
        loadingDialog.setIndeterminate(true);
        updateTitle();
    }

    /**
     * Runs asynchronously. The callback replaces albumItems only with a non-empty result and
     * appends the ids to the albumIds field, which the "all albums" choice and loadImages rely on.
     */
    private void loadAlbums() {
        AlbumLoadTask loadTask = new AlbumLoadTask(new AlbumLoadTask.LoadAlbumListener() {
            @Override
            public void onAlbumsLoaded(ArrayList<AlbumItem> data, ArrayList<String> albumIds) {
                if (data != null) {
                    if (data.size() > 0) {
                        albumItems = new ArrayList<AlbumItem>();
                        albumItems.addAll(data);
                        GalleryActivity.this.albumIds.addAll(albumIds);
                    }
                }
            }
        }, filterMode);
        loadTask.start();
    }

    /**
     * Shows the loading dialog on every call but creates and starts the task only once. The
     * callback's data handling may run off the UI thread, so the dialog and visibility changes are
     * posted with runOnUiThread. An empty result without the camera cell shows the no-photo layout
     * instead of the grid.
     */
    private void loadImages() {

        loadingDialog.show();

        if (imageLoadTask == null) {
            imageLoadTask = new ImageLoadTask(new ImageLoadTask.LoadImageListener() {
                @Override
                public void onLoadFinished(ArrayList<GalleryItem> data, int type) {
                    Log.i("qz", "GalleryAcitivity:: onLoadFinished()" + System.currentTimeMillis());
                    if (type == 1) {
                        galleryItems.clear();
                    }
                    galleryItems.addAll(data);
                    Log.i("qz", "GalleryAcitivity:: Load images use "
                            + (System.currentTimeMillis() - loadStartTime) + " ms");
                    mediaCount = galleryItems.size();
                    videoCount = SharedPrefHelper.getInt("video_count");

                    runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            if (mediaCount <= 0 && !showCamera) { // no pic
                                gridView.setVisibility(View.GONE);
                                noPicContainer.setVisibility(View.VISIBLE); // 显示没照片的布局
                            } else {
                                noPicContainer.setVisibility(View.GONE);
                                gridView.setVisibility(View.VISIBLE); // 隐藏没照片的布局
                                if (imageAdapter != null) {
                                    imageAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    });
                }
            });
            // reset the album list.
            int mediaType = filterMode;
            // The local albumIds shadows the field. In mode 2, a stored selection of only "-1"
            // loads every album id the album loader has reported so far, as type 2. The same
            // selection in mode 1 and every selection in mode 3 load all albums as type 3 with
            // null ids.
            ArrayList<String> albumIds = selectAlbumIdList;
            if (mediaType != 3) {
                if (albumIds != null && albumIds.size() == 1
                        && selectAlbumIdList.get(0).equals("-1")) {
                    if (filterMode != 1) {
                        mediaType = 2;
                        albumIds = this.albumIds;
                    } else {
                        albumIds = null;
                        mediaType = 3;
                    }
                }
            } else {
                albumIds = null;
                mediaType = 3;
            }
            imageLoadTask.setLoadType(mediaType);
            imageLoadTask.setAlbumIds(albumIds);
            imageLoadTask.setPhotoInfoList(photoList);
            imageLoadTask.setExcludedPhotos(selectedPhotoList);
            imageLoadTask.setVideoInfoList(selectedVideos);
            imageLoadTask.start();
            loadStartTime = System.currentTimeMillis();
        }
    }

    /**
     * Takes a data index, so callers must already have removed the camera-cell offset. A selected
     * video blocks every other pick except unselecting it. A video cannot be picked while photos
     * are picked. A photo toggles membership in photoList and adjusts its album's selected count;
     * in single-photo mode the previous pick is replaced. The grid and count are refreshed at the
     * end.
     */
    private final void onImageItemSelected(ViewHolder holder, int position) {
        if (position < 0 || position >= galleryItems.size()) {
            return;
        }
        GalleryItem itemData = galleryItems.get(position);
        if (videoSelected) {
            if (itemData.isVideo()) {
                if (!itemData.isSelected()) {
                    Methods.showToast("only one vide", false);
                    return;
                }
                String id = String.valueOf(itemData.getId());
                itemData.setSelected(false);

                videoSelected = false;
                selectedVideoPaths.clear();
                selectedVideoIds.clear();
                selectedVideos.clear();

                if (imageAdapter != null)
                    imageAdapter.notifyDataSetChanged();
                updateSelectedCount(selectedVideos.size());
                return;
            } else {
                Methods.showToast("video and image cannot same time", false);
                return;
            }
        }

        if (itemData.isVideo()) {
            if (photoList.size() > 0) {
                Methods.showToast("video and image cannot same time", false);
                return;
            }
            if (isVideoTooLarge((VideoItem) itemData)) {
                return;
            }
            String id = String.valueOf(itemData.getId());

            videoSelected = true;
            selectedVideoIds.clear();
            selectedVideoPaths.clear();
            selectedVideos.clear();

            selectedVideoIds.add(id);
            selectedVideoPaths.add(itemData.getPath());

            selectedVideos.add((VideoItem) itemData);
            itemData.setSelected(true);

            if (imageAdapter != null)
                imageAdapter.notifyDataSetChanged();
            updateSelectedCount(selectedVideos.size());
            return;
        } else {
            String themailId = String.valueOf(itemData.getId());
            ImageView imageView = holder.checkBox;
            // getView sets the checkbox id to -1 when a thumbnail could not be resolved or shown.
            // Such cells, and cells whose thumbnail has not loaded yet, cannot be picked.
            if (imageView.getId() == -1) {
                Methods.showToast(getString(R.string.gallery_image_error), false);
                return;
            }
            if (holder.thumbImage.getDrawable() == null) {
                Methods.showToast(getString(R.string.gallery_image_error), false);
                return;
            }
            int albumPos = findAlbumPosition(itemData.getAlbumId());

            // The checkbox and shadow are reset here only when the removed entry was the last in
            // photoList; the closing notifyDataSetChanged redraws the other cells from photoList.
            // In single-photo mode nothing is removed here, and only the album's count is reset to
            // 0.
            if (itemData.isSelected()) {
                int selectedPosition = ImageUtil.indexOfPhoto(themailId, photoList);
                if (!singlePhoto && selectedPosition >= 0) {
                    boolean needDelete = false;
                    if (selectedPosition + 1 == photoList.size()) {
                        needDelete = true;
                    }
                    photoList.remove(selectedPosition);
                    itemData.setSelected(false);
                    if (needDelete) {
                        imageView.setImageResource(R.drawable.publisher_checkbox_default_select);
                        if (holder.shadowImage.getVisibility() == View.VISIBLE) {
                            holder.shadowImage.setVisibility(View.GONE);
                        }
                    }
                }
                if (albumPos >= 0 && albumPos < albumItems.size()) {
                    if (!singlePhoto) {
                        albumItems.get(albumPos).decreaseSelectedCount();
                    } else {
                        albumItems.get(albumPos).selectedCount = 0;
                    }
                }
            } else if (canSelectMore) {
                if (singlePhoto) {
                    photoList.clear();
                    if (singlePhotoIndex >= 0 && singlePhotoIndex < galleryItems.size()) {
                        galleryItems.get(singlePhotoIndex).setSelected(false);
                    }
                    singlePhotoIndex = position;
                }
                PhotoInfoModel info = new PhotoInfoModel(themailId, itemData.getPath());
                info.description = itemData.getAlbumId();
                // used to calculate width and height of the target image.
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(itemData.getPath(), opts);
                info.width = opts.outWidth;
                info.height = opts.outHeight;
                photoList.add(info);
                imageView.setImageResource(R.drawable.publisher_checkbox_select);
                if (holder.shadowImage.getVisibility() == View.GONE) {
                    holder.shadowImage.setVisibility(View.VISIBLE);
                }
                itemData.setSelected(true);
                if (albumPos >= 0 && albumPos < albumItems.size()) {
                    if (singlePhoto) {
                        albumItems.get(albumPos).selectedCount = 1;
                    } else {
                        albumItems.get(albumPos).increaseSelectedCount();
                    }
                }
                playClickAnimation(imageView); // 图片选中动画
            } else {
                // The fixed message applies only when the launching intent's "gallery_pick_from"
                // is "photo_batch_edit"; otherwise the limit shown is maxCount.
                String maxErrorStr = null;
                if (getExtra("gallery_pick_from") != null
                        && getExtra("gallery_pick_from").equals("photo_batch_edit")) {
                    maxErrorStr = "max is 9";
                } else {
                    maxErrorStr = String.format(getString(R.string.gallery_toast_reach_max_num),
                            maxCount);
                }
                if (maxErrorStr != null) {
                    Methods.showToast(maxErrorStr, false);
                }
            }
            if (imageAdapter != null) {
                imageAdapter.notifyDataSetChanged();
            }
            updateSelectedCount(photoList.size());
        }
    }

    /**
     * Listens for the preview page's send action and runs the same submit path as the done button:
     * photos are validated, or the selected video is submitted. onDestroy unregisters it.
     */
    private void registerVideoReceiver() {
        videoSendReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if ("GalleryActivity.action_video_preview_send".equals(intent.getAction())) {
                    if (!videoSelected) {
                        validateSelectedPhotos();
                    } else {
                        submitVideos();
                    }
                }
            }
        };
        registerReceiver(videoSendReceiver,
                new IntentFilter("GalleryActivity.action_video_preview_send"));
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    /**
     * A non-inverse transition uses the publisher animation, while the inverse is left to the base
     * class.
     */
    @Override
    public void applyDefaultTransition(boolean inverse) {
        if (!inverse) {// inverse is false means disappear
            AnimationManager.applyTransition(this, inverse,
                    AnimationManager.ActivityAnimationType.PUBLISHER_SHOW);
        } else {
            super.applyDefaultTransition(inverse);
        }
    }

    /**
     * Code 151 is the preview page: its OK result replaces photoList and clicks done
     * programmatically. The window is hidden for 1.5 s so the gallery does not flash while the
     * submit finishes; an empty list cancels instead. Codes 105 and 1201 are crops: OK is passed
     * straight through, and cancel leaves the user in the gallery. Any other code passes OK
     * through, and on cancel rebuilds the selection from a returned list.
     */
    @Override
    public final void onActivityResult(int requestCode, final int resultCode, Intent data) {
        if (requestCode == 151) { // submit images from photo preview page
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    photoList = data.getParcelableArrayListExtra("photo_info_list");
                }
                if (photoList != null) {
                    if (photoList.size() <= 0) {
                        setResult(Activity.RESULT_CANCELED, data);
                        finish();
                    } else {
                        setVisible(false);
                        doneButton.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                Activity activity = GalleryActivity.this;
                                if (activity != null && !activity.isFinishing()) {
                                    setVisible(true);
                                }
                            }
                        }, 1500);
                        // These flags suppress the aspect-ratio dialog and keep onResume from
                        // releasing busy while the programmatic click submits. If busy is already
                        // set, the click does nothing.
                        performingDone = true;
                        resumeRefresh = false;
                        doneButton.performClick();
                    }
                }
            }
        } else if (requestCode == 105 || requestCode == 1201) {
            Log.d("varga GarlleryActivity", "" + requestCode);
            if (resultCode == Activity.RESULT_CANCELED) {
                Log.d("varga GarlleryActivity", "cancle");
            } else {
                Log.d("varga GarlleryActivity", "ok");
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        } else { // update the selected photo key.
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    photoList = data.getParcelableArrayListExtra("photo_info_list");
                }
                setResult(Activity.RESULT_OK, data);
                finishActivity(false);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                resumeRefresh = true;
                ArrayList<PhotoInfoModel> photoInfoList = null;
                if (data != null)
                    photoInfoList = data.getParcelableArrayListExtra("photo_info_list");
                if (photoInfoList != null && photoInfoList.size() >= 0) {
                    // 需要更新添加的数据
                    Log.i("qz", "some pic added in PhotoEditActivity");
                    // Every grid item is unselected first. Each returned photo then marks the grid
                    // item whose path equals the photo's title field. A photo with no match is
                    // inserted at the front as a new selected item, after its id has been looked
                    // up when it is -1; it is skipped if the lookup also returns -1. For example,
                    // two returned photos, one already in the grid, give one re-marked item and
                    // one item inserted at index 0.
                    photoList.clear();
                    photoList.addAll(photoInfoList);
                    for (int index = 0; index < galleryItems.size(); index++) {
                        galleryItems.get(index).setSelected(false);
                    }
                    for (int index = 0; index < photoList.size(); index++) {
                        int id = Integer.valueOf(photoList.get(index).id);
                        String path = photoList.get(index).title;
                        int galleryIndex = 0;
                        for (; galleryIndex < galleryItems.size(); galleryIndex++) {
                            // check if the path of photo already exists, if
                            // exists the find the exists one and just set it's
                            // select state to true.
                            if (galleryItems.get(galleryIndex).getPath().equals(path)) {
                                galleryItems.get(galleryIndex).setSelected(true);
                                break;
                            }
                        }
                        // if not exists , insert the new one into the galleryItems list.
                        if (galleryIndex == galleryItems.size()) {
                            GalleryItem item = new GalleryItem();
                            if (id == -1) {
                                id = MultiImageManager.queryImageId(EstateApplication.getContext(),
                                        photoList.get(index).title);
                            }
                            if (id != -1) {
                                item.setId(id);
                                item.setPath(photoList.get(index).title);
                                item.setSelected(true);
                                item.setAlbumId(photoList.get(index).description);
                                item.setVideo(false);
                                item.setWidth(photoList.get(index).width);
                                item.setHeight(photoList.get(index).height);
                                galleryItems.add(0, item);
                            }
                        }
                    }
                    imageAdapter.notifyDataSetChanged();
                    updateSelectedCount(photoList.size());
                }
            }
        }
    }

    /**
     * Android calls this only for changes the activity declares it handles; otherwise the activity
     * is recreated and onStart sets the columns. Landscape uses 5 columns and a 5 dp tip margin;
     * portrait uses 3 columns and 26 dp.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        TextView emptyTipsTV = (TextView) this.findViewById(R.id.gallery_nopic_tip2);
        LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) emptyTipsTV.getLayoutParams();
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            gridView.setNumColumns(5);
            lParams.topMargin = Methods.dpToPx(5);
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            gridView.setNumColumns(3);
            lParams.topMargin = Methods.dpToPx(26);
        }
        if (conceptDialog != null && conceptDialog.isShowing()) {
            conceptDialog.dismiss();
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        Log.v("GalleryActivity_kvm", "onCreate()");
        // Register receivers
        IntentFilter intentFilter = new IntentFilter();
        // The media broadcasts carry file: URIs, so the filter needs the file data scheme to match
        // them. The receiver is registered before super.onCreate, so it is active as soon as the
        // activity starts.
        intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        intentFilter.addDataScheme("file");
        mediaReceiver = new MediaReceiver();
        registerReceiver(mediaReceiver, intentFilter);
        super.onCreate(savedInstanceState);
        activityContext = this;
        setContentView(R.layout.v5_7_gallery_activity);
        galleryLayout = (FrameLayout) findViewById(R.id.gallery_layout);
        timeView = (TextView) findViewById(R.id.gallery_time);
        backButton = findViewById(R.id.title_left_iv);
        titleView = (TextView) findViewById(R.id.title_middle_tv);
        doneButton = (TextView) findViewById(R.id.gallery_btn_preview_done);
        previewCountView = (TextView) findViewById(R.id.gallery_preview_count);
        // Arguments must be read before initViews, which depends on showPreview and filterMode.
        if (savedInstanceState != null) {
            //get variables
            readArguments(savedInstanceState);
        } else {
            Intent intent = getIntent();
            if (intent != null)
                readArguments(intent.getExtras());
        }
        doneButton.setVisibility(View.VISIBLE);
        noPicContainer = (LinearLayout) findViewById(R.id.gallery_nopic_container);
        gridView = (GridView) findViewById(R.id.gallery_image_grid);
        previewImageView = (ImageView) findViewById(R.id.gallery_preview_iv);
        initViews();
        albumListView = new ListView(this);
        albumListView.setBackgroundResource(R.drawable.gallery_album_list_bg);
        albumListView.setDivider(null);
        albumListView.setCacheColorHint(0);
        albumListView.setFadingEdgeLength(0);
        albumListView.setVerticalFadingEdgeEnabled(false);
        albumListView.setScrollbarFadingEnabled(true);
        albumListView.setOverScrollMode(View.OVER_SCROLL_NEVER); // solve the over scroll problem
        // The popup wraps albumListView, whose adapter is attached only when the title is tapped.
        // The empty ColorDrawable background lets outside touches dismiss it, and the dismiss
        // listener always puts the down arrow back.
        albumPopup = new PopupWindow(albumListView);
        albumPopup.setOutsideTouchable(true);
        albumPopup.setBackgroundDrawable(new ColorDrawable());
        albumPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_down_arrow), null);
            }
        });
        StatisticsLog.PAGE_DISPATH.log().setValue(1).setExtra1("440").commit();
        multiImageManager = new MultiImageManager();
        imageWorker = new ImageWorker(this);

        backgroundDialogBuilder = new RenrenConceptDialog.Builder(this);
        backgroundDialogBuilder
                .setTitle(getResources().getString(R.string.ChatListAdapter_java_1))
                .setItems(
                        getResources().getStringArray(R.array.select_chat_background_items),
                        backgroundItemListener)
                .setNegativeButton(getResources().getString(R.string.feed_dialog_cancle),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                busy.set(false);
                            }
                        });

        // Returning false removes the idle handler after it runs once, so the photo service is
        // started a single time, when the main queue first goes idle after creation.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {

            @Override
            public boolean queueIdle() {
                RenrenPhotoService.start(GalleryActivity.this);
                return false;
            }
        });

        // Both loads run asynchronously and report through the callbacks set up above. Albums are
        // requested first so their ids can reach the albumIds field.
        registerVideoReceiver();
        // load albums
        loadAlbums();
        // load images
        loadImages();
    }

    /**
     * Dismissing the dialogs before the window goes away avoids leaking their windows. Both
     * receivers registered in onCreate are unregistered here, and the view tree is detached last.
     */
    @Override
    protected final void onDestroy() {
        super.onDestroy();
        if (processingDialog != null) {
            processingDialog.dismiss();
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // Unregister receivers
        if (mediaReceiver != null) {
            unregisterReceiver(mediaReceiver);
        }
        if (videoSendReceiver != null) {
            unregisterReceiver(videoSendReceiver);
        }
        if (conceptDialog != null && conceptDialog.isShowing()) {
            conceptDialog.dismiss();
        }
        recycleViewTree(findViewById(R.id.gallery_layout));
    }

    /**
     * The back key is routed through the back button, so an open album popup is closed before the
     * activity cancels.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && backButton != null) {
            backButton.performClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The worker is unpaused and then cancelled, so it does not stay paused while cancelled.
     * onResume clears the cancellation only when resumeRefresh is true.
     */
    @Override
    protected final void onPause() {
        Log.v("GalleryActivity_kvm", "onPause()");
        super.onPause();
        if (imageWorker != null) {
            imageWorker.setPaused(false);
            imageWorker.setCancelled(true);
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        Log.v("GalleryActivity_kvm", "onRestoreInstanceState()");
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * When resumeRefresh is false because an automatic submit is running, the worker stays
     * cancelled and busy stays set.
     */
    @Override
    protected void onResume() {
        Log.v("ostrander", "onResume()");
        super.onResume();
        if (resumeRefresh) {
            if (imageWorker != null) {
                imageWorker.setCancelled(false);
            }
            if (imageAdapter != null) {
                imageAdapter.notifyDataSetChanged();
            }
            busy.set(false);
        }
    }

    /**
     * Writes the same keys that readArguments reads, split the same way by filterMode, so a
     * recreated activity restores its mode, limits and current picks.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("gallery_filter_mode", this.filterMode);
        outState.putInt("upload_from", this.uploadFrom);
        outState.putInt("request_code", this.requestCode);
        if (filterMode != 1 && filterMode != 2) {
            outState.putInt("select_video_from", selectVideoFrom);
            outState.putString("key", selectKey);
            outState.putString("callback", callbackName);
            outState.putBoolean("is_single_video", singleVideo);
        } else {
            outState.putParcelableArrayList("photo_info_list", photoList);
            outState.putParcelableArrayList("selected_photo_info_list", selectedPhotoList);
            outState.putBoolean("is_single_photo", singlePhoto);
            outState.putString("text", pageText);
            outState.putBoolean("need_photo_effect", needPhotoEffect);
            if (imageCaptureUri != null) {
                outState.putString("image_capture_uri", imageCaptureUri.getPath());
            }
            outState.putInt("max_count", maxCount);
            outState.putBoolean("show_preview", showPreview);
            outState.putBoolean("show_camera", showCamera);
        }
        Log.v("GalleryActivity_kvm", "onSaveInstanceState()");
    }

    /**
     * Runs on every start, after a rotation too. It sizes cells from the display width minus the 2
     * dp gaps between columns. For example, a 1080 px portrait screen at 3 px per dp gives (1080 -
     * 2 * 6) / 3 = 356 px, and 1920 px in landscape gives (1920 - 4 * 6) / 5 = 379 px.
     */
    @Override
    protected void onStart() {
        Log.v("GalleryActivity_kvm", "onStart()");
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            gridView.setNumColumns(5);
            itemSize = (width - DisplayUtil.dipToPx(2.0F) * 4) / 5;
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            gridView.setNumColumns(3);
            itemSize = (width - DisplayUtil.dipToPx(2.0F) * 2) / 3;
        }

        // Restores the badge and buttons from the current picks. For a picked video it also
        // re-marks matching grid items by path and sets videoSelected again.
        if (photoList.size() != 0) {
            updateSelectedCount(photoList.size());
        } else if (selectedVideos.size() != 0) {
            updateSelectedCount(selectedVideos.size());
            Log.i("qz", "mSelectedVideoList not 0，then mSelectedIdList、mSelectedPathList not 0:"
                    + selectedVideoIds.size() + "," + selectedVideoPaths.size() + ","
                    + selectedVideos.size());
            for (int i = 0; i < galleryItems.size(); i++) {
                galleryItems.get(i).setSelected(false);
            }
            for (int i = 0; i < selectedVideos.size(); i++) {
                for (int j = 0; j < galleryItems.size(); j++) {
                    if (galleryItems.get(j).getPath().equals(selectedVideos.get(i).getPath())) {
                        galleryItems.get(j).setSelected(true);
                        videoSelected = true;
                        break;
                    }
                }
            }
        } else {
            updateSelectedCount(0);
        }

        super.onStart();
    }

    @Override
    protected void onStop() {
        Log.v("GalleryActivity_kvm", "onStop()");
        super.onStop();
    }

    @Override
    public void setTitle(int titleId) {
        setTitleText(getResources().getString(titleId));
    }

    /**
     * Treats a wider window than what is on screen as visible: the last position counts as at
     * least 15, and 6 positions of slack apply on each side. For example, with positions 20 to 34
     * on screen, positions 15 to 39 return true. It returns false while the grid is hidden or not
     * yet created.
     */
    public boolean isPositionVisible(int position) {

        if (gridView == null) {
            return false;
        }

        int fPosition = gridView.getFirstVisiblePosition();
        int lPosition = gridView.getLastVisiblePosition();

        if (lPosition < 15) {
            lPosition = 15;
        }

        if (gridView.getVisibility() == View.VISIBLE && position > fPosition - 6
                && position < lPosition + 6) {
            Log.d("Gallery", "position " + position + " is visiable");
            return true;
        } else {
            Log.d("Gallery", "position " + position + " is invisiable");
            return false;
        }
    }

    private void clearVideoList(ArrayList<VideoItem> videoItemList) {
    }

    /**
     * Caches the views of one album row so recycled rows skip findViewById.
     */
    private static class AlbumHolder {
        private TextView titleText;
        private TextView countText;
        private View divider;
    }

    /**
     * Row 0 is a synthetic "all albums" row whose count is the sum of every album's photoCount, so
     * getCount is albumItems.size() + 1. In mode 1, row 1 is the video row and row p >= 2 shows
     * albumItems[p - 1]. In other modes, row p >= 1 shows albumItems[p - 1]. Click listeners are
     * attached per row in getView.
     */
    private class AlbumAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return albumItems == null ? 0 : albumItems.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return albumItems == null ? null : albumItems.get(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            AlbumItem item = null;
            if (albumItems == null) {
                return null;
            }
            AlbumHolder holder;
            if (convertView == null) {
                convertView = View.inflate(GalleryActivity.this, R.layout.gallery_album_item, null);
                holder = new AlbumHolder();
                holder.titleText = (TextView) convertView.findViewById(R.id.album_name_tv);
                holder.countText = (TextView) convertView.findViewById(R.id.photo_count_tv);
                holder.divider = convertView.findViewById(R.id.album_list_divider);
                convertView.setTag(holder);
            } else {
                holder = (AlbumHolder) convertView.getTag();
            }
            if (position == 0) { // 全部相册
                if (filterMode == 1) {
                    holder.titleText.setText(getResources().getString(R.string.gallery_title_default));
                } else if (filterMode == 2) {
                    holder.titleText.setText(getResources().getString(R.string.gallery_title_default_photos));
                }
                int total = 0;
                for (AlbumItem album : albumItems) {
                    total += album.photoCount;
                }
                holder.countText.setText("" + total);
            } else if (filterMode == 1) {
                if (position == 1) { // 视频
                    holder.titleText.setText("video");
                    holder.countText.setText("" + videoCount);
                } else {
                    item = albumItems.get(position - 1);
                    holder.titleText.setText(item.albumName);
                    holder.countText.setText("" + item.photoCount);
                }
            } else {
                item = albumItems.get(position - 1);
                holder.titleText.setText(item.albumName);
                holder.countText.setText("" + item.photoCount);
            }
            // The divider is hidden under the last row only.
            if (position == getCount() - 1) {
                holder.divider.setVisibility(View.INVISIBLE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }
            final AlbumItem clickAlbum = item;
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<String> addAlbumList = new ArrayList<String>();
                    ArrayList<String> removeAlbumList = new ArrayList<String>();
                    // Row 0 reloads only when "all albums" is not already the choice, that is,
                    // when the state is not 0 or one or fewer ids are selected; otherwise it just
                    // rewrites the stored title. The switch adds every known album id and removes
                    // the current selection, then persists the new ids and title.
                    if (position == 0) { // 全部相册
                        if (selectAllOrVideoAlbum == 0
                                && selectAlbumIdList != null
                                && selectAlbumIdList.size() > 1) { // 已经选中全部相册
                            SharedPrefHelper.setString("selected_album_name",
                                    getResources().getString(R.string.gallery_title_default_photos));
                        } else {// 未选中全部相册
                            selectAllOrVideoAlbum = 0;
                            addAlbumList.addAll(albumIds);
                            removeAlbumList.addAll(selectAlbumIdList);
                            // 更新选择照片
                            updateSelection(addAlbumList, removeAlbumList, filterMode);
                            selectAlbumIdList = addAlbumList;
                            Methods.putStringListPref(GalleryActivity.this, "selected_album_id",
                                    addAlbumList, true);

                            // 更新标题
                            if (filterMode == 1)
                            {
                                setTitleText(getResources().getString(R.string.gallery_title_default));
                                SharedPrefHelper.setString("selected_album_name",
                                        getResources().getString(R.string.gallery_title_default));
                            } else if (filterMode == 2)
                            {
                                setTitleText(getResources().getString(
                                        R.string.gallery_title_default_photos));
                                SharedPrefHelper.setString("selected_album_name",
                                        getResources().getString(R.string.gallery_title_default_photos));
                            }
                        }
                    } else if (filterMode == 1) {
                        // Picking the video row adds and removes every known album id and reloads
                        // as type 3, so the grid is rebuilt from scratch. The same row is skipped
                        // when it is already the sole choice.
                        if (position == 1) { // 视频
                            if (selectAllOrVideoAlbum != 1
                                    || selectAlbumIdList == null
                                    || selectAlbumIdList.size() <= 1) {// 未选中全部视频
                                Log.i("qz",
                                        "selectAllOrVideoAlbum:" + selectAllOrVideoAlbum
                                                + " , mAlbumIdList:" + albumIds.size()
                                                + " , mSelectAlbumIdList:"
                                                + selectAlbumIdList.size());
                                selectAllOrVideoAlbum = 1;
                                addAlbumList.addAll(albumIds);
                                removeAlbumList.addAll(albumIds);
                                // 更新选择照片
                                updateSelection(addAlbumList, removeAlbumList, 3);
                                selectAlbumIdList = addAlbumList;
                                Methods.putStringListPref(GalleryActivity.this,
                                        "selected_album_id", addAlbumList, true);
                                // 更新标题
                                setTitleText("video");
                                SharedPrefHelper.setString("selected_album_name", "video");
                            }
                        } else if (selectAllOrVideoAlbum != -1
                                || clickAlbum == null
                                || selectAlbumIdList == null
                                || selectAlbumIdList.size() != 1
                                || !TextUtils.equals(clickAlbum.albumId, selectAlbumIdList.get(0))) {
                            selectAllOrVideoAlbum = -1;
                            addAlbumList.add(clickAlbum.albumId);
                            removeAlbumList.addAll(selectAlbumIdList);
                            // 更新选择照片
                            updateSelection(addAlbumList, removeAlbumList, filterMode);
                            selectAlbumIdList = addAlbumList;
                            Methods.putStringListPref(GalleryActivity.this,
                                    "selected_album_id", addAlbumList, true);
                            // 更新标题
                            setTitleText(clickAlbum.albumName);
                            SharedPrefHelper.setString("selected_album_name", clickAlbum.albumName);
                        }
                    } else if (selectAllOrVideoAlbum != -1
                            || clickAlbum == null
                            || selectAlbumIdList == null
                            || selectAlbumIdList.size() != 1
                            || !TextUtils.equals(clickAlbum.albumId, selectAlbumIdList.get(0))) {
                        selectAllOrVideoAlbum = -1;
                        addAlbumList.add(clickAlbum.albumId);
                        removeAlbumList.addAll(selectAlbumIdList);
                        // 更新选择照片
                        updateSelection(addAlbumList, removeAlbumList, filterMode);
                        selectAlbumIdList = addAlbumList;
                        Methods.putStringListPref(GalleryActivity.this, "selected_album_id",
                                addAlbumList, true);
                        // 更新标题
                        setTitleText(clickAlbum.albumName);
                        SharedPrefHelper.setString("selected_album_name", clickAlbum.albumName);
                    }
                    // The state is persisted and the popup closed after every row click, even when
                    // nothing was reloaded.
                    SharedPrefHelper.setInt("select_all_or_video_album", selectAllOrVideoAlbum);
                    dismissAlbumPopup();
                    if (filterMode != 1 && filterMode != 2) {
                        titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    } else {
                        titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources()
                                .getDrawable(R.drawable.icon_down_arrow), null);
                    }
                }
            });
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * Handles taps on whole grid cells, where position includes the camera cell when showCamera is
     * set. A tap on a photo submits it at once when nothing is picked yet; otherwise it toggles
     * like the checkbox. A tap on a video submits it at once.
     */
    private class MyOnItemClickListener implements AdapterView.OnItemClickListener {
        /**
         * RxPermissions emits true only when all requested permissions are granted; otherwise a
         * toast points the user to the settings.
         */
        private void onPermissionResult(Boolean aBoolean) throws Exception {
            if (aBoolean) {
                open();
            } else {
                Methods.showToast(R.string.camera_and_storage_permission_guide_in_setting, true);
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            /** if the showCamera is true, the first position is camera. */
            if (showCamera) {
                if (position == 0) {
                    new RxPermissions(GalleryActivity.this)
                            .request(android.Manifest.permission.CAMERA,
                                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    android.Manifest.permission.READ_EXTERNAL_STORAGE)
                            .subscribe(aBoolean -> onPermissionResult(aBoolean));
                    return;
                } else {
                    position--;
                }
            }
            GalleryItem selectedItem = galleryItems.get(position);
            if (videoSelected) {
                if (selectedItem.isVideo()) {
                    if (!selectedItem.isSelected()) {
                        Methods.showToast("only on video", false);
                        return;
                    }
                    String thumnailId = String.valueOf(selectedItem.getId());
                    selectedItem.setSelected(false);

                    videoSelected = false;
                    selectedVideoPaths.clear();
                    selectedVideoIds.clear();
                    selectedVideos.clear();

                    if (imageAdapter != null)
                        imageAdapter.notifyDataSetChanged();
                    updateSelectedCount(selectedVideos.size());
                    return;
                } else {
                    Methods.showToast("video and image can not same time", false);
                    return;
                }
            }
            if (selectedItem.isVideo()) {
                if (photoList.size() > 0) {
                    Methods.showToast("video and image can not same time", false);
                    return;
                }
                if (isVideoTooLarge((VideoItem) selectedItem)) {
                    return;
                }
                String thumnailId = String.valueOf(selectedItem.getId());

                selectedVideoIds.clear();
                selectedVideoPaths.clear();
                selectedVideos.clear();

                selectedVideoIds.add(thumnailId);
                selectedVideoPaths.add(selectedItem.getPath());

                selectedVideos.add((VideoItem) selectedItem);
                singleVideo = true;
                submitVideos();
            } else {
                // With no photo picked, the tapped photo is submitted alone as a one-item list.
                // Its dimensions are read from the file header the same way as for checkbox picks.
                if (photoList.size() == 0) {
                    ArrayList<PhotoInfoModel> pickedPhotos = new ArrayList<PhotoInfoModel>();
                    GalleryItem photoInfo = galleryItems.get(position);
                    String thumbnailId = String.valueOf(photoInfo.getId());
                    PhotoInfoModel pickedPhoto = new PhotoInfoModel(thumbnailId, photoInfo.getPath());
                    pickedPhoto.description = photoInfo.getAlbumId();
                    //Used to calculate width and height of the target image.
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(photoInfo.getPath(), opts);
                    pickedPhoto.width = opts.outWidth;
                    pickedPhoto.height = opts.outHeight;
                    pickedPhotos.add(pickedPhoto);
                    busy.set(true);
                    submitPhotos(pickedPhotos);
                } else {
                    ViewHolder holder = (ViewHolder) v.getTag();
                    onImageItemSelected(holder, position);
                }
            }
        }
    }

    /**
     * Views of one grid cell. The checkbox and thumbnail ids are overwritten with the cell
     * position and used as markers, not as layout ids.
     */
    private class ViewHolder {
        AutoAttachRecyclingImageView thumbImage;
        ImageView checkBox;
        ImageView shadowImage;
        RelativeLayout bottomMask;
        ImageView videoMask;
        TextView durationText;
    }

    /**
     * Position 0 is the camera cell when showCamera is set: getItem returns null there, and later
     * positions shift down by one. Each bind recomputes a photo's selected state from photoList,
     * so photoList, not the items' flags, decides which photo cells show as checked.
     */
    public class ImageAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;

        public ImageAdapter(Context mContext) {
            this.context = mContext;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /*
         * return null means take photo
         */
        @Override
        public final GalleryItem getItem(int position) {
            if (showCamera) { // Compatible for take photo
                if (position == 0) {
                    return null;
                } else {
                    position--;
                }
            }
            return galleryItems.get(position);
        }

        @Override
        public final int getCount() {
            if (showCamera) // Compatible for take photo
                return galleryItems.size() + 1;
            else
                return galleryItems.size();
        }

        @Override
        public final View getView(final int position, View convertView, ViewGroup parent) {
            View view = null;
            final ViewHolder holder;

            if (convertView == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.v5_7_gallery_item, null);
                holder.thumbImage = (AutoAttachRecyclingImageView) view
                        .findViewById(R.id.thumbImage);
                holder.checkBox = (ImageView) view.findViewById(R.id.itemCheckBox);
                holder.shadowImage = (ImageView) view.findViewById(R.id.shadowImage);
                holder.bottomMask = (RelativeLayout) view
                        .findViewById(R.id.thumb_image_video_bottom_mask);
                holder.videoMask = (ImageView) view.findViewById(R.id.thumb_image_video_mask);
                holder.durationText = (TextView) view
                        .findViewById(R.id.thumb_image_video_duration);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                // A recycled cell that last showed another position has its bitmap cleared, so the
                // old image does not flash before the new one loads.
                if (holder.thumbImage.getId() != position) {
                    holder.thumbImage.setImageBitmap(null);
                }
                view = convertView;
            }
            holder.bottomMask.setVisibility(View.GONE);
            AbsListView.LayoutParams params = (AbsListView.LayoutParams) view.getLayoutParams();
            if (params != null) {
                params.width = itemSize;
                params.height = itemSize;
                view.setLayoutParams(params);
            }
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) holder.thumbImage
                    .getLayoutParams();
            lp.width = itemSize;
            lp.height = itemSize;
            holder.thumbImage.setLayoutParams(lp);
            holder.checkBox.setVisibility(View.VISIBLE);
            /*
             * select the ImageView fire. This will affect the corresponding
             * image view
             */
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("Tbn_Publisher", "checkbox onclick");
                    int lposition = position;
                    if (showCamera) {
                        lposition--;
                    }
                    onImageItemSelected(holder, lposition);
                }
            });
            // Both ids record the bound position. onImageItemSelected refuses a cell whose
            // checkbox id has been set to -1, and a later rebind compares the thumbnail id with
            // its position.
            holder.checkBox.setId(position);
            holder.thumbImage.setId(position);

            final GalleryItem item = getItem(position);
            /*
             * This item do not include the take photo component.
             */
            if (item == null) {
                return view;
            }
            // Videos show their formatted duration when it is at least one second. An
            // OutOfMemoryError while displaying finishes the activity with a toast, and any other
            // exception falls back to the default video image.
            if (item.isVideo()) {
                VideoItem videoItem = (VideoItem) item;
                if (formatDuration(videoItem.getDuration()) != null) {
                    holder.durationText.setText(formatDuration(videoItem.getDuration()));
                }
                if (item.getPath() != null && !item.getPath().isEmpty()) {
                    try {
                        imageWorker.displayImage(item, holder.thumbImage, holder.bottomMask, false);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        Methods.showToast(
                                GalleryActivity.this.getString(R.string.publisher_read_failed_upload),
                                false);
                        finish();
                    } catch (Exception e) {
                        holder.bottomMask.setVisibility(View.GONE);
                        holder.thumbImage.setImageResource(R.drawable.chat_video_default_image);
                        e.printStackTrace();
                    }
                } else {
                    holder.bottomMask.setVisibility(View.GONE);
                    holder.thumbImage.setImageResource(R.drawable.chat_video_default_image);
                }
                if (item.isSelected()) { // if is true,so show the check view
                    holder.checkBox.setImageResource(R.drawable.publisher_checkbox_select);
                    if (holder.shadowImage.getVisibility() == View.GONE) {
                        holder.shadowImage.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.checkBox.setImageResource(R.drawable.publisher_checkbox_default_select);
                    if (holder.shadowImage.getVisibility() == View.VISIBLE) {
                        holder.shadowImage.setVisibility(View.GONE);
                    }
                }
                return view;
            }
            // a photo with id -1 is not known to the system gallery yet, so query its id.
            if (item.getId() == -1) {
                Log.v("holmgren", "getview   item.getId() == -1");
                int newId = MultiImageManager.queryImageId(GalleryActivity.this, item.getPath());
                if (newId != -1) {
                    item.setId(newId);
                    Log.d("Gallery", "refresh view reason: -1");
                    imageAdapter.notifyDataSetChanged();
                } else {
                    if (holder.thumbImage.getId() == position) {
                        holder.checkBox.setId(-1);
                        holder.thumbImage.setImageBitmap(null);
                    }
                    Log.v("holmgren", "getview   item.getId() == -1");
                    return view;
                }
            }
            // -1 means the item is not in the selected photo list
            final int index = ImageUtil.indexOfPhoto(String.valueOf(item.getId()), photoList);
            // the image id are match in the photo list.
            if (index >= 0) {
                item.setSelected(true);
            } else {
                item.setSelected(false);
            }
            if (index >= 0) {
                holder.checkBox.setImageResource(R.drawable.publisher_checkbox_select);
                if (holder.shadowImage.getVisibility() == View.GONE) {
                    holder.shadowImage.setVisibility(View.VISIBLE);
                }
                // In single-photo mode the adapter position of the checked cell is remembered, so
                // the next pick can clear it.
                if (singlePhoto) {
                    singlePhotoIndex = position;
                } else {// update photo's description
                    if (index >= 0) {
                        photoList.get(index).description = item.getAlbumId();
                    }
                }
            } else {
                holder.checkBox.setImageResource(R.drawable.publisher_checkbox_default_select);
                if (holder.shadowImage.getVisibility() == View.VISIBLE) {
                    holder.shadowImage.setVisibility(View.GONE);
                }
            }
            try {
                if (index >= 0) {
                    photoList.get(index).description = item.getAlbumId();
                    imageWorker.displayImage(item, holder.thumbImage, holder.bottomMask, false);
                } else {
                    imageWorker.displayImage(item, holder.thumbImage, holder.bottomMask, true);
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                Methods.showToast(
                        GalleryActivity.this.getString(R.string.publisher_read_failed_upload),
                        false);
                finish();
            } catch (Exception e) {
                e.printStackTrace();
                if (holder.thumbImage.getId() == position) {
                    holder.checkBox.setId(-1);
                    holder.thumbImage.setImageBitmap(null);
                }
                Log.d("Gallery", "refresh view reason: return from publisher1 and exception");
            }
            return view;
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }
    }

    /**
     * A finished media scan redraws the grid so new files get ids and thumbnails. An eject shows a
     * toast only when external storage is no longer mounted.
     */
    private class MediaReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
                if (imageAdapter != null) {
                    // The media scan has finished, so refresh the grid.
                    Log.d("Gallery", "refresh view reason: receive broadcast refresh");
                    imageAdapter.notifyDataSetChanged();
                }
            } else if (intent.getAction().equals(Intent.ACTION_MEDIA_EJECT)) {
                String sdCardState = Environment.getExternalStorageState();
                if (!sdCardState.equals(Environment.MEDIA_MOUNTED)) {
                    Methods.showToast(R.string.gallery_sd_moved, true);
                }
            }
        }
    }

    /**
     * Serves the chooser that finishSelection shows when uploadFrom is 20. Item 0 returns
     * "set_all_session_background" false and item 1 returns true, while any other position leaves
     * it unset. The result also carries the list set by finishSelection, which this field shadows
     * the activity's photoList with.
     */
    private class SelectBackgroundItemListener implements AdapterView.OnItemClickListener {
        public ArrayList<PhotoInfoModel> photoList;

        public void setPhotoList(ArrayList<PhotoInfoModel> photoList) {
            this.photoList = photoList;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, final View v, int position, final long id) {
            Intent returnIntent = new Intent();

            returnIntent.putExtra("upload_from", uploadFrom);
            returnIntent.putExtra("photo_info_list", photoList);
            returnIntent.putExtra("request_code", requestCode);
            returnIntent.putExtra("text", pageText);
            returnIntent.putExtra("htf", 0);

            switch (position) {
            case 0:
                returnIntent.putExtra("set_all_session_background", false);
                break;
            case 1:
                returnIntent.putExtra("set_all_session_background", true);
                break;
            }

            busy.set(false);
            setResult(Activity.RESULT_OK, returnIntent);
            AnimationManager.applyTransition(GalleryActivity.this, true,
                    AnimationManager.ActivityAnimationType.RENREN_DEFAULT_BACK);
            finish();
        }
    }
}

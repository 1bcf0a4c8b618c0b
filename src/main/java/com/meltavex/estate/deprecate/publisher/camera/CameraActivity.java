/*
 * Runs a full-screen photo capture screen built on CameraManager. Launch options come from the
 * intent extras or, on recreation, from the saved bundle. The camera opens once the preview
 * surface exists, or again on resume if the surface is still alive. Flash, facing, grid and ratio
 * choices are index fields into parallel arrays of modes and icons, and the flash, facing and grid
 * indexes are kept per user in SharedPreferences between onCreate and onDestroy. A shutter click
 * disables the button and asks the manager to capture. The CameraListener then either shows
 * confirm and cancel controls or saves at once, and the save runs on a background task before the
 * photo info is returned to the caller or passed to a crop screen.
 */
package com.meltavex.estate.deprecate.publisher.camera;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue.IdleHandler;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.photo.RenrenPhotoService;
import com.meltavex.estate.android.photo.model.PhotoInfoModel;
import com.meltavex.estate.android.ui.base.AnimationManager;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.ui.effect.CropImageActivity;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.widget.gallery.GalleryActivity;
import com.meltavex.estate.android.widget.gallery.MultiImageManager;
import com.meltavex.estate.android.widget.img.ImageUtil;
import com.meltavex.estate.deprecate.publisher.PublisherOpLog;
import com.meltavex.estate.deprecate.publisher.camera.CameraManager.CameraListener;
import com.meltavex.estate.deprecate.statisticsLog.StatisticsLog;

import java.io.File;
import java.util.ArrayList;

/**
 * Registers itself as the surface callback so opening and closing the camera follows the preview
 * surface, and routes every button through one onClick that switches on the view id.
 */
public class CameraActivity extends BaseActivity implements SurfaceHolder.Callback, OnClickListener {

    private SurfaceView preview;
    private ImageView takePictureButton;
    private ImageView thumbnailView;
    private SurfaceHolder surfaceHolder;
    private View backButton, settingsLayout;
    private ImageView ratioButton, flashButton, gridButton, switchButton;
    private View focusLayout, focusOuter;
    private View takePictureLayout, coverLayout;
    private View videoButton;
    private View blackCoverTop, shutterTopView, shutterBottomView;
    private CameraGridCover gridCover;
    private View cancelButton;
    private View confirmLayout;
    private View confirmButton;

    /**
     * True while the shutter halves are closed over the preview. It starts true so the first
     * preview start plays the opening animation. onPreviewStarted clears it when it opens the
     * shutter, and the closing animation after a capture sets it again.
     */
    boolean shutterReady = true;

    private CameraManager cameraManager;

    /**
     * Set and cleared only by the surface callbacks; onResume reads it so the camera is opened
     * onto a surface that exists.
     */
    private boolean surfaceCreated = false;
    /**
     * Each index selects an entry in the matching array below. Flash, ratio, grid and facing
     * indexes wrap with a modulo on their array length. Grid index 0 means the grid cover is
     * shown.
     */
    private int flashModeIndex = 0, facingModeIndex = 0, ratioModeIndex = 0, gridModeIndex = 0;
    /**
     * Target height-to-width ratios for the visible frame: index 0 is square and index 1 is 4:3.
     * They line up with ratioIcons and are multiplied by the preview width in updatePreviewLayout.
     */
    private float[] ratios = new float[] {1.0F, 1.3333334F};
    /**
     * Order matches flashIcons; entry 0, off, is forced whenever the front camera is active.
     */
    private String[] flashModes = new String[] {Parameters.FLASH_MODE_OFF, Parameters.FLASH_MODE_ON, Parameters.FLASH_MODE_AUTO};
    /**
     * Only the index into this array is passed to CameraManager.openCamera and switchCamera; the
     * values themselves are compared to pick flash and focus behaviour.
     */
    private int[] cameraFacings = new int[] {CameraInfo.CAMERA_FACING_BACK, CameraInfo.CAMERA_FACING_FRONT};
    private int[] flashIcons = new int[] {R.drawable.camera_setting_flash_off_normal, //
            R.drawable.camera_setting_flash_on_normal, R.drawable.camera_setting_flash_auto_normal};
    private int[] ratioIcons = new int[] {R.drawable.camera_setting_ratio_11, R.drawable.camera_setting_ratio_43};
    /**
     * Index 0 is the grid-on icon, matching gridModeIndex 0 showing the cover.
     */
    private int[] gridIcons = new int[] {R.drawable.camera_setting_grid_on, R.drawable.camera_setting_grid_off};
    private int[] switchIcons = new int[] {R.drawable.camera_setting_switch_back, R.drawable.camera_setting_switch_front};

    /**
     * Preview width divided by height, taken from CameraManager once the camera is open. For a
     * 1280x960 preview this is 1.3333334, so on a 1080 px wide screen the preview view becomes
     * 1440 px tall.
     */
    private float cameraRatio = 1.3333334F;
    /**
     * When present, the photo is written to this URI's path; when null, savePictureAndReturn
     * builds a file name instead.
     */
    private Uri outputUri;
    /**
     * The bundle the options were read from. It is copied into the result intent, forwarded to the
     * gallery and written back in onSaveInstanceState.
     */
    private Bundle launchExtras;
    private String photoPath;
    /**
     * Used as the request code when the gallery is started from the thumbnail.
     */
    private int requestCode;
    /**
     * Compared against 10015 after saving to choose between cropping and returning directly.
     */
    private int m_requestCode;
    private boolean showVideo = false;
    private boolean showThumb;
    // 相机参数
    private boolean needPhotoEffect = false;
    /**
     * When true, a capture waits for the confirm button before saving, and the closing shutter
     * animation is skipped.
     */
    private boolean showConfirm = false;

    /** 从Intent里读取相关参数 */
    private void readIntentExtras(Bundle savedInstanceState) {
        // On recreation the launching intent is ignored and the saved bundle is the only source.
        // This keeps values changed after launch, such as show_camera, EXTRA_OUTPUT and the other
        // extras in launchExtras.
        Intent intent = savedInstanceState == null ? getIntent() : null;
        Bundle extras = null;
        if (intent != null) {
            extras = intent.getExtras();
        }
        // With no intent extras and no saved state, extras stays null and the else branch finishes
        // the activity.
        if (extras == null && savedInstanceState != null) {
            extras = savedInstanceState;
        }
        if (extras != null) {
            // Null when the caller gave no output URI; a generated path is then used at save time.
            outputUri = extras.getParcelable(MediaStore.EXTRA_OUTPUT);
            launchExtras = extras;
            if (extras != null) {
                showVideo = extras.getBoolean("show_video", false);
                // The thumbnail shows unless the caller passes false; missing request codes read
                // as 0.
                showThumb = launchExtras.getBoolean("show_thumb", true);
                requestCode = launchExtras.getInt("request_code");
                m_requestCode = launchExtras.getInt("m_request_code");
                needPhotoEffect = launchExtras.getBoolean("need_photo_effect",false);
                showConfirm = launchExtras.getBoolean("show_confirm",false);
            }
        } else {
            finish();
        }

        // Below API level 14 the video button is always hidden, whatever the extra says.
        if (!Methods.isSdkVersionAtLeast(14)) {
            showVideo = false;
        }
    }

    /** 初始化相机 */
    private void setupCamera() {
        // The manager created here is the one that onResume, surfaceCreated, onPause and onDestroy
        // later open and close.
        cameraManager = new CameraManager(this);
        cameraManager.setCameraListener(new CameraListener() {
            // Held on the listener object, so the delayed autofocus below is posted at most once
            // even though onPreviewStarted runs again after each retake.
            boolean focusPosted=false;
            @Override
            public void onPictureCaptured() {
                if (showConfirm) {
                    backButton.setVisibility(View.GONE);
                    gridCover.setVisibility(View.INVISIBLE); // 拍完照以后，隐藏网格遮罩
                    // 显示确认取消按钮，控制按钮设置为不可见
                    settingsLayout.setVisibility(View.GONE);
                    takePictureLayout.setVisibility(View.GONE);
                    confirmLayout.setVisibility(View.VISIBLE);
                } else {
                    savePictureAndReturn();
                }
            }

            @Override
            public void onPreviewStarted() {
                if (gridModeIndex == 0) {
                    gridCover.setVisibility(View.VISIBLE);
                } else {
                    gridCover.setVisibility(View.INVISIBLE);
                }
                // 控制按钮设置为可见，显示取消确认按钮设置为不可见
                confirmLayout.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                settingsLayout.setVisibility(View.VISIBLE);
                takePictureLayout.setVisibility(View.VISIBLE);
                takePictureButton.setEnabled(true);
                // The front camera forces flash off and shows the off icon, but flashModeIndex is
                // left alone, so switching back restores the user's choice.
                if (cameraFacings[facingModeIndex] == CameraInfo.CAMERA_FACING_FRONT) {
                    cameraManager.setFlashMode(flashModes[0]);
                    flashButton.setImageResource(flashIcons[0]);
                    focusLayout.setVisibility(View.GONE);
                } else if (cameraFacings[facingModeIndex] == CameraInfo.CAMERA_FACING_BACK) {
                    cameraManager.setFlashMode(flashModes[flashModeIndex]);
                    flashButton.setImageResource(flashIcons[flashModeIndex]);
                    // On one specific device model, when flash is on or auto, an autofocus is
                    // requested one second after the first preview start.
                    if (android.os.Build.MODEL.equals("SM-G9006V")) {
                        if (!focusPosted) {
                            if ((Parameters.FLASH_MODE_ON.equals(flashModes[flashModeIndex]) || //
                                    Parameters.FLASH_MODE_AUTO.equals(flashModes[flashModeIndex]))) {
                                focusPosted = true;
                                EstateApplication.getApplicationHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        cameraManager.autoFocus();
                                    }
                                }, 1000);
                            }
                        }
                    }
                }

                // Opening animation: over 800 ms the top half slides up by its own height and the
                // bottom half slides down by its own height. It only runs while the shutter is
                // marked closed.
                if (shutterReady) {
                    shutterReady = false;
                    ObjectAnimator top = ObjectAnimator.ofFloat(shutterTopView, "translationY", 0.0F, -shutterTopView.getHeight());
                    ObjectAnimator bottom = ObjectAnimator.ofFloat(shutterBottomView, "translationY", 0.0F, shutterBottomView.getHeight());
                    AnimatorSet set = new AnimatorSet();
                    set.playTogether(top, bottom);
                    set.setDuration(800);
                    set.start();
                }
            }
        });

        // The focus ring is hidden whether focusing succeeded or not. The touch handler refuses a
        // new focus while the ring is visible, so one focus runs at a time.
        cameraManager.setAutoFocusCallback(new AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                if (success) {
                    Log.d("CameraActivity", "AutoFocusCallback success");
                } else {
                    Log.d("CameraActivity", "AutoFocusCallback failed");
                }
                focusLayout.setVisibility(View.GONE);
            }
        });
    }

    /** 初始化各个View成员变量 */
    private void bindViews() {
        // Needs setContentView first. Every view found here is used later by restoreSettings, the
        // listener callbacks and the animations.
        preview = (SurfaceView) findViewById(R.id.camera_preview);
        blackCoverTop = findViewById(R.id.camera_black_cover_top);
        gridCover = (CameraGridCover) findViewById(R.id.camera_grid_cover);
        coverLayout = findViewById(R.id.camera_cover_layout);
        takePictureLayout = findViewById(R.id.take_picture_layout);
        takePictureButton = (ImageView) findViewById(R.id.take_picture_button);
        thumbnailView = (ImageView) findViewById(R.id.picture_thumbnail);
        // A hidden thumbnail still gets its click listener and its image from loadRecentThumbnail.
        if (!showThumb) {
            thumbnailView.setVisibility(View.GONE);
        }
        settingsLayout = findViewById(R.id.camera_settings);
        backButton = findViewById(R.id.camera_back_btn);
        ratioButton = (ImageView) findViewById(R.id.camera_setting_ratio);
        flashButton = (ImageView) findViewById(R.id.camera_setting_flash);
        gridButton = (ImageView) findViewById(R.id.camera_setting_grid);
        switchButton = (ImageView) findViewById(R.id.camera_setting_switch);
        focusLayout = findViewById(R.id.camera_focus_layout);
        focusOuter = findViewById(R.id.camera_focus_outer);
        videoButton = findViewById(R.id.video_button);
        if (!showVideo) {
            videoButton.setVisibility(View.INVISIBLE);
        }
        confirmLayout = findViewById(R.id.take_confirm_layout);
        cancelButton = findViewById(R.id.take_cancel_btn);
        confirmButton = findViewById(R.id.take_confirm_btn);
        shutterTopView = findViewById(R.id.camera_shutter_top_view);
        shutterBottomView = findViewById(R.id.camera_shutter_bottom_view);

        // 预先测量，否则focusLayout.getMeasuredWidth()等于0
        focusLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), //
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // 不支持切换摄像头时隐藏切换按钮
        if (CameraUtil.supportsSwitchCamera()) {
            switchButton.setVisibility(View.VISIBLE);
        } else {
            switchButton.setVisibility(View.GONE);
        }

        // Adding the callback is what makes surfaceCreated open the camera. The push-buffers type
        // only matters on old API levels and is ignored on newer ones.
        surfaceHolder = preview.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        takePictureButton.setOnClickListener(this);
        flashButton.setOnClickListener(this);
        gridButton.setOnClickListener(this);
        switchButton.setOnClickListener(this);
        ratioButton.setOnClickListener(this);
        blackCoverTop.setOnClickListener(this);
        thumbnailView.setOnClickListener(this);
        videoButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // A tap counts as a focus request only if the press lasted under 128 ms, the back camera
        // is active and no focus ring is showing. For example, a release 100 ms after the press
        // focuses, while one after 200 ms is ignored. Returning true keeps the ACTION_UP coming.
        preview.setOnTouchListener(new OnTouchListener() {
            private long downTime;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downTime = System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_UP:
                    Log.d("CameraActivity", "onTouchEvent.ACTION_UP");
                    if (System.currentTimeMillis() - downTime < 128 //
                            && cameraFacings[facingModeIndex] == CameraInfo.CAMERA_FACING_BACK //
                            && focusLayout.getVisibility() != View.VISIBLE) {
                        cameraManager.focusOnTouch(event);
                        cameraManager.autoFocus();
                        showFocusAt(event);
                    }
                    break;
                default:
                    break;
                }
                return true;
            }
        });

        // Returns false so the click listener still receives the tap after the scale animation
        // starts.
        takePictureButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    pressScaleAnimation(v);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    releaseScaleAnimation(v);
                    break;
                default:
                    break;
                }
                return false;
            }
        });
    }

    /**
     * Keys are the user id followed by the field name, for example "42mFlashModeIndex", so each
     * user keeps their own settings. The ratio always starts at square. Must run after bindViews.
     */
    private void restoreSettings() {
        SharedPreferences sp = getSharedPreferences("camera_setting", MODE_PRIVATE);
        // The stored values come from onDestroy, which writes only modulo-wrapped indexes, so they
        // fit the icon arrays.
        flashModeIndex = sp.getInt(ModuleProvider.getInstance().getUserRepo().getSessionStore().getUserId()
                + "mFlashModeIndex", 0);
        facingModeIndex = sp.getInt(ModuleProvider.getInstance().getUserRepo().getSessionStore().getUserId()
                + "mFacingModeIndex", 0);
        ratioModeIndex = 0;
        gridModeIndex = sp.getInt(ModuleProvider.getInstance().getUserRepo().getSessionStore().getUserId()
                + "mGridModeIndex", 0);
        flashButton.setImageResource(flashIcons[flashModeIndex]);
        gridButton.setImageResource(gridIcons[gridModeIndex]);
        switchButton.setImageResource(switchIcons[facingModeIndex]);
        // The camera is not open yet, so this uses the default 4:3 cameraRatio; openCamera redoes
        // the layout with the real preview size.
        updatePreviewLayout(cameraRatio, ratios[ratioModeIndex]);

        if (gridModeIndex == 0) {
            gridCover.setVisibility(View.VISIBLE);
        } else {
            gridCover.setVisibility(View.INVISIBLE);
        }
    }

    /** 加载最近添加的一张手机图片 */
    private void loadRecentThumbnail() {
        // Queries the media store off the UI thread; onPostExecute runs on the UI thread and
        // either shows the thumbnail or falls back to the camera-thumb drawable.
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                Cursor cursor = null;
                Bitmap bitmap = null;
                try {
                    ContentResolver cr = getContentResolver();
                    String[] projection = {Images.ImageColumns._ID, Images.ImageColumns.BUCKET_DISPLAY_NAME, Images.ImageColumns.DATA};
                    // Only the 20 newest images are tried. The first one that yields a usable
                    // thumbnail wins.
                    cursor = cr.query(Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, "date_added DESC");
                    int tried = 0;
                    // The counter is checked before moveToNext, so at most 20 rows are read. A
                    // null cursor throws here and is caught below, which leads to the fallback
                    // icon.
                    while (tried++ < 20 && cursor.moveToNext()) {
                        int imageId = cursor.getInt(cursor.getColumnIndex(Images.ImageColumns._ID));
                        String path = cursor.getString(cursor.getColumnIndex(Images.ImageColumns.DATA));
                        // Rows whose thumbnail comes back null or recycled are skipped; the first
                        // good one is adjusted using its file path and ends the loop.
                        bitmap = Images.Thumbnails.getThumbnail(cr, imageId, Images.Thumbnails.MINI_KIND, null);
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap = ImageUtil.adjustThumbnail(path, bitmap);
                            break;
                        }
                    }
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                super.onPostExecute(result);
                if (result != null && !result.isRecycled()) {
                    thumbnailView.setImageBitmap(result);
                } else {
                    thumbnailView.setImageResource(R.drawable.publisher_icon_camera_thumb_selector);
                }
            }
        }.execute();
    }

    /** 保存图片并返回结果，拍照完成或点击确认时触发 */
    private void savePictureAndReturn() {
        // Called after a capture without confirm mode, or from the confirm button. photoPath is
        // set on the worker thread and read in onPostExecute, and AsyncTask makes that write
        // visible there.
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                if (outputUri != null) {
                    photoPath =outputUri.getPath();
                } else {
                    // Without an output URI the file goes under the app's external files
                    // directory, named HomePlus_ plus the current milliseconds with a .jpg
                    // extension, and the folder is created on first use.
                    String privatePath = getExternalFilesDir("")+ "/Chime/UploadImage";
                    File file = new File(privatePath);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    photoPath = privatePath + "/HomePlus_" + System.currentTimeMillis() + ".jpg";
                }
                // The boolean from savePhoto picks the success or failure branch in onPostExecute.
                return cameraManager.savePhoto(photoPath, Methods.dpToPx(54));
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    // The media id for the saved path is stored as a string in a single-entry
                    // photo list together with the path.
                    int insertImage = MultiImageManager.queryImageId(CameraActivity.this, photoPath);
                    Intent intent = new Intent();
                    int id = insertImage;
                    ArrayList<PhotoInfoModel> infoList = new ArrayList<>();
                    PhotoInfoModel photoInfoModel = new PhotoInfoModel(String.valueOf(id),photoPath);
                    infoList.add(photoInfoModel);
                    // Cropping sends the photo to CropImageActivity with request code 105, and its
                    // result comes back through onActivityResult.
                    if (m_requestCode == 10015) {
                        //拍照后裁剪
                        openCropImage(CameraActivity.this,infoList);
                    } else {
                        // The result carries every launch extra plus photo_info_list.
                        intent.putExtras(launchExtras);
                        intent.putExtra("photo_info_list", infoList);
                        // When needPhotoEffect is true, no result is set here and the activity
                        // stays open.
                        if(!needPhotoEffect){
                            setResult(RESULT_OK, intent);
                            finishActivity(false);
                        }

                    }
                } else {
                    // On failure the user can retake: the button is re-enabled and the preview
                    // restarts.
                    Methods.showToast(R.string.chat_camera_save_failed, false);
                    takePictureButton.setEnabled(true);
                    cameraManager.startPreview();
                }
            }
        }.execute();
    }

    /** 打开相机设备 */
    private void openCamera(SurfaceHolder surfaceHolder) throws Exception {
        // The camera must be opened before previewSize is read. Any exception reaches the caller,
        // which shows the open-failed toast. Zoom and layout then follow the current ratio index.
        cameraManager.openCamera(surfaceHolder, facingModeIndex);
        cameraManager.setFlashMode(flashModes[flashModeIndex]);
        cameraRatio = (float) cameraManager.previewSize.width / cameraManager.previewSize.height;
        cameraManager.setZoom(ratios[ratioModeIndex]);
        updatePreviewLayout(cameraRatio, ratios[ratioModeIndex]);
    }

    /** 拍照时显示快门动画 */
    private void showShutterOpenAnimation() {
        // Blacks out the cover for 50 ms. Outside confirm mode it then slides both shutter halves
        // from off-screen back to zero over 400 ms and marks the shutter closed, so the next
        // preview start opens it again.
        coverLayout.setBackgroundColor(Color.BLACK);
        coverLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                coverLayout.setBackgroundDrawable(null);
                // 有确认取消框的，不需要快门动画
                if(!showConfirm){
                    shutterReady = true;
                    ObjectAnimator top = ObjectAnimator.ofFloat(shutterTopView, "translationY", -shutterTopView.getHeight(), 0.0F);
                    ObjectAnimator bottom = ObjectAnimator.ofFloat(shutterBottomView, "translationY", shutterBottomView.getHeight(), 0.0F);
                    AnimatorSet set = new AnimatorSet();
                    set.playTogether(top, bottom);
                    set.setDuration(400);
                    set.start();
                }
            }
        }, 50);
    }

    /** 根据相机预览的尺寸对画面进行缩放 */
    private void updatePreviewLayout(float cameraRatio, float targetRatio) {
        // The preview always spans the screen width, and its height is width times cameraRatio.
        // The grid, which is the visible frame, is width times targetRatio. Example at density 3
        // on a 1080x1700 screen with 4:3: preview and grid are 1440 px, the shutter top is
        // 720+80+5=805 and the bottom is 720+80+132=932. blankHeight is 1700-300=1400, which is
        // less than 1440, so the grid becomes 1400-132=1268 px with an offset of 172.
        Log.d("WyyPublisher", "cameraRatio = " + cameraRatio + " targetRadio = " + targetRatio);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        float scaleDensity = displayMetrics.density;
        float bottomBarHeight = 44 * scaleDensity;
        float reservedHeight = scaleDensity * 100;

        int screenWidth = getResources().getDisplayMetrics().widthPixels; // 屏幕宽度
        int screenHeight = getResources().getDisplayMetrics().heightPixels; // 屏幕高度
        int previewWidth = screenWidth; // 预览宽度等于屏幕宽度。
        int previewHeight = (int) (previewWidth * cameraRatio + 0.5); // 预览高度需要根据相机分辨率做出调整。
        Log.d("WyyPublisher", "previewWidth = " + previewWidth + " previewHeight = " + previewHeight);
        MarginLayoutParams previewParams = (MarginLayoutParams) preview.getLayoutParams();
        previewParams.width = previewWidth;
        previewParams.height = previewHeight;

        // 顶部的黑色遮罩跟网格遮罩都始终以预览宽度撑满屏幕
        MarginLayoutParams gridParams = (MarginLayoutParams) gridCover.getLayoutParams();
        // The shutter heights below are computed from this value, before any crop in the 4:3
        // branch changes it.
        gridParams.height = (int) (previewWidth * targetRatio + 0.5);
        int closeOffset = 80;
        ViewGroup.LayoutParams layoutParams = shutterTopView.getLayoutParams();
        layoutParams.height = gridParams.height / 2 + closeOffset + 5;

        layoutParams = shutterBottomView.getLayoutParams();
        layoutParams.height = gridParams.height / 2 + closeOffset + (int) bottomBarHeight;

        // 对于正方形1:1比例的，显示顶部黑色遮罩
        if (targetRatio == 1.0F) {
            blackCoverTop.setVisibility(View.VISIBLE);
            gridCover.setOffest(0, 0);
        } else {
            blackCoverTop.setVisibility(View.GONE);
            // 在3:4的情况下，如果使用经典布局（预览高度大于屏幕可展示高度），则要对预览做裁剪调整，以保证网格显示效果能一直撑满屏幕
            float blankHeight = screenHeight - reservedHeight;
            Log.d("WyyPublisher", "blankHeight = " + blankHeight + " previewHeight = " + previewHeight);
            if (blankHeight < previewHeight) {
                int actualHeight = (int) blankHeight - (int) bottomBarHeight;
                int offset = gridParams.height - actualHeight;
                gridParams.height = actualHeight;
                gridCover.setOffest(0, offset);
            }
        }

        // 强迫preview重新计算自己的MeasuredSize
        preview.requestLayout();
    }

    /** 当手指点击屏幕，请求对焦时，显示对焦UI */
    private void showFocusAt(MotionEvent event) {
        // Centres the ring on the touch point, adding the preview's top margin because touch
        // coordinates are relative to the preview. For example, a tap at (540, 700) with a 200x200
        // ring and no margin gives left 440 and top 600.
        MarginLayoutParams previewParams = (MarginLayoutParams) preview.getLayoutParams();
        MarginLayoutParams layoutParams = (MarginLayoutParams) focusLayout.getLayoutParams();
        layoutParams.leftMargin = (int) (event.getX() - focusLayout.getMeasuredWidth() / 2 + 0.5);
        layoutParams.topMargin = (int) (event.getY() - focusLayout.getMeasuredHeight() / 2 + previewParams.topMargin + 0.5);
        focusLayout.setVisibility(View.VISIBLE);
        focusLayout.requestLayout();
        // The outer ring pulses from 1 to 1.25 and back over 500 ms.
        ObjectAnimator scaleXAni = ObjectAnimator.ofFloat(focusOuter, "scaleX", 1, 1.25f, 1).setDuration(500);
        ObjectAnimator scaleYAni = ObjectAnimator.ofFloat(focusOuter, "scaleY", 1, 1.25f, 1).setDuration(500);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(scaleXAni, scaleYAni);
        set.start();
    }

    /** 快门按钮按下动画 */
    private void pressScaleAnimation(View v) {
        // Grows the shutter button to 1.53 times its size in 100 ms; releaseScaleAnimation
        // reverses it from the same value.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(v, "scaleX", 1, 1.53f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(v, "scaleY", 1, 1.53f);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(scaleX, scaleY);
        set.setInterpolator(new DecelerateInterpolator());
        set.setDuration(100);
        set.start();
    }

    /** 快门按钮放开动画 */
    private void releaseScaleAnimation(View v) {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(v, "scaleX", 1.53f, 1);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(v, "scaleY", 1.53f, 1);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(scaleX, scaleY);
        set.setInterpolator(new DecelerateInterpolator());
        set.setDuration(100);
        set.start();
    }

    @Override
    public void applyDefaultTransition(boolean isFinish) {
        if (!isFinish) {
            AnimationManager.applyTransition(this, isFinish, AnimationManager.ActivityAnimationType.PUBLISHER_SHOW);
        } else {
            super.applyDefaultTransition(isFinish);
        }
    }

    public void openCropImage(Activity activity, ArrayList<PhotoInfoModel> photoInfoList) {
        if (Methods.isFastClick()) return;
        if (photoInfoList != null&&photoInfoList.size()>0) {
            final Uri uri = Uri.parse("file://" + photoInfoList.get(0).path);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CropImageActivity.startCrop(activity,uri,false,true,105);
                }
            });
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode==RESULT_OK){
            setResult(resultCode,data);
            finish();
        }
        if(resultCode==RESULT_OK&&requestCode==105){
            setResult(resultCode,data);
            finish();
        }
        if(resultCode==RESULT_CANCELED){
            setResult(resultCode,data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.camera_back_btn:
            PublisherOpLog.logClick("Bf");
            finish();
            break;
        case R.id.camera_setting_flash:
            if (cameraFacings[facingModeIndex] == CameraInfo.CAMERA_FACING_FRONT) {
                Methods.showToast(R.string.chat_camera_unsupport_flashlight, false);
            } else {
                // Cycles off, on, auto and back to off. With the front camera it only shows a
                // toast and the index is unchanged.
                flashModeIndex = (++flashModeIndex) % flashModes.length;
                cameraManager.setFlashMode(flashModes[flashModeIndex]);
                flashButton.setImageResource(flashIcons[flashModeIndex]);
                PublisherOpLog.logClick("Bb");
            }
            break;

        case R.id.camera_setting_grid:
            // Toggles the cover's current visibility instead of deriving it from the index;
            // onPreviewStarted and restoreSettings set it from the index.
            gridModeIndex = (++gridModeIndex) % gridIcons.length;
            gridButton.setImageResource(gridIcons[gridModeIndex]);
            if (gridCover.getVisibility() == View.INVISIBLE) {
                gridCover.setVisibility(View.VISIBLE);
            } else {
                gridCover.setVisibility(View.INVISIBLE);
            }
            PublisherOpLog.logClick("Bc");
            break;

        case R.id.camera_setting_ratio:
            // Switches between square and 4:3 and updates zoom, layout and icon together.
            ratioModeIndex = (++ratioModeIndex) % ratios.length;
            cameraManager.setZoom(ratios[ratioModeIndex]);
            updatePreviewLayout(cameraRatio, ratios[ratioModeIndex]);
            ratioButton.setImageResource(ratioIcons[ratioModeIndex]);
            break;

        case R.id.camera_setting_switch:
            try {
                // If the switch throws, the icon and index are set back and the previous camera
                // is reopened.
                facingModeIndex = (++facingModeIndex) % cameraFacings.length;
                switchButton.setImageResource(switchIcons[facingModeIndex]);
                cameraManager.switchCamera(surfaceHolder, facingModeIndex);
            } catch (Exception e) {
                e.printStackTrace();
                Methods.showToast(R.string.chat_camera_open_fail, false);
                // Steps the index back one; adding the length keeps it non-negative, so with two
                // facings index 1 becomes (1+2-1)%2 = 0.
                facingModeIndex = (facingModeIndex + cameraFacings.length - 1) % cameraFacings.length;
                switchButton.setImageResource(switchIcons[facingModeIndex]);
                try {
                    cameraManager.switchCamera(surfaceHolder, facingModeIndex);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            PublisherOpLog.logClick("Bd");
            break;

        // The video button only shows a toast.
        case R.id.video_button:
            PublisherOpLog.logClick("Ba");
            Methods.showToast(R.string.chat_camera_need_updade_lasted_version, true);
            break;

        // The focus ring is hidden and the shutter starts closing before capture. The button is
        // disabled so a second tap cannot start another capture before onPreviewStarted re-enables
        // it.
        case R.id.take_picture_button:
            try {
                StatisticsLog.NEWPHOTOACTION.log().setValue(0).setExtra1("2").commit();
                focusLayout.setVisibility(View.GONE);
                showShutterOpenAnimation();
                takePictureButton.setEnabled(false);
                cameraManager.takePicture();
            } catch (Exception e) {
                e.printStackTrace();
                cameraManager.startPreview();
            }
            break;

        case R.id.picture_thumbnail:
            StatisticsLog.NEWPHOTOACTION.log().setValue(0).setExtra1("5").commit();
            PublisherOpLog.logClick("Be");
            // The gallery's result comes back through onActivityResult under requestCode.
            Intent intent = new Intent(this, GalleryActivity.class);
            // Also changes launchExtras itself, so show_camera=false is carried into any later returned
            // or saved extras.
            launchExtras.putBoolean("show_camera",false);
            intent.putExtras(launchExtras);
            startActivityForResult(intent,requestCode);
            AnimationManager.applyTransition(this, true, AnimationManager.ActivityAnimationType.PUBLISHER_SHOW);
            break;

        case R.id.take_cancel_btn:
            // Cancel keeps nothing from the capture; it only restarts the preview.
            cameraManager.startPreview();
            break;

        case R.id.take_confirm_btn:
            savePictureAndReturn();
            break;

        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publisher_camera_activity);

        readIntentExtras(savedInstanceState);
        bindViews();
        setupCamera();
        loadRecentThumbnail();
        restoreSettings();
        Looper.myQueue().addIdleHandler(new IdleHandler() {
            @Override
            public boolean queueIdle() {
                RenrenPhotoService.init(CameraActivity.this);
                return false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cameraManager.closeCamera();
        SharedPreferences sp = getSharedPreferences("camera_setting", MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putInt(ModuleProvider.getInstance().getUserRepo().getSessionStore().getUserId() + "mFlashModeIndex", flashModeIndex);
        editor.putInt(ModuleProvider.getInstance().getUserRepo().getSessionStore().getUserId() + "mFacingModeIndex", facingModeIndex);
        editor.putInt(ModuleProvider.getInstance().getUserRepo().getSessionStore().getUserId() + "mRatioModeIndex", ratioModeIndex);
        editor.putInt(ModuleProvider.getInstance().getUserRepo().getSessionStore().getUserId() + "mGridModeIndex", gridModeIndex);
        editor.commit();
    }

    @Override
    protected void onPause() {
        cameraManager.closeCamera();
        super.onPause();
        if (takePictureLayout!=null&&takePictureLayout.getViewTreeObserver()!=null&&layoutListener!=null) {
            ViewTreeObserver obs = takePictureLayout.getViewTreeObserver();
            obs.removeGlobalOnLayoutListener(layoutListener);
        }
    }

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    @Override
    protected void onResume() {
        Log.d("CameraActivity", "onResume");
        super.onResume();
        if (preview != null && surfaceHolder != null && surfaceCreated) {
            Log.d("CameraActivity", "mCameraPreview != null && mSurfaceHolder != null");
            Log.d("CameraActivity", "isSurfaceCreated " + surfaceCreated);
            try {
                openCamera(surfaceHolder);
            } catch (Exception e) {
                e.printStackTrace();
                Methods.showToast(R.string.chat_camera_open_fail, false);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putAll(launchExtras);
        super.onSaveInstanceState(outState);
        // Put last, so the URI is saved even when it was read from the intent alone.
        outState.putParcelable(MediaStore.EXTRA_OUTPUT, outputUri);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d("CameraActivity", "surfaceChanged");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d("CameraActivity", "surfaceCreated");
        surfaceCreated = true;
        try {
            openCamera(holder);
        } catch (Exception e) {
            e.printStackTrace();
            Methods.showToast(R.string.chat_camera_open_fail, false);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d("CameraActivity", "surfaceDestroyed");
        surfaceCreated = false;
        cameraManager.closeCamera();
    }
}

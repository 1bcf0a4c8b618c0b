/*
 * Drives the legacy android.hardware.Camera for a capture screen: it opens a camera by facing,
 * picks preview and picture sizes, sets display orientation, starts preview and autofocus, and
 * tracks device orientation so each shot gets a rotation. takePicture requests a JPEG, which the
 * picture callback keeps in pictureData before notifying the CameraListener. savePhoto then writes
 * those bytes out either raw or, when zoom is 1, cropped square, rotated, mirrored for the front
 * camera and re-encoded. openCamera or switchCamera must run before takePicture or
 * configureAndStartPreview, and savePhoto must follow a capture before startPreview clears the
 * bytes.
 */
package com.meltavex.estate.deprecate.publisher.camera;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.meltavex.estate.android.utils.ExifUtil;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.utils.Variables;
import com.meltavex.estate.android.widget.gallery.MultiImageManager;
import com.meltavex.estate.android.widget.img.ImageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CameraManager {
    private Context context;

    /**
     * Index passed to Camera.open and Camera.getCameraInfo; openCamera and switchCamera set it
     * from the requested facing, and takePicture, setFlashMode and getDisplayOrientation read it
     * back.
     */
    private int cameraId = 0;

    private Camera camera = null;
    /**
     * Set when a camera is opened and applied by configureAndStartPreview; a null size is skipped
     * there, leaving the camera's current setting.
     */
    public Camera.Size previewSize;
    public Camera.Size pictureSize;

    private Camera.AutoFocusCallback autoFocusCallback;

    private CameraListener listener;

    /**
     * JPEG bytes of the last capture; startPreview sets this to null, so savePhoto has to run
     * before the preview restarts.
     */
    private byte[] pictureData;

    /**
     * savePhoto crops and re-encodes only when this is exactly 1; any other value, including the
     * default 0, saves the raw bytes.
     */
    private float zoom;

    private boolean stopPreviewOnCapture = false;

    // Models on which the preview is stopped explicitly once a picture is taken
    private static String[] sensitiveModels = new String[] { "M040", "GT-I930", "GT-N71", "GT-I95" };

    /**
     * Keeps the bytes and stops orientation tracking until configureAndStartPreview enables it
     * again. On the listed models it also stops the preview, then tells the listener a picture is
     * ready.
     */
    private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            pictureData = data;
            orientationListener.disable();
            if(stopPreviewOnCapture) {
                CameraManager.this.camera.stopPreview();
            }
            if (listener != null) {
                listener.onPictureCaptured();
            }
        }
    };

    private CameraOrientationEventListener orientationListener;

    private boolean frontFacing = false;

    private MediaPlayer shutterSound;

    private AudioManager audioManager;

    /**
     * Keeps startPreview and stopPreview from repeating camera calls; takePicture clears it
     * because the capture ends the preview, so the next startPreview calls camera.startPreview
     * again.
     */
    private boolean previewing;

    /**
     * Device orientation snapped to a multiple of 90 and read by takePicture; it is 0 until the
     * first sensor event.
     */
    private int currentOrientation;

    private class CameraOrientationEventListener extends OrientationEventListener {

        public CameraOrientationEventListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            Log.d("CameraOrientation", "onOrientationChanged orientation = " + orientation);
            // Rounds to the nearest quarter turn: 44 gives 89/90*90=0, 46 gives 90, and 350 gives
            // 395/90*90=360, which % 360 wraps to 0.
            currentOrientation = ((orientation + 45) / 90 * 90) % 360;
            Log.d("CameraOrientation", "onOrientationChanged mCurrentOrientation = "
                    + currentOrientation);
        }
    }

    /**
     * The context must be an Activity, since getScreenRotationDegrees casts it. Any listed
     * fragment found in the model string turns on stopPreviewOnCapture. The orientation listener
     * is created here but only enabled by configureAndStartPreview.
     */
    public CameraManager(Context context) {
        this.context = context;
        previewing = false;
        for(String m : sensitiveModels) {
            if(Build.MODEL != null && Build.MODEL.contains(m)) {
                stopPreviewOnCapture = true;
                break;
            }
        }
        Log.d("CameraActivity", "BRAND " + Build.BRAND);
        Log.d("CameraActivity", "MODEL " + Build.MODEL);
        Log.d("CameraActivity", "VERSION " + Build.VERSION.SDK_INT);
        Log.d("CameraActivity", "SCREEN " + this.context.getResources().getDisplayMetrics().density);

        orientationListener = new CameraOrientationEventListener(context);
        audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Reads the EXIF attributes of from through ExifUtil and writes them onto an ExifInterface for
     * to; null or identical paths do nothing, and an IOException is only logged.
     */
    private final void copyExif(String from, String to) {
        if(from != null && to != null && !from.equals(to)) {
            try {

                ExifInterface exifTo = new ExifInterface(to);
                new ExifUtil(from).toExifData().writeAttributes(exifTo);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    /**
     * The camera call happens only when a camera is open and not already previewing. The listener,
     * if set, is still notified and pictureData is dropped every time, so calling this after a
     * capture discards an unsaved shot.
     */
    public void startPreview() {
        Log.d("CameraActivity", "startPreview");
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
        if (listener != null) {
            listener.onPreviewStarted();
        }
        pictureData = null;
    }

    public void stopPreview() {
        Log.d("CameraActivity", "stopPreview");
        if (camera != null && previewing) {
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * Always releases and reopens the camera and recreates the shutter sound, unlike openCamera,
     * which reuses an open one.
     */
    public void switchCamera(SurfaceHolder holder, int facing) throws Exception {
        this.cameraId = CameraUtil.findCameraIdByFacing(facing);
        Log.d("CameraActivity", "switchCamera");
        // closeCamera also disables orientation tracking and releases the old shutter sound, which
        // is why the sound is created again below and configureAndStartPreview re-enables
        // tracking.
        closeCamera();
        camera = Camera.open(cameraId);
        camera.setPreviewDisplay(holder);
        previewSize = selectPreviewSize(camera.getParameters());
        pictureSize = selectPictureSize(camera.getParameters(), previewSize);
        shutterSound = MediaPlayer.create(context, Uri.parse("file:///system/media/audio/ui/camera_click.ogg"));
        configureAndStartPreview();
    }

    public void openCamera(SurfaceHolder holder, int facing) throws Exception {
        this.cameraId = CameraUtil.findCameraIdByFacing(facing);
        Log.d("CameraActivity", "openCamera");
        // An open camera is kept with its sizes and sound and only reconfigured, yet cameraId is
        // still updated from facing.
        if (camera == null) {
            camera = Camera.open(cameraId);
            camera.setPreviewDisplay(holder);
            previewSize = selectPreviewSize(camera.getParameters());
            pictureSize = selectPictureSize(camera.getParameters(), previewSize);
            shutterSound = MediaPlayer.create(context, Uri.parse("file:///system/media/audio/ui/camera_click.ogg"));
        }
        configureAndStartPreview();
    }

    public void takePicture() {
        previewing = false;
        int rotation = 0;
        try {
            CameraInfo cameraInfo = new CameraInfo();
            Camera.getCameraInfo(cameraId, cameraInfo);
            // Recorded for savePhoto, which mirrors front-camera shots horizontally.
            this.frontFacing = cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT;
            // Back cameras add device orientation to sensor orientation and front cameras subtract
            // it. Example: back sensor 90 with device at 270 gives (90+270)%360=0; front sensor
            // 270 with device at 90 gives (270-90+360)%360=180. If getCameraInfo throws, rotation
            // stays 0.
            if (currentOrientation != OrientationEventListener.ORIENTATION_UNKNOWN) {
                if (frontFacing) {
                    rotation = (cameraInfo.orientation - currentOrientation + 360) % 360;
                } else {
                    rotation = (cameraInfo.orientation + currentOrientation) % 360;
                }
            }
            Log.d("CameraManager", "takePicture rotation = " + rotation + " mCurrentOrientation = "
                    + currentOrientation);
        } catch (Exception e) {
            e.printStackTrace();
        }
        final Camera.Parameters params = camera.getParameters();
        params.setRotation(rotation);
        camera.setParameters(params);
        camera.takePicture(null, null, pictureCallback);
        // The click is played here, right after the request, because the shutter callback slot of
        // takePicture is passed as null.
        playShutterSound();
    }

    /**
     * Switches to FOCUS_MODE_AUTO only when it is supported and not already set, then starts a
     * focus pass if a callback was given. Returns true whenever auto mode is supported, even with
     * a null callback. Returns false when it is unsupported or any camera call throws, as with no
     * open camera.
     */
    public boolean requestAutoFocus(Camera.AutoFocusCallback callback) {
        try {
            final Camera.Parameters params = this.camera.getParameters();
            final List<String> modes = params.getSupportedFocusModes();
            if (modes.contains(Parameters.FOCUS_MODE_AUTO)) {
                if (!Parameters.FOCUS_MODE_AUTO.equals(params.getFocusMode())) {
                    params.setFocusMode(Parameters.FOCUS_MODE_AUTO);
                    this.camera.setParameters(params);
                }
                if (callback != null) {
                    camera.autoFocus(callback);
                }
                return true;
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Needs an open camera. Display orientation and sizes are applied before the preview starts;
     * startPreview then notifies the listener and clears pictureData. Autofocus reports to the
     * stored callback, and orientation tracking, turned off by a capture or closeCamera, is
     * switched back on.
     */
    public void configureAndStartPreview() {

        final Camera.Parameters params = camera.getParameters();

        if (previewSize != null) {
            params.setPreviewSize(previewSize.width, previewSize.height);
        }

        if (pictureSize != null) {
            params.setPictureSize(pictureSize.width, pictureSize.height);
        }

        camera.setDisplayOrientation(getDisplayOrientation());

        camera.setParameters(params);
        startPreview();
        autoFocus();

        if (orientationListener != null) {
            orientationListener.enable();
        }
    }

    /**
     * stopPreview runs first, while the camera reference is still set, since it does nothing once
     * camera is null.
     */
    public void closeCamera() {
        stopPreview();
        Log.d("CameraActivity", "closeCamera");
        if (camera != null) {
            camera.release();
            camera = null;
        }
        if (orientationListener != null) {
            orientationListener.disable();
        }
        if (shutterSound != null) {
            shutterSound.release();
        }
    }

    /**
     * Plays the click only when the notification stream volume is non-zero, so a silenced device
     * shoots quietly; any error is logged.
     */
    private void playShutterSound() {
        try {
            if (audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0) {
                shutterSound.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean autoFocus() {
        Log.d("CameraActivity", "autoFocus");
        return requestAutoFocus(autoFocusCallback);
    }

    /**
     * Keeps the largest-area size whose ratio equals the preview's exactly and, separately, the
     * largest within 0.01. It returns the bigger of the two, or null when no size is that close;
     * preSize must not be null. Example for a 1440x1080 preview: exact 3264x2448 (about 8.0M
     * pixels) loses to 4000x2992 (ratio 1.3369, about 12.0M).
     */
    public Camera.Size selectPictureSize(final Camera.Parameters params, Camera.Size preSize) {
        float preRatio = preSize.width * 1.0f / preSize.height;
        final List<Camera.Size> sizes = params.getSupportedPictureSizes();
        Camera.Size bigSize = null;
        Camera.Size bigBackupSize = null;

        for (int i = 0; i < sizes.size(); i++) {
            final Camera.Size size = sizes.get(i);
            Log.d("CameraActivity", "SupportedPictureSize" + i + " " + size.width + ","
                    + size.height + describeSize(size.width, size.height));
            float ratio = size.width * 1.0f / size.height;
            if (ratio == preRatio) {
                if (bigSize == null || size.width * size.height > bigSize.width * bigSize.height) {
                    bigSize = size;
                }
            } else if (Math.abs(ratio - preRatio) < 0.01F) {
                if (bigBackupSize == null
                        || size.width * size.height > bigBackupSize.width * bigBackupSize.height) {
                    bigBackupSize = size;
                }
            }
        }

        if (bigSize != null) {
            Log.d("CameraActivity", "Default Picture Size " + bigSize.width + "," + bigSize.height);
        } else {
            Log.d("CameraActivity", "Default Picture Size null");
        }

        if (bigBackupSize != null) {
            Log.d("CameraActivity", "Backup Picture Size " + bigBackupSize.width + ","
                    + bigBackupSize.height);
        } else {
            Log.d("CameraActivity", "Backup Picture Size null");
        }

        if (bigSize != null && bigBackupSize != null) {
            return bigSize.width * bigSize.height > bigBackupSize.width * bigBackupSize.height ? bigSize
                    : bigBackupSize;
        }

        if (bigSize != null) {
            return bigSize;
        } else {
            return bigBackupSize;
        }
    }

    public Camera.Size selectPreviewSize(final Camera.Parameters params) {
        final List<Camera.Size> previewSizes = params.getSupportedPreviewSizes();

        for (Camera.Size size : previewSizes) {
            Log.d("getOptimalPreviewSize", "---" + describeSize(size.width, size.height));
        }

        // The preview is aimed at 4:3, and selectPictureSize then matches the picture size to
        // whatever ratio is chosen here.
        return chooseOptimalSize(previewSizes, 4.0f / 3);
    }

    /**
     * This callback receives every autoFocus result, including the pass configureAndStartPreview
     * starts, so set it before opening the camera to get that first result.
     */
    public void setAutoFocusCallback(Camera.AutoFocusCallback autoFocusCallback) {
        this.autoFocusCallback = autoFocusCallback;
    }

    /**
     * Applies only when cameraId names a back camera and a camera is open; front cameras ignore
     * the request. On one specific model, auto or on flash also starts an autofocus pass.
     * Exceptions, such as a mode rejected by setParameters, are logged.
     */
    public void setFlashMode(String mode) {
        try {
            CameraInfo info = new CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            if (info.facing == CameraInfo.CAMERA_FACING_BACK) {
                if (this.camera != null) {
                    final Camera.Parameters params = this.camera.getParameters();
                    params.setFlashMode(mode);
                    this.camera.setParameters(params);
                    if(Build.MODEL.equals("SM-G9006V")) {
                        if(Parameters.FLASH_MODE_AUTO.equals(mode) || Parameters.FLASH_MODE_ON.equals(mode)) {
                            autoFocus();
                        }
                    }
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    public void setCameraListener(CameraListener listener) {
        this.listener = listener;
    }

    /**
     * Degrees for setDisplayOrientation so the preview looks upright at the current screen
     * rotation; front cameras use a mirrored formula. Example at screen rotation 0: back sensor 90
     * gives (90-0+360)%360=90, and front sensor 270 gives (360-270)%360=90.
     */
    private final int getDisplayOrientation() {

        final Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);

        final int degree = getScreenRotationDegrees();

        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degree) % 360) % 360;
        } else {
            return (info.orientation - degree + 360) % 360;
        }
    }

    /**
     * Casts the context to Activity; a value outside the four Surface constants falls back to 0.
     */
    private final int getScreenRotationDegrees() {
        final int rotation = ((Activity) context).getWindowManager().getDefaultDisplay()
                .getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
                return 0;
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
        }
        return 0;
    }

    /**
     * Expects outWidth and outHeight from a bounds-only decode and prepares options for the full
     * decode. inSampleSize is the larger of the rounded height and width ratios to the limits:
     * 4000x3000 against 1080x1080 gives round(2.78)=3 and round(3.70)=4, so 4. Rounding can leave
     * a side above its limit, as 1500 gives round(1.39)=1.
     */
    public static BitmapFactory.Options decodeOptions(BitmapFactory.Options options, int width,
                                                      int height) {
        if (options == null) {
            options = new BitmapFactory.Options();
        }

        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inDither = false;
        options.inPurgeable = true;
        options.inInputShareable = true;

        options.inSampleSize = 1;
        if (options.outHeight > height) {
            options.inSampleSize = Math.round(options.outHeight * 1.0f / height);
        }
        if (options.outWidth > width) {
            options.inSampleSize = Math.max(Math.round(options.outWidth * 1.0f / width),
                    options.inSampleSize);
        }
        return options;
    }

    /**
     * Runs three passes, each keeping the tallest size: ratio within 0.01 of the target, then
     * within 0.1, then any ratio. With target 4/3, 1280x960 wins over 1920x1080 though shorter,
     * because 1.78 fails both ratio passes. A null list yields null.
     */
    private Camera.Size chooseOptimalSize(final List<Camera.Size> sizes, double TARGET_RATIO) {
        if(sizes == null) {
            return null;
        }
        Camera.Size result = null;
        double ratio;

        int maxPixelBig = 0;
        for (final Camera.Size size : sizes) {
            ratio = size.width * 1.0 / size.height;
            if (Math.abs(ratio - TARGET_RATIO) <= 0.01 && size.height > maxPixelBig) {
                maxPixelBig = size.height;
                result = size;
            }
        }
        if (result == null) {
            maxPixelBig = 0;
            for (final Camera.Size size : sizes) {
                ratio = size.width * 1.0 / size.height;
                if (Math.abs(ratio - TARGET_RATIO) <= 0.1 && size.height > maxPixelBig) {
                    maxPixelBig = size.height;
                    result = size;
                }
            }
        }
        if (result == null) {
            maxPixelBig = 0;
            for (final Camera.Size size : sizes) {
                if (size.height > maxPixelBig) {
                    maxPixelBig = size.height;
                    result = size;
                }
            }
        }

        Log.d("getOptimalPreviewSize", result.width + " " + result.height);

        return result;
    }

    /**
     * Builds a log label from the size, a megapixel figure and the closest common ratio, taking
     * height over width as the ratio. For 1920x1080 the ratio is 0.5625, which matches 16:9, and
     * the figure is (207360/10000 + 0.5)/100 = (207 + 0.5)/100 = 2.075.
     */
    private String describeSize(int width, int height) {
        StringBuilder sb = new StringBuilder(width + " " + height);
        double ratio = height * 1.0 / width;
        float px = (float) ((width * height) / 10000 + 0.5) / 100.0f;
        sb.append("——");
        if ((Math.abs(ratio - 1) < 0.01)) {
            sb.append("(1:1) (" + px + "M) ");
            if (Math.abs(ratio - 1) != 0) {
                sb.append(" ~ Error ratio：" + Math.abs(ratio - 1));
            }
        } else if ((Math.abs(ratio - 0.8) < 0.01)) {
            sb.append("(5:4) (" + px + "M) ");
            if (Math.abs(ratio - 0.8) != 0) {
                sb.append(" ~ Error ratio：" + Math.abs(ratio - 0.8));
            }
        } else if ((Math.abs(ratio - 0.75) < 0.01)) {
            sb.append("(4:3) (" + px + "M) ");
            if (Math.abs(ratio - 0.75) != 0) {
                sb.append(" ~ Error ratio：" + Math.abs(ratio - 0.75));
            }
        } else if (Math.abs(ratio - (2 / 3.0)) < 0.01) {
            sb.append("(3:2) (" + px + "M) ");
            if (Math.abs(ratio - (2 / 3.0)) != 0) {
                sb.append(" ~ Error ratio：" + Math.abs(ratio - (2 / 3.0)));
            }
        } else if (Math.abs(ratio - (10 / 16.0)) < 0.01) {
            sb.append("(16:10) (" + px + "M) ");
            if (Math.abs(ratio - (10 / 16.0)) != 0) {
                sb.append(" ~ Error ratio：" + Math.abs(ratio - (10 / 16.0)));
            }
        } else if (Math.abs(ratio - 0.6) < 0.01) {
            sb.append("(5:3) (" + px + "M) ");
            if (Math.abs(ratio - 0.6) != 0) {
                sb.append(" ~ Error ratio：" + Math.abs(ratio - 0.6));
            }
        } else if (Math.abs(ratio - (9 / 16.0)) < 0.01) {
            sb.append("(16:9) (" + px + "M) ");
            if (Math.abs(ratio - (9 / 16.0)) != 0) {
                sb.append(" ~ Error ratio：" + Math.abs(ratio - (9 / 16.0)));
            }
        } else {
            sb.append("(unknown) (" + px + "M) ");
            sb.append(" - ratio：" + ratio);
        }
        return sb.toString();
    }

    /**
     * onPreviewStarted fires on every startPreview call, even when the preview was already
     * running; onPictureCaptured fires once pictureData holds the new JPEG.
     */
    interface CameraListener {
        public void onPreviewStarted();

        public void onPictureCaptured();
    }

    /**
     * Returns false without touching the disk when no capture is held. With zoom 1, the JPEG is
     * decoded down to about 1080 per side and cut to a square along its shorter edge at
     * cropViewOffset. It is then rotated by the degree read from a temp copy, mirrored for the
     * front camera and saved at quality 100. Otherwise the raw bytes are written. Either way the
     * file is registered with MediaStore and a media scan is requested.
     */
    public boolean savePhoto(String path, float cropViewOffset) {
        boolean success = true;
        Log.d("CameraManager", "savePhoto offset = " + cropViewOffset);
        if (pictureData == null || pictureData.length == 0) {
            success = false;
            return success;
        }

        final File file = new File(path);
        FileOutputStream fos = null;
        FileOutputStream tempFos = null;
        try {
            fos = new FileOutputStream(file);
            // The raw bytes also go to a temp file so the rotation degree and EXIF attributes can
            // be read from a path.
            String tempPath = MultiImageManager.getImagePath(System.currentTimeMillis());
            File temp = new File(tempPath);

            tempFos = new FileOutputStream(temp);
            tempFos.write(pictureData);

            if (zoom == 1) {

                BitmapFactory.Options o_s = new BitmapFactory.Options();
                o_s.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(pictureData, 0, pictureData.length, o_s);
                final BitmapFactory.Options o = decodeOptions(o_s, 1080, 1080);

                Bitmap source = BitmapFactory.decodeByteArray(pictureData, 0, pictureData.length, o);

                int degree = ImageUtil.readPictureDegree(tempPath);

                Log.d("CameraManager", "savePhoto degrees = " + degree);

                Matrix m = new Matrix();
                m.setRotate(degree);

                Bitmap b = source;

                if (o.outWidth >= o.outHeight) {
                    // cropViewOffset is in portrait screen pixels and is scaled to bitmap pixels.
                    // Example: a 1000x750 decode, screen width 1080 and offset 100 give
                    // (int)(100*750/1080+0.5)=69, so a 750x750 square starts at x=69. An offset
                    // that pushes the square past the edge makes createBitmap throw, and the outer
                    // catch returns false.
                    int offset = (int) ((cropViewOffset * o.outHeight / Variables.screenWidthForPortrait) + 0.5);
                    b = Bitmap.createBitmap(source, offset, 0,
                            o.outHeight, o.outHeight, m, true);
                } else {
                    int offset = (int) ((cropViewOffset * o.outWidth / Variables.screenWidthForPortrait) + 0.5);
                    b = Bitmap.createBitmap(source, 0, offset,
                            o.outWidth, o.outWidth, m, true);
                }

                if (frontFacing) {
                    b = ImageUtil.flipHorizontal(b);
                }

                b.compress(Bitmap.CompressFormat.JPEG, 100, fos);

                copyExif(temp.getAbsolutePath(), file.getAbsolutePath());

                ExifInterface exif = new ExifInterface(file.getAbsolutePath());
                // The pixels are already rotated, so the orientation copied from the original is
                // reset to normal to keep viewers from rotating the image again.
                exif.setAttribute(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL + "");
                exif.saveAttributes();
            } else {
                fos.write(pictureData);
            }

            final ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, path);
            values.put(MediaStore.Images.Media.DESCRIPTION, "Image from renren_android");
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis());

            try {
                context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        values);
            } catch (final IllegalArgumentException e) {
                // The photo is already saved; a MediaProvider that refuses a path (_data) does not fail the save.
                e.printStackTrace();
            }
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(file)));

            // The photo is already saved, so a failure here does not fail the save
            try {
                Methods.deleteFile(temp);
            } catch (final Exception e) {
                e.printStackTrace();
            } catch (final OutOfMemoryError oome) {
                oome.printStackTrace();
            }
        } catch (final Exception e) {
            e.printStackTrace();
            success = false;
        } catch (final OutOfMemoryError oome) {
            oome.printStackTrace();
            success = false;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
                if (tempFos != null) {
                    tempFos.close();
                }
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }

        return success;
    }


    /**
     * Returns without changes below the API level CameraUtil checks, with no open camera, or when
     * the camera supports no focus areas.
     */
    public void focusOnTouch(MotionEvent event) {

        if (!CameraUtil.isFaceDetectionSupported()) {
            return;
        }

        if (camera != null) {

            final Camera.Parameters params = camera.getParameters();
            if (params.getMaxNumFocusAreas() == 0) {
                return;
            }
            final int focusAreaSize = 300;

            // Map screen coordinates into the camera's -1000..1000 area space, rotated for portrait
            int y = (int) (event.getRawX() * 2000 / this.context.getResources().getDisplayMetrics().widthPixels - 1000);
            // Example on a 1080x1920 screen: a touch at raw (540, 480) gives
            // y=540*2000/1080-1000=0 and x=480*2000/1920-1000=-500. After y is negated, the
            // 300-wide square spans (-650,-150) to (-350,150). Near an edge the square extends
            // past ±1000; if setParameters rejects it, the exception is only logged.
            int x = (int) (event.getRawY() * 2000 / this.context.getResources().getDisplayMetrics().heightPixels - 1000);

            y = -y;

            Log.d("CameraActivity", "FocusAreas x:" + x + ",y:" + y);

            int centerX = x;
            int centerY = y;

            int left = centerX - focusAreaSize / 2;
            int top = centerY - focusAreaSize / 2;
            int right = left + focusAreaSize;
            int bottom = top + focusAreaSize;

            final Rect areaRect = new Rect(left, top, right, bottom);

            // With a single area, the weight of 1000, the top of the allowed range, simply marks
            // it as the one to use for both focus and metering.
            Camera.Area area = new Camera.Area(areaRect, 1000);
            List<Camera.Area> areaList = new ArrayList<Camera.Area>();
            areaList.add(area);

            params.setFocusAreas(areaList);
            params.setMeteringAreas(areaList);

            Rect focusRect = params.getFocusAreas().get(0).rect;
            Rect meteringRect = params.getMeteringAreas().get(0).rect;
            Log.d("CameraActivity", "FocusAreas " + focusRect.left + "," + focusRect.top + "," + focusRect.right
                    + "," + focusRect.bottom);
            Log.d("CameraActivity", "MeteringAreas " + meteringRect.left + "," + meteringRect.top + "," + meteringRect.right
                    + "," + meteringRect.bottom);

            try {
                camera.setParameters(params);
            } catch (RuntimeException ex) {
                ex.printStackTrace();
            }
        }
    }

}

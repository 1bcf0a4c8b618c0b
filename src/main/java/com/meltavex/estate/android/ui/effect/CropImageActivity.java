/*
 * Lets the user frame part of an image, passed in by URI, and returns the cropped JPEG's file URI
 * as the activity result. startCrop puts the URI and the shape flags into the intent, and onCreate
 * reads them and wires up the views. The first window-focus callback comes after the preview has
 * been laid out, and it decodes the bitmap, sizes the crop frame and hands the bitmap to the
 * ScaleImageView. Commit asks the view to write the crop, outputWidth pixels wide, into the image
 * cache directory; on success the activity finishes with RESULT_OK. Cancel finishes with
 * RESULT_CANCELED.
 */
package com.meltavex.estate.android.ui.effect;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.utils.Variables;
import com.meltavex.estate.android.widget.gallery.MultiImageManager;
import com.meltavex.estate.android.widget.img.ImageUtil;

import java.io.File;

public class CropImageActivity extends BaseActivity {

    private ScaleImageView previewView;

    private Bitmap sourceBitmap;

    private View cancelButton;
    private View commitButton;

    private Uri imageUri;
    // 输出图片大小，这里先写死，
    private int outputWidth = 640;
    private int outputHeight = 640;

    // 默认是矩形
    private boolean isCircle;
    /**
     * This is checked before isCircle in onWindowFocusChanged, so a square frame wins if both
     * intent flags are set.
     */
    private boolean isSquareRect;
    private ImageView circleView;


    /**
     * 是否已经为初始化图片裁剪等操作
     */
    private boolean initialized = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v5_10_crop_image_fragment);
        readIntent(getIntent());
        // readIntent may already have called finish() because the URI was missing; stop before
        // looking up views.
        if (isFinishing()) {
            return;
        }
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // This runs once, on the first focus change, because the preview's getWidth/getHeight are
        // zero before layout and every frame size below depends on them.
        if(!initialized){
            loadBitmap(imageUri);
            initialized = true;
            if(isSquareRect){
                // The frame is a square one pixel smaller than the view's shorter side.
                int len = Math.min(previewView.getWidth() - 1, previewView.getHeight() - 1);
                previewView.setRect(len, len);
            }else if(isCircle){
                int len = Math.min(previewView.getWidth() - 1, previewView.getHeight() - 1);
                previewView.setCircle(len);
            } else {
                int cropWidth, cropHeight;
                // Fits the outputWidth:outputHeight ratio inside the view by cross-multiplying.
                // For a 1080x1600 view and 640x480 output, 640*1600 > 480*1080, so the frame is
                // 1080 wide and 1080*480/640 = 810 high, then passed as 1079x809.
                if (outputWidth * previewView.getHeight() > outputHeight * previewView.getWidth()) {
                    cropWidth = previewView.getWidth();
                    cropHeight = previewView.getWidth() * outputHeight / outputWidth;
                } else {
                    cropHeight = previewView.getHeight();
                    cropWidth = previewView.getHeight() * outputWidth / outputHeight;
                }
                previewView.setRect(cropWidth - 1, cropHeight - 1);
                Methods.showToast(R.string.v5_10_crop_image_warming, false);
            }
            // setImageBitmap runs fitToView, which reads the crop size just set to compute its
            // minimum zoom, so the frame has to be set before the bitmap.
            previewView.setImageBitmap(sourceBitmap);
            initialized = true;
        }
    }

    private void readIntent(Intent intent) {
        // The keys match those written by startCrop.
        imageUri = (Uri) intent.getParcelableExtra("extra_image_uri");
        isSquareRect = intent.getBooleanExtra("is_square_rect", false);
        isCircle = intent.getBooleanExtra("is_circle", false);
        // Without an image there is nothing to crop: onCreate sees isFinishing and skips initViews.
        if (imageUri == null) {
            finish();
        }
    }

    private void initViews() {
        previewView = (ScaleImageView) findViewById(R.id.crop_preview);
        circleView = (ImageView) findViewById(R.id.crop_circle);
        View coverView1 = findViewById(R.id.cover_view1);
        View coverView2 = findViewById(R.id.cover_view2);

        circleView = (ImageView) findViewById(R.id.crop_circle);
        circleView.getLayoutParams().height = Variables.screenWidthForPortrait;
        circleView.requestLayout();

        if(isSquareRect){
            circleView.setVisibility(View.GONE);
            coverView1.setVisibility(View.GONE);
            coverView2.setVisibility(View.GONE);
        }

        cancelButton = findViewById(R.id.crop_cancel);
        cancelButton.setOnClickListener(clickListener);
        commitButton = findViewById(R.id.crop_commit);
        commitButton.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.crop_cancel:
                    Intent data = new Intent();
                    setResult(RESULT_CANCELED, data);
                    finish();
                    break;
                case R.id.crop_commit:
                    cropAndReturn();
                    break;
                default:
            }
        }
    };

    private void cropAndReturn() {
        // 存到缓存目录中，然后返回路径
        String path = MultiImageManager.getImageCacheDir() + "crop_"
                + System.currentTimeMillis() + ".jpg";

        // saveCroppedImage returns false while a finger is still down, when no frame mode is set,
        // or when cropping or saving fails. In that case the activity stays open so the user can
        // press commit again.
        if (previewView.saveCroppedImage(path, outputWidth)) {
            Intent data = new Intent();
            data.putExtra("extra_image_uri", Uri.fromFile(new File(path)));
            setResult(RESULT_OK, data);
            finish();
        }
    }

    private void loadBitmap(Uri imageUri) {
        // Requests a collection before decoding a possibly large image. The loop allows a second
        // decode when the first throws OutOfMemoryError or yields null.
        System.gc();
        for (int i = 0; i < 2; ++i) {// 尝试两次，有可能内存不足
            try {
                sourceBitmap = ImageUtil.decodeFromFile(imageUri.getPath()
                        , 100, false);
                if (sourceBitmap == null) {
                    Methods.showToast("CropImageActivity:: decode from file failed, "
                            + "bitmap is null", false);
                    Log.i("CropImageActivity", "decode from file failed, bitmap is null");
                    continue;
                }
                sourceBitmap = ImageUtil.processExifTransform(imageUri.getPath(), sourceBitmap);
                // A null from processExifTransform ends loading at once, without the retry used
                // for a failed decode.
                if (sourceBitmap == null) {
                    Methods.showToast("CropImageActivity:: processExifTransform failed, "
                            + "bitmap is null", false);
                    Log.i("CropImageActivity", "processExifTransform failed, bitmap is null");
                    return;
                }

                //如果是矩形，判断横图还是竖图
                if(!isSquareRect){
                    if(sourceBitmap.getWidth() > sourceBitmap.getHeight()){
                        outputWidth = 640;
                        outputHeight = 480;
                    }else{
                        outputWidth = 480;
                        outputHeight = 640;
                    }
                }
                return;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts the crop screen for a result. The caller gets the cropped file's URI under
     * "extra_image_uri" in onActivityResult with the same requestCode.
     */
    public static void startCrop(Activity activity, Uri imageUri, boolean squareRect,
                          boolean isCircle, int requestCode) {

        Intent intent=new Intent(activity, CropImageActivity.class);
        intent.putExtra("extra_image_uri", imageUri);
        intent.putExtra("is_square_rect", squareRect);
        intent.putExtra("is_circle", isCircle);
        activity.startActivityForResult(intent, requestCode);
    }
}

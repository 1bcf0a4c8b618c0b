package com.meltavex.estate.uikit.common.ui.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.meltavex.estate.uikit.common.util.media.BitmapDecoder;
import com.meltavex.estate.uikit.common.util.media.ImageUtil;

/** The picture in an image, video or location bubble, on the bubble's background. */
public class MsgThumbImageView extends AppCompatImageView {
    public MsgThumbImageView(Context context) {
        super(context);
    }

    public MsgThumbImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the file at path (turned upright); the placeholder when it can't be read. */
    public void loadAsPath(boolean original, String path, String tag, int width, int height, int placeholderResId) {
        setTag(tag);
        Bitmap bitmap = original ? BitmapDecoder.decodeForDisplay(path, false) : BitmapDecoder.decodeSampled(path);
        if (bitmap == null) {
            setImageResource(placeholderResId);
            return;
        }
        setImageBitmap(ImageUtil.prepareBitmap(path, bitmap));
    }

    public void loadAsResource(int resId, int backgroundResId) {
        setImageResource(resId);
        setBackgroundResource(backgroundResId);
    }
}

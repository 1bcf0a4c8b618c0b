package com.meltavex.estate.android.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.meltavex.estate.android.R;

/**
 * Glide loaders that put a URL's image into an ImageView. Every variant passes
 * R.drawable.default_image into its options, and the placeholder variants also pass the caller's
 * resource id.
 */
public class GlideUtil {

    public static void loadImageWithPlaceholder(Context context, int placeholderId, String url, ImageView imageView) {
        RequestOptions requestOptions = new RequestOptions()
                .k(R.drawable.default_image)
                .d0(placeholderId);
        // Glide.with ties the request to the lifecycle of the given context. With an Activity
        // context, the load is cancelled when that Activity is destroyed.
        Glide.with(context)
                .a(requestOptions)
                .o()
                .load(url).into(imageView);
    }

    public static void loadImage(Context context, String url, ImageView imageView) {
        RequestOptions requestOptions = new RequestOptions()
                .k(R.drawable.default_image);
        Glide.with(context)
                .a(requestOptions)
                .o()
                .load(url).into(imageView);
    }

    public static void loadCroppedImageWithPlaceholder(Context context, int placeholderId, String url, ImageView imageView) {
        RequestOptions requestOptions = new RequestOptions()
                .k(R.drawable.default_image)
                .d0(placeholderId)
                .l()
                .i();
        Glide.with(context)
                .a(requestOptions)
                .load(url)
                .into(imageView);
    }

    public static void loadCroppedImage(Context context, String url, ImageView imageView) {
        RequestOptions requestOptions = new RequestOptions()
                .k(R.drawable.default_image)
                .l()
                .i();
        Glide.with(context)
                .a(requestOptions)
                .load(url)
                .into(imageView);
    }

    /**
     * frame(0) picks the video frame at time 0 when the URL points to a video.
     */
    public static void loadCroppedImageFromFrame(Context context, String url, ImageView imageView) {
        RequestOptions requestOptions = new RequestOptions()
                .k(R.drawable.default_image)
                .frame(0)
                .l()
                .i();
        Glide.with(context)
                .a(requestOptions)
                .load(url)
                .into(imageView);
    }
}

/*
 * Loads images from URLs into ImageViews with Glide, and every method shows
 * R.drawable.default_image when the load fails. The first three decode to a bitmap and differ only
 * in placeholder and size limit. The cropped and video variants center-crop the result and keep it
 * static, and the GIF variants decode as animated GIFs.
 */
package com.meltavex.estate.android.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.meltavex.estate.android.R;

public class GlideUtil {

    /**
     * The placeholder resource is shown while the image loads.
     */
    public static void loadImageWithPlaceholder(Context context, int placeholderId, String url, ImageView imageView) {
        RequestOptions requestOptions = new RequestOptions()
                .error(R.drawable.default_image)
                .placeholder(placeholderId);
        // applyDefaultRequestOptions updates the default options of the RequestManager that
        // Glide.with(context) returns. They apply to this load and are also the starting point for
        // later loads from that manager.
        Glide.with(context)
                .applyDefaultRequestOptions(requestOptions)
                .asBitmap()
                .load(url).into(imageView);
    }

    /**
     * Same bitmap load as loadImageWithPlaceholder, with no placeholder.
     */
    public static void loadImage(Context context, String url, ImageView imageView) {
        RequestOptions requestOptions = new RequestOptions()
                .error(R.drawable.default_image);
        Glide.with(context)
                .applyDefaultRequestOptions(requestOptions)
                .asBitmap()
                .load(url).into(imageView);
    }

    /**
     * Loads the image at no more than size x size pixels.
     */
    public static void loadImage(Context context, int size, String url, ImageView imageView) {
        RequestOptions requestOptions = new RequestOptions()
                .error(R.drawable.default_image)
                .override(size);
        Glide.with(context)
                .applyDefaultRequestOptions(requestOptions)
                .asBitmap()
                .load(url).into(imageView);
    }

    /**
     * centerCrop scales the image to fill the view and cuts off the overflow; dontAnimate keeps
     * the result static even when the URL is an animated image.
     */
    public static void loadCroppedImageWithPlaceholder(Context context, int placeholderId, String url, ImageView imageView) {
        RequestOptions requestOptions = new RequestOptions()
                .error(R.drawable.default_image)
                .placeholder(placeholderId)
                .centerCrop()
                .dontAnimate();
        Glide.with(context)
                .applyDefaultRequestOptions(requestOptions)
                .load(url)
                .into(imageView);
    }

    /**
     * Same as loadCroppedImageWithPlaceholder without a placeholder.
     */
    public static void loadCroppedImage(Context context, String url, ImageView imageView) {
        RequestOptions requestOptions = new RequestOptions()
                .error(R.drawable.default_image)
                .centerCrop()
                .dontAnimate();
        Glide.with(context)
                .applyDefaultRequestOptions(requestOptions)
                .load(url)
                .into(imageView);
    }

    /**
     * frame(0) asks Glide for the video frame at time 0 microseconds, so the thumbnail is the
     * first frame, cropped like the other cropped loads.
     */
    public static void loadVideoThumbnail(Context context, String url, ImageView imageView) {
        RequestOptions requestOptions = new RequestOptions()
                .error(R.drawable.default_image)
                .frame(0)
                .centerCrop()
                .dontAnimate();
        Glide.with(context)
                .applyDefaultRequestOptions(requestOptions)
                .load(url)
                .into(imageView);
    }

    /**
     * Plays an animated GIF; a failed load shows the default image.
     */
    public static void loadGif(Context context, String url, ImageView imageView) {
        RequestOptions requestOptions = new RequestOptions()
                .error(R.drawable.default_image);
        // Unlike the bitmap loads, the options go through apply on this request only, leaving the
        // RequestManager defaults unchanged.
        Glide.with(context)
                .asGif()
                .load(url)
                .apply(requestOptions)
                .into(imageView);
    }

    /**
     * Plays an animated GIF at no more than size x size pixels; a failed load shows the default image.
     */
    public static void loadGif(Context context, int size, String url, ImageView imageView) {
        RequestOptions requestOptions = new RequestOptions()
                .error(R.drawable.default_image)
                .override(size);
        Glide.with(context)
                .asGif()
                .load(url)
                .apply(requestOptions)
                .into(imageView);
    }
}

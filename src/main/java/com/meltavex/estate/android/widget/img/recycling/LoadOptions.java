package com.meltavex.estate.android.widget.img.recycling;

import android.content.Context;
import android.text.TextUtils;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.widget.img.ImageLoaderUtils;

public class LoadOptions {

    /**
     * Stub image is the image to be displayed during image are being loaded
     * from the internet or from disk<br />
     * resource identifier of image
     */
    public int stubImage = 0;
    /**
     * resource identifier of image, used to be displayed when the image loading
     * fails<br />
     */
    public int imageOnFail = 0;

    /**
     * the decoded image will be cropped based on the option
     */
    public ImageLoaderUtils.CropType cropType = ImageLoaderUtils.CropType.CROP_NOTHING;

    public boolean syncFlag = false;

    /**
     * the decoded image will be saved to the physical memory the default is
     * "true"
     */
    public boolean createMemory = true;

    public boolean isProcessTransfer = false;

    /**
     * 是否需要请求WebP格式
     */
    private boolean requestWebp = false;

    /**
     * 为NO时，download时马上显示默认，download完后马上显示下载图片。 为YES时，download完成先取删默认图片，渐显下载图片。
     */
    public boolean animationForAsync = false;

    /**
     * 目标大小字符串，宽高均为0时表示高清
     */
    public String sizeString = ImageLoaderUtils.getScreenSizeString();

    // set default options
    public LoadOptions() {

    }

    /**
     * Each call returns a new instance, so callers may change it freely.
     */
    public static LoadOptions defaultOption() {
        return new LoadOptions();
    }

    public boolean getRequestWebp() {
        return requestWebp;
    }

    /**
     * call this method, width will be restored to zero and height will be
     * restored to zero
     */
    public LoadOptions highQuality() {
        sizeString = ImageLoaderUtils.formatSize(0, 0);
        return this;
    }

    /**
     * if width equals to zero and height equals to zero, return true
     */
    public boolean isHighQuality() {
        // False when sizeString is empty. True only when it equals what formatSize gives for 0 by
        // 0.
        return !TextUtils.isEmpty(sizeString) && sizeString
                .equals(ImageLoaderUtils.formatSize(0, 0));
    }

    /**
     * generate parameter string
     */
    public String parameterKeyString() {
        // Joins sizeString, cropType and createMemory with "*". stubImage, imageOnFail,
        // requestWebp and the other flags do not change the key.
        StringBuilder stringBuilder = new StringBuilder(sizeString);
        stringBuilder.append("*").append(cropType).append("*")
                .append(createMemory);
        return stringBuilder.toString();
    }

    public LoadOptions setRequestWebp(boolean requestWebp) {
        // Stored as true only when requested and Wi-Fi is not connected at call time. Later
        // network changes do not update it.
        this.requestWebp = requestWebp && !Methods.isWifiConnected(EstateApplication.getContext());
        return this;
    }

    /**
     * set image size. If the image only displayed in a size;
     */

    public LoadOptions setSize(int width, int height) {
        sizeString = ImageLoaderUtils.formatSize(width, height);
        return this;
    }


    /**
     * clone an options based on the selected option
     */
    public LoadOptions(LoadOptions option) {
        // Copies every field except resContext, which stays null in the copy. sizeString is taken
        // as is, not recomputed from the screen.
        this.stubImage = option.stubImage;
        this.imageOnFail = option.imageOnFail;
        this.sizeString = option.sizeString;
        this.cropType = option.cropType;
        this.syncFlag = option.syncFlag;
        this.createMemory = option.createMemory;
        this.requestWebp = option.requestWebp;
        this.isProcessTransfer = option.isProcessTransfer;
        this.animationForAsync = option.animationForAsync;
    }

    public Context resContext;
}

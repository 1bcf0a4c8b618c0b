package com.meltavex.estate.android.widget.img.recycling.multiimage;

/**
 * One image of a multi-image request. The no-argument constructor leaves tinyUrl and options null.
 */
public class MultiImageRequestModel {

    public String tinyUrl;
    public MultiLoadOptions options;

    public MultiImageRequestModel(String url, final MultiLoadOptions options) {
        this.tinyUrl = url;
        this.options = options;
    }

    public MultiImageRequestModel() {
    }
}

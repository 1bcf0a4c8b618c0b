package com.meltavex.estate.android.widget.img.recycling.multiimage;

/**
 * One image of a multi-image request. The no-argument constructor leaves url and options null.
 */
public class MultiImageRequestModel {

    public String url;
    public MultiLoadOptions options;

    public MultiImageRequestModel(String url, final MultiLoadOptions options) {
        this.url = url;
        this.options = options;
    }

    public MultiImageRequestModel() {
    }
}

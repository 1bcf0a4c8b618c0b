package com.meltavex.estate.android.widget.img;

import android.os.AsyncTask;

import com.meltavex.estate.android.widget.img.recycling.ImageLoadingListener;
import com.meltavex.estate.android.widget.img.recycling.LoadOptions;
import com.meltavex.estate.android.widget.img.recycling.view.AutoAttachRecyclingImageView;

import java.util.ArrayList;

final class ReducableImageUtil$5 extends AsyncTask<Object, Object, Object> {
    AutoAttachRecyclingImageView imageView;
    ArrayList whiteList;
    String url;
    LoadOptions options;
    ImageLoadingListener listener;

    @Override
    protected Object doInBackground(Object... objArr) {
        return null;
    }

    @Override
    protected void onPostExecute(Object obj) {
        super.onPostExecute(obj);
        // doInBackground does nothing, and the load runs here on the main thread. The measured
        // width is read at this point; a width of 0 leaves the URL unreduced.
        this.imageView.loadImage(ReducableImageUtil.reduceImageUrl(this.whiteList, this.url, this.imageView.getMeasuredWidth()), this.options, this.listener);
    }
}

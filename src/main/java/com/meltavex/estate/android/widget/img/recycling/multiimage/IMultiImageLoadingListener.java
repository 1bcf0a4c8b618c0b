/*
 * Callbacks of a multi-image load. Two display methods hand over the target view and options so
 * the listener puts a bitmap or fail image on it. Three lifecycle methods report the start,
 * failure and cancellation of the picture named by its gsid.
 */
package com.meltavex.estate.android.widget.img.recycling.multiimage;

import android.graphics.Bitmap;

import com.meltavex.estate.android.widget.img.recycling.FailReason;
import com.meltavex.estate.android.widget.img.recycling.LoadOptions;
import com.meltavex.estate.android.widget.img.recycling.view.RecyclingImageView;

public interface IMultiImageLoadingListener {
    //当图片加载成功后自动调用的方法
    void showLoadedImage(RecyclingImageView view, Bitmap bitmap,LoadOptions options);

    //加载开始的时候会调用这个函数，可以在这里设置成默认的加载图片
    void onLoadingStarted(String pictureGsid, LoadOptions options);

    //当加载失败的时候会调用这个函数，在这里您可以设置加载失败之后的图片
    void onLoadingFailed(String pictureGsid, RecyclingImageView view, LoadOptions options, FailReason failReason);

    //由于任务取消等等原因没有加载成功
    void onLoadingCancelled(String pictureGsid, RecyclingImageView view, LoadOptions options);

    //目前并没有捕捉到哪里出了问题，但是最后没有成功的加载
    void showFailImage(RecyclingImageView view, LoadOptions options);
}

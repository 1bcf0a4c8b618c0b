/*
 * Shows, for one view, the first image that can be obtained from an ordered list of URIs.
 * loadImages first scans the memory cache for every non-empty URI and completes synchronously on
 * the first hit. Otherwise a loader instance walks the list through
 * RecyclingImageLoader.loadImage, each failure callback starting the next URI; after the last,
 * only the first HTTP or HTTPS URI is tried again with the original options, and that attempt's
 * result is final. The index, result drawable and fail reason live in the instance and are shared
 * by the nested listeners.
 */
package com.meltavex.estate.android.widget.img.recycling;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;

import com.meltavex.estate.android.widget.img.recycling.FailReason.FailType;
import com.meltavex.estate.android.widget.img.recycling.RecyclingUtils.Scheme;
import com.meltavex.estate.android.widget.img.recycling.drawable.RecyclingBitmapDrawable;
import com.meltavex.estate.android.widget.img.recycling.view.RecyclingImageView;

public class RecyclingMultiImageLoader {
	private String[] uris;
	private RecyclingImageView imageView;
	private LoadOptions options;
	private ImageLoadingListener listener;
	/**
	 * Starts at -1 because loadNext increments before reading: with two URIs it loads indexes 0
	 * and 1, then reaches 2 and falls back.
	 */
	private int index=-1;
	private Drawable drawable=null;
	private FailReason failReason;
	private String loadedUri;
	private boolean loadedSyncFlag;
	private Handler handler=null;
	
	private RecyclingMultiImageLoader(){
		
	}
	
	private void notifyResult(){
		if(drawable!=null){
			listener.onLoadingComplete(loadedUri, imageView, options, drawable,loadedSyncFlag);
		}else{
			// On failure the URI passed is null and failReason is whatever the fallback stored.
			listener.onLoadingFailed(null, imageView, options, failReason);
		}
	}
	
	public static void loadImages(RecyclingImageView imageView, String[] uris,LoadOptions options, ImageLoadingListener listener){
		if(uris==null||uris.length<=0)throw new IllegalArgumentException("bad parameter");
		if(options==null)options=new LoadOptions();
		if(listener==null)listener=RecyclingImageLoader.defaultListener;
		// Overwrites the key stored for this view before any lookup or load starts.
		RecyclingLoadImageEngine.setViewKey(imageView, "");
		RecyclingBitmapDrawable drawable;
		for(String uri:uris){
			if(TextUtils.isEmpty(uri))continue;
			// onLoadingStarted fires for every non-empty URI checked, including ones that miss the
			// cache.
			listener.onLoadingStarted(uri, imageView, options);
			drawable=RecyclingImageLoader.getValidCachedDrawable(RecyclingUtils.generateCacheKey(uri, options));
			if(drawable!=null){
				listener.onLoadingComplete(uri, imageView, options, drawable, true);
				return;
			}
		}
		RecyclingMultiImageLoader resource=new RecyclingMultiImageLoader();
		resource.handler=new Handler();
		resource.imageView=imageView;
		resource.uris=uris;
		resource.options=options;
		resource.listener=listener;
		resource.loadNext();
	}
	
	private void loadNext() {
		// Each attempt gets its own copy of the options, while the fallback passes the original
		// object.
		LoadOptions opts=new LoadOptions(options);
		index++;
		if(index<uris.length){
			String uri=uris[index];
			RecyclingImageLoader.loadImage(imageView, uri, opts, new ImageLoadingListener() {
				@Override
				public void onLoadingCancelled(String imageUri, RecyclingImageView view, LoadOptions options) {
					// Forwarding a cancellation does not call loadNext, so the chain stops here.
					listener.onLoadingCancelled(imageUri, view, options);
				}
				@Override
				public void onLoadingComplete(String imageUri, RecyclingImageView view, LoadOptions options,
						Drawable bitmap,
						boolean syncFlag) {
					loadedUri=imageUri;
					loadedSyncFlag=syncFlag;
					drawable=bitmap;
					notifyResult();
				}
				@Override
				public void onLoadingFailed(String imageUri, RecyclingImageView view, LoadOptions options, FailReason failReason) {
					// Per-URI failure reasons are discarded; only the fallback can set failReason.
					loadNext();
				}
				@Override
				public void onLoadingStarted(String imageUri, RecyclingImageView view, LoadOptions options) {
				}
				@Override
				public void onLoadingProgress(int percent,long size) {
					if(listener!=null)listener.onLoadingProgress(percent,size);
				}
			});
		}else{
			index=-1;
			loadRemoteFallback();
		}
	}
	private void loadRemoteFallback() {
		for(String uri:uris){
			Scheme scheme=RecyclingUtils.Scheme.ofUri(uri);
			// Only the first HTTP or HTTPS URI is tried; return stops the loop once that load
			// starts.
			if(scheme==Scheme.HTTP||scheme==Scheme.HTTPS){
				RecyclingImageLoader.loadImage(imageView, uri, options, new ImageLoadingListener() {
					@Override
					public void onLoadingCancelled(String imageUri, RecyclingImageView view, LoadOptions options) {
						listener.onLoadingCancelled(imageUri, view, options);
					}
					@Override
					public void onLoadingComplete(String imageUri, RecyclingImageView view, LoadOptions options,
							Drawable b,
							boolean syncFlag) {
						loadedUri=imageUri;
						loadedSyncFlag=syncFlag;
						drawable=b;
						notifyResult();
					}
					@Override
					public void onLoadingFailed(String imageUri, RecyclingImageView view, LoadOptions options, FailReason failReason) {
						RecyclingMultiImageLoader.this.failReason=failReason;
						notifyResult();
					}
					@Override
					public void onLoadingStarted(String imageUri, RecyclingImageView view, LoadOptions options) {
					}
					@Override
					public void onLoadingProgress(int percent,long size) {
						if(listener!=null)listener.onLoadingProgress(percent,size);	
					}
				});
				return;
			}
		}
		// Reached when no URI is remote, so the caller gets an UNKNOWN failure with no cause.
		failReason=new FailReason(FailType.UNKNOWN, null);
		notifyResult();
	}
}

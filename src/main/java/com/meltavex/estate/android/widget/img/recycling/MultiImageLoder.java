/*
 * Loads several images for one RecyclingImageView and merges them into one bitmap. loadImages
 * cleans the request models, builds a request key from their URLs, and stops early if the view
 * already shows that key or the memory cache holds the merged result. Otherwise it starts one
 * view-less RecyclingImageLoader.loadImage per model. A shared listener writes each result into
 * the slot of a Bitmap array given by the model's position. The callback that brings the shared
 * counter up to the request count calls combineAndDeliver, which composes the slots on a new
 * thread, posts the result to the cache and hands it to the listener.
 */
package com.meltavex.estate.android.widget.img.recycling;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.widget.img.recycling.drawable.RecyclingBitmapDrawable;
import com.meltavex.estate.android.widget.img.recycling.multiimage.BaseMultiImageListener;
import com.meltavex.estate.android.widget.img.recycling.multiimage.BitmapCombineFactory;
import com.meltavex.estate.android.widget.img.recycling.multiimage.BitmapCombineFactory.CombineStrategy;
import com.meltavex.estate.android.widget.img.recycling.multiimage.ICombineStrategy;
import com.meltavex.estate.android.widget.img.recycling.multiimage.IMultiImageLoadingListener;
import com.meltavex.estate.android.widget.img.recycling.multiimage.MultiImageRequestModel;
import com.meltavex.estate.android.widget.img.recycling.multiimage.MultiLoadOptions;
import com.meltavex.estate.android.widget.img.recycling.view.MultiAttachRoundedImageView;
import com.meltavex.estate.android.widget.img.recycling.view.RecyclingImageView;
import com.meltavex.estate.deprecate.debugtools.DebugManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 多图组合图片加载工具类
 */
public class MultiImageLoder {
	/** 默认监听器 */
	public static final IMultiImageLoadingListener defaultListener = new BaseMultiImageListener();

	/**
	 * 加载多图封装方法,封装了连续loadImage操作，以及合成缓存、事件派发等方法
	 *
	 * @param imageView
	 *            显示的imageView
	 * @param mMultiImageRequestModels
	 *            图片信息bean
	 * @param loadOptions
	 *            配置信息对象
	 * @param multiImageLoadingListener
	 *            监听回调
	 * @param combineStrategy
	 *            组合策略
	 * @return 提交图片加载的任务列表，可以使用该返回值对任务进行取消操作
	 */
	public static List<Future<?>> loadImages(
			final RecyclingImageView imageView,
			List<MultiImageRequestModel> mMultiImageRequestModels,
			LoadOptions loadOptions,
			IMultiImageLoadingListener multiImageLoadingListener,
			final CombineStrategy combineStrategy) {
		List<Future<?>> result = null;

		if (mMultiImageRequestModels == null) {
			throw new IllegalArgumentException(
					"mMultiImageRequestModels is illegal");
		}
		// A null options or listener falls back to the shared defaults, so the listener null
		// checks below never fail for calls made here.
		final LoadOptions options = loadOptions == null ? LoadOptions
				.defaultOption() : loadOptions;
		final IMultiImageLoadingListener listener = multiImageLoadingListener == null ? defaultListener
				: multiImageLoadingListener;

		// 判断是否在主线程中，非主线程在调试版中抛出异常
		if (options.createMemory && !Methods.isMainThread()) {
			// With createMemory set, a call off the main thread throws in a debug build; in a
			// release build it returns null and loads nothing.
			if (DebugManager.isDebugBuild()) {
				throw new RuntimeException("loadImage() must be called in UI thread");
			}
			return result;
		}

		// The view key is cleared before any early return, so a stale key from an earlier request
		// never survives this call.
		RecyclingLoadImageEngine.setViewKey(imageView, "");

		// 更新 viewKey

		// 解析mMultiImageRequestModels，取出有效的请求实体
		MultiImageRequestModel[] models = toValidModelArray(mMultiImageRequestModels);
		// models is null only when the list was empty on entry; a list holding only invalid
		// entries gives a zero-length array, and both cases take the failure branch below.
		int requesetCount = models == null ? 0 : models.length;

		if (requesetCount == 0) {
			//移除 viewkey
			RecyclingLoadImageEngine.removeViewKey(imageView);
			if (listener != null) {
				listener.showFailImage(imageView, options);
			}
			return result;
		}

		// For URLs "a" and "b" with NineRectangleGridStrategy the key is "a,b" followed by the
		// strategy's string form and "2"; with CrossStrategy and a single URL "a" it is just "a".
		final String requestKey = buildRequestKeyFromArray(models, combineStrategy);

		// 已经加载过了
		if (imageView != null && !RecyclingImageLoader.needsReload(imageView, requestKey)) {
			// needsReload returns false only when the view's current drawable is valid and carries
			// exactly requestKey as its URI, so the image on screen is reused.
			if (listener != null) {
				listener.showLoadedImage(
						imageView,
						((RecyclingBitmapDrawable) imageView.getDrawable()).getBitmap(),
						options);
			}

			return result;
		}
		// 获取合成图片的缓存key
		final String cacheKey = RecyclingUtils.generateCacheKey(requestKey, options);

		// 从缓存中查询，查询到即返回
		BitmapDrawable drawable = RecyclingImageLoader.getValidCachedDrawable(cacheKey);
		if (drawable != null) {
			if (listener != null) {
				listener.showLoadedImage(imageView, drawable.getBitmap(),
						options);
			}

			return result;
		}

		// 显示stub image
		if (imageView != null && options.stubImage > 0) {
			imageView.setImageResource(options, options.stubImage);
		}
		/**
		 * 更新 viewpkey 标记
		 */
		RecyclingLoadImageEngine.setViewKey(imageView, cacheKey);
		// The view key is set only after every early return, so it names the merged image that the
		// loads below will produce.
		final int requestCount = requesetCount;
		// bitmaps and count are shared by every callback of this request: each load fills only its
		// own slot, and the atomic counter decides which callback finishes last.
		final Bitmap[] bitmaps = new Bitmap[requestCount];
		final AtomicInteger count = new AtomicInteger(0);

		// 图片加载监听器
		ImageLoadingListener imp = new ImageLoadingListener() {
			@Override
			public void onLoadingProgress(int current, long total) {
			}

			@Override
			public void onLoadingStarted(String imageUri,
					RecyclingImageView view, LoadOptions imgOptions) {
				if (listener != null) {
					listener.onLoadingStarted(imageUri, imgOptions);
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri,
					RecyclingImageView view, LoadOptions imgOptions) {
				if (listener != null) {
					listener.onLoadingCancelled(imageUri, view, imgOptions);
				}
				fillFailureImage(bitmaps, imgOptions);
				// Success, failure and cancellation each add one to the counter, so the merge
				// starts exactly once, when the last of the requestCount loads ends in any way.
				if (count.incrementAndGet() == requestCount) {
					combineAndDeliver(listener, imageView, options, bitmaps, cacheKey, requestKey, combineStrategy);
				}
			}

			@Override
			public void onLoadingComplete(String imageUri,
					RecyclingImageView view, LoadOptions imgOptions,
					Drawable loadedDrawable, boolean cacheHited) {
				// Unlike the failure and cancel paths, a success is not forwarded to the
				// multi-image listener; it only fills the slot.
				fillLoadedBitmap(bitmaps, imgOptions, loadedDrawable);
				if (count.incrementAndGet() == requestCount) {
					combineAndDeliver(listener, imageView, options, bitmaps, cacheKey, requestKey, combineStrategy);
				}
			}

			@Override
			public void onLoadingFailed(String imageUri,
					RecyclingImageView view, LoadOptions imgOptions,
					FailReason failReason) {
				if (listener != null) {
					listener.onLoadingFailed(imageUri, imageView, imgOptions,
							failReason);
				}
				fillFailureImage(bitmaps, imgOptions);
				if (count.incrementAndGet() == requestCount) {
					combineAndDeliver(listener, imageView, options, bitmaps, cacheKey, requestKey, combineStrategy);
				}
			}
		};
		List<Future<?>> runnables = new ArrayList<Future<?>>(requestCount);
		for (int i = 0; i < requestCount; i++) {
			// 为任务按顺序赋顺序标号
			if (models[i].options == null) {
				// Each model gets its index as position, which is how callbacks find their slot;
				// this writes into the caller's model objects.
				models[i].options = new MultiLoadOptions(i);
			} else {
				models[i].options.position = i;
			}
			// A null view makes RecyclingImageLoader submit the load to its preload pool, and the
			// drawable comes back only through imp.
			Future<?> f = RecyclingImageLoader.loadImage(null, models[i].url, models[i].options,
					imp);
			runnables.add(f);
		}
		// 返回提交任务
		result = runnables;
		return result;

	}

	/**
	 * 填充bitmap数据，若无图片显示，则尝试填充失败占位图片
	 * 
	 * @param bitmaps
	 * @param imgOptions
	 */
	private static void fillFailureImage(Bitmap[] bitmaps, LoadOptions imgOptions) {
		// If the options are missing, not a MultiLoadOptions, or carry a position past the array,
		// the slot is left as it was.
		if (bitmaps == null) {
			return;
		}
		if (imgOptions == null) {
			return;
		}
		if (!(imgOptions instanceof MultiLoadOptions)) {
			return;
		}
		MultiLoadOptions simpleOptions = (MultiLoadOptions) imgOptions;
		int position = simpleOptions.position;
		if (position >= bitmaps.length) {
			return;
		}
		// 有失败占位图片
		if (simpleOptions.imageOnFail > 0) {
			// Without a resContext the fail image is decoded from the application context's
			// resources; with imageOnFail at zero or below the slot becomes null and is later
			// dropped by compactBitmaps.
			if (imgOptions.resContext == null) {
				bitmaps[position] = BitmapFactory.decodeResource(
						EstateApplication.getContext()
						.getResources(), imgOptions.imageOnFail);
			} else {
				bitmaps[position] = BitmapFactory.decodeResource(
						imgOptions.resContext.getResources(),
						imgOptions.imageOnFail);

			}
		} else {
			bitmaps[position] = null;
		}
	}

	/**
	 * 填充bitmap，若drawalbe非空，填充已经加载的位图
	 * 
	 * @param bitmaps
	 * @param imgOptions
	 * @param loadedDrawable
	 */
	private static void fillLoadedBitmap(Bitmap[] bitmaps, LoadOptions imgOptions,
			Drawable loadedDrawable) {
		if (bitmaps == null) {
			return;
		}
		if (imgOptions == null) {
			return;
		}
		if (!(imgOptions instanceof MultiLoadOptions)) {
			return;
		}
		MultiLoadOptions simpleOptions = (MultiLoadOptions) imgOptions;
		int position = simpleOptions.position;
		if (position >= bitmaps.length) {
			return;
		}
		// 加载成功
		if (loadedDrawable instanceof BitmapDrawable) {
			// Only a BitmapDrawable gives a bitmap; any other drawable, or null, clears the slot.
			bitmaps[position] = ((BitmapDrawable) loadedDrawable).getBitmap();
		} else {
			bitmaps[position] = null;
		}
	}


	/**
	 * 多图组合地址字符串策略
	 * 
	 * @param mMultiImageRequestModels
	 *            请求实体列表
	 * @param stragegy
	 *            组合策略
	 * @return
	 */
	private static String buildRequestKey(
			List<MultiImageRequestModel> mMultiImageRequestModels,
			CombineStrategy stragegy) {
		// Null entries add nothing to the URL list, but the suffix uses the full list size, so a
		// list of "a", null and "b" with NineRectangleGridStrategy gives "a,b" plus the strategy
		// and 3.
		String key = null;
		if (mMultiImageRequestModels == null || mMultiImageRequestModels.size() == 0) {

		} else {
			StringBuilder keyBuilder = new StringBuilder();
			for (MultiImageRequestModel model : mMultiImageRequestModels) {
				if (model != null) {
					keyBuilder.append("," + model.url);
				}
			}
			if (keyBuilder.length() > 0) {
				keyBuilder.deleteCharAt(0);
			}

			appendStrategySuffix(keyBuilder, mMultiImageRequestModels.size(),
					stragegy);
			key = keyBuilder.toString();
		}
		return key;
	}

	/**
	 * 不安全方法，仅供本类调用（使用copy的bean，策略和数组都不会空）
	 * 
	 * @param mMultiImageRequestModels
	 * @param stragegy
	 * @return
	 */
	private static String buildRequestKeyFromArray(
			MultiImageRequestModel[] mMultiImageRequestModels,
			CombineStrategy stragegy) {
		// Same key format as buildRequestKey, built from the array that toValidModelArray
		// produced.
		String key = null;
		if (mMultiImageRequestModels == null
				|| mMultiImageRequestModels.length == 0) {

		} else {
			StringBuilder keyBuilder = new StringBuilder();
			for (MultiImageRequestModel model : mMultiImageRequestModels) {
				if (model != null) {
					keyBuilder.append("," + model.url);
				}
			}
			if (keyBuilder.length() > 0) {
				keyBuilder.deleteCharAt(0);
			}

			appendStrategySuffix(keyBuilder, mMultiImageRequestModels.length,
					stragegy);
			key = keyBuilder.toString();
		}
		return key;
	}

	/**
	 * Only NineRectangleGridStrategy, or CrossStrategy with more than one request, adds the
	 * strategy and count to the key. With any other case two requests for the same URL list share
	 * one key.
	 */
	private static void appendStrategySuffix(StringBuilder keyBuilder,
			int requestCount, CombineStrategy stragegy) {
		if (stragegy == CombineStrategy.NineRectangleGridStrategy
				|| (stragegy == CombineStrategy.CrossStrategy && requestCount > 1)) {
			keyBuilder.append(stragegy);
			keyBuilder.append(requestCount);
		}
	}

	/**
	 * 判断是否所有图片已经加载完毕
	 * 
	 * @param count
	 * @param requestCount
	 * @return
	 */
	private static boolean isAllCompleted(AtomicInteger count, int requestCount) {
		// A null counter counts as not complete.
		boolean result = false;
		if (count == null) {
			return false;
		} else {
			result = count.get() == requestCount;
		}
		return result;
	}

	/**
	 * 对图片起新线程，进行合成缓存处理
	 *
	 * @param listener
	 * @param imageView
	 *            显示的imageView
	 * @param loadOptions
	 *            配信信息
	 * @param bitmaps
	 *            要合成的bitmap
	 * @param cacheKey
	 *            缓存key
	 * @param requestKey
	 *            请求图片key
	 * @param strategy
	 *            策略
	 */
	private static void combineAndDeliver(final IMultiImageLoadingListener listener,
			final RecyclingImageView imageView, final LoadOptions loadOptions, final Bitmap[] bitmaps,
			final String cacheKey,final String requestKey, final CombineStrategy strategy) {
		//在新线程中执行
		Thread loopThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// The view may have been given new models while the loads ran, so the key is
				// rebuilt from its current models. A mismatch reports a cancel for this request
				// and discards the bitmaps.
				if(imageView instanceof MultiAttachRoundedImageView){
					String requestKeyTemp = buildRequestKey(((MultiAttachRoundedImageView)imageView).getRequestModels(), strategy);
					if (requestKey == null || !requestKey.equals(requestKeyTemp)) {
						if (listener != null) {
							listener.onLoadingCancelled(requestKey,imageView, loadOptions);
						}
						return;
					}
				}

				// Failed slots without a fail image are null and are removed here, so the strategy
				// sees only real bitmaps.
				Bitmap[] squareBitmaps = compactBitmaps(bitmaps);
				if (squareBitmaps != null && squareBitmaps.length != 0) {
					final Bitmap bitmap;
					// The factory picks a layout from the number of surviving bitmaps and the
					// strategy; if it returns null, the listener gets neither a loaded nor a fail
					// callback.
					ICombineStrategy combineStrategy = BitmapCombineFactory
							.createStrategy(squareBitmaps.length, strategy);
					if (combineStrategy != null) {
						try {
							int measuredWidth = imageView.getMeasuredWidth();
							int measuredHeight = imageView.getMeasuredHeight();
							// A view that has not been laid out reports zero size; measure(0, 0)
							// runs an UNSPECIFIED pass so composeBitmap gets its measured size.
							if (measuredWidth == 0 || measuredHeight == 0) {
								imageView.measure(0, 0);
							}
							bitmap = combineStrategy.composeBitmap(imageView.getMeasuredWidth(),
									imageView.getMeasuredHeight(),
									squareBitmaps);
							if (bitmap != null) {
								// The cache insert is posted to the application handler, so the
								// memory cache is written from that handler's thread, not from
								// this worker.
								EstateApplication.getApplicationHandler().post(new Runnable() {

									@Override
									public void run() {
										RecyclingImageLoader.cacheDrawable(
												cacheKey,
												new RecyclingBitmapDrawable(
														imageView.getResources(),
														bitmap));
									}
								});

							}
							// The listener is called on this worker thread, even when
							// composeBitmap returned null.
							if (listener != null) {
								listener.showLoadedImage(imageView, bitmap,
										loadOptions);
							}
						} catch (Exception e) {
							// Any exception while measuring or composing becomes a fail image.
							if (listener != null) {
								listener.showFailImage(imageView, loadOptions);
							}
							e.printStackTrace();
						}
					}
				} else {
					// Reached when every slot was null.
					if (listener != null) {
						listener.showFailImage(imageView, loadOptions);
					}
				}
			}
		});
		loopThread.start();
	}

	/**
	 * 压缩bitmap数组成员，清理空bitmap
	 *
	 * @param bitmaps
	 * @return 若bitmaps无效则返回null
	 */
	private static Bitmap[] compactBitmaps(Bitmap[] bitmaps) {
		Bitmap[] result = null;
		// For [b0, null, b2] the first pass counts 2 and the second copies to [b0, b2], keeping
		// order; a null or empty input returns null.
		if (bitmaps != null && bitmaps.length > 0) {
			int l = bitmaps.length;
			int count = 0;
			for (int i = 0; i < l; i++) {
				if (bitmaps[i] != null) {
					count++;
				}
			}
			result = new Bitmap[count];
			int trueIndex = 0;
			for (int i = 0; i < l; i++) {
				// 防止结果数组越界
				if (trueIndex >= count) {
					break;
				}
				if (bitmaps[i] != null) {
					result[trueIndex] = bitmaps[i];
					trueIndex++;
				}
			}
		}
		return result;
	}

	/**
	 * 合法性判断并拷贝 mMultiImageRequestModels
	 *
	 * @param mMultiImageRequestModels
	 * @return
	 */
	private static MultiImageRequestModel[] toValidModelArray(
			List<MultiImageRequestModel> mMultiImageRequestModels) {
		// Invalid models (null or with an empty url) are removed from the caller's list through
		// its iterator, so a list of m("a"), null and m("") becomes just m("a") before it is
		// copied into an array of length 1.
		MultiImageRequestModel[] result = null;
		boolean isHasValidModel = mMultiImageRequestModels != null
				&& mMultiImageRequestModels.size() > 0;
		if (isHasValidModel) {
			// 去除非法请求实体
			Iterator<MultiImageRequestModel> iterator = mMultiImageRequestModels
					.iterator();
			while (iterator.hasNext()) {
				MultiImageRequestModel model = (MultiImageRequestModel) iterator
						.next();
				if (model == null || TextUtils.isEmpty(model.url)) {
					iterator.remove();
				}
			}

			int requesetCount = mMultiImageRequestModels.size();

			result = new MultiImageRequestModel[requesetCount];

			// 请求数组
			int index = 0;
			for (int i = 0; i < requesetCount; i++) {
				result[index] = mMultiImageRequestModels.get(i);
				index++;
			}

		}
		return result;
	}

}

/*
 * Process-wide singleton that loads images into RecyclingImageViews and owns an LRU memory cache
 * of RecyclingBitmapDrawables. loadImage checks the view's current drawable and then the cache. On
 * a miss it either decodes a local drawable at once, runs a RecyclingLoadImageEngine in place, or
 * submits it to one of two fixed pools: one for images shown in a view, one for preloads with no
 * view. Drawables are flagged as cached when they enter the LRU and unflagged when they leave it,
 * and isValid decides whether a cached or displayed drawable may be reused.
 */
package com.meltavex.estate.android.widget.img.recycling;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import androidx.collection.LruCache;

import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.widget.img.recycling.drawable.IRecyclingDrawable;
import com.meltavex.estate.android.widget.img.recycling.drawable.RecyclingBitmapDrawable;
import com.meltavex.estate.android.widget.img.recycling.view.RecyclingImageView;
import com.meltavex.estate.deprecate.debugtools.DebugManager;

import java.lang.ref.SoftReference;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Singleton for image loading and displaying at {@link RecyclingImageView}s
 */
public class RecyclingImageLoader {

	/**
	 * image loading日志
	 */
	public static final String TAG_LOADER = "IMAGE_LOADER";

	/** 可复用的Bitmap集合 */
	public static final HashSet<SoftReference<Bitmap>> reusableBitmaps = new HashSet<SoftReference<Bitmap>>();

	/** 默认监听器 */
	public static final ImageLoadingListener defaultListener = new BaseImageLoadingListener();

	/** 加载直接显示图片的线程池 */
	public static final ExecutorService loadExecutor = new ThreadPoolExecutor(
			3, 3, 60 * 1000, TimeUnit.MILLISECONDS,
			new LinkedBlockingDeque<Runnable>(),
			new ThreadFactory() {
				public Thread newThread(Runnable r) {
					Thread thread = new Thread(r);
					// Workers run one step below normal priority, so decoding yields to the UI
					// thread.
					thread.setPriority(Thread.NORM_PRIORITY - 1);
					return thread;
				}
			}, new ThreadPoolExecutor.DiscardOldestPolicy() {
				@Override
				public void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
					// Both pools use unbounded deques, so this handler, which drops the oldest
					// queued task, only runs once the executor has been shut down.
					super.rejectedExecution(r, e);
					Log.e("IMAGE_LOADER", "ImageLoader.executor rejectedExecution(), e:" + e);
				}
			});

	/** 预加载图片的线程池 */
	public static final ExecutorService prepareExecutor = new ThreadPoolExecutor(
			3, 3, 100L, TimeUnit.MILLISECONDS,
			new LinkedBlockingDeque<Runnable>(),
			new ThreadFactory() {
				public Thread newThread(Runnable r) {
					Thread thread = new Thread(r);
					thread.setPriority(Thread.NORM_PRIORITY - 1);
					return thread;
				}
			}, new ThreadPoolExecutor.DiscardOldestPolicy() {
				@Override
				public void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
					super.rejectedExecution(r, e);
					Log.e("IMAGE_LOADER", "ImageLoader.prePareExecutor rejectedExecution(), e:" + e);
				}
			});

	/** 内存缓存LRU */
	private LruCache<String, RecyclingBitmapDrawable> memoryCache;

	/**
	 * 加载非url资源时可调用加载图片的同步接口
	 * 
	 * @param imageView
	 *            imageview
	 * @param resId
	 *            resource drawable id
	 * @param loadOptions
	 *            load config
	 */
	public static void loadLocalResourceSync(RecyclingImageView imageView,
			int resId, LoadOptions loadOptions) {
		Log.v(TAG_LOADER, "RecyclingImageLoader.loadLocalResSync(), resId:"
				+ resId);

		// Resource IDs of zero or below are ignored.
		if (resId <= 0) {
			return;
		}

		// Off the main thread this throws in a debug build and does nothing in a release build.
		if (!Methods.isMainThread()) {
			if (DebugManager.isDebugBuild()) {
				throw new RuntimeException(
						"loadLocalResSync() must be called in UI thread");
			}
			return;
		}

		// The resource ID is wrapped in the DRAWABLE scheme, so it is matched against the view's
		// drawable and cache keys in the same way as remote URIs.
		String uri = RecyclingUtils.Scheme.DRAWABLE.wrap(RecyclingUtils.formatResId(resId));
		if (!needsReload(imageView, uri)) {
			return;
		}

		final LoadOptions options = loadOptions == null ? LoadOptions
				.defaultOption() : loadOptions;

		String cacheKey = RecyclingUtils.generateCacheKey(uri, options);
		Drawable drawable = getValidCachedDrawable(cacheKey);
		if (drawable == null) {
			// Decoding uses options.resContext when given, else the view's own context.
			Context resContext = options.resContext == null ? imageView
					.getContext() : options.resContext;
			drawable = RecyclingUtils.decodeLocalDrawable(resContext,
					uri, options);
			// Only RecyclingBitmapDrawable results are cached; other drawable types are shown but
			// decoded again next time.
			if (drawable instanceof RecyclingBitmapDrawable) {
				cacheDrawable(cacheKey,
						(RecyclingBitmapDrawable) drawable);
			}
		}
		if (drawable != null) {
			imageView.setImageDrawable(drawable);
		} else {
			int imgResIdWhenFail = options.imageOnFail;
			// A positive imageOnFail shows that resource, zero clears the view, and a negative
			// value leaves the view unchanged.
			if (imgResIdWhenFail > 0) {
				imageView.setImageResource(imgResIdWhenFail);
			} else if (imgResIdWhenFail == 0) {
				imageView.setImageBitmap(null);
			}
		}
	}

	/**
	 * 加载图片的异步接口，有内存缓存机制，需要在UI线程中调用
	 *
	 * @param imageView
	 * @param imageUri
	 *            图片地址
	 * @param loadOptions
	 * @param listener
	 * @return
	 */
	public static Future<?> loadImage(final RecyclingImageView imageView,
			final String imageUri, LoadOptions loadOptions,
			ImageLoadingListener listener) {
		Log.v(RecyclingImageLoader.TAG_LOADER,
				"RecyclingImageLoader.loadImage(), uri:" + imageUri);

		Future<?> result = null;
		final LoadOptions options = loadOptions == null ? LoadOptions
				.defaultOption() : loadOptions;
		final ImageLoadingListener listenerImpl = listener == null ? RecyclingImageLoader.defaultListener
				: listener;

		// 判断是否在主线程中，非主线程在调试版中抛出异常
		if (options.createMemory && !Methods.isMainThread()) {
			if (DebugManager.isDebugBuild()) {
				throw new RuntimeException("loadImage() must be called in UI thread");
			}
			return result;
		}

		// onLoadingStarted fires before any check, so it is seen even for an empty URI or a cache
		// hit.
		listenerImpl.onLoadingStarted(imageUri, imageView, options);
		RecyclingLoadImageEngine.setViewKey(imageView, "");
		// An empty URI removes the view key and reports failure with a null reason.
		if (TextUtils.isEmpty(imageUri)) {
			RecyclingLoadImageEngine.removeViewKey(imageView);
			listenerImpl.onLoadingFailed(imageUri, imageView, options, null);
			return result;
		}

		// 已经加载过了
		if (imageView != null && !needsReload(imageView, imageUri)) {
			// The view already shows a valid drawable for this URI, so it completes with the
			// view's own drawable and cacheHited true.
			Log.v(RecyclingImageLoader.TAG_LOADER,"not need reload, uri:"+imageUri);
			listenerImpl.onLoadingComplete(imageUri, imageView, options,
					imageView.getDrawable(), true);

			return result;
		}

		// Cache entries are keyed by both URI and options, so one URI loaded with different
		// options gives separate entries.
		String cacheKey = RecyclingUtils.generateCacheKey(imageUri, options);

		RecyclingBitmapDrawable drawable = getValidCachedDrawable(cacheKey);
		if (drawable != null) {
			listenerImpl.onLoadingComplete(imageUri, imageView, options,
					drawable, true);

			return result;
		}

		// 对于本地资源，同步模式直接调用，降低卡顿
		boolean isLocalRes = false;

		RecyclingUtils.Scheme scheme = RecyclingUtils.Scheme.ofUri(imageUri);
		// A synchronous load of a DRAWABLE URI is decoded on this thread through
		// loadLocalResourceSync instead of through the engine.
		if (options.syncFlag) {
			if (RecyclingUtils.Scheme.DRAWABLE == scheme) {
				isLocalRes = true;
			}
		}

		if (isLocalRes) {
			if (RecyclingUtils.Scheme.DRAWABLE == scheme) {
				// The DRAWABLE prefix is cropped before parsing the ID; an ID at zero or below
				// makes loadLocalResourceSync return without changing the view.
				int resId = RecyclingUtils.parseResId(RecyclingUtils.Scheme.DRAWABLE.crop(imageUri));
				loadLocalResourceSync(imageView, resId, options);
			}

			listenerImpl.onLoadingComplete(imageUri, imageView, options,
					imageView.getDrawable(), true);
			return result;
		}

		// 显示stub image
		if (imageView != null && options.stubImage > 0) {
			// The stub image is shown only for views and only when a positive stub resource is
			// set.
			imageView.setImageResource(options, options.stubImage);
		}

		// The view key is set to cacheKey just before the engine is created.
		RecyclingLoadImageEngine.setViewKey(imageView, cacheKey);

		// The engine gets a lock object chosen by URI from getKeyLock.
		Runnable loadEngine = new RecyclingLoadImageEngine(
				imageView, imageUri, RecyclingLoadImageEngine.getKeyLock(imageUri), options, listenerImpl,cacheKey);

		// 同步执行
		if (options.syncFlag) {
			// A synchronous load runs the engine on the caller's thread and returns null, since no
			// Future exists.
			loadEngine.run();
			return result;
		}

		// 如果imageView不为空说明是加载直接显示的图片，否则为预加载图片，放入预加载线程池中
		if (imageView != null) {
			// A returned Future lets the caller cancel the task; with a null view the load goes to
			// the preload pool.
			result = loadExecutor.submit(loadEngine);

		} else {
			result = prepareExecutor.submit(loadEngine);
		}
		return result;

	}

	/**
	 * 取消加载任务
	 */
	public static void cancelDisplay(RecyclingImageView view) {
		// Removing the view key is the whole cancel step.
		if (view != null) {
			RecyclingLoadImageEngine.removeViewKey(view);
		}
	}

	/**
	 * 清空 memory cache，页面切换时很可能需要调用该方法来清理使用图片
	 */
	public static void clearMemoryCache() {
		// evictAll calls entryRemoved for every entry, so every cached drawable is unflagged
		// before the collection request.
		getInstance().memoryCache.evictAll();
		System.gc();
	}

	/**
	 * 从内存中获取缓存的图片
	 */
	public static RecyclingBitmapDrawable getCachedDrawable(String cacheKey) {
		if (!TextUtils.isEmpty(cacheKey)) {
			return getInstance().memoryCache.get(cacheKey);
		}

		return null;
	}

	/**
	 * 从内存中获取有效的缓存图片
	 */
	public static RecyclingBitmapDrawable getValidCachedDrawable(String cacheKey) {
		// Unlike getCachedDrawable, an entry whose isValid is false is treated as a miss here,
		// though it is left in the cache.
		if (!TextUtils.isEmpty(cacheKey)) {
			RecyclingBitmapDrawable drawable = getInstance().memoryCache
					.get(cacheKey);
			if (drawable != null) {
				if (drawable.isValid()) {
					return drawable;
				}
			}
		}

		return null;
	}

	/**
	 * 将图片缓存到memory中
	 *
	 * @param cacheKey
	 * @param drawable
	 */
	public static void cacheDrawable(String cacheKey,
			RecyclingBitmapDrawable drawable) {
		// The drawable is flagged cached before insertion; entryRemoved clears the flag when it is
		// evicted, replaced or removed.
		if (getInstance().memoryCache != null && drawable != null) {
			drawable.setIsCached(true);
			getInstance().memoryCache.put(cacheKey, drawable);
		}
	}

	/** 从memory中移除图片 */
	public static void removeFromCache(String cacheKey) {
		if (!TextUtils.isEmpty(cacheKey)) {
			RecyclingBitmapDrawable drawable = getInstance().memoryCache
					.get(cacheKey);
			if (drawable != null) {
				// Clearing the URI first makes needsReload return true for any view still showing
				// this drawable, unless the requested URI is itself empty.
				drawable.setUri("");
			}
			getInstance().memoryCache.remove(cacheKey);
		}
	}

	/**
	 * 根据imageUri和imageView当前的图片来判断view的使用图片是否为该imageUri
	 *
	 * @param disPlayImageView
	 *            显示的imageView
	 * @param imageUri
	 *            请求地址
	 * @return 需要重新加载时返回true
	 */
	public static boolean needsReload(RecyclingImageView disPlayImageView, String imageUri) {
		boolean result = true;

		Drawable drawable = disPlayImageView.getDrawable();
		if (drawable != null && drawable instanceof IRecyclingDrawable) {
			IRecyclingDrawable recyclingDrawable = (IRecyclingDrawable) drawable;

			// Reuse needs a valid IRecyclingDrawable whose URI equals imageUri exactly; any other
			// drawable, or none, means a reload.
			if (recyclingDrawable.isValid() && imageUri.equals(recyclingDrawable.getUri())) {
			    result = false;
			}
		}

		return result;
	}

	private void initMemoryCache() {
		// Capacity comes from RecyclingUtils.calculateMemoryCacheSize(0.15f) and is counted in the
		// same units that sizeOf returns.
		memoryCache = new LruCache<String, RecyclingBitmapDrawable>(
				RecyclingUtils.calculateMemoryCacheSize(0.15f)) {
			@Override
			protected int sizeOf(String key, RecyclingBitmapDrawable value) {
				// Sizes are in kilobytes, rounded down, with a floor of 1. A 3000-byte bitmap
				// counts as 2, and a 500-byte bitmap counts as 1, not 0.
				int bitmapSize = RecyclingUtils.getBitmapSize(value) / 1024;
				Log.v("jdoe","bitmapSize="+bitmapSize+"  ,mMemoryCache Size="+memoryCache.size());
				return bitmapSize == 0 ? 1 : bitmapSize;
			}

			@Override
			protected void entryRemoved(boolean evicted, String key,
					RecyclingBitmapDrawable oldValue,
					RecyclingBitmapDrawable newValue) {
				// Runs for eviction, replacement and explicit removal alike, and unflags the old
				// drawable.
				oldValue.setIsCached(false);
			}
		};
	}

	/**
	 * Private constructor
	 */
	private RecyclingImageLoader() {
		initMemoryCache();
	}

	public static RecyclingImageLoader getInstance() {
		return SingletonCreator.instance;
	}

	/**
	 * SingletonCreator
	 */
	private static class SingletonCreator {
		/**
		 * Created once, on the first getInstance call that initializes this holder class; the JVM
		 * initializes a class only once.
		 */
		private static final RecyclingImageLoader instance = new RecyclingImageLoader();
	}

}

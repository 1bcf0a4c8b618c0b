package com.meltavex.estate.android.widget.img.recycling;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.service.VarComponent;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.widget.img.ImageLoaderUtils;
import com.meltavex.estate.android.widget.img.ImageUtil;
import com.meltavex.estate.android.widget.img.recycling.drawable.RecyclingBitmapDrawable;
import com.meltavex.estate.deprecate.net.http.FileDownloader;
import com.meltavex.estate.utils.Md5;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Every member is static; the only state this code touches is RecyclingImageLoader's
 * reusable-bitmap set and memory cache.
 */
public class RecyclingUtils {

	/**
	 * Runs before each decode attempt, so a retry after clearInBitmap may pick another pooled
	 * bitmap, since the one that failed was already removed from the set.
	 */
	@TargetApi(11)
	private static void applyReusableBitmap(BitmapFactory.Options options) {
		// Try and find a bitmap to use for inBitmap (only mutable bitmaps)
		if (!options.inPurgeable) {
			options.inMutable = true;
		}
		Bitmap inBitmap = getReusableBitmap(options);
		if (inBitmap != null) {
			Log.d("IMAGE_LOADER", "Found bitmap to use for inBitmap");
			options.inBitmap = inBitmap;
		}
	}

	/**
	 * Requires an exact match with the sampled size and preferred config. Example: outWidth 1000,
	 * outHeight 800 and inSampleSize 2 need a 500x400 candidate; integer division means 1001 wide
	 * also expects 500. inSampleSize must be nonzero.
	 */
	private static boolean canReuseBitmap(Bitmap candidate, BitmapFactory.Options targetOptions) {
		// Dimensions must match and config types
		int width = targetOptions.outWidth / targetOptions.inSampleSize;
		int height = targetOptions.outHeight / targetOptions.inSampleSize;
		return candidate.getWidth() == width && candidate.getHeight() == height
				&& candidate.getConfig() == targetOptions.inPreferredConfig;
	}

	/**
	 * Decode the bounds first to calculate how much to sample down the image
	 * rather than loading the entire bitmap into memory. After inSampleSize is
	 * determined, the data is decoded for real with that sample size.
	 * 
	 * @param data
	 *            Raw bitmap data from some local or remote location.
	 * @param loadOptions
	 *            Options that carry the desired size of the resultant bitmap.
	 * @return A drawable of the bitmap sampled down appropriately, or null if
	 *         there is no data.
	 */
	public static RecyclingBitmapDrawable decodeBytesToDrawable(String uri, byte[] data, final LoadOptions loadOptions)
			throws Throwable {
		Log.v("IMAGE_LOADER", "decodeBytesToDrawable(), uri:" + uri);
		// Null data yields null instead of an exception, unlike a failed decode.
		if (data == null) {
			return null;
		}
		BitmapFactory.Options decodeOpt = new BitmapFactory.Options();
		// The bounds-only pass fills outWidth/outHeight without allocating pixels, so the sample
		// size can be chosen first.
		decodeOpt.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, decodeOpt);
		// If we're running on KitKat or newer, try to use inBitmap
		boolean isSupportInBitmap = supportsInBitmap();
		// outWidth and outHeight are read from the returned options, not from the bounds-pass
		// object.
		decodeOpt = ImageUtil.createDecodeOptions(decodeOpt, isSupportInBitmap);
		decodeOpt.inSampleSize = ImageLoaderUtils.calculateSampleSize(decodeOpt.outWidth, decodeOpt.outHeight,
				loadOptions.sizeString);
		// Captured before decoding because a full decode rewrites outWidth/outHeight with the
		// output bitmap's size, while realWidth/realHeight must hold the source size.
		final int srcHeight = decodeOpt.outHeight;
		final int srcWidth = decodeOpt.outWidth;

		Bitmap bitmap = null;
		Throwable throwable = null;
		// Four attempts (0 to 3). If all four run out of memory, bitmap stays null and the last
		// OutOfMemoryError is rethrown below.
		for (int decodeCount = 0; decodeCount <= 3; decodeCount++) {
			try {
				if (isSupportInBitmap) {
					applyReusableBitmap(decodeOpt);
				}
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, decodeOpt);
				// A null decode result also ends the loop. The method then throws an earlier
				// recorded failure, or UNKNOWN if there was none.
				break;
			} catch (IllegalArgumentException e) {
				throwable = e;
				e.printStackTrace();
				// IllegalArgumentException is treated as an inBitmap mismatch: if one was set it
				// is dropped and the loop retries, otherwise decoding stops with this exception.
				if (clearInBitmap(decodeOpt)) {
					Log.e("IMAGE_LOADER", "inBitmap cause exception, cancel it and retry");
				} else {
					bitmap = null;
					break;
				}
			} catch (OutOfMemoryError e) {
				throwable = e;
				e.printStackTrace();
				// Freeing cached drawables before the lower-resolution retry leaves more heap for
				// it.
				RecyclingImageLoader.clearMemoryCache();
				// decodeOpt is changed in place, so the doubling carries into the next attempt.
				// Going from 2 to 4 quarters the pixel count.
				decodeOpt.inSampleSize *= 2;
			} catch (Exception e) {
				// Any other exception stops retrying at once.
				throwable = e;
				bitmap = null;
				break;
			}
		}

		RecyclingBitmapDrawable drawable = null;
		if (bitmap != null) {
			// sampleSize records the value that actually succeeded, which can be larger than the
			// first computed one after out-of-memory retries.
			drawable = new RecyclingBitmapDrawable(EstateApplication.getContext().getResources(), bitmap);
			drawable.setUri(uri);
			drawable.cropType = loadOptions.cropType;
			drawable.realHeight = srcHeight;
			drawable.realWidth = srcWidth;
			drawable.sampleSize = decodeOpt.inSampleSize;
		} else if (throwable != null) {
			throw throwable;
		} else {
			throw new ImageLoadException(null, ImageLoadException.UNKNOWN);
		}
		return drawable;
	}

	public static RecyclingBitmapDrawable loadFileDrawable(String uri, final LoadOptions loadOptions)
			throws Throwable {
		Log.v("IMAGE_LOADER", "decodeFileToDrawable(), uri:" + uri);
		String filePath = Scheme.FILE.crop(uri);
		if (TextUtils.isEmpty(filePath)) {
			throw new Exception("unknown");
		}
		// When createMemory is false nothing is read and the method returns null at the end.
		boolean decodeMemory = loadOptions.createMemory;
		if (decodeMemory) {
			ImageLoaderUtils.CropType cropType = loadOptions.cropType;
			// 0、 只获取原始宽高
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			File imgFile = new File(filePath);
			BitmapFactory.decodeFile(filePath, options);
			int orgImageHeight = options.outHeight;
			int orgImageWidth = options.outWidth;
			int desireSampleSize = ImageLoaderUtils.calculateSampleSize(orgImageWidth, orgImageHeight,
					loadOptions.sizeString);

			// Two candidates: desireSampleSize comes first, and originalDesireSampleSize replaces
			// it when no crop applies and quality isn't high, or when region decoding fails and it
			// is larger.
			int originalDesireSampleSize = ImageLoaderUtils.computeSampleSize(options.outWidth, options.outHeight,
					loadOptions.sizeString);// 理想的图片尺寸, 用于后备的压缩
			boolean isSupportInBitmap = supportsInBitmap();
			BitmapFactory.Options decodeOpt = ImageUtil.createDecodeOptions(options, isSupportInBitmap);
			decodeOpt.inSampleSize = desireSampleSize;
			int desireWidth = ImageLoaderUtils.parseWidthFromSpec(loadOptions.sizeString);
			int desireHeight = ImageLoaderUtils.parseHeightFromSpec(loadOptions.sizeString);
			// A missing dimension in the spec falls back to the image's own. Example: a width-only
			// spec keeps the source height in the crop ratio below.
			if (desireWidth <= 0) {
				desireWidth = orgImageWidth;
			}
			if (desireHeight <= 0) {
				desireHeight = orgImageHeight;
			}

			Rect realDesireRect = null;
			// The default region is the whole image, so the region decoder is given a valid rect
			// even when no crop branch narrows it.
			realDesireRect = new Rect(0, 0, orgImageWidth, orgImageHeight);
			// Cropping needs BitmapRegionDecoder, so it only happens on API 10+. The else-if below
			// runs only for CROP_NOTHING or older platforms, not for crops reset to CROP_NOTHING
			// here.
			if (cropType != ImageLoaderUtils.CropType.CROP_NOTHING && Methods.isSdkVersionAtLeast(10)) {
				if (cropType == ImageLoaderUtils.CropType.CROP_HEAD) {
					// Keeps the target aspect at full source width. Example: desired 200x100 on a
					// 1000x800 image gives 100*1000/200 = 500 < 800, so the top 1000x500 is kept;
					// a 1000x400 image gives 500 >= 400, so no crop.
					int demandHeight = desireHeight * orgImageWidth / desireWidth;// demandWidth/demandHeight=
																					// desireWidth/desireHeight
					if (demandHeight < orgImageHeight) {// 需要截头
						realDesireRect = new Rect(0, 0, orgImageWidth, demandHeight);
					} else {
						cropType = ImageLoaderUtils.CropType.CROP_NOTHING;
					}
				} else if (cropType == ImageLoaderUtils.CropType.CROP_MIDDLE) {
					// 等比长度
					int minLength = Math.min(orgImageHeight, orgImageWidth);
					// Centered square with side equal to the shorter edge. Example: 1000x800 gives
					// min 800, xOffset 100, yOffset 0, Rect(100,0,900,800); a square image has
					// zero offsets and is not cropped.
					int xOffset = (orgImageWidth - minLength) / 2;
					int yOffSet = (orgImageHeight - minLength) / 2;
					if (xOffset > 0 || yOffSet > 0) {
						realDesireRect = new Rect(xOffset, yOffSet, xOffset + minLength, yOffSet + minLength);
					} else {
						cropType = ImageLoaderUtils.CropType.CROP_NOTHING;
					}
				}
			} else if (!loadOptions.isHighQuality()) {
				decodeOpt.inSampleSize = originalDesireSampleSize;
				desireSampleSize = originalDesireSampleSize;
			}
			// 3.1 读取文件指定的宽高
			Bitmap bitmap = null;
			Throwable throwable = null;
			// One stream serves every attempt through its file descriptor; the region path opens
			// the file by path instead.
			FileInputStream is = null;
			try {
				is = new FileInputStream(filePath);
				// Same four-attempt scheme as decodeBytesToDrawable. Here doubling goes through
				// desireSampleSize so the drawable records the size used; starting from 2 the
				// attempts use 2, 4, 8 and 16.
				for (int decodeCount = 0; decodeCount <= 3; decodeCount++) {
					if (isSupportInBitmap) {
						applyReusableBitmap(decodeOpt);
					}
					try {
						// A full-file decode is used when no crop is wanted or the platform lacks
						// region decoding.
						if (cropType == ImageLoaderUtils.CropType.CROP_NOTHING || !Methods.isSdkVersionAtLeast(10)) {
							bitmap = BitmapFactory.decodeFileDescriptor(is.getFD(), null, decodeOpt);
						} else {
							BitmapRegionDecoder regionDecoder = null;
							try {
								// Only realDesireRect is decoded, at decodeOpt's sample size, so
								// the cropped-away pixels are never allocated.
								regionDecoder = BitmapRegionDecoder.newInstance(filePath, true);
								bitmap = regionDecoder.decodeRegion(realDesireRect, decodeOpt);
								if (bitmap == null) {
									// A null region result is turned into an IOException so it
									// takes the same full-image fallback.
									throw new IOException("decodeRegion failed, return null");
								}
							} catch (IOException e) {
								e.printStackTrace();
								// The fallback decodes the whole image, so the crop type is reset
								// to match what was actually produced.
								cropType = ImageLoaderUtils.CropType.CROP_NOTHING;
								if (desireSampleSize < originalDesireSampleSize) {
									decodeOpt.inSampleSize = originalDesireSampleSize;
									desireSampleSize = originalDesireSampleSize;
								}
								bitmap = BitmapFactory.decodeFileDescriptor(is.getFD(), null, decodeOpt);
							} finally {
								if (regionDecoder != null) {
									// The decoder is recycled in finally, whether the region
									// decode succeeded, failed or fell back.
									regionDecoder.recycle();
								}
							}
						}

						if (bitmap != null && loadOptions.isProcessTransfer) {
							bitmap = ImageUtil.processTransfer(filePath, bitmap);
						}
						// A null result deletes the source file and ends the loop; the method then
						// throws an earlier failure or UNKNOWN.
						if (bitmap == null) {
							try {
								imgFile.delete();
							} catch (Exception e) {
							}
						}
						break;
					} catch (IllegalArgumentException e) {
						throwable = e;
						e.printStackTrace();
						if (clearInBitmap(decodeOpt)) {
							Log.e("IMAGE_LOADER", "inBitmap cause exception, cancel it and retry");
						} else {
							break;
						}
					} catch (OutOfMemoryError e) {
						throwable = e;
						Log.e("IMAGE_LOADER", "OutOfMemoryError, try to decrease inSampleSize");
						RecyclingImageLoader.clearMemoryCache();
						desireSampleSize *= 2;
						decodeOpt.inSampleSize = desireSampleSize;
					} catch (Exception e) {
						Log.e("IMAGE_LOADER", "decodeFileToDrawable - " + e);
						throwable = e;
						break;
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				throwable = e;
			} finally {
				// The stream is closed in finally, so every exit path releases the descriptor.
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			if (bitmap != null) {
				RecyclingBitmapDrawable drawable = new RecyclingBitmapDrawable(EstateApplication.getContext()
						.getResources(), bitmap);
				drawable.setUri(uri);
				// Reports the crop actually applied, which may have been reset to CROP_NOTHING
				// above.
				drawable.cropType = cropType;
				drawable.realHeight = orgImageHeight;
				drawable.realWidth = orgImageWidth;
				drawable.sampleSize = desireSampleSize;
				return drawable;
			} else if (throwable != null) {
				throw throwable;
			} else {
				throw new ImageLoadException(null, ImageLoadException.UNKNOWN);
			}
		}
		// Reached only when createMemory is false.
		return null;
	}

	public static RecyclingBitmapDrawable loadNetworkDrawable(String uri, LoadOptions loadOptions, Handler uiHandler,
			ImageLoadingListener listener) throws Throwable {
		RecyclingBitmapDrawable drawable = null;
		// getCachePath returns an existing readable cache file, or else the path a new download
		// will be stored under.
		String cacheFilePath = getCachePath(uri);
		File cacheFile = new File(cacheFilePath);
		// Zero-length or unreadable cache files are skipped and the image is downloaded again.
		if (cacheFile.exists() && cacheFile.length() > 0 && cacheFile.canRead()) {
			try {
				String filePath = Scheme.FILE.wrap(cacheFilePath);
				drawable = RecyclingUtils.loadFileDrawable(filePath, loadOptions);
				if (drawable != null) {
					drawable.setUri(uri);
				}
				// success return
				return drawable;
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				// Out-of-memory errors propagate, but any other cache-decode failure falls through
				// to a fresh download.
				throw e;
			} catch (Throwable e) {
				e.printStackTrace();
				drawable = null;
			}
		}
		// request webp
		if (loadOptions.getRequestWebp() && RecyclingUtils.isNotGifUri(uri)) {
			String webpUri = uri + ".webp";
		}
		try {
			drawable = downloadAndDecode(uri, loadOptions, uiHandler, listener);
		} catch (ImageLoadException e) {
			// Only NETWORK_EXCEPTION codes reach the caller. Other ImageLoadExceptions and any
			// non-OOM failure produce null.
			if (e.errorCode == ImageLoadException.NETWORK_EXCEPTION) {
				throw e;
			}
			drawable = null;
		} catch (OutOfMemoryError e) {
			throw e;
		} catch (Throwable e) {
			drawable = null;
		}
		return drawable;
	}

	public static RecyclingBitmapDrawable loadStreamDrawable(String uri, InputStream is, final LoadOptions options)
			throws Throwable {
		Log.v("IMAGE_LOADER", "decodeInputStreamToDrawable(), uri:" + uri);
		if (is == null) {
			return null;
		}
		// The whole stream is buffered into a byte array before decoding.
		byte[] data = ImageUtil.readBytes(is);
		return RecyclingUtils.decodeBytesToDrawable(uri, data, options);
	}

	public static Drawable decodeLocalDrawable(Context context, String uri, LoadOptions loadOptions) {
		Log.v("IMAGE_LOADER", "decodeLocalDrawable(), uri:" + uri);
		Drawable drawable = null;
		drawable = decodeResourceDrawable(uri, loadOptions, context.getResources());
		return drawable;
	}

	/**
	 * 获取文件存储在磁盘缓存中的路径
	 */
	public static String getFileCachePath(String uri) {
		// Uris differing only in letter case or surrounding whitespace map to the same file name.
		// The external files dir's img folder is preferred, then the internal one; null if neither
		// can be found or created.
		String url = Md5.toMD5(uri.toLowerCase().trim());
		File cacheDir = null;
		cacheDir = EstateApplication.getContext().getExternalFilesDir(null);
		if (cacheDir != null) {
			File mDir = new File(cacheDir, "img");
			// The directory is created on demand, and only a usable directory yields a path.
			if (mDir.exists() || mDir.mkdirs()) {
				File file = new File(mDir, url);
				return file.getAbsolutePath();
			}
		}
		cacheDir = EstateApplication.getContext().getFilesDir();
		if (cacheDir != null) {
			File mDir = new File(cacheDir, "img");
			if (mDir.exists() || mDir.mkdirs()) {
				File file = new File(mDir, url);
				return file.getAbsolutePath();
			}
		}
		return null;
	}

	public static Drawable loadDrawableResource(String uri, LoadOptions loadOptions) {
		// The Context comes from VarComponent.getAppActivity().
		return RecyclingUtils.decodeLocalDrawable(VarComponent.getAppActivity(), uri, loadOptions);
	}

	/**
	 * Each constant's prefix is its name plus "://"; UNKNOWN's prefix is just "://".
	 */
	public enum Scheme {
		HTTP("http"), HTTPS("https"), FILE("file"), CONTENT("content"), ASSETS("assets"), DRAWABLE("drawable"), UNKNOWN(
				"");

		private String scheme;
		private String uriPrefix;

		private Scheme(String scheme) {
			this.scheme = scheme;
			uriPrefix = scheme + "://";
		}

		/**
		 * Defines scheme of incoming URI
		 * 
		 * @param uri
		 *            URI to define scheme
		 * @return Scheme object (if URI is null or doesn't match to any
		 *         scheme, than {@link #UNKNOWN} scheme is returned)
		 */
		public static Scheme ofUri(String uri) {
			if (uri != null) {
				for (Scheme s : values()) {
					if (s.belongsTo(uri)) {
						return s;
					}
				}
			}
			return UNKNOWN;
		}

		private boolean belongsTo(String uri) {
			return uri.startsWith(uriPrefix);
		}

		/**
		 * Cuts scheme part of incoming URI
		 * 
		 * @param uri
		 *            URI to crop
		 * @return Uri without scheme part
		 */
		public String crop(String uri) {
			if (!belongsTo(uri)) {
				throw new IllegalArgumentException(String.format("URI [%1$s] doesn't have expected scheme [%2$s]", uri,
						scheme));
			}
			return uri.substring(uriPrefix.length());
		}

		public String wrap(String path) {
			return uriPrefix + path;
		}
	}

	public static Drawable decodeResourceDrawable(String uri, final LoadOptions loadOptions, final Resources res) {
		Log.v("IMAGE_LOADER", "decodeRemoteDrawable(), uri:" + uri);
		RecyclingBitmapDrawable drawable = null;
		BitmapFactory.Options decodeOpt = new BitmapFactory.Options();
		decodeOpt.inJustDecodeBounds = true;
		String assetPath = Scheme.DRAWABLE.crop(uri);
		int rid = parseResId(assetPath);
		// Bounds pass only, so no pixels are allocated and bitmap is not yet a usable image.
		Bitmap bitmap = BitmapFactory.decodeResource(res, rid, decodeOpt);
		// If we're running on KitKat or newer, try to use inBitmap
		boolean isSupportInBitmap = supportsInBitmap();
		decodeOpt = ImageUtil.createDecodeOptions(decodeOpt, isSupportInBitmap);
		decodeOpt.inSampleSize = ImageLoaderUtils.calculateSampleSize(decodeOpt.outWidth, decodeOpt.outHeight,
				loadOptions.sizeString);

		Drawable d = null;
		for (int decodeCount = 0; decodeCount <= 3; decodeCount++) {
			try {
				if (isSupportInBitmap) {
					applyReusableBitmap(decodeOpt);
				}
				bitmap = BitmapFactory.decodeResource(res, rid, decodeOpt);
				if (bitmap == null) {
					// If the resource cannot be decoded as a bitmap, Resources.getDrawable loads
					// it instead, and it is returned as a plain Drawable without the recycling
					// fields.
					d = res.getDrawable(rid);
				}
				break;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				if (clearInBitmap(decodeOpt)) {
					Log.e("IMAGE_LOADER", "inBitmap cause exception, cancel it and retry");
				} else {
					bitmap = null;
					break;
				}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				RecyclingImageLoader.clearMemoryCache();
				// This loop has no catch for other exceptions, so they propagate. After four
				// out-of-memory failures both bitmap and d are null, and null is returned.
				decodeOpt.inSampleSize *= 2;
			}
		}

		if (bitmap != null) {
			drawable = new RecyclingBitmapDrawable(res, bitmap);
			drawable.setUri(uri);
			drawable.cropType = loadOptions.cropType;
			drawable.realHeight = decodeOpt.outHeight;
			drawable.realWidth = decodeOpt.outWidth;
			drawable.sampleSize = decodeOpt.inSampleSize;
			return drawable;
		}
		return d;
	}

	/**
	 * 下载图片
	 */
	private static RecyclingBitmapDrawable downloadAndDecode(final String uri, final LoadOptions loadOptions,
			final Handler uiHandler, final ImageLoadingListener listener) throws Throwable {
		Log.v("IMAGE_LOADER", "decodeHttpToDrawable(), uri:" + uri);
		// Each call gets a fresh temp name from the current time and hashed uri; any file already
		// at that path is deleted.
		String tmpFilePath = createTempFilePath(uri);
		File tmpFile = new File(tmpFilePath);
		if (tmpFile.exists()) {
			tmpFile.delete();
		}
		// Download the contents of this URL into the file.
		final AtomicBoolean decodeFlag = new AtomicBoolean(false);
		String realUrl = uri;
		// The ".webp" variant is requested unless the uri contains ".gif." after its first
		// character. The file is still cached under the original uri.
		if (loadOptions.getRequestWebp()) {
			if (uri != null && isNotGifUri(uri)) {
				realUrl = uri + ".webp";
			}
		}
		System.currentTimeMillis();
		FileDownloader.ProgressListener progressListener = new FileDownloader.ProgressListener() {
			@Override
			public void onProgress(final int progress, final long fileSize) {
				// Progress is posted to uiHandler when one is given, otherwise delivered on the
				// calling thread. listener must not be null.
				if (uiHandler != null) {
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onLoadingProgress(progress, fileSize);
						}
					});
				} else {
					listener.onLoadingProgress(progress, fileSize);
				}
			}

			@Override
			public void onComplete(File orgfile) {
				if (orgfile != null) {
					decodeFlag.set(true);
				} else {
					Log.e("IMAGE_LOADER", "file length not match, orgfileLength:"
							+ (orgfile == null ? "null" : orgfile.length()));
				}
			}

			@Override
			public void onError(Throwable ex, File tmpFile) {
				// Errors are only printed; the flag stays false, so the method returns null.
				ex.printStackTrace();
			}
		};
		FileDownloader.download(realUrl, tmpFile.getAbsolutePath(), progressListener);

		// 实现 图片的decode
		System.currentTimeMillis();

		RecyclingBitmapDrawable drawable = null;
		if (tmpFile.exists() && decodeFlag.get()) {
			// The temp file is renamed into the original uri's cache path, where
			// loadNetworkDrawable looks for it on later loads.
			File realFile = replaceCacheFile(tmpFile, uri);
			// ///如果需要直接返回drawable，则直接进行decode
			if (loadOptions.createMemory) {
				Throwable cause = null;
				try {
					String filePath = Scheme.FILE.wrap(realFile.getAbsolutePath());
					drawable = loadFileDrawable(filePath, loadOptions);
				} catch (ImageLoadException e) {
					e.printStackTrace();
					drawable = null;
					cause = e;
				} catch (Throwable e) {
					e.printStackTrace();
					drawable = null;
					cause = e;
				}
				if (drawable != null) {
					drawable.setUri(uri);
				} else {
					if (cause != null) {
						// Decode failures are rethrown, but loadNetworkDrawable turns all except
						// out-of-memory and NETWORK_EXCEPTION into null.
						throw cause;
					}
				}

			}
		}

		return drawable;
	}

	/**
	 * Takes the first pooled bitmap that matches exactly and removes it from the set. Cleared or
	 * immutable entries met on the way are pruned. Iterates RecyclingImageLoader.reusableBitmaps
	 * directly.
	 */
	private static Bitmap getReusableBitmapPreKitKat(BitmapFactory.Options options,
			HashSet<SoftReference<Bitmap>> reusableBitmaps) {
		Bitmap result = null;
		for (Iterator<SoftReference<Bitmap>> it = RecyclingImageLoader.reusableBitmaps.iterator(); it.hasNext();) {
			final SoftReference<Bitmap> ref = it.next();
			final Bitmap item = ref.get();
			if (item != null && item.isMutable()) {
				// Check to see it the item can be used for inBitmap
				if (canReuseBitmap(item, options)) {
					result = item;
					// Remove from reusable set so it can't be used again
					it.remove();
					break;
				}
			} else {
				// Remove from the set if the reference has been cleared.
				it.remove();
			}
		}
		return result;
	}

	/**
	 * First looks for an exact match. Otherwise it keeps the pooled bitmap whose allocation
	 * exceeds the required bytes by the least, under 100000 bytes, and reconfigures it. Example:
	 * with 800000 required, an 850000-byte allocation (diff 50000) qualifies, but a 950000-byte
	 * one (diff 150000) does not.
	 */
	@TargetApi(19)
	private static Bitmap getReusableBitmapKitKat(BitmapFactory.Options options,
			HashSet<SoftReference<Bitmap>> reusableBitmaps) {
		Bitmap bitmap = null;
		SoftReference<Bitmap> diffReference = null;
		final int bgBitmapWidth = options.outWidth / options.inSampleSize;
		final int bgBitmapHeight = options.outHeight / options.inSampleSize;
		final Bitmap.Config bgBitmapConfig = options.inPreferredConfig;
		final int requiredBytes = ImageUtil.getBitmapByteCount(bgBitmapWidth, bgBitmapHeight, bgBitmapConfig);
		int diff = Integer.MAX_VALUE;
		for (Iterator<SoftReference<Bitmap>> iterator = RecyclingImageLoader.reusableBitmaps.iterator(); iterator
				.hasNext();) {
			SoftReference<Bitmap> water = iterator.next();
			Bitmap item = water.get();

			if (item != null && item.isMutable()) {

				if (canReuseBitmap(item, options)) {
					iterator.remove();
					bitmap = item;
					break;
				}
				int value = 0;
				try {
					value = item.getAllocationByteCount();
				} catch (NoSuchMethodError e) {
					e.printStackTrace();
					// Without getAllocationByteCount the search stops with null, leaving later
					// entries unpruned.
					return null;
				}
				// Remember the closest larger allocation that can be reconfigured
				final int valueDiff = value - requiredBytes;
				if (valueDiff >= 0 && valueDiff < 100 * 1000) {
					if (valueDiff < diff) {
						diffReference = water;
						diff = valueDiff;
					}
				}

			} else {
				// Remove from the set if the reference has been cleared.
				iterator.remove();
			}

		}

		// If reconfigure throws, bitmap stays null but the entry is still removed from the set.
		if (bitmap == null && diffReference != null) {
			try {
				Bitmap reconfigured = diffReference.get();
				reconfigured.reconfigure(bgBitmapWidth, bgBitmapHeight, bgBitmapConfig);
				bitmap = reconfigured;
			} catch (Exception e) {
				e.printStackTrace();
			}
			reusableBitmaps.remove(diffReference);
		}
		return bitmap;
	}

	private static Bitmap getReusableBitmap(BitmapFactory.Options options) {
		Bitmap bitmap = null;
		// Non-positive bounds mean the size is unknown, so no reuse is tried.
		if (options.outHeight <= 0 || options.outWidth <= 0) {
			return null;
		}
		// The pool is shared across loaders, so searching and pruning happen under its lock.
		synchronized (RecyclingImageLoader.reusableBitmaps) {
			if (!RecyclingImageLoader.reusableBitmaps.isEmpty()) {
				if (Methods.isSdkVersionAtLeast(19)) {
					bitmap = getReusableBitmapKitKat(options, RecyclingImageLoader.reusableBitmaps);
				} else {
					bitmap = getReusableBitmapPreKitKat(options, RecyclingImageLoader.reusableBitmaps);
				}
			}
		}

		return bitmap;
	}

	@TargetApi(12)
	public static int getBitmapSize(RecyclingBitmapDrawable value) {
		Bitmap bitmap = value.getBitmap();
		// HC-MR1 and later
		if (Methods.isSdkVersionAtLeast(12)) {
			return bitmap.getByteCount();
		}

		// Before HC-MR1
		return bitmap.getRowBytes() * bitmap.getHeight();
	}

	protected static String getCachePath(String uri) {
		// Same hashed name as getFileCachePath. Existing readable files in external, then
		// internal, cache/img dirs are used first; otherwise the files-dir path is returned for a
		// new write.
		String url = Md5.toMD5(uri.toLowerCase().trim());
		File cacheDir = EstateApplication.getContext().getExternalCacheDir();
		// try find cache from external cache path first.
		if (cacheDir != null) {
			File externalCacheDir = new File(cacheDir, "img");
			if (externalCacheDir.exists()) {
				File cacheFile = new File(externalCacheDir, url);
				if (cacheFile.exists() && cacheFile.canRead()) {
					return cacheFile.getAbsolutePath();
				}
			}
		}
		cacheDir = EstateApplication.getContext().getCacheDir();
		if (cacheDir != null) {
			File internalCacheDir = new File(cacheDir, "img");
			if (internalCacheDir.exists()) {
				File cacheFile = new File(internalCacheDir, url);
				if (cacheFile.exists() && cacheFile.canRead()) {
					return cacheFile.getAbsolutePath();
				}
			}
		}
		return getFileCachePath(uri);
	}

	public static String getImageDirPath() {
		// The external dir counts only if readable and writable, the internal one only if it
		// exists. Neither is created here, so null is possible.
		File cacheDir = EstateApplication.getContext().getExternalFilesDir(null);
		// try find cache from external files path first.
		if (cacheDir != null) {
			File externalCacheDir = new File(cacheDir, "img");
			if (externalCacheDir.exists() && externalCacheDir.canRead() && externalCacheDir.canWrite()) {
				return externalCacheDir.getAbsolutePath();
			}
		}
		cacheDir = EstateApplication.getContext().getFilesDir();
		if (cacheDir != null) {
			File internalCacheDir = new File(cacheDir, "img");
			if (internalCacheDir.exists()) {
				return internalCacheDir.getAbsolutePath();
			}
		}
		return null;
	}

	public static int calculateMemoryCacheSize(float percent) {
		if (percent < 0.05f || percent > 0.8f) {
			throw new IllegalArgumentException("setMemCacheSizePercent - percent must be "
					+ "between 0.05 and 0.8 (inclusive)");
		}
		// The result is in kilobytes, and the range is inclusive. Example: 0.25 with a maxMemory
		// of 67108864 bytes gives 0.25*67108864/1024 = 16384.
		return Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
	}

	public static String generateCacheKey(String url, LoadOptions options) {
		// The key joins url, sizeString and cropType with "*", so one url at different sizes or
		// crops gets separate cache entries.
		StringBuilder cacheKeyBuilder = new StringBuilder(url).append("*").append(options.sizeString).append("*")
				.append(options.cropType);
		return cacheKeyBuilder.toString();
	}

	/**
	 * Opens an input stream for an asset defined by URI.
	 * 
	 * @throws IOException
	 */
	static protected InputStream getAssetsStream(String uri) throws IOException {
		String filePath = Scheme.ASSETS.crop(uri);
		return EstateApplication.getContext().getAssets().open(filePath);
	}

	/**
	 * Opens an input stream for a content URI from Content Provider.
	 * 
	 * @throws FileNotFoundException
	 */
	static protected InputStream getContentStream(String uri) throws FileNotFoundException {
		// The full uri, scheme included, is parsed and handed to the ContentResolver.
		return EstateApplication.getContext().getContentResolver().openInputStream(Uri.parse(uri));
	}

	/**
	 * Opens an input stream for a content URI of contact photo.
	 */
	static protected InputStream getContactPhotoStream(String uri) {
		ContentResolver contentResolver = EstateApplication.getContext().getContentResolver();
		// The platform call returns null when the contact has no photo.
		return ContactsContract.Contacts.openContactPhotoInputStream(contentResolver, Uri.parse(uri));
	}

	public static File replaceCacheFile(File tmpFile, String url) {
		if (tmpFile != null && tmpFile.exists()) {
			String realCachePath = getCachePath(url);
			File realCacheFile = new File(realCachePath);
			// Any older cache file is deleted first. The target File is returned whether or not
			// renameTo succeeded; null only when tmpFile is null or missing.
			realCacheFile.delete();
			tmpFile.renameTo(realCacheFile);
			return realCacheFile;
		}
		return null;
	}

	/**
	 * Convert a integer to a string.
	 */
	public static String formatResId(int number) {
		return String.valueOf(number);
	}

	public static class ImageLoadException extends RuntimeException {

		/**
		 * Defaults to UNKNOWN; the constructor overwrites it with the given code.
		 */
		public int errorCode = UNKNOWN;

		public static int NETWORK_EXCEPTION = 2;
		public static int DONOT_ALLOW_DOWNLOAD = 1;
		/**
		 * 未知错误
		 */
		public static int UNKNOWN = 0;

		public ImageLoadException(Throwable throwable, int code) {
			super(throwable);
			errorCode = code;
		}

	}

	public static String createTempFilePath(String uri) {
		// Name pattern is "temp_" plus time plus "_" plus the hashed uri. External files/img is
		// preferred, then internal cache/img; null if neither is usable.
		File cacheDir = EstateApplication.getContext().getExternalFilesDir(null);
		if (cacheDir != null) {
			File mDir = new File(cacheDir, "img");
			if (mDir.exists() || mDir.mkdirs()) {
				File file = new File(mDir, "temp_" + System.currentTimeMillis() + "_"
						+ Md5.toMD5(uri.toLowerCase().trim()));
				return file.getAbsolutePath();
			}
		}

		cacheDir = EstateApplication.getContext().getCacheDir();
		if (cacheDir != null) {
			File mDir = new File(cacheDir, "img");
			if (mDir.exists() || mDir.mkdirs()) {
				File file = new File(mDir, "temp_" + System.currentTimeMillis() + "_"
						+ Md5.toMD5(uri.toLowerCase().trim()));
				return file.getAbsolutePath();
			}
		}
		return null;
	}

	public static boolean supportsInBitmap() {
		// inBitmap reuse is enabled only on API 19+, which every decode path checks before calling
		// applyReusableBitmap.
		return Methods.isSdkVersionAtLeast(19);
	}

	@TargetApi(11)
	private static boolean clearInBitmap(BitmapFactory.Options options) {
		// Drop inBitmap so that the decode can be retried without it
		if (options.inBitmap != null) {
			options.inBitmap = null;
			return true;
		}
		return false;
	}

	public static boolean isNotGifUri(String uri) {
		if (!TextUtils.isEmpty(uri)) {
			// False only when ".gif." occurs after position 0. Example: "a.gif.jpg" is false and
			// "a.gif" is true; null or empty is true.
			return uri.toLowerCase().indexOf(".gif.") <= 0;
		} else {
			return true;
		}
	}

	public static int parseResId(String path) {
		if (!TextUtils.isEmpty(path)) {
			// Example: "123_icon" gives 123 and "123" gives 123. "_5" has its underscore at index
			// 0, so the whole string is parsed and fails to 0; "abc_1" also gives 0.
			int index = path.indexOf("_");
			if (index > 0) {
				try {
					return Integer.valueOf(path.substring(0, index));
				} catch (Exception e) {
					e.printStackTrace();
					return 0;
				}
			}
			try {
				return Integer.valueOf(path);
			} catch (Exception e) {
				e.printStackTrace();
				return 0;
			}
		}
		return 0;
	}
}

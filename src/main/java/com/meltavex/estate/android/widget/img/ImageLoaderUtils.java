/*
 * Works out how far to downsample a bitmap when decoding it against a target size written as
 * "width*height", and caches the screen size in that format. computeSampleSize starts from
 * calculateSampleSize, which reads the target through the two parse methods, then raises the
 * result to keep decoded sides within getMaxDecodeDimension.
 */
package com.meltavex.estate.android.widget.img;

import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.utils.Variables;

public class ImageLoaderUtils {
	
	public static enum CropType {
		/** 不裁                                                              */
		CROP_NOTHING,
		/** 顶对齐，裁剪掉底下的部分                                                 */
		CROP_HEAD,
		/** 中对齐，裁剪掉上下各一半                                                */
		CROP_MIDDLE
	}

	public static class BitmapCache {

		public CropType cropType = CropType.CROP_NOTHING;

		public BitmapCache() {
			super();
		}
	}

	// Doubles the sample size until both dimensions fit within the max decode dimension
	public static int computeSampleSize(int tw, int th, String specSize) {
		// Example: a portrait width of 720 gives a limit of 1440, so a 4000-pixel-wide source
		// starting at 2 doubles to 4, since 4000/2 is still 2000.
		int res = calculateSampleSize(tw, th, specSize);

		int maxNum = getMaxDecodeDimension();
		while (tw / res > maxNum) {
			res *= 2;
		}
		while (th / res > maxNum) {
			res *= 2;
		}
		return res;
	}

	public static int calculateSampleSize(int tw, int th, String specSize) {
		if (tw <= 0 || th <= 0
						|| (TextUtils.isEmpty(specSize))) {
			return 1;
		}

		int specWidth = parseWidthFromSpec(specSize);
		int specHeight = parseHeightFromSpec(specSize);

		int heightSample = 1, widthSample = 1;

		if (th > specHeight && specHeight > 0) {
			heightSample = (int) Math.ceil((float) th / specHeight);
		}

		if (tw > specWidth && specWidth > 0) {
			widthSample = (int) Math.ceil((float) tw / specWidth);
		}

		// The smaller ratio is kept, so only one side is brought within the spec: 1000*600 against
		// "300*300" gives width 4 and height 2, result 2. A spec side of 0 leaves its ratio at 1,
		// making the result 1.
		return Math.min(widthSample, heightSample);
	}

	public static String cachedScreenSize = null;

	public static String getScreenSizeString() {
		if (TextUtils.isEmpty(cachedScreenSize)) { // 为了增加反复取的效率，这里进行了缓存
			// Once cached, the string stays the same even if the portrait sizes change later;
			// before they are known, the current display metrics are used.
			if (Variables.screenWidthForPortrait > 0 && Variables.screenHeightForPortrait > 0) {
				cachedScreenSize = formatSize(Variables.screenWidthForPortrait, Variables.screenHeightForPortrait);
			} else {

				DisplayMetrics dm = EstateApplication.getContext().getResources().getDisplayMetrics();
				cachedScreenSize = formatSize(dm.widthPixels, dm.heightPixels);
			}
		}
		return cachedScreenSize;
	}

	public static String formatSize(int width, int height) {
		return width + "*" + height;
	}

	public static int getMaxDecodeDimension() {
		final int DEFAULT_MAX_DECODE_DIMENSION = 2048;
		return Variables.screenWidthForPortrait > 0 ? 2 * Variables.screenWidthForPortrait
						: DEFAULT_MAX_DECODE_DIMENSION;
	}

	public static int parseHeightFromSpec(String specSize) {
		if (!TextUtils.isEmpty(specSize)) {
			int indexMul = specSize.indexOf('*');
			if (indexMul >= 0 && indexMul < specSize.length())
				return Integer
								.valueOf(specSize
												.substring(indexMul + 1));
		}
		return 0;
	}

	public static int parseWidthFromSpec(String specSize) {
		if (!TextUtils.isEmpty(specSize)) {
			int indexMul = specSize.indexOf('*');
			// Unlike the height parser, a leading '*' gives 0 here; a non-numeric width throws
			// NumberFormatException.
			if (indexMul > 0)
				return Integer.valueOf(specSize.substring(0, indexMul));
		}
		return 0;
	}

	
}

/*
 * Rewrites image URLs so that images from a fixed set of hosts are requested as a smaller
 * server-side variant, and falls back to the unmodified URL when that variant fails to load.
 * ReduceAndLoadTask reads the view's measured width, passes it with a size list to reduceImageUrl,
 * stores the unmodified URL in a ReducableImageLoadingListener and starts the load. That
 * listener's failure callback then reloads the stored URL. The size lists are sorted and
 * deduplicated once, during static initialization, and are only read afterwards.
 */
package com.meltavex.estate.android.widget.img;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.meltavex.estate.android.widget.img.recycling.BaseImageLoadingListener;
import com.meltavex.estate.android.widget.img.recycling.FailReason;
import com.meltavex.estate.android.widget.img.recycling.LoadOptions;
import com.meltavex.estate.android.widget.img.recycling.view.AutoAttachRecyclingImageView;
import com.meltavex.estate.android.widget.img.recycling.view.RecyclingImageView;
import com.meltavex.estate.deprecate.log.RenrenLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import android.os.AsyncTask;
import com.meltavex.estate.android.widget.img.recycling.ImageLoadingListener;

public class ReducableImageUtil {
	private final static String logTag = "jane.doe:"
			+ ReducableImageUtil.class.getSimpleName();

	public final static String statisticTag = logTag + ":STATISTIC";

	/**
	 * Pairs a size threshold with the path prefix that is inserted before the file name; size
	 * alone decides ordering and duplicate detection.
	 */
	static private class WhiteNameItem {
		public int size;
		public String pathPrefix;

		public WhiteNameItem(int size, String format) {
			this.size = size;
			this.pathPrefix = format;
		}
	}

	/**
	 * Host substrings for isOriginalDomain; a URL qualifies if it contains any of them anywhere,
	 * not only in its host part.
	 */
	private static final ArrayList<String> originalDomains = new ArrayList<String>() {

		private static final long serialVersionUID = 7148527345673803961L;

		{
			add("images-a.example");
			add("images-b.example");
			add("images-c.example");
			add("images-d.example");
		}
	};

	/**
	 * Must stay declared above both lists: static fields initialize in textual order, and the
	 * lists' initializers pass it to Collections.sort and removeDuplicateItems, which would fail
	 * if it were still null.
	 */
	private static final Comparator<WhiteNameItem> whiteNameComparator = new Comparator<WhiteNameItem>() {

		@Override
		public int compare(WhiteNameItem lhs, WhiteNameItem rhs) {
			return lhs.size - rhs.size;
		}

	};

	/**
	 * Added unordered and sorted in place to 120, 225, 240, 298, 350, 480, 512, 640, 720, 1080;
	 * findWhiteNameItem depends on that ascending order.
	 */
	private static final ArrayList<WhiteNameItem> widthWhiteList = new ArrayList<WhiteNameItem>() {

		private static final long serialVersionUID = -2227769251980971178L;

		{
			add(new WhiteNameItem(120, "/p/m2w120hq85lt_"));
			add(new WhiteNameItem(225, "/p/m2w225hq85lt_"));
			add(new WhiteNameItem(298, "/p/m2w298hq85lt_"));
			add(new WhiteNameItem(350, "/p/m2w350hq85lt_"));
			add(new WhiteNameItem(512, "/p/m2w512hq85lt_"));

			add(new WhiteNameItem(240, "/p/m2w240hq85lt_"));
			add(new WhiteNameItem(480, "/p/m2w480hq85lt_"));
			add(new WhiteNameItem(640, "/p/m2w640hq85lt_"));
			add(new WhiteNameItem(720, "/p/m2w720hq85lt_"));
			add(new WhiteNameItem(1080, "/p/m2w1080hq85lt_"));

			Collections.sort(this, whiteNameComparator);
			removeDuplicateItems(this);
		}

	};

	/**
	 * Sizes 60 and 120 are added twice, so after sorting removeDuplicateItems drops one of each,
	 * leaving eleven distinct sizes.
	 */
	private static final ArrayList<WhiteNameItem> squareWhiteList = new ArrayList<WhiteNameItem>() {

		private static final long serialVersionUID = -9121605638381186516L;

		{
			add(new WhiteNameItem(33, "/p/m3w33h33q85lt_"));
			add(new WhiteNameItem(44, "/p/m3w44h44q85lt_"));
			add(new WhiteNameItem(66, "/p/m3w66h66q85lt_"));
			add(new WhiteNameItem(88, "/p/m3w88h88q85lt_"));

			add(new WhiteNameItem(45, "/p/m3w45h45q85lt_"));
			add(new WhiteNameItem(60, "/p/m3w60h60q85lt_"));
			add(new WhiteNameItem(90, "/p/m3w90h90q85lt_"));
			add(new WhiteNameItem(120, "/p/m3w120h120q85lt_"));

			add(new WhiteNameItem(60, "/p/m3w60h60q85lt_"));
			add(new WhiteNameItem(120, "/p/m3w120h120q85lt_"));
			add(new WhiteNameItem(160, "/p/m3w160h160q85lt_"));

			add(new WhiteNameItem(180, "/p/m3w180h180q85lt_"));
			add(new WhiteNameItem(270, "/p/m3w270h270q85lt_"));

			Collections.sort(this, whiteNameComparator);
			removeDuplicateItems(this);
		}
	};

	/**
	 * Returns the first item (list sorted by size) whose size is at least the
	 * given width, or the largest item if none is big enough.
	 */
	private static WhiteNameItem findWhiteNameItem(int width,
			ArrayList<WhiteNameItem> whiteList) {
		if (null == whiteList || width <= 0 || whiteList.size() <= 0) {
			return null;
		} else {

			// Returns the smallest size that covers the width: with widthWhiteList, 300 gives 350
			// and 240 gives 240 exactly, while 2000 exceeds every size and falls through to the
			// largest, 1080.
			for (WhiteNameItem item : whiteList) {
				if (width <= item.size) {
					return item;
				}
			}
			return whiteList.get(whiteList.size() - 1);
		}
	}

	/**
	 * Each guard returns the input untouched: an empty URL, a width of zero or less, a URL without
	 * a listed host, a GIF, or no list item.
	 */
	static String reduceImageUrl(ArrayList<WhiteNameItem> whiteList,
			String originalUrl, int requestedWidthPixel) {
		RenrenLog.verbose(logTag, "try compress image\n" + "width:"
				+ "requestedWidthPixel=" + requestedWidthPixel + "\n"
				+ "url:originalUrl=" + originalUrl);

		String newUrl;
		if (TextUtils.isEmpty(originalUrl)) {
			RenrenLog.verbose(logTag, "url cannot as null");
			return originalUrl;
		} else if (requestedWidthPixel <= 0) {
			RenrenLog.verbose(logTag, "size must more than 0");
			return originalUrl;
		} else if (!isOriginalDomain(originalUrl)) {
			RenrenLog.verbose(logTag, "cannot in original domain");
			return originalUrl;
		} else if (originalUrl.endsWith(".gif")) {
			RenrenLog.verbose(logTag, "failed, " + "use orginal image.");
			return originalUrl;
		} else {
			WhiteNameItem whiteNameItem = findWhiteNameItem(requestedWidthPixel,
					whiteList);
			if (whiteNameItem == null) {
				RenrenLog.verbose(logTag, "not in whitlist");
				return originalUrl;
			} else {
				// remove old path
				newUrl = originalUrl.replaceAll(
						"/p/m[0-9]+w[0-9]*h[0-9]*q[0-9]+lt_", "/");

				// Splits at the last slash: for .../dir/name.jpg the head is .../dir and the rest
				// is name.jpg, and since every prefix starts with a slash the result is .../dir +
				// prefix + name.jpg.
				int fileNameIndex = newUrl.lastIndexOf("/");
				String domain = newUrl.substring(0, fileNameIndex);
				newUrl = domain + whiteNameItem.pathPrefix
						+ newUrl.substring(domain.length() + 1);

				RenrenLog.verbose(logTag, "success, url=" + newUrl);
				return newUrl;
			}
		}
	}

	private static boolean isOriginalDomain(String url) {
		if (null == url) {
			return false;
		} else {
			for (String domain : originalDomains) {
				if (url.contains(domain)) {
					return true;
				}
			}
			return false;
		}
	}

	private static void removeDuplicateItems(ArrayList<WhiteNameItem> items) {
		if (null == items) {
			return;
		}
		for (int i = items.size() - 1; i > 0; --i) {
			WhiteNameItem prev = items.get(i - 1);
			WhiteNameItem current = items.get(i);
			if (whiteNameComparator.compare(prev, current) == 0) {
				items.remove(i);
			}
		}
	}

	public static class ReducableImageLoadingListener extends
			BaseImageLoadingListener {
		private String url;

		@Override
		public void onLoadingComplete(String imageUri, RecyclingImageView view,
				LoadOptions loadOptions, Drawable loadedDrawable,
				boolean isLoadedFromMemoryCache) {
			super.onLoadingComplete(imageUri, view, loadOptions, loadedDrawable,
					isLoadedFromMemoryCache);
		}

		@Override
		public void onLoadingFailed(String imageUri, RecyclingImageView view,
				LoadOptions loadOptions, FailReason failReason) {
			// Only an AutoAttachRecyclingImageView gets the retry, using the stored unreduced url
			// and the same options; any other view gets no fail image either, because the base
			// failure handling is not called.
			if (view instanceof AutoAttachRecyclingImageView) {
				AutoAttachRecyclingImageView imageView = (AutoAttachRecyclingImageView) view;

				RenrenLog.warning(logTag, "failed: " + failReason
						+ "\n try orignal");
				imageView.loadImage(this.url, loadOptions, null);
			}
		}

		@Override
		public void onLoadingStarted(String imageUri,
				RecyclingImageView view,
				LoadOptions loadOptions) {
			super.onLoadingStarted(imageUri, view, loadOptions);
		}
	}

	public static class ReducableBusiness {
	}

    /**
     * All work happens in onPostExecute on the main thread; every field must be assigned before
     * execute.
     */
    static final class ReduceAndLoadTask extends AsyncTask<Object, Object, Object> {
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
            if (this.listener instanceof ReducableImageLoadingListener) {
                ((ReducableImageLoadingListener) this.listener).url = this.url;
            }
            // A view that has not been measured reports width 0, so reduceImageUrl returns the
            // original URL. The listener receives the unreduced URL first so that its retry has
            // it.
            this.imageView.loadImage(ReducableImageUtil.reduceImageUrl(this.whiteList, this.url, this.imageView.getMeasuredWidth()), this.options, this.listener);
        }
    }
}

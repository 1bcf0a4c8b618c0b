/*
 * Shows gallery thumbnails in ImageViews, either from a shared memory cache or by decoding on a
 * thread pool. On a cache hit, displayImage shows the drawable at once. On a miss, it cancels any
 * other load bound to the view and sets an AsyncDrawable placeholder that points back to a new
 * BitmapWorkerTask, then starts that task. The task waits while loads are paused and decodes only
 * if its view is still bound to it. It caches the result and shows it on the main thread with an
 * Exif-based matrix and a video marker. setPaused and setCancelled act on all of this worker's
 * tasks through one shared lock and flag.
 */
package com.meltavex.estate.android.widget.gallery;

import android.os.AsyncTask;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.utils.Variables;
import com.meltavex.estate.android.widget.img.ImageUtil;
import com.meltavex.estate.android.widget.img.recycling.RecyclingImageLoader;
import com.meltavex.estate.android.widget.img.recycling.drawable.RecyclingBitmapDrawable;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class ImageWorker {
	private Resources resources;
	private Bitmap placeholder;
	/**
	 * The values 1 and 3 are the platform's MINI_KIND and MICRO_KIND.
	 */
	private int columns;// 用作系统缩略图的kind
	/**
	 * Target edge for decoded images, never below 100 px.
	 */
	private int imageSize = 100;
	private boolean enabled = true;
	/**
	 * Set through setCancelled; once true, tasks stop decoding and drop any result.
	 */
	private boolean cancelled = false;
	/**
	 * Read and written under lock; while true, tasks block before decoding.
	 */
	public boolean paused = false;
	private final Object lock = new Object();
	private BaseActivity activity;

	public ImageWorker(BaseActivity activity) {
		this.activity = activity;
		resources = activity.getResources();
		// Screens taller than 800 or wider than 480 portrait pixels use the larger MINI_KIND
		// thumbnails.
		if (Variables.screenHeightForPortrait > 800
				|| Variables.screenWidthForPortrait > 480) {
			columns = 1;
		} else {
			columns = 3;
		}
		// One third of the portrait width less 4dp. For example, 720 px wide with 4dp = 8 px gives
		// (720 - 8) / 3 = 237.
		imageSize = Math.max(imageSize,
				(Variables.screenWidthForPortrait - Methods.dpToPx(4)) / 3);
		placeholder = BitmapFactory.decodeResource(resources,
				R.drawable.group_bg_album_image);
	}

	/**
	 * 判断对应item现在是不是已经开启了AsyncTask，如果开启了则需要将其结束(cancelled
	 * = true)，否则不涉及。
	 * 
	 * item 新区分异步加载位图任务的依据，类比为imageUrl, imageView 如果已经完成绑定了其他task的控件
	 * 
	 * true该位置没有已经被开启的task
	 * */
	public static boolean cancelPotentialWork(GalleryItem item,
			ImageView imageView) {
		final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
		if (bitmapWorkerTask != null) {
			final GalleryItem bitmapItem = bitmapWorkerTask.item;
			// If bitmapData is not yet set or it differs from the new data
			if (bitmapItem == null || !bitmapItem.equals(item)) {
				// cancel(true) also interrupts the task's thread, which breaks it out of a paused
				// wait.
				bitmapWorkerTask.cancel(true);
			} else {
				// The same work is already in progress.
				return false;
			}
		}
		// No task associated with the ImageView, or an existing task was
		// cancelled
		return true;
	}

	/**
	 * Returns a task only when the view's current drawable is an AsyncDrawable whose task is still
	 * reachable.
	 */
	private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
		if (imageView != null) {
			final Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncDrawable) {
				final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;

				return asyncDrawable.getTask();
			}
		}
		return null;
	}

	private class BitmapWorkerTask extends
			AsyncTask<Object, Void, BitmapDrawable> {
		/**
		 * Held weakly so a pending task does not keep the view alive.
		 */
		private final WeakReference<ImageView> imageViewRef;
		private GalleryItem item;
		private RelativeLayout layout;

		public BitmapWorkerTask(ImageView imageView) {
			imageViewRef = new WeakReference<ImageView>(imageView);
		}

		/**
		 * A recycled view may now point to a newer task; this then returns null, and the stale
		 * task neither decodes nor sets its result.
		 */
		private ImageView getAttachedImageView() {
			final ImageView imageView = imageViewRef.get();
			final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

			if (this == bitmapWorkerTask) {
				return imageView;
			}
			return null;
		}

		@Override
		protected BitmapDrawable doInBackground(Object... params) {
			// params must be the item, the video-marker layout and a Boolean for useOriginThumb,
			// in the order displayImage passes them.
			item = (GalleryItem) params[0];
			String key = item.getPath();
			layout = (RelativeLayout) params[1];
			boolean canShowBig = false;
			// Wait here if work is paused and the task is not cancelled
			synchronized (lock) {
				// An interrupt from cancel(true) throws out of wait; the loop then sees
				// isCancelled() and exits.
				while (paused && !isCancelled()) {
					try {
						lock.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			// 判断是否有可以关联的view和activity，如果有就进一步验证该view是否处于可见位置

			ImageView view = getAttachedImageView();
			if (!cancelled && view != null && activity != null) {
				// Only a GalleryActivity is asked whether the view's id is a visible position; any
				// other activity always decodes.
				if (activity instanceof GalleryActivity) {
					canShowBig = ((GalleryActivity) activity)
							.isPositionVisible(view.getId());
				} else {
					canShowBig = true;
				}
			}
			Bitmap bitmap = null;
			if (!cancelled && !isCancelled() && canShowBig) {
				// 加载小图
				bitmap = loadThumbnail(view, item, (Boolean) (params[2]));
			}

			RecyclingBitmapDrawable value = null;
			if (bitmap != null) {
				// bitmap -> drawable
				value = new RecyclingBitmapDrawable(resources, bitmap);
				// 记录图片路径
				value.setUri(item.getPath());
			}

			// Logs only for views that have an id set.
			logView(getAttachedImageView(), "put into mMemoryCache" + key);
			// Add the bitmap to cache
			RecyclingImageLoader.cacheDrawable(key, value);
			// 再把bitmap的包装对象 我们叫其为 drawable 的返回到主线程。
			return value;
		}

		@Override
		protected void onCancelled(BitmapDrawable value) {
			super.onCancelled(value);
			synchronized (lock) {
				// Wakes other tasks waiting on the lock so they recheck the pause state.
				lock.notifyAll();
			}
		}

		@Override
		protected void onPostExecute(BitmapDrawable value) {
			ImageView view = getAttachedImageView();
			// Nothing is shown if this task was cancelled after decoding or if the whole worker
			// was cancelled.
			if (isCancelled() || cancelled) {
				value = null;
			}
			// If the ImageView still has this task bound to it then assign the
			// drawable
			if (value != null && view != null) {
				Log.d("ImageWorker", "onPostExecute - setting bitmap");

				showBitmap(view, layout, value, item);
			}
		}
	}

	private void showBitmap(ImageView view, RelativeLayout layout,
			BitmapDrawable drawable, GalleryItem item) {
		// The matrix is built from the path stored in the drawable, so the drawable must be a
		// RecyclingBitmapDrawable.
		Matrix matrix = getOrientationMatrix(
				((RecyclingBitmapDrawable) drawable).getUri(),
				drawable.getBitmap());

		// ImageView自身的属性复位
		view.setImageMatrix(null);
		view.setScaleType(ScaleType.CENTER_CROP);
		view.setBackgroundDrawable(new BitmapDrawable(resources, placeholder));
		// 把旋转后的矩阵照片给了
		if (matrix != null && !matrix.isIdentity()) {
			// A null or identity matrix keeps CENTER_CROP.
			view.setScaleType(ScaleType.MATRIX);
			view.setImageMatrix(matrix);
		}
		// 是否是video，是则显示视频标识
		if (item.isVideo()) {
			// layout holds the video marker.
			layout.setVisibility(View.VISIBLE);
		} else {
			layout.setVisibility(View.GONE);
		}
		view.setImageDrawable(drawable);
	}

	private void logView(ImageView view, String tag) {

		if (view != null && view.getId() != 0) {
			Log.v("gallery_debug", tag);
		}

	}

	/**
	 * When useOriginThumb is true, the system thumbnail is tried by id first. When the flag is
	 * false or that gives null, it falls back to a video frame or to a decode sampled to imageSize
	 * on each side.
	 */
	private Bitmap loadThumbnail(ImageView view, GalleryItem item,
			boolean useOriginThumb) {
		Bitmap bitmap = null;
		try {
			if (useOriginThumb) {
				bitmap = MediaStore.Images.Thumbnails.getThumbnail(
						EstateApplication.getContext().getContentResolver(),
						item.getId(),
						// 确定应用的图片清晰度
						columns, null);
			}
			if (bitmap == null) {
				if (item.isVideo()) {
					bitmap = ThumbnailUtils.createVideoThumbnail(item.getPath(),
							MediaStore.Video.Thumbnails.MINI_KIND);
				} else {
					bitmap = ImageUtil.decodeSampledBitmap(item.getPath(),
							imageSize, imageSize);
				}
			}
		} catch (Exception e) {
			// Both exceptions and OutOfMemoryError show a toast and return null, so nothing is
			// shown for this item.
			e.printStackTrace();
			Methods.showToast(EstateApplication.getContext().getString(
					R.string.publisher_read_failed_upload), false);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			Methods.showToast(EstateApplication.getContext().getString(
					R.string.publisher_read_failed_upload), false);
		}

		return bitmap;
	}

	/**
	 * 用自定义的drawable标记其所对应的加载任务，
	 * 
	 * 利用中间者达到了view <=> Task互相标记的目的
	 */
	private static class AsyncDrawable extends BitmapDrawable {
		/**
		 * Held weakly so a placeholder left in a view does not keep a finished or cancelled task
		 * reachable.
		 */
		private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskRef;

		public AsyncDrawable(Resources res, Bitmap bitmap,
				BitmapWorkerTask bitmapWorkerTask) {
			super(res, bitmap);
			bitmapWorkerTaskRef = new WeakReference<BitmapWorkerTask>(
					bitmapWorkerTask);
		}

		public BitmapWorkerTask getTask() {
			return bitmapWorkerTaskRef.get();
		}
	}

	/**
	 * 根据照片的Exif方向信息和尺寸生成显示用的变换矩阵。
	 * 
	 * file 是 图片路径
	 * 
	 * object 是 要显示的位图
	 */
	private Matrix getOrientationMatrix(String file, Bitmap object) {
		Matrix matrix = null;
		if (!TextUtils.isEmpty(file) && object != null) {

			ExifInterface exif = null;
			try {
				exif = new ExifInterface(file);
				int orientation = exif.getAttributeInt(
						ExifInterface.TAG_ORIENTATION,
						ExifInterface.ORIENTATION_UNDEFINED);
				// width is the grid cell edge, and align is its centre.
				int width = (Variables.screenWidthForPortrait - Methods
						.dpToPx(4)) / 3;
				int align = width >> 1;
				int objectWidth = object.getWidth();
				int objectHeight = object.getHeight();
				float scale;
				// Because both sides use width, this tests objectWidth > objectHeight, and the
				// short side is scaled to the cell. For example, 400x300 in a 240 cell gives 240 /
				// 300 = 0.8, or 320x240.
				if (objectWidth * width > width * objectHeight) {
					scale = width * 1.0f / objectHeight;
				} else {
					scale = width * 1.0f / objectWidth;
				}
				switch (orientation) {
				case ExifInterface.ORIENTATION_NORMAL:
					break;
				case ExifInterface.ORIENTATION_ROTATE_90:
					matrix = new Matrix();
					matrix.setScale(scale, scale);
					// Rotations pivot on the cell centre (align, align).
					matrix.postRotate(90, align, align);
					matrix.postTranslate(align - align, align - align);
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					matrix = new Matrix();
					matrix.setScale(scale, scale);
					matrix.postRotate(180, align, align);

					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					matrix = new Matrix();
					matrix.setScale(scale, scale);
					matrix.postRotate(270, align, align);
					matrix.postTranslate(align - align, align - align);
					break;
				case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
					// 这种情况不确定是否准确
					matrix = new Matrix();
					// Mirrors x with a negative scale, then shifts right by the cell width.
					matrix.setTranslate(width, 0);
					matrix.preScale(-scale, scale);
					break;
				case ExifInterface.ORIENTATION_FLIP_VERTICAL:
					matrix = new Matrix();
					// Mirrors y with a negative scale, then shifts down by the cell width.
					matrix.setTranslate(0, width);
					matrix.preScale(scale, -scale);
					break;
				case ExifInterface.ORIENTATION_TRANSPOSE:
					// 这种情况有待斟酌可能有问题
					matrix = new Matrix();
					// Negative scale on both axes, then a shift by width on each, turns the image
					// half a turn within the cell.
					matrix.setScale(-scale, -scale);
					matrix.postTranslate(width, width);
					break;
				case ExifInterface.ORIENTATION_TRANSVERSE:
					matrix = null;
					break;
				case ExifInterface.ORIENTATION_UNDEFINED:
					break;
				default:

				}

			} catch (IOException e) {
				e.printStackTrace();

			}

		}
		// Stays null for NORMAL, UNDEFINED, TRANSVERSE, unknown values and unreadable Exif data;
		// the caller then uses CENTER_CROP.
		return matrix;
	}

	/**
	 * Also unpauses, so tasks blocked in the wait loop wake up and then skip decoding because
	 * cancelled is set.
	 */
	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
		setPaused(false);
	}

	public void displayImage(GalleryItem item, ImageView imageView,
			RelativeLayout layout, boolean useOriginThumb) {
		// A null item or view is ignored.
		if (item == null || imageView == null)
			return;
		// 读取内存的强引用容器
		BitmapDrawable value = null;
		value = RecyclingImageLoader.getCachedDrawable(item.getPath());

		if (value != null) {

			// If the same cached drawable is already shown, only the video marker is refreshed.
			if (((ImageView) imageView).getDrawable() == value) {
				// 本来就显示来着
				if (item.isVideo()) {
					layout.setVisibility(View.VISIBLE);
				} else {
					layout.setVisibility(View.GONE);
				}
				return;
			}
			// Cache hits are shown at once on the calling thread, with the same Exif orientation
			// handling as a fresh load.
			Matrix matrix = getOrientationMatrix(item.getPath(), value.getBitmap());
			if (matrix != null && !matrix.isIdentity()) {
				((ImageView) imageView).setScaleType(ScaleType.MATRIX);
				((ImageView) imageView).setImageMatrix(matrix);
			} else {
				((ImageView) imageView).setImageMatrix(null);

				((ImageView) imageView).setScaleType(ScaleType.CENTER_CROP);
			}
			((ImageView) imageView).setImageDrawable(value);
			if (item.isVideo()) {
				layout.setVisibility(View.VISIBLE);
			} else {
				layout.setVisibility(View.GONE);
			}
			return;
		}
		// False means a task for this same item is already bound to the view, so no new task
		// starts.
		if (cancelPotentialWork(item, imageView)) {
			final BitmapWorkerTask task = new BitmapWorkerTask(imageView);

			// The placeholder carries a weak link to the task, which lets cancelPotentialWork and
			// getAttachedImageView find the task from the view.
			final AsyncDrawable asyncDrawable = new AsyncDrawable(resources,
					placeholder, task);

			((ImageView) imageView).setImageMatrix(null);
			((ImageView) imageView).setScaleType(ScaleType.CENTER_CROP);

			((ImageView) imageView).setImageDrawable(asyncDrawable);
			// 启动位图加载任务
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, item,
					layout, useOriginThumb);
		}

	}

	/**
	 * Resuming wakes every task waiting on the lock; pausing affects only tasks that have not yet
	 * passed the wait.
	 */
	public void setPaused(boolean paused) {
		synchronized (lock) {
			this.paused = paused;
			if (!paused) {
				lock.notifyAll();
			}
		}
	}

}

/*
 * Pager adapter that shows one zoomable photo per page from its own copy of a photo list, loading
 * the page through its photo view and preloading its neighbours through the image loader. Each
 * page load registers a listener in listeners under the page's path; preload callbacks look that
 * path up to forward progress and completion, and the entry is dropped on completion, failure or
 * page destroy. Each page carries its PhotoInfoModel as tag, which getItemPosition matches against
 * the list so removed photos are rebuilt. An empty list makes the adapter close the hosting
 * activity.
 */
package com.meltavex.estate.deprecate.publisher;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.photo.PhotoViewAttacher;
import com.meltavex.estate.android.photo.RenrenPhotoBasePagerAdapter;
import com.meltavex.estate.android.photo.RenrenPhotoBaseView;
import com.meltavex.estate.android.photo.RenrenPhotoView;
import com.meltavex.estate.android.photo.model.PhotoInfoModel;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.widget.img.recycling.BaseImageLoadingListener;
import com.meltavex.estate.android.widget.img.recycling.FailReason;
import com.meltavex.estate.android.widget.img.recycling.LoadOptions;
import com.meltavex.estate.android.widget.img.recycling.RecyclingImageLoader;
import com.meltavex.estate.android.widget.img.recycling.RecyclingUtils;
import com.meltavex.estate.android.widget.img.recycling.view.RecyclingImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class InputPublisherImageViewAdapter extends RenrenPhotoBasePagerAdapter {

	/**
	 * Private copy filled only by setData; the caller's list object is never stored.
	 */
	private ArrayList<PhotoInfoModel> photos = new ArrayList<PhotoInfoModel>();
	private Bitmap placeholderBitmap;
	private Activity activity;
	/**
	 * Keys are the same path strings loadImage builds, so preloadImage and destroyItem must build
	 * them the same way to hit an entry.
	 */
	private HashMap<String, BaseImageLoadingListener> listeners = new HashMap<String, BaseImageLoadingListener>();
	/**
	 * One-shot flag: only the first page load may show the placeholder, and setData does not reset
	 * it.
	 */
	private boolean firstLoad = true;
	private int initialIndex;
    /**
     * Any other value gives an empty path.
     */
    public int loadMode = 0; // 0 local picture. 1 network picture.

	private View currentView;
	public IOnImageClickListener imageClickListener;

	public InputPublisherImageViewAdapter(Context context) {
		// The context must be an Activity; any other Context makes this cast throw.
		activity = (Activity) context;
	}

	private void putListener(String key, BaseImageLoadingListener listener) {
		listeners.put(key, listener);
	}

	private void removeListener(String path) {
		if (path != null) {
			listeners.remove(path);
		}

	}

	private void showLoadError(RenrenPhotoView photoView, FailReason failReason) {
		String error = FailReason.getFailMessage(activity, failReason);
		Methods.showToast(error, false);
		photoView.setVisibility(View.VISIBLE);
	}

	public void clearListeners() {
		listeners.clear();
	}

	private void bindPage(int position, ViewHolder holder) {
		// With no photos, a failure toast shows and the host closes, with RESULT_OK when it is the
		// preview activity.
		if (photos == null || photos.size() == 0) {
			Methods.showToast(activity.getResources().getString(R.string.PhotoNew_get_data_failed), false);
			if (activity instanceof InputPublisherImageViewActivity) {
				((InputPublisherImageViewActivity) activity).finishWithResult(Activity.RESULT_OK);
			} else {
				activity.finish();
			}
			return;
		}
		loadImage(position, holder);
		// Neighbours are preloaded after the visible page's load is started.
		preloadAdjacent(position);
	}

	/**
	 * At position 0 this asks for -1, which preloadImage skips, and 1.
	 */
	private void preloadAdjacent(int index) {
		preloadImage(index - 1);
		preloadImage(index + 1);
	}

	private synchronized void preloadImage(int index) {
		// Out-of-range neighbours at either end of the list are ignored.
		if (index >= photos.size() || index < 0) {
			return;
		}
		LoadOptions options = new LoadOptions();
		options.highQuality();
        options.createMemory = false;

        // The key is always built as in loadMode 0.
        final String url = RecyclingUtils.Scheme.FILE.wrap(photos.get(index).path);
        // No view is passed, so nothing is drawn here; results reach a page only through a
        // listener registered under the same url.
        RecyclingImageLoader.loadImage(null, url, options, new BaseImageLoadingListener() {

            @Override
            public void onLoadingStarted(String url, RecyclingImageView view, LoadOptions options) {
                super.onLoadingStarted(url, view, options);
            }

            @Override
            public void onLoadingProgress(int current, long total) {
                super.onLoadingProgress(current, total);
                // Forwards progress to the page listener for this url, if one is registered.
                notifyProgress(url, current, total);
            }

            @Override
            public void onLoadingComplete(String loadedUrl, RecyclingImageView view, LoadOptions options,
                    Drawable drawable, boolean isCacheDrawable) {
                super.onLoadingComplete(loadedUrl, view, options, drawable, isCacheDrawable);
                // A preload finishing for a path the visible page is waiting on also completes
                // that page's listener.
                if (listeners.containsKey(url)) {
                    listeners.get(url).onLoadingComplete(loadedUrl, view, options, drawable, isCacheDrawable);
                }
            }

            @Override
            public boolean onNeedProgress() {
                return true;
            }
        });
	}

	private void loadImage(final int position, final ViewHolder holder) {
        // Mode 0 wraps a local path with the file scheme, mode 1 uses the path as a network url.
        String path = ((loadMode == 0) ? RecyclingUtils.Scheme.FILE.wrap(photos.get(position).path)
                : (loadMode == 1 ? photos.get(position).path : ""));

		LoadOptions options = new LoadOptions();

        //加载失败时显示的图片
        options.imageOnFail = R.drawable.group_bg_album_image;
        options.isProcessTransfer = true;

		// Captured so the callbacks remove exactly the entry registered below.
		final String cacheKey = path;
		BaseImageLoadingListener listener = new BaseImageLoadingListener() {
            @Override
            public void onLoadingProgress(int current, long total) {
                super.onLoadingProgress(current, total);
            }

            @Override
            public void onLoadingComplete(String url, RecyclingImageView view, LoadOptions options,
                    Drawable drawable, boolean isCacheDrawable) {
                super.onLoadingComplete(url, view, options, drawable, isCacheDrawable);
                // Load done: hide the spinner and stop routing preload callbacks to this page.
                holder.loadingView.setVisibility(View.GONE);
                removeListener(cacheKey);
            }

            @Override
            public void onLoadingStarted(String url, RecyclingImageView view, LoadOptions options) {
                super.onLoadingStarted(url, view, options);
                holder.loadingView.setVisibility(View.VISIBLE);
                // For the initial page on the very first load, a non-null placeholder replaces the
                // spinner; firstLoad is cleared either way.
                if (firstLoad && initialIndex == position) {
                    if (placeholderBitmap != null) {
                        holder.loadingView.setVisibility(View.GONE);
                        holder.photoView.setImageDrawable(new BitmapDrawable(activity
                                .getResources(), placeholderBitmap));
                    }
                    firstLoad = false;
                }
            }

            @Override
            public void onLoadingFailed(String url, RecyclingImageView view,
                    LoadOptions loadParams, FailReason failReason) {
                super.onLoadingFailed(url, view, loadParams, failReason);
                // Shows the failure reason as a toast and keeps the photo view visible.
                showLoadError(holder.photoView, failReason);
                holder.loadingView.setVisibility(View.GONE);
                removeListener(cacheKey);
            }

            @Override
            public boolean onNeedProgress() {
                return true;
            }
        };

		// Registered before the load starts so preload progress for the same path can already be
		// forwarded.
		putListener(path, listener);

		holder.photoView.loadImage(path, options, listener);

    }

	public void setData(ArrayList<PhotoInfoModel> photos, final Bitmap placeholderBitmap, int initialIndex) {
		// Clearing first means a null or empty argument leaves the adapter empty.
		this.photos.clear();
		if (photos != null && photos.size() > 0) {
			this.photos.addAll(photos);
		}
		this.placeholderBitmap = placeholderBitmap;
		this.initialIndex = initialIndex;
		// Makes the pager call getItemPosition for each live page.
		notifyDataSetChanged();
	}

	public void setOnImageClickListener(IOnImageClickListener clickListener) {
		this.imageClickListener = clickListener;
	}

	/**
	 * Interface which used to handle the click event of the imageview.
	 * 
	 */
	public static interface IOnImageClickListener {
		public void onPhotoClick(View view, int position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		container.removeView(view);

		PhotoInfoModel photo = (PhotoInfoModel) view.getTag();
		// Rebuilds the key exactly as loadImage did so the page's listener is removed.
		removeListener((loadMode == 0) ? RecyclingUtils.Scheme.FILE.wrap(photo.path)
				: (loadMode == 1 ? photo.path : ""));

		// After the last photo is deleted, the page destroyed by the refresh finds the list empty
		// and closes the host with code 33.
		if (photos.size() == 0) {
			if (activity instanceof InputPublisherImageViewActivity) {
				((InputPublisherImageViewActivity) activity).finishWithResult(33);
			} else {
				activity.finish();
			}
		}
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		super.finishUpdate(container);
	}

	@Override
	public int getCount() {
		return photos.size();
	}

	@Override
	public int getItemPosition(Object object) {
        // Pages whose photo is gone return POSITION_NONE and are rebuilt; deleting b from [a, b,
        // c] gives a 0, b none, c 1.
        Object tag = ((View) object).getTag();
        for (int i = 0; i < photos.size(); i++) {
            if (tag.equals(photos.get(i))) {
                return i;
            }
        }

		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		final ViewHolder holder = new ViewHolder();

		// Inflated without a parent; it is added to the container below.
		FrameLayout layout = (FrameLayout) View.inflate(activity, R.layout.renren_photo_item_layout, null);

		holder.photoView = (RenrenPhotoView) layout.findViewById(R.id.renren_photo_view);

		holder.photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

            @Override
            public void onPhotoTap(View v, float x, float y) {
                Log.d("zyr", "holder image clicked!***********************");
                if (imageClickListener != null) {
                    // Reports the position the page was created at.
                    imageClickListener.onPhotoClick(holder.photoView, position);
                }
            }
        });
		if (Methods.isSdkVersionAtLeast(11)) {
			holder.photoView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		holder.loadingView = layout.findViewById(R.id.renren_photo_loading_layout);
		// Hidden until a load starts.
		holder.loadingView.setVisibility(View.GONE);

        // 将PhotoInfoModel作为Tag，供getItemPosition查找位置
        layout.setTag(photos.get(position));
        container.addView(layout);

        // Bound after the page is added, so an empty list can close the host before any load.
        bindPage(position, holder);

        return layout;
    }

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		// The page object returned by instantiateItem is its root layout.
		return view == obj;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		// Tracks the page on screen; getPrimaryPhotoView reads it and needs this to have run once.
		currentView = (View) object;
	}

	@Override
	public void startUpdate(ViewGroup container) {
		super.startUpdate(container);
	}

	@Override
	public RenrenPhotoBaseView getPrimaryPhotoView() {
		return (RenrenPhotoView) currentView.findViewById(R.id.renren_photo_view);
	}

	/**
	 * Per-page views, captured by that page's load and tap callbacks.
	 */
	private static class ViewHolder {
		public RenrenPhotoView photoView;
		public View loadingView;
	}

	private void notifyProgress(String path, int current, long total) {
		// Forwards only if the path still has a live page listener.
		if (listeners.containsKey(path)) {
			listeners.get(path).onLoadingProgress(current, total);
		}
	}
}

/*
 * Builds one page of gallery entries on a worker thread and hands it to a listener on the main
 * thread. run() picks the work by load type: MediaStore images a page at a time, videos within a
 * date window, or both merged newest first. Images are limited by album and file size, and are
 * dropped when the file is missing, is a GIF, duplicates an attached photo or is on the exclusion
 * list. Images whose id matches an attached photo are marked selected. The page number and the
 * startDate/endDate window carry over between runs: start() loads the current page, loadNextPage()
 * the next one, and setAlbumIds resets paging.
 */
package com.meltavex.estate.android.widget.gallery;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.photo.model.PhotoInfoModel;
import com.meltavex.estate.android.widget.img.ImageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * 异步加载图片，填充list
 */
public class ImageLoadTask implements Runnable {
	/**
	 * Guards loadNextPage only. It is set when a load starts and cleared in the main-thread
	 * callback, and only when a listener exists.
	 */
	private boolean loading;
	/**
	 * Bucket ids that limit both the image and video queries; null or empty means every album.
	 */
	private ArrayList<String> albumIds = new ArrayList<String>();
	/**
	 * Photos already attached; used to hide same-path copies and to mark matching ids as selected.
	 */
	private ArrayList<PhotoInfoModel> photoInfoList = null;
	private ArrayList<PhotoInfoModel> excludedPhotos = null;
	private ArrayList<VideoItem> videoInfoList = null;

	/**
	 * Result of the latest run; it is the same list object that is handed to the listener.
	 */
	private ArrayList<GalleryItem> items = new ArrayList<GalleryItem>();
	/**
	 * 1-based page number; page n starts at cursor row (n - 1) * 20.
	 */
	private int page = 1;
	/**
	 * Exclusive lower bound on video DATE_TAKEN; loadImages sets it to the oldest image date on
	 * the page it just read.
	 */
	private long startDate = 0;
	/**
	 * Exclusive upper bound on video DATE_TAKEN; loadVideos lowers it to the oldest video date it
	 * returned, so the next run only finds older videos.
	 */
	private long endDate = Long.MAX_VALUE;
	/**
	 * 3 loads videos only, 1 loads images and videos, and any other value loads images only.
	 */
	private int loadType;
	/**
	 * Bound to the main looper, so the listener is called on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public interface LoadImageListener {
		void onLoadFinished(ArrayList<GalleryItem> items, int page);
	}

	private LoadImageListener listener;

	public ImageLoadTask(LoadImageListener listener) {
		this.listener = listener;
	}

	// 将年-月-日转化为一串数字
	private long toYyyymmdd(long time) {
		long yyyymmdd = 0;
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		// Calendar months start at 0, hence the +1.
		int month = calendar.get(Calendar.MONTH) + 1;
		int year = calendar.get(Calendar.YEAR);
		// Example: year Y, month 7, day 4 gives Y * 10000 + 704, so the values compare in date
		// order; the fields use the default time zone.
		yyyymmdd = year * 10000L + month * 100 + dayOfMonth;
		return yyyymmdd;

	}

	// 根据文件路径查找已经添加的交易的照片是不是对应于同一个文件路径图片，如果是就过滤掉不显示
	private boolean isDuplicateOfPhoto(GalleryItem item) {
		// A photo with the same path and the same id is not a duplicate; loadImages marks that
		// case as selected instead. Ids are compared as text, so item id 42 matches only "42".
		if (photoInfoList != null && photoInfoList.size() > 0) {
			for (PhotoInfoModel photo : photoInfoList) {
				if (photo.path.equals(item.getPath())
						&& !photo.id.equals(item.getId() + "")) {
					// 路径相同了，但是id都不相同
					return true;
				}
			}
		}
		return false;
	}

	// 判断该路径是否属于被排除的照片
	private boolean isExcluded(String path) {
		if (excludedPhotos != null && excludedPhotos.size() > 0) {
			for (PhotoInfoModel p : excludedPhotos) {
				if (p == null)
					continue;
				// && binds tighter than ||, so the path is tested against each of the three fields
				// in turn, and a null field is skipped.
				if (p.path != null && p.path.equals(path)
						|| p.title != null && p.title.equals(path)
						|| p.mimeType != null && p.mimeType.equals(path))
					return true;
			}
		}
		return false;
	}

	// 查询图片
	private ArrayList<GalleryItem> loadImages() {

		ArrayList<GalleryItem> newItems = new ArrayList<GalleryItem>();
		boolean isNormal = false;// 是否是正常查询，即所有图片
		// With no album ids, the query covers all images and filters only by size.
		if (albumIds == null || albumIds.isEmpty()) {
			isNormal = true;
		}
		ContentResolver resolver = EstateApplication.getContext()
				.getContentResolver();
		String where = null;
		String[] selections = null;
		// 20 rows per page, newest first, read from the cursor. For example, page 3 reads rows 40
		// to 59.
		String order = MediaStore.Images.ImageColumns.DATE_TAKEN
				+ " desc";
		Cursor cursor = null;
		// Rows of 10 * 1024 bytes or less are left out.
		String size = "(_size> 10 * 1024)";
		// 以下将资源编号，路径，拍摄时间，相册编号，宽/高，放入一个新创建的数组中
		String projection[] = { MediaStore.Images.ImageColumns._ID,
				MediaStore.Images.ImageColumns.DATA,
				MediaStore.Images.ImageColumns.DATE_TAKEN,
				MediaStore.Images.ImageColumns.BUCKET_ID,
				MediaStore.Images.ImageColumns.WIDTH,
				MediaStore.Images.ImageColumns.HEIGHT, };
		if (isNormal) {
			where = size;
		} else {
			String strAlbumId = "";
			where = "(((";
			for (int i = 0; i < albumIds.size(); i++) {
				String albumId = albumIds.get(i);
				if (i != albumIds.size() - 1) {
					where += MediaStore.Images.ImageColumns.BUCKET_ID
							+ " = ?) OR (";
					strAlbumId += albumId + ",";
				} else {
					where += MediaStore.Images.ImageColumns.BUCKET_ID
							+ " = ?)) AND " + size + ")";
					strAlbumId += albumId;
				}
			}

			// The ids are joined with commas and then split, which gives one bind argument for
			// each ? in the same order.
			selections = strAlbumId.split(",");
			Log.d("media_load", "projection_2:" + projection + " , where_2:"
					+ where + " , select_2:" + selections + " , order_2:"
					+ order);
		}
		try {
			cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					projection, where,
					selections, order);
			int rows = 0;
			if (cursor != null) {
				// Moves one row before the page start so the first moveToNext lands on it; on page
				// 1 the position is -1, before the first row.
				cursor.moveToPosition((page - 1) * 20 - 1);
			}
			// rows counts every row read, including rows skipped below, so a page can return fewer
			// than 20 items.
			while (cursor != null && rows++ < 20 && cursor.moveToNext()) {
				int indexId = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID);
				int indexPath = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
				int dateColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_TAKEN);
				int bucketIdColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_ID);
				int widthColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.WIDTH);
				int heightColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.HEIGHT);
				int id = cursor.getInt(indexId);
				String data = cursor.getString(indexPath);
				Long dateTaken = cursor.getLong(dateColumnIndex);
				String albumId = cursor.getString(bucketIdColumnIndex);
				int width = cursor.getInt(widthColumnIndex);
				int height = cursor.getInt(heightColumnIndex);
				// Skips empty paths, GIFs in any letter case, and files no longer on disk.
				if (TextUtils.isEmpty(data)
						||

						data.toLowerCase(Locale.ROOT).endsWith(".gif")

						|| !new File(data).exists()) {
					continue;
				}
				GalleryItem item = new GalleryItem();
				// An id of -1 gets a second lookup by path; if the lookup also gives -1, the row
				// is dropped.
				if (id == -1) {
					id = MultiImageManager.queryImageId(EstateApplication
							.getContext(), data);
				}

				if (id != -1) {
					item.setId(id);
					item.setDateTaken(dateTaken);
					item.setHeight(height);
					item.setWidth(width);
					item.setDay(toYyyymmdd(dateTaken));
					if (albumId != null) {
						item.setBucketId(albumId);
					}
					item.setPath(data);
					if (isDuplicateOfPhoto(item) || isExcluded(data)) {
						continue;
					}
					// An attached id is shown as selected with the attached photo's path, and that
					// photo's description is set to the bucket id. The setter copies only the
					// list, so these PhotoInfoModel objects are the caller's own.
					if (photoInfoList != null && photoInfoList.size() > 0) {
						int idIndex = ImageUtil.indexOfPhotoId(id, photoInfoList);
						if (idIndex != -1) {
							data = photoInfoList.get(idIndex).path;
							item.setSelected(true);
							item.setPath(data);
							photoInfoList.get(idIndex).description = albumId;
						}
					}

					newItems.add(item);
				}
			}
			// Rows come newest first, so the last item has the oldest date; loadVideos uses it as
			// its lower bound.
			if (newItems.size() > 0) {
				startDate = newItems.get(newItems.size() - 1).getDateTaken();
			}
		} catch (Exception e) {
			// On any failure, the items gathered so far are still returned.
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}

		return newItems;
	}

	// 加载视频
	private ArrayList<GalleryItem> loadVideos() {
		ArrayList<GalleryItem> newItems = new ArrayList<GalleryItem>();
		ContentResolver resolver = EstateApplication.getContext()
				.getContentResolver();
		String order = MediaStore.Video.VideoColumns.DATE_TAKEN + " desc";
		Cursor cursor = null;
		// 只按起始终止日期过滤
		String nomarlWhere = "datetaken > ? AND datetaken < ?";
		String projection[] = { MediaStore.Video.Media.DATA,
				MediaStore.Video.Media._ID, MediaStore.Video.Media.DURATION,
				MediaStore.Video.Media.DATE_TAKEN,
				MediaStore.Video.Media.BUCKET_ID,
				MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
				MediaStore.Video.Media.SIZE };
		// Both bounds are exclusive and passed as text. On page 1 after an image load, this
		// returns videos newer than the oldest image on that page.
		String s[] = { "" + startDate, "" + endDate };
		Log.d("media_load", "projection_2:" + projection + " , where_2:"
				+ nomarlWhere + " , START:" + startDate + " , END :" + endDate);
		try {
			cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
					projection, nomarlWhere, s, order);
			while (cursor != null && cursor.moveToNext()) {
				int indexId = cursor.getColumnIndex(MediaStore.Video.VideoColumns._ID);
				int indexDuration = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION);
				int indexPath = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA);
				int dateColumnIndex = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATE_TAKEN);
				int bucketIdColumnIndex = cursor.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_ID);
				int bucketNameColumnIndex = cursor.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME);
				// 视频占用的存储量
				int sizeColumnIndex = cursor.getColumnIndex(MediaStore.Video.VideoColumns.SIZE);
				int id = cursor.getInt(indexId);
				String path = cursor.getString(indexPath);
				long dateTaken = cursor.getLong(dateColumnIndex);
				// 如果视频拍摄时间大于当前的系统时间，则置为-1
				Log.d("media_load", "dateTaken:=" + dateTaken);
				// A future timestamp becomes -1, so mergeSorted puts it after every real date.
				if (dateTaken > System.currentTimeMillis()) {
					dateTaken = -1;
				}
				String albumId = cursor.getString(bucketIdColumnIndex);
				// Videos are filtered by album here, row by row, not in the SQL.
				if (albumIds != null && !albumIds.isEmpty()) {
					boolean equal = false;
					for (int i = 0; i < albumIds.size(); i++) {
						String strAlbumId = albumIds.get(i);
						Log.i("media_trace", "albumId:" + albumId + "  strAlbumId:"
								+ strAlbumId);
						if (strAlbumId.equals(albumId)) {
							equal = true;
						}
					}
					if (equal == false) {
						continue;
					}
				}
				String album = cursor.getString(bucketNameColumnIndex);
				if (!new File(path).exists()) {
					continue;
				}
				VideoItem video = new VideoItem();
				video.setId(id);
				video.setDateTaken(dateTaken);
				video.setVideo(true);
				// Videos with no bucket id are not added.
				if (albumId != null) {
					video.setBucketId(albumId);
					video.setPath(path);
					// The start time field receives the duration, and the end time field receives
					// the size column.
					video.setStartTime(cursor.getLong(indexDuration));
					video.setEndTime(cursor.getLong(sizeColumnIndex));
					// A video is selected only when its path is in the attached video list.
					if (videoInfoList != null && videoInfoList.size() > 0) {
						int idIndex = ImageUtil.indexOfVideoPath(path, videoInfoList);
						Log.i("media_trace", "idIndex:" + idIndex);
						if (idIndex != -1) {
							video.setSelected(true);

						} else {
							video.setSelected(false);
						}
					} else {
						video.setSelected(false);
					}

					newItems.add(video);
				}
			}
			if (newItems.size() > 0) {
				endDate = newItems.get(newItems.size() - 1).getDateTaken();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (cursor != null) {
					cursor.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return newItems;
	}

	// 没有做归并排序的
	private void mergeSorted(ArrayList<GalleryItem> images,
			ArrayList<GalleryItem> videos) {
		// Videos are appended and the whole list is sorted by DATE_TAKEN, newest first. The sort
		// is stable, so on equal dates images stay ahead of videos, and the result stays in
		// images.
		images.addAll(videos);
		Collections.sort(images, new Comparator<GalleryItem>() {
			@Override
			public int compare(GalleryItem lhs, GalleryItem rhs) {
				if (lhs.getDateTaken() < rhs.getDateTaken()) {
					return 1;
				} else if (lhs.getDateTaken() > rhs.getDateTaken()) {
					return -1;
				}
				return 0;
			}

		});
	}

	/**
	 * Called whenever the album set changes, so paging restarts from the newest items.
	 */
	private void resetPaging() {
		startDate = 0;
		endDate = Long.MAX_VALUE;
		page = 1;
	}

	/**
	 * Runs the current page and leaves page and loading untouched.
	 */
	public void start() {
		new Thread(this).start();
	}

	/**
	 * Does nothing while a load is in flight; otherwise it moves to the next page and runs it on a
	 * new thread.
	 */
	public void loadNextPage() {
		if (loading) {
			return;
		}
		loading = true;
		page++;
		new Thread(this).start();
	}

	/**
	 * A null argument keeps the previous list; the photo and video setters behave the same way.
	 */
	public void setExcludedPhotos(ArrayList<PhotoInfoModel> excludedPhotoItems) {
		if (excludedPhotoItems != null) {
			excludedPhotos = new ArrayList<PhotoInfoModel>();
			excludedPhotos.addAll(excludedPhotoItems);
		}
	}

	public void setLoadType(int mode) {
		loadType = mode;
	}

	/**
	 * Unlike the other setters, null is stored here and means all albums; paging is reset in both
	 * cases.
	 */
	public void setAlbumIds(ArrayList<String> albumIds) {
		if (albumIds != null) {
			this.albumIds = new ArrayList<String>();
			this.albumIds.addAll(albumIds);
			resetPaging();
		} else {
			this.albumIds = null;
			resetPaging();
		}
	}

	public void setPhotoInfoList(ArrayList<PhotoInfoModel> photoInfoList) {
		if (photoInfoList != null) {
			this.photoInfoList = new ArrayList<PhotoInfoModel>();
			this.photoInfoList.addAll(photoInfoList);
		}
	}

	public void setVideoInfoList(ArrayList<VideoItem> videoInfoList) {
		if (videoInfoList != null) {
			this.videoInfoList = new ArrayList<VideoItem>();
			this.videoInfoList.addAll(videoInfoList);
		}
	}

	@Override
	public void run() {
		loading = true;
		// This clears the list handed to the listener by the previous run, so a listener must copy
		// any items it keeps.
		items.clear();
		// 类型3不加载图片
		if (loadType != 3) {
			// loadImages returns a new list; for type 3 the cleared list is kept and filled with
			// videos only.
			items = loadImages();
		}
		// 类型1和3加载视频，并与图片按时间合并
		if (loadType == 1
				|| loadType == 3) {
			ArrayList<GalleryItem> videos = loadVideos();

			mergeSorted(items, videos);
		}

		// items and page are read when the post runs on the main thread, not when it is queued.
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (listener != null) {
					listener.onLoadFinished(items, page);
					loading = false;
				}

			}
		});

	}

}

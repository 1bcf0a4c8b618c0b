/*
 * Scans the device media store in the background and builds the data for a photo and video picker:
 * a list of albums, one per storage bucket with its item count, and a flat list of gallery items
 * ordered newest first. onPreExecute prepares a cursor loader for videos. doInBackground first
 * reads videos through it when mediaType is 1 or 3, then in album mode groups videos and images by
 * bucket into the parallel albumIds and albumItems lists, then, unless mediaType is 3, queries
 * images and merges them into galleryItems by date taken. Images that are GIFs, missing on disk,
 * duplicates of selected photos or excluded are skipped, and already selected photos and videos
 * are flagged. onPostExecute hands both lists to the listener.
 */
package com.meltavex.estate.android.widget.gallery;

import android.os.AsyncTask;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.Images.Media;
import android.text.TextUtils;
import android.util.Log;

import androidx.loader.content.CursorLoader;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.photo.model.PhotoInfoModel;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.utils.SharedPrefHelper;
import com.meltavex.estate.android.widget.img.ImageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

public class LoadImageGalleryTask extends AsyncTask<Void, Void, Void> {

    /**
     * Used only to build the video CursorLoader in onPreExecute; the other content queries go
     * through the application context.
     */
    Context context;
    /**
     * Filled by loadVideos from videoLoader and closed in loadVideos' finally block once all rows
     * are read.
     */
    private Cursor videoCursor;
    /**
     * Created in onPreExecute on the calling thread and read in loadVideos, so loadVideos depends
     * on onPreExecute having run first, which AsyncTask guarantees before doInBackground.
     */
    private CursorLoader videoLoader;
    /**
     * Reused for each media store query in turn (video buckets, image buckets, then images); each
     * query overwrites it, and it is closed in finally blocks and once more in onPostExecute.
     */
    private Cursor cursor;
    /**
     * Holds video items first, in loadVideos' cursor order, then images inserted by date taken;
     * this is the list passed to onLoadFinished.
     */
    ArrayList<GalleryItem> galleryItems;
    /**
     * Kept in step with albumIds: the album at index i belongs to the bucket id at index i, which
     * the bucket merge loops rely on when they add counts by index.
     */
    private ArrayList<AlbumItem> albumItems;
    /**
     * Collects the media ids of the videos added to galleryItems.
     */
    ArrayList<Integer> videoIds;
    /**
     * Running total of video rows summed over all video buckets in album mode, stored to shared
     * preferences as video_count.
     */
    private int videoCount;
    /**
     * Videos already chosen by the caller; a scanned video whose path appears here is flagged as
     * selected.
     */
    private ArrayList<VideoItem> videoItems;
    /** 多图监听回调 */
    private LoadImageListener listener;
    /** 已选择的照片 */
    private ArrayList<PhotoInfoModel> selectedPhotos;
    /** 需要排除的照片 */
    private ArrayList<PhotoInfoModel> excludedPhotos;
    /** 1 全部选择 2 部分选择 */
    private int selectionMode;
    /** 选择模式下，当selectionMode==2时表示已选择的相册 */
    private ArrayList<String> selectedAlbumIds;
    /** 相册id */
    private ArrayList<String> albumIds;
    /** 是否加载相册列表 */
    private boolean isAlbumMode;
    /** 媒体类型 */
    private int mediaType;

    /**
     * Keeps the caller's lists by reference, so the entries of selectedPhotos are changed in place
     * when their description is set to a bucket id; the result lists are created empty here so
     * each run starts without items.
     */
    public LoadImageGalleryTask(Context context, LoadImageListener listener, int mediaType, boolean isAlbumMode, int selectionMode, ArrayList<String> selectedAlbumIds, ArrayList<PhotoInfoModel> selectedPhotos, ArrayList<PhotoInfoModel> excludedPhotos, ArrayList<VideoItem> videoItems) {
        this.context = context;
        this.listener = listener;
        this.mediaType = mediaType;
        this.isAlbumMode = isAlbumMode;
        this.selectionMode = selectionMode;
        this.selectedAlbumIds = selectedAlbumIds;
        this.selectedPhotos = selectedPhotos;
        this.excludedPhotos = excludedPhotos;
        this.videoItems = videoItems;
        galleryItems = new ArrayList<GalleryItem>();
        albumItems = new ArrayList<AlbumItem>();
        videoIds = new ArrayList<Integer>();
        albumIds = new ArrayList<String>();
    }

    /**
     * Packs a timestamp into a decimal day key of the form year*10000 + month*100 + day in the
     * default time zone; Calendar months start at 0, hence the +1, so month 3, day 7 of any year
     * ends in 0307. Items taken on the same local day share a key.
     */
    private long toDateKey(long dateTaken) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateTaken);
        int day = calendar.get(Calendar.DATE);
        int month = calendar.get(Calendar.MONTH) + 1;
        int year = calendar.get(Calendar.YEAR);
        return year * 10000L + month * 100 + day;
    }

    /**
     * Linear search of albumItems by bucket id; returns -1 for an empty or null id or when no
     * albums were loaded, which is the case when isAlbumMode is false.
     */
    private int findAlbumIndex(String albumId) {
        if (TextUtils.isEmpty(albumId) || albumItems == null
                || albumItems.size() == 0) {
            return -1;
        }
        for (int i = 0; i < albumItems.size(); i++) {
            if (albumId.equals(albumItems.get(i).albumId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 给定的 galleryItem 是否与已选中的照片重复
     */
    private boolean isDuplicate(GalleryItem galleryItem) {
        // True only when a selected photo has the same file path as the item but a different media
        // id, so one file listed under a second id is hidden; the same path with the same id is
        // not a duplicate and is later flagged as selected instead.
        if (selectedPhotos != null && selectedPhotos.size() > 0) {
            for (PhotoInfoModel photo : selectedPhotos) {
                if (photo.path.equals(galleryItem.getPath())
                        && !photo.id.equals("" + galleryItem.getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        String cache = Methods.getCachePath("renren_log");// 应用缓存目录路径
        File logdir = new File(cache);
        if (!logdir.exists()) {
            logdir.mkdirs();// 创建该目录
        }
        File logfile = new File(logdir, "publish_log.txt");
        if (logfile.exists()) {
            logfile.delete();
        }
        // Columns read by loadVideos, by name, for each video; rows come newest date taken first,
        // which the newest-first merge in doInBackground relies on.
        String[] projection = new String[]{MediaStore.Images.ImageColumns.DATA, "_id", "duration",
                "datetaken", "bucket_id", "bucket_display_name", "duration", "_size"};
        videoLoader = new CursorLoader(this.context,
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
                null, null, ImageColumns.DATE_TAKEN + " desc");
    }

    @Override
    protected final Void doInBackground(Void... params) {
        if (listener != null) {
            listener.onLoadStart();
        }
        // 加载视频
        if (mediaType == 3 || mediaType == 1) {
            loadVideos(params);

        }
        ContentResolver contentResolver = EstateApplication.getContext()
                .getContentResolver();
        // extract all album
        if (isAlbumMode) {// 获取相册
            try {
                String[] projection = null;
                if (mediaType == 3 || mediaType == 1) {
                    // The selection text closes the parenthesis around the WHERE clause, adds
                    // group by bucket_id and turns the rest into an SQL comment with --, so each
                    // row is one bucket whose count(*) counts the videos larger than 10 * 1024
                    // bytes, with one representative row's path and id used as the album cover.
                    projection = new String[]{"count(*)", Images.Media.BUCKET_DISPLAY_NAME,
                            Images.Media.BUCKET_ID, MediaStore.Images.Media.DATA,
                            BaseColumns._ID};

                    cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            projection,
                            Images.Media.SIZE + "> 10 * 1024) group by bucket_id-- (", null, null);
                    while (cursor.moveToNext()) {
                        int countColumn = cursor.getColumnIndexOrThrow("count(*)");
                        int bucketColumn = cursor
                                .getColumnIndexOrThrow(Images.Media.BUCKET_DISPLAY_NAME);
                        int albumColumn = cursor
                                .getColumnIndexOrThrow(Images.Media.BUCKET_ID);
                        int dataColumn = cursor
                                .getColumnIndex(MediaStore.Images.Media.DATA);
                        int thumbColumn = cursor
                                .getColumnIndexOrThrow(BaseColumns._ID);
                        String bucketName = cursor
                                .getString(bucketColumn);
                        String bucketId = cursor.getString(albumColumn);
                        String img_path = cursor
                                .getString(dataColumn);
                        int thumb_id = cursor.getInt(thumbColumn);
                        int count = cursor.getInt(countColumn);
                        File filePath = new File(img_path);
                        String path = filePath.getParent();
                        AlbumItem temp_albumItem = new AlbumItem(bucketId,
                                bucketName, path, thumb_id, img_path, count);
                        videoCount += count;
                        // A bucket already known adds its count to the album at the same index;
                        // otherwise the loop ends with i equal to the list size and a new album is
                        // added. An album named video goes to the front of both lists so the
                        // indexes stay paired.
                        if (albumIds != null && albumIds.size() > 0) {
                            int i = 0;
                            for (i = 0; i < albumIds.size(); i++) {
                                String strId = albumIds.get(i);
                                if (strId.equals(bucketId)) {
                                    if (i < albumItems.size()) {
                                        AlbumItem albumItem = albumItems.get(i);
                                        albumItem.count += count;
                                    }
                                    break;
                                }
                            }
                            if (i == albumIds.size()) {
                                Log.i("gallery", "albumId is " + bucketId + ", albumName is " + bucketName + ", count is " + count);
                                if (bucketName.equals("video")) {
                                    albumIds.add(0, bucketId);
                                    albumItems.add(0, temp_albumItem);
                                } else {
                                    albumIds.add(bucketId);
                                    albumItems.add(temp_albumItem);
                                }
                            }
                        } else {
                            Log.i("gallery", "albumId is " + bucketId + ", albumName is " + bucketName + ", count is " + count);
                            if (bucketName.equals("video")) {
                                albumIds.add(0, bucketId);
                                albumItems.add(0, temp_albumItem);
                            } else {
                                albumIds.add(bucketId);
                                albumItems.add(temp_albumItem);
                            }
                        }
                    }
                    cursor.close();
                }
                // Written in album mode even when no videos were scanned, in which case it stores
                // 0.
                SharedPrefHelper.setInt("video_count", videoCount);
                projection = new String[]{"count(*)", Images.Media.BUCKET_DISPLAY_NAME,
                        Images.Media.BUCKET_ID, MediaStore.Images.Media.DATA,
                        BaseColumns._ID};

                // Same grouped query for images; a folder holding both images and videos has the
                // same bucket id, so its image count is added to the existing album instead of
                // creating a second one.
                cursor = contentResolver.query(Images.Media.EXTERNAL_CONTENT_URI,
                        projection,
                        Images.Media.SIZE + "> 10 * 1024) group by bucket_id-- (", null, null);
                while (cursor.moveToNext()) {
                    int countColumn = cursor.getColumnIndexOrThrow("count(*)");
                    int bucketColumn = cursor.getColumnIndexOrThrow(Images.Media.BUCKET_DISPLAY_NAME);
                    int albumColumn = cursor
                            .getColumnIndexOrThrow(Images.Media.BUCKET_ID);
                    int dataColumn = cursor
                            .getColumnIndex(MediaStore.Images.Media.DATA);
                    int thumbColumn = cursor
                            .getColumnIndexOrThrow(BaseColumns._ID);
                    String bucketName = cursor
                            .getString(bucketColumn);
                    String bucketId = cursor.getString(albumColumn);
                    String img_path = cursor.getString(dataColumn);
                    int thumb_id = cursor.getInt(thumbColumn);
                    int count = cursor.getInt(countColumn);
                    File filePath = new File(img_path);
                    String path = filePath.getParent();
                    AlbumItem temp_albumItem = new AlbumItem(bucketId, bucketName, path, thumb_id, img_path, count);

                    if (albumIds != null && albumIds.size() > 0) {

                        int i = 0;
                        for (i = 0; i < albumIds.size(); i++) {
                            String strId = albumIds.get(i);
                            if (strId.equals(bucketId)) {
                                if (i < albumItems.size()) {
                                    AlbumItem albumItem = albumItems.get(i);
                                    albumItem.count += count;
                                }
                                break;
                            }
                        }

                        if (i == albumIds.size()) {
                            Log.i("gallery", "albumId is " + bucketId + ", albumName is " + bucketName + ", count is " + count);
                            albumIds.add(bucketId);
                            albumItems.add(temp_albumItem);
                        }

                    } else {
                        Log.i("gallery", "albumId is " + bucketId + ", albumName is " + bucketName + ", count is " + count);
                        albumIds.add(bucketId);
                        albumItems.add(temp_albumItem);
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // 关闭游标
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        // Video-only mode ends here; the video items from loadVideos and the albums are still
        // delivered in onPostExecute.
        if (mediaType == 3) {
            return null;
        }

        boolean listAll = false;
        // Mode 1 lists every bucket; mode 2 with no chosen albums falls back to every bucket as
        // well, otherwise only the chosen buckets are queried.
        if (selectionMode == 1) {
            listAll = true;
        } else if (selectionMode == 2) {// 如果是部分选择，取出当前已选中的相册，否则改为全选
            if (selectedAlbumIds == null || selectedAlbumIds.size() == 0) {
                selectedAlbumIds = albumIds;
                listAll = true;
            }
        }
        String[] projection = new String[]{Media._ID, Media.DATA,
                Media.DATE_TAKEN, Media.BUCKET_ID};
        String sortOrder = Media.DATE_TAKEN + " desc";
        String[] selectionAlbum = null;
        String where = null;

        // Both branches skip images of 10 * 1024 bytes or less.
        if (listAll) {
            where = "(" + Images.Media.SIZE + "> 10 * 1024)";
            cursor = contentResolver.query(Media.EXTERNAL_CONTENT_URI,
                    projection, where, null, sortOrder);
        } else {
            where = "(((";
            String select = "";
            for (int j = 0; j < selectedAlbumIds.size(); j++) {
                String strAlbumId = selectedAlbumIds.get(j);
                if (j != selectedAlbumIds.size() - 1) {
                    where = where + "bucket_id = ?) OR (";
                    select += strAlbumId + ",";
                } else {
                    where = where + "bucket_id = ?))" + " AND ("
                            + Images.Media.SIZE + "> 10 * 1024))";
                    select += strAlbumId;
                }
            }
            try {
                selectionAlbum = select.split(",");
                cursor = contentResolver.query(Media.EXTERNAL_CONTENT_URI,
                        projection, where, selectionAlbum, sortOrder);
                Log.i("gallery", "projection_2:" + projection + " , where_2:" + where + " , select_2:" + selectionAlbum + " , order_2:" + sortOrder);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            // accumulate image file property
            int index = 0;
            int lastIndex = -1;
            // Rows arrive newest first. Each row is checked in turn: file present and not a GIF, a
            // valid id, not a duplicate of a selected photo, not excluded; only then is it flagged
            // and merged into the list.
            while (cursor != null && cursor.moveToNext()) {
                if (listener != null) {
                    // The total passed is always 0; the second value counts rows seen so far,
                    // including rows skipped later.
                    listener.onLoadProgress(0, index++);
                }
                int idIndex = cursor.getColumnIndexOrThrow(Media._ID);
                int pathIndex = cursor.getColumnIndexOrThrow(Media.DATA);
                int takenIndex = cursor.getColumnIndexOrThrow(Media.DATE_TAKEN);
                int albumIdIndex = cursor.getColumnIndexOrThrow(Media.BUCKET_ID);
                int id = cursor.getInt(idIndex);
                String fileName = cursor.getString(pathIndex);
                Long dateTaken = cursor.getLong(takenIndex);
                String bucketId = cursor.getString(albumIdIndex);

                // Empty paths, GIF files and files no longer on disk are dropped before any item
                // data is built.
                if (!TextUtils.isEmpty(fileName) && !fileName.toLowerCase().endsWith(".gif")) {
                    File file = new File(fileName);
                    if (!file.exists()) {
                        continue;
                    }
                } else {
                    continue;
                }
                GalleryItem galleryItem = new GalleryItem();
                // An id of -1 triggers a lookup by file path; if that still gives -1 the row is
                // dropped.
                if (id == -1) {
                    id = MultiImageManager.queryImageId(EstateApplication.getContext(), fileName);
                }
                if (id != -1) {
                    galleryItem.setId(id);
                    galleryItem.setDateTaken(dateTaken);
                    galleryItem.setDateKey(toDateKey(dateTaken));
                    if (bucketId != null) {
                        galleryItem.setAlbumId(bucketId);
                    }
                    galleryItem.setPath(fileName);
                    if (isDuplicate(galleryItem)) {// 检查当前图片在选中的照片列表中是否重复
                        continue;
                    }

                    boolean excluded = false;
                    // An image is dropped when any non-null excluded photo holds a string field
                    // equal to its file path; null entries are ignored.
                    if (excludedPhotos != null && excludedPhotos.size() > 0) {
                        for (PhotoInfoModel photo : excludedPhotos) {
                            if (photo == null) {
                                continue;
                            }
                            if ((photo.path != null && photo.path.equals(fileName))
                                    || (photo.title != null && photo.title
                                    .equals(fileName))
                                    || (photo.mimeType != null && photo.mimeType
                                    .equals(fileName))) {
                                excluded = true;
                                break;
                            }
                        }
                    }

                    if (excluded) {
                        continue;
                    }
                    // A photo already chosen by the caller is flagged, takes the path stored with
                    // the selection, and records its bucket id in that selection's description.
                    if (selectedPhotos != null && selectedPhotos.size() > 0) {// 标记已选中的照片
                        int photoIndex = ImageUtil.indexOfPhoto(
                                id,
                                selectedPhotos);
                        if (photoIndex != -1) {
                            String strPath = selectedPhotos.get(photoIndex).path;
                            galleryItem.setSelected(true);
                            galleryItem.setPath(strPath);
                            selectedPhotos.get(photoIndex).description = bucketId;
                        }
                    }

                    if (galleryItem.isSelected()) {
                        index++;
                        if (galleryItems.size() > 0) {// 预览时如果被预览的照片已经添加，则更新AlbumItem的count
                            // findAlbumIndex returns -1 when albums were not loaded, so the
                            // album's selected count is raised only in album mode.
                            int albumIndex = findAlbumIndex(bucketId);
                            if (albumIndex != -1) {
                                AlbumItem albumItem = albumItems.get(albumIndex);
                                albumItem.increaseSelectedCount();
                            }
                        }
                    }

                    // Merges the item into galleryItems, ordered from newest to oldest date taken,
                    // starting just after the last insertion point because images come newest
                    // first. With items dated 900 and 500, an image at 700 stops at index 1 and is
                    // inserted there, and a following image at 600 starts at index 2, stops at the
                    // 500 item and is inserted before it.
                    int i = lastIndex + 1;
                    if (i == galleryItems.size()) {
                        galleryItems.add(galleryItem);
                        lastIndex = galleryItems.size() - 1;
                    } else {
                        while (i < galleryItems.size()) {
                            long itemTime = galleryItems.get(i).getDateTaken();
                            if (itemTime > dateTaken) {// 照片按拍摄时间从大到小排序
                                i++;
                            } else {
                                galleryItems.add(i, galleryItem);
                                lastIndex = i;
                                break;
                            }
                        }
                        // No older item was found past the start point, so the image goes at the
                        // end.
                        if (i == galleryItems.size()) {
                            galleryItems.add(galleryItem);
                            lastIndex = galleryItems.size() - 1;
                        }
                    }
                }
            }
            cursor.close();
            for (int i = 0; i < galleryItems.size(); i++) {
                Log.i("gallery", "time:" + galleryItems.get(i).getDateTaken() + "  isVideo:" + galleryItems.get(i).isVideo());
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // 关闭游标
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

        }
        return null;
    }

    @Override
    protected final void onPostExecute(Void result) {
        super.onPostExecute(result);
        // 关闭游标
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        // Albums and items are handed over only here, after the cursor is closed. galleryItems is
        // made empty in the constructor and a task runs once, so it holds this run's items only.
        if (this.listener != null) {
            this.listener.onLoadFinished(albumItems, galleryItems);
        }
    }

    /**
     * onLoadStart and onLoadProgress are called from doInBackground, so off the main thread;
     * onLoadFinished is called from onPostExecute.
     */
    public interface LoadImageListener {
        /** 获取数据前回调 */
        void onLoadStart();

        /** 获取数据中回调 */
        void onLoadProgress(int totalCount, int loadedCount);

        /** 获取数据完成回调 */
        void onLoadFinished(ArrayList<AlbumItem> albumItems,
                   ArrayList<GalleryItem> galleryItems);
    }

    /**
     * Reads every video row from videoLoader and keeps those in the chosen buckets whose files
     * exist and whose bucket id is not null, appending them to galleryItems in cursor order,
     * newest first, and their ids to videoIds.
     */
    protected Void loadVideos(Void... params) {
        videoCursor = videoLoader.loadInBackground();
        if (videoCursor != null) {
            try {
            int idIndex = videoCursor.getColumnIndex(MediaStore.Images.Media._ID);
            int durationIndex = videoCursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION);
            int pathIndex = videoCursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            int takenIndex = videoCursor.getColumnIndex(ImageColumns.DATE_TAKEN);
            int bucketIdIndex = videoCursor.getColumnIndex(ImageColumns.BUCKET_ID);
            int bucketDisplayIndex = videoCursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
            int sizeIndex = videoCursor.getColumnIndex("_size");

            int count = videoCursor.getCount();
            for (int i = 0; i < count; i++) {
                videoCursor.moveToPosition(i);
                int id = videoCursor.getInt(idIndex);
                String attach_path = videoCursor.getString(pathIndex);
                long datetaken = videoCursor.getLong(takenIndex);
                // A date taken later than the current time is stored as -1.
                if (datetaken > System.currentTimeMillis()) {
                    datetaken = -1l;
                }
                String bucketId = videoCursor.getString(bucketIdIndex);
                boolean isMatch = false;
                // Same album filter as for images: mode 1, or mode 2 with nothing chosen, keeps
                // every video; otherwise the video's bucket id must equal one of the chosen ids.
                if (selectionMode == 1) {
                    isMatch = true;
                } else if (selectionMode == 2) {// 如果是部分选择，取出当前已选中的相册，否则改为全选
                    if (selectedAlbumIds == null || selectedAlbumIds.size() == 0) {
                        selectedAlbumIds = albumIds;
                        isMatch = true;
                    }
                }
                if (!isMatch) {
                    for (int j = 0; j < selectedAlbumIds.size(); j++) {
                        String strAlbumId = selectedAlbumIds.get(j);
                        Log.i("gallery", "albumId:" + bucketId + "  strAlbumId:" + strAlbumId);
                        if (strAlbumId.equals(bucketId)) {
                            isMatch = true;
                        }
                    }
                }
                if (!isMatch) {
                    continue;
                }

                String bucketDisplay = videoCursor.getString(bucketDisplayIndex);

                File attach_file = new File(attach_path);

                if (attach_file.exists()) {
                    VideoItem videoItem = new VideoItem();
                    videoItem.setId(id);
                    videoItem.setDateTaken(datetaken);
                    videoItem.setVideo(true);
                    if (bucketId != null) {
                        videoItem.setAlbumId(bucketId);
                        videoItem.setPath(attach_path);
                        long duration = videoCursor.getLong(durationIndex);
                        videoItem.setDuration(duration);
                        long size = videoCursor.getLong(sizeIndex);
                        videoItem.setSize(size);
                        // A video counts as selected when indexOfVideo finds its path among the
                        // caller's videoItems; otherwise, or when that list is empty or null, it
                        // is not selected.
                        if (videoItems != null && videoItems.size() > 0) {
                            int index = ImageUtil.indexOfVideo(
                                    attach_path, videoItems);
                            Log.i("gallery", "idIndex:" + index);
                            if (index != -1) {
                                videoItem.setSelected(true);
                            } else {
                                videoItem.setSelected(false);
                            }
                        } else {
                            videoItem.setSelected(false);
                        }
                        galleryItems.add(videoItem);
                        videoIds.add(id);
                    }
                }


            }
            } finally {
                videoCursor.close();
            }
        }
        return null;
    }
}

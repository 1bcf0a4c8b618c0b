package com.meltavex.estate.android.widget.gallery;

/**
 * One photo or video in the picker grid, as read from MediaStore.
 */
public class GalleryItem {
    private int id = -1;
    private String path;
    private long size;
    private long duration;
    private long dateTaken;
    private String albumId;
    private int width;
    private int height;
    private long day;
    private long dateKey;
    private boolean video;
    private boolean selected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDateTaken() {
        return dateTaken;
    }

    public void setDateTaken(long dateTaken) {
        this.dateTaken = dateTaken;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    /** The album is MediaStore's bucket: ImageLoadTask sets it under this name, GalleryActivity reads getAlbumId. */
    public void setBucketId(String bucketId) {
        this.albumId = bucketId;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setDay(long day) {
        this.day = day;
    }

    public void setDateKey(long dateKey) {
        this.dateKey = dateKey;
    }

    public boolean isVideo() {
        return video;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

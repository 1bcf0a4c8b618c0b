package com.meltavex.estate.android.widget.gallery;

/**
 * One MediaStore bucket in the album list: its id, name, folder, cover and counts.
 */
public class AlbumItem {
    public String albumId;
    public String albumName;
    public String path;
    public int thumbId;
    public String imgPath;
    /** Items in the bucket; the loader adds the image count to a bucket that also holds videos. */
    public int count;
    /** Count shown in the album list. */
    public int photoCount;
    public int selectedCount;

    public AlbumItem(String albumId, String albumName, String path, int thumbId, String imgPath, int count) {
        this.albumId = albumId;
        this.albumName = albumName;
        this.path = path;
        this.thumbId = thumbId;
        this.imgPath = imgPath;
        this.count = count;
        this.photoCount = count;
    }

    public void increaseSelectedCount() {
        selectedCount++;
    }

    public void decreaseSelectedCount() {
        if (selectedCount > 0) {
            selectedCount--;
        }
    }
}

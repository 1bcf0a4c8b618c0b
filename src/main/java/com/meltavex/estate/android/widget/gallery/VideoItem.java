/*
 * Holds a gallery item's start and end times as two long fields with getters and setters, with no
 * checks or conversions.
 */
package com.meltavex.estate.android.widget.gallery;

public class VideoItem extends GalleryItem {
    private long startTime;
    private long endTime;

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

}

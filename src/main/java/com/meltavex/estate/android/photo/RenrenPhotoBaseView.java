package com.meltavex.estate.android.photo;

/**
 * What the photo pager asks of the photo on a page: whether a pinch is under way there, and to put
 * it back to its fitted size.
 */
public interface RenrenPhotoBaseView {

    boolean isScaling();

    void resetScale();
}

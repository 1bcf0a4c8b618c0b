package com.meltavex.estate.android.photo;

import androidx.viewpager.widget.PagerAdapter;

/**
 * Adapter of a RenrenPhotoViewPager: besides the pages, it names the photo of the page the pager
 * shows now (null when it keeps none), so the pager leaves a pinch on it to the photo.
 */
public abstract class RenrenPhotoBasePagerAdapter extends PagerAdapter {

    public abstract RenrenPhotoBaseView getPrimaryPhotoView();
}

package com.meltavex.estate.android.widget.img.recycling.drawable;

/**
 * A drawable that remembers the uri it was loaded from and whether its bitmap can still be drawn.
 */
public interface IRecyclingDrawable {
    String getUri();

    void setUri(String uri);

    boolean isValid();

    /** Called by RecyclingImageView when the drawable is shown in, or taken out of, a view. */
    void setIsDisplayed(boolean isDisplayed);
}

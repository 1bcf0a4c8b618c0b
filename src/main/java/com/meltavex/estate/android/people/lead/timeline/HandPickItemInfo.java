/*
 * Holds one hand-picked listing row for data binding. Public fields are filled directly and the
 * @Bindable getters expose them to the layout, several under other names: getName gives the
 * street, getCount the bedrooms, getAmount the square footage, getImageUrl the preview picture and
 * isViewed the clicked flag. getAddress strips the street prefix and any commas or spaces after it
 * from the full address, so street "S" with full address "S, T" gives "T"; if either is null or
 * the prefix does not match, the full address is returned as is. Only the three setters send a
 * change notice, so writing a field directly does not refresh a bound view.
 */
package com.meltavex.estate.android.people.lead.timeline;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

public class HandPickItemInfo extends BaseObservable {
    public long id;
    public String previewPicture;
    public String link;
    public String videoUrl;
    public String summary;
    public String title;
    public int viewType = 0;
    public int bedrooms = 0;
    public int position = 0;
    public boolean checked;
    public boolean hasClicked;
    public boolean hasSent;
    public int price;
    public String bathrooms;
    public int sqft;
    public String streetAddress;
    public String fullAddress;

    @Bindable
    public String getTitle() {
        return title;
    }

    @Bindable
    public int getPosition() {
        return position;
    }

    @Bindable
    public boolean isChecked() { return checked; }

    @Bindable
    public String getVideoUrl() { return videoUrl; }

    @Bindable
    public long getId() { return id; }

    @Bindable
    public String getImageUrl() { return previewPicture; }

    @Bindable
    public int getViewType() { return viewType; }

    @Bindable
    public int getCount() {  return bedrooms; }

    @Bindable
    public boolean isViewed() { return  hasClicked; }

    @Bindable
    public boolean isSent() { return  hasSent; }

    @Bindable
    public String getName() { return streetAddress; }

    /** Shown below the street (getName): the rest of the full address, its city and ZIP. */
    @Bindable
    public String getAddress() { return fullAddress != null && streetAddress != null && fullAddress.startsWith(streetAddress) ? fullAddress.substring(streetAddress.length()).replaceFirst("^[,\\s]+", "") : fullAddress; }

    @Bindable
    public int getAmount() { return sqft; }

    @Bindable
    public int getPrice() { return price; }

    /**
     * Each setter stores its flag and then notifies with a literal data-binding property id; a
     * view refreshes only for the id of the property it binds.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        notifyPropertyChanged(4);
    }

    public void setClicked(boolean clicked) {
        this.hasClicked = clicked;
        notifyPropertyChanged(7);
    }

    public void setSubmitted(boolean submitted) {
        this.hasSent = submitted;
        notifyPropertyChanged(8);
    }


}

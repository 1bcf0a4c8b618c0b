package com.meltavex.estate.android.people.lead.timeline;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

/**
 * Observable item for one hand-pick row. Only checked, clicked and submitted have notifying
 * setters; changes made straight to the other public fields are not pushed to bound views.
 */
public class HandPickItemInfo extends BaseObservable {
    public long id;
    public String imageUrl;
    public String url;
    public String videoUrl;
    public String summary;
    public String title;
    public int viewType = 0;
    public int count = 0;
    public int position = 0;
    public boolean checked;
    public boolean clicked;
    public boolean submitted;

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
    public String getImageUrl() { return imageUrl; }

    @Bindable
    public int getViewType() { return viewType; }

    @Bindable
    public int getCount() {  return count; }

    @Bindable
    public boolean isClicked() { return  clicked; }

    @Bindable
    public boolean isSubmitted() { return  submitted; }

    /**
     * The id passed to notifyPropertyChanged must be the generated binding id the layout uses for
     * this property, or bound views will not refresh.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        notifyPropertyChanged(4);
    }

    /**
     * Clicked is set by opening the item and is never cleared here.
     */
    public void setClicked(boolean clicked) {
        this.clicked = clicked;
        notifyPropertyChanged(7);
    }

    /**
     * Submitted is set once by HandPickListAdapter.submitSelected for each checked row.
     */
    public void setSubmitted(boolean submitted) {
        this.submitted = submitted;
        notifyPropertyChanged(8);
    }


}

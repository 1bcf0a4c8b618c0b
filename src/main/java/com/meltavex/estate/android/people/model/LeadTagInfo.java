package com.meltavex.estate.android.people.model;

import android.text.SpannableString;

import androidx.annotation.Keep;
import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import com.meltavex.estate.utils.json.JsonObject;

import java.io.Serializable;

/**
 * The type Lead tag info.
 */
@Keep
public class LeadTagInfo extends BaseObservable implements Serializable {
    /**
     * The Tag id.
     */
    private long tagId;
    /**
     * The Tag name.
     */
    private String tagName;
    /**
     * The User id.
     */
    public long userId;
    /**
     * The Lead id.
     */
    public long leadId;
    /**
     * The Selected.
     */
    public boolean selected;
    /**
     * The Update time.
     */
    public long updateTime;
    /**
     * The Visible type.
     */
    public int visibleType;
    /**
     * The Span tag name.
     */
    private transient SpannableString spanTagName;

    /**
     * Instantiates a new Lead tag info.
     */
    public LeadTagInfo() {
    }


    /**
     * Parse tag info lead tag info.
     *
     * @param jsonObject the json object
     * @return the lead tag info
     */
    public static LeadTagInfo parseTagInfo(JsonObject jsonObject) {

        if (jsonObject != null) {

            LeadTagInfo tagInfo = new LeadTagInfo();
            // "id" is read first, and "tagId" replaces it when present, so either key fills tagId.
            tagInfo.setTagId(jsonObject.getNum("id", 0L));
            if (jsonObject.containsKey("tagId")) {
                tagInfo.setTagId(jsonObject.getNum("tagId"));
            }
            tagInfo.setTagName(jsonObject.getString("tagName", ""));
            tagInfo.userId = jsonObject.getNum("userId", 0L);
            // When both userId and creatorUserId are sent, creatorUserId wins.
            if (jsonObject.containsKey("creatorUserId")) {
                tagInfo.userId = jsonObject.getNum("creatorUserId", 0L);
            }
            tagInfo.leadId = jsonObject.getNum("leadId", 0L);
            // selected is read from "selected", and "visible" replaces it when present.
            tagInfo.selected = jsonObject.getBool("selected");
            if (jsonObject.containsKey("visible")) {
                tagInfo.selected = jsonObject.getBool("visible");
            }

            // The cast keeps only the low 32 bits of the number.
            tagInfo.visibleType = (int) jsonObject.getNum("visibleType", 0L);

            tagInfo.updateTime = jsonObject.getNum("updateTime");

            return tagInfo;
        }
        // Null input returns null, not an empty tag.
        return null;
    }


    /**
     * Gets tag id.
     *
     * @return the tag id
     */
    public long getTagId() {
        return tagId;
    }

    /**
     * Sets tag id.
     *
     * @param tagId the tag id
     */
    public void setTagId(long tagId) {
        this.tagId = tagId;
    }


    /**
     * Gets tag name.
     *
     * @return the tag name
     */
    @Bindable
    public String getTagName() {
        return tagName;
    }

    /**
     * Sets tag name.
     *
     * @param tagName the tag name
     */
    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    /**
     * Is selected boolean.
     *
     * @return the boolean
     */
    @Bindable
    public boolean isSelected() {
        return selected;
    }

    /**
     * Sets selected.
     *
     * @param selected the selected
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
        // Only setSelected notifies bound views. The other setters change their fields without a
        // notification.
        notifyPropertyChanged(16);
    }

    /**
     * Gets visible type.
     *
     * @return the visible type
     */
    @Bindable
    public int getVisibleType() {
        return visibleType;
    }

    /**
     * Sets visible type.
     *
     * @param visibleType the visible type
     */
    public void setVisibleType(int visibleType) {
        this.visibleType = visibleType;
    }


    /**
     * Gets span tag name.
     *
     * @return the span tag name
     */
    public SpannableString getSpanTagName() {
        return spanTagName;
    }

    /**
     * Sets span tag name.
     *
     * @param spanTagName the span tag name
     */
    @Bindable
    public void setSpanTagName(SpannableString spanTagName) {
        this.spanTagName = spanTagName;
    }
}

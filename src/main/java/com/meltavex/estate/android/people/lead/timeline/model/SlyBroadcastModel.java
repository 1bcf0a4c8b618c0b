/*
 * Maps a broadcast's caller id, duration, fail reason, lead phone, progress, recording URL and
 * status from JSON through Gson. @Keep stops code shrinking from removing the class, and each
 * @SerializedName fixes the JSON key the field binds to.
 */
package com.meltavex.estate.android.people.lead.timeline.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class SlyBroadcastModel {

    @SerializedName("callerId")
    public String callerId;
    @SerializedName("duration")
    public long duration;
    @SerializedName("failReason")
    public String failReason;
    @SerializedName("leadPhone")
    public String leadPhone;
    @SerializedName("progress")
    public float progress;
    @SerializedName("recordingUrl")
    public String recordingUrl;
    @SerializedName("status")
    public String status;
}

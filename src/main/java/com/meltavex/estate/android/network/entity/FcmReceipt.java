/*
 * Push-notification status record that can be built directly with the all-arguments constructor or
 * filled by Gson through the no-args one. The order of the fields sets the parameter order of that
 * constructor. The fields are package-private, but @Data still generates their accessors.
 */
package com.meltavex.estate.android.network.entity;

import com.google.gson.annotations.SerializedName;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class FcmReceipt {
    @SerializedName("version")
    int version;
    @SerializedName("checkResult")
    int checkResult;
    @SerializedName("systemNotification")
    boolean systemNotification;
    @SerializedName("appNotification")
    boolean appNotification;
    @SerializedName("fcmControl")
    boolean fcmControl;
    @SerializedName("token")
    String token;
    @SerializedName("fcmDeletedCount")
    int fcmDeletedCount;
}

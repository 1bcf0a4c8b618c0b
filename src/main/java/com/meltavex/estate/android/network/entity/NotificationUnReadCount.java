/*
 * Gson fills the single count field from the JSON key "count"; Lombok adds the getter, equality
 * and toString.
 */
package com.meltavex.estate.android.network.entity;

import com.google.gson.annotations.SerializedName;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

@NoArgsConstructor
@Getter
@EqualsAndHashCode
@ToString
public class NotificationUnReadCount {
    @SerializedName("count")
    private int count;
}

/*
 * Gson maps two popup flags and a score from JSON into this object, and Lombok generates the
 * getters, equality and toString.
 */
package com.meltavex.estate.android.network.entity;

import com.google.gson.annotations.SerializedName;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * nps status entity
 */
@Getter
@EqualsAndHashCode
@ToString
@NoArgsConstructor
public class NpsStatus {
    // scorePopupFlag :true score popup
    @SerializedName("scorePopupFlag")
    private boolean showScore = false;
    // commentPopupFlag :true comment popup
    @SerializedName("commentPopupFlag")
    private boolean showComment = false;
    /**
     * Has no initializer, so it stays 0 when the JSON omits "score".
     */
    @SerializedName("score")
    private int score;
}

package com.meltavex.estate.android.network.entity;

import com.google.gson.annotations.SerializedName;
import com.meltavex.estate.android.text.model.TextTemplateInfo;

import java.util.List;

import lombok.Data;

/**
 * The text templates the user can pick from.
 */
@Data
public class TextTemplateResult {
    @SerializedName("allList")
    private List<TextTemplateInfo> allList;
}

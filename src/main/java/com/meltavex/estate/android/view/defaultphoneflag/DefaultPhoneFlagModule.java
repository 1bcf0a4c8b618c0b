/*
 * One dialog row: label, type reported on tap, and checked flag; Lombok's @Data generates its
 * accessors.
 */
package com.meltavex.estate.android.view.defaultphoneflag;

import lombok.Data;

@Data
public class DefaultPhoneFlagModule {
    private String text;
    private int type;
    private boolean isChecked;

    public DefaultPhoneFlagModule(String text, int type, boolean isChecked) {
        this.text = text;
        this.type = type;
        this.isChecked = isChecked;
    }
}

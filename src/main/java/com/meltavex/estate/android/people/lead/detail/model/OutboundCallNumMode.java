/*
 * Holds one phone number with an int type and a checked flag; Lombok's @Data generates its
 * accessors, equals, hashCode and toString.
 */
package com.meltavex.estate.android.people.lead.detail.model;

import lombok.Data;

@Data
public class OutboundCallNumMode {
    /**
     * 手机号
     */
    private String num;

    private int type;

    private boolean isChecked;

    public OutboundCallNumMode(String num, int type, boolean isChecked) {
        this.num = num;
        this.type = type;
        this.isChecked = isChecked;
    }
}

package com.meltavex.estate.android.people.lead.timeline.model;

public enum DefaultSmartPlanEnum {

    ACTIVE_SMART_PLAN(-2), //激活态的Smart Plan
    INACTIVE_SMART_PLAN(-1), //非激活态的Smart Plan
    WITHOUT_SMART_PLAN(0); //没有Smart Plan

    /**
     * Codes are 0 or negative, so positive type values fall outside this enum.
     */
    public int type;

    DefaultSmartPlanEnum(int type) {
        this.type = type;
    }
}

/*
 * Tenant kinds, each with a text name equal to its constant name and a numeric index from 1 to 6.
 */
package com.meltavex.estate.android.core.team;

public enum TenantInstanceEnum {

    TEAM_PACKAGE("TEAM_PACKAGE", 1),COMPANY_INSTANCE("COMPANY_INSTANCE", 2),
    TEAM_INSTANCE("TEAM_INSTANCE", 3),SINGLE_INSTANCE("SINGLE_INSTANCE", 4),
    FREE_TRAIL_INSTANCE("FREE_TRAIL_INSTANCE", 5),LITE_INSTANCE("LITE_INSTANCE", 6);

    private String name;
    private int index;

    private TenantInstanceEnum(String name, int index) {
        this.name = name;
        this.index = index;
    }

    /**
     * Scans all six values in order and returns the name for a matching index, so 3 gives
     * TEAM_INSTANCE. Any other index, such as 0 or 7, returns null.
     */
    public static String getName(int index) {
        for (TenantInstanceEnum tenantInstanceEnum : TenantInstanceEnum.values()) {
            if (tenantInstanceEnum.getIndex() == index) {
                return tenantInstanceEnum.name;
            }
        }
        return null;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return this.name;
    }


}

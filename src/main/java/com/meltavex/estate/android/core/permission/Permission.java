/*
 * Maps permission strings to enum constants and back. decode and the array parse turn
 * comma-separated or array input into constants and drop any string that matches no constant,
 * while encode joins constant values with commas. UNKNOWN is the fallback for unmatched input and
 * is left out of the results of decode, getAllPermissions and the array parse.
 */
package com.meltavex.estate.android.core.permission;

import com.meltavex.estate.android.utils.StringUtils;

import io.reactivex.Observable;

public enum Permission {
    MANAGE_TEAM("MANAGE_TEAM", "Manage Team", 0),
    ACCESS_ALL_TEAM_LEADS("ACCESS_ALL_TEAM_LEADS", "Access All Team Leads", 1),
    ADD_PRIVATE_LEAD("ADD_PRIVATE_LEAD", "Add Private Lead", 2),
    DELETE_LEAD("DELETE_LEAD", "Delete Lead", 3),
    EXPORT_LEAD("EXPORT_LEAD", "Export Lead", 4),
    TEAM_FILTERS("TEAM_FILTERS", "Team Filter", 5),
    TEAM_TEMPLATES("TEAM_TEMPLATES", "Team Templates", 6),
    TEAM_FEATURES("TEAM_FEATURES", "Team Features", 7),
    /**
     * parse(String) returns this for unmatched input. Its sort factor of 100 is larger than that
     * of any other constant, which range from 0 to 7.
     */
    UNKNOWN("$UNKNOWN", "", 100),
    ;

    private final String value;
    private final String label;
    private final int sortFactor;

    Permission(String value, String label, int sortFactor) {
        this.value = value;
        this.label = label;
        this.sortFactor = sortFactor;
    }

    public String getLabel() {
        return label;
    }

    public int getSortFactor() {
        return sortFactor;
    }

    public String getValue() {
        return value;
    }

    /**
     * Splits on commas without trimming. "MANAGE_TEAM,foo,DELETE_LEAD" gives [MANAGE_TEAM,
     * DELETE_LEAD], while " DELETE_LEAD" with a leading space is dropped, and an empty string
     * yields an empty array.
     */
    public static Permission[] decode(String permissionVector) {
        return Observable.fromArray(permissionVector.split(","))
                .map(Permission::parse)
                .filter(v -> v != UNKNOWN)
                .toList()
                .blockingGet()
                .toArray(new Permission[0]);
    }

    /**
     * Input order is kept, and UNKNOWN is written as its value like any other constant, though
     * decode later drops it.
     */
    public static String encode(Permission[] permissions) {
        String[] values = Observable.fromArray(permissions)
                .map(p -> p.value)
                .toList()
                .blockingGet()
                .toArray(new String[0]);
        return StringUtils.join(values, ",");
    }

    public static Permission[] getAllPermissions() {
        return Observable.fromArray(values())
                .filter(v -> v != UNKNOWN)
                .toList()
                .blockingGet()
                .toArray(new Permission[0]);
    }

    /**
     * Matches value exactly and case-sensitively. A null argument matches nothing and returns
     * UNKNOWN.
     */
    public static Permission parse(String value) {
        for (Permission p : values()) {
            if (p.value.equals(value)) {
                return p;
            }
        }
        return UNKNOWN;
    }

    public static Permission[] parse(String[] values) {
        return Observable.fromArray(values)
                .map(Permission::parse)
                .filter(v -> v != UNKNOWN)
                .toList()
                .blockingGet()
                .toArray(new Permission[0]);
    }
}

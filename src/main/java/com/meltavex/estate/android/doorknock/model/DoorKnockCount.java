package com.meltavex.estate.android.doorknock.model;

/**
 * Door-knock lead counts per status, as shown in the status filter.
 */
public abstract class DoorKnockCount {
    public abstract int getAllCount();

    public abstract int getNotVisitedCount();

    public abstract int getNotHomeCount();

    public abstract int getNotInterestedCount();

    public abstract int getNurturingCount();

    public static DoorKnockCount create(int allCount, int notVisitedCount, int notHomeCount,
                                        int notInterestedCount, int nurturingCount) {
        return new AutoValue_DoorKnockCount(allCount, notVisitedCount, notHomeCount, notInterestedCount, nurturingCount);
    }
}

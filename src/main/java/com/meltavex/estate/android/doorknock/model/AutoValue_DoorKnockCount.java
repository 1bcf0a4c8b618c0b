/*
 * Immutable set of five door-knock tallies: an overall count plus the notVisited, notHome,
 * notInterested and nurturing counts. The constructor stores them as given and accepts any int,
 * including negatives. equals, hashCode and toString each use all five counts in the same order,
 * so equal tallies always hash alike.
 */
package com.meltavex.estate.android.doorknock.model;

final class AutoValue_DoorKnockCount extends DoorKnockCount {

  private final int allCount;

  private final int notVisitedCount;

  private final int notHomeCount;

  private final int notInterestedCount;

  private final int nurturingCount;

  AutoValue_DoorKnockCount(
      int allCount,
      int notVisitedCount,
      int notHomeCount,
      int notInterestedCount,
      int nurturingCount) {
    this.allCount = allCount;
    this.notVisitedCount = notVisitedCount;
    this.notHomeCount = notHomeCount;
    this.notInterestedCount = notInterestedCount;
    this.nurturingCount = nurturingCount;
  }

  @Override
  public int getAllCount() {
    return allCount;
  }

  @Override
  public int getNotHomeCount() {
    return notHomeCount;
  }

  @Override
  public int getNotInterestedCount() {
    return notInterestedCount;
  }

  @Override
  public int getNotVisitedCount() {
    return notVisitedCount;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof DoorKnockCount) {
      DoorKnockCount that = (DoorKnockCount) o;
      // Matches any DoorKnockCount through its getters, so an instance of another subclass with
      // the same five counts is equal to this one.
      return (this.allCount == that.getAllCount())
           && (this.notVisitedCount == that.getNotVisitedCount())
           && (this.notHomeCount == that.getNotHomeCount())
           && (this.notInterestedCount == that.getNotInterestedCount())
           && (this.nurturingCount == that.getNurturingCount());
    }
    return false;
  }

  @Override
  public int getNurturingCount() {
    return nurturingCount;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    // With h at 1000003 after the first multiply, an allCount of 3 gives 1000003 ^ 3 = 1000000,
    // because 3 clears exactly the two low bits that 1000003 sets.
    h ^= this.allCount;
    h *= 1000003;
    h ^= this.notVisitedCount;
    h *= 1000003;
    h ^= this.notHomeCount;
    h *= 1000003;
    h ^= this.notInterestedCount;
    h *= 1000003;
    h ^= this.nurturingCount;
    return h;
  }

  @Override
  public String toString() {
    // Prints as DoorKnockCount{allCount=..., ...}, with the counts in constructor order.
    return "DoorKnockCount{"
        + "allCount=" + allCount + ", "
        + "notVisitedCount=" + notVisitedCount + ", "
        + "notHomeCount=" + notHomeCount + ", "
        + "notInterestedCount=" + notInterestedCount + ", "
        + "nurturingCount=" + nurturingCount
        + "}";
  }

}

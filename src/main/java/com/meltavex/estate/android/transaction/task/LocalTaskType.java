package com.meltavex.estate.android.transaction.task;

/**
 * Kind of a task made on the device, carried by TaskInfo.localType through its Parcel by ordinal.
 * No kind is named by the code yet, so that field stays null.
 */
public enum LocalTaskType {
}

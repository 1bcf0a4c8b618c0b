/*
 * Holds one role id with the ids of its assignees. Gson maps the fields under the names "roleId"
 * and "assigneeToIds". Two instances are equal when they have the same role and equal lists, and
 * hashCode is built from the same two fields. The Parcelable support writes roleId and then the
 * list, and the Parcel constructor reads them back in that same order.
 */
package com.meltavex.estate.android.people.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 人群过滤条件，角色筛选条件
 */
public class FilterRoleAssignee implements Parcelable {

    @SerializedName("roleId")
    private long                 roleId;

    /**
     * May be null when built with the public constructor, which keeps the caller's list reference;
     * equals and hashCode allow for null.
     */
    @SerializedName("assigneeToIds")
    private List<Long>           assigneeToIds;

    public FilterRoleAssignee(long roleId, List<Long> assigneeToIds) {
        this.roleId = roleId;
        this.assigneeToIds = assigneeToIds;
    }

    public List<Long> getAssigneeIds() {
        return assigneeToIds;
    }

    public long getRoleId() {
        return roleId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof FilterRoleAssignee)) {
            return false;
        }

        FilterRoleAssignee that = (FilterRoleAssignee) o;

        if (roleId != that.roleId) {
            return false;
        }

        // Two null lists count as equal. List equality also depends on order, so [1, 2] and [2, 1]
        // differ.
        if (assigneeToIds != null ? !assigneeToIds.equals(that.assigneeToIds) : that.assigneeToIds != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XOR-ing its upper and lower halves, then mixes in the
        // list hash, so equal objects always hash the same.
        int result = (int) (roleId ^ (roleId >>> 32));
        result = 31 * result + (assigneeToIds != null ? assigneeToIds.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(roleId);
        // The write order must match the read order in the Parcel constructor.
        dest.writeList(assigneeToIds);
    }

    public static final Parcelable.Creator<FilterRoleAssignee> CREATOR = new Parcelable.Creator<FilterRoleAssignee>() {

        @Override
        public FilterRoleAssignee createFromParcel(Parcel source) {
            return new FilterRoleAssignee(source);
        }

        @Override
        public FilterRoleAssignee[] newArray(int size) {
            return new FilterRoleAssignee[size];
        }
    };

    /**
     * The list is read into a new ArrayList, so an instance rebuilt from a Parcel never has a null
     * list.
     */
    protected FilterRoleAssignee(Parcel in) {
        this.roleId = in.readLong();
        this.assigneeToIds = new ArrayList<Long>();
        in.readList(assigneeToIds, Long.class.getClassLoader());
    }
}

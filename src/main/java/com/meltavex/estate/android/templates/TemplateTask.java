/*
 * One task within a template: a name, a date rule, a numeric role, and the role's display text
 * looked up from RoleType. parse fills the task from JSON, and the Parcelable methods carry it
 * between screens. equals compares taskName, dateRule and assignedRole but not assignedRoleStr,
 * which parse derives from assignedRole.
 */
package com.meltavex.estate.android.templates;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltavex.estate.android.login.RoleType;
import com.meltavex.estate.android.widget.swipetodelete.ItemBase;
import com.meltavex.estate.utils.json.JsonObject;

public class TemplateTask extends ItemBase implements Parcelable, Cloneable {

    public String taskName;
    /**
     * -1 stays in place until parse or the parcel supplies a value.
     */
    public int dateRule = -1;
    public String assignedRoleStr;
    public int assignedRole;

    @Override
    protected Object clone() {
        try {
            // A shallow copy of this class's fields is enough, because they are only Strings and
            // ints.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (this == o) {
            return true;
        }
        if (!(o instanceof TemplateTask)) {
            return false;
        }
        TemplateTask other = (TemplateTask) o;
        return taskName.equals(other.taskName) && dateRule == other.dateRule && assignedRole == other.assignedRole;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 17;
        // A null taskName contributes 0, so hashing works before the task is parsed.
        result = prime * result + (taskName == null ? 0 : taskName.hashCode());
        result = prime * result + dateRule;
        result = prime * result + assignedRole;
        return result;
    }

    public void parse(JsonObject json) {
        if (json == null)
            return;
        taskName = json.getString("taskName");
        dateRule = (int) json.getNum("dateRule");
        assignedRole = (int) json.getNum("assignedRole");
        // The display string is recomputed from RoleType on every parse, which keeps it in step
        // with assignedRole.
        RoleType roleType = RoleType.getType(assignedRole);
        assignedRoleStr = roleType.value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(taskName);
        dest.writeInt(dateRule);
        dest.writeInt(assignedRole);
        dest.writeString(assignedRoleStr);
    }

    public static final Creator<TemplateTask> CREATOR = new Creator<TemplateTask>() {

        @Override
        public TemplateTask createFromParcel(Parcel source) {
            TemplateTask task = new TemplateTask();
            task.taskName = source.readString();
            task.dateRule = source.readInt();
            task.assignedRole = source.readInt();
            task.assignedRoleStr = source.readString();
            return task;
        }

        @Override
        public TemplateTask[] newArray(int size) {
            return new TemplateTask[size];
        }
    };
}

/*
 * Holds one template — its id, owner id, name, type and task list — built from a server JSON
 * object. It can be passed between screens as a Parcelable and cloned with its own task copies.
 * equals and hashCode cover all five fields, so two models match only if their tasks match in
 * order.
 */
package com.meltavex.estate.android.templates;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;

import java.util.ArrayList;

public class TemplateModel implements Parcelable, Cloneable {
    public long id;
    public long userId;
    public String templateName;
    /**
     * The selection page treats 1 as a system template and 0 as a user template.
     */
    public int type = 0;
    public ArrayList<TemplateTask> tasks = new ArrayList<TemplateTask>();

    /**
     * Serializes only dateRule, taskName and assignedRole for each task into a JSON array string.
     * assignedRoleStr and the model's own fields are left out.
     */
    public String tasksToJson() {
        JsonObject json;
        JsonArray array = new JsonArray();
        for (TemplateTask task : tasks) {
            json = new JsonObject();
            json.put("dateRule", task.dateRule);
            json.put("taskName", task.taskName);
            json.put("assignedRole", task.assignedRole);
            array.add(json);
        }
        return array.toJsonString();
    }

    public void fromJson(JsonObject json) {
        if (json == null) {
            return;
        }
        this.id = json.getNum("id");
        this.userId = json.getNum("userId");
        this.templateName = json.getString("templateName");
        // type is read as a number and narrowed to int.
        this.type = (int) json.getNum("type");
        JsonArray array = json.getJsonArray("content");
        // A missing or empty content array keeps any tasks already present instead of clearing
        // them.
        if (array != null && array.size() > 0) {
            tasks.clear();
            for (int i = 0; i < array.size(); i++) {
                TemplateTask task = new TemplateTask();
                task.parse((JsonObject) array.get(i));
                tasks.add(task);
            }
        }
    }

    @Override
    protected Object clone() {
        try {
            // super.clone copies fields shallowly, so the task list is replaced with a new list of
            // cloned tasks. Edits to the clone's tasks then leave the original untouched.
            TemplateModel obj = (TemplateModel) super.clone();
            obj.tasks = new ArrayList<TemplateTask>(tasks.size());
            for (TemplateTask task : tasks) {
                obj.tasks.add((TemplateTask) task.clone());
            }
            return obj;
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
        if (!(o instanceof TemplateModel)) {
            return false;
        }
        if (this == o) {
            return true;
        }
        TemplateModel other = (TemplateModel) o;
        return this.id == other.id && this.userId == other.userId && this.templateName.equals(other.templateName)
                && this.type == other.type && tasks.equals(other.tasks);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 17;
        // Folds the 64-bit id into an int by xoring its high and low halves, the same way
        // Long.hashCode does.
        result = prime * result + (int) (id ^ (id >>> 32));
        result = prime * result + (int) (userId ^ (userId >>> 32));
        result = prime * result + templateName.hashCode();
        result = prime * result + type;
        result = prime * result + tasks.hashCode();
        return result;
    }

    public TemplateModel() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them (id, userId, templateName,
     * type, tasks), so a change to one method must be mirrored in the other.
     */
    public static final Creator<TemplateModel> CREATOR = new Creator<TemplateModel>() {

        @Override
        public TemplateModel createFromParcel(Parcel source) {
            TemplateModel model = new TemplateModel();
            model.id = source.readLong();
            model.userId = source.readLong();
            model.templateName = source.readString();
            model.type = source.readInt();
            model.tasks = source.readArrayList(TemplateTask.class.getClassLoader());
            return model;
        }

        @Override
        public TemplateModel[] newArray(int size) {
            return new TemplateModel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(userId);
        dest.writeString(templateName);
        dest.writeInt(type);
        // writeList stores each task through its Parcelable support. CREATOR reads the tasks back
        // with TemplateTask's class loader.
        dest.writeList(tasks);
    }

}

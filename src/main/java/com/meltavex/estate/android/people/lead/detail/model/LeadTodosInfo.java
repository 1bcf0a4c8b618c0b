/*
 * Builds a lead's to-do summary from a JSON object and carries it between Android components as a
 * Parcelable. fromJson starts from an all-default instance and fills it from five optional arrays
 * and six scalar fields. Each appointment, showing request and task element is parsed by a fresh
 * AppointmentItem or TaskInfo. writeToParcel and the Parcel constructor move the same thirteen
 * fields in the same order, so the two must change together. A null object yields an instance with
 * empty lists, zero counts and false flags.
 */
package com.meltavex.estate.android.people.lead.detail.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltavex.estate.android.people.lead.appointment.AppointmentItem;
import com.meltavex.estate.android.transaction.task.TaskInfo;
import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;

import java.util.ArrayList;

public class LeadTodosInfo implements Parcelable{

    /**
     * Set by fromJson to the size of the upcoming array; stays 0 when that array is null or empty.
     */
    public int upcomingCount = 0;
    public int overdueCount = 0;

    /**
     * After fromJson this holds the upcoming appointments followed by the overdue ones in one
     * list, and the two counts mark the split: counts 2 and 3 mean indexes 0-1 are upcoming and
     * 2-4 are overdue.
     */
    public ArrayList<AppointmentItem> appointments = new ArrayList<>();
    public ArrayList<AppointmentItem> showingRequests = new ArrayList<>();
    /**
     * Unfinished tasks come first, then finished ones, with unfinishedTaskCount and
     * finishedTaskCount marking the boundary in the same way as for appointments.
     */
    public ArrayList<TaskInfo> tasks = new ArrayList<>();
    public int unfinishedTaskCount = 0;
    public int finishedTaskCount = 0;

    public boolean smartPlansActive = false;
    /**
     * Has no initializer, so it is 0 until fromJson or the Parcel constructor sets it.
     */
    public int smartPlansNum;

    public int dripActiveNum = 0;
    public int dripInactiveNum = 0;
    public boolean isDripSubscribe;
    public int totalToDos = 0;

    public LeadTodosInfo() {
    }

    /**
     * Each array is copied into a JsonObject[] of its own size, and every element becomes a model
     * through parseInfo on a new instance. All reads happen only when object is non-null.
     */
    public static LeadTodosInfo fromJson(JsonObject object) {
        LeadTodosInfo info = new LeadTodosInfo();
        if (object != null) {
            JsonArray upcomingAppArray = object.getJsonArray("upcomingAppointments");
            // The count is set only inside this branch, so a null or empty array leaves it at 0
            // and adds no items.
            if (upcomingAppArray != null && upcomingAppArray.size() > 0) {
                info.upcomingCount = upcomingAppArray.size();

                JsonObject[] jsons = new JsonObject[upcomingAppArray.size()];
                upcomingAppArray.copyInto(jsons);

                for (JsonObject json : jsons) {
                    AppointmentItem appointmentItem = new AppointmentItem();
                    appointmentItem.parseInfo(json);
                    info.appointments.add(appointmentItem);
                }
            }

            // Overdue items are appended after the upcoming ones, in the same appointments list.
            JsonArray overdueAppArray = object.getJsonArray("overdueAppointments");
            if (overdueAppArray != null && overdueAppArray.size() > 0) {
                info.overdueCount = overdueAppArray.size();

                JsonObject[] jsons = new JsonObject[overdueAppArray.size()];
                overdueAppArray.copyInto(jsons);

                for (JsonObject json : jsons) {
                    AppointmentItem appointmentItem = new AppointmentItem();
                    appointmentItem.parseInfo(json);
                    info.appointments.add(appointmentItem);
                }
            }

            // Showing requests have no count field; their number is showingRequests.size().
            JsonArray showingRequestArray = object.getJsonArray("showingRequest");
            if (showingRequestArray != null && showingRequestArray.size() > 0) {
                JsonObject[] jsonObjects = new JsonObject[showingRequestArray.size()];
                showingRequestArray.copyInto(jsonObjects);

                for (JsonObject json : jsonObjects) {
                    AppointmentItem appointmentItem = new AppointmentItem();
                    appointmentItem.parseInfo(json);
                    info.showingRequests.add(appointmentItem);
                }
            }

            JsonArray unfinitherTasksArray = object.getJsonArray("unfinishedLeadTasks");
            if (unfinitherTasksArray != null && unfinitherTasksArray.size() > 0) {
                info.unfinishedTaskCount = unfinitherTasksArray.size();

                JsonObject[] jsons = new JsonObject[unfinitherTasksArray.size()];
                unfinitherTasksArray.copyInto(jsons);

                for (JsonObject json : jsons) {
                    TaskInfo taskInfo = new TaskInfo();
                    taskInfo.parseInfo(json);
                    info.tasks.add(taskInfo);
                }
            }

            // Finished tasks are appended after the unfinished ones, in the same tasks list.
            JsonArray finitheredTasksArray = object.getJsonArray("finishedLeadTasks");
            if (finitheredTasksArray != null && finitheredTasksArray.size() > 0) {
                info.finishedTaskCount = finitheredTasksArray.size();

                JsonObject[] jsons = new JsonObject[finitheredTasksArray.size()];
                finitheredTasksArray.copyInto(jsons);

                for (JsonObject json : jsons) {
                    TaskInfo taskInfo = new TaskInfo();
                    taskInfo.parseInfo(json);
                    info.tasks.add(taskInfo);
                }
            }

            info.smartPlansActive = object.getBool("smartPlansActive");
            // getNum's result is narrowed to int by the cast, as in the lines below.
            info.smartPlansNum = (int) object.getNum("smartPlansNum");
            info.dripActiveNum = (int) object.getNum("dripActiveNum");
            info.dripInactiveNum = (int) object.getNum("dripInactiveNum");
            info.isDripSubscribe = object.getBool("isDripSubscribe");
            info.totalToDos = (int) object.getNum("totalToDos");
        }

        return info;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order: appointments, the two appointment counts, showingRequests, tasks, the two task
     * counts, then the plan and drip values. Each boolean is written as a single byte, 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.appointments);
        dest.writeInt(this.upcomingCount);
        dest.writeInt(this.overdueCount);
        dest.writeTypedList(this.showingRequests);
        dest.writeTypedList(this.tasks);
        dest.writeInt(this.unfinishedTaskCount);
        dest.writeInt(this.finishedTaskCount);
        dest.writeByte((byte) (this.smartPlansActive ? 1 : 0));
        dest.writeInt(this.smartPlansNum);
        dest.writeInt(this.dripActiveNum);
        dest.writeInt(this.dripInactiveNum);
        dest.writeByte((byte) (this.isDripSubscribe ? 1 : 0));
        dest.writeInt(this.totalToDos);
    }

    /**
     * Reads in exactly the order writeToParcel writes; adding or moving a field in one method but
     * not the other shifts every later read. A boolean is true for any non-zero byte.
     */
    protected LeadTodosInfo(Parcel in) {
        this.appointments = in.createTypedArrayList(AppointmentItem.CREATOR);
        this.upcomingCount = in.readInt();
        this.overdueCount = in.readInt();
        this.showingRequests = in.createTypedArrayList(AppointmentItem.CREATOR);
        this.tasks = in.createTypedArrayList(TaskInfo.CREATOR);
        this.unfinishedTaskCount = in.readInt();
        this.finishedTaskCount = in.readInt();
        this.smartPlansActive = in.readByte() != 0;
        this.smartPlansNum = in.readInt();
        this.dripActiveNum = in.readInt();
        this.dripInactiveNum = in.readInt();
        this.isDripSubscribe = in.readByte() != 0;
        this.totalToDos = in.readInt();
    }

    /**
     * Android's required factory; createFromParcel delegates to the protected Parcel constructor.
     */
    public static final Creator<LeadTodosInfo> CREATOR = new Creator<LeadTodosInfo>() {
        @Override
        public LeadTodosInfo createFromParcel(Parcel source) {
            return new LeadTodosInfo(source);
        }

        @Override
        public LeadTodosInfo[] newArray(int size) {
            return new LeadTodosInfo[size];
        }
    };
}

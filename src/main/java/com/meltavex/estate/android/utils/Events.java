/*
 * Defines the event types as static nested classes of one holder. Most carry no fields and are
 * told apart only by their class. The rest take their payload in the constructor and expose it
 * through getters or public fields. Only AiQualifyStatusChanged defines equals, hashCode and
 * toString; the others keep identity equality.
 */
package com.meltavex.estate.android.utils;

import com.meltavex.estate.android.dialer.model.CallListDetailDashboardData;
import com.meltavex.estate.android.dialer.model.WorkingHourBean;
import com.meltavex.estate.android.widget.calendarview.models.DayItem;

import java.util.Calendar;

public class Events {

    public static class UpGradeViewEvent {
    }

    /**
     * Carries an account id; two instances are equal when their accId values are equal or both
     * null.
     */
    public static class AiQualifyStatusChanged {
        public String accId;

        public AiQualifyStatusChanged(String accId) {
            this.accId = accId;
        }

        /**
         * Lets a subclass refuse to be equal to this class. equals calls it on the other object,
         * so the relation stays symmetric.
         */
        protected boolean canEqual(Object o) {
            return o instanceof AiQualifyStatusChanged;
        }

        public String getAccId() {
            return accId;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof AiQualifyStatusChanged)) {
                return false;
            }
            AiQualifyStatusChanged other = (AiQualifyStatusChanged) o;
            if (!other.canEqual(this)) {
                return false;
            }
            String thisAccId = getAccId();
            String otherAccId = other.getAccId();
            if (thisAccId == null ? otherAccId != null : !thisAccId.equals(otherAccId)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            String thisAccId = getAccId();
            // Stays consistent with equals: a null accId gives 59 + 43 = 102, otherwise the result
            // is 59 plus the string's hash.
            return 59 + (thisAccId == null ? 43 : thisAccId.hashCode());
        }

        @Override
        public String toString() {
            return "Events.AiQualifyStatusChanged(accId=" + getAccId() + ")";
        }
    }

    public static class EventsFetched {
    }

    public static final class PropertyEvent {
    }

    public static class DayClickedEvent {

        public Calendar calendar;
        public DayItem dayItem;

        /**
         * Builds the Calendar once from the day item's date in the default time zone, so each
         * event owns its Calendar instance. The day item and its date must be non-null.
         */
        public DayClickedEvent(DayItem dayItem) {
            calendar = Calendar.getInstance();
            calendar.setTime(dayItem.getDate());
            this.dayItem = dayItem;
        }

        public Calendar getCalendar() {
            return calendar;
        }

        public DayItem getDayItem() {
            return dayItem;
        }
    }

    public static class DripMailEvent {
    }

    public static class AppointmentUpdateEvent {
    }


    public static class LeadDocUpdateEvent {
    }

    /**
     * Carries a count that is fixed at construction and read through getNum.
     */
    public static class UpdateEngagementNumEvent {
        private int num;

        public UpdateEngagementNumEvent(int num) {
            this.num = num;
        }

        public int getNum() {
            return num;
        }
    }

    public static class SmartPlanEvent {
    }

    public static class ToDoUpdateEvent {
    }

    public static class ToDoNumUpdateEvent {
    }

    public static class UserInfoUpdate {
    }


    public static class ProgressUpdate {
    }

    public static class ArchiveDeleteEvent {
    }

    public static class NewLeadAdd {
    }

    public static class LastTouchEvent {
    }

    public static class ToDoNumLocalUpdateEvent {
    }

    public static class CallListDetailEvent {

    }

    /**
     * Has the same payload shape as SmartCallListVoBeanEvent; the two differ only by class.
     */
    public static class CallListVoBeanEvent {
        private CallListDetailDashboardData.DialerCallListVoBean callListVoBean;

        public CallListVoBeanEvent(CallListDetailDashboardData.DialerCallListVoBean callListVoBean) {
            this.callListVoBean = callListVoBean;
        }

        public CallListDetailDashboardData.DialerCallListVoBean getCallListVoBean() {
            return callListVoBean;
        }
    }

    public static class SmartCallListVoBeanEvent {
        private CallListDetailDashboardData.DialerCallListVoBean callListVoBean;

        public SmartCallListVoBeanEvent(CallListDetailDashboardData.DialerCallListVoBean callListVoBean) {
            this.callListVoBean = callListVoBean;
        }

        public CallListDetailDashboardData.DialerCallListVoBean getCallListVoBean() {
            return callListVoBean;
        }
    }

    public static class TaskApptEvent {
    }

    public static class ChatNewsCancelEvent {
    }

    public static class EmailSendEvent {

    }

    /**
     * Carries working hours in a public field that getHours also returns.
     */
    public static class DialerSetHoursEvent {
        public WorkingHourBean.WorkingHourInWeekdayFormatBean hours;

        public DialerSetHoursEvent(WorkingHourBean.WorkingHourInWeekdayFormatBean hours) {
            this.hours = hours;
        }


        public WorkingHourBean.WorkingHourInWeekdayFormatBean getHours() {
            return hours;
        }
    }
}

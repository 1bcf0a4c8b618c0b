/*
 * Pairs one weekday working-hour bean with a selected flag for a choosable item; setChecked writes
 * the flag that isSelected reads, and setBean stores the bean.
 */
package com.meltavex.estate.android.dialer.model;

public class WeekDayChooseItem {

    private WorkingHourBean.WorkingHourInWeekdayFormatBean workingHour;
    private boolean selected;

    public WorkingHourBean.WorkingHourInWeekdayFormatBean getWorkingHour() {
        return workingHour;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setChecked(boolean selected) {
        this.selected = selected;
    }

    public void setBean(WorkingHourBean.WorkingHourInWeekdayFormatBean workingHour) {
        this.workingHour = workingHour;
    }
}

/*
 * Serializable reminder that holds a fixed id, an unread count and an indicator flag, and can copy
 * itself.
 */
package com.meltavex.estate.im.main.reminder;

import java.io.Serializable;

/**
 * 通用可提醒模型
 */
public class ReminderItem implements Serializable {

    private static final long serialVersionUID = -2101649256143239157L;

    protected final int id;
    private int unread;
    private boolean indicator;

    public ReminderItem(int id) {
        this.id = id;
        unread = 0;
    }

    public int getId() {
        return id;
    }

    public int getUnread() {
        return unread;
    }

    public boolean indicator() {
        // The indicator shows only when nothing is unread; for example, unread 3 with indicator
        // true returns false, and unread 0 with indicator true returns true.
        return unread <= 0 && indicator;
    }

    public void setIndicator(boolean indicator) {
        this.indicator = indicator;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    public int unread() {
        return unread;
    }

    /**
     * Builds an item with the same id and leaves field copying to copyData, which subclasses can
     * override to copy their own fields too.
     */
    ReminderItem copy() {
        ReminderItem item = new ReminderItem(id);
        copyData(item);
        return item;
    }

    protected void copyData(ReminderItem item) {
        item.unread = unread;
        item.indicator = indicator;
    }
}

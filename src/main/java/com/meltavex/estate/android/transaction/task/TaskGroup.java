/*
 * A swipe-to-delete group carrying a label and an index; setExpanded only stores the expanded
 * flag.
 */
package com.meltavex.estate.android.transaction.task;

import com.meltavex.estate.android.widget.swipetodelete.GroupBase;

//任务分组model
public class TaskGroup extends GroupBase {
    public int index;

    public TaskGroup(String str, int index) {
        super(str);
        this.index = index;
    }

    @Override
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}

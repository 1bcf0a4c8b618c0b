/*
 * Defines a group entry that passes fixed constructor values to GroupBase.
 */
package com.meltavex.estate.android.task;

import com.meltavex.estate.android.widget.swipetodelete.GroupBase;

/**
 * leadTaskList中的组信息
 *
 */
public class LeadGroupInfo extends GroupBase {
    public LeadGroupInfo() {
        super("", true);
    }
}

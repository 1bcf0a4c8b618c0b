package com.meltavex.estate.uikit.common.ui.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** The chat's message list. */
public class MessageListView extends ListView {
    public MessageListView(Context context) {
        super(context);
    }

    public MessageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** True when the last row is on screen. */
    public boolean isAtBottom() {
        return getAdapter() == null || getLastVisiblePosition() >= getAdapter().getCount() - 1;
    }
}

/*
 * Keeps reminder items in a SparseArray keyed by id, with ids 0 and 1 created in the private
 * constructor, plus a callback list.
 */
package com.meltavex.estate.im.main.reminder;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public class ReminderManager {

    private ReminderManager() {
        // Field initializers run before this body, so items already exists here.
        initItems(items);
    }

    public static interface UnreadNumChangedCallback {

    }

    private SparseArray<ReminderItem> items = new SparseArray<>();

    private List<UnreadNumChangedCallback> callbacks = new ArrayList<>();

    private final void initItems(SparseArray<ReminderItem> items) {
        items.put(0, new ReminderItem(0));

        items.put(1, new ReminderItem(1));

    }
}

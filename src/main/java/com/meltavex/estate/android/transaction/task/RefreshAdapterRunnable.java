/*
 * When run, tells the adapter in its field that its data changed; assign the adapter beforehand.
 */
package com.meltavex.estate.android.transaction.task;

import com.meltavex.estate.android.widget.std.LineItemExpListAdapter;

final class RefreshAdapterRunnable implements Runnable {

    LineItemExpListAdapter adapter;

    @Override
    public void run() {
        adapter.notifyDataSetChanged();
    }
}

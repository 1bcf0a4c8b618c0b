/*
 * On the UI thread, fills the fragment's sender adapter, attaches it to the From popup and then
 * calls onFromEmailsLoaded. That call reads the adapter's first item, so this order is required.
 */
package com.meltavex.estate.android.email;

class FromEmailsRunnable implements Runnable {
    final FromEmailsResponse response;

    FromEmailsRunnable(FromEmailsResponse response) {
        super();
        this.response = response;
    }

    @Override
    public final void run() {
        response.fragment.fromEmailListAdapter.setData(response.list, response.fragment.getHostActivity());
        response.fragment.fromEmailWindow.setAdapter(response.fragment.fromEmailListAdapter);
        response.fragment.onFromEmailsLoaded(response.list);
    }
}

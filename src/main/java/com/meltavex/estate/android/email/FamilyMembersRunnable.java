/*
 * Runs on the UI thread and checks the members list. If it is empty, it shows a no-email toast;
 * otherwise it passes the list to onFamilyMembersLoaded.
 */
package com.meltavex.estate.android.email;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.utils.Methods;

class FamilyMembersRunnable implements Runnable {
    final FamilyMembersResponse response;

    FamilyMembersRunnable(FamilyMembersResponse response) {
        super();
        this.response = response;
    }

    @Override
    public final void run() {
        if (response.list.size() < 1) {
            Methods.showToast(response.fragment.getHostActivity().getString(R.string.lead_no_email_toast), true);
        } else {
            response.fragment.onFamilyMembersLoaded(response.list);
        }
    }
}

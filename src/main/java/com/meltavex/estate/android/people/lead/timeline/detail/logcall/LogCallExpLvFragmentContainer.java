package com.meltavex.estate.android.people.lead.timeline.detail.logcall;

import com.meltavex.estate.android.widget.std.ExpLvBaseFragment;

/**
 * Base fragment for list pages which follow logging outgoing call flow.
 */
public abstract class LogCallExpLvFragmentContainer extends ExpLvBaseFragment implements IRequestCallInterface {
    /**
     * Replaced only for from == 1. Dialogs for other sources are not tracked.
     */
    protected LogCallDialog logCallDialog;

    @Override
    public boolean startLogCall(final InstantCallModel callModel, int from) {
        if (from == 1) {
            // Use real number make an outgoing call currently.
            logCallDialog = LogCallUtil.showLogCallDialog(callModel, from);
        } else {
            LogCallUtil.showLogCallDialog(callModel, from);
        }
        return true;
    }

    @Override
    public void dismissDialog() {
        if (logCallDialog != null) {
            logCallDialog.markCancelled();
        }
    }


    @Override
    public boolean handleIncomingNumber(String incomingNumber) {
        // If logCallDialog shows and the incomingNumber is the same.
        if (logCallDialog == null) {
            return false;
        }
        return logCallDialog.isShowingFor(incomingNumber);
    }

}

/*
 * Lets BaseFragment pages start the log-call dialog and report whether it is showing for a number.
 * Only a call with from 1 stores the returned dialog in logCallDialog. For any other value,
 * dismissDialog and handleIncomingNumber act on whatever dialog was stored earlier, or find null.
 */
package com.meltavex.estate.android.people.lead.timeline.detail.logcall;

import com.meltavex.estate.android.ui.base.fragment.BaseFragment;

/**
 * Base fragment for pages follow the "Log outgoing call" flow.
 */
public abstract class LogCallFragmentContainer extends BaseFragment implements IRequestCallInterface {
    protected LogCallDialog logCallDialog;

    @Override
    public boolean startLogCall(final InstantCallModel callModel, int from) {
        if (from == 1) {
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
        if (logCallDialog == null) {
            return false;
        }
        return logCallDialog.isShowingFor(incomingNumber);
    }

}

package com.meltavex.estate.android.people.lead.timeline.detail.logcall;

import com.meltavex.estate.android.service.VarComponent;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;

/**
 * Starts the "log the call" flow after a call to a lead was placed.
 */
public class LogCallUtil {

    /** The screen that asked last; the call-idle service asks it whether a number is its own. */
    private static IRequestCallInterface requestCallInterface;

    /**
     * Hands the call to the page when it takes part in the log-call flow (LogCallFragmentContainer);
     * from is the call result code (1: real number).
     */
    public static void logCall(BaseFragment fragment, long leadId, String leadName, String number, int from) {
        if (fragment instanceof IRequestCallInterface) {
            requestCallInterface = (IRequestCallInterface) fragment;
            requestCallInterface.startLogCall(new InstantCallModel(leadId, number, leadName), from);
        }
    }

    /**
     * Shows the log-call dialog over the current activity for the call just placed now.
     */
    public static LogCallDialog showLogCallDialog(InstantCallModel callModel, int from) {
        LogCallDialog dialog = new LogCallDialog(VarComponent.getCurrentActivity());
        dialog.setCallInfo(System.currentTimeMillis(), from, callModel);
        dialog.show();
        return dialog;
    }

    public static IRequestCallInterface getRequestCallInterface() {
        return requestCallInterface;
    }
}

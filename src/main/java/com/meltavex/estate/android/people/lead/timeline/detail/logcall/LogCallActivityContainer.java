/*
 * Base activity that fulfils IRequestCallInterface through LogCallUtil, keeping in callDialog the
 * dialog shown for request code 1, which dismissDialog and handleIncomingNumber use.
 */
package com.meltavex.estate.android.people.lead.timeline.detail.logcall;

import com.meltavex.estate.android.ui.base.BaseActivity;

public abstract class LogCallActivityContainer extends BaseActivity implements IRequestCallInterface {
   protected LogCallDialog callDialog;

    @Override
    public boolean startLogCall(InstantCallModel instantCallModel, int requestCode) {
        // Dialogs for other request codes are shown but not kept, so dismissDialog and
        // handleIncomingNumber do not see them.
        if(requestCode == 1) {
            callDialog = LogCallUtil.showLogCallDialog(instantCallModel, requestCode);
            return true;
        } else {
            LogCallUtil.showLogCallDialog(instantCallModel, requestCode);
            return true;
        }
    }

    @Override
    public void dismissDialog() {
        if (callDialog != null) {
            callDialog.markCancelled();
        }
    }

    @Override
    public boolean handleIncomingNumber(String number) {
        // Returns false when no dialog has been kept.
        if(callDialog == null) {
            return false;
        } else {
            return callDialog.isShowingFor(number);
        }
    }
}

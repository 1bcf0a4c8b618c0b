package com.meltavex.estate.android.transaction.document;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

/**
 * Response for hide and unhide requests. The fields are read only when the response arrives. A
 * null or error response does nothing: no toast, no listener call, no broadcast.
 */
final class DocumentHelper$1 extends INetResponse {
    // 0 hides the document, anything else unhides it
    int operation;
    boolean broadcast;
    DocumentHelper.OnUpdateFinishListener listener;
    long docId;

    @Override
    public void handleResult(INetRequest iNetRequest, JsonValue jsonValue) {
        if (jsonValue == null) {
            return;
        }
        // A response that is not a JSON object is ignored the same way as an error response.
        if (jsonValue instanceof JsonObject && Methods.noError((JsonObject) jsonValue)) {
            if (this.operation == 0) {
                Methods.showToast(EstateApplication.getContext().getResources().getString(R.string.toast_hide_success), false);
            } else {
                Methods.showToast(EstateApplication.getContext().getResources().getString(R.string.toast_unhide_success), false);
            }
            if (this.listener != null) {
                this.listener.onSuccess();
            }
            // The broadcast goes out after onSuccess. It marks the document hidden only when
            // operation is 0.
            if (this.broadcast) {
                if (this.operation == 0) {
                    DocumentHelper.broadcastHidden(this.docId, true);
                } else {
                    DocumentHelper.broadcastHidden(this.docId, false);
                }
            }
        }
    }
}

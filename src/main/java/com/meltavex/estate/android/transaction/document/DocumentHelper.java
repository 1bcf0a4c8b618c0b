/*
 * Static helpers for document screens: approving or unapproving a document over the network,
 * turning member lists and server JSON into request strings and models, routing the reply of an
 * assign request, and announcing approve or hide changes to the rest of the app. Network calls go
 * through ServiceProvider with an INetResponse callback. On success the callbacks show a toast,
 * notify an optional OnUpdateFinishListener and, when asked, send an
 * "intent_filter_document_updated" broadcast whose "operationType" extra tells receivers whether
 * to read "approved" or "hide". HideResponse reads its fields only when the reply arrives, so they
 * must be set before then.
 */
package com.meltavex.estate.android.transaction.document;

import android.app.Activity;
import android.content.Intent;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.login.SignLoginFragment;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.transaction.document.signature.IDocumentAssignListener;
import com.meltavex.estate.android.transaction.member.MemberFragmentItem;
import com.meltavex.estate.android.transaction.newmember.model.MemberInfo;
import com.meltavex.estate.android.transaction.task.TaskUtil;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.webview.BaseWebViewFragment;
import com.meltavex.estate.android.widget.swipetodelete.ItemBase;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DocumentHelper {

    /**
     * Outcome callback for approve and hide requests. approveDocument calls onFailure on a server
     * error, but HideResponse only ever calls onSuccess, and a null reply triggers neither method.
     */
    public interface OnUpdateFinishListener {

        void onSuccess();

        void onFailure();

    }

    /**
     * Sent as the "operationType" extra of the document-updated broadcast; being Serializable lets
     * the enum value go into an Intent extra directly.
     */
    public enum DocOperationType implements Serializable {
        HIDE, RENAME, APPROVE
    }

    /**
     * Picks the approve or unapprove request from approved and handles the reply asynchronously. A
     * null reply is dropped silently, so a caller waiting on finishListener gets no callback in
     * that case.
     */
    public static void approveDocument(final long docId, final boolean approved, final OnUpdateFinishListener finishListener, final boolean broadcast) {
        INetResponse response = new INetResponse() {
            @Override
            public void handleResult(INetRequest iNetRequest, JsonValue jsonValue) {
                if (jsonValue == null) {
                    return;
                }
                // The cast assumes the reply is a JSON object; Methods.noError decides success
                // from it.
                JsonObject data = (JsonObject) jsonValue;
                if (Methods.noError(data)) {
                    // The broadcast goes out before the toast and before the listener runs, so
                    // receivers are notified even if the listener throws.
                    if (broadcast) {
                        broadcastApproval(docId, approved);
                    }
                    Methods.showToast(approved ? "Approved" : "Unapproved", false);
                    if (finishListener != null) {
                        finishListener.onSuccess();
                    }
                } else {
                    // On failure the listener fires first, and the server's "status.msg" is shown
                    // only when a "status" object is present.
                    if (finishListener != null) {
                        finishListener.onFailure();
                    }
                    JsonObject status = data.getJsonObject("status");
                    if (status != null) {
                        Methods.showToast(status.getString("msg"), false);
                    }
                }
            }
        };
        if (approved) {
            ServiceProvider.approveDocument(docId, response);
        } else {
            ServiceProvider.unapproveDocument(docId, response);
        }
    }

    /**
     * Builds a JSON array string with one object per member holding email, firstName and lastName,
     * in list order; an empty list gives an empty array and a null list throws from the loop.
     */
    public static String membersToJson(List<MemberInfo> list) {
        JsonArray jsonArray = new JsonArray();
        for (MemberInfo item : list) {
            JsonObject user = new JsonObject();
            user.put("email", item.email);
            user.put("firstName", item.firstName);
            user.put("lastName", item.lastName);
            jsonArray.add(user);
        }
        return jsonArray.toJsonString();
    }

    /**
     * Produces exactly the same shape as membersToJson, so the server sees one format whichever
     * member type the caller holds.
     */
    public static String fragmentMembersToJson(List<MemberFragmentItem> list) {
        JsonArray jsonArray = new JsonArray();
        for (MemberFragmentItem item : list) {
            JsonObject user = new JsonObject();
            user.put("email", item.email);
            user.put("firstName", item.firstName);
            user.put("lastName", item.lastName);
            jsonArray.add(user);
        }
        return jsonArray.toJsonString();
    }

    /**
     * Returns null for a null object, otherwise a new model filled by DocumentModel.parseDocModel.
     */
    public static DocumentModel parseDocument(JsonObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        DocumentModel document = new DocumentModel();
        document.parseDocModel(jsonObject);
        return document;
    }

    /**
     * Reads the "history" array of the given object and returns null when the object or the array
     * is missing; an empty array gives an empty list. Each entry maps "action" to docName and
     * "actionTime" to updateTime, and the nested "user" maps firstName to operator, lastName to
     * docUrl, role to status and headUrl to remark, which is how DocumentHistoryAdapter reads them
     * back.
     */
    public static ArrayList<DocHistoryItem> parseHistory(JsonObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        JsonArray history = jsonObject.getJsonArray("history");
        if (history == null || history.size() < 0) {
            return null;
        }
        ArrayList<DocHistoryItem> histories = new ArrayList<>();
        for (int i = 0; i < history.size(); i++) {
            DocHistoryItem item = new DocHistoryItem();
            // Every element is cast to JsonObject; a non-object element throws ClassCastException
            // and aborts the whole parse.
            JsonObject act = (JsonObject) history.get(i);
            item.docName = act.getString("action");
            item.updateTime = act.getNum("actionTime");
            JsonObject user = act.getJsonObject("user");
            // Without a "user" object the person fields keep their defaults, so status stays 0 and
            // roleName later shows "Other".
            if (user != null) {
                item.operator = user.getString("firstName");
                item.docUrl = user.getString("lastName");
                // The number is narrowed to int because roleName takes an int role.
                item.status = (int) user.getNum("role");
                item.remark = user.getString("headUrl");
            }
            histories.add(item);
        }
        return histories;
    }

    /**
     * Returns null only for a null array; otherwise one DocumentModel per element in array order,
     * typed as ItemBase for list widgets, and an empty list for an empty array.
     */
    public static ArrayList<ItemBase> parseDocumentList(JsonArray jsonArray) {
        if (jsonArray != null && jsonArray.size() >= 0) {
            ArrayList<ItemBase> items = new ArrayList<>();
            for (int i = 0; i < jsonArray.size(); i++) {
                DocumentModel document = new DocumentModel();
                document.parseDocModel((JsonObject) jsonArray.get(i));
                items.add(document);
            }
            return items;
        }
        return null;
    }

    /**
     * Same handling as dispatchAssignResult without a listener, so only the toasts and navigation
     * happen.
     */
    public static void handleAssignResult(Activity activity, JsonValue jsonValue) {
        dispatchAssignResult(activity, jsonValue, null);
    }

    /**
     * On success with a "data" object, needLogin true calls onNeedLogin and then opens
     * SignLoginFragment; false calls onSignUrlReady with "url" and then opens that page. On
     * success without "data" it calls onAssignSuccess and shows the success toast; on error it
     * calls onAssignFailed and shows the failure toast. Listener calls run at once on the caller's
     * thread, while navigation is posted to the application handler and so runs after them.
     */
    public static void dispatchAssignResult(Activity hostActivity, JsonValue jsonValue, IDocumentAssignListener listener) {
        if (Methods.noError(jsonValue)) {
            JsonObject data = ((JsonObject) jsonValue).getJsonObject("data");
            if (data != null) {
                boolean needLogin = data.getBool("needLogin");
                final String url = data.getString("url");
                if (needLogin) {
                    if (listener != null) {
                        listener.onNeedLogin();
                    }
                    // Navigation is posted to the application handler rather than run inline, so
                    // the fragment launch happens on that handler's thread even when the reply
                    // arrives elsewhere.
                    EstateApplication.getApplicationHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            SignLoginFragment.launch(hostActivity, 3);
                        }
                    });
                } else {
                    if (listener != null) {
                        listener.onSignUrlReady(url);
                    }
                    EstateApplication.getApplicationHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            BaseWebViewFragment.openWebPage(hostActivity, hostActivity.getResources().getString(R.string.sign), url, true, true);
                            // The task update broadcast is sent only after the sign page has been
                            // opened.
                            TaskUtil.sendUpdateTaskBroadcast();
                        }
                    });
                }
            } else {
                if (listener != null) {
                    listener.onAssignSuccess();
                }
                Methods.showToast(hostActivity.getResources().getString(R.string.assign_success_tip), true);
            }
        } else {
            if (listener != null) {
                // The cast assumes a JSON object. A null response or a missing "status" reports an
                // empty message and code -1.
                JsonObject status = jsonValue == null ? null : ((JsonObject) jsonValue).getJsonObject("status");
                String msg = "";
                long errorCode = -1;
                if (status == null) {
                    listener.onAssignFailed(msg, errorCode);
                    return;
                }
                // The "error_*" keys win over the plain ones: status {"code":5,"msg":"x"} reports
                // ("x", 5), while {"error_code":7,"code":5} reports code 7. If neither key is
                // present the code stays -1 and the message "".
                if (status.containsKey("error_code")) {
                    errorCode = status.getNum("error_code");
                } else if (status.containsKey("code")) {
                    errorCode = status.getNum("code");
                }
                if (status.containsKey("error_msg")) {
                    msg = status.getString("error_msg");
                } else if (status.containsKey("msg")) {
                    msg = status.getString("msg");
                }
                listener.onAssignFailed(msg, errorCode);
            }
            // The failure toast is shown whether or not a listener was given.
            Methods.showToast(hostActivity.getResources().getString(R.string.assign_failed_tip), true);
        }
    }

    /**
     * Receivers check "operationType" APPROVE before reading the boolean "approved" extra.
     */
    private static void broadcastApproval(long docId, boolean approved) {
        Intent intent = new Intent("intent_filter_document_updated");
        intent.putExtra("operationType", DocOperationType.APPROVE);
        intent.putExtra("docId", docId);
        intent.putExtra("approved", approved);
        EstateApplication.getContext().sendBroadcast(intent);
    }

    /**
     * Package-private so HideResponse can call it; the boolean goes in the "hide" extra under
     * operationType HIDE.
     */
    static void broadcastHidden(long docId, boolean hidden) {
        Intent intent = new Intent("intent_filter_document_updated");
        intent.putExtra("operationType", DocOperationType.HIDE);
        intent.putExtra("docId", docId);
        intent.putExtra("hide", hidden);
        EstateApplication.getContext().sendBroadcast(intent);
    }

    /**
     * Maps role numbers 1 to 5 to fixed labels; any other value, including the default 0, gives
     * "Other".
     */
    public static String roleName(int role) {
        if (role == 1) {
            return "Broker";
        } else if (role == 2) {
            return "Agent";
        } else if (role == 3) {
            return "TC";
        } else if (role == 4) {
            return "Buyer";
        } else if (role == 5) {
            return "Seller";
        } else {
            return "Other";
        }
    }

    /**
     * Request callback for hiding or unhiding a document; the caller fills operation, broadcast,
     * listener and docId before the request completes. A null reply, a non-object reply or a
     * server error does nothing: no toast and no listener call.
     */
    static final class HideResponse extends INetResponse {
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
            if (jsonValue instanceof JsonObject && Methods.noError((JsonObject) jsonValue)) {
                if (this.operation == 0) {
                    Methods.showToast(EstateApplication.getContext().getResources().getString(R.string.toast_hide_success), false);
                } else {
                    Methods.showToast(EstateApplication.getContext().getResources().getString(R.string.toast_unhide_success), false);
                }
                if (this.listener != null) {
                    this.listener.onSuccess();
                }
                // Unlike approveDocument, the listener runs before the broadcast here; operation 0
                // sends hide true, any other value hide false.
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
}

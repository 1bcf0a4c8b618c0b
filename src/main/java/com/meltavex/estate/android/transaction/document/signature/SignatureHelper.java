/*
 * Lets the user choose transaction members to assign a document's signature to. create checks its
 * input and has the member dialog built on the application handler. The dialog uses the given
 * members or, when none are given, the transaction's cached member list loaded in DataAsyncTask.
 * showForDocument records the document id and shows that dialog. Its OK button gathers the checked
 * members and sends the assignment from a background thread, handing the server reply to
 * DocumentHelper. Until the dialog has been built, showForDocument only shows the no-member toast.
 */
package com.meltavex.estate.android.transaction.document.signature;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.transaction.document.DocumentHelper;
import com.meltavex.estate.android.transaction.member.MemberFragmentItem;
import com.meltavex.estate.android.utils.JsonCache;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.AssignDialog;
import com.meltavex.estate.android.widget.gallery.AsyncTask;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.util.ArrayList;
import java.util.List;

public class SignatureHelper {

    private Context context;
    /**
     * Stays -1 until showForDocument sets it; assignMembers refuses to send while it is negative.
     */
    private long docId = -1;
    private long transactionId;
    private ArrayList<MemberFragmentItem> members = new ArrayList<MemberFragmentItem>();
    private AssignDialog dialog = null;
    private SignatureHelper(Context ctx, long transactionId,
                            ArrayList<MemberFragmentItem> members) {
        this.context = ctx;
        this.transactionId = transactionId;
        // A non-empty list is used as is; otherwise members are read from the cache and the dialog
        // is built afterwards.
        if (null != members && members.size() > 0) {
            this.members = members;
            showAssignDialog();
        } else {
            new DataAsyncTask().execute(transactionId,null,null);
        }
    }

    /**
     * show a dialog to let user select member as a assignee
     */
    private void showAssignDialog() {
        // Builds the dialog without showing it; dialog stays null until this posted runnable has
        // run.
        EstateApplication.getApplicationHandler().post(new Runnable() {

            @Override
            public void run() {
                dialog = new AssignDialog.Builder(context).setTitle("Assign to").setMembers(members,null,false).setPositiveButton("OK", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Checked states are indexed like members, so state i maps to
                        // members.get(i); with no rows the dialog just closes.
                        if (dialog.getItemCount() > 0) {
                            List<MemberFragmentItem> selected = new ArrayList<MemberFragmentItem>();
                            for (int i = 0; i < dialog.getItemCount(); i ++) {
                                if (dialog.getCheckedStates().get(i))
                                    selected.add(members.get(i));
                            }
                            dismissDialog();
                            assignMembers(selected);
                        } else {
                            dismissDialog();
                        }
                    }
                }).create();
            }
        });
    }

    public static SignatureHelper create(Context context, long transactionId,
                                         ArrayList<MemberFragmentItem> members) {
        // Returns null instead of a helper for a missing context or a non-positive transaction id,
        // so callers must check the result.
        if (null == context || transactionId <= 0)
            return null;
        return new SignatureHelper(context,transactionId,members);
    }
    private void assignMembers(final List<MemberFragmentItem> list) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (docId < 0) {
                    Methods.showToast(R.string.signature_assign_doc_id_incorrect_toast, false);
                    return;
                }

                ServiceProvider.assignSignature(transactionId,
                        docId, DocumentHelper.fragmentMembersToJson(list), new INetResponse() {

                            @Override
                            public void handleResult(INetRequest request, JsonValue jsonValue) {
                                // The context is cast to Activity here, so the helper must be
                                // created with an Activity.
                                DocumentHelper.handleAssignResult((Activity) context, jsonValue);
                            }
                        });
            }
        }).start();
    }

    public void dismissDialog() {
        if(null != dialog)
            dialog.dismiss();

    }

    public void showForDocument(long id) {
        // Needs both a built dialog and at least one member; the id is stored before the dialog is
        // shown so the OK handler sends it.
        if (null == dialog || members.size() <= 0) {
            Methods.showToast(R.string.signature_assign_no_member_toast, false);
            return;
        }
        this.docId = id;
        dialog.reset();
        dialog.show();
    }

    private class DataAsyncTask extends AsyncTask<Long, Void, ArrayList> {

        @Override
        protected ArrayList doInBackground(Long... params) {
            ArrayList resultList=null;
            // Reads the transactionId field; the values passed to execute are not used.
            Object object = JsonCache.getCachedJsonById(JsonCache.JASONCACHETYPE.transactionMembersList, String.valueOf(transactionId));
            if (null != object) {
                resultList = (ArrayList) MemberFragmentItem.getInstance().parseMemberList((JsonObject) object);
            }
            return resultList;
        }

        @Override
        protected void onPostExecute(ArrayList resultList) {
            super.onPostExecute(resultList);
            // A missing or empty cache leaves members empty, yet the dialog is still built, so
            // showForDocument then shows the no-member toast.
            if (null != resultList && resultList.size() > 0) {
                members.clear();
                members.addAll(resultList);
            }
            showAssignDialog();
        }

    }
}

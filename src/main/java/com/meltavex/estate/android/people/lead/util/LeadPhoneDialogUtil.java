/*
 * Lets the user pick a lead phone number and reports it through SelectLeadPhoneListener.
 * showLeadPhones works on a flat list: a null or empty list gives a toast, a single number is
 * reported at once, and several numbers open a picker dialog. selectFamilyPhone groups numbers by
 * family member in an expandable dialog. When picking for texting, it refuses landline, bad and
 * DNC numbers with a toast that gives the reason. Dialog building and every listener call are
 * posted to the app activity's UI thread with runOnUiThread.
 */
package com.meltavex.estate.android.people.lead.util;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import androidx.annotation.NonNull;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.people.lead.detail.model.FamilyMembersInfo;
import com.meltavex.estate.android.people.lead.detail.model.LeadPhoneInfo;
import com.meltavex.estate.android.people.lead.detail.model.LeadPhoneState;
import com.meltavex.estate.android.people.lead.detail.model.LeadPhoneType;
import com.meltavex.estate.android.people.lead.detail.viewutil.LeadPhoneDialog;
import com.meltavex.estate.android.people.lead.detail.viewutil.LeadPhoneDialogAdapter;
import com.meltavex.estate.android.people.lead.detail.viewutil.LeadPhoneEstateDialog;
import com.meltavex.estate.android.service.VarComponent;
import com.meltavex.estate.android.utils.Methods;

import java.util.ArrayList;

public class LeadPhoneDialogUtil {

    /**
     * Picks from a flat phone list. The name passed to the listener is always empty and the type
     * is always 0, because a flat list has no member grouping.
     */
    public static void showLeadPhones(final ArrayList<LeadPhoneInfo> phones, final SelectLeadPhoneListener listener) {
        // A null or empty list shows the no-phone toast and the listener is never called.
        if (phones == null || phones.size() < 1) {
            Methods.showToast(VarComponent.getAppActivity().getString(R.string.lead_no_phone_toast), true);
            return;
        }

        // Exactly one number skips the dialog but is still posted to the UI thread, so the
        // listener runs on the same thread as in the dialog case.
        if (phones.size() == 1) {
            VarComponent.getAppActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onPhoneSelected(phones.get(0).phone, "", 0);
                }
            });
            return;
        }
        VarComponent.getAppActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LeadPhoneEstateDialog.LeadPhoneBuilder builder = new LeadPhoneEstateDialog.LeadPhoneBuilder(VarComponent.getAppActivity());

                // The click position indexes straight into phones, so this relies on the dialog
                // showing items in list order.
                builder.setItems(phones, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                        listener.onPhoneSelected(phones.get(position).phone, "", 0);
                    }
                });

                LeadPhoneEstateDialog leadPhoneEstateDialog = builder.create();
                leadPhoneEstateDialog.show();
            }
        });
    }

    /**
     * Picks for calling: delegates with isForText false, so landline, bad and DNC numbers stay
     * selectable.
     */
    public static void selectLeadPhone(@NonNull final ArrayList<FamilyMembersInfo> membersInfos, @NonNull SelectLeadPhoneListener listener) {
        selectFamilyPhone(membersInfos, false, listener);
    }

    /**
     * Opens an expandable member-and-phone dialog. isForText switches the dialog into texting mode
     * and adds the number checks before the listener is called.
     */
    public static void selectFamilyPhone(@NonNull final ArrayList<FamilyMembersInfo> membersInfos, final boolean isForText, @NonNull SelectLeadPhoneListener listener) {
        // Stays true unless at least one member has a non-empty phoneList. For example, two
        // members with null or empty lists still count as empty.
        boolean isEmpty = true;
        if (membersInfos != null && membersInfos.size() > 0) {
            for (FamilyMembersInfo member : membersInfos) {
                if (member.phoneList != null && member.phoneList.size() > 0) {
                    isEmpty = false;
                    break;
                }
            }
        }

        // With no phone anywhere, it shows a toast and returns before any dialog is built.
        if (isEmpty) {
            Methods.showToast(VarComponent.getAppActivity().getString(R.string.lead_no_phone_toast), true);
            return;
        }

        VarComponent.getAppActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Final so the child-click handler can pass adapter.getName() and
                // adapter.getIndex() to the listener.
                final LeadPhoneDialogAdapter adapter = new LeadPhoneDialogAdapter(VarComponent.getAppActivity(), membersInfos);
                LeadPhoneDialog.Builder builder = new LeadPhoneDialog.Builder(VarComponent.getAppActivity())
                        .setAdapter(adapter,
                                new ExpandableListView.OnChildClickListener() {

                                    @Override
                                    public boolean onChildClick(ExpandableListView parent,
                                                                View v, int groupPosition, int childPosition,
                                                                long id) {
                                        // A group position outside membersInfos is consumed
                                        // (return true marks the click handled) and nothing is
                                        // reported.
                                        if (groupPosition < 0
                                                || groupPosition >= membersInfos.size())
                                            return true;
                                        FamilyMembersInfo mem = membersInfos.get(groupPosition);
                                        // A null member, a null phone list or a child index
                                        // outside that list is also consumed without calling the
                                        // listener.
                                        if (mem == null
                                                || mem.phoneList == null
                                                || childPosition < 0
                                                || childPosition >= mem.phoneList.size())
                                            return true;
                                        LeadPhoneInfo leadInfo = mem.phoneList.get(childPosition);

                                        // A null entry in a member's list is skipped the same way.
                                        if (leadInfo == null) {
                                            return true;
                                        }
                                        // Texting rules run in order (landline, BAD, NDCNUM,
                                        // DNCCONT) and the first match wins. Each match toasts its
                                        // reason and returns without calling the listener, so the
                                        // user has to pick another number.
                                        if (isForText) {
                                            // Landline is matched on the type name ignoring case;
                                            // the three checks after it compare the numeric state
                                            // value.
                                            if (LeadPhoneType.LANDLINE.getName().equalsIgnoreCase(leadInfo.type)) {
                                                Methods.showToast("This number is a landline. Please select a different number to send the text to.", false);
                                                return true;
                                            }
                                            if (leadInfo.state == LeadPhoneState.BAD.getValue()) {
                                                Methods.showToast("This number is a bad number. Please select a different number to send the text to.", false);
                                                return true;
                                            }
                                            if (leadInfo.state == LeadPhoneState.NDCNUM.getValue()) {
                                                Methods.showToast("This number is a DNC number. Please select a different number to send the text to.", false);
                                                return true;
                                            }
                                            if (leadInfo.state == LeadPhoneState.DNCCONT.getValue()) {
                                                Methods.showToast("This number is a DNC Contact. Please select a different number to send the text to.", false);
                                                return true;
                                            }
                                        }
                                        // Reached for any valid child when calling, or for a
                                        // number that passed the checks when texting. The name and
                                        // index come from the adapter, not from mem.
                                        listener.onPhoneSelected(leadInfo.phone, adapter.getName(), adapter.getIndex());
                                        return true;
                                    }
                                })
                        .setTexting(isForText);
                LeadPhoneDialog dialog = builder.build();
                dialog.show();
            }
        });
    }


    /**
     * Receives the chosen number plus a name and an int. showLeadPhones always passes "" and 0,
     * while selectFamilyPhone passes the adapter's name and index.
     */
    public interface SelectLeadPhoneListener {
        void onPhoneSelected(String selectedPhone, String name, int phoneType);
    }
}

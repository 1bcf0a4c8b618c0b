/*
 * Shows pending showing requests as list rows for ShowingRequestsFragment and wires each row's
 * actions: open the lead, open the address link, and a manage menu that can call, email, text,
 * accept or delete. The fragment fills the list through setItems, which replaces the contents, or
 * appendItems, which adds a page; both redraw the whole list. Deleting goes through a confirmation
 * dialog that is kept between uses, then a server call whose success removes the item on the UI
 * thread. Dialogs, navigation and UI-thread posting all go through the fragment's host activity
 * and helpers.
 */
package com.meltavex.estate.android.chime;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.recyclerview.widget.RecyclerView;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.email.EmailUtil;
import com.meltavex.estate.android.people.lead.appointment.AppointmentItem;
import com.meltavex.estate.android.people.lead.appointment.EditAppointmentFragment;
import com.meltavex.estate.android.people.lead.detail.LeadTabFragment;
import com.meltavex.estate.android.people.lead.timeline.detail.logcall.DialerCallResultDialog;
import com.meltavex.estate.android.people.lead.timeline.detail.logcall.LogCallUtil;
import com.meltavex.estate.android.people.lead.util.CallMsgInterfaceUtil;
import com.meltavex.estate.android.people.lead.util.VirtualNumUtil;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.service.VarComponent;
import com.meltavex.estate.android.setting.CommonCenterDialog;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.utils.BusProvider;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.EstateDialog;
import com.meltavex.estate.android.webview.BaseWebViewFragment;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.DateFormat;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.util.ArrayList;
import java.util.List;

public class ShowingRequestAdapter extends RecyclerView.Adapter<ShowingRequestHolder> {

    /**
     * Owned by the adapter: setItems and appendItems copy the elements in with addAll, so later
     * changes to a caller's list do not show up here.
     */
    private List<AppointmentItem> items = new ArrayList<>();
    /**
     * Supplies the host activity, runOnUiThreadIfAttached, and the fragment passed to
     * LogCallUtil.logCall when a call is logged.
     */
    ShowingRequestsFragment fragment;
    /**
     * Created on the first confirmDelete and reused afterwards, so its title, hidden cancel button
     * and OK text are set only once.
     */
    private CommonCenterDialog deleteDialog;

    public ShowingRequestAdapter(ShowingRequestsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Replaces the OK listener on every call, because the dialog is reused. Without that, a later
     * confirmation would delete the item captured the first time the dialog was shown.
     */
    final void confirmDelete(final AppointmentItem item) {
        if (deleteDialog == null) {
            deleteDialog = new
                    CommonCenterDialog(fragment.getHostActivity());

            deleteDialog.setTitle(fragment.getHostActivity().getString(R.string.appointment_delete_dialog_title));
            deleteDialog.setCancelVisible(false);
            deleteDialog.setOkText(fragment.getHostActivity().getString(R.string.delete_action));
        }
        deleteDialog.setOnOkClickListener(new CommonCenterDialog.IOnOKCLickListener() {
            @Override
            public void onOk() {

                deleteAppointment(item);

            }

        });
        deleteDialog.show();
    }

    /**
     * Asks the server to delete by item id. The list is changed only when Methods.noError accepts
     * the response; any other response leaves the rows unchanged.
     */
    private void deleteAppointment(final AppointmentItem item) {
        ServiceProvider.deleteAppointment(new INetResponse() {
            @Override
            public void handleResult(INetRequest iNetRequest, JsonValue jsonValue) {
                if(Methods.noError(jsonValue)) {
                    fragment.runOnUiThreadIfAttached(new Runnable() {
                        @Override
                        public void run() {
                            // Removes by equality with the exact object bound to the row, then
                            // redraws every row because positions after it shift.
                            items.remove(item);
                            notifyDataSetChanged();
                        }
                    });

                }
            }
        }, item.id);

    }

    /**
     * Places a call through VirtualNumUtil after its permission check. onCallResult logs the call
     * against the lead and posts "update_last_touch" on the bus. onCallDataResult shows a
     * call-result dialog only when a JSON payload arrives.
     */
    final void callLead(final AppointmentItem item) {
        VirtualNumUtil.checkPermissionAndCall(fragment.getHostActivity(),
                null, item.leadId, item.toLeadContactList(), new CallMsgInterfaceUtil.CallInterface() {
                    @Override
                    public void onCallResult(int i, String toastMessage) {
                        LogCallUtil.logCall(fragment, item.leadId, item.leadName, toastMessage, i);
                        BusProvider.getInstance().post("update_last_touch");

                    }

                    @Override
                    public void onCallDataResult(int resultCode, String toastMessage, JsonObject jsonObject) {
                        if (jsonObject != null) {
                            long callRecordId = jsonObject.getNum("callRecordId");
                            // Only the literal status "failed" marks the call as failed; a missing
                            // or different status counts as not failed.
                            boolean isCallFailed = "failed".equals(jsonObject.getString("status"));
                            // Built on the activity returned by VarComponent.getCurrentActivity(),
                            // not on the fragment's host activity.
                            DialerCallResultDialog resultDialog = new DialerCallResultDialog(VarComponent.getCurrentActivity(), false
                                    , item.leadId, item.leadName, callRecordId, isCallFailed);
                            resultDialog.populateCallRecord();
                            resultDialog.show();
                        }
                    }
                }
        );
    }

    final void emailLead(AppointmentItem item) {
        // Opens email composing with the lead's single stored address as the only recipient.
        EmailUtil.openEmailEntry(fragment.getHostActivity(), item.leadId, new String[]{item.leadEmail}, -1);

    }

    /**
     * Opens the messaging view for the lead. The result callback is empty, so nothing in the list
     * changes after sending.
     */
    final void textLead(final AppointmentItem item) {
        VirtualNumUtil.sendLeadMessageWithView(fragment.getHostActivity(),
                null, item.nimAccid,  item.leadId,item.leadName,
                "", item.toLeadContactList(), new CallMsgInterfaceUtil.MessageInterface() {
                    @Override
                    public void onMessageResult(int i, String toastMessage) {

                    }
                });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Used for load-more pages: a null list adds nothing, but the list is still redrawn.
     */
    public void appendItems(List<AppointmentItem> items) {
        if (items != null)
            this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ShowingRequestHolder holder, int position) {
        // The item is captured in a final variable so that every listener set below acts on this
        // row's item. Listeners are set again on each bind, so a recycled holder never keeps the
        // actions of a row it showed earlier.
        final AppointmentItem item = this.items.get(position);
        // An empty or null description falls back to a placeholder string rather than leaving an
        // old row's text.
        if (!TextUtils.isEmpty(item.desc)) {
            holder.descText.setText(item.desc);
        } else {
            holder.descText.setText(fragment.getHostActivity().getString(R.string.empty_showing_request_desc));
        }

        // A request created today shows only the time of day. Any other day shows the month-day
        // form from DateFormat.
        if (Methods.isToday(item.createTime)) {
            holder.createTimeText.setText(Methods.formatTime(item.createTime));
        } else {
            holder.createTimeText.setText(DateFormat.formatMonthDayOptional(item.createTime, true, false));
        }

        holder.fromText.setText(item.leadName);

        // Tapping the sender's name opens that lead's tab and logs an analytics event.
        holder.fromText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LeadTabFragment.launchWithId(fragment.getHostActivity(), item.leadId);
                GaProvider.logFirebaseEvent("Chime_showingrequest", "Showingrequest_number_lead");
            }
        });

        holder.toText.setText(item.mAssignName);

        // With an address, the text is shown and made clickable. Without one, a placeholder is
        // shown and the listener is cleared, since a recycled holder could still carry the
        // previous row's listener.
        if (!TextUtils.isEmpty(item.address)) {
            holder.locationText.setText(item.address);
            holder.locationText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The link is checked separately, so an address with no link shows its text
                    // but does nothing on tap.
                    if (!TextUtils.isEmpty(item.link)) {
                        BaseWebViewFragment.openTitledUrlWithMode(fragment.getHostActivity(), "", item.link, true);
                        GaProvider.logFirebaseEvent("Chime_showingrequest", "Showingrequest_number_address");
                    }
                }
            });
        } else {
            holder.locationText.setText(fragment.getHostActivity().getString(R.string.appointment_desc_null));
            holder.locationText.setOnClickListener(null);
        }

        // Each tap builds a new menu dialog with four entries in the order call, email, text,
        // accept, plus a separate delete button.
        holder.moreImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GaProvider.trackEventWithLabel("Chime_Showing Request",
                        "Request Response Button",
                        "Click Request Response Button");
                GaProvider.logFirebaseEvent("Chime_showingrequest", "Showingrequest_number_manage");

                EstateDialog.Builder editLeadBuilder = new EstateDialog.Builder(fragment.getHostActivity());
                String callPhoneNumber = EstateApplication.getContext()
                        .getString(R.string.appointment_call_phone_number);
                editLeadBuilder.setItems(new String[]{
                                callPhoneNumber,
                                EstateApplication.getContext()
                                        .getString(R.string.appointment_email),
                                EstateApplication.getContext()
                                        .getString(R.string.appointment_text),
                                EstateApplication.getContext()
                                        .getString(R.string.appointment_accept)}
                        , new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view
                                    , int position, long l) {
                                // Positions follow the order of the items above
                                switch (position) {
                                    // Each case matches the entry at the same index in the array
                                    // above, so reordering the strings requires reordering the
                                    // cases too.
                                    case 0:
                                        callLead(item);
                                        GaProvider.trackEventWithLabel("Chime_Showing Request",
                                                "Request Response Button",
                                                "Click Call");
                                        GaProvider.logFirebaseEvent("Chime_showingrequest", "Showingrequest_number_manage_call");
                                        break;
                                    case 1:
                                        emailLead(item);
                                        GaProvider.trackEventWithLabel("Chime_Showing Request",
                                                "Request Response Button",
                                                "Click Email");
                                        GaProvider.logFirebaseEvent("Chime_showingrequest", "Showingrequest_number_manage_email");
                                        break;
                                    case 2:
                                    	textLead(item);
                                        GaProvider.trackEventWithLabel("Chime_Showing Request",
                                                "Request Response Button",
                                                "Click Text Message");
                                        GaProvider.logFirebaseEvent("Chime_showingrequest", "Showingrequest_number_manage_text");
                                        break;
                                    case 3:
                                        // Accept opens the appointment editor for this item and
                                        // its lead; the list itself is not changed here.
                                        BaseActivity baseActivity = fragment.getHostActivity();
                                        EditAppointmentFragment.start(baseActivity, item, item.leadId,3);
                                        GaProvider.trackEventWithLabel("Chime_Showing Request",
                                                "Request Response Button",
                                                "Click Accept This Request");
                                        GaProvider.logFirebaseEvent("Chime_showingrequest", "Showingrequest_number_manage_accept");
                                        break;
                                }
                            }
                        });
                editLeadBuilder.setItemGravity(EstateDialog.ListItemGravity.LIST_CENTER);

                // Delete goes through confirmDelete, so removing a request always takes a second
                // confirmation.
                editLeadBuilder.setDeleteButton(EstateApplication.getContext().
                                getString(R.string.appointment_delete)
                        , new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                confirmDelete(item);
                                GaProvider.trackEventWithLabel("Chime_Showing Request",
                                        "Request Response Button",
                                        "Click Delete This Request");
                                GaProvider.logFirebaseEvent("Chime_showingrequest", "Showingrequest_number_manage_delete");
                            }
                        });
                editLeadBuilder.create().show();

            }
        });
    }

    @Override
    public ShowingRequestHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself; attaching it
        // here would fail when the holder is added.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.showing_request_item, parent, false);
        return new ShowingRequestHolder(view);
    }

    /**
     * Clears the list and then copies the new items in. A null list leaves the adapter empty,
     * which the fragment uses after a failed request to show its empty view.
     */
    public void setItems(List<AppointmentItem> items) {
        this.items.clear();
        if (items != null)
            this.items.addAll(items);
        notifyDataSetChanged();
    }

}

/*
 * Shows one appointment passed in the fragment arguments and offers actions to email, call or text
 * its lead, open the lead, edit it and delete it. onEnterCreated reads the arguments and inflates
 * the layout. onCreateView looks up the views, wires the clicks and starts the map view.
 * onViewCreated then fills the views through bindData. An edit returns through onActivityResult
 * with request code 1, which re-parses the appointment and binds it again. A delete asks for
 * confirmation, calls the service, posts bus events and, on success, finishes the host activity.
 * The container's enter callbacks forward lifecycle events to the embedded map view.
 */
package com.meltavex.estate.android.people.lead.appointment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.email.EmailUtil;
import com.meltavex.estate.android.people.lead.detail.LeadTabFragment;
import com.meltavex.estate.android.people.lead.timeline.detail.logcall.DialerCallResultDialog;
import com.meltavex.estate.android.people.lead.timeline.detail.logcall.LogCallFragmentContainer;
import com.meltavex.estate.android.people.lead.timeline.detail.logcall.LogCallUtil;
import com.meltavex.estate.android.people.lead.util.CallMsgInterfaceUtil;
import com.meltavex.estate.android.people.lead.util.VirtualNumUtil;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.service.VarComponent;
import com.meltavex.estate.android.setting.CommonCenterDialog;
import com.meltavex.estate.android.task.ReminderEnum;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.android.utils.BusProvider;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.widget.img.recycling.view.AutoAttachRecyclingImageView;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.uikit.session.enums.SendAtEnum;
import com.meltavex.estate.utils.DateFormat;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

public class AppointmentDetailFragment extends LogCallFragmentContainer implements View.OnClickListener{
    private View rootView;
    private AppointmentItem appointment;

    private TextView titleTx, locationTx, timeTx, leadNameTx, reminderTx, sendAtTx, deleteTv;
    private AutoAttachRecyclingImageView emailIcon, phoneIcon, textIcon;

    private AppointementMapView mapView;

    private CommonCenterDialog deleteDialog;

    /**
     * Static, so every instance shares one value; it chooses which analytics events the edit
     * button sends.
     */
    private static boolean fromLeadDetail;

    /**
     * Leaves appointment null when no arguments are set. The key must match the one used when the
     * appointment Parcelable was stored.
     */
    private void readArguments() {
        Bundle args = this.arguments;
        if (args != null) {
            appointment = (AppointmentItem) args.getParcelable("appointment_item_tag");
        }
    }

    /**
     * Every listed view reports to this fragment's onClick, which dispatches by view id.
     */
    private void bindClickListeners() {
        emailIcon.setOnClickListener(this);
        phoneIcon.setOnClickListener(this);
        textIcon.setOnClickListener(this);
        leadNameTx.setOnClickListener(this);
        mapView.setOnClickListener(this);
        deleteTv.setOnClickListener(this);
    }

    /**
     * Needs rootView, which onEnterCreated inflated. The delete confirmation dialog is built once
     * here and reused; its OK button triggers deleteAppointment.
     */
    private void initViews() {
        titleTx = (TextView) rootView.findViewById(R.id.appt_title_tx);
        locationTx = (TextView) rootView.findViewById(R.id.appt_location_tx);
        timeTx = (TextView) rootView.findViewById(R.id.appt_time_tx);
        emailIcon = (AutoAttachRecyclingImageView) rootView.findViewById(R.id.appt_email_icon);
        phoneIcon = (AutoAttachRecyclingImageView) rootView.findViewById(R.id.appt_phone_icon);
        textIcon = (AutoAttachRecyclingImageView) rootView.findViewById(R.id.appt_text_icon);
        leadNameTx = (TextView) rootView.findViewById(R.id.appt_leadname_tx);
        reminderTx = (TextView) rootView.findViewById(R.id.appt_reminder_tx);
        sendAtTx = (TextView) rootView.findViewById(R.id.appt_sendat_tx);
        mapView = (AppointementMapView) rootView.findViewById(R.id.appt_map);
        deleteTv = (TextView) rootView.findViewById(R.id.delete_tv);
        deleteDialog = new CommonCenterDialog(getHostActivity());
        deleteDialog.setBody(getHostResources().getString(R.string.appointment_delete_dialog_tip));
        deleteDialog.setTitleVisible(false);
        deleteDialog.setOkText(getHostResources().getString(R.string.delete_action));
        deleteDialog.setOnOkClickListener(new CommonCenterDialog.IOnOKCLickListener() {
            @Override
            public void onOk() {
                deleteAppointment();
                GaProvider.logFirebaseEvent("Leaddetail_tab", "Detail_todo_appt_delete");
            }
        });
        attachTitleBar((ViewGroup) rootView);
    }

    @Override
    public String getPageName() {
        return "Homedesk_Appointments_TaskAppts_apptdetail";
    }

    @Override
    public String getPageTitle() {
        return getHostResources().getString(R.string.appointment_detail);
    }

    /**
     * Runs after onCreateView has looked up every view, so bindData can fill them.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindData();
    }

    /**
     * Also called after a successful edit, so every branch sets both text and visibility instead
     * of relying on the layout defaults.
     */
    private void bindData() {
        // An empty description falls back to the generic new-appointment title.
        if (!TextUtils.isEmpty(appointment.desc)) {
            titleTx.setText(appointment.desc);
        } else {
            titleTx.setText(getHostResources().getString(R.string.appointment_new_title));
        }

        if (!TextUtils.isEmpty(appointment.address)) {
            locationTx.setText(appointment.address);
            locationTx.setVisibility(View.VISIBLE);
        } else {
            locationTx.setVisibility(View.GONE);
        }
        // An all-day appointment fills one date into its string; otherwise both start and end
        // times fill the other string.
        if (appointment.isAllDay) {
            timeTx.setText(getHostResources().getString(R.string.appointment_time_all_day, DateFormat.formatMonthDayOptional(appointment.startTime, false, true)));
        } else {
            timeTx.setText(getHostResources().getString(R.string.appointment_time_not_all_day, DateFormat.formatMonthDayOptional(appointment.startTime, true, true),DateFormat.formatMonthDayOptional(appointment.endTime, true, true)));
        }


        leadNameTx.setText(appointment.leadName);

        // If either code has no description, both rows show N/A, so reminder and send time appear
        // only as a pair.
        if(TextUtils.isEmpty(ReminderEnum.getDescByValue(appointment.reminderType)) || TextUtils.isEmpty(SendAtEnum.getDescByValue(appointment.timeType))) {
            reminderTx.setText(getHostResources().getString(R.string.N_A));
            sendAtTx.setText(getHostResources().getString(R.string.N_A));
        } else {
            reminderTx.setText(ReminderEnum.getDescByValue(appointment.reminderType));
            sendAtTx.setText(SendAtEnum.getDescByValue(appointment.timeType));
        }
        // hasLocation is true only when parseInfo saw both lat and lng. The marker title is the
        // address, not locationTitle.
        if(appointment.hasLocation) {
            mapView.setShowLocation(appointment.latitude, appointment.longitude, appointment.address);
            mapView.setVisibility(View.VISIBLE);
        } else {
            mapView.setVisibility(View.GONE);
        }

    }

    /**
     * The layout is inflated here with the application context and no parent, before any view
     * lookup, so onCreateView can return it.
     */
    @Override
    public void onEnterCreated(Bundle sis) {
        super.onEnterCreated(sis);
        readArguments();
        rootView = LayoutInflater.from(EstateApplication.getContext()).inflate(R.layout.appointment_detail_fragment, null);
    }

    /**
     * Ignores the given inflater and container and returns the view inflated in onEnterCreated.
     * The saved state goes to the map view's onCreate.
     */
    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initViews();
        bindClickListeners();
        mapView.onCreate(savedInstanceState);
        return rootView;
    }


    @Override
    public void onEnterStarted() {
        super.onEnterStarted();
        if(mapView!=null){
            mapView.onResume();
        }
    }

    @Override
    public void onEnterDestroyed() {
        super.onEnterDestroyed();
        if(mapView!=null){
            mapView.onDestroy();
        }
    }

    @Override
    public void onEnterVisible() {
        super.onEnterVisible();
        if(mapView!=null){
            mapView.onPause();
        }
    }

    /**
     * Lets the map view store its own state in the same bundle the fragment saves.
     */
    @Override
    protected void onSaveExtraState(Bundle outState) {
        super.onSaveExtraState(outState);
        if(mapView!=null){
            mapView.onSaveInstanceState(outState);
        }
    }

    /**
     * The left title-bar button opens the edit screen for the current appointment. Request code 1
     * matches the check in onActivityResult.
     */
    @Override
    public View createTitleView(final Context context, ViewGroup parentView) {
        TextView menuBtn = TitleBarUtils.createLeftTextButton(context, getHostResources().getString(R.string.edit_action));
        menuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(appointment!=null){
                    EditAppointmentFragment.startForResult(context ,appointment.leadId, appointment,1, 1);
                    if(fromLeadDetail){
                        GaProvider.trackEventWithLabel("Lead Details_To-dos", "Appointment", "Edit Appointments");
                        GaProvider.logFirebaseEvent("Leaddetail_tab", "Detail_todo_appt_edit");
                    }else{
                        GaProvider.trackEventWithLabel("Homedesk_Appointment", "Appointment List", "Edit Appointment");
                    }
                }
            }
        });

        return menuBtn;
    }

    /**
     * Only an OK result for request 1 that carries a JsonObject under "data" is used. parseInfo
     * overwrites only the keys present in it, and bindData then refreshes every view.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (data != null&& data.getSerializableExtra("data")!=null) {
                JsonObject jsonObject = (JsonObject) data.getSerializableExtra("data");
                if (jsonObject != null) {
                    appointment.parseInfo(jsonObject);
                    bindData();
                }
            }
        }
    }

    /**
     * Ids with no case here fall through to default and do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.appt_email_icon:
                emailLead();
                GaProvider.logFirebaseEvent("Leaddetail_tab","Detail_todo_appt_email");
                break;
            case R.id.appt_phone_icon:
                callLead();
                GaProvider.logFirebaseEvent("Leaddetail_tab","Detail_todo_appt_call");
                break;
            case R.id.appt_text_icon:
                textLead();
                GaProvider.logFirebaseEvent("Leaddetail_tab","Detail_todo_appt_text");
                break;
            case R.id.appt_leadname_tx:
                LeadTabFragment.launchWithId(getHostActivity(), appointment.leadId);
                break;

            case R.id.delete_tv:
                if(deleteDialog != null) {
                    deleteDialog.show();
                }
                break;
            default:
                break;
        }
    }

    private void emailLead(){
        // The email screen opens only when the lead has a name, and it gets the lead's single
        // stored email as its only recipient.
        if (!TextUtils.isEmpty(appointment.leadName)){
                EmailUtil.openEmailEntry(getHostActivity(),appointment.leadId,new String[]{appointment.leadEmail},-1);
        }
    }

    /**
     * The contact list comes from toLeadContactList, so it is empty when the appointment has no
     * phones.
     */
    private void callLead() {
        VirtualNumUtil.checkPermissionAndCall(getHostActivity(), rootView, appointment.leadId, appointment.toLeadContactList(), new CallMsgInterfaceUtil.CallInterface() {
            @Override
            public void onCallResult(int result, String displayNumber) {

                // Records the finished call against the lead and posts "update_last_touch" so
                // other subscribers can refresh.
                LogCallUtil.logCall(AppointmentDetailFragment.this, appointment.leadId, appointment.leadName, displayNumber, result);
                BusProvider.getInstance().post("update_last_touch");

            }

            @Override
            public void onCallDataResult(int tagType, String phoneNumberStr, JsonObject callObject){
                // A call-record result shows the result dialog; a status of exactly "failed" marks
                // the call as failed, and any other status counts as not failed.
                if( callObject != null) {
                    long calledId = callObject.getNum("callRecordId");
                    String status = callObject.getString("status");
                    boolean isfail = "failed".equals(status);
                    DialerCallResultDialog dialog = new DialerCallResultDialog(VarComponent.getAppActivity(),false,appointment.leadId, appointment.leadName, calledId, isfail);
                    dialog.populateCallRecord();
                    dialog.show();
                }
            }
        });
    }

    private void textLead(){
        // The message result is received but not acted on here.
        VirtualNumUtil.sendLeadMessageWithView(getHostActivity(), rootView, appointment.nimAccid, appointment.leadId, appointment.leadName, "", appointment.toLeadContactList(), new CallMsgInterfaceUtil.MessageInterface() {
            @Override
            public void onMessageResult(int result, String displayMessage) {
            }
        });
    }

    /**
     * The loading view is hidden on every response. Only a response that passes Methods.noError
     * posts the three bus events and finishes the host activity. The finish step runs on the UI
     * thread and only while the fragment is still attached.
     */
    private void deleteAppointment() {

        GaProvider.trackEventWithLabel("Homedesk_Appointment", "Appointment List", "Delete Appointment");

        showLoadingView();

        ServiceProvider.deleteAppointment(new INetResponse() {

            @Override
            public void handleResult(INetRequest request, JsonValue response) {
                hideLoadingView();

                if (Methods.noError(response)) {
                    BusProvider.getInstance().post("update_appointments");
                    BusProvider.getInstance().post("to_do_update");
                    BusProvider.getInstance().post("task_appt_update_appt");
                    runOnUiThreadIfAttached(new Runnable() {

                        @Override
                        public void run() {
                            getHostActivity().finish();
                        }
                    });

                }

            }
        }, appointment.id);
    }
}

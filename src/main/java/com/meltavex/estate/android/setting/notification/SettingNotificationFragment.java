/*
 * Shows the notification switches and the opportunity list, and keeps them in step with the
 * SettingManager store and the server. On entering, refreshSwitches paints the switches from local
 * values; fetchNotificationSettings then overwrites the store and the switches with the server's
 * copy. Meanwhile fetchOpportunities replaces the list that initOpportunityList first filled from
 * shared preferences. A user toggle goes through onChanged to updateSwitch, which sends the new
 * value and keeps the switch and saves the value locally only when the server reports no error;
 * otherwise it flips the switch back. initViews reads the activity field, so onEnterCreated has to
 * run before onCreateView.
 */
package com.meltavex.estate.android.setting.notification;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.core.SettingManager;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.network.APIResultTransformer;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.SlipButton;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.deprecate.net.http.GsonResponse;
import com.meltavex.estate.im.config.preference.UserPreferences;
import com.meltavex.estate.utils.json.JsonValue;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * Registers itself as the change listener of every switch in initViews, so all toggles arrive in
 * onChanged.
 */
public class SettingNotificationFragment extends BaseFragment implements SlipButton.OnChangedListener {
    private View rootView;
    private RelativeLayout missedCallsLayout;
    private RelativeLayout leadContactLayout;
    private RelativeLayout leadExportLayout;
    private RelativeLayout newPartialLeadLayout;
    private RelativeLayout reassignPartialLeadLayout;
    private RelativeLayout newTaskLayout;
    private RelativeLayout newAppointmentLayout;
    private RelativeLayout showingRequestLayout;
    private SlipButton allowPushSwitch;
    private SlipButton newEmailSwitch;
    private SlipButton newMsgSwitch;
    private SlipButton shareNoteSwitch;
    private SlipButton missedCallsSwitch;
    private SlipButton leadImportSwitch;
    private SlipButton leadExportSwitch;
    private SlipButton newLeadAlertSwitch;
    private SlipButton leadRoutingSwitch;
    private SlipButton manuallyReassignSwitch;
    private SlipButton newPartialLeadSwitch;
    private SlipButton reassignPartialLeadSwitch;
    private SlipButton newTaskSwitch;
    private SlipButton taskReminderSwitch;
    private SlipButton newAppointmentSwitch;
    private SlipButton appointmentReminderSwitch;
    private SlipButton showingRequestSwitch;
    /**
     * Host activity cached in onEnterCreated; initViews reads it for the title string, so it is
     * null until that callback has run.
     */
    private BaseActivity activity;
    private RelativeLayout leadRoutingReassignLayout;
    private RelativeLayout manuallyReassignLayout;
    /**
     * Layout shown only while the master push setting is on; refreshSwitches,
     * showNotificationSettings and updateSwitch each set its visibility.
     */
    LinearLayout notifyContentLayout;
    /**
     * Package-private, together with opportunityItems, so OpportunitySettingsResponse can reach
     * them directly; it is looked up in both initViews and initOpportunityList.
     */
    RecyclerView opportunityList;
    /**
     * Assigned in initOpportunityList and afterwards only cleared and refilled in place, so every
     * adapter built on this reference sees the new items.
     */
    List<SettingOpportunityItem> opportunityItems;

    @Override
    public void onEnterCreated(Bundle bundle) {
        super.onEnterCreated(bundle);

        activity = getHostActivity();
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.notification_setting_layout, null);
        // initViews runs first because it looks up opportunityList and may hide it when lead
        // settings are hidden; initOpportunityList then attaches the cached items to that list.
        initViews();
        initOpportunityList();
        return rootView;
    }

    @Override
    public void onEnterAnimation(Animation animation) {
        super.onEnterAnimation(animation);

        // refresh the switches locally
        refreshSwitches();

        // Try to fetch the latest data from the remote server.
        // If OK, the UI will be updated.
        fetchNotificationSettings();
        // Runs independently of the settings fetch; the two results write to separate fields and
        // views, so their order of completion does not matter.
        fetchOpportunities();
    }

    /**
     * Asks the server for all notification flags; a null payload is ignored, leaving the store and
     * switches as they were. The store is written first, then the switches are set from the same
     * model. Also called after a successful master toggle to reload the other values.
     */
    final void fetchNotificationSettings() {
        ServiceProvider.getNotificationSettings(new GsonResponse<NotificationModel>(NotificationModel.class, true) {
            @Override
            public void onSuccess(INetRequest request, NotificationModel notification) {
                if (notification != null) {
                    saveNotificationSettings(notification); // save
                    showNotificationSettings(notification);  // show it
                }
            }
        });
    }

    private void fetchOpportunities() {
        // Runs the request on the io scheduler and delivers results on the main thread, which
        // onOpportunitiesLoaded needs because it replaces the list's adapter.
        ModuleProvider.getInstance().getNotificationApi().getNotificationOpportunity()
                .compose(new APIResultTransformer<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onOpportunitiesLoaded);
    }

    /**
     * Copies each stored flag onto its switch so the screen reflects local values before any
     * server reply; the Opportunities flag has no switch here and is not read.
     */
    private void refreshSwitches() {
        SettingManager setting = SettingManager.getInstance();
        allowPushSwitch.setStatus(setting.isAllNotification());
        newEmailSwitch.setStatus(setting.isNewEmail());
        newMsgSwitch.setStatus(setting.isNewMsg());
        shareNoteSwitch.setStatus(setting.isSharingNote());
        missedCallsSwitch.setStatus(setting.isMissedCall());

        leadImportSwitch.setStatus(setting.isLeadAndPhoneImport());
        leadExportSwitch.setStatus(setting.isLeadExport());

        newLeadAlertSwitch.setStatus(setting.isNewLeadAlert());
        leadRoutingSwitch.setStatus(setting.isLeadRoutingReassign());
        manuallyReassignSwitch.setStatus(setting.isManuallyReassign());
        newPartialLeadSwitch.setStatus(setting.isNewPartialLeadAlert());
        reassignPartialLeadSwitch.setStatus(setting.isReassignPartialLeadAlert());
        newTaskSwitch.setStatus(setting.isNewTask());
        taskReminderSwitch.setStatus(setting.isTaskReminder());
        newAppointmentSwitch.setStatus(setting.isNewAppointment());
        appointmentReminderSwitch.setStatus(setting.isAppointmentReminder());
        showingRequestSwitch.setStatus(setting.isShowingRequestReminder());

        // The content layout follows the stored master flag alone: when isAllNotification returns
        // false it is hidden whatever the individual flags say.
        notifyContentLayout.setVisibility(setting.isAllNotification() ? View.VISIBLE : View.GONE);
    }

    /**
     * Fills the list from shared preferences so the last saved opportunity settings show at once;
     * fromSharedPreference has to return a non-null list, since its size is logged and the same
     * list becomes the adapter's data.
     */
    private void initOpportunityList() {
        opportunityItems = SettingOpportunityItem.fromSharedPreference();
        Log.i("SettingNotificationFrmt", "fromSharedPreference item.count=" + opportunityItems.size());
        SettingOpportunityAdapter adapter = new SettingOpportunityAdapter(getHostActivity(), opportunityItems);
        LinearLayoutManager manager = new LinearLayoutManager(getHostActivity());
        manager.setOrientation(RecyclerView.VERTICAL);
        opportunityList = rootView.findViewById(R.id.task_opportunity_lv);
        opportunityList.setLayoutManager(manager);
        opportunityList.setAdapter(adapter);
    }

    /**
     * @throws Exception pass to RxJava
     */
    private void onOpportunitiesLoaded(final List<OpportunitySettingsModel> model) throws Exception {
        // Only forwards to updateOpportunities; the throws clause matches RxJava's Consumer so
        // this method can be passed to subscribe as a method reference.
        updateOpportunities(model);
    }

    /**
     * Same steps as OpportunitySettingsResponse.onSuccess. A null model leaves the cached items
     * and adapter untouched. Otherwise the new items replace the list contents in place and are
     * written back to shared preferences, so the next initOpportunityList starts from them; a new
     * adapter is then attached so every row is bound again.
     */
    private void updateOpportunities(List<OpportunitySettingsModel> model) {
        if (model != null) {
            List<SettingOpportunityItem> items = SettingOpportunityItem.fromModels(model);
            opportunityItems.clear();
            opportunityItems.addAll(items);
            SettingOpportunityItem.saveToSharedPreference(items);
            Log.i("SettingNotificationFrmt", "onOpportunitySettingsUpdate items.count = " + items.size());
            opportunityList.setAdapter(new SettingOpportunityAdapter(getHostActivity(), opportunityItems));
        }
    }

    /**
     * Must run after onEnterCreated because it reads activity for the title. It looks up the
     * views, hides rows according to two SettingManager flags, then finds every switch and
     * registers this fragment on each.
     */
    private void initViews() {
        setTitle(activity.getResources().getString(R.string.setting_notification_title));
        notifyContentLayout = rootView.findViewById(R.id.notify_content_ll);
        missedCallsLayout = rootView.findViewById(R.id.missed_calls_rl);
        leadContactLayout = rootView.findViewById(R.id.lead_contact_rl);
        leadExportLayout = rootView.findViewById(R.id.lead_export_rl);
        newPartialLeadLayout = rootView.findViewById(R.id.new_partial_lead_rl);
        reassignPartialLeadLayout = rootView.findViewById(R.id.reassign_partial_lead_rl);
        newTaskLayout = rootView.findViewById(R.id.new_task_rl);
        newAppointmentLayout = rootView.findViewById(R.id.new_appointment_rl);
        showingRequestLayout = rootView.findViewById(R.id.showing_request_rl);

        leadRoutingReassignLayout = rootView.findViewById(R.id.lead_routing_reassign_rl);
        manuallyReassignLayout = rootView.findViewById(R.id.manually_reassign_rl);
        // Looked up here, before initOpportunityList, so the lead-settings branch below can hide
        // the list.
        opportunityList = rootView.findViewById(R.id.task_opportunity_lv);

        // Hiding a row only changes visibility; its switch is still found and bound below, and
        // refreshSwitches and showNotificationSettings still set its state.
        if (SettingManager.getInstance().isLeadSettingsHidden()) {
            missedCallsLayout.setVisibility(View.GONE);
            leadContactLayout.setVisibility(View.GONE);
            leadExportLayout.setVisibility(View.GONE);
            newPartialLeadLayout.setVisibility(View.GONE);
            reassignPartialLeadLayout.setVisibility(View.GONE);
            newTaskLayout.setVisibility(View.GONE);
            newAppointmentLayout.setVisibility(View.GONE);
            showingRequestLayout.setVisibility(View.GONE);
            opportunityList.setVisibility(View.GONE);
        }

        // reassignPartialLeadLayout is hidden by either flag, so it shows only when neither lead
        // nor reassign settings are hidden.
        if (SettingManager.getInstance().isReassignSettingsHidden()) {
            leadRoutingReassignLayout.setVisibility(View.GONE);
            reassignPartialLeadLayout.setVisibility(View.GONE);
            manuallyReassignLayout.setVisibility(View.GONE);
        }

        allowPushSwitch = rootView.findViewById(R.id.allow_push_switch);
        newEmailSwitch = rootView.findViewById(R.id.new_email_switch);
        newMsgSwitch = rootView.findViewById(R.id.new_msg_switch);
        shareNoteSwitch = rootView.findViewById(R.id.share_note_switch);
        missedCallsSwitch = rootView.findViewById(R.id.missed_calls_switch);
        leadImportSwitch = rootView.findViewById(R.id.lead_import_switch);
        leadExportSwitch = rootView.findViewById(R.id.lead_export_switch);
        newLeadAlertSwitch = rootView.findViewById(R.id.new_lead_alert_switch);
        leadRoutingSwitch = rootView.findViewById(R.id.lead_routing_switch);
        manuallyReassignSwitch = rootView.findViewById(R.id.manually_reassign_switch);
        newPartialLeadSwitch = rootView.findViewById(R.id.new_partial_lead_switch);
        reassignPartialLeadSwitch = rootView.findViewById(R.id.reassign_partial_lead_switch);
        newTaskSwitch = rootView.findViewById(R.id.new_task_switch);
        taskReminderSwitch = rootView.findViewById(R.id.task_reminder_switch);
        newAppointmentSwitch = rootView.findViewById(R.id.new_appointment_switch);
        appointmentReminderSwitch = rootView.findViewById(R.id.appointment_reminder_switch);
        showingRequestSwitch = rootView.findViewById(R.id.showing_request_switch);

        SettingManager.getInstance().isReassignSettingsHidden();

        // Every switch reports to onChanged, which sends its value to the server through
        // updateSwitch.
        allowPushSwitch.setOnChangedListener(this);
        newEmailSwitch.setOnChangedListener(this);
        newMsgSwitch.setOnChangedListener(this);
        shareNoteSwitch.setOnChangedListener(this);
        missedCallsSwitch.setOnChangedListener(this);
        leadImportSwitch.setOnChangedListener(this);
        leadExportSwitch.setOnChangedListener(this);
        newLeadAlertSwitch.setOnChangedListener(this);
        leadRoutingSwitch.setOnChangedListener(this);
        manuallyReassignSwitch.setOnChangedListener(this);
        newPartialLeadSwitch.setOnChangedListener(this);
        reassignPartialLeadSwitch.setOnChangedListener(this);
        newTaskSwitch.setOnChangedListener(this);
        taskReminderSwitch.setOnChangedListener(this);
        newAppointmentSwitch.setOnChangedListener(this);
        appointmentReminderSwitch.setOnChangedListener(this);
        showingRequestSwitch.setOnChangedListener(this);

    }

    /**
     * Save the setting and the status.
     *
     * @param key     the setting name
     * @param enabled the setting status
     */
    final void saveSetting(@NonNull String key, boolean enabled) {
        // Writes one flag into SettingManager using the same key strings onChanged sends to the
        // server, so a key spelled differently in one place would be sent but never saved. An
        // unknown key falls through every branch and changes nothing. The master key is also
        // copied to UserPreferences, and the Opportunities key is handled here though no case in
        // onChanged sends it.
        SettingManager setting = SettingManager.getInstance();
        if ("Allow Push".equals(key)) {
            setting.setAllNotification(enabled);
            // also update the setting for IM
            UserPreferences.setNotifyToggle(enabled);
        } else if ("New Email".equals(key)) {
            setting.setNewEmail(enabled);
        } else if ("New Msg".equals(key)) {
            setting.setNewMsg(enabled);
        } else if ("Sharing Note".equals(key)) {
            setting.setSharingNote(enabled);
        } else if ("Missed Call".equals(key)) {
            setting.setMissedCall(enabled);
        } else if ("Lead Import & Phone Contact Import".equals(key)) {
            setting.setLeadAndPhoneImport(enabled);
        } else if ("Lead Export".equals(key)) {
            setting.setLeadExport(enabled);
        } else if ("New Lead Alert".equals(key)) {
            setting.setNewLeadAlert(enabled);
        } else if ("New Lead Alert (Lead Routing Reassign)".equals(key)) {
            setting.setLeadRoutingReassign(enabled);
        } else if ("Reassign Lead Alert (Manually Reassign)".equals(key)) {
            setting.setManuallyReassign(enabled);
        } else if ("Opportunities".equals(key)) {
            setting.setOpportunities(enabled);
        } else if ("New Partial Lead Alert".equals(key)) {
            setting.setNewPartialLeadAlert(enabled);
        } else if ("Reassign Partial Lead Alert".equals(key)) {
            setting.setReassignPartialLeadAlert(enabled);
        } else if ("New Task".equals(key)) {
            setting.setNewTask(enabled);
        } else if ("Task Reminder".equals(key)) {
            setting.setTaskReminder(enabled);
        } else if ("New Appointment".equals(key)) {
            setting.setNewAppointment(enabled);
        } else if ("Appointment Reminder".equals(key)) {
            setting.setAppointmentReminder(enabled);
        } else if ("Showing Request Reminder".equals(key)) {
            setting.setShowingRequestReminder(enabled);
        }
    }

    /**
     * Save all the settings.
     *
     * @param notification the settings received from the server
     */
    private void saveNotificationSettings(@NonNull NotificationModel notification) {
        // Copies every flag the model carries into SettingManager, then mirrors allowPush into
        // UserPreferences as saveSetting does for the master key, so both stores agree after a
        // server fetch.
        SettingManager setting = SettingManager.getInstance();
        setting.setAllNotification(notification.allowPush);
        setting.setNewEmail(notification.newEmail);
        setting.setNewMsg(notification.newMsg);
        setting.setSharingNote(notification.sharingNote);
        setting.setMissedCall(notification.missedCall);

        setting.setLeadAndPhoneImport(notification.leadAndPhoneImport);
        setting.setLeadExport(notification.leadExport);

        setting.setNewLeadAlert(notification.newLeadAlert);
        setting.setLeadRoutingReassign(notification.leadRoutingReassign);
        setting.setManuallyReassign(notification.manuallyReassign);
        setting.setNewPartialLeadAlert(notification.newPartialLeadAlert);
        setting.setReassignPartialLeadAlert(notification.reassignPartialLeadAlert);
        setting.setNewTask(notification.newTask);
        setting.setTaskReminder(notification.taskReminder);
        setting.setNewAppointment(notification.newAppointment);
        setting.setAppointmentReminder(notification.appointmentReminder);
        setting.setShowingRequestReminder(notification.showingRequestReminder);
        // also update the setting for IM
        UserPreferences.setNotifyToggle(notification.allowPush);
    }

    /**
     * Show the setting status on the {@link SlipButton} switches.
     *
     * @param notification the settings received from the server
     */
    private void showNotificationSettings(@NonNull NotificationModel notification) {
        // Sets each switch from the server model, with the same switch-to-flag pairing
        // refreshSwitches uses for stored values.
        allowPushSwitch.setStatus(notification.allowPush);
        newEmailSwitch.setStatus(notification.newEmail);
        newMsgSwitch.setStatus(notification.newMsg);
        shareNoteSwitch.setStatus(notification.sharingNote);
        missedCallsSwitch.setStatus(notification.missedCall);

        leadImportSwitch.setStatus(notification.leadAndPhoneImport);
        leadExportSwitch.setStatus(notification.leadExport);

        newLeadAlertSwitch.setStatus(notification.newLeadAlert);
        leadRoutingSwitch.setStatus(notification.leadRoutingReassign);
        manuallyReassignSwitch.setStatus(notification.manuallyReassign);
        newPartialLeadSwitch.setStatus(notification.newPartialLeadAlert);
        reassignPartialLeadSwitch.setStatus(notification.reassignPartialLeadAlert);
        newTaskSwitch.setStatus(notification.newTask);
        taskReminderSwitch.setStatus(notification.taskReminder);
        newAppointmentSwitch.setStatus(notification.newAppointment);
        appointmentReminderSwitch.setStatus(notification.appointmentReminder);
        showingRequestSwitch.setStatus(notification.showingRequestReminder);

        // Visibility follows the master switch's state as read back right after it was set from
        // notification.allowPush.
        notifyContentLayout.setVisibility(allowPushSwitch.isChecked() ? View.VISIBLE : View.GONE);
    }

    /**
     * Sends one flag to the server and settles the switch from the reply, which is handled through
     * runOnUiThreadIfAttached before any view is touched. When Methods.noError accepts the reply,
     * the switch is set to status and the flag is saved locally. Otherwise the switch is set to
     * the opposite: turning New Task on (status true) with an error reply leaves it off, and
     * nothing is stored.
     */
    private void updateSwitch(final boolean refresh, @NonNull final String name, final boolean status, @NonNull final SlipButton button) {
        ServiceProvider.updateNotificationSetting(name, status, new INetResponse() {
            @Override
            protected void handleResult(INetRequest request, JsonValue value) {
                runOnUiThreadIfAttached(new Runnable() {
                    @Override
                    public void run() {
                        if (Methods.noError(value)) {
                            button.setStatus(status);
                            saveSetting(name, status);
                            // Only the master switch passes refresh as true; turning it on shows
                            // the content layout and refetches so the other switches pick up the
                            // server's values.
                            if (refresh) {
                                notifyContentLayout.setVisibility(status ? View.VISIBLE : View.GONE);
                                fetchNotificationSettings();
                            }
                        } else {
                            button.setStatus(!status);
                        }
                    }
                });
            }
        });
    }

    /**
     * Opens this fragment inside TerminalIAcitvity with no arguments.
     */
    public static void start(Context context) {
        TerminalIAcitvity.startFragment(context, SettingNotificationFragment.class, null);
    }

    @Override
    public void onChanged(View v, boolean checkState) {
        // Maps the switch id to its server key and calls updateSwitch, with only the master switch
        // asking for a refresh. The instanceof checks guard each cast, and ids not listed are
        // ignored. checkState is passed on as the status that updateSwitch keeps on success or
        // reverses on error.
        switch (v.getId()) {
            case R.id.allow_push_switch:
                if (v instanceof SlipButton) {
                    updateSwitch(true, "Allow Push", checkState, (SlipButton) v);
                }
                break;
            case R.id.new_email_switch:
                if (v instanceof SlipButton) {
                    updateSwitch(false, "New Email", checkState, (SlipButton) v);
                }
                break;
            case R.id.new_msg_switch:
                if (v instanceof SlipButton) {
                    updateSwitch(false, "New Msg", checkState, (SlipButton) v);
                }
                break;
            case R.id.share_note_switch:
                if (v instanceof SlipButton) {
                    updateSwitch(false, "Sharing Note", checkState, (SlipButton) v);
                }
                break;
            case R.id.missed_calls_switch:
                if (v instanceof SlipButton) {
                    updateSwitch(false, "Missed Call", checkState, (SlipButton) v);
                }
                break;
            case R.id.lead_import_switch:
                if (v instanceof SlipButton) {
                    updateSwitch(false, "Lead Import & Phone Contact Import", checkState, (SlipButton) v);
                }
                break;
            case R.id.lead_export_switch:
                if (v instanceof SlipButton) {
                    updateSwitch(false, "Lead Export", checkState, (SlipButton) v);
                }
                break;
            case R.id.new_lead_alert_switch:
                if (v instanceof SlipButton) {
                    updateSwitch(false, "New Lead Alert", checkState, (SlipButton) v);
                }
                break;
            case R.id.lead_routing_switch:
                if (v instanceof SlipButton) {
                    updateSwitch(false, "New Lead Alert (Lead Routing Reassign)", checkState, (SlipButton) v);
                }
                break;
            case R.id.manually_reassign_switch:
                if (v instanceof SlipButton) {
                    updateSwitch(false, "Reassign Lead Alert (Manually Reassign)", checkState, (SlipButton) v);
                }
                break;
            case R.id.new_partial_lead_switch:
                if (v instanceof SlipButton) {
                    updateSwitch(false, "New Partial Lead Alert", checkState, (SlipButton) v);
                }
                break;
            case R.id.reassign_partial_lead_switch:
                if (v instanceof SlipButton) {
                    updateSwitch(false, "Reassign Partial Lead Alert", checkState, (SlipButton) v);
                }
                break;
            case R.id.new_task_switch:
                if (v instanceof SlipButton) {
                    updateSwitch(false, "New Task", checkState, (SlipButton) v);
                }
                break;
            case R.id.task_reminder_switch:
                if (v instanceof SlipButton) {
                    updateSwitch(false, "Task Reminder", checkState, (SlipButton) v);
                }
                break;
            case R.id.new_appointment_switch:
                if (v instanceof SlipButton) {
                    updateSwitch(false, "New Appointment", checkState, (SlipButton) v);
                }
                break;
            case R.id.appointment_reminder_switch:
                if (v instanceof SlipButton) {
                    updateSwitch(false, "Appointment Reminder", checkState, (SlipButton) v);
                }
                break;
            case R.id.showing_request_switch:
                if (v instanceof SlipButton) {
                    updateSwitch(false, "Showing Request Reminder", checkState, (SlipButton) v);
                }
                break;
        }
    }
}

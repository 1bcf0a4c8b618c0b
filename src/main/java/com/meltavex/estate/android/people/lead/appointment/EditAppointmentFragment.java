/*
 * Collects one appointment for a lead (title, place, times, all-day flag, lead, assignee,
 * reminder, send-at) and submits it as a create or update request. Launch arguments are read
 * first. onViewCreated then binds views and listeners, fills the form from the passed item or from
 * now and one hour later, and builds the reminder dialog. Pickers, dialogs and activity results
 * change the shared startCalendar, endCalendar and choice fields in place, and each change reruns
 * updateSaveButton. A successful save posts bus events and finishes the host activity, optionally
 * handing back the server data.
 */
package com.meltavex.estate.android.people.lead.appointment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.core.SettingManager;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.people.lead.detail.model.LeadAssignModel;
import com.meltavex.estate.android.people.model.LeadListInfo;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.setting.CommonCenterDialog;
import com.meltavex.estate.android.task.EditLeadTaskFragment;
import com.meltavex.estate.android.task.ReminderEnum;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.android.utils.BusProvider;
import com.meltavex.estate.android.utils.ClickUtil;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.utils.GoogleUtils;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.utils.OutlookUtil;
import com.meltavex.estate.android.view.DatePickerUtil;
import com.meltavex.estate.android.view.EstateDialog;
import com.meltavex.estate.android.view.SlipButton;
import com.meltavex.estate.android.view.TaskDatePickerDialog;
import com.meltavex.estate.android.view.TimePickerUtil;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.uikit.lead.ChatLeadSelectFragment;
import com.meltavex.estate.uikit.session.enums.SendAtEnum;
import com.meltavex.estate.utils.DateFormat;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;
import com.rey.material.app.TimePickerDialog;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * One instance is the click listener for every tappable row, the text watcher for four views, and
 * the callback for the Google and Outlook calendar helpers, so all these events land in methods of
 * this class.
 */
public class EditAppointmentFragment extends BaseFragment implements View.OnClickListener, TextWatcher, GoogleUtils.LoadInterface, OutlookUtil.OutlookLoadInterface {
    /**
     * Divisor used by isUnchanged to compare timed appointments at minute resolution, so seconds
     * and milliseconds are ignored.
     */
    private static final Long MILLIS_PER_MINUTE = 60000L;
    /**
     * Divisor used by isUnchanged to compare all-day appointments by the 86,400,000 ms bucket of
     * their epoch values.
     */
    private static final Long MILLIS_PER_UNIT_DAY = 86400000L;
    private String mAssignName;
    /**
     * Role of the chosen assignee. -1 means none, and onActivityResult resets it to -1 whenever
     * the lead changes.
     */
    private int mAssignRoleType = -1;
    private EditText mEtDesc;
    private TextView mEtLocation;
    private SlipButton mSbAllDay;
    private TextView mTvStratDate;
    private TextView mTvStartTime;
    private TextView mTvEndDate;
    private TextView mTvEndTime;
    private LinearLayout mLlLead;
    private TextView mTvLead;
    private TextView mTvAssignAgent;
    private View mLlAssignTo;
    private View mVLeadDivider;
    private TextView mTvReminder;
    private TextView mTvSendAt;
    private LinearLayout mLlReminder;
    private LinearLayout mLlSendAt;
    private View mVReminderDivider;
    private LinearLayout mLlGoogle;
    private SlipButton mSbSwitchGoogle;
    /**
     * Start and end of the appointment. The pickers and the all-day switch mutate both in place,
     * and save sends them as epoch millis. fillFromItem makes both non-null before any picker can
     * open.
     */
    private Calendar startCalendar;
    private Calendar endCalendar;
    /**
     * Lead the appointment belongs to. It is -1 when the bundle lacks "lead_id", and canSave and
     * loadLeadAssignees treat only positive values as chosen.
     */
    private long mLeadId;
    private double mLongitude;
    private double mLatitude;
    private String mAddress;
    /**
     * Becomes true when a place comes back from autocomplete or when the edited item already had
     * one. It is sent with the coordinates on save.
     */
    private boolean mHasLocation;
    private boolean mIsAllDay;
    /**
     * Launch source from the "from_type" argument. The values 1, 2, 3 and 5 change the analytics
     * labels, the title, the default times and the bus events.
     */
    private int mFromType;
    /**
     * Item being edited. Null means create mode, which changes the save label, the request that is
     * sent and how unsaved changes are detected.
     */
    private AppointmentItem mOldItem;
    private EstateDialog.Builder mReminderBuilder;
    private EstateDialog mReminderDialog;
    /**
     * Display strings whose positions are the rows of the reminder dialog. A tapped row is turned
     * back into a value through ReminderEnum.getValueByDesc.
     */
    private final String[] mReminderDesc = ReminderEnum.getDescription();
    private final String[] sendAtDesc = SendAtEnum.getDesc();
    /**
     * Default reminder and send-at values for a new appointment. fillFromItem overwrites them from
     * the edited item when the enums accept the item's values.
     */
    private int reminderType = ReminderEnum.PUSH.value;
    private int sendAtType = SendAtEnum.RIGHT_NOW.value;
    private TextView mSaveView;
    /**
     * Assignees of the current lead as loaded by loadLeadAssignees. It stays null until the first
     * successful load.
     */
    private List<LeadAssignModel> mAssignList = null;
    private View mRootView;
    private SlipButton mOutlookCalendarSbtn;

    public EditAppointmentFragment() {
    }

    /**
     * Opens this screen as a TerminalIAcitvity page, and readArguments reads back the bundle keys
     * written here. "type" and "return_result" are not written, so they read as 0 and false.
     */
    public static void start(Context context, AppointmentItem appointment, long leadId, int type) {
        Bundle mBundle = new Bundle();
        mBundle.putParcelable("old", appointment);
        mBundle.putLong("lead_id", leadId);
        mBundle.putInt("from_type", type);
        TerminalIAcitvity.launchPage(context, EditAppointmentFragment.class, mBundle);
    }

    /**
     * Same as start, but also writes "type", which readArguments stores in mTaskType and which
     * selects the analytics event names.
     */
    public static void startWithType(Context context, AppointmentItem appointment, long leadId, int type, int taskType) {
        Bundle mBundle = new Bundle();
        mBundle.putParcelable("old", appointment);
        mBundle.putLong("lead_id", leadId);
        mBundle.putInt("from_type", type);
        mBundle.putInt("type", taskType);
        TerminalIAcitvity.launchPage(context, EditAppointmentFragment.class, mBundle);
    }

    /**
     * Like start, but launches for a result and sets "return_result". finishWithResult then hands
     * the saved appointment's data object back to the caller under the "data" extra.
     */
    public static void startForResult(Context context, long leadId, AppointmentItem appointment, int type, int requestCode) {
        Bundle mBundle = new Bundle();
        mBundle.putLong("lead_id", leadId);
        mBundle.putParcelable("old", appointment);
        mBundle.putInt("from_type", type);
        mBundle.putBoolean("return_result", true);
        TerminalIAcitvity.launchPageForResult(context, EditAppointmentFragment.class, mBundle, requestCode);
    }

    private void selectLead() {
        // The 15 passed here is the request code that onActivityResult checks before taking the
        // picked lead.
        ChatLeadSelectFragment.launch(getHostActivity(), 0L, 15, false);
    }

    private void openPlaceAutocomplete() {
        // uptimeMillis does not jump when the wall clock changes. Example: taps at 1,000 and 1,400
        // ms differ by 400, so the second tap only updates lastClickTime and opens nothing.
        long curTime = SystemClock.uptimeMillis();
        // ignore taps that come within 500 ms of the previous one
        if (curTime - lastClickTime <= 500L)
            lastClickTime = curTime;
        else {
            lastClickTime = curTime;
            try {
                // Only id, name, coordinates and address are requested. onActivityResult reads the
                // last three.
                List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME
                        , Place.Field.LAT_LNG, Place.Field.ADDRESS);
                Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN, fields)
                        .build(getHostActivity());
                // Request code 1 routes the returned place to the first branch of
                // onActivityResult.
                startActivityForResult(intent, 1);
            } catch (Exception e) {
                Methods.showToast(R.string.appointment_google_service_not_avalible, false);
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }
    }

    private void showStartDatePicker() {
        if (ClickUtil.isFastClick()) {
            return;
        }
        // The picker opens on startCalendar. Only year, month and day are copied back, so the
        // chosen time of day survives a date change.
        TaskDatePickerDialog datePicker = DatePickerUtil.createFutureTaskDatePickerDialog(getHostActivity(), startCalendar);
        datePicker.positiveActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker's own calendar is adopted only if no start exists yet.
                if (startCalendar == null) {
                    startCalendar = datePicker.getCalendar();
                }
                int year = datePicker.getYear();
                int month = datePicker.getMonth();
                int day = datePicker.getDay();
                // A -1 in any of the three fields means no date was picked, so the dialog just
                // closes and the dates stay unchanged.
                if (year != -1 && month != -1 && day != -1) {
                    startCalendar.set(Calendar.YEAR, year);
                    startCalendar.set(Calendar.MONTH, month);
                    startCalendar.set(Calendar.DAY_OF_MONTH, day);
                    mTvStratDate.setText(DateFormat.formatMonthDayOptional(startCalendar.getTimeInMillis(), false, true));
                    // In all-day mode the end date is copied from the start, so both calendars
                    // stay on the same day.
                    if (mIsAllDay) {
                        endCalendar.set(Calendar.YEAR, year);
                        endCalendar.set(Calendar.MONTH, month);
                        endCalendar.set(Calendar.DAY_OF_MONTH, day);
                        mTvEndDate.setText(DateFormat.formatMonthDayOptional(endCalendar.getTimeInMillis(), false, true));
                    }
                }
                datePicker.dismiss();
                updateSaveButton();
            }
        });

        datePicker.addCustomView(R.layout.custom_date_view_header);
        datePicker.show();
    }

    private void showEndDatePicker() {
        if (ClickUtil.isFastClick()) {
            return;
        }
        // Mirrors showStartDatePicker for the end, except that in all-day mode the end date is
        // copied into the start.
        TaskDatePickerDialog datePicker = DatePickerUtil.createFutureTaskDatePickerDialog(getHostActivity(), endCalendar);
        datePicker.positiveActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (endCalendar == null) {
                    endCalendar = datePicker.getCalendar();
                }
                int year = datePicker.getYear();
                int month = datePicker.getMonth();
                int day = datePicker.getDay();
                if (year != -1 && month != -1 && day != -1) {
                    endCalendar.set(Calendar.YEAR, year);
                    endCalendar.set(Calendar.MONTH, month);
                    endCalendar.set(Calendar.DAY_OF_MONTH, day);
                    if (mIsAllDay) {
                        startCalendar.set(Calendar.YEAR, year);
                        startCalendar.set(Calendar.MONTH, month);
                        startCalendar.set(Calendar.DAY_OF_MONTH, day);
                        mTvStratDate.setText(DateFormat.formatMonthDayOptional(startCalendar.getTimeInMillis(), false, true));
                    }
                    mTvEndDate.setText(DateFormat.formatMonthDayOptional(endCalendar.getTimeInMillis(), false, true));
                }
                datePicker.dismiss();
                updateSaveButton();
            }
        });

        datePicker.addCustomView(R.layout.custom_date_view_header);
        datePicker.show();
    }

    private void showStartTimePicker() {
        if (ClickUtil.isFastClick()) {
            return;
        }
        // The dialog opens at the current start hour and minute. Only HOUR_OF_DAY and MINUTE are
        // written back, so the seconds and the date stay as they were.
        TimePickerDialog mTimePickerDialog = TimePickerUtil.createDialogAt(getHostActivity(), DateFormat.getHourOfDay(startCalendar.getTimeInMillis()), DateFormat.getMinuteOfHour(startCalendar.getTimeInMillis()));
        mTimePickerDialog.positiveActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int hour = mTimePickerDialog.getHour();
                int minute = mTimePickerDialog.getMinute();
                startCalendar.set(Calendar.HOUR_OF_DAY, hour);
                startCalendar.set(Calendar.MINUTE, minute);
                // The leading space matches the time text format used in fillFromItem and by the
                // all-day switch.
                mTvStartTime.setText(" " + Methods.formatTime12h(startCalendar));
                mTimePickerDialog.dismiss();
                updateSaveButton();
            }
        });

        mTimePickerDialog.show();
    }


    private void showEndTimePicker() {
        if (ClickUtil.isFastClick()) {
            return;
        }
        // End-time counterpart of showStartTimePicker. Nothing here checks the end against the
        // start; saveAppointment does that.
        TimePickerDialog mTimeEndDialog = TimePickerUtil.createDialogAt(getHostActivity(), DateFormat.getHourOfDay(endCalendar.getTimeInMillis()), DateFormat.getMinuteOfHour(endCalendar.getTimeInMillis()));
        mTimeEndDialog.positiveActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int hour = mTimeEndDialog.getHour();
                int minute = mTimeEndDialog.getMinute();
                endCalendar.set(Calendar.HOUR_OF_DAY, hour);
                endCalendar.set(Calendar.MINUTE, minute);
                mTvEndTime.setText(" " + Methods.formatTime12h(endCalendar));
                mTimeEndDialog.dismiss();
                updateSaveButton();
            }
        });

        mTimeEndDialog.show();
    }

    /**
     * Does nothing when no lead is chosen. Otherwise it fetches the lead's assignees, replaces
     * mAssignList from data.leadAssigneeList on success, and reports the outcome to result, which
     * may be null.
     */
    private void loadLeadAssignees(EditLeadTaskFragment.IGetLeadAssignInfoResult result) {
        if (mLeadId > 0L) {
            showLoadingView();
            ServiceProvider.listLeadAssignees(mLeadId, new INetResponse() {
                @Override
                public void handleResult(INetRequest req, JsonValue jsonValue) {
                    // Loading is hidden before the error check, so the spinner closes on both
                    // outcomes.
                    hideLoadingView();
                    if (Methods.noError(jsonValue)) {
                        JsonObject object = (JsonObject) jsonValue;
                        JsonObject data = object.getJsonObject("data");
                        mAssignList = LeadAssignModel.listFromJson(data.getJsonArray("leadAssigneeList"));
                        if (result != null) {
                            result.onSuccess();
                        }
                    } else {
                        if (result != null) {
                            result.onError();
                        }
                    }
                }
            });
        }
    }

    /**
     * Assignees depend on the lead, so the list is fetched again on each tap. The dialog opens
     * only after a successful load, and a failed load shows nothing.
     */
    private void chooseAssignee() {
        if (mLeadId > 0L) {
            loadLeadAssignees(new EditLeadTaskFragment.IGetLeadAssignInfoResult() {
                @Override
                public void onSuccess() {
                    showAssigneeDialog();
                }

                @Override
                public void onError() {

                }
            });
        } else {
            Methods.showToast(R.string.task_appointment_choose_lead_first, false);
        }
    }

    private void showAssigneeDialog() {
        // An empty or missing list opens no dialog. This also keeps the null from
        // buildAssigneeNames away from showAssigneeList.
        if (mAssignList == null || mAssignList.size() <= 0) {
            return;
        }
        String[] assignNameList = buildAssigneeNames(mAssignList);
        showAssigneeList(assignNameList, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                // Row positions index mAssignList directly, because buildAssigneeNames produced
                // one name per entry in the same order.
                if (which >= 0 && which < mAssignList.size()) {
                    LeadAssignModel leadAssignModel = mAssignList.get(which);
                    mAssignRoleType = leadAssignModel.role;
                    mAssignName = leadAssignModel.firstName + " " + leadAssignModel.lastName;
                    mTvAssignAgent.setText(mAssignName);
                }
            }
        });
    }

    private void showAssigneeList(String[] options, AdapterView.OnItemClickListener listener) {
        // It is reached from a network callback, so the dialog is built on the UI thread and only
        // while the fragment is attached.
        runOnUiThreadIfAttached(new Runnable() {
            @Override
            public void run() {
                EstateDialog.Builder builder = new EstateDialog.Builder(getHostActivity());

                // The pre-checked row is the first assignee whose "first last" name equals the
                // shown text and whose role equals mAssignRoleType. With no match the index stays
                // -1.
                int chooseIndex = -1;
                for (int index = 0; index < options.length; index++) {
                    if (mTvAssignAgent.getText().toString().equals(mAssignList.get(index).firstName + " " + mAssignList.get(index).lastName)
                            && mAssignRoleType == mAssignList.get(index).role
                    ) {
                        chooseIndex = index;
                        break;
                    }
                }
                builder.setCheckedItems(1, new int[]{chooseIndex});
                builder.setItems(options, listener);

                builder.create().show();
            }
        });
    }

    /**
     * Single-user teams see "first last". Other teams see the role description appended in
     * parentheses, with no space before it.
     */
    private String[] buildAssigneeNames(List<LeadAssignModel> assignList) {
        if (assignList != null && assignList.size() > 0) {
            int size = assignList.size();
            String[] assigneeNames = new String[size];
            for (int index = 0; index < size; index++) {
                LeadAssignModel assign = assignList.get(index);
                if (SettingManager.getInstance().isSingleUserTeam()) {
                    assigneeNames[index] = assign.firstName + " " + assign.lastName;
                } else {
                    assigneeNames[index] = assign.firstName + " " + assign.lastName + "(" + assign.roleDesc + ")";
                }
            }
            return assigneeNames;
        }
        // Returns null for a null or empty list.
        return null;
    }

    /**
     * Built once from onViewCreated after fillFromItem, so the pre-checked row reflects the
     * reminder text filled from the edited item or the default. Later taps reuse this same dialog
     * through onClick.
     */
    private void setupReminderDialog() {
        mReminderBuilder = new EstateDialog.Builder(getHostActivity());
        int chooseIndex = -1;
        for (int i = 0; i < mReminderDesc.length; i++) {
            if (mTvReminder.getText().toString().equals(mReminderDesc[i])) {
                chooseIndex = i;
                break;
            }
        }
        mReminderBuilder.setCheckedItems(1, new int[]{chooseIndex});
        mReminderBuilder.setItems(mReminderDesc, new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                // Choosing NO_REMINDER puts send-at back to the edited item's value, or to NONE in
                // create mode. Choosing another reminder while send-at is NONE raises it to
                // RIGHT_NOW, so this handler never leaves a reminder with send-at NONE.
                if (mReminderDesc != null && which < mReminderDesc.length) {
                    reminderType = ReminderEnum.getValueByDesc(mReminderDesc[which]);
                    mTvReminder.setText(mReminderDesc[which]);
                    if (reminderType == ReminderEnum.NO_REMINDER.value) {
                        if (mOldItem != null) {
                            sendAtType = mOldItem.timeType;
                        } else {
                            sendAtType = SendAtEnum.NONE.value;
                        }
                        mTvSendAt.setText(SendAtEnum.getDescByValue(sendAtType));
                    } else {
                        if (sendAtType == SendAtEnum.NONE.value) {
                            sendAtType = SendAtEnum.RIGHT_NOW.value;
                            mTvSendAt.setText(SendAtEnum.getDescByValue(sendAtType));
                        }
                    }
                }
                // Visibility, save state and analytics are refreshed even when the position was
                // out of range.
                updateReminderVisibility();
                updateSaveButton();
                GaProvider.trackEventWithLabel("Lead Details Page_Add", "Appointment", "Click Appt Reminder");
            }

        });


        mReminderDialog = mReminderBuilder.create();
    }


    /**
     * Must run first in onViewCreated, because every later step reads these views.
     */
    private void bindViews() {
        mEtDesc = (EditText) mRootView.findViewById(R.id.title_ev);
        mEtLocation = (TextView) mRootView.findViewById(R.id.location_ev);
        mSbAllDay = (SlipButton) mRootView.findViewById(R.id.all_date_slipbutton);
        mTvStratDate = (TextView) mRootView.findViewById(R.id.starts_date_tv);
        mTvStartTime = (TextView) mRootView.findViewById(R.id.starts_time_tv);
        mTvEndDate = (TextView) mRootView.findViewById(R.id.ends_date_tv);
        mTvEndTime = (TextView) mRootView.findViewById(R.id.ends_time_tv);

        mLlLead = (LinearLayout) mRootView.findViewById(R.id.lead_ll);
        mTvLead = (TextView) mRootView.findViewById(R.id.lead_ev);
        mVLeadDivider = mRootView.findViewById(R.id.lead_divider_v);
        mTvAssignAgent = (TextView) mRootView.findViewById(R.id.agent_tv);
        mLlAssignTo = mRootView.findViewById(R.id.agent_ll);
        mLlReminder = (LinearLayout) mRootView.findViewById(R.id.reminder_group_ll);
        mLlSendAt = (LinearLayout) mRootView.findViewById(R.id.send_at_ll);
        mVReminderDivider = mRootView.findViewById(R.id.reminder_line);
        mTvReminder = (TextView) mRootView.findViewById(R.id.reminder_tv);
        mTvSendAt = (TextView) mRootView.findViewById(R.id.send_at_tv);
        mLlGoogle = (LinearLayout) mRootView.findViewById(R.id.google_calender_ll);
        mSbSwitchGoogle = (SlipButton) mRootView.findViewById(R.id.google_calendar_sbtn);
        mOutlookCalendarSbtn = (SlipButton) mRootView.findViewById(R.id.outlook_calendar_sbtn);

        // Both sync switches start from the stored authorization state, not from the appointment.
        mSbSwitchGoogle.setStatus(SettingManager.getInstance().isGoogleCalendarAuthorized());
        mOutlookCalendarSbtn.setStatus(SettingManager.getInstance().isOutlookCalendarAuthorized());

    }


    /**
     * A single agent needs only a positive lead id, while other users also need a non-empty
     * assignee name. Example: lead 42 with no assignee can be saved only by a single agent.
     */
    private boolean canSave() {
        boolean canConnected = ModuleProvider.getInstance().getUserRepo().getCurrentUser().isSingleAgent();
        if (canConnected) {
            return mLeadId > 0L;
        } else {
            return mLeadId > 0L && !TextUtils.isEmpty(mAssignName);
        }
    }

    /**
     * Opens the place picker when granted. When neither granted nor rationale is set, a toast points the user
     * to settings. Otherwise nothing happens.
     */
    private void onLocationPermissionResult(Permission permission) throws Exception {
        if (permission.granted) {
            openPlaceAutocomplete();
        } else if (!permission.shouldShowRequestPermissionRationale) {
            Methods.showToast(R.string.location_permission_guide_in_setting, false);
        }
    }

    /**
     * Keeps the year, month and date of time and takes hour, minute and second from now. Example:
     * an event day at 09:00 processed at 3:20:15 PM becomes that same day at 3:20:15 PM.
     */
    private long combineDateWithNow(long time) {
        Calendar eventCal = Calendar.getInstance();
        eventCal.setTimeInMillis(time);

        int year = eventCal.get(Calendar.YEAR);
        int month = eventCal.get(Calendar.MONTH);
        int date = eventCal.get(Calendar.DATE);

        Calendar nowCal = Calendar.getInstance();
        nowCal.setTimeInMillis(System.currentTimeMillis());
        int hour = nowCal.get(Calendar.HOUR);
        int minute = nowCal.get(Calendar.MINUTE);
        int second = nowCal.get(Calendar.SECOND);

        Calendar result = Calendar.getInstance();
        result.set(Calendar.YEAR, year);
        result.set(Calendar.MONTH, month);
        result.set(Calendar.DATE, date);

        result.set(Calendar.HOUR, hour);
        result.set(Calendar.MINUTE, minute);
        result.set(Calendar.SECOND, second);

        return result.getTimeInMillis();
    }

    /**
     * An end before the start gets a toast and nothing is sent. The check runs before the all-day
     * normalization below, so in all-day mode it compares the times last set by the switch or the
     * pickers.
     */
    private void saveAppointment() {
        if (endCalendar.getTimeInMillis() < startCalendar.getTimeInMillis()) {
            Methods.showToast(getHostResources().getString(R.string.appointment_end_little_than_start), false);
        } else {
            // All-day appointments are sent as 08:30:00 to 18:00:00 on their chosen days. These
            // values are written into the shared calendars, so they remain there if the save
            // fails.
            if (mIsAllDay) {
                startCalendar.set(Calendar.HOUR_OF_DAY, 8);
                startCalendar.set(Calendar.MINUTE, 30);
                startCalendar.set(Calendar.SECOND, 0);

                endCalendar.set(Calendar.HOUR_OF_DAY, 18);
                endCalendar.set(Calendar.MINUTE, 0);
                endCalendar.set(Calendar.SECOND, 0);
            }
            //保存按钮set(false)
            mSaveView.setEnabled(false);
            // A non-null old item means edit mode, so the appointment is updated by its own id with
            // mLeadId. Otherwise a new one is created for mLeadId.
            if (mOldItem != null) {
                // The loading view is shown only when it is not already visible, so it is not
                // stacked.
                if (!isLoadingVisible()) {
                    showLoadingView();
                }
                ServiceProvider.updateAppointment(new INetResponse() {
                    @Override
                    public void handleResult(INetRequest request, JsonValue result) {
                        hideLoadingView();
                        // On success the page finishes, and "to_do_update" and
                        // "task_appt_update_appt" tell other screens to refresh.
                        if (Methods.noError(result)) {
                            finishWithResult((JsonObject) result);
                            BusProvider.getInstance().post("to_do_update");
                            BusProvider.getInstance().post("task_appt_update_appt");
                        } else {
                            // The response may arrive off the UI thread, so re-enabling the button
                            // goes through runOnUiThreadIfAttached.
                            runOnUiThreadIfAttached(new Runnable() {
                                @Override
                                public void run() {
                                    mSaveView.setEnabled(true);
                                }
                            });
                        }
                    }
                }, mOldItem.id, mLeadId, mEtLocation.getText().toString(), mEtDesc.getText().toString().trim(), startCalendar.getTimeInMillis(), endCalendar.getTimeInMillis(), mIsAllDay, mLongitude, mLatitude, mAddress, mHasLocation, reminderType, sendAtType, mAssignRoleType);
            } else {
                GaProvider.trackEventWithLabel("Chime_Showing Request", "Accept Button", "Add New Appointment");
                if (!isLoadingVisible()) {
                    showLoadingView();
                }
                ServiceProvider.createAppointment(new INetResponse() {
                    @Override
                    public void handleResult(INetRequest request, JsonValue result) {
                        hideLoadingView();
                        if (Methods.noError(result)) {
                            // Only launches with from type 5 also post "task_appt_add_appt". Every
                            // successful create posts "to_do_update" after finishing.
                            if (mFromType == 5) {
                                BusProvider.getInstance().post("task_appt_add_appt");
                                finishWithResult((JsonObject) result);

                            } else {
                                finishWithResult((JsonObject) result);
                            }
                            BusProvider.getInstance().post("to_do_update");
                        } else {
                            runOnUiThreadIfAttached(new Runnable() {
                                @Override
                                public void run() {
                                    mSaveView.setEnabled(true);
                                }
                            });
                        }
                    }
                }, mLeadId, mEtLocation.getText().toString(), mEtDesc.getText().toString().trim(), startCalendar.getTimeInMillis(), endCalendar.getTimeInMillis(), mIsAllDay, mLongitude, mLatitude, mAddress, mHasLocation, reminderType, sendAtType, mAssignRoleType);
            }
        }
    }

    /**
     * Call only when mOldItem is set, which updateSaveButton and confirmExit check. Fields are
     * compared one by one and the first difference returns false. A null old desc or address never
     * equals the field text, so it counts as a change.
     */
    private boolean isUnchanged() {
        if (!mEtDesc.getText().toString().equals(mOldItem.desc)) {
            return false;
        } else if (!mEtLocation.getText().toString().equals(mOldItem.address)) {
            return false;
        } else if (mLatitude != mOldItem.latitude) {
            return false;
        } else if (mLongitude != mOldItem.longitude) {
            return false;
        } else {
            // The all-day flag must match before the times are compared, so the time check below
            // uses the same resolution on both sides.
            if (mOldItem.isAllDay != mIsAllDay) {
                return false;
            }
            if (startCalendar != null && endCalendar != null) {
                if (mIsAllDay) {
                    // Integer division puts both timestamps into 86,400,000 ms buckets. For
                    // example, 172,800,000 and 259,199,999 both give bucket 2 and count as equal.
                    long oldStartTime = mOldItem.startTime / MILLIS_PER_UNIT_DAY;
                    long startTime = startCalendar.getTimeInMillis() / MILLIS_PER_UNIT_DAY;
                    long oldEndTime = mOldItem.endTime / MILLIS_PER_UNIT_DAY;
                    long endTime = endCalendar.getTimeInMillis() / MILLIS_PER_UNIT_DAY;
                    if (oldStartTime != startTime || oldEndTime != endTime) {
                        return false;
                    }
                } else if ((mOldItem.startTime / MILLIS_PER_MINUTE) != (startCalendar.getTimeInMillis() / MILLIS_PER_MINUTE) || (mOldItem.endTime / MILLIS_PER_MINUTE) != (endCalendar.getTimeInMillis() / MILLIS_PER_MINUTE)) {
                    return false;
                }
            }
            if (mOldItem.leadId != mLeadId) {
                return false;
            }
            if (mOldItem.reminderType != reminderType) {
                return false;
            }
            // The send-at type matters only while a reminder is set. With no reminder, a different
            // send-at is ignored.
            if (ReminderEnum.isReminder(reminderType)
                    && mOldItem.timeType != sendAtType) {
                return false;
            }
            if (mOldItem.assignRoleType != mAssignRoleType) {
                return false;
            }
            // The shown assignee text is compared, so clearing the assignee after a lead change
            // counts as a change.
            if (!mTvAssignAgent.getText().toString().equals(mOldItem.mAssignName)) {
                return false;
            }

            return true;
        }
    }

    /**
     * Copies the edited item into fields and views, then fills the remaining gaps with defaults,
     * so startCalendar and endCalendar are non-null on return. It ends by calling
     * updateSaveButton, so mSaveView from createTitleView must already exist.
     */
    private void fillFromItem() {
        if (mOldItem != null) {

            mEtDesc.setText(mOldItem.desc);
            mEtLocation.setText(mOldItem.address);
            mLongitude = mOldItem.longitude;
            mLatitude = mOldItem.latitude;
            mHasLocation = mOldItem.hasLocation;
            mIsAllDay = mOldItem.isAllDay;
            mAssignRoleType = mOldItem.assignRoleType;
            mAssignName = mOldItem.mAssignName;
            // The saved times are used only when both are positive. Otherwise the defaults below
            // apply.
            if (mOldItem.startTime > 0L && mOldItem.endTime > 0L) {
                startCalendar = Calendar.getInstance();
                startCalendar.setTimeInMillis(mOldItem.startTime);
                endCalendar = Calendar.getInstance();
                endCalendar.setTimeInMillis(mOldItem.endTime);
            }

            // Reminder and send-at values are taken only when their enums accept them. Otherwise
            // the field defaults remain.
            if (ReminderEnum.isReminder(mOldItem.reminderType)) {
                mTvReminder.setText(ReminderEnum.getDescByValue(mOldItem.reminderType));
                reminderType = mOldItem.reminderType;
            }
            if (SendAtEnum.isSendType(mOldItem.timeType)) {
                mTvSendAt.setText(SendAtEnum.getDescByValue(mOldItem.timeType));
                sendAtType = mOldItem.timeType;
            }
            if (!TextUtils.isEmpty(mOldItem.leadName)) {
                mTvLead.setText(mOldItem.leadName);
            }

            if (!TextUtils.isEmpty(mAssignName)) {
                mTvAssignAgent.setText(mAssignName);
            }

            // The item's lead id replaces the one read from the bundle.
            mLeadId = mOldItem.leadId;
        }
        mSbAllDay.setStatus(mIsAllDay);
        // Default span for a new appointment runs from now to one hour later.
        if (startCalendar == null || endCalendar == null) {
            startCalendar = Calendar.getInstance();
            endCalendar = Calendar.getInstance();
            endCalendar.add(Calendar.HOUR, 1);
        }

        // With from type 3 and a booking date, each time moves to the day of whichever is later,
        // the booking date or the current value, at the current clock time. The end then gets
        // 3,600,000 ms added. Example: a booking day after today with the clock at 10:15 gives
        // 10:15 to 11:15 on that day.
        if (mFromType == 3 && mOldItem != null && mOldItem.bookingDate > 0L) {
            long startTime = combineDateWithNow(Math.max(mOldItem.bookingDate, startCalendar.getTimeInMillis()));
            startCalendar.setTimeInMillis(startTime);
            long endTime = combineDateWithNow(Math.max(mOldItem.bookingDate, endCalendar.getTimeInMillis()));
            endCalendar.setTimeInMillis(endTime + 3600000L);
        }

        mTvStratDate.setText(DateFormat.formatMonthDayOptional(startCalendar.getTimeInMillis(), false, true));
        mTvEndDate.setText(DateFormat.formatMonthDayOptional(endCalendar.getTimeInMillis(), false, true));
        if (mIsAllDay) {
            mTvStartTime.setVisibility(View.GONE);
            mTvEndTime.setVisibility(View.GONE);
        } else {
            mTvStartTime.setVisibility(View.VISIBLE);
            mTvEndTime.setVisibility(View.VISIBLE);
            mTvStartTime.setText(" " + Methods.formatTime12h(startCalendar));
            mTvEndTime.setText(" " + Methods.formatTime12h(endCalendar));
        }
        mTvSendAt.setText(SendAtEnum.getDescByValue(sendAtType));
        // When a lead is already known, the lead row and its divider are hidden, so the lead
        // cannot be changed here.
        if (mLeadId > 0L) {
            mLlLead.setVisibility(View.GONE);
            mVLeadDivider.setVisibility(View.GONE);
        }


        // Without a company contact the whole reminder group is hidden. Otherwise only the send-at
        // row follows the reminder choice.
        if (!SettingManager.getInstance().hasCompanyContact()) {
            mLlReminder.setVisibility(View.GONE);
        } else {
            updateReminderVisibility();
        }
        // Single agents get no assignee row, which matches canSave not requiring an assignee for
        // them.
        if (ModuleProvider.getInstance().getUserRepo().getCurrentUser().isSingleAgent()) {
            mLlAssignTo.setVisibility(View.GONE);
            mVLeadDivider.setVisibility(View.GONE);
        }
        updateSaveButton();

        ModuleProvider.getInstance().getUserRepo().getCurrentUser().isSingleAgent();
    }

    @Override
    public String getPageTitle() {
        // The edit title appears only for an item of the two appointment types with a from type
        // other than 3. Everything else, including create mode, gets the new title.
        if (mOldItem != null
                && (mOldItem.type == AppointmentType.NORMAL_APPOINTMENT.value
                || mOldItem.type == AppointmentType.SINGLE_LEAD_APPOINTMENT.value)) {
            if (mFromType == 3) {
                return getHostResources().getString(R.string.appointment_new_title);
            }
            return getHostResources().getString(R.string.appointment_edit_title);
        }
        return getHostResources().getString(R.string.appointment_new_title);
    }

    @Override
    public String getPageName() {

        // The checks run in order and the first match wins. mTaskType reads 0 when "type" was
        // never put in the bundle, so launches through start or startForResult with a from type
        // other than 2 or 3 get the first task-type name.
        if (mFromType == 3) {
            return "Chime_newappt";
        }
        if (mFromType == 2) {
            return "Chat_detail_addappt";
        }
        if (mTaskType == 0) {
            return "Chime_Appointments_TaskAppts_newappt";
        }
        if (mTaskType == 1) {
            return "Chime_Tasks_TaskAppts_newappt";
        }
        if (mOldItem != null
                && (mOldItem.type == AppointmentType.NORMAL_APPOINTMENT.value
                || mOldItem.type == AppointmentType.SINGLE_LEAD_APPOINTMENT.value)) {
            if (mFromType == 3) {
                return "leaddetail_newappt";
            }
            return "Chime_Appointments_TaskAppts_apptdetail_edit";
        }
        return "leaddetail_newappt";
    }

    private int mTaskType;

    /**
     * Missing keys give a null item, lead id -1, from type and task type 0, and no result return.
     */
    private void readArguments() {
        Bundle mBundle = this.arguments;
        if (mBundle != null) {
            mOldItem = (AppointmentItem) mBundle.getParcelable("old");
            mLeadId = mBundle.getLong("lead_id", -1L);
            mFromType = mBundle.getInt("from_type");
            mTaskType = mBundle.getInt("type");
            mReturnResult = mBundle.getBoolean("return_result");
        }
    }

    private boolean mReturnResult;

    /**
     * Posts "update_appointments" on the calling thread, then does the UI work on the UI thread.
     * With return_result set, the response's "data" object goes back with RESULT_OK, or
     * RESULT_CANCELED when it is absent; otherwise the activity just finishes.
     */
    private void finishWithResult(final JsonObject result) {
        BusProvider.getInstance().post("update_appointments");
        runOnUiThreadIfAttached(new Runnable() {
            @Override
            public void run() {
                Methods.hideSoftInput(mEtDesc);
                if (mReturnResult) {
                    JsonObject data = result.getJsonObject("data");
                    if (data != null) {
                        Intent intent = new Intent();
                        intent.putExtra("data", data);
                        getHostActivity().setResult(Activity.RESULT_OK, intent);
                        getHostActivity().finish();
                    } else {
                        getHostActivity().setResult(Activity.RESULT_CANCELED, null);
                        getHostActivity().finish();
                    }
                } else {
                    getHostActivity().finish();
                }
            }
        });
    }

    /**
     * Both the back key and the left title button end here. In create mode, text in any of the
     * listed views counts as an edit; in edit mode, isUnchanged decides. An edit asks for
     * confirmation first, and leaving always reports RESULT_CANCELED.
     */
    private void confirmExit() {
        boolean isEdit = false;
        if (mOldItem == null) {
            if (mEtDesc.length() > 0
                    || mEtLocation.length() > 0
                    || mTvStratDate.length() > 0
                    || mTvEndDate.length() > 0
                    || mTvStartTime.length() > 0
                    || mTvEndTime.length() > 0
                    || mTvLead.length() > 0) {
                isEdit = true;
            }
        } else {
            if (!isUnchanged()) {
                isEdit = true;
            }
        }
        if (isEdit) {
            CommonCenterDialog dialog = new CommonCenterDialog(getHostActivity());
            dialog.setTitleVisible(false);
            dialog.setBody(getHostActivity().getResources().getString(R.string.tip_quit_edit_task));
            dialog.setOkText(getHostActivity().getResources().getString(R.string.confirm_btn_yes));
            dialog.setCancelText(getHostActivity().getResources().getString(R.string.confirm_btn_No));
            dialog.setOnOkClickListener(new CommonCenterDialog.IOnOKCLickListener() {

                @Override
                public void onOk() {
                    getHostActivity().setResult(Activity.RESULT_CANCELED, null);
                    getHostActivity().finish();
                }
            });
            dialog.show();
        } else {
            Methods.hideSoftInput(mEtDesc);
            getHostActivity().setResult(Activity.RESULT_CANCELED, null);
            getHostActivity().finish();
        }
    }

    private long lastClickTime;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates into the given container and keeps the root, from which bindViews looks up
        // every view.
        mRootView = inflater.inflate(R.layout.edit_appointment_fragment, container);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Order matters: views are bound before listeners and filling, and the reminder dialog is
        // built last so it pre-checks the text that fillFromItem set.
        bindViews();
        showLoading((ViewGroup) mRootView);
        bindListeners();
        fillFromItem();
        setupReminderDialog();
    }

    private void bindListeners() {
        // Switching all-day on discards the picked dates, resets both calendars to now and now
        // plus one hour, and hides the time rows. Switching off keeps each date and sets both
        // clocks to now, then adds an hour to the end. Example: at 14:05 the span becomes 14:05 to
        // 15:05, and near midnight the end can roll to the next day.
        mSbAllDay.setOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void onChanged(View v, boolean checkState) {
                mIsAllDay = checkState;
                if (mIsAllDay) {
                    mTvStartTime.setVisibility(View.GONE);
                    mTvEndTime.setVisibility(View.GONE);
                    startCalendar = Calendar.getInstance();
                    endCalendar = Calendar.getInstance();
                    endCalendar.add(Calendar.HOUR_OF_DAY, 1);
                    mTvStratDate.setText(DateFormat.formatMonthDayOptional(startCalendar.getTimeInMillis(), false, true));
                    mTvEndDate.setText(DateFormat.formatMonthDayOptional(endCalendar.getTimeInMillis(), false, true));
                    GaProvider.trackEventWithLabel("Lead Details Page_Add",
                            "Appointment",
                            "Open Appt All Day");
                    if (mTaskType == 0) {

                        GaProvider.logFirebaseEvent("Chime_appt",
                                "Appt_number_addappt_allday");
                    } else {

                        GaProvider.logFirebaseEvent("Chime_task",
                                "Task_number_addappt_allday");
                    }
                } else {
                    mTvStartTime.setVisibility(View.VISIBLE);
                    mTvEndTime.setVisibility(View.VISIBLE);
                    Calendar cal = Calendar.getInstance();
                    startCalendar.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY));
                    startCalendar.set(Calendar.MINUTE, cal.get(Calendar.MINUTE));
                    endCalendar.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY));
                    endCalendar.set(Calendar.MINUTE, cal.get(Calendar.MINUTE));
                    endCalendar.add(Calendar.HOUR_OF_DAY, 1);
                    mTvStartTime.setText(" " + Methods.formatTime12h(startCalendar));
                    mTvEndTime.setText(" " + Methods.formatTime12h(endCalendar));
                }
                updateSaveButton();
            }
        });
        mEtLocation.setOnClickListener(this);
        mTvStratDate.setOnClickListener(this);
        mTvStartTime.setOnClickListener(this);
        mTvEndDate.setOnClickListener(this);
        mTvEndTime.setOnClickListener(this);
        mTvLead.setOnClickListener(this);
        mTvAssignAgent.setOnClickListener(this);
        mTvReminder.setOnClickListener(this);
        mTvSendAt.setOnClickListener(this);

        // Text changes in these four views rerun updateSaveButton through afterTextChanged. The
        // lead and assignee views are set in code, so picking either one also refreshes the
        // button.
        mEtDesc.addTextChangedListener(this);
        mEtLocation.addTextChangedListener(this);
        mTvLead.addTextChangedListener(this);
        mTvAssignAgent.addTextChangedListener(this);

        //切换Google日历是否同步
        mSbSwitchGoogle.setOnChangedListener((v, checkState) -> {
            if (checkState && !SettingManager.getInstance().isGoogleCalendarAuthorized()) {
                if (SettingManager.getInstance().isOutlookCalendarAuthorized()) {
                    mSbSwitchGoogle.setStatus(SettingManager.getInstance().isGoogleCalendarAuthorized());
                    Methods.showToast(R.string.has_connect_outlook_calendar_tip, false);
                } else {
                    GoogleUtils.openGoogleService(getHostActivity(), "calendar", this);
                }
            } else if (!checkState && SettingManager.getInstance().isGoogleCalendarAuthorized()) {
                GoogleUtils.revokeGoogleScope(getHostActivity(), "calendar", this);
            }
            if (checkState) {
                GaProvider.trackEventWithLabel("Lead Details Page_Add",
                        "Appointment",
                        "Open Appt Google Calendar");
                if (mTaskType == 0) {
                    GaProvider.logFirebaseEvent("Chime_appt",
                            "Appt_number_addappt_google");
                } else {
                    GaProvider.logFirebaseEvent("Chime_task",
                            "Task_number_addappt_google");
                }
            }
        });

        //切换outlook日历是否同步
        mOutlookCalendarSbtn.setOnChangedListener((v, checkState) -> {
            if (checkState && !SettingManager.getInstance().isOutlookCalendarAuthorized()) {
                if (SettingManager.getInstance().isGoogleCalendarAuthorized()) {
                    mOutlookCalendarSbtn.setStatus(SettingManager.getInstance().isOutlookCalendarAuthorized());
                    Methods.showToast(R.string.has_connect_google_calendar_tip, false);
                } else {
                    OutlookUtil.bindOutlook(EditAppointmentFragment.this);
                }
            } else if (!checkState && SettingManager.getInstance().isOutlookCalendarAuthorized()) {
                OutlookUtil.unbindOutlook(EditAppointmentFragment.this);
            }
            if (checkState) {
                GaProvider.trackEventWithLabel("Lead Details Page_Add",
                        "Appointment",
                        "Open Appt Outlook Calendar");
                if (mTaskType == 0) {
                    GaProvider.logFirebaseEvent("Chime_appt",
                            "Appt_number_addappt_outlook");
                } else {
                    GaProvider.logFirebaseEvent("Chime_task",
                            "Task_number_addappt_outlook");
                }
            }
        });
    }


    @Override
    public View createTitleView(Context context, ViewGroup container) {
        // Save button in the title bar, labelled Add or Done by mode. It starts disabled until
        // updateSaveButton enables it.
        mSaveView = TitleBarUtils.createLeftTextButton(context, null);
        if (mOldItem == null) {
            mSaveView.setText(R.string.add);
        } else {
            mSaveView.setText(R.string.done);
        }
        mSaveView.setEnabled(false);
        mSaveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save runs first, and the analytics below are logged on every tap, even when
                // saveAppointment rejects the times.
                saveAppointment();
                if (mFromType == 5) {
                    GaProvider.trackEventWithLabel("Chime_Appointment",
                            "Add Button",
                            "Add New Appointment_Done");
                } else {
                    GaProvider.trackEventWithLabel("Lead Details Page_Add",
                            "Appointment",
                            "Save Appt");
                }

                if (mFromType == 1) {

                    GaProvider.logFirebaseEvent("Leaddetail_bottom",
                            "Detail_addappt_done");
                } else if (mTaskType == 0) {
                    GaProvider.logFirebaseEvent("Chime_appt",
                            "Appt_number_addappt_add");
                } else {
                    GaProvider.logFirebaseEvent("Chime_appt",
                            "Task_number_addappt_add");
                }
                if (mFromType == 2) {
                    GaProvider.logFirebaseEvent("Chat_list",
                            "Chat_chatlist_addappt_add");
                }
            }
        });
        return mSaveView;
    }

    @Override
    public View createLeftTitleView(Context context, ViewGroup container) {
        // The back arrow goes through confirmExit instead of closing directly.
        View imageButton = super.createLeftTitleView(context, container);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmExit();
            }
        });
        return imageButton;
    }

    /**
     * Fine location is requested on each tap of the location row, and each result goes to
     * onLocationPermissionResult.
     */
    private void requestLocationPermission() {
        RxPermissions rxPermissions = new RxPermissions(getHostActivity());
        rxPermissions.requestEach(Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe(permission -> {
                    onLocationPermissionResult(permission);
                });
    }

    @Override
    public void onAccountLoaded() {
    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        // The back key is consumed, so unsaved edits get the same confirmation as the title back
        // button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmExit();
            return true;
        }
        return super.onKeyEvent(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The address is shown in the field while mAddress keeps the place name. The coordinates
        // and mHasLocation are stored for the save request.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                Place place = Autocomplete.getPlaceFromIntent(data);
                mEtLocation.setText(place.getAddress());
                mAddress = place.getName();
                mLongitude = place.getLatLng().longitude;
                mLatitude = place.getLatLng().latitude;
                mHasLocation = true;
                updateSaveButton();
            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                Status status = Autocomplete.getStatusFromIntent(data);
                Methods.showToast(status.getStatusMessage(), true);
            }
        } else if (requestCode == 12) {
            // Request code 12 needs RESULT_OK, while 15, the code selectLead passes, only needs
            // non-null data. Both take "lead_info" and clear the assignee.
            if (resultCode == Activity.RESULT_OK) {
                LeadListInfo leadInfo = (LeadListInfo) data.getSerializableExtra("lead_info");
                if (leadInfo != null) {
                    mTvLead.setText(leadInfo.userName);
                    mLeadId = leadInfo.leadId;
                    //重新选择客户，清空已选经纪人
                    mAssignName = null;
                    mAssignRoleType = -1;
                    mTvAssignAgent.setText(null);
                    updateSaveButton();

                }
            }
        } else if (requestCode == 15) {
            if (data != null) {
                LeadListInfo leadInfo = (LeadListInfo) data.getSerializableExtra("lead_info");
                if (leadInfo != null) {
                    mTvLead.setText(leadInfo.userName);
                    mLeadId = leadInfo.leadId;
                    //重新选择客户，清空已选经纪人
                    mAssignName = null;
                    mAssignRoleType = -1;
                    mTvAssignAgent.setText(null);
                    updateSaveButton();

                }
            }
        }
    }

    /**
     * The send-at row and its divider are shown only while a reminder other than no reminder is
     * chosen.
     */
    private void updateReminderVisibility() {
        if (ReminderEnum.isNotNoReminder(reminderType)) {
            mLlSendAt.setVisibility(View.VISIBLE);
            mVReminderDivider.setVisibility(View.VISIBLE);
        } else {
            mLlSendAt.setVisibility(View.GONE);
            mVReminderDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Built again on each tap, so the pre-checked row matches the current send-at text.
     */
    private void showSendAtDialog() {
        EstateDialog.Builder builder = new EstateDialog.Builder(getHostActivity());
        int chooseIndex = -1;
        for (int i = 0; i < sendAtDesc.length; i++) {
            if (mTvSendAt.getText().toString().equals(sendAtDesc[i])) {
                chooseIndex = i;
                break;
            }
        }
        builder.setCheckedItems(1, new int[]{chooseIndex});
        builder.setItems(sendAtDesc, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                // Rejects -1 and out-of-range positions before mapping the text back to a value.
                if (sendAtDesc != null && which < sendAtDesc.length && which != -1) {
                    sendAtType = SendAtEnum.getValueByDesc(sendAtDesc[which]);
                    mTvSendAt.setText(sendAtDesc[which]);
                }
                updateSaveButton();
            }
        });
        EstateDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Combines canSave with, in edit mode, a real difference from the original item. Example:
     * changing an edited item's title enables Done, and restoring the title disables it again.
     */
    private void updateSaveButton() {
        boolean canSave = canSave();
        if (!canSave) {
            mSaveView.setEnabled(false);
        }
        if (mOldItem != null) {
            canSave &= !isUnchanged();
        }
        if (canSave) {
            mSaveView.setEnabled(true);
        } else {
            mSaveView.setEnabled(false);
        }
    }

    @Override
    public void onEnterCreated(Bundle savedInstanceState) {
        super.onEnterCreated(savedInstanceState);
        // Launch arguments are read here. fillFromItem, createTitleView and the title methods all
        // depend on the fields it sets.
        readArguments();
    }

    @Override
    public void onEnterStarted() {
        super.onEnterStarted();
        // Calendar authorization is reloaded each time the page starts. onSettingsUpdated and
        // onLoadComplete below set the switches from the stored state.
        GoogleUtils.loadGoogleSettings(getHostActivity(), false, true, false, EditAppointmentFragment.this);
        OutlookUtil.loadOutlookStatus(EditAppointmentFragment.this);

    }

    @Override
    public void onEnterVisible() {
        super.onEnterVisible();
        // The keyboard is hidden whenever the page becomes visible.
        Methods.hideSoftInput(mEtDesc);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every watched text change rechecks the save button. The title analytics event fires on
        // each change while the title is non-empty.
        updateSaveButton();
        if (mEtDesc != null && !TextUtils.isEmpty(mEtDesc.getText().toString())) {
            GaProvider.trackEventWithLabel("Lead Details Page_Add",
                    "Appointment",
                    "Input Appt Title");
        }
    }

    @Override
    public void onLoadStart() {
        // The loading hooks of both calendar helpers share the fragment's single loading view.
        showLoadingView();
    }

    @Override
    public void showLoading() {
        showLoadingView();
    }

    @Override
    public void onLoadComplete() {
        // Re-syncs the Outlook switch with the stored authorization, on the UI thread and only
        // while attached.
        runOnUiThreadIfAttached(new Runnable() {
            @Override
            public void run() {
                mOutlookCalendarSbtn.setStatus(SettingManager.getInstance().isOutlookCalendarAuthorized());
            }
        });
    }

    @Override
    public void onSettingsUpdated() {
        // Re-syncs the Google switch in the same way after its settings load or change.
        runOnUiThreadIfAttached(new Runnable() {
            @Override
            public void run() {
                mSbSwitchGoogle.setStatus(SettingManager.getInstance().isGoogleCalendarAuthorized());
            }
        });
    }

    @Override
    public void onLoadEnd() {
        hideLoadingView();
    }

    @Override
    public void hideLoading() {
        hideLoadingView();
    }


    @Override
    public void onClick(View view) {
        // Dispatches by view id. Each tap opens its picker or dialog and logs analytics under the
        // appointment or task event names, chosen by mTaskType.
        switch (view.getId()) {
            case R.id.location_ev://location
                GaProvider.trackEventWithLabel("Lead Details Page_Add",
                        "Appointment",
                        "Input Appt Location");
                if (mTaskType == 0) {
                    GaProvider.logFirebaseEvent("Chime_appt",
                            "Appt_number_addappt_location");
                } else {
                    GaProvider.logFirebaseEvent("Chime_task",
                            "Task_number_addappt_location");
                }
                // The place picker opens only after the permission callback reports the permission
                // as granted.
                requestLocationPermission();
                break;
            case R.id.starts_date_tv:
                showStartDatePicker();
                GaProvider.trackEventWithLabel("Lead Details Page_Add",
                        "Appointment",
                        "Click Appt Start");
                if (mTaskType == 0) {
                    GaProvider.logFirebaseEvent("Chime_appt",
                            "Appt_number_addappt_start");
                } else {
                    GaProvider.logFirebaseEvent("Chime_task",
                            "Task_number_addappt_start");
                }
                break;
            case R.id.starts_time_tv:
                showStartTimePicker();
                GaProvider.trackEventWithLabel("Lead Details Page_Add",
                        "Appointment",
                        "Click Appt Start");
                if (mTaskType == 0) {
                    GaProvider.logFirebaseEvent("Chime_appt",
                            "Appt_number_addappt_start");
                } else {
                    GaProvider.logFirebaseEvent("Chime_task",
                            "Task_number_addappt_start");
                }
                break;
            case R.id.ends_date_tv:
                showEndDatePicker();
                GaProvider.trackEventWithLabel("Lead Details Page_Add",
                        "Appointment",
                        "Click Appt End");
                if (mTaskType == 0) {
                    GaProvider.logFirebaseEvent("Chime_appt",
                            "Appt_number_addappt_end");
                } else {
                    GaProvider.logFirebaseEvent("Chime_task",
                            "Task_number_addappt_end");
                }
                break;
            case R.id.ends_time_tv:
                showEndTimePicker();
                GaProvider.trackEventWithLabel("Lead Details Page_Add",
                        "Appointment",
                        "Click Appt End");
                if (mTaskType == 0) {
                    GaProvider.logFirebaseEvent("Chime_appt",
                            "Appt_number_addappt_end");
                } else {
                    GaProvider.logFirebaseEvent("Chime_task",
                            "Task_number_addappt_end");
                }
                break;
            case R.id.lead_ev:
                selectLead();
                if (mTaskType == 0) {
                    GaProvider.logFirebaseEvent("Chime_appt",
                            "Appt_number_addappt_lead");
                } else {
                    GaProvider.logFirebaseEvent("Chime_task",
                            "Task_number_addappt_lead");
                }
                break;
            case R.id.agent_tv:
                chooseAssignee();
                GaProvider.trackEventWithLabel("Lead Details Page_Add",
                        "Appointment",
                        "Click Appt Assign To");

                if (mTaskType == 0) {
                    GaProvider.logFirebaseEvent("Chime_appt",
                            "Appt_number_addappt_assignto");
                } else {
                    GaProvider.logFirebaseEvent("Chime_appt",
                            "Task_number_addappt_assignto");
                }
                break;
            case R.id.reminder_tv:
                // Shows the single dialog built in setupReminderDialog, so onViewCreated must have
                // run before this row is tapped.
                mReminderDialog.show();

                if (mTaskType == 0) {
                    GaProvider.logFirebaseEvent("Chime_appt",
                            "Appt_number_addappt_reminder");
                } else {
                    GaProvider.logFirebaseEvent("Chime_task",
                            "Task_number_addappt_reminder");
                }
                break;
            case R.id.send_at_tv://发送时间
                // Opens a new send-at dialog. The row can be tapped only while
                // updateReminderVisibility shows it, that is while a reminder is set.
                showSendAtDialog();
                GaProvider.trackEventWithLabel("Lead Details Page_Add",
                        "Appointment",
                        "Click Appt Send At");
                break;
            default:
                break;
        }
    }
}

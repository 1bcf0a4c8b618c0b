/*
 * Fragment hosted by TerminalIAcitvity that adds or edits an auto welcome message template with a
 * name, message text, a daily start–end time window and an on/off switch. startAdd/startEdit put
 * the mode and existing info in the arguments. readArguments sets isAdd, which initViews and
 * populateFields depend on, so it must run first. Listeners are bound before the fields are
 * filled, so prefilled text updates the Save state and counter. Saving checks that the end is
 * after the start and then calls the add or update service. A refusal carrying the terms status
 * code opens the virtual number terms and, once they are accepted, retries with the accepted flag.
 * Success or deletion sets RESULT_OK and finishes the host.
 */
package com.meltavex.estate.android.more.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.core.SettingManager;
import com.meltavex.estate.android.more.model.AutoWelcomeMsgInfo;
import com.meltavex.estate.android.people.lead.util.CallMsgInterfaceUtil;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.setting.CommonCenterDialog;
import com.meltavex.estate.android.text.TextSelectActivity;
import com.meltavex.estate.android.text.model.TextTemplateInfo;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.SlipButton;
import com.meltavex.estate.android.view.TimePickerUtil;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.DateFormat;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;
import com.rey.material.app.TimePickerDialog;

import java.util.Calendar;
import java.util.TimeZone;

public class EditAutoWelcomeMsgFragment extends BaseFragment implements View.OnClickListener {
    private View rootView;
    private TextView saveButton;//保存
    private EditText templateNameEdit;
    private EditText messageEdit;
    private TextView countText;
    private RelativeLayout startLayout;
    private TextView startTimeText;
    private RelativeLayout endLayout;
    private TextView endTimeText;
    private SlipButton enableSwitch;
    private TextView deleteText;
    /**
     * Epoch millis placed on today's date in the default zone; only the hour and minute carry
     * meaning, and saveMessage compares the two.
     */
    private long startTime;
    private long endTime;

    /**
     * Stays 0 in add mode, or when edit-mode arguments carry no info.
     */
    private long templateId;
    private AutoWelcomeMsgInfo messageInfo;
    private String smsName;
    private String smsContent;
    /**
     * Defaults to add mode only when there are no arguments at all. readArguments overwrites it
     * from "is_add" when arguments exist.
     */
    private boolean isAdd = true;
    private ImageView selectTemplateIcon;
    private TextView policyText;

    public static void startAdd(Context context, int requestCode) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_add", true);
        TerminalIAcitvity.launchPageForResult(context, EditAutoWelcomeMsgFragment.class, bundle, requestCode);
    }

    public static void startEdit(Context context, AutoWelcomeMsgInfo info, int requestCode) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_add", false);
        // The info travels as a Serializable in the arguments and is read back in readArguments.
        bundle.putSerializable("message_info", info);
        TerminalIAcitvity.launchPageForResult(context, EditAutoWelcomeMsgFragment.class, bundle, requestCode);
    }

    @Override
    public void onEnterCreated(Bundle savedInstanceState) {
        super.onEnterCreated(savedInstanceState);
        // Pans instead of resizing and keeps the keyboard hidden when the page opens.
        getHostActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        readArguments();
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_edit_auto_welcome_msg, null);
        showLoading((ViewGroup) rootView);
        initViews();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindListeners();
        populateFields();
    }

    @Override
    public View createTitleView(Context context, ViewGroup container) {
        saveButton = TitleBarUtils.createLeftTextButton(context, "Save");
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveMessage(false);
            }
        });
        // Edit mode starts enabled because its fields arrive prefilled; add mode waits for
        // updateSaveButtonState.
        if (isAdd) {
            saveButton.setEnabled(false);
        } else {
            saveButton.setEnabled(true);
        }
        return saveButton;
    }

    /**
     * 接收TextSelectActivity传递的值
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 matches the template picker launched from onClick. A blank name or
        // content in the picked template leaves the current text in place.
        if (resultCode == Activity.RESULT_OK && requestCode == 0 && data != null) {
            TextTemplateInfo info = (TextTemplateInfo) data.getSerializableExtra("text_select");
            if (info != null) {
                if (!TextUtils.isEmpty(info.smsName)) {
                    templateNameEdit.setText(info.smsName);
                    templateNameEdit.setSelection(templateNameEdit.length());
                }
                if (!TextUtils.isEmpty(info.smsContent)) {
                    messageEdit.setText(info.smsContent);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both rows share one picker, and the view id tells it which time to set.
            case R.id.start_ly:
            case R.id.end_ly:
                showTimePicker(v.getId());
                break;
            case R.id.delete_tv:
                CommonCenterDialog dialog = new CommonCenterDialog(getHostActivity());
                dialog.setTitleVisible(false);
                dialog.setBody(getHostActivity().getResources().getString(R.string.delete_auto_welcome_message));
                dialog.setOkText(getHostActivity().getResources().getString(R.string.dialog_delete_btn));

                dialog.setOnOkClickListener(new CommonCenterDialog.IOnOKCLickListener() {

                    @Override
                    public void onOk() {
                        deleteMessage();
                    }
                });
                dialog.show();
                break;
            case R.id.select_template_iv:
                Intent intent = new Intent(getHostActivity(), TextSelectActivity.class);
                startActivityForResult(intent, 0);
                break;
            case R.id.tv_auto_welcome_msg_text_policy:
                // Opens the terms with false, unlike the true passed when a save is refused.
                VirtualNumberTermsNexmo.startTerms(getHostActivity(), false);
                break;

        }
    }

    @Override
    public void onEnterVisible() {
        super.onEnterVisible();
        View view = rootView;
        // Hides the keyboard for whichever child holds focus when the page becomes visible again.
        if (view != null && ((ViewGroup) view).getFocusedChild() != null) {
            Methods.hideSoftInput(((ViewGroup) rootView).getFocusedChild());
        }
    }

    /**
     * 删除消息模板
     */
    private void deleteMessage() {
        showLoadingView();
        // Only an existing template has an id to delete; populateFields hides the delete row in
        // add mode.
        if (!isAdd) {
            ServiceProvider.deleteAutoWelcomeMsg(templateId, new INetResponse() {
                @Override
                public void handleResult(INetRequest req, JsonValue result) {
                    hideLoadingView();
                    // A result that is not a JsonObject, or one that fails noError, leaves the
                    // page open after hiding the loading view.
                    if (result instanceof JsonObject) {
                        JsonObject object = (JsonObject) result;
                        if (Methods.noError(object, true)) {
                            runOnUiThreadIfAttached(new Runnable() {
                                @Override
                                public void run() {
                                    getHostActivity().setResult(Activity.RESULT_OK, null);
                                    getHostActivity().finish();
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * 读取参数
     */
    private void readArguments() {
        if (arguments != null) {
            // getBoolean returns false when the key is absent, so arguments without "is_add" put
            // the page in edit mode.
            isAdd = arguments.getBoolean("is_add");
            if (!isAdd) {
                messageInfo = (AutoWelcomeMsgInfo) arguments.getSerializable("message_info");
                if (messageInfo != null) {
                    templateId = messageInfo.id;
                }
            }
        }
    }

    private void initViews() {
        if (isAdd) {
            setTitle(getHostResources().getString(R.string.auto_welcome_message_template_add_title));
        } else {
            setTitle(getHostResources().getString(R.string.auto_welcome_message_template_edit_title));
        }
        templateNameEdit = (EditText) rootView.findViewById(R.id.template_name_edit_text);
        messageEdit = (EditText) rootView.findViewById(R.id.message_edit_text);
        countText = (TextView) rootView.findViewById(R.id.count_tv);
        startLayout = (RelativeLayout) rootView.findViewById(R.id.start_ly);
        startTimeText = (TextView) rootView.findViewById(R.id.start_time_tv);
        endLayout = (RelativeLayout) rootView.findViewById(R.id.end_ly);
        endTimeText = (TextView) rootView.findViewById(R.id.end_time_tv);
        enableSwitch = (SlipButton) rootView.findViewById(R.id.open_slip_btn);
        deleteText = (TextView) rootView.findViewById(R.id.delete_tv);
        selectTemplateIcon = (ImageView) rootView.findViewById(R.id.select_template_iv);
        policyText = (TextView) rootView.findViewById(R.id.tv_auto_welcome_msg_text_policy);
    }

    private void populateFields() {
        // Add mode defaults to the whole day, from today's 00:00 to 23:59, which already passes
        // the end-after-start check, and starts switched on.
        if (isAdd) {
            deleteText.setVisibility(View.GONE);
            startTime = toMillis(0, 0);
            String startText = DateFormat.formatWithPattern("hh:mm a", startTime);
            startTimeText.setText(TextUtils.isEmpty(startText) ? "" : startText);

            endTime = toMillis(23, 59);
            String endText = DateFormat.formatWithPattern("hh:mm a", endTime);
            endTimeText.setText(TextUtils.isEmpty(endText) ? "" : endText);

            enableSwitch.setStatus(true);
        } else {
            deleteText.setVisibility(View.VISIBLE);
            if (messageInfo != null) {
                templateNameEdit.setText(messageInfo.smsName);
                messageEdit.setText(messageInfo.smsContent);
                // The server times are moved to today's date for the order check, but the labels
                // show the server's own strings. Empty strings leave the layout text in place.
                startTime = toTodayMillis(messageInfo.startTime);
                // The labels show the server's strings as given, while the comparable values come
                // from toTodayMillis.
                if (!TextUtils.isEmpty(messageInfo.startTimeS)) {
                    startTimeText.setText(messageInfo.startTimeS);
                }
                endTime = toTodayMillis(messageInfo.endTime);
                if (!TextUtils.isEmpty(messageInfo.endTimeS)) {
                    endTimeText.setText(messageInfo.endTimeS);
                }

                // Status 1 means on and any other value means off. saveMessage writes 1 or 2 back.
                enableSwitch.setStatus(messageInfo.status == 1 ? true : false);
            }
        }
    }

    private void bindListeners() {
        startLayout.setOnClickListener(this);
        endLayout.setOnClickListener(this);
        deleteText.setOnClickListener(this);
        templateNameEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSaveButtonState();
            }
        });

        messageEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter appears only past 160 characters, for example 165 shows "165/160",
                // and is blank at 160 or fewer. The length is not capped here.
                if (s.length() > 160) {
                    countText.setText(String.valueOf(s.length()) + "/160");
                } else {
                    countText.setText("");
                }
                updateSaveButtonState();
            }
        });

        selectTemplateIcon.setOnClickListener(this);
        policyText.setOnClickListener(this);
    }

    private void updateSaveButtonState() {
        // Trimmed text is checked, so a name or message made only of spaces keeps Save disabled.
        if (templateNameEdit.getText().toString() == null || TextUtils.isEmpty(templateNameEdit.getText().toString().trim())
                || messageEdit.getText().toString() == null || TextUtils.isEmpty(messageEdit.getText().toString().trim())) {
            saveButton.setEnabled(false);
        } else {
            saveButton.setEnabled(true);
        }
    }

    private void showTimePicker(final int viewId) {
        TimePickerDialog dialog = TimePickerUtil.createOkCancelDialog(getHostActivity());
        dialog.positiveActionClickListener(new View.OnClickListener() {
            String text = null;

            @Override
            public void onClick(View v) {
                int hour = dialog.getHour();
                int minute = dialog.getMinute();
                dialog.dismiss();
                // viewId was captured when the picker opened and chooses which of the two times
                // the picked hour and minute replace.
                switch (viewId) {
                    case R.id.start_ly:
                        startTime = toMillis(hour, minute);
                        text = DateFormat.formatWithPattern("hh:mm a", startTime);
                        startTimeText.setText(TextUtils.isEmpty(text) ? "" : text);
                        break;
                    case R.id.end_ly:
                        endTime = toMillis(hour, minute);
                        text = DateFormat.formatWithPattern("hh:mm a", endTime);
                        endTimeText.setText(TextUtils.isEmpty(text) ? "" : text);
                        break;
                }
            }
        });
        dialog.show();
    }

    /**
     * Only the hour and minute are replaced; the date, seconds and milliseconds come from now. For
     * example, at 14:05:37 today, toMillis(9, 30) gives today 09:30:37.
     */
    private long toMillis(int hour, int minute) {
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        return calendar.getTimeInMillis();
    }

    /**
     * Reads the hour and minute of a stored instant in the default zone and moves them onto today.
     * A time that reads 08:15 locally on any date becomes today's 08:15, so start and end compare
     * as times of day.
     */
    private long toTodayMillis(long millis) {
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        calendar.setTimeInMillis(millis);
        return toMillis(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
    }


    /**
     * 保存消息模板
     */
    private void saveMessage(final boolean acceptedVirtualNumberTerms) {
        Methods.hideSoftInput(((ViewGroup) rootView).getFocusedChild());
        // End must be strictly after start. An end equal to or before the start shows a toast and
        // sends nothing.
        if (endTime <= startTime) {
            Methods.showToast(getHostResources().getString(R.string.auto_welcome_message_time_invalid_toast), false);
            return;
        }
        smsName = templateNameEdit.getText().toString();
        smsContent = messageEdit.getText().toString();
        // Switch on sends 1 and off sends 2, mirroring the check in populateFields.
        final int status = enableSwitch.isChecked() ? 1 : 2;
        showLoadingView();
        if (isAdd) {
            // acceptedVirtualNumberTerms is false on a normal Save and true only on the retry
            // after the terms are accepted.
            ServiceProvider.addAutoWelcomeMsg(smsName, smsContent, startTime, endTime, status, true, acceptedVirtualNumberTerms, new INetResponse() {
                @Override
                public void handleResult(INetRequest req, JsonValue result) {
                    hideLoadingView();
                    // Passes the switch state as it is when the response arrives, not when Save
                    // was pressed.
                    handleSaveResponse(result, enableSwitch.isChecked());
                }
            });
        } else {
            ServiceProvider.updateAutoWelcomeMsg(templateId, smsName, smsContent, startTime, endTime, status, true, acceptedVirtualNumberTerms, new INetResponse() {
                @Override
                public void handleResult(INetRequest req, JsonValue result) {
                    hideLoadingView();
                    handleSaveResponse(result, enableSwitch.isChecked());
                }
            });
        }
    }

    private void handleSaveResponse(JsonValue result, final boolean switchOn) {
        if (result instanceof JsonObject) {
            JsonObject object = (JsonObject) result;
            if (Methods.noError(object, true)) {
                runOnUiThreadIfAttached(new Runnable() {
                    @Override
                    public void run() {
                        // The setting flags are only turned on here; saving with the switch off
                        // leaves them as they were.
                        if (switchOn) {
                            SettingManager.getInstance().setAutoWelcomeMsg(true);
                            SettingManager.getInstance().setVirtualNumState(true);
                        }
                        getHostActivity().setResult(Activity.RESULT_OK, null);
                        getHostActivity().finish();
                    }
                });
            } else {
                // Every failed response goes here, but only the terms status code triggers any
                // action; others just leave the page open.
                showVirtualNumberTerms(object);
            }
        }
    }

    private void showVirtualNumberTerms(JsonObject object) {
        if (object != null) {
            JsonObject jStatus = object.getJsonObject("status");
            if (jStatus == null) {
                return;
            }
            int statusCode = (int) jStatus.getNum("code");
            switch (statusCode) {
                // Accepting reruns the whole save, time check included, with the flag set to true.
                // Rejecting does nothing and the page stays open.
                case 26000017://账号未签署协议
                    runOnUiThreadIfAttached(new Runnable() {
                        @Override
                        public void run() {
                            VirtualNumberTermsNexmo.startTermsForResult(getHostActivity(), true, new CallMsgInterfaceUtil.VirtualNumberTermsNexmoInterface() {
                                @Override
                                public void onTermsAccepted() {
                                    saveMessage(true);
                                }

                                @Override
                                public void onTermsRejected() {

                                }
                            });
                        }
                    });
                    break;
            }
        }
    }

}

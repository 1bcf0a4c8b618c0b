/*
 * Runs one pass through a call list on a single screen. A start dialog waits until the first call
 * connects. Then each lead is called and timed, given an outcome, a note and an optional callback
 * date, and saved before the next lead is requested. Five Runnables share one pollingDevice: one
 * watches the first call record, one watches the current lead's record, one watches the whole
 * list's status, and two tick the call timer and the next-call countdown. The string currentStatus
 * acts as the screen's state; server replies and button taps change it, then
 * updateButtonVisibility, updateCallTimer and selectDefaultOutcome bring buttons, timer and
 * outcome in line with it.
 */
package com.meltavex.estate.android.dialer.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.dialer.model.CallListCallBackEntity;
import com.meltavex.estate.android.dialer.model.CallListResultCurStatus;
import com.meltavex.estate.android.dialer.model.CallListStatusEntity;
import com.meltavex.estate.android.dialer.model.CallListStatusEnum;
import com.meltavex.estate.android.dialer.model.CallingPageDataEntity;
import com.meltavex.estate.android.dialer.model.DialerCallRecordEntity;
import com.meltavex.estate.android.dialer.model.DialerCallRecordEnum;
import com.meltavex.estate.android.dialer.util.CallListResultCallUtil;
import com.meltavex.estate.android.dialer.util.PollingDevice;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.setting.CommonCenterDialog;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.android.utils.BusProvider;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.deprecate.net.INetResponseWrapper;
import com.meltavex.estate.deprecate.net.http.GsonResponse;
import com.meltavex.estate.uikit.common.util.sys.TimeUtil;
import com.meltavex.estate.utils.DateFormat;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

public class CallListTabCallResultFragment extends BaseFragment {
    /**
     * Id of the call list, read from the arguments and sent with every list-level request: status,
     * next lead, pause, save, finish and hang-up.
     */
    private long callListId;
    private String fromNumber;
    /**
     * Number type from the arguments, passed to the start dialog when it is built in onCreateView.
     */
    private int fromNumberType;
    /**
     * Call record id supplied by the launcher; callRecordPoller polls this id until that first
     * call either connects or ends.
     */
    private long callWithoutLeadId;
    /**
     * Starts equal to callWithoutLeadId because both are read from the same argument key;
     * applyCallingPageData replaces it with each loaded lead's record so saves, hang-up and list
     * requests name the current call.
     */
    private long callRecordId;
    private long leadId;
    
    /**
     * Lead name shown in the title bar; comes from the arguments at first and is rebuilt from each
     * loaded lead's first and last name.
     */
    private String curLeadName = "";

    private boolean fromStartCall;
    private PollingDevice pollingDevice;
    /**
     * Callback time in epoch milliseconds sent with each lead save; 0 means no callback was
     * chosen, and the date label stays empty for it.
     */
    private long callBackTime = 0;
    /**
     * Set by applyCallingPageData; when true, a finished or paused call moves to the list-finish
     * state instead of the in-call-finish or save state.
     */
    private boolean isLastLead = false;
    /**
     * Latest call status the server reported for the current record; selectDefaultOutcome reads it
     * to choose between No Answer and Talked.
     */
    private String dialerStatus = "";
    /**
     * State string that decides which bottom button shows and whether the timer and countdown run;
     * it is compared against CallListResultCurStatus values and against literal labels in
     * updateButtonVisibility.
     */
    private String currentStatus = CallListResultCurStatus.NOT_START.getStatus();
    private CallListStartCallDialog startCallDialog;
    /**
     * Seconds of the current call; callDurationTask adds one per run, and loading a lead or
     * entering the calling state sets it back to 0.
     */
    private int callSeconds = 0;
    /**
     * Seconds left before the next lead is dialed without a tap; updateButtonVisibility puts it
     * back to 60 each time the in-call-finish state is shown.
     */
    private int nextCallCountdown = 60;

    /**
     * Outcome button currently marked selected, or null when none is; getSelectedOutcome maps it
     * to the outcome text that is saved.
     */
    private View selectedOutcomeView;
    /**
     * Callback option currently marked selected; stays null until loadCallBackInfo shows the
     * callback block and preselects "not".
     */
    private View selectedCallBackView;
    private boolean smartCallList;

    @BindView(R.id.rl_call_list_next_pause)
    LinearLayout rlCallListNextPause;

    @BindView(R.id.ll_call_list_hang_up)
    LinearLayout llCallListHangUp;

    @BindView(R.id.tv_call_list_finish)
    TextView tvCallListFinish;

    @BindView(R.id.tv_call_list_save)
    TextView tvCallListSave;

    @BindView(R.id.imageBtn_call_list_hang_up)
    ImageView imageBtnCallListHangUp;

    @BindView(R.id.tv_select_call_back_time)
    TextView tvSelectCallBackTime;

    @BindView(R.id.call_list_next_lead)
    TextView callListNextLead;

    @BindView(R.id.scroll_call_result)
    ScrollView scrollCallResult;

    @BindView(R.id.call_list_pause_call)
    TextView callListPauseCall;

    @BindView(R.id.call_list_tab_outcome_talked)
    RadioButton callListTabOutcomeTalked;

    @BindView(R.id.call_list_tab_outcome_voice_message)
    RadioButton callListTabOutcomeVoiceMessage;

    @BindView(R.id.call_list_tab_outcome_no_answer)
    RadioButton callListTabOutcomeNoAnswer;

    @BindView(R.id.call_list_tab_outcome_bad_number)
    RadioButton callListTabOutcomeBadNumber;

    @BindView(R.id.call_list_tab_outcome_dnc_number)
    RadioButton callListTabOutcomeDncNumber;

    @BindView(R.id.call_list_tab_outcome_dnc_contact)
    RadioButton callListTabOutcomeDncContact;

    @BindView(R.id.edt_call_list_tab_note)
    EditText edtCallListTabNote;

    @BindView(R.id.tv_smart_call_list_auto_call_back)
    TextView tvSmartCallListAutoCallBack;

    @BindView(R.id.ll_call_back)
    LinearLayout llCallBack;

    @BindView(R.id.rdoBtn_call_back_not)
    RadioButton rdoBtnCallBackNot;

    @BindView(R.id.rdoBtn_call_back_today)
    RadioButton rdoBtnCallBackToday;

    @BindView(R.id.rdoBtn_call_back_tomorrow)
    RadioButton rdoBtnCallBackTomorrow;

    @BindView(R.id.rdoBtn_call_back_3_days)
    RadioButton rdoBtnCallBack3Days;

    @BindView(R.id.rdoBtn_call_back_1_week)
    RadioButton rdoBtnCallBack1Week;

    @BindView(R.id.rdoBtn_call_back_2_weeks)
    RadioButton rdoBtnCallBack2Weeks;

    @BindView(R.id.rdoBtn_call_back_1_month)
    RadioButton rdoBtnCallBack1Month;
    
    /**
     * Assigned in createRightTitleView rather than by ButterKnife, because this view lives in the
     * title bar and not in the fragment layout.
     */
    TextView leadNameView;
    
    TextView callDurationView;

    /*====================业务逻辑部分==================*/
    private Runnable callRecordPoller = new Runnable() {
        @Override
        public void run() {
            // Polls the launcher's record id, not callRecordId, because no lead has been loaded
            // while the start dialog is up.
            ServiceProvider.requestDialerCallRecord(callWithoutLeadId, callRecordResponse);
        }
    };

    INetResponse callRecordResponse = new GsonResponse<DialerCallRecordEntity>(DialerCallRecordEntity.class, true, false) {

        @Override
        public void onSuccess(INetRequest req, DialerCallRecordEntity t) {
            // Handles the call placed before any lead. A finished status means the call never got
            // through, so polling stops, the dialog closes and the screen is left. A connected
            // status enables Start and stops this poll. Any other status leaves polling running
            // for the next try.
            if (t != null && t.dialerCallRecord != null) {
                DialerCallRecordEntity.DialerCallRecordBean callRecordBean = t.dialerCallRecord;
                //根据status判断recordid对应通话状态 方便干设置当前状态

                if (DialerCallRecordEnum.isCallFinish(callRecordBean.status)) {
                    if (pollingDevice != null) {
                        pollingDevice.stopPolling(callRecordPoller);
                    }
                    if (startCallDialog != null) {
                        startCallDialog.dismiss();
                    }
                    //如果拨号返回的状态 是未连接或者其实变态 说明没有拨通。
                    //dialerFailed失败直接退出
                    exitCallList();

                } else if (DialerCallRecordEnum.CONNECTED.getStatus().equals(callRecordBean.status)) {
                    //先验证用户选择的number对应的电话是否连接成功,如果成功才能关闭当前dialog

                    if (startCallDialog != null && startCallDialog.isShowing()) {
                        // Start was disabled when the dialog was built, so the list cannot begin
                        // until the server reports this call as connected.
                        startCallDialog.setOkEnabled(true);
                    }
                    if (pollingDevice != null) {
                        pollingDevice.stopPolling(callRecordPoller);
                    }

                }
            }
        }
    };

    private Runnable callRecordStatusPoller = new Runnable() {
        @Override
        public void run() {
            // Reads callRecordId on every run, so after a new lead is loaded the poll follows the
            // new record without being restarted.
            ServiceProvider.requestDialerCallRecord(callRecordId, callRecordStatusResponse);
        }
    };

    INetResponse callRecordStatusResponse = new GsonResponse<DialerCallRecordEntity>(DialerCallRecordEntity.class, true, false) {

        @Override
        public void onSuccess(INetRequest req, DialerCallRecordEntity t) {
            // dialerStatus is refreshed on every reply, but the state moves only while in the
            // calling state. A finished call switches to list finish for the last lead or in-call
            // finish otherwise, refreshes the UI, and stops this poll so the change happens once
            // per call.
            if (t != null && t.dialerCallRecord != null) {
                DialerCallRecordEntity.DialerCallRecordBean callRecordBean = t.dialerCallRecord;
                //更新下服务器返回的电话状态
                dialerStatus = callRecordBean.status;
                if (currentStatus.equals(CallListResultCurStatus.IN_CALLING.getStatus())) {

                    if (DialerCallRecordEnum.isCallFinish(callRecordBean.status)) {
                        if (isLastLead) {
                            currentStatus = CallListResultCurStatus.CALL_LIST_FINISH.getStatus();
                        } else {
                            currentStatus = CallListResultCurStatus.IN_CALL_FINISH.getStatus();
                        }
                        updateButtonVisibility();
                        updateCallTimer();
                        selectDefaultOutcome();
                        if (pollingDevice != null) {
                            pollingDevice.stopPolling(callRecordStatusPoller);
                        }

                    }
                }
            }

        }
    };

    private Runnable callListStatusPoller = new Runnable() {
        @Override
        public void run() {
            // Watches the whole list rather than one call, so a pause or stop made outside this
            // screen is picked up.
            ServiceProvider.requestCallListStatus(callListId, callListStatusResponse);
        }
    };
    INetResponse callListStatusResponse = new GsonResponse<CallListStatusEntity>(CallListStatusEntity.class, true, false) {

        @Override
        public void onSuccess(INetRequest req, CallListStatusEntity t) {
            // An empty status is ignored. A pause while a call is running or has just ended
            // switches to the save state, or to list finish for the last lead, and stops the
            // record poll. A terminated list saves the current lead and leaves. Any other status
            // changes nothing.
            if (t != null && t.callListStatus != null) {
                CallListStatusEntity.CallListStatusBean callListStatusBean = t.callListStatus;
                String status = callListStatusBean.status;
                if (TextUtils.isEmpty(status)) {
                    return;
                }
                if (CallListStatusEnum.IN_PROCESS_PAUSE.getStatus().equals(status)) {
                    //当前pause了 如果当前记录是 in call finish或者inCalling.那么就需要跳转
                    if (currentStatus.equals(CallListResultCurStatus.IN_CALL_FINISH.getStatus())
                            || currentStatus.equals(CallListResultCurStatus.IN_CALLING.getStatus())) {
                        if (isLastLead) {
                            currentStatus = CallListResultCurStatus.CALL_LIST_FINISH.getStatus();
                        } else {
                            currentStatus = CallListResultCurStatus.CALL_LIST_SAVE.getStatus();
                        }
                        updateButtonVisibility();
                        updateCallTimer();
                        selectDefaultOutcome();
                        if (pollingDevice != null) {
                            pollingDevice.stopPolling(callRecordStatusPoller);
                        }
                    }

                } else if (CallListStatusEnum.TERMINATED.getStatus().equals(status)) {
                    saveOutcomeAndFinish();
                }
            }
        }
    };

    private Runnable nextCallCountdownTask = new Runnable() {
        @Override
        public void run() {
            // Each run takes one off. Only the exact step to 0 posts message 1, so later runs that
            // push the value below 0 neither post again nor change the label. Example: starting
            // from 60, the 60th run reaches 0, shows 0 and posts the message.
            nextCallCountdown--;
            if (nextCallCountdown == 0) {
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);
            }
            if (nextCallCountdown >= 0) {
                callListNextLead.setText(getHostActivity().getResources().getString(R.string.call_list_tab_next_call, nextCallCountdown));
            }
        }
    };

    private Runnable callDurationTask = new Runnable() {
        @Override
        public void run() {
            // Adds one per run and shows the running total through TimeUtil.formatSeconds in the
            // title-bar duration view.
            callSeconds++;
            callDurationView.setText(TimeUtil.formatSeconds(callSeconds));
        }
    };

    /**
     * Runs when the server reports the list terminated. It saves the selected outcome, trimmed
     * note and callBackTime, and leaves only after the save succeeds; on failure it hides the
     * loading view and the screen stays.
     */
    private void saveOutcomeAndFinish() {
        String selectedOutcomeText = getSelectedOutcome();
        showLoadingView();
        CallListResultCallUtil.saveLeadData(callRecordId, leadId, selectedOutcomeText,
                edtCallListTabNote.getText().toString().trim(), callBackTime, new CallListResultCallUtil.SaveLeadDataServerListener() {
                    @Override
                    public void onFailure() {
                        hideLoadingView();
                    }

                    @Override
                    public void onSuccess() {
                        hideLoadingView();
                        runOnUiThreadIfAttached(new Runnable() {
                            @Override
                            public void run() {
                                exitCallList();
                            }
                        });
                    }
                });
    }

    /**
     * Clears the form before a new lead. dialerStatus is cleared only when an outcome had been
     * selected. The callback choice returns to "not" only when some callback option was selected,
     * so a hidden callback block is left untouched.
     */
    private void resetOutcomeSelection() {
        if (selectedOutcomeView != null) {
            selectedOutcomeView.setSelected(false);
            selectedOutcomeView = null;
            dialerStatus = "";
        }
        edtCallListTabNote.setText("");
        callBackTime = 0;
        tvSelectCallBackTime.setText("");
        if (selectedCallBackView != null) {
            selectedCallBackView.setSelected(false);
            rdoBtnCallBackNot.setSelected(true);
            selectedCallBackView = rdoBtnCallBackNot;
        }
    }

    /**
     * Message 1 is posted by nextCallCountdownTask at zero. It stops the countdown and takes the
     * same path as tapping Next. onNextClicked removes pending message 1, so a tap and the timer
     * cannot both advance the list.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    pollingDevice.stopPolling(nextCallCountdownTask);
                    onNextClicked();
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    };

    /**
     * 设置对话框监听事件
     */
    private DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Returns true only for a back key event whose repeat count is 0, so that event is
            // consumed and cannot close the start dialog; every other key event is left unconsumed
            // by this listener.
            return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
        }
    };

    /**
     * Decides whether the note box has text beyond its visible area, so its own scrolling should
     * take touches from the surrounding ScrollView.
     */
    private boolean isNoteScrollable(EditText edt) {
        int scrollY = edt.getScrollY();

        // Range equals the laid-out text height minus the view height without the compound top and
        // bottom paddings, which is how far the text can scroll.
        int scrollRange = edt.getLayout().getHeight() -
                (edt.getHeight() - edt.getCompoundPaddingTop() -
                        edt.getCompoundPaddingBottom());

        // A range of 0 means the text fits exactly. Example: layout height 300, view height 200
        // and paddings of 10 give a visible height of 180 and a range of 120, so every scrollY
        // counts as scrollable. With layout height 150 the range is -30, and scrollY 0 gives
        // false.
        return scrollRange != 0 && (scrollY > 0 || scrollY < scrollRange - 1);

    }

    /**
     * Runs after the last lead's save succeeds. It asks the server to finish the list; on success
     * it stops all five tasks, then either leaves for a smart list or opens CallListReportFragment
     * for this list. On error it only hides the loading view.
     */
    private void finishCallList() {
        showLoadingView();

        ServiceProvider.requestFinishCallList(callListId, callRecordId, new INetResponseWrapper() {
            @Override
            public void onError(INetRequest req, JsonValue error) {
                super.onError(req, error);
                hideLoadingView();
            }

            @Override
            public void onSuccess(INetRequest req, JsonObject json) {
                hideLoadingView();
                runOnUiThreadIfAttached(new Runnable() {
                    @Override
                    public void run() {
                        if (pollingDevice != null) {
                            pollingDevice.stopPolling(callRecordPoller);
                            pollingDevice.stopPolling(callRecordStatusPoller);
                            pollingDevice.stopPolling(callListStatusPoller);
                            pollingDevice.stopPolling(callDurationTask);
                            pollingDevice.stopPolling(nextCallCountdownTask);
                        }

                        if (smartCallList) {
                            exitCallList();
                        } else {
                            CallListReportFragment.start(getHostActivity(), callListId);
                        }
                    }
                });
            }
        });
    }

    /**
     * Reached only for smart lists, after Start is tapped. It fetches the callback settings and
     * shows either the auto-callback notice or the manual callback choices. On failure nothing
     * changes, so both keep their layout visibility.
     */
    private void loadCallBackInfo() {
        // dialer接口  获取callback和 autoCallBack等数据信息
        CallListResultCallUtil.requestCallBackInfo(callListId, new CallListResultCallUtil.CallBackInfoServerListener() {
            @Override
            public void onFailure() {
            }

            @Override
            public void onSuccess(CallListCallBackEntity.CallbackInfoBean callbackInfoBean) {
                // Callbacks on with auto callback shows only the notice. Callbacks on without auto
                // callback shows the manual options. Callbacks off hides both.
                if (callbackInfoBean.enableCallback) {
                    if (callbackInfoBean.autoCallbackStatus) {
                        tvSmartCallListAutoCallBack.setVisibility(View.VISIBLE);
                    } else {
                        // The note box is set to Methods.dpToPx(84) high only when
                        // isContentShorterThanScroll is true for the heights at the moment this
                        // reply arrives.
                        if (isContentShorterThanScroll()) {
                            ViewGroup.LayoutParams layoutParams = edtCallListTabNote.getLayoutParams();
                            layoutParams.height = Methods.dpToPx(84);
                            edtCallListTabNote.setLayoutParams(layoutParams);
                        }

                        llCallBack.setVisibility(View.VISIBLE);
                        // Preselecting "not" with callBackTime 0 means a save without a tap sends
                        // no callback; it also makes selectedCallBackView non-null, so
                        // resetOutcomeSelection later restores "not".
                        rdoBtnCallBackNot.setSelected(true);
                        selectedCallBackView = rdoBtnCallBackNot;
                        callBackTime = 0;
                    }
                } else {
                    // 开启自动回调和安排回调都不可见
                    tvSmartCallListAutoCallBack.setVisibility(View.GONE);
                    llCallBack.setVisibility(View.GONE);

                }
            }
        });

    }

    /**
     * Wires the six outcome buttons to one shared listener and lets the note box scroll inside the
     * outer ScrollView.
     */
    private void bindOutcomeListeners() {
        View.OnClickListener outcomeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is kept by hand with setSelected: the previous button is unmarked
                // before the tapped one is marked, so at most one outcome is selected.
                if (selectedOutcomeView != null) {
                    selectedOutcomeView.setSelected(false);
                }
                v.setSelected(true);
                selectedOutcomeView = v;
            }
        };

        callListTabOutcomeTalked.setOnClickListener(outcomeClickListener);
        callListTabOutcomeVoiceMessage.setOnClickListener(outcomeClickListener);
        callListTabOutcomeNoAnswer.setOnClickListener(outcomeClickListener);
        callListTabOutcomeBadNumber.setOnClickListener(outcomeClickListener);
        callListTabOutcomeDncNumber.setOnClickListener(outcomeClickListener);
        callListTabOutcomeDncContact.setOnClickListener(outcomeClickListener);
        edtCallListTabNote.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While the note can scroll, the parent is asked not to intercept, so drags move
                // the note text instead of the page; the request is withdrawn on ACTION_UP so the
                // page scrolls normally again afterwards.
                if (v.getId() == R.id.edt_call_list_tab_note) {
                    if (isNoteScrollable(edtCallListTabNote)) {
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        // 处理滚动事件
                        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                    }
                }
                // Returning false leaves the event to the EditText itself, so cursor placement and
                // text scrolling keep working.
                return false;
            }
        });
    }

    /**
     * Asks the server for the next lead after the current callRecordId. On success it clears the
     * form, enters the calling state, adopts the lead's ids and name, restarts the timer and
     * starts polling the new record.
     */
    private void loadNextLead(final boolean keepPollingStatus) {
        showLoadingView();
        CallListResultCallUtil.requestNextLead(callListId, callRecordId, new CallListResultCallUtil.CallLeadServerListener() {
            @Override
            public void onSuccess(CallingPageDataEntity.CallingPageDataBean callingPageDataBean) {

                hideLoadingView();
                // The form is cleared before the new data is applied, so no outcome, note or
                // callback from the previous lead can be saved against the new one.
                resetOutcomeSelection();
                currentStatus = CallListResultCurStatus.IN_CALLING.getStatus();
                applyCallingPageData(callingPageDataBean);
                updateLeadNameText();
                updateCallTimer();
                if (pollingDevice != null) {
                    pollingDevice.startPollingWithFlag(callRecordStatusPoller, 3000, true);
                    // Only the first load, from the start dialog, passes true. The list poll
                    // started then keeps running across leads because the next-lead path never
                    // stops it.
                    if (keepPollingStatus) {
                        pollingDevice.startPollingWithFlag(callListStatusPoller, 3000, true);
                    }
                }
                updateButtonVisibility();
            }

            @Override
            public void onFailure(int errorCode) {
                hideLoadingView();
                // Code 5700047 leaves the screen. Code 5700029 stops all tasks and then either
                // leaves or opens the report, as finishCallList does on success. Any other code
                // only hides the loading view and keeps the current form.
                if (errorCode == 5700047) {
                    exitCallList();
                } else if (errorCode == 5700029) {
                    if (pollingDevice != null) {
                        pollingDevice.stopPolling(callRecordPoller);
                        pollingDevice.stopPolling(callRecordStatusPoller);
                        pollingDevice.stopPolling(callListStatusPoller);
                        pollingDevice.stopPolling(callDurationTask);
                        pollingDevice.stopPolling(nextCallCountdownTask);
                    }
                    if (smartCallList) {
                        exitCallList();
                    } else {
                        CallListReportFragment.start(getHostActivity(), callListId);
                    }
                }
            }
        });
    }

    /**
     * Second step of the pause button: runs only after the lead save has succeeded, and leaves the
     * screen once the server accepts the pause.
     */
    private void pauseCallList() {
        showLoadingView();
        ServiceProvider.requestPauseCallList(callListId, callRecordId, new INetResponseWrapper() {
            @Override
            public void onError(INetRequest req, JsonValue error) {
                super.onError(req, error);
                hideLoadingView();
            }

            @Override
            public void onSuccess(INetRequest req, JsonObject json) {
                hideLoadingView();
                runOnUiThreadIfAttached(new Runnable() {
                    @Override
                    public void run() {
                        exitCallList();
                    }
                });
            }
        });
    }


    /**
     * Single exit path. It stops all five polled tasks so none keeps running against a closed
     * screen, goes back, and posts "call_list_detail_update" on the bus so the list screens
     * refresh their tabs.
     */
    private void exitCallList() {

        if (pollingDevice != null) {
            pollingDevice.stopPolling(callRecordPoller);
            pollingDevice.stopPolling(callRecordStatusPoller);
            pollingDevice.stopPolling(callListStatusPoller);
            pollingDevice.stopPolling(callDurationTask);
            pollingDevice.stopPolling(nextCallCountdownTask);
        }
        // When launched from the start-call flow, goBack runs twice instead of once.
        if (fromStartCall) {
            getHostActivity().goBack();
        }
        getHostActivity().goBack();

        //通知cancel finish form call list 界面更新状态到对应tab
        BusProvider.getInstance().post("call_list_detail_update");

    }

    /**
     * Second step of the save button: runs only after the lead save has succeeded, then saves the
     * list on the server and leaves.
     */
    private void saveCallList() {
        showLoadingView();
        ServiceProvider.requestSaveCallList(callListId, callRecordId, new INetResponseWrapper() {
            @Override
            public void onError(INetRequest req, JsonValue error) {
                super.onError(req, error);
                hideLoadingView();

            }

            @Override
            public void onSuccess(INetRequest req, JsonObject json) {
                hideLoadingView();
                runOnUiThreadIfAttached(new Runnable() {
                    @Override
                    public void run() {
                        exitCallList();
                    }
                });
            }
        });
    }

    /**
     * Chooses an outcome only when the user has not picked one, so a manual choice is never
     * overwritten when a call ends.
     */
    private void selectDefaultOutcome() {
        if (selectedOutcomeView == null) {

            if (!TextUtils.isEmpty(dialerStatus)) {
                // "failed", "dialer failed" and "client failed" select No Answer. "connected",
                // "normal completed" and any other non-empty status select Talked, and so does an
                // empty status.
                switch (dialerStatus) {
                    case "failed":
                    case "dialer failed":
                    case "client failed":
                        //under selected outcome when call no answer or failed
                        callListTabOutcomeNoAnswer.setSelected(true);
                        selectedOutcomeView = callListTabOutcomeNoAnswer;
                        break;
                    case "connected":
                    case "normal completed":
                    default:
                        callListTabOutcomeTalked.setSelected(true);
                        selectedOutcomeView = callListTabOutcomeTalked;
                        break;
                }
            } else {
                //if all empty
                callListTabOutcomeTalked.setSelected(true);
                selectedOutcomeView = callListTabOutcomeTalked;
            }

        }
    }

    /**
     * One day in milliseconds, 86,400,000. It is a long so that offsets such as 30 days,
     * 2,592,000,000, are above the int maximum of 2,147,483,647 without trouble.
     */
    long oneDayMillis = (long) 24 * 60 * 60 * 1000;

    /**
     * Entry point. The bundle keys written here must match those read in onEnterCreated.
     * fromNumberType also decides how the start dialog is built.
     */
    public static void launchFragment(Context fakeActivity, long callListId, String fromNumber, int fromNumberType, long callWithoutLeadId, String curLeadName,
                                      boolean fromStartCall, boolean smartCallList) {
        Bundle bundle = new Bundle();
        bundle.putLong("call_list_id", callListId);
        bundle.putString("from_number", fromNumber);
        bundle.putInt("from_number_type", fromNumberType);
        bundle.putLong("call_without_lead_id", callWithoutLeadId);
        bundle.putBoolean("is_from_start_call", fromStartCall);
        bundle.putString("cur_lead_name", curLeadName);
        bundle.putBoolean("is_smart_call_list", smartCallList);
        // A BaseActivity hosts the fragment directly; any other Context goes through
        // TerminalIAcitvity.launchPage.
        if (fakeActivity instanceof BaseActivity) {
            ((BaseActivity) fakeActivity).startFragmentInternal(CallListTabCallResultFragment.class, bundle, null);
        } else {
            TerminalIAcitvity.launchPage(fakeActivity, CallListTabCallResultFragment.class, bundle);
        }
    }

    /**
     * Asks for confirmation before leaving from the title-bar back button; No closes the dialog
     * and keeps the list running.
     */
    private void confirmQuit() {
        CommonCenterDialog commonDialog = new CommonCenterDialog(getHostActivity());
        String dialogTitle = getHostResources().getString(R.string.confirm_quit_call_list_dialog_title);
        commonDialog.setTitle(dialogTitle);
        commonDialog.setBodyVisible(false);
        commonDialog.setCanceledOnTouchOutside(false);
        commonDialog.setOkText("Yes");
        commonDialog.setCancelText("No");
        commonDialog.setOnOkClickListener(new CommonCenterDialog.IOnOKCLickListener() {
            @Override
            public void onOk() {
                // Saves with callback 0 and a false flag, sends a pause, then exits without
                // waiting for either reply, so a failed save or pause is not reported on this
                // path.
                String selectedOutcomeText = getSelectedOutcome();
                //手动点击说明用户本次lead操作都做了保存动作。
                CallListResultCallUtil.saveLeadDataWithFlag(callRecordId, leadId, selectedOutcomeText,
                        edtCallListTabNote.getText().toString().trim(), 0, false, new CallListResultCallUtil.SaveLeadDataServerListener() {
                            @Override
                            public void onFailure() {

                            }

                            @Override
                            public void onSuccess() {

                            }
                        });
                ServiceProvider.requestPauseCallList(callListId, callRecordId, new INetResponse() {
                    @Override
                    public void handleResult(INetRequest req, JsonValue value) {

                    }
                });

                exitCallList();
            }
        });
        commonDialog.show();
    }

    /**
     * Maps the selected button to its string resource; no selection, or an id not in the list,
     * falls back to the Talked text.
     */
    private String getSelectedOutcome() {
        if (selectedOutcomeView == null) {
            return getHostActivity().getString(R.string.dialer_outcome_talked);
        }

        switch (selectedOutcomeView.getId()) {
            case R.id.call_list_tab_outcome_talked:
                return getHostActivity().getString(R.string.dialer_outcome_talked);
            case R.id.call_list_tab_outcome_voice_message:
                return getHostActivity().getString(R.string.dialer_outcome_voice_message);
            case R.id.call_list_tab_outcome_no_answer:
                return getHostActivity().getString(R.string.dialer_outcome_no_answer);
            case R.id.call_list_tab_outcome_bad_number:
                return getHostActivity().getString(R.string.dialer_outcome_bad_number);
            case R.id.call_list_tab_outcome_dnc_number:
                return getHostActivity().getString(R.string.dialer_outcome_dnc_number);
            case R.id.call_list_tab_outcome_dnc_contact:
                return getHostActivity().getString(R.string.dialer_outcome_dnc_Contact);
            default:
                return getHostActivity().getString(R.string.dialer_outcome_talked);
        }
    }

    /**
     * Hides all four button groups and then shows the one for currentStatus. Only the
     * in-call-finish state runs the countdown; every other state stops it.
     */
    private void updateButtonVisibility() {
        rlCallListNextPause.setVisibility(View.GONE);
        llCallListHangUp.setVisibility(View.GONE);
        tvCallListSave.setVisibility(View.GONE);
        tvCallListFinish.setVisibility(View.GONE);
        // The case labels are literal strings, so a status shows a button only when its getStatus
        // text equals one of these labels exactly.
        switch (currentStatus) {
            case "Call List Save":
                tvCallListSave.setVisibility(View.VISIBLE);
                break;
            case "Call List Finish":
                tvCallListFinish.setVisibility(View.VISIBLE);
                break;
            case "In Call Finish":
                rlCallListNextPause.setVisibility(View.VISIBLE);
                break;
            case "In Calling":
                llCallListHangUp.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

        // Each call in this state restarts the countdown at 60 and shows that value before the
        // first tick.
        if (currentStatus.equals(CallListResultCurStatus.IN_CALL_FINISH.getStatus())) {
            nextCallCountdown = 60;
            callListNextLead.setText(getHostActivity().getResources().getString(R.string.call_list_tab_next_call, nextCallCountdown));
            if (pollingDevice != null) {
                pollingDevice.startPolling(nextCallCountdownTask, 1000);
            }
        } else {
            if (pollingDevice != null) {
                pollingDevice.stopPolling(nextCallCountdownTask);
            }
        }
    }

    /**
     * The calling state resets the seconds to 0, starts the tick and uses the common_color_20c472
     * colour. Any other state stops the tick and keeps the last shown time in common_color_f0454c.
     * Both branches act only after pollingDevice exists.
     */
    private void updateCallTimer() {
        if (currentStatus.equals(CallListResultCurStatus.IN_CALLING.getStatus())) {
            if (pollingDevice != null) {
                callSeconds = 0;
                callDurationView.setText(TimeUtil.formatSeconds(callSeconds));
                pollingDevice.startPolling(callDurationTask, 1000);
                callDurationView.setTextColor(getHostActivity().getResources().getColor(R.color.common_color_20c472));
            }
        } else {
            if (pollingDevice != null) {
                pollingDevice.stopPolling(callDurationTask);
                callDurationView.setTextColor(getHostActivity().getResources().getColor(R.color.common_color_f0454c));
            }
        }
    }

    private void updateLeadNameText() {
        // Skipped until createRightTitleView has built the title view; an empty name clears the
        // text instead of leaving the previous lead's name.
        if (leadNameView != null) {
            if (!TextUtils.isEmpty(curLeadName)) {
                leadNameView.setText(curLeadName);
            } else {
                leadNameView.setText("");
            }
        }

    }

    /**
     * 把dialer服务器返回的结果解析后，赋值给各个实体属性
     *
     * @param bean dialer服务器返回的结果
     */
    private void applyCallingPageData(@androidx.annotation.NonNull CallingPageDataEntity.CallingPageDataBean bean) {
        // Copies one lead's server data into the fields that later saves and state changes read.
        callSeconds = 0;
        callRecordId = bean.callRecordId;
        leadId = bean.leadId;
        // Example: with callListSize 10, currentLeadOrder 10 makes this the last lead and 9 does
        // not; any order above the size also counts as last.
        isLastLead = bean.callListSize <= bean.currentLeadOrder;
        // Example: first name "Ann" and an empty last name give "Ann " and then "Ann" after trim;
        // a null part is joined as the word "null" by Java string concatenation.
        curLeadName = (bean.leadFirstName + " " + bean.leadLastName).trim();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Shows the name passed in the arguments before any lead is loaded.
        updateLeadNameText();
        // The device is created here and reused if the view is recreated; until then every update
        // method skips its scheduling because of its null check.
        if (pollingDevice == null) {
            pollingDevice = new PollingDevice(new Handler());
        }
        //一直轮询是否已经接通
        pollingDevice.startPollingWithFlag(callRecordPoller, 3000, true);

    }

    /**
     * The back button opens the quit confirmation rather than leaving directly, because the
     * hardware back key is blocked on this screen.
     */
    @Override
    public View createLeftTitleView(Context context, ViewGroup viewGroup) {
        //取消按钮  点击的时候退出当前呼叫列表
        View backButton = TitleBarUtils.createBackButton(context);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmQuit();
            }
        });
        return backButton;
    }

    @Override
    public View createRightTitleView(Context context, ViewGroup viewGroup) {
        //带有名字和计时的视图
        View container = LayoutInflater.from(context).inflate(R.layout.call_list_tab_middle_view_layout, null);
        // The name and duration views come from this separately inflated title layout, so their
        // fields are assigned here by hand.
        leadNameView = (TextView) container.findViewById(R.id.tv_call_list_tab_lead_name);
        callDurationView = (TextView) container.findViewById(R.id.tv_call_list_tab_call_duration);
        return container;
    }

    //判断是否需要修改一些布局
    public boolean isContentShorterThanScroll() {
        // Returns true when the ScrollView is shorter than its first child's height plus
        // Methods.dpToPx(169); with no child it returns false.
        boolean isShort = false;
        View childView = scrollCallResult.getChildAt(0);
        if (childView != null) {
            int contentHeight = childView.getHeight();
            int scrollViewHeight = scrollCallResult.getHeight();
            // 这里使用差值作为参考阈值
            int heightDifference = Methods.dpToPx(169);

            // Example: child height 1000, threshold 500 and ScrollView height 1200 give 1200 <
            // 1500, so true; a ScrollView height of 1600 gives false.
            if (scrollViewHeight < contentHeight + heightDifference) {
                isShort = true;
            }
        }
        return isShort;
    }

    //CallBack 选项更新
    @OnClick({R.id.rdoBtn_call_back_not, R.id.rdoBtn_call_back_today, R.id.rdoBtn_call_back_tomorrow, R.id.rdoBtn_call_back_3_days,
            R.id.rdoBtn_call_back_1_week, R.id.rdoBtn_call_back_2_weeks, R.id.rdoBtn_call_back_1_month})
    public void onCallBackViewClicked(View view) {
        // Uses the same by-hand single selection as the outcome buttons, then turns the chosen
        // option into an absolute callBackTime measured from the moment of the tap.
        if (selectedCallBackView != null) {
            selectedCallBackView.setSelected(false);
        }
        view.setSelected(true);
        selectedCallBackView = view;
        switch (view.getId()) {
            case R.id.rdoBtn_call_back_today:
                // Today means the current moment, with no offset added.
                callBackTime = System.currentTimeMillis();
                break;
            case R.id.rdoBtn_call_back_tomorrow:
                callBackTime = System.currentTimeMillis() + oneDayMillis;
                break;
            case R.id.rdoBtn_call_back_3_days:
                // Example: a tap at time T sets T plus 259,200,000, which is three times
                // 86,400,000.
                callBackTime = System.currentTimeMillis() + oneDayMillis * 3;
                break;
            case R.id.rdoBtn_call_back_1_week:
                callBackTime = System.currentTimeMillis() + oneDayMillis * 7;
                break;
            case R.id.rdoBtn_call_back_2_weeks:
                callBackTime = System.currentTimeMillis() + oneDayMillis * 14;
                break;
            case R.id.rdoBtn_call_back_1_month:
                callBackTime = System.currentTimeMillis() + oneDayMillis * 30;
                break;
            case R.id.rdoBtn_call_back_not:
                callBackTime = 0;
                break;
            default:
                break;
        }

        // Only a positive time is shown as a month-day-year date; "not" clears the label.
        if (callBackTime > 0) {
            tvSelectCallBackTime.setText(DateFormat.formatMonthDayYear(callBackTime));
        } else {
            tvSelectCallBackTime.setText("");
        }

    }

    //完成本次lead
    @OnClick(R.id.tv_call_list_finish)
    public void onFinishClicked() {
        // Last-lead button: saves the lead first, and only after that succeeds asks the server to
        // finish the list; a failed save keeps the screen so the user can try again.
        String selectedOutcomeText = getSelectedOutcome();
        //成功的时候业务逻辑不一样
        showLoadingView();
        CallListResultCallUtil.saveLeadData(callRecordId, leadId, selectedOutcomeText,
                edtCallListTabNote.getText().toString().trim(), callBackTime, new CallListResultCallUtil.SaveLeadDataServerListener() {
                    @Override
                    public void onFailure() {
                        hideLoadingView();

                    }

                    @Override
                    public void onSuccess() {
                        hideLoadingView();
                        finishCallList();
                    }
                });
    }

    //挂电话
    @OnClick(R.id.imageBtn_call_list_hang_up)
    public void onHangUpClicked() {
        // The hang-up reply is ignored; the screen moves to the ended state at once and does not
        // wait for the server.
        ServiceProvider.requestHangUp(callListId, callRecordId, new INetResponse() {
            @Override
            public void handleResult(INetRequest req, JsonValue value) {
            }
        });
        if (isLastLead) {
            currentStatus = CallListResultCurStatus.CALL_LIST_FINISH.getStatus();
        } else {
            currentStatus = CallListResultCurStatus.IN_CALL_FINISH.getStatus();
        }
        updateButtonVisibility();
        updateCallTimer();
        selectDefaultOutcome();
        // The record poll is stopped here so a later finished status from the server cannot repeat
        // the same transition.
        if (pollingDevice != null) {
            pollingDevice.stopPolling(callRecordStatusPoller);
        }
    }

    //保存并进入下一个
    @OnClick(R.id.tv_call_list_next)
    public void onNextClicked() {
        // Reached by the Next button or by message 1. Both the countdown and any pending message
        // are cancelled first, so the lead cannot be saved twice.
        if (pollingDevice != null) {
            pollingDevice.stopPolling(nextCallCountdownTask);
        }
        handler.removeMessages(1);
        String selectedOutcomeText = getSelectedOutcome();
        //先保存现在的Lead记录
        showLoadingView();
        CallListResultCallUtil.saveLeadData(callRecordId, leadId, selectedOutcomeText,
                edtCallListTabNote.getText().toString().trim(), callBackTime, new CallListResultCallUtil.SaveLeadDataServerListener() {
                    @Override
                    public void onFailure() {
                        hideLoadingView();
                    }

                    @Override
                    public void onSuccess() {
                        hideLoadingView();
                        loadNextLead(false);
                    }

                });

    }

    //暂停呼叫列表操作
    @OnClick(R.id.call_list_pause_call)
    public void onPauseClicked() {
        // Pause button: saves the current lead, then pauses the list through pauseCallList; if the
        // save fails, no pause is sent.
        showLoadingView();
        String selectedOutcomeText = getSelectedOutcome();
        //先保存现在的Lead记录
        CallListResultCallUtil.saveLeadData(callRecordId, leadId, selectedOutcomeText,
                edtCallListTabNote.getText().toString().trim(), callBackTime, new CallListResultCallUtil.SaveLeadDataServerListener() {
                    @Override
                    public void onFailure() {
                        hideLoadingView();
                    }

                    @Override
                    public void onSuccess() {
                        hideLoadingView();
                        pauseCallList();
                    }
                });

    }

    @OnClick(R.id.tv_call_list_save)
    public void onSaveClicked() {
        // Shown in the save state after a pause. It saves the lead, then saves the list through
        // saveCallList before leaving.
        String selectedOutcomeText = getSelectedOutcome();
        //成功的时候业务逻辑不一样
        showLoadingView();
        CallListResultCallUtil.saveLeadData(callRecordId, leadId, selectedOutcomeText,
                edtCallListTabNote.getText().toString().trim(), callBackTime, new CallListResultCallUtil.SaveLeadDataServerListener() {
                    @Override
                    public void onFailure() {
                        hideLoadingView();
                    }

                    @Override
                    public void onSuccess() {
                        hideLoadingView();
                        saveCallList();
                    }
                });

    }

    @Override
    public void onEnterCreated(Bundle savedInstanceState) {
        super.onEnterCreated(savedInstanceState);
        // The keys read here match those written by launchFragment; with no arguments every id
        // keeps its default of 0.
        if (arguments != null) {
            callListId = arguments.getLong("call_list_id");
            //记录上次使用的号码
            fromNumber = arguments.getString("from_number");
            fromNumberType = arguments.getInt("from_number_type");
            callWithoutLeadId = arguments.getLong("call_without_lead_id");
            // The lead record is not known yet, so the launcher's record id stands in until the
            // first applyCallingPageData.
            callRecordId = arguments.getLong("call_without_lead_id");
            fromStartCall = arguments.getBoolean("is_from_start_call");
            // Falls back to an empty name when the key is absent.
            curLeadName = (arguments.containsKey("cur_lead_name") ? arguments.getString("cur_lead_name") : "");
            smartCallList = arguments.getBoolean("is_smart_call_list");
        }

        // 设置键盘弹出模式
        getHostActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Binds the views, wires the outcome buttons and shows the start dialog; the dialog is
        // reused if the view is created again.
        View currentView = inflater.inflate(R.layout.call_list_tab_call_result_layout, container, false);
        ButterKnife.bind(this, currentView);
        showLoading((ViewGroup) currentView);
        bindOutcomeListeners();

        if (startCallDialog == null) {
            startCallDialog = new CallListStartCallDialog((Context) getHostActivity(), true, fromNumberType, false);
            startCallDialog.setOkText("Start");
            startCallDialog.setContentText(getHostActivity().getResources().getString(R.string.start_call_list_dialog_body));
            // Start stays disabled until callRecordPoller sees the first call connected.
            startCallDialog.setOkEnabled(false);

            startCallDialog.setCanceledOnTouchOutside(false);
            startCallDialog.setOnKeyListener(keyListener);

            // Start loads the first lead with list polling on, and a smart list also loads its
            // callback settings. Close dismisses the dialog, sends a pause whose reply is ignored,
            // and leaves.
            startCallDialog.setOnOkClickListener(new CallListStartCallDialog.IOnOKCLickListener() {
                @Override
                public void onOk(String phoneNumber, int phoneNumberType) {
                    //开始拨号.. 如果是SMART_CALL_LIST的form 要去调用一次接口刷新呼叫列表
                    loadNextLead(true);
                    if (smartCallList) {
                        loadCallBackInfo();
                    }

                }
            });
            startCallDialog.setOnCloseClickListener(new CallListStartCallDialog.IOnCloseCLickListener() {
                @Override
                public void onClose() {
                    if (startCallDialog != null) {
                        startCallDialog.dismiss();
                    }
                    ServiceProvider.requestPauseCallList(callListId, callRecordId, new INetResponse() {
                        @Override
                        public void handleResult(INetRequest req, JsonValue value) {

                        }
                    });

                    exitCallList();
                }
            });

        }
        // The isShowing check keeps a recreated view from showing the same dialog a second time.
        if (!startCallDialog.isShowing()) {
            startCallDialog.show();
        }
        return currentView;
    }

    @Override
    public void onEnterDestroyed() {
        super.onEnterDestroyed();

        // Stops all five tasks when the fragment is destroyed, covering exits that bypass
        // exitCallList.
        if (pollingDevice != null) {
            pollingDevice.stopPolling(callRecordPoller);
            pollingDevice.stopPolling(callRecordStatusPoller);
            pollingDevice.stopPolling(callListStatusPoller);
            pollingDevice.stopPolling(callDurationTask);
            pollingDevice.stopPolling(nextCallCountdownTask);
        }
    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        //屏蔽掉返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key is consumed here, so the screen can be left only through the title-bar
            // button or the list's own actions.
            return true;
        }
        return super.onKeyEvent(keyCode, event);
    }

}

/*
 * A full page that records how a call went as a lead timeline activity. open() packs the call
 * model, the current time as the call time, and the call source into arguments, then launches the
 * page. onViewCreated reads them back, finds the five outcome views, wires them and preselects
 * Talked. Done sends the chosen outcome and note through PeopleActivityUtil and finishes the host
 * activity on success. Cancel and the back key record a real-number call without an outcome and
 * finish at once.
 */
package com.meltavex.estate.android.people.lead.timeline.detail.logcall;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.people.lead.communication.PeopleActivityUtil;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.utils.PhoneUtils;
import com.meltavex.estate.utils.DateFormat;

/**
 * Page that records the outcome of a call as a timeline activity.
 */
public class LogCallFragment extends BaseFragment {
    private LinearLayout mRootView;

    private TextView mdescription;
    private EditText mExtraDescription;

    /**
     * Read from arguments; for a page started through open() it holds the moment open() ran.
     */
    private long callTime;
    /**
     * Stays 0 until readArguments runs. 1 means real number, 2 means virtual number, and any other
     * value makes saveLog finish without saving.
     */
    private int callFrom = 0;
    private TextView mTalked;
    private TextView mVoicemail;
    private TextView mNoanswer;
    private TextView mWrongnum;
    private TextView mOptout;
    private InstantCallModel callModel;
    /**
     * The single selected outcome view; bindListener and fillData keep only one view selected at a
     * time.
     */
    private View mTalkedViewSelected;

    /**
     * arguments comes from the base class; when it is null, every field keeps its default and
     * callModel stays null.
     */
    private void readArguments() {
        if (arguments != null) {
            callModel = arguments.getParcelable("instant_call_info");
            callTime = arguments.getLong("call_time");
            callFrom = arguments.getInt("from");
        }
    }

    private void fillData() {
        mTalked.setSelected(true);
        mTalkedViewSelected = mTalked;
        // Needs callModel, so in onViewCreated it runs after readArguments.
        mdescription.setText(String.format(EstateApplication.getContext().getString(R.string.timeline_log_call_des), callModel.contactName, PhoneUtils.formatPhoneNumber(callModel.phoneNumber), DateFormat.formatFullDateTime(callTime)));
    }

    private void bindListener() {

        // One shared listener makes the five outcome views a single-choice group.
        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTalkedViewSelected != null) {
                    mTalkedViewSelected.setSelected(false);
                }
                v.setSelected(true);
                mTalkedViewSelected = v;
            }
        };

        mTalked.setOnClickListener(l);
        mVoicemail.setOnClickListener(l);
        mNoanswer.setOnClickListener(l);
        mWrongnum.setOnClickListener(l);
        mOptout.setOnClickListener(l);

    }

    private void findView() {
        mdescription = (TextView) mRootView.findViewById(R.id.timeline_log_call_des);
        mTalked = (TextView) mRootView.findViewById(R.id.timeline_log_call_outcome_talked);
        mVoicemail = (TextView) mRootView.findViewById(R.id.timeline_log_call_outcome_voicemail);
        mNoanswer = (TextView) mRootView.findViewById(R.id.timeline_log_call_outcome_noanswer);
        mWrongnum = (TextView) mRootView.findViewById(R.id.timeline_log_call_outcome_wrongnum);
        mOptout = (TextView) mRootView.findViewById(R.id.timeline_log_call_outcome_optout);
        mExtraDescription = (EditText) mRootView.findViewById(R.id.timeline_log_call_extra_des);
    }

    /**
     * @param callFrom 1: Use real number. 2: Use virtual number.
     */
    public static void open(BaseActivity context, InstantCallModel instantCallModel, int callFrom) {

        Bundle args = new Bundle();
        args.putParcelable("instant_call_info", instantCallModel);

        // The call time is taken when the page is opened and stored under "call_time" for
        // readArguments.
        long startTime = System.currentTimeMillis();
        args.putLong("call_time", startTime);
        args.putInt("from", callFrom);

        TerminalIAcitvity.launchPage(context, LogCallFragment.class, args);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent; the cast requires the layout's root to be a LinearLayout.
        mRootView = (LinearLayout) inflater.inflate(R.layout.timeline_log_call_fragment_layout, null);

        return mRootView;
    }

    @Override
    public void onViewCreated(View contentView, Bundle savedInstanceState) {
        showLoading(mRootView);

        readArguments();

        // Must come before bindListener and fillData, which use the views it assigns.
        findView();
        // bind OutcomeButton area listener

        bindListener();

        fillData();
    }

    @Override
    public String getPageTitle() {
        return EstateApplication.getContext().getString(R.string.timeline_log_call_title);
    }

    @Override
    public View createLeftTitleView(Context context, ViewGroup preTitleBarParent) {
        // The Cancel button leaves through cancelLog, the same path as the back key.
        TextView tView = TitleBarUtils.createLeftTextButton(context, EstateApplication.getContext().getString(R.string.left_title_cancel));
        tView.setTextColor(getHostResources().getColor(R.color.common_color_4f9bf0));
        tView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancelLog();
            }
        });

        return tView;
    }

    @Override
    public View createTitleView(Context contex, ViewGroup postTitleBarParent) {
        TextView tView = TitleBarUtils.createLeftTextButton(contex, "Done");
        tView.setTextColor(getHostResources().getColor(R.color.common_color_4f9bf0));
        tView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveLog();
            }
        });

        return tView;
    }


    /**
     * A real-number call is recorded with no outcome or note; a virtual-number call is only
     * logged, and the log line states that the backend adds it. The host activity finishes at once
     * without waiting for the callback, so success can only show a toast, through
     * runOnUiThreadIfAttached. With callModel null, nothing happens and the page stays.
     */
    private void cancelLog() {
        if (callModel != null) {

            PeopleActivityUtil.IAddActivityInterface addActivityInterface = new PeopleActivityUtil.IAddActivityInterface() {
                @Override
                public void onSuccess() {

                    runOnUiThreadIfAttached(new Runnable() {
                        @Override
                        public void run() {
                            Methods.showToast(R.string.communication_add_success_toast, false);
                        }
                    });
                }

                @Override
                public void onFailure() {
                    Methods.showToast(R.string.communication_add_failed_toast, false);
                }
            };

            // 1: called with the real number, 2: called with a virtual number
            if (callFrom == 1) {
                PeopleActivityUtil.getInstance().addNativeCallActivity(EstateApplication.getContext(), callModel.callId, callModel.phoneNumber, null, null, callTime, addActivityInterface);
                Log.d("LogCallFragment", "CALL_WITH_REALNUM");
            } else if (callFrom == 2) {
                Log.d("LogCallFragment", "CALL_WITH_VIRTUALNUM without timeline, timeline will added by backend.");
            }

            getHostActivity().finish();
        }
    }

    /**
     * The loading view is shown only when it is attached and not already visible. On success it is
     * hidden, a toast is shown and the host activity finishes; on failure it is only hidden and
     * the page stays open. Real-number calls pass callTime; virtual-number calls do not.
     */
    private void saveLog() {

        if (callModel != null) {

            String activityDescription = mExtraDescription.getText().toString();

            String activityOutcome = selectedOutcomeText();

            if (isLoadingViewAttached()) {
                if (!isLoadingVisible()) {
                    showLoadingView();
                }
            }

            PeopleActivityUtil.IAddActivityInterface addActivityInterface = new PeopleActivityUtil.IAddActivityInterface() {
                @Override
                public void onSuccess() {

                    runOnUiThreadIfAttached(new Runnable() {
                        @Override
                        public void run() {

                            if (isLoadingVisible()) {
                                hideLoadingView();
                            }
                            Methods.showToast(R.string.communication_add_success_toast, false);
                            getHostActivity().finish();
                        }
                    });
                }

                @Override
                public void onFailure() {
                    runOnUiThreadIfAttached(new Runnable() {
                        @Override
                        public void run() {
                            if (isLoadingVisible()) {
                                hideLoadingView();
                            }
                        }
                    });
                }
            };

            if (callFrom == 1) {
                PeopleActivityUtil.getInstance().addNativeCallActivity(EstateApplication.getContext(), callModel.callId, callModel.phoneNumber, activityOutcome, activityDescription, callTime, addActivityInterface);
            } else if (callFrom == 2) {
                PeopleActivityUtil.getInstance().addCallVnActivity(EstateApplication.getContext(), callModel.callId, callModel.phoneNumber, activityOutcome, activityDescription, addActivityInterface);
            } else {
                // An unknown call source finishes the page without saving.
                getHostActivity().finish();
            }

        }
    }

    /**
     * Maps the selected view's id to its outcome text. Zero means no match and gives null, as does
     * having no selection. Example: tapping Wrong number makes flag
     * timeline_log_call_outcome_wrongnum, so id becomes timeline_log_call_op_bad_num and its text
     * is returned.
     */
    private String selectedOutcomeText() {
        int id = 0;
        if (mTalkedViewSelected == null) {
            return null;
        } else {
            int flag = mTalkedViewSelected.getId();
            if (flag == R.id.timeline_log_call_outcome_talked) {
                id = R.string.timeline_log_call_op_talked;
            } else if (flag == R.id.timeline_log_call_outcome_voicemail) {
                id = R.string.timeline_log_call_op_vomail;
            } else if (flag == R.id.timeline_log_call_outcome_noanswer) {
                id = R.string.timeline_log_call_op_noanswer;
            } else if (flag == R.id.timeline_log_call_outcome_wrongnum) {
                id = R.string.timeline_log_call_op_bad_num;
            } else if (flag == R.id.timeline_log_call_outcome_optout) {
                id = R.string.timeline_log_call_op_optout;
            }

            if (id != 0) {
                return EstateApplication.getContext().getString(id);
            } else {
                return null;
            }
        }
    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        // Back is always consumed and routed to cancelLog.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                cancelLog();
                return true;

        }
        return super.onKeyEvent(keyCode, event);
    }

}

/*
 * A full-screen dialog for recording the outcome of a phone call as a lead activity. The
 * constructor inflates the layout and wires the outcome buttons and title bar. setCallInfo must be
 * called before show(), because show() uses the stored model to fill the description, and each
 * show reselects the Talked outcome. Save sends the chosen outcome and note through
 * PeopleActivityUtil behind a loading overlay and closes only on success. The back key and the
 * back button record a real-number call without an outcome and close at once. Containers ask
 * isShowingFor whether the dialog still covers a number, and call markCancelled to stop it
 * claiming one.
 */
package com.meltavex.estate.android.people.lead.timeline.detail.logcall;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.people.lead.communication.PeopleActivityUtil;
import com.meltavex.estate.android.people.lead.detail.LeadDetailInfoUpdateBroadcast;
import com.meltavex.estate.android.service.VarComponent;
import com.meltavex.estate.android.ui.newui.ITitleBar;
import com.meltavex.estate.android.ui.newui.TitleBar;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.utils.PhoneUtils;
import com.meltavex.estate.utils.DateFormat;

/**
 * Log call dialog.
 */
public class LogCallDialog extends Dialog implements ITitleBar {
    private TitleBar mTitleBar;
    private Context mContext;

    private View mRootView;

    private View mLoadView;

    private TextView mdescription;
    private TextView mTalked;
    private TextView mVoicemail;
    private TextView mNoanswer;
    private TextView mWrongnum;
    private TextView mOptout;
    private TextView dnc_contact;
    private TextView mTitle;
    private EditText mExtraDescription;

    private InstantCallModel mInstantCallModel;

    /**
     * Call time used in the description and sent with real-number activities; virtual-number saves
     * do not send it.
     */
    private long mCallTime;
    /**
     * 1 for a call made with the real number, 2 for a virtual number; for any other value saveLog
     * dismisses without saving.
     */
    private int mCallFrom;

    /**
     * The one outcome view currently marked selected, or null; the shared click listener and
     * fillData keep at most one view selected.
     */
    private View mTalkedViewSelected;

    /**
     * Set by markCancelled and never cleared in this class, so once it is set, isShowingFor stays
     * false for this instance.
     */
    private boolean cancelled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The root view is inflated in the constructor rather than here, so findView and
        // bindListener can reach its children before the dialog is created.
        setContentView(mRootView, new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
    }

    public LogCallDialog(Context context) {
        this(context, R.style.EstateDialog);
    }

    public LogCallDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
        mRootView = View.inflate(context, R.layout.timeline_log_call_fragment_layout, null);
        // findView must run before bindListener, which dereferences the views that findView
        // assigns.
        findView();
        bindListener();
    }


    /**
     * Stores the data that show(), logCallAndDismiss and saveLog read later. The title changes
     * only when the trimmed contact name is non-empty, so a blank name leaves mTitle showing its
     * earlier text; mTitle is the view built in createRightTitleView.
     */
    public void setCallInfo(long callTime, int callFrom, InstantCallModel instantCallModel) {
        mCallTime = callTime;
        mCallFrom = callFrom;
        mInstantCallModel = instantCallModel;
        if (instantCallModel != null) {
            if (!TextUtils.isEmpty(instantCallModel.contactName.trim())) {
                mTitle.setText(instantCallModel.contactName.trim());
            }
        }
    }

    private void fillData() {
        // show() calls this every time, so any earlier choice is cleared and Talked becomes the
        // default again; the typed note is not touched.
        if (mTalkedViewSelected != null) {
            mTalkedViewSelected.setSelected(false);
        }
        mTalked.setSelected(true);
        mTalkedViewSelected = mTalked;
        // Fills the string resource's format with the contact name, the formatted phone number and
        // the formatted call time, in that order.
        mdescription.setText(String.format(EstateApplication.getContext().getString(R.string.timeline_log_call_des), mInstantCallModel.contactName, PhoneUtils.formatPhoneNumber(mInstantCallModel.phoneNumber), DateFormat.formatFullDateTime(mCallTime)));
    }

    private void bindListener() {

        // One listener shared by all six outcome views makes them a single-choice group: the old
        // selection is cleared before the tapped view is selected.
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
        dnc_contact.setOnClickListener(l);

        // The title bar's views come from the create…TitleView callbacks this class implements.
        mTitleBar.setTitleBarListener(this);

    }

    /**
     * The loading view swallows touches and hides itself on back while visible.
     */
    private void setupLoadView() {
        // Making the overlay focusable and requesting focus lets it receive key events, so its key
        // listener sees back while loading.
        mLoadView.setFocusable(true);
        mLoadView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //不关心事件
                return true;
            }
        });

        mLoadView.requestFocus();

        mLoadView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        // When not loading, returning false passes back on to the dialog, whose
                        // onKeyDown logs the call and closes.
                        if (isLoading()) {
                            hideLoading();
                            return true;
                        } else {
                            break;
                        }
                    default:
                        break;
                }
                return false;
            }
        });

        // Starts hidden; saveLog shows it through showLoading while a save is in flight.
        mLoadView.setVisibility(View.GONE);
    }

    @Override
    public void attachTitleBar(ViewGroup parent) {

    }

    @Override
    public View createLeftTitleView(Context contex, ViewGroup preTitleBarParent) {
        // The back button closes through logCallAndDismiss, the same path as the back key.
        ImageView view = TitleBarUtils.createBackButton(contex);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                logCallAndDismiss();
            }
        });

        return view;
    }

    @Override
    public View createRightTitleView(Context context, ViewGroup titleBackBtnParent) {

        // Kept in mTitle so that setCallInfo can put the contact name in it.
        mTitle = TitleBarUtils.createTitleTextView(context);

        return mTitle;
    }

    @Override
    public void detachTitleBar(ViewGroup parent) {

    }

    @Override
    public View createTitleView(Context contex, ViewGroup postTitleBarParent) {
        // The Save button is the only path that sends the selected outcome and the typed note.
        TextView tView = TitleBarUtils.createLeftTextButton(contex, "Save");
        tView.setTextColor(mContext.getResources().getColor(R.color.common_color_4f9bf0));
        tView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveLog();
            }
        });

        return tView;
    }

    public boolean isShowingFor(String number) {
        // True only when a model with a non-empty phone number is set, that number equals the
        // argument exactly, the dialog is showing, and markCancelled has not run. For example,
        // with phoneNumber "123" shown and not cancelled, "123" gives true, while "1-23" gives
        // false.
        return mInstantCallModel!=null&& !TextUtils.isEmpty(mInstantCallModel.phoneNumber)&&mInstantCallModel.phoneNumber.equals(number)&&isShowing()&&!cancelled;
    }

    private void findView() {
        mdescription = (TextView) mRootView.findViewById(R.id.timeline_log_call_des);
        mTalked = (TextView) mRootView.findViewById(R.id.timeline_log_call_outcome_talked);
        mVoicemail = (TextView) mRootView.findViewById(R.id.timeline_log_call_outcome_voicemail);
        mNoanswer = (TextView) mRootView.findViewById(R.id.timeline_log_call_outcome_noanswer);
        mWrongnum = (TextView) mRootView.findViewById(R.id.timeline_log_call_outcome_wrongnum);
        mOptout = (TextView) mRootView.findViewById(R.id.timeline_log_call_outcome_optout);
        dnc_contact = (TextView) mRootView.findViewById(R.id.timeline_log_call_outcome_dncCont);
        mExtraDescription = (EditText) mRootView.findViewById(R.id.timeline_log_call_extra_des);
        mTitleBar = (TitleBar) mRootView.findViewById(R.id.dialog_titlebar);

        mLoadView = mRootView.findViewById(R.id.load_progressbar);
        // Runs last because it needs mLoadView from the line above.
        setupLoadView();
    }


    private boolean isLoading() {
        // Loading state is just the overlay's visibility. When showLoading or hideLoading is
        // called from a background thread, the change is posted, so this can read the old value
        // for a moment.
        return mLoadView.getVisibility() == View.VISIBLE;
    }

    /**
     * Records the call with no outcome or note and dismisses right away, without waiting for the
     * callback, so only a toast reports the result. With no model set, nothing happens and the
     * dialog stays open.
     */
    private void logCallAndDismiss() {
        if (mInstantCallModel != null) {

            PeopleActivityUtil.IAddActivityInterface addActivityInterface = new PeopleActivityUtil.IAddActivityInterface() {
                @Override
                public void onSuccess() {
                    VarComponent.getAppActivity().runOnUiThread(new Runnable() {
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
            if (mCallFrom == 1) {
                // Only a real-number call is added here, with a null outcome and note and the
                // stored call time; a virtual-number call is only logged.
                PeopleActivityUtil.getInstance().addNativeCallActivity(EstateApplication.getContext(), mInstantCallModel.callId, mInstantCallModel.phoneNumber, null, null, mCallTime, addActivityInterface);
                Log.d("LogCallDialog", "CALL_WITH_REALNUM");
            } else if (mCallFrom == 2) {
                Log.d("LogCallDialog", "CALL_WITH_VIRTUALNUM without activity.");
            }

            dismiss();

        }

    }

    /**
     * Sends the selected outcome text and the typed note, and keeps the overlay up until a
     * callback arrives. On success the overlay is hidden, the lead detail update broadcast is
     * sent, a toast is shown and the dialog is dismissed; on failure the overlay is only hidden
     * and the dialog stays open.
     */
    private void saveLog() {

        if (mInstantCallModel != null) {

            String activityDescription = mExtraDescription.getText().toString();

            // Null when no outcome view is selected.
            String activityOutcome = selectedOutcomeText();

            if (!isLoading()) {
                showLoading();
            }

            PeopleActivityUtil.IAddActivityInterface addActivityInterface = new PeopleActivityUtil.IAddActivityInterface() {
                @Override
                public void onSuccess() {
                    VarComponent.getAppActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isLoading()) {
                                hideLoading();
                            }

                            LeadDetailInfoUpdateBroadcast.sendDefaultUpdate();
                            Methods.showToast(R.string.communication_add_success_toast, false);
                            dismiss();
                        }
                    });
                }

                @Override
                public void onFailure() {
                    VarComponent.getAppActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isLoading()) {
                                hideLoading();
                            }
                        }
                    });
                }
            };

            if (mCallFrom == 1) {
                PeopleActivityUtil.getInstance().addNativeCallActivity(EstateApplication.getContext(), mInstantCallModel.callId, mInstantCallModel.phoneNumber, activityOutcome, activityDescription, mCallTime, addActivityInterface);
            } else if (mCallFrom == 2) {
                // Virtual-number activities are sent without mCallTime.
                PeopleActivityUtil.getInstance().addCallVnActivity(EstateApplication.getContext(), mInstantCallModel.callId, mInstantCallModel.phoneNumber, activityOutcome, activityDescription, addActivityInterface);
            } else {
                // Any other call source closes the dialog without saving.
                dismiss();
            }

        }
    }

    /**
     * Maps the selected view's id to its outcome string resource. Zero means no match, so having
     * no selection, or a selection outside the six outcome views, gives null. Example: after
     * Voicemail is tapped, flag equals timeline_log_call_outcome_voicemail, id becomes
     * timeline_log_call_op_vomail, and that text is returned.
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
            } else if (flag == R.id.timeline_log_call_outcome_dncCont) {
                id = R.string.time_log_call_op_dnc_contact;
            }

            if (id != 0) {
                return EstateApplication.getContext().getString(id);
            } else {
                return null;
            }
        }
    }

    @Override
    public void show() {
        // Shows only over an Activity that is not finishing; in any other case the call is ignored
        // and no data is filled.
        if (mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
            fillData();
            super.show();

            // Window layout is applied after super.show(): the window is pinned to the top,
            // centred horizontally, and made full width and height.
            Window dialogWindow = this.getWindow();
            dialogWindow.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            WindowManager m = dialogWindow.getWindowManager();
            Display d = m.getDefaultDisplay();
            WindowManager.LayoutParams p = dialogWindow.getAttributes();
            p.width = WindowManager.LayoutParams.MATCH_PARENT;
            p.height = WindowManager.LayoutParams.MATCH_PARENT;
            dialogWindow.setAttributes(p);
        }
    }

    @Override
    public void dismiss() {
        // Outside an Activity, or once it is destroyed, this call does nothing. The soft keyboard
        // is hidden before the window goes away.
        if (mContext instanceof Activity && !((Activity) mContext).isDestroyed()) {
            Methods.hideSoftInput(mExtraDescription);
            super.dismiss();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed, so it never takes the dialog's default cancel path; it logs the
        // call and dismisses instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            logCallAndDismiss();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void hideLoading() {
        // Does nothing when no app activity is available. Otherwise the overlay is hidden on that
        // activity's UI thread, and mLoadView is checked again there.
        if (mLoadView != null && VarComponent.getAppActivity() != null) {
            VarComponent.getAppActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mLoadView != null) {
                        mLoadView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    public void showLoading() {
        // Mirrors hideLoading: nothing happens without an app activity, and the overlay is made
        // visible on that activity's UI thread.
        if (VarComponent.getAppActivity() != null && mLoadView != null) {
            VarComponent.getAppActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mLoadView != null) {
                        mLoadView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Called from the containers' dismissDialog when the idle service or worker finds this number
     * in its outgoing call cache; the dialog itself stays on screen.
     */
    public void markCancelled() {
        cancelled = true;
    }
}

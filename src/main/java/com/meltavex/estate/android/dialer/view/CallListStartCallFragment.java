/*
 * Prepares a call-list dialing session: it fetches the user's phone number, lets the user type or
 * pick an auto text, saves those settings, and then places a call. onViewCreated starts the
 * phone-number fetch, and a non-empty number enables the title-bar Start button built in
 * createTitleView. Start checks the text, then submitStartCall saves the settings with callListId
 * and userPhoneNumber. On success it opens a confirm dialog whose OK calls placeCall, which opens
 * CallListTabCallResultFragment for the returned call record. callListId comes from the arguments
 * read in onEnterCreated, and the bound views exist only after onCreateView runs ButterKnife.bind.
 */
package com.meltavex.estate.android.dialer.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.dialer.model.CallingPageDataEntity;
import com.meltavex.estate.android.dialer.util.CallListResultCallUtil;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.text.TextSelectActivity;
import com.meltavex.estate.android.text.model.TextTemplateInfo;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.android.utils.BusProvider;
import com.meltavex.estate.android.utils.ClickUtil;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

/**
 * Implements OnClickListener so the template, call-script and questionnaire views all route
 * through the single onClick switch below.
 */
public class CallListStartCallFragment extends BaseFragment implements View.OnClickListener{

    @BindView(R.id.tv_start_call_call_script)
    TextView tvCallScript;
    @BindView(R.id.tv_start_call_questionnaire)
    TextView tvQuestionnaire;
    @BindView(R.id.check_box_auto_text_after_call)
    CheckBox checkBoxAutoText;
    @BindView(R.id.tv_select_template)
    TextView tvSelectTemplate;
    @BindView(R.id.start_call_auto_text)
    EditText edtAutoText;

    /**
     * Built in createTitleView rather than bound from the layout, so it stays null until the title
     * bar is created; it starts disabled and is enabled only once a non-empty phone number
     * arrives.
     */
    private TextView startButton;
    /**
     * Set from the "call_list_id" argument in onEnterCreated and passed to both the settings
     * request and placeCall; it stays 0 if no arguments were supplied.
     */
    private long callListId;

    /**
     * Filled by loadUserPhoneNumber and sent with the settings in submitStartCall.
     */
    private String userPhoneNumber;

    /**
     * Requests the lead to call for this list and number. On success it hands the returned call
     * record id and the lead's name to the result fragment, together with the number type chosen
     * in the dialog.
     */
    private void placeCall(final long callListId, final String phoneNumber, final int selectedType){
        showLoadingView();
        CallListResultCallUtil.requestCallLead(callListId, phoneNumber, new CallListResultCallUtil.CallLeadServerListener() {
            @Override
            public void onSuccess(CallingPageDataEntity.CallingPageDataBean pageDataBean) {
                hideLoadingView();
                // The name is first and last joined by a space and trimmed, so first "Ann" with an
                // empty last name gives "Ann" rather than "Ann ".
                CallListTabCallResultFragment.launchFragment(getHostActivity(), callListId, phoneNumber, selectedType,
                        pageDataBean.callRecordId, (pageDataBean.leadFirstName + " " + pageDataBean.leadLastName).trim(), true, false);
            }

            @Override
            public void onFailure(int errorCode) {
                // Any other error code only hides the loading view; the page stays open and no
                // message is shown here.
                hideLoadingView();
                // this error code refreshes the call list detail and leaves the page
                if (errorCode == 5700050) {
                    BusProvider.getInstance().post("call_list_detail_update");
                    getHostActivity().goBack();
                }
            }
        });
    }

    /**
     * Fetches the dialer entrance data and keeps its userPhoneNumber. Start is enabled only when
     * that value is non-empty, so a failed or empty response leaves the button disabled.
     */
    private void loadUserPhoneNumber() {
        showLoadingView();
        ServiceProvider.getDialerEntrance(new INetResponse() {

            @Override
            public void handleResult(INetRequest iNetRequest, JsonValue jsonValue) {
                hideLoadingView();
                if (Methods.noError(jsonValue)) {
                    // Assumes a successful response carries a "data" object; the cast and lookup
                    // are not guarded.
                    JsonObject data = ((JsonObject) jsonValue).getJsonObject("data");
                    userPhoneNumber = data.getString("userPhoneNumber");
                    if (!TextUtils.isEmpty(userPhoneNumber)) {
                        // The button change is posted through runOnUiThreadIfAttached instead of
                        // touching the view directly inside the network callback.
                        runOnUiThreadIfAttached(new Runnable() {
                            @Override
                            public void run() {
                                // The response can arrive before createTitleView has built the
                                // button, hence the null check.
                                if (startButton != null) {
                                    startButton.setEnabled(true);
                                }
                            }
                        });

                    }
                }
            }
        });
    }

    /**
     * Must run after ButterKnife.bind in onCreateView, because these fields are null until the
     * binding fills them.
     */
    private void bindClickListeners() {
        tvSelectTemplate.setOnClickListener(this);
        tvCallScript.setOnClickListener(this);
        tvQuestionnaire.setOnClickListener(this);
    }

    /**
     * Disables Start while the request is pending to block repeat submits, and re-enables it
     * whatever the outcome. The trimmed text is sent even when the checkbox is off, with the
     * checkbox state passed alongside it.
     */
    private void submitStartCall() {
        showLoadingView();
        startButton.setEnabled(false);
        ServiceProvider.addDialCallListSetting(callListId, userPhoneNumber, checkBoxAutoText.isChecked(),
                edtAutoText.getText().toString().trim(), new INetResponse() {

            @Override
            public void handleResult(INetRequest iNetRequest, JsonValue jsonValue) {
                hideLoadingView();
                runOnUiThreadIfAttached(new Runnable() {
                    @Override
                    public void run() {
                        startButton.setEnabled(true);
                    }
                });
                // Only a response with no error moves on to the confirm dialog; on failure the
                // user simply gets the enabled button back.
                if (Methods.noError(jsonValue)) {
                    runOnUiThreadIfAttached(new Runnable() {
                        @Override
                        public void run() {
                            showConfirmDialog();
                        }
                    });

                }
            }
        });
    }


    /**
     * The "call_list_id" key must match the one read in onEnterCreated. A BaseActivity context
     * pushes the fragment inside itself; any other context opens it through TerminalIAcitvity.
     */
    public static void launch(Context context, long callListId){
        Bundle bundle = new Bundle();
        bundle.putLong("call_list_id", callListId);
        if (context instanceof BaseActivity){
            BaseActivity activity = (BaseActivity) context;
            activity.startFragmentInternal(CallListStartCallFragment.class, bundle, null);
        } else {
            TerminalIAcitvity.launchPage(context, CallListStartCallFragment.class, bundle);
        }
    }

    /**
     * The dialog reports the number and number type the user chose, and OK forwards them to
     * placeCall with the stored callListId. Touching outside does not cancel it, and the close
     * listener does nothing extra here.
     */
    private void showConfirmDialog() {
        CallListStartCallDialog dialog = new CallListStartCallDialog(getHostActivity(), false, 0, true);
        dialog.setOkText("Call Me");
        dialog.setContentText(getHostActivity().getResources().getString(R.string.before_call_list_tip_dialog_body));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnOkClickListener(new CallListStartCallDialog.IOnOKCLickListener() {
            @Override
            public void onOk(String number, int firstShowNumberType) {
                placeCall(callListId, number, firstShowNumberType);

            }
        });
        dialog.setOnCloseClickListener(new CallListStartCallDialog.IOnCloseCLickListener() {
            @Override
            public void onClose() {

            }
        });
        dialog.show();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The phone-number fetch runs each time the view is created, so a recreated view enables
        // Start again only after a fresh response.
        loadUserPhoneNumber();
    }

    @Override
    public View createTitleView(Context context, ViewGroup viewGroup) {
        startButton = TitleBarUtils.createLeftTextButton(context, "Start");
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Drops rapid repeat taps, so one burst of clicks cannot submit the settings
                // twice.
                if (ClickUtil.isFastClick()) {
                    return;
                }
                // The text is required only when the checkbox is on. Because it is trimmed first,
                // input of "   " becomes "" and shows the toast instead of submitting.
                boolean checked = checkBoxAutoText.isChecked();
                if (checked) {
                    String textContent = edtAutoText.getText().toString().trim();
                    if (TextUtils.isEmpty(textContent)) {
                        Methods.showToast(R.string.start_call_not_input_text_tip, false);
                        return;
                    }
                }
                submitStartCall();
            }
        });
        // Start begins disabled; loadUserPhoneNumber enables it once a phone number is known.
        startButton.setEnabled(false);
        return startButton;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 matches the startActivityForResult call in onClick. A cancelled pick, a
        // null intent or an empty template leaves the current text untouched.
        if (resultCode == Activity.RESULT_OK && requestCode == 0) {
            if (data != null) {
                TextTemplateInfo textTemplateInfo = (TextTemplateInfo) data.getSerializableExtra("text_select");
                if (textTemplateInfo != null && !TextUtils.isEmpty(textTemplateInfo.smsContent)) {
                    // Puts the template text in the box, moves the cursor to its end, focuses the
                    // field and opens the keyboard for editing. It also checks the checkbox so the
                    // Start validation and the saved setting include the text.
                    edtAutoText.setText(textTemplateInfo.smsContent);
                    edtAutoText.setSelection(edtAutoText.length());
                    edtAutoText.setFocusable(true);
                    edtAutoText.setFocusableInTouchMode(true);
                    edtAutoText.requestFocus();
                    Methods.showSoftInput(edtAutoText);
                    checkBoxAutoText.setChecked(true);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_select_template: {
                Intent intent = new Intent(getHostActivity(), TextSelectActivity.class);
                // Passes false for "is_show_foot_view" to the template picker.
                intent.putExtra("is_show_foot_view", false);
                startActivityForResult(intent, 0);
                break;
            }
            case R.id.tv_start_call_call_script:
                CallListCallTabFragment.launch(getHostActivity(), CallListCallTabFragment.TAB_SCRIPT);
                break;
            case R.id.tv_start_call_questionnaire:
                CallListCallTabFragment.launch(getHostActivity(), CallListCallTabFragment.TAB_QUESTIONNAIRE);
                break;
            // Clicks from any other view are ignored.
            default:
                return;
        }
    }

    @Override
    public void onEnterCreated(Bundle fragmentArgs) {
        super.onEnterCreated(fragmentArgs);
        // Reads the inherited arguments field rather than the fragmentArgs parameter; if it is
        // null, callListId keeps its default of 0.
        if (arguments != null) {
            callListId = arguments.getLong("call_list_id");
        }
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: the binding must fill the fields before the title bar is attached and
        // before bindClickListeners uses them.
        View view = inflater.inflate(R.layout.call_list_start_call_layout, container, false);
        ButterKnife.bind(this, view);
        attachTitleBar((ViewGroup) view);
        bindClickListeners();
        setTitleRes(getHostActivity(), R.string.start_call_title);
        return view;
    }

    @Override
    public void onEnterVisible() {
        super.onEnterVisible();
        // Hides the keyboard each time the page becomes visible, so it does not reopen over the
        // screen on return.
        Methods.hideSoftInput(edtAutoText);
    }
}

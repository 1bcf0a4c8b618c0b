/*
 * Shows the phone settings screen: the user's virtual and company numbers, the default outgoing
 * number, auto-welcome and text template entries, a call-recording switch and a contact refresh
 * action. The screen is filled only by refreshViews. refreshViews runs each time the dialer-info
 * stream subscribed in onEnterStarted emits, after handleDialerInfo has compared that emission
 * with the numbers stored when the subscription began and possibly shown an activated or
 * deactivated dialog. Changes to the default number and to the recording flag go to the server,
 * and SettingManager is written only on a successful reply. The contact update starts from the
 * refresh icon or an activity result and passes through checkWifiAndUpdate to DialerDataManager.
 */
package com.meltavex.estate.android.more.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.core.SettingManager;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.dialerlisten.CallListenPermissionCheck;
import com.meltavex.estate.android.dialerlisten.CallListenPermissionHelper;
import com.meltavex.estate.android.dialerlisten.DialerDataManager;
import com.meltavex.estate.android.more.model.DefaultPhoneEnum;
import com.meltavex.estate.android.network.entity.DialerInfoEntity;
import com.meltavex.estate.android.people.lead.util.CallMsgInterfaceUtil;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.setting.CommonCenterDialog;
import com.meltavex.estate.android.text.TextTemplateActivity;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.utils.PhoneUtils;
import com.meltavex.estate.android.utils.UpdateUtil;
import com.meltavex.estate.android.utils.Variables;
import com.meltavex.estate.android.view.SlipButton;
import com.meltavex.estate.android.view.defaultphoneflag.DefaultPhoneFlagDialog;
import com.meltavex.estate.android.view.defaultphoneflag.DefaultPhoneFlagModule;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.uikit.common.util.log.LogUtil;
import com.meltavex.estate.utils.json.JsonValue;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles both view taps and the recording switch's change callbacks itself; bindClickListeners
 * routes them here.
 */
public class VirtualNumberFragment extends BaseFragment implements View.OnClickListener, SlipButton.OnChangedListener {

    private View rootView;
    private RelativeLayout virtualNumberLayout;
    private RelativeLayout companyNumberLayout;
    private RelativeLayout autoWelcomeLayout;
    private RelativeLayout textTemplateLayout;
    private RelativeLayout callRecordingLayout;
    private TextView virtualNumberText;
    private TextView companyNumberText;
    private SlipButton callRecordingSwitch;
    private TextView callRecordingPromptText;
    private SpannableString promptSpannable = null;
    private RelativeLayout defaultPhoneLayout;
    private TextView defaultPhoneText;
    private TextView tipsText;
    private TextView autoWelcomeStatusText;
    private LinearLayout noVirtualNumberTipsLayout;
    private TextView noVirtualNumberTipsText;
    private ImageView cellRefreshIcon;
    /**
     * Subscription to dialer-info updates, created in onEnterStarted and disposed in onDestroyView
     * so that no emission reaches handleDialerInfo once the views are gone.
     */
    private Disposable updateDisposable;
    /**
     * Result codes for handleDialerInfo: activatedCode picks the activated dialog and
     * deactivatedCode the deactivated one. Any other value, including the starting -1, shows no
     * dialog.
     */
    private int activatedCode = 1;
    private int deactivatedCode = 2;
    /**
     * Built once in initViews and reused. Its rows are replaced from buildDefaultPhoneFlags each
     * time it opens, and again whenever refreshViews runs while it is showing.
     */
    private DefaultPhoneFlagDialog defaultPhoneDialog;

    public static void start(Context context) {
        TerminalIAcitvity.launchPage(context, VirtualNumberFragment.class, null);
    }

    /**
     * Starts the background contact update and tells the user at once. Only the refresh-icon path
     * checks DialerDataManager.getIsRunning before getting here.
     */
    private void startContactsUpdate() {
        DialerDataManager.INSTANCE.start();
        Methods.showToast(R.string.update_contacts_beginning,false);
    }

    /**
     * Sends the chosen default-number id to the server behind a loading view. The user id is read
     * before the request, so the flag is saved for the user who made the change. On an error reply
     * the label and the stored flag stay as they were.
     */
    private void setDefaultPhoneType(final int phoneType) {
        showLoadingView();
        final long userId = ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId();
        ServiceProvider.setDefaultPhone(phoneType, new INetResponse() {
            @Override
            public void handleResult(INetRequest iNetRequest, final JsonValue jsonValue) {

                // Hidden for every reply, success or not, so the loading view does not stay up
                // after a failure.
                hideLoadingView();

                if (Methods.noError(jsonValue)) {

                    SettingManager.getInstance().setUserDefaultPhoneFlag(userId, phoneType);
                    // Going through runOnUiThreadIfAttached makes the label update run on the UI
                    // thread, and only while the fragment is still attached.
                    runOnUiThreadIfAttached(new Runnable() {
                        @Override
                        public void run() {
                            defaultPhoneText.setText(DefaultPhoneEnum.getEnumById(phoneType).getName());
                        }
                    });
                }
            }
        });
    }

    /**
     * Without Wi-Fi the update waits for the user to confirm in a dialog, and cancelling starts
     * nothing. With Wi-Fi it starts right away.
     */
    private void checkWifiAndUpdate() {

        if (!Methods.isWifiConnected(EstateApplication.getContext())) {
            CommonCenterDialog dialog = new CommonCenterDialog(getHostActivity());
            String content = getHostActivity().getResources().getString(R.string.update_contacts_no_wifi_description);
            dialog.setBody(content);
            dialog.setTitleVisible(true);
            dialog.setTitle(EstateApplication.getContext().getString(R.string.guide2_title));
            String rightOk = getHostActivity().getResources().getString(R.string.right_title_OK);
            dialog.setOkText(rightOk);
            String left = getHostActivity().getResources().getString(R.string.left_title_cancel);
            dialog.setCancelText(left);
            dialog.setOnOkClickListener(new CommonCenterDialog.IOnOKCLickListener() {
                @Override
                public void onOk() {
                    startContactsUpdate();
                }
            });
            dialog.show();

        } else {
            startContactsUpdate();
        }
    }

    /**
     * Asks for the overlay permission with request code 1, the same code onActivityResult maps
     * back to checkWifiAndUpdate. Both outcomes continue to the contact update, so it runs whether
     * or not the permission is granted. Being package-private, it is called directly by the nested
     * check classes.
     */
    final void requestCallListenPermission() {

        CallListenPermissionHelper.requestOverlayPermission(getHostActivity(), 1, new CallListenPermissionCheck() {
            @Override
            public void onPermissionDenied() {
                checkWifiAndUpdate();
            }

            @Override
            public void onPermissionGranted() {
                checkWifiAndUpdate();
            }
        });
    }

    /**
     * Builds the default-number rows in a fixed order: the personal virtual number if stored, then
     * the company number if stored, then the real cell number, which is always present. A row is
     * marked selected when its id equals the stored default flag. Example: with no virtual number
     * and a company number set, the result is two rows, company then real. With neither number
     * only the real row is left, and refreshViews treats that as nothing to choose.
     */
    private List<DefaultPhoneFlagModule> buildDefaultPhoneFlags() {

        String virtualNumberStr = SettingManager.getInstance().getVirtualNumberString();
        String companyNumberStr = SettingManager.getInstance().getCompanyNumber();
        int defaultPhoneId = SettingManager.getInstance().getDefaultPhoneFlag();

        List<DefaultPhoneFlagModule> dataList = new ArrayList<>();

        if (!TextUtils.isEmpty(virtualNumberStr)) {

            dataList.add(new DefaultPhoneFlagModule(
                    getHostActivity().getResources().getString(R.string.chime_personal_number),
                    DefaultPhoneEnum.VIRTUAL_NUMBER.getId(),
                    defaultPhoneId == DefaultPhoneEnum.VIRTUAL_NUMBER.getId()));

            if (!TextUtils.isEmpty(companyNumberStr))
                dataList.add(new DefaultPhoneFlagModule(
                        getHostActivity().getResources().getString(R.string.chime_company_number),
                        DefaultPhoneEnum.COMPANY_NUMBER.getId(),
                        defaultPhoneId == DefaultPhoneEnum.COMPANY_NUMBER.getId()));

        } else if (!TextUtils.isEmpty(companyNumberStr)) {

            dataList.add(new DefaultPhoneFlagModule(
                    getHostActivity().getResources().getString(R.string.chime_company_number),
                    DefaultPhoneEnum.COMPANY_NUMBER.getId(),
                    defaultPhoneId == DefaultPhoneEnum.COMPANY_NUMBER.getId()));
        }


        dataList.add(new DefaultPhoneFlagModule(
                getHostActivity().getResources().getString(R.string.your_cell_phone_number),
                DefaultPhoneEnum.REAL_NUMBER.getId(),
                defaultPhoneId == DefaultPhoneEnum.REAL_NUMBER.getId()));

        return dataList;
    }

    /**
     * Must run after initViews, since every view it touches is looked up there. All taps arrive in
     * onClick and switch changes arrive in onChanged.
     */
    private void bindClickListeners() {
        autoWelcomeLayout.setOnClickListener(this);
        textTemplateLayout.setOnClickListener(this);
        callRecordingSwitch.setOnChangedListener(this);
        callRecordingPromptText.setOnClickListener(this);
        defaultPhoneLayout.setOnClickListener(this);
        cellRefreshIcon.setOnClickListener(this);
    }

    private void initViews() {
        tipsText = (TextView) rootView.findViewById(R.id.tips_virtual_number);
        virtualNumberLayout = (RelativeLayout) rootView.findViewById(R.id.virtual_number_ly);
        companyNumberLayout = (RelativeLayout) rootView.findViewById(R.id.company_number_ly);
        autoWelcomeLayout  = (RelativeLayout) rootView.findViewById(R.id.auto_welcome_message_ly);
        textTemplateLayout = (RelativeLayout) rootView.findViewById(R.id.text_template_settings);
        callRecordingLayout = (RelativeLayout) rootView.findViewById(R.id.call_recording_settings);
        virtualNumberText = (TextView) rootView.findViewById(R.id.tv_virtual_number);
        companyNumberText = (TextView) rootView.findViewById(R.id.tv_company_number);
        callRecordingSwitch = (SlipButton) rootView.findViewById(R.id.slip_button_call_recording);
        callRecordingPromptText = (TextView) rootView.findViewById(R.id.call_recording_prompt_tv);
        defaultPhoneLayout = (RelativeLayout) rootView.findViewById(R.id.rl_default_phone_number);
        defaultPhoneText = (TextView) rootView.findViewById(R.id.tv_default_phone_number);
        autoWelcomeStatusText = (TextView) rootView.findViewById(R.id.tv_auto_welcome_text_status);
        noVirtualNumberTipsLayout = (LinearLayout) rootView.findViewById(R.id.ll_no_virtual_number_tips);
        noVirtualNumberTipsText = (TextView) rootView.findViewById(R.id.tv_no_virtual_number_tips);
        cellRefreshIcon = (ImageView) rootView.findViewById(R.id.contact_identification_cell_refresh);

        // Colors and underlines the characters from offset 66 up to 76 of the prompt string. The
        // string must be at least 76 characters long, or setSpan throws IndexOutOfBoundsException.
        // A tap anywhere on the text opens the recording-laws document through onClick.
        promptSpannable = new SpannableString(getHostResources().getString(R.string.call_recording_prompt_text_string));
        promptSpannable.setSpan(new ForegroundColorSpan(getHostResources().getColor(R.color.common_color_2492fc)),
                66, 76, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        promptSpannable.setSpan(new UnderlineSpan(), 66, 76, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        callRecordingPromptText.setText(promptSpannable);

        DefaultPhoneFlagDialog.Builder builder = new DefaultPhoneFlagDialog.Builder(getHostActivity());
        // Selections are handled by position in onDefaultPhoneSelected.
        builder.setOnItemClickListener(position -> onDefaultPhoneSelected(position));
        defaultPhoneDialog = builder.build();
    }

    /**
     * Maps a dialog position to a default number. Positions 1 (virtual) and 3 (company) go through
     * the terms page first. Position 2 switches to the real number directly, and only when it is
     * not already the default. Any other position is ignored.
     */
    private void onDefaultPhoneSelected(int position) {

        switch (position) {
            case 1:
                switchDefaultPhone(DefaultPhoneEnum.VIRTUAL_NUMBER);
                break;
            case 2:
                int defaultPhoneId = SettingManager.getInstance().getDefaultPhoneFlag();
                if (defaultPhoneId != DefaultPhoneEnum.REAL_NUMBER.getId()) {
                    setDefaultPhoneType(DefaultPhoneEnum.REAL_NUMBER.getId());
                }
                break;
            case 3:
                switchDefaultPhone(DefaultPhoneEnum.COMPANY_NUMBER);
                break;
        }
    }

    /**
     * Compares fresh dialer info with the numbers stored when the subscription began. If the
     * server reports no numbers but one was stored locally, the code becomes deactivatedCode. If
     * the server reports a personal or company number and none was stored, it becomes
     * activatedCode. Example: stored virtual and company numbers are both empty and the item has a
     * personal number, so the activated dialog shows. In every other case the code stays -1 and no
     * dialog shows. The screen is refreshed in every case.
     */
    private void handleDialerInfo(String virtualNumberStr, String companyNumberStr, DialerInfoEntity item) throws Exception {
        int code = -1;
        if (item.getPersonalNumber() == null) {

            if (item.getCompanyNumber() == null) {
                if (!TextUtils.isEmpty(virtualNumberStr) || !TextUtils.isEmpty(companyNumberStr)) {
                    code = deactivatedCode;
                }
            } else {

                if (TextUtils.isEmpty(virtualNumberStr) && TextUtils.isEmpty(companyNumberStr)) {
                    code = activatedCode;
                }
            }
        } else {

            if (TextUtils.isEmpty(virtualNumberStr) && TextUtils.isEmpty(companyNumberStr)) {
                code = activatedCode;
            }
        }
        if (code == activatedCode) {

            UpdateUtil.INSTANCE.initVirtualChangedDialog(getHostActivity(), (getHostResources().getString(R.string.dialer_activated)));
        } else if (code == deactivatedCode) {

            UpdateUtil.INSTANCE.initVirtualChangedDialog(getHostActivity(), getHostResources().getString(R.string.dialer_deactivated));
        }

        refreshViews();
    }

    /**
     * 点击更新图标的操作
     */
    private void onRefreshContactsClick() {
        // A running update is not restarted; the user only gets a toast.
        if (DialerDataManager.INSTANCE.getIsRunning()) {
            Methods.showToast(R.string.update_contacts_already_exist,false);
        } else {
            checkWifiAndUpdate();
        }

    }
    /**
     * Rows are rebuilt on each opening, so they match the numbers and the default stored at that
     * moment.
     */
    private void showDefaultPhoneDialog() {
        defaultPhoneDialog.setModules(buildDefaultPhoneFlags());
        defaultPhoneDialog.show();
    }

    /**
     * No terms page and no request when the choice is already the default. Otherwise the change is
     * sent only after the user accepts the terms; rejecting leaves everything unchanged.
     */
    private void switchDefaultPhone(final DefaultPhoneEnum phoneEnum) {

        int defaultPhoneId = SettingManager.getInstance().getDefaultPhoneFlag();
        if (defaultPhoneId == phoneEnum.getId()){
            return;
        }
        VirtualNumberTermsNexmo.startTermsForResult(getHostActivity(), true, new CallMsgInterfaceUtil.VirtualNumberTermsNexmoInterface() {
            @Override
            public void onTermsAccepted() {
                setDefaultPhoneType(phoneEnum.getId());
            }

            @Override
            public void onTermsRejected() {

            }
        });
    }

    /**
     * Puts the screen into one of three states from stored settings. With a number, the number
     * rows, setting rows and default number are shown. With status Processing and no number, only
     * a Processing placeholder shows in the virtual row. With no number at all, only the no-number
     * tips show, unless the current user hides them. The company-number hide setting and the
     * default label are applied afterwards, in all three states.
     */
    private void refreshViews() {

        String virtualNumberStr = SettingManager.getInstance().getVirtualNumberString();
        String companyNumberStr = SettingManager.getInstance().getCompanyNumber();

        // 是否有自己的虚拟号码或者公司号码
        if (!TextUtils.isEmpty(virtualNumberStr) || !TextUtils.isEmpty(companyNumberStr)) {
            tipsText.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(virtualNumberStr)) {
                virtualNumberLayout.setVisibility(View.VISIBLE);
                virtualNumberText.setText(PhoneUtils.formatPhoneNumber(virtualNumberStr));
            } else {
                virtualNumberLayout.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(companyNumberStr)) {
                companyNumberLayout.setVisibility(View.VISIBLE);
                companyNumberText.setText(PhoneUtils.formatPhoneNumber(companyNumberStr));
            } else {
                companyNumberLayout.setVisibility(View.GONE);
            }

            callRecordingSwitch.setStatus(SettingManager.getInstance().isCallRecordEnabled());
            autoWelcomeStatusText.setText(SettingManager.getInstance().isAutoWelcomeEnabled() ? "Enabled" : "Disabled");

            autoWelcomeLayout.setVisibility(View.VISIBLE);
            textTemplateLayout.setVisibility(View.VISIBLE);
            callRecordingLayout.setVisibility(View.VISIBLE);
            callRecordingPromptText.setVisibility(View.VISIBLE);
            noVirtualNumberTipsLayout.setVisibility(View.GONE);

            defaultPhoneLayout.setVisibility(View.VISIBLE);
        } else {

            // equals is called on the returned status, so getVirtualNumberStatus must not return
            // null on this path.
            if (SettingManager.getInstance().getVirtualNumberStatus().equals("Processing")){
                tipsText.setVisibility(View.VISIBLE);

                virtualNumberLayout.setVisibility(View.VISIBLE);
                virtualNumberText.setText("Processing");
                companyNumberLayout.setVisibility(View.GONE);

                autoWelcomeLayout.setVisibility(View.GONE);
                textTemplateLayout.setVisibility(View.GONE);
                callRecordingLayout.setVisibility(View.GONE);
                callRecordingPromptText.setVisibility(View.GONE);
                noVirtualNumberTipsLayout.setVisibility(View.GONE);

                defaultPhoneLayout.setVisibility(View.GONE);
            }else {
                tipsText.setVisibility(View.GONE);

                virtualNumberLayout.setVisibility(View.GONE);
                companyNumberLayout.setVisibility(View.GONE);

                autoWelcomeLayout.setVisibility(View.GONE);
                textTemplateLayout.setVisibility(View.GONE);
                callRecordingLayout.setVisibility(View.GONE);
                callRecordingPromptText.setVisibility(View.GONE);

                defaultPhoneLayout.setVisibility(View.GONE);

                if (ModuleProvider.getInstance().getUserRepo().getCurrentUser().shouldHideNoVirtualNumberTips()) {

                    noVirtualNumberTipsLayout.setVisibility(View.GONE);
                } else {
                    noVirtualNumberTipsLayout.setVisibility(View.VISIBLE);

                    if (Variables.exiting) {

                        // trail account
                        noVirtualNumberTipsText.setText(R.string.no_virtual_number_free_trail_account);
                    } else {

                        // A creator flag of 0 selects the creator tip; any other value selects the
                        // not-creator tip.
                        if (ModuleProvider.getInstance().getUserRepo().getCurrentUser().getCreatorFlag() == 0) {
                            noVirtualNumberTipsText.setText(R.string.no_virtual_number_tip_is_creator);
                        } else {
                            noVirtualNumberTipsText.setText(R.string.no_virtual_number_tip_not_creator);
                        }

                    }

                }
            }

        }

        // 设置是否用到公司号码
        if (SettingManager.getInstance().isCompanyNumberHidden()){
            // Applied last, so it overrides a company row made visible above.
            companyNumberLayout.setVisibility(View.GONE);
        }

        // 显示默认号码
        int defaultPhoneId = SettingManager.getInstance().getDefaultPhoneFlag();

        // CANCEL_SETUP is shown with the real number's name.
        if (defaultPhoneId == DefaultPhoneEnum.CANCEL_SETUP.getId()) {
            defaultPhoneText.setText(DefaultPhoneEnum.REAL_NUMBER.getName());
        } else {
            defaultPhoneText.setText(DefaultPhoneEnum.getEnumById(defaultPhoneId).getName());
        }

        // An open dialog is kept in step with the new numbers. With one row or fewer, only the
        // real number is left to choose, so the dialog closes.
        if (defaultPhoneDialog!= null && defaultPhoneDialog.isShowing()) {
            if (buildDefaultPhoneFlags().size() <= 1) {
                defaultPhoneDialog.dismiss();
            } else {
                defaultPhoneDialog.setModules(buildDefaultPhoneFlags());
            }
        }
    }


    /**
     * 绑定观察者
     */
    @Override
    public void onEnterStarted(){
        super.onEnterStarted();
        // The numbers are captured once here. Every later emission is compared with this snapshot
        // in handleDialerInfo, not with the latest stored values.
        final String virtualNumberStr = SettingManager.getInstance().getVirtualNumberString();
        final String companyNumberStr = SettingManager.getInstance().getCompanyNumber();
        // The stream is read on the io scheduler and delivered on the main thread, so
        // handleDialerInfo can touch views. Errors are only logged, and an error ends the
        // subscription.
        updateDisposable = ModuleProvider.getInstance().getUserRepo().observeDialerInfo().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(item-> handleDialerInfo(virtualNumberStr, companyNumberStr, item),
                        e -> LogUtil.d("VirtualNumberFragment", "onResume > updateDialerInfo() error: " + e.getMessage()));
    }

    /**
     * Sends the new recording flag only when it differs from the stored one. The switch shows the
     * new state while the request runs. A null or error reply puts the switch back to the old
     * state, and only a success updates the stored flag.
     */
    @Override
    public void onChanged(View v, final boolean checkState) {

        GaProvider.logFirebaseEvent("More_list", "More_phone_callrecording");

        if (checkState != SettingManager.getInstance().isCallRecordEnabled()) {

            ServiceProvider.setRecordFlag(checkState, new INetResponse() {
                @Override
                public void handleResult(INetRequest iNetRequest, final JsonValue jsonValue) {

                    if (jsonValue != null && Methods.noError(jsonValue)) {

                        SettingManager.getInstance().setCallRecordState(checkState);
                    } else {

                        runOnUiThreadIfAttached(new Runnable() {
                            @Override
                            public void run() {
                                callRecordingSwitch.setStatus(!checkState);
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            checkWifiAndUpdate();
        } else if (requestCode == 2){
            requestCallListenPermission();
        }
    }

    /**
     * Routes taps from the views registered in bindClickListeners; the recording switch reports
     * through onChanged instead.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.auto_welcome_message_ly:

                GaProvider.logFirebaseEvent("More_list", "More_phone_auto");

                AutoWelcomeMsgListFragment.start(getHostActivity());
                break;

            case R.id.call_recording_prompt_tv:

                PdfDocViewFragment.start(getHostActivity(), "https://static.example/crm/file/LAWS-ON-RECORDING-CONVERSATIONS-CHART.pdf", "LAWS ON RECORDING");
                break;

            case R.id.contact_identification_cell_refresh:
                onRefreshContactsClick();//点击更新图标的操作

                // Logged after the refresh attempt, whether that attempt started an update or only
                // showed the toast.
                GaProvider.logFirebaseEvent("More_list", "More_phone_update");
                break;
            case R.id.rl_default_phone_number:

                GaProvider.logFirebaseEvent("More_list", "More_phone_default");

                showDefaultPhoneDialog();
                break;
            case R.id.text_template_settings:
                GaProvider.logFirebaseEvent("More_list", "More_phone_textmessage");

                startActivity(new Intent(getHostActivity(), TextTemplateActivity.class));
                break;
        }
    }

    /**
     * Inflates and wires the views but fills none of them. Content first appears when the
     * dialer-info subscription emits and handleDialerInfo calls refreshViews.
     */
    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.more_virtual_number_fragment, null);
        showLoading((ViewGroup)rootView);
        setTitle(getHostResources().getString(R.string.more_phone));
        initViews();
        bindClickListeners();
        return rootView;
    }

    @Override
    public String getPageName() {
        return "More_phone";
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Null when onEnterStarted never ran.
        if (updateDisposable != null)
            updateDisposable.dispose();
    }

    /**
     * A permission callback whose grant goes back into requestCallListenPermission. Nothing passes
     * it yet: CallListenPermissionHelper has no request that takes it.
     */
    static class RetryOnGrantCheck extends CallListenPermissionCheck {


        /**
         * Must be set before the callback fires, because onPermissionGranted dereferences it.
         */
        VirtualNumberFragment fragment;

        @Override
        public void onPermissionGranted() {
            fragment.requestCallListenPermission();
        }
    }

    /**
     * A permission callback whose denial and grant both go back into requestCallListenPermission.
     * Nothing passes it yet, as for RetryOnGrantCheck.
     */
    static class RetryAlwaysCheck extends CallListenPermissionCheck {


        /**
         * Must be set before either callback fires; both handlers dereference it.
         */
        VirtualNumberFragment fragment;

        @Override
        public void onPermissionDenied() {
            fragment.requestCallListenPermission();

        }

        @Override
        public void onPermissionGranted() {
            fragment.requestCallListenPermission();
        }
    }
}

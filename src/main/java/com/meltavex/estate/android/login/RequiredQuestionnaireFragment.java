/*
 * Collects the required free-trial answers (full name, email, brokerage, team size, and a
 * ten-character phone for a third-party login) and registers the user. Arguments are read into
 * thirdInfo in onEnterCreated, and every isThirdPartyFlow check in view setup depends on that
 * value. One shared TextWatcher re-checks the form after each edit to enable the next button.
 * submit chooses the basic or third-party registration call, and both calls share one response
 * handler. On success, the returned account and phone are copied into thirdInfo and used to sign
 * in, and the flow then moves to the non-mandatory questionnaire.
 */
package com.meltavex.estate.android.login;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.network.APIErrorConsumer;
import com.meltavex.estate.android.network.APIException;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.EstateDialog;
import com.meltavex.estate.android.widget.img.recycling.view.AutoAttachRecyclingImageView;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RequiredQuestionnaireFragment extends FreeTrailGradientBgBaseFragment {

    /**
     * Opens this fragment in the terminal host activity with the given arguments; within this
     * class only start calls it, after packing the ThirdInfo bundle.
     */
    private static void launch(Context context, Bundle bundle) {
        TerminalIAcitvity.launchPage(context, RequiredQuestionnaireFragment.class, bundle);
    }

    /**
     * Signs in with the email and phone returned by registration; the same phone is stored as
     * thirdInfo.password by the caller. Work runs on the io scheduler and results arrive on the
     * main thread. doFinally hides the loading view on both success and error.
     */
    private void register(String email, String phone) {
        showLoadingView();
        ModuleProvider.getInstance().getLoginRepo().signIn(email, phone)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(this::hideLoadingView)
                .subscribe(() -> {
                    navigateToNonMandatory();
                }, new APIErrorConsumer() {
                    @Override
                    protected void handleError(APIException exception) {
                        // Sign-in failures only show the exception message as a toast, and the
                        // filled form stays on screen.
                        Methods.showToast(exception.getMsg(), true);
                    }
                }
                );
    }


    /**
     * Set from the arguments. When it is null or not a third-party login, the basic flow is used.
     * It also carries registration results on to the next page.
     */
    private ThirdInfo thirdInfo;

    private AutoAttachRecyclingImageView backView;
    private TextView rightView;
    private TextView nextButton;

    private TextView titleView;

    private EditTextWithCustomError emailEdit;
    private EditText nameEdit, brokerageEdit, phoneEdit;
    private TextView teamSizeText;

    /**
     * Picker labels resolved from the application context when the fragment is constructed; the
     * chosen label string itself is what gets sent as userNum.
     */
    private String[] teamSizeOptions = new String[]{
            EstateApplication.getContext().getString(R.string.free_trail_teamsize_individual),
            EstateApplication.getContext().getString(R.string.free_trail_teamsize_team),
            EstateApplication.getContext().getString(R.string.free_trail_teamsize_brokerage)
    };

    /**
     * Built lazily on the first tap and reused after that, so its pre-checked item is computed
     * only at first open.
     */
    private EstateDialog teamSizeDialog;
    private EstateDialog.Builder teamSizeDialogBuilder;

    /**
     * Shared by every watched field; only onTextChanged does anything, re-running validation on
     * each change, including programmatic setText calls.
     */
    private TextWatcher formTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateNextButton();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Not trimmed, unlike name and email, so text made only of spaces counts as filled here.
     */
    private boolean hasBrokerage() {
        return !TextUtils.isEmpty(brokerageEdit.getText().toString());
    }

    private boolean hasEmail() {
        return !TextUtils.isEmpty(emailEdit.getText().toString().trim());
    }

    private boolean hasName() {
        return !TextUtils.isEmpty(nameEdit.getText().toString().trim());
    }

    /**
     * Requires exactly ten characters after trimming; e.g. nine digits keeps next disabled. The
     * phone filter set in initViews also caps input at ten.
     */
    private boolean isPhoneValid() {
        String phone = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone))
            return false;
        return phone.length() == 10;
    }

    private boolean hasTeamSize() {
        return !TextUtils.isEmpty(teamSizeText.getText().toString().trim());
    }

    /**
     * Extra answers go into this JSON object, which both submit paths serialize with toJsonString
     * into a single request argument.
     */
    private JsonObject buildRequestBody(String brokerage, String teamSize) {
        JsonObject body = new JsonObject();
        body.put("affiliateBrokerage", brokerage);
        body.put("userNum", teamSize);
        return body;
    }

    /**
     * Next is enabled only when name, email, brokerage and team size are all non-empty, and in the
     * third-party flow the phone must also be valid. The null checks guard calls that arrive
     * before nextButton is bound in initViews.
     */
    private void updateNextButton() {
        boolean valid = hasName() && hasEmail() && hasBrokerage() && hasTeamSize();
        if (isThirdPartyFlow()) {
            valid = valid && isPhoneValid();
        }

        if (valid) {
            if (nextButton != null) nextButton.setEnabled(true);
        } else {
            if (nextButton != null) nextButton.setEnabled(false);
        }
    }

    /**
     * Without a bundle, thirdInfo stays null, which selects the basic flow everywhere.
     */
    private void readArguments() {
        if (arguments != null) {
            thirdInfo = arguments.getParcelable("third_info");
        }
    }

    /**
     * Hides the phone outside the third-party flow. Inside it, prefills name as first and last
     * joined by a space, and fills in the email. These setText calls pass through the watcher, so
     * validation runs at once.
     */
    private void fillForm() {
        if (!isThirdPartyFlow()) {
            phoneEdit.setVisibility(View.GONE);
        } else {
            phoneEdit.setVisibility(View.VISIBLE);
            if (thirdInfo != null) {
                this.nameEdit.setText(thirdInfo.firstName + " " + thirdInfo.lastName);
                this.emailEdit.setText(thirdInfo.email);
            }
        }
    }

    private void bindClickListeners() {
        this.nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        this.teamSizeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTeamSizeDialog();
            }
        });
    }

    /**
     * The back arrow finishes the host activity. The title's two step numbers are 1 and 2 for a
     * third-party login and 2 and 3 otherwise, substituted into the same format string.
     */
    private void initToolbar() {
        backView = rootLayout.findViewById(R.id.mLeftView);
        rightView = rootLayout.findViewById(R.id.mRightView);
        backView.setImageResource(R.drawable.free_trail_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getHostActivity().finish();
            }
        });
        backView.setVisibility(View.VISIBLE);
        rightView.setVisibility(View.GONE);

        titleView = rootLayout.findViewById(R.id.free_trail_title);
        if (isThirdPartyFlow()) {
            titleView.setText(String.format(EstateApplication.getContext().getString(R.string.free_trail_start_title), "1", "2"));
        } else {
            titleView.setText(String.format(EstateApplication.getContext().getString(R.string.free_trail_start_title), "2", "3"));
        }
    }

    /**
     * Length caps are name 30, email 60 and brokerage 100. Email and phone also get
     * EmptyInputFilter ahead of the length cap.
     */
    private void initViews() {
        nameEdit = rootLayout.findViewById(R.id.free_trial_fuuname_et);
        nameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
        nameEdit.addTextChangedListener(formTextWatcher);

        emailEdit = rootLayout.findViewById(R.id.free_trial_email_et);
        emailEdit.setFilters(new InputFilter[]{new EmptyInputFilter(), new InputFilter.LengthFilter(60)});
        emailEdit.addTextChangedListener(formTextWatcher);

        brokerageEdit = rootLayout.findViewById(R.id.free_trial_brokerage_et);
        brokerageEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        brokerageEdit.addTextChangedListener(formTextWatcher);

        teamSizeText = rootLayout.findViewById(R.id.free_trial_teamsize_et);
        // In this class team size is set only through the picker dialog, and that setText still
        // fires the watcher.
        teamSizeText.addTextChangedListener(formTextWatcher);

        phoneEdit = rootLayout.findViewById(R.id.free_trial_phone_et);

        nextButton = rootLayout.findViewById(R.id.free_trial_next_btn);

        // The phone is watched only in the third-party flow, matching updateNextButton, which
        // checks it only there.
        if (isThirdPartyFlow()) {
            phoneEdit.setFilters(new InputFilter[]{new EmptyInputFilter(), new InputFilter.LengthFilter(10)});
            phoneEdit.addTextChangedListener(formTextWatcher);
        }

    }


    /**
     * True only when thirdInfo exists and reports a third-party login.
     */
    private boolean isThirdPartyFlow() {
        if (thirdInfo == null) return false;
        return thirdInfo.isThirdLogin();
    }

    /**
     * Splits at the first space: "Ann Lee Cruz" gives ["Ann", "Lee Cruz"], and "Ann" gives ["Ann",
     * null]. Empty input returns null, which makes both submit paths stop without sending a
     * request.
     */
    private String[] splitName(String name) {
        if (TextUtils.isEmpty(name)) return null;

        String[] names = new String[2];

        if (!name.contains(" ")) {
            names[0] = name;
            return names;
        }

        int indexOfBlank = name.indexOf(" ");
        if (indexOfBlank >= 0 && indexOfBlank <= name.length() - 1) {
            names[0] = name.substring(0, indexOfBlank);
        }

        // Leaves the last name null when the space is the final character, e.g. "Ann " gives
        // ["Ann", null].
        if (indexOfBlank + 1 <= name.length() - 1 && indexOfBlank >= 0) {
            names[1] = name.substring(indexOfBlank + 1);
        }

        return names;
    }

    /**
     * Overwrites thirdInfo's names with the signed-in user's first and last names, so the next
     * page receives the server values rather than the typed ones.
     */
    private void navigateToNonMandatory() throws Exception {
        if (thirdInfo != null) {
            thirdInfo.firstName = ModuleProvider.getInstance().getUserRepo().getCurrentUser().getFirstName();
            thirdInfo.lastName = ModuleProvider.getInstance().getUserRepo().getCurrentUser().getLastName();
        }
        NonMandatoryQuestionnaireFragment.start(getHostActivity(), thirdInfo);
    }

    /**
     * Values are read and trimmed once. Phone stays null outside the third-party flow, where
     * submitBasic uses thirdInfo.phoneNum instead.
     */
    private void submit() {
        String fullName = nameEdit.getText().toString().trim();
        String email = emailEdit.getText().toString().trim();
        String phone = !isThirdPartyFlow() ? null : phoneEdit.getText().toString().trim();
        String brokerage = brokerageEdit.getText().toString().trim();
        String teamSize = teamSizeText.getText().toString().trim();

        INetResponse response = new INetResponse() {
            @Override
            public void handleResult(INetRequest request, JsonValue response) {
                // The two codes passed here are the same ones the failure branch below turns into
                // an inline email error.
                if (Methods.checkResponseCodes(response, true, new int[]{5500004, 300001})) {
                    //注册成功
                    EstateApplication.getInstance().getFacebookEventsLogger().logEvent("FT_Register");

                    // Reads data.user.phoneNumber and data.user.account. Sign-in proceeds only
                    // when both are non-empty; otherwise the spinner is hidden and the user stays
                    // on this page.
                    JsonObject data = (JsonObject) response;
                    JsonObject dataJsonObj = data.getJsonObject("data");
                    JsonObject userJsonObj = dataJsonObj.getJsonObject("user");
                    String phoneNumber = userJsonObj.getString("phoneNumber");
                    String emailJson = userJsonObj.getString("account");
                    if (!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(emailJson)) {
                        thirdInfo.email = emailJson;
                        thirdInfo.phoneNum = phoneNumber;
                        // The phone number also serves as the stored password, matching the second
                        // argument given to register.
                        thirdInfo.password = phoneNumber;
                        RequiredQuestionnaireFragment.this.register(emailJson, phoneNumber);
                    } else if (isLoadingVisible() && isLoadingViewAttached()) {
                        hideLoadingView();
                    }
                } else {
                    // The spinner is hidden first, so it is cleared on this branch whatever the
                    // response contains.
                    if (isLoadingVisible() && isLoadingViewAttached()) {
                        hideLoadingView();
                    }
                    JsonObject o = (JsonObject) response;
                    if (o.containsKey("status")) {
                        JsonObject status = o.getJsonObject("status");
                        if (status.containsKey("code")) {
                            int code = (int) status.getNum("code");
                            final String msg = status.getString("msg");
                            // Only these two codes put the server message on the email field;
                            // other codes get no inline error from this handler.
                            if (code == 5500004 || code == 300001) {
                                // Posted through runOnUiThreadIfAttached instead of calling
                                // setError directly from the network callback.
                                runOnUiThreadIfAttached(new Runnable() {
                                    @Override
                                    public void run() {
                                        emailEdit.setError(msg);
                                    }
                                });

                            }
                        }

                    }

                }
            }
        };

        if (isThirdPartyFlow()) {
            submitThirdParty(fullName, email, phone, brokerage, teamSize, response);
        } else {
            submitBasic(fullName, email, brokerage, teamSize, response);
        }
    }

    /**
     * The basic flow still requires thirdInfo, because its phone comes from thirdInfo.phoneNum.
     * Without thirdInfo, or without a usable name, it returns silently and shows no spinner.
     */
    private void submitBasic(
            String fullName,
            String email,
            String brokerage,
            String teamSize,
            INetResponse response) {
        if (this.thirdInfo == null) return;

        String[] names = splitName(fullName);
        if (names == null) return;

        final JsonObject body = buildRequestBody(brokerage, teamSize);
        // Shows the spinner only when attached and not already visible, so it is never shown
        // twice.
        if (isLoadingViewAttached() && !isLoadingVisible()) {
            showLoadingView();
        }

        ServiceProvider.registerFreeTrial(email, thirdInfo.phoneNum, names[0], names[1],
                body.toJsonString(),
                response);
    }

    /**
     * On first open, pre-checks the option whose label equals the current text, or -1 when nothing
     * matches, e.g. empty text before any choice.
     */
    private void showTeamSizeDialog() {
        if (this.teamSizeDialog == null) {
            this.teamSizeDialogBuilder = new EstateDialog.Builder(getHostActivity());
            int curIndex = -1;
            for (int i = 0; i < this.teamSizeOptions.length; i++) {
                if (this.teamSizeText.getText().toString().equals(teamSizeOptions[i])) {
                    curIndex = i;
                    break;
                }
            }
            this.teamSizeDialogBuilder.setCheckedItems(1, new int[]{curIndex});
            this.teamSizeDialog = this.teamSizeDialogBuilder.setItems(this.teamSizeOptions, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position is range-checked against the options before indexing.
                    if (position >= 0 && position < teamSizeOptions.length) {
                        teamSizeText.setText(teamSizeOptions[position]);
                    }
                }
            }).create();

            this.teamSizeDialog.show();
        } else {
            this.teamSizeDialog.show();
        }
    }

    /**
     * Same guards as submitBasic, but it sends the typed phone plus the third-party type, user id
     * and token taken from thirdInfo.
     */
    private void submitThirdParty(
            String fullName,
            String email,
            String phoneNumber,
            String brokerage,
            String teamSize,
            INetResponse response) {
        if (this.thirdInfo == null) return;

        String[] names = splitName(fullName);
        if (names == null) return;

        final JsonObject body = buildRequestBody(brokerage, teamSize);
        if (isLoadingViewAttached() && !isLoadingVisible()) {
            showLoadingView();
        }
        ServiceProvider.registerFreeTrialWithThird(email, phoneNumber, names[0], names[1],
                body.toJsonString(),
                thirdInfo.getThirdType(),
                thirdInfo.userId, thirdInfo.token,
                response);
    }

    @Override
    public boolean isBackDisabled() {
        return true;
    }

    @Override
    public void onEnterStarted() {
        super.onEnterStarted();
        onPostStart();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_required_questionnaire_layout;
    }

    /**
     * Views are bound first, then listeners, then fillForm last, so its prefilled text goes
     * through the already attached watcher and can enable next straight away.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initToolbar();
        initViews();
        bindClickListeners();
        fillForm();
        showLoading(rootLayout);
    }

    /**
     * thirdInfo has to be set here before view setup, since initToolbar, initViews and fillForm
     * all branch on it.
     */
    @Override
    public void onEnterCreated(Bundle bundle) {
        super.onEnterCreated(bundle);
        readArguments();
    }

    private void onPostStart() {

    }

    /**
     * Back clears any email error, finishes the host activity and consumes the key.
     */
    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (emailEdit != null) {
                emailEdit.setError(null);
            }
            getHostActivity().finish();
            return true;
        }
        return super.onKeyEvent(keyCode, event);
    }


    /**
     * Hides the soft keyboard each time the page becomes visible.
     */
    @Override
    public void onEnterVisible() {
        super.onEnterVisible();
        Methods.hideSoftInput(nameEdit);
    }

    /**
     * The key "third_info" must match the one readArguments uses.
     */
    public static void start(Context context, ThirdInfo info) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("third_info", info);
        launch(context, bundle);
    }
}

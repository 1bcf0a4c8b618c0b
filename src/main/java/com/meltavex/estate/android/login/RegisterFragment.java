/*
 * A sign-up form fragment collects first and last name, email, phone, role, market city and state,
 * and zip code. When Next is pressed it validates the fields, submits the collected bean through
 * ServiceProvider.submitBasicCollect, opens RegisterSubmitFragment with that bean and closes its
 * own host activity. The city and state come back from a separate picker screen through
 * onActivityResult with request code 1. The role comes from a single-choice dialog. The inner
 * PhoneNumberTextWatcher formats the phone field as 123-456-7890 while the user types, and
 * validateForm relies on that shape and strips the hyphens before storing. collectBean is shared
 * state: validateForm writes the form into it, the network callback adds the lead id, and a result
 * code of 4 can replace it entirely.
 */
package com.meltavex.estate.android.login;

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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.people.lead.detail.SelectCitiesFragment;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.utils.SharedPrefHelper;
import com.meltavex.estate.android.view.EstateDialog;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

public class RegisterFragment extends BaseFragment implements View.OnClickListener {
    private View contentView;

    private TextInputEditText firstNameField;

    private TextInputLayout firstNameLayout;

    private TextInputEditText lastNameField;

    private TextInputLayout lastNameLayout;

    private TextInputEditText emailField;

    private TextInputLayout emailLayout;

    private TextInputEditText phoneField;

    private TextInputLayout phoneLayout;

    private TextInputEditText describesField;

    private TextInputLayout describesLayout;

    private TextInputEditText cityStateField;

    private TextInputLayout cityStateLayout;

    private TextInputEditText zipField;

    private TextInputLayout zipLayout;

    private TextView nextButton;

    private ImageView leftView;

    private TextView rightView;


    private EstateDialog describesDialog;

    private EstateDialog.Builder describesDialogBuilder;


    /**
     * The bean is filled field by field in validateForm on every Next press. The submit callback
     * sets leadId from the server response. onActivityResult swaps in a deserialized bean when the
     * result code is 4.
     */
    private BasicCollectBean collectBean = new BasicCollectBean();


    /**
     * This value and marketState are set only from the city picker result and stay null until one
     * arrives; validateForm copies them into the bean as they are.
     */
    private String marketCity;

    private String marketState;

    /**
     * The labels are resolved from the application context when the fragment is constructed. Their
     * order matters, because the describes dialog uses the array index both for the pre-checked
     * item and to map a click back to a label.
     */
    private String[] describesOptions = {
            EstateApplication.getContext().getString(R.string.sign_up_describles_solo_agent),
            EstateApplication.getContext().getString(R.string.sign_up_describles_team_member),
            EstateApplication.getContext().getString(R.string.sign_up_describles_team_leader),
            EstateApplication.getContext().getString(R.string.sign_up_describles_broker)
    };


    /**
     * Every field is checked without stopping at the first failure, so all errors show at once,
     * and each field's text is copied into collectBean even when it is invalid. flag records
     * whether any error was found, so the method returns true only when all fields pass.
     */
    private boolean validateForm() {
        boolean flag = false;
        // The literal string only serves as a non-empty marker; the message actually shown comes
        // from string resources.
        String text = TextUtils.isEmpty(firstNameField.getText().toString()) ? "fill out this field" : null;
        if (!TextUtils.isEmpty(text)) {
            firstNameLayout.setError(getHostActivity().getString(R.string.sign_up_fill_out_this_field));
            flag = true;

        }
        collectBean.firstName = firstNameField.getText().toString();

        text = TextUtils.isEmpty(lastNameField.getText().toString()) ? "fill out this field" : null;
        if (!TextUtils.isEmpty(text)) {
            lastNameLayout.setError(getHostActivity().getString(R.string.sign_up_fill_out_this_field));
            flag = true;
        }
        collectBean.lastName = lastNameField.getText().toString();

        text = emailField.getText().toString();
        if (TextUtils.isEmpty(text)) {
            emailLayout.setError(getHostActivity().getString(R.string.sign_up_fill_out_this_field));
            flag = true;
        } else {
            if (!Methods.isValidEmail(text)) {
                emailLayout.setError(getHostActivity().getString(R.string.sign_up_vaild_email));
                flag = true;
            }
        }
        collectBean.email = emailField.getText().toString();

        text = phoneField.getText().toString();
        if (TextUtils.isEmpty(text)) {
            phoneLayout.setError(getHostActivity().getString(R.string.sign_up_fill_out_this_field));
            flag = true;
        } else if (text.length() != 12 || !text.contains("-")) {
            phoneLayout.setError(getHostActivity().getString(R.string.sign_up_valid_phone));
            flag = true;
        }

        // The stored phone has its hyphens removed, so "123-456-7890" becomes "1234567890". This
        // happens even when validation failed.
        collectBean.phone = text.replace("-","");

        text = TextUtils.isEmpty(describesField.getText().toString()) ? "fill out this field" : null;
        if (!TextUtils.isEmpty(text)) {
            describesLayout.setError(getHostActivity().getString(R.string.sign_up_fill_out_this_field));
            flag = true;
        }
        collectBean.questionnaire.descri = describesField.getText().toString();


        // The city/state field uses its own "answer the question" message instead of the fill-out
        // message.
        if (TextUtils.isEmpty(cityStateField.getText().toString())) {
            cityStateLayout.setError(getHostActivity().getString(R.string.sign_up_answer_the_question));
            flag = true;
        }

        collectBean.questionnaire.marketCity = this.marketCity;
        collectBean.questionnaire.marketState = this.marketState;

        text = TextUtils.isEmpty(zipField.getText().toString()) ? "fill out this field" : null;
        if (!TextUtils.isEmpty(text)) {
            zipLayout.setError(getHostActivity().getString(R.string.sign_up_fill_out_this_field));
            flag = true;
        }
        collectBean.questionnaire.zipCode = zipField.getText().toString();
        return !flag;
    }


    /**
     * The left button is made INVISIBLE, so it is hidden but keeps its layout space. The right
     * button is relabelled as log in. Both close the host activity, and only the right one also
     * records a tracking event.
     */
    private void setupHeaderButtons(View view) {
        leftView = view.findViewById(R.id.left_view);
        rightView = view.findViewById(R.id.right_view);

        leftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getHostActivity().finish();
            }
        });

        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getHostActivity().finish();
                GaProvider.trackEvent("Sign Up", "Login");
            }
        });

        leftView.setVisibility(View.INVISIBLE);
        rightView.setVisibility(View.VISIBLE);
        rightView.setText(getHostResources().getString(R.string.sign_up_log_in));
    }


    /**
     * Each input gets clearErrorOnTextChange, so an error set by validateForm disappears as soon
     * as the user edits that field. The phone field gets the formatting watcher first. The
     * describes and city/state fields and the Next button route clicks to onClick.
     */
    private void bindFormFields(View view) {
        firstNameField = view.findViewById(R.id.et_first_name);
        firstNameLayout = view.findViewById(R.id.ll_first_name);
        clearErrorOnTextChange(firstNameField, firstNameLayout);

        lastNameField = view.findViewById(R.id.et_last_name);
        lastNameLayout = view.findViewById(R.id.ll_last_name);
        clearErrorOnTextChange(lastNameField, lastNameLayout);

        emailField = view.findViewById(R.id.et_work_email);
        emailLayout = view.findViewById(R.id.ll_work_email);
        clearErrorOnTextChange(emailField, emailLayout);

        phoneField = view.findViewById(R.id.et_phone_number);
        phoneField.addTextChangedListener(new PhoneNumberTextWatcher(phoneField));
        phoneLayout = view.findViewById(R.id.ll_phone_number);
        clearErrorOnTextChange(phoneField, phoneLayout);

        describesField = view.findViewById(R.id.tv_what_best_describes_you);
        describesLayout = view.findViewById(R.id.ll_what_best_describes_you);
        clearErrorOnTextChange(describesField, describesLayout);
        describesField.setOnClickListener(this);

        cityStateField = view.findViewById(R.id.tv_city_state);
        cityStateLayout = view.findViewById(R.id.ll_city_state);
        clearErrorOnTextChange(cityStateField, cityStateLayout);
        cityStateField.setOnClickListener(this);

        zipField = view.findViewById(R.id.et_zip_code);
        zipLayout = view.findViewById(R.id.ll_zip_code);
        clearErrorOnTextChange(zipField, zipLayout);

        nextButton = view.findViewById(R.id.tv_next_btn);
        nextButton.setOnClickListener(this);

        TextView tv_tip = view.findViewById(R.id.tv_tip);
        tv_tip.setText("After clicking \"Next\" a sales rep will reach out to help complete your signup.");
    }

    /**
     * The dialog is built lazily on the first call only. The pre-checked index is therefore
     * computed from the field's text at that moment, -1 when nothing matches, and later calls just
     * re-show the same dialog without recomputing it.
     */
    private void showDescribesDialog() {
        if (describesDialog == null) {
            describesDialogBuilder = new EstateDialog.Builder(getHostActivity());
            int selCheckedPos = -1;
            for (int i = 0; i < describesOptions.length; i++) {
                if (describesField.getText().toString().equals(describesOptions[i])) {
                    selCheckedPos = i;
                    break;
                }
            }
            describesDialogBuilder.setCheckedItems(1, new int[]{selCheckedPos});
            describesDialog = describesDialogBuilder.setItems(describesOptions, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Guards the array access so a position outside the option list leaves the
                    // field unchanged.
                    if (position >= 0 && position < describesOptions.length) {
                        describesField.setText(describesOptions[position]);
                    }
                }
            }).create();
            describesDialog.show();
        } else {
            describesDialog.show();
        }
    }


    /**
     * logs the sign up events with firebase analytics and facebook
     */
    private void logSignUpEvents() {

        //Call firebase
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getHostActivity());
        // Both analytics calls use "Registered" as the method value; the Firebase event is skipped
        // when no instance is returned.
        if (mFirebaseAnalytics != null) {
            String method = "Registered";
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Event.SIGN_UP, method);
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, bundle);
        }

        //facebook sign up event
        AppEventsLogger logger = AppEventsLogger.newLogger(getHostActivity());
        Bundle params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, "Registered");
        logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, params);
    }

    /**
     * After any edit, setErrorEnabled(false) hides the layout's error. The next setError call from
     * validateForm shows it again.
     */
    private void clearErrorOnTextChange(final TextInputEditText et, final TextInputLayout layout) {
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                layout.setErrorEnabled(false);
            }
        });
    }

    /**
     * Opens this fragment inside TerminalIAcitvity with an empty argument Bundle.
     */
    public static void start(Context context) {
        TerminalIAcitvity.launchPage(context, RegisterFragment.class, new Bundle());
    }

    /**
     * Request code 1 matches the SelectCitiesFragment.start call in onClick. Result codes 3 and 4
     * are checked whatever the request code was: 3 closes the host activity, and 4 replaces
     * collectBean.
     */
    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            switch (reqCode) {
                case 1:
                    this.marketCity = data.getStringExtra("city");
                    this.marketState = data.getStringExtra("state");
                    // The field shows city and state joined by a comma with no space, for example
                    // "Austin" and "TX" become "Austin,TX".
                    cityStateField.setText(marketCity + "," + marketState);
                    break;
            }
        } else if (resultCode == 3) {
            getHostActivity().finish();

        } else if (resultCode == 4) {
            // Fields that validateForm never writes, such as leadId, survive in the replacement
            // bean when Next is pressed again.
            collectBean = (BasicCollectBean) data.getSerializableExtra("basicCollectBean");

        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The loading view is shown only if it is not already visible, then the bean is submitted
        // asynchronously.
        if (id == R.id.tv_next_btn) {
            if (validateForm()) {
                if (!isLoadingVisible()) {
                    showLoadingView();
                }

                ServiceProvider.submitBasicCollect(collectBean, new INetResponse() {
                    @Override
                    protected void handleResult(INetRequest iNetRequest, JsonValue jsonValue) {
                        // Loading is hidden before the error check, so on a failed response the
                        // user simply stays on the form.
                        hideLoadingView();
                        if (Methods.noError(jsonValue)) {
                            JsonObject jsonObject = (JsonObject) jsonValue;
                            if (jsonObject != null) {
                                JsonObject data = jsonObject.getJsonObject("data");
                                if (data != null) {
                                    // The lead id is read as a number from the
                                    // "lucrativProspectId" key of the response's data object and
                                    // travels on to the next screen inside the bean.
                                    collectBean.leadId = data.getNum("lucrativProspectId");
                                }
                            }
                            // The next screen is started with the bean before this page's host
                            // activity is finished.
                            RegisterSubmitFragment.startFragment(getHostActivity(), collectBean);
                            logSignUpEvents();

                            GaProvider.trackEventWithLabel("Signup page1", "Next", SharedPrefHelper.getString("utm_source"));
                            getHostActivity().finish();
                        }
                    }
                });
            }
        } else if (id == R.id.tv_city_state) {
            // The request code 1 passed here is the one onActivityResult matches to read back city
            // and state.
            SelectCitiesFragment.start(getHostActivity(), 1);
        } else if (id == R.id.tv_what_best_describes_you) {
            showDescribesDialog();
        }
    }

    @Override
    public void onEnterCreated(Bundle savedInstanceState) {
        // The window is set so the keyboard stays hidden on entry and the window pans rather than
        // resizes when it opens.
        showTitleBar = false;
        super.onEnterCreated(savedInstanceState);
        getHostActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {

        // The layout is inflated without a parent; showLoading receives the root before the header
        // and fields are wired.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_register_layout, null);
        showLoading(rootView);
        contentView = rootView;
        setupHeaderButtons(contentView);
        bindFormFields(contentView);
        return contentView;
    }


    @Override
    public String getPageName() {
        return "Sign Up";
    }

    /**
     * The watcher formats the phone field toward 123-456-7890 by rewriting the text through
     * formatPhoneText.
     */
    public class PhoneNumberTextWatcher implements TextWatcher {

        /**
         * lastLength holds the field length after the previous pass; a new length less than or
         * equal to it is treated as a deletion.
         */
        int lastLength = 0;
        boolean deleting = false;

        TextInputEditText phoneField;
        private boolean ignoreChanges = false;

        public PhoneNumberTextWatcher(TextInputEditText phone) {
            phoneField = phone;
        }

        /**
         * Rewriting the text always moves the caret to the end, even when the edit was made in the
         * middle.
         */
        private void formatPhoneText(StringBuffer ss) {
            phoneField.setText(ss.toString());
            phoneField.setSelection(ss.length());
            ignoreChanges = true;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (ignoreChanges) {
                return;
            }
            StringBuffer sb = new StringBuffer(s);


            deleting = s.length() <= lastLength;
            if (!deleting) {
                // When typing reaches length 4 or 8, a hyphen is inserted before the last
                // character. "1234" becomes "123-4", and "123-4567" becomes "123-456-7".
                if (s.length() == 4 || s.length() == 8) {
                    if (s.length() == 4) {
                        sb.insert(3, "-");
                    } else {
                        sb.insert(7, "-");
                    }
                    formatPhoneText(sb);
                } else if (s.length() > 10 && TextUtils.isDigitsOnly(s.toString())) {
                    sb = sb.delete(10, sb.length());

                    sb.insert(3, "-");
                    sb.insert(7, "-");
                    formatPhoneText(sb);
                } else if (s.length() > 6 && TextUtils.isDigitsOnly(s.toString())) {
                    sb.insert(3, "-");
                    sb.insert(7, "-");
                    formatPhoneText(sb);
                } else if (s.length() > 3 && TextUtils.isDigitsOnly(s.toString())) {
                    sb.insert(3, "-");
                    formatPhoneText(sb);
                }
            }

            if (deleting) {
                // Deleting the digit after a hyphen leaves a dangling hyphen, which is removed
                // too. "123-456-7" shortened to "123-456-" becomes "123-456".
                if ((s.length() == 4 || s.length() == 8) && sb.charAt(sb.length() - 1) == '-') {
                    sb.deleteCharAt(sb.length() - 1);

                    formatPhoneText(sb);
                }
            }

            // The formatted length is recorded, not the raw input length, so the next comparison
            // is against what the field now shows.
            lastLength = sb.length();

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Resets the flag set by formatPhoneText once the edit cycle completes.
            ignoreChanges = false;
        }
    }
}

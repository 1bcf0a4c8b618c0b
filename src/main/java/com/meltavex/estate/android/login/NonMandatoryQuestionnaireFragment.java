/*
 * Shows an optional questionnaire screen during free-trial signup. The user picks a description
 * and years in business from dialogs, chooses a market city on another screen and types a
 * production volume, then either submits or skips to the desktop. onViewCreated reads the
 * ThirdInfo argument, sets up the top bar, finds the fields and wires their listeners. One
 * TextWatcher shared by all four fields keeps the next button enabled while any of them is filled.
 * Submitting sends the four trimmed values as JSON and opens NewDesktopActivity only on a response
 * without error; the top-right button opens it directly, carrying the same ThirdInfo.
 */
package com.meltavex.estate.android.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.desktop.NewDesktopActivity;
import com.meltavex.estate.android.people.lead.detail.SelectCitiesFragment;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.EstateDialog;
import com.meltavex.estate.android.widget.img.recycling.view.AutoAttachRecyclingImageView;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

/**
 * 免费试用‑填写问卷
 */
public class NonMandatoryQuestionnaireFragment extends FreeTrailGradientBgBaseFragment {

    /**
     * Parcelable passed in by start under "m_third_info". It stays null when there are no
     * arguments; then isShortTrail returns false and the desktop intent carries null.
     */
    private ThirdInfo thirdInfo;
    private AutoAttachRecyclingImageView backButton;
    private TextView rightButton;
    private TextView titleView;
    private TextView describlesText;
    /**
     * Each dialog and its builder are created on the first open and reused afterwards, so the
     * option list and item listener are built once per fragment instance.
     */
    private EstateDialog describlesDialog;
    private EstateDialog.Builder describlesDialogBuilder;
    private TextView yearsText;
    private EstateDialog yearsDialog;
    private EstateDialog.Builder yearsDialogBuilder;
    private TextView locationText;
    private EditText volumeEdit;
    private LinearLayout nextButton;

    /**
     * Labels are read from the application context when the fragment instance is constructed. The
     * chosen label text itself is what gets submitted, and the dialogs find the current selection
     * by comparing the field text with these strings.
     */
    private String[] describlesOptions = new String[]{
            EstateApplication.getContext().getString(R.string.free_trail_describles_broker),
            EstateApplication.getContext().getString(R.string.free_trail_describles_team_leader),
            EstateApplication.getContext().getString(R.string.free_trail_describles_agent),
            EstateApplication.getContext().getString(R.string.free_trail_describles_independent_agent)
    };

    private String[] yearsOptions = new String[]{
            EstateApplication.getContext().getString(R.string.free_trail_years_1),
            EstateApplication.getContext().getString(R.string.free_trail_years_2_5),
            EstateApplication.getContext().getString(R.string.free_trail_years_6_10),
            EstateApplication.getContext().getString(R.string.free_trail_years_11_20),
            EstateApplication.getContext().getString(R.string.free_trail_years_20_plus),
    };

    /**
     * Shared by all four input fields, so a change in any one of them re-evaluates the whole form
     * rather than only the edited field.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // One non-empty trimmed value is enough: a volume of "12" alone enables next, and
            // clearing every field disables it again. initViews attaches the watchers before it
            // assigns nextButton, hence the null checks.
            final boolean enabled = hasDescribles() || hasLocation() || hasVolume() || hasYears();
            if (enabled) {
                if (nextButton != null) {
                    nextButton.setEnabled(true);
                }
            } else {
                if (nextButton != null) {
                    nextButton.setEnabled(false);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_nonmandatory_questionnaire_layout;
    }

    @Override
    public void onEnterStarted() {
        super.onEnterStarted();
        handleEnterStarted();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters here. Arguments are read first because initTopBar picks the title from
        // thirdInfo, and initViews must find the views before bindListeners attaches click
        // handlers to them.
        readArguments();
        initTopBar();
        initViews();
        bindListeners();
        showLoading(rootLayout);
    }

    /**
     * Launches this fragment through TerminalIAcitvity, storing the ThirdInfo under the same
     * "m_third_info" key that readArguments reads back.
     */
    public static void start(Context context , ThirdInfo thirdInfo) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("m_third_info" , thirdInfo);
        TerminalIAcitvity.launchPage(context , NonMandatoryQuestionnaireFragment.class , bundle);
    }

    @Override
    protected void onActivityResult(int requestCode , int resultCode , Intent data) {
        super.onActivityResult(requestCode , resultCode , data);
        // Request code 1 is the code passed to SelectCitiesFragment.start from the location field;
        // other codes and non-OK results are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    final String city = data.getStringExtra("city");
                    final String state = data.getStringExtra("state");
                    runOnUiThreadIfAttached(new Runnable() {
                        @Override
                        public void run() {
                            // Builds the label from whichever parts are present: "Springfield" and
                            // "IL" give "Springfield, IL", and only "IL" gives "IL". If both are
                            // empty, the previous location text is kept and the watcher does not
                            // fire.
                            String display = null;
                            if (!TextUtils.isEmpty(city)) {
                                display = city;
                            }
                            if (!TextUtils.isEmpty(state)) {
                                if (TextUtils.isEmpty(display)) {
                                    display = state;
                                }else {
                                    display = display + ", " + state;
                                }
                            }

                            if (!TextUtils.isEmpty(display)) {
                                locationText.setText(display);
                            }
                        }
                    });

                    break;
            }
        }
    }

    private void handleEnterStarted() {
    }

    private void initViews() {
        describlesText = (TextView)rootLayout.findViewById(R.id.free_trail_nonmadatory_describles);
        describlesText.addTextChangedListener(textWatcher);
        yearsText = (TextView)rootLayout.findViewById(R.id.free_trail_nonmadatory_years);
        yearsText.addTextChangedListener(textWatcher);
        locationText = (TextView)rootLayout.findViewById(R.id.free_trail_nonmadatory_location);
        locationText.addTextChangedListener(textWatcher);
        volumeEdit = (EditText)rootLayout.findViewById(R.id.free_trail_nonmadatory_volume);
        // Caps the typed volume at 150 characters; the length filter truncates longer pasted
        // input.
        volumeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(150)});
        volumeEdit.addTextChangedListener(textWatcher);
        nextButton = (LinearLayout)rootLayout.findViewById(R.id.free_trial_next_btn);
    }

    private void initTopBar() {
        backButton = (AutoAttachRecyclingImageView)rootLayout.findViewById(R.id.mLeftView);
        rightButton = (TextView)rootLayout.findViewById(R.id.mRightView);
        backButton.setImageResource(R.drawable.free_trail_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getHostActivity().finish();
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the questionnaire and goes straight to the desktop without submitting
                // anything.
                openDesktop();
            }
        });
        backButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(EstateApplication.getContext().getString(R.string.lead_email_template_right_text));
        titleView = (TextView)rootLayout.findViewById(R.id.free_trail_title);
        //设置标题
        if (isShortTrail()) {
            // A short trial fills both placeholders of the title format with "2", and any other
            // case uses "3"; thirdInfo decides which applies.
            titleView.setText(String.format(EstateApplication.getContext().getString(R.string.free_trail_start_title), "2", "2"));
        }else {
            titleView.setText(String.format(EstateApplication.getContext().getString(R.string.free_trail_start_title), "3", "3"));
        }
    }

    private void bindListeners() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitQuestionnaire();
            }
        });

        describlesText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDescriblesDialog();
            }
        });

        yearsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showYearsDialog();
            }
        });

        locationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 must match the case handled in onActivityResult so that the
                // picked city and state come back to this screen.
                SelectCitiesFragment.start(getHostActivity() , 1);
            }
        });
    }

    private void readArguments() {
        Bundle bundle = arguments;
        if (bundle != null) {
            thirdInfo = (ThirdInfo) bundle.getParcelable("m_third_info");
        }
    }

    /**
     * Keys match the same-named fields of Questionnaire. Values are passed through as given, so
     * unfilled fields are sent as empty strings.
     */
    private JsonObject buildRequestJson(String descri , String businessYear , String marketCity , String productionVolume) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.put("descri" , descri);
        jsonObject.put("businessYear" , businessYear);
        jsonObject.put("marketCity" , marketCity);
        jsonObject.put("productionVolume" , productionVolume);

        return jsonObject;
    }

    private boolean hasDescribles() {
        return !TextUtils.isEmpty(describlesText.getText().toString().trim());
    }

    private boolean hasYears() {
        return !TextUtils.isEmpty(yearsText.getText().toString().trim());
    }

    private boolean hasLocation() {
        return !TextUtils.isEmpty(locationText.getText().toString().trim());
    }

    private boolean hasVolume() {
        return !TextUtils.isEmpty(volumeEdit.getText().toString().trim());
    }

    private void openDesktop() {
        runOnUiThreadIfAttached(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getHostActivity() , NewDesktopActivity.class);
                // Uses CLEAR_TOP when the host is an Activity and NEW_TASK otherwise. Both
                // branches pass tab type 0, the free-trial flag and thirdInfo.
                if (getHostActivity() instanceof android.app.Activity) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                } else {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                intent.putExtra("extra_show_tab_type" , 0);
                intent.putExtra("is_from_free_trail" , true);
                intent.putExtra("free_trail_data" , thirdInfo);
                getHostActivity().startActivity(intent);
            }
        });
    }

    private void submitQuestionnaire() {
        // All four values are trimmed before sending, so whitespace-only input goes out as an
        // empty string, the same way the has* checks treat it.
        JsonObject jsonObject = buildRequestJson(describlesText.getText().toString().trim() , yearsText.getText().toString().trim() , locationText.getText().toString().trim() ,
                volumeEdit.getText().toString().trim());
        // Calls showLoadingView only when the loading view is attached and not already visible, so
        // a second tap while a request is pending does not call it again.
        if (isLoadingViewAttached() && !isLoadingVisible()) {
            showLoadingView();
        }
        ServiceProvider.addFreeTrialQuestionnaire(jsonObject.toJsonString() , new INetResponse() {
            @Override
            public void handleResult(INetRequest iNetRequest , JsonValue jsonValue) {
                // The loading view is hidden whatever the response. On an error response nothing
                // else happens, and the user stays on this screen.
                if (isLoadingVisible() && isLoadingViewAttached()) {
                    hideLoadingView();
                }

                if (Methods.noError(jsonValue)) {
                    openDesktop();
                }
            }
        });
    }

    private boolean isShortTrail() {
        if (thirdInfo != null) {
            return thirdInfo.isShortTrail();
        }
        return false;
    }

    private void showYearsDialog() {
        if (yearsDialog == null) {
            yearsDialogBuilder = new EstateDialog.Builder(getHostActivity());
            int defaultCheck = -1;
            // Preselects the option whose text equals the field's current text, or -1 when none
            // matches. This lookup runs only when the dialog is first built.
            for (int i = 0; i < yearsOptions.length; i++) {
                if (yearsText.getText().toString().equals(yearsOptions[i])) {
                    defaultCheck = i;
                    break;
                }
            }
            yearsDialogBuilder.setCheckedItems(1 , new int[]{defaultCheck});
            yearsDialog = yearsDialogBuilder.setItems(yearsOptions, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent , View view , int position , long id) {
                    // Checks the position against the array bounds before copying the label into
                    // the field; that setText then triggers the text watcher.
                    if (position >= 0 && position < yearsOptions.length) {
                        yearsText.setText(yearsOptions[position]);
                    }
                }
            }).create();
            yearsDialog.show();
        }else {
            yearsDialog.show();
        }
    }

    private void showDescriblesDialog() {
        if (describlesDialog == null) {
            describlesDialogBuilder = new EstateDialog.Builder(getHostActivity());
            int defaultCheck = -1;
            // Same lookup and caching as in showYearsDialog, applied to the description options.
            for (int i = 0; i < describlesOptions.length; i++) {
                if (describlesText.getText().toString().equals(describlesOptions[i])) {
                    defaultCheck = i;
                    break;
                }
            }
            describlesDialogBuilder.setCheckedItems(1 , new int[]{defaultCheck});
            describlesDialog = describlesDialogBuilder.setItems(describlesOptions, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent , View view , int position , long id) {
                    if (position >= 0 && position < describlesOptions.length) {
                        describlesText.setText(describlesOptions[position]);
                    }
                }
            }).create();
            describlesDialog.show();
        }else {
            describlesDialog.show();
        }
    }
}

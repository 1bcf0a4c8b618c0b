/*
 * Collects an open-house address, cover photo and three on/off options, then creates a new open
 * house or edits an existing one through ServiceProvider. onEnterCreated reads the edit flag and
 * OpenHouseInfo from the page arguments, onCreateView inflates and binds the views, and
 * onViewCreated fills the form before attaching listeners. The Done button is enabled only when
 * all four address fields hold text; submit validates the zip code and sends either addOpenHouse
 * or editOpenHouse, and on success the host activity finishes with RESULT_OK. City, location and
 * camera pickers report back through onActivityResult, and photo uploads report back through the
 * IUploadHead callbacks, which share photoUrl and enabledBeforeUpload.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.core.SettingManager;
import com.meltavex.estate.android.more.model.OpenHouseInfo;
import com.meltavex.estate.android.more.utils.UploadImageUtil;
import com.meltavex.estate.android.people.lead.detail.SelectCitiesFragment;
import com.meltavex.estate.android.people.lead.util.FileUploadBusiness;
import com.meltavex.estate.android.people.lead.util.IUploadHead;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.SlipButton;
import com.meltavex.estate.android.widget.img.recycling.LoadOptions;
import com.meltavex.estate.android.widget.img.recycling.view.RoundedImageView;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.CameraCaptureUtil;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

public class AddOpenHouseFragment extends BaseFragment implements IUploadHead {

    @BindView(R.id.add_street_address_text)
    TextView streetArressEditTv;
    @BindView(R.id.add_city_text)
    TextView cityEditTv;
    @BindView(R.id.add_state_text)
    TextView stateEditTv;
    @BindView(R.id.add_zip_code_text)
    EditText zipCodeEditTv;
    @BindView(R.id.rl_send_text)
    RelativeLayout rlSendText;
    @BindView(R.id.open_house_photo_layout)
    RelativeLayout photoLayout;
    @BindView(R.id.open_house_city_layout)
    LinearLayout cityLayout;
    @BindView(R.id.open_house_cover_imageview)
    RoundedImageView photoImageView;
    private TextView doneButton;
    @BindView(R.id.add_open_house_whole_layout)
    LinearLayout wholeLayout;
    @BindView(R.id.share_lead_rl)
    RelativeLayout shareLeadLayout;

    /**
     * URL sent with the request; stays empty until an upload succeeds or a picked listing supplies
     * a picture, and in edit mode an empty value falls back to the saved photo.
     */
    private String photoUrl = "";

    //编辑时，传入的房源id
    private long listingId;
    private boolean isEditMode;
    private long openHouseId;
    OpenHouseInfo openHouseInfo = new OpenHouseInfo();

    private BaseActivity activity;
    private View rootView;
    @BindView(R.id.slipBtn_send_welcome_email)
    SlipButton slipBtnSendWelcomeEmail;
    @BindView(R.id.slipBtn_send_welcome_text)
    SlipButton slipBtnSendWelcomeText;
    @BindView(R.id.slipBtn_share_lead)
    SlipButton slipBtnShareLead;

    /**
     * Re-checks all four address fields on every keystroke in any of them, so Done is enabled only
     * while none is empty; text is not trimmed here, so spaces alone count as filled.
     */
    private TextWatcher addressTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            String streetArress = streetArressEditTv.getText().toString();
            String city = cityEditTv.getText().toString();
            String state = stateEditTv.getText().toString();
            String zipCode = zipCodeEditTv.getText().toString();

            if (isNotEmpty(streetArress) && isNotEmpty(city) && isNotEmpty(state) && isNotEmpty(zipCode)) {
                doneButton.setEnabled(true);
            } else {
                doneButton.setEnabled(false);
            }

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };


    /**
     * Null-guarded because doneButton is created in createTitleView rather than bound from the
     * layout.
     */
    private void setDoneEnabled(boolean b) {
        if (doneButton != null) {
            doneButton.setEnabled(b);
        }
    }

    /**
     * Flipping any toggle enables Done without checking the address fields, so an edit that
     * changes only a toggle can be saved.
     */
    private SlipButton.OnChangedListener slipButtonListener = new SlipButton.OnChangedListener() {

        @Override
        public void onChanged(View view, boolean CheckState) {
            doneButton.setEnabled(true);
        }
    };

    /**
     * Attached after populateForm, so the text set while prefilling in edit mode does not fire the
     * watcher and Done keeps the state createTitleView gave it.
     */
    private void bindListeners() {
        streetArressEditTv.addTextChangedListener(addressTextWatcher);
        cityEditTv.addTextChangedListener(addressTextWatcher);
        stateEditTv.addTextChangedListener(addressTextWatcher);
        zipCodeEditTv.addTextChangedListener(addressTextWatcher);
        slipBtnSendWelcomeText.setOnChangedListener(slipButtonListener);
        slipBtnSendWelcomeEmail.setOnChangedListener(slipButtonListener);
        slipBtnShareLead.setOnChangedListener(slipButtonListener);
        photoLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UploadImageUtil.getInstance().pickImage(activity, FileUploadBusiness.OPEN_HOUSE.getBusiness(), AddOpenHouseFragment.this);
            }
        });

        cityLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Request code 4369 is matched in onActivityResult, which copies the returned city
                // and state into the form.
                SelectCitiesFragment.start(activity, 4369, true);
            }
        });
    }

    /**
     * The welcome-text row is shown only when a virtual number is configured; in create mode all
     * three toggles start on, and in edit mode they mirror the saved OpenHouseInfo.
     */
    private void populateForm() {
        if (TextUtils.isEmpty(SettingManager.getInstance().getVirtualNumberString())) {
            rlSendText.setVisibility(View.GONE);
        } else {
            rlSendText.setVisibility(View.VISIBLE);
        }
        if (isEditMode) {
            if (openHouseInfo != null) {
                // Kept in its own field because updateOpenHouse receives it as the id to edit.
                openHouseId = openHouseInfo.id;
                if (!TextUtils.isEmpty(openHouseInfo.streetAddress)) {
                    streetArressEditTv.setText(openHouseInfo.streetAddress);
                }
                if (!TextUtils.isEmpty(openHouseInfo.city)) {
                    cityEditTv.setText(openHouseInfo.city);
                }
                if (!TextUtils.isEmpty(openHouseInfo.state)) {
                    stateEditTv.setText(openHouseInfo.state);
                }
                if (!TextUtils.isEmpty(openHouseInfo.zipcode)) {
                    zipCodeEditTv.setText(openHouseInfo.zipcode);
                }
                if (!TextUtils.isEmpty(openHouseInfo.photo)) {
                    loadPhoto(openHouseInfo.photo);
                }
                slipBtnSendWelcomeEmail.setStatus(openHouseInfo.isSendEmail);
                slipBtnSendWelcomeText.setStatus(openHouseInfo.isSendSms);
                slipBtnShareLead.setStatus(openHouseInfo.isShareLead);
            }
        } else {
            slipBtnSendWelcomeEmail.setStatus(true);
            slipBtnSendWelcomeText.setStatus(true);
            slipBtnShareLead.setStatus(true);
        }
    }

    /**
     * Loads into a 60 dp square, with the default open-house drawable shown both while loading and
     * on failure.
     */
    private void loadPhoto(final String photoPath) {
        LoadOptions options = new LoadOptions();
        options.stubImage = R.drawable.open_house_small_default;
        options.imageOnFail = R.drawable.open_house_small_default;
        int size = Methods.dpToPx(60);
        options.setSize(size, size);

        runOnUiThreadIfAttached(new Runnable() {

            @Override
            public void run() {
                photoImageView.loadImage(photoPath, options, null);
            }
        });

    }

    /**
     * Fields are trimmed before sending, and the zip code must pass isValidZipCode and be at most
     * 10 characters. For example "12345-6789" (10 chars) is sent, "12345-67890" returns silently,
     * and "123 45" shows a toast because of the space. Done is made unclickable until the server
     * response restores it.
     */
    private void submit() {
        String streetArress = streetArressEditTv.getText().toString().trim();
        String city = cityEditTv.getText().toString().trim();
        String state = stateEditTv.getText().toString().trim();
        String zipCode = zipCodeEditTv.getText().toString().trim();
        boolean isSendEmail = slipBtnSendWelcomeEmail.isChecked();
        boolean isSendSms = slipBtnSendWelcomeText.isChecked();
        boolean isShareLead = slipBtnShareLead.isChecked();

        if (!isValidZipCode(zipCode) || zipCode.length() > 10) {
            return;
        }
        doneButton.setClickable(false);
        if (isEditMode) {
            updateOpenHouse(streetArress, listingId,
                    city, state, zipCode, isSendEmail, isSendSms, isShareLead, openHouseId);
        } else {
            createOpenHouse(streetArress, listingId,
                    city, state, zipCode, isSendEmail, isSendSms, isShareLead);
        }
    }

    /**
     * Launches the page with no arguments, so isEditMode stays false and the form opens in create
     * mode; the caller gets the result under REQUEST_CODE.
     */
    public static void start(Context context, int REQUEST_CODE) {
        TerminalIAcitvity.launchPageForResult(context, AddOpenHouseFragment.class, null, REQUEST_CODE);
    }

    private void updateOpenHouse(String streetArress, long listingId, String city,
                                 String state, String zipCode, boolean isSendEmail, boolean isSendSms, boolean isShareLead, long openHouseId) {
        showLoadingView();
        // When no new photo was uploaded, the saved photo is sent again so that editing does not
        // clear it.
        if (TextUtils.isEmpty(photoUrl) && openHouseInfo != null) {
            photoUrl = openHouseInfo.photo;
        }
        ServiceProvider.editOpenHouse(openHouseId, streetArress, listingId, city, state, zipCode, photoUrl, isSendEmail, isSendSms, isShareLead, new INetResponse() {
            @Override
            public void handleResult(INetRequest req, final JsonValue jsonValue) {
                // The response may arrive off the UI thread, so re-enabling Done is posted with
                // runOnUiThread.
                hideLoadingView();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        doneButton.setClickable(true);
                    }
                });
                JsonObject json = (JsonObject) jsonValue;
                if (Methods.noError(json, true)) {
                    JsonObject statueJson = json.getJsonObject("status");
                    // A missing code reads as -1, which is not 0, so the server message is shown
                    // as a toast instead of closing the page.
                    int code = (int) statueJson.getNum("code", -1L);
                    String msg = statueJson.getString("msg");
                    // Success sets RESULT_OK and finishes the host, so the screen that called
                    // start sees the result in its own onActivityResult.
                    if (code == 0) {
                        if (activity instanceof BaseActivity) {
                            runOnUiThreadIfAttached(new Runnable() {
                                @Override
                                public void run() {
                                    activity.setResult(Activity.RESULT_OK, null);
                                    activity.finish();
                                }
                            });
                        } else {
                            runOnUiThreadIfAttached(new Runnable() {
                                @Override
                                public void run() {
                                android.content.Intent intent = new Intent();
                                activity.setResult(Activity.RESULT_OK, intent);
                                activity.finish();
                                }});

                        }
                    } else {
                        Methods.showToast(msg, true);
                    }
                }
            }
        });
    }

    private void createOpenHouse(String streetArress, long listingId, String city,
                                 String state, String zipCode, boolean isSendEmail, boolean isSendSms, boolean isShareLead) {
        showLoadingView();
        // Sends whatever photoUrl holds at this moment; if an upload is still running, its URL is
        // not included.
        ServiceProvider.addOpenHouse(streetArress, listingId, city, state, zipCode, photoUrl, isSendEmail, isSendSms, isShareLead, new INetResponse() {

            @Override
            public void handleResult(INetRequest req, final JsonValue jsonValue) {
                hideLoadingView();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        doneButton.setClickable(true);
                    }
                });
                JsonObject json = (JsonObject) jsonValue;
                if (Methods.noError(json, true)) {
                    JsonObject statueJson = json.getJsonObject("status");
                    // Same status handling as updateOpenHouse: only code 0 closes the page, and
                    // any other code shows msg.
                    int code = (int) statueJson.getNum("code", -1L);
                    String msg = statueJson.getString("msg");
                    if (code == 0) {
                        if (activity instanceof BaseActivity) {
                            runOnUiThreadIfAttached(new Runnable() {
                                @Override
                                public void run() {
                                    activity.setResult(Activity.RESULT_OK, null);
                                    activity.finish();
                                }
                            });
                           
                        } else {
                            runOnUiThreadIfAttached(new Runnable() {
                                @Override
                                public void run() {
                                    android.content.Intent intent = new Intent();
                                    activity.setResult(Activity.RESULT_OK, intent);
                                    activity.finish();
                                }
                            });
                             
                        }
                    } else {
                        Methods.showToast(msg, true);
                    }

                }
            }
        });
    }

    /**
     * True for any string with at least one character, including whitespace only.
     */
    private boolean isNotEmpty(String str) {
        if (TextUtils.isEmpty(str) || str.length() <= 0) {
            return false;
        }
        return true;
    }

    /**
     * Allows only letters, digits, commas and hyphens; an empty or non-matching value shows the
     * validation toast and returns false.
     */
    private boolean isValidZipCode(String zipCodeStr) {
        if (TextUtils.isEmpty(zipCodeStr) || !zipCodeStr.matches("[a-zA-Z0-9,-]*")) {
            Methods.showToastWithResStr(R.string.open_house_add_zipcode_validate_fail);
            return false;
        }
        return true;
    }

    /**
     * activity is assigned after the listeners are attached; they read it only when a click
     * happens, by which time it is set.
     */
    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        populateForm();
        bindListeners();
        activity = getHostActivity();
    }

    /**
     * Done starts disabled; a click logs analytics and Firebase events before calling submit.
     */
    @Override
    public View createTitleView(Context c, ViewGroup container) {
        doneButton = TitleBarUtils.createLeftTextButton(c,
                "Done");
        doneButton.setEnabled(false);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GaProvider.trackEventWithLabel("More_Open House", "Add Open House", "Click Done");
                GaProvider.logFirebaseEvent("More_list", "More_openhouse_add_done");
                submit();

            }
        });
        return doneButton;
    }

    @OnClick(R.id.add_street_address_text)
    public void choiceLocation() {
        // Passes the current trimmed address and listingId to the location picker; its answer
        // comes back under request code 4626.
        ChoiceOHLocationActivity.start(getHostActivity(), 4626, streetArressEditTv.getText().toString().trim(), listingId);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored, so a cancelled picker leaves the form
        // unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 4369) {
            final String city = data.getStringExtra("city");
            final String state = data.getStringExtra("state");
            // The city and state are applied together or not at all; if either is empty, neither
            // is written.
            if (TextUtils.isEmpty(city) || TextUtils.isEmpty(state)) {
                return;
            }
            runOnUiThreadIfAttached(new Runnable() {
                @Override
                public void run() {
                    cityEditTv.setText(city);
                    stateEditTv.setText(state);
                }
            });

        } else if (requestCode == 10015) {
            // Camera results are handed to the upload helper's crop listener, which leads to the
            // onPhotoPathSelected and upload callbacks on this fragment.
            CameraCaptureUtil.captureResult(getHostActivity(), requestCode,
                    UploadImageUtil.getInstance().createCropListener(AddOpenHouseFragment.this), true);
        } else if (requestCode == 4626) {
            String address = data.getStringExtra("address");
            // The picked listing replaces listingId, with 0 used when the extra is missing, and is
            // sent with the next submit.
            listingId = data.getLongExtra("listingId", 0);
            final String city = data.getStringExtra("city");
            final String state = data.getStringExtra("state");
            final String zipCode = data.getStringExtra("zipCode");
            final String picUrl = data.getStringExtra("picUrl");

            // The address is written as returned, while city, state and zip only overwrite
            // existing text when the result supplies a non-empty value.
            streetArressEditTv.setText(address);
            if (!TextUtils.isEmpty(city)) {
                cityEditTv.setText(city);
            }
            if (!TextUtils.isEmpty(state)) {
                stateEditTv.setText(state);
            }
            if (!TextUtils.isEmpty(zipCode)) {
                zipCodeEditTv.setText(zipCode);
            }
            if (!TextUtils.isEmpty(picUrl)) {
                // A listing picture becomes the submitted photo directly, with no upload step.
                photoUrl = picUrl;
                loadPhoto(picUrl);
            }
        }

    }


    @Override
    public void onEnterCreated(Bundle args) {
        super.onEnterCreated(args);
        // Reads the page arguments held by the base fragment, not the passed state bundle
        if (this.arguments != null) {
            // Edit mode needs the "isEdit" key to be present and true.
            isEditMode = this.arguments.containsKey("isEdit") && this.arguments.getBoolean("isEdit");
            if (this.arguments.containsKey("open_house_info")) {
                openHouseInfo = (OpenHouseInfo) this.arguments.getParcelable("open_house_info");
            }
            // In edit mode openHouseInfo supplies the listingId; without an "open_house_info"
            // argument it is still the empty instance created at declaration.
            if (isEditMode) {
                listingId = openHouseInfo.listingId;
            }
        }
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_add_open_house, null);
        ButterKnife.bind(AddOpenHouseFragment.this, rootView);
        // Uses the isEditMode value that onEnterCreated set from the arguments.
        if (isEditMode) {
            setTitle(getHostResources().getString(R.string.edit_open_house));
        } else {
            setTitle(getHostResources().getString(R.string.add_open_house));
        }
        if (wholeLayout != null) {
            showLoading(wholeLayout);
        }
        // The share-lead row is hidden for single-user teams, although its toggle is still read
        // and sent on submit.
        if (SettingManager.getInstance().isSingleUserTeam()) {
            shareLeadLayout.setVisibility(View.GONE);
        }


        return rootView;
    }

    @Override
    public void onPhotoPathSelected(final String path) {
        runOnUiThreadIfAttached(new Runnable() {
            @Override
            public void run() {
                final String imgPath = "file://" + path;
                loadPhoto(imgPath);
                showLoadingView();
                // Saves the current Done state so either upload callback can restore it, then
                // blocks submitting while the upload runs.
                enabledBeforeUpload = doneButton.isEnabled();
                setDoneEnabled(false);
            }
        });
    }

    /**
     * Done state saved when an upload starts, read back by onUploadSuccess and onUploadFailed.
     */
    private boolean enabledBeforeUpload = false;

    @Override
    public void onEnterVisible() {
        super.onEnterVisible();
        Methods.hideSoftInput(streetArressEditTv);
    }

    @Override
    public void onUploadSuccess(final String photoPath) {
        runOnUiThreadIfAttached(new Runnable() {
            @Override
            public void run() {
                // An empty path leaves the previous photoUrl in place.
                if (photoPath != null && photoPath.length() > 0) {
                    photoUrl = photoPath;
                }
                hideLoadingView();
                setDoneEnabled(enabledBeforeUpload);
                String streetArress = streetArressEditTv.getText().toString();
                String city = cityEditTv.getText().toString();
                String state = stateEditTv.getText().toString();
                String zipCode = zipCodeEditTv.getText().toString();
                // Repeats the address check and overrides the state restored just above, so after
                // an upload Done depends only on the four fields.
                if (isNotEmpty(streetArress) && isNotEmpty(city) && isNotEmpty(state) && isNotEmpty(zipCode)) {
                    doneButton.setEnabled(true);
                } else {
                    doneButton.setEnabled(false);
                }
            }
        });
    }

    @Override
    public void onUploadFailed(String error) {
        runOnUiThreadIfAttached(new Runnable() {
            @Override
            public void run() {
                // photoUrl is not changed, so a failed upload leaves the earlier photo to be
                // submitted, even though the local preview is still showing.
                hideLoadingView();
                setDoneEnabled(enabledBeforeUpload);
            }
        });
    }

    @Override
    public String getPageName() {
        // Page name returned to the base fragment framework.
        return "More_openhouse_addopenhouse";
    }

}

/*
 * Runs the first free-trial sign-up screen, which offers three ways in: a 10-digit phone number,
 * Facebook login or Google sign-in. The phone path puts the number into a ThirdInfo with type 1
 * and hands it to VertifyCodeFragment. The Facebook and Google paths fill a ThirdInfo (type 3 and
 * type 2) with the account's token, id, email and names. registerThirdParty then posts that object
 * to the server and opens RequiredQuestionnaireFragment when the reply names the next step.
 * onEnterCreated builds the Facebook callback manager and the Google client before any click or
 * activity result can reach them. Both the back key and the title-bar back button go through an
 * exit confirmation dialog.
 */
package com.meltavex.estate.android.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.core.SettingManager;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.service.VarComponent;
import com.meltavex.estate.android.setting.CommonCenterDialog;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.widget.img.recycling.view.AutoAttachRecyclingImageView;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdRegisterFragment extends FreeTrailGradientBgBaseFragment {
    private TextView nextButton;
    private EditText phoneNumEdit;
    private TextView facebookLoginButton;
    private TextView googleLoginButton;
    private TextView policyView;
    private TextView titleView, rightView;
    private AutoAttachRecyclingImageView backButton;

    /**
     * Receives Facebook's login results as they come back through onActivityResult and forwards
     * them to facebookCallback; it is created in initFacebookLogin.
     */
    private CallbackManager callbackManager;
    /**
     * Built in initGoogleClient. Calling connect() on it leads through connectionCallbacks to the
     * sign-in screen, and connection failures go to connectionFailedListener.
     */
    private GoogleApiClient googleApiClient;

    private TextWatcher phoneTextWatcher = new TextWatcher(){

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads the field rather than s and trims it. The button is enabled only at exactly 10
            // characters, so 9 digits leave it disabled; the LengthFilter added in
            // bindClickListeners stops input at 10.
            String phoneNum = phoneNumEdit.getText().toString().trim();
            if(!TextUtils.isEmpty(phoneNum) && phoneNum.length() == 10) {
                if(nextButton != null) {
                    nextButton.setEnabled(true);
                }
            } else {
                if(nextButton != null) {
                    nextButton.setEnabled(false);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    private GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new GoogleApiClient.OnConnectionFailedListener(){

        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            // getErrorDialog returns null when it has no dialog for the error code, hence the null
            // check before show().
            if(!connectionResult.hasResolution()) {
                Dialog errorDialog = GoogleApiAvailability.getInstance().getErrorDialog(VarComponent.getCurrentActivity(), connectionResult.getErrorCode(), 0);
                if(errorDialog != null)
                    errorDialog.show();
                return;
            } else {
                try {
                    // Request code 2 brings the outcome back to onActivityResult, which reconnects
                    // the client on RESULT_OK. If the resolution intent cannot be sent, nothing
                    // further happens and the client stays disconnected.
                    connectionResult.startResolutionForResult(VarComponent.getCurrentActivity(), 2);
                } catch (IntentSender.SendIntentException e) {

                }
            }
        }
    };
    private GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks(){

        @Override
        public void onConnected(Bundle bundle) {
            // Every successful connect leads straight into sign-in, so a reconnect after a
            // resolution also opens the sign-in screen.
            onGoogleConnected();
        }

        @Override
        public void onConnectionSuspended(int i) {

        }
    };

    private FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            // The login result carries only the token; the names and email come from the Graph
            // request started next.
            AccessToken accessToken = loginResult.getAccessToken();
            requestFacebookProfile(accessToken);
        }

        @Override
        public void onCancel() {
            // Cancel and error show the same connect-failed toast, with the Facebook label filled
            // into the format string.
            Methods.showToast(String.format(getHostResources().getString(R.string.free_trail_connect_fail),
                    getHostResources().getString(R.string.free_trail_facebook)), true);
        }

        @Override
        public void onError(FacebookException e) {
            Methods.showToast(String.format(getHostResources().getString(R.string.free_trail_connect_fail),
                    getHostResources().getString(R.string.free_trail_facebook)), true);
        }
    };

    @Override
    public boolean isBackDisabled() {
        // Back key presses are handled in onKeyEvent, which opens the exit dialog instead.
        return true;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_third_register_layout;
    }

    @Override
    public void onEnterActivityCreated() {
        super.onEnterActivityCreated();
        trackStartPage();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // findViews and initTitleBar must fill the view fields before bindClickListeners attaches
        // listeners to them. initPolicyText looks up its own view.
        initTitleBar();
        findViews();
        initPolicyText();
        bindClickListeners();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result passes through the Facebook callback manager first, because Facebook's
        // login screen also returns here; the Google request codes 1 and 2 are checked only after
        // that.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        // 2: result of a connection resolution, 1: result of the Google sign-in screen
        if(requestCode == 2) {
            if(resultCode == Activity.RESULT_OK) {
                if(googleApiClient != null) {
                    // Reconnecting after a successful resolution fires onConnected, which starts
                    // sign-in again.
                    googleApiClient.connect();
                }
            }
        } else if(requestCode == 1) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            // A sign-in that did not succeed shows the Google variant of the connect-failed toast.
            if(result.isSuccess()) {
                GoogleSignInAccount account = result.getSignInAccount();
                onGoogleAccount(account);
            } else {
                Methods.showToast(String.format(getHostResources().getString(R.string.free_trail_connect_fail),
                        getHostResources().getString(R.string.free_trail_google)), true);
            }
        }
    }

    @Override
    public void onEnterCreated(Bundle savedInstanceState) {
        super.onEnterCreated(savedInstanceState);
        // Both login backends are set up before the view exists, so callbackManager is ready for
        // any later onActivityResult.
        initGoogleClient();
        initFacebookLogin();
    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        // Returns true to consume the back key, so the activity closes only if the user confirms
        // in the dialog.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            return true;
        }
        return super.onKeyEvent(keyCode, event);
    }

    @Override
    public void onEnterVisible() {
        super.onEnterVisible();
        // Keeps the keyboard hidden each time the page becomes visible.
        Methods.hideSoftInput(phoneNumEdit);
    }

    private void initFacebookLogin() {
        callbackManager = CallbackManager.Factory.create();
        // LoginManager is a singleton, so this registration covers logins started from
        // signInWithFacebook.
        LoginManager.getInstance().registerCallback(callbackManager, facebookCallback);
    }

    private void initGoogleClient() {
        String clientId = EstateApplication.getContext().getString(R.string.server_client_id);
        // Requests the email and profile scopes and an ID token for the server client id. That
        // token is what onGoogleAccount sends to the server as the third-party token.
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestScopes(new Scope("email"),
                new Scope("profile")).requestIdToken(clientId).requestEmail().requestProfile().build();
        // Built on the current activity, not on this fragment. Connect results come back through
        // the two listener fields above.
        googleApiClient = new GoogleApiClient.Builder(VarComponent.getCurrentActivity()).addOnConnectionFailedListener(connectionFailedListener).addConnectionCallbacks(connectionCallbacks)
                .addApi(Auth.GOOGLE_SIGN_IN_API, options).build();
    }


    private void bindClickListeners() {
        facebookLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signInWithFacebook();
            }
        });
        googleLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signInWithGoogle();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNum = phoneNumEdit.getText().toString().trim();
                if(TextUtils.isEmpty(phoneNum)) {
                    Methods.showToast(R.string.enter_phone_num, false);
                }
                // Type 1 marks the phone path. VertifyCodeFragment reads phoneNum from this object
                // to request the code.
                ThirdInfo info = new ThirdInfo();
                info.phoneNum = phoneNum;
                info.type = 1;
                VertifyCodeFragment.start(getHostActivity(), info);
            }
        });
        // The length filter caps input at 10 characters, which matches the watcher's exact-length
        // check. The watcher then toggles nextButton on every change.
        phoneNumEdit.setFilters(new InputFilter[]{new EmptyInputFilter(), new InputFilter.LengthFilter(10)});
        phoneNumEdit.addTextChangedListener(phoneTextWatcher);
    }

    private void initPolicyText() {
        policyView = (TextView) rootLayout.findViewById(R.id.free_trail_policy);
        String policyText = EstateApplication.getContext().getString(R.string.free_trail_policy);
        SpannableString spannableString = new SpannableString(policyText);
        // The whole text is first coloured grey, and the two link ranges below get blue spans of
        // their own.
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(EstateApplication.getContext(),
                R.color.common_color_787878)), 0, policyText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan tos = new ForegroundColorSpan(ContextCompat.getColor(EstateApplication.getContext(),
                R.color.common_color_0084ff));
        ForegroundColorSpan privacy = new ForegroundColorSpan(ContextCompat.getColor(EstateApplication.getContext(),
                R.color.common_color_0084ff));
        // Spans use fixed character offsets: 32 to 48 (16 characters) for the terms link and 53 to
        // 67 (14 characters) for the privacy link. The free_trail_policy string must be at least
        // 67 characters long, or setSpan throws, and the link words must sit at exactly those
        // indices.
        spannableString.setSpan(tos, 32, 48, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openUrl(getHostResources().getString(R.string.terms_of_service_url_terms));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Removes the default link underline, leaving colour as the only cue that the text
                // is a link.
                ds.setUnderlineText(false);
            }
        }, 32, 48, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(privacy, 53, 67, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openUrl(getHostResources().getString(R.string.terms_of_service_url_privacy));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, 53, 67, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // The transparent highlight hides the tint a tap would leave on the clicked span.
        // LinkMovementMethod is what lets the ClickableSpans receive taps.
        policyView.setHighlightColor(getHostResources().getColor(android.R.color.transparent));
        policyView.setText(spannableString);
        policyView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void signInWithFacebook() {
        EstateApplication.getInstance().getFacebookEventsLogger().logEvent("FT_Facebook_Click");
        // Logging out first drops any cached Facebook session, so each tap starts a fresh login
        // whose result comes back through callbackManager.
        LoginManager.getInstance().logOut();
        LoginManager.getInstance().logInWithReadPermissions(VarComponent.getCurrentActivity(), Arrays.asList("public_profile, email"));
    }

    private void trackStartPage() {
        EstateApplication.getInstance().getFacebookEventsLogger().logEvent("FT-Start Page pv");
        // The pv event is logged on every entry, but uv is logged only once, because the stored
        // flag is set right after the first log.
        if(!SettingManager.getInstance().isFreeTrialUv()) {
            EstateApplication.getInstance().getFacebookEventsLogger().logEvent("FT-Start Page uv");
            SettingManager.getInstance().setFreeTrialUv(true);
        }
    }

    private void initTitleBar() {
        backButton = (AutoAttachRecyclingImageView) rootLayout.findViewById(R.id.mLeftView);
        rightView = (TextView) rootLayout.findViewById(R.id.mRightView);
        titleView = (TextView) rootLayout.findViewById(R.id.free_trail_title);
        backButton.setImageResource(R.drawable.free_trail_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });
        backButton.setVisibility(View.VISIBLE);
        rightView.setVisibility(View.GONE);
        titleView.setText(EstateApplication.getContext().getString(R.string.free_trail_start_title_no_step));
    }

    private void findViews() {
        phoneNumEdit = (EditText) rootLayout.findViewById(R.id.free_trial_phone_num_et);
        nextButton = (TextView) rootLayout.findViewById(R.id.free_trial_next_btn);
        facebookLoginButton = (TextView) rootLayout.findViewById(R.id.free_trial_facebook_login);
        googleLoginButton = (TextView) rootLayout.findViewById(R.id.free_trial_google_login);
    }

    private void registerThirdParty(ThirdInfo thirdInfo) {
        if(thirdInfo == null) {
            return;
        }
        // Sends the login token and profile to the server. Only a reply whose data.nextStep equals
        // "third-party-registry" moves on; any other value leaves the user on this page.
        ServiceProvider.thirdPartyRegister(thirdInfo.getThirdType(), thirdInfo.token, thirdInfo.userId, thirdInfo.email,
                thirdInfo.phoneNum, thirdInfo.firstName, thirdInfo.lastName,
                new INetResponse() {
                    @Override
                    public void handleResult(INetRequest iNetRequest, JsonValue jsonValue) {
                        if(Methods.noError(jsonValue, true)) {
                            JsonObject object = (JsonObject)jsonValue;
                            JsonObject data = object.getJsonObject("data");
                            String nextStep = data.getString("nextStep");
                            if("third-party-registry".equals(nextStep)) {
                                // Navigation goes through runOnUiThreadIfAttached rather than
                                // being called directly from the network callback.
                                runOnUiThreadIfAttached(new Runnable() {
                                    @Override
                                    public void run() {
                                        RequiredQuestionnaireFragment.start(getHostActivity(), thirdInfo);
                                    }
                                });
                            }
                        }
                    }
                });
    }

    private void fetchFacebookProfile(JSONObject jsonObject, AccessToken accessToken) {
        if(jsonObject == null) {
            return;
        }
        // JSONObject.getString throws on a missing field. In that case the fields set before it
        // stay and registration still runs with the rest null; for example, a missing email leaves
        // the names, token and userId null as well.
        ThirdInfo info = new ThirdInfo();
        try {
            info.type = 3;
            info.email = jsonObject.getString("email");
            info.firstName = jsonObject.getString("first_name");
            info.lastName = jsonObject.getString("last_name");
            info.token = accessToken.getToken();
            info.userId = accessToken.getUserId();
        } catch(JSONException e) {
            e.printStackTrace();
        }
        registerThirdParty(info);
    }

    private void onGoogleAccount(GoogleSignInAccount account) {
        if(account == null) {
            return;
        }
        ThirdInfo info = new ThirdInfo();
        // Type 2 marks Google. The ID token requested in initGoogleClient is sent as the token,
        // with the Google account id as userId.
        info.type = 2;
        info.email = account.getEmail();
        info.firstName = account.getGivenName();
        info.lastName = account.getFamilyName();
        info.token = account.getIdToken();
        info.userId = account.getId();
        registerThirdParty(info);
    }

    private void requestFacebookProfile(AccessToken accessToken) {
        // The Graph "me" request runs asynchronously, and its callback passes the profile JSON
        // into fetchFacebookProfile together with the same token.
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject jsonObject, GraphResponse graphResponse) {
                fetchFacebookProfile(jsonObject, accessToken);
            }
        });
        Bundle para = new Bundle();
        // fetchFacebookProfile reads email, first_name and last_name from these fields and takes
        // the user id from the token instead.
        para.putString("fields", "id,first_name,last_name,email");
        request.setParameters(para);
        request.executeAsync();
    }

    private void showExitDialog() {
        CommonCenterDialog dialog = new CommonCenterDialog(getHostActivity());
        dialog.setTitleVisible(false);
        dialog.setBody(getHostResources().getString(R.string.free_trail_exit));
        dialog.setOkText(getHostResources().getString(R.string.dialog_positive));
        dialog.setCancelText(getHostResources().getString(R.string.dialog_cancel));
        dialog.setOnOkClickListener(new CommonCenterDialog.IOnOKCLickListener() {
            @Override
            public void onOk() {
                // Confirming closes the whole host activity, not only this page.
                getHostActivity().finish();
            }
        });
        dialog.show();

    }

    private void startGoogleSignIn() {
        // Signing out first clears the Google account chosen before. The sign-in intent starts
        // only once the sign-out result arrives, and its result returns with request code 1.
        Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {
                Intent intent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
                startActivityForResult(intent, 1);
            }
        });
    }

    private void onGoogleConnected() {
        startGoogleSignIn();
    }

    private void signInWithGoogle() {
        EstateApplication.getInstance().getFacebookEventsLogger().logEvent("FT_Gmail_Click");
        // A client that is not connected is connected first, and sign-in then starts from
        // onConnected. A client that is already connected goes straight to sign-in.
        if(googleApiClient == null ||  !googleApiClient.isConnected()) {
            googleApiClient.connect();
        } else {
            onGoogleConnected();
        }
    }

    private void openUrl(String url) {
        // Hands the URL to whichever app handles ACTION_VIEW for it.
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }
}

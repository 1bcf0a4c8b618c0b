/*
 * Signs the user in with Google and prepares a Drive client for a document pick in upload or
 * replace mode. onCreate reads the mode and source from the intent, chooses the accepted MIME
 * types, checks Play services and starts sign-in. The sign-in result goes through
 * handleSignInResult to fetchAccessToken. That method fetches an OAuth token off the main thread,
 * then builds the static Drive client on the main thread. Failures go to handleError, which closes
 * the activity unless sign-in is still in progress. responseHandler turns a successful server
 * response into a broadcast and closes the activity.
 */
package com.meltavex.estate.android.transaction.document.googleDrive;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.orhanobut.logger.Logger;
import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonValue;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;

public class GoogleDrivePickFileActivityV2 extends AppCompatActivity {
    // static ----
    public static Drive drive;

    /**
     * transactionId defaults to -1 when the extra is absent. docId is read only when isUpload is
     * false and otherwise stays 0.
     */
    private long transactionId;
    private long docId;
    private boolean isUpload = true;
    // export google doc file supported mime type
    private String[] mimeTypes;
    /**
     * Set only in onTokenReceived, so it stays null until the token request succeeds.
     */
    private String accessToken;

    /**
     * Holds the token request so that onDestroy can dispose of it if the activity goes away before
     * the token arrives.
     */
    private Disposable disposable;
    /**
     * Selects the MIME list in onCreate. The default 0 allows only PNG, JPEG and PDF, and any
     * other value adds text, HTML and office formats.
     */
    private int from;


    private void startSignIn() {
        // Requests the email and the full Drive scope. The result comes back under request code 1
        // in onActivityResult.
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestScopes(new Scope("https://www.googleapis.com/auth/drive"))
                .build();
        GoogleSignInClient signInClient = GoogleSignIn.getClient(this, signInOptions);
        startActivityForResult(signInClient.getSignInIntent(), 1);
    }


    /**
     * A cancelled sign-in closes quietly. A failed sign-in is logged, reported and shown in a
     * toast before closing. A sign-in still in progress is started again and the activity stays
     * open. Every other error, ApiException or not, is logged, reported and shown as a Drive
     * failure before closing.
     */
    private void handleError(Throwable error) {
        if (error instanceof ApiException) {
            ApiException apiException = (ApiException) error;
            int statusCode = apiException.getStatusCode();
            if (statusCode == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                finish();
                return;
            } else if (statusCode == GoogleSignInStatusCodes.SIGN_IN_FAILED) {
                Logger.e(error, error.getMessage());
                Crashlytics.logException(error);
                Methods.showToast("Google sign in failed", true);
                finish();
                return;
            } else if (statusCode == GoogleSignInStatusCodes.SIGN_IN_CURRENTLY_IN_PROGRESS) {
                startSignIn();
                return;
            }
        }
        Logger.e(error, error.getMessage());
        Crashlytics.logException(error);
        Methods.showToast("Get google drive file failed", true);
        finish();
    }

    private void handleSignInResult(Intent data) {
        // Success passes the account to fetchAccessToken. Failure, such as a cancelled sign-in,
        // passes its ApiException to handleError.
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        task.addOnSuccessListener(this::fetchAccessToken)
                .addOnFailureListener(this::handleError);
    }

    /**
     * Uses this activity as the credential context and replaces the static drive field. It runs
     * only from onTokenReceived, after sign-in and the token request have both succeeded.
     */
    private void initDriveService(GoogleSignInAccount account) {
        // Use the authenticated account to sign in to the Drive service.

        GoogleAccountCredential credential =
                GoogleAccountCredential.usingOAuth2(
                        this,
                        Collections.singletonList(DriveScopes.DRIVE));

        Log.i("GDPickFileActivity", "before get account.");
        credential.setSelectedAccount(account.getAccount());

        // Get a Drive client service.
        HttpTransport httpTransport = AndroidHttp.newCompatibleTransport();

        JsonFactory jsonFactory = JacksonFactory.getDefaultInstance();
        Log.i("GDPickFileActivity", "before build drive service");
        drive = new Drive.Builder(httpTransport, jsonFactory, credential)
                .setApplicationName(getString(R.string.app_name))
                .build();
    }

    private void fetchAccessToken(final GoogleSignInAccount account) {
        // getToken blocks, so it runs on the io scheduler. The token and any error are delivered
        // on the main thread, where onTokenReceived builds Drive or handleError may finish the
        // activity.
        disposable = Single.fromCallable(()->requestToken(account))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        (token) -> onTokenReceived(account, token)
                , this::handleError
                );
    }

    private String requestToken(GoogleSignInAccount account) throws Exception {
        Bundle params = new Bundle();
        params.putBoolean("suppressProgressScreen", true);
        // The scope string is the oauth2: prefix followed by space-separated scope URLs.
        return GoogleAuthUtil.getToken(
                getApplicationContext(),
                account.getAccount(),
                "oauth2:https://www.googleapis.com/auth/drive.file https://www.googleapis.com/auth/drive.appdata",
                params
        );
    }

    private void onTokenReceived(GoogleSignInAccount account, String token) throws Exception {
        accessToken = token;
        initDriveService(account);
    }

    private void onPlayServicesDialogDismissed(DialogInterface dialog) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1:
                // A null intent ends handling without closing the activity.
                if (data != null) {
                    handleSignInResult(data);
                }
                break;
            // Request code 2 is the file-pick result. Any result other than OK with data closes
            // the activity.
            case 2:
                if (resultCode == RESULT_OK && data != null) {
                    handlePickedFile(data);
                } else {
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing extras fall back to -1 for transactionId, upload mode and from 0.
        transactionId = getIntent().getLongExtra("transactionId", -1);
        isUpload = getIntent().getBooleanExtra("isUpload", true);
        from = getIntent().getIntExtra("from", 0);
        if (!isUpload) {
            docId = getIntent().getLongExtra("docId", -1);
        }
        if (from == 0) {
            mimeTypes = new String[] {"image/png", "image/jpeg", "application/pdf"};
        } else {
            mimeTypes = new String[] {
                    "image/png",
                    "image/jpeg",
                    "application/pdf",
                    "text/plain",
                    "text/html",
                    "application/vnd.ms-excel",
                    "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                    "application/vnd.ms-powerpoint",
                    "application/vnd.openxmlformats-officedocument.presentationml.presentation",
                    "application/msword",
                    "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
            };
        }
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        // Sign-in needs Play services. If they are unavailable, the error dialog is shown, and
        // dismissing it finishes the activity. An error with no dialog finishes it at once.
        if (result != ConnectionResult.SUCCESS) {
            Dialog errorDialog = googleAPI.getErrorDialog(this, result, 0, this::onPlayServicesDialogDismissed);
            if (errorDialog != null) {
                errorDialog.show();
            } else {
                finish();
            }
            return;
        }
        startSignIn();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a pending token request so its callbacks do not run after destruction.
        if (disposable != null) {
            disposable.dispose();
        }
    }

    /**
     * responseHandler 网络请求回调
     */
    private INetResponse responseHandler = new INetResponse() {

        /**
         * 处理网络回调
         */
        private void handle(JsonValue jsonValue) {
            // Methods.noError decides success. On error nothing happens here, so the activity
            // stays open.
            if (Methods.noError(jsonValue)) {
                if (isUpload) {
                    // Upload success broadcasts intent_filter_add_doc and closes without setting a
                    // result.
                    Intent intent = new Intent("intent_filter_add_doc");
                    EstateApplication.getContext().sendBroadcast(intent);
                    finish();
                } else {
                    // replace added doc
                    Intent intent = new Intent("intent_filter_doc_detail_replace");
                    EstateApplication.getContext().sendBroadcast(intent);
                    // Replace success also returns RESULT_OK to the caller. Its broadcast action
                    // is the one UploadDocFragment's replaceReceiver is registered for.
                    setResult(RESULT_OK);
                    finish();
                }
            }
        }

        @Override
        public void handleResult(INetRequest iNetRequest, JsonValue jsonValue) {
            // handleResult may be called off the main thread, so handling, including finish, is
            // posted to the UI thread.
            runOnUiThread(()->handle(jsonValue));
        }
    };

    private void handlePickedFile(Intent data) {
    }
}

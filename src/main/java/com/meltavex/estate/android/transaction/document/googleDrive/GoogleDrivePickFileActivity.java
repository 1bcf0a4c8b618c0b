/*
 * Signs the user in with Google through a GoogleSignInClient. Once an account holding the
 * drive.appdata scope is available, it builds a Drive client into the public static drive field.
 * onStart reuses an account that is already signed in, while the sign-in button runs the sign-in
 * intent, whose result returns through onActivityResult. Signing out clears drive and resets the
 * status text. The list-files button opens PickFileActivity, and the static launch methods start
 * this activity.
 */
package com.meltavex.estate.android.transaction.document.googleDrive;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.meltavex.estate.android.R;

import java.util.Collections;

public class GoogleDrivePickFileActivity extends AppCompatActivity {
    private static final String TAG = "GDPFA";

    /**
     * Request code that ties the sign-in intent to its result in onActivityResult; other codes are
     * ignored there.
     */
    private static final int REQUEST_CODE_SIGN_IN = 9001;

    // static ----
    public static Drive drive;

    private GoogleSignInClient signInClient;
    private TextView statusText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        // Sign-in options requesting the drive.appdata scope
        GoogleSignInOptions gso = new GoogleSignInOptions.
                Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata")).build();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_debug_google_drive_pick_file_activity);

        // Build a GoogleSignInClient with the options specified by gso.
        signInClient = GoogleSignIn.getClient(this, gso);
        Log.i(TAG, "Finish onCreate.");
        if (signInClient == null) {
            Log.w(TAG, "mGoogleSignInClient is null.");
        }
        // statusText must be looked up here because onStart, which runs after onCreate, writes to
        // it when an account is already signed in.
        statusText = findViewById(R.id.statusText);

        // These ids must exist in the layout; each button is then bound to its handler through a
        // method reference.
        Button signInButton = findViewById(R.id.googleSigin);
        Button signOutButton = findViewById(R.id.googleSigout);
        Button listFileButton = findViewById(R.id.listFiles);
        // bind callback
        signInButton.setOnClickListener(this::onSignInClicked);
        signOutButton.setOnClickListener(this::onSignOutClicked);
        listFileButton.setOnClickListener(this::onListFilesClicked);
    }

    private void onSignInClicked(View v) {
        signIn();
    }

    private void onSignOutClicked(View v) {
        signOut();
    }

    private void onListFilesClicked(View v) {
        Intent it = new Intent(this, PickFileActivity.class);
        startActivity(it);
    }

    /**
     * Builds a credential for the full Drive scope for the given account, then a Drive client
     * using the Android-compatible HTTP transport and Jackson JSON. The new client replaces
     * whatever the static drive field held.
     */
    private void initGoogleDrive(GoogleSignInAccount account) {
        // Use the authenticated account to sign in to the Drive service.

        GoogleAccountCredential credential =
                GoogleAccountCredential.usingOAuth2(
                        getApplicationContext(),
                        Collections.singletonList(DriveScopes.DRIVE));

        Log.i(TAG, "before get account.");
        // account must be non-null here, since getAccount is called on it directly.
        credential.setSelectedAccount(account.getAccount());

        // Get a Drive client service.
        HttpTransport httpTransport = AndroidHttp.newCompatibleTransport();

        JsonFactory jsonFactory = JacksonFactory.getDefaultInstance();
        Log.i(TAG, "before build drive service");
        // The app name from resources is sent as the application name on the client's requests.
        drive = new Drive.Builder(httpTransport, jsonFactory, credential)
                .setApplicationName(getString(R.string.app_name))
                .build();
    }

    private void signIn() {
        Log.i(TAG, "Start signIn.");
        // The sign-in result returns to onActivityResult under REQUEST_CODE_SIGN_IN and is handled
        // by handleSignInResult.
        Intent signInIntent = signInClient.getSignInIntent();

        startActivityForResult(signInIntent, REQUEST_CODE_SIGN_IN);
    }

    private void signOut() {
        // Nothing happens if onCreate never obtained a client.
        if (signInClient == null) {
            return;
        }
        // Completion clears the Drive client and the status text.
        signInClient.signOut().addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // An OnCompleteListener runs whether or not sign-out succeeded, so drive and the
                // status text are reset either way.
                Log.i(TAG, "signOut complete.");
                drive = null;
                statusText.setText("Signin: --");
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        Log.i(TAG, "onStart()");
        // Picks up an earlier sign-in on every start, so a returning user gets the Drive client
        // without tapping the sign-in button.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);

        if (account != null) {
            statusText.setText(String.format("Signed in as: %s", account.getEmail()));
        }

        // Drive is built only when the account has already granted drive.appdata. An account
        // without that scope still shows its email, but drive keeps its previous value.
        if (account != null && GoogleSignIn.hasPermissions(
                account,
                new Scope(
                        "https://www.googleapis.com/auth/drive.appdata"))) {

            initGoogleDrive(account);
            Log.i(TAG, "onStart initGoogleDrive finished.");
        } else {
            // This branch also runs when an account exists but lacks the scope.
            Log.i(TAG, "account is null.");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "onActivityResult, requestCode=" + requestCode);
        switch (requestCode) {
            case REQUEST_CODE_SIGN_IN:
                // Reads the signed-in account from the result intent; completion is checked in
                // handleSignInResult.
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                handleSignInResult(task);
                break;
        }
    }

    private void handleSignInResult(@Nullable Task<GoogleSignInAccount> completeTask) {
        Log.d(TAG, "handleSignInResult:" + completeTask.isSuccessful());
        try {
            // getResult throws ApiException when sign-in failed, which skips building Drive and
            // leaves the status text as it was.
            GoogleSignInAccount account = completeTask.getResult(ApiException.class);

            Log.i(TAG, "SignIn finished.");
            this.initGoogleDrive(account);
            Log.i(TAG, "SignIn finished to initGoogleDrive finished.");
            if (account != null) {
                statusText.setText(String.format("Signin: %s", account.getEmail()));
            } else {
                statusText.setText("Signin: --");
            }

        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            Log.w(TAG, "handleSignInResult:error", e);
        }
    }

    public static void launchForUpload(Context context, long docId) {
        context.startActivity(new Intent(context, GoogleDrivePickFileActivity.class));
    }

    public static void showForUploadBasic(Context context, long docId) {
        Log.i(TAG, "showForUpload 1");
        context.startActivity(new Intent(context, GoogleDrivePickFileActivity.class));
    }

    public static void showForUploadDetailed(Context context, long docId, int from, int transactionId) {
        Log.i(TAG, "showForUpload 2");
        context.startActivity(new Intent(context, GoogleDrivePickFileActivity.class));
    }
}

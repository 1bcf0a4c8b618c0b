/*
 * Debug screen showing version, a fixed build time and from-id, and letting a tester choose a
 * server URL or debug user from resource string arrays. Choices are stored in the private
 * "debug_config" preferences under "debug_mcs" and "debug_user". If the user is logged in, a new
 * choice first signs out behind a loading dialog and is applied only when sign-out succeeds.
 * Applying a choice commits it, rebuilds the application component and base URL, and relaunches
 * LoginActivity in a cleared task.
 */
package com.meltavex.estate.debugtools;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.meltavex.estate.android.AppConfig;
import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.core.login.LoginRepo;
import com.meltavex.estate.android.login.LoginActivity;
import com.meltavex.estate.android.network.APIErrorConsumer;
import com.meltavex.estate.android.network.APIException;
import com.meltavex.estate.android.network.NetworkConfig;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.EstateDialog;
import com.meltavex.estate.android.widget.LoadingDialog;

import dagger.android.AndroidInjection;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.inject.Inject;

public class DebugManagerActivityV2 extends AppCompatActivity {

    private SharedPreferences prefs;

    TextView homethyUrlText;
    TextView userText;

    /**
     * Only the latest sign-out subscription is kept; onDestroy disposes it, so the apply step
     * cannot run after the screen is gone.
     */
    private Disposable disposable;

    @Inject
    LoginRepo loginRepo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // loginRepo is injected here, before any click can reach switchUser or switchServer, which
        // read it.
        AndroidInjection.inject(this);
        prefs = EstateApplication.getContext().getApplicationContext().getSharedPreferences("debug_config", Context.MODE_PRIVATE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.debug_manager_layout_v2);
        TextView versionText = findViewById(R.id.debug_info_version_text);
        versionText.setText(AppConfig.getVersionName());

        TextView buildText = findViewById(R.id.debug_info_buildtime_text);
        Date date = new Date(1640583691193L);
        // The timestamp is formatted in the device's default time zone.
        buildText.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date));

        TextView fromIdText = findViewById(R.id.debug_info_fromid_text);
        fromIdText.setText(String.valueOf(AppConfig.getFromId()));

        homethyUrlText = findViewById(R.id.debug_info_homethy_url_text);
        // Falls back to the configured API base URL when no debug server has been saved, so the
        // shown value is the one in use.
        homethyUrlText.setText(prefs.getString("debug_mcs", NetworkConfig.getApiBaseUrl()));
        findViewById(R.id.debug_info_homethy_url_ly).setOnClickListener(this::onServerUrlClick);

        userText = findViewById(R.id.debug_users_text);
        userText.setText(prefs.getString("debug_user", ""));

        findViewById(R.id.debug_info_debug_users_ly).setOnClickListener(this::onUserClick);
    }

    @Override
    protected void onDestroy() {
        if (disposable != null) {
            disposable.dispose();
        }
        super.onDestroy();
    }

    private void switchUser(String user) {
        Runnable applyUser = () -> applyUser(user);

        // When nobody is logged in there is nothing to sign out, so the choice is applied
        // immediately, with no dialog.
        if (!loginRepo.isLoggedIn()) {
            applyUser.run();
            return;
        }

        LoadingDialog proDialog = new LoadingDialog();
        proDialog.show(getSupportFragmentManager(), null);

        // Sign-out runs on the io scheduler and its result is observed on the main thread. The
        // loading dialog is dismissed on success and on error. On error only a toast is shown and
        // nothing is saved.
        disposable = loginRepo.signOut()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(proDialog::dismiss)
                .subscribe(
                        applyUser::run,
                        new APIErrorConsumer() {
                            @Override
                            protected void handleError(APIException e) {
                                Methods.showToast(e.getMsg(), true);
                            }
                        }
                );
    }

    private void showUserDialog() {
        EstateDialog.Builder builder = new EstateDialog.Builder(this);
        String[] users = getResources().getStringArray(R.array.chime_debug_users);
        // Stays at the first entry when no listed user contains the current text.
        int checkIndex = 0;
        String userString = this.userText.getText().toString();
        for (int i = 0; i < users.length; i++) {
            if (users[i].contains(userString)) {
                checkIndex = i;
                break;
            }
        }
        builder.setCheckedItems(1, new int[]{checkIndex});
        builder.setItems(users, (parent, view, position, id) -> {
            String user = users[position];
            // Choosing the user already shown, compared without case, does nothing; this avoids a
            // needless sign-out and restart.
            if (userText.getText().toString().equalsIgnoreCase(user))
                return;
            userText.setText(user);
            switchUser(user);
        });
        builder.create().show();
    }

    private void showServerDialog() {
        EstateDialog.Builder builder = new EstateDialog.Builder(this);
        String[] servers = getResources().getStringArray(R.array.chime_homethy_server_array);
        // Unlike the user dialog, -1 is passed when no listed server contains the shown URL, so a
        // saved value outside the list matches no entry.
        int checkIndex = -1;
        String url = this.homethyUrlText.getText().toString();
        for (int i = 0; i < servers.length; i++) {
            // Matching is by substring and the first matching entry wins.
            if (servers[i].contains(url)) {
                checkIndex = i;
                break;
            }
        }
        builder.setCheckedItems(1, new int[]{checkIndex});
        builder.setItems(servers, (parent, view, position, id) -> {
            String url1 = servers[position];
            if (homethyUrlText.getText().toString().equalsIgnoreCase(url1)) {
                return;
            }
            homethyUrlText.setText(url1);
            switchServer(url1);
        });
        builder.create().show();
    }

    private void saveUserAndRestart(String user) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("debug_user", user);
        // commit writes synchronously, so the new user is stored before the component and base URL
        // are rebuilt.
        editor.commit();
        EstateApplication.getInstance().initComponent();
        ServiceProvider.initBaseUrl();
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(this, LoginActivity.class));
        // NEW_TASK with CLEAR_TASK finishes every activity in the task, this one included, so the
        // app restarts at LoginActivity under the new setting.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

    }

    private void saveMcsAndRestart(String url) {
        SharedPreferences.Editor editor = prefs.edit();
        // The key is the same one onCreate reads to show the current server.
        editor.putString("debug_mcs", url);
        editor.commit();
        EstateApplication.getInstance().initComponent();
        ServiceProvider.initBaseUrl();
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(this, LoginActivity.class));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void onServerUrlClick(View v) {
        showServerDialog();
    }

    private void onUserClick(View v) {
        showUserDialog();
    }

    private void applyMcs(String url) {
        Runnable restartTask = () -> saveMcsAndRestart(url);
        // Posted to the main thread rather than run inline, so the restart runs after the current
        // callback has returned, including the doFinally that dismisses the loading dialog.
        AndroidSchedulers.mainThread().scheduleDirect(restartTask);
    }

    private void applyUser(String user) {
        AndroidSchedulers.mainThread().scheduleDirect(() -> saveUserAndRestart(user));
    }

    private void switchServer(String url) {

        // Same sign-out-then-apply flow as switchUser, but it saves the server URL.
        Runnable applyUrl = () -> applyMcs(url);

        if (!loginRepo.isLoggedIn()) {
            applyUrl.run();
            return;
        }

        LoadingDialog proDialog = new LoadingDialog();
        proDialog.show(getSupportFragmentManager(), null);

        disposable = loginRepo.signOut()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(proDialog::dismiss)
                .subscribe(
                        applyUrl::run,
                        new APIErrorConsumer() {
                            @Override
                            protected void handleError(APIException e) {
                                Methods.showToast(e.getMsg(), true);
                            }
                        }
                );
    }
}

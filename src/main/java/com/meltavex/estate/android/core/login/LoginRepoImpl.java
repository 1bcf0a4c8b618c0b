/*
 * Manages the signed-in session. signIn and switchAppInstance call the login API, store the
 * returned secret key and session key, and write per-tenant settings. They then fetch user info
 * and the dialer package level together, start FCM registration and IM login, and set the
 * package-level and virtual-number settings. A failure at any step up to that paired fetch starts
 * clear(), which empties each dependent repository in a fixed order and then wipes the session,
 * the secret key and all settings. signOut unregisters FCM and calls the server, ignoring failures
 * of both, before logout tears down IM, notifications and the desktop service and runs clear().
 */
package com.meltavex.estate.android.core.login;

import android.content.Context;

import androidx.core.util.Pair;

import com.google.gson.Gson;
import com.meltavex.estate.android.core.SettingManager;
import com.meltavex.estate.android.core.lead.LeadRepo;
import com.meltavex.estate.android.core.lead.SmartPlanRepo;
import com.meltavex.estate.android.core.property.LeadPropertyRepo;
import com.meltavex.estate.android.core.team.TeamRepo;
import com.meltavex.estate.android.core.user.UserRepo;
import com.meltavex.estate.android.core.vsms.VSMSRepo;
import com.meltavex.estate.android.desktop.DesktopService;
import com.meltavex.estate.android.di.qualifier.AppContext;
import com.meltavex.estate.android.fcm.FcmManager;
import com.meltavex.estate.android.network.APIResultTransformer;
import com.meltavex.estate.android.network.SafeAPIResultTransformer;
import com.meltavex.estate.android.network.SecretKeyStore;
import com.meltavex.estate.android.network.SessionStore;
import com.meltavex.estate.android.network.api.DialerApi;
import com.meltavex.estate.android.network.api.LoginApi;
import com.meltavex.estate.android.network.entity.DialerPackageLevel;
import com.meltavex.estate.android.network.entity.Login;
import com.meltavex.estate.android.network.entity.UserInfo;
import com.meltavex.estate.android.notificationManager.NotificationHelper;
import com.meltavex.estate.android.utils.Variables;
import com.meltavex.estate.im.IMManager;
import com.meltavex.estate.uikit.common.util.string.StringUtil;
import com.meltavex.estate.utils.Md5;
import com.meltavex.estate.utils.Optional;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class LoginRepoImpl implements LoginRepo {
    private final Context context;
    private final Gson gson;
    private final LoginApi loginApi;
    private final DialerApi dialerApi;
    private final SessionStore sessionStore;
    private final SecretKeyStore secretKeyStore;
    private final FcmManager fcmManager;
    private final UserRepo userRepo;
    private final LeadPropertyRepo leadPropertyRepo;
    private final VSMSRepo vsmsRepo;
    private final LeadRepo leadRepo;
    private final TeamRepo teamRepo;
    private final SmartPlanRepo smartPlanRepo;

    @Inject
    LoginRepoImpl(@AppContext Context context, Gson gson, LoginApi loginApi, DialerApi dialerApi, SessionStore sessionStore, SecretKeyStore secretKeyStore, FcmManager fcmManager, UserRepo userRepo, LeadPropertyRepo leadPropertyRepo, VSMSRepo vsmsRepo, LeadRepo leadRepo, TeamRepo teamRepo, SmartPlanRepo smartPlanRepo) {
        this.context = context;
        this.gson = gson;
        this.loginApi = loginApi;
        this.dialerApi = dialerApi;
        this.sessionStore = sessionStore;
        this.secretKeyStore = secretKeyStore;
        this.fcmManager = fcmManager;
        this.userRepo = userRepo;
        this.leadPropertyRepo = leadPropertyRepo;
        this.vsmsRepo = vsmsRepo;
        this.leadRepo = leadRepo;
        this.teamRepo = teamRepo;
        this.smartPlanRepo = smartPlanRepo;
    }

    /**
     * Clear session from current configuration
     */
    private void clearSession() throws Exception {
        //clear current session
        this.sessionStore.clear();
        this.secretKeyStore.clear();
        // Wipes every setting, including the per-tenant values from saveLoginSettings and the
        // dialer flags from saveDialerPackageLevel. It runs last in clear(), after every
        // repository clear has completed.
        SettingManager.getInstance().clearAll();
    }

    /**
     * Apply package level settings after login
     */
    private void applyPackageLevelOnLogin(DialerPackageLevel packageLevel) {
        // Login and switch apply the same settings, since both delegate to saveDialerPackageLevel.
        this.saveDialerPackageLevel(packageLevel);
    }

    /**
     * Apply package level settings after switching app instance
     */
    private void applyPackageLevelOnSwitch(DialerPackageLevel packageLevel) {
        this.saveDialerPackageLevel(packageLevel);
    }

    /**
     * Save login info
     */
    private void saveLoginResult(Login response) throws Exception {
        // Both keys are stored here, before signIn's zip subscribes, so the user-info and
        // package-level requests start only after the new keys are saved.
        this.secretKeyStore.save(response.getSecretKey());
        this.sessionStore.save(response.getSessionKey());
        Variables.exiting = response.isAppFreeTrial();
        // The value passed on as tenantId is the returned user's id.
        this.saveLoginSettings(response.getUser().getId(), response);
    }

    /**
     * Clear session on login error
     */
    private void clearOnLoginError(Throwable throwable) throws Exception {
        // The clear is subscribed and left to run on its own. doOnError does not consume the
        // throwable, so the caller of signIn still receives the original error.
        this.clear().subscribe();
    }

    /**
     * Post login task
     */
    private void onLoginSuccess(Pair<UserInfo, Optional<DialerPackageLevel>> pair) throws Exception {
        // first is the fetched user and second is the package level wrapped in Optional. When the
        // Optional is empty, ifPresent skips saveDialerPackageLevel and the dialer settings keep
        // their previous values.
        UserInfo userInfo = pair.first;
        Optional<DialerPackageLevel> optional = pair.second;
        //register FCM
        this.fcmManager.registerToken().subscribeOn(Schedulers.io()).subscribe();
        //IM login
        IMManager.INSTANCE.talkLogin(true);
        //apply package level
        optional.ifPresent(this::applyPackageLevelOnLogin);
        // Only a value of exactly 1 sets the flag: 1 gives true, while 0 or any other number gives
        // false.
        SettingManager.getInstance().setHasVirtualNumber(userInfo.getHasVirtualNumber() == 1);
    }

    /**
     * Save switching app instance info
     */
    private void saveSwitchResult(Login response) throws Exception {
        //IM logout
        IMManager.INSTANCE.talkLogout();
        // IM was logged out just above. The new team's keys now overwrite the previous ones, and
        // IM logs back in only in onSwitchSuccess, after user info has been fetched.
        this.secretKeyStore.save(response.getSecretKey());
        this.sessionStore.save(response.getSessionKey());
        Variables.exiting = response.isAppFreeTrial();
        this.saveLoginSettings(response.getUser().getId(), response);
    }

    /**
     * Clear session on switching error
     */
    private void clearOnSwitchError(Throwable throwable) throws Exception {
        // This is the same unawaited clear as on a login failure, and the switch error still
        // reaches the caller.
        this.clear().subscribe();
    }

    /**
     * Post switching tasks
     */
    private void onSwitchSuccess(Pair<UserInfo, Optional<DialerPackageLevel>> pair) throws Exception {
        UserInfo userInfo = pair.first;
        Optional<DialerPackageLevel> optional = pair.second;
        //register FCM
        this.fcmManager.registerToken().subscribeOn(Schedulers.io()).subscribe();
        //IM login
        IMManager.INSTANCE.talkLogin(true);
        //apply package level
        optional.ifPresent(this::applyPackageLevelOnSwitch);
        //save virtual number status
        SettingManager.getInstance().setHasVirtualNumber(userInfo.getHasVirtualNumber() == 1);
    }

    /**
     * Save dialer package level to settings
     */
    private void saveDialerPackageLevel(DialerPackageLevel packageLevel) {
        SettingManager.getInstance().setDialerSmartCallEnabled(packageLevel.isSmartCallList());
        SettingManager.getInstance().setDialerAvailableSwitch(packageLevel.isAvailableSwitch());
        SettingManager.getInstance().setDialerWorkingHour(packageLevel.isWorkingHours());
        SettingManager.getInstance().setDialerClickToCallEnabled(packageLevel.isClickToCall());
        // Falls back to an empty string when the text package, its package info or its name is
        // null. For example, a package level with no text package stores an empty name.
        String textPackageName = packageLevel.getTextPackage() != null && packageLevel.getTextPackage().getPackageInfo() != null && packageLevel.getTextPackage().getPackageInfo().getName() != null
                ? packageLevel.getTextPackage().getPackageInfo().getName() : "";
        SettingManager.getInstance().setDialerTextPackageName(textPackageName);
    }

    /**
     * Save login information to settings
     */
    private void saveLoginSettings(long tenantId, Login loginResp) {
        // Every value is keyed by tenantId. The login time is the device clock in milliseconds at
        // the moment of saving.
        SettingManager.getInstance().setLoginInfoTime(tenantId, System.currentTimeMillis());
        SettingManager.getInstance().setCompanyNumberForUser(tenantId, loginResp.getCompanyNumber());
        SettingManager.getInstance().setDisplayCompanyNameForUser(tenantId, loginResp.getDisplayCompanyName());
        SettingManager.getInstance().setTenantInstance(tenantId, loginResp.getTenantInstance());
        // reset default phone number flag
        SettingManager.getInstance().setUserDefaultPhoneFlag(tenantId, loginResp.getDefaultFlag());

        // The cookie list is stored as its toString() text. A null list leaves any earlier value
        // under this key unchanged.
        if (loginResp.getCookieList() != null) {
            SettingManager.getInstance().setWebCookies(tenantId, loginResp.getCookieList().toString());
        }

        // The value stored under the creator full-name key is the creator's first name.
        if (loginResp.getCreatorUser() != null) {
            SettingManager.getInstance().setCreatorFullNameForUser(tenantId, loginResp.getCreatorUser().getFirstName());
        }

        if (loginResp.getUser() != null) {
            SettingManager.getInstance().setUserCreateTime(tenantId, loginResp.getUser().getCreateTime());
        }
    }

    @Override
    public Completable logout() {
        // The three teardown steps run in order when the Completable is subscribed. If one throws,
        // the Completable errors and clear() is not reached.
        return Completable.fromAction(() -> {
            //disconnect IM connection
            IMManager.INSTANCE.talkLogout();
            //remove all notifications
            NotificationHelper.getInstance().cancelAllNotifications();
            //disconnect desktop service
            DesktopService.getInstance().logout();
        }).andThen(this.clear());
    }

    @Override
    public synchronized boolean isLoggedIn() {
        // True while SessionStore holds a session string that StringUtil.isEmpty does not reject.
        return !StringUtil.isEmpty(this.sessionStore.get());
    }

    @Override
    public Completable clear() {
        // andThen starts each clear only after the previous one completes. An error from any
        // repository stops the chain, so the later repositories and the session itself stay
        // uncleared.
        return Completable.complete()
                .andThen(this.leadRepo.clear())
                .andThen(this.smartPlanRepo.clear())
                .andThen(this.teamRepo.clear())
                .andThen(this.fcmManager.clear())
                .andThen(this.leadPropertyRepo.clear())
                .andThen(this.vsmsRepo.clear())
                .andThen(this.userRepo.clear())
                .andThen(Completable.fromAction(this::clearSession));
    }

    @Override
    public Completable signIn(String username, String password) {
        // Sends the username and the MD5 of the password with the stored secret key, stores the
        // returned keys and settings, and fetches user info and the package level together via
        // zip. It then runs the post-login tasks, and errors up to this point start clear().
        // fetchDialerInfo and getTeamResourceAuthorities then run in turn, and a failure in either
        // fails signIn without clearing the session.
        return this.loginApi.signIn(username, Md5.toMD5(password), this.secretKeyStore.get())
                .compose(new APIResultTransformer<>())
                .doOnSuccess(this::saveLoginResult)
                .ignoreElement()
                .andThen(Single.zip(this.userRepo.fetchUserInfo(), this.dialerApi.getDialerPackageLevel().compose(new SafeAPIResultTransformer<>()), Pair::new))
                .doOnError(this::clearOnLoginError)
                .doOnSuccess(this::onLoginSuccess)
                .ignoreElement()
                .andThen(this.userRepo.fetchDialerInfo().ignoreElement())
                .andThen(this.teamRepo.getTeamResourceAuthorities().ignoreElement());
    }

    @Override
    public Completable refreshSession() {
        // getCurrentUser() is called when refreshSession is invoked, not on subscription, so the
        // team id is read eagerly. The session is renewed by switching to that same team.
        return switchAppInstance(this.userRepo.getCurrentUser().getTeamId());
    }

    @Override
    public Completable signOut() {
        // Failures of FCM unregistration and of the server sign-out are both turned into
        // completion, so logout() runs in every case. Only an error from logout() itself reaches
        // the caller.
        return this.fcmManager.unregisterToken()
                .onErrorComplete()
                .andThen(this.loginApi.signOut())
                .compose(new SafeAPIResultTransformer<>())
                .ignoreElement()
                .onErrorComplete()
                .andThen(this.logout());
    }

    @Override
    public Completable switchAppInstance(long tenantId) {
        // Follows the same order as signIn, except that userRepo is cleared between saving the new
        // keys and calling fetchUserInfo, and team resource authorities are not fetched. A
        // fetchDialerInfo failure fails the switch without clearing the session.
        return this.loginApi.switchAppInstance(tenantId)
                .compose(new APIResultTransformer<>())
                .doOnSuccess(this::saveSwitchResult)
                .ignoreElement()
                .andThen(this.userRepo.clear())
                .andThen(Single.zip(this.userRepo.fetchUserInfo(), this.dialerApi.getDialerPackageLevel().compose(new SafeAPIResultTransformer<>()), Pair::new))
                .doOnError(this::clearOnSwitchError)
                .doOnSuccess(this::onSwitchSuccess)
                .ignoreElement()
                .andThen(this.userRepo.fetchDialerInfo().ignoreElement());
    }
}

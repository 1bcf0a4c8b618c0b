/*
 * Owns the user's profile, site info and dialer info, each in a Store with one fixed key, a
 * one-item memory cache and a preferences-backed persister. get reads cache first, fetch goes to
 * the server, and stream delivers later writes. A fresh profile from fetchUserInfo is copied into
 * SettingManager, chat credentials and the event bus. A dialer answer is written to SettingManager
 * by its fetcher unless the default phone changed meanwhile. The volatile cachedUserInfo backs
 * getCurrentUser's synchronous reads and is emptied by clear. The payment address bypasses the
 * stores: it is fetched per call, saved as JSON, and read back first by observePaymentAddressInfo.
 */
package com.meltavex.estate.android.core.user;

import android.content.Context;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nytimes.android.external.store3.base.impl.MemoryPolicy;
import com.nytimes.android.external.store3.base.impl.Store;
import com.nytimes.android.external.store3.base.impl.StoreBuilder;
import com.meltavex.estate.android.core.PreferencePersister;
import com.meltavex.estate.android.core.SettingManager;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.di.qualifier.AppContext;
import com.meltavex.estate.android.more.model.DefaultPhoneEnum;
import com.meltavex.estate.android.network.APIResultTransformer;
import com.meltavex.estate.android.network.SafeAPIResultTransformer;
import com.meltavex.estate.android.network.api.DialerApi;
import com.meltavex.estate.android.network.api.PaymentApi;
import com.meltavex.estate.android.network.api.SiteApi;
import com.meltavex.estate.android.network.api.UserApi;
import com.meltavex.estate.android.network.entity.DialerInfoEntity;
import com.meltavex.estate.android.network.entity.PaymentAddressInfo;
import com.meltavex.estate.android.network.entity.SiteInfo;
import com.meltavex.estate.android.network.entity.UserInfo;
import com.meltavex.estate.android.utils.BusProvider;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.im.config.preference.Preferences;
import com.meltavex.estate.utils.Base64;
import com.meltavex.estate.utils.Md5;
import com.meltavex.estate.utils.PreferenceHelper;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class UserRepoImpl implements UserRepo {
    /**
     * Not final because initStores assigns them, after the constructor has set the APIs, Gson and
     * preference helper that the fetchers and persisters use.
     */
    private Store<UserInfo, String> userInfoStore;
    private Store<SiteInfo, String> siteInfoStore;
    private Store<DialerInfoEntity, String> dialerInfoStore;

    private final Context context;
    private final Gson gson;

    private final UserApi userApi;
    private final SiteApi siteApi;
    private final PaymentApi paymentApi;
    private final DialerApi dialerApi;
    private final PreferenceHelper preferenceHelper;

    /**
     * Volatile copy of the last profile seen, written from Rx callbacks on whatever thread they
     * run and read by getCurrentUser without a lock. Null means nothing has loaded since
     * construction or the last clear.
     */
    private volatile UserInfo cachedUserInfo;

    @Inject
    UserRepoImpl(@AppContext Context context,
                 PreferenceHelper preferenceHelper,
                 Gson gson,
                 UserApi userApi,
                 SiteApi siteApi,
                 PaymentApi paymentApi,
                 DialerApi dialerApi) {
        this.context = context;
        this.preferenceHelper = preferenceHelper;
        this.gson = gson;
        this.userApi = userApi;
        this.siteApi = siteApi;
        this.paymentApi = paymentApi;
        this.dialerApi = dialerApi;
        // Must run last, because building the persisters reads gson and preferenceHelper, which
        // are null before the assignments above.
        initStores();
    }

    private void initStores() {
        // A get within 10 seconds of the last write is served from memory; after that it falls
        // back to the persister. refreshOnStale lets a stale persisted profile be returned while a
        // network refresh runs.
        userInfoStore = StoreBuilder.<String, UserInfo>key()
                .fetcher(this::fetchUserInfoFromApi)
                .memoryPolicy(MemoryPolicy.builder().setMemorySize(1).setExpireAfterWrite(10).setExpireAfterTimeUnit(TimeUnit.SECONDS).build())
                .persister(new PreferencePersister<>(gson, new TypeToken<UserInfo>() {
                }.getType(), preferenceHelper, -1))
                .refreshOnStale()
                .open();

        // Site info lives 60 seconds in memory, six times as long as the other stores, and its
        // fetcher first reads the profile for the user id.
        siteInfoStore = StoreBuilder.<String, SiteInfo>key()
                .fetcher(this::fetchSiteInfo)
                .memoryPolicy(MemoryPolicy.builder().setMemorySize(1).setExpireAfterWrite(60).setExpireAfterTimeUnit(TimeUnit.SECONDS).build())
                .persister(new PreferencePersister<>(gson, new TypeToken<SiteInfo>() {
                }.getType(), preferenceHelper, -1))
                .refreshOnStale()
                .open();

        dialerInfoStore = StoreBuilder.<String, DialerInfoEntity>key()
                .fetcher(this::fetchDialerInfoFromApi)
                .memoryPolicy(MemoryPolicy.builder().setMemorySize(1).setExpireAfterWrite(10).setExpireAfterTimeUnit(TimeUnit.SECONDS).build())
                .persister(new PreferencePersister<>(gson, new TypeToken<DialerInfoEntity>() {
                }.getType(), preferenceHelper, -1))
                .refreshOnStale()
                .open();
    }

    private Single<UserInfo> fetchUserInfoFromApi(String key) {
        // An answer asked for under a session that was replaced meanwhile (a tenant switch while
        // a resume's fetch was out) is the previous user's: ask again under the current session.
        return Single.defer(() -> {
            // Read inside defer, so each subscription and each recursive retry captures the
            // session in force when its own request starts. Objects.equals treats two null
            // sessions as the same.
            String session = ModuleProvider.getInstance().getSessionStore().get();
            return userApi.getUserInfo()
                    .compose(new APIResultTransformer<>())
                    .flatMap(info -> java.util.Objects.equals(session, ModuleProvider.getInstance().getSessionStore().get())
                            ? Single.just(info) : fetchUserInfoFromApi(key));
        });
    }

    /**
     * Only fetchUserInfo's results go through here, so settings are refreshed by a network read
     * and not by a cache hit through getUserInfo.
     */
    private void storeUserInfo(UserInfo userInfo) throws Exception {
        applyUserSettings(userInfo);
        cachedUserInfo = userInfo;
    }

    /**
     * Runs for each distinct profile that observeUserInfo emits. It refreshes the cached copy and
     * tags crash reports with the id (made into text by the string concatenation), account, full
     * name and build time.
     */
    private void updateCrashlyticsUser(UserInfo userInfo) throws Exception {
        cachedUserInfo = userInfo;
        Crashlytics.setUserIdentifier("" + userInfo.getUserId());
        Crashlytics.setUserEmail(userInfo.getAccount());
        Crashlytics.setUserName(userInfo.getFullName());
        Crashlytics.setString("Build Time", Methods.getBuildTime());
    }

    private void cacheUserInfo(UserInfo userInfo) throws Exception {
        cachedUserInfo = userInfo;
    }

    /**
     * The key is ignored. The site endpoint needs a user id, so the profile is read cache first
     * through getUserInfo, which may itself hit the network.
     */
    private Single<SiteInfo> fetchSiteInfo(String key) {
        return getUserInfo()
                .flatMap(this::fetchSiteInfoFor);
    }

    private Single<DialerInfoEntity> fetchDialerInfoFromApi(String key) {
        // An answer asked for before the user chose another default phone (saved when the server
        // accepted it) holds the earlier choice: ask again.
        return Single.defer(() -> {
            // Captured before the request, so saveDialerInfo can tell whether the user picked
            // another default phone while the answer was on its way.
            int flag = SettingManager.getInstance().getDefaultPhoneFlag();
            return dialerApi.getDialerInfo()
                    .compose(new APIResultTransformer<>())
                    .flatMap(info -> saveDialerInfo(flag, info) ? Single.just(info) : fetchDialerInfoFromApi(key));
        });
    }

    private SingleSource<SiteInfo> fetchSiteInfoFor(UserInfo userInfo) throws Exception {
        return siteApi.getUserSiteInfo(userInfo.getUserId());
    }

    /**
     * Saves the answer unless the default phone changed since it was asked for (false then). The
     * look and the save hold the lock that SettingManager.setDefaultPhoneFlag holds, so the user's
     * choice, saved when the server accepts it, can't land between them and be overwritten.
     */
    private boolean saveDialerInfo(int askedWithFlag, DialerInfoEntity dialerInfoEntity) {
        synchronized (SettingManager.getInstance()) {
            // For example, if the request went out with flag 1 and the user switches to 2
            // meanwhile, the check fails. Nothing is written, and the fetcher asks the server
            // again, this time with 2.
            if (askedWithFlag != SettingManager.getInstance().getDefaultPhoneFlag()) {
                return false;
            }
            applyDialerInfo(dialerInfoEntity);
            return true;
        }
    }

    /**
     * The dialer settings, personal number and company number are written independently. A missing
     * part resets its settings to empty text and false, and the default phone to the CANCEL_SETUP
     * id, so values from an earlier answer are replaced rather than kept.
     */
    private void applyDialerInfo(DialerInfoEntity dialerInfoEntity) {
        DialerInfoEntity.DialerInfo dialerInfo = dialerInfoEntity.getDialerInfo();
        if (dialerInfo != null) {
            SettingManager.getInstance().setCellPhoneNumber(dialerInfo.getCellphoneNumber());
            SettingManager.getInstance().setCallRecordState(dialerInfo.isCallRecordFlag());
            SettingManager.getInstance().setAutoWelcomeSms(dialerInfo.isAutoWelcomeSMSEnabled());
            // Runs under saveDialerInfo's lock, so the server's flag replaces the checked one only
            // if no user choice arrived in between.
            SettingManager.getInstance().setDefaultPhoneFlag(dialerInfo.getDefaultPhoneFlag());
            SettingManager.getInstance().setSenderId(dialerInfo.getSenderId());
        } else {
            SettingManager.getInstance().setCellPhoneNumber("");
            SettingManager.getInstance().setCallRecordState(false);
            SettingManager.getInstance().setAutoWelcomeSms(false);
            SettingManager.getInstance().setDefaultPhoneFlag(DefaultPhoneEnum.CANCEL_SETUP.getId());
            SettingManager.getInstance().setSenderId("");
        }

        DialerInfoEntity.PersonalNumber personalNumber = dialerInfoEntity.getPersonalNumber();
        if (personalNumber != null) {
            SettingManager.getInstance().setVirtualNumberString(personalNumber.getNumber());
            SettingManager.getInstance().setVirtualNumberHostedStatus(personalNumber.getHostedStatus());
            SettingManager.getInstance().setVirtualNumberEnableMms(personalNumber.isEnableMms());
        } else {
            SettingManager.getInstance().setVirtualNumberString("");
            SettingManager.getInstance().setVirtualNumberHostedStatus("");
            SettingManager.getInstance().setVirtualNumberEnableMms(false);
        }

        DialerInfoEntity.CompanyNumber companyNumber = dialerInfoEntity.getCompanyNumber();
        if (companyNumber != null) {
            SettingManager.getInstance().setCompanyNumber(companyNumber.getNumber());
            SettingManager.getInstance().setCompanyNumberHostedStatus(companyNumber.getHostedStatus());
            SettingManager.getInstance().setCompanyNumberEnableMms(companyNumber.isEnableMms());
        } else {
            SettingManager.getInstance().setCompanyNumber("");
            SettingManager.getInstance().setCompanyNumberHostedStatus("");
            SettingManager.getInstance().setCompanyNumberEnableMms(false);
        }
    }

    /**
     * Copies the profile field by field into SettingManager. The Exchange and IMAP/SMTP authorised
     * flags are derived, not read: each is true only when its address is non-empty, so null or
     * empty text gives false.
     */
    private void applyUserSettings(UserInfo userInfo) {
        SettingManager.getInstance().setGmailAuthorized(userInfo.isGmail());
        SettingManager.getInstance().setGoogleCalendarAuthorized(userInfo.isGoogleCalendar());
        SettingManager.getInstance().setGoogleContactAuthorized(userInfo.isGoogleContact());
        SettingManager.getInstance().setGoogleAuthorized(userInfo.isGoogle());
        SettingManager.getInstance().setGmailAddress(userInfo.getGmailAccount());
        SettingManager.getInstance().setOutlookCalendarAuthorized(userInfo.isOutlookCalendar());
        SettingManager.getInstance().setSendLeadSwitch(userInfo.isSendLead());
        SettingManager.getInstance().setChimeMail(userInfo.getChimeEmail());
        SettingManager.getInstance().setAutoWelcomeMsg(userInfo.isIfSendWelcome());
        SettingManager.getInstance().setHasTransaction(userInfo.isHasTransaction());
        SettingManager.getInstance().setTransactionCount(userInfo.getTransactionCount());
        SettingManager.getInstance().setHasSite(userInfo.isHasSite());
        SettingManager.getInstance().setSiteUrl(userInfo.getSiteUrl());
        String siteUrlArray = "";
        if (userInfo.getSiteList() != null) {
            siteUrlArray = userInfo.getSiteList().toString();
        }
        SettingManager.getInstance().setSiteUrlArray(siteUrlArray);
        SettingManager.getInstance().setVirtualNumberStatus(userInfo.getVirtualNumberStatus());
        SettingManager.getInstance().setVirtualNumState(userInfo.isIfUseNexmo());
        SettingManager.getInstance().setDialerCallerId(userInfo.getDialerCallerId());
        SettingManager.getInstance().setExchangeAddress(userInfo.getExchange());
        SettingManager.getInstance().setExchangeAuthorized(!TextUtils.isEmpty(userInfo.getExchange()));
        SettingManager.getInstance().setInWhitelist(userInfo.isInWhiteList());
        SettingManager.getInstance().setInDroneWhitelist(userInfo.isInDroneWhiteList());
        SettingManager.getInstance().setUserDialer(userInfo.isUseDialer());
        SettingManager.getInstance().setUserAdmin(userInfo.isAdmin());
        SettingManager.getInstance().setUserLender(userInfo.isLender());
        SettingManager.getInstance().setUserSpecialTeam(userInfo.isSpecialTeam());
        SettingManager.getInstance().setImapSmtpAddress(userInfo.getProtocal());
        SettingManager.getInstance().setImapSmtpAuthorized(!TextUtils.isEmpty(userInfo.getProtocal()));
        SettingManager.getInstance().setShowReport(userInfo.isShowReport());
        SettingManager.getInstance().setPhoneNumber(userInfo.getPhoneNumber());

        // Chat account and token are saved only together. If either is empty, the previously saved
        // pair stays in place.
        if (!TextUtils.isEmpty(userInfo.getNimAccid()) && !TextUtils.isEmpty(userInfo.getToken())) {
            Preferences.saveAccount(userInfo.getNimAccid());
            Preferences.saveToken(userInfo.getToken());
        }

        // 通知相关的UI更新
        BusProvider.getInstance().post("show_report_update");
    }

    private Single<PaymentAddressInfo> fetchPaymentAddress(UserInfo userInfo) throws Exception {
        return paymentApi.getUserPaymentAddressInfo(userInfo.getUserId());
    }

    /**
     * Stored as JSON under the key loadPaymentAddress reads.
     */
    private void savePaymentAddress(PaymentAddressInfo paymentAddressInfo) throws Exception {
        preferenceHelper.putString("payment_address_info", gson.toJson(paymentAddressInfo));
    }

    /**
     * With nothing saved, the default is empty text, for which Gson returns null. fromCallable
     * turns that null into a NullPointerException, which sends observePaymentAddressInfo to its
     * network fallback.
     */
    private PaymentAddressInfo loadPaymentAddress() throws Exception {
        return gson.fromJson(preferenceHelper.getString("payment_address_info", ""),
                PaymentAddressInfo.class);
    }

    /**
     * Any error from the saved-value read, not only a missing value, switches to a network load,
     * which also saves its result for the next read.
     */
    private ObservableSource<PaymentAddressInfo> fallbackPaymentAddress(Throwable throwable) throws Exception {
        return getPaymentAddressInfo().toObservable();
    }

    /**
     * The keys must match those the getters use, or other entries would be cleared. Emptying
     * cachedUserInfo makes the next getCurrentUser load again.
     */
    private void clearCaches() throws Exception {
        userInfoStore.clear("$user_info");
        siteInfoStore.clear("site_info");
        dialerInfoStore.clear("$dialer_info");
        cachedUserInfo = null;
    }

    /**
     * Not cached on the way in: each call reads the profile, asks the server for that user's
     * address and saves the answer as JSON.
     */
    @Override
    public Single<PaymentAddressInfo> getPaymentAddressInfo() {
        return getUserInfo()
                .flatMap(this::fetchPaymentAddress)
                .doOnSuccess(this::savePaymentAddress);
    }

    @Override
    public Completable changePassword(String oldPassword, String newPassword) {
        // The old password is sent as an MD5 hash and the new one Base64-encoded. refreshSession
        // is called while the chain is built, but the Completable it returns runs only after the
        // server accepts the change.
        return userApi.changePassword(Md5.toMD5(oldPassword), Base64.encode(newPassword.getBytes()))
                .compose(new SafeAPIResultTransformer<>())
                .ignoreElement()
                .andThen(ModuleProvider.getInstance().getLoginRepo().refreshSession());
    }

    @Override
    public Completable clear() {
        return Completable.fromAction(this::clearCaches);
    }

    @Override
    public Completable editUserInfo(String fullName,
                                    String signature,
                                    String state,
                                    String phone,
                                    String city,
                                    boolean shouldSendWelcomeMsg) {
        // After the server accepts the edit, the profile is fetched again so settings and the
        // cached copy reflect it. The Completable completes only after that refetch, and fails if
        // the refetch fails.
        return userApi.editUserInfo(fullName, signature, state, phone, city, shouldSendWelcomeMsg)
                .compose(new SafeAPIResultTransformer<>())
                .ignoreElement()
                .andThen(fetchUserInfo())
                .ignoreElement();
    }

    @Override
    public Observable<PaymentAddressInfo> observePaymentAddressInfo() {
        return Observable.fromCallable(this::loadPaymentAddress).onErrorResumeNext(this::fallbackPaymentAddress);
    }

    @Override
    public Single<UserInfo> getUserInfo() {
        // Cache first. The result updates cachedUserInfo but, unlike fetchUserInfo, is not copied
        // into SettingManager.
        return userInfoStore.get("$user_info")
                .doOnSuccess(this::cacheUserInfo);
    }

    @Override
    public Single<UserInfo> fetchUserInfo() {
        // Store.fetch skips the memory and persisted copies and asks the server. The Store then
        // saves the answer and passes it to stream observers.
        return userInfoStore.fetch("$user_info")
                .doOnSuccess(this::storeUserInfo);
    }

    @Override
    public UserInfo getCurrentUser() {
        // A logged-out caller gets UserInfo.EMPTY without touching the caches or the network.
        if (!ModuleProvider.getInstance().getLoginRepo().isLoggedIn()) return UserInfo.EMPTY;
        // Not synchronized: the fetch this waits for stores its answer through SettingManager,
        // which asks for the current user on the fetching thread.
        UserInfo user = cachedUserInfo;
        if (user == null) {
            // blockingGet holds the calling thread until the store answers from memory, the
            // persister or the server. Two callers that both see null each run this load.
            user = cachedUserInfo = getUserInfo().blockingGet();
        }
        return user;
    }

    @Override
    public UserInfo getSessionStore() {
        return getCurrentUser();
    }

    @Override
    public Observable<UserInfo> observeUserInfo() {
        // Starts with the cache-first profile, then every later store emission.
        // distinctUntilChanged drops a value equal, by UserInfo's equals, to the one before, so
        // refetching an unchanged profile does not re-tag crash reports.
        return Observable.concat(getUserInfo().toObservable(),
                userInfoStore.stream())
                .distinctUntilChanged()
                .doOnNext(this::updateCrashlyticsUser);
    }

    @Override
    public Observable<SiteInfo> observeSiteInfo() {
        // Same shape as observeUserInfo: the cache-first site info, then later store emissions,
        // with consecutive equal values dropped.
        return Observable.concat(siteInfoStore
                .get("site_info").toObservable(), siteInfoStore.stream())
                .distinctUntilChanged();
    }

    @Override
    public Single<DialerInfoEntity> fetchDialerInfo() {
        // The fetcher saves the answer.
        return dialerInfoStore.fetch("$dialer_info");
    }

    @Override
    public Observable<DialerInfoEntity> observeDialerInfo() {
        // Begins with a network fetch rather than a cached value. Each subscription therefore
        // sends a request and, when the flag check passes, rewrites the dialer settings.
        return Observable.concat(fetchDialerInfo().toObservable(),
                dialerInfoStore.stream()).distinctUntilChanged();
    }

}

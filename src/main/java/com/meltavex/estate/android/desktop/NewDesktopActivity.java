/*
 * Runs the main tabbed desktop screen after login. onCreate sends logged-out users away, inflates
 * a drawer layout around the tab host, reads the launching intent's tab and free-trial extras, and
 * registers the count receivers. It then opens the first tab and acts on any stored deep link.
 * Unread counts arrive as broadcasts and are re-sent through a main-thread Handler as a single
 * update action, which ends in showing or hiding the badge on tab 0 or 3. Each onResume fetches
 * dialer package data and number info together. From that it may show an upgrade or number-change
 * dialog, or sign the user out.
 */
package com.meltavex.estate.android.desktop;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;
import androidx.drawerlayout.widget.DrawerLayout;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferService;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.activities.ActivitiesHomeFragment;
import com.meltavex.estate.android.chime.ChimeFragment;
import com.meltavex.estate.android.chime.newLeads.NewLeadsFragment;
import com.meltavex.estate.android.core.SettingManager;
import com.meltavex.estate.android.core.login.LoginRepo;
import com.meltavex.estate.android.core.team.TeamRepo;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.dialer.view.DialerCallListFragment;
import com.meltavex.estate.android.dialerlisten.DialerListenManager;
import com.meltavex.estate.android.dialerlisten.SyncAlarmHelper;
import com.meltavex.estate.android.doorknock.DoorKnockTabFragment;
import com.meltavex.estate.android.fcm.FcmManager;
import com.meltavex.estate.android.fcm.GoogleApiAvailabilityHelper;
import com.meltavex.estate.android.login.ThirdInfo;
import com.meltavex.estate.android.more.fragment.MoreTabFragmentV2;
import com.meltavex.estate.android.network.APIErrorConsumer;
import com.meltavex.estate.android.network.APIException;
import com.meltavex.estate.android.network.SafeAPIResultTransformer;
import com.meltavex.estate.android.network.api.DialerApi;
import com.meltavex.estate.android.network.api.NpsApi;
import com.meltavex.estate.android.network.entity.DialerInfoEntity;
import com.meltavex.estate.android.network.entity.DialerPackageLevel;
import com.meltavex.estate.android.people.lead.detail.LeadTabFragment;
import com.meltavex.estate.android.people.lead.timeline.detail.HandPickListFragment;
import com.meltavex.estate.android.people.ui.AddLeadFragment;
import com.meltavex.estate.android.people.ui.PeopleFragment;
import com.meltavex.estate.android.photo.RenrenPhotoService;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.service.VarComponent;
import com.meltavex.estate.android.setting.CommonCenterDialog;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.BaseLayout;
import com.meltavex.estate.android.ui.newui.NewDesktopTabHost;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.ui.view.FullScreenGuideView;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.utils.UpdateUtil;
import com.meltavex.estate.deprecate.log.UploadNimLogAlarm;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.im.IMManager;
import com.meltavex.estate.uikit.LoginSyncDataStatusObserver;
import com.meltavex.estate.uikit.common.util.log.LogUtil;
import com.meltavex.estate.uikit.recent.fragment.RecentContactsFragment;
import com.meltavex.estate.utils.Optional;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;
import com.tbruyelle.rxpermissions2.RxPermissions;

import dagger.android.AndroidInjection;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

import org.jetbrains.annotations.NotNull;

public class NewDesktopActivity extends BaseActivity
        implements BaseLayout.TabItemClickListener, BaseLayout.TabItemDoubleClickListener {
    private static final String TAG = "NewDesktopActivity";
    private AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Set by the first back press and cleared 3000 ms later by a posted Runnable. onDestroy also
     * reads it to decide whether a double-back exit happened.
     */
    private boolean backPressedOnce = false;
    /**
     * -1 means no tab has been shown yet. showTabFragment compares the requested tab against it to
     * detect a reselect, and onSaveInstanceState only stores it once it is 0 or more.
     */
    private int currentTabType = -1;
    /**
     * Comes from the "extra_show_tab_type" extra, defaulting to 0 (the Chime tab), and is passed
     * to the first selectTab in onCreate.
     */
    private int initialTabType = 0;
    /**
     * Set to true by a type 3 update broadcast and reset to false at the start of each onCreate.
     * chimeFragment reads it when redrawing its settings mark.
     */
    public boolean hasOtherInstanceNotice;
    private CommonCenterDialog commonDialog;
    /**
     * Holds the zipped dialer request from updateDialerInfo2, so onPause can cancel it if the
     * activity leaves the foreground before both responses arrive.
     */
    private Disposable resumeDisposable;
    private Disposable pauseDisposable;
    /**
     * Only one user switch from an app link is kept in flight: handleAppLink disposes the previous
     * one before starting another.
     */
    private Disposable switchUserDisposable;
    private boolean isFromFreeTrail;
    private ThirdInfo freeTrailInfo;
    /**
     * True from requestPhonePermission until onPermissionResult runs. onNewIntent uses it to
     * restart a request whose permission fragment it has just removed.
     */
    private boolean isRequestingPhonePermission;
    /**
     * Candidate values for the local personalState in applyDialerStatus, where -1 means no dialog.
     * If several apply, the last assignment wins.
     */
    private int upgradeState = 0;
    private int activatedState = 1;
    private int deactivatedState = 2;
    /**
     * Bundle from "extra_sub_fragment_data", handed to the first selectTab. It may be null when
     * the extra is absent.
     */
    private Bundle subFragmentData;
    /**
     * Filled in from outside this class. It may stay null, so setHasOtherInstanceNotice checks it
     * before asking for a settings mark refresh.
     */
    public ChimeFragment chimeFragment;
    private Context context;

    /**************** Need View ****************/
    private BaseLayout baseLayout;
    private LayoutInflater layoutInflater;
    private BroadcastReceiver finishReceiver;
    private BroadcastReceiver chatCountReceiver;
    private BroadcastReceiver newLeadCountReceiver;
    private BroadcastReceiver commCountReceiver;
    private BroadcastReceiver updateMessageReceiver;
    public androidx.drawerlayout.widget.DrawerLayout drawerLayout;
    /**
     * Filled in from outside this class. When the drawer closes, its switch-user list is rebuilt
     * only if it has been set.
     */
    public MoreTabFragmentV2 moreTabFragment;

    /**************** Dependency Injection Section ****************/
    @Inject
    LoginRepo loginRepo;
    @Inject
    TeamRepo teamRepo;
    /**
     * Like the other injected fields, this is null until AndroidInjection.inject runs at the top
     * of onCreate. updateDialerInfo2 uses it on each resume.
     */
    @Inject
    DialerApi dialerApi;
    @Inject
    NpsApi npsApi;
    @Inject
    FcmManager fcmManager;

    /**
     * The receivers are built here so they exist before init registers them. That also lets
     * onDestroy null-check and unregister them whatever path onCreate took.
     */
    public NewDesktopActivity() {
        finishReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                // The filter registered in init matches only this action, but the check keeps the
                // receiver from acting on anything else delivered to it.
                if ("finish_desktop_activity".equals(action)) {
                    Log.i(TAG, "finish DesktopActivity from broadcast.");
                    finish();
                }
            }
        };

        chatCountReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing extra reads as 0, which hides the chats badge.
                int buddleCount = intent.getIntExtra("chat_buddle_count", 0);
                updateChatBadge(buddleCount);
            }
        };

        updateMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("com.meltavex.estate.android.update.message.count".equals(action)) {
                    int type = intent.getIntExtra("extra.int.update.message.type", -1);
                    // The type comes from msg.what in init's Handler. 1 carries a new lead count,
                    // 2 a communication count, and 3 flags another instance's notice. A missing
                    // extra gives -1, which matches no case and is ignored.
                    switch (type) {
                        case 1:
                            int newLeadCount = intent.getIntExtra("newlead_count", 0);
                            int commuUnreadCount = SettingManager.getInstance().getCommuUnreadCount();
                            // Only the sum matters for tab 0. For example, a fresh new lead count
                            // of 0 plus a stored communication count of 2 gives 2, so the badge is
                            // shown.
                            updateTabBadge(commuUnreadCount, newLeadCount);
                            BadgerUpdateService.updateBadgeCount();
                            break;
                        case 2:
                            int communicationCount = intent.getIntExtra("comm_count", 0);
                            int newleadUnreadCount = SettingManager.getInstance().getNewLeadUnreadCount();
                            updateTabBadge(communicationCount, newleadUnreadCount);
                            BadgerUpdateService.updateBadgeCount();
                            break;
                        case 3:
                            // Once the flag is true, later type 3 broadcasts skip both the log and
                            // the settings mark refresh.
                            if (!hasOtherInstanceNotice) {
                                Log.i(TAG, "receive broadcast CountBroadcastReceiver.OTHER_INSTANCE_HAS_NOTICE");
                                setHasOtherInstanceNotice(true);
                            }
                            break;
                    }
                }
            }
        };
    }

    /**
     * 设置是否有其他实例的通知，并更新设置按钮的红点数字
     */
    public void setHasOtherInstanceNotice(boolean hasOtherInstanceNotice) {
        // The flag is stored even when chimeFragment is null, so the Chime tab can read it when it
        // next draws its mark.
        this.hasOtherInstanceNotice = hasOtherInstanceNotice;
        if (chimeFragment != null) {
            chimeFragment.updateSettingsMark();
        }
    }

    /**
     * 更新聊天消息的Badge
     */
    public void updateChatBadge(int chatBuddleCount) {
        // Index 3 is the chats tab, the RecentContactsFragment case in showTabFragment. Any
        // positive count shows the mark, and zero or negative hides it.
        if (chatBuddleCount > 0) {
            showTabBadge(3);
        } else {
            hideTabBadge(3);
        }
    }

    /**
     * 计算显示哪个tab的Badge
     */
    private void updateTabBadge(int communicationCount, int newleadUnreadCount) {
        // Index 0 is the Chime tab. It carries one mark for new leads and communications together:
        // for example, 0 + 0 hides it and 1 + 0 shows it.
        if (newleadUnreadCount + communicationCount > 0) {
            showTabBadge(0);
        } else {
            hideTabBadge(0);
        }
    }

    private void requestPhonePermission() {
        // Set before the request starts, so an onNewIntent arriving while the permission dialog is
        // up can tell a request was pending.
        isRequestingPhonePermission = true;
        // Whether the permission is granted or denied, the result only clears the pending flag.
        new RxPermissions(this)
                .request("android.permission.READ_PHONE_STATE")
                .subscribe(this::onPermissionResult);
    }

    /**
     * This handles, at most once, a link stored by SettingManager. Only the appweb scheme with
     * host app.example (the form SplashActivity keeps) is acted on. Other links are dropped.
     */
    private void handleAppLink() {
        String h5Uri = SettingManager.getInstance().getH5SourceUri();
        // An empty stored link returns early. There is then nothing for the reset at the end to
        // clear.
        if (TextUtils.isEmpty(h5Uri)) {
            return;
        }
        Log.i(TAG, h5Uri);
        Uri uri = Uri.parse(h5Uri);
        if (uri != null) {
            String scheme = uri.getScheme();
            String host = uri.getHost();

            if ("appweb".equals(scheme) && "app.example".equals(host)) {
                String srcUserId = uri.getQueryParameter("agentUserId");
                // Stays 0 when agentUserId is missing or does not parse. 0 is treated as no target
                // user, so the link opens for whoever is signed in.
                long destUserId = 0;
                if (!TextUtils.isEmpty(srcUserId)) {
                    try {
                        destUserId = Long.parseLong(srcUserId);
                    } catch (NumberFormatException e) {
                        Log.w(TAG, e.getMessage());
                    }
                }

                long currentUserId = ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId();
                // For example, a target of 42 while user 7 is signed in starts a switch, and the
                // link opens only after it succeeds. A target of 0, or one equal to the current
                // user, opens the link directly.
                if (destUserId != 0 && currentUserId != 0 && destUserId != currentUserId) {
                    // 超链跳转时，若目标userId与当前userId不一致，则需透明地切换用户。
                    Log.i(TAG, String.format("click app link Switch user, dest userId=%d, currentUserId=%d", destUserId, currentUserId));
                    // Cancels an earlier switch that has not finished, so two switches cannot race
                    // to open links.
                    if (null != switchUserDisposable) {
                        switchUserDisposable.dispose();
                    }
                    // The link is opened in onSwitchUserSuccess on the main thread. If the switch
                    // fails, only the API error message is toasted and the link is not opened.
                    switchUserDisposable = ModuleProvider.getInstance().getLoginRepo().switchAppInstance(destUserId)
                            .subscribeOn(Schedulers.io())
                            .subscribeOn(AndroidSchedulers.mainThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(() -> onSwitchUserSuccess(uri), new APIErrorConsumer() {
                                @Override
                                protected void handleError(APIException e) {
                                    Methods.showToast(e.getMsg(), true);
                                }
                            });
                } else {
                    openDeepLink(uri);
                }
            }
        }
        //Important: Must be reset at last
        SettingManager.getInstance().resetH5SourceUri();
    }

    /**
     * Dispatches on the open_type query value. A missing or unknown open_type does nothing.
     * assignId is read up front but used only by the allLead case.
     */
    private void openDeepLink(Uri uri) {
        String openType = uri.getQueryParameter("open_type");
        String assignId = uri.getQueryParameter("assignId");

        if ("lead".equals(openType)) {
            String leadId = uri.getQueryParameter("leadId");
            if (TextUtils.isEmpty(leadId)) {
                return;
            }
            // Ids containing anything other than digits, including a sign, are dropped without any
            // message.
            if (TextUtils.isDigitsOnly(leadId)) {
                LeadTabFragment.launchWithId(this, Long.valueOf(leadId));
            }
        } else if ("notContactNewLead".equals(openType)) {
            // Opens the new leads screen on its tab 2. The newLead case below uses tab 0.
            NewLeadsFragment.launchWithTab(this, 2);
        } else if ("activities".equals(openType)) {
            Bundle bundle = new Bundle();
            // Tab 4 is ActivitiesHomeFragment. Passing a non-null empty bundle means
            // showTabFragment will not treat this as a reselect of the current tab.
            selectTab(4, bundle);
        } else if ("newLead".equals(openType)) {
            NewLeadsFragment.launchWithTab(this, 0);
        } else if ("claimLead".equals(openType) || "needToTouch".equals(openType)) {
            String leadId = uri.getQueryParameter("leadId");
            // May be null. It is passed to reassignLead unchanged.
            String reassignRuleType = uri.getQueryParameter("reassignRuleType");
            if (TextUtils.isEmpty(leadId)) {
                return;
            }
            if (TextUtils.isDigitsOnly(leadId)) {
                reassignLead(Long.parseLong(leadId), reassignRuleType);
            }
        } else if ("jump2HandpickPage".equals(openType)) {
            String handpickId = uri.getQueryParameter("handpickId");
            if (!TextUtils.isEmpty(handpickId) && TextUtils.isDigitsOnly(handpickId)) {
                Bundle bundle = new Bundle();
                bundle.putLong("handpickId", Long.parseLong(handpickId));
                // Uses the context field, which onCreate sets to this activity once the login
                // check passes.
                TerminalIAcitvity.launchPage(context, HandPickListFragment.class, bundle);
            }
        } else if ("allLead".equals(openType)) {
            Bundle bundle = new Bundle();
            if (!TextUtils.isEmpty(assignId) && TextUtils.isDigitsOnly(assignId)) {
                bundle.putLong("assign_lead_id", Long.parseLong(assignId));
            }
            // The bundle may be empty when assignId is missing or not all digits.
            DesktopActivityManager.getInstance().openTabWithArgsNoPermission(this, bundle);
        } else if ("doorknocklist".equals(openType)) {
            DoorKnockTabFragment.open(context, false);
        } else if ("addLead".equals(openType)) {
            String p = uri.getQueryParameter("p");
            String typeStr = uri.getQueryParameter("v");
            String idStr = uri.getQueryParameter("id");
            // Non-numeric or missing values fall back to defaults. For example, v=abc becomes type
            // 2, and a missing id becomes -1. The p value is passed on as is and may be null.
            if (TextUtils.isEmpty(typeStr) || !TextUtils.isDigitsOnly(typeStr)) {
                typeStr = String.valueOf(2);
            }
            if (TextUtils.isEmpty(idStr) || !TextUtils.isDigitsOnly(idStr)) {
                idStr = String.valueOf(-1L);
            }
            AddLeadFragment.startWithPhone(this, 0L, "", p, Integer.valueOf(typeStr), Long.valueOf(idStr));
        }
    }

    /**
     * Shows the current fragment's loading view, asks the server to claim the lead, then opens the
     * lead page on success or on code 5600006. Any other result switches to the People tab (index
     * 1).
     */
    private void reassignLead(long leadId, String reassignRuleType) {
        if (!getCurrentFragment().isLoadingVisible()) {
            getCurrentFragment().showLoadingView();
        }
        ServiceProvider.claimBlastAlert(leadId, reassignRuleType, true, new INetResponse() {

            @Override
            public void handleResult(INetRequest request, JsonValue response) {
                getCurrentFragment().hideLoadingView();
                // Methods.checkResponseCodes gets 5600006 as an extra code to accept. If it does
                // not accept the response, status.code is read directly below.
                if (Methods.checkResponseCodes(response, true, new int[]{5600006})) {
                    // The screen change is posted with runOnUiThread, so it runs on the main
                    // thread whichever thread delivers the callback.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LeadTabFragment.launchWithId(NewDesktopActivity.this, leadId);
                        }
                    });
                    return;
                }
                // Assumes the response is a JsonObject with a status object holding a numeric
                // code.
                int responseCode = (int) ((JsonObject) response).getJsonObject("status").getNum("code");
                if (responseCode == 5600006) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LeadTabFragment.launchWithId(NewDesktopActivity.this, leadId);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Bundle bundle = new Bundle();
                            // Falls back to the People tab with an empty bundle, so the tab is
                            // reopened even if it is already current.
                            selectTab(1, bundle);
                        }
                    });
                }
            }
        });
    }

    @SuppressLint("CheckResult")
    private void updateDialerInfo2() {
        String virtualNumber = SettingManager.getInstance().getVirtualNumberString();
        String companyNumber = SettingManager.getInstance().getCompanyNumber();
        resumeDisposable = Single.zip(dialerApi.getDialerPackageLevel().compose(new SafeAPIResultTransformer<DialerPackageLevel>()),
                        ModuleProvider.getInstance().getUserRepo().fetchDialerInfo(), Pair::new)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        pair -> applyDialerStatus(
                                virtualNumber, companyNumber, pair),
                        e -> LogUtil.d(TAG, "onResume > updateDialerInfo() & getDialerPackageLevel() error: " + e.getMessage()));
    }


    /**
     * Missing extras leave these defaults: tab 0, not a free trial, and null trial info and
     * sub-fragment data.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            initialTabType = intent.getIntExtra("extra_show_tab_type", 0);
            isFromFreeTrail = intent.getBooleanExtra("is_from_free_trail", false);
            freeTrailInfo = intent.getParcelableExtra("free_trail_data");
            subFragmentData = intent.getBundleExtra("extra_sub_fragment_data");
        }
    }

    /**
     * The chat count refresh is requested only while the IM client reports LOGINED. The tab 0 mark
     * and the app icon badge are always rebuilt from the stored counts.
     */
    private void refreshBadgeCounts() {
        if (NIMClient.getStatus().equals(StatusCode.LOGINED)) {
            IMManager.INSTANCE.getChatBuddleAndRefresh();
        }
        int commuUnreadCount = SettingManager.getInstance().getCommuUnreadCount();
        int newleadUnreadCount = SettingManager.getInstance().getNewLeadUnreadCount();
        updateTabBadge(commuUnreadCount, newleadUnreadCount);
        BadgerUpdateService.updateBadgeCount();
    }

    /**
     * Needs the context field already set, so onCreate calls it after inflating the layout. Every
     * receiver registered here is unregistered in onDestroy.
     */
    private void init() {

        Methods.clearImageCacheOnUpgrade(context);
        VarComponent.setAppActivity(this);

        SharedPreferences preferences = getSharedPreferences("MY_PREF", Context.MODE_PRIVATE);
        // The shortcut flag starts true and is switched to false once. commit writes it
        // synchronously.
        boolean toBeAdded = preferences.getBoolean("shortcut", true);
        if (toBeAdded) {
            preferences.edit().putBoolean("shortcut", false).commit();
        }

        // Runs on the main looper and turns each count message into one update broadcast. what 1
        // and 2 carry arg1 as the count. Any other what, such as 3, sends only the type.
        Handler updateMessageHandler = new Handler(getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                Intent intent = new Intent("com.meltavex.estate.android.update.message.count");
                intent.putExtra("extra.int.update.message.type", msg.what);

                switch (msg.what) {
                    case 1:
                        intent.putExtra("newlead_count", msg.arg1);
                        break;
                    case 2:
                        intent.putExtra("comm_count", msg.arg1);
                        break;
                    default:
                        break;
                }
                // Sent through the application context and received by updateMessageReceiver,
                // which is registered a few lines below.
                EstateApplication.getContext().sendBroadcast(intent);
            }
        };
        // CountBroadcastReceiver is given the Handler, and its two receivers are registered below
        // for the new lead and communication count actions.
        CountBroadcastReceiver countReceiver = new CountBroadcastReceiver(updateMessageHandler);

        newLeadCountReceiver = countReceiver.getNewLeadCountReceiver();
        commCountReceiver = countReceiver.getCommunicationCountReceiver();

        IntentFilter filter = new IntentFilter("finish_desktop_activity");
        registerReceiver(finishReceiver, filter);

        IntentFilter updateMessagefilter = new IntentFilter("com.meltavex.estate.android.update.message.count");
        registerReceiver(updateMessageReceiver, updateMessagefilter);

        IntentFilter chatCountReceiverIntent = new IntentFilter("com.meltavex.estate.android.update.chat.count");
        registerReceiver(chatCountReceiver, chatCountReceiverIntent);
        IntentFilter newLeadCountReceiverIntent = new IntentFilter("com.meltavex.estate.android.update.newlead.count");
        registerReceiver(newLeadCountReceiver, newLeadCountReceiverIntent);
        IntentFilter commCountReceiverIntent = new IntentFilter("com.meltavex.estate.android.update.communcation.count");
        registerReceiver(commCountReceiver, commCountReceiverIntent);

        // Draws the badges from stored counts so they are right before the first count broadcast
        // arrives.
        refreshBadgeCounts();

        //向 Talk 注册登录状态监听
        IMManager.INSTANCE.talkLoginStateObserver();
    }


    private void onPermissionResult(Boolean granted) {
        isRequestingPhonePermission = false;
    }

    /**
     * Runs on the main thread with the fresh package level and number info. Anything it throws
     * goes to the subscriber's error lambda, which only logs.
     */
    private void applyDialerStatus(String virtualNumber, String companyNumber, Pair<Optional<DialerPackageLevel>, DialerInfoEntity> pair) throws Exception {
        DialerPackageLevel dialerPackageLevel = pair.first.get();
        int personalState = -1;
        boolean hasCompanyNumber = SettingManager.getInstance().hasCompanyContact();
        boolean serverSideIsSet = SettingManager.getInstance().isDialerSmartCallEnabled();
        // Compares the stored smart-call flag with the new package. Upgrade example: stored false
        // and package true gives upgradeState, which leads to a dialog. Downgrade example: stored
        // true and package false stores false and signs out at once, with no dialog.
        if (hasCompanyNumber) {
            if (!serverSideIsSet && dialerPackageLevel.isSmartCallList()) {
                // 免费升级付费
                personalState = upgradeState;
            } else if (serverSideIsSet && !dialerPackageLevel.isSmartCallList()) {
                // 付费降级免费
                SettingManager.getInstance().setDialerSmartCallEnabled(dialerPackageLevel.isSmartCallList());
                ModuleProvider.getInstance().getLoginRepo().signOut()
                        .subscribeOn(Schedulers.io())
                        .subscribe();
            }
        }
        // Stored in every case. For an upgrade, the dialog's OK handler stores the same value
        // again before signing out.
        SettingManager.getInstance().setDialerSmartCallEnabled(dialerPackageLevel.isSmartCallList());

        SettingManager.getInstance().setDialerWorkingHour(dialerPackageLevel.isWorkingHours());
        SettingManager.getInstance().setDialerAvailableSwitch(dialerPackageLevel.isAvailableSwitch());
        SettingManager.getInstance().setDialerClickToCallEnabled(dialerPackageLevel.isClickToCall());

        // Ends up empty when the text package, its info or its name is null.
        String textPanckage = "";
        if (dialerPackageLevel.getTextPackage() != null) {
            if (dialerPackageLevel.getTextPackage().getPackageInfo() != null) {
                if (dialerPackageLevel.getTextPackage().getPackageInfo().getName() != null) {
                    textPanckage = dialerPackageLevel.getTextPackage().getPackageInfo().getName();
                }
            }
        }

        SettingManager.getInstance().setDialerTextPackageName(textPanckage);
        DialerInfoEntity dialerInfoEntity = pair.second;

        // Server numbers against local ones. If the server has no personal or company number but a
        // local number exists, the state is deactivated. If the server has either number and no
        // local number exists, it is activated. These assignments override an earlier
        // upgradeState: for example, an upgrade with a new personal number and no local numbers
        // shows the activated dialog instead.
        if (dialerInfoEntity.getPersonalNumber() == null) {
            if (dialerInfoEntity.getCompanyNumber() == null) {
                if (!TextUtils.isEmpty(virtualNumber) || !TextUtils.isEmpty(companyNumber)) {
                    personalState = deactivatedState;
                }
            } else {
                // true 以前没有号码,要发号
                if (TextUtils.isEmpty(virtualNumber) && TextUtils.isEmpty(companyNumber)) {
                    personalState = activatedState;
                }
            }
        } else {
            // true 以前没有号码,要发号
            if (TextUtils.isEmpty(virtualNumber) && TextUtils.isEmpty(companyNumber)) {
                personalState = activatedState;
            }
        }

        // At most one dialog is shown per call. personalState -1 shows nothing.
        if (personalState == upgradeState) {
            showSignOutDialog(this, getApplicationContext().getResources().getString(R.string.dialer_upgrade_up), dialerPackageLevel.isSmartCallList());
        } else if (personalState == activatedState) {
            UpdateUtil.INSTANCE.initVirtualChangedDialog(NewDesktopActivity.this, getResources().getString(R.string.dialer_activated));
        } else if (personalState == deactivatedState) {
            UpdateUtil.INSTANCE.initVirtualChangedDialog(NewDesktopActivity.this, getResources().getString(R.string.dialer_deactivated));
        }
    }

    /**
     * Runs once the switch completes. The same link is then opened as the newly signed-in user.
     */
    private void onSwitchUserSuccess(Uri uri) throws Exception {
        Log.i(TAG, "Switch user success, userId " + ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId());
        openDeepLink(uri);
    }

    /**
     * The parameter is the requested tab index. Reselecting the current tab with a null bundle
     * only calls onMenuClick on the top fragment. A non-null bundle reopens the tab even if it is
     * current. An index outside 0–4 still updates currentTabType but opens nothing.
     */
    private void showTabFragment(int oldTabType, Bundle bundle) {

        if (oldTabType == currentTabType) {
            if (bundle == null) {
                BaseFragment baseFragment = getActiveFragmentManager().peekTop();
                if (baseFragment != null) {
                    baseFragment.onMenuClick();
                }
                return;
            }
        }
        currentTabType = oldTabType;
        if (bundle == null) {
            bundle = new Bundle();
        }
        switch (currentTabType) {
            case 0:
                // Calls the superclass startFragmentInternal directly, not the override at the end
                // of this class.
                super.startFragmentInternal(ChimeFragment.class, bundle, null);
                GaProvider.logFirebaseEvent("Main_page", "Chime");
                break;
            case 1:
                super.startFragmentInternal(PeopleFragment.class, bundle, null);
                GaProvider.logFirebaseEvent("Main_page", "People");
                break;
            case 2:
                super.startFragmentInternal(DialerCallListFragment.class, bundle, null);
                GaProvider.logFirebaseEvent("Main_page", "Call");
                break;
            case 3:
                super.startFragmentInternal(RecentContactsFragment.class, bundle, null);
                GaProvider.logFirebaseEvent("Main_page", "Chats");
                break;
            case 4:
                super.startFragmentInternal(ActivitiesHomeFragment.class, bundle, null);
                GaProvider.logFirebaseEvent("Main_page", "Activities");
                break;
            default:
                break;
        }
    }

    /**
     * Checks both baseLayout and its tab host, so it can be called before the layout exists.
     */
    public void showTabBadge(int position) {
        if (baseLayout != null) {
            NewDesktopTabHost tabHost = baseLayout.getTabHost();
            if (tabHost != null) {
                tabHost.showTabMark(position);
            }
        }
    }

    /**
     * Has no null check, so it may only be called after onCreate has assigned baseLayout.
     */
    public void selectTab(int index, Bundle bundle) {
        baseLayout.getTabHost().setSelected(index, bundle);
    }

    /**
     * The phone permission is requested right away when no guide is needed. Otherwise it is
     * requested only after the free-trial account guide is dismissed.
     */
    private void showFreeTrailAccountGuide() {
        if (isFromFreeTrail && freeTrailInfo != null) {
            FullScreenGuideView fullScreenGuideView = new FullScreenGuideView(this);
            View view = LayoutInflater.from(this).inflate(R.layout.free_trail_show_account_layout, null);
            TextView accountTv = view.findViewById(R.id.free_trail_account_tv);
            TextView passwordTv = view.findViewById(R.id.free_trail_password_tv);
            View closeView = view.findViewById(R.id.free_trail_show_account_close);
            accountTv.setText(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getAccount());
            // Shows the password carried in the launching intent's free-trial info.
            passwordTv.setText(freeTrailInfo.password);
            // Not cancelable, so the close view is the way out this code provides, and its
            // dismissal starts the permission request.
            fullScreenGuideView.setCancelable(false);
            fullScreenGuideView.setViewDismissListener(
                    new FullScreenGuideView.ViewDismissListener() {

                        @Override
                        public void onDismiss() {
                            requestPhonePermission();
                        }
                    });

            closeView.setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            fullScreenGuideView.dismiss();
                        }
                    });
            fullScreenGuideView.showAtLocation(view, Gravity.CENTER, 0, 0, 0, 0, null);
            fullScreenGuideView.show();
        } else {
            requestPhonePermission();
        }
    }

    /**
     * Reuses a single dialog instance across calls. It offers only OK, which stores the smart-call
     * flag and then signs out on the io scheduler.
     */
    private void showSignOutDialog(Context context, String msg, boolean isSmartCallEnable) {
        if (commonDialog == null) {
            commonDialog = new CommonCenterDialog(context);
        }
        commonDialog.setBodyVisible(false);
        commonDialog.setTitle(msg);
        commonDialog.setOkText("OK");
        commonDialog.setCancelVisible(false);
        commonDialog.setCancelable(false);
        commonDialog.setOnOkClickListener(
                new CommonCenterDialog.IOnOKCLickListener() {

                    @Override
                    public void onOk() {
                        SettingManager.getInstance().setDialerSmartCallEnabled(isSmartCallEnable);
                        ModuleProvider.getInstance().getLoginRepo().signOut()
                                .subscribeOn(Schedulers.io())
                                .subscribe();
                    }
                });
        // Skips show when the reused dialog is already visible, so repeated resumes do not stack
        // it.
        if (commonDialog != null && !commonDialog.isShowing()) {
            commonDialog.show();
        }
    }

    private void handleNewIntentTab(Intent intent) {
        if (intent != null) {
            // -1 is the missing-extra default and leaves the current tab unchanged. The bundle may
            // be null.
            int tabType = intent.getIntExtra("extra_show_tab_type", -1);
            Bundle bundle = intent.getBundleExtra("extra_sub_fragment_data");
            if (tabType >= 0) {
                selectTab(tabType, bundle);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Two presses within 3000 ms finish the activity. For example, presses at 0 ms and 2000 ms
        // exit, while presses at 0 ms and 3500 ms only show the toast twice.
        if (backPressedOnce) {
            finish();
        } else {
            // Created on the main thread, so the reset Runnable runs on the main looper.
            Handler handler = new Handler();
            handler.postDelayed(
                    new Runnable() {

                        @Override
                        public void run() {
                            backPressedOnce = false;
                        }
                    },
                    3000);

            Methods.showToast(R.string.double_click_exit_str, false);
            backPressedOnce = true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        hasOtherInstanceNotice = false;

        // Injection runs before super.onCreate, so loginRepo is ready for the check below.
        AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);

        // Returns before any receiver is registered. onDestroy copes with that through its null
        // checks and catch.
        if (!loginRepo.isLoggedIn()) {
            Log.v(TAG, "user is not login, finish NewDesktopActivity");
            finishActivity(false);
            return;
        }
        context = this;
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The base layout's root is a DrawerLayout holding both the tab layout and the side
        // drawer.
        androidx.drawerlayout.widget.DrawerLayout parent = (androidx.drawerlayout.widget.DrawerLayout) layoutInflater.inflate(R.layout.base, null);
        baseLayout = parent.findViewById(R.id.base_activity);
        drawerLayout = parent.findViewById(R.id.main_drawer);
        this.drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull @NotNull View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(@NonNull @NotNull View drawerView) {

            }

            @Override
            public void onDrawerClosed(@NonNull @NotNull View drawerView) {
                if (moreTabFragment != null) {
                    moreTabFragment.initSwitchUserList();
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
        setContentView(parent);
        // Must come before selectTab, which reads initialTabType and subFragmentData.
        readIntentExtras();

        baseLayout.showTabHost(true);
        baseLayout.setTabItemClickListener(this);
        baseLayout.setTabItemDoubleClickListener(this);
        baseLayout.setFragmentAnimationEnable(false);
        parent.requestLayout();

        // Registers the count receivers and draws the stored badges before the first tab opens.
        init();

        // startFragment
        selectTab(initialTabType, subFragmentData);

        // Runs after the first tab is selected, so a deep link can open on top of it or switch
        // tabs.
        handleAppLink();

        observeLoginSyncStatus();

        //Schedule background sync job
        SyncAlarmHelper.scheduleSync(getApplicationContext());
        DialerListenManager.INSTANCE.startListen();

        // Also starts the phone permission request, either directly or after the free-trial guide
        // closes.
        showFreeTrailAccountGuide();

        UploadNimLogAlarm.schedule(getApplicationContext());

        GoogleApiAvailabilityHelper.checkPlayServices(this);
    }

    @Override
    protected void onDestroy() {
        UpdateUtil.INSTANCE.dismissDialog();
        UpdateUtil.INSTANCE.initNormalUpdateDialogShow();
        // Only a double-back exit stops the photo service. Other ways of being destroyed leave it
        // running.
        if (backPressedOnce) {
            RenrenPhotoService.stop(this);
        }
        super.onDestroy();

        // If onCreate returned at the login check, these receivers were never registered, so
        // unregistering throws. The catch absorbs that and logs it.
        try {
            if (newLeadCountReceiver != null) {
                unregisterReceiver(newLeadCountReceiver);
            }

            if (commCountReceiver != null) {
                unregisterReceiver(commCountReceiver);
            }

            if (finishReceiver != null) {
                unregisterReceiver(finishReceiver);
            }

            if (updateMessageReceiver != null) {
                unregisterReceiver(updateMessageReceiver);
            }

            if (chatCountReceiver != null) {
                unregisterReceiver(chatCountReceiver);
            }

        } catch (Exception e) {
            Log.d(TAG, "UnregisterReceiver error");
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Defaults to true, so the pending permission request is retried unless the intent says
        // otherwise.
        boolean showCheckPermission = intent.getBooleanExtra("show_check_permission", true);
        // Removes any leftover RxPermissions fragment. executePendingTransactions makes the
        // removal take effect before requestPhonePermission may add a new one.
        Fragment existRxPermissionFragment = getFragmentManager().findFragmentByTag("RxPermissions");
        if (existRxPermissionFragment != null) {
            getFragmentManager().beginTransaction().remove(existRxPermissionFragment).commitAllowingStateLoss();
            getFragmentManager().executePendingTransactions();
        }

        handleNewIntentTab(intent);

        if (showCheckPermission) {
            // Retries only when a request was still pending, meaning onPermissionResult had not
            // yet run.
            if (isRequestingPhonePermission) {
                requestPhonePermission();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        UpdateUtil.INSTANCE.dismissDialog();
        // Cancels the dialer fetch started in onResume, so applyDialerStatus cannot show dialogs
        // while paused.
        if (null != resumeDisposable) {
            resumeDisposable.dispose();
        }

        if (null != pauseDisposable) {
            pauseDisposable.dispose();
        }
    }

    @Override
    protected void onRestart() {
        // Registers this activity as current before the superclass restart runs.
        VarComponent.setCurrentActivity(this);
        super.onRestart();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Falls back to tab 0 when no tab was saved.
            int callTabId = savedInstanceState.getInt("state_tab_type", 0);
            baseLayout.getTabHost().setSelected(callTabId);
        }
    }

    @Override
    protected void onResume() {
        // Handles pending work before the superclass resume.
        DesktopActivityManager.getInstance().resumePending(this);
        super.onResume();
        UpdateUtil.INSTANCE.check(this, null, true);
        // Runs on every resume, so dialer settings and any number-change dialog follow the server
        // each time the screen returns.
        updateDialerInfo2();

        // Starts the S3 TransferService again on each resume.
        startService(new Intent(getApplicationContext(), TransferService.class));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the tab only once one has been shown. Otherwise tab 0 is selected instead.
        if (currentTabType >= 0) {
            outState.putInt("state_tab_type", currentTabType);
        } else {
            baseLayout.getTabHost().setSelected(0);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        DesktopActivityManager.getInstance().markForeground();
    }

    /**
     * Any call throws. Backing out is handled by onBackPressed's double press.
     */
    @Override
    public void goBack() {
        throw new RuntimeException("Invalid call, NewDesktopActivity.popFragment() can't be called!");
    }

    @Override
    public void onTabClick(int i, Bundle bundle) {
        // Both clicks from the tab host and calls through selectTab end here with the tab index
        // and an optional bundle.
        showTabFragment(i, bundle);
    }

    @Override
    public void onTabDoubleClick(int i) {
        BaseFragment currentFragment = getCurrentFragment();
        // Only the chats fragment reacts to a double click, by jumping to the next unread
        // conversation. Double clicks on other tabs do nothing.
        if (currentFragment instanceof RecentContactsFragment) {
            ((RecentContactsFragment) currentFragment).jumpToNextUnread();
        }
    }

    @Override
    public void startFragmentInternal(Class<? extends BaseFragment> fragmentClass, Bundle bundle, HashMap<String, Object> sharedElements) {
        TerminalIAcitvity.launchPageWithParams(this, fragmentClass, bundle, sharedElements);
    }

    public void hideTabBadge(int position) {
        // Unlike showTabBadge, this checks only baseLayout and not the tab host.
        if (baseLayout != null) {
            baseLayout.getTabHost().hideTabMark(position);
        }
    }

    @Override
    public boolean usesFragmentHelper() {
        return true;
    }

    public void observeLoginSyncStatus() {
        LoginSyncDataStatusObserver.getInstance().observeSyncDataCompletedEvent(
                new Observer<Void>() {

                    @Override
                    public void onEvent(Void v) {
                    }
                });
    }


}

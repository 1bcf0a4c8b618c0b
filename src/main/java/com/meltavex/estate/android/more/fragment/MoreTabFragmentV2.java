/*
 * Builds the side menu of the desktop screen: a header with the signed-in user's photo, name and
 * tenant name, a list of tenant instances, and menu rows that open other screens. onCreateView
 * binds the views, sets row visibility from SettingManager flags and the user's agent-partner
 * state, and then starts three Rx subscriptions that deliver to refreshUserInfo, setReferUrl and
 * showSwitchUsersInfo on the main thread. showSwitchUsersInfo fills groupList and currentUserId,
 * and refreshUserInfo and switchToUser read those fields later. switchToUser moves the account to
 * another tenant and, on success, rebuilds the desktop from a fresh NewDesktopActivity. Each
 * subscription is disposed in onPause or onDestroyView, matching the callback where it started.
 */
package com.meltavex.estate.android.more.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.meltavex.estate.android.AppConfig;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.activities.ActivitiesHomeFragment;
import com.meltavex.estate.android.core.SettingManager;
import com.meltavex.estate.android.core.team.TenantInstanceEnum;
import com.meltavex.estate.android.desktop.NewDesktopActivity;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.me.ProfileMainFragment;
import com.meltavex.estate.android.more.adapter.TenantInstanceAdapter;
import com.meltavex.estate.android.more.adapter.TenantInstanceItem;
import com.meltavex.estate.android.more.model.WebsiteInfo;
import com.meltavex.estate.android.network.APIErrorConsumer;
import com.meltavex.estate.android.network.APIException;
import com.meltavex.estate.android.network.APIResultTransformer;
import com.meltavex.estate.android.network.entity.CompanyInstance;
import com.meltavex.estate.android.network.entity.UserInfo;
import com.meltavex.estate.android.team.fragment.TeamLenderFragment;
import com.meltavex.estate.android.thirdshare.ShareWebViewFragment;
import com.meltavex.estate.android.transaction.TransactionListFragment;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.utils.ClickUtil;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.utils.Variables;
import com.meltavex.estate.android.webview.BaseWebViewTestFragment;
import com.meltavex.estate.android.widget.LoadingDialog;
import com.meltavex.estate.android.widget.img.recycling.LoadOptions;
import com.meltavex.estate.android.widget.img.recycling.view.RoundedImageView;
import com.meltavex.estate.debugtools.DebugManagerActivityV2;
import com.meltavex.estate.deprecate.log.UploadLogManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements OnClickListener itself, so all menu rows share one onClick that dispatches on the
 * view id. Several methods cast getActivity() to NewDesktopActivity or BaseActivity, so the host
 * must be of those types.
 */
public class MoreTabFragmentV2 extends Fragment implements View.OnClickListener {

    @BindView(R.id.iv_more_setting_user_info_head_img)
    RoundedImageView ivMoreSettingUserInfoHeadImg;
    @BindView(R.id.iv_user_user_info_nick_name)
    TextView ivUserUserInfoNickName;
    @BindView(R.id.tv_more_setting_user_info_email)
    TextView tvMoreSettingUserInfoEmail;
    @BindView(R.id.ll_user_info_nick_name)
    LinearLayout lLUserInfoNickName;
    @BindView(R.id.rl_more_setting_activity_tv)
    TextView rlMoreSettingActivityTv;
    @BindView(R.id.rl_more_setting_team_tv)
    TextView teamTv;
    @BindView(R.id.rl_more_setting_transactions_tv)
    TextView transactionsTv;
    @BindView(R.id.rl_more_setting_site_tv)
    TextView webSiteTv;
    @BindView(R.id.ll_more_setting_refer_layout)
    LinearLayout referLayout;
    @BindView(R.id.more_setting_refer_tv)
    TextView referTv;
    @BindView(R.id.more_setting_test_web_tv)
    TextView testWebTv;
    /**
     * The drone row is a container that holds mDroneIcon. updateDroneVisibility hides the row and
     * its divider together.
     */
    @BindView(R.id.rl_more_setting_drone_tv)
    FrameLayout droneTV;
    @BindView(R.id.drone_icon)
    ImageView mDroneIcon;
    @BindView(R.id.rl_more_setting_open_house_tv)
    TextView openHouseTv;
    @BindView(R.id.open_house_icon)
    ImageView mOpenHouseIcon;
    /**
     * This container wraps the open-house row. Agent-partner mode hides it together with
     * openHouseTv, while refreshUserInfo only toggles mOpenHouseIcon.
     */
    @BindView(R.id.fl_more_setting_open_house)
    FrameLayout openHouseFrameLayout;
    @BindView(R.id.rl_more_setting_virtual_number_tv)
	TextView virtualNumberTv;

    @BindView(R.id.rl_more_setting_email_tv)
    TextView tvEmail;

    @BindView(R.id.setting_chime_support)
    TextView chimeSupportTv;

    @BindView(R.id.tv_more_setting_transactions_numbers)
    TextView tvMoreTabTransactions;

    @BindView(R.id.more_setting_settings)
    TextView tvMoreSettingSettings;

    @BindView(R.id.tv_more_setting_agent_partner)
    TextView tvMoreSettingAgentPartner;

    @BindView(R.id.more_setting_debug)
    TextView tvMoreSettingDebug;

    /**
     * Holds the transactions row. hideTeamAndTransactions and agent-partner mode hide this whole
     * container rather than transactionsTv alone.
     */
    @BindView(R.id.rl_more_setting_transactions_layout)
    FrameLayout mTransactionLayout;
    @BindView(R.id.below_drone_divider)
    View mBelowDroneDivider;
    @BindView(R.id.below_team_divider)
    View mTeamDivider;
    @BindView(R.id.below_transaction_divider)
    View belowTransactionDivider;
    @BindView(R.id.below_website_divider)
    View belowWebsiteDivider;
    @BindView(R.id.below_open_house_divider)
    View belowOpenHouseDivider;
    @BindView(R.id.below_activity_divider)
    View belowActivityDivider;
    @BindView(R.id.below_agentPartner_divider)
    View belowAgentPartnerDivider;
    @BindView(R.id.below_settings_divider)
    View belowSettingsDivider;

    private static final String TAG = "MoreTabFragmentV2";
    /**
     * Looked up with findViewById in onCreateView rather than bound by ButterKnife. It gets a
     * vertical LinearLayoutManager there and a new adapter each time showSwitchUsersInfo runs.
     */
    RecyclerView tenantInstanceRv;
    /**
     * Null until the first tenant list arrives. After that, index 0 holds the current user's
     * instance and the rest follow sorted by name, which is why refreshUserInfo reads element 0 as
     * the tenant name.
     */
    private List<TenantInstanceItem> groupList;
    /**
     * Stays 0 until showSwitchUsersInfo or onSwitchUserSuccess reads it from the user repository.
     * switchToUser compares its target against this value.
     */
    private long currentUserId;         // 标记当前登录用户id
    /**
     * Holds the last URL delivered by subscribeReferUrl. The refer row opens whatever value is
     * here at click time, which is null if none has arrived yet.
     */
    private String referUrl;

    /**
     * Each stream keeps its own handle so it can be disposed at the lifecycle step that matches
     * where it started. User info, refer URL and the instance list end in onDestroyView, the
     * resume fetch ends in onPause, and a tenant switch ends in onDestroyView or when a new switch
     * begins.
     */
    private Disposable userInfoDisposable;
    private Disposable referUrlDisposable;
    private Disposable resumeDisposable;
    private Disposable switchDisposable;
    /**
     * A CompositeDisposable is used so that clear() in onDestroyView drops the instance-list
     * request while the container stays usable when a recreated view calls initSwitchUserList
     * again.
     */
    private final CompositeDisposable instanceDisposables = new CompositeDisposable();

    /**
     * Routes every tappable row to onClick. The support row also gets a long press that uploads
     * logs and returns true, which consumes the press.
     */
    private void bindClickListeners() {
        lLUserInfoNickName.setOnClickListener(this);
        teamTv.setOnClickListener(this);
        transactionsTv.setOnClickListener(this);
        webSiteTv.setOnClickListener(this);
        referTv.setOnClickListener(this);
        testWebTv.setOnClickListener(this);
        droneTV.setOnClickListener(this);
        openHouseTv.setOnClickListener(this);
        virtualNumberTv.setOnClickListener(this);
        tvEmail.setOnClickListener(this);
        chimeSupportTv.setOnClickListener(this);
        chimeSupportTv.setOnLongClickListener(this::uploadLogOnLongClick);
        tvMoreSettingSettings.setOnClickListener(this);
        rlMoreSettingActivityTv.setOnClickListener(this);
        tvMoreSettingAgentPartner.setOnClickListener(this);
        tvMoreSettingDebug.setOnClickListener(this);
    }

    /**
     * Fetches the referral page URL on an io thread and hands it to setReferUrl on the main
     * thread.
     */
    private void subscribeReferUrl() {
        referUrlDisposable = ModuleProvider
                .getInstance()
                .getReferralRepo()
                .getReferralPageUrl()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::setReferUrl);
    }

    /**
     * Only hides rows: when the stored tenant instance name equals COMPANY_INSTANCE's name,
     * ignoring case, the team row and its divider go away. Nothing here shows them again.
     */
    private void updateTeamVisibility() {
        if (TenantInstanceEnum.COMPANY_INSTANCE.getName().equalsIgnoreCase(
                SettingManager.getInstance().getTenantInstance())) {
            teamTv.setVisibility(View.GONE);
            mTeamDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Agent partners get a reduced menu: the team, drone, open-house, transactions and website
     * rows and their dividers are hidden, and the agent-partner row is shown. For every other user
     * only the agent-partner row and its divider are hidden, and the other rows keep the state
     * that the layout or earlier steps gave them.
     */
    private void updateAgentPartnerMode() {
        if (ModuleProvider.getInstance().getUserRepo().getCurrentUser().isAgentPartner()) {
            teamTv.setVisibility(View.GONE);
            mTeamDivider.setVisibility(View.GONE);
            droneTV.setVisibility(View.GONE);
            mBelowDroneDivider.setVisibility(View.GONE);
            openHouseTv.setVisibility(View.GONE);
            openHouseFrameLayout.setVisibility(View.GONE);
            belowOpenHouseDivider.setVisibility(View.GONE);
            mTransactionLayout.setVisibility(View.GONE);
            belowTransactionDivider.setVisibility(View.GONE);
            webSiteTv.setVisibility(View.GONE);
            belowWebsiteDivider.setVisibility(View.GONE);
            tvMoreSettingAgentPartner.setVisibility(View.VISIBLE);
            belowAgentPartnerDivider.setVisibility(View.VISIBLE);
        } else {
            tvMoreSettingAgentPartner.setVisibility(View.GONE);
            belowAgentPartnerDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Outside debug builds the debug row and the settings divider are hidden, so
     * DebugManagerActivityV2 can be opened from this menu only when AppConfig.isDebug() is true.
     */
    private void updateDebugVisibility() {
        if (!AppConfig.isDebug()) {
            belowSettingsDivider.setVisibility(View.GONE);
            tvMoreSettingDebug.setVisibility(View.GONE);
        }
    }

    /**
     * Applies the visibility rules in a fixed order. hideTeamAndTransactions, updateTeamVisibility
     * and the partner branch only ever hide rows, so a row stays hidden if any one of them hides
     * it. The activity row is shown or hidden here from the company-contact and smart-call
     * settings together.
     */
    private void refreshMenuVisibility() {
        hideTeamAndTransactions();

        if (SettingManager.getInstance().hasCompanyContact()
                && SettingManager.getInstance().isDialerSmartCallEnabled()) {
            rlMoreSettingActivityTv.setVisibility(View.VISIBLE);
            belowActivityDivider.setVisibility(View.VISIBLE);
        } else {
            rlMoreSettingActivityTv.setVisibility(View.GONE);
            belowActivityDivider.setVisibility(View.GONE);
        }

        updateAgentPartnerMode();
        updateTeamVisibility();
        updateDebugVisibility();
    }

    /**
     * Variables.exiting is a shared static flag. While it is set, the team and transactions rows
     * and their dividers are hidden.
     */
    private void hideTeamAndTransactions() {
        if (Variables.exiting) {
            teamTv.setVisibility(View.GONE);
            mTeamDivider.setVisibility(View.GONE);
            mTransactionLayout.setVisibility(View.GONE);
            belowTransactionDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Called from onStart, so the check repeats each time the fragment becomes visible. The row is
     * hidden when the user is not on the drone whitelist or the device is older than KitKat.
     * Otherwise the row is left as it is, and mDroneIcon shows only while drone is not enabled.
     */
    private void updateDroneVisibility() {
        if (!SettingManager.getInstance().isInDroneWhitelist() || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            mBelowDroneDivider.setVisibility(View.GONE);
            droneTV.setVisibility(View.GONE);
            return;
        }
        if (!SettingManager.getInstance().isDroneEnabled()) {
            mDroneIcon.setVisibility(View.VISIBLE);
        } else {
            mDroneIcon.setVisibility(View.GONE);
        }
    }

    private boolean uploadLogOnLongClick(View v) {
        UploadLogManager.INSTANCE.uploadNimLog(getActivity(), false);
        return true;
    }

    /**
     * Declared with throws Exception so it fits the RxJava Consumer signature used in
     * subscribeReferUrl.
     */
    private void setReferUrl(String url) throws Exception {
        referUrl = url;
    }

    /**
     * Runs when switchAppInstance completes: it reads the new current user id for the log, then
     * restarts the desktop. The loading dialog from switchToUser is not dismissed here and goes
     * away with the finished activity.
     */
    private void onSwitchUserSuccess() throws Exception {
        currentUserId = ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId();
        Log.i(TAG, "Switch user success, userId " + currentUserId);
        restartDesktop();
    }

    /**
     * Runs on each user-info emission from observeUserInfo. The avatar loads at 60 by 60 dp, with
     * the default head image shown as the placeholder and on failure. The subtitle first takes
     * SettingManager's display company name and is then overwritten with the first groupList entry
     * once the tenant list has loaded.
     */
    private void refreshUserInfo(UserInfo userInfo) {
        LoadOptions options = new LoadOptions();
        options.stubImage = R.drawable.ic_more_user_default_head_img;
        options.imageOnFail = R.drawable.ic_more_user_default_head_img;
        options.setSize(Methods.dpToPx(60), Methods.dpToPx(60));
        ivMoreSettingUserInfoHeadImg.loadImage(userInfo.getHeadUrl(), options, null);
        ivUserUserInfoNickName.setText(userInfo.getFullName());
        Log.i(TAG, String.format("refreshView() displayCompanyName: %s", SettingManager.getInstance().getDisplayCompanyName()));
        tvMoreSettingUserInfoEmail.setText(SettingManager.getInstance().getDisplayCompanyName());
        if (groupList != null) {
            Log.i(TAG, String.format("refreshView() mGroupList.get(0) displayCompanyName: %s", groupList.get(0).groupName));
            tvMoreSettingUserInfoEmail.setText(groupList.get(0).groupName);
        }
        // The website row and the open-house icon are re-evaluated on every user-info emission,
        // not only once in refreshMenuVisibility.
        if (SettingManager.getInstance().isMoreWebsiteEnabled() && SettingManager.getInstance().hasSite()) {
            webSiteTv.setVisibility(View.VISIBLE);
            belowWebsiteDivider.setVisibility(View.VISIBLE);
        } else {
            webSiteTv.setVisibility(View.GONE);
            belowWebsiteDivider.setVisibility(View.GONE);
        }
        // Follows the same pattern as the drone row: the open-house icon is visible while the
        // feature is not enabled.
        if (!SettingManager.getInstance().isOpenHouseEnabled()) {
            mOpenHouseIcon.setVisibility(View.VISIBLE);
        } else {
            mOpenHouseIcon.setVisibility(View.GONE);
        }
    }

/*划重点，关键函数，加载 RecyclerView 项目的函数*/
    private void showSwitchUsersInfo(List<CompanyInstance> companyInstanceList) {
        // Reads the signed-in account once so
        // every instance below is split and flagged against the same id.
        currentUserId = ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId();
        // Rebuilt from scratch on each call, so the list reflects only the latest response. Items
        // matching currentUserId go to groupList and all others go to list.
        groupList = new ArrayList<>();
        List<TenantInstanceItem> list = new ArrayList<>();
        boolean hasUnreadMessage = false;
        for (CompanyInstance companyInstance : companyInstanceList) {
            TenantInstanceItem tenantInstanceItem = new TenantInstanceItem(companyInstance.getUserId(),
                    companyInstance.getDisplayCompanyName(), companyInstance.getHeadUrl());
            // Unread is the sum of three counters: for example, 2 notifications, 0 opportunities
            // and 1 reminder give 3. Only instances other than the current one can set
            // hasUnreadMessage.
            long unread = companyInstance.getNotificationUnread() +
                    companyInstance.getOpportunityUnread() + companyInstance.getReminderUnread();
            tenantInstanceItem.numberUnread = unread;
            if (unread > 0 && currentUserId != companyInstance.getUserId()) {
                hasUnreadMessage = true;
            }
            if (currentUserId == tenantInstanceItem.groupId) {
                groupList.add(tenantInstanceItem);
            } else {
                list.add(tenantInstanceItem);
            }
        }
        // Only the other tenants are sorted, so the current one stays at index 0. For example,
        // current B with others C and A yields B, A, C. Collections.sort is stable, so equal names
        // keep server order.
        Collections.sort(list, (a, b) -> a.getGroupName().compareTo(b.getGroupName()));
        // 当前租户排在首位，其余按名称排序
        for (TenantInstanceItem tenantInstanceItem : list) {
            groupList.add(tenantInstanceItem);
        }
        // Index 0 is the current instance whenever one matched currentUserId, and its name
        // replaces the header subtitle.
        Log.i(TAG, String.format("showSwitchUsersInfo() mGroupList.get(0) displayCompanyName: %s", groupList.get(0).groupName));
        tvMoreSettingUserInfoEmail.setText(groupList.get(0).groupName);
        // Passes this fragment, the re-read currentUserId and the ordered list to a new adapter,
        // which replaces any previous one.
        currentUserId = ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId();
        tenantInstanceRv.setAdapter(new TenantInstanceAdapter(this,currentUserId, groupList));// 把切换列表加载进主页
        // Tells the host activity whether any other instance has unread items. For example, a
        // current instance with 5 unread and others with 0 gives false.
        boolean finalHasUnreadMessage = hasUnreadMessage;
        ((NewDesktopActivity) getActivity()).setHasOtherInstanceNotice(finalHasUnreadMessage);
        Log.i(TAG, "List<SwitchUsersInfo>.size() = " + companyInstanceList.size());
    }

    /**
     * Finishes the other activities, builds the intent while getActivity() is still attached,
     * finishes the host and then starts a fresh NewDesktopActivity, so the desktop reloads under
     * the switched account.
     */
    private void restartDesktop() {
        Variables.finishOtherActivities((BaseActivity) getActivity());
        Intent intent = new Intent(getActivity(), NewDesktopActivity.class);
        getActivity().finish();
        startActivity(intent);
    }

	/**
	 * Delegates to Methods.sendSupportEmail with a fixed support address.
	 */
	private void sendSupportEmail() {
		Methods.sendSupportEmail(getActivity(), "support@helpdesk.example");
	}

    /**
     * Public, so code outside the fragment can reload the tenant list; each call adds a new
     * request to instanceDisposables. Results arrive on the main thread at showSwitchUsersInfo,
     * and APIErrorConsumer turns an API error into a toast with its message.
     */
    public void initSwitchUserList() {
        Log.i(TAG, "init for switch user list.");
        MoreTabFragmentV2 moreTabFragmentV2 = this;

        instanceDisposables.add(ModuleProvider.getInstance()
                .getUserApi()
                .getCompanyInstances()
                .compose(new APIResultTransformer<List<CompanyInstance>>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((moreTabFragmentV2::showSwitchUsersInfo),
                        new APIErrorConsumer() {
                            @Override
                            protected void handleError(APIException e) {
                                Methods.showToast(e.getMsg(), true);
                            }
                        }));

    }

    /**
     * Every click first logs the id and closes the host activity's drawer, then dispatches on the
     * view id. Most branches record analytics events and open a screen.
     */
    @Override
    public void onClick(View v) {
        Log.i(TAG, "click button id=" + v.getId());
        ((NewDesktopActivity) getActivity()).drawerLayout.closeDrawer(3);
        switch (v.getId()) {
            case R.id.ll_user_info_nick_name:
                GaProvider.trackEvent("More_Profile", "Click Profile");
                GaProvider.logFirebaseEvent("More_profile", "More_profile");
                ProfileMainFragment.start(getActivity());
                break;
            case R.id.rl_more_setting_activity_tv:
                GaProvider.trackEvent("More_Activities", "Click Activities");
                GaProvider.logFirebaseEvent("More_profile", "More_activity");
                ActivitiesHomeFragment.launch(getActivity());
                break;
            case R.id.rl_more_setting_team_tv:
                GaProvider.trackEvent("More_Team", "Click Team");
                GaProvider.logFirebaseEvent("More_list", "More_team");
                TeamLenderFragment.launch(getActivity());
                break;
            case R.id.rl_more_setting_transactions_tv:
                TerminalIAcitvity.launchPage(getActivity(), TransactionListFragment.class, null);
                break;
            case R.id.rl_more_setting_site_tv:
                GaProvider.trackEvent("More_Website", "Click Website");
                GaProvider.logFirebaseEvent("More_list", "More_website");
                // Nothing opens when hasSite() is false. With a null list or at most one entry,
                // the single site URL opens in a web view; with two or more entries,
                // MoreWebsiteFragment lists them.
                if (SettingManager.getInstance().hasSite()) {
                    ArrayList<WebsiteInfo> urlList = SettingManager.getInstance().getSiteUrlList();
                    if(urlList == null || urlList.size() <= 1) {
                        String url = SettingManager.getInstance().getSiteUrl();
                        ShareWebViewFragment.launch(getActivity(), "Website", url, 0L);
                    } else {
                        MoreWebsiteFragment.start(getActivity(), urlList);
                    }
                }
                break;
            case R.id.rl_more_setting_open_house_tv:
                OpenHouseFragment.start(getActivity());
                GaProvider.trackEvent("More_Open House", "Click Open House");
                GaProvider.logFirebaseEvent("More_list", "More_openhouse");
                break;
            // Opens referUrl as loaded by subscribeReferUrl, titled with the more_refer string.
            case R.id.more_setting_refer_tv:
                GaProvider.trackEvent("More_Refer", "Click Refer");
                GaProvider.logFirebaseEvent("More_list", "More_refer");

                ShareWebViewFragment.launchWithFromType(getActivity(),
                        getActivity().getResources().getString(R.string.more_refer), referUrl, 0L, 2);
                break;
            case R.id.more_setting_test_web_tv:
                BaseWebViewTestFragment.startWebView(getActivity(), "https://www.baidu.com");
                break;
            case R.id.more_setting_debug:
                getActivity().startActivity(new Intent(getActivity(), DebugManagerActivityV2.class));
                break;
            case R.id.more_setting_settings:
                Log.i(TAG, "more settings");
                MoreSettingFragment.launch((BaseActivity) (getActivity()));
                GaProvider.trackEvent("More_Settings", "Click Settings");
                GaProvider.logFirebaseEvent("More_setting", "More_setting");
                break;
            case R.id.tv_more_setting_agent_partner:
                MoreAgentPartnerFragment.start(getActivity());
                break;
            case R.id.rl_more_setting_virtual_number_tv:
                VirtualNumberFragment.start(getActivity());
                GaProvider.trackEvent("More_Phone", "Click Phone");
                GaProvider.logFirebaseEvent("More_list", "More_phone");
                break;
            case R.id.rl_more_setting_email_tv:
                GaProvider.logFirebaseEvent("More_list", "More_email");
                EmailFragment.start(getActivity());
                break;
				
			// isFastClick filters out rapid repeat taps, so a burst of taps starts a single
			// support email.
			case R.id.setting_chime_support:
				if (!ClickUtil.isFastClick()) {
					GaProvider.logFirebaseEvent("More_list", "More_support");
					sendSupportEmail();
				}
				break;
            default:
                break;
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflated without a parent and then bound with ButterKnife before any helper runs,
        // because refreshMenuVisibility and bindClickListeners dereference the bound fields.
        View v =
                inflater.inflate(R.layout.more_tab_layout_v9_fragment_new_enterprise, null);
        ButterKnife.bind(this, v);

        tenantInstanceRv = v.findViewById(R.id.rl_more_tenant_instance_rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        tenantInstanceRv.setLayoutManager(layoutManager);

        refreshMenuVisibility();
        bindClickListeners();

        // Keeps the header current: each user-info emission is delivered on the main thread to
        // refreshUserInfo until onDestroyView disposes the subscription.
        userInfoDisposable = ModuleProvider
                .getInstance()
                .getUserRepo()
                .observeUserInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::refreshUserInfo);
        // Starts the refer-URL and tenant-list requests, then registers this fragment on the host
        // NewDesktopActivity through its moreTabFragment field.
        subscribeReferUrl();
        initSwitchUserList();  // 刷新切换租户列表
        ((NewDesktopActivity)getActivity()).moreTabFragment = this;
        return v;
    }


    /**
     * Their callbacks write into views of the layout being destroyed, so all of them are stopped
     * here.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the subscriptions started in onCreateView and any pending tenant switch. A new
        // view subscribes again.
        if (userInfoDisposable != null) {
            userInfoDisposable.dispose();
        }
        instanceDisposables.clear();
        if (switchDisposable != null) {
            switchDisposable.dispose();
        }
        if (referUrlDisposable != null) {
            referUrlDisposable.dispose();
        }
    }

    /**
     * Pairs with onResume: a user-info fetch that has not finished is cancelled when the fragment
     * pauses.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (resumeDisposable != null) {
            resumeDisposable.dispose();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 添加下面的代码禁止界面默认弹出键盘问题
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Each resume starts a fresh user-info fetch on an io thread. Its result is not used here;
        // the handle exists only so onPause can dispose it.
        resumeDisposable = ModuleProvider
                .getInstance()
                .getUserRepo()
                .fetchUserInfo()
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

    @Override
    public void onStart() {
        super.onStart();

        updateDroneVisibility();
    }

    /**
     * Ignores the current user and id 0, which is the value currentUserId holds before any load.
     * Otherwise it disposes any earlier switch, shows a loading dialog that cannot be cancelled,
     * and runs switchAppInstance. Success restarts the desktop through onSwitchUserSuccess; an API
     * error dismisses the dialog and shows the message as a toast.
     */
    public void switchToUser(long userId) {
        if (userId == currentUserId || userId == 0) {
            Log.i(TAG, "No need switch, same user.");
            return;
        }
        if (switchDisposable != null) {
            switchDisposable.dispose();
        }
        // Show loading dialog
        final LoadingDialog dialog = new LoadingDialog();
        dialog.setStyle(3, 0);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show(getActivity().getSupportFragmentManager(), null);
        switchDisposable = ModuleProvider
                .getInstance()
                .getLoginRepo()
                .switchAppInstance(userId)
                .subscribeOn(Schedulers.io())
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onSwitchUserSuccess,
                        new APIErrorConsumer() {
                            @Override
                            protected void handleError(APIException e) {
                                dialog.dismissAllowingStateLoss();
                                Methods.showToast(e.getMsg(), true);
                            }
                        });
    }

}

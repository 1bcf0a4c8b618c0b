/*
 * Hosts the communication list and the notification list as two tabs, under a title bar that holds
 * a tab switcher, a notification bubble and a delete button. tabType holds the chosen tab and
 * matches the tab index: 0 is the CommunicationFragment added first in onTabsReady, and 1 is the
 * NotificationFragment. The delete button opens one reused confirmation dialog whose action
 * depends on tabType when OK is pressed. On tab 0 it deletes the listed news ids and refreshes
 * that list; on tab 1 it clears notifications on the server, then in the local stores, then
 * broadcasts. Two broadcast receivers keep the delete button and bubble current, and launch
 * arguments can open a detail page after the enter animation.
 */
package com.meltavex.estate.android.chime.communicationTab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.chime.communicationTab.notification.NotificationCommonUtil;
import com.meltavex.estate.android.chime.communicationTab.notification.NotificationFragment;
import com.meltavex.estate.android.chime.communicationTab.notification.NotificationUtil;
import com.meltavex.estate.android.chime.communicationTab.notification.opportunities.NotifiOpportunitiesFragment;
import com.meltavex.estate.android.chime.communicationTab.notification.opportunities.NotifiOpportunitiesUtil;
import com.meltavex.estate.android.chime.communicationTab.notification.taskReminder.NotifiTaskReminderFragment;
import com.meltavex.estate.android.chime.communicationTab.notification.taskReminder.NotifiTaskReminderUtil;
import com.meltavex.estate.android.core.SettingManager;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.email.EmailSubjectCoverageFragment;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.setting.CommonCenterDialog;
import com.meltavex.estate.android.ui.base.fragment.BaseTabFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonValue;

/**
 * 沟通Tab
 */
public class CommunicationTabFragment extends BaseTabFragment implements View.OnClickListener {

    /**
     * Static and shared: set true in onEnterStarted and false again in onEnterVisible, so it is
     * true only between those two callbacks.
     */
    public static boolean isShowing = false;

    /**
     * Starts at 1, and readArguments only ever sets 1, so the screen opens on the notification
     * tab; only a tab click sets 0.
     */
    private int tabType = 1;
    private boolean showNotificationTab = false;
    private ImageView deleteButton;

    // 切换tab
    private TextView communicationTab;
    private TextView notificationTab;

    private View tabView;
    // 泡泡
    private ImageView notificationBubble;
    private boolean toSubTaskReminder = false;
    private boolean toSubOpportunities = false;
    private boolean toEmailCoverage = false;
    private String emailQueryId = "";
    private String emailLeadId = "";
    private String emailSubject = "";
    private RelativeLayout notificationTabLayout;
    private CommonCenterDialog clearDialog;

    public static void launch(Context context) {
        TerminalIAcitvity.launchPage(context, CommunicationTabFragment.class, null);
    }

    private void showClearDialog() {
        // Built once and reused; the OK listener reads tabType when pressed, not when the dialog
        // was built.
        if (clearDialog == null) {
            clearDialog = new CommonCenterDialog(getHostActivity());
            clearDialog.setTitleVisible(false);
            String title = getHostActivity().getResources().getString(R.string.communication_right_btn_clear);
            clearDialog.setOkText(title);
            clearDialog.setOnOkClickListener(new CommonCenterDialog.IOnOKCLickListener() {
                @Override
                public void onOk() {
                    if (tabType == 0) {// 沟通
                        dismissAllBuddles();
                    } else if (tabType == 1) {// 提醒
                        GaProvider.trackEventWithLabel("Chime_Notifications", "Notification Delete",
                                "Delete Notification_Clear");
                        GaProvider.logFirebaseEvent("Chime_notification", "Notif_delete_clear");
                        clearNotifications();
                    }
                }
            });
        }

        // The body is set on every show so that its text matches the tab chosen now.
        if (tabType == 0) {
            String content = getHostActivity().getResources().getString(R.string.communication_dismiss_all_content);
            clearDialog.setBody(content);
        } else if (tabType == 1) {
            String content = getHostActivity().getResources().getString(R.string.communication_clear_notification_content);
            clearDialog.setBody(content);
        }

        clearDialog.show();
    }

    private void updateBubbleVisibility() {
        // Follows the stored setting; bubbleReceiver calls this again on each
        // "update_notification_bubble" broadcast.
        if (SettingManager.getInstance().hasNotificationBubble()) {
            notificationBubble.setVisibility(View.VISIBLE);
        } else {
            notificationBubble.setVisibility(View.GONE);
        }
    }

    /**
     * 动态切换tab上关联的颜色和样式
     */
    private void updateTabStyle() {
        // Selection is set on the notification layout rather than its text view, while text colors
        // are set on both text views. Any other tabType leaves the style unchanged.
        if (tabType == 0) {
            communicationTab.setSelected(true);
            notificationTabLayout.setSelected(false);
            //设置字体颜色
            communicationTab.setTextColor(EstateApplication.getContext().getResources().getColor(R.color.common_color_ffffff));
            notificationTab.setTextColor(EstateApplication.getContext().getResources().getColor(R.color.common_color_51616f));
        } else if (tabType == 1) {
            communicationTab.setSelected(false);
            notificationTabLayout.setSelected(true);
            //设置字体颜色
            communicationTab.setTextColor(EstateApplication.getContext().getResources().getColor(R.color.common_color_51616f));
            notificationTab.setTextColor(EstateApplication.getContext().getResources().getColor(R.color.common_color_ffffff));
        }
    }

    @Override
    public void onEnterAnimation(Animation t) {
        super.onEnterAnimation(t);
        openPendingDetail();
    }

    /**
     * 根据参数直接打开对应的详情页
     */
    private void openPendingDetail() {
        // The flags are checked in this order, and only the first one set opens a page. For the
        // email page, emailLeadId must hold a decimal number.
        if (toSubTaskReminder) {
            NotifiTaskReminderFragment.start(getHostActivity());
        } else if (toSubOpportunities) {
            NotifiOpportunitiesFragment.start(getHostActivity());
        } else if (toEmailCoverage) {
            EmailSubjectCoverageFragment.show(getHostActivity(), emailQueryId, true, 1,
                    Long.parseLong(emailLeadId), emailSubject, 0L);
        }
    }

    /**
     * 一键清空所有消息
     */
    private void dismissAllBuddles() {
        // The loading view is shown unless already visible, and the response hides it again
        // whether it succeeds or not.
        if (!isLoadingVisible()) {
            getHostActivity().getCurrentFragment().showLoadingView();
        }
        // Reached only when tabType is 0, where the current tab is the CommunicationFragment. The
        // ids of the pages it lists are sent.
        String ids = ((CommunicationFragment) getCurrentFragment()).getNewsIds();
        INetResponse response = new INetResponse() {
            @Override
            public void handleResult(INetRequest request, JsonValue jsonValue) {
                getHostActivity().getCurrentFragment().hideLoadingView();
                if (Methods.noError(jsonValue)) {
                    // 刷新Communication List from its first page, as the pages listed are gone; on the UI
                    // thread, as a pull does.
                    runOnUiThreadIfAttached(() -> ((CommunicationFragment) getCurrentFragment()).onRefresh());
                } else {
                    Methods.showToast(R.string.communication_dismiss_buddle_fail, false);
                }
            }
        };
        // A failure leaves the list as it is and only shows a toast.
        ServiceProvider.batchDeleteNews(ids, response);
    }

    /**
     * 清空通知
     */
    private void clearNotifications() {
        if (!isLoadingVisible()) {
            getHostActivity().getCurrentFragment().showLoadingView();
        }
        // The server call gets the current user's lead id together with the value from
        // NotificationUtil.getMaxCurrentId.
        long leadId = ModuleProvider.getInstance().getUserRepo().getCurrentUser().getLeadId();
        long currentId = NotificationUtil.getMaxCurrentId();
        INetResponse response = new INetResponse() {
            @Override
            public void handleResult(INetRequest request, JsonValue json) {
                getHostActivity().getCurrentFragment().hideLoadingView();
                if (Methods.noError(json)) {
                    // Local data is cleared only after the server reports no error: notifications,
                    // then opportunities, then task reminders.
                    NotificationUtil.clearAllNotifications();
                    NotifiOpportunitiesUtil.clearDb(null);
                    NotifiTaskReminderUtil.clearDatabase(new NotificationCommonUtil.AfterClearDBListener() {
                        @Override
                        public void onClearFinished() {
                            // Sent from the task-reminder clear callback, so it goes out only
                            // after that clear reports it has finished.
                            getHostActivity().sendBroadcast(new Intent("clear_aggregation_update_ui_action"));
                        }
                    });
                } else {
                    Methods.showToast(R.string.communication_clear_notification_failed, false);
                }
            }
        };
        ServiceProvider.clearNotification(leadId, currentId, response);
    }

    private void readArguments() {
        // Without arguments, every flag keeps its default and no detail page opens.
        if (arguments != null) {
            showNotificationTab = arguments.getBoolean("show_notification_tab", false);
            if (showNotificationTab) {
                tabType = 1;
            }

            toSubTaskReminder = arguments.getBoolean("to_sub_task_reminder", false);
            toSubOpportunities = arguments.getBoolean("to_sub_opportunities", false);
            toEmailCoverage = arguments.getBoolean("to_email_coverage", false);
            // These three strings feed the email coverage page that openPendingDetail opens when
            // to_email_coverage is set.
            emailQueryId = arguments.getString("email_queryId");
            emailLeadId = arguments.getString("email_leadId");
            emailSubject = arguments.getString("email_subject");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments are read first because updateTabStyle and selectTab both use tabType.
        readArguments();
        updateTabStyle();
        selectTab(tabType);
    }

    @Override
    public View createRightTitleView(Context context, ViewGroup titleBar) {
        // The views found here are used by updateTabStyle, updateBubbleVisibility and onClick, so
        // this must run before any of them.
        View tabLayout = LayoutInflater.from(getHostActivity()).inflate(R.layout.tabs_layout_with_buddle,
                null);

        notificationTabLayout = (RelativeLayout) tabLayout.findViewById(R.id.tab_notification_layout);
        communicationTab = (TextView) tabLayout.findViewById(R.id.tab_communication);
        notificationTab = (TextView) tabLayout.findViewById(R.id.tab_notification); // tab上的文字
        notificationBubble = (ImageView) tabLayout.findViewById(R.id.notification_buddle); // 提醒上的红点图标
        communicationTab.setOnClickListener(this);
        // The whole notification layout takes the click, not its text view, and onClick matches
        // the layout's id.
        notificationTabLayout.setOnClickListener(this);

        updateBubbleVisibility();
        return tabLayout;
    }

    @Override
    public View createTitleView(Context context, ViewGroup titleBar) {
        deleteButton = TitleBarUtils.createImageButton(context,
                R.drawable.selector_nitification_right_delete);

        // Each click logs the notification analytics events, whichever tab is shown.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClearDialog();
                GaProvider.trackEventWithLabel("Chime_Notifications", "Notification Delete", "Delete Notification_Clear");
                GaProvider.logFirebaseEvent("Chime_notification", "Notif_delete_clear");
            }
        });
        return deleteButton;
    }

    @Override
    protected void onTabsReady() {
        // The first tab added is index 0 and must be the CommunicationFragment, because
        // dismissAllBuddles casts the current tab to it when tabType is 0. Both tabs get the same
        // arguments.
        addTab(CommunicationFragment.class, arguments, null);
        addTab(NotificationFragment.class, arguments, null);
    }

    @Override
    public void onEnterStarted() {
        super.onEnterStarted();
        isShowing = true;
    }

    @Override
    public void onEnterVisible() {
        super.onEnterVisible();
        isShowing = false;
    }

    @Override
    public void updateActivityTag(int activityTag) {
        super.updateActivityTag(activityTag);
        // Reapplies the tab colors and selection after the base class handles the new tag.
        updateTabStyle();
    }

    @Override
    public void onClick(View v) {
        // tabType is set before selectTab so that the delete dialog acts on the tab now shown.
        switch (v.getId()) {
            case R.id.tab_communication:
                tabType = 0;
                selectTab(0);
                break;
            case R.id.tab_notification_layout:
                tabType = 1;
                selectTab(1);
                break;
            default:
                break;
        }
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        tabView = super.onCreateView(inflater, container, savedInstanceState);
        ViewGroup vg = (ViewGroup) tabView;
        showLoading(vg);
        // The receivers are registered on the host activity each time this view is created, and
        // are unregistered in onEnterDestroyed.
        registerReceivers();
        return tabView;
    }

    private BroadcastReceiver rightViewStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "show" extra counts as false, which disables the delete button and shows
            // its disabled icon.
            boolean show = intent.getBooleanExtra("show", false);
            if (show) {
                deleteButton.setImageResource(R.drawable.ic_notification_delete);
                deleteButton.setEnabled(true);
            } else {
                deleteButton.setImageResource(R.drawable.ic_notification_delete_disable);
                deleteButton.setEnabled(false);
            }
        }
    };

    private BroadcastReceiver bubbleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateBubbleVisibility();
        }
    };

    private void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("update_right_view_status_action");
        getHostActivity().registerReceiver(rightViewStatusReceiver, intentFilter);

        IntentFilter bubbleFilter = new IntentFilter();
        bubbleFilter.addAction("update_notification_bubble");
        getHostActivity().registerReceiver(bubbleReceiver, bubbleFilter);
    }

    @Override
    public void onEnterDestroyed() {
        // Both receivers are unregistered before the base class tears down, matching
        // registerReceivers.
        if (rightViewStatusReceiver != null) {
            getHostActivity().unregisterReceiver(rightViewStatusReceiver);
        }
        if (bubbleReceiver != null) {
            getHostActivity().unregisterReceiver(bubbleReceiver);
        }
        super.onEnterDestroyed();
    }
}

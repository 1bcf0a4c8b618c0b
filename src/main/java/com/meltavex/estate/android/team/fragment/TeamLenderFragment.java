/*
 * Shows a page with two tabs, team members and lenders, and an add button in the title bar.
 * createRightTitleView builds the two tab labels and createTitleView builds the add button.
 * onTabsReady registers the child fragments at positions 0 and 1, and onViewCreated reads the
 * "tab" argument before syncing and selecting the tab. The shared tabIndex field is changed by
 * that argument, by tab clicks and by the single-user-team check, and refreshTabState turns it
 * into tab selection, add-button visibility and an analytics event. The add button asks the server
 * whether a member can be added, or shows an upgrade dialog.
 */
package com.meltavex.estate.android.team.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.core.SettingManager;
import com.meltavex.estate.android.core.permission.Permission;
import com.meltavex.estate.android.core.team.TenantInstanceEnum;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.lender.fragment.LenderFragment;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.ui.base.fragment.BaseTabFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.UpgradeEmptyDialog;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.uikit.common.ui.dialog.EasyProgressDialog;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

/**
 *  团队主界面，包含团队和lender两个tab
 */
public class TeamLenderFragment extends BaseTabFragment implements View.OnClickListener {


    /**
     * Static, so every instance of this fragment shares one value; onEnterStarted sets it to true
     * and onEnterVisible sets it back to false.
     */
    public static boolean isResumed;//监听页面生命周期变化
    private TextView teamTab;
    private TextView lenderTab;
    private ImageView addButton;
    /**
     * 0 selects the team tab and 1 the lender tab, matching the order of addTab calls in
     * onTabsReady.
     */
    private int tabIndex = 0;
    private UpgradeEmptyDialog.Builder upgradeDialogBuilder;
    private EasyProgressDialog progressDialog;

    /**
     * Uses teamTab, lenderTab and addButton, so the title views must already be built; any index
     * other than 0 or 1 changes nothing.
     */
    private void refreshTabState(){
        if (tabIndex == 0) {
            teamTab.setSelected(true);
            lenderTab.setSelected(false);
            // The add button shows only when the user holds MANAGE_TEAM and the tenant instance
            // does not match the free-trial name, compared ignoring case.
            if (ModuleProvider.getInstance().getUserPermissionRepo().hasPermissions(Permission.MANAGE_TEAM)) {
                // 免费试用实例隐藏添加按钮
                if (TenantInstanceEnum.FREE_TRAIL_INSTANCE.getName().equalsIgnoreCase(SettingManager.getInstance().getTenantInstance())) {
                    addButton.setVisibility(View.GONE);
                } else {
                    addButton.setVisibility(View.VISIBLE);
                }
            } else {
                addButton.setVisibility(View.GONE);
            }
            // 记录GA事件
            GaProvider.logFirebaseEvent("More_list","More_team_agent");
        } else if (tabIndex == 1) {
            teamTab.setSelected(false);
            lenderTab.setSelected(true);
            addButton.setVisibility(View.GONE);
            // 记录GA事件
            GaProvider.logFirebaseEvent("More_list","More_team_lender");
        }
    }

    /**
     * Shows a progress dialog, then asks the server through ServiceProvider.canAddTeamMember
     * whether another member fits the quota, and either opens the add screen or shows the upgrade
     * dialog.
     */
    private void checkMemberQuotaAndAdd(final boolean showLoading) {
        // 记录GA事件
        GaProvider.trackEventWithLabel("More_Team","Add Member","Click Add Member");
        GaProvider.logFirebaseEvent("More_list","More_team_agent_add");
        this.progressDialog = new EasyProgressDialog(getHostActivity(), R.layout.layout_load_progressbar, null);
        this.progressDialog.show();
        ServiceProvider.canAddTeamMember(new INetResponse() {
            @Override
            public void handleResult(INetRequest req, JsonValue response) {
                // The dialog is dismissed before the response is checked, so it closes whether the
                // request succeeded or not.
                progressDialog.dismiss();
                // Starts as true, so an error response or one without a "data" object still opens
                // the add screen; only an explicit canAddMember of false leads to the upgrade
                // dialog.
                boolean result = true;
                if (Methods.noError(response) && ((JsonObject) response).getJsonObject("data") != null) {
                    result = ((JsonObject) response).getJsonObject("data").getBool("canAddMember");
                }
                if (result) {
                    // 跳转到添加界面
                    runOnUiThreadIfAttached(new Runnable() {
                        @Override
                        public void run() {
                            TeamAddMemberFragment.launch(getHostActivity());
                        }
                    });
                } else {
                    // 弹出提示框，引导指向升级页面
                    runOnUiThreadIfAttached(new Runnable() {
                        @Override
                        public void run() {
                            upgradeDialogBuilder = new UpgradeEmptyDialog.Builder(getHostActivity(), getHostActivity());
                            // isFirst is true when the current user's member count is 0, for
                            // example a team with no members yet.
                            boolean isFirst = ModuleProvider.getInstance().getUserRepo().getCurrentUser().getMemberCount() == 0;
                            upgradeDialogBuilder.setContent(R.drawable.upgrade_dialog_background_red, R.string.upgrade_team_lender_dialog_body, isFirst, 20).build().show();
                        }
                    });
                }
            }
        });
    }

    /**
     * No arguments are passed, so tabIndex keeps its default of 0 unless the single-user-team
     * check changes it.
     */
    public static void launch(Context context) {
        TerminalIAcitvity.launchPage(context, TeamLenderFragment.class, null);
    }

    @Override
    public void onEnterStarted() {
        super.onEnterStarted();
        isResumed = true;
    }

    @Override
    public void onEnterVisible() {
        super.onEnterVisible();
        isResumed = false;
    }

    @Override
    public String getPageName() {
        return "More_team";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A missing "tab" key yields 0; when arguments exist, this value replaces whatever
        // tabIndex held before.
        if (this.arguments != null) {
            this.tabIndex = this.arguments.getInt("tab", 0);
        }
        // Visual state is synced before the tab switch, so the labels and the add button match the
        // tab being shown.
        refreshTabState();
        selectTab(tabIndex);
    }

    @Override
    public View createRightTitleView(final Context context, final ViewGroup fragmentContent) {
        View titleView = LayoutInflater.from(getHostActivity()).inflate(R.layout.team_tabs_layout, null);
        // 团队tab
        teamTab = (TextView) titleView.findViewById(R.id.tab_team);
        teamTab.setText(R.string.team_fragment_title);
        //单人团队时不显示团队tab
        if(SettingManager.getInstance().isSingleUserTeam()){
            tabIndex = 1;//默认选中lender tab
            teamTab.setVisibility(View.GONE);
        }else {
            teamTab.setVisibility(View.VISIBLE);
        }
        lenderTab = (TextView) titleView.findViewById(R.id.tab_lender);
        lenderTab.setText(R.string.lender_title);
        teamTab.setOnClickListener(this);
        lenderTab.setOnClickListener(this);
        return titleView;
    }

    @Override
    public View createTitleView(final Context context, final ViewGroup fragmentContent) {

        addButton = TitleBarUtils.createImageButton(getHostActivity(), R.drawable.add_lead_icon_selector);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only acts while the team child is showing; on the lender tab refreshTabState
                // hides this button anyway.
                if (getCurrentFragment() instanceof TeamFragment) {
                    // 如果是 TeamFragment，检查配额
                    if (SettingManager.getInstance().isSeatEnabled()) {
                        boolean isLoading = getCurrentFragment().isLoadingVisible();
                        checkMemberQuotaAndAdd(isLoading);
                    } else {
                        upgradeDialogBuilder = new UpgradeEmptyDialog.Builder(getHostActivity(), getHostActivity());
                        boolean isFirst = ModuleProvider.getInstance().getUserRepo().getCurrentUser().getMemberCount() == 0;
                        upgradeDialogBuilder.setContent(R.drawable.upgrade_dialog_background_red, R.string.upgrade_team_lender_dialog_body, isFirst, 20).build().show();
                    }

                }
            }
        });
        return addButton;
    }

    @Override
    protected void onTabsReady() {
        // The registration order sets the indices used by selectTab and tabIndex: TeamFragment is
        // 0 and LenderFragment is 1.
        addTab(TeamFragment.class, null, null);
        addTab(LenderFragment.class, null, null);
    }

    @Override
    public void updateActivityTag(int tag) {
        super.updateActivityTag(tag);
        // Re-applies selection, button visibility and the analytics event after the base class
        // handles the tag change.
        refreshTabState();
    }

    @Override
    public void onClick(View view) {
        // Clicks on views other than the two tab labels fall through and are ignored.
        switch (view.getId()) {
            case R.id.tab_team:
                tabIndex = 0;
                selectTab(0);
                break;
            case R.id.tab_lender:
                tabIndex = 1;
                selectTab(1);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // progressDialog exists only after checkMemberQuotaAndAdd has run, hence the null check.
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
    }
}

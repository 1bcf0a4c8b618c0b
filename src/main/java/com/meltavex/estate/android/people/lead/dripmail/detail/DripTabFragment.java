/*
 * Hosts two DripMailTemplateFragment tabs, team templates and the user's own, under a title bar
 * with a two-tab switcher and a Done button, and assigns the chosen templates to one lead. start
 * or startForResult puts lead_id, and for results a flag, into the arguments that onEnterCreated
 * reads. onTabsReady then builds both tabs with that lead id and installs a static listener
 * through which the template list enables or disables Done. Done sends the current tab's selected
 * ids to the server. On success it posts refresh events and finishes the host, with RESULT_OK when
 * opened for a result; on failure it shows an email chooser, a dialog or a toast, depending on the
 * status code.
 */
package com.meltavex.estate.android.people.lead.dripmail.detail;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.email.ChooseEmailDialog;
import com.meltavex.estate.android.people.lead.detail.LeadDetailInfoUpdateBroadcast;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.setting.CommonCenterDialog;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.ui.base.fragment.BaseTabFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.android.utils.BusProvider;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.util.Set;

/**
 * 第一颗tab 下面的内容有两个，页面结构与drip mail template list页面一样，所以share 同一个页面
 */
public class DripTabFragment extends BaseTabFragment implements View.OnClickListener {

    /**
     * Built in createRightTitleView; updateTabSelection dereferences both, so it must not run
     * before that view exists.
     */
    private TextView teamTab;
    private TextView lenderTab;
    /**
     * 0 marks the team tab and 1 the lender tab. It starts at 0 and only onClick changes it, and
     * updateTabSelection changes nothing for any other value.
     */
    private int tabIndex;
    /**
     * Static, so it is shared by all instances: onEnterStarted sets it true and onEnterVisible sets it false, and with two
     * instances alive the last call wins.
     */
    public static boolean isVisible;

    /**
     * Left at 0 when there are no arguments or no lead_id key; it is passed to both tabs and to
     * the assign request.
     */
    private long leadId;
    /**
     * True only when the page was opened through startForResult; it decides whether finishing also
     * sets a result code.
     */
    private boolean showForResult = false;

    // drip mail template list 会修改其可用状态
    private TextView doneButton;

    /**
     * 打开添加 drip mail 页面
     */
    public static void start(Context context, long leadId) {
        // Only lead_id is passed, so is_show_for_result reads as false in onEnterCreated and
        // leaving the page sets no result.
        Bundle args = new Bundle();
        args.putLong("lead_id", leadId);
        TerminalIAcitvity.launchPage(context, DripTabFragment.class, args);
    }

    /**
     * 以 startActivityForResult 的方式打开添加 drip mail 页面
     */
    public static void startForResult(Context context, long leadId, int requestCode) {
        Bundle args = new Bundle();
        args.putLong("lead_id", leadId);
        args.putBoolean("is_show_for_result", true);
        // The caller receives requestCode with RESULT_OK after a finishPage call, or
        // RESULT_CANCELED on back or the left title button.
        TerminalIAcitvity.launchPageForResult(context, DripTabFragment.class, args, requestCode);
    }

    @Override
    public void onEnterCreated(Bundle savedInstanceState) {
        super.onEnterCreated(savedInstanceState);

        // getBoolean falls back to false when the flag is absent, which is how plain starts are
        // told apart from for-result starts.
        if (this.arguments != null) {
            leadId = this.arguments.getLong("lead_id");
            showForResult = this.arguments.getBoolean("is_show_for_result");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reads teamTab and lenderTab, so the tab views built in createRightTitleView must exist by now.
        updateTabSelection();
        selectTab(tabIndex);
        // Created once per view and reused by submitDripMails for the four handled failure codes.
        failDialog = new CommonCenterDialog(getHostActivity());
    }

    @Override
    public void onEnterStarted() {
        super.onEnterStarted();
        isVisible = true;
    }

    @Override
    public void onEnterVisible() {
        super.onEnterVisible();
        isVisible = false;
    }

    @Override
    public void onEnterDestroyed() {
        // Clears the static listener only while it still holds this instance's listener, so a
        // DripTabFragment that registered later keeps its own.
        if (DripMailTemplateFragment.listener == templateListener) {
            DripMailTemplateFragment.listener = null;
        }
        super.onEnterDestroyed();
    }

    @Override
    public View createLeftTitleView(Context context, ViewGroup container) {
        View view = super.createLeftTitleView(context, container);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For-result callers get RESULT_CANCELED, while plain starts just finish. The back
                // key in onKeyEvent follows the same rule.
                if (showForResult) {
                    getHostActivity().setResult(Activity.RESULT_CANCELED, null);
                    getHostActivity().finish();
                } else {
                    getHostActivity().finish();
                }
            }
        });
        return view;
    }

    @Override
    public View createRightTitleView(Context context, ViewGroup container) {
        // The tab strip goes into the title bar's right slot instead of the page body, and its
        // clicks come back to this fragment's onClick.
        View bottomLayout = LayoutInflater.from(getHostActivity())
                .inflate(R.layout.drip_tabs_layout, null);
        teamTab = (TextView) bottomLayout.findViewById(R.id.tab_team);
        teamTab.setText(R.string.drip_team_template_tab);
        lenderTab = (TextView) bottomLayout.findViewById(R.id.tab_lender);
        lenderTab.setText(R.string.drip_my_template_tab);
        // The shared tab layout's third (office) tab is not one of this page's.
        bottomLayout.findViewById(R.id.tab_office).setVisibility(View.GONE);
        teamTab.setOnClickListener(this);
        lenderTab.setOnClickListener(this);

        return bottomLayout;
    }


    @Override
    public View createTitleView(Context context, ViewGroup container) {
        // Done is turned off when tapped, turned back on when any reply arrives, and can also be
        // switched by the template list through HasTemplateListener.
        doneButton = TitleBarUtils.createRightTextButton(getHostActivity(), "Done");
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling before the request starts keeps a second tap from sending the same
                // assignment again while the first reply is pending.
                doneButton.setEnabled(false);
                // 添加当前 tab 中选中的模板
                if (getCurrentFragment() != null && getCurrentFragment() instanceof DripMailTemplateFragment) {
                    DripMailTemplateFragment fragment = (DripMailTemplateFragment) getCurrentFragment();
                    Set<Long> campaignIds = fragment.getSelectedIds();
                    submitDripMails(campaignIds);
                }
            }
        });
        doneButton.setEnabled(true);
        return doneButton;
    }

    @Override
    protected void onTabsReady() {
        // This is a static field, so each onTabsReady call replaces the previous listener and only the
        // latest DripTabFragment's Done button follows hasTemplate. The null check covers calls
        // that arrive before createTitleView has built the button.
        DripMailTemplateFragment.listener = templateListener = new HasTemplateListener() {
            @Override
            public void onHasTemplateChanged(boolean hasTemplate) {
                if (doneButton != null) {
                    doneButton.setEnabled(hasTemplate);
                }
            }
        };
        // Team args (template_type 0) are added first and agent args (template_type 1) second.
        // onClick passes 0 for the team tab and 1 for the lender tab to selectTab, so keep the two orders
        // matched.
        Bundle teamArgs = new Bundle();
        teamArgs.putInt("template_type", 0);
        teamArgs.putLong("lead_id", leadId);
        addTab(DripMailTemplateFragment.class, teamArgs, null);

        Bundle agentArgs = new Bundle();
        agentArgs.putInt("template_type", 1);
        agentArgs.putLong("lead_id", leadId);
        addTab(DripMailTemplateFragment.class, agentArgs, null);
    }

    @Override
    public void updateActivityTag(int index) {
        // Re-applies the highlight from tabIndex after the base class has handled the tab change.
        super.updateActivityTag(index);
        updateTabSelection();
    }

    @Override
    public void onClick(View view) {
        // Example: tapping the lender tab sets tabIndex to 1, and selectTab(1) shows the second
        // tab added in onTabsReady, the one with template_type 1.
        int id = view.getId();
        switch (id) {
            case R.id.tab_team:
                tabIndex = 0;
                selectTab(tabIndex);
                break;
            case R.id.tab_lender:
                tabIndex = 1;
                selectTab(tabIndex);
                break;
            default:
                break;
        }
    }

    private void updateTabSelection() {
        // Index 0 highlights only the team tab, and index 1 highlights only the lender tab.
        if (tabIndex == 0) {
            teamTab.setSelected(true);
            lenderTab.setSelected(false);
        } else if (tabIndex == 1) {
            teamTab.setSelected(false);
            lenderTab.setSelected(true);
        }
    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        // 返回键退出
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (showForResult) {
                getHostActivity().setResult(Activity.RESULT_CANCELED, null);
                getHostActivity().finish();
            } else {
                getHostActivity().finish();
            }
            // Returning true consumes the back key so super.onKeyEvent does not also handle it.
            return true;
        } else {
            return super.onKeyEvent(keyCode, event);
        }
    }

    private void submitDripMails(final Set<Long> dripMailIdSet) {
        // The loading view is hidden as soon as any reply arrives, before its content is checked.
        showLoadingView();
        ServiceProvider.assignDripmailsToLead(leadId, dripMailIdSet,
                new INetResponse() {
                    @Override
                    public void handleResult(INetRequest request, JsonValue jsonValue) {
                        hideLoadingView();
                        // Done is re-enabled for every reply, success included; the change is
                        // posted through runOnUiThreadIfAttached because it touches a view from
                        // the network callback.
                        runOnUiThreadIfAttached(new Runnable() {
                            @Override
                            public void run() {
                                doneButton.setEnabled(true);
                            }
                        });
                        // A null or non-object reply leaves the page open with nothing shown
                        // beyond the re-enabled button.
                        if (jsonValue != null && jsonValue instanceof JsonObject) {
                            final JsonObject jsonObject = (JsonObject) jsonValue;
                            // 成功就直接关闭页面
                            if (Methods.noError(jsonObject, false)) {
                                // 通知
                                notifyDripMailsChanged();
                                // 关闭页面
                                finishPage();
                            } else {
                                // 失败在判断错误码
                                JsonObject statusObject = jsonObject.getJsonObject("status");
                                // A failed reply without a status object is dropped without any
                                // message.
                                if (statusObject != null) {
                                    // errorCode stays 0 and errorMsg stays null when the keys are
                                    // absent, so such a reply falls through to the toast branch
                                    // with a null message.
                                    long errorCode = 0;
                                    String errorMsg = null;
                                    if (statusObject.containsKey("code")) {
                                        errorCode = statusObject.getNum("code");
                                    }
                                    if (statusObject.containsKey("msg")) {
                                        errorMsg = statusObject.getString("msg");
                                    }

                                    String accountWrongCode = "1900017";
                                    // The code is kept as a string and parsed on each check. A
                                    // match opens ChooseEmailDialog with null accounts and
                                    // template id -1, passing this fragment to setTemplate.
                                    if (Long.parseLong(accountWrongCode) == errorCode) {
                                        // 弹出选择邮箱的对话框
                                        runOnUiThreadIfAttached(new Runnable() {
                                            @Override
                                            public void run() {
                                                ChooseEmailDialog.Builder emailBuilder = new ChooseEmailDialog.
                                                        Builder(getHostActivity());
                                                emailBuilder.setAccounts(null, null, null)
                                                        .setTemplate(-1, null, DripTabFragment.this)
                                                        .build()
                                                        .show();
                                            }
                                        });

                                    } else {
                                        // For these four codes the lists are refreshed as on
                                        // success before the failure dialog shows the server
                                        // message. Its OK button runs finishPage, so a for-result
                                        // caller still gets RESULT_OK.
                                        if (errorCode == 1950003
                                                || errorCode == 1950005
                                                || errorCode == 1950006
                                                || errorCode == 1950007) {
                                            notifyDripMailsChanged();
                                            // The dialog is configured on the callback's thread,
                                            // and only show() is posted to the UI thread.
                                            failDialog.setTitle(getHostResources().getString(R.string.drip_mail_add_fail_title));
                                            failDialog.setBody(errorMsg);
                                            failDialog.setCancelVisible(false);
                                            failDialog.setOnOkClickListener(new CommonCenterDialog.IOnOKCLickListener() {
                                                @Override
                                                public void onOk() {
                                                    // 关闭添加页面
                                                    finishPage();
                                                }
                                            });
                                            // 必须保证在主线程进行
                                            runOnUiThreadIfAttached(new Runnable() {
                                                @Override
                                                public void run() {
                                                    failDialog.show();
                                                }
                                            });

                                        } else {
                                            // Any other code, including a missing one read as 0,
                                            // shows the server message as a toast and leaves the
                                            // page open so the user can retry.
                                            Methods.showToast(errorMsg, false);
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
    }


    /**
     * 通知 drip mail 列表、线索详情和 todo 进行一次刷新
     */
    private void notifyDripMailsChanged() {
        // 刷新 drip mail 列表
        BusProvider.getInstance().post("drip_mail_update");
        // stage_id carries a single 0 entry; DripmailFragment sends the same extras under the same
        // type after deleting a group.
        Bundle args = new Bundle();
        args.putLongArray("stage_id", new long[]{0});
        LeadDetailInfoUpdateBroadcast.sendUpdateWithExtras("type_add_or_delete_drip_mails", args);
        // 刷新ToDo Tab
        BusProvider.getInstance().post("to_do_update");
    }

    private void finishPage() {
        // Nothing happens if getHostActivity() is null or not a BaseActivity, so a reply that arrives after the
        // page is gone is dropped.
        runOnUiThreadIfAttached(new Runnable() {
            @Override
            public void run() {
                /**
                 * 保证 activity 已经挂载了才关闭页面
                 */
                if (getHostActivity() != null && getHostActivity() instanceof BaseActivity) {
                    // Both a successful assignment and the four handled failure codes end here, so
                    // a for-result caller sees RESULT_OK in either case.
                    if (showForResult) {
                        getHostActivity().setResult(Activity.RESULT_OK, null);
                        getHostActivity().finish();
                    } else {
                        getHostActivity().finish();
                    }
                }
            }
        });
    }

    /**
     * Implemented in onTabsReady and stored in DripMailTemplateFragment.listener; that
     * implementation enables Done when hasTemplate is true and disables it otherwise.
     */
    public interface HasTemplateListener {
        void onHasTemplateChanged(boolean hasTemplate);
    }

    /**
     * 错误时 fail dialog
     */
    private CommonCenterDialog failDialog;

    /**
     * Kept so onEnterDestroyed can tell whether the static listener still belongs to this
     * instance.
     */
    private HasTemplateListener templateListener;

}

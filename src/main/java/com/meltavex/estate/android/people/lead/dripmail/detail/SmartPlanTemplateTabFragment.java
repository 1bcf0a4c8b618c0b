/*
 * Hosts three smart plan template lists for one lead (my, team or company, and office), each a
 * SmartPlanTemplateFragment, under a title bar holding the tab labels and a Done button. The
 * launch helpers pack the lead id, lead type, suggestions and options into a Bundle, which
 * onEnterCreated reads back into fields. In apply mode, Done sends the selected ids through the
 * smart plan repository off the main thread, then broadcasts lead and to-do updates and finishes
 * the host activity. Otherwise, Done returns the selected templates in a result intent. A static
 * listener on SmartPlanTemplateFragment lets the child lists enable or disable Done, and
 * currentTab ties together tab clicks, the highlighted label and the returned "current_key" extra.
 */
package com.meltavex.estate.android.people.lead.dripmail.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.core.SettingManager;
import com.meltavex.estate.android.core.team.TenantInstanceEnum;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.network.APIErrorConsumer;
import com.meltavex.estate.android.network.APIException;
import com.meltavex.estate.android.people.lead.detail.LeadDetailInfoUpdateBroadcast;
import com.meltavex.estate.android.people.lead.detail.model.SmartPlanPreview;
import com.meltavex.estate.android.people.lead.dripmail.model.SmartPlanTemplateInfo;
import com.meltavex.estate.android.people.lead.util.SmartPlanUtil;
import com.meltavex.estate.android.ui.base.fragment.BaseTabFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.android.utils.BusProvider;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.utils.Methods;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class SmartPlanTemplateTabFragment extends BaseTabFragment implements View.OnClickListener {
    private TextView tabLender;
    private TextView tabOffice;
    private TextView tabTeam;
    // 0 = my templates, 1 = team/company templates, 2 = office templates
    private int currentTab;
    private long leadId;
    private int leadType;
    private ArrayList<SmartPlanPreview> leadSuggestions = new ArrayList<>();
    private TextView doneButton;
    private Disposable requestDisposable;
    /**
     * Starts as true and is only overwritten when arguments exist, so a page opened without
     * arguments submits directly rather than returning templates.
     */
    private boolean usingApplyFlag = true;
    /**
     * When true, leaving the page sets RESULT_OK or RESULT_CANCELED on the host activity before
     * finishing; when false, the page just finishes.
     */
    private boolean showForResult = false;
    private List<SmartPlanTemplateInfo> selectedTemplateInfos;
    private boolean myTemplateEnabledWithoutApplyFlag;
    private HasTemplateListener hasTemplateListener;

    /**
     * Runs on the main thread after the apply call completes; the update broadcasts go out before
     * the activity is finished.
     */
    private void onSubmitSuccess(Set set) throws Exception {
        notifyLeadUpdated(set);
        finishWithResult();
    }

    /**
     * The request runs on the io scheduler and its result is observed on the main thread.
     * doFinally runs onRequestFinished after either success or error, which dismisses progress and
     * re-enables Done. The disposable is kept so onDestroyView can cancel a request still in
     * flight.
     */
    private void submitTemplates(Set<Long> set) {
        requestDisposable = ModuleProvider.getInstance().getSmartPlanRepo().applySmartPlans(leadId, set)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> onRequestFinished())
                .subscribe(() -> onSubmitSuccess(set)
                        , new APIErrorConsumer() {
                            @Override
                            protected void handleError(APIException e) {
                                // On an API error the page stays open and only a toast is shown,
                                // so the user can retry.
                                Methods.showToast(e.getMsg(), true);
                            }
                        });
    }

    public interface HasTemplateListener {
        void onHasTemplateChanged(boolean hasTemplate);
    }

    /**
     * The default lead-detail update is broadcast at most once, and only when some submitted id
     * equals the planId of a suggested plan. For example, with suggestions whose planIds are 5 and
     * 9 and a submitted set {9}, one broadcast is sent. The "to_do_update" bus event is posted
     * whatever the set contains, even when it is empty.
     */
    private void notifyLeadUpdated(Set<Long> set) {
        if (leadSuggestions != null && leadSuggestions.size() > 0) {
            for (int i = 0; i < leadSuggestions.size(); i++) {
                if (set.contains(leadSuggestions.get(i).planId)) {
                    LeadDetailInfoUpdateBroadcast.sendDefaultUpdate();
                    break;
                }
            }
        }
        BusProvider.getInstance().post("to_do_update");
    }

    /**
     * Opens the page without the for-result flag, so onEnterCreated falls back to apply mode, tab
     * 0 and an empty selection. It copies recommendList into a new ArrayList because the Bundle
     * needs an ArrayList.
     */
    public static void launch(Context context, long leadId, int leadType, List<SmartPlanPreview> recommendList) {
        Bundle bundle = new Bundle();
        bundle.putLong("lead_id", leadId);
        bundle.putInt("lead_type", leadType);
        bundle.putParcelableArrayList("lead_suggestion", new ArrayList<>(recommendList));
        TerminalIAcitvity.launchPage(context, SmartPlanTemplateTabFragment.class, bundle);
    }

    public static void launchForResult(Context context, long leadId, int leadType, ArrayList<SmartPlanPreview> recommendList, int requestCode) {
        // Fixed options: first tab, apply mode, my-templates tab enabled, and no preselected
        // templates.
        launchWithOptions(context, leadId, leadType, recommendList, requestCode, 0, true, true, Collections.emptyList());
    }

    public static void launchWithOptions(Context context, long leadId, int leadType,
                                         ArrayList<SmartPlanPreview> recommendList, int requestCode,
                                         int curTab, boolean usingApplyFlag, boolean myTemplateEnabledWithoutApplyFlag, List<SmartPlanTemplateInfo> selectedTemplateInfos) {
        Bundle bundle = new Bundle();
        bundle.putLong("lead_id", leadId);
        bundle.putInt("lead_type", leadType);
        bundle.putBoolean("is_show_for_result", true);
        bundle.putParcelableArrayList("lead_suggestion", recommendList);
        bundle.putInt("current_key", curTab);
        bundle.putBoolean("using_apply_flag", usingApplyFlag);
        bundle.putBoolean("is_my_template_enable_when_not_using_apply_flag", myTemplateEnabledWithoutApplyFlag);
        // Copied into an ArrayList because putParcelableArrayList requires one; an empty input
        // stores an empty list.
        bundle.putParcelableArrayList("selected_smart_plan_template_infos", new ArrayList<>(selectedTemplateInfos));
        TerminalIAcitvity.launchPageForResult(context, SmartPlanTemplateTabFragment.class, bundle, requestCode);
    }

    private void finishWithResult() {
        if (getHostActivity() != null) {
            // Apply mode returns RESULT_OK with no data; the caller only learns that plans were
            // applied.
            if (showForResult) {
                getHostActivity().setResult(Activity.RESULT_OK, null);
                getHostActivity().finish();
            } else {
                getHostActivity().finish();
            }
        }
    }

    /**
     * Driven by currentTab rather than the index the tab host reports, so callers must set
     * currentTab before switching tabs. When not in apply mode, the Done state is chosen here:
     * always enabled on the team and office tabs, and on the my-templates tab only if
     * myTemplateEnabledWithoutApplyFlag allows it.
     */
    private void updateTabSelection() {
        Log.i("S...TemplateTabFragment", "mCurrentTab:" + currentTab);
        if (currentTab == 1) {
            tabTeam.setSelected(true);
            tabLender.setSelected(false);
            tabOffice.setSelected(false);
            if (!isUsingApplyFlag()) {
                doneButton.setEnabled(true);
            }
        } else if (currentTab == 0) {
            tabTeam.setSelected(false);
            tabLender.setSelected(true);
            tabOffice.setSelected(false);
            if (!isUsingApplyFlag()) {
                doneButton.setEnabled(isMyTemplateEnabledWithoutApplyFlag());
            }
        }
        if (currentTab == 2) {
            tabTeam.setSelected(false);
            tabLender.setSelected(false);
            tabOffice.setSelected(true);
            if (!isUsingApplyFlag()) {
                doneButton.setEnabled(true);
            }
        }
    }

    /**
     * Declared to throw because doFinally takes an Action, whose run method may throw.
     */
    private void onRequestFinished() throws Exception {
        BusProvider.getInstance().post("dismiss_progress");
        doneButton.setEnabled(true);

    }

    @Override
    public void onEnterStarted() {
        super.onEnterStarted();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Highlights the label first, then shows the page for the tab passed in "current_key".
        updateTabSelection();
        selectTab(currentTab);
    }

    @Override
    public View createLeftTitleView(Context context, ViewGroup container) {
        View view = super.createLeftTitleView(context, container);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back arrow in the title bar; for a result launch it reports RESULT_CANCELED, the
                // same as the hardware back key in onKeyEvent.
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
        View dripTabs = LayoutInflater.from(getHostActivity()).inflate(R.layout.drip_tabs_layout, null);
        String lenderName = SettingManager.getInstance().getTenantInstance();
        tabTeam = (TextView) dripTabs.findViewById(R.id.tab_team);
        // The tenant instance name is compared without regard to case. A company instance labels
        // the middle tab as company templates and is also the only case that keeps the office tab
        // visible.
        if (TenantInstanceEnum.COMPANY_INSTANCE.getName().equalsIgnoreCase(lenderName)) {
            tabTeam.setText(R.string.drip_company_template_tab);
        } else {
            tabTeam.setText(R.string.drip_team_template_tab);
        }
        tabLender = (TextView) dripTabs.findViewById(R.id.tab_lender);
        tabLender.setText(R.string.drip_my_template_tab);
        tabOffice = (TextView) dripTabs.findViewById(R.id.tab_office);
        tabOffice.setText(R.string.drip_office_template_tab);
        tabTeam.setOnClickListener(this);
        tabLender.setOnClickListener(this);
        tabOffice.setOnClickListener(this);
        if (!TenantInstanceEnum.COMPANY_INSTANCE.getName().equalsIgnoreCase(lenderName)) {
            tabOffice.setVisibility(View.GONE);
        }
        // This setting overrides the tenant check and hides both the team and office tabs, leaving
        // only my templates.
        if (SettingManager.getInstance().shouldHideTeamTabs()) {
            tabTeam.setVisibility(View.GONE);
            tabOffice.setVisibility(View.GONE);
        }
        return dripTabs;
    }

    @Override
    public View createTitleView(Context context, ViewGroup container) {
        doneButton = TitleBarUtils.createRightTextButton(getHostActivity(), "Done");
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled at once to block repeat taps. In apply mode it is enabled again by
                // onRequestFinished; otherwise the activity is finished.
                doneButton.setEnabled(false);
                if (getCurrentFragment() != null && getCurrentFragment() instanceof SmartPlanTemplateFragment) {
                    if (usingApplyFlag) {
                        getCurrentFragment().showLoadingView();
                        Set<Long> selectedIds = ((SmartPlanTemplateFragment) getCurrentFragment()).getSelectedIds();
                        submitTemplates(selectedIds);
                    } else {
                        // The result intent carries the chosen templates plus the active tab, so
                        // the caller can reopen the page on the same tab through
                        // launchWithOptions.
                        Intent data = SmartPlanUtil.buildResultIntent(((SmartPlanTemplateFragment) getCurrentFragment()).getSelectedTemplates());
                        data.putExtra("current_key", currentTab);
                        getHostActivity().setResult(Activity.RESULT_OK, data);
                        getHostActivity().finish();
                    }
                }
                // Analytics fire on every tap, whether or not a submit or result was produced. A
                // requestCode of 17 is logged as the lead detail flow; any other for-result code
                // is logged as the add-lead flow.
                if (showForResult) {
                    if (requestCode == 17) {
                        GaProvider.trackEventWithLabel("Lead Details Page_Add", "Smart Plan", "Save Smart Plan");
                        GaProvider.logFirebaseEvent("Leaddetail_bottom", "Detail_addsmartplan_done");
                    } else {
                        GaProvider.trackEventWithLabel("People_Add Lead", "Smart Plan", "Click Done");
                        GaProvider.logFirebaseEvent("People_addlead", "Addlead_smartplan_choose_done");
                    }
                } else {
                    GaProvider.trackEventWithLabel("Lead Details_To-dos", "Smart Plan", "Add Smart Plan_Done");
                    GaProvider.logFirebaseEvent("Leaddetail_bottom", "Detail_addsmartplan_done");
                }
            }
        });
        doneButton.setEnabled(true);
        return doneButton;
    }

    @Override
    public String getPageName() {
        // Request codes 7 and 17 are checked explicitly; every other code, like 7, yields the
        // add-lead page name.
        if (requestCode == 7) {
            return "People_addlead_smartplan";
        } else if (requestCode == 17) {
            return "leaddetail_smartplan";
        } else {
            return "People_addlead_smartplan";
        }
    }

    @Override
    protected void onTabsReady() {
        // Affects Done only in apply mode; without it, updateTabSelection decides whether Done is
        // enabled.
        hasTemplateListener = new HasTemplateListener() {
            @Override
            public void onHasTemplateChanged(boolean hasTemplates) {
                if (doneButton != null && usingApplyFlag) {
                    doneButton.setEnabled(hasTemplates);
                }
            }
        };
        // Stored in a static field shared by all SmartPlanTemplateFragment instances, so the most
        // recently created page owns it.
        SmartPlanTemplateFragment.templateListener = hasTemplateListener;
        // Tabs are added in the order 0, 1, 2, and each "template_type" equals that index, which
        // keeps selectTab(currentTab) and the tab codes in step.
        Bundle myArgs = new Bundle();
        myArgs.putInt("template_type", 0);
        myArgs.putInt("lead_type", leadType);
        myArgs.putLong("lead_id", leadId);
        addTab(SmartPlanTemplateFragment.class, myArgs, null);

        Bundle teamArgs = new Bundle();
        teamArgs.putInt("template_type", 1);
        teamArgs.putInt("lead_type", leadType);
        teamArgs.putLong("lead_id", leadId);
        addTab(SmartPlanTemplateFragment.class, teamArgs, null);

        Bundle officeArgs = new Bundle();
        officeArgs.putInt("template_type", 2);
        officeArgs.putInt("lead_type", leadType);
        officeArgs.putLong("lead_id", leadId);
        addTab(SmartPlanTemplateFragment.class, officeArgs, null);
    }

    @Override
    public void updateActivityTag(int index) {
        super.updateActivityTag(index);
        // Refreshes the label highlight whenever the tab host reports a change of tab.
        updateTabSelection();
    }

    @Override
    public void onClick(View v) {
        // currentTab is set before selectTab, so any highlight refresh triggered by the switch
        // reads the new value.
        switch (v.getId()) {
            case R.id.tab_team:
                currentTab = 1;
                selectTab(1);
                break;
            case R.id.tab_lender:
                currentTab = 0;
                selectTab(0);
                break;
            case R.id.tab_office:
                currentTab = 2;
                selectTab(2);
            default:
                break;
        }
        Log.i("S..TabFragment", "onClick() mCurrentTab: " + currentTab);
    }

    @Override
    public void onEnterCreated(Bundle bundle) {
        super.onEnterCreated(bundle);
        // Without arguments the fields keep their initial values, and selectedTemplateInfos stays
        // null.
        if (arguments != null) {
            leadId = arguments.getLong("lead_id");
            leadType = arguments.getInt("lead_type");
            leadSuggestions = arguments.getParcelableArrayList("lead_suggestion");
            showForResult = arguments.getBoolean("is_show_for_result");
            usingApplyFlag = arguments.getBoolean("using_apply_flag", true);
            currentTab = arguments.getInt("current_key", 0);
            // The default is true, so the my-templates tab leaves Done enabled unless a caller
            // turns this off.
            myTemplateEnabledWithoutApplyFlag = arguments.getBoolean("is_my_template_enable_when_not_using_apply_flag", true);
            selectedTemplateInfos = arguments.getParcelableArrayList("selected_smart_plan_template_infos");
            // An empty list replaces a missing entry, so getSelectedTemplates does not return null
            // once arguments have been read.
            if (selectedTemplateInfos == null) {
                selectedTemplateInfos = Collections.emptyList();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposing stops an apply request still in flight from calling back into a destroyed
        // view.
        if (requestDisposable != null) {
            requestDisposable.dispose();
        }
        // The listener is cleared only if it is still this page's own, so a newer page that has
        // already installed its listener keeps it.
        if (SmartPlanTemplateFragment.templateListener == hasTemplateListener) {
            SmartPlanTemplateFragment.templateListener = null;
        }
    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (showForResult) {
                getHostActivity().setResult(Activity.RESULT_CANCELED, null);
                getHostActivity().finish();
            } else {
                getHostActivity().finish();
            }
            // Returning true consumes the back key, so the base handling does not also run.
            return true;
        }
        return super.onKeyEvent(keyCode, event);
    }

    @Override
    public void onEnterVisible() {
        super.onEnterVisible();
    }

    /**
     * Returns the preselected templates passed in at launch, not the current selection in the
     * child lists.
     */
    public List<SmartPlanTemplateInfo> getSelectedTemplates() {
        return selectedTemplateInfos;
    }

    public boolean isMyTemplateEnabledWithoutApplyFlag() {
        return myTemplateEnabledWithoutApplyFlag;
    }

    public boolean isUsingApplyFlag() {
        return usingApplyFlag;
    }
}

/*
 * Shows the steps of one smart plan, plus a header describing how the plan recurs, on a page
 * hosted by TerminalIAcitvity. Arguments read in onEnterCreated give the plan id, the lead id and
 * the suggestion flag; views are built in onCreateView, and the step list is fetched once the
 * enter animation starts. The loaded pack's recurrence fields are cached in this fragment before
 * showSteps reads them to fill the header and the adapter. In suggestion mode the title bar offers
 * an Add button that applies the plan to the lead and then closes the page.
 */
package com.meltavex.estate.android.people.lead.dripmail.detail;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.network.APIErrorConsumer;
import com.meltavex.estate.android.network.APIException;
import com.meltavex.estate.android.network.APIResultTransformer;
import com.meltavex.estate.android.network.entity.PlanStepPack;
import com.meltavex.estate.android.network.entity.SmartPlanPack;
import com.meltavex.estate.android.people.lead.detail.LeadDetailInfoUpdateBroadcast;
import com.meltavex.estate.android.people.lead.dripmail.adapter.SmartPlanStepListAdapter;
import com.meltavex.estate.android.people.model.SmartPlanRepeatTypeEnum;
import com.meltavex.estate.android.people.model.SmartPlanTimeBasedTypeEnum;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.RvEmptyView;
import com.meltavex.estate.android.view.recyclerView.pullToRefresh.XRecyclerView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SmartPlanStepListFragment extends BaseFragment {
    private XRecyclerView recyclerView;
    private SmartPlanStepListAdapter adapter;
    private long smartPlanId;
    private long leadId;
    /**
     * True only when opened through startSuggestion with true; it selects the Add title button and
     * the lead update broadcast.
     */
    private boolean isSuggestion;
    private RvEmptyView emptyView;
    private Disposable loadDisposable;
    private Disposable stepDisposable;
    private View headerView;
    private RelativeLayout recurringLayout;
    public TextView recurringText;
    private TextView repeatTypeText;

    /**
     * Recurrence settings copied from the last loaded pack; showSteps reads them, so they must be
     * set before the step list is shown.
     */
    private int category;
    private int recurringTimes;
    private int timeBasedType;
    private int specificMonth;
    private int specificDay;
    private int recurringType;
    private String customFieldName;

    /**
     * Fetches the plan's steps for the current user; APIResultTransformer turns the API result
     * into a pack, and loading is shown on subscribe and hidden in doFinally.
     */
    private void loadPlanSteps() {
        stepDisposable = ModuleProvider.getInstance().getSmartPlanApi().
                getSmartPlanStepList(smartPlanId, ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(new APIResultTransformer<>())
                .doOnSubscribe(this::onLoadStart)
                .doFinally(this::hideLoadingView)
                .subscribe(pack -> {
                    this.onPackLoaded(pack);
                }, new APIErrorConsumer() {
                    @Override
                    protected void handleError(APIException e) {
                        // the smart plan no longer exists
                        if (e.getCode() == 120000) {
                            Methods.showToast(R.string.smart_plan_not_exit, false);
                        } else {
                            Methods.showToast(e.getMsg(), true);
                        }
                        // Every failure still moves the list to its empty state, so the page never
                        // waits on a result that will not come.
                        showStepList(null);
                    }
                });
    }

    private void onLoadStart(Disposable disposable) throws Exception {
        showLoadingView();
    }

    /**
     * A null pack leaves the view unchanged and keeps the recurrence fields at their previous
     * values.
     */
    private void  onPackLoaded(SmartPlanPack pack) throws Exception {
        if (pack != null) {
            category = pack.getCategory();
            recurringTimes = pack.getRecurringTimes();
            timeBasedType = pack.getTimeBasedType();
            specificMonth = pack.getSpecificMonth();
            specificDay = pack.getSpecificDay();
            recurringType = pack.getRecurringType();
            customFieldName = pack.getCustomFieldName();

            showStepList(pack.getPlanStepPackList());
        }
    }

    /**
     * Fills the header and the adapter from the steps and the cached recurrence fields. With no
     * steps only the empty view is shown, and the header is left as it was.
     */
    private void showSteps(List<PlanStepPack> days) {
        if (days == null) {
            days = new ArrayList<>();
        }
        Log.d("SmartPlanStepListFrgt", "PlanStepPack size: " + days.size());
        if (days.size() == 0) {
            emptyView.showEmpty(R.drawable.people_common_empty_image, R.string.smart_plan_step_list_empty);
        } else {
            emptyView.hide();
            // Category 2 is the only one that can show the recurrence header; any other category
            // hides it.
            if(2 == category) {
                // -1 means the plan repeats without end
                if (recurringTimes == -1 || recurringTimes >= 1) {
                    showRecurring();
                    String recurringStr = SmartPlanTimeBasedTypeEnum.getNameByValue(
                            timeBasedType, specificMonth, specificDay, customFieldName);

                    recurringText.setText(getHostActivity().getResources().getString(
                            R.string.smart_plan_step_recurring, recurringStr));
                    // Picks the label by count: -1 uses the never-end text, 1 the singular
                    // occurrence text, and a count such as 3 the plural text with 3 filled in; 0
                    // or any other negative count hides the header instead.
                    if (recurringTimes == -1) {
                        repeatTypeText.setText(getHostActivity().getResources().getString(
                                R.string.smart_plan_step_recurring_type_never_end,
                                SmartPlanRepeatTypeEnum.getNameByValue(recurringType)
                        ));
                    } else if (recurringTimes == 1) {
                        repeatTypeText.setText(getHostActivity().getResources().getString(
                                R.string.smart_plan_step_recurring_type_occurrence,
                                SmartPlanRepeatTypeEnum.getNameByValue(recurringType),
                                recurringTimes
                        ));
                    } else if (recurringTimes > 1) {
                        repeatTypeText.setText(getHostActivity().getResources().getString(
                                R.string.smart_plan_step_recurring_type_occurrences,
                                SmartPlanRepeatTypeEnum.getNameByValue(recurringType),
                                recurringTimes
                        ));
                    }
                } else {
                    hideRecurring();
                }
            } else {
                hideRecurring();
            }
        }
        // The adapter gets the recurrence info for category 2 even when the step list is empty.
        if (2 == category) {
            adapter.setRecurringInfo(timeBasedType, specificMonth, specificDay, customFieldName);
        }
        adapter.setData(days);
    }

    private void onDeleteStart(Disposable disposable) throws Exception {
        showLoadingView();
    }

    /**
     * After a successful apply, broadcasts a lead update in suggestion mode and closes the host
     * activity.
     */
    private void onDeleteSuccess() throws Exception {
        notifyLeadUpdated();
        getHostActivity().finish();
    }

    private void showStepList(List<PlanStepPack> packs) {
        // Both the success and error paths of loadPlanSteps reach showSteps through here.
        runOnUiThreadIfAttached(() -> {
            showSteps(packs);
        });
    }

    /**
     * Builds a one-element id set holding this plan and passes it to applySmartPlans for the lead;
     * success runs onDeleteSuccess, while a failure shows the server message and the page stays
     * open.
     */
    private void deleteSmartPlan() {
        Set<Long> ids = new HashSet<>();
        ids.add(smartPlanId);
        loadDisposable = ModuleProvider
                .getInstance()
                .getSmartPlanRepo()
                .applySmartPlans(leadId, ids)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(this::onDeleteStart)
                .doFinally(this::hideLoadingView)
                .subscribe(() -> {
                    this.onDeleteSuccess();
                }, new APIErrorConsumer() {
                    @Override
                    protected void handleError(APIException e) {
                        Methods.showToast(e.getMsg(), true);
                    }
                });
    }

    private void notifyLeadUpdated() {
        if (isSuggestion) {
            LeadDetailInfoUpdateBroadcast.sendDefaultUpdate();
        }
    }

    /**
     * Collapses the header row to zero height as well as hiding it, so it takes no space in the
     * list header.
     */
    private void hideRecurring() {
        ViewGroup.LayoutParams layoutParams = recurringLayout.getLayoutParams();
        layoutParams.height = Methods.dpToPx(getHostActivity(), 0);
        recurringLayout.setLayoutParams(layoutParams);
        recurringLayout.setVisibility(View.GONE);
    }

    /**
     * Restores the fixed 60 dp height that hideRecurring sets to 0.
     */
    private void showRecurring() {
        ViewGroup.LayoutParams layoutParams = recurringLayout.getLayoutParams();
        layoutParams.height = Methods.dpToPx(getHostActivity(), 60);
        recurringLayout.setLayoutParams(layoutParams);
        recurringLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the page without a lead id or suggestion flag, so onEnterCreated reads 0 and false for
     * them.
     */
    public static void start(Context context, long smartPlanId) {
        Bundle bundle = new Bundle();
        bundle.putLong("smartPlanId", smartPlanId);
        TerminalIAcitvity.launchPage(context, SmartPlanStepListFragment.class, bundle);
    }

    /**
     * Suggestion entry point; the flag is stored under isSugges, the key onEnterCreated reads.
     */
    public static void startSuggestion(Context context, long smartPlanId, long leadId, boolean isSuggestion) {
        Bundle bundle = new Bundle();
        bundle.putLong("smartPlanId", smartPlanId);
        bundle.putBoolean("isSugges", isSuggestion);
        bundle.putLong("leadId", leadId);
        TerminalIAcitvity.launchPage(context, SmartPlanStepListFragment.class, bundle);
    }

    @Override
    public String getPageName() {
        return "leaddetail_todo_smartplan";
    }

    @Override
    public View createTitleView(Context context, ViewGroup viewGroup) {
        // Only suggestion mode adds the right-hand title button; its tap calls deleteSmartPlan,
        // which applies the plan to the lead.
        if (isSuggestion) {
            TextView textView = TitleBarUtils.createRightTextButton(getHostActivity(), "Add");
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SmartPlanStepListFragment.this.deleteSmartPlan();
                    GaProvider.trackEventWithLabel("Lead Details_Lead Score", "Smart Plan Button", "Add Smart Plan");
                }
            });
            return textView;
        } else {
            return super.createTitleView(context, viewGroup);
        }
    }

    /**
     * Sets up the list with paging and pull refresh off, since the steps arrive in one call, and
     * attaches the header that holds the recurrence rows; showLoading covers the page until the
     * first fetch.
     */
    public void initViews(View rootView, View header) {
        recyclerView = (XRecyclerView) rootView.findViewById(R.id.rvi_smart_plan_step);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.getHostActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setPullRefreshEnabled(false);

        adapter = new SmartPlanStepListAdapter(this.getHostActivity());
        recyclerView.setAdapter(adapter);

        recyclerView.addHeaderView(header);
        recurringLayout = (RelativeLayout) header.findViewById(R.id.rl_recurring);
        recurringText = (TextView) header.findViewById(R.id.recurr_tv);
        repeatTypeText = (TextView) header.findViewById(R.id.tv_repeat_type);
        emptyView = new RvEmptyView((ViewGroup)rootView, this.recyclerView);
        this.showLoading((ViewGroup)rootView);
        this.setTitle(this.getHostActivity().getResources().getString(R.string.smart_plan_list_title));
    }

    @Override
    public void onEnterCreated(Bundle bundle) {
        super.onEnterCreated(bundle);
        // Without arguments every id stays 0 and isSuggestion stays false.
        if (this.arguments != null) {
            this.smartPlanId = this.arguments.getLong("smartPlanId", 0L);
            this.isSuggestion = this.arguments.getBoolean("isSugges", false);
            this.leadId = this.arguments.getLong("leadId", 0L);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both layouts are inflated without a parent; the header is kept in headerView and handed
        // to initViews.
        View rootView = inflater.inflate(R.layout.smart_plan_step_list_layout, (ViewGroup)null);
        this.headerView = inflater.inflate(R.layout.smart_plan_step_list_header, (ViewGroup)null);
        this.initViews(rootView, headerView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Disposes both the apply request and the step-list request so that their callbacks stop
        // once the views are destroyed.
        super.onDestroyView();
        if (loadDisposable != null) {
            loadDisposable.dispose();
        }
        if (stepDisposable != null) {
            stepDisposable.dispose();
        }
    }

    @Override
    public void onEnterAnimation(Animation animation) {
        super.onEnterAnimation(animation);
        loadPlanSteps();
    }
}

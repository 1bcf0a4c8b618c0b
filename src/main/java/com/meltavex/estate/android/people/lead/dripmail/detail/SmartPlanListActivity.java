/*
 * Shows the smart plans attached to one lead and lets the user add, open, pause, resume or delete
 * them. initContent reads the lead from the launch extras, wires the list adapter and
 * pull-to-refresh, then subscribes to the repository's observed plan list, which is the only path
 * that fills the adapter, since the getSmartPlans calls from startup and refresh discard what they
 * emit. Per-plan actions go through a dialog built in showPlanMenu, and each repository call runs
 * on the io scheduler with its result handled on the main thread while a progress indicator covers
 * the request. The extras written by start use the same keys that readExtras reads.
 */
package com.meltavex.estate.android.people.lead.dripmail.detail;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.base.BaseActivityV2;
import com.meltavex.estate.android.core.lead.SmartPlanRepo;
import com.meltavex.estate.android.core.lead.SmartPlanStatusEnum;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.network.APIErrorConsumer;
import com.meltavex.estate.android.network.APIException;
import com.meltavex.estate.android.network.entity.SmartPlanInfo;
import com.meltavex.estate.android.people.lead.detail.model.SmartPlanPreview;
import com.meltavex.estate.android.people.lead.dripmail.adapter.SmartPlanAdapter;
import com.meltavex.estate.android.setting.CommonCenterDialog;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.android.utils.BusProvider;
import com.meltavex.estate.android.utils.CollectionUtils;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.EstateDialog;
import com.meltavex.estate.android.view.RvEmptyView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class SmartPlanListActivity extends BaseActivityV2 implements OnRefreshListener {
    private long leadId;
    private int leadType;
    /**
     * Suggestion previews from the launch extras, passed on only to the tab-style template screen
     * in onAddClick; start always stores a list under this key, so it is non-null when the screen
     * is opened through start.
     */
    private List<SmartPlanPreview> suggestions;
    private RvEmptyView emptyView;

    @BindView(R.id.rlv_smart_plan_list)
    RecyclerView rvSmartPlan;

    @BindView(R.id.container)
    ViewGroup container;

    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;

    @Inject
    SmartPlanRepo repo;

    /**
     * Holds the current plan fetch so onRefresh can cancel a pending one before starting another,
     * and onDestroy can cancel it.
     */
    private Disposable loadDisposable;
    private SmartPlanAdapter adapter;

    /**
     * Reads the lead id, lead type and suggestions written by start; with no extras the fields
     * keep their defaults of 0, 0 and null, and a missing lead_id also yields 0.
     */
    private void readExtras() {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            leadId = bundle.getLong("lead_id", 0L);
            leadType = bundle.getInt("lead_type");
            suggestions = bundle.getParcelableArrayList("lead_suggestion");
        }
    }

    private void onBackClick(View view) {
        // Posts to_do_update on the bus before closing so that listeners can reload their to-do
        // data.
        BusProvider.getInstance().post("to_do_update");
        finish();
    }

    private void onAddClick(View view) {
        // The current user's useTemplateList flag picks the screen: the plain template list gets
        // only the lead, while the tab screen also receives the suggestions.
        if (ModuleProvider.getInstance().getUserRepo().getCurrentUser().useTemplateList()) {
            SmartPlanTemplateFragment.launch(this, leadId, leadType);
        } else {
            SmartPlanTemplateTabFragment.launch(this, leadId, leadType, suggestions);
        }

        GaProvider.trackEventWithLabel("Lead Details_To-dos", "Smart Plan", "Add Smart Plan");
        GaProvider.logFirebaseEvent("Leaddetail_tab", "Detail_todo_smartplan_add");
    }

    private void openStepList(int index) {
        // index is an adapter position from the detail-click callback; the plan's smart plan id,
        // not the id used for pause, resume and delete, selects the step list to open.
        SmartPlanStepListFragment.start(this, adapter.getItem(index).getSmartPlanId());

        GaProvider.logFirebaseEvent("Leaddetail_tab", "Detail_todo_smartplan_detail");
    }

    private void onItemClick(int index) {
        SmartPlanInfo plan = adapter.getItem(index);
        showPlanMenu(plan);
    }

    /**
     * Called for each emission of observeSmartPlans; an empty or null list shows the placeholder,
     * but the adapter still receives the list so that old rows are replaced.
     */
    private void showPlans(List<SmartPlanInfo> plans) throws Exception {
        if (CollectionUtils.isEmpty(plans)) {
            emptyView.showEmpty(R.drawable.people_common_empty_image, R.string.smart_plan_empty_text);
        } else {
            emptyView.hide();
        }

        adapter.setItems(plans);
    }

    /**
     * onDeleteStart, onPauseStart and onContinueStart run on subscription and show the progress
     * indicator that doFinally later dismisses.
     */
    private void onDeleteStart(Disposable disposable) throws Exception {
        showProgressOnMain();
    }

    private void onPauseStart(Disposable disposable) throws Exception {
        showProgressOnMain();
    }

    private void onContinueStart(Disposable disposable) throws Exception {
        showProgressOnMain();
    }

    /**
     * Deletes by the plan's own id scoped to the lead. On success only the to_do_update event is
     * posted; the adapter is not edited here, so rows change only when the observed list emits
     * again.
     */
    private void deletePlan(SmartPlanInfo info) {
        addDisposable(repo.deleteSmartPlan(info.getId(), leadId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(this::onDeleteStart)
                .doFinally(this::dismissProgressOnMain)
                .subscribe(() -> {
                    BusProvider.getInstance().post("to_do_update");
                }, new APIErrorConsumer() {
                    @Override
                    protected void handleError(APIException e) {
                        Methods.showToast(e.getMsg(), true);
                    }
                })
        );
    }

    /**
     * Compares the tapped label text with the literals used in showPlanMenu, so the two must stay
     * identical; any other label does nothing.
     */
    private void onMenuItemSelected(
            String[] str,
            SmartPlanInfo info,
            AdapterView<?> parent,
            View view,
            int position,
            long id
    ) {
        if (str[position].equals("Pause")) {
            pausePlan(info);
        } else if (str[position].equals("Continue")) {
            continuePlan(info);
        }
    }

    private void onDeleteMenuClick(SmartPlanInfo info, View view) {
        confirmDelete(info);
    }

    /**
     * Pauses the plan; success only shows a toast, and API failures show the server message.
     */
    private void pausePlan(SmartPlanInfo info) {
        addDisposable(repo.pauseSmartPlan(info.getId(), leadId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(this::onPauseStart)
                .doFinally(this::dismissProgressOnMain)
                .subscribe(() -> {
                    Methods.showToast("Paused Successful", true);
                }, new APIErrorConsumer() {
                    @Override
                    protected void handleError(APIException e) {
                        Methods.showToast(e.getMsg(), true);
                    }
                })
        );
    }

    /**
     * Resumes a paused plan through resumeSmartPlan; as with pausing, success only shows a toast.
     */
    private void continuePlan(SmartPlanInfo info) {
        addDisposable(repo.resumeSmartPlan(info.getId(), leadId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(this::onContinueStart)
                .doFinally(this::dismissProgressOnMain)
                .subscribe(() -> {
                    Methods.showToast("Continued Successful", true);
                }, new APIErrorConsumer() {
                    @Override
                    protected void handleError(APIException e) {
                        Methods.showToast(e.getMsg(), true);
                    }
                })
        );
    }

    @Override
    public View createLeftTitleView(Context context, ViewGroup group) {
        ImageView imageView = TitleBarUtils.createBaseImageView(context);
        Drawable drawable = context.getResources().getDrawable(R.drawable.common_btn_back);
        imageView.setImageDrawable(drawable);
        imageView.setOnClickListener(this::onBackClick);

        return imageView;
    }

    @Override
    public void onRefresh(RefreshLayout layout) {
        if (loadDisposable != null) {
            loadDisposable.dispose();
            loadDisposable = null;
        }

        loadDisposable = repo.getSmartPlans(leadId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(layout::finishRefresh)
                .subscribe(followUpOption -> { }, new APIErrorConsumer() {
                    @Override
                    protected void handleError(APIException e) {
                        Methods.showToast(e.getMsg(), true);
                    }
                });
    }

    /**
     * A null previews list is replaced by an empty one, so the lead_suggestion key is always
     * present; the copy into ArrayList is needed because putParcelableArrayList takes only that
     * type.
     */
    public static void start(Context context, long id, int type, List<SmartPlanPreview> previews) {
        Bundle bundle = new Bundle();
        bundle.putLong("lead_id", id);
        bundle.putInt("lead_type", type);
        if (previews != null) {
            bundle.putParcelableArrayList("lead_suggestion", new ArrayList<>(previews));
        } else {
            bundle.putParcelableArrayList("lead_suggestion", new ArrayList<>());
        }
        Intent intent = new Intent(context, SmartPlanListActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Builds a title-less confirmation dialog; deletePlan runs only when its OK button is pressed.
     */
    private void confirmDelete(SmartPlanInfo info) {
        CommonCenterDialog deleteDialog = new CommonCenterDialog(this);
        deleteDialog.setTitleVisible(false);
        deleteDialog.setBody(getString(R.string.delete_smart_plan_dialer_body));
        deleteDialog.setOkText(getString(R.string.dialog_delete_btn));
        deleteDialog.setOnOkClickListener(() -> deletePlan(info));
        deleteDialog.show();
    }

    /**
     * Offers Pause for running or loading plans and Continue for paused ones; for any other state
     * planStrings is still null when it is handed to setItems.
     */
    private void showPlanMenu(SmartPlanInfo info) {
        String[] planStrings = null;

        if (info.getState() == SmartPlanStatusEnum.RUNNING.getValue() ||
                info.getState() == SmartPlanStatusEnum.LOADING.getValue()) {
            planStrings = new String[] { "Pause" };
        } else if (info.getState() == SmartPlanStatusEnum.PAUSE.getValue()) {
            planStrings = new String[]{"Continue"};
        }

        EstateDialog.Builder builder = new EstateDialog.Builder(this);

        // Copied into an effectively final local so the item-click lambda can capture it.
        String[] finalPlanStrings = planStrings;
        builder.setItems(planStrings, (parent, view, position, id) ->
                onMenuItemSelected(finalPlanStrings, info, parent, view, position, id));

        builder.setItemGravity(EstateDialog.ListItemGravity.LIST_CENTER);
        // Delete goes through confirmDelete rather than deleting at once.
        builder.setDeleteButton("Delete", view -> onDeleteMenuClick(info, view));

        builder.create().show();
    }

    @Override
    public View createTitleView(Context context, ViewGroup group) {
        ImageView imageView = TitleBarUtils.createImageButton(this, R.drawable.add_lead_icon_selector);
        imageView.setOnClickListener(this::onAddClick);
        return imageView;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the fetch handle is disposed here; the other subscriptions are registered through
        // addDisposable.
        if (loadDisposable != null) {
            loadDisposable.dispose();
            loadDisposable = null;
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_smart_plan_list;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.smart_plan_title);
    }

    @Override
    protected void initContent() {
        // readExtras must run first so that leadId is set before l0Guard subscribes with it.
        readExtras();

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        rvSmartPlan.setLayoutManager(layoutManager);

        adapter = new SmartPlanAdapter(this);
        rvSmartPlan.setAdapter(adapter);
        emptyView = new RvEmptyView(container, rvSmartPlan);

        // Detail taps open the plan's step list, while taps on the more control open the action
        // menu.
        adapter.setOnDetailClickListener(this::openStepList);
        adapter.setOnMoreClickListener(this::onItemClick);

        // Only pull-to-refresh is used; loading more pages and overscroll dragging are turned off.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setEnableOverScrollDrag(false);
        refreshLayout.setOnRefreshListener(this);

        l0Guard();
    }

    /**
     * Subscribes to the observed plan list, which drives showPlans, and starts one fetch for the
     * same lead; that fetch's emissions are not used, and its handle is kept only so onRefresh or
     * onDestroy can dispose it.
     */
    private void l0Guard() {
        addDisposable(repo.observeSmartPlans(leadId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showPlans)
        );

        // 更新计划
        loadDisposable = repo.getSmartPlans(leadId)
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

}

/*
 * Lists the smart plan templates for one lead and lets the user pick some to apply to it. The
 * template type from the launch arguments picks one of three caches and the type code sent to
 * ServiceProvider. Loading starts on the enter animation: cached JSON is shown first and a fresh
 * request runs, and responseCallback caches and shows the reply. The Done button sends the
 * selected ids to the smart plan repository; on success it posts "to_do_update" on the bus and
 * finishes the host activity. A static listener, shared with the parent tab fragment, is told
 * whether any template is selected.
 */
package com.meltavex.estate.android.people.lead.dripmail.detail;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.network.APIErrorConsumer;
import com.meltavex.estate.android.network.APIException;
import com.meltavex.estate.android.people.lead.dripmail.adapter.SmartPlanTemplateAdapter;
import com.meltavex.estate.android.people.lead.dripmail.model.SmartPlanTemplateInfo;
import com.meltavex.estate.android.people.lead.util.SmartPlanUtil;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.android.utils.BusProvider;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.utils.JsonCache;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.RvEmptyView;
import com.meltavex.estate.android.view.recyclerView.pullToRefresh.XRecyclerView;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class SmartPlanTemplateFragment extends BaseFragment {

    private XRecyclerView recyclerView;

    private RvEmptyView emptyView;

    private SmartPlanTemplateAdapter adapter;

    private int templateType;

    private int leadType;

    private long leadId;

    private Disposable eventSubscription;

    TextView doneButton;

    private Disposable saveSubscription;

    /**
     * Static, so it is shared by every instance; any instance's onEnterDestroyed clears it.
     */
    public static SmartPlanTemplateTabFragment.HasTemplateListener templateListener;
    /**
     * True only when the fragment was opened through launchForResult, which puts the
     * is_show_for_result flag in the arguments.
     */
    private boolean showForResult = false;

    /**
     * Receives replies to getSmartPlanTemplates; list and empty-view changes are posted through
     * runOnUiThreadIfAttached.
     */
    private INetResponse responseCallback = new INetResponse() {
        @Override
        public void handleResult(INetRequest iNetRequest, JsonValue jsonValue) {
            if (SmartPlanTemplateFragment.this.isProgressVisible()) {
                SmartPlanTemplateFragment.this.hideProgress();
            }

            // 7000059: no template has been assigned
            if (Methods.checkResponseCodes(jsonValue, true, new int[]{7000059})) {
                // Cache name follows templateType: 1 team, 2 office, any other value my templates;
                // the key is built from leadId and leadType exactly as in loadCachedTemplates, so
                // the next open shows this reply first.
                if (SmartPlanTemplateFragment.this.templateType == 1) {
                    JsonCache.saveJsonById("smart_plan_team_template", SmartPlanUtil.buildCacheKey(SmartPlanTemplateFragment.this.leadId, SmartPlanTemplateFragment.this.leadType), jsonValue);
                } else if (SmartPlanTemplateFragment.this.templateType == 2) {
                    JsonCache.saveJsonById("smart_plan_office_template", SmartPlanUtil.buildCacheKey(SmartPlanTemplateFragment.this.leadId, SmartPlanTemplateFragment.this.leadType), jsonValue);
                } else {
                    JsonCache.saveJsonById("smart_plan_my_template", SmartPlanUtil.buildCacheKey(SmartPlanTemplateFragment.this.leadId, SmartPlanTemplateFragment.this.leadType), jsonValue);
                }
                // fromCache is false here, so applying the reply starts no further request.
                SmartPlanTemplateFragment.this.applyTemplateData(jsonValue, false);
            } else if (((int) ((JsonObject) jsonValue).getJsonObject("status").getNum("code")) == 7000059) {
                SmartPlanTemplateFragment.this.runOnUiThreadIfAttached(new Runnable() {
                    public void run() {
                        SmartPlanTemplateFragment.this.adapter.setData(null);
                        SmartPlanTemplateFragment.this.emptyView.showEmpty(R.drawable.activities_empty_bg, R.string.smart_plan_template_not_been_assigned);
                    }
                });
            }
        }
    };

    @Override
    public void onEnterStarted() {
        super.onEnterStarted();
        // Re-sent on each enter so the tab reflects this page; without an adapter the answer is
        // false.
        if (templateListener != null) {
            boolean hasTemplate = false;
            if (this.adapter != null) {
                if (this.adapter.getItemCount() > 0 && this.adapter.hasSelection()) {
                    hasTemplate = true;
                }
                templateListener.onHasTemplateChanged(hasTemplate);
            } else {
                templateListener.onHasTemplateChanged(false);
            }
        }
    }

    @Override
    public String getPageTitle() {
        // The tab title appears only when smart plans are enabled in the session store; otherwise
        // null is returned.
        if (ModuleProvider.getInstance().getUserRepo().getSessionStore().isSmartPlanEnabled()) {
            return getHostActivity().getString(R.string.drip_my_template_tab);
        }
        return null;
    }

    @Override
    public View createTitleView(Context context, ViewGroup rightButtonContainer) {
        if (!ModuleProvider.getInstance().getUserRepo().getSessionStore().isSmartPlanEnabled()) {
            return null;
        }
        this.doneButton = TitleBarUtils.createLeftTextButton(getHostActivity(), "Done");
        this.doneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Done stays disabled while the save runs; doFinally in saveTemplates enables it
                // again.
                SmartPlanTemplateFragment.this.doneButton.setEnabled(false);
                SmartPlanTemplateFragment.this.saveTemplates(SmartPlanTemplateFragment.this.getSelectedIds());
                // Request code 17 picks the lead-details analytics event; any other code uses the
                // to-dos label.
                if (SmartPlanTemplateFragment.this.requestCode == 17) {
                    GaProvider.trackEventWithLabel("Lead Details Page_Add", "Smart Plan", "Save Smart Plan");
                } else {
                    GaProvider.trackEventWithLabel("Lead Details_To-dos", "Smart Plan", "Add Smart Plan_Done");
                }
            }
        });
        this.doneButton.setEnabled(true);
        return this.doneButton;
    }

    @NonNull
    public List<SmartPlanTemplateInfo> getSelectedTemplates() {
        if (this.adapter != null) {
            return this.adapter.getSelectedTemplates();
        }
        return Collections.emptyList();
    }

    public Set<Long> getSelectedIds() {
        if (this.adapter != null) {
            return this.adapter.getSelectedIds();
        }
        // Returns null, not an empty set, when no adapter exists; saveTemplates receives it as is.
        return null;
    }

    private void initRecyclerView(View v) {
        this.recyclerView = (XRecyclerView) v.findViewById(R.id.drip_mail_lv);
        // Paging and pull-to-refresh are off because the whole list comes from one response.
        this.recyclerView.setLoadingMoreEnabled(false);
        this.recyclerView.setPullRefreshEnabled(false);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        this.adapter = new SmartPlanTemplateAdapter(getHostActivity());
        this.recyclerView.setAdapter(this.adapter);
        // The empty view wraps the root and the list so a placeholder can replace the list when
        // there is no data.
        this.emptyView = new RvEmptyView((ViewGroup) v, this.recyclerView);
        showLoading((ViewGroup) v);
    }

    private void closeWithResult() {
        if (getHostActivity() != null) {
            // Either way the host activity finishes; only the for-result path also reports
            // RESULT_OK.
            if (this.showForResult) {
                // RESULT_OK is set only when the fragment was opened through
                // launchForResult.
                getHostActivity().setResult(Activity.RESULT_OK, null);
                getHostActivity().finish();
                return;
            }
            getHostActivity().finish();
        }
    }

    private void loadCachedTemplates() {
        JsonValue result = null;
        if (this.templateType == 1) {
            result = JsonCache.getCachedJsonById("smart_plan_team_template", SmartPlanUtil.buildCacheKey(this.leadId, this.leadType));
        } else if (this.templateType == 2) {
            result = JsonCache.getCachedJsonById("smart_plan_office_template", SmartPlanUtil.buildCacheKey(this.leadId, this.leadType));
        } else {
            result = JsonCache.getCachedJsonById("smart_plan_my_template", SmartPlanUtil.buildCacheKey(this.leadId, this.leadType));
        }
        // On a cache miss the request is sent with a progress indicator; applyTemplateData(null)
        // then shows the empty state until the reply arrives and starts no second request, since
        // content is null.
        if (result == null) {
            requestTemplates(true);
        }
        applyTemplateData(result, true);
    }

    /**
     * Types 1 and 2 are sent as they are; any other value is sent as 0.
     */
    private void requestTemplates(boolean showProgress) {
        if (this.templateType == 1) {
            if (showProgress) {
                showProgress();
            }
            ServiceProvider.getSmartPlanTemplates(this.leadId, 1, this.leadType, this.responseCallback);
        } else if (this.templateType == 2) {
            if (showProgress) {
                showProgress();
            }
            ServiceProvider.getSmartPlanTemplates(this.leadId, 2, this.leadType, this.responseCallback);
        } else {
            if (showProgress) {
                showProgress();
            }
            ServiceProvider.getSmartPlanTemplates(this.leadId, 0, this.leadType, this.responseCallback);
        }
    }

    /**
     * Only the string "dismiss_progress" has an effect, hiding the progress indicator if shown;
     * every other bus event is ignored.
     */
    private void onBusEvent(Object e) throws Exception {
        if (e.equals("dismiss_progress") && isProgressVisible()) {
            hideProgress();
        }
    }

    /**
     * Declared to throw Exception so it can run as the RxJava Action in doFinally.
     */
    private void enableDoneButton() throws Exception {
        this.doneButton.setEnabled(true);
    }

    private void onSaveSuccess(Set<Long> set) throws Exception {
        postToDoUpdate(set);
        closeWithResult();
    }

    /**
     * Example: a cached object with 3 templates shows 3 and refreshes without a spinner, while one
     * with 0 templates refreshes with a spinner; content that is null or not a JsonObject shows an
     * empty list and requests nothing.
     */
    private void applyTemplateData(JsonValue content, boolean fromCache) {
        List<SmartPlanTemplateInfo> templates = new ArrayList();
        if (content != null && (content instanceof JsonObject)) {
            templates = SmartPlanTemplateInfo.parseList((JsonObject) content);
            if (fromCache) {
                requestTemplates(templates.size() == 0);
            }
        }
        showTemplates(templates);
    }

    private void showTemplates(final List<SmartPlanTemplateInfo> templates) {
        runOnUiThreadIfAttached(new Runnable() {
            public void run() {
                SmartPlanTemplateFragment.this.adapter.setData(templates);
                if (templates == null || templates.size() == 0) {
                    SmartPlanTemplateFragment.this.emptyView.showEmpty(R.drawable.activities_empty_bg, R.string.drip_mail_template_empty);
                } else {
                    SmartPlanTemplateFragment.this.emptyView.hide();
                }
                if (SmartPlanTemplateFragment.templateListener != null) {
                    // The listener is told true only when the list has items and at least one of
                    // them is selected.
                    SmartPlanTemplateFragment.templateListener.onHasTemplateChanged(SmartPlanTemplateFragment.this.adapter.getItemCount() > 0 && SmartPlanTemplateFragment.this.adapter.hasSelection());
                }
            }
        });
    }

    private void saveTemplates(final Set<Long> ids) {
        // The repository call runs on the io scheduler and delivers on the main thread; success
        // posts the update and closes the page, an API error shows its message in a toast and the
        // page stays open.
        this.saveSubscription = ModuleProvider.getInstance().getSmartPlanRepo().applySmartPlans(this.leadId, ids).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> enableDoneButton())
                .subscribe(() -> onSaveSuccess(ids), new APIErrorConsumer() {
            @Override
            protected void handleError(APIException e) {
                Methods.showToast(e.getMsg(), true);
            }
        });
    }

    private void postToDoUpdate(Set<Long> ids) {
        // Posts the bare event string, without the ids.
        BusProvider.getInstance().post("to_do_update");
    }

    /**
     * Both launchers set template_type 0; only launchForResult adds the flag that makes
     * closeWithResult set RESULT_OK.
     */
    public static void launch(Context context, long leadId, int leadType) {
        Bundle bundle = new Bundle();
        bundle.putLong("lead_id", leadId);
        bundle.putInt("lead_type", leadType);
        bundle.putInt("template_type", 0);
        TerminalIAcitvity.launchPage(context, SmartPlanTemplateFragment.class, bundle);
    }

    public static void launchForResult(Context context, long leadId, int leadType, int requestCode) {
        Bundle bundle = new Bundle();
        bundle.putLong("lead_id", leadId);
        bundle.putInt("lead_type", leadType);
        bundle.putInt("template_type", 0);
        bundle.putBoolean("is_show_for_result", true);
        TerminalIAcitvity.launchPageForResult(context, SmartPlanTemplateFragment.class, bundle, requestCode);
    }

    @Override
    public void onEnterCreated(Bundle bundle) {
        super.onEnterCreated(bundle);
        if (this.arguments != null) {
            // A missing template_type means 0; missing lead type and id read as 0 through the
            // Bundle getters.
            this.templateType = this.arguments.getInt("template_type", 0);
            Log.i("S..fragment::onCreate", "mTemplateType:" + this.templateType);
            this.leadType = this.arguments.getInt("lead_type");
            this.leadId = this.arguments.getLong("lead_id");
            this.showForResult = this.arguments.getBoolean("is_show_for_result");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.dripmail_template_layout, null);
        initRecyclerView(contentView);
        // The subscription is kept so onEnterDestroyed can dispose it.
        this.eventSubscription = BusProvider.getInstance().observe().subscribe(o -> onBusEvent(o));
        return contentView;
    }

    @Override
    public void onEnterDestroyed() {
        // Disposes both subscriptions and clears the shared static listener, so no callbacks reach
        // this destroyed page.
        if (!(this.eventSubscription == null || this.eventSubscription.isDisposed())) {
            this.eventSubscription.dispose();
        }
        if (templateListener != null) {
            templateListener = null;
        }
        if (this.saveSubscription != null) {
            this.saveSubscription.dispose();
        }
        super.onEnterDestroyed();
    }

    @Override
    public void onEnterAnimation(Animation animation) {
        super.onEnterAnimation(animation);
        // Inside the tab fragment, editability and earlier selections come from the parent. The
        // my-templates type (0) shows the not-assigned state and loads nothing when neither the
        // apply flag nor the my-template-without-flag option is on.
        if (this.parentFragment instanceof SmartPlanTemplateTabFragment) {
            SmartPlanTemplateTabFragment tabFragment = (SmartPlanTemplateTabFragment) this.parentFragment;
            this.adapter.setEditable(tabFragment.isUsingApplyFlag());
            this.adapter.setSelectedTemplates(tabFragment.getSelectedTemplates());
            if (this.templateType == 0 && !tabFragment.isUsingApplyFlag() && !tabFragment.isMyTemplateEnabledWithoutApplyFlag()) {
                this.adapter.setData(null);
                this.emptyView.showEmpty(R.drawable.activities_empty_bg, R.string.smart_plan_template_not_been_assigned);
                return;
            }
        }
        Log.i("S..TemplateFragment", "mTemplateType:" + this.templateType);
        // Loading starts here on each enter animation, not in onCreateView.
        loadCachedTemplates();
    }
}

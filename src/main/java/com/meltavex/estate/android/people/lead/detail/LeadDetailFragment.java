/*
 * Shows a lead's details by building several sub-views over one inflated root view, binding a
 * LeadDetailInfo to them, and checking whether the lead may duplicate another. The root view is
 * inflated once and kept; later onCreateView calls reuse it and skip binding and sub-view setup.
 * The lead id comes from the "lead_id" argument; each start runs checkSimilarLead, and a positive
 * duplicate id shows a merge bar. Its button lists four options: the first two check canMerge and
 * then open LeadMergeActivity, the third opens the other lead and the fourth confirms an ignore
 * and checks again. The three request subscriptions are disposed in onEnterDestroyed.
 */
package com.meltavex.estate.android.people.lead.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.network.APIErrorConsumer;
import com.meltavex.estate.android.network.APIException;
import com.meltavex.estate.android.network.APIResultTransformer;
import com.meltavex.estate.android.network.SafeAPIResultTransformer;
import com.meltavex.estate.android.network.entity.SimilarLead;
import com.meltavex.estate.android.notificationManager.NotificationHelper;
import com.meltavex.estate.android.people.lead.detail.model.LeadDetailInfo;
import com.meltavex.estate.android.people.lead.detail.viewutil.LeadDetailDetailsView;
import com.meltavex.estate.android.people.lead.detail.viewutil.LeadDetailInquiriesView;
import com.meltavex.estate.android.people.lead.detail.viewutil.LeadDetailListingInfoView;
import com.meltavex.estate.android.people.lead.detail.viewutil.LeadDetailMoreInformationView;
import com.meltavex.estate.android.people.lead.detail.viewutil.LeadDetailNotesView;
import com.meltavex.estate.android.people.lead.detail.viewutil.LeadDetailPipelineZoneView;
import com.meltavex.estate.android.people.lead.detail.viewutil.LeadDetailPropertiesView;
import com.meltavex.estate.android.people.lead.detail.viewutil.LeadDetailSocialNetworkView;
import com.meltavex.estate.android.service.VarComponent;
import com.meltavex.estate.android.setting.CommonCenterDialog;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.EstateDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class LeadDetailFragment extends BaseFragment {

    /**
     * Stays 0 when the "lead_id" argument is missing, and loadSimilarLead skips 0.
     */
    private long leadId;
    /**
     * Set only when showDuplicateInfo receives a positive id; merge, view and ignore all use it.
     */
    private long duplicateLeadId;

    private LeadDetailInfo leadInfo;
    /**
     * True when the root view was just inflated, false when a kept root view is reused.
     */
    private boolean firstCreate = true;

    private View rootView;
    /**
     * Built on first use of the ignore option and reused afterwards.
     */
    private CommonCenterDialog mergeOptionsDialog;
    /**
     * Each request overwrites its field, so only the latest subscription of each kind is disposed.
     */
    private Disposable similarLeadDisposable;
    private Disposable mergeDisposable;
    private Disposable ignoreMergeDisposable;

    @BindView(R.id.btn_lead_merge)
    TextView btnLeadMerge;

    @BindView(R.id.line_lead_duplicate)
    View lineLeadDuplicate;

    @BindView(R.id.ll_lead_merge)
    LinearLayout llLeadMerge;

    @BindView(R.id.ll_lead_profile)
    LinearLayout llLeadProfile;

    @BindView(R.id.tv_lead_duplicate)
    TextView tvLeadDuplicate;

    private LeadDetailPipelineZoneView pipelineZoneView;
    private LeadDetailNotesView notesView;
    private LeadDetailPropertiesView propertiesView;
    private LeadDetailInquiriesView inquiriesView;
    private LeadDetailDetailsView detailsView;
    private LeadDetailListingInfoView listingInfoView;
    private LeadDetailMoreInformationView moreInformationView;
    private LeadDetailSocialNetworkView socialNetworkView;

    /**
     * Set through setOnPropertiesClickListener and called when the properties layout is clicked.
     */
    OnPropertiesClickListener propertiesClickListener;

    private void loadSimilarLead(long leadId) {
        // An id of 0 means no lead, so no request is made.
        if (leadId != 0) {
            // The request runs on the io scheduler and results come back on the main thread; any
            // error hides the merge bar.
            this.similarLeadDisposable = ModuleProvider.getInstance().getLeadApi().checkSimilarLead(leadId).compose(new APIResultTransformer<>()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(lead -> showDuplicateInfo(lead), e -> hideDuplicateInfo(e));
        }
    }

    @Override
    public void onEnterStarted() {
        super.onEnterStarted();
        // The duplicate check runs again each time the fragment enters the started state.
        loadSimilarLead(this.leadId);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The pipeline zone is refreshed only after a fresh inflate, not when a kept root view is
        // reused.
        if (this.firstCreate && this.pipelineZoneView != null) {
            this.pipelineZoneView.refresh();
        }
    }

    private void clearLeadNotification() {
        // Clears stored notification ids of the NotificationHelper.typeFiveIds group.
        NotificationHelper.getInstance().clearIds(NotificationHelper.typeFiveIds, 1);
    }

    private void initSubViews() {
        // All sub-views share rootView; the notes and properties views read leadId when built, so
        // it must already be set.
        this.inquiriesView = new LeadDetailInquiriesView(this.rootView, getHostActivity());
        this.listingInfoView = new LeadDetailListingInfoView(this.rootView, getHostActivity());
        this.moreInformationView = new LeadDetailMoreInformationView(this.rootView, getHostActivity());
        this.pipelineZoneView = new LeadDetailPipelineZoneView(getHostActivity(), this.rootView, this);
        this.notesView = new LeadDetailNotesView(getHostActivity(), this.rootView, this.leadId);
        this.propertiesView = new LeadDetailPropertiesView(getHostActivity(), this.rootView, this.leadId);
        this.detailsView = new LeadDetailDetailsView(getHostActivity(), this.rootView);
        this.socialNetworkView = new LeadDetailSocialNetworkView(getHostActivity(), this.rootView);
    }

    /**
     * A null result or an id <= 0 means there is no duplicate.
     */
    private void showDuplicateInfo(SimilarLead lead) throws Exception {
        // Both the merge bar and its divider line are hidden.
        if (lead == null || lead.getLeadId() <= 0) {
            this.llLeadMerge.setVisibility(View.GONE);
            this.lineLeadDuplicate.setVisibility(View.GONE);
            return;
        }
        this.duplicateLeadId = lead.getLeadId();
        this.llLeadMerge.setVisibility(View.VISIBLE);
        this.lineLeadDuplicate.setVisibility(View.VISIBLE);
        // Example: agent "Ann" and lead name "Bob" give "This lead may be a duplicate of Ann’s
        // lead, Bob".
        this.tvLeadDuplicate.setText("This lead may be a duplicate of " + lead.getAgentName() + "’s lead, " + lead.getName());
    }

    private void hideDuplicateInfo(Throwable throwable) throws Exception {
        this.llLeadMerge.setVisibility(View.GONE);
        this.lineLeadDuplicate.setVisibility(View.GONE);
    }

    private void openMergeActivity(int mergeType) throws Exception {
        // mergeType is the chosen list position, 0 for duplicates or 1 for family members.
        LeadMergeActivity.start(getHostActivity(), mergeType, this.leadId, this.duplicateLeadId);
    }

    private void onIgnoreMergeDone(Object result) throws Exception {
        // Checks again after an ignore, so the bar hides if the server no longer reports a
        // duplicate.
        loadSimilarLead(this.leadId);
    }

    private void ignoreMerge() {
        // A server error is shown as a toast with the exception's message.
        this.ignoreMergeDisposable = ModuleProvider.getInstance().getLeadApi().ignoreMerge(this.leadId, this.duplicateLeadId).compose(new APIResultTransformer<>()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> onIgnoreMergeDone(result), new APIErrorConsumer() {
            @Override
            protected void handleError(APIException exception) {
                Methods.showToast(exception.getMsg(), true);
            }
        });
    }

    private void onMergeOptionSelected(AdapterView parent, View view, int position, long id) {
        // Positions follow the item order given in onLeadMergeClick.
        if (position == 0 || position == 1) {
            // The ids are joined as "12,34" for lead 12 and duplicate 34; only completion matters,
            // and completion opens LeadMergeActivity with the chosen position.
            this.mergeDisposable = ModuleProvider.getInstance().getLeadApi().canMerge(this.leadId + "," + this.duplicateLeadId).compose(new SafeAPIResultTransformer<>()).ignoreElement().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(() -> openMergeActivity(position), new APIErrorConsumer() {
                @Override
                protected void handleError(APIException exception) {
                    Methods.showToast(exception.getMsg(), true);
                }
            });
        } else if (position == 2) {
            LeadTabFragment.launchWithId(getHostActivity(), this.duplicateLeadId);
        } else if (position == 3) {
            // Dialog text is set once; the OK listener is set again on every show.
            if (this.mergeOptionsDialog == null) {
                this.mergeOptionsDialog = new CommonCenterDialog(getHostActivity());
                this.mergeOptionsDialog.setBody(getHostResources().getString(R.string.lead_merge_ignore_tip));
                this.mergeOptionsDialog.setTitleVisible(false);
                this.mergeOptionsDialog.setOkText(getHostResources().getString(R.string.confirm_btn_yes));
                this.mergeOptionsDialog.setCancelText(getHostResources().getString(R.string.confirm_btn_No));
            }
            this.mergeOptionsDialog.setOnOkClickListener(() -> ignoreMerge());
            this.mergeOptionsDialog.show();
        }
    }

    private void bindDetailViews() {
        // A null info binds nothing, and each sub-view is skipped while still null.
        if (this.leadInfo != null) {
            if (this.pipelineZoneView != null) {
                this.pipelineZoneView.bindInfo(this.leadInfo);
            }
            if (this.notesView != null) {
                this.notesView.bindInfo(this.leadInfo);
            }
            if (this.propertiesView != null) {
                this.propertiesView.bindInfo(this.leadInfo);
                // The click listener is replaced on every bind and forwards clicks to
                // propertiesClickListener.
                this.propertiesView.getPropertiesLayout().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LeadDetailFragment.this.propertiesClickListener.onPropertiesClick(v);
                    }
                });
            }
            if (this.inquiriesView != null) {
                this.inquiriesView.bindData(this.leadInfo);
            }
            if (this.detailsView != null) {
                this.detailsView.bindData(this.leadInfo);
            }
            if (this.listingInfoView != null) {
                this.listingInfoView.bindData(this.leadInfo);
                // Listing info is bound, but its container stays hidden.
                this.listingInfoView.setContainerVisibility(View.GONE);
            }
            if (this.moreInformationView != null) {
                this.moreInformationView.bindInfo(this.leadInfo);
            }
            if (this.socialNetworkView != null) {
                this.socialNetworkView.bindInfo(this.leadInfo);
            }
            // Static call, so the read-only state is set on the notes view class as a whole, not
            // on this instance.
            LeadDetailNotesView.setReadOnly(this.leadInfo.displayShareWithButton);
        }
    }

    @OnClick(R.id.btn_lead_merge)
    public void onLeadMergeClick() {
        // This item order fixes the positions handled in onMergeOptionSelected.
        showMergeOptions(new String[]{"Merge as Duplicates", "Merge as Family Members", "View Lead Detail", "Ignore"});
    }

    @Override
    public void onEnterCreated(Bundle savedInstanceState) {
        super.onEnterCreated(savedInstanceState);
        // Turns off the base fragment's title bar.
        this.showTitleBar = false;
        if (this.arguments != null && this.arguments.containsKey("lead_id")) {
            this.leadId = this.arguments.getLong("lead_id", -1);
        }
    }

    public void setOnPropertiesClickListener(OnPropertiesClickListener listener) {
        this.propertiesClickListener = listener;
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated only once and reused on later calls.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.lead_detail_fragment, container, false);
            this.firstCreate = true;
        } else {
            this.firstCreate = false;
        }
        // The loading view is shown on every call, including reuse of a kept root view.
        showLoading((ViewGroup) this.rootView);
        if (this.firstCreate) {
            ButterKnife.bind(this, this.rootView);
            initSubViews();
            bindDetailViews();
            clearLeadNotification();
        }
        return this.rootView;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 5 carries a group result and 21 a tag result; both are passed to the pipeline
        // view.
        if (resultCode == Activity.RESULT_OK) {
            // Any other request code is ignored, as is any result that is not RESULT_OK.
            switch (requestCode) {
                case 5:
                    if (this.pipelineZoneView != null) {
                        this.pipelineZoneView.onGroupsResult(data);
                        return;
                    }
                    return;
                case 21:
                    if (this.pipelineZoneView != null) {
                        this.pipelineZoneView.onTagsResult(data);
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public void onEnterDestroyed() {
        super.onEnterDestroyed();
        // Each field is null if that request was never made.
        if (this.similarLeadDisposable != null) {
            this.similarLeadDisposable.dispose();
        }
        if (this.mergeDisposable != null) {
            this.mergeDisposable.dispose();
        }
        if (this.ignoreMergeDisposable != null) {
            this.ignoreMergeDisposable.dispose();
        }
    }

    private void showMergeOptions(String[] items) {
        // The dialog is built on the activity returned by VarComponent.getAppActivity rather than
        // the host activity.
        EstateDialog.Builder builder = new EstateDialog.Builder(VarComponent.getAppActivity());
        builder.setCheckedItems(1, null);
        // The clicked position is passed on to onMergeOptionSelected.
        builder.setItems(items, (adapterView, view, i, j) -> onMergeOptionSelected(adapterView, view, i, j));
        builder.create().show();
    }

    /**
     * Sub-views are null until onCreateView first runs. Info set before that is stored and bound
     * once those views are created.
     */
    public void setLeadDetailInfo(LeadDetailInfo info) {
        this.leadInfo = info;
        bindDetailViews();
    }

    /**
     * Callback for clicks on the properties layout.
     */
    interface OnPropertiesClickListener {
        void onPropertiesClick(View view);
    }
}

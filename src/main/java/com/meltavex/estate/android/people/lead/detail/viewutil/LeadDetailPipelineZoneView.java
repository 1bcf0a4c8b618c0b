/*
 * Drives the pipeline zone of a lead detail screen. It shows the lead's stage, groups, tags and
 * assignees, and lets the user change the stage, the groups, the assignees and the lender.
 * bindInfo copies a LeadDetailInfo into the views. refresh preloads stages, roles, team members
 * and lenders in the background. onClick either reuses those cached lists or loads them with
 * showDialog set, so the matching dialog opens once the data arrives. The assign dialog needs up
 * to three requests, tracked as XOR bits in loadingFlags; whichever finishes last opens it, and
 * assignDialogShowing keeps a second copy from opening. Each change request shows the fragment's
 * loading view, updates model and views after success, and announces the change through
 * LeadDetailInfoUpdateBroadcast.
 */
package com.meltavex.estate.android.people.lead.detail.viewutil;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.core.SettingManager;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.network.APIErrorConsumer;
import com.meltavex.estate.android.network.APIException;
import com.meltavex.estate.android.network.entity.AssignedRole;
import com.meltavex.estate.android.people.group.PeopleChooseGroupFragment;
import com.meltavex.estate.android.people.group.PeopleChooseGroupItem;
import com.meltavex.estate.android.people.lead.detail.LeadDetailFragment;
import com.meltavex.estate.android.people.lead.detail.LeadDetailInfoUpdateBroadcast;
import com.meltavex.estate.android.people.lead.detail.model.AssignedTypeModel;
import com.meltavex.estate.android.people.lead.detail.model.LeadAssignModel;
import com.meltavex.estate.android.people.lead.detail.model.LeadDetailInfo;
import com.meltavex.estate.android.people.lead.detail.model.LeadDetailLenderInfo;
import com.meltavex.estate.android.people.lead.tag.TagsFragment;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.service.VarComponent;
import com.meltavex.estate.android.setting.CommonCenterDialog;
import com.meltavex.estate.android.team.model.TeamMemberInfo;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.utils.JsonCache;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.EstateDialog;
import com.meltavex.estate.android.view.FloatLayout;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.deprecate.net.INetResponseWrapper;
import com.meltavex.estate.im.IMManager;
import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * The constructor wires views and listeners, so clicks can arrive before bindInfo; until then,
 * handlers that check leadDetailInfo do nothing useful.
 */
public class LeadDetailPipelineZoneView implements View.OnClickListener{
    LeadDetailFragment fragment;
    /**
     * Last bound lead, null until bindInfo runs and replaced whole on each bind. Click and request
     * handlers test it for null. refreshAssignedViews, setTags and changeGroup read it directly,
     * so they need a bound lead.
     */
    LeadDetailInfo leadDetailInfo;
    private View rootView;
    Context context;
    private RelativeLayout pipelineLayout;
    /**
     * Shows the current stage name. showPipelineDialog also matches this text against stage names
     * to pick the checked row, so the label doubles as selection state.
     */
    TextView pipelineContentView;
    private RelativeLayout groupLayout;
    private TextView groupContentView;
    private RelativeLayout assignedLayout;
    private LinearLayout assignedContainer;
    /**
     * Hidden for team members in refreshAssignedViews, since they get no click listener on the
     * assigned row.
     */
    private View indicatorAssigned;
    // pending request bits: 1 team members, 2 lenders, 4 roles
    volatile int loadingFlags = 0;

    /**
     * Used as both recordId and lenderUserId of the "None" lender entry, so the dialog and
     * onAssigned can tell "no lender" apart from a real one.
     */
    private final static long DEFAULT_ASSIGNEE_ID = -1;

    /**
     * Comma-separated group ids with no trailing comma, such as "3,7". bindInfo and onGroupsResult
     * rebuild it. It is passed to the group chooser as the preselection and is what changeGroup
     * sends.
     */
    private String selectedGroupIds="";
    /**
     * Set while an assign dialog is being built or shown, so the several load callbacks that may
     * each call showAssignDialog open only one dialog. The dismiss listener and each early return
     * in showAssignDialog clear it.
     */
    private boolean assignDialogShowing = false;
    //stage
    List<String> stageNames = new ArrayList<>();
    /**
     * Parallel to stageNames: index i in both lists describes the same stage.
     */
    List<Long> stageIds = new ArrayList<>();
    //lender
    ArrayList<LeadDetailLenderInfo> lenders = new ArrayList<>();
    //team member
    List<TeamMemberInfo> teamMembers = new ArrayList<>();

    // tags
    private RelativeLayout tagLayout;
    /**
     * Holds one chip per tag, limited to a single line in initViews.
     */
    private FloatLayout tagContainer;
    /**
     * Comma-split pieces of the last non-empty tag string. setTags does not reset it when the tags
     * become empty.
     */
    private String tagNames[];
    /**
     * Every chip added by addTagView, cleared together with the container in setTags.
     */
    private ArrayList<TextView> tagViews = new ArrayList<>();
    /**
     * One params object shared by every chip added to tagContainer.
     */
    private LinearLayout.LayoutParams tagLayoutParams;
    /**
     * Tag names in display order. addTagView reads it by index.
     */
    private ArrayList<String> tagNameList = new ArrayList<>();


    /**
     * rootView must contain every id looked up in initViews, because the listeners set right after
     * use those views without null checks.
     */
    public LeadDetailPipelineZoneView(Context context, View rootView, LeadDetailFragment fragment) {
        this.context = context;
        this.rootView = rootView;
        this.fragment = fragment;
        initViews();
        initListeners();
    }

    /**
     * The roles request uses onLoadStart and onLoadEnd to flip bit 4.
     * onAssignedRolesLoaded can open the dialog once the other flags read 0.
     */
    private void loadAssignedRoles(final boolean showDialog) {
        // The first subscribeOn runs the repository call on the io scheduler. The second makes the
        // subscription, and so onLoadStart with its showLoading, happen on the main thread.
        // doFinally runs after the subscriber's callback, so bit 4 is still set inside
        // onAssignedRolesLoaded.
        ModuleProvider
                .getInstance()
                .getLeadRepo()
                .getAssignedRoles()
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(disposable -> onLoadStart(showDialog, disposable))
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> onLoadEnd(showDialog))
                .subscribe(roleList -> onAssignedRolesLoaded(showDialog, roleList), new APIErrorConsumer() {
                    @Override
                    protected void handleError(APIException e) {
                        // On failure only a toast appears. doFinally still clears bit 4 and hides
                        // the loading view, and assignedRoles keeps its old contents.
                        Methods.showToast(e.getMsg(), true);
                    }
                });
    }

    /**
     * Returns the bound lead's own assignee list, not a copy, or null when nothing is bound or the
     * list is absent. Callers must handle null.
     */
    private ArrayList<LeadAssignModel> getAssignees() {
        LeadDetailInfo info = this.leadDetailInfo;
        if (info != null) {
            if (info.assignees != null) {
                return info.assignees;
            }
        }
        return null;
    }

    /**
     * Flips bit 2 before the request and again in the response callback whatever the result, so a
     * finished call leaves the bit as it found it. On an error response the cached lenders stay
     * unchanged and no dialog opens.
     */
    private void loadLenders(final boolean showDialog){
        toggleLoadingFlags(2);
        if (showDialog) {
            showLoading();
        }
        ServiceProvider.listLeadAssignLenders(new INetResponse()  {
            @Override
            protected void handleResult(INetRequest iNetRequest, JsonValue jsonValue) {
                // Cleared on the callback thread before the parse is posted, so the flag check in
                // the runnable below already sees this request as done.
                toggleLoadingFlags(2);
                if (showDialog) {
                    hideLoading();
                }
                if (!Methods.noError(jsonValue)) {
                    return;
                }
                final JsonObject o = (JsonObject) jsonValue;
                final JsonArray array = o.getJsonArray("data");
                fragment.runOnUiThreadIfAttached(new Runnable() {
                    @Override
                    public void run() {
                        lenders.clear();
                        if (array != null) {
                            for (int i = 0; i < array.size(); i++) {
                                JsonValue jv = array.get(i);
                                // Null or non-object entries are skipped, so the list can be
                                // shorter than the array.
                                if (jv != null && jv instanceof JsonObject) {
                                    LeadDetailLenderInfo lenderInfo = LeadDetailLenderInfo.fromJson((JsonObject) jv);
                                    lenders.add(lenderInfo);
                                }
                            }
                        }
                        // A "None" entry with both ids at -1 is always put at index 0. After any
                        // successful load, lenders is therefore non-empty even if the server sent
                        // no lenders, and onClick's size check then skips reloading.
                        LeadDetailLenderInfo none = new LeadDetailLenderInfo();
                        none.recordId = DEFAULT_ASSIGNEE_ID;
                        none.lenderUserId = DEFAULT_ASSIGNEE_ID;
                        none.fullName = "None";
                        lenders.add(0, none);
                        // Opens only when team members and roles are also done. Example: flags go
                        // to 7 after all three loads start; team done leaves 6, roles done leaves
                        // 2, lenders done leaves 0, and this call opens the dialog.
                        if (showDialog && loadingFlags == 0) {
                            showAssignDialog();
                        }
                    }
                });

            }
        });
    }

    /**
     * Does not touch loadingFlags; stages feed only the pipeline dialog. With showDialog false, no
     * loading view is shown and no dialog opens.
     */
    private void loadStages(final boolean showDialog){
        if (showDialog) {
            showLoading();
        }
        ServiceProvider.listStagesWithFilter(false, false, null, new INetResponseWrapper() {
            @Override
            public void onError(INetRequest request, JsonValue error) {
                super.onError(request, error);
                hideLoading();
            }

            @Override
            public void onSuccess(INetRequest request, JsonObject response) {
                if(showDialog){
                    hideLoading();
                }
                // Saved before data is checked, so even a response without a data object replaces
                // the cached copy.
                JsonCache.saveJson("leadPipelineList", response);
                final JsonObject data = response.getJsonObject("data");
                // Without a data object, the old stage lists stay as they are and no dialog opens.
                if(data!=null){
                    fragment.runOnUiThreadIfAttached(new Runnable() {
                        @Override
                        public void run() {
                            stageNames.clear();
                            stageIds.clear();
                            JsonArray stageArray = data.getJsonArray("stages");
                            if (stageArray != null){
                                for(int i=0; i<stageArray.size(); i++){
                                    // Name and id are appended together, which keeps stageNames
                                    // and stageIds aligned by index.
                                    JsonObject stageItem = (JsonObject) stageArray.get(i);
                                    stageNames.add(stageItem.getString("name"));
                                    stageIds.add(stageItem.getNum("id"));
                                }
                            }
                            // Only the click path passes true; refresh reloads silently.
                            if(showDialog){
                                showPipelineDialog();
                            }
                        }
                    });
                }
            }
        });
    }


    /**
     * Flips bit 1 before the request and flips it back on both error and success, before any
     * parsing, so the bit never stays set after a response. Only onSuccess replaces teamMembers.
     */
    private void loadTeamMembers(final boolean showDialog){
        if (showDialog) {
            showLoading();
        }
        toggleLoadingFlags(1);
        ServiceProvider.listAgentTeamMembers(new INetResponseWrapper(){
            @Override
            public void onError(INetRequest request, JsonValue error) {
                super.onError(request, error);
                toggleLoadingFlags(1);
                if (showDialog) {
                    hideLoading();
                }
            }

            @Override
            public void onSuccess(INetRequest request, JsonObject response) {
                toggleLoadingFlags(1);
                if (showDialog) {
                    hideLoading();
                }
                final JsonArray array = response.getJsonArray("data");
                fragment.runOnUiThreadIfAttached(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared first so a reload replaces the members instead of appending
                        // duplicates.
                        teamMembers.clear();
                        if(array!=null){
                            for(int i=0; i<array.size(); i++){
                                JsonObject o = (JsonObject) array.get(i);
                                TeamMemberInfo info = new TeamMemberInfo();
                                info.parseData(o);
                                teamMembers.add(info);
                            }
                        }
                        // Same rule as in loadLenders: the dialog opens here only if lenders and
                        // roles have already finished.
                        if (showDialog && loadingFlags == 0) {
                            showAssignDialog();
                        }
                    }
                });
            }
        });
    }

    /**
     * Looks up every view once. The fields set here are used later without null checks.
     */
    private void initViews(){
        pipelineLayout = rootView.findViewById(R.id.lead_detail_main_fragment_pipeline_rl);
        pipelineContentView = rootView.findViewById(R.id.lead_detail_main_fragment_pipeline_content_tv);
        groupLayout = rootView.findViewById(R.id.lead_detail_main_fragment_group_rl);

        tagLayout = rootView.findViewById(R.id.lead_detail_pipeline_tag_rl);
        tagContainer = rootView.findViewById(R.id.lead_detail_pipeline_tag_contain);
        tagContainer.setMaxLine(1);
        tagContainer.setGravity(2);
        // Each chip gets a 5 dp left margin.
        tagLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tagLayoutParams.leftMargin = Methods.dpToPx(5);

        groupContentView = rootView.findViewById(R.id.lead_detail_main_fragment_group_content_tv);
        assignedLayout = rootView.findViewById(R.id.lead_detail_main_fragment_assigned_rl);
        assignedContainer = rootView.findViewById(R.id.assigned_ll);
        indicatorAssigned = rootView.findViewById(R.id.indicator_assigned);
    }

    /**
     * Called by doOnSubscribe when the roles request is subscribed. Given the outer subscribeOn,
     * this runs on the main thread, so showLoading can touch views.
     */
    private void onLoadStart(final boolean showDialog, Disposable d) throws Exception {
        // XOR with 4 flips the roles bit. onLoadEnd flips it back, so a finished
        // roles request leaves loadingFlags as it found it.
        toggleLoadingFlags(4);
        if (showDialog) {
            showLoading();
        }
    }

    /**
     * XOR toggles the given bits, so two calls with the same bits restore the value. synchronized
     * makes the read-modify-write atomic across network and Rx callback threads, and volatile lets
     * unsynchronized reads see the latest value. Example: 0, toggle 1 gives 1, toggle 2 gives 3,
     * toggle 1 gives 2.
     */
    private synchronized void toggleLoadingFlags(int bits) {
        loadingFlags = loadingFlags ^ bits;
    }

    /**
     * Called by doFinally after success, error or disposal, so bit 4 is always cleared and, on the
     * click path, the loading view hidden.
     */
    private void onLoadEnd(final boolean showDialog) throws Exception {
        toggleLoadingFlags(4);
        if (showDialog) {
            hideLoading();
        }
    }

    /**
     * Runs before doFinally, while bit 4 is still set, which is why it masks with 3 (team members
     * and lenders) instead of comparing the whole value to 0. It replaces assignedRoles in place.
     */
    private void onAssignedRolesLoaded(final boolean showDialog, List<AssignedRole> list) throws Exception {
        assignedRoles.clear();
        assignedRoles.addAll(list);
        // With flags 4 (only roles pending) the mask gives 0 and the dialog opens. With 6 (lenders
        // still pending) it gives 2, and loadLenders opens the dialog later.
        if (showDialog && (loadingFlags & 3) == 0) {
            showAssignDialog();
        }
    }

    /**
     * The pipeline and group rows always respond. The assigned row gets a listener only for users
     * who are not team members, and the tag row gets its listener later, in refreshAssignedViews.
     */
    private void initListeners(){
        pipelineLayout.setOnClickListener(this);
        groupLayout.setOnClickListener(this);
        // team members cannot open the assign dialog here
        if (!ModuleProvider.getInstance().getUserRepo().getCurrentUser().isTeamMember()) {
            assignedLayout.setOnClickListener(this);
        }
    }


    /**
     * Request code handed to the group chooser.
     */
    private final static int REQUEST_GROUP = 5;

    /**
     * Passes the current selectedGroupIds so the chooser starts from the groups already bound.
     */
    private void launchGroupChooser(){
        PeopleChooseGroupFragment.launch(context, "choose_some_groups", selectedGroupIds, REQUEST_GROUP);
    }

    /**
     * Request code handed to the tags screen.
     */
    private static final int REQUEST_TAG = 21;

    /**
     * Dispatches on the clicked row's id. Stage and assign data are loaded on demand only when the
     * cached lists are empty; otherwise the dialog opens at once from the cache. The analytics
     * events for the pipeline, group and assigned rows fire on every click, even when nothing
     * opens.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.lead_detail_main_fragment_pipeline_rl:
                // An empty list means stages were never loaded or the last response had no data.
                // loadStages(true) opens the dialog once parsing is done.
                if(stageNames.size()==0){
                    loadStages(true);
                }
                else{
                    showPipelineDialog();
                }
                GaProvider.trackEvent("Lead Details_Profile", "Click Pipeline");
                GaProvider.logFirebaseEvent("Leaddetail_tab", "Detail_profile_pipeline");
                break;
            case R.id.lead_detail_main_fragment_group_rl:
                launchGroupChooser();
                GaProvider.trackEvent("Lead Details_Profile", "Click Group");
                GaProvider.logFirebaseEvent("Leaddetail_tab", "Detail_profile_group");
                break;
            case R.id.lead_detail_main_fragment_assigned_rl:
                if (leadDetailInfo != null) {
                    // The lender path needs lenders as well. The three loads run in parallel, and
                    // whichever finishes last opens the dialog through the loadingFlags checks.
                    if (leadDetailInfo.agentHasLender && !leadDetailInfo.lead.privateFlag && leadDetailInfo.canAssignLender) {
                        // Any single empty list reloads all three, including ones already cached,
                        // since each load resets only its own list.
                        if (teamMembers.size() == 0 || lenders.size() == 0 || assignedRoles.size() == 0) {
                            loadTeamMembers(true);
                            loadLenders(true);
                            loadAssignedRoles(true);
                        } else {
                            showAssignDialog();
                        }
                    } else {
                        // Without lender assignment only team members and roles are needed.
                        // Lenders are not loaded, so bit 2 stays clear and the other two checks
                        // can reach 0.
                        if (teamMembers.size() == 0 || assignedRoles.size() == 0) {
                            loadTeamMembers(true);
                            loadAssignedRoles(true);
                        } else {
                            showAssignDialog();
                        }
                    }
                }
                GaProvider.trackEvent("Lead Details_Profile", "Click Assigned");
                GaProvider.logFirebaseEvent("Leaddetail_tab", "Detail_profile_assigned");
                break;
            case R.id.lead_detail_pipeline_tag_rl:
                // Only a bound lead with a positive id opens the tags screen. This row is
                // clickable only for team members.
                if (leadDetailInfo != null && leadDetailInfo.lead.leadId > 0) {
                    TagsFragment.startForLead(context, leadDetailInfo.lead.leadId, REQUEST_TAG );
                }
                break;
            default:
                break;
        }
    }

    // 刷新view 视觉效果变化
    private void refreshAssignedViews() {
        // Cleared first so each refresh rebuilds the rows instead of appending. leadDetailInfo
        // must be bound, because it is read below without null checks.
        assignedContainer.removeAllViews();
        ArrayList<LeadAssignModel> assignInfos = getAssignees();
        if (assignInfos != null && assignInfos.size() > 0) {
            for (LeadAssignModel am : assignInfos) {
                View itemView = AssignedViewFactory
                        .getInstance()
                        .createAssignedView(am.fullName, am.roleDesc);
                // Rows the factory returns as null are skipped.
                if (itemView != null) {
                    assignedContainer.addView(itemView);
                }
            }
        }
        // add lender
        if (leadDetailInfo.agentHasLender && !leadDetailInfo.lead.privateFlag) {
            // First "Ann" and last "Lee" give "Ann Lee". Only a first name gives "Ann " with a
            // trailing space. Neither gives an empty name and no row.
            String name = "";
            if (!TextUtils.isEmpty(leadDetailInfo.lender.firstName)) {
                name += (leadDetailInfo.lender.firstName + " ");
            }
            if (!TextUtils.isEmpty(leadDetailInfo.lender.lastName)) {
                name += leadDetailInfo.lender.lastName;
            }
            if (!TextUtils.isEmpty(name)) {
                View itemView = AssignedViewFactory
                        .getInstance()
                        .createAssignedView(name, AssignedTypeModel.LENDER.desc);
                if (itemView != null) {
                    assignedContainer.addView(itemView);
                }
            }
        }
        //gone the layout
        if (ModuleProvider.getInstance().getUserRepo().getCurrentUser().isTeamMember()) {
            if (!leadDetailInfo.displayLeadAssignInfo) {
                assignedLayout.setVisibility(View.GONE);
            }
            //标签功能
            tagLayout.setVisibility(View.VISIBLE);
            tagLayout.setOnClickListener(this);
            indicatorAssigned.setVisibility(View.GONE);
        }
        // A single-user team hides the assigned row whatever the role, overriding the team-member
        // rule above.
        if (SettingManager.getInstance().isSingleUserTeam()) {
            assignedLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Appends in order, keeping duplicates; a null array adds nothing.
     */
    private void addTagNames(String[] tagNames) {
        if (tagNames != null) {
            for (int i = 0; i < tagNames.length; i++) {
                tagNameList.add(tagNames[i]);
            }
        }
    }

    /**
     * Adds one chip per name in tagNameList order; every index passed is in range.
     */
    private void addTagViews(FloatLayout parentLayout) {
        int i = 0;
        while (i < tagNameList.size()) {
            addTagView(parentLayout, i);
            i++;
        }
    }

    /**
     * Clears names, views and chips first so repeated calls don't stack chips, then stores both
     * strings on the lead. Names are split on commas without trimming: "VIP,Hot" gives two chips,
     * and null or an empty string leaves the row empty. tagIds is stored but not split. A bound
     * lead is required.
     */
    private void setTags(String tagIds, String tagNames) {

        tagNameList.clear();
        tagViews.clear();
        tagContainer.removeAllViews();

        leadDetailInfo.lead.tagIds = tagIds;
        leadDetailInfo.lead.tagNames = tagNames;
        if (tagNames != null && !tagNames.equals("")) {
            this.tagNames = leadDetailInfo.lead.tagNames.split(",");
            addTagNames(this.tagNames);
            addTagViews(tagContainer);
        }

    }

    /**
     * Roles from the last successful roles load, replaced in place by onAssignedRolesLoaded. The
     * assign dialog refuses to open while this list is empty.
     */
    private ArrayList<AssignedRole> assignedRoles = new ArrayList<>();
    /**
     * Builds the assign dialog from the cached roles, team members and assignees, plus lenders
     * when lender assignment is allowed. It returns without a dialog, clearing
     * assignDialogShowing, when no lead is bound or roles or team members are empty, so a
     * half-finished load cannot open an empty dialog.
     */
    final void showAssignDialog() {
        if (assignDialogShowing) {
            return;
        }
        // Set before any check, so a second caller during the build returns at once; each bail-out
        // below clears it.
        assignDialogShowing = true;
        AssignDialog.Builder builder = new AssignDialog.Builder(context);
        if (leadDetailInfo != null && leadDetailInfo.lead != null && assignedRoles.size() > 0){
            builder.setRoles(assignedRoles);
        } else {
            assignDialogShowing = false;
            return;
        }
        if (teamMembers.size() > 0) {
            builder.setTeamMembers(teamMembers);
        }else {
            assignDialogShowing = false;
            return;
        }
        builder.setAssignModels(getAssignees());
        // Lenders are offered only when the agent has a lender, the lead is not private and lender
        // assignment is allowed. Otherwise the dialog gets no lender list.
        if (leadDetailInfo.agentHasLender && !leadDetailInfo.lead.privateFlag && leadDetailInfo.canAssignLender) {
            LeadDetailLenderInfo currentAssignee = leadDetailInfo.lender;
            // A missing lender, or one whose record and user ids are both 0, is shown as the
            // "None" placeholder with ids -1, matching the entry loadLenders puts at index 0.
            if (currentAssignee == null || (currentAssignee.recordId == 0 && currentAssignee.lenderUserId == 0)) {
                currentAssignee = new LeadDetailLenderInfo();
                currentAssignee.fullName = "None";
                currentAssignee.recordId = DEFAULT_ASSIGNEE_ID;
                currentAssignee.lenderUserId = DEFAULT_ASSIGNEE_ID;
            }
            builder.setLenders(lenders, currentAssignee);
        }
        builder.setFlags(leadDetailInfo.lead.privateFlag, leadDetailInfo.leadRefuseLender);
        builder.setActionListener(new AssignDialog.IAssignDialogActionListener() {
            @Override
            public void onAssigned(long lender) {
                // The chosen id is compared with the current lender's recordId. With no current
                // lender, picking "None" (-1) sends nothing and any other choice calls
                // assignLender. With a current lender, only a different id sends a request, so
                // re-picking the same lender does nothing.
                if (leadDetailInfo.lender == null) {
                    if (lender != DEFAULT_ASSIGNEE_ID) {
                        assignLender(lender);
                    }
                } else if (leadDetailInfo.lender.recordId != lender){
                    assignLender(lender);
                }
            }

            @Override
            public void onAssignedWithDetail(long oldId, long newId, int type, long pondId) {
                if (leadDetailInfo == null || leadDetailInfo.lead == null) {
                    return;
                }
                // A pond id above 0 on a private lead is refused with a toast and no request.
                if (pondId > 0 && leadDetailInfo.lead.privateFlag) {
                    Methods.showToast(R.string.private_lead_assign_lead_pond, false);
                    return;
                }
                // Equal old and new ids mean nothing changed, so no request is sent.
                if (oldId != newId) {
                    reassignAssignee(oldId, newId, type, pondId);
                }
            }
            @Override
            public void onCancel() {
                if (leadDetailInfo == null || leadDetailInfo.lead == null) {
                    return;
                }
                // Cancelling while a lead is bound always offers the lender opt-in dialog.
                showLenderOptInDialog();
            }
        });

        builder.setDismissListener(new AssignDialog.IDismissListener() {
            @Override
            public void onDismiss() {
                // Clearing the flag here lets the next click or load open the dialog again.
                assignDialogShowing = false;
            }
        });
        builder.build().show();
    }

    /**
     * "Yes" sends cancelRefuseLender for the bound lead and, on success, broadcasts a default
     * update; "No" only closes the dialog. The loading view is hidden on any response.
     */
    private void showLenderOptInDialog() {
        CommonCenterDialog centerDialog = new CommonCenterDialog(context);
        centerDialog.setTitle(context.getString(R.string.lead_opt_in_dialog_title));
        centerDialog.setBodyVisible(false);
        centerDialog.setCancelText("No");
        centerDialog.setOkText("Yes");
        centerDialog.setOnOkClickListener(new CommonCenterDialog.IOnOKCLickListener() {
            @Override
            public void onOk() {
                showLoading();
                ServiceProvider.cancelRefuseLender(leadDetailInfo.lead.leadId, new INetResponse() {
                    @Override
                    protected void handleResult(INetRequest iNetRequest, JsonValue jsonValue) {
                        hideLoading();
                        if (Methods.noError(jsonValue)) {
                            LeadDetailInfoUpdateBroadcast.sendDefaultUpdate();
                        }
                    }
                });
            }
        });
        centerDialog.show();
    }

    /**
     * Lists the cached stages, with the one whose name equals the shown stage text checked; index
     * stays -1 when no name matches. Does nothing when no stages are cached.
     */
    final void showPipelineDialog(){
        final List<String> labels = new ArrayList<>();
        final List<Long> ids = new ArrayList<>();
        // The copies keep click positions tied to this dialog's contents, even if a later
        // loadStages clears and refills the shared lists while it is open.
        labels.addAll(stageNames);
        ids.addAll(stageIds);
        if(labels.size()>0){
            EstateDialog.Builder builder = new EstateDialog.Builder(context);
            String stageNamesArray[] = labels.toArray(new String[labels.size()]);
            int index = -1;
            for(int i=0; i<stageNamesArray.length; i++){
                if(pipelineContentView.getText().toString().equals(stageNamesArray[i])){
                    index = i;
                    break;
                }
            }
            // single choice with the current stage checked
            builder.setCheckedItems(1, new int[]{index});
            builder.setItems(stageNamesArray, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position maps straight into ids and labels because both were copied in
                    // the same order.
                    changeStage(ids.get(position), labels.get(position));
                }
            });
            builder.create().show();
        }
    }

    //更换组别
    private void changeGroup(final String groupNames){
        // Sends selectedGroupIds, already rebuilt by onGroupsResult, not the groupNames argument;
        // groupNames is only the display text applied after success. A bound lead is required.
        showLoading();
        ServiceProvider.changeLeadGroup(leadDetailInfo.lead.leadId, selectedGroupIds, new INetResponse() {
            @Override
            public void handleResult(INetRequest request, JsonValue jsonValue) {
                final JsonValue value = jsonValue;
                hideLoading();
                VarComponent.getAppActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(Methods.noError(value)){
                            VarComponent.getAppActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Only a successful response updates the group text and
                                    // broadcasts type_choose_group with a single 0 in stage_id.
                                    groupContentView.setText(groupNames);
                                    Bundle bundle = new Bundle();
                                    bundle.putLongArray("stage_id", new long[]{ 0L});
                                    LeadDetailInfoUpdateBroadcast.sendUpdateWithExtras(
                                            "type_choose_group", bundle);
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    /**
     * An out-of-range index adds nothing. Each chip is a one-line white 12 sp TextView that ends
     * in an ellipsis, padded 6 dp left and right and laid out with the shared tagLayoutParams. It
     * is also recorded in tagViews.
     */
    private void addTagView(FloatLayout tabLayout, int index) {
        if (index >= tagNameList.size()) {
            return;
        }
        TextView tagView = new TextView(VarComponent.getAppActivity());
        tagView.setText(tagNameList.get(index));
        tagView.setLines(1);
        tagView.setTextColor(Color.WHITE);
        tagView.setTextSize(12);
        tagView.setBackgroundResource(R.drawable.people_detail_tags_bg);
        tagView.setEllipsize(TextUtils.TruncateAt.END);
        int padding = Methods.dpToPx(6);
        tagView.setPadding(padding, 0, padding, 0);
        tabLayout.addView(tagView, tagLayoutParams);
        tagViews.add(tagView);
    }

    /**
     * Moves one assignee slot from fromAccountId to toAccountId, with the given type and pond id.
     * On error only the loading view is hidden.
     */
    private void reassignAssignee(long fromAccountId, long toAccountId, int type, long pondId) {
        if (leadDetailInfo == null || leadDetailInfo.lead == null) {
            return;
        }
        // Captured before the request, so the broadcast carries the stage the lead had when the
        // change was sent.
        final long stageId = leadDetailInfo.lead.stageId;
        showLoading();
        ServiceProvider.reassignLeadAssignee(new INetResponseWrapper() {
            @Override
            public void onError(INetRequest request, JsonValue error) {
                super.onError(request, error);
                hideLoading();
            }

            @Override
            public void onSuccess(INetRequest request, JsonObject response) {
                hideLoading();
                VarComponent.getAppActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On success, the IM session and history for the lead's account id are
                        // deleted when one is set. Then type_update_assign is broadcast with the
                        // captured stage id, -3 and 0.
                        if (leadDetailInfo != null && leadDetailInfo.lead != null && !TextUtils.isEmpty(leadDetailInfo.lead.nimAccid)) {
                            IMManager.INSTANCE.deleteSessionAndHistory(leadDetailInfo.lead.nimAccid);
                        }
                        Bundle bundle = new Bundle();
                        bundle.putLongArray("stage_id",
                                new long[]{stageId, -3L, 0L});
                        LeadDetailInfoUpdateBroadcast.sendUpdateWithExtras(
                                "type_update_assign", bundle);
                    }
                });
            }
        }, leadDetailInfo.lead.leadId, fromAccountId, toAccountId, type, pondId);
    }

    /**
     * Sends the chosen lender id, which may be -1 for "None". On success it takes the lender from
     * data.lender when present, keeping the old one otherwise, and broadcasts type_update_lender
     * before rebuilding the assigned rows on the UI thread.
     */
    private void assignLender(final long lender) {
        if (leadDetailInfo == null || leadDetailInfo.lead == null) {
            return;
        }
        showLoading();
        ServiceProvider.assignLender(leadDetailInfo.lead.leadId, lender, new INetResponse() {
            @Override
            protected void handleResult(INetRequest iNetRequest, JsonValue jsonValue) {
                hideLoading();
                if (Methods.noError(jsonValue)) {
                    JsonObject obj = ((JsonObject) jsonValue).getJsonObject("data");
                    if (obj != null) {
                        JsonObject lenderObj = obj.getJsonObject("lender");
                        if (lenderObj != null) {
                            leadDetailInfo.lender = LeadDetailLenderInfo.fromJson(lenderObj);
                        }
                    }
                    LeadDetailInfoUpdateBroadcast.sendUpdate("type_update_lender");
                    VarComponent.getAppActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshAssignedViews();
                            // A real lender id makes the notes view read-only; "None" (-1) or 0
                            // makes it editable again.
                            if (lender > 0) {
                                LeadDetailNotesView.setReadOnly(true);
                            } else {
                                LeadDetailNotesView.setReadOnly(false);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Nothing changes locally until the server confirms. Then the toast shows, the model and label
     * are updated, and type_change_stage is broadcast with the old id, the new id and 0.
     */
    private void changeStage(final long stageId, final String stageName){
        if (leadDetailInfo == null || leadDetailInfo.lead == null) {
            return;
        }
        showLoading();
        ServiceProvider.changeLeadStage(leadDetailInfo.lead.leadId, stageId, new INetResponse() {
            @Override
            public void handleResult(INetRequest request, JsonValue jsonValue) {
                hideLoading();
                if(Methods.noError(jsonValue)){
                    ((BaseActivity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Methods.showToast(R.string.lead_detail_pipeline_change_state_success_toast, false);
                            // Read before it is overwritten, so the broadcast can carry both the
                            // previous and the new stage.
                            long oldStageId = leadDetailInfo.lead.stageId;
                            leadDetailInfo.lead.stageId = stageId;
                            leadDetailInfo.lead.stage = stageName;
                            pipelineContentView.setText(stageName);

                            Bundle bundle = new Bundle();
                            bundle.putLongArray("stage_id",
                                    new long[]{oldStageId, stageId, 0L});
                            LeadDetailInfoUpdateBroadcast.sendUpdateWithExtras(
                                    "type_change_stage", bundle);
                        }
                    });
                }
            }
        });
    }

    /**
     * Both loading helpers do nothing when no fragment was given.
     */
    private void showLoading() {
        if (fragment != null) {
            fragment.showLoadingView();
        }
    }
    final void hideLoading() {
        if (fragment != null) {
            fragment.hideLoadingView();
        }
    }

    /**
     * Background preload with showDialog false, so no dialog opens and no loading view is shown.
     * Stages always load. Roles, team members and lenders load only for users who are not team
     * members, the only ones who can open the assign dialog. Lenders load when no lead is bound
     * yet, or when the bound lead allows lender assignment.
     */
    public void refresh() {
        loadStages(false);
        if (!ModuleProvider.getInstance().getUserRepo().getCurrentUser().isTeamMember()) {
            loadAssignedRoles(false);
            loadTeamMembers(false);
            if (leadDetailInfo == null
                    || leadDetailInfo != null && leadDetailInfo.agentHasLender && !leadDetailInfo.lead.privateFlag && leadDetailInfo.canAssignLender) {
                loadLenders(false);
            }
        }
    }

    /**
     * Takes tag ids and names from the result extras; a null intent is ignored. A bound lead is
     * required, because setTags writes into it.
     */
    public void onTagsResult(Intent data) {
        if (data != null) {
            setTags(data.getStringExtra("tagId"), data.getStringExtra("tagName"));
        }
    }

    /**
     * Rebuilds selectedGroupIds and the display text from the chooser's list, then calls
     * changeGroup. A missing key or an empty list leaves both empty and still calls changeGroup,
     * which sends an empty group list.
     */
    public void onGroupsResult(Intent data) {
        if(leadDetailInfo != null && leadDetailInfo.lead != null){
            if (data != null) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    ArrayList<PeopleChooseGroupItem> list;
                    String selected = "";
                    selectedGroupIds = "";
                    if (extras.containsKey("choose_group_list")) {
                        list = (ArrayList<PeopleChooseGroupItem>) extras.getSerializable("choose_group_list");
                        if (list != null && list.size() > 0) {
                            for (PeopleChooseGroupItem item : list) {
                                selectedGroupIds += item.groupId + ",";
                                selected += item.groupName + ", ";
                            }
                            // Items 3/"A" and 7/"B" build "3,7," and "A, B, "; dropping the last
                            // one and two characters gives "3,7" and "A, B".
                            selectedGroupIds = selectedGroupIds.substring(0, selectedGroupIds.length() - 1);
                            selected = selected.substring(0, selected.length() - 2);
                        }
                    }
                    changeGroup(selected);
                }
            }
        }
    }

    /**
     * Stores the info even when null, but updates the views only when a lead is present. groups is
     * iterated without a null check, so it must be set on any bound lead.
     */
    public void bindInfo(LeadDetailInfo info){
        this.leadDetailInfo = info;
        if(info!=null && info.lead != null){
            if(!TextUtils.isEmpty(leadDetailInfo.lead.stage)){
                pipelineContentView.setText(leadDetailInfo.lead.stage);
            }
            else{
                pipelineContentView.setText("");
            }
            StringBuffer sb = new StringBuffer();
            selectedGroupIds = "";
            // Groups 3/"A" and 7/"B" give the display text "A, B" and ids "3,7" once the trailing
            // comma is cut.
            for(int i=0; i<leadDetailInfo.groups.size(); i++){
                if(i==0){
                    sb.append(leadDetailInfo.groups.get(i).name);
                }
                else{
                    sb.append(", ");
                    sb.append(leadDetailInfo.groups.get(i).name);
                }
                selectedGroupIds += (leadDetailInfo.groups.get(i).groupId + ",");
            }
            if (!TextUtils.isEmpty(selectedGroupIds)) {
                selectedGroupIds = selectedGroupIds.substring(0, selectedGroupIds.length() - 1);
            }
            groupContentView.setText(sb);
            // set tags
            setTags(leadDetailInfo.lead.tagIds, leadDetailInfo.lead.tagNames);
            // Runs last, after leadDetailInfo is stored, because it reads that field without null
            // checks.
            refreshAssignedViews();
        }
    }
}

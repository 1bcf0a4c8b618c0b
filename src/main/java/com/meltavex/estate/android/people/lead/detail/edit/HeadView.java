/*
 * Runs the header section of a lead edit screen. It finds the views under a root view, fills them
 * from a LeadDetailInfo, lets the user change values through pick-list dialogs and child edit
 * screens, and copies the edits back into that same LeadDetailInfo. The constructor binds views
 * and click handlers, then loads lead sources and time frames from JsonCache before refreshing
 * both from the network. setLeadDetail fills the views and stores the model that later clicks,
 * apply*Result calls and saveViewsToLead all read and change. Buyer and seller rows are shown or
 * hidden by lead type, and two public flags record name and family edits.
 */
package com.meltavex.estate.android.people.lead.detail.edit;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.core.SettingManager;
import com.meltavex.estate.android.core.team.TenantInstanceEnum;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.people.lead.detail.SelectCitiesFragment;
import com.meltavex.estate.android.people.lead.detail.model.FamilyMembersInfo;
import com.meltavex.estate.android.people.lead.detail.model.LeadCustomFieldInfo;
import com.meltavex.estate.android.people.lead.detail.model.LeadDetailInfo;
import com.meltavex.estate.android.people.lead.detail.model.LeadInfo;
import com.meltavex.estate.android.people.lead.detail.model.LeadInquiriesInfo;
import com.meltavex.estate.android.people.lead.detail.model.LeadListingInfo;
import com.meltavex.estate.android.people.lead.detail.model.LeadSourceType;
import com.meltavex.estate.android.people.lead.detail.viewutil.LeadDetailUtil;
import com.meltavex.estate.android.people.lead.detail.viewutil.LeadSourceUtil;
import com.meltavex.estate.android.people.lead.tag.TagsFragment;
import com.meltavex.estate.android.people.model.LeadTypeEnum;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.service.VarComponent;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.utils.JsonCache;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.EstateDialog;
import com.meltavex.estate.android.view.FloatLayout;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.DateFormat;
import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Each clickable row uses this object as its click listener, and onClick dispatches on the view
 * id. Per-member rows get their own listeners instead.
 */
public class HeadView implements View.OnClickListener {
    View rootView;
    LeadEditFragment editFragment;

    RelativeLayout leadTypeLayout;
    RelativeLayout sourceTypeLayout;
    RelativeLayout propertyTimeframeLayout;
    RelativeLayout mortgageLayout;
    RelativeLayout buyHouseLayout;
    RelativeLayout propertyAgentLayout;
    RelativeLayout privacyLayout;
    RelativeLayout timeframeLayout;
    RelativeLayout preQualLayout;
    RelativeLayout fthbLayout;
    RelativeLayout sellHouseLayout;
    RelativeLayout agentLayout;
    RelativeLayout tagLayout;

    TextView propertyTimeframeTv;
    TextView mortgageTv;
    TextView buyHouseTv;
    TextView propertyAgentTv;
    TextView leadTypeTv;
    TextView sourceTypeTv;
    TextView privacyTv;
    private TextView regDateTv;
    TextView timeframeTv;
    TextView preQualTv;
    TextView fthbTv;
    TextView sellHouseTv;
    TextView agentTv;
    private ImageButton familyMemberIcon;
    private TextView familyMemberNameTv;
    private TextView familyMemberRelationTv;

    private Context context;
    LinearLayout.LayoutParams tagLayoutParams;
    private FloatLayout tagContainer;

    /**
     * Not read anywhere in this class.
     */
    private final int defaultFieldCount = 5;
    /**
     * Cap on extra family member rows. When the layout holds this many children, the add link is
     * hidden; a delete shows it again.
     */
    private final int maxFamilyMembers = 4;
    private RelativeLayout familyMemberView;
    private LinearLayout nameRelationLayout;
    /**
     * Loaded once when the object is built, from the app activity's resources. It is reused as the
     * right-hand arrow on the source and privacy rows when they can be tapped.
     */
    Drawable arrowRightDrawable = VarComponent.getAppActivity().getResources().getDrawable(R.drawable.ic_lead_arrow_right);
    private EditText addressEdit;
    private TextView cityTv;
    private TextView stateTv;
    private EditText zipCodeEdit;
    private LinearLayout customFieldLayout;
    private LinearLayout familyMembersLayout;
    private TextView addFamilyTv;
    /**
     * Starts as an empty model, so handlers that run before setLeadDetail have a non-null object.
     * setLeadDetail replaces it with the caller's instance, which this class then edits in place.
     */
    private LeadDetailInfo leadDetailInfo = new LeadDetailInfo();

    private EstateDialog.Builder sourceTypeBuilder;
    private EstateDialog sourceTypeDialog;

    /**
     * tag
     */
    private String tagNames[];
    /**
     * Every tag TextView added to tagContainer, in the same order as tagNameList. Both are cleared
     * together with the container in applyTagResult.
     */
    private ArrayList<TextView> tagViews = new ArrayList<TextView>();
    /**
     * Tag labels that addTagViews turns into views. addTags appends to this list and does not
     * clear it.
     */
    private ArrayList<String> tagNameList = new ArrayList<String>();
    /**
     * Names and ids offered in the source dialog. Filled from cache at construction, then replaced
     * on the UI thread when the network list arrives.
     */
    List<LeadSourceType> leadSourceTypes = new ArrayList<LeadSourceType>();
    /**
     * Time frame choices shared by the buyer and seller time frame rows. An empty array makes a
     * click fetch the list first.
     */
    JsonArray timeFrameArray = new JsonArray();
    private String[] yesNoOptions = {"Yes", "No"};
    /**
     * Index 0 is the non-private label and index 1 the private label. setLeadDetail shows them by
     * that rule, and saveViewsToLead reads privateFlag back by comparing the text against index 0.
     */
    String[] privacyTypes;

    /**
     * Set to true when a primary name change or a family member add is applied. This class never
     * sets it back to false.
     */
    public boolean nameChanged;
    /**
     * Set to true on a family member add, or when the primary member's phone list changes. Like
     * nameChanged, it is only ever set, never cleared.
     */
    public boolean familyChanged;

    /**
     * Sources with this exact label are shown without the right arrow, in both the dialog result
     * and setLeadDetail.
     */
    private final String chimePaidLeadLabel = "Chime Paid Lead";

    public HeadView(View view, LeadEditFragment fragment, Context context) {
        this.rootView = view;
        this.editFragment = fragment;
        this.context = context;
        // The tenant instance decides which privacy label array is used. A company instance gets
        // one resource and every other value gets the team resource.
        String tenantInstance = SettingManager.getInstance().getTenantInstance();
        if (TenantInstanceEnum.COMPANY_INSTANCE.getName().equalsIgnoreCase(tenantInstance)) {
            privacyTypes = this.context.getResources().getStringArray(R.array.lead_privacy_type);
        } else {
            privacyTypes = this.context.getResources().getStringArray(R.array.team_lead_privacy_type);
        }
        // findViews must run first, because setListeners and every later method use the fields it
        // assigns.
        findViews();
        setListeners();
        // The cached sources are loaded first so the source dialog can open at once.
        // requestLeadSources(false) then refreshes the list quietly, without a loading view or a
        // dialog.
        loadLeadSources();
        requestLeadSources(false);
        // Same pattern as lead sources: the cached list first, then a silent refresh that saves a
        // new cache entry on success.
        loadTimeFrames();
        requestTimeFrames(false, null);
    }

    /**
     * Binds every view field from rootView by id. The casts assume the layout declares each id
     * with the matching widget type.
     */
    private void findViews() {

        //Lead info
        leadTypeTv = (TextView) rootView.findViewById(R.id.lead_profile_edit_fragment_type_tv);
        leadTypeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_lead_profile_type);

        //Tag info
        tagLayout = (RelativeLayout) rootView.findViewById(R.id.lead_profile_edit_fragment_tag_rl);
        sourceTypeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_lead_profile_source_type);
        sourceTypeTv = (TextView) rootView.findViewById(R.id.lead_profile_edit_fragment_source_type_tv);
        tagContainer = (FloatLayout) rootView.findViewById(R.id.lead_profile_edit_fragment_tag_contain);
        // All tag views share tagLayoutParams: WRAP_CONTENT in both directions, with a 5 dp gap
        // on the left.
        tagContainer.setMaxLine(1);
        tagContainer.setGravity(2);
        tagLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tagLayoutParams.leftMargin = Methods.dpToPx(5);

        //Address info
        addressEdit = (EditText) rootView.findViewById(R.id.address_text);
        cityTv = (TextView) rootView.findViewById(R.id.city_text);
        stateTv = (TextView) rootView.findViewById(R.id.state_text);
        zipCodeEdit = (EditText) rootView.findViewById(R.id.zip_code_text);

        privacyLayout = (RelativeLayout) rootView.findViewById(R.id.rl_lead_profile_privacy);
        // For a single-user team the privacy row is hidden. Its click handler is still registered
        // in setListeners.
        if (SettingManager.getInstance().isSingleUserTeam()) {
            privacyLayout.setVisibility(View.GONE);
        }
        privacyTv = (TextView) rootView.findViewById(R.id.lead_profile_edit_fragment_privacy_tv);

        regDateTv = (TextView) rootView.findViewById(R.id.lead_profile_edit_fragment_regDate_tv);

        //Lead detail custom
        customFieldLayout = (LinearLayout) rootView.findViewById(R.id.ll_lead_edit_custom_field);

        //Family Member
        familyMembersLayout = (LinearLayout) rootView.findViewById(R.id.ll_lead_edit_family_members);
        addFamilyTv = (TextView) rootView.findViewById(R.id.tv_lead_edit_add_family);

        familyMemberIcon = (ImageButton) rootView.findViewById(R.id.iv_lead_edit_family_member_icon);
        familyMemberNameTv = (TextView) rootView.findViewById(R.id.tv_lead_edit_family_member_name);
        familyMemberRelationTv = (TextView) rootView.findViewById(R.id.tv_lead_edit_family_member_relationship);
        familyMemberView = (RelativeLayout) rootView.findViewById(R.id.rl_edit_family_member_view);
        nameRelationLayout = (LinearLayout) rootView.findViewById(R.id.ll_name_relation);

        //Buyer
        timeframeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_lead_profile_timeframe);
        timeframeTv = (TextView) rootView.findViewById(R.id.lead_profile_edit_fragment_timeframe_tv);
        preQualLayout = (RelativeLayout) rootView.findViewById(R.id.rl_lead_profile_edit_pre_qual);
        preQualTv = (TextView) rootView.findViewById(R.id.lead_profile_edit_fragment_pre_qual_tv);

        fthbLayout = (RelativeLayout) rootView.findViewById(R.id.rl_lead_profile_edit_FTHB);
        fthbTv = (TextView) rootView.findViewById(R.id.lead_profile_edit_fragment_fthb_tv);

        sellHouseLayout = (RelativeLayout) rootView.findViewById(R.id.rl_lead_profile_edit_sellHouse);
        sellHouseTv = (TextView) rootView.findViewById(R.id.lead_profile_edit_fragment_house_to_sell_tv);
        agentLayout = (RelativeLayout) rootView.findViewById(R.id.rl_lead_profile_edit_agent);
        agentTv = (TextView) rootView.findViewById(R.id.lead_profile_edit_fragment_with_agent_tv);

        //Seller
        propertyTimeframeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_lead_profile_property_timeframe);
        propertyTimeframeTv = (TextView) rootView.findViewById(R.id.lead_profile_edit_fragment_property_timeframe_tv);
        mortgageLayout = (RelativeLayout) rootView.findViewById(R.id.rl_lead_profile_edit_mortgage);
        mortgageTv = (TextView) rootView.findViewById(R.id.tv_lead_profile_edit_mortgage);

        buyHouseLayout = (RelativeLayout) rootView.findViewById(R.id.rl_lead_profile_edit_buyHouse);
        buyHouseTv = (TextView) rootView.findViewById(R.id.tv_lead_profile_edit_buyHouse);

        propertyAgentLayout = (RelativeLayout) rootView.findViewById(R.id.rl_lead_profile_edit_property_agent);
        propertyAgentTv = (TextView) rootView.findViewById(R.id.lead_profile_edit_fragment_property_with_agent_tv);
    }

    /**
     * Registers this object on every row that opens a dialog or a child screen, and posts a
     * one-time width fix for the primary member's name and relationship labels.
     */
    private void setListeners() {
        leadTypeLayout.setOnClickListener(this);

        tagLayout.setOnClickListener(this);
        sourceTypeLayout.setOnClickListener(this);

        cityTv.setOnClickListener(this);

        privacyLayout.setOnClickListener(this);

        addFamilyTv.setOnClickListener(this);
        familyMemberView.setOnClickListener(this);
        // Posted so it runs after layout, when nameRelationLayout.getWidth() is no longer 0.
        // measure(0, 0) passes an UNSPECIFIED spec, so each label reports its natural text width.
        nameRelationLayout.post(new Runnable() {
            @Override
            public void run() {
                familyMemberNameTv.measure(0, 0);
                familyMemberRelationTv.measure(0, 0);
                // Only when both labels cannot fit side by side, their widths are capped at a 2:1
                // split using integer division. For example, a width of 301 gives 301/3 = 100, so
                // the name gets 200 and the relationship 100.
                if (familyMemberNameTv.getMeasuredWidth() + familyMemberRelationTv.getMeasuredWidth() >= nameRelationLayout.getWidth()) {
                    familyMemberNameTv.setMaxWidth(nameRelationLayout.getWidth() / 3 * 2);
                    familyMemberRelationTv.setMaxWidth(nameRelationLayout.getWidth() / 3 * 1);
                }

            }
        });
        timeframeLayout.setOnClickListener(this);

        preQualLayout.setOnClickListener(this);

        fthbLayout.setOnClickListener(this);

        sellHouseLayout.setOnClickListener(this);

        agentLayout.setOnClickListener(this);

        propertyTimeframeLayout.setOnClickListener(this);

        mortgageLayout.setOnClickListener(this);

        buyHouseLayout.setOnClickListener(this);

        propertyAgentLayout.setOnClickListener(this);
    }

    /**
     * Rebuilds leadSourceTypes from the cached JSON object's "data" array. A missing cache entry,
     * or an entry without "data", leaves the list as it was. Entries that are null or not JSON
     * objects are skipped.
     */
    private void loadLeadSources() {
        JsonValue cacheJson = JsonCache.getCachedJsonById("leadSource", "false_false");
        if (cacheJson != null) {
            JsonArray data = ((JsonObject) cacheJson).getJsonArray("data");
            if (data == null) {
                return;
            }
            // Cleared only after "data" is known to exist, so a bad cache entry does not wipe a
            // list that was already loaded.
            leadSourceTypes.clear();
            for (int i = 0; i < data.size(); i++) {
                JsonValue jsonValue = data.get(i);
                if (jsonValue == null || !(jsonValue instanceof JsonObject)) {
                    continue;
                }
                LeadSourceType leadSourceType = new LeadSourceType(((JsonObject) jsonValue));
                leadSourceTypes.add(leadSourceType);
            }
        }
    }

    /**
     * Fetches source types through LeadSourceUtil. With showDialog true, it shows the loading view
     * first and opens the source dialog once the list has loaded.
     */
    private void requestLeadSources(final boolean showDialog) {
        if (showDialog) {
            editFragment.showLoadingView();
        }
        LeadSourceUtil.loadSourceTypes(new LeadSourceUtil.SourceTypeListListener() {
            @Override
            public void onFailed() {
                // On failure the loading view is hidden only if it is showing, because the silent
                // request at construction never showed it.
                if (editFragment.isLoadingVisible()) {
                    editFragment.hideLoadingView();
                }

            }

            @Override
            public void onLoaded(final ArrayList<LeadSourceType> arrayList) {
                // hideLoadingView is called from the callback's own thread, but the list swap and
                // the dialog run on the UI thread. That keeps showSourceTypeDialog reading a list
                // that is not being changed underneath it.
                editFragment.hideLoadingView();
                VarComponent.getAppActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        leadSourceTypes.clear();
                        leadSourceTypes.addAll(arrayList);
                        if (showDialog) {
                            showSourceTypeDialog();
                        }
                    }
                });
            }

        });
    }

    /**
     * Does nothing when no sources are loaded. Otherwise it builds parallel name and id arrays, so
     * the clicked position maps to both the label and the numeric source.
     */
    final void showSourceTypeDialog() {
        if (leadSourceTypes != null && leadSourceTypes.size() > 0) {
            final String[] names = new String[leadSourceTypes.size()];
            final long[] ids = new long[leadSourceTypes.size()];
            for (int i = 0; i < leadSourceTypes.size(); i++) {
                names[i] = leadSourceTypes.get(i).name;
                ids[i] = leadSourceTypes.get(i).leadSource;
            }

            sourceTypeBuilder = new EstateDialog.Builder(VarComponent.getAppActivity());

            // The current choice is the first name equal to the row's text. If nothing matches,
            // the index stays -1 and that is what the builder receives.
            int currentIndex = -1;
            for (int i = 0; i < names.length; i++) {
                String curItem = names[i];
                if (sourceTypeTv.getText().toString().equals(curItem)) {
                    currentIndex = i;
                    break;
                }
            }
            sourceTypeBuilder.setCheckedItems(1, new int[]{currentIndex});
            sourceTypeBuilder.setItems(names, new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    sourceTypeTv.setText(names[position]);
                    if (chimePaidLeadLabel.equals(names[position])) {
                        sourceTypeTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    } else {
                        sourceTypeTv.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowRightDrawable, null);
                    }

                    // The lead may be missing if setLeadDetail got a detail without one, so it is
                    // created here before the source is written.
                    if (leadDetailInfo.lead == null) {
                        leadDetailInfo.lead = new LeadInfo();
                    }
                    leadDetailInfo.lead.source = names[position];
                    // The id is stored as an int, so a long source id is cut down to its low 32
                    // bits.
                    leadDetailInfo.lead.leadSource = (int) ids[position];

                }
            });
            sourceTypeDialog = sourceTypeBuilder.create();
            sourceTypeDialog.show();
        }
    }

    /**
     * Reads the time frame list cached under the current user's id. A missing entry leaves
     * timeFrameArray as it was. A cached object without "data" sets it to whatever getJsonArray
     * returns.
     */
    private void loadTimeFrames() {
        JsonValue cacheJson = JsonCache.getCachedJsonById("timeFrameList", String.valueOf(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId()));
        if (cacheJson != null) {
            timeFrameArray = ((JsonObject) cacheJson).getJsonArray("data");
        }
    }

    /**
     * Fetches time frame options. On success it caches the whole result under the current user's
     * id and replaces timeFrameArray. When showDialog is true, it opens the dialog for target on
     * the UI thread.
     */
    private void requestTimeFrames(final boolean showDialog, final TextView target) {
        if (showDialog && editFragment != null) {
            editFragment.showLoadingView();
        }
        ServiceProvider.listTimeframeOptions(new INetResponse() {

            @Override
            public void handleResult(INetRequest req, final JsonValue result) {
                // The loading view is hidden before the error check, so a failed response does not
                // leave it showing.
                if (editFragment != null) {
                    editFragment.hideLoadingView();
                }
                // On an error result nothing is cached and timeFrameArray keeps its earlier value.
                if (!Methods.noError(result)) {
                    return;
                }
                JsonCache.saveJsonById("timeFrameList", String.valueOf(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId()), result);
                timeFrameArray = ((JsonObject) result).getJsonArray("data");

                if (showDialog) {
                    VarComponent.getAppActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showTimeFrameDialog(target);
                        }
                    });
                }
            }
        });
    }

    /**
     * Shows the time frame choices for one of the two time frame rows and writes the chosen label
     * into that row. An empty first option is shown as "N/A" and saved back as an empty string.
     */
    final void showTimeFrameDialog(final TextView target) {
        if (timeFrameArray == null || timeFrameArray.size() <= 0) {
            return;
        }

        final String[] names = new String[timeFrameArray.size()];
        for (int i = 0; i < timeFrameArray.size(); i++) {
            names[i] = timeFrameArray.get(i).toString();
        }

        EstateDialog.Builder builder = new EstateDialog.Builder(VarComponent.getAppActivity());
        // The match runs before names[0] is replaced. For example, if target is empty and names[0]
        // is "", the index is 0, so the blank entry shows as checked under its "N/A" label.
        int currentIndex = -1;
        for (int i = 0; i < names.length; i++) {
            String curItem = names[i];
            if (target.getText().toString().equals(curItem)) {
                currentIndex = i;
                break;
            }
        }
        if (TextUtils.isEmpty(names[0])) {
            names[0] = "N/A";
        }
        builder.setCheckedItems(1, new int[]{currentIndex});
        builder.setItems(names, new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing "N/A" clears the row, so saveViewsToLead stores an empty string for it,
                // not the text "N/A".
                if ("N/A".equals(names[position])) {
                    target.setText("");
                } else {
                    target.setText(names[position]);
                }

            }
        });
        builder.create().show();
    }

    /**
     * Lists every lead type description and writes the chosen type's id into the lead. It then
     * asks the fragment to update visibility, so the rows match the new type.
     */
    private void showLeadTypeDialog() {
        EstateDialog.Builder builder = new EstateDialog.Builder(VarComponent.getAppActivity());
        final String[] types = LeadTypeEnum.getLeadDess();
        int currentIndex = -1;
        for (int i = 0; i < types.length; i++) {
            String curItem = types[i];
            if (leadTypeTv.getText().toString().equals(curItem)) {
                currentIndex = i;
                break;
            }
        }
        builder.setCheckedItems(1, new int[]{currentIndex});
        builder.setItems(types, new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                leadTypeTv.setText(types[position]);
                if (leadDetailInfo.lead == null) {
                    leadDetailInfo.lead = new LeadInfo();
                }
                // The description is mapped back to its enum through getLeadTypeByDes. This relies
                // on each description in getLeadDess being unique.
                leadDetailInfo.lead.leadListingType = LeadTypeEnum.getLeadTypeByDes(types[position]).getId();
                if (editFragment != null) {
                    editFragment.updateVisibility();
                }
            }
        });
        builder.create().show();
    }

    /**
     * Shared Yes/No picker: it checks the option equal to the target's current text, or -1 when
     * none match, and writes the tapped option into target. Nothing is copied into the model until
     * saveViewsToLead runs.
     */
    private void showOptionDialog(final TextView target, final String[] options) {
        EstateDialog.Builder builder = new EstateDialog.Builder(VarComponent.getAppActivity());
        int currentIndex = -1;
        for (int i = 0; i < options.length; i++) {
            String curItem = options[i];
            if (target.getText().toString().equals(curItem)) {
                currentIndex = i;
                break;
            }
        }
        builder.setCheckedItems(1, new int[]{currentIndex});
        builder.setItems(options, new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                target.setText(options[position]);
            }
        });
        builder.create().show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.rl_lead_profile_type:
            showLeadTypeDialog();
            break;
        case R.id.lead_profile_edit_fragment_tag_rl:
            // The tag screen opens only for a lead with a positive id, since the tags are edited
            // against that id.
            if (leadDetailInfo != null
                && leadDetailInfo.lead.leadId > 0) {
                TagsFragment.startForLead(VarComponent.getAppActivity(), leadDetailInfo.lead.leadId, 0x11);
            }
            break;
        case R.id.rl_lead_profile_source_type:
            // The source dialog opens only when the lead already has a source and canEditSource is
            // set. With an empty list it first fetches sources, with a loading view, and opens the
            // dialog after they load.
            if (leadDetailInfo != null && leadDetailInfo.lead.source != null && leadDetailInfo.lead.canEditSource) {
                if (leadSourceTypes.size() == 0) {
                    requestLeadSources(true);
                } else {
                    showSourceTypeDialog();
                }
            }
            break;
        case R.id.city_text:
            SelectCitiesFragment.start(context, 6);
            break;
        case R.id.rl_lead_profile_privacy:
            // The privacy picker opens only for a lead whose privateFlag is set. That matches
            // setLeadDetail, which shows the arrow only for private leads.
            if (leadDetailInfo != null && leadDetailInfo.lead.privateFlag) {
                EstateDialog.Builder builder = new EstateDialog.Builder(VarComponent.getAppActivity());
                int currentIndex = -1;
                for (int i = 0; i < privacyTypes.length; i++) {
                    if (privacyTv.getText().toString().equals(privacyTypes[i])) {
                        currentIndex = i;
                        break;
                    }
                }
                builder.setCheckedItems(1, new int[]{currentIndex});
                builder.setItems(privacyTypes, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        privacyTv.setText(privacyTypes[position]);
                    }
                }).create().show();
            }
            break;
        case R.id.tv_lead_edit_add_family:
            // The whole leadDetailInfo is handed to the family edit screen. Its result comes back
            // through applyFamilyMemberResult with the same action string.
            LeadFamilyMemberEditFragment.launchLeadEdit(context, LeadFamilyMemberEditFragment.Action.ADD.action, leadDetailInfo, 0x12);
            GaProvider.trackEventWithLabel("Lead Details_Profile Edit", "Family Members", "Add New Family Member");
            GaProvider.logFirebaseEvent("Leaddetail_top", "Detail_leadprofile_addnewfamilymember");
            break;
        case R.id.rl_edit_family_member_view:
            if (leadDetailInfo != null) {
                LeadFamilyMemberEditFragment.launchLeadEdit(context, LeadFamilyMemberEditFragment.Action.PRIMARY_EDIT.action,
                                                            leadDetailInfo, 0x12);
                GaProvider.trackEventWithLabel("Lead Details_Profile Edit", "Family Members", "Edit Family Member");
                GaProvider.logFirebaseEvent("Leaddetail_top", "Detail_leadprofile_familymember");
            }
            break;
        case R.id.rl_lead_profile_edit_pre_qual:
            showOptionDialog(preQualTv, yesNoOptions);
            break;
        case R.id.rl_lead_profile_edit_FTHB:
            showOptionDialog(fthbTv, yesNoOptions);
            break;
        case R.id.rl_lead_profile_edit_sellHouse:
            showOptionDialog(sellHouseTv, yesNoOptions);
            break;
        case R.id.rl_lead_profile_edit_agent:
            showOptionDialog(agentTv, yesNoOptions);
            break;
        case R.id.rl_lead_profile_edit_mortgage:
            showOptionDialog(mortgageTv, yesNoOptions);
            break;
        case R.id.rl_lead_profile_edit_buyHouse:
            showOptionDialog(buyHouseTv, yesNoOptions);
            break;
        case R.id.rl_lead_profile_edit_property_agent:
            showOptionDialog(propertyAgentTv, yesNoOptions);
            break;
        // Both time frame rows share one option list. If it is not loaded yet, it is requested
        // with a loading view and the dialog opens for the row that was tapped.
        case R.id.rl_lead_profile_timeframe:
            if (timeFrameArray != null && timeFrameArray.size() > 0) {
                showTimeFrameDialog(timeframeTv);
            } else {
                requestTimeFrames(true, timeframeTv);
            }
            break;
        case R.id.rl_lead_profile_property_timeframe:
            if (timeFrameArray != null && timeFrameArray.size() > 0) {
                showTimeFrameDialog(propertyTimeframeTv);
            } else {
                requestTimeFrames(true, propertyTimeframeTv);
            }
            break;
        }
    }

    /**
     * save the views' info to the lead detail
     */
    public void saveViewsToLead() {
        // Copies the current text of the address, privacy, custom field, buyer and seller rows
        // into leadDetailInfo. Missing sub-objects are created first, so the save path can read
        // them without null checks.
        if (leadDetailInfo == null) {
            return;
        }

        if (leadDetailInfo.lead == null) {
            leadDetailInfo.lead = new LeadInfo();
        }
        leadDetailInfo.lead.streetAddress = addressEdit.getText().toString().trim();
        leadDetailInfo.lead.city = cityTv.getText().toString().trim();
        leadDetailInfo.lead.state = stateTv.getText().toString().trim();
        leadDetailInfo.lead.zipCode = zipCodeEdit.getText().toString().trim();
        // A lead counts as private whenever the shown text is not the first privacy label,
        // including when the row is blank.
        leadDetailInfo.lead.privateFlag = !privacyTypes[0].equals(privacyTv.getText());

        // The custom field list is rebuilt from the child views in order, so it follows what
        // setLeadDetail inflated. Each child is cast to LeadEditCustomFieldView, which holds
        // because only those views are added.
        if (customFieldLayout != null) {
            ArrayList<LeadCustomFieldInfo> fieldArrayList = new ArrayList<LeadCustomFieldInfo>();
            for (int i = 0; i < customFieldLayout.getChildCount(); i++) {
                LeadEditCustomFieldView tag = (LeadEditCustomFieldView) customFieldLayout.getChildAt(i);
                if (tag != null) {
                    fieldArrayList.add(tag.getCustomFieldInfo());
                }
            }
            leadDetailInfo.customFields = fieldArrayList;
        }
        if (leadDetailInfo.leadInquiries == null) {
            leadDetailInfo.leadInquiries = new LeadInquiriesInfo();
        }
        // The inquiry values are stored as raw row text, so an unset row becomes an empty string
        // or whatever text the layout shows by default.
        leadDetailInfo.leadInquiries.timeFrame = timeframeTv.getText().toString();
        leadDetailInfo.leadInquiries.preQual = preQualTv.getText().toString();
        leadDetailInfo.leadInquiries.fthb = fthbTv.getText().toString();
        leadDetailInfo.leadInquiries.sellHouse = sellHouseTv.getText().toString();
        leadDetailInfo.leadInquiries.hasAgent = agentTv.getText().toString();
        if (leadDetailInfo.listingInfo == null) {
            leadDetailInfo.listingInfo = new LeadListingInfo();
        }
        leadDetailInfo.listingInfo.timeFrame = propertyTimeframeTv.getText().toString();
        leadDetailInfo.listingInfo.mortgage = mortgageTv.getText().toString();
        leadDetailInfo.listingInfo.buyHouse = buyHouseTv.getText().toString();
        leadDetailInfo.listingInfo.hasAgent = propertyAgentTv.getText().toString();
    }

    /**
     * Shows the city and state returned by the city picker. A missing extra arrives as null, which
     * TextView shows as empty.
     */
    public void applyCityStateResult(Intent data) {
        if (data != null) {
            String city = data.getStringExtra("city");
            cityTv.setText(city);
            String state = data.getStringExtra("state");
            stateTv.setText(state);
        }
    }

    /**
     * Replaces all tags with the picker's result. The lists and container are cleared first, so
     * old tags do not stay when the new result is empty.
     */
    public void applyTagResult(Intent data) {
        if(data != null) {
            tagNameList.clear();
            tagViews.clear();
            tagContainer.removeAllViews();
            String tagIds = data.getStringExtra("tagId");
            if (leadDetailInfo.lead == null) {
                leadDetailInfo.lead = new LeadInfo();
            }
            leadDetailInfo.lead.tagIds = tagIds;
            leadDetailInfo.lead.tagNames = data.getStringExtra("tagName");
            // The comma-separated names become one label each. An empty or missing name string
            // leaves the cleared container empty.
            if (leadDetailInfo.lead.tagNames != null && !leadDetailInfo.lead.tagNames.equals("")) {
                tagNames = leadDetailInfo.lead.tagNames.split(",");
                addTags(tagNames);
                addTagViews(tagContainer);
            }
        }
    }

    /**
     * Applies the family edit screen's result. The "action" extra selects the branch and also
     * serves as the key of the returned parcel. An unknown action or a null model leaves
     * everything unchanged.
     */
    public void applyFamilyMemberResult(Intent intent) {
        if (intent != null) {
            String action = intent.getStringExtra("action");
            if (leadDetailInfo == null) {
                return;
            }
            if (LeadFamilyMemberEditFragment.Action.PRIMARY_EDIT.action.equals(action)) {
                LeadDetailInfo returnDetail = intent.getParcelableExtra(action);
                if (returnDetail == null) {
                    return;
                }
                LeadInfo leadInfo = leadDetailInfo.lead;
                // compare with the previous values before they are overwritten
                if (!TextUtils.equals(leadInfo.firstName, returnDetail.lead.firstName)
                    || !TextUtils.equals(leadInfo.lastName, returnDetail.lead.lastName)){
                    nameChanged = true;
                }
                leadInfo.firstName = returnDetail.lead.firstName;
                leadInfo.lastName = returnDetail.lead.lastName;
                // The phone lists count as changed when the old list is null, or when either list
                // has an element the other lacks. The check ignores order and duplicates, so [a,
                // b] and [b, a, a] count as equal.
                boolean phonesChanged = leadDetailInfo.phones == null
                    || !leadDetailInfo.phones.containsAll(returnDetail.phones)
                    || !returnDetail.phones.containsAll(leadDetailInfo.phones);
                // Emails are replaced as well, but changes to them do not set either flag.
                leadDetailInfo.emails = returnDetail.emails;
                leadDetailInfo.phones = returnDetail.phones;
                if (phonesChanged) {
                    familyChanged = true;
                }
                leadInfo.birthday = returnDetail.lead.birthday;
                familyMemberNameTv.setText(LeadDetailUtil.joinNonEmpty(leadInfo.firstName, leadInfo.lastName));
                leadInfo.sendSmartPlanEmail = returnDetail.lead.sendSmartPlanEmail;
                leadInfo.sendAlertEmail = returnDetail.lead.sendAlertEmail;
                leadInfo.sendMarketReportEmail = returnDetail.lead.sendMarketReportEmail;
            } else if (LeadFamilyMemberEditFragment.Action.ADD.action.equals(action)) {
                FamilyMembersInfo addMenu = (FamilyMembersInfo) intent.getParcelableExtra(action);
                if (addMenu == null) {
                    return;
                }
                // The new member goes into both the model list and the layout, so list index and
                // child index stay aligned for later edits and deletes.
                leadDetailInfo.familyMembers.add(addMenu);
                addFamilyMemberView(addMenu);
                nameChanged = true;
                familyChanged = true;
            } else if (LeadFamilyMemberEditFragment.Action.EDIT.action.equals(action)) {
                FamilyMembersInfo editInfo = (FamilyMembersInfo) intent.getParcelableExtra(action);
                int position = intent.getIntExtra("position", -1);
                // A missing parcel or a missing position, which defaults to -1, aborts the edit.
                if (editInfo == null || position < 0) {
                    return;
                }
                if (position <= leadDetailInfo.familyMembers.size() - 1) {
                    // The fields are copied into the existing object instead of swapping in
                    // editInfo. The click listener made in addFamilyMemberView holds that same
                    // object, so it sees the new values.
                    leadDetailInfo.familyMembers.get(position).relation = editInfo.relation;
                    leadDetailInfo.familyMembers.get(position).firstName = editInfo.firstName;
                    leadDetailInfo.familyMembers.get(position).lastName = editInfo.lastName;
                    leadDetailInfo.familyMembers.get(position).emailList = editInfo.emailList;
                    leadDetailInfo.familyMembers.get(position).phoneList = editInfo.phoneList;
                    leadDetailInfo.familyMembers.get(position).birthday = editInfo.birthday;
                    leadDetailInfo.familyMembers.get(position).sendSmartPlanEmail = editInfo.sendSmartPlanEmail;
                    leadDetailInfo.familyMembers.get(position).sendAlertEmail = editInfo.sendAlertEmail;
                    leadDetailInfo.familyMembers.get(position).sendMarketReportEmail = editInfo.sendMarketReportEmail;
                }
                if (position <= familyMembersLayout.getChildCount() - 1) {
                    LeadEditFamilyMember membersView = (LeadEditFamilyMember) familyMembersLayout.getChildAt(position);
                    // Rows are numbered from 1 because 0 belongs to the primary member. Position 0
                    // is therefore shown as member 1.
                    membersView.setViewData(editInfo, position + 1);
                }

            } else if (LeadFamilyMemberEditFragment.Action.DELETE.action.equals(action)) {
                int position = intent.getIntExtra("position", -1);
                if (position < 0) {
                    return;
                }
                if (position <= leadDetailInfo.familyMembers.size() - 1) {
                    // The removal happens only when the position is valid for both the model list
                    // and the layout, so the two never drift apart.
                    if (position <= familyMembersLayout.getChildCount() - 1) {
                        leadDetailInfo.familyMembers.remove(position);
                        familyMembersLayout.removeViewAt(position);
                        // After a removal the count is below the cap, so the add link is shown
                        // again.
                        addFamilyTv.setVisibility(View.VISIBLE);
                        // Later rows move up one place and are renumbered. Their click listeners
                        // look up their index at tap time, so they stay correct.
                        for (int i = position; i < familyMembersLayout.getChildCount(); i++) {
                            LeadEditFamilyMember membersView = (LeadEditFamilyMember) familyMembersLayout.getChildAt(i);
                            membersView.setFamilyMemberIcon(i + 1);
                        }
                    }
                }
            }
        }
    }


    /**
     * Stores the model and fills every view from it. A null detail, or one without a lead, is
     * still stored and leaves the views untouched. It finishes by applying the lead-type
     * visibility rules.
     */
    public void setLeadDetail(LeadDetailInfo leadDetailInfo) {
        this.leadDetailInfo = leadDetailInfo;
        if (leadDetailInfo == null
            || leadDetailInfo.lead == null) {
            return;
        }
        LeadInfo lead = leadDetailInfo.lead;
        // setLeadDetail does not clear tagNameList or tagContainer before appending.
        if (!lead.tagNames.equals("")) {
            addTags(lead.tagNames.split(","));
            addTagViews(tagContainer);
        }
        leadTypeTv.setText(LeadTypeEnum.getLeadTypeById(lead.leadListingType).getDes());
        sourceTypeTv.setText(lead.source);
        if (chimePaidLeadLabel.equals(lead.source)) {
            sourceTypeTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            sourceTypeTv.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowRightDrawable, null);
        }
        addressEdit.setText(!TextUtils.isEmpty(lead.streetAddress) ? lead.streetAddress : "");
        cityTv.setText(!TextUtils.isEmpty(lead.city) ? lead.city : "");
        stateTv.setText(!TextUtils.isEmpty(lead.state) ? lead.state : "");
        zipCodeEdit.setText(!TextUtils.isEmpty(lead.zipCode) ? lead.zipCode : "");
        // A private lead gets the second label and an arrow, because only then does the privacy
        // click open a picker. A non-private lead gets the first label and no arrow.
        if (lead.privateFlag) {
            privacyTv.setText(privacyTypes[1]);
            privacyTv.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowRightDrawable, null);
        } else {
            privacyTv.setText(privacyTypes[0]);
            privacyTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        regDateTv.setText(DateFormat.formatMonthDayOptional(lead.createTime, true, true));
        //Add custom field views
        ArrayList<LeadCustomFieldInfo> customFields = leadDetailInfo.customFields;
        // Custom field views are rebuilt from scratch. With no fields, the whole section is
        // hidden.
        if (customFields != null && customFields.size() > 0) {
            customFieldLayout.setVisibility(View.VISIBLE);
            customFieldLayout.removeAllViews();
            for (int i = 0; i < customFields.size(); i++) {
                LeadEditCustomFieldView view = new LeadEditCustomFieldView(context);
                view.setData(customFields.get(i));
                customFieldLayout.addView(view);
            }
        } else {
            customFieldLayout.setVisibility(View.GONE);
        }
        //Main family member's info
        LeadDetailUtil.setMemberIcon(familyMemberIcon, 0);
        familyMemberNameTv.setText(LeadDetailUtil.joinNonEmpty(lead.firstName, lead.lastName));
        familyMemberRelationTv.setText(context.getString(R.string.family_member_primary_relation));
        //Add family member views
        ArrayList<FamilyMembersInfo> familyMembers = leadDetailInfo.familyMembers;
        // Each existing member gets a row, and the add link hides once the count reaches
        // maxFamilyMembers.
        if (familyMembers != null && familyMembers.size() > 0) {
            for (int i = 0; i < familyMembers.size(); i++) {
                addFamilyMemberView(familyMembers.get(i));
            }
        }
        if (leadDetailInfo.leadInquiries != null) {
            // Each inquiry row is overwritten only when the model has a non-empty value, so a
            // blank value keeps the row's current text.
            if (!TextUtils.isEmpty(leadDetailInfo.leadInquiries.timeFrame)) {
                timeframeTv.setText(leadDetailInfo.leadInquiries.timeFrame);
            }
            if (!TextUtils.isEmpty(leadDetailInfo.leadInquiries.preQual)) {
                preQualTv.setText(leadDetailInfo.leadInquiries.preQual);
            }
            if (!TextUtils.isEmpty(leadDetailInfo.leadInquiries.fthb)) {
                fthbTv.setText(leadDetailInfo.leadInquiries.fthb);
            }
            if (!TextUtils.isEmpty(leadDetailInfo.leadInquiries.sellHouse)) {
                sellHouseTv.setText(leadDetailInfo.leadInquiries.sellHouse);
            }
            if (!TextUtils.isEmpty(leadDetailInfo.leadInquiries.hasAgent)) {
                agentTv.setText(leadDetailInfo.leadInquiries.hasAgent);
            }
        }
        if (leadDetailInfo.listingInfo != null) {
            LeadListingInfo listingInfo = leadDetailInfo.listingInfo;
            if (!TextUtils.isEmpty(listingInfo.timeFrame)) {
                propertyTimeframeTv.setText(listingInfo.timeFrame);
            }
            if (!TextUtils.isEmpty(listingInfo.mortgage)) {
                mortgageTv.setText(listingInfo.mortgage);
            }
            if (!TextUtils.isEmpty(listingInfo.buyHouse)) {
                buyHouseTv.setText(listingInfo.buyHouse);
            }
            if (!TextUtils.isEmpty(listingInfo.hasAgent)) {
                propertyAgentTv.setText(listingInfo.hasAgent);
            }
        }
        updateViewsByLeadType();
    }

    /**
     * Buyer, renter and other leads show only the buyer rows. Seller leads show only the property
     * rows, and buyer-and-seller leads show both. Any other type id leaves the visibility as it
     * was.
     */
    public void updateViewsByLeadType() {
        if (leadDetailInfo == null || leadDetailInfo.lead == null) {
            return;
        }
        if (leadDetailInfo.lead.leadListingType == LeadTypeEnum.BUYER.getId()
            || leadDetailInfo.lead.leadListingType == LeadTypeEnum.OTHER.getId()
            || leadDetailInfo.lead.leadListingType == LeadTypeEnum.RENTER.getId()) {
            //Buyer visible
            setBuyerSellerViewsVisibility(View.VISIBLE);
            setPropertyViewsVisibility(View.GONE);
        } else if (leadDetailInfo.lead.leadListingType == LeadTypeEnum.SELLER.getId()) {
            //Seller visible
            setBuyerSellerViewsVisibility(View.GONE);
            setPropertyViewsVisibility(View.VISIBLE);
        } else if (leadDetailInfo.lead.leadListingType == LeadTypeEnum.BUYER_AND_SELLER.getId()) {
            //All are visible
            setBuyerSellerViewsVisibility(View.VISIBLE);
            setPropertyViewsVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows or hides the seller-side rows: property time frame, mortgage, house to buy and agent.
     */
    private void setPropertyViewsVisibility(int visibility) {
        propertyTimeframeLayout.setVisibility(visibility);
        mortgageLayout.setVisibility(visibility);
        buyHouseLayout.setVisibility(visibility);
        propertyAgentLayout.setVisibility(visibility);
    }

    /**
     * Shows or hides the buyer-side rows: time frame, pre-qualification, first-time buyer, house
     * to sell and agent.
     */
    private void setBuyerSellerViewsVisibility(int visibility) {
        timeframeLayout.setVisibility(visibility);
        preQualLayout.setVisibility(visibility);
        fthbLayout.setVisibility(visibility);
        sellHouseLayout.setVisibility(visibility);
        agentLayout.setVisibility(visibility);
    }

    private void addTags(String[] tags) {
        if (tags != null) {
            for (int i = 0; i < tags.length; i++) {
                tagNameList.add(tags[i]);
            }
        }
    }

    /**
     * Adds one member row and numbers it by its child count after the add, so the first extra
     * member is 1. When the count reaches maxFamilyMembers, the add link is hidden.
     */
    private void addFamilyMemberView(FamilyMembersInfo familyMember) {
        final LeadEditFamilyMember memberView = new LeadEditFamilyMember(context);
        familyMembersLayout.addView(memberView);
        memberView.setViewData(familyMember, familyMembersLayout.getChildCount());
        if (familyMembersLayout.getChildCount() >= maxFamilyMembers) {
            addFamilyTv.setVisibility(View.GONE);
        }
        final FamilyMembersInfo finalFamilyMember = familyMember;
        memberView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is looked up at click time, so deletes that move this row up still
                // pass the right position to the edit screen.
                int position = familyMembersLayout.indexOfChild(memberView);
                LeadFamilyMemberEditFragment.launchFamilyMemberEdit(context, LeadFamilyMemberEditFragment.Action.EDIT.action, leadDetailInfo, finalFamilyMember, position, 0x12);
                GaProvider.trackEventWithLabel("Lead Details_Profile Edit", "Family Members", "Edit Family Member");
            }
        });
    }

    private void addTagViews(FloatLayout container) {
        for (int i = 0; i < tagNameList.size(); i++) {
            addTagView(container, i);
        }
    }

    /**
     * Builds one tag chip for tagNameList[pos]. An out-of-range pos is ignored. Each chip is
     * single-line with an end ellipsis, white 12 sp text, 6 dp horizontal padding and the shared
     * tagLayoutParams, and is recorded in tagViews.
     */
    private void addTagView(FloatLayout container, int pos) {
        if (pos >= tagNameList.size()) {
            return;
        }
        TextView view = new TextView(VarComponent.getAppActivity());
        String content = tagNameList.get(pos);
        view.setText(content);
        view.setLines(1);
        view.setTextColor(Color.WHITE);
        view.setTextSize(12);
        view.setBackgroundResource(R.drawable.people_detail_tags_bg);
        view.setEllipsize(TextUtils.TruncateAt.END);
        int padding = Methods.dpToPx(6);
        view.setPadding(padding, 0, padding, 0);
        container.addView(view, tagLayoutParams);
        tagViews.add(view);
    }
}

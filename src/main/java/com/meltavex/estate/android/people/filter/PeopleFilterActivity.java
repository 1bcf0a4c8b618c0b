package com.meltavex.estate.android.people.filter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.drawerlayout.widget.DrawerLayout;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.core.SettingManager;
import com.meltavex.estate.android.core.lead.LeadRepo;
import com.meltavex.estate.android.core.permission.Permission;
import com.meltavex.estate.android.core.team.TeamRepo;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.network.APIErrorConsumer;
import com.meltavex.estate.android.network.APIException;
import com.meltavex.estate.android.network.entity.AssignedRole;
import com.meltavex.estate.android.network.entity.TeamMemberInfo;
import com.meltavex.estate.android.people.lead.detail.model.LeadSourceType;
import com.meltavex.estate.android.people.lead.detail.viewutil.LeadSourceUtil;
import com.meltavex.estate.android.people.lead.timeline.model.DefaultSmartPlanEnum;
import com.meltavex.estate.android.people.model.AlertEnum;
import com.meltavex.estate.android.people.model.FilterBouncedState;
import com.meltavex.estate.android.people.model.FilterEmailState;
import com.meltavex.estate.android.people.model.FilterPhoneState;
import com.meltavex.estate.android.people.model.FilterRoleAssignee;
import com.meltavex.estate.android.people.model.LeadTypeEnum;
import com.meltavex.estate.android.people.model.OpportunityEnum;
import com.meltavex.estate.android.people.model.RegDateEnum;
import com.meltavex.estate.android.people.model.SavedFilterInfo;
import com.meltavex.estate.android.people.model.LeadScoreAnalysisEnum;
import com.meltavex.estate.android.people.ui.detail.LabelFactory;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.ui.newui.ITitleBar;
import com.meltavex.estate.android.ui.newui.TitleBar;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.utils.JsonCache;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.utils.NumFormatUtil;
import com.meltavex.estate.android.view.CenterInputDialog;
import com.meltavex.estate.android.view.FlowLayout;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.deprecate.net.INetResponseWrapper;
import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;
import com.meltavex.estate.utils.rx.ComposeConsumer2;
import com.meltavex.estate.utils.rx.ComposeData2;

import dagger.android.AndroidInjection;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

/**
 * Handles clicks on the reset and apply buttons itself through View.OnClickListener, and supplies
 * the title bar's save button, back button and title text through the ITitleBar callbacks.
 */
public class PeopleFilterActivity extends BaseActivity implements View.OnClickListener, ITitleBar {

    /**
     * Height cap, in pixels, for the saved filter chip area while its expand icon is unselected.
     * It is computed once when the class is initialised, so it uses the display density known to
     * Methods.dpToPx at that moment.
     */
    private final static int SAVED_FILTER_HEIGHT = Methods.dpToPx(128);
    /**
     * Height cap, in pixels, given to a section's FlowLayout while its expand icon is unselected.
     * When the icon is selected a max height of 0 is passed instead, in every section of this
     * screen.
     */
    private final static int TAG_ROW_HEIGHT = Methods.dpToPx(50);

    /**
     * Which edge the drawer panel attaches to. bindViews turns this into Gravity.LEFT or
     * Gravity.RIGHT for menuLayout, and getGaPageName uses it to pick the page name it reports.
     */
    static final int FILTER_LEFT = 0;
    static final int FILTER_RIGHT = 1;

    private DrawerLayout drawerLayout;
    /**
     * Set from the "filter_orientation" extra in onCreate before bindViews reads it. A value other
     * than the two constants leaves the drawer's layout gravity at the default of the new
     * LayoutParams.
     */
    private int filterOrientation = FILTER_LEFT;
    private RelativeLayout menuLayout;
    private TitleBar titleBar;
    private LinearLayout savedFilterExpandLayout;
    FlowLayout savedFilterFlow;
    private ImageView savedFilterExpandIcon;
    /**
     * Saved filters in the order their chips are shown. populateSavedFilterList rebuilds it,
     * saveFilterRemote inserts into it and deleteSavedFilter removes from it; chip click and
     * delete handlers find entries here by id.
     */
    private final List<SavedFilterInfo> savedFilters = new ArrayList<>();
    private RelativeLayout assignToLayout, opportunityLayout, leadTypeLayout, scoreLayout, sourceLayout, tagsLayout, smartPlanLayout,
            listingAlertLayout, contactInfoLayout, marketReportLayout, regDateLayout, lenderLayout, excludeTagsLayout;
    private LinearLayout assignToExpandLayout, opportunityExpandLayout, leadTypeExpandLayout, scoreExpandLayout,
            sourceExpandLayout, tagsExpandLayout, excludeTagsExpandLayout, smartPlanExpandLayout, listingAlertExpandLayout, contactInfoExpandLayout,
            marketReportExpandLayout, regDateExpandLayout, lenderExpandLayout;
    private ImageView assignToExpandIcon, opportunityExpandIcon, leadTypeExpandIcon, scoreExpandIcon, sourceExpandIcon, smartPlanExpandIcon,
            listingAlertExpandIcon, contactInfoExpandIcon, marketReportExpandIcon, regDateExpandIcon, tagsExpandIcon, excludeTagsExpandIcon, lenderExpandIcon;
    private FlowLayout assignToFlow, opportunityFlow, leadTypeFlow, scoreFlow, sourceFlow, tagsFlow, excludeTagsFlow, smartPlanFlow, listingAlertFlow, contactInfoFlow,
            marketReportFlow, regDateFlow, lenderFlow;
    private TextView saveFilterButton;
    private CenterInputDialog saveFilterDialog;

    /**
     * Price bounds use the thousands formatting in bindNumberInput; the touch-day bounds are plain
     * integers.
     */
    private EditText priceMinEdit, priceMaxEdit, touchMinEdit, touchMaxEdit;
    RelativeLayout dateLayout;
    View lastDivider;
    private LinearLayout roleAssignLayout;

    /**
     * A price bound of -1 means the bound is unset; any value of 0 or more is an active bound.
     * Values are parsed from the edit text with commas stripped.
     */
    private long minPrice=-1, maxPrice=-1;
    /**
     * Day-count bounds for the last-touch range, with the same -1 meaning no bound as the price
     * fields.
     */
    private int minTouchDays=-1, maxTouchDays=-1;

    /**
     * Becomes true in onDrawerOpened and is not set back to false anywhere here. The back key and
     * the title back button only close the drawer once this is true, so a press during the opening
     * animation is handled by the default path.
     */
    private boolean drawerOpened;

    /**
     * Section type codes. populateTagGroup's click handler and fillTagGroup switch on them to
     * decide which selection field a chip belongs to; the four range codes are used only for the
     * edit texts in bindNumberInput and hasChangedRange.
     */
    final static int TYPE_ASSIGNED_TO = 1;
    final static int TYPE_OPPORTUNITIES = 2;
    final static int TYPE_LEAD_TYPE = 3;
    final static int TYPE_SCORE = 4;
    final static int TYPE_SOURCE = 5;
    final static int TYPE_TAGS = 6;
    final static int TYPE_SMART_PLAN = 7;
    final static int TYPE_LISTING_ALERT = 8;
    final static int TYPE_MARKET_REPORT = 9;
    final static int TYPE_PRICE_MIN = 10;
    final static int TYPE_PRICE_MAX = 11;
    final static int TYPE_TOUCH_MIN = 12;
    final static int TYPE_TOUCH_MAX = 13;
    final static int TYPE_LENDER = 14;
    final static int TYPE_REG_DATE = 15;
    final static int TYPE_CONTACT_METHOD = 16;
    final static int TYPE_EXCLUDE_TAGS = 17;
    final static int TYPE_ROLE_ASSIGN = 18;

    /**
     * Contact-method tabs whose selected state mirrors contactMethods; the codes they add and
     * remove are listed next to their listeners in bindViews.
     */
    private TextView emailedTab, textedTab, calledTab;
    /**
     * Selected ids for sections whose chip tags are Long values. Set.contains with a chip tag only
     * matches when the tag's boxed type is the same as the set's element type.
     */
    final Set<Long> selectedAgentIds = new HashSet<>();
    /**
     * Maps a role id, always stored as a Long key, to the member user ids selected under that
     * role. Deselecting every member of a role leaves the key in place with an empty set.
     */
    final HashMap<Long, Set<Long>> teamRoleSelections = new HashMap<>();
    /**
     * Opportunity, lead type and score selections hold Integer keys taken from their enums, so
     * chip tags for these sections must be Integers.
     */
    final Set<Integer> selectedOpportunities = new HashSet<>();
    final Set<Integer> selectedLeadTypes = new HashSet<>();
    final Set<Integer> selectedScores = new HashSet<>();
    final Set<Long> selectedSourceIds = new HashSet<>();
    /**
     * Include and exclude tag selections are separate sets even though both sections are built
     * from the same tag list in populateTags.
     */
    final Set<Long> selectedTagIds = new HashSet<>();
    final Set<Long> excludedTagIds = new HashSet<>();
    final Set<Long> selectedSmartPlanIds = new HashSet<>();
    /**
     * 1 while the subscribe chip in the smart plan section is selected, -1 for the unsubscribe
     * chip and 0 for neither; the two chips exclude each other.
     */
    int smartPlanSubscription = 0;
    final Set<Long> selectedLenderIds = new HashSet<>();
    /**
     * marketReportState is 1, -1 or 0 for the with, without or neither report chip;
     * marketReportSubscription is the subscription chip's tag divided by 10, so 1, -1 or 0.
     * propertyAlertState holds the chosen with/without alert value, alertSubscriptionState the
     * alert subscription tag divided by 10, and regDateState the chosen registration-date code,
     * each 0 when nothing is chosen.
     */
    int marketReportSubscription, marketReportState, propertyAlertState, alertSubscriptionState, regDateState;

    /**
     * phoneState and emailState are 1 for the with chip, -1 for the without chip and 0 for
     * neither; bouncedState is 1 while the bounced email chip is selected, otherwise 0.
     */
    int phoneState = 0, emailState = 0, bouncedState = 0;
    /**
     * Holds the codes of the selected contact tabs. It is not final, unlike the other sets,
     * because restoreFromSavedFilter and applyFilter replace the whole set rather than refilling
     * it.
     */
    private Set<Integer> contactMethods = new HashSet<>();
    private LinearLayout bottomLayout;
    private TextView resetButton, applyButton;
    /**
     * Starts empty and is replaced either by a matching saved filter or by a new empty instance.
     * Its id drives updateSavedFilterSelection and the save button, and commitFilter copies its
     * id, owner and time fields into the outgoing filter.
     */
    SavedFilterInfo currentFilter = new SavedFilterInfo();

    /**
     * Source-retained IntDef so lint can check that the orientation passed to start is FILTER_LEFT
     * or FILTER_RIGHT; it has no effect at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({FILTER_LEFT, FILTER_RIGHT})
    @interface FilterOrientation {
    }

    /**
     * One bit per REQUEST_ constant. A loader flips its bit with XOR only when isLoading() reports
     * no loading view yet, and its callbacks flip it back only when the bit is set, so a bit set
     * here is cleared at most once.
     */
    private int pendingRequestFlags;
    /**
     * Holds the Rx subscriptions made in loadTeamsAndLeads so onDestroy can dispose them together.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Each request flag is a separate single bit (0x01, 0x02, 0x04, 0x08, 0x10, 0x20), so flags
     * can be combined and tested with a bitwise AND without overlapping.
     */
    static final int REQUEST_FILTER_LIST = 0x0001;
    static final int REQUEST_TAG_LIST = 0x0002;
    static final int REQUEST_ROLE_ASSIGN_LIST = 0x0004;
    static final int REQUEST_SOURCE_TYPE_LIST = 0x0008;
    static final int REQUEST_SMART_PLAN_LIST = 0x0020;
    static final int REQUEST_LENDER_LIST = 0x0010;

    /**
     * Filled by AndroidInjection.inject at the top of onCreate; both repositories must be set
     * before loadTeamsAndLeads subscribes to them.
     */
    @Inject
    LeadRepo leadRepo;
    @Inject
    TeamRepo teamRepo;
    /**
     * The member and role lists last drawn into roleAssignLayout. populateRoleAssignees compares
     * new lists against these with equals and skips the rebuild when both are unchanged.
     */
    private List<TeamMemberInfo> teamMembers;
    private List<AssignedRole> assignedRoles;

    /**
     * Launches without a source, so no "from" extra is set; broadcasts then carry a null "from"
     * value and getGaPageName falls back to its default name for the left orientation.
     */
    public static void start(BaseActivity activity, SavedFilterInfo filter,@FilterOrientation int orientation) {
        start(activity, filter, orientation, null);
    }
    /**
     * Packs the filter as a parcelable and the orientation as an int. FLAG_ACTIVITY_SINGLE_TOP
     * reuses an instance already at the top of the task, and overridePendingTransition applies the
     * drawer animations to this launch. The "from" extra is only added when a source is given, so
     * getStringExtra returns null otherwise.
     */
    public static void start(BaseActivity activity, SavedFilterInfo filter,@FilterOrientation int orientation,String source) {
        Intent intent = new Intent();
        intent.putExtra("save_filter", filter);
        intent.putExtra("filter_orientation", orientation);
        intent.setClass(activity, PeopleFilterActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if(source!=null){
            intent.putExtra("from", source);
        }
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.filter_enter_anim, R.anim.filter_exit_anim);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection runs before super.onCreate, as dagger's Android injection expects, so leadRepo
        // and teamRepo are already set when any later lifecycle code uses them.
        AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            // Restoring happens before setContentView and bindViews because bindViews reads
            // contactMethods to preselect the three contact tabs, and the later section setup
            // reads the selection sets to decide which sections start expanded.
            SavedFilterInfo filter = intent.getParcelableExtra("save_filter");
            filterOrientation = intent.getIntExtra("filter_orientation", FILTER_LEFT);
            if (filter != null) {
                restoreFromSavedFilter(filter);
            }
        }
        // The title bar and the drawer both come from this layout; bindViews must run after it so
        // findViewById can resolve them.
        setContentView(R.layout.lead_list_filter_layout);
        bindViews();
        setupListeners();
    }

    @Override
    public View createTitleView(Context context, ViewGroup root) {
        // The save button starts disabled and is enabled by updateSaveButtonState once a saved
        // filter is chosen or any criterion is set. Its click shows saveFilterDialog, which
        // bindViews creates, so the click only works once bindViews has finished.
        saveFilterButton = TitleBarUtils.createLeftTextButton(context, getResources().getString(R.string.filter_save_title));
        saveFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveFilterDialog.show();
                GaProvider.trackEvent("People_Filter", "Click Save Filter");
            }
        });
        saveFilterButton.setEnabled(false);
        return saveFilterButton;
    }

    @Override
    public View createLeftTitleView(Context context, ViewGroup root) {
        // The back button goes through onBackClicked, which closes the drawer only if it has
        // opened; the drawer-closed listener then finishes the activity.
        View backButton = TitleBarUtils.createBackButton(context);
        backButton.setOnClickListener(v -> onBackClicked(v));
        return backButton;
    }

    @Override
    public View createRightTitleView(Context context, ViewGroup root) {
        // Shows the fixed filter title as the right-hand title view.
        TextView titleView = TitleBarUtils.createTitleTextView(context);
        titleView.setText(getResources().getString(R.string.filter));
        return titleView;
    }

    @Override
    public void attachTitleBar(ViewGroup root) {

    }

    @Override
    public void detachTitleBar(ViewGroup root) {

    }

    private void bindViews() {
        drawerLayout = findViewById(R.id.root_dl);
        // A transparent scrim keeps the content behind the open drawer from being dimmed.
        drawerLayout.setScrimColor(Color.TRANSPARENT);
        menuLayout = findViewById(R.id.menu_rl);
        // DrawerLayout identifies its drawer child by layout gravity, so menuLayout gets fresh
        // full-size params whose gravity selects the left or right edge before the drawer can be
        // opened.
        DrawerLayout.LayoutParams layoutParams = new DrawerLayout.LayoutParams(DrawerLayout.LayoutParams.MATCH_PARENT,
                DrawerLayout.LayoutParams.MATCH_PARENT);
        if (filterOrientation == FILTER_LEFT) {
            layoutParams.gravity = Gravity.LEFT;
        } else if (filterOrientation == FILTER_RIGHT) {
            layoutParams.gravity = Gravity.RIGHT;
        }
        menuLayout.setLayoutParams(layoutParams);

        titleBar = findViewById(R.id.title_bar);
        // Registering this activity as the title bar listener is what makes the title bar ask for
        // the views built in the createTitleView callbacks.
        titleBar.setTitleBarListener(this);
        savedFilterFlow = findViewById(R.id.save_filter_fl);
        // The saved filter area is limited to three lines; bindEmptyVisibility is later given the
        // same count of 3 for it.
        savedFilterFlow.setMaxLine(3);
        savedFilterExpandLayout = findViewById(R.id.save_filter_expand_ll);
        savedFilterExpandIcon = findViewById(R.id.save_filter_expand_iv);

        roleAssignLayout=findViewById(R.id.filter_role_assign_to);
        // The role assignment block is hidden for a single-user team, and loadTeamsAndLeads would
        // otherwise fill it with one cell per role.
        if (SettingManager.getInstance().isSingleUserTeam()) {
            roleAssignLayout.setVisibility(View.GONE);
        } else {
            roleAssignLayout.setVisibility(View.VISIBLE);
        }

        // Every section below follows the same pattern: an outer cell from the layout, its expand
        // row and icon, a FlowLayout limited to one line and a title text.
        assignToLayout = findViewById(R.id.filter_assign_to);
        assignToExpandLayout = assignToLayout.findViewById(R.id.expand_ll);
        assignToExpandIcon = assignToLayout.findViewById(R.id.expand_icon);
        assignToFlow = assignToLayout.findViewById(R.id.tag_float_lv);
        assignToFlow.setMaxLine(1);
        ((TextView)assignToLayout.findViewById(R.id.type_tv)).setText(getResources().getString(R.string.filter_assign_agent_assitant));

        opportunityLayout = findViewById(R.id.filter_opportunity);
        opportunityExpandLayout = opportunityLayout.findViewById(R.id.expand_ll);
        opportunityExpandIcon = opportunityLayout.findViewById(R.id.expand_icon);
        opportunityFlow = opportunityLayout.findViewById(R.id.tag_float_lv);
        opportunityFlow.setMaxLine(1);
        ((TextView)opportunityLayout.findViewById(R.id.type_tv)).setText(getResources().getString(R.string.filter_opportunities));

        tagsLayout = findViewById(R.id.filter_tags);
        tagsExpandLayout = tagsLayout.findViewById(R.id.expand_ll);
        tagsExpandIcon = tagsLayout.findViewById(R.id.expand_icon);
        tagsFlow = tagsLayout.findViewById(R.id.tag_float_lv);
        tagsFlow.setMaxLine(1);
        ((TextView)tagsLayout.findViewById(R.id.type_tv)).setText(getResources().getString(R.string.filter_tags_hint));

        excludeTagsLayout = findViewById(R.id.exclude_tags);
        excludeTagsExpandLayout = excludeTagsLayout.findViewById(R.id.expand_ll);
        excludeTagsExpandIcon = excludeTagsLayout.findViewById(R.id.expand_icon);
        excludeTagsFlow = excludeTagsLayout.findViewById(R.id.tag_float_lv);
        excludeTagsFlow.setMaxLine(1);
        ((TextView)excludeTagsLayout.findViewById(R.id.type_tv)).setText(getResources().getString(R.string.filter_exclude_tags_hint));

        smartPlanLayout = findViewById(R.id.filter_smart_plan);
        smartPlanExpandLayout = smartPlanLayout.findViewById(R.id.expand_ll);
        smartPlanExpandIcon = smartPlanLayout.findViewById(R.id.expand_icon);
        smartPlanFlow = smartPlanLayout.findViewById(R.id.tag_float_lv);
        smartPlanFlow.setMaxLine(1);
        ((TextView) smartPlanLayout.findViewById(R.id.type_tv)).setText(getResources().getString(R.string.filter_smart_plan));

        listingAlertLayout = findViewById(R.id.filter_listing_alert);
        listingAlertExpandLayout = listingAlertLayout.findViewById(R.id.expand_ll);
        listingAlertExpandIcon = listingAlertLayout.findViewById(R.id.expand_icon);
        listingAlertFlow = listingAlertLayout.findViewById(R.id.tag_float_lv);
        listingAlertFlow.setMaxLine(1);
        ((TextView) listingAlertLayout.findViewById(R.id.type_tv)).setText(getResources().getString(R.string.filter_listing_alert));
        lenderLayout = findViewById(R.id.filter_lender);
        lenderExpandLayout = lenderLayout.findViewById(R.id.expand_ll);
        lenderExpandIcon = lenderLayout.findViewById(R.id.expand_icon);
        lenderFlow = lenderLayout.findViewById(R.id.tag_float_lv);
        lenderFlow.setMaxLine(1);
        ((TextView) lenderLayout.findViewById(R.id.type_tv)).setText(getResources().getString(R.string.filter_lender));
        // The lender cell drops its own divider line; the line below it, lastDivider, is shown or
        // hidden by fillTagGroup depending on whether any lenders were loaded.
        lenderLayout.findViewById(R.id.divider_line).setVisibility(View.GONE);

        // Restricted users get no listing alert or lender section; loadFilterData also skips
        // loading those lists and the opportunity and role lists for them.
        if(ModuleProvider.getInstance().getUserRepo().getCurrentUser().isRestrictedUser()){
            listingAlertLayout.setVisibility(View.GONE);
            lenderLayout.setVisibility(View.GONE);
        }

        leadTypeLayout = findViewById(R.id.lead_type);
        leadTypeExpandLayout = leadTypeLayout.findViewById(R.id.expand_ll);
        leadTypeExpandIcon = leadTypeLayout.findViewById(R.id.expand_icon);
        leadTypeFlow = leadTypeLayout.findViewById(R.id.tag_float_lv);
        leadTypeFlow.setMaxLine(1);
        ((TextView)leadTypeLayout.findViewById(R.id.type_tv)).setText(getResources().getString(R.string.filter_type_hint));

        scoreLayout = findViewById(R.id.filter_score);
        scoreExpandLayout = scoreLayout.findViewById(R.id.expand_ll);
        scoreExpandIcon = scoreLayout.findViewById(R.id.expand_icon);
        scoreFlow = scoreLayout.findViewById(R.id.tag_float_lv);
        scoreFlow.setMaxLine(1);
        ((TextView)scoreLayout.findViewById(R.id.type_tv)).setText(getResources().getString(R.string.filter_score_hint));


        sourceLayout = findViewById(R.id.filter_source);
        sourceExpandLayout = sourceLayout.findViewById(R.id.expand_ll);
        sourceExpandIcon = sourceLayout.findViewById(R.id.expand_icon);
        sourceFlow = sourceLayout.findViewById(R.id.tag_float_lv);
        sourceFlow.setMaxLine(1);
        ((TextView)sourceLayout.findViewById(R.id.type_tv)).setText(getResources().getString(R.string.filter_source_hint));

        marketReportLayout = findViewById(R.id.filter_market_report);
        marketReportExpandLayout = marketReportLayout.findViewById(R.id.expand_ll);
        marketReportExpandIcon = marketReportLayout.findViewById(R.id.expand_icon);
        marketReportFlow = marketReportLayout.findViewById(R.id.tag_float_lv);
        marketReportFlow.setMaxLine(1);
        ((TextView) marketReportLayout.findViewById(R.id.type_tv)).setText(getResources().getString(R.string.filter_market_report));

        regDateLayout = findViewById(R.id.filter_reg_date);
        regDateExpandLayout = regDateLayout.findViewById(R.id.expand_ll);
        regDateExpandIcon = regDateLayout.findViewById(R.id.expand_icon);
        regDateFlow = regDateLayout.findViewById(R.id.tag_float_lv);
        regDateFlow.setMaxLine(1);
        ((TextView) regDateLayout.findViewById(R.id.type_tv)).setText(getResources().getString(R.string.filter_reg_hint));

        contactInfoLayout = findViewById(R.id.filter_contact_info);
        contactInfoExpandLayout = contactInfoLayout.findViewById(R.id.expand_ll);
        contactInfoExpandIcon = contactInfoLayout.findViewById(R.id.expand_icon);
        contactInfoFlow = contactInfoLayout.findViewById(R.id.tag_float_lv);
        contactInfoFlow.setMaxLine(1);
        ((TextView) contactInfoLayout.findViewById(R.id.type_tv)).setText(getResources().getString(R.string.filter_contact_info));

        priceMinEdit = findViewById(R.id.price_min_et);
        priceMaxEdit = findViewById(R.id.price_max_et);
        touchMinEdit = findViewById(R.id.touch_min_et);
        touchMaxEdit = findViewById(R.id.touch_max_et);

        // dateLayout and lastDivider are kept as fields because fillTagGroup changes the date
        // row's bottom margin and the divider's visibility when the lender list is empty or not.
        dateLayout = findViewById(R.id.date_rl);
        lastDivider = findViewById(R.id.last_divider_iv);
        emailedTab = findViewById(R.id.tv_emailed);
        textedTab = findViewById(R.id.tv_texted);
        calledTab = findViewById(R.id.tv_called);

        // Contact method codes: 2 = emailed, 4 = texted, 1 = called
        emailedTab.setOnClickListener(v->{
            toggleEmailedFilter(v);
        });
        // Each tab's selected state is taken from contactMethods, which onCreate has already
        // restored from the intent's filter.
        emailedTab.setSelected(contactMethods.contains(2));
        textedTab.setOnClickListener(v->{
            toggleTextedFilter(v);
        });
        textedTab.setSelected(contactMethods.contains(4));
        calledTab.setOnClickListener(v->{
            toggleCalledFilter(v);
        });
        calledTab.setSelected(contactMethods.contains(1));

        bottomLayout = findViewById(R.id.bottom_ll);

        resetButton = findViewById(R.id.filter_reset_tv);
        applyButton = findViewById(R.id.filter_Apply_tv);
        // The save dialog is built once and reused; each save tap in the title bar only shows it
        // again.
        CenterInputDialog.Builder builder = new CenterInputDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.filter_save_title));
        builder.setInputHint(getResources().getString(R.string.filter_name_filter));
        builder.setOkButton(
                getResources().getString(R.string.filter_save_btn), new CenterInputDialog.IOnOKCLickListener() {
                    @Override
                    public void onOk(String input) {
                        // A null, empty or whitespace-only name shows a toast and leaves the
                        // dialog open. Otherwise the dialog closes and the trimmed name is used,
                        // so "  Hot leads " is saved as "Hot leads".
                        if (input == null || TextUtils.isEmpty(input.trim())) {
                            Methods.showToast(getResources().getString(R.string.filter_name_blank), false);
                        } else {
                            saveFilterDialog.dismiss();
                            // 2 = save the filter remotely
                            commitFilter(input.trim(), 2);
                        }
                    }
                }, false);
        saveFilterDialog = builder.create();
    }

    /**
     * Copies every criterion of the filter passed to start into the selection state. Only the id
     * is copied onto currentFilter, and only when it is above 0; populateSavedFilterList later
     * swaps that id-only object for the full server entry with the same id. List fields are added
     * only when non-null, and scalar fields are copied as they are.
     */
    private void restoreFromSavedFilter(SavedFilterInfo filter) {
        if (filter != null) {
            // An id of 0 or below means the passed filter is not a saved one, so currentFilter
            // keeps its empty default and no saved chip will be highlighted.
            if (filter.id > 0) {
                currentFilter.id = filter.id;
            }
            if(filter.leadTypes!=null) {
                selectedLeadTypes.addAll(filter.leadTypes);
            }
            if (filter.assignedTo!= null) {
                selectedAgentIds.addAll(filter.assignedTo);
            }
            if (filter.roleAssigneeList != null) {
                for (FilterRoleAssignee item: filter.roleAssigneeList) {
                    // Each role's assignee ids go into their own HashSet, so later chip clicks
                    // change this set and not the list inside the passed filter.
                    teamRoleSelections.put(item.getRoleId(), new HashSet<>(item.getAssigneeIds()));
                }
            }
            if (filter.opportunities != null) {
                selectedOpportunities.addAll(filter.opportunities);
            }
            if (filter.tags != null) {
                selectedTagIds.addAll(filter.tags);
            }
            if (filter.excludeTags != null) {
                excludedTagIds.addAll(filter.excludeTags);
            }
            if (filter.smartPlanIds != null) {
                selectedSmartPlanIds.addAll(filter.smartPlanIds);
            }
            smartPlanSubscription = filter.subscribeSmartPlan;
            if (filter.lenderUserIds != null) {
                selectedLenderIds.addAll(filter.lenderUserIds);
            }

            propertyAlertState = filter.hasListingAlert;
            alertSubscriptionState = filter.subscribeAlert;
            if (filter.leadScores != null) {
                selectedScores.addAll(filter.leadScores);
            }
            if (filter.leadSources != null) {
                selectedSourceIds.addAll(filter.leadSources);
            }
            regDateState = filter.regDateScope;
            // Range and scalar fields are copied without checks; -1 in a range field keeps the
            // matching edit text empty when fillRangeInputs runs.
            minTouchDays = filter.startDay;
            maxTouchDays = filter.endDay;
            minPrice = filter.minPrice;
            maxPrice = filter.maxPrice;
            phoneState = filter.hasPhoneState;
            emailState = filter.hasEmailState;
            bouncedState = filter.hasBouncedEmail;
            marketReportState = filter.hasMarketReport;
            marketReportSubscription = filter.subscribeMarketReport;
            contactMethods = filter.touchTypes;
        }
    }

    /**
     * Called once the drawer is opened. Each list section is first filled from JsonCache, so chips
     * appear without waiting, and then its loader fetches fresh data and fills the section again.
     * Sections gated by settings, permission or restricted-user status are neither filled nor
     * loaded, which keeps them in their layout state. fillRangeInputs runs last to put the
     * restored ranges into the edit texts.
     */
    private void loadFilterData() {
        // Load saved filter
        JsonValue savedFilterCache = JsonCache.getCachedJsonById("leadFilterSavedFilter", String.valueOf(1));
        populateSavedFilterList(savedFilterCache, true);
        loadSavedFilters();
        // Load role assign filter list
        if (ModuleProvider.getInstance().getUserPermissionRepo().hasPermissions(Permission.ACCESS_ALL_TEAM_LEADS)
                && !ModuleProvider.getInstance().getUserRepo().getCurrentUser().isRestrictedUser()) {
            loadTeamsAndLeads();
        }
        // Load opportunities
        if (SettingManager.getInstance().isShowOpportunities()
                && !ModuleProvider.getInstance().getUserRepo().getCurrentUser().isRestrictedUser()) {
            setupOpportunityTags();
        }
        // Load lead TYPE
        setupLeadTypeTags();
        if (SettingManager.getInstance().isShowLeadScore()) {
            setupScoreTags();
        }

        // Load source type list
        JsonValue sourceCache = JsonCache.getCachedJsonById("leadSource", String.valueOf(true) + "_" + String.valueOf(true));
        populateSources(sourceCache);
        loadSources();
        // Load filter tag list
        JsonValue tagCache = JsonCache.getCachedJson("filterTag");
        populateTags(tagCache);
        loadTags();
        //load smart plan list
        JsonValue smartPlanCache = JsonCache.getCachedJson("filterSmartPlan");
        // The instanceof check also rules out null, so the cached smart plan data is used only
        // when it is a JsonObject; populateSmartPlans is told it is cached so an empty cache does
        // not hide the section.
        if (smartPlanCache != null && smartPlanCache instanceof JsonObject) {
            populateSmartPlans((JsonObject) smartPlanCache, true);
        }
        loadSmartPlans();

        // Listing alert chips appear when any one of the buyer, seller or auto alert settings is
        // on and the user is not restricted.
        if ((SettingManager.getInstance().isShowBuyerAlert()
                || SettingManager.getInstance().isShowSellerAlert()
                || SettingManager.getInstance().isShowAutoAlert())
                && !ModuleProvider.getInstance().getUserRepo().getCurrentUser().isRestrictedUser()) {

            setupListingAlertTags();
        }
        // Market report, registration date and contact info chips are built from fixed values or
        // resources and are shown for every user.
        setupMarketReportTags();
        setupRegDateTags();
        setupContactInfoTags();

        // Load Lender List
        if ((
                SettingManager.getInstance().isShowFreeLender()
                        || SettingManager.getInstance().isShowShareCostLender())
                && !ModuleProvider.getInstance().getUserRepo().getCurrentUser().isRestrictedUser()) {
            // Lenders are loaded only when a lender setting is on and the user is not restricted;
            // otherwise the lender cell stays as bindViews left it.
            JsonValue lenderCache = JsonCache.getCachedJson("filterLender");
            populateLenders(lenderCache);
            loadLenders();
        }

        fillRangeInputs();
    }

    /**
     * FlowLayout calls back after drawing with whether it holds any children, and the section's
     * expand row is shown only when it does. cellHeight is passed straight to FlowLayout; callers
     * use the same line count they gave setMaxLine.
     */
    private void bindEmptyVisibility(FlowLayout flowLayout, View layout, int cellHeight) {
        flowLayout.setDrawFinish(new FlowLayout.DrawFinishListener() {
            @Override
            public void onDrawFinish(boolean hasContent) {
                layout.setVisibility(hasContent ? View.VISIBLE : View.GONE);
            }
        }, cellHeight);
    }

    /**
     * Toggles the expand icon's selected state and swaps the FlowLayout's max height between
     * TAG_ROW_HEIGHT (icon unselected) and 0 (icon selected). requestLayout is needed because
     * changing the max height alone does not re-measure the view.
     */
    private void bindExpandToggle(LinearLayout expandLayout, ImageView expandIcon, FlowLayout flowLayout) {
        expandLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (expandIcon.isSelected()) {
                    expandIcon.setSelected(false);
                    flowLayout.setMaxHeight(TAG_ROW_HEIGHT);
                } else {
                    expandIcon.setSelected(true);
                    flowLayout.setMaxHeight(0);
                }
                flowLayout.requestLayout();
            }
        });
    }

    /**
     * Watches one edit text and turns its contents into the matching range field after each
     * change, then updates the saved filter chip and the save button. The type decides both the
     * target field and the analytics label.
     */
    private void bindNumberInput(EditText editText, int type) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Only the two price fields get thousands separators while typing; day counts stay
                // plain digits, so only the price parsing below strips commas.
                if(type==TYPE_PRICE_MIN|| type==TYPE_PRICE_MAX){
                    NumFormatUtil.formatThousandsOnChange(editText, charSequence, i, i1, i2);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                switch (type) {
                    case TYPE_PRICE_MIN:
                        // An empty field gives -1; otherwise commas are removed before parsing, so
                        // "1,250,000" becomes 1250000. The analytics event fires on every change,
                        // including text set by fillRangeInputs.
                        minPrice = TextUtils.isEmpty(editText.getText().toString()) ? -1 : Long.parseLong(editText.getText().toString().replace(",",""));
                        GaProvider.trackEventWithLabel("People_Filter", "Price Filter", "Input Less Than Price");
                        break;
                    case TYPE_PRICE_MAX:
                        maxPrice = TextUtils.isEmpty(editText.getText().toString()) ? -1 : Long.parseLong(editText.getText().toString().replace(",",""));
                        GaProvider.trackEventWithLabel("People_Filter", "Price Filter", "Input More Than Price");
                        break;
                    case TYPE_TOUCH_MIN:
                        // Day counts are parsed with Integer.parseInt, with no comma stripping,
                        // and an empty field again gives -1.
                        minTouchDays = TextUtils.isEmpty(editText.getText().toString()) ? -1 : Integer.parseInt(editText.getText().toString());
                        GaProvider.trackEventWithLabel("People_Filter", "Last Touch Filter", "Input Min Days Ago");
                        break;
                    case TYPE_TOUCH_MAX:
                        maxTouchDays = TextUtils.isEmpty(editText.getText().toString()) ? -1 : Integer.parseInt(editText.getText().toString());
                        GaProvider.trackEventWithLabel("People_Filter", "Last Touch Filter", "Input Max Days Ago");
                        break;
                }
                // When the edit moves a bound away from the value the highlighted saved filter
                // set, that chip is cleared and currentFilter becomes empty, so a later save or
                // apply does not carry the saved filter's id.
                if (hasChangedRange(type)) {
                    updateSavedFilterSelection(currentFilter.id, false);
                    currentFilter = new SavedFilterInfo();
                }
                notifyFilterChanged();
            }
        });
    }

    /**
     * Returns true only when the highlighted saved filter sets this bound (0 or more) and the new
     * value differs. For a saved minPrice of 200000, typing 150000 returns true; for a saved
     * minPrice of -1, any typed value returns false and the chip stays selected. Types other than
     * the four range codes return false.
     */
    private boolean hasChangedRange(int type) {
        switch (type) {
            case TYPE_PRICE_MIN:
                return currentFilter != null && currentFilter.minPrice >= 0 && minPrice != currentFilter.minPrice;
            case TYPE_PRICE_MAX:
                return currentFilter != null && currentFilter.maxPrice >= 0 && maxPrice != currentFilter.maxPrice;
            case TYPE_TOUCH_MIN:
                return currentFilter != null && currentFilter.startDay >= 0 && minTouchDays != currentFilter.startDay;
            case TYPE_TOUCH_MAX:
                return currentFilter != null && currentFilter.endDay >= 0 && maxTouchDays != currentFilter.endDay;
        }
        return false;
    }

    /**
     * runOnUiThread runs the update at once on the main thread and posts it otherwise, so any
     * state-changing path can call this.
     */
    private void notifyFilterChanged() {
        runOnUiThread(() -> {
            updateSaveButtonState();
        });
    }

    private void setupListeners() {
        // The listener fires after every layout pass of the drawer. It compares the display height
        // with the drawer's bottom edge against 100 dp in pixels; with density 2.0 the threshold
        // is 200 px, so a display height of 1920 and a drawer bottom of 1100 give a gap of 820 and
        // the bottom buttons are hidden.
        drawerLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Point point = new Point();
                getWindowManager().getDefaultDisplay().getSize(point);
                DisplayMetrics dm = drawerLayout.getResources().getDisplayMetrics();
                // Hide the bottom buttons while the soft keyboard covers the screen
                if ((point.y - drawerLayout.getBottom()) > (dm.density * 100)) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bottomLayout.setVisibility(View.GONE);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bottomLayout.setVisibility(View.VISIBLE);
                        }
                    });

                }
            }
        });

        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // The title bar fades in and out with the drawer: slideOffset runs from 0 when
                // closed to 1 when fully open.
                titleBar.setAlpha(slideOffset);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                drawerOpened = true;
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Closing the drawer by any path, whether the back key, the title back button, a
                // swipe or apply, finishes the activity with the same animation pair used to open
                // it.
                finish();
                overridePendingTransition(R.anim.filter_enter_anim, R.anim.filter_exit_anim);
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
        // The saved filter area has its own toggle because its collapsed height is
        // SAVED_FILTER_HEIGHT instead of the TAG_ROW_HEIGHT that bindExpandToggle uses.
        savedFilterExpandLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (savedFilterExpandIcon.isSelected()) {
                    savedFilterExpandIcon.setSelected(false);
                    savedFilterFlow.setMaxHeight(SAVED_FILTER_HEIGHT);
                } else {
                    savedFilterExpandIcon.setSelected(true);
                    savedFilterFlow.setMaxHeight(0);
                }
                savedFilterFlow.requestLayout();
            }
        });

        bindExpandToggle(assignToExpandLayout, assignToExpandIcon, assignToFlow);
        bindExpandToggle(opportunityExpandLayout, opportunityExpandIcon, opportunityFlow);
        bindExpandToggle(leadTypeExpandLayout, leadTypeExpandIcon, leadTypeFlow);
        bindExpandToggle(scoreExpandLayout, scoreExpandIcon, scoreFlow);
        bindExpandToggle(sourceExpandLayout, sourceExpandIcon, sourceFlow);
        bindExpandToggle(tagsExpandLayout, tagsExpandIcon, tagsFlow);
        bindExpandToggle(excludeTagsExpandLayout, excludeTagsExpandIcon, excludeTagsFlow);
        bindExpandToggle(smartPlanExpandLayout, smartPlanExpandIcon, smartPlanFlow);
        bindExpandToggle(listingAlertExpandLayout, listingAlertExpandIcon, listingAlertFlow);
        bindExpandToggle(marketReportExpandLayout, marketReportExpandIcon, marketReportFlow);
        bindExpandToggle(regDateExpandLayout, regDateExpandIcon, regDateFlow);
        bindExpandToggle(contactInfoExpandLayout, contactInfoExpandIcon, contactInfoFlow);
        bindExpandToggle(lenderExpandLayout, lenderExpandIcon, lenderFlow);

        // The count passed here matches each FlowLayout's setMaxLine: 3 for saved filters and 1
        // for every other section.
        bindEmptyVisibility(savedFilterFlow, savedFilterExpandLayout, 3);
        bindEmptyVisibility(assignToFlow, assignToExpandLayout, 1);
        bindEmptyVisibility(opportunityFlow, opportunityExpandLayout, 1);
        bindEmptyVisibility(leadTypeFlow, leadTypeExpandLayout, 1);
        bindEmptyVisibility(scoreFlow, scoreExpandLayout, 1);
        bindEmptyVisibility(sourceFlow, sourceExpandLayout, 1);
        bindEmptyVisibility(tagsFlow, tagsExpandLayout, 1);
        bindEmptyVisibility(excludeTagsFlow, excludeTagsExpandLayout, 1);
        bindEmptyVisibility(smartPlanFlow, smartPlanExpandLayout, 1);
        bindEmptyVisibility(listingAlertFlow, listingAlertExpandLayout, 1);
        bindEmptyVisibility(marketReportFlow, marketReportExpandLayout, 1);
        bindEmptyVisibility(contactInfoFlow, contactInfoExpandLayout, 1);
        bindEmptyVisibility(regDateFlow, regDateExpandLayout, 1);
        bindEmptyVisibility(lenderFlow, lenderExpandLayout, 1);

        // Each edit text gets its own watcher, so typing in one field only updates that field's
        // bound.
        bindNumberInput(priceMinEdit, TYPE_PRICE_MIN);
        bindNumberInput(priceMaxEdit, TYPE_PRICE_MAX);
        bindNumberInput(touchMinEdit, TYPE_TOUCH_MIN);
        bindNumberInput(touchMaxEdit, TYPE_TOUCH_MAX);

        resetButton.setOnClickListener(this);
        applyButton.setOnClickListener(this);
    }


    /**
     * Writes the four range fields into their edit texts on the main thread, showing a value of 0
     * or more as digits and leaving the field empty for -1. setText fires the watchers added in
     * bindNumberInput, which parse the text again, send their analytics event and refresh the save
     * button.
     */
    private void fillRangeInputs() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Focus moves to the drawer so no edit text keeps focus while the values are
                // rewritten.
                drawerLayout.setFocusable(true);
                drawerLayout.requestFocus();
                if (minPrice >= 0) {
                    priceMinEdit.setText(String.valueOf(minPrice));
                } else {
                    priceMinEdit.setText(null);
                }
                if (maxPrice >= 0) {
                    priceMaxEdit.setText(String.valueOf(maxPrice));
                } else {
                    priceMaxEdit.setText(null);
                }
                if (minTouchDays >= 0) {
                    touchMinEdit.setText(String.valueOf(minTouchDays));
                } else {
                    touchMinEdit.setText(null);
                }
                if (maxTouchDays >= 0) {
                    touchMaxEdit.setText(String.valueOf(maxTouchDays));
                } else {
                    touchMaxEdit.setText(null);
                }
            }
        });

    }

    /**
     * Only closes the drawer; finishing happens in the drawer-closed listener. Before the drawer
     * has opened, the click does nothing.
     */
    private void onBackClicked(View view) {
        if (drawerOpened) {
            drawerLayout.closeDrawers();
        }
    }

    /**
     * Receives the zipped team member and assigned role lists. The role-assign request flag is
     * cleared and the loading view hidden on every emission, but cells are rebuilt only when both
     * lists are non-empty; otherwise the existing cells stay.
     */
    private void onTeamAndLeadsLoaded(List teamIds, List leadIds) {
        if ((pendingRequestFlags & REQUEST_ROLE_ASSIGN_LIST) == REQUEST_ROLE_ASSIGN_LIST) {
            pendingRequestFlags ^= REQUEST_ROLE_ASSIGN_LIST;
        }
        hideLoading();
        if (!teamIds.isEmpty() && !leadIds.isEmpty()) {
            populateRoleAssignees(teamIds, leadIds);
        }
    }

    /**
     * Flips the tab and adds or removes its code in contactMethods. Turning a method on leaves the
     * saved filter chip alone; turning one off clears it only when the saved filter's touchTypes
     * included that code.
     */
    private void toggleEmailedFilter(View v) {
        emailedTab.setSelected(!emailedTab.isSelected());
        if(emailedTab.isSelected()){
            contactMethods.add(2);
        }else {
            contactMethods.remove(2);
        }
        if (!emailedTab.isSelected()) {
            if (currentFilter != null && currentFilter.touchTypes.contains(2)) {
                updateSavedFilterSelection(currentFilter.id, false);
                currentFilter = new SavedFilterInfo();
            }
        }
        notifyFilterChanged();
    }

    private void toggleTextedFilter(View v) {
        textedTab.setSelected(!textedTab.isSelected());
        if(textedTab.isSelected()){
            contactMethods.add(4);
        }else {
            contactMethods.remove(4);
        }
        if (!textedTab.isSelected()) {
            if (currentFilter != null && currentFilter.touchTypes.contains(4)) {
                updateSavedFilterSelection(currentFilter.id, false);
                currentFilter = new SavedFilterInfo();
            }
        }
        notifyFilterChanged();
    }

    private void toggleCalledFilter(View v) {
        calledTab.setSelected(!calledTab.isSelected());
        if(calledTab.isSelected()){
            contactMethods.add(1);
        }else {
            contactMethods.remove(1);
        }
        if (!calledTab.isSelected()) {
            if (currentFilter != null && currentFilter.touchTypes.contains(1)) {
                updateSavedFilterSelection(currentFilter.id, false);
                currentFilter = new SavedFilterInfo();
            }
        }
        notifyFilterChanged();
    }

    /**
     * Enables save when a saved filter is highlighted (id above 0) or any criterion is set.
     * Without a saved filter or criterion, users lacking ACCESS_ALL_TEAM_LEADS get a disabled
     * button, and users with it get an enabled button only when teamRoleSelections has at least
     * one role key.
     */
    private void updateSaveButtonState() {
        if (currentFilter.id > 0 || hasOpportunityFilter()
                || hasLeadTypeFilter()
                || hasScoreFilter()
                || hasSourceFilter()
                || hasTagFilter()
                || hasExcludedTags()
                || hasSmartPlanFilter()
                || propertyAlertState > 0
                || alertSubscriptionState != 0
                || regDateState > 0
                || phoneState != 0
                || emailState != 0
                || bouncedState != 0
                || marketReportState != 0
                || marketReportSubscription != 0
                || hasPriceOrTouchFilter()
                || contactMethods.size()>0
                || hasLenderFilter()) {
            saveFilterButton.setEnabled(true);
        } else if (!ModuleProvider.getInstance().getUserPermissionRepo().hasPermissions(Permission.ACCESS_ALL_TEAM_LEADS)) {
            saveFilterButton.setEnabled(false);
        } else {
            saveFilterButton.setEnabled(teamRoleSelections != null && !teamRoleSelections.isEmpty());
        }
    }

    private boolean hasExcludedTags() {
        return excludedTagIds != null && excludedTagIds.size() > 0;
    }

    private boolean hasLenderFilter() {
        return selectedLenderIds != null && selectedLenderIds.size() > 0;
    }

    private boolean hasOpportunityFilter() {
        return selectedOpportunities != null && selectedOpportunities.size() > 0;
    }

    /**
     * A range counts as set when any one of the four bounds is 0 or more, so a lone max price of 0
     * already enables saving.
     */
    private boolean hasPriceOrTouchFilter() {
        return minPrice >= 0 || maxPrice >= 0 || minTouchDays >= 0 || maxTouchDays >= 0;
    }

    private boolean hasScoreFilter() {
        return selectedScores != null && selectedScores.size() > 0;
    }

    /**
     * The smart plan section counts as set by either a chosen plan id or a non-zero
     * subscribe/unsubscribe choice.
     */
    private boolean hasSmartPlanFilter() {
        return (selectedSmartPlanIds != null && selectedSmartPlanIds.size() > 0)
                || smartPlanSubscription != 0;
    }

    private boolean hasSourceFilter() {
        return selectedSourceIds != null && selectedSourceIds.size() > 0;
    }

    private boolean hasTagFilter() {
        return selectedTagIds != null && selectedTagIds.size() > 0;
    }

    private boolean hasLeadTypeFilter() {
        return selectedLeadTypes != null && selectedLeadTypes.size() > 0;
    }

    /**
     * Loads source types through LeadSourceUtil and turns each into a label whose tag is the
     * source's leadSource value. Failure only clears the flag and hides loading, so the cached
     * labels from loadFilterData stay. This method writes nothing to JsonCache itself.
     */
    private void loadSources() {
        if (!isLoading()) {
            pendingRequestFlags ^= REQUEST_SOURCE_TYPE_LIST;
            showLoadingView();
        }
        LeadSourceUtil.requestSourceTypes(true, true, new LeadSourceUtil.SourceTypeListListener() {
            @Override
            public void onFailed() {
                if ((pendingRequestFlags & REQUEST_SOURCE_TYPE_LIST) == REQUEST_SOURCE_TYPE_LIST) {
                    pendingRequestFlags ^= REQUEST_SOURCE_TYPE_LIST;
                }
                hideLoading();
            }

            @Override
            public void onLoaded(ArrayList<LeadSourceType> sourceTypes) {
                if ((pendingRequestFlags & REQUEST_SOURCE_TYPE_LIST) == REQUEST_SOURCE_TYPE_LIST) {
                    pendingRequestFlags ^= REQUEST_SOURCE_TYPE_LIST;
                }
                hideLoading();
                List<LabelFactory.LabelData> labelData = new ArrayList<>();
                for (LeadSourceType sourceType : sourceTypes) {
                    labelData.add(new LabelFactory.LabelData(sourceType.name, sourceType.leadSource, 0));
                }
                // The section starts expanded when a source is already selected so the selected
                // chips are visible; otherwise it is capped at one row.
                if (selectedSourceIds.size() > 0) {
                    sourceFlow.setMaxHeight(0);
                    sourceExpandIcon.setSelected(true);
                } else {
                    sourceFlow.setMaxHeight(TAG_ROW_HEIGHT);
                }
                populateTagGroup(labelData, TYPE_SOURCE, sourceLayout, sourceFlow);
            }
        });
    }

    /**
     * Requests smart plan settings; on a result that Methods.noError accepts, the "data" object is
     * cached under "filterSmartPlan" and drawn with isCache false, so an empty server list hides
     * the section.
     */
    private void loadSmartPlans() {
        if (!isLoading()) {
            pendingRequestFlags ^= REQUEST_SMART_PLAN_LIST;
            showLoadingView();
        }
        ServiceProvider.listSmartPlanSettings(new INetResponse() {
            @Override
            public void handleResult(INetRequest req, JsonValue result) {
                if ((pendingRequestFlags & REQUEST_SMART_PLAN_LIST) == REQUEST_SMART_PLAN_LIST) {
                    pendingRequestFlags ^= REQUEST_SMART_PLAN_LIST;
                }
                hideLoading();
                if (Methods.noError(result)) {
                    JsonObject data = ((JsonObject) result).getJsonObject("data");
                    if (data != null) {
                        JsonCache.saveJson("filterSmartPlan", data);
                        populateSmartPlans(data, false);
                    }
                }
            }
        });
    }

    /**
     * The response wrapper is built before the flag is set, but the request starts only after. A
     * successful result is cached whole under "filterTag" and redraws both the include and exclude
     * tag sections; an error leaves the cached chips.
     */
    private void loadTags() {
        INetResponseWrapper netResponseWrapper = new INetResponseWrapper() {
            @Override
            public void onSuccess(INetRequest req, JsonObject result) {
                if ((pendingRequestFlags & REQUEST_TAG_LIST) == REQUEST_TAG_LIST) {
                    pendingRequestFlags ^= REQUEST_TAG_LIST;
                }
                hideLoading();
                JsonCache.saveJson("filterTag", result);
                populateTags(result);
            }

            @Override
            public void onError(INetRequest req, JsonValue error) {
                if ((pendingRequestFlags & REQUEST_TAG_LIST) == REQUEST_TAG_LIST) {
                    pendingRequestFlags ^= REQUEST_TAG_LIST;
                }
                hideLoading();
            }
        };
        if (!isLoading()) {
            pendingRequestFlags ^= REQUEST_TAG_LIST;
            showLoadingView();
        }
        ServiceProvider.getUserTags(netResponseWrapper);
    }

    /**
     * Only a JsonObject result accepted by Methods.noError is cached and drawn; any other result
     * leaves the lender section as the cache filled it.
     */
    private void loadLenders() {
        if (!isLoading()) {
            pendingRequestFlags ^= REQUEST_LENDER_LIST;
            showLoadingView();
        }
        ServiceProvider.listLenders(new INetResponse() {
            @Override
            public void handleResult(INetRequest req, JsonValue result) {
                if ((pendingRequestFlags & REQUEST_LENDER_LIST) == REQUEST_LENDER_LIST) {
                    pendingRequestFlags ^= REQUEST_LENDER_LIST;
                }
                hideLoading();
                if (result != null && result instanceof JsonObject) {
                    if (Methods.noError((JsonObject) result)) {
                        JsonCache.saveJson("filterLender", result);
                        populateLenders(result);
                    }
                }
            }
        }, true);
    }

    /**
     * Joins the team member and assigned role streams and draws role cells when both emit, while
     * two separate fetch calls run on the io scheduler with their results not used here. All three
     * subscriptions go into disposables so onDestroy stops them.
     */
    private void loadTeamsAndLeads() {
        if (!isLoading()) {
            pendingRequestFlags ^= REQUEST_ROLE_ASSIGN_LIST;
            showLoadingView();
        }
        // Observable.zip pairs the n-th emission of each stream, so a new pair reaches
        // onTeamAndLeadsLoaded only after both streams have emitted again. Work runs on io and
        // results are observed on the main thread; an APIException is shown as a toast with its
        // message.
        disposables.add(Observable.zip(
                teamRepo.observeTeamMembers(),
                leadRepo.observeAssignedRoles(),
                ComposeData2::new)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ComposeConsumer2<>(this::onTeamAndLeadsLoaded), new APIErrorConsumer() {
                    @Override
                    protected void handleError(APIException e) {
                        Methods.showToast(e.getMsg(), true);
                    }
                })
        );
        disposables.add(teamRepo.fetchTeamMembers()
                .subscribeOn(Schedulers.io())
                .subscribe());
        disposables.add(leadRepo.getAssignedRoles()
                .subscribeOn(Schedulers.io())
                .subscribe());
    }

    /**
     * Fetches the saved filter list and, on success, caches it under the same id loadFilterData
     * reads, then redraws the chips. On error only the flag and loading view are handled, leaving
     * the cached chips.
     */
    private void loadSavedFilters() {
        INetResponseWrapper netResponseWrapper = new INetResponseWrapper() {
            @Override
            public void onSuccess(INetRequest req, JsonObject result) {
                if ((pendingRequestFlags & REQUEST_FILTER_LIST) == REQUEST_FILTER_LIST) {
                    pendingRequestFlags ^= REQUEST_FILTER_LIST;
                }
                hideLoading();
                JsonCache.saveJsonById("leadFilterSavedFilter", String.valueOf(1), result);
                populateSavedFilterList(result, false);
            }

            @Override
            public void onError(INetRequest req, JsonValue error) {
                if ((pendingRequestFlags & REQUEST_FILTER_LIST) == REQUEST_FILTER_LIST) {
                    pendingRequestFlags ^= REQUEST_FILTER_LIST;
                }
                hideLoading();
            }
        };
        if (!isLoading()) {
            pendingRequestFlags ^= REQUEST_FILTER_LIST;
            showLoadingView();
        }
        ServiceProvider.listLeadFilters(1, netResponseWrapper);
    }

    /**
     * Rebuilds savedFilters from the "data" array, skipping entries that are not JSON objects. A
     * missing array or an empty list still clears savedFilters and leaves the label list empty for
     * populateSavedFilters.
     */
    private void populateSavedFilterList(JsonValue result, boolean isCache) {
        this.savedFilters.clear();
        List<LabelFactory.LabelData> labelData = new ArrayList<>();
        boolean isSelected = false;
        if (result != null && result instanceof JsonObject) {
            JsonArray arr = ((JsonObject) result).getJsonArray("data");
            if (arr != null && arr.size() > 0) {
                for (int i = 0; i < arr.size(); i++) {
                    JsonValue item = arr.get(i);
                    if (item != null && item instanceof JsonObject) {
                        SavedFilterInfo savedFilterInfo = new SavedFilterInfo((JsonObject) item);
                        // For a restricted user the saved filter with id 4 is skipped, so it gets
                        // neither an entry in savedFilters nor a chip.
                        if (ModuleProvider.getInstance().getUserRepo().getCurrentUser().isRestrictedUser()
                                && savedFilterInfo.id == 4) {
                            continue;
                        }
                        this.savedFilters.add(savedFilterInfo);
                        // Matching by id swaps the id-only currentFilter from
                        // restoreFromSavedFilter for the full server entry, so later deselect
                        // checks and commitFilter see its lists and metadata.
                        if (currentFilter.id == savedFilterInfo.id) {
                            currentFilter = savedFilterInfo;
                            isSelected = true;
                        }
                        labelData.add(new LabelFactory.LabelData(savedFilterInfo.name, savedFilterInfo.id, savedFilterInfo.filterType));
                    }
                }
            }
        }
        // The area is expanded when the highlighted filter is in the list; the max height is set
        // directly while the icon change is posted through runOnUiThread.
        if (isSelected) {
            savedFilterFlow.setMaxHeight(0);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    savedFilterExpandIcon.setSelected(true);
                }
            });
        } else {
            savedFilterFlow.setMaxHeight(SAVED_FILTER_HEIGHT);
        }
        populateSavedFilters(labelData, isCache);

    }

    /**
     * Merges two arrays from the settings data, "stateList" first and then "smartPlanList", into
     * one label list. Each entry's "key" becomes the label tag (0 if missing) and "value" the text
     * ("" if missing); entries that are not JSON objects are skipped.
     */
    private void populateSmartPlans(JsonObject data, boolean isCache) {
        List<LabelFactory.LabelData> labelData = new ArrayList<>();
        if (data != null) {
            if (data.containsKey("stateList")) {
                JsonArray stateList = data.getJsonArray("stateList");
                if (stateList != null) {
                    for (int i = 0; i < stateList.size(); i++) {
                        if (stateList.get(i) != null && stateList.get(i) instanceof JsonObject) {
                            JsonObject state = (JsonObject) stateList.get(i);
                            long id = state.getNum("key", 0);
                            String value = state.containsKey("value") ? state.getString("value") : "";
                            LabelFactory.LabelData item = new LabelFactory.LabelData(value, id, 0);
                            labelData.add(item);
                        }
                    }
                }
            }
            if (data.containsKey("smartPlanList")) {
                JsonArray planList = data.getJsonArray("smartPlanList");
                if (planList != null) {
                    for (int i = 0; i < planList.size(); i++) {
                        if (planList.get(i) != null && planList.get(i) instanceof JsonObject) {
                            JsonObject smartPlan = (JsonObject) planList.get(i);
                            long id = smartPlan.getNum("key", 0);
                            String value = smartPlan.containsKey("value") ? smartPlan.getString("value") : "";
                            LabelFactory.LabelData item = new LabelFactory.LabelData(value, id, 0);
                            labelData.add(item);
                        }
                    }
                }
            }
        }
        // An empty list from the network hides the whole section. Otherwise the subscribe and
        // unsubscribe chips are added, with the display string itself as each tag, which is how
        // onTagClick and refreshSelectionStates tell them apart from numeric plan ids.
        if (labelData.size() == 0 && !isCache) {
            smartPlanLayout.setVisibility(View.GONE);
        } else {
            LabelFactory.LabelData subscribeItem = new LabelFactory.LabelData(getString(R.string.filter_subscribe_smart_plan),
                    getString(R.string.filter_subscribe_smart_plan), 0);
            LabelFactory.LabelData unsubscribeItem = new LabelFactory.LabelData(getString(R.string.filter_unsubscribe_smart_plan),
                    getString(R.string.filter_unsubscribe_smart_plan), 0);
            // The two subscription chips go at positions 3 and 4, right after the first three
            // labels.
            labelData.add(3, subscribeItem);
            labelData.add(4, unsubscribeItem);
        }
        // Expanded when a plan id is already selected; a subscription choice alone does not expand
        // the section.
        if (selectedSmartPlanIds.size() > 0) {
            smartPlanFlow.setMaxHeight(0);
            smartPlanExpandIcon.setSelected(true);
        } else {
            smartPlanFlow.setMaxHeight(TAG_ROW_HEIGHT);
        }
        populateTagGroup(labelData, PeopleFilterActivity.TYPE_SMART_PLAN, smartPlanLayout, smartPlanFlow);


    }

    /**
     * Reads "data.activeList" and labels each lender by first and last name joined with a space,
     * tagged with "lenderUserId" (0 if missing). The JsonObject result is also written to the
     * "filterLender" cache. A null or unusable result yields an empty list, which fillTagGroup
     * turns into a hidden section.
     */
    private void populateLenders(JsonValue result) {
        List<LabelFactory.LabelData> labelData = new ArrayList<>();
        if (result != null && result instanceof JsonObject) {
            JsonObject jsonObject = (JsonObject) result;
            JsonCache.saveJson("filterLender", result);
            JsonObject data = jsonObject.getJsonObject("data");
            if (data != null) {
                JsonArray activeList = data.getJsonArray("activeList");
                if (activeList != null && activeList.size() > 0) {
                    for (int i = 0; i < activeList.size(); i++) {
                        JsonValue item = activeList.get(i);
                        if (item != null && item instanceof JsonObject) {
                            JsonObject lender = (JsonObject) item;
                            long id = lender.getNum("lenderUserId", 0);
                            String name = lender.getString("firstName") + " " + lender.getString("lastName");
                            labelData.add(new LabelFactory.LabelData(name, id, 0));
                        }
                    }
                }
            }

        }
        if (selectedLenderIds.size() > 0) {
            lenderFlow.setMaxHeight(0);
            lenderExpandIcon.setSelected(true);
        } else {
            lenderFlow.setMaxHeight(TAG_ROW_HEIGHT);
        }
        populateTagGroup(labelData, TYPE_LENDER, lenderLayout, lenderFlow);


    }

    /**
     * Asks LabelFactory to build saved filter chips; the ready callback hands them to
     * showSavedFilters. The click listener selects or clears a saved filter and the delete
     * listener removes one on the server.
     */
    private void populateSavedFilters(List<LabelFactory.LabelData> labelData, boolean isCache) {
        new LabelFactory(this).loadSavedTags(labelData, new LabelFactory.IFactFinishListener() {
            @Override
            public void onTagsReady(List<LinearLayout> tagList) {
            }

            @Override
            public void onSavedTagsReady(List<RelativeLayout> savedTages) {
                showSavedFilters(savedTages);
            }
        }, new LabelFactory.ISavedClickListener() {
            @Override
            public void onSavedTagClick(Object obj, boolean isSelected) {
                // Selecting a chip clears the one other chip that was selected; the loop stops at
                // the first selected chip whose tag differs, since only one can be selected at a
                // time.
                if (isSelected) {
                    for (int i = 0; i < savedFilterFlow.getChildCount(); i++) {
                        RelativeLayout relativeLayout = (RelativeLayout) savedFilterFlow.getChildAt(i);
                        if (relativeLayout != null && relativeLayout.getTag() != null) {
                            if (!relativeLayout.getTag().equals(obj)) {
                                TextView textView = relativeLayout.findViewById(R.id.tag_tv);
                                if (textView.isSelected()) {
                                    textView.setSelected(false);
                                    textView.setTag(false);
                                    LabelFactory.updateSavedTagState(PeopleFilterActivity.this, relativeLayout, textView.isSelected());
                                    break;
                                }

                            }
                        }
                    }
                    // The chip's tag is the filter id; its string form is parsed as a long to find
                    // the SavedFilterInfo, which becomes currentFilter.
                    for (SavedFilterInfo info : savedFilters) {
                        if (Long.parseLong(obj.toString()) == info.id) {
                            currentFilter = info;
                            // Analytics is sent only for these four preset filter names; other
                            // saved filters are applied without an event.
                            if ("Today's New Lead".equals(info.name) || "Not Contacted".equals(info.name) ||
                                    "Need to Touch".equals(info.name) || "Private Lead".equals(info.name)) {
                                GaProvider.trackEventWithLabel("People_Filter", "Saved Filters", info.name);
                            }
                            break;
                        }
                    }
                    // Applying a selected saved filter replaces the whole selection state with
                    // that filter's values and redraws every section.
                    applyFilter(currentFilter, true);
                } else {
                    // Clearing the chip removes only the saved filter's own values from the
                    // selection, so criteria the user added on top of it remain.
                    applyFilter(currentFilter, false);
                    currentFilter = new SavedFilterInfo();
                }
                notifyFilterChanged();
            }
        }, new LabelFactory.IDeleteListener() {
            @Override
            public void onDeleteClick(Object obj, RelativeLayout relativeLayout) {
                // The delete tag is cast to long, so it must be a Long; the first saved filter
                // with that id is deleted and its chip view passed along for removal.
                for (SavedFilterInfo info : savedFilters) {
                    if (info.id == (long) obj) {
                        deleteSavedFilter(info, relativeLayout);
                        break;
                    }
                }
            }
        });
    }

    /**
     * Rebuilds one filter cell per assigned role, each listing every team member as a chip. The
     * chip tag pairs the role id with the member user id so a click can find the right set in
     * teamRoleSelections. Identical lists to the last draw return early and keep the existing
     * cells and their expand state.
     */
    private void populateRoleAssignees(List<TeamMemberInfo> members, List<AssignedRole> roles) {
        if (roles.equals(assignedRoles) && members.equals(teamMembers)) return;
        assignedRoles = roles;
        teamMembers = members;
        roleAssignLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        for (final AssignedRole role: roles) {
            List<LabelFactory.LabelData> labelData = new ArrayList<>();
            for (final TeamMemberInfo member: members) {
                labelData.add(new LabelFactory.LabelData(member.getFullName(),
                        new TeamMemberAssigneeRoleLabelTag(role.id, member.getMemberUserId()), 0));
            }
            RelativeLayout assigneeLayout = (RelativeLayout) inflater.inflate(R.layout.filter_cell_layout, roleAssignLayout, false);
            LinearLayout expandLayout =  assigneeLayout.findViewById(R.id.expand_ll);
            ImageView expandIcon =  assigneeLayout.findViewById(R.id.expand_icon);
            ((TextView)assigneeLayout.findViewById(R.id.type_tv)).setText(role.roleName);
            FlowLayout flowLayout =  assigneeLayout.findViewById(R.id.tag_float_lv);
            flowLayout.setMaxLine(1);
            // role.id is converted to a long so the lookup uses the same Long key type that
            // teamRoleSelections stores; an Integer key would never match.
            long filterHashKey = Integer.valueOf(role.id).longValue();
            // A role cell starts expanded when it already has selected members, otherwise it is
            // capped at one row.
            if (teamRoleSelections.containsKey(filterHashKey) && !teamRoleSelections.get(filterHashKey).isEmpty()) {
                flowLayout.setMaxHeight(0);
                expandIcon.setSelected(true);
            } else {
                flowLayout.setMaxHeight(TAG_ROW_HEIGHT);
            }
            // The cell is added first and then gets its own expand toggle, empty-visibility
            // callback and chips, because it is inflated here and not bound in setupListeners.
            roleAssignLayout.addView(assigneeLayout);
            bindExpandToggle(expandLayout, expandIcon, flowLayout);
            bindEmptyVisibility(flowLayout, expandLayout, 1);
            populateTagGroup(labelData, TYPE_ROLE_ASSIGN, assigneeLayout, flowLayout);
        }
    }

    /**
     * Builds one label list from "data.tags" (id and "tagName") and uses it for both the include
     * and exclude sections. Each populateTagGroup call has its own callbacks, so the two sections
     * are filled and clicked independently. A null or unusable result still calls populateTagGroup
     * with an empty list, which hides both sections.
     */
    private void populateTags(JsonValue result) {
        List<LabelFactory.LabelData> labelData = new ArrayList<>();
        if (result != null && result instanceof JsonObject) {
            JsonObject data = ((JsonObject) result).getJsonObject("data");
            if (data != null) {
                JsonArray arr = data.getJsonArray("tags");
                if (arr != null && arr.size() > 0) {
                    for (int i = 0; i < arr.size(); i++) {
                        JsonValue item = arr.get(i);
                        if (item != null && item instanceof JsonObject) {
                            JsonObject tag = (JsonObject) item;
                            long id = tag.getNum("id", 0);
                            String name = tag.containsKey("tagName") ? tag.getString("tagName") : "";
                            labelData.add(new LabelFactory.LabelData(name, id, 0));
                        }
                    }
                }
            }
        }
        if (selectedTagIds.size() > 0) {
            tagsFlow.setMaxHeight(0);
            tagsExpandIcon.setSelected(true);
        } else {
            tagsFlow.setMaxHeight(TAG_ROW_HEIGHT);
        }
        if (excludedTagIds.size() > 0) {
            excludeTagsFlow.setMaxHeight(0);
            excludeTagsExpandIcon.setSelected(true);
        } else {
            excludeTagsFlow.setMaxHeight(TAG_ROW_HEIGHT);
        }
        populateTagGroup(labelData, TYPE_TAGS, tagsLayout, tagsFlow);
        populateTagGroup(labelData, TYPE_EXCLUDE_TAGS, excludeTagsLayout, excludeTagsFlow);
    }

    /**
     * Unlike populateTags, a result that is not a JsonObject, or has no "data" array, returns
     * without touching the source section, so it keeps its layout state until loadSources answers.
     */
    private void populateSources(JsonValue result) {
        if (result != null && result instanceof JsonObject) {
            JsonArray arr = ((JsonObject) result).getJsonArray("data");
            if (arr == null) return;
            List<LabelFactory.LabelData> labelData = new ArrayList<>();
            for (int i = 0; i < arr.size(); i++) {
                JsonValue item = arr.get(i);
                if (item != null && item instanceof JsonObject) {
                    LeadSourceType sourceType = new LeadSourceType((JsonObject) item);
                    labelData.add(new LabelFactory.LabelData(sourceType.name, sourceType.leadSource, 0));
                }
            }
            if (selectedSourceIds.size() > 0) {
                sourceFlow.setMaxHeight(0);
                sourceExpandIcon.setSelected(true);
            } else {
                sourceFlow.setMaxHeight(TAG_ROW_HEIGHT);
            }
            populateTagGroup(labelData, TYPE_SOURCE, sourceLayout, sourceFlow);
        }
    }

    /**
     * Lead type chips come from LeadTypeEnum, with each enum's id as the Integer tag that
     * selectedLeadTypes holds.
     */
    private void setupLeadTypeTags() {
        if (selectedLeadTypes.size() > 0) {
            leadTypeFlow.setMaxHeight(0);
            leadTypeExpandIcon.setSelected(true);
        } else {
            leadTypeFlow.setMaxHeight(TAG_ROW_HEIGHT);
        }
        List<LabelFactory.LabelData> labelData = new ArrayList<>();
        for (LeadTypeEnum leadType : LeadTypeEnum.values()) {
            labelData.add(new LabelFactory.LabelData(leadType.getDes(), leadType.getId(), 0));
        }
        populateTagGroup(labelData, TYPE_LEAD_TYPE, leadTypeLayout, leadTypeFlow);
    }

    /**
     * Listing alert chips come from AlertEnum, tagged with each enum's value; onTagClick treats
     * the with/without values as one pair and all other values as subscription tags.
     */
    private void setupListingAlertTags() {
        if (propertyAlertState > 0) {
            listingAlertFlow.setMaxHeight(0);
            listingAlertExpandIcon.setSelected(true);
        } else {
            listingAlertFlow.setMaxHeight(TAG_ROW_HEIGHT);
        }
        List<LabelFactory.LabelData> labelData = new ArrayList<>();
        for (AlertEnum alertEnum : AlertEnum.values()) {
            labelData.add(new LabelFactory.LabelData(alertEnum.name, alertEnum.value, 0));
        }
        populateTagGroup(labelData, TYPE_LISTING_ALERT, listingAlertLayout, listingAlertFlow);
    }

    /**
     * Four fixed chips in two exclusive pairs: tags 1 and -1 set marketReportState, and tags 10
     * and -10 are divided by 10 into marketReportSubscription. The section starts expanded when
     * marketReportState is set; a subscription alone does not expand it.
     */
    private void setupMarketReportTags() {
        if (marketReportState != 0) {
            marketReportFlow.setMaxHeight(0);
            marketReportExpandIcon.setSelected(true);
        } else {
            marketReportFlow.setMaxHeight(TAG_ROW_HEIGHT);
        }
        List<LabelFactory.LabelData> labelData = new ArrayList<>();
        labelData.add(new LabelFactory.LabelData(getResources().getString(R.string.filter_with_market_report),
                1, 0));
        labelData.add(new LabelFactory.LabelData(getResources().getString(R.string.filter_without_market_report),
                -1, 0));
        labelData.add(new LabelFactory.LabelData(getResources().getString(R.string.filter_subscribe_market_report),
                10, 0));
        labelData.add(new LabelFactory.LabelData(getResources().getString(R.string.filter_unsubscribe_market_report),
                -10, 0));
        populateTagGroup(labelData, TYPE_MARKET_REPORT, marketReportLayout, marketReportFlow);
    }

    /**
     * Labels come from a string array and each index is turned into its tag by
     * RegDateEnum.toRegDateCode, so the array order must match the codes that method returns.
     */
    private void setupRegDateTags() {
        if (RegDateEnum.isRegDate(regDateState)) {
            regDateFlow.setMaxHeight(0);
            regDateExpandIcon.setSelected(true);
        } else {
            regDateFlow.setMaxHeight(TAG_ROW_HEIGHT);
        }
        String[] labelTexts = getResources().getStringArray(R.array.filter_reg_date);
        List<LabelFactory.LabelData> labelDatas = new ArrayList<>();
        for (int i = 0; i < labelTexts.length; i++) {
            int rawValue = RegDateEnum.toRegDateCode(i);
            labelDatas.add(new LabelFactory.LabelData(labelTexts[i], rawValue, 0));
        }
        populateTagGroup(labelDatas, TYPE_REG_DATE, regDateLayout, regDateFlow);
    }

    /**
     * Opportunity chips are tagged with OpportunityEnum values; this section is only built when
     * the opportunity setting is on for an unrestricted user.
     */
    private void setupOpportunityTags() {
        if (selectedOpportunities.size() > 0) {
            opportunityFlow.setMaxHeight(0);
            opportunityExpandIcon.setSelected(true);
        } else {
            opportunityFlow.setMaxHeight(TAG_ROW_HEIGHT);
        }
        List<LabelFactory.LabelData> labelData = new ArrayList<>();
        for (OpportunityEnum opportunityEnum : OpportunityEnum.values()) {
            labelData.add(new LabelFactory.LabelData(opportunityEnum.name, opportunityEnum.value, 0));
        }
        populateTagGroup(labelData, TYPE_OPPORTUNITIES, opportunityLayout, opportunityFlow);
    }

    /**
     * Score chips use LeadScoreAnalysisEnum's type as the Integer tag and its name as the text.
     */
    private void setupScoreTags() {
        if (selectedScores.size() > 0) {
            scoreFlow.setMaxHeight(0);
            scoreExpandIcon.setSelected(true);
        } else {
            scoreFlow.setMaxHeight(TAG_ROW_HEIGHT);
        }
        List<LabelFactory.LabelData> labelData = new ArrayList<>();
        for (LeadScoreAnalysisEnum scoreEnum : LeadScoreAnalysisEnum.values()) {
            labelData.add(new LabelFactory.LabelData(scoreEnum.getName(), scoreEnum.getType(), 0));
        }
        populateTagGroup(labelData, TYPE_SCORE, scoreLayout, scoreFlow);
    }

    /**
     * Contact info chips carry wrapper objects as tags, so onTagClick and the fill code branch on
     * the tag's class: phone and email each have a with (1) and without (-1) chip, and the bounced
     * chip is on its own.
     */
    private void setupContactInfoTags() {
        if (phoneState != 0 || emailState != 0 || bouncedState != 0) {
            contactInfoFlow.setMaxHeight(0);
            contactInfoExpandIcon.setSelected(true);
        } else {
            contactInfoFlow.setMaxHeight(TAG_ROW_HEIGHT);
        }
        List<LabelFactory.LabelData> labelData = new ArrayList<>();
        labelData.add(new LabelFactory.LabelData(getResources().getString(R.string.filter_with_phone_num),
                new FilterPhoneState(1), 0));
        labelData.add(new LabelFactory.LabelData(getResources().getString(R.string.filter_without_phone_num),
                new FilterPhoneState(-1), 0));
        labelData.add(new LabelFactory.LabelData("Bounced Email",
                new FilterBouncedState(1), 0));
        labelData.add(new LabelFactory.LabelData(getResources().getString(R.string.filter_with_email),
                new FilterEmailState(1), 0));
        labelData.add(new LabelFactory.LabelData(getResources().getString(R.string.filter_without_email),
                new FilterEmailState(-1), 0));
        populateTagGroup(labelData, TYPE_CONTACT_METHOD, contactInfoLayout, contactInfoFlow);

    }

    /**
     * Builds the chips for one section with LabelFactory. The ready callback moves to the main
     * thread and fills the section through fillTagGroup. The click callback updates the selection
     * field that matches type, clears the saved filter chip when a value of the saved filter is
     * removed or contradicted, and then refreshes the save button.
     */
    private void populateTagGroup(List<LabelFactory.LabelData> labelData, int type, RelativeLayout outerLayout, FlowLayout flowLayout) {
        new LabelFactory(this)
                .loadTags(labelData, new LabelFactory.IFactFinishListener() {
                    @Override
                    public void onTagsReady(List<LinearLayout> tagList) {
                        runOnUiThread(() -> fillTagGroup(tagList, type, outerLayout, flowLayout));
                    }

                    @Override
                    public void onSavedTagsReady(List<RelativeLayout> savedTages) {

                    }
                }, new LabelFactory.ICommonClickListener() {
                    @Override
                    public void onTagClick(Object id, boolean isSelected) {
                        switch (type) {
                            case TYPE_ASSIGNED_TO:
                                // Each section checks the tag's boxed type before casting, so a
                                // tag of an unexpected type changes nothing except the save button
                                // refresh at the end.
                                if (id instanceof Long) {
                                    if (isSelected) {
                                        selectedAgentIds.add((long) id);
                                        GaProvider.trackEventWithLabel("People_Filter", "Agent Filter", "Click Agent");
                                    } else {
                                        selectedAgentIds.remove(id);
                                        if (currentFilter != null && currentFilter.assignedTo != null && currentFilter.assignedTo.contains(id)) {
                                            updateSavedFilterSelection(currentFilter.id, false);
                                            currentFilter = new SavedFilterInfo();
                                        }
                                    }
                                }
                                break;
                            case TYPE_REG_DATE:
                                if (id instanceof Integer) {
                                    if (isSelected) {
                                        regDateState = (int)id;
                                        // The saved filter is dropped when it used a different
                                        // preset date code, or when it used no preset code but had
                                        // a custom start or end registration time.
                                        if ((currentFilter != null && RegDateEnum.isRegDate(currentFilter.regDateScope) && currentFilter.regDateScope != (int) id)
                                                || (currentFilter != null && !RegDateEnum.isRegDate(currentFilter.regDateScope)
                                                && (currentFilter.regStartTime > 0 || currentFilter.regEndTime > 0))) {
                                            updateSavedFilterSelection(currentFilter.id, false);
                                            currentFilter = new SavedFilterInfo();
                                        }
                                        // Registration date is single-choice: every other selected
                                        // chip with an Integer tag is cleared and recoloured.
                                        for (int index = 0; index < regDateFlow.getChildCount(); index++) {
                                            LinearLayout item = (LinearLayout) regDateFlow.getChildAt(index);
                                            if (item == null || item.getTag() == null || !(item.getTag() instanceof Integer))
                                                continue;
                                            if ((int) item.getTag() != (int) id && item.isSelected()) {
                                                item.setSelected(false);
                                                LabelFactory.updateTagColor(PeopleFilterActivity.this, item);
                                            }
                                        }
                                        GaProvider.trackEventWithLabel("People_Filter", "Reg Date Filter", "Click " + RegDateEnum.getRegDateLabel(regDateState));
                                    } else {
                                        // Deselecting sets regDateState to 0 and drops the saved
                                        // filter only when its preset code is the one being
                                        // cleared.
                                        regDateState = 0;
                                        if (currentFilter != null && RegDateEnum.isRegDate(currentFilter.regDateScope) && currentFilter.regDateScope == (int) id) {
                                            updateSavedFilterSelection(currentFilter.id, false);
                                            currentFilter = new SavedFilterInfo();
                                        }
                                    }
                                }
                                break;
                            case TYPE_OPPORTUNITIES:
                                if (id instanceof Integer) {
                                    // Selecting only adds and tracks; only the three listed
                                    // opportunity values send a labelled event.
                                    int opportunityKey = (int) id;
                                    if (isSelected) {
                                        selectedOpportunities.add(opportunityKey);
                                        if (opportunityKey == OpportunityEnum.HIGH_INTEREST.value) {
                                            GaProvider.trackEventWithLabel("People_Filter", "Opportunities Filter", "Click High Interest");
                                        } else if (opportunityKey == OpportunityEnum.BACK_TO_SITE.value) {
                                            GaProvider.trackEventWithLabel("People_Filter", "Opportunities Filter", "Click Back to Site");
                                        } else if (opportunityKey == OpportunityEnum.SELL.value) {
                                            GaProvider.trackEventWithLabel("People_Filter", "Opportunities Filter", "Click Sell");
                                        }
                                    } else {
                                        selectedOpportunities.remove(opportunityKey);
                                        if (currentFilter != null && currentFilter.opportunities != null && currentFilter.opportunities.contains(opportunityKey)) {
                                            updateSavedFilterSelection(currentFilter.id, false);
                                            currentFilter = new SavedFilterInfo();
                                        }
                                    }
                                }
                                break;
                            case TYPE_LEAD_TYPE:
                                if (id instanceof Integer) {
                                    // Selecting only adds and tracks; deselecting drops the saved
                                    // filter when its leadTypes contained that type.
                                    int leadType = (int) id;
                                    if (isSelected) {
                                        selectedLeadTypes.add(leadType);
                                        if (leadType == LeadTypeEnum.BUYER.getId()) {
                                            GaProvider.trackEventWithLabel("People_Filter", "Lead Type Filter", "Click Buyer");
                                        } else if (leadType == LeadTypeEnum.SELLER.getId()) {
                                            GaProvider.trackEventWithLabel("People_Filter", "Lead Type Filter", "Click Seller");
                                        } else if (leadType == LeadTypeEnum.BUYER_AND_SELLER.getId()) {
                                            GaProvider.trackEventWithLabel("People_Filter", "Lead Type Filter", "Click Buyer&Seller");
                                        } else if (leadType == LeadTypeEnum.RENTER.getId()) {
                                            GaProvider.trackEventWithLabel("People_Filter", "Lead Type Filter", "Click Renter");
                                        } else if (leadType == LeadTypeEnum.OTHER.getId()) {
                                            GaProvider.trackEventWithLabel("People_Filter", "Lead Type Filter", "Click Other");
                                        }
                                    } else {
                                        selectedLeadTypes.remove(leadType);
                                        if (currentFilter != null && currentFilter.leadTypes != null && currentFilter.leadTypes.contains(leadType)) {
                                            updateSavedFilterSelection(currentFilter.id, false);
                                            currentFilter = new SavedFilterInfo();
                                        }
                                    }
                                }
                                break;
                            case TYPE_SCORE:
                                if (id instanceof Integer) {
                                    if (isSelected) {
                                        selectedScores.add((Integer) id);
                                        // The analytics label is the score enum's name; an unknown
                                        // type sends no event but stays selected.
                                        LeadScoreAnalysisEnum score = LeadScoreAnalysisEnum.getByType((Integer) id);
                                        if (score != null) {
                                            GaProvider.trackEventWithLabel("People_Filter", "Score Filter", "Click " + score.getName());
                                        }
                                    } else {
                                        selectedScores.remove(id);
                                        if (currentFilter != null && currentFilter.leadScores != null && currentFilter.leadScores.contains(id)) {
                                            updateSavedFilterSelection(currentFilter.id, false);
                                            currentFilter = new SavedFilterInfo();
                                        }
                                    }
                                }
                                break;
                            case TYPE_SOURCE:
                                if (id instanceof Long) {
                                    if (isSelected) {
                                        selectedSourceIds.add((long) id);
                                        GaProvider.trackEventWithLabel("People_Filter", "Source Filter", "Click Source");
                                    } else {
                                        selectedSourceIds.remove(id);
                                        if (currentFilter != null && currentFilter.leadSources != null && currentFilter.leadSources.contains(id)) {
                                            updateSavedFilterSelection(currentFilter.id, false);
                                            currentFilter = new SavedFilterInfo();
                                        }
                                    }
                                }
                                break;
                            case TYPE_TAGS:
                                if (id instanceof Long) {
                                    if (isSelected) {
                                        selectedTagIds.add((long) id);
                                        GaProvider.trackEventWithLabel("People_Filter", "Tags Filter", "Click Tags");
                                    } else {
                                        selectedTagIds.remove(id);
                                        if (currentFilter != null && currentFilter.tags != null && currentFilter.tags.contains(id)) {
                                            updateSavedFilterSelection(currentFilter.id, false);
                                            currentFilter = new SavedFilterInfo();
                                        }
                                    }
                                }
                                break;
                            case TYPE_SMART_PLAN:
                                // Smart plan tags are either the subscribe or unsubscribe text or
                                // a numeric plan id, so the tag is compared as a string first and
                                // only parsed as a long when it is not one of the two texts.
                                if (id != null) {
                                    String value = String.valueOf(id);
                                    String unsubscribeText = getString(R.string.filter_unsubscribe_smart_plan);
                                    String subscribeText = getString(R.string.filter_subscribe_smart_plan);
                                    if (isSelected) {
                                        // A subscription chip sets smartPlanSubscription to 1 or
                                        // -1 and leaves any selected plan ids alone.
                                        if (value.equals(subscribeText) || value.equals(unsubscribeText)) {
                                            smartPlanSubscription = value.equals(subscribeText) ? 1 : -1;
                                            // Subscribe and unsubscribe exclude each other
                                            for (int index = 0; index < smartPlanFlow.getChildCount(); index++) {
                                                LinearLayout item = (LinearLayout) smartPlanFlow.getChildAt(index);
                                                if (item.isSelected() && !item.getTag().equals(value)
                                                        && (item.getTag().equals(subscribeText) || item.getTag().equals(unsubscribeText))) {
                                                    item.setSelected(false);
                                                    LabelFactory.updateTagColor(PeopleFilterActivity.this, item);
                                                }
                                            }
                                        } else {
                                            // Plan ids are tracked for three default plans; any
                                            // other id is added without an event.
                                            long planId = Long.parseLong(value);
                                            selectedSmartPlanIds.add(planId);
                                            if (planId == DefaultSmartPlanEnum.ACTIVE_SMART_PLAN.type) {
                                                GaProvider.trackEventWithLabel("People_Filter", "Smart Plan Filter", "Click Smart Plan Active");
                                            } else if (planId == DefaultSmartPlanEnum.INACTIVE_SMART_PLAN.type) {
                                                GaProvider.trackEventWithLabel("People_Filter", "Smart Plan Filter", "Click Smart Plan Inactive");
                                            } else if (planId == DefaultSmartPlanEnum.WITHOUT_SMART_PLAN.type) {
                                                GaProvider.trackEventWithLabel("People_Filter", "Smart Plan Filter", "Click Without Smart Plan");
                                            }
                                        }
                                    } else if (!value.equals(subscribeText) && !value.equals(unsubscribeText)) {
                                        selectedSmartPlanIds.remove(Long.parseLong(value));
                                        if (currentFilter != null && currentFilter.smartPlanIds != null
                                                && currentFilter.smartPlanIds.contains(Long.parseLong(value))) {
                                            updateSavedFilterSelection(currentFilter.id, false);
                                            currentFilter = new SavedFilterInfo();
                                        }
                                    } else {
                                        // Deselecting a subscription chip resets
                                        // smartPlanSubscription to 0 and drops the saved filter
                                        // only when it had that same subscription.
                                        smartPlanSubscription = 0;
                                        int subscription = value.equals(subscribeText) ? 1 : -1;
                                        if (currentFilter != null && currentFilter.subscribeSmartPlan != 0
                                                && currentFilter.subscribeSmartPlan == subscription) {
                                            updateSavedFilterSelection(currentFilter.id, false);
                                            currentFilter = new SavedFilterInfo();
                                        }
                                    }
                                }
                                break;
                            case TYPE_EXCLUDE_TAGS:
                                if (id instanceof Long) {
                                    if (isSelected) {
                                        excludedTagIds.add((long) id);
                                        GaProvider.trackEventWithLabel("People_Filter", "Exclude Tags Filter", "Click Tags");
                                    } else {
                                        excludedTagIds.remove(id);
                                        if (currentFilter != null && currentFilter.excludeTags != null && currentFilter.excludeTags.contains(id)) {
                                            updateSavedFilterSelection(currentFilter.id, false);
                                            currentFilter = new SavedFilterInfo();
                                        }
                                    }
                                }
                                break;
                            case TYPE_LENDER:
                                if (id instanceof Long) {
                                    if (isSelected) {
                                        selectedLenderIds.add((long) id);
                                        // Lender ids -1 and -2 get their own analytics labels;
                                        // other lender ids are added without an event.
                                        if (Long.valueOf(-1l).equals(id)) {
                                            GaProvider.trackEventWithLabel("People_Filter", "Lender Filter ", "Click Not Assigned");
                                        } else if (Long.valueOf(-2l).equals(id)) {
                                            GaProvider.trackEventWithLabel("People_Filter", "Lender Filter ", "Click Opt-out");
                                        }
                                    } else {
                                        selectedLenderIds.remove(id);
                                        if (currentFilter != null && currentFilter.lenderUserIds != null && currentFilter.lenderUserIds.contains(id)) {
                                            updateSavedFilterSelection(currentFilter.id, false);
                                            currentFilter = new SavedFilterInfo();
                                        }
                                    }
                                }
                                break;
                            case TYPE_LISTING_ALERT:
                                if (id instanceof Integer) {
                                    if (isSelected) {
                                        // Alert chips other than the with/without pair are
                                        // subscription chips, and integer division by 10 gives
                                        // their state: a tag of -10 gives -1.
                                        if ((int) id != AlertEnum.WITH_ALERT.value && (int) id != AlertEnum.WITHOUT_ALERT.value) {
                                            alertSubscriptionState = (int) id / 10;
                                            if (currentFilter != null && currentFilter.subscribeAlert != 0 && currentFilter.subscribeAlert != alertSubscriptionState) {
                                                updateSavedFilterSelection(currentFilter.id, false);
                                                currentFilter = new SavedFilterInfo();
                                            }
                                            // Clears any other selected subscription chip but
                                            // leaves the with/without chip alone, so one choice
                                            // from each pair can be selected together.
                                            for (int index = 0; index < listingAlertFlow.getChildCount(); index++) {
                                                LinearLayout item = (LinearLayout) listingAlertFlow.getChildAt(index);
                                                if ((int) item.getTag() != (int) id && item.isSelected()
                                                        && (int) item.getTag() != AlertEnum.WITHOUT_ALERT.value
                                                        && (int) item.getTag() != AlertEnum.WITH_ALERT.value) {
                                                    item.setSelected(false);
                                                    LabelFactory.updateTagColor(PeopleFilterActivity.this, item);
                                                }
                                            }
                                        } else {
                                            // With/without chips set propertyAlertState directly;
                                            // a value of 1 or 2 sends its own analytics label.
                                            propertyAlertState = (int) id;
                                            if (currentFilter != null && currentFilter.hasListingAlert != 0 && currentFilter.hasListingAlert != (int) id) {
                                                updateSavedFilterSelection(currentFilter.id, false);
                                                currentFilter = new SavedFilterInfo();
                                            }
                                            if (propertyAlertState == 1) {
                                                GaProvider.trackEventWithLabel("People_Filter", "Property Alert Filter", "Click With Property Alert");
                                            } else if (propertyAlertState == 2) {
                                                GaProvider.trackEventWithLabel("People_Filter", "Property Alert Filter", "Click Without Property Alert");
                                            }
                                            // Mirrors the subscription case: clears the other
                                            // with/without chip and keeps any selected
                                            // subscription chip.
                                            for (int index = 0; index < listingAlertFlow.getChildCount(); index++) {
                                                LinearLayout item = (LinearLayout) listingAlertFlow.getChildAt(index);
                                                int tag = (int) item.getTag();
                                                if (tag != (int) id && item.isSelected()
                                                        && tag != AlertEnum.SUBSCRIBE_ALERT.value
                                                        && tag != AlertEnum.UNSUBSCRIBE_ALERT.value) {
                                                    item.setSelected(false);
                                                    LabelFactory.updateTagColor(PeopleFilterActivity.this, item);
                                                }
                                            }
                                        }
                                    } else {
                                        // Deselecting resets the matching state to 0 and drops the
                                        // saved filter only when it held exactly that value.
                                        if ((int) id != AlertEnum.WITH_ALERT.value && (int) id != AlertEnum.WITHOUT_ALERT.value) {
                                            alertSubscriptionState = 0;
                                            if (currentFilter != null && currentFilter.subscribeAlert != 0 && currentFilter.subscribeAlert == (int) id / 10) {
                                                updateSavedFilterSelection(currentFilter.id, false);
                                                currentFilter = new SavedFilterInfo();
                                            }
                                        } else {
                                            propertyAlertState = 0;
                                            if (currentFilter != null && currentFilter.hasListingAlert != 0 && currentFilter.hasListingAlert == (int) id) {
                                                updateSavedFilterSelection(currentFilter.id, false);
                                                currentFilter = new SavedFilterInfo();
                                            }
                                        }
                                    }
                                }
                                break;
                            case TYPE_MARKET_REPORT:
                                if (id instanceof Integer) {
                                    if (isSelected) {
                                        // For the subscription pair: tapping tag 10 sets
                                        // marketReportSubscription to 1, and if tag -10 was
                                        // selected it is cleared, while a selected 1 or -1 chip
                                        // stays.
                                        if ((int) id != 1 && (int) id != -1) {
                                            marketReportSubscription = (int) id / 10;
                                            if (currentFilter != null && currentFilter.subscribeMarketReport != 0 && currentFilter.subscribeMarketReport != marketReportSubscription) {
                                                updateSavedFilterSelection(currentFilter.id, false);
                                                currentFilter = new SavedFilterInfo();
                                            }
                                            for (int index = 0; index < marketReportFlow.getChildCount(); index++) {
                                                LinearLayout item = (LinearLayout) marketReportFlow.getChildAt(index);
                                                if (item.isSelected() && (int) item.getTag() != (int) id
                                                        && (int) item.getTag() != 1
                                                        && (int) item.getTag() != -1) {
                                                    item.setSelected(false);
                                                    LabelFactory.updateTagColor(PeopleFilterActivity.this, item);
                                                }
                                            }
                                        } else {
                                            // For the with/without pair: tapping -1 sets
                                            // marketReportState to -1 and clears a selected 1
                                            // chip, leaving any 10 or -10 chip as it is.
                                            marketReportState = (int) id;
                                            if (currentFilter != null && currentFilter.hasMarketReport != 0 && currentFilter.hasMarketReport != marketReportState) {
                                                updateSavedFilterSelection(currentFilter.id, false);
                                                currentFilter = new SavedFilterInfo();
                                            }
                                            if (1 == marketReportState) {
                                                GaProvider.trackEventWithLabel("People_Filter", "Market Report", "Click With Market Report");
                                            } else if (-1 == marketReportState) {
                                                GaProvider.trackEventWithLabel("People_Filter", "Market Report", "Click Without Market Report");
                                            }
                                            for (int index = 0; index < marketReportFlow.getChildCount(); index++) {
                                                LinearLayout item = (LinearLayout) marketReportFlow.getChildAt(index);
                                                if (item.isSelected() && (int) item.getTag() != (int) id
                                                        && (int) item.getTag() != 10
                                                        && (int) item.getTag() != -10) {
                                                    item.setSelected(false);
                                                    LabelFactory.updateTagColor(PeopleFilterActivity.this, item);
                                                }
                                            }
                                        }
                                    } else {
                                        // Deselecting a chip resets its own state field to 0 and
                                        // clears the saved filter when that filter held the same
                                        // value.
                                        if ((int) id != 1 && (int) id != -1) {
                                            marketReportSubscription = 0;
                                            if (currentFilter != null && currentFilter.subscribeMarketReport != 0 && currentFilter.subscribeMarketReport == (int) id / 10) {
                                                updateSavedFilterSelection(currentFilter.id, false);
                                                currentFilter = new SavedFilterInfo();
                                            }
                                        } else {
                                            marketReportState = 0;
                                            if (currentFilter != null && currentFilter.hasMarketReport == (int) id) {
                                                updateSavedFilterSelection(currentFilter.id, false);
                                                currentFilter = new SavedFilterInfo();
                                            }
                                        }
                                    }
                                }
                                break;
                            case TYPE_CONTACT_METHOD:
                                // Phone chips form their own pair: selecting one stores its state,
                                // drops a saved filter with the opposite phone state and clears
                                // the other selected phone chip; email chips are not touched.
                                if (id instanceof FilterPhoneState) {
                                    if (isSelected) {
                                        phoneState = ((FilterPhoneState) id).getState();
                                        if (currentFilter != null && currentFilter.hasPhoneState != 0 &&
                                                currentFilter.hasPhoneState != phoneState) {
                                            updateSavedFilterSelection(currentFilter.id, false);
                                            currentFilter = new SavedFilterInfo();
                                        }
                                        for (int index = 0; index < contactInfoFlow.getChildCount(); index++) {
                                            LinearLayout item = (LinearLayout) contactInfoFlow.getChildAt(index);
                                            if (item.isSelected() && item.getTag() != null
                                                    && item.getTag() instanceof FilterPhoneState
                                                    && (((FilterPhoneState) item.getTag()).getState() != phoneState)) {
                                                item.setSelected(false);
                                                LabelFactory.updateTagColor(PeopleFilterActivity.this, item);
                                            }
                                        }
                                        // The analytics label is built from the chosen phone
                                        // state; for any other state the label ends with an empty
                                        // method name.
                                        String method = "";
                                        if (phoneState == 1) {
                                            method = "With Phone Number";
                                        } else if (phoneState == -1) {
                                            method = "Without Phone Number";
                                        }
                                        GaProvider.trackEventWithLabel("People_Filter", "Contact Info Filter", "Click " + method);
                                    } else {
                                        phoneState = 0;
                                        if (currentFilter != null && currentFilter.hasPhoneState == ((FilterPhoneState) id).getState()) {
                                            updateSavedFilterSelection(currentFilter.id, false);
                                            currentFilter = new SavedFilterInfo();
                                        }
                                    }
                                } else if (id instanceof FilterEmailState) {
                                    // Email chips follow the same rules as the phone pair,
                                    // clearing only the other email chip.
                                    if (isSelected) {
                                        emailState = ((FilterEmailState) id).getState();
                                        if (currentFilter != null && currentFilter.hasEmailState != 0
                                                && currentFilter.hasEmailState != emailState) {
                                            updateSavedFilterSelection(currentFilter.id, false);
                                            currentFilter = new SavedFilterInfo();
                                        }
                                        for (int index = 0; index < contactInfoFlow.getChildCount(); index++) {
                                            LinearLayout item = (LinearLayout) contactInfoFlow.getChildAt(index);
                                            if (item.isSelected() && item.getTag() != null
                                                    && item.getTag() instanceof FilterEmailState
                                                    && (((FilterEmailState) item.getTag()).getState() != emailState)) {
                                                item.setSelected(false);
                                                LabelFactory.updateTagColor(PeopleFilterActivity.this, item);
                                            }
                                        }
                                        String method = "";
                                        if (emailState == 1) {
                                            method = "With Email Address";
                                        } else if (emailState == -1) {
                                            method = "Without Email Address";
                                        }
                                        GaProvider.trackEventWithLabel("People_Filter", "Contact Info Filter", "Click " + method);

                                    } else {
                                        emailState = 0;
                                        if (currentFilter != null && currentFilter.hasEmailState == ((FilterEmailState) id).getState()) {
                                            updateSavedFilterSelection(currentFilter.id, false);
                                            currentFilter = new SavedFilterInfo();
                                        }
                                    }
                                } else if (id instanceof FilterBouncedState) {
                                    // The bounced chip is independent of the phone and email
                                    // pairs. Selecting it drops a saved filter that had no bounced
                                    // criterion; deselecting it drops one that had.
                                    if (isSelected) {
                                        bouncedState = 1;
                                        if (currentFilter != null && currentFilter.hasBouncedEmail == 0) {
                                            updateSavedFilterSelection(currentFilter.id, false);
                                            currentFilter = new SavedFilterInfo();
                                        }
                                    } else {
                                        bouncedState = 0;
                                        if (currentFilter != null && currentFilter.hasBouncedEmail == 1) {
                                            updateSavedFilterSelection(currentFilter.id, false);
                                            currentFilter = new SavedFilterInfo();
                                        }
                                    }
                                }
                                break;
                            case TYPE_ROLE_ASSIGN:
                                // Role chips are cast without a type check. The role's set is
                                // created on first click so the add or remove below always has a
                                // set to work on.
                                TeamMemberAssigneeRoleLabelTag idTag = (TeamMemberAssigneeRoleLabelTag) id;
                                if (!teamRoleSelections.containsKey(idTag.getRoleId())) {
                                    teamRoleSelections.put(idTag.getRoleId(), new HashSet<Long>());
                                }
                                if (isSelected) {
                                    teamRoleSelections.get(idTag.getRoleId()).add(idTag.getMemberId());
                                    GaProvider.trackEventWithLabel("People_Filter", "Team-Role Filter", "Click Team Role");
                                } else {
                                    teamRoleSelections.get(idTag.getRoleId()).remove(idTag.getMemberId());
                                    if (currentFilter != null && currentFilter.roleAssigneeList != null) {
                                        // Removing any member from a role drops the saved filter
                                        // when that filter has any entry for the role, even if the
                                        // removed member was not part of it.
                                        for (FilterRoleAssignee item : currentFilter.roleAssigneeList) {
                                            if (item.getRoleId() == idTag.getRoleId()) {
                                                updateSavedFilterSelection(currentFilter.id, false);
                                                currentFilter = new SavedFilterInfo();
                                                break;
                                            }
                                        }
                                    }
                                }
                                break;
                        }
                        // Runs after every click, including ones whose tag did not match, so the
                        // save button always reflects the current state.
                        notifyFilterChanged();
                    }
                });
    }

    /**
     * With isSelected true, resets all selection and then copies every criterion of the filter in,
     * making it the current filter. With false, it subtracts the filter's values from the current
     * selection and leaves currentFilter empty. Both paths end by redrawing every section and the
     * range inputs.
     */
    final void applyFilter(SavedFilterInfo filter, boolean isSelected) {
        if (isSelected) {
            resetSelections();
            // Agent and role selections are only taken from the saved filter when the user has
            // ACCESS_ALL_TEAM_LEADS; without it those criteria are dropped when the filter is
            // applied.
            if (ModuleProvider.getInstance().getUserPermissionRepo().hasPermissions(Permission.ACCESS_ALL_TEAM_LEADS)) {
                if (filter.assignedTo != null) {
                    selectedAgentIds.addAll(filter.assignedTo);
                }
            }
            if (ModuleProvider.getInstance().getUserPermissionRepo().hasPermissions(Permission.ACCESS_ALL_TEAM_LEADS)) {
                if (filter.roleAssigneeList != null) {
                    for (FilterRoleAssignee item : filter.roleAssigneeList) {
                        teamRoleSelections.put(item.getRoleId(), new HashSet<>(item.getAssigneeIds()));
                    }
                }
            }
            if (filter.opportunities != null) {
                selectedOpportunities.addAll(filter.opportunities);
            }
            if (filter.leadTypes != null) {
                selectedLeadTypes.addAll(filter.leadTypes);
            }
            if (filter.leadScores != null) {
                selectedScores.addAll(filter.leadScores);
            }
            if (filter.leadSources != null) {
                selectedSourceIds.addAll(filter.leadSources);
            }
            if (filter.tags != null) {
                selectedTagIds.addAll(filter.tags);
            }
            if (filter.excludeTags != null) {
                excludedTagIds.addAll(filter.excludeTags);
            }
            if (filter.smartPlanIds != null) {
                selectedSmartPlanIds.addAll(filter.smartPlanIds);
            }
            smartPlanSubscription = filter.subscribeSmartPlan;
            if (filter.lenderUserIds != null) {
                selectedLenderIds.addAll(filter.lenderUserIds);
            }
            propertyAlertState = filter.hasListingAlert;
            alertSubscriptionState = filter.subscribeAlert;
            minPrice = filter.minPrice;
            maxPrice = filter.maxPrice;
            minTouchDays = filter.startDay;
            maxTouchDays = filter.endDay;
            regDateState = filter.regDateScope;
            marketReportState = filter.hasMarketReport;
            marketReportSubscription = filter.subscribeMarketReport;
            phoneState = filter.hasPhoneState;
            emailState = filter.hasEmailState;
            bouncedState = filter.hasBouncedEmail;
            currentFilter = filter;
            // A copy, so toggling a contact tab or clearing the set leaves filter.touchTypes as
            // saved.
            contactMethods = new HashSet<>(filter.touchTypes);
        } else {
            // Removal loops stop early once the target set is empty. For selected lead types {3,
            // 5} and a filter with leadTypes [3], the result is {5}.
            if (filter.assignedTo != null) {
                for (int i = 0; i < filter.assignedTo.size() && selectedAgentIds.size() > 0; i++) {
                    selectedAgentIds.remove(filter.assignedTo.get(i));
                }
            }
            if (filter.roleAssigneeList != null) {
                for (int i = 0; i < filter.roleAssigneeList.size() && teamRoleSelections.size() > 0; i++) {
                    teamRoleSelections.remove(Long.valueOf(filter.roleAssigneeList.get(i).getRoleId()));
                }
            }
            if (filter.opportunities != null) {
                for (int i = 0; i < filter.opportunities.size() && selectedOpportunities.size() > 0; i++) {
                    selectedOpportunities.remove(filter.opportunities.get(i));
                }
            }
            if (filter.leadTypes != null) {
                for (int i = 0; i < filter.leadTypes.size() && selectedLeadTypes.size() > 0; i++) {
                    selectedLeadTypes.remove(filter.leadTypes.get(i));
                }
            }
            if (filter.leadScores != null) {
                for (int i = 0; i < filter.leadScores.size() && selectedScores.size() > 0; i++) {
                    selectedScores.remove(filter.leadScores.get(i));
                }
            }
            if (filter.leadSources != null) {
                for (int i = 0; i < filter.leadSources.size() && selectedSourceIds.size() > 0; i++) {
                    selectedSourceIds.remove(filter.leadSources.get(i));
                }
            }
            if (filter.tags != null) {
                for (int i = 0; i < filter.tags.size() && selectedTagIds.size() > 0; i++) {
                    selectedTagIds.remove(filter.tags.get(i));
                }
            }
            if (filter.excludeTags != null) {
                for (int i = 0; i < filter.excludeTags.size() && excludedTagIds.size() > 0; i++) {
                    excludedTagIds.remove(filter.excludeTags.get(i));
                }
            }
            if (filter.smartPlanIds != null) {
                for (int i = 0; i < filter.smartPlanIds.size() && selectedSmartPlanIds.size() > 0; i++) {
                    selectedSmartPlanIds.remove(filter.smartPlanIds.get(i));
                }
            }
            // Subscription fields are reset to 0 whatever their value, while the other scalar
            // fields are reset only when they still equal the filter's value.
            smartPlanSubscription = 0;
            if (filter.lenderUserIds != null) {
                for (int i = 0; i < filter.lenderUserIds.size() && selectedLenderIds.size() > 0; i++) {
                    selectedLenderIds.remove(filter.lenderUserIds.get(i));
                }
            }
            if (filter.hasListingAlert == propertyAlertState) {
                propertyAlertState = 0;
            }
            alertSubscriptionState = 0;
            if (filter.regDateScope == regDateState) {
                regDateState = 0;
            }
            // A bound the user changed after choosing the filter is kept: with a saved minPrice of
            // 100000 and a current minPrice of 90000, minPrice stays 90000.
            if (filter.minPrice == minPrice) {
                minPrice = -1;
            }
            if (filter.maxPrice == maxPrice) {
                maxPrice = -1;
            }
            if (filter.startDay == minTouchDays) {
                minTouchDays = -1;
            }
            if (filter.endDay == maxTouchDays) {
                maxTouchDays = -1;
            }
            if (filter.hasMarketReport == marketReportState) {
                marketReportState = 0;
            }
            marketReportSubscription = 0;
            if (filter.hasPhoneState == phoneState) {
                phoneState = 0;
            }
            if (filter.hasEmailState == emailState) {
                emailState = 0;
            }
            if (filter.hasBouncedEmail == bouncedState) {
                bouncedState = 0;
            }
            // Contact methods are cleared completely, not just the codes the filter held.
            contactMethods.clear();
            currentFilter = new SavedFilterInfo();
        }
        refreshSelectionStates();
    }

    /**
     * Walks every saved filter chip: the chip whose tag matches id gets isSelected, and every
     * other chip is cleared, then each is recoloured. With chips tagged 11, 12 and 13, passing 12
     * and true leaves only 12 selected; passing 12 and false leaves none selected. Each chip's tag
     * must parse as a long.
     */
    private void updateSavedFilterSelection(long id, boolean isSelected) {
        if (savedFilterFlow != null) {
            for (int i = 0; i < savedFilterFlow.getChildCount(); i++) {
                RelativeLayout relativeLayout = (RelativeLayout) savedFilterFlow.getChildAt(i);
                if (relativeLayout != null) {
                    TextView textView = relativeLayout.findViewById(R.id.tag_tv);
                    if (id == Long.parseLong(relativeLayout.getTag().toString())) {
                        relativeLayout.setSelected(isSelected);
                        textView.setSelected(isSelected);
                        textView.setTag(isSelected);
                    } else {
                        textView.setSelected(false);
                        textView.setTag(false);
                    }
                    LabelFactory.updateSavedTagState(PeopleFilterActivity.this, relativeLayout, textView.isSelected());
                }
            }
        }
    }

    /**
     * Fills one label section once its tags are built: hides an empty section, and otherwise
     * marks each label from the current selection for this filter type.
     */
    private void fillTagGroup(List<LinearLayout> labels, int type, RelativeLayout outerLayout, FlowLayout flowLayout) {
        // With no labels the whole section is hidden. For TYPE_LENDER the date row
        // also takes a 40dp bottom margin and the last divider is hidden.
        if (labels.size() <= 0) {
            outerLayout.setVisibility(View.GONE);
            if (type == TYPE_LENDER) {
                ((LinearLayout.LayoutParams)dateLayout.getLayoutParams()).setMargins(0, 0, 0, Methods.dpToPx(40));
                lastDivider.setVisibility(View.GONE);
            }
        }
        else {
            outerLayout.setVisibility(View.VISIBLE);
            // Old chips are removed first because a section is filled twice, once from cache and
            // once from the network, and the second fill must replace the first.
            flowLayout.removeAllViews();
            if (type == TYPE_LENDER) {
                ((LinearLayout.LayoutParams)dateLayout.getLayoutParams()).setMargins(0, 0, 0, 0);
                lastDivider.setVisibility(View.VISIBLE);
            }
            // Each label's tag is the id or object passed in its LabelData; selection is set from
            // the current state, then updateTagColor matches the colour to it before the chip is
            // added.
            for (final LinearLayout linearLayout : labels) {
                switch (type) {
                    case TYPE_OPPORTUNITIES: {
                        // Set.contains relies on equals, so the tag's boxed type must match the
                        // set's: an Integer tag 5 never matches a Long 5.
                        linearLayout.setSelected(selectedOpportunities.contains(linearLayout.getTag()));
                        break;
                    }
                    case TYPE_LEAD_TYPE: {
                        linearLayout.setSelected(selectedLeadTypes.contains(linearLayout.getTag()));
                        break;
                    }
                    case TYPE_SOURCE: {
                        linearLayout.setSelected(selectedSourceIds.contains(linearLayout.getTag()));
                        break;
                    }
                    case TYPE_SCORE: {
                        linearLayout.setSelected(selectedScores.contains(linearLayout.getTag()));
                        break;
                    }
                    case TYPE_LENDER: {
                        linearLayout.setSelected(selectedLenderIds.contains(linearLayout.getTag()));
                        break;
                    }
                    case TYPE_ASSIGNED_TO: {
                        linearLayout.setSelected(selectedAgentIds.contains(linearLayout.getTag()));
                        break;
                    }
                    case TYPE_TAGS: {
                        linearLayout.setSelected(selectedTagIds.contains(linearLayout.getTag()));
                        break;
                    }
                    case TYPE_EXCLUDE_TAGS: {
                        linearLayout.setSelected(excludedTagIds.contains(linearLayout.getTag()));
                        break;
                    }
                    case TYPE_REG_DATE: {
                        // The tag is compared after RegDateEnum.normalizeRegDate, so regDateState
                        // must hold the normalised form of the code.
                        linearLayout.setSelected(regDateState == RegDateEnum.normalizeRegDate(Integer.parseInt(linearLayout.getTag().toString())));
                        break;
                    }
                    case TYPE_ROLE_ASSIGN: {
                        // The role's set may be missing for roles nobody has clicked yet, in which
                        // case the chip is left unselected.
                        final TeamMemberAssigneeRoleLabelTag teamMemberAssigneeRoleLabelTag = (TeamMemberAssigneeRoleLabelTag)linearLayout.getTag();
                        final Set<?> set = teamRoleSelections.get(teamMemberAssigneeRoleLabelTag.getRoleId());
                        linearLayout.setSelected(set != null && set.contains(teamMemberAssigneeRoleLabelTag.getMemberId()));
                        break;
                    }
                    case TYPE_SMART_PLAN: {
                        // The two subscription chips are matched by their display text; every
                        // other smart plan chip is looked up in selectedSmartPlanIds by its tag.
                        final String tagText = String.valueOf(linearLayout.getTag());
                        final String subscribeText = getString(R.string.filter_subscribe_smart_plan);
                        final String unsubscribeText = getString(R.string.filter_unsubscribe_smart_plan);
                        if (tagText.equals(subscribeText)) {
                            linearLayout.setSelected(smartPlanSubscription == 1);
                            break;
                        }
                        if (tagText.equals(unsubscribeText)) {
                            linearLayout.setSelected(smartPlanSubscription == -1);
                            break;
                        }
                        linearLayout.setSelected(selectedSmartPlanIds.contains(linearLayout.getTag()));
                        break;
                    }
                    case TYPE_CONTACT_METHOD: {
                        // Contact chips are matched by tag class: phone and email chips compare
                        // their state with phoneState or emailState, and the bounced chip is
                        // selected when bouncedState is 1.
                        if (linearLayout.getTag() instanceof FilterPhoneState) {
                            final FilterPhoneState filterPhoneState = (FilterPhoneState)linearLayout.getTag();
                            linearLayout.setSelected(phoneState == filterPhoneState.getState());
                            break;
                        }
                        if (linearLayout.getTag() instanceof FilterEmailState) {
                            final FilterEmailState filterEmailState = (FilterEmailState)linearLayout.getTag();
                            linearLayout.setSelected(emailState == filterEmailState.getState());
                            break;
                        }
                        if (linearLayout.getTag() instanceof FilterBouncedState) {
                            linearLayout.setSelected(bouncedState == 1);
                            break;
                        }
                        break;
                    }
                    case TYPE_MARKET_REPORT: {
                        // Tags 10 and -10 map to the subscription value; other tags go through
                        // toFilterState, so tag 1 matches marketReportState 1 and tag -1 matches
                        // -1.
                        if ((int)linearLayout.getTag() == 10) {
                            linearLayout.setSelected(marketReportSubscription == 1);
                            break;
                        }
                        if ((int)linearLayout.getTag() == -10) {
                            linearLayout.setSelected(marketReportSubscription == -1);
                            break;
                        }
                        linearLayout.setSelected(marketReportState == toFilterState((int)linearLayout.getTag()));
                        break;
                    }
                    case TYPE_LISTING_ALERT: {
                        // Same 10 and -10 subscription rows as TYPE_MARKET_REPORT. Other tags are
                        // compared as ints with propertyAlertState.
                        if ((int)linearLayout.getTag() == 10) {
                            linearLayout.setSelected(alertSubscriptionState == 1);
                            break;
                        }
                        if ((int)linearLayout.getTag() == -10) {
                            linearLayout.setSelected(alertSubscriptionState == -1);
                            break;
                        }
                        linearLayout.setSelected(propertyAlertState == Integer.parseInt(linearLayout.getTag().toString()));
                        break;
                    }
                }
                // The colour is refreshed after the selection is set because updateTagColor reads
                // the chip's selected state.
                LabelFactory.updateTagColor(this, linearLayout);
                flowLayout.addView(linearLayout);
            }
        }
    }

    private void showTags(List<LinearLayout> tagList, FlowLayout flowLayout) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                flowLayout.removeAllViews();
                for (LinearLayout tag : tagList) {
                    flowLayout.addView(tag);
                }
            }
        });
    }

    /**
     * Replaces the saved filter chips on the main thread, hides the soft keyboard, then highlights
     * the chip for currentFilter's id and refreshes the save button.
     */
    private void showSavedFilters(List<RelativeLayout> savedTagList) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                savedFilterFlow.removeAllViews();
                for (RelativeLayout tag : savedTagList) {
                    savedFilterFlow.addView(tag);
                }
                Methods.hideSoftInput(drawerLayout);
                updateSavedFilterSelection(currentFilter.id, true);
                notifyFilterChanged();
            }
        });

    }

    /**
     * Maps a tag to a filter state: 0 gives 0, 1 gives 1, and every other value, such as -1 or 10,
     * gives -1.
     */
    final int toFilterState(int value) {
        switch (value) {
            case 0:
                return 0;
            case 1:
                return 1;
        }
        return -1;
    }

    /**
     * Shows the loading view and asks the server to delete the saved filter. On success the entry
     * leaves savedFilters and its chip is removed on the main thread; on failure a toast is shown
     * and the chip stays.
     */
    private void deleteSavedFilter(SavedFilterInfo savedFilterInfo, RelativeLayout relativeLayout) {
        INetResponseWrapper resultListener = new INetResponseWrapper() {
            @Override
            public void onError(INetRequest req, JsonValue result) {
                hideLoading();
                Methods.showToast(PeopleFilterActivity.this.getString(R.string.save_filter_delete_failed), true);
            }

            @Override
            public void onSuccess(INetRequest req, JsonObject result) {
                hideLoading();
                savedFilters.remove(savedFilterInfo);
                runOnUiThread(() -> savedFilterFlow.removeView(relativeLayout));
                Methods.showToast(PeopleFilterActivity.this.getString(R.string.save_filter_delete_success), true);
            }
        };
        showLoadingView();
        ServiceProvider.deleteLeadFilter(savedFilterInfo.id, resultListener);
    }

    @Override
    public void onClick(View v) {
        // Apply builds the filter and broadcasts it, which also closes the drawer once it has
        // opened; reset clears everything but keeps the drawer open.
        switch (v.getId()) {
            case R.id.filter_Apply_tv:
                // 1 = apply the filter
                commitFilter(null, 1);
                GaProvider.trackEvent("People_Filter", "Click Apply");
                break;
            case R.id.filter_reset_tv:
                // Reset order: clear the highlighted chip using the old id, empty currentFilter
                // and the selection, redraw all sections, refresh the save button and broadcast an
                // empty filter so the receiver clears its list.
                updateSavedFilterSelection(currentFilter.id, false);
                currentFilter = new SavedFilterInfo();
                resetSelections();
                refreshSelectionStates();
                notifyFilterChanged();
                broadcastSelectedFilter(new SavedFilterInfo());
                GaProvider.trackEvent("People_Filter", "Click Reset");
                break;
        }
    }

    /**
     * Sends the filter in a broadcast with the action "selected_filter_action", along with the
     * "from" value from the launching intent, which is null when start was called without a
     * source.
     */
    private void broadcastSelectedFilter(SavedFilterInfo savedFilterInfo) {
        Intent intent = new Intent();
        intent.setAction("selected_filter_action");
        Bundle bundle = new Bundle();
        // 传递过滤筛选内容
        bundle.putParcelable("selected_filter", savedFilterInfo);
        // 传递过滤筛选页面打开来源
        bundle.putString("from", getIntent().getStringExtra("from"));
        intent.putExtras(bundle);
        sendBroadcast(intent);
    }

    /**
     * Builds a new SavedFilterInfo from the selection state, merges in the highlighted saved
     * filter's lists and metadata, and either saves it under tabName (from 2) or broadcasts it and
     * closes the drawer (from 1). Any other from value builds the filter and does nothing with it.
     */
    private void commitFilter(String tabName, int from) {
        SavedFilterInfo filterInfo = new SavedFilterInfo();
        // LeadSource List
        if (selectedSourceIds.size() > 0) {
            filterInfo.leadSources.addAll(selectedSourceIds);
        }
        // 团队成员list
        if (ModuleProvider.getInstance().getUserPermissionRepo().hasPermissions(Permission.ACCESS_ALL_TEAM_LEADS)
                && selectedAgentIds.size() > 0) {
            filterInfo.assignedTo.addAll(selectedAgentIds);
        }
        // 团队 role 列表
        if (ModuleProvider.getInstance().getUserPermissionRepo().hasPermissions(Permission.ACCESS_ALL_TEAM_LEADS)
                && teamRoleSelections.size() > 0) {
            // Each role key becomes one FilterRoleAssignee with its member ids copied into a new
            // list; a role whose set is empty is still included.
            for (Map.Entry<Long, Set<Long>> teamRoleSelection: teamRoleSelections.entrySet()) {
                filterInfo.roleAssigneeList.add((new FilterRoleAssignee(teamRoleSelection.getKey(),
                        new ArrayList<>(teamRoleSelection.getValue()))));
            }
        }
        // 机会 list
        if (selectedOpportunities.size() > 0) {
            filterInfo.opportunities.addAll(selectedOpportunities);
        }

        // 类型 list
        if (selectedLeadTypes.size() > 0) {
            filterInfo.leadTypes.addAll(selectedLeadTypes);
        }

        // Lead Score List
        if (selectedScores.size() > 0) {
            filterInfo.leadScores.addAll(selectedScores);
        }

        // Source List || Tag List ||smart plan
        if (selectedSourceIds.size() > 0) {
            filterInfo.leadSources.addAll(selectedSourceIds);
        }

        if (selectedTagIds.size() > 0) {
            filterInfo.tags.addAll(selectedTagIds);
        }

        if (excludedTagIds.size() > 0) {
            filterInfo.excludeTags.addAll(excludedTagIds);
        }

        if (selectedSmartPlanIds.size() > 0) {
            filterInfo.smartPlanIds.addAll(selectedSmartPlanIds);
        }
        filterInfo.subscribeSmartPlan = smartPlanSubscription;

        // property alert
        if (propertyAlertState > 0) {
            filterInfo.hasListingAlert = propertyAlertState;
        }
        // subscribe alert
        filterInfo.subscribeAlert = alertSubscriptionState;
        filterInfo.hasMarketReport = marketReportState;
        filterInfo.subscribeMarketReport = marketReportSubscription;
        filterInfo.regDateScope = regDateState;
        filterInfo.hasPhoneState = phoneState;
        filterInfo.hasEmailState = emailState;
        filterInfo.hasBouncedEmail = bouncedState;


        // price range or schedule range
        if (minPrice >= 0 || maxPrice >= 0) {
            filterInfo.minPrice = minPrice;
            filterInfo.maxPrice = maxPrice;
        }

        if (minTouchDays >= 0 || maxTouchDays >= 0) {
            filterInfo.startDay = minTouchDays;
            filterInfo.endDay = maxTouchDays;
        }
        if (selectedLenderIds.size() > 0) {
            filterInfo.lenderUserIds.addAll(selectedLenderIds);
        }

        filterInfo.touchTypes = contactMethods;
        // Values from the highlighted saved filter are unioned into the lists. Removing one of its
        // values elsewhere already replaced currentFilter with an empty one, so the union does not
        // bring back a value the user cleared.
        if (currentFilter != null) {
            filterInfo.teamId = currentFilter.teamId;
            filterInfo.userId = currentFilter.userId;
            filterInfo.createTime = currentFilter.createTime;
            filterInfo.updateTime = currentFilter.updateTime;
            filterInfo.sortIndex = currentFilter.sortIndex;
            filterInfo.id = currentFilter.id;
            // The contains check prevents duplicates in these lists: selected tags {7, 9} and
            // saved tags [7, 9] give [7, 9], not four entries.
            if (currentFilter.assignedTo != null && currentFilter.assignedTo.size() > 0) {
                for (Long agentId : currentFilter.assignedTo) {
                    if (!filterInfo.assignedTo.contains(agentId)) {
                        filterInfo.assignedTo.add(agentId);
                    }
                }
            }
            if (currentFilter.opportunities != null && currentFilter.opportunities.size() > 0) {
                for (Integer objectiveId : currentFilter.opportunities) {
                    if (!filterInfo.opportunities.contains(objectiveId)) {
                        filterInfo.opportunities.add(objectiveId);
                    }
                }
            }
            if (currentFilter.leadTypes != null && currentFilter.leadTypes.size() > 0) {
                for (Integer type : currentFilter.leadTypes) {
                    if (!filterInfo.leadTypes.contains(type)) {
                        filterInfo.leadTypes.add(type);
                    }
                }
            }
            if (currentFilter.leadScores != null && currentFilter.leadScores.size() > 0) {
                for (Integer score : currentFilter.leadScores) {
                    if (!filterInfo.leadScores.contains(score)) {
                        filterInfo.leadScores.add(score);
                    }
                }
            }
            if (currentFilter.leadSources != null && currentFilter.leadSources.size() > 0) {
                for (Long sourceId : currentFilter.leadSources) {
                    if (!filterInfo.leadSources.contains(sourceId)) {
                        filterInfo.leadSources.add(sourceId);
                    }
                }
            }
            if (currentFilter.tags != null && currentFilter.tags.size() > 0) {
                for (Long tagId : currentFilter.tags) {
                    if (!filterInfo.tags.contains(tagId)) {
                        filterInfo.tags.add(tagId);
                    }
                }
            }
            if (currentFilter.excludeTags != null && currentFilter.excludeTags.size() > 0) {
                for (Long tagId : currentFilter.excludeTags) {
                    if (!filterInfo.excludeTags.contains(tagId)) {
                        filterInfo.excludeTags.add(tagId);
                    }
                }
            }
            // Drip mail ids and group ids have no section on this screen, so they come only from
            // the saved filter and pass through unchanged.
            if (currentFilter.dripMailIds != null && currentFilter.dripMailIds.size() > 0) {
                for (Long extraId : currentFilter.dripMailIds) {
                    if (!filterInfo.dripMailIds.contains(extraId)) {
                        filterInfo.dripMailIds.add(extraId);
                    }
                }
            }
            if (currentFilter.smartPlanIds != null && currentFilter.smartPlanIds.size() > 0) {
                for (Long planId : currentFilter.smartPlanIds) {
                    if (!filterInfo.smartPlanIds.contains(planId)) {
                        filterInfo.smartPlanIds.add(planId);
                    }
                }
            }
            if (currentFilter.groupIds != null && currentFilter.groupIds.size() > 0) {
                for (Long relatedId : currentFilter.groupIds) {
                    if (!filterInfo.groupIds.contains(relatedId)) {
                        filterInfo.groupIds.add(relatedId);
                    }
                }
            }
            if (currentFilter.lenderUserIds != null && currentFilter.lenderUserIds.size() > 0) {
                for (Long lenderUserId : currentFilter.lenderUserIds) {
                    if (!filterInfo.lenderUserIds.contains(lenderUserId)) {
                        filterInfo.lenderUserIds.add(lenderUserId);
                    }
                }
            }
        }
        // Every filter built here gets filterType 1; saveFilterRemote's insertion code uses
        // filterType to find where presets end.
        filterInfo.filterType = 1;
        if (from == 2) {
            // 保存筛选条件
            filterInfo.name = tabName;
            saveFilterRemote(filterInfo);
        } else if (from == 1) {
            // 提交筛选条件
            broadcastSelectedFilter(filterInfo);
            if (drawerOpened) {
                drawerLayout.closeDrawers();
            }
        }
    }

    /**
     * Sends the new filter to the server and, on success, adds the returned filter to the saved
     * list and redraws all saved chips with it highlighted. A filter for which isDefault() is true
     * is not sent and no loading view is shown.
     */
    private void saveFilterRemote(SavedFilterInfo savedFilterInfo) {
        if (savedFilterInfo.isDefault()) {
            return;
        }
        INetResponseWrapper resultListener = new INetResponseWrapper() {
            @Override
            public void onError(INetRequest req, JsonValue result) {
                hideLoading();
            }

            @Override
            public void onSuccess(INetRequest req, JsonObject result) {
                hideLoading();
                if (result != null) {
                    JsonObject data = result.getJsonObject("data");
                    // The filter built from the response becomes currentFilter, so
                    // showSavedFilters highlights its chip once the rebuilt chips are ready.
                    currentFilter = new SavedFilterInfo(data);
                    // The new filter goes before the first entry whose filterType is not 0. With
                    // entries of types [0, 0, 1], it lands at index 2; with only type 0 entries
                    // the loop runs off the end and the filter is appended below.
                    if (savedFilters.size() != 0) {
                        int i = 0;
                        // Insert the new filter before the first non-preset filter
                        for (; i < savedFilters.size(); i++) {
                            if (savedFilters.get(i).filterType != 0) {
                                savedFilters.add(i, currentFilter);
                                break;
                            }
                        }
                        if (i == savedFilters.size() && !savedFilters.contains(currentFilter)) {
                            savedFilters.add(currentFilter);
                        }
                    } else {
                        savedFilters.add(currentFilter);
                    }
                    // Labels are rebuilt from the whole list so the chip order matches
                    // savedFilters after the insertion.
                    List<LabelFactory.LabelData> labelData = new ArrayList<>();
                    for (SavedFilterInfo filter : savedFilters) {
                        labelData.add(new LabelFactory.LabelData(filter.name, filter.id, filter.filterType));
                    }
                    populateSavedFilters(labelData, false);
                }
            }
        };
        showLoadingView();
        ServiceProvider.addLeadFilter(savedFilterInfo, resultListener);

    }

    /**
     * Brings the chips already shown in visible sections back in line with the selection state,
     * then rewrites the range inputs and the contact tabs. Sections that are hidden are skipped;
     * they pick up the state in fillTagGroup when filled again.
     */
    private void refreshSelectionStates() {
        if (assignToFlow != null && assignToFlow.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < assignToFlow.getChildCount(); i++) {
                LinearLayout child = (LinearLayout) assignToFlow.getChildAt(i);
                if (child != null) {
                    child.setSelected(selectedAgentIds.contains(child.getTag()));
                    LabelFactory.updateTagColor(this, child);
                }
            }
        }
        // Each role cell is read back through its tag_float_lv; chip tags there are
        // role-and-member pairs and must not be null.
        if (roleAssignLayout.getChildCount() > 0) {
            for (int i = 0; i < roleAssignLayout.getChildCount(); i++) {
                FlowLayout flowLayout = (FlowLayout) roleAssignLayout.getChildAt(i).findViewById(R.id.tag_float_lv);
                for (int j = 0; j < flowLayout.getChildCount(); j++) {
                    LinearLayout child = (LinearLayout) flowLayout.getChildAt(j);
                    TeamMemberAssigneeRoleLabelTag idTag = (TeamMemberAssigneeRoleLabelTag) child.getTag();
                    child.setSelected(teamRoleSelections.containsKey(idTag.getRoleId()) && teamRoleSelections.get(idTag.getRoleId()).contains(idTag.getMemberId()));
                    LabelFactory.updateTagColor(this, child);
                }
            }
        }
        if (opportunityFlow != null && opportunityFlow.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < opportunityFlow.getChildCount(); i++) {
                LinearLayout child = (LinearLayout) opportunityFlow.getChildAt(i);
                if (child != null) {
                    child.setSelected(selectedOpportunities.contains(child.getTag()));
                    LabelFactory.updateTagColor(this, child);
                }
            }
        }
        if (leadTypeFlow != null && leadTypeFlow.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < leadTypeFlow.getChildCount(); i++) {
                LinearLayout child = (LinearLayout) leadTypeFlow.getChildAt(i);
                if (child != null) {
                    child.setSelected(selectedLeadTypes.contains(child.getTag()));
                    LabelFactory.updateTagColor(this, child);
                }
            }
        }
        if (scoreFlow != null && scoreFlow.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < scoreFlow.getChildCount(); i++) {
                LinearLayout child = (LinearLayout) scoreFlow.getChildAt(i);
                if (child != null) {
                    child.setSelected(selectedScores.contains(child.getTag()));
                    LabelFactory.updateTagColor(this, child);
                }
            }
        }
        if (sourceFlow != null && sourceFlow.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < sourceFlow.getChildCount(); i++) {
                LinearLayout child = (LinearLayout) sourceFlow.getChildAt(i);
                if (child != null) {
                    child.setSelected(selectedSourceIds.contains(child.getTag()));
                    LabelFactory.updateTagColor(this, child);
                }
            }
        }
        if (tagsFlow != null && tagsFlow.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < tagsFlow.getChildCount(); i++) {
                LinearLayout child = (LinearLayout) tagsFlow.getChildAt(i);
                if (child != null) {
                    child.setSelected(selectedTagIds.contains(child.getTag()));
                    LabelFactory.updateTagColor(this, child);
                }
            }
        }
        if (excludeTagsFlow != null && excludeTagsFlow.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < excludeTagsFlow.getChildCount(); i++) {
                LinearLayout child = (LinearLayout) excludeTagsFlow.getChildAt(i);
                if (child != null) {
                    child.setSelected(excludedTagIds.contains(child.getTag()));
                    LabelFactory.updateTagColor(this, child);
                }
            }
        }
        if (smartPlanFlow != null && smartPlanFlow.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < smartPlanFlow.getChildCount(); i++) {
                LinearLayout child = (LinearLayout) smartPlanFlow.getChildAt(i);
                if (child != null) {
                    // Smart plan chips are tested against the two subscription texts first; any
                    // other tag is parsed from its string form as a long plan id.
                    if (child.getTag().equals(getString(R.string.filter_unsubscribe_smart_plan))) {
                        child.setSelected(smartPlanSubscription == -1);
                    } else if (child.getTag().equals(getString(R.string.filter_subscribe_smart_plan))) {
                        child.setSelected(smartPlanSubscription == 1);
                    } else {
                        child.setSelected(selectedSmartPlanIds.contains(Long.parseLong(String.valueOf(child.getTag()))));
                    }
                    LabelFactory.updateTagColor(this, child);
                }
            }
        }
        if (listingAlertFlow != null && listingAlertFlow.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < listingAlertFlow.getChildCount(); i++) {
                LinearLayout child = (LinearLayout) listingAlertFlow.getChildAt(i);
                if (child != null) {
                    // Alert chips are compared as ints: tags 10 and -10 against
                    // alertSubscriptionState, others against propertyAlertState.
                    if ((int) child.getTag() == 10) {
                        child.setSelected(alertSubscriptionState == 1);
                    } else if ((int) child.getTag() == -10) {
                        child.setSelected(alertSubscriptionState == -1);
                    } else {
                        child.setSelected(propertyAlertState == (int) child.getTag());
                    }
                    LabelFactory.updateTagColor(this, child);
                }
            }
        }
        if (marketReportFlow != null && marketReportFlow.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < marketReportFlow.getChildCount(); i++) {
                LinearLayout child = (LinearLayout) marketReportFlow.getChildAt(i);
                if (child != null) {
                    if ((int) child.getTag() == 10) {
                        child.setSelected(marketReportSubscription == 1);
                    } else if ((int) child.getTag() == -10) {
                        child.setSelected(marketReportSubscription == -1);
                    } else {
                        child.setSelected(marketReportState == toFilterState(((int) child.getTag())));
                    }
                    LabelFactory.updateTagColor(this, child);
                }
            }
        }
        if (regDateFlow != null && regDateFlow.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < regDateFlow.getChildCount(); i++) {
                LinearLayout child = (LinearLayout) regDateFlow.getChildAt(i);
                if (child != null) {
                    // Registration-date chips compare regDateState with each tag after
                    // RegDateEnum.normalizeRegDate, as fillTagGroup does.
                    child.setSelected((regDateState == RegDateEnum.normalizeRegDate((int) child.getTag())));
                    LabelFactory.updateTagColor(this, child);
                }
            }
        }
        if (contactInfoFlow != null && contactInfoFlow.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < contactInfoFlow.getChildCount(); i++) {
                LinearLayout child = (LinearLayout) contactInfoFlow.getChildAt(i);
                // Chips with a null tag are skipped here, unlike the other sections, since the
                // contact tags are tested by class.
                if (child != null && child.getTag() != null) {
                    if (child.getTag() instanceof FilterPhoneState)
                        child.setSelected(phoneState == ((FilterPhoneState) child.getTag()).getState());
                    else if (child.getTag() instanceof FilterEmailState)
                        child.setSelected(emailState == ((FilterEmailState) child.getTag()).getState());
                    else if (child.getTag() instanceof FilterBouncedState)
                        child.setSelected(bouncedState == ((FilterBouncedState) child.getTag()).getState());
                    LabelFactory.updateTagColor(this, child);
                }
            }
        }
        // Lender chips use the same Long-tag lookup as the other id sections.
        if (lenderFlow != null && lenderFlow.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < lenderFlow.getChildCount(); i++) {
                LinearLayout child = (LinearLayout) lenderFlow.getChildAt(i);
                if (child != null) {
                    child.setSelected(selectedLenderIds.contains(child.getTag()));
                    LabelFactory.updateTagColor(this, child);
                }
            }
        }
        // Fill range inputs
        fillRangeInputs();
        // The tab states are read from contactMethods so a filter applied or reset through
        // applyFilter or resetSelections updates them as well.
        emailedTab.setSelected(contactMethods.contains(2));
        calledTab.setSelected(contactMethods.contains(1));
        textedTab.setSelected(contactMethods.contains(4));
    }

    /**
     * Clears every selection field to its empty value (empty sets, 0 states, -1 bounds) without
     * touching currentFilter or any view; callers redraw with refreshSelectionStates afterwards.
     */
    private void resetSelections() {
        selectedAgentIds.clear();
        teamRoleSelections.clear();
        selectedOpportunities.clear();
        selectedLeadTypes.clear();
        selectedScores.clear();
        selectedSourceIds.clear();
        selectedTagIds.clear();
        excludedTagIds.clear();
        selectedSmartPlanIds.clear();
        smartPlanSubscription = 0;
        selectedLenderIds.clear();
        propertyAlertState = 0;
        alertSubscriptionState = 0;
        minPrice = -1;
        maxPrice = -1;
        minTouchDays = -1;
        maxTouchDays = -1;
        regDateState = 0;
        marketReportState = 0;
        marketReportSubscription = 0;
        phoneState = 0;
        emailState = 0;
        bouncedState = 0;
        contactMethods.clear();
    }

    /**
     * On API 21 and above, opens the drawer with animation once the activity's enter transition
     * has ended, then loads the filter data.
     */
    @Override
    public void onEnterAnimationComplete() {
        super.onEnterAnimationComplete();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (filterOrientation == FILTER_LEFT) {
                drawerLayout.openDrawer(menuLayout, true);
            } else {
                drawerLayout.openDrawer(menuLayout, true);
            }
            loadFilterData();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Below API 21, each gain of window focus blocks the main thread for 300 ms, then opens
        // the drawer and loads the filter data.
        if (hasFocus && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (filterOrientation == FILTER_LEFT) {
                drawerLayout.openDrawer(menuLayout, true);
            } else {
                drawerLayout.openDrawer(menuLayout, true);
            }
            loadFilterData();
        }
    }

    /**
     * Once the drawer has opened, a back key press only closes the drawer and is consumed; the
     * drawer-closed listener then finishes the activity. Before that, the default back handling
     * runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (drawerOpened) {
                drawerLayout.closeDrawers();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);

    }

    /**
     * The left orientation reports a chat-specific page name when opened from chat and the people
     * filter name otherwise; the right orientation reports its own name.
     */
    @Override
    public String getGaPageName() {
        if (filterOrientation == FILTER_LEFT) {
            return ("from_chat".equals(getIntent().getStringExtra("from")))
            ? "Chat_addnew_select_filter"
            : "People_filter";
        } else if (filterOrientation == FILTER_RIGHT) {
            return "Chime_New Leads_Filter";
        }
        return "People_filter";
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard so it does not stay up after the screen is paused.
        Methods.hideSoftInput(drawerLayout);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing the composite stops the zipped and fetch subscriptions so no result reaches
        // onTeamAndLeadsLoaded after destruction; anything added to it later is disposed at once.
        disposables.dispose();
    }

}

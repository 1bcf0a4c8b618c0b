/*
 * Shows a tabbed people list with one LeadListFragment page per pipeline stage, all filtered by
 * one shared SavedFilterInfo. Stage lists come in through the PipLineStageUtils listener
 * callbacks, which are posted to the UI thread. These callbacks refill stageList, rebuild or keep
 * the pages, hand both lists to the pager adapter, and recreate the tabs. The tab whose stage id
 * equals selectedStageId is then reselected. The title group picker, the sort popup, the filter
 * screen broadcast and launch arguments all change filterInfo; each change is pushed to the pages,
 * stages are re-requested, and the current page and its neighbours are reloaded. The activity and
 * filterInfo are set in onEnterCreated before the views that use them, and onViewCreated measures
 * the title view, so createRightTitleView must already have built it.
 */
package com.meltavex.estate.android.people.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.doorknock.DoorKnockTabFragment;
import com.meltavex.estate.android.people.adapter.PeopleSortAdapter;
import com.meltavex.estate.android.people.filter.PeopleFilterActivity;
import com.meltavex.estate.android.people.group.PeopleChooseGroupItem;
import com.meltavex.estate.android.people.leadlist.LeadListFragment;
import com.meltavex.estate.android.people.leadlist.LeadSearchActivity;
import com.meltavex.estate.android.people.model.FilterRoleAssignee;
import com.meltavex.estate.android.people.model.LeadSortEnum;
import com.meltavex.estate.android.people.model.PipeLineStageInfo;
import com.meltavex.estate.android.people.model.SavedFilterInfo;
import com.meltavex.estate.android.people.ui.detail.PipLineStageUtils;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.utils.JsonCache;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.util.ArrayList;
import java.util.List;

public class PeopleFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = PeopleFragment.class.getName();
    /**
     * Tag sent to the filter screen as its source; the receiver below applies a PEOPLE_FILTER
     * broadcast only when its "from" extra equals this value.
     */
    private static final String FROM_PEOPLE = "from_people";
    private static final String PEOPLE_FILTER = "selected_filter_action";
    /**
     * Host activity cached in onEnterCreated; the stage callbacks use it for runOnUiThread, and
     * the group dialog builder is created with it.
     */
    private Activity activity;
    private LinearLayout titleLayout;
    private TextView titleText;
    private ImageView filterIcon;
    private ImageView sortIcon;
    private ImageView titleArrow;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Filter object in use when groups were last requested. The title tap compares it by
     * reference, so replacing filterInfo forces a group reload, while in-place edits such as sort
     * or group do not.
     */
    private SavedFilterInfo lastRequestFilter;
    /**
     * Shared filter. updateFragmentFilters and rebuildLeadFragments give every page this same
     * reference, so in-place edits reach all pages, but a replaced object has to be pushed again.
     */
    private SavedFilterInfo filterInfo;
    /**
     * Stage id that setupTabs reselects after tabs are rebuilt. It is recorded from the current
     * page before stages are re-requested, and it is reset by launch arguments.
     */
    private long selectedStageId;
    /**
     * Null until the group cache or a successful group response fills it. An empty response never
     * clears it.
     */
    private List<PeopleChooseGroupItem> groupItems;
    /**
     * Index i of this list, page i of fragments and tab i all describe the same stage.
     */
    private final List<PipeLineStageInfo> stageList = new ArrayList<>();
    private final List<LeadListFragment> fragments = new ArrayList<>();
    private PeopleGroupDialog.Builder groupDialogBuilder;
    private PeopleGroupDialog groupDialog;
    private PeopleFragmentAdapter pagerAdapter;
    private PopupWindow sortPopup;
    /**
     * Set by handleArguments for any non-null arguments, and consumed once in onEnterStarted.
     */
    private boolean needsRefresh;

    private final PipLineStageUtils stageUtils = new PipLineStageUtils(
            new PipLineStageUtils.GetStageListListener() {
                @Override
                public void onCacheMiss() {
                    // Fallback used only when nothing is shown yet: a single "All" stage with id
                    // 0, so that one page and one tab exist until real stages arrive.
                    if (PeopleFragment.this.stageList.size() == 0) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                stageList.clear();
                                stageList.add(new PipeLineStageInfo(0L, "All"));
                                rebuildLeadFragments();
                                pagerAdapter.updateFragments(fragments);
                                pagerAdapter.updateStages(PeopleFragment.this.stageList);
                                setupTabs();
                            }
                        });
                    }
                }

                @Override
                public void onCacheLoaded(final List<PipeLineStageInfo> stageList) {
                    // Unlike onStagesLoaded, a cache hit always rebuilds the pages, whatever was
                    // shown before.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            PeopleFragment.this.stageList.clear();
                            // A null or empty cached list leaves stageList empty, so zero pages
                            // and zero tabs are built.
                            if (stageList != null && stageList.size() > 0) {
                                PeopleFragment.this.stageList.addAll(stageList);
                            }
                            rebuildLeadFragments();
                            pagerAdapter.updateFragments(fragments);
                            pagerAdapter.updateStages(PeopleFragment.this.stageList);
                            setupTabs();
                        }
                    });
                }

                @Override
                public void onFetchFinished() {
                    // Removes the loading view that onCreateView shows, once the stage fetch ends.
                    if (isLoadingVisible()) {
                        hideLoadingView();
                    }

                }

                @Override
                public void onFetchError(String error, int errorCode) {
                }

                @Override
                public void onStagesLoaded(final List<PipeLineStageInfo> stageList) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The rebuild decision is taken before the stage list is cleared,
                            // because it compares the old stages with the new ones. When the same
                            // stage ids come in the same order, the existing pages are kept, and
                            // each keeps the stage id it was created with.
                            boolean needToRebuild = stageList == null || stageList.size() != PeopleFragment.this.stageList.size()
                                    || fragments == null || fragments.size() != stageList.size();
                            // Example: old ids [0, 5, 7] and new ids [0, 5, 8] match at i = 0 and
                            // 1, differ at i = 2, and so force a rebuild. The loop stops as soon
                            // as a difference is found.
                            for (int i = 0; !needToRebuild && i < stageList.size(); i++) {
                                needToRebuild = stageList.get(i).id != PeopleFragment.this.stageList.get(i).id;
                            }
                            PeopleFragment.this.stageList.clear();
                            if (stageList != null && stageList.size() > 0) {
                                PeopleFragment.this.stageList.addAll(stageList);
                            }
                            // The adapter gets the new stage objects even when the pages are kept.
                            pagerAdapter.updateStages(PeopleFragment.this.stageList);
                            if (needToRebuild) {
                                rebuildLeadFragments();
                            }

                            // The adapter is given the page list when the pages were rebuilt or
                            // its count differs from the current pages.
                            if (needToRebuild || pagerAdapter.getCount() != fragments.size()) {
                                pagerAdapter.updateFragments(fragments);
                            }
                            // Tabs are recreated after every stage load, so their views and the
                            // selected position follow the latest stage list.
                            setupTabs();
                        }
                    });
                }

            });

    @Override
    public void onEnterStarted() {
        super.onEnterStarted();
        // The filter icon shows as selected whenever the current filter differs from the default
        // one.
        if (filterInfo.isDefault())
            filterIcon.setSelected(false);
        else
            filterIcon.setSelected(true);
        if (needsRefresh) {
            needsRefresh = false;
            loadGroups(false);
            stageUtils.requestStages(true, true, filterInfo);
            // A null stage array reloads the current page and its two neighbours, whatever stages
            // they show.
            refreshFragments(null);
        }
    }

    @Override
    protected void onSaveExtraState(Bundle out) {
        super.onSaveExtraState(out);
        // Saves the current page index so it can be restored later.
        out.putInt("position", viewPager.getCurrentItem());
    }

    @Override
    protected void onRestoreExtraState(Bundle in) {
        super.onRestoreExtraState(in);
        if (in.getInt("position") < viewPager.getChildCount()) {
            viewPager.setCurrentItem(in.getInt("position"));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A 0 measure spec is UNSPECIFIED on both axes, so the measured width is the title's
        // natural width.
        titleLayout.measure(0, 0);
        int with = titleLayout.getMeasuredWidth();
        WindowManager wm = (WindowManager) getHostActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Width available beside the centred title. Example: a 1080 px display, a 300 px title and
        // a 60 px safe margin give 540 - 150 - 60 = 330 px.
        int maxWidth = display.getWidth()/2 - with/2- (int) EstateApplication.getContext().getResources().getDimension(R.dimen.people_left_title_max_safe__width);
        filterIcon.setMaxWidth(maxWidth);

        // Cached groups and stages fill the screen before the network answers. The pending refresh
        // flag is cleared because the requests below already do what onEnterStarted would repeat.
        loadGroupsFromCache();
        stageUtils.loadCachedStages();
        needsRefresh = false;
        loadGroups(false);
        stageUtils.requestStages(true, true, filterInfo);
    }

    @Override
    public String getPageName() {
        return "People";
    }

    @Override
    public View createLeftTitleView(Context activity, ViewGroup container) {
        // Inflated with no parent; the listeners below are attached before the view is returned.
        LinearLayout leftTitleLayout = (LinearLayout) getHostActivity().getLayoutInflater().inflate(R.layout.people_left_view, null);
        filterIcon = (ImageView) leftTitleLayout.findViewById(R.id.filter_iv);
        sortIcon = (ImageView) leftTitleLayout.findViewById(R.id.sort_iv);
        sortIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup opens under the sort icon, shifted 12 dp left and 3 dp down, with both
                // offsets converted to pixels.
                int xOffsrt = Methods.dpToPx(-12);
                int yOffset = Methods.dpToPx(3);
                sortPopup.showAsDropDown(sortIcon, xOffsrt, yOffset);
                GaProvider.trackEvent("People_Sort", "Click Sort");
            }
        });

        filterIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the filter screen with the current filter, 0 and the FROM_PEOPLE tag;
                // filterReceiver handles the filter broadcast that carries this tag.
                PeopleFilterActivity.start(getHostActivity(), filterInfo, 0, FROM_PEOPLE);
                GaProvider.trackEvent("People_Filter", "Click Filter");
            }
        });
        return leftTitleLayout;
    }

    @Override
    public View createRightTitleView(Context activity, ViewGroup container) {
        final Typeface typeface = Typeface.createFromAsset(EstateApplication.getContext().getAssets(), "fonts/SF_Semibold.otf");
        titleLayout = (LinearLayout) getHostActivity().getLayoutInflater().inflate(R.layout.people_title_layout, null);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleLayout.getLayoutParams();
        // A view inflated with a null parent has no layout params, so a wrap-content width and
        // match-parent height are set.
        if (params == null) {
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        titleLayout.setLayoutParams(params);
        titleLayout.setPadding((int)getHostResources().getDimension(R.dimen.space_4dp), 0, (int)getHostResources().getDimension(R.dimen.space_4dp), 0);

        titleArrow = (ImageView) titleLayout.findViewById(R.id.title_iv);
        titleText = (TextView) titleLayout.findViewById(R.id.title_tv);
        titleText.setTypeface(typeface);
        titleText.setText(getHostResources().getString(R.string.people_title));
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping is blocked until the group request answers or the group dialog's onShow
                // re-enables it, so repeated taps cannot stack requests or dialogs.
                titleLayout.setEnabled(false);
                // Groups are fetched when no request has been made yet, when filterInfo has been
                // replaced by another object since then, or when no groups are held; otherwise the
                // held groups are shown straight away.
                if (lastRequestFilter == null || lastRequestFilter != filterInfo || groupItems == null || groupItems.size() == 0) {
                    loadGroups(true);
                } else {
                    showGroupPicker();
                }

                GaProvider.trackEvent("People_Groups", "Click Group");
                GaProvider.logFirebaseEvent("People_top", "Group");
            }
        });
        return titleLayout;
    }

    @Override
    public View createTitleView(Context activity, ViewGroup container) {
        View rightTitleView = getHostActivity().getLayoutInflater().inflate(R.layout.lead_right_view, null);
        View searchImg = rightTitleView.findViewById(R.id.search_iv);
        searchImg.setOnClickListener(this);
        // The add button gets a listener only when adding leads is allowed for the current user;
        // otherwise it is hidden.
        if(!ModuleProvider.getInstance().getUserRepo().getCurrentUser().isAddLeadDisabled()){
        	View addImg = rightTitleView.findViewById(R.id.add_iv);
        	addImg.setOnClickListener(this);
        }else {
        	 View addImg = rightTitleView.findViewById(R.id.add_iv);
        	 addImg.setVisibility(View.GONE);
		}
        return rightTitleView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.add_iv) {
            // The first page passes stage id 0 and an empty name, and other pages pass their own
            // stage. The trailing 2 is the same value that onActivityResult checks as its request
            // code.
            if(viewPager.getCurrentItem() == 0) {
                AddLeadFragment.show(getHostActivity(), 0L, "",2);
            } else {
                AddLeadFragment.show(getHostActivity(), stageList.get(viewPager.getCurrentItem()).id, stageList.get(viewPager.getCurrentItem()).name,2);
            }

            GaProvider.trackEvent("People_Add Lead", "Click Add Lead");
            GaProvider.logFirebaseEvent("People_top", "Addlead");

        } else if (id == R.id.search_iv) {
            long stageId = 0;
            // Before any stages have arrived, the search starts with stage id 0.
            if(viewPager != null && viewPager.getCurrentItem() < stageList.size()) {
                stageId = stageList.get(viewPager.getCurrentItem()).id;
            }
            LeadSearchActivity.start(getHostActivity(), stageId, false);
            GaProvider.trackEvent("People_Search", "Click Search Button");
            GaProvider.logFirebaseEvent("People_top", "Search");
        }
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.people_fragment_layout, container);
        initViews(contentView);
        // The loading view stays up until onFetchFinished hides it.
        showLoading((ViewGroup) contentView);
        return contentView;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request code 2 that carries data is handled.
        if (Activity.RESULT_OK == resultCode && 2 == requestCode && null != data) {
            Bundle bundle = data.getExtras();
            if (bundle!=null&& bundle.containsKey("stageId")) {
                long stageId = bundle.getLong("stageId");
                Intent intent = new Intent();
                intent.setAction("action_add_person");
                // Broadcasts the new lead's stage id as the first array element with 0 after it.
                // This fragment's own receiver does not register this action.
                intent.putExtra("stage_id", new long[]{stageId, 0});
                activity.sendBroadcast(intent);
            } else {
                // Without a stage id, the current page and its neighbours are reloaded directly.
                refreshFragments(null);
            }
            // In both cases the stages are re-requested, and the current stage is remembered for
            // reselection.
            refreshPeopleList();
        }
    }

    @Override
    public void onArgumentsChanged(boolean process, Bundle args) {
        super.onArgumentsChanged(process, args);
        // Re-reading the arguments sets needsRefresh, so the next onEnterStarted reloads groups,
        // stages and pages.
        handleArguments();
    }

    @Override
    public void onEnterCreated(Bundle savedInstanceState) {
        super.onEnterCreated(savedInstanceState);
        activity = getHostActivity();
        // The initial filter sorts by AssignTime, which matches the sort the popup marks at first.
        // It has to exist before handleArguments, which may replace it.
        filterInfo = new SavedFilterInfo(LeadSortEnum.AssignTime.getValue());
        handleArguments();
        // Registered here and unregistered in onEnterDestroyed.
        registerFilterReceiver();
    }

    @Override
    public void onEnterDestroyed() {
        super.onEnterDestroyed();
        if (filterReceiver != null) {
            getHostActivity().unregisterReceiver(filterReceiver);
        }
    }

    @Override
    public void onEnterVisible() {
        super.onEnterVisible();
        // Only the page on screen is told that it became visible.
        if (viewPager != null && viewPager.getCurrentItem() < fragments.size()) {
            LeadListFragment fragment = fragments.get(viewPager.getCurrentItem());
            fragment.onEnterVisible();
        }
        // Any group dialog left open is closed when the screen becomes visible again.
        if (groupDialog != null && groupDialog.isShowing()) {
            groupDialog.dismiss();
        }
        // Records the stage shown now, so a later tab rebuild returns to it.
        if (viewPager != null) {
            int currentItem = viewPager.getCurrentItem();
            if (currentItem >= 0 && currentItem < stageList.size()) {
                PipeLineStageInfo stageInfo = stageList.get(currentItem);
                selectedStageId = stageInfo.id;
            }
        }
    }

    private void initViews(View contentView) {
        tabLayout = (TabLayout) contentView.findViewById(R.id.sliding_tabs);
        viewPager = (ViewPager) contentView.findViewById(R.id.viewpager);
        // The adapter is built on this fragment's own page and stage lists. The stage callbacks
        // later pass these lists again through updateFragments and updateStages.
        pagerAdapter = new PeopleFragmentAdapter(getHostActivity(), fragments, stageList);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // After any layout change, such as the tab strip changing width, the indicator is scrolled
        // back to the selected tab.
        tabLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                tabLayout.setScrollPosition(tabLayout.getSelectedTabPosition(), 0, true);
            }
        });
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (null == tab)
                    return;
                View v = tab.getCustomView();
                // Tabs without a MyTabView custom view are ignored.
                if (v == null || !(v instanceof MyTabView))
                    return;
                MyTabView tabView = (MyTabView) v;
                tabView.setChecked(true);
                // Selecting the tab at position 0 is not tracked; only the other tabs log the
                // pipeline event.
                if (tabView.getmPosition() != 0) {
                    GaProvider.trackEvent("People_People List", "Click Pipeline");
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (null == tab)
                    return;
                View v = tab.getCustomView();
                if (v == null || !(v instanceof MyTabView))
                    return;
                MyTabView tabView = (MyTabView) v;
                tabView.setChecked(false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // One builder is reused for every group picker showing. It needs activity, which is set in
        // onEnterCreated.
        groupDialogBuilder = new PeopleGroupDialog.Builder(activity);
        initSortPopup();
        View doorknock = contentView.findViewById(R.id.btn_door_knock);
        doorknock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GaProvider.trackEvent("Door Knock", "Click Door Knock");
                GaProvider.logFirebaseEvent("People_doorknock", "Doorknock");
                DoorKnockTabFragment.open(getHostActivity());
            }
        });
    }

    private void setupTabs() {
        // Tabs are created from the adapter count, each with the adapter's custom view for its
        // position.
        tabLayout.removeAllTabs();
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            if (tab != null)
                tab.setCustomView(pagerAdapter.getTabView(i));
            tabLayout.addTab(tab);
        }
        // Selects the page whose stage id equals selectedStageId. If no stage matches, the pager
        // keeps its current position.
        for (int i = 0; i < stageList.size(); i++) {
            PipeLineStageInfo stageInfo = stageList.get(i);
            if (selectedStageId == stageInfo.id) {
                if (viewPager != null) {
                    viewPager.setCurrentItem(i);
                }
                return;
            }
        }
    }

    private void rebuildLeadFragments() {
        // Each page is created with its index and its stage id, and all pages share the same
        // filterInfo reference.
        fragments.clear();
        for (int i = 0; i < stageList.size(); i++) {
            LeadListFragment fragment = LeadListFragment.newInstance(getHostActivity(), i, stageList.get(i).id, new LeadListFragment.CallBackListener() {
                @Override
                public void onRefresh() {
                    // A page's refresh re-requests stages and reloads groups without the loading
                    // view or the picker.
                    refreshPeopleList();
                    loadGroups(false);
                    GaProvider.trackEvent("People_People List", "Refresh People List");
                }

                @Override
                public void onLoadError() {
                    if (isProgressVisible()) {
                        hideProgress();
                    }
                }

                @Override
                public void onLoadEmpty() {
                    // An empty page result shows the progress indicator; a load error hides it if
                    // it is visible.
                    showProgress();
                }
            });
            fragment.filterInfo = filterInfo;
            fragments.add(fragment);
        }
    }

    private void initSortPopup() {
        View contentView = LayoutInflater.from(getHostActivity()).inflate(R.layout.people_sort_popup_layout, null);
        final PeopleSortAdapter peopleSortAdapter = new PeopleSortAdapter(getHostActivity());
        // The popup starts with the initial filterInfo's sort (AssignTime) marked.
        peopleSortAdapter.setSelectedSort(LeadSortEnum.AssignTime);
        peopleSortAdapter.setSorter(new PeopleSortAdapter.PeopleSorter() {
            @Override
            public void onSortSelected(LeadSortEnum sort) {
                peopleSortAdapter.setSelectedSort(sort);
                // Only A2Z sorts ascending; every other sort is descending. Example: picking
                // AssignTime sets leadSortDesc to true.
                filterInfo.leadSortDesc = (sort != LeadSortEnum.A2Z);
                filterInfo.leadSortType = sort.getValue();
                // Every page gets the changed filter, including pages that are not reloaded right
                // now.
                updateFragmentFilters();
                refreshPeopleList();
                refreshFragments(null);
                sortPopup.dismiss();
                GaProvider.trackEvent("People_Sort", "Click " + sort.getName());
            }
        });
        RecyclerView sortListView = (RecyclerView) contentView.findViewById(R.id.sort_rv);
        sortListView.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        sortListView.setAdapter(peopleSortAdapter);
        // The list height is capped at 300 dp, and the cap is applied only when the list is
        // already taller than that.
        int maxSortListHeight = Methods.dpToPx(300);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(sortListView.getLayoutParams().width, maxSortListHeight);
        if (sortListView.getHeight() > maxSortListHeight) {
            sortListView.setLayoutParams(params);
        }
        sortPopup = new PopupWindow(getHostActivity());
        sortPopup.setContentView(contentView);
        sortPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        sortPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        sortPopup.setBackgroundDrawable(getHostResources().getDrawable(R.drawable.pepole_sort_popup_bg));
        // Focusable and outside-touchable, so a tap outside the popup closes it.
        sortPopup.setFocusable(true);
        sortPopup.setTouchable(true);
        sortPopup.setOutsideTouchable(true);
    }

    /**
     * With loadWithProgress true (a title tap), the loading view is shown, the title is re-enabled
     * and the picker opens on success. With false, only groupItems is updated.
     */
    private void loadGroups(final boolean loadWithProgress) {
        if (loadWithProgress)
            showLoadingView();
        // Recorded before the request, so a title tap right after this treats the current filter
        // as already requested.
        lastRequestFilter = filterInfo;
        ServiceProvider.listGroupsSimple(0, filterInfo, true, new INetResponse() {

            @Override
            public void handleResult(INetRequest request, JsonValue response) {
                hideLoadingView();
                // A tap's request re-enables the title here too, so an error or an empty group
                // list, which shows no picker, leaves it tappable.
                if (loadWithProgress) {
                    runOnUiThreadIfAttached(new Runnable() {
                        @Override
                        public void run() {
                            titleLayout.setEnabled(true);
                        }
                    });
                }
                // A non-object response, or one that Methods.noError rejects, leaves the held
                // groupItems unchanged.
                if (response == null || !(response instanceof JsonObject)) {
                    return;
                }
                JsonObject jsonObject = (JsonObject) response;
                if (!Methods.noError(jsonObject)) {
                    return;
                }
                // Only groups loaded under the default filter are written to the cache that
                // loadGroupsFromCache reads when the view is created.
                if (filterInfo.isDefault()) {
                    JsonCache.saveJson("peopleGroup", response);
                }
                JsonObject dataJson = jsonObject.getJsonObject("data");
                if (dataJson != null) {
                    JsonArray groupArray = dataJson.getJsonArray("groups");
                    // An empty group array keeps the previous groupItems and opens no picker.
                    if (groupArray != null && groupArray.size() > 0) {
                        groupItems = PeopleChooseGroupItem.parseData(groupArray);
                        if (loadWithProgress)
                            showGroupPicker();
                    }
                }

            }

        });
    }

    private void showGroupPicker() {
        // With no group in the filter, the item with group id 0 is checked. Otherwise the item
        // equal to the first group id is checked; for example, groupIds [12] checks the item whose
        // groupId is 12.
        boolean checkNoGroup = true;
        if (filterInfo != null && filterInfo.groupIds != null && filterInfo.groupIds.size() > 0) {
            checkNoGroup = false;
        }
        for (PeopleChooseGroupItem item : groupItems) {
            if (checkNoGroup) {
                item.isCheck = (item.groupId == 0);
            } else {
                item.isCheck = (item.groupId == filterInfo.groupIds.get(0));
            }

        }
        groupDialogBuilder.setItems(groupItems, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked item becomes the filter's group and its name becomes the title.
                PeopleChooseGroupItem groupItem = groupItems.get(position);
                if (groupItem != null) {
                    filterInfo.setGroupId(groupItem.groupId);
                    titleText.setText(groupItem.groupName);
                } else {
                    filterInfo.groupIds.clear();
                    titleText.setText(getHostResources().getString(R.string.people_title));
                }
                // The stage list is re-requested before the pages get the filter, and the visible
                // pages are then reloaded.
                titleArrow.setSelected(false);
                refreshPeopleList();
                updateFragmentFilters();
                refreshFragments(null);
                GaProvider.trackEvent("People_Groups", "Select Group");
            }
        });
        // Building and showing the dialog is posted to the UI thread because this method can run
        // inside the group network callback.
        runOnUiThreadIfAttached(new Runnable() {
            @Override
            public void run() {
                groupDialog = groupDialogBuilder.build();
                groupDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        titleArrow.setSelected(false);
                    }
                });
                groupDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        //dialog.show() has been called
                        titleArrow.setSelected(true);
                        titleLayout.setEnabled(true);
                    }
                });
                groupDialog.show();
            }
        });


    }

    private void loadGroupsFromCache() {
        // The cache holds the default filter's groups only, and it is read without checking the
        // response for errors.
        JsonValue cache = JsonCache.getCachedJson("peopleGroup");
        if (cache == null || !(cache instanceof JsonObject))
            return;
        JsonObject cacheJson = (JsonObject) cache;
        JsonObject dataJson = cacheJson.getJsonObject("data");
        if (dataJson != null) {
            JsonArray groupArray = dataJson.getJsonArray("groups");
            if (groupArray != null && groupArray.size() > 0) {
                groupItems = PeopleChooseGroupItem.parseData(groupArray);
            }
        }
    }

    /**
     * A null array reloads the current page and both neighbours. Otherwise each of these three
     * positions is reloaded only if its stage id is in the array. Example: with stages [0, 5, 7,
     * 9], current position 2 and stageIds {7}, positions 1, 2 and 3 hold 5, 7 and 9, so only
     * position 2 reloads, with its header.
     */
    private void refreshFragments(long[] stageIds) {
        if (viewPager == null || stageList == null || fragments == null)
            return;
        int currentPosition = viewPager.getCurrentItem();
        int lastPosition = currentPosition - 1;
        int nextPosition = currentPosition + 1;
        if (stageIds == null) {
            // Only the page on screen refreshes its header. Its neighbours are the pages ViewPager
            // keeps alive next to it by default.
            refreshFragmentAt(currentPosition, true);//refresh the fragment what user is seeing on screen
            if (lastPosition >= 0 && lastPosition < fragments.size()) {
                refreshFragmentAt(lastPosition, false);
            }
            if (nextPosition >= 0 && nextPosition < fragments.size()) {
                refreshFragmentAt(nextPosition, false);
            }
        } else {
            // Each position is checked against both lists before its stage is read.
            if (currentPosition >= 0 && currentPosition < stageList.size() && currentPosition < fragments.size()) {
                long selectedStageId = stageList.get(currentPosition).id;
                for (int i = 0; i < stageIds.length; i++) {
                    if (selectedStageId == stageIds[i]) {
                        refreshFragmentAt(currentPosition, true);
                        break;
                    }
                }
            }
            if (lastPosition >= 0 && lastPosition < stageList.size() && lastPosition < fragments.size()) {
                long lastSelectedStageId = stageList.get(lastPosition).id;
                for (int i = 0; i < stageIds.length; i++) {
                    if (lastSelectedStageId == stageIds[i]) {
                        refreshFragmentAt(lastPosition, false);
                        break;
                    }
                }
            }
            if (nextPosition >= 0 && nextPosition < stageList.size() && nextPosition < fragments.size()) {
                long nextSelectedStageId = stageList.get(nextPosition).id;
                for (int i = 0; i < stageIds.length; i++) {
                    if (nextSelectedStageId == stageIds[i]) {
                        refreshFragmentAt(nextPosition, false);
                        break;
                    }
                }
            }
        }


    }

    private void refreshFragmentAt(int position, boolean refreshHeader) {
        // Positions past the end of the page list are skipped.
        if (position >= fragments.size() || fragments.get(position) == null)
            return;
        LeadListFragment fragment = fragments.get(position);
        // The page's load state is reset and it gets the current filter before it loads, so it
        // starts over with the latest filter.
        fragment.resetLoadState();
        fragment.filterInfo = filterInfo;
        fragment.loadLeads(refreshHeader);
    }

    private void registerFilterReceiver() {
        IntentFilter filter = new IntentFilter();
        // The first three, and the last three after PEOPLE_FILTER, all just re-request the stages.
        // PEOPLE_FILTER carries a new filter.
        filter.addAction("go_has_bubble_new_lead_detail");
        filter.addAction("action_lead_detail_info_update");
        filter.addAction("ACTION_NEW_LEAD_PUSH");
        filter.addAction(PEOPLE_FILTER);
        filter.addAction("action_for_virtual_num");
        filter.addAction("send_email_action");
        //alert dialog fragment 删除线索, 更新列表
        filter.addAction("alert_fragment_delete_action");
        //import_batch_contact success 
        filter.addAction("import_batch_contact_success_action");
        getHostActivity().registerReceiver(filterReceiver, filter);
    }

    /**
     * Runs on the host activity's registration from registerFilterReceiver until onEnterDestroyed.
     */
    private final BroadcastReceiver filterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Bundle extras = intent.getExtras();
            if ("go_has_bubble_new_lead_detail".equals(action)
                    || "action_lead_detail_info_update".equals(action)
                    || "ACTION_NEW_LEAD_PUSH".equals(action)
                    || "action_for_virtual_num".equals(action)
                    || "send_email_action".equals(action)
                    || "alert_fragment_delete_action".equals(action)
                    || "import_batch_contact_success_action".equals(action)) {
                refreshPeopleList();
            } else if (PEOPLE_FILTER.equals(action)) {
            	// Filter broadcasts are applied only when tagged with FROM_PEOPLE.
            	if (null!=extras&&FROM_PEOPLE.equals(extras.getString("from"))) {
                    // The current group is saved before the filter is replaced, so a group picked
                    // from the title survives a change made on the filter screen.
                    boolean containsGroup = false;
                    long selectedGroup = 0;
                    if (filterInfo.groupIds.size() > 0) {
                        containsGroup = true;
                        selectedGroup = filterInfo.groupIds.get(0);
                    }
                    SavedFilterInfo selectedFilter = extras.getParcelable("selected_filter");
                    if (selectedFilter != null) {
                        // An equal filter changes nothing and triggers no reload.
                        if (!filterInfo.equals(extras.getParcelable("selected_filter"))) {
                            int sort = filterInfo.leadSortType;
                            boolean asc = filterInfo.leadSortDesc;
                            filterInfo = selectedFilter;
                            if (filterInfo == null) {
                                filterInfo = new SavedFilterInfo();
                            }
                            if (containsGroup)
                            filterInfo.setGroupId(selectedGroup);
                            // The new filter keeps the sort type and direction that were in effect
                            // before.
                            filterInfo.leadSortType = sort;
                            filterInfo.leadSortDesc = asc;
                            updateFragmentFilters();
                            refreshFragments(null);
                            // Groups are reloaded for the new filter object, which also records it
                            // as lastRequestFilter.
                            loadGroups(false);
                            refreshPeopleList();
                        }
                    }
            	}
            }
        }
    };

    /**
     * Gives every page the current filter reference, so later in-place edits are seen by all
     * pages.
     */
    private void updateFragmentFilters() {
        if (fragments != null) {
            for (LeadListFragment fragment : fragments) {
                fragment.filterInfo = filterInfo;
            }
        }
    }

    /**
     * Records the current page's stage so the tab rebuild in the stage callbacks returns to it,
     * then asks for fresh stages.
     */
    private void refreshPeopleList() {
        int currentItem = viewPager.getCurrentItem();
        if (currentItem >= 0 && currentItem < stageList.size()) {
            PipeLineStageInfo stageInfo = stageList.get(currentItem);
            selectedStageId = stageInfo.id;
        }
        stageUtils.requestStages(true, true, filterInfo);
    }

    /**
     * Three cases, checked in order: need_to_touch, then assign_lead_id, then stage_id. Any
     * non-null arguments set needsRefresh, even when no key matches.
     */
    private void handleArguments() {
        if (this.arguments == null) {
            return;
        }
        needsRefresh = true;
        if (this.arguments.containsKey("need_to_touch")) {
            boolean need_to_touch = this.arguments.getBoolean("need_to_touch");
            // A fresh filter replaces the old one, so any earlier group, sort or other criteria
            // are dropped.
            filterInfo = new SavedFilterInfo(LeadSortEnum.AssignTime.getValue());
            filterInfo.needToTouch = need_to_touch;
            filterInfo.filterType = 3;
            if (titleText != null)
                titleText.setText(getHostResources().getString(R.string.people_title));
            // The next tab rebuild selects the stage whose id is 0, if there is one.
            selectedStageId = 0;
        } else if (this.arguments.containsKey("assign_lead_id")) {
            long assignLeadId = this.arguments.getLong("assign_lead_id", 0);
            filterInfo = new SavedFilterInfo(LeadSortEnum.AssignTime.getValue());
            filterInfo.assignLeadIds.add(assignLeadId);
            boolean leadAssigneeExist = false;
            // The lead id is added to the first assignee entry whose role id is 10. If there is no
            // such entry, a new one is created that holds only this id.
            for (FilterRoleAssignee assignee : filterInfo.roleAssigneeList) {
                if (assignee.getRoleId() == 10) {
                    assignee.getAssigneeIds().add(assignLeadId);
                    leadAssigneeExist = true;
                    break;
                }
            }
            if (!leadAssigneeExist) {
                List<Long> assignees = new ArrayList<>(1);
                assignees.add(assignLeadId);
                filterInfo.roleAssigneeList.add(new FilterRoleAssignee(10, assignees));
            }
            if (titleText != null)
                titleText.setText(getHostResources().getString(R.string.people_title));
            selectedStageId = 0;
        } else if (this.arguments.containsKey("stage_id")) {
            long stage_id = this.arguments.getLong("stage_id");
            if (titleText != null)
                titleText.setText(getHostResources().getString(R.string.people_title));
            selectedStageId = stage_id;
            // Switches pages now only when pages already exist. Otherwise selectedStageId is
            // applied by setupTabs once stages load. Example: stages [0, 5, 7] and stage_id 7 give
            // index 2.
            if (viewPager != null && viewPager.getAdapter().getCount() > 0 && stageList != null && stageList.size() > 0) {
                int index = -1;
                for (PipeLineStageInfo stage : stageList) {
                    if (stage_id == stage.id) {
                        index = stageList.indexOf(stage);
                        break;
                    }
                }
                if (index >= 0 && viewPager.getAdapter().getCount() > index) {
                    if (viewPager.getCurrentItem() != index) {
                        viewPager.setCurrentItem(index);
                    }
                }
            }
        }
        // Pushes the possibly replaced filter object to the existing pages.
        updateFragmentFilters();
    }

    @Override
    public boolean isArgumentsChanged(Bundle newBundle) {
        return false;
    }

}

/*
 * Shows the current user's activity timeline as a paged, pull-to-refresh list that can be sorted
 * from a drop-down on the title. Above the list, a report bar rotates summary sentences built from
 * a separate report request. When activities are enabled, onCreateView binds the views and sets up
 * the list, the sort popup and the report dialog; otherwise it creates only an upgrade view. The
 * first feed request waits for onEnterAnimation. First load, refresh, load-more and sort changes
 * all send their results to feedResponse, which reads isRefreshing, isLoadingMore, pageIndex and
 * hasMore to decide whether to append, replace or roll back.
 */
package com.meltavex.estate.android.activities;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.activities.adapter.ActivitiesHomeAdapter;
import com.meltavex.estate.android.activities.adapter.ActivityHomeSortAdapter;
import com.meltavex.estate.android.activities.modle.ActivityFeedInfo;
import com.meltavex.estate.android.activities.view.ActivityReportDialog;
import com.meltavex.estate.android.core.SettingManager;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.errorMessage.EmptyErrorView;
import com.meltavex.estate.android.people.ui.LeadSortPopWindowUtil;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.ui.ListViewScrollListener;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.utils.JsonCache;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.ScrollOverListView;
import com.meltavex.estate.android.view.UpgradeEmptyView;
import com.meltavex.estate.android.view.recyclerView.pullToRefresh.OnPullDownListener;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.util.ArrayList;
import java.util.List;

public class ActivitiesHomeFragment extends BaseFragment implements OnPullDownListener {

    /**
     * This field is static, so all instances share it. launch sets it and the next instance created
     * takes it and clears it, so only that instance reports "More_activities" as its page name.
     */
    private static boolean isFromMore = false;

    /**
     * Read once when the instance is constructed, so this instance's page name stays fixed even if
     * launch is called again later for another instance.
     */
    private final boolean launchedFromMore = takeFromMore();

    /**
     * Returns the pending flag and resets it, so a fragment created without launch gets false and
     * reports "Activities".
     */
    private static boolean takeFromMore() {
        boolean fromMore = isFromMore;
        isFromMore = false;
        return fromMore;
    }

    @BindView(R.id.activity_home_fragment_slv)
    ScrollOverListView mSListView;

    @BindView(R.id.activity_home_fragment_report_ll)
    LinearLayout mReportLl;

    @BindView(R.id.report_vs)
    ViewSwitcher mReportVs;

    @BindView(R.id.report_close_btn)
    ImageView mReportCloseBtn;

    View contentView;

    private ActivitiesHomeAdapter activitiesAdapter;

    private TextView titleView;

    private Drawable arrowDownDrawable;
    private Drawable arrowUpDrawable;

    private EmptyErrorView emptyErrorView;

    private LeadSortPopWindowUtil sortPopWindowUtil;
    private PopupWindow sortPopWindow;

    private ActivityHomeSortAdapter sortAdapter;

    private ImageView leadIconView;

    private ActivityReportDialog reportDialog;
    private ActivityReportDialog.Builder reportDialogBuilder;

    private UpgradeEmptyView upgradeEmptyView;

    /**
     * Sort code sent to the server: the chosen row's position plus one, so the first row sends 1,
     * which is also the value used before any choice.
     */
    private int sortOption = 1;

    private boolean isRefreshing = false;
    private boolean isLoadingMore = false;
    /**
     * Zero-based page asked of listTimeline; onLoadMore increments it before the request and a
     * failed load-more decrements it again.
     */
    private int pageIndex = 0;
    private int pageSize = 20;
    /**
     * Taken from each successful response; false until a page arrives, so onLoadMore does nothing
     * before the first successful load.
     */
    private boolean hasMore;

    // Holds the displayed names.
    private List<String> sortNames = new ArrayList<>();
    /**
     * Five sentences built by buildReportTexts, shown one at a time in mReportVs.
     */
    private List<String> reportTexts = new ArrayList<>();
    /**
     * Index of the text on screen; -1 means none yet, so the next rotation shows index 0.
     */
    private int reportTextIndex = -1;
    // Rotates the report text every five seconds while the report bar is visible.
    private Handler reportHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (mReportLl != null && mReportLl.getVisibility() == View.VISIBLE) {
                showNextReportText();
                scheduleReportRotation(5000);
            }
            // When the bar is hidden nothing is rescheduled, so rotation stops until
            // scheduleReportRotation is called again.
            return false;
        }
    });

    /**
     * Report totals filled by loadReportStats. The six totals go to the report dialog, and all of
     * them except leadFootPrintsCount also feed the rotating texts.
     */
    private int leadFootPrintsCount;
    private int searchedCount;
    private int viewedCount;
    private int savedCount;
    private int openedEmailCount;
    private int submittedCount;

    /**
     * Per-action lead counts, used only in the rotating texts.
     */
    private int searchedLeadCount;
    private int viewedLeadCount;
    private int savedLeadCount;
    private int openedEmailLeadCount;
    private int submittedLeadCount;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.activities_home_fragment, null);
        // When activities are disabled nothing is bound, so the bound views stay null and only the
        // upgrade view is created (the report bar, empty, is hidden). The title and enter-animation code check the same setting
        // before touching those views.
        if (SettingManager.getInstance().isActivitiesEnabled()) {
            ButterKnife.bind(this, contentView);
            showLoading((ViewGroup) contentView);
            setupListeners();

            initViews();
            // Runs after initViews, so the response handler finds reportDialogBuilder already set
            // and passes it the new counts.
            loadReportStats();
        } else {
            upgradeEmptyView = new UpgradeEmptyView((ViewGroup) contentView, getHostActivity());
            contentView.findViewById(R.id.activity_home_fragment_report_ll).setVisibility(View.GONE);
        }

        return contentView;
    }

    private void setupListeners() {
        // A ViewSwitcher holds two children made by this factory; showNextReportText casts them to
        // TextView, so the inflated layout's root must be a TextView.
        mReportVs.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                return View.inflate(getHostActivity(), R.layout.active_today_report_layout, null);
            }
        });

        // Closing only hides the bar; the rotation handler then stops rescheduling, and onRefresh
        // makes the bar visible again.
        mReportCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mReportLl != null) {
                    mReportLl.setVisibility(View.GONE);
                }
            }
        });

        mReportVs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // reportDialog is created in initViews, which runs right after this method in
                // onCreateView.
                reportDialog.show();
                GaProvider.trackEvent("More_Activities", "Click Today's Report");
            }
        });
    }

    @Override
    public void onLoadMore() {
        // Ignores the call while a load-more is pending or when the last page reported no more
        // data; for example, on page 0 with hasMore true it requests page 1.
        if (!isLoadingMore && hasMore) {
            pageIndex++;
            isLoadingMore = true;
            ServiceProvider.listTimeline(sortOption, pageIndex, pageSize, feedResponse);
        }
    }

    @Override
    public void onRefresh() {
        // Restarts paging from page 0, shows the report bar again if it was closed, then reloads
        // both the report counts and the first feed page; a second pull while one is pending is
        // ignored.
        if (!isRefreshing) {
            pageIndex = 0;
            isLoadingMore = false;
            hasMore = false;
            isRefreshing = true;

            if (mReportLl != null) {
                mReportLl.setVisibility(View.VISIBLE);
            }
            loadReportStats();
            ServiceProvider.listTimeline(sortOption, pageIndex, pageSize, feedResponse);
        }
    }

    /**
     * Requests the current page, optionally showing the loading view first; onEnterAnimation calls
     * it for the first load.
     */
    private void requestFeed(boolean showLoading) {
        if (showLoading) {
            showLoadingView();
        }
        ServiceProvider.listTimeline(sortOption, pageIndex, pageSize, feedResponse);
    }

    /**
     * Uses the plural only when count is greater than one, so 0 gives "0 lead", 1 gives "1 lead"
     * and 3 gives "3 leads".
     */
    private String formatCount(int count, String singular, String plural) {
        StringBuffer sb = new StringBuffer();
        if (count > 1) {
            sb.append(count + " " + plural);
        } else {
            sb.append(count + " " + singular);
        }
        return sb.toString();
    }

    private void loadReportStats() {
        ServiceProvider.getTimelineReport(new INetResponse() {
            @Override
            public void handleResult(INetRequest req, JsonValue response) {
                // A response that is not an error-free JSON object with a data object is ignored,
                // and the previous counts are kept.
                if (response != null && response instanceof JsonObject) {
                    JsonObject reportRoot = ((JsonObject) response);
                    if (Methods.noError(reportRoot)) {
                        JsonObject data = reportRoot.getJsonObject("data");
                        if (data != null) {
                            // Each getNum value is cast to int, which drops any fraction; an
                            // absent key gives 0.
                            leadFootPrintsCount = data.containsKey("leadFootPrintsCount") ? (int) data.getNum("leadFootPrintsCount") : 0;

                            searchedCount = data.containsKey("searchedCount") ? (int) data.getNum("searchedCount") : 0;
                            viewedCount = data.containsKey("viewedCount") ? (int) data.getNum("viewedCount") : 0;
                            savedCount = data.containsKey("savedCount") ? (int) data.getNum("savedCount") : 0;
                            openedEmailCount = data.containsKey("openedEmailCount") ? (int) data.getNum("openedEmailCount") : 0;

                            searchedLeadCount = data.containsKey("searchedLeadCount") ? (int) data.getNum("searchedLeadCount") : 0;
                            viewedLeadCount = data.containsKey("viewedLeadCount") ? (int) data.getNum("viewedLeadCount") : 0;
                            savedLeadCount = data.containsKey("savedLeadCount") ? (int) data.getNum("savedLeadCount") : 0;
                            openedEmailLeadCount = data.containsKey("openedEmailLeadCount") ? (int) data.getNum("openedEmailLeadCount") : 0;
                            submittedLeadCount = data.containsKey("submittedLeadCount") ? (int) data.getNum("submittedLeadCount") : 0;

                            submittedCount = data.containsKey("submittedCount") ? (int) data.getNum("submittedCount") : 0;

                            // Rebuilds the texts from the new counts; buildReportTexts schedules a
                            // rotation, and the call below replaces that pending message rather
                            // than adding a second one.
                            buildReportTexts();
                            if (reportDialogBuilder != null) {
                                reportDialogBuilder.setCounts(leadFootPrintsCount, searchedCount, viewedCount, savedCount, openedEmailCount, submittedCount);
                                scheduleReportRotation(0);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Sets up the list with its adapter and empty view, the switcher animations, the sort popup
     * and the report dialog. The texts and the dialog start from the current count fields, which
     * stay zero until loadReportStats answers.
     */
    private void initViews() {
        activitiesAdapter = new ActivitiesHomeAdapter(getHostActivity());
        emptyErrorView = new EmptyErrorView((ViewGroup) contentView, mSListView);
        mSListView.setAdapter(activitiesAdapter);
        // This fragment receives onRefresh and onLoadMore from the list.
        mSListView.setOnPullDownListener(this);
        mSListView.setHasMoreContent(true, 3);
        mSListView.setOnScrollListener(new ListViewScrollListener(activitiesAdapter));
        mReportVs.setInAnimation(getHostActivity(), R.anim.activity_report_anim_in_down);
        mReportVs.setOutAnimation(getHostActivity(), R.anim.activity_report_anim_out_up);
        initSortPopWindow();
        buildReportTexts();
        reportDialogBuilder = new ActivityReportDialog.Builder(getHostActivity());
        reportDialog = reportDialogBuilder.build();
        if (reportDialogBuilder != null) {
            reportDialogBuilder.setCounts(leadFootPrintsCount, searchedCount, viewedCount, savedCount, openedEmailCount, submittedCount);
        }
    }

    /**
     * The dismiss listener resets the title arrow to point down; the title click set up in
     * createRightTitleView opens the popup and turns the arrow up.
     */
    private void initSortPopWindow() {
        sortPopWindowUtil = new LeadSortPopWindowUtil(getHostActivity());
        sortPopWindow = sortPopWindowUtil.getPopupWindow();
        initSortAdapter();
        sortPopWindowUtil.setAdapter(sortAdapter);
        sortPopWindowUtil.setDismissListener(new LeadSortPopWindowUtil.OnSortPopWindowDismissListener() {

            @Override
            public void onDismiss() {
                runOnUiThreadIfAttached(new Runnable() {

                    @Override
                    public void run() {
                        if (titleView != null) {
                            titleView.setCompoundDrawables(null, null, arrowDownDrawable, null);

                        }

                    }
                });

            }
        });
        sortPopWindowUtil.setItemClickListener(new LeadSortPopWindowUtil.OnSortItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing a sort restarts from page 0 and ends any refresh or load-more in
                // progress, so feedResponse takes its plain branch: replace the items and scroll
                // to the top.
                sortPopWindowUtil.dismiss();
                sortOption = position + 1;
                pageIndex = 0;
                // The sort adapter is built from sortNames, so the clicked position indexes the
                // same list.
                titleView.setText(sortNames.get(position));
                showLoadingView();
                if (isRefreshing) {
                    mSListView.stopRefresh();
                    isRefreshing = false;
                } else if (isLoadingMore) {
                    mSListView.setHideFooter();
                    mSListView.resetLoadingState();
                    isLoadingMore = false;
                }
                activitiesAdapter.setSortType(sortOption);
                ServiceProvider.listTimeline(sortOption, pageIndex, pageSize, feedResponse);
            }
        });
    }

    private void initSortAdapter() {
        String[] sortNamesArray = getHostResources().getStringArray(R.array.select_activity_sort_items);
        // Copies the sort names into the list.
        if (sortNamesArray != null) {
            for (String sortName : sortNamesArray) {
                sortNames.add(sortName);
            }
        }
        // Built after the names are added, from the sortNames list itself.
        sortAdapter = new ActivityHomeSortAdapter(getHostActivity(), sortPopWindowUtil.getListView(), sortNames);
    }

    @Override
    public View createTitleView(Context context, ViewGroup parent) {
        if (SettingManager.getInstance().isActivitiesEnabled()) {
            leadIconView = TitleBarUtils.createImageButton(getHostActivity(), R.drawable.activity_lead_icon);
            // The word fills nearly the whole button; the right bar margin keeps it off the screen's edge.
            leadIconView.setLayoutParams(TitleBarUtils.createRightMarginParams());
            leadIconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disabled on click so repeated taps don't open the lead page twice;
                    // onEnterStarted enables it again.
                    leadIconView.setEnabled(false);
                    ActiveLeadFragment.start(getHostActivity());
                    GaProvider.logFirebaseEvent("Activity", "Activelead_lead");
                    GaProvider.logFirebaseEvent("More_profile", "More_activity_leads");
                }
            });
            return leadIconView;
        } else {
            return null;
        }
    }

    @Override
    public void onEnterStarted() {
        super.onEnterStarted();
        if (leadIconView != null) {
            leadIconView.setEnabled(true);
        }

    }

    @Override
    public void onEnterDestroyed() {
        super.onEnterDestroyed();
        if (reportHandler != null) {
            // Drops the pending rotation message, using the only code this handler is sent (4), so
            // the texts stop rotating once the page is left.
            reportHandler.removeMessages(4);
        }
    }

    @Override
    public View createLeftTitleView(Context context, ViewGroup parent) {
        // A left title view is shown only when both hasCompanyContact and isDialerSmartCallEnabled
        // are true; returning null means there is none.
        if (!SettingManager.getInstance().hasCompanyContact() || !SettingManager.getInstance().isDialerSmartCallEnabled()) {
            return null;
        }
        return super.createLeftTitleView(context, parent);
    }

    @Override
    public View createRightTitleView(Context context, ViewGroup parent) {
        // The title is created even when activities are disabled, but only the enabled case adds
        // the arrow and the sort drop-down.
        titleView = TitleBarUtils.createTitleTextView(context);
        titleView.setSingleLine(true);
        titleView.setText("All Activities");
        titleView.setCompoundDrawablePadding(Methods.dpToPx(5));

        if (SettingManager.getInstance().isActivitiesEnabled()) {
            arrowDownDrawable = getHostResources().getDrawable(R.drawable.arrow_down_selector);
            arrowUpDrawable = getHostResources().getDrawable(R.drawable.arrow_up_selector);
            if (arrowDownDrawable != null) {
                // The bounds run from 0 to 12 dp across and from 2 to 12 dp down, so each arrow is
                // drawn 12 dp wide and 10 dp tall.
                arrowDownDrawable.setBounds(0, Methods.dpToPx(2), Methods.dpToPx(12), Methods.dpToPx(12));
                titleView.setCompoundDrawables(null, null, arrowDownDrawable, null);
            }

            if (arrowUpDrawable != null) {
                arrowUpDrawable.setBounds(0, Methods.dpToPx(2), Methods.dpToPx(12), Methods.dpToPx(12));
            }

            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the popup only if it exists and is not already open, then turns the
                    // arrow up; the dismiss listener turns it back down.
                    if (sortPopWindowUtil != null && !sortPopWindowUtil.isShowing()) {
                        sortPopWindowUtil.setVerticalOffset(7);
                        sortPopWindowUtil.setWidth(160);
                        sortPopWindowUtil.showAsDropDown(titleView);
                        runOnUiThreadIfAttached(new Runnable() {

                            @Override
                            public void run() {
                                titleView.setCompoundDrawables(null, null, arrowUpDrawable, null);
                            }
                        });

                    }
                }
            });
        }

        return titleView;
    }

    /**
     * Shared callback for every timeline request. The isLoadingMore and isRefreshing flags, set by
     * the caller, tell it which kind of request it is answering.
     */
    private INetResponse feedResponse = new INetResponse() {

        @Override
        public void handleResult(INetRequest req, JsonValue response) {
            hideLoadingView();
            if (Methods.noError(response)) {
                // Load-more responses are not cached; every other success is stored under the
                // current user's id.
                if (!isLoadingMore) {
                    JsonCache.saveJsonById("ActivitiesData", String.valueOf(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId()), response);
                }
                // Passing false makes showFeed take hasMore from the response.
                showFeed(response, false);
            } else {

                runOnUiThreadIfAttached(new Runnable() {
                    @Override
                    public void run() {
                        // A failed load-more steps pageIndex back, say from 2 to 1, so the next
                        // onLoadMore asks for page 2 again; a failed refresh just stops the
                        // refresh indicator.
                        if (isLoadingMore) {
                            pageIndex--;
                            mSListView.resetLoadingState();
                            isLoadingMore = false;
                        } else if (isRefreshing) {
                            mSListView.stopRefresh();
                            isRefreshing = false;
                        }

                        // A failure leaves hasMore unchanged, so the footer keeps matching the
                        // last successful page.
                        if (!hasMore) {
                            mSListView.setHideFooter();
                        } else {
                            mSListView.setShowFooter();
                        }

                        // With nothing loaded, the empty-activities image and text are shown; with
                        // items already listed, the error view is hidden and the old items stay.
                        if (activitiesAdapter.getCount() == 0) {
                            emptyErrorView.showErrorRes(R.drawable.activities_empty_bg, R.string.activities_empty_str);
                        } else {
                            emptyErrorView.hide();
                        }
                    }
                });
            }
        }
    };


    /**
     * Steps through reportTexts in a loop. With five texts the index goes 0 to 4; at 4 it is reset
     * to -1 and then advanced to 0. With an empty list the index stays -1 and nothing is shown.
     */
    private void showNextReportText() {
        if (reportTextIndex >= reportTexts.size() - 1) {
            reportTextIndex = -1;
        }
        if (reportTextIndex < reportTexts.size() - 1) {
            reportTextIndex++;
            // Fills the hidden child before showNext, so the in animation brings in the new text.
            TextView itemView = (TextView) mReportVs.getNextView();
            itemView.setText(reportTexts.get(reportTextIndex));
            mReportVs.showNext();
        }
    }

    /**
     * Removing first keeps at most one rotation message queued, so repeated calls restart the
     * five-second cycle instead of adding to it.
     */
    private void scheduleReportRotation(int delayMillis) {
        reportHandler.removeMessages(4);
        reportHandler.sendEmptyMessageDelayed(4, delayMillis);
    }

    /**
     * Rebuilds all five texts in a fixed order (searched, viewed, saved, opened email, submitted),
     * each combining a lead count with an action count, then schedules an immediate rotation.
     * reportTextIndex is not reset, so the rotation continues with the text after the current one.
     */
    private void buildReportTexts() {
        if (reportTexts != null) {
            reportTexts.clear();
        }
        reportTexts.add(getHostResources().getString(R.string.active_report_search, formatCount(searchedLeadCount, "lead", "leads"), formatCount(searchedCount, "time", "times")));
        reportTexts.add(getHostResources().getString(R.string.active_report_viewed, formatCount(viewedLeadCount, "lead", "leads"), formatCount(viewedCount, "property", "properties")));
        reportTexts.add(getHostResources().getString(R.string.active_report_saved, formatCount(savedLeadCount, "lead", "leads"), formatCount(savedCount, "property", "properties")));
        reportTexts.add(getHostResources().getString(R.string.active_report_open_email, formatCount(openedEmailLeadCount, "lead", "leads"), formatCount(openedEmailCount, "email", "emails")));
        reportTexts.add(getHostResources().getString(R.string.active_report_submit, formatCount(submittedLeadCount, "lead", "leads"), formatCount(submittedCount, "property info", "properties info")));

        scheduleReportRotation(0);
    }

    /**
     * The flag must be set before launchPage creates the fragment, because the new instance reads
     * it in a field initializer.
     */
    public static void launch(Context context) {
        isFromMore = true;
        TerminalIAcitvity.launchPage(context, ActivitiesHomeFragment.class, null);
    }

    @Override
    public String getPageName() {
        if (launchedFromMore) {
            return "More_activities";
        } else {
            return "Activities";
        }
    }

    @Override
    public void onEnterAnimation(Animation t) {
        super.onEnterAnimation(t);
        if (SettingManager.getInstance().isActivitiesEnabled()) {
            // The first feed request is made here, during the enter animation, with the loading
            // view shown.
            requestFeed(true);
        } else {
            // Created here only if onCreateView did not already make one.
            if (upgradeEmptyView == null) {
                upgradeEmptyView = new UpgradeEmptyView((ViewGroup) contentView, getHostActivity());
            }

            upgradeEmptyView.bindContent(R.drawable.upgrade_footer_background_orange, R.string.upgrade_activities_body, ModuleProvider.getInstance().getUserRepo().getCurrentUser().getPlanType() == 0, false, 100);
        }
    }

    /**
     * Parses the timeLines array from data and applies it according to the same flags as
     * feedResponse: load-more appends, refresh replaces, and anything else replaces and scrolls to
     * the top. If showLoading is true, hasMore is forced to false. Only a response with a data
     * object changes the list.
     */
    private void showFeed(JsonValue jsonValue, boolean showLoading) {
        JsonObject jsonObject = (JsonObject) jsonValue;
        JsonObject data = jsonObject.getJsonObject("data");
        if (data != null) {
            final List<ActivityFeedInfo> items = ActivityFeedInfo.parseList(data.getJsonArray("timeLines"));
            if (showLoading) {
                hasMore = false;
            } else {
                // Any value other than 1, such as 0 or 2, leaves hasMore false, which hides the
                // footer below.
                hasMore = (int) data.getNum("hasMore") == 1;
            }

            runOnUiThreadIfAttached(new Runnable() {
                @Override
                public void run() {
                    if (isLoadingMore) {
                        activitiesAdapter.appendItems(items);
                        mSListView.resetLoadingState();
                        isLoadingMore = false;
                    } else if (isRefreshing) {
                        activitiesAdapter.replaceItems(items);
                        mSListView.stopRefresh();
                        isRefreshing = false;
                    } else {
                        activitiesAdapter.replaceItems(items);
                        mSListView.setSelection(0);
                    }

                    if (hasMore) {
                        mSListView.setShowFooter();
                    } else {
                        mSListView.setHideFooter();
                    }

                    if (activitiesAdapter.getCount() == 0) {
                        emptyErrorView.showErrorRes(R.drawable.activities_empty_bg, R.string.activities_empty_str);
                    } else {
                        emptyErrorView.hide();
                    }
                }
            });

        }


    }

}

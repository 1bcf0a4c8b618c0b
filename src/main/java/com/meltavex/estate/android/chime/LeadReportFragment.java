/*
 * Shows a team's brief lead and activity report, then lets the user drill into detail report
 * screens. When the enter animation runs, a cached report is shown first and a request goes to
 * ServiceProvider.getBriefReport using the shared filter fields memberType, dateType, memberIds,
 * fromTime and toTime. The response callback caches only the default-filter reply and hands it to
 * showReport, which fills seven lead cells and four activity cells by the position of each entry
 * in the reply's data array. The member cell and the title-bar date button open chooser screens;
 * their results return through onActivityResult with request codes 4 and 8, which update the
 * filter fields and request the report again. A broadcast receiver, registered in onCreateView and
 * unregistered in onEnterDestroyed, refreshes the report without a spinner, and initViews must run
 * before setupLabels or showReport because both read the lists it fills.
 */
package com.meltavex.estate.android.chime;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.core.SettingManager;
import com.meltavex.estate.android.core.permission.Permission;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.team.model.TeamMemberInfo;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.utils.JsonCache;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.widget.chart.HorizontalBarChart.ContactedReportFragment;
import com.meltavex.estate.android.widget.chart.HorizontalBarChart.SalesFunnelByMemberFragment;
import com.meltavex.estate.android.widget.chart.HorizontalBarChart.SalesFunnelBySourceFragment;
import com.meltavex.estate.android.widget.chart.HorizontalBarChart.TimeToActionFragment;
import com.meltavex.estate.android.widget.chart.piechart.PieChartFragment;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;
import com.rey.material.widget.LinearLayout;

import java.util.ArrayList;

/**
 * The fragment is its own click listener, so one onClick serves all twelve cells wired in
 * initViews and picks the action by view id.
 */
public class LeadReportFragment extends BaseFragment implements View.OnClickListener {
    /**
     * These view references are found from layoutRoot in initViews and stay null until
     * onCreateView has run.
     */
    LinearLayout memberCell;
    TextView memberTv;
    LinearLayout leadVolumeCell;
    LinearLayout totalNumberCell;
    LinearLayout contactedCell;
    LinearLayout salesFunnelMemberCell;
    LinearLayout salesFunnelSourceCell;
    LinearLayout addressCell;
    LinearLayout scoreCell;
    TextView activityTv;
    LinearLayout timeToActionCell;
    LinearLayout tasksCell;
    LinearLayout emailsCell;
    LinearLayout callsCell;
    View layoutRoot;
    /**
     * Holds the text shown for the member filter, built in onActivityResult. Null or empty makes
     * the member label fall back to the all-members string.
     */
    private String memberNames;
    /**
     * These three lists run in parallel with indexes 0 to 6, in the order initViews looks the
     * cells up: volume, total, contacted, funnel by member, funnel by source, address, score.
     * setupLabels and showReport address cells only by these positions.
     */
    ArrayList<TextView> leadTitles = new ArrayList<>();
    ArrayList<TextView> leadDescs = new ArrayList<>();
    ArrayList<TextView> leadValues = new ArrayList<>();
    /**
     * These three lists run in parallel with indexes 0 to 3: time to action, tasks, emails, calls.
     * Activity slot i shows brief i + 7 from the report.
     */
    ArrayList<TextView> activityTitles = new ArrayList<>();
    ArrayList<TextView> activityDescs = new ArrayList<>();
    ArrayList<TextView> activityValues = new ArrayList<>();
    /**
     * Holds comma-separated member user ids for a custom member filter and is an empty string for
     * all members. It is sent with the report request and passed to every detail screen.
     */
    private String memberIds = "";
    /**
     * fromTime and toTime hold custom range bounds read from the date chooser's "from" and "to"
     * extras. They are reset to 0 when a preset range is picked.
     */
    private long fromTime = 0;
    private long toTime = 0;
    /**
     * Starts at the this-week preset. The custom-range branch of onActivityResult sets it to 1,
     * and the preset branch sets it to the chooser's filterTimeType.
     */
    private int dateType = ReportDateType.ThisWeek.type;
    /**
     * Starts at 1 and is later set only from TransReportFragment.MemberType values in
     * onActivityResult. The cache check compares it against ALL_MEMBER.type.
     */
    private int memberType = 1;

    /**
     * Registered for PieChartFragment.ACTION_ADD_PERSON in onCreateView. On each broadcast it
     * re-requests the report with the current filters, quietly and without the progress view.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            requestReport(false);
        }
    };


    /**
     * Gives the screen data before the network reply by reading the report cached under the
     * signed-in user's id. Only default-filter replies are cached, so this shows the all-members,
     * this-week view. The instanceof test protects the JsonObject cast in showReport.
     */
    private void loadCachedReport() {
        JsonValue cache = JsonCache.getCachedJsonById("leadReportList", String.valueOf(ModuleProvider.getInstance().getUserRepo().getSessionStore().getUserId()));
        if(cache!=null && cache instanceof JsonObject){
            showReport(cache);
        }
    }

    /**
     * Sends the team id plus all five filter fields, and the reply arrives in responseCallback.
     * User-driven reloads pass true, while the broadcast refresh passes false so no spinner
     * appears.
     */
    private void requestReport(boolean showProgress) {
        if (showProgress) {
            showProgress();
        }

        ServiceProvider.getBriefReport(
                ModuleProvider.getInstance().getUserRepo().getSessionStore().getTeamId(),
                memberType, dateType, memberIds, fromTime, toTime, responseCallback);
    }

    /**
     * Runs for every reply. It hides the spinner first, whether or not the reply carries an error,
     * so a failed request does not leave progress showing.
     */
    INetResponse responseCallback = new INetResponse() {
        @Override
        public void handleResult(INetRequest iNetRequest, JsonValue jsonValue) {
            if (isProgressVisible()) {
                hideProgress();
            }

            // A reply is saved under the user id only while memberType is ALL_MEMBER and dateType
            // is ThisWeek, so the cache matches the filters the screen opens with.
            if (Methods.noError(jsonValue)) {
                if (memberType == TransReportFragment.MemberType.ALL_MEMBER.type && dateType == ReportDateType.ThisWeek.type) {
                    JsonCache.saveJsonById("leadReportList", String.valueOf(ModuleProvider.getInstance().getUserRepo().getSessionStore().getUserId()), jsonValue);
                }
                showReport(jsonValue);
            }
        }
    };

    /**
     * Finds every cell, fills the parallel title, description and value lists with add(index, ...)
     * in ascending order, and wires the click handling. Each list must end up holding exactly one
     * view per position, because later code reads them by fixed index.
     */
    private void initViews() {

        memberCell = (LinearLayout) layoutRoot.findViewById(R.id.member_cell);
        memberTv = (TextView) layoutRoot.findViewById(R.id.member_tv);
        // This is the initial member label. onActivityResult replaces it with the selected names
        // after the member chooser returns.
        memberTv.setText(getHostResources().getString(R.string.team_report_all));
        // The member filter is shown only to users with ACCESS_ALL_TEAM_LEADS.
        if (ModuleProvider.getInstance().getUserPermissionRepo()
                .hasPermissions(new Permission[]{Permission.ACCESS_ALL_TEAM_LEADS})) {
            memberCell.setVisibility(View.VISIBLE);
        } else {
            memberCell.setVisibility(View.GONE);
        }
        leadVolumeCell = (LinearLayout) layoutRoot.findViewById(R.id.lead_volume);
        totalNumberCell  = (LinearLayout) layoutRoot.findViewById(R.id.lead_1);
        contactedCell = (LinearLayout) layoutRoot.findViewById(R.id.lead_2);
        salesFunnelMemberCell = (LinearLayout) layoutRoot.findViewById(R.id.lead_3);
        salesFunnelSourceCell = (LinearLayout) layoutRoot.findViewById(R.id.lead_4);
        addressCell = (LinearLayout) layoutRoot.findViewById(R.id.lead_address);
        scoreCell  = (LinearLayout) layoutRoot.findViewById(R.id.lead_score);

        // This runs after the permission check, so a single-user team hides the member filter even
        // when the user holds the permission. It also hides the funnel-by-member cell.
        if(SettingManager.getInstance().isSingleUserTeam() ) {
            memberCell.setVisibility(View.GONE);
            salesFunnelMemberCell.setVisibility(View.GONE);
        }

        // Positions 0 to 6 here must match the brief positions used in showReport and the titles
        // set in setupLabels.
        leadTitles.add(0, (TextView) leadVolumeCell.findViewById(R.id.title));
        leadTitles.add(1, (TextView) totalNumberCell.findViewById(R.id.title));
        leadTitles.add(2, (TextView) contactedCell.findViewById(R.id.title));
        leadTitles.add(3, (TextView) salesFunnelMemberCell.findViewById(R.id.title));
        leadTitles.add(4, (TextView) salesFunnelSourceCell.findViewById(R.id.title));
        leadTitles.add(5, (TextView) addressCell.findViewById(R.id.title));
        leadTitles.add(6, (TextView) scoreCell.findViewById(R.id.title));

        leadDescs.add(0, (TextView) leadVolumeCell.findViewById(R.id.des));
        leadDescs.add(1, (TextView) totalNumberCell.findViewById(R.id.des));
        leadDescs.add(2, (TextView) contactedCell.findViewById(R.id.des));
        leadDescs.add(3, (TextView) salesFunnelMemberCell.findViewById(R.id.des));
        leadDescs.add(4, (TextView) salesFunnelSourceCell.findViewById(R.id.des));
        leadDescs.add(5, (TextView) addressCell.findViewById(R.id.des));
        leadDescs.add(6, (TextView) scoreCell.findViewById(R.id.des));

        leadValues.add(0, (TextView) leadVolumeCell.findViewById(R.id.right_num));
        leadValues.add(1, (TextView) totalNumberCell.findViewById(R.id.right_num));
        leadValues.add(2, (TextView) contactedCell.findViewById(R.id.right_num));
        leadValues.add(3, (TextView) salesFunnelMemberCell.findViewById(R.id.right_num));
        leadValues.add(4, (TextView) salesFunnelSourceCell.findViewById(R.id.right_num));
        leadValues.add(5, (TextView) addressCell.findViewById(R.id.right_num));
        leadValues.add(6, (TextView) scoreCell.findViewById(R.id.right_num));

        // The activity header is hidden or shown by showReport together with the time-to-action
        // cell.
        activityTv = (TextView) layoutRoot.findViewById(R.id.activity_tv);
        timeToActionCell  = (LinearLayout) layoutRoot.findViewById(R.id.activity_1);
        tasksCell = (LinearLayout) layoutRoot.findViewById(R.id.activity_2);
        emailsCell = (LinearLayout) layoutRoot.findViewById(R.id.activity_3);
        callsCell = (LinearLayout) layoutRoot.findViewById(R.id.activity_4);


        activityTitles.add(0, (TextView) timeToActionCell.findViewById(R.id.title));
        activityTitles.add(1, (TextView) tasksCell.findViewById(R.id.title));
        activityTitles.add(2, (TextView) emailsCell.findViewById(R.id.title));
        activityTitles.add(3, (TextView) callsCell.findViewById(R.id.title));

        activityDescs.add(0, (TextView) timeToActionCell.findViewById(R.id.des));
        activityDescs.add(1, (TextView) tasksCell.findViewById(R.id.des));
        activityDescs.add(2, (TextView) emailsCell.findViewById(R.id.des));
        activityDescs.add(3, (TextView) callsCell.findViewById(R.id.des));

        activityValues.add(0, (TextView) timeToActionCell.findViewById(R.id.right_num));
        activityValues.add(1, (TextView) tasksCell.findViewById(R.id.right_num));
        activityValues.add(2, (TextView) emailsCell.findViewById(R.id.right_num));
        activityValues.add(3, (TextView) callsCell.findViewById(R.id.right_num));

        // All twelve cells route to onClick. Clearing listeners for single-user teams happens
        // after this, so it has to stay below these calls or the listeners would be re-attached.
        memberCell.setOnClickListener(this);
        leadVolumeCell.setOnClickListener(this);
        totalNumberCell.setOnClickListener(this);
        contactedCell.setOnClickListener(this);
        salesFunnelMemberCell.setOnClickListener(this);
        salesFunnelSourceCell.setOnClickListener(this);
        addressCell.setOnClickListener(this);
        scoreCell.setOnClickListener(this);
        timeToActionCell.setOnClickListener(this);
        tasksCell.setOnClickListener(this);
        emailsCell.setOnClickListener(this);
        callsCell.setOnClickListener(this);

        // For a single-user team these six cells lose their click listener, and their arrow image
        // becomes INVISIBLE, which keeps its layout space. Daily growth, total, address and score
        // stay tappable.
        if (SettingManager.getInstance().isSingleUserTeam()) {
            LinearLayout[] layouts = {contactedCell, salesFunnelSourceCell,
                    timeToActionCell, tasksCell, emailsCell, callsCell};
            for (LinearLayout layout : layouts) {
                layout.setOnClickListener(null);
                View imageView = layout.findViewById(R.id.right_image);
                imageView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Turns the reply's data array into ReportBrief objects and writes them onto cells by array
     * position: entries 0 to 6 go to lead cells and 7 to 10 to activity cells. Parsing runs on the
     * calling thread, and view changes are posted through runOnUiThreadIfAttached.
     */
    private void showReport(JsonValue jsonValue) {
        // The cast expects a JsonObject. loadCachedReport checks the type before calling, and the
        // network path calls this only after Methods.noError accepts the reply.
        JsonObject jsonObject = (JsonObject) jsonValue;
        JsonArray jsonArray = jsonObject.getJsonArray("data");
        // A missing or empty data array returns without touching the views, so whatever was shown
        // before, such as the cached report, stays on screen.
        if (jsonArray == null || jsonArray.size() == 0) {
            return;
        }

        final ArrayList<ReportBrief> briefs = new ArrayList<>();
        for (int i = 0; i < jsonArray.size(); i++) {
            JsonValue value = jsonArray.get(i);
            // Entries that are not objects are skipped, which shifts later entries down one slot.
            // For example, if entry 2 is not an object, entry 3 is shown in the contacted cell.
            if (value instanceof JsonObject) {
                briefs.add(new ReportBrief((JsonObject) value));
            }
        }

        // Reached when the array had entries but none of them was an object.
        if(briefs.size()<=0){
            return;
        }

        runOnUiThreadIfAttached(new Runnable() {
            @Override
            public void run() {
                // Slot 0 is always present here because the earlier checks make sure at least one
                // brief exists.
                leadDescs.get(0).setText(briefs.get(0).name);
                leadValues.get(0).setText(String.valueOf(briefs.get(0).valueText));

                // Lead slots 1 to 6 are filled only when the reply reaches that far. Unlike the
                // activity cells, they are never hidden, so a shorter reply leaves them with their
                // earlier text.
                if (briefs.size() > 1 && briefs.get(1)!=null) {
                    leadDescs.get(1).setText(briefs.get(1).name);
                    leadValues.get(1).setText(briefs.get(1).valueText);
                }

                if (briefs.size() > 2 && briefs.get(2)!=null) {
                    leadDescs.get(2).setText(briefs.get(2).name);
                    leadValues.get(2).setText(briefs.get(2).valueText);
                }
                if (briefs.size() > 3 && briefs.get(3)!=null) {
                    leadDescs.get(3).setText(briefs.get(3).name);
                    leadValues.get(3).setText(briefs.get(3).valueText);
                }
                if (briefs.size() > 4 && briefs.get(4)!=null) {
                    leadDescs.get(4).setText(briefs.get(4).name);
                    leadValues.get(4).setText(briefs.get(4).valueText);
                }
                if (briefs.size() > 5 && briefs.get(5)!=null) {
                    leadDescs.get(5).setText(briefs.get(5).name);
                    leadValues.get(5).setText(briefs.get(5).valueText);
                }
                if (briefs.size() > 6 && briefs.get(6)!=null) {
                    leadDescs.get(6).setText(briefs.get(6).name);
                    leadValues.get(6).setText(briefs.get(6).valueText);
                }
                // When the response has 7 or fewer briefs, the activity header and the
                // time-to-action cell are hidden. Each later activity cell is hidden on its own
                // when its slot is missing, and shown again when a later report has it.
                if (briefs.size() > 7 && briefs.get(7)!=null) {
                    activityTv.setVisibility(View.VISIBLE);
                    timeToActionCell.setVisibility(View.VISIBLE);
                    activityDescs.get(0).setText(briefs.get(7).name);
                    activityValues.get(0).setText(briefs.get(7).valueText);
                }else{
                    activityTv.setVisibility(View.GONE);
                    timeToActionCell.setVisibility(View.GONE);
                }
                if (briefs.size() > 8 && briefs.get(8)!=null) {
                    tasksCell.setVisibility(View.VISIBLE);
                    activityDescs.get(1).setText(briefs.get(8).name);
                    activityValues.get(1).setText(briefs.get(8).valueText);
                }else{
                    tasksCell.setVisibility(View.GONE);
                }
                if (briefs.size() > 9 && briefs.get(9)!=null) {
                    emailsCell.setVisibility(View.VISIBLE);
                    activityDescs.get(2).setText(briefs.get(9).name);
                    activityValues.get(2).setText(briefs.get(9).valueText);
                }else{
                    emailsCell.setVisibility(View.GONE);
                }
                if (briefs.size() > 10 && briefs.get(10)!=null) {
                    callsCell.setVisibility(View.VISIBLE);
                    activityDescs.get(3).setText(briefs.get(10).name);
                    activityValues.get(3).setText(briefs.get(10).valueText);
                }else{
                    callsCell.setVisibility(View.GONE);
                }

                // For single-user teams, the descriptions of the contacted, funnel-by-member and
                // all four activity cells are blanked after being filled, leaving only their
                // values. This must stay after the fill steps.
                if (SettingManager.getInstance().isSingleUserTeam()) {
                    leadDescs.get(2).setText("");
                    leadDescs.get(3).setText("");
                    activityDescs.get(0).setText("");
                    activityDescs.get(1).setText("");
                    activityDescs.get(2).setText("");
                    activityDescs.get(3).setText("");
                }
            }
        });
    }

    /**
     * Sets the fixed titles by list position; the server-supplied names go into the description
     * views instead. The divider tweak below casts the line's layout params to the platform
     * LinearLayout type, so the line's parent in the layout must be that type.
     */
    private void setupLabels() {
        leadTitles.get(0).setText(R.string.daliy_growth);
        leadTitles.get(1).setText(R.string.total_number);
        leadTitles.get(2).setText(R.string.contacted);
        leadTitles.get(3).setText(R.string.sales_funnel_by_members);
        leadTitles.get(4).setText(R.string.sales_funnel_by_src);
        leadTitles.get(5).setText(R.string.lead_report_address);
        leadTitles.get(6).setText(R.string.lead_report_score);

        activityTitles.get(0).setText(R.string.time_to_action);
        activityTitles.get(1).setText(R.string.tasks_upper);
        activityTitles.get(2).setText(R.string.emails);
        activityTitles.get(3).setText(R.string.calls);

        // 设置背景线的间距
        android.widget.LinearLayout.LayoutParams p = (android.widget.LinearLayout.LayoutParams) salesFunnelSourceCell.findViewById(R.id.line).getLayoutParams();
        // The divider lines in the funnel-by-source and calls cells get a zero left margin, so
        // they start at the cell's left edge.
        p.leftMargin = 0;
        p = (android.widget.LinearLayout.LayoutParams) callsCell.findViewById(R.id.line).getLayoutParams();
        p.leftMargin = 0;
    }

    /**
     * Re-enables the member cell, which onClick disables while the member chooser is open so a
     * second tap cannot open it again.
     */
    @Override
    public void onEnterStarted() {
        super.onEnterStarted();
        memberCell.setEnabled(true);
    }

    @Override
    public String getPageTitle() {
        return getHostResources().getString(R.string.chime_report_title);
    }

    @Override
    public String getPageName() {
        return "Reporting";
    }


    ImageView titleBackView;
    TextView dateFilterView;

    /**
     * The back button is created once and reused on later calls. Tapping it finishes the host
     * activity.
     */
    @Override
    public View createLeftTitleView(Context context, ViewGroup container) {
        if (titleBackView == null) {
            titleBackView = TitleBarUtils.createBackButton(context);
            titleBackView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getHostActivity().finish();
                }
            });
        }
        return titleBackView;
    }

    /**
     * The date filter button is created once and starts labelled with the this-week preset. A tap
     * opens ChooseDateFragment with the current custom bounds and request code 8, which
     * onActivityResult handles.
     */
    @Override
    public View createTitleView(Context context, ViewGroup container) {
        if (dateFilterView == null) {
            dateFilterView = TitleBarUtils.createLeftTextButton(context, ReportDateType.ThisWeek.value);
            dateFilterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GaProvider.trackEventWithLabel("Chime_Reporting", "Time Range Filters", "Click Time Range Filters");
                    ChooseDateFragment.start(getHostActivity(), ChooseDateFragment.TYPE_LEAD_REPORT, fromTime, toTime, 8);
                }
            });
        }
        return dateFilterView;
    }


    /**
     * Request code 4 comes from the member chooser started in onClick, and request code 8 comes
     * from the date chooser started in the title view. Any other result with RESULT_OK is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == 4 && resultCode == getHostActivity().RESULT_OK) { // 从用户选择界面返回
            if (intent != null) {
                // The default of true means a missing "isAll" extra is treated as choosing all
                // members.
                boolean isAll = intent.getBooleanExtra("isAll", true);
                if (isAll) {
                    memberIds = "";
                    memberNames = "";
                    memberType = TransReportFragment.MemberType.ALL_MEMBER.type;
                    requestReport(true);
                } else {  // 自定义团队时的操作
                    // In the custom branch, ids are joined with commas and at most two names are
                    // shown. For example, ids 11, 22 and 33 give memberIds "11,22,33". With names
                    // F1 L1, F2 L2 and F3 L3, the label becomes "F1 L1,F2 L2,…". With two members
                    // the trailing comma is removed, giving "F1 L1,F2 L2".
                    memberType = TransReportFragment.MemberType.CUSTOM_MEMBER.type;
                    memberIds = "";
                    ArrayList<TeamMemberInfo> memberInfos = intent.getParcelableArrayListExtra("memberList");
                    // If the list is null or empty, memberType stays custom with empty ids, and
                    // memberNames keeps its earlier value.
                    if (memberInfos != null && memberInfos.size() > 0) {
                        int index;
                        for (index = 0; index < memberInfos.size() - 1; index++) {
                            memberIds += memberInfos.get(index).memberUserId + ",";
                        }
                        memberIds += memberInfos.get(index).memberUserId;
                        StringBuffer sb = new StringBuffer();
                        for (index = 0; index < memberInfos.size() && index < 2; index++) {
                            sb.append(memberInfos.get(index).firstName);
                            sb.append(" ");
                            sb.append(memberInfos.get(index).lastName);
                            sb.append(",");
                        }
                        if (memberInfos.size() > 2) {
                            sb.append("…");
                        } else if (sb.length() > 0) {
                            sb = sb.deleteCharAt(sb.length() - 1);
                        }
                        memberNames = sb.toString();
                    }

                    //刷新报表
                    requestReport(true);
                }
                // Updates the label after either branch. Null or empty memberNames shows the
                // all-members string.
                runOnUiThreadIfAttached(new Runnable() {
                    @Override
                    public void run() {
                        memberTv.setText(TextUtils.isEmpty(memberNames) ? getHostResources().getString(R.string.team_report_all) : memberNames);
                    }
                });

            }

        } else if (resultCode == getHostActivity().RESULT_OK) { // 从时间选择界面返回
            if (requestCode == 8 && intent != null) {
                // The default of true means a missing "custom" extra is treated as a custom range.
                // In that case from and to default to 0.
                if (intent.getBooleanExtra("custom", true)) {
                    // 自定义时间
                    dateFilterView.setText(getHostResources().getString(R.string.custom));
                    fromTime = intent.getLongExtra("from", 0);
                    toTime = intent.getLongExtra("to", 0);
                    dateType = 1;
                    requestReport(true);
                } else {
                    // For a preset range, the button shows the label of the matching
                    // ReportDateType. The bounds go back to 0, so the preset request does not
                    // carry an earlier custom range.
                    dateType = intent.getIntExtra("filterTimeType", ReportDateType.ThisWeek.type);
                    ReportDateType thatType = ReportDateType.getTypeByType(dateType);
                    dateFilterView.setText(thatType.value);
                    fromTime = 0;
                    toTime = 0;
                    requestReport(true);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Every detail screen receives the same dateType, memberIds, fromTime and toTime, so it
        // matches this summary. Tapping total, address, score, tasks, emails or calls opens
        // PieChartFragment, with the report chosen by a FROM_TYPE_ENUM value.
        switch (view.getId()) {
            case R.id.member_cell: // 成员列表
                // The cell stays disabled until onEnterStarted enables it again. The current ids
                // go to the chooser under "members_id", and request code 4 returns through
                // onActivityResult.
                memberCell.setEnabled(false);
                Bundle bundle = new Bundle();
                bundle.putString("members_id", memberIds);
                ChooseMemberFragment.start(getHostActivity(), bundle, 4);
                GaProvider.trackEventWithLabel("Chime_Reporting", "Team Member", "Choose Members");
                GaProvider.logFirebaseEvent("report", "TeamMembers_select");
                break;
            case R.id.lead_volume: //每日增长
                LeadsDailyGrowthReport.startReport(getHostActivity(), dateType, memberIds, fromTime, toTime);
                GaProvider.trackEventWithLabel("Chime_Reporting", "Daily Growth", "Click Daily Growth");
                GaProvider.logFirebaseEvent("report", "DailyGrowth");
                break;
            case R.id.lead_1: //刊登总数
                PieChartFragment.startWithIds(getHostActivity(), memberIds, fromTime, toTime, dateType, PieChartFragment.FROM_TYPE_ENUM.TOTAL_NUM.getVALUE());
                GaProvider.trackEventWithLabel("Chime_Reporting", "Total Number", "Click Total Number");
                GaProvider.logFirebaseEvent("report", "TotalNumber");
                break;
            case R.id.lead_2: //已联系
                ContactedReportFragment.start(getHostActivity(), dateType, memberIds, fromTime, toTime);
                GaProvider.trackEventWithLabel("Chime_Reporting", "Contacted", "Click Contacted");
                GaProvider.logFirebaseEvent("report", "Contacted");
                break;
            case R.id.lead_3: //sales funnel by member
                SalesFunnelByMemberFragment.launch(getHostActivity(), dateType, memberIds, fromTime, toTime);
                GaProvider.trackEventWithLabel("Chime_Reporting", "Sales Funnel By Member", "Click Sales Funnel By Member");
                GaProvider.logFirebaseEvent("report", "Sales Funnel By Member");
                break;
            case R.id.lead_4: //sales funnel by source
                SalesFunnelBySourceFragment.launch(getHostActivity(), dateType, memberIds, fromTime, toTime);
                GaProvider.trackEventWithLabel("Chime_Reporting", "Sales Funnel By Source", "Click Sales Funnel By Source");
                GaProvider.logFirebaseEvent("report", "Sales Funnel By Source");
                break;
            case R.id.lead_address: //城市分布
                PieChartFragment.startWithIds(getHostActivity(), memberIds, fromTime, toTime, dateType, PieChartFragment.FROM_TYPE_ENUM.LEAD_BY_ADDRESS.getVALUE());
                GaProvider.trackEventWithLabel("Chime_Reporting", "City Distribution", "Click City Distribution");
                GaProvider.logFirebaseEvent("report", "City Distribution");
                break;
            case R.id.lead_score: // 评分段
                PieChartFragment.startWithIds(getHostActivity(), memberIds, fromTime, toTime, dateType, PieChartFragment.FROM_TYPE_ENUM.LEAD_BY_SCORE.getVALUE());
                GaProvider.trackEventWithLabel("Chime_Reporting", "Score", "Click Score");
                GaProvider.logFirebaseEvent("report", "Score");
                break;
            case R.id.activity_1: // time to action
                TimeToActionFragment.start(getHostActivity(), dateType, memberIds, fromTime, toTime);
                GaProvider.trackEventWithLabel("Chime_Reporting", "Response Time", "Click Response Time");
                GaProvider.logFirebaseEvent("report", "Response Time");
                break;
            case R.id.activity_2: // 完成任务总数
                PieChartFragment.startWithIds(getHostActivity(), memberIds, fromTime, toTime, dateType, PieChartFragment.FROM_TYPE_ENUM.TASK.getVALUE());
                GaProvider.trackEventWithLabel("Chime_Reporting", "Completed Tasks", "Click Completed Tasks");
                GaProvider.logFirebaseEvent("report", "Completed Tasks");
                break;
            case R.id.activity_3: // 发送邮件总数
                GaProvider.trackEventWithLabel("Chime_Reporting", "Emails Sent", "Click Emails Sent");
                PieChartFragment.startWithIds(getHostActivity(), memberIds, fromTime, toTime, dateType, PieChartFragment.FROM_TYPE_ENUM.EMAIL.getVALUE());
                GaProvider.logFirebaseEvent("report", "Emails Sent");
                break;
            case R.id.activity_4: // 电话总数
                GaProvider.trackEventWithLabel("Chime_Reporting", "Calls Made", "Click Calls Made");
                GaProvider.logFirebaseEvent("report", "Calls Made");
                PieChartFragment.startWithIds(getHostActivity(), memberIds, fromTime, toTime, dateType, PieChartFragment.FROM_TYPE_ENUM.CALLS.getVALUE());
                break;
        }
    }

    @Override
    protected View onCreateView(LayoutInflater layoutInflater, ViewGroup containerView, Bundle savedInstanceState) {
        // With a non-null root, this inflate overload attaches the layout to containerView and
        // returns containerView. That means layoutRoot is the container, and findViewById searches
        // inside it.
        layoutRoot = layoutInflater.inflate(R.layout.chime_lead_report_fragment_layout, containerView);
        IntentFilter filter = new IntentFilter();
        filter.addAction(PieChartFragment.ACTION_ADD_PERSON);
        // This registration is paired with the unregister in onEnterDestroyed. The two must stay
        // matched so the receiver is not registered twice or left behind.
        getHostActivity().registerReceiver(refreshReceiver, filter);

        // initViews has to fill the lists before setupLabels reads them by index.
        initViews();
        setupLabels();
        showLoading((ViewGroup) layoutRoot.findViewById(R.id.process_layout));
        return layoutRoot;

    }

    @Override
    public void onEnterDestroyed() {
        super.onEnterDestroyed();
        getHostActivity().unregisterReceiver(refreshReceiver);
    }

    /**
     * Shows the cached report first, then asks the network with the spinner visible. The fresh
     * reply overwrites the cached values when it arrives.
     */
    @Override
    public void onEnterAnimation(Animation animation) {
        super.onEnterAnimation(animation);
        loadCachedReport();
        requestReport(true);
    }

    /**
     * Holds one entry of the data array. showReport places briefs by their position in the array.
     */
    class ReportBrief {
        int index;
        String name;
        String valueText;

        ReportBrief(JsonObject jsonObject) {
            if (jsonObject != null) {
                // The number is cast to int, which drops any fractional part.
                index = (int) jsonObject.getNum("index");
                name = jsonObject.getString("name");
                String value = jsonObject.getString("value");
                // 百分比数值保留两位小数
                if(value != null && value.indexOf("%")>0){
                    double num = Double.parseDouble(value.substring(0,value.indexOf("%")));
                    // String.format uses the default locale, so the decimal separator may be a
                    // comma.
                    valueText = String.format("%.2f", num)+"%";
                }else if (value != null) {
                    valueText = value;
                } else {
                    // A missing value becomes an empty string, so valueText is non-null whenever
                    // the JsonObject passed in is non-null.
                    valueText = "";
                }
            }
        }
    }
}

/*
 * Shows a transaction report: four summary cards (total, by team member, by source, by
 * transaction) sit in a list header, with closed transactions listed below them. loadReport starts
 * a background thread that calls ServiceProvider.getTransactionReport with the current filter
 * fields and hands the result to netResponse. netResponse parses the JSON into the item lists and
 * fields, then posts the view updates through runOnUiThreadIfAttached. The filter fields (time
 * type, from/to range, member ids, member type) change only in onCreated arguments and in
 * onActivityResult, and each change from a picker triggers a reload. Views must exist, via
 * onCreateView, before any response tries to write into them.
 */
package com.meltavex.estate.android.chime;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.core.permission.Permission;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.team.model.TeamMemberInfo;
import com.meltavex.estate.android.transaction.TransactionActivity;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.widget.chart.piechart.PieChartFragment;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Listens for taps on the four summary cards and the member cell; list rows use their own listener
 * set in initViews.
 */
public class TransReportFragment extends BaseFragment implements View
        .OnClickListener {
    /**
     * View references are assigned in onCreateView and initViews, so they are null until the view
     * is created; netResponse writes into them without null checks.
     */
    RelativeLayout rootLayout;
    LinearLayout headerView;
    com.rey.material.widget.LinearLayout memberCell;
    TextView memberText;
    TextView totalTitle;
    TextView totalValue;
    TextView totalDes;
    TextView teamTitle;
    TextView teamValue;
    TextView teamDes;
    TextView sourceTitle;
    TextView sourceValue;
    TextView sourceDes;
    TextView transTitle;
    TextView transValue;
    TextView transDes;
    /**
     * Carries headerView as its first row, so adapter positions are shifted by one relative to
     * closedItems.
     */
    ListView includedListView;
    TransReportAdapter reportAdapter;

    /**
     * Totals from the latest successful response; they are zero until one arrives and are passed
     * to the chart screens when a card is tapped.
     */
    private int transactionNum;
    private long summarySale;

    /**
     * The lists start empty so a card tapped before the first response opens a chart with no data.
     * Once a response arrives, a parser may replace a list with null when its array is absent.
     */
    private ArrayList<TimeTransItem> timeItems = new ArrayList<>();
    private ArrayList<MemberTransItem> memberItems = new ArrayList<>();
    private ArrayList<SourceTransItem> sourceItems = new ArrayList<>();
    private ArrayList<ByTransItem> byItems = new ArrayList<>();
    private ArrayList<ClosedTransItem> closedItems = new ArrayList<>();

    /**
     * Sent with every request: 1 (ALL_MEMBER) until the member picker returns a custom selection,
     * then 2 (CUSTOM_MEMBER).
     */
    private int memberType = MemberType.ALL_MEMBER.type;
    TextView titleBarView;
    /**
     * Starts at 0, may be set from the "filter_time_type" argument, and becomes 1 when a custom
     * date range is chosen; ReportDateType maps it to the title bar label.
     */
    private int filterTimeType = 0;
    /**
     * Comma-joined member user ids, or an empty string for all members; sent with every request
     * and handed to the member picker.
     */
    private String membersIds = "";
    /**
     * Label for the member cell; when empty, the "all" string is shown instead.
     */
    private String membersName = new String();
    /**
     * Range bounds stay 0 until the date picker returns; they are sent with every request and
     * passed back to the picker.
     */
    private long fromTime = 0;
    private long toTime = 0;

    @Override
    public String getPageTitle() {
        return getHostResources().getString(R.string.common_transaction);
    }

    @Override
    public View createTitleView(Context context, ViewGroup viewGroup) {
        // Built once and cached. Later label changes go through setText in onActivityResult rather
        // than by rebuilding the view.
        if (titleBarView == null) {
            titleBarView = TitleBarUtils.createLeftTextButton(context, ReportDateType.getTypeByType(filterTimeType).value);
            titleBarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Request code 8 is the one onActivityResult matches for date results.
                    ChooseDateFragment.start(getHostActivity(), ChooseDateFragment.TYPE_TRANSACTION_REPORT, fromTime, toTime, 8);
                }
            });
        }
        return titleBarView;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 4 is the member picker started from the member cell; -1 is the platform's
        // RESULT_OK value.
        if (requestCode == 4 && resultCode == -1) {
            if (data != null) {
                // A missing "isAll" extra defaults to true, so such a result resets the filter to
                // all members.
                if (data.getBooleanExtra("isAll", true)) {
                    membersIds = "";
                    membersName = "";
                    memberType = MemberType.ALL_MEMBER.type;
                    loadReport(filterTimeType, "", fromTime, toTime);
                    // The label is set again by the runnable after this branch; because
                    // membersName was just cleared, both set the same "all" text.
                    runOnUiThreadIfAttached(new Runnable() {
                        @Override
                        public void run() {
                            memberText.setText(getHostResources().getString(R.string.team_report_all));
                        }
                    });
                } else {
                    // Cleared before appending so ids from an earlier selection do not pile up.
                    // With a null or empty list, membersIds stays empty while memberType is still
                    // CUSTOM_MEMBER.
                    membersIds = "";
                    memberType = MemberType.CUSTOM_MEMBER.type;
                    ArrayList<TeamMemberInfo> memberList = data.getParcelableArrayListExtra("memberList");
                    if (memberList != null && memberList.size() > 0) {
                        // Every id but the last gets a trailing comma and the last is appended
                        // bare, so ids 5, 9, 12 become "5,9,12".
                        for (int i = 0; i < memberList.size() - 1; i++) {
                            membersIds += memberList.get(i).memberUserId + ",";
                        }
                        membersIds += memberList.get(memberList.size() - 1).memberUserId;
                        StringBuffer sb = new StringBuffer();
                        // At most the first two names are added, each as "first last,". With three
                        // members this gives "X Y,Z W,…" (the ellipsis follows the comma); with
                        // two it gives "X Y,Z W" once the trailing comma is removed.
                        for (int i = 0; i < memberList.size() && i < 2; i++) {
                            sb.append(memberList.get(i).firstName + " " + memberList.get(i).lastName + ",");
                        }
                        if (memberList.size() > 2) {
                            sb.append("…");
                        } else {
                            if (sb.length() > 0) {
                                sb = sb.deleteCharAt((sb.length() - 1));
                            }
                        }
                        membersName = sb.toString();
                    }
                    loadReport(filterTimeType, membersIds, fromTime, toTime);
                }
                // Runs after either branch, so the label always reflects membersName, falling back
                // to the "all" text when it is empty.
                runOnUiThreadIfAttached(new Runnable() {
                    @Override
                    public void run() {
                        memberText.setText(TextUtils.isEmpty(membersName) ? getHostResources().getString(R.string
                                .team_report_all) : membersName);
                    }
                });

            }
        } else if (requestCode == 8 && resultCode == -1) {
            if (data != null) {
                // A missing "custom" extra defaults to true. A custom range sets filterTimeType to
                // 1 with a fixed label; otherwise the preset type comes from "filterTimeType"
                // (default 0) and its ReportDateType label is shown.
                if (data.getBooleanExtra("custom", true)) {
                    titleBarView.setText(getHostResources().getString(R.string.custom));
                    filterTimeType = 1;
                } else {
                    filterTimeType = data.getIntExtra("filterTimeType", 0);
                    titleBarView.setText(ReportDateType.getTypeByType(filterTimeType).value);
                }
                // Both bounds are read for preset and custom choices alike, defaulting to 0, and
                // the reload uses them together with the current member filter.
                fromTime = data.getLongExtra("from", 0);
                toTime = data.getLongExtra("to", 0);
                loadReport(filterTimeType, membersIds, fromTime, toTime);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Each card passes the lists from the latest response, or the initial empty lists,
        // together with the totals used for the chart screens.
        switch (view.getId()) {
            case R.id.volume_1:
                TransTotalLineFragment.start(getHostActivity(), transactionNum, summarySale,
                        timeItems, fromTime, toTime);
                break;
            case R.id.volume_2:
                PieChartFragment.startForMembers(getHostActivity(), memberItems, transactionNum);
                break;
            case R.id.volume_3:
                PieChartFragment.startForSources(getHostActivity(), sourceItems, transactionNum);
                break;
            case R.id.volume_4:
                PieChartFragment.startForTransactions(getHostActivity(), byItems, transactionNum);
                break;
            case R.id.member_cell:
                // Disabled so repeated taps cannot open the member picker twice; onEnterResumed
                // enables it again.
                memberCell.setEnabled(false);
                Bundle bundle = new Bundle();
                bundle.putString("members_id", membersIds);
                // Request code 4 ties the picker's result to the member branch of
                // onActivityResult; the current ids travel under "members_id".
                ChooseMemberFragment.start(getHostActivity(), bundle, 4);
                break;
            default:
                break;
        }
    }

    @Override
    public void onEnterCreated(Bundle savedInstanceState) {
        super.onEnterCreated(savedInstanceState);
        // When the key is absent, Total is used. When there are no arguments at all, the field
        // keeps its initial 0.
        if (arguments != null) {
            filterTimeType = arguments.containsKey("filter_time_type") ? arguments.getInt
                    ("filter_time_type", ReportDateType.Total.type) : ReportDateType.Total
                    .type;
        }
    }

    /**
     * Requires headerView and rootLayout to be inflated first, because every lookup goes through
     * one of them; onCreateView calls it right after inflating both.
     */
    private void initViews() {
        memberCell = (com.rey.material.widget.LinearLayout) headerView.findViewById(R.id.member_cell);
        memberText = (TextView) headerView.findViewById(R.id.member_tv);
        memberText.setText(getHostResources().getString(R.string.team_report_all));
        // The member filter is offered only to users with ACCESS_ALL_TEAM_LEADS. Without it the
        // cell is hidden and requests keep the all-members type.
        if (ModuleProvider.getInstance().getUserPermissionRepo().hasPermissions(Permission.ACCESS_ALL_TEAM_LEADS)) {
            memberCell.setVisibility(View.VISIBLE);
        } else {
            memberCell.setVisibility(View.GONE);
        }
        memberCell.setOnClickListener(this);
        // All four cards reuse the same inner ids (title, right_num, des), so each lookup is
        // scoped to its own card view rather than to headerView.
        View view = headerView.findViewById(R.id.volume_1);
        totalTitle = (TextView) view.findViewById(R.id.title);
        totalValue = (TextView) view.findViewById(R.id.right_num);
        totalDes = (TextView) view.findViewById(R.id.des);
        view.setOnClickListener(this);
        view = headerView.findViewById(R.id.volume_2);
        teamTitle = (TextView) view.findViewById(R.id.title);
        teamValue = (TextView) view.findViewById(R.id.right_num);
        teamDes = (TextView) view.findViewById(R.id.des);
        view.setOnClickListener(this);
        view = headerView.findViewById(R.id.volume_3);
        sourceTitle = (TextView) view.findViewById(R.id.title);
        sourceValue = (TextView) view.findViewById(R.id.right_num);
        sourceDes = (TextView) view.findViewById(R.id.des);
        view.setOnClickListener(this);
        view = headerView.findViewById(R.id.volume_4);
        transTitle = (TextView) view.findViewById(R.id.title);
        transValue = (TextView) view.findViewById(R.id.right_num);
        transDes = (TextView) view.findViewById(R.id.des);
        view.setOnClickListener(this);
        includedListView = (ListView) rootLayout.findViewById(R.id.included_trans_lv);
        // The header is added before setAdapter, which older ListView versions require.
        includedListView.addHeaderView(headerView);
        reportAdapter = new TransReportAdapter(getHostActivity());
        includedListView.setAdapter(reportAdapter);
        includedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // position 0 is the header view
                if (i > 0) {
                    // Subtracting one turns the list position into a closedItems index; the row's
                    // id and name open the transaction screen on tab 0.
                    TransactionActivity.startWithTab(getHostActivity(), closedItems.get(i - 1).transactionId,
                            closedItems.get(i - 1).name, 0);
                }
            }
        });
    }

    /**
     * The card titles are fixed strings; the values and descriptions are filled later from the
     * response.
     */
    private void bindTitles() {
        totalTitle.setText(getHostResources().getString(R.string.total));
        teamTitle.setText(getHostResources().getString(R.string.by_team_members));
        sourceTitle.setText(getHostResources().getString(R.string.by_sources));
        transTitle.setText(getHostResources().getString(R.string.by_transaction));
    }

    @Override
    public void onEnterResumed() {
        super.onEnterResumed();
        // Re-enables the cell that was disabled when the member picker was opened.
        memberCell.setEnabled(true);
    }


    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        rootLayout = (RelativeLayout) inflater.inflate(R.layout.chime_trans_report_fragment_layout, viewGroup);
        // Inflated without a parent so it stays detached and can be added to the list as a header.
        headerView = (LinearLayout) inflater.inflate(R.layout.chime_trans_report_fragment_header, null);
        initViews();
        bindTitles();
        // The loading view stays up until netResponse calls hideLoadingView.
        showLoading(rootLayout);
        return rootLayout;
    }

    @Override
    public void onEnterAnimation(Animation animation) {
        super.onEnterAnimation(animation);
        // Every enter animation starts a fresh load with the current filter fields.
        loadReport(filterTimeType, membersIds, fromTime, toTime);
    }

    /**
     * The parameters shadow the fields of the same names, while memberType is read from the field.
     * The request runs on a new thread, and its result arrives through netResponse.
     */
    private void loadReport(int filterTimeType, String membersIds, long fromTime, long toTime) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                showLoadingView();
                ServiceProvider.getTransactionReport(memberType, filterTimeType, membersIds, fromTime, toTime, netResponse);
            }
        }).start();
    }


    INetResponse netResponse = new INetResponse() {
        @Override
        public void handleResult(INetRequest iNetRequest, JsonValue response) {
            // Loading is hidden before the checks, so an error or a missing "data" object still
            // removes the spinner but leaves the previous values on screen.
            hideLoadingView();
            if (!Methods.noError(response)) {
                return;
            }
            JsonObject data = ((JsonObject) response).getJsonObject("data");
            if (data == null) {
                return;
            }
            // getNum yields a long; the transaction count is narrowed to int, while the sale total
            // keeps the full width.
            transactionNum = (int) data.getNum("transactionNum");
            summarySale = data.getNum("summarySale");

            JsonArray mergeByTime = data.getJsonArray("mergeByTime");
            JsonArray mergeByTeamMember = data.getJsonArray("mergeByTeamMember");
            JsonArray mergeBySource = data.getJsonArray("mergeBySource");
            // The "topNTransaction" array feeds the by-transaction card, and "transactionList"
            // feeds the rows below the header.
            JsonArray mergeByTransaction = data.getJsonArray("topNTransaction");
            JsonArray closedTransactions = data.getJsonArray("transactionList");

            // These four lists are replaced before the UI update is posted, so a card tapped
            // afterwards sees the new data. Each becomes null when its array is absent.
            timeItems = TimeTransItem.parseList(mergeByTime);
            memberItems = MemberTransItem.parseList(mergeByTeamMember);
            sourceItems = SourceTransItem.parseList(mergeBySource);
            byItems = ByTransItem.parseList(mergeByTransaction);

            runOnUiThreadIfAttached(new Runnable() {
                @Override
                public void run() {
                    // The ",###,###" pattern groups by thousands, so 1234567 is shown as
                    // "1,234,567" and 0 as "0".
                    totalDes.setText(getHostActivity().getString(R.string.report_transaction_num, transactionNum));
                    totalValue.setText(getHostActivity().getString(R.string.money_pre, new DecimalFormat(",###,###").format(summarySale)));
                    // Element 0 of each list is shown as the best entry, in the order the response
                    // gives. A null or empty list shows "none" with a value of 0.
                    if (memberItems != null && memberItems.size() > 0) {
                        MemberTransItem item = memberItems.get(0);
                        if (!TextUtils.isEmpty(item.name)) {
                            teamDes.setText(getHostActivity().getString(R.string.best_member_pre, item.name));
                        } else {
                            teamDes.setText(getHostActivity().getString(R.string.best_member_pre, "none"));
                        }
                        teamValue.setText(getHostActivity().getString(R.string.money_pre, new DecimalFormat(",###,###").format(item.summarySale)));
                    } else {
                        teamDes.setText(getHostActivity().getString(R.string.best_member_pre, "none"));
                        teamValue.setText(getHostActivity().getString(R.string.money_pre, new DecimalFormat(",###,###").format(0)));

                    }

                    if (sourceItems != null && sourceItems.size() > 0) {
                        SourceTransItem transItem = sourceItems.get(0);
                        sourceValue.setText(getHostActivity().getString(R.string.money_pre, new DecimalFormat(",###,###").format(transItem.summarySale)));
                        sourceDes.setText(getHostActivity().getString(R.string.report_best_source_pre, transItem.sourceName));
                    } else {
                        sourceValue.setText(getHostActivity().getString(R.string.money_pre, new DecimalFormat(",###,###").format(0)));
                        sourceDes.setText(getHostActivity().getString(R.string.report_best_source_pre, "none"));
                    }

                    // This card shows the sale price of the first transaction item, not a sum; an
                    // empty name falls back to "none".
                    if (byItems != null && byItems.size() > 0) {
                        ByTransItem item = byItems.get(0);
                        transValue.setText(getHostResources().getString(R.string.money_pre, new DecimalFormat(",###,###").format(item.salePrice)));
                        if (!TextUtils.isEmpty(item.name)) {
                            transDes.setText(getHostActivity().getString(R.string.best_trans_pre, item.name));
                        } else {
                            transDes.setText(getHostActivity().getString(R.string.best_trans_pre, "none"));
                        }
                    } else {
                        transValue.setText(getHostResources().getString(R.string.money_pre, new DecimalFormat(",###,###").format(0)));
                        transDes.setText(getHostActivity().getString(R.string.best_trans_pre, "none"));
                    }

                }
            });
            // closedItems is replaced on the UI thread together with the adapter's items, so the
            // row click handler indexes the same list the adapter shows. If "transactionList" is
            // absent, the previous rows remain.
            if (closedTransactions != null) {
                runOnUiThreadIfAttached(new Runnable() {
                    @Override
                    public void run() {
                        closedItems = ClosedTransItem.parseList(closedTransactions);
                        reportAdapter.setItems(closedItems);
                    }
                });
            }

        }
    };

    /**
     * One row of the closed-transaction list; only transactionId and name are read elsewhere in
     * this class.
     */
    static class ClosedTransItem {
        long transactionId;
        String name;
        long salePrice;
        long closeDate;
        long closeById;
        String closeUserName;

        /**
         * Returns null, not an empty list, for a null or empty array. Unlike the other parsers, it
         * casts each element to JsonObject without a type check.
         */
        public static ArrayList<ClosedTransItem> parseList(JsonArray data) {
            if (data == null || data.size() == 0) return null;
            ArrayList<ClosedTransItem> list = new ArrayList<>();
            ClosedTransItem item;
            JsonObject object;
            for (int i = 0; i < data.size(); i++) {
                item = new ClosedTransItem();
                object = (JsonObject) data.get(i);
                item.transactionId = object.getNum("transactionId");
                item.name = object.getString("name");
                item.salePrice = object.getNum("salePrice");
                item.closeDate = object.getNum("closeDate");
                item.closeById = object.getNum("closeById");
                item.closeUserName = object.getString("closeUserName");
                // Because i always equals the current size, inserting at i is the same as
                // appending.
                list.add(i, item);
            }
            return list;
        }

    }

    /**
     * Parcelable so the list can be handed to the pie chart screen.
     */
    public static class MemberTransItem implements Parcelable {
        public long userId;
        public String name;
        public String userRole;
        public String headUrl;
        public int transactionNum;
        public long summarySale;


        /**
         * Returns null for a null array. Non-object elements are skipped, so list positions can
         * differ from array positions.
         */
        public static ArrayList<MemberTransItem> parseList(JsonArray data) {
            if (data == null) return null;
            ArrayList<MemberTransItem> list = new ArrayList<>();
            JsonValue value;
            JsonObject object;
            MemberTransItem item;
            for (int i = 0; i < data.size(); i++) {
                value = data.get(i);
                if (value instanceof JsonObject) {
                    object = (JsonObject) value;
                    item = new MemberTransItem();
                    item.userId = object.getNum("userId");
                    item.name = object.getString("name");
                    item.userRole = object.getString("userRole");
                    item.headUrl = object.getString("headUrl");
                    item.transactionNum = (int) object.getNum("transactionNum");
                    item.summarySale = object.getNum("summarySale");
                    list.add(item);
                }
            }
            return list;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(this.userId);
            dest.writeString(this.name);
            dest.writeString(this.userRole);
            dest.writeString(this.headUrl);
            dest.writeInt(this.transactionNum);
            dest.writeLong(this.summarySale);
        }

        public MemberTransItem() {
        }

        protected MemberTransItem(Parcel in) {
            this.userId = in.readLong();
            this.name = in.readString();
            this.userRole = in.readString();
            this.headUrl = in.readString();
            this.transactionNum = in.readInt();
            this.summarySale = in.readLong();
        }

        public static final Parcelable.Creator<MemberTransItem> CREATOR = new Parcelable.Creator<MemberTransItem>() {
            @Override
            public MemberTransItem createFromParcel(Parcel source) {
                return new MemberTransItem(source);
            }

            @Override
            public MemberTransItem[] newArray(int size) {
                return new MemberTransItem[size];
            }
        };
    }

    /**
     * One time bucket of the total-volume line chart, with an interval label and start/end bounds;
     * handed to TransTotalLineFragment together with the range.
     */
    public static class TimeTransItem implements Parcelable {
        int transactionNum;
        long summarySale;
        String interval;
        long start;
        long end;


        /**
         * Same rules as the other parsers: null in gives null out, and non-object elements are
         * dropped.
         */
        public static ArrayList<TimeTransItem> parseList(JsonArray data) {
            if (data == null) return null;
            ArrayList<TimeTransItem> list = new ArrayList<>();
            JsonValue value;
            JsonObject object;
            TimeTransItem item;
            for (int i = 0; i < data.size(); i++) {
                value = data.get(i);
                if (value instanceof JsonObject) {
                    object = (JsonObject) value;
                    item = new TimeTransItem();
                    item.transactionNum = (int) object.getNum("transactionNum");
                    item.summarySale = object.getNum("summarySale");
                    item.interval = object.getString("interval");
                    item.start = object.getNum("start");
                    item.end = object.getNum("end");
                    list.add(item);
                }
            }
            return list;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Must stay in step with the read order in the Parcel constructor below.
            dest.writeInt(this.transactionNum);
            dest.writeLong(this.summarySale);
            dest.writeString(this.interval);
            dest.writeLong(this.start);
            dest.writeLong(this.end);
        }

        public TimeTransItem() {
        }

        protected TimeTransItem(Parcel in) {
            this.transactionNum = in.readInt();
            this.summarySale = in.readLong();
            this.interval = in.readString();
            this.start = in.readLong();
            this.end = in.readLong();
        }

        public static final Parcelable.Creator<TimeTransItem> CREATOR = new Parcelable.Creator<TimeTransItem>() {
            @Override
            public TimeTransItem createFromParcel(Parcel source) {
                return new TimeTransItem(source);
            }

            @Override
            public TimeTransItem[] newArray(int size) {
                return new TimeTransItem[size];
            }
        };
    }

    /**
     * Sale totals per source, used for the source card and the source pie chart; sourceName is the
     * card's label.
     */
    public static class SourceTransItem implements Parcelable {
        public int source;
        public String sourceName;
        public int transactionNum;
        public long summarySale;


        /**
         * A null array gives null. The source code and counts are narrowed from getNum's long to
         * int.
         */
        public static ArrayList<SourceTransItem> parseList(JsonArray data) {
            if (data == null) return null;
            ArrayList<SourceTransItem> list = new ArrayList<>();
            JsonValue value;
            JsonObject object;
            SourceTransItem item;
            for (int i = 0; i < data.size(); i++) {
                value = data.get(i);
                if (value instanceof JsonObject) {
                    object = (JsonObject) value;
                    item = new SourceTransItem();
                    item.source = (int) object.getNum("source");
                    item.sourceName = object.getString("sourceName");
                    item.transactionNum = (int) object.getNum("transactionNum");
                    item.summarySale = object.getNum("summarySale");
                    list.add(item);
                }
            }
            return list;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Must stay in step with the read order in the Parcel constructor below.
            dest.writeInt(this.source);
            dest.writeString(this.sourceName);
            dest.writeInt(this.transactionNum);
            dest.writeLong(this.summarySale);
        }

        public SourceTransItem() {
        }

        protected SourceTransItem(Parcel in) {
            this.source = in.readInt();
            this.sourceName = in.readString();
            this.transactionNum = in.readInt();
            this.summarySale = in.readLong();
        }

        public static final Parcelable.Creator<SourceTransItem> CREATOR = new Parcelable.Creator<SourceTransItem>() {
            @Override
            public SourceTransItem createFromParcel(Parcel source) {
                return new SourceTransItem(source);
            }

            @Override
            public SourceTransItem[] newArray(int size) {
                return new SourceTransItem[size];
            }
        };
    }

    public static class ByTransItem implements Parcelable {
        public long sourceId;
        public String name;
        public long agentId;
        public String agentName;
        public String agentHeadUrl;
        public long closeById;
        public String closeUserName;
        public long salePrice;
        public long closeDate;


        /**
         * A null array gives null; non-object elements are skipped.
         */
        public static ArrayList<ByTransItem> parseList(JsonArray data) {
            if (data == null) return null;
            ArrayList<ByTransItem> list = new ArrayList<>();
            JsonValue value;
            JsonObject object;
            ByTransItem item;
            for (int i = 0; i < data.size(); i++) {
                value = data.get(i);
                if (value instanceof JsonObject) {
                    object = (JsonObject) value;
                    item = new ByTransItem();
                    item.sourceId = object.containsKey("transactionId") ? object.getNum("source") : 0;
                    // Every field falls back to "" or 0 when its key is absent, unlike the other
                    // parsers, which read keys directly.
                    item.name = object.containsKey("name") ? object.getString("name") : "";
                    item.agentId = object.containsKey("agentId") ? object.getNum("agentId") : 0;
                    item.agentName = object.containsKey("agentName") ? object.getString("agentName") : "";
                    item.agentHeadUrl = object.containsKey("agentHeadUrl") ? object.getString("agentHeadUrl") : "";
                    item.closeById = object.containsKey("closeById") ? object.getNum("closeById") : 0;
                    item.closeUserName = object.containsKey("closeUserName") ? object.getString("closeUserName") : "";
                    item.salePrice = object.containsKey("salePrice") ? object.getNum("salePrice") : 0;
                    item.closeDate = object.containsKey("closeDate") ? object.getNum("closeDate") : 0;
                    list.add(item);
                }
            }
            return list;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Nine fields written in the order the Parcel constructor reads them back; both must
            // change together.
            dest.writeLong(this.sourceId);
            dest.writeString(this.name);
            dest.writeLong(this.agentId);
            dest.writeString(this.agentName);
            dest.writeString(this.agentHeadUrl);
            dest.writeLong(this.closeById);
            dest.writeString(this.closeUserName);
            dest.writeLong(this.salePrice);
            dest.writeLong(this.closeDate);
        }

        public ByTransItem() {
        }

        protected ByTransItem(Parcel in) {
            this.sourceId = in.readLong();
            this.name = in.readString();
            this.agentId = in.readLong();
            this.agentName = in.readString();
            this.agentHeadUrl = in.readString();
            this.closeById = in.readLong();
            this.closeUserName = in.readString();
            this.salePrice = in.readLong();
            this.closeDate = in.readLong();
        }

        public static final Parcelable.Creator<ByTransItem> CREATOR = new Parcelable.Creator<ByTransItem>() {
            @Override
            public ByTransItem createFromParcel(Parcel source) {
                return new ByTransItem(source);
            }

            @Override
            public ByTransItem[] newArray(int size) {
                return new ByTransItem[size];
            }
        };
    }

    /**
     * The type value, 1 or 2, is what loadReport sends as memberType.
     */
    public enum MemberType {
        ALL_MEMBER(1), CUSTOM_MEMBER(2);

        public int getType() {
            return type;
        }

        public int type;

        MemberType(int type) {
            this.type = type;
        }
    }

    @Override
    public String getPageName() {
        // Fixed name string for this page, independent of the localized title from getPageTitle.
        return "More_transaction_report";
    }
}

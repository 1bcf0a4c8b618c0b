/*
 * Shows a response-time report page. The static start method packs the user filter and time range
 * into a Bundle and opens this fragment through the host activity. onEnterCreated reads those
 * values back, and the enter animation triggers loadData. The reply reaches responseCallback,
 * which parses report rows and members on the calling thread, then posts a runnable that either
 * shows an empty state or fills the header texts and gives the rows to the list adapter. That
 * runnable writes to views set up in initViews without null checks, so onCreateView must have run
 * first.
 */
package com.meltavex.estate.android.widget.chart.HorizontalBarChart;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.widget.ListView;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.util.ArrayList;

public class TimeToActionFragment extends BaseFragment
{
    public static void start(Context context, int filterTimeType, String userIds, long fromTime, long endTime)
    {
        Bundle args = new Bundle();
        // A null or empty id string is left out of the Bundle; onEnterCreated then falls back to
        // "" through the getString default.
        if(!TextUtils.isEmpty(userIds))
            args.putString("userIds", userIds);
        args.putInt("filterTimeType", filterTimeType);
        args.putLong("fromTime", fromTime);
        args.putLong("endTime", endTime);
        TerminalIAcitvity.launchPageWithParams(context,
                TimeToActionFragment.class, args, null);
    }

    String userIds;
    int filterTimeType;
    long fromTime;
    long endTime;

    View rootView;
    View contentView;
    TextView membersText;
    TextView timeText;
    TextView leadText;
    ListView reportListView;
    TimeToActionBarAdapter adapter;
    ArrayList<TimeToActionLeadItem> leadItems = new ArrayList<TimeToActionLeadItem>();
    ArrayList<ReportMemberInfo> members = new ArrayList<ReportMemberInfo>();
    View topView;
    View emptyView;

    /**
     * Parsing happens on whatever thread delivers the reply; all view work is deferred to
     * runOnUiThreadIfAttached.
     */
    INetResponse responseCallback = new INetResponse()
    {
        @Override
        public void handleResult(INetRequest iNetRequest, JsonValue jsonValue)
        {
            // The loading view is hidden first, so it also goes away when the reply has an error
            // or no "data" and the method returns early.
            hideLoadingView();
            if(!Methods.noError(jsonValue))
                return;

            JsonObject hostObj = (JsonObject)jsonValue;
            JsonObject dataObj = hostObj.getJsonObject("data");
            if(dataObj == null)
                return;
            // parseList returns an empty list, not null, when "reportList" is absent, so the
            // empty-state branch covers both no list and no rows.
            leadItems = TimeToActionLeadItem.parseList(dataObj);
            JsonArray memberArray = dataObj.getJsonArray("members");
            if(memberArray != null)
            {
                for(int i = 0; i < memberArray.size(); i++)
                {
                    // Elements are cast to JsonObject, so a non-object entry in "members" throws
                    // ClassCastException.
                    members.add(i, ReportMemberInfo.fromJson((JsonObject) memberArray.get(i)));
                }
            }

            runOnUiThreadIfAttached(new Runnable()
            {
                @Override
                public void run()
                {
                    // With no rows the content is hidden and the empty state shown. The stub is
                    // inflated only on the first empty reply and reused afterwards, because a
                    // ViewStub can be inflated only once.
                    if(leadItems == null || leadItems.size() <= 0)
                    {
                        contentView.setVisibility(View.GONE);
                        if(emptyView == null)
                        {
                            ViewStub viewStub = (ViewStub)rootView.findViewById(R.id.empty_view);
                            emptyView = viewStub.inflate();
                            emptyView.setVisibility(View.VISIBLE);
                            ((TextView)emptyView.findViewById(R.id.empty_text)).setText(
                                    getHostResources().getString(R.string.time_to_action_empty_str));
                            // The bottom button of the shared empty layout is hidden on this page.
                            emptyView.findViewById(R.id.bottom_btn).setVisibility(View.GONE);
                        }
                        else
                            emptyView.setVisibility(View.VISIBLE);
                        return;
                    }

                    contentView.setVisibility(View.VISIBLE);
                    topView.setVisibility(View.VISIBLE);

                    if(members != null)
                    {
                        String text = "Members: ";
                        // At most four first names are listed. Members A, B, C give "Members: A,
                        // B, C", with no trailing comma because the last index skips the
                        // separator.
                        int count = Math.min(members.size(), 4);
                        for(int i = 0; i < count; i++)
                        {
                            if(i == count - 1)
                                text += members.get(i).firstName;
                            else
                                text += members.get(i).firstName + ", ";
                        }
                        membersText.setText(text);
                    }
                    JsonObject summaryObj = dataObj.getJsonObject("summary");
                    if(summaryObj != null)
                    {
                        // avgResponseTime is divided by 60,000, read as milliseconds and shown in
                        // whole minutes. 150000 becomes 2.5 and is shown as "2", since the cast
                        // truncates.
                        double time = summaryObj.getNum("avgResponseTime") / (1000L * 60);
                        timeText.setText(String.valueOf((int)time));
                        long leadNum = summaryObj.getNum("leadNum");
                        leadText.setText(String.valueOf(leadNum));
                    }
                    adapter.setItems(leadItems);
                }
            });
        }
    };

    @Override
    public String getPageTitle()
    {
        return getHostResources().getString(R.string.time_to_action_title);
    }

    @Override
    public String getPageName() {
        return "Reporting_Response Time";
    }

    @Override
    public void onEnterAnimation(Animation animation)
    {
        super.onEnterAnimation(animation);
        // Loading starts once the enter animation is delivered, not at view creation.
        loadData();
    }

    @Override
    public void onEnterCreated(Bundle savedInstanceState)
    {
        super.onEnterCreated(savedInstanceState);

        // Without arguments, every filter field keeps its default: null ids, zero type and zero
        // times.
        if(arguments != null)
        {
            userIds = arguments.getString("userIds", "");
            filterTimeType = arguments.getInt("filterTimeType");
            fromTime = arguments.getLong("fromTime");
            endTime = arguments.getLong("endTime");
        }
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.report_time_to_action_layout, container);
        initViews(rootView);
        showLoading((ViewGroup) rootView);
        return rootView;
    }

    /**
     * Requests the range from fromTime up to endTime.
     */
    public void loadData()
    {
        // Each call sends a new request with the current filter fields, and responseCallback
        // handles the reply.
        showLoadingView();
        ServiceProvider.getLeadTimeToAction(userIds, filterTimeType, fromTime,
                endTime, responseCallback);
    }

    public void initViews(View root)
    {
        contentView = root.findViewById(R.id.content_view);
        // Content and header start hidden and become visible only when a reply carries rows.
        contentView.setVisibility(View.GONE);

        topView = root.findViewById(R.id.top_view);
        topView.setVisibility(View.GONE);

        membersText = (TextView)root.findViewById(R.id.members_tv);
        timeText = (TextView)root.findViewById(R.id.time_tv);
        leadText = (TextView)root.findViewById(R.id.lead_tv);

        reportListView = (ListView)root.findViewById(R.id.report_list);
        reportListView.setDivider(null);
        adapter = new TimeToActionBarAdapter(getHostActivity());
        reportListView.setAdapter(adapter);
    }
}

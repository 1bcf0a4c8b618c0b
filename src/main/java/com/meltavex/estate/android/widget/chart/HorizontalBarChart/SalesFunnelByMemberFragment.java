/*
 * Shows a sales-funnel report split by member. launch packs the time filter, range and user ids
 * into a Bundle, onEnterCreated reads them back, onCreateView builds the views hidden, and
 * onEnterAnimation calls loadData. loadData runs the report request on a new thread.
 * responseCallback parses the "data" array and, inside a runnable posted through
 * runOnUiThreadIfAttached, swaps in the item list and then fills the header and list or shows an
 * empty state. Element 0 is the summary shown in the header, and both the adapter and the click
 * listener add one to a row position to reach the remaining elements.
 */
package com.meltavex.estate.android.widget.chart.HorizontalBarChart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.chime.LeadSalesFunnelItem;
import com.meltavex.estate.android.chime.ReportProgressView;
import com.meltavex.estate.android.chime.SalesFunnelFragment;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.people.ui.AddLeadFragment;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.widget.chart.piechart.PieChartFragment;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.util.ArrayList;

/**
 * 
 * 销售漏斗会员
 * 
 */
public class SalesFunnelByMemberFragment extends BaseFragment
{
    View rootView;
    View topView;
    View contentView;
    View emptyView;
    TextView membersText;
    ReportProgressView progressView;
    ListView listView;
    /**
     * Replaced as a whole by every successful response and read by the row click listener, so it
     * must stay the same list the adapter was given.
     */
    ArrayList<LeadSalesFunnelItem> items = new ArrayList<LeadSalesFunnelItem>();
    SalesFunnelBarAdapter adapter;
    int filterTimeType;
    long fromTime, endTime;
    String userIds;

    /**
     * The Bundle keys here must match those read back in onEnterCreated, or the fragment sees
     * default values.
     */
    public static void launch(Context context, int filterTimeType, String userIds, long fromTime
            , long endTime)
    {
        Bundle bundle = new Bundle();
        bundle.putString("userIds", userIds);
        bundle.putInt("filterTimeType", filterTimeType);
        bundle.putLong("fromTime", fromTime);
        bundle.putLong("endTime", endTime);
        TerminalIAcitvity.launchPageWithParams(context,
                SalesFunnelByMemberFragment.class, bundle, null);
    }

    @Override
    public String getPageName()
    {
        return "Reporting_Sales Funnel by Member";
    }

    @Override
    public String getPageTitle()
    {
        return getHostResources().getString(R.string.lead_report_sale_funnel_title);
    }

    /**
     * Shows the loading view, then makes the service call off the calling thread; the result comes
     * back only through responseCallback.
     */
    public void loadData()
    {
        showLoadingView();
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Passes the signed-in user's id from the session store together with the filter
                // fields that onEnterCreated restored.
                ServiceProvider.getSalesFunnelMemberReport(filterTimeType,
                        ModuleProvider.getInstance().getUserRepo()
                                .getSessionStore().getUserId(), userIds,
                        fromTime,
                        endTime,
                        responseCallback);
            }
        }).start();
    }

    INetResponse responseCallback = new INetResponse()
    {

        @Override
        public void handleResult(INetRequest request, JsonValue response)
        {
            // When Methods.noError rejects the response, only the loading view is hidden, and the
            // earlier content and visibility stay as they were.
            hideLoadingView();
            if (Methods.noError(response))
            {
                JsonArray list = ((JsonObject) response)
                        .getJsonArray("data");
                // The field is replaced inside the UI runnable below. The list click listener
                // reads this same field.
                final ArrayList<LeadSalesFunnelItem> parsed = LeadSalesFunnelItem.parseList(list);
                // Parsing is done before posting, so the runnable only assigns the list and
                // updates views.
                runOnUiThreadIfAttached(new Runnable() {

                    @Override
                    public void run() {

                        items = parsed;
                        // 有数据
                        if (items != null && items.size() > 0) {
                            contentView.setVisibility(View.VISIBLE);
                            topView.setVisibility(View.VISIBLE);
                            if (emptyView != null)
                                emptyView.setVisibility(View.GONE);
                            // The summary item's title holds the member names as one
                            // comma-separated string.
                            if (items.get(0).title != null)
                            {
                                String[] titleList = items.get(0).title.split(",");
                                StringBuffer names = new StringBuffer();
                                if (titleList != null)
                                {
                                    // At most four names are shown. "A,B,C,D,E" splits into 5
                                    // parts, count becomes 4, and the text is "A, B, C, D, …".
                                    // "A,B" gives "A, B" with no ellipsis.
                                    final int count = Math.min(titleList.length, 4);
                                    for (int index = 0; index < count; index++)
                                    {
                                        // The separator goes after every name except the last one
                                        // shown.
                                        if (index < count - 1)
                                        {
                                            names.append(titleList[index]);
                                            names.append(", ");
                                        }
                                        else
                                        {
                                            names.append(titleList[index]);
                                        }
                                    }
                                    if (count < titleList.length)
                                    {
                                        names.append(", \u2026");
                                    }
                                }
                                membersText.setText(names.toString());
                            }
                            // The header bar always gets the highlight flag true, while adapter
                            // rows use each item's selected value.
                            progressView.setText(
                                    items.get(0).count + "/" + items.get(0).sum,
                                    items.get(0).precent, true);
                            if (items != null && items.size() > 0)
                            {
                                listView.setVisibility(View.VISIBLE);
                                // Passes the full list, summary included; the adapter hides index
                                // 0 through its own offset.
                                adapter.setItems(items);
                            }
                            else
                            {
                                listView.setVisibility(View.GONE);
                            }
                        }
                        else {
                            // Reached both for an empty array and for a null parse result.
                            contentView.setVisibility(View.GONE);
                            // A ViewStub can be inflated only once, so the first empty response
                            // inflates it and wires the button, and later ones only make the kept
                            // view visible again.
                            if (emptyView == null)
                            {
                                ViewStub stub = (ViewStub) rootView
                                        .findViewById(R.id.empty_view);
                                emptyView = stub.inflate();
                                emptyView.setVisibility(View.VISIBLE);
                                TextView emptyBtn = (TextView) emptyView
                                        .findViewById(R.id.bottom_btn);
                                emptyBtn.setText(
                                        getHostResources().getString(R.string.add_a_lead));
                                TextView emptyText = (TextView) emptyView
                                        .findViewById(R.id.empty_text);
                                emptyText.setText(
                                        getHostResources().getString(R.string.report_empty_total_num_str));
                                emptyView.findViewById(R.id.bottom_btn).setOnClickListener(
                                        new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                // The request code sent here is the one
                                                // onActivityResult checks before reloading.
                                                TerminalIAcitvity.launchPageForResult(
                                                        getHostActivity(),
                                                        AddLeadFragment.class, null,
                                                        ADD_LEAD_REQUEST_CODE);
                                            }
                                        });
                            }
                            else
                            {
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });

            }
        }
    };
    /**
     * Request code for the add-lead page; SalesFunnelBySourceFragment uses the same value.
     */
    private static int ADD_LEAD_REQUEST_CODE = 8;

    public void initViews(View rootView)
    {
        // Content, header and list all start hidden and become visible only when a non-empty
        // response arrives.
        contentView = rootView.findViewById(R.id.content_view);
        contentView.setVisibility(View.GONE);
        topView = rootView.findViewById(R.id.top_view);
        topView.setVisibility(View.GONE);
        membersText = (TextView) rootView.findViewById(R.id.members_tv);
        progressView = (ReportProgressView) rootView
                .findViewById(R.id.contacted_progress_view);
        listView = (ListView) rootView.findViewById(R.id.contacted_list);
        listView.setDivider(null);
        listView.setVisibility(View.GONE);
        // Mode 0 makes the adapter load member avatars.
        adapter = new SalesFunnelBarAdapter(getHostActivity(), 0);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row position p maps to element p+1, matching the adapter's offset, because
                // element 0 is the summary.
                SalesFunnelFragment.start(getHostActivity(), items.get(position + 1).stageReports,
                        items.get(position + 1).title);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the add-lead page reloads the report and broadcasts
        // ACTION_ADD_PERSON.
        if (requestCode == ADD_LEAD_REQUEST_CODE
                && resultCode == Activity.RESULT_OK)
        {
            this.loadData();
            getHostActivity().sendBroadcast(new Intent(
                    PieChartFragment.ACTION_ADD_PERSON));
        }
    }

    @Override
    public void onEnterCreated(Bundle savedInstanceState)
    {
        super.onEnterCreated(savedInstanceState);
        // With no arguments, the fields keep their defaults: 0 for the numbers and null for
        // userIds.
        Bundle bundle = arguments;
        if (bundle != null)
        {
            userIds = bundle.getString("userIds");
            filterTimeType = bundle.getInt("filterTimeType");
            fromTime = bundle.getLong("fromTime");
            endTime = bundle.getLong("endTime");
        }
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.report_contact_layout, container);
        initViews(rootView);
        // Puts the loading indicator over the freshly built layout before any data is requested.
        showLoading((ViewGroup) rootView);
        return rootView;
    }

    @Override
    public void onEnterAnimation(Animation animation)
    {
        super.onEnterAnimation(animation);
        // Loading starts here, not in onCreateView; the callback writes to the views that
        // initViews set up.
        loadData();
    }

}

/*
 * Shows a sales-funnel report split by lead source, with the same flow as the member report but
 * calling getSalesFunnelSourceReport and hiding row avatars. launch writes the filter values into
 * a Bundle, which onEnterCreated copies into fields. onCreateView builds the hidden views, and
 * onEnterAnimation triggers the threaded request. responseCallback turns the "data" array into
 * items, and in a posted runnable either fills the summary header and list or inflates the empty
 * state. The first item feeds the header and the rest feed the rows, so row clicks index with
 * position+1.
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
 * 销售漏斗源信息源
 * 
 */
public class SalesFunnelBySourceFragment extends BaseFragment
{
    View rootView;
    View topView;
    View contentView;
    View emptyView;
    TextView membersText;
    ReportProgressView progressView;
    ListView listView;
    /**
     * Starts as an empty list and is swapped for each parsed response; the adapter and the row
     * click listener must both see the same instance.
     */
    ArrayList<LeadSalesFunnelItem> items = new ArrayList<LeadSalesFunnelItem>();
    SalesFunnelBarAdapter adapter;
    String userIds;
    int filterTimeType;
    long fromTime, endTime;

    /**
     * The keys written here are the ones onEnterCreated reads; renaming one side alone leaves the
     * field at its default.
     */
    public static void launch(Context context, int filterTimeType, String userIds
            , long fromTime, long endTime)
    {
        Bundle bundle = new Bundle();
        bundle.putString("userIds", userIds);
        bundle.putInt("filterTimeType", filterTimeType);
        bundle.putLong("fromTime", fromTime);
        bundle.putLong("endTime", endTime);
        TerminalIAcitvity.launchPageWithParams(context,
                SalesFunnelBySourceFragment.class, bundle, null);
    }

    @Override
    public String getPageName()
    {
        return "Reporting_Sales Funnel by Source";
    }

    @Override
    public String getPageTitle()
    {
        return getHostResources().getString(R.string.lead_report_sale_funnel_title);
    }

    /**
     * The service call runs on a newly started thread after the loading view is shown; its result
     * is delivered to responseCallback.
     */
    public void loadData()
    {
        showLoadingView();
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Sends the current session user's id along with the time filter, range and
                // userIds taken from the arguments.
                ServiceProvider.getSalesFunnelSourceReport(filterTimeType,
                        ModuleProvider.getInstance().getUserRepo()
                                .getSessionStore().getUserId(), userIds,
                        fromTime, endTime, responseCallback);
            }
        }).start();
    }

    INetResponse responseCallback = new INetResponse()
    {

        @Override
        public void handleResult(INetRequest request, JsonValue response)
        {
            // An error response only hides the loading view and leaves whatever was on screen
            // before unchanged.
            hideLoadingView();
            if (Methods.noError(response))
            {
                JsonArray list = ((JsonObject) response)
                        .getJsonArray("data");
                // The field the list click listener reads is replaced in the UI runnable, together
                // with the adapter.
                final ArrayList<LeadSalesFunnelItem> parsed = LeadSalesFunnelItem.parseList(list);
                // The list is parsed before posting, leaving only the assignment and view work
                // inside the runnable.
                runOnUiThreadIfAttached(new Runnable() {

                    @Override
                    public void run() {
                        items = parsed;
                        // 有数据
                        if (items != null && items.size() > 0) {
                            contentView.setVisibility(View.VISIBLE);
                            if (emptyView != null)
                                emptyView.setVisibility(View.GONE);
                            topView.setVisibility(View.VISIBLE);
                            // The first item's title is a comma-separated list of names for the
                            // header text.
                            if (items.get(0).title != null)
                            {
                                String[] titleList = items.get(0).title.split(",");
                                StringBuffer names = new StringBuffer();
                                if (titleList != null)
                                {
                                    // Caps the header at four names: "A,B,C,D,E" yields count 4
                                    // and the text "A, B, C, D, …", while "A,B,C" gives "A, B, C".
                                    final int count = Math.min(titleList.length, 4);
                                    for (int index = 0; index < count; index++)
                                    {
                                        // Appends a comma and space after every shown name but the
                                        // last one.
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
                            // The header bar is always drawn highlighted, and its label is
                            // "count/sum", for example "5/20".
                            progressView.setText(
                                    items.get(0).count + "/" + items.get(0).sum,
                                    items.get(0).precent, true);
                            if (items != null && items.size() > 0)
                            {
                                listView.setVisibility(View.VISIBLE);
                                // The whole list goes to the adapter, which skips the summary at
                                // index 0 by itself.
                                adapter.setItems(items);
                            }
                            else
                            {
                                listView.setVisibility(View.GONE);
                            }
                        }
                        else {
                            // Covers both an empty "data" array and a null result from parseList.
                            contentView.setVisibility(View.GONE);
                            // The stub can be inflated only once, so it is inflated and its button
                            // wired on the first empty result; later empty results just show the
                            // kept view.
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
                                                // Uses ADD_LEAD_REQUEST_CODE so that
                                                // onActivityResult can recognise this return.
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
     * Same value as the member fragment's code, used only to match this fragment's add-lead
     * result.
     */
    private static int ADD_LEAD_REQUEST_CODE = 8;

    public void initViews(View rootView)
    {
        // Every report view starts hidden, and only a non-empty response makes the content, header
        // and list visible.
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
        // Mode 1 tells the adapter to hide the avatar in every row.
        adapter = new SalesFunnelBarAdapter(getHostActivity(), 1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Adds one to the row position to skip the summary element, the same offset the
                // adapter uses.
                SalesFunnelFragment.start(getHostActivity(), items.get(position + 1).stageReports,
                        items.get(position + 1).title);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Anything other than a successful add-lead result is ignored; a success reloads the data
        // and broadcasts ACTION_ADD_PERSON.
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
        // Without arguments, userIds stays null and the time fields stay 0.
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
        // The loading overlay is shown on the new layout until the first response hides it.
        showLoading((ViewGroup) rootView);
        return rootView;
    }

    @Override
    public void onEnterAnimation(Animation animation)
    {
        super.onEnterAnimation(animation);
        // Each enter animation starts a load; the callback relies on the views that initViews
        // created in onCreateView.
        loadData();
    }

}

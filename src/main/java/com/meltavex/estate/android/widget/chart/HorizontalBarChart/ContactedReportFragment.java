/*
 * Page that loads and shows the contacted-leads report for a set of users and a time range. start
 * packs the filter into a Bundle and opens this fragment through TerminalIAcitvity, and
 * onEnterCreated reads it back. onCreateView inflates the layout with all content hidden, and
 * onEnterAnimation makes the first requestData call. The response callback parses the per-member
 * rows and the members list, then shows either the summary, member names and list, or an empty
 * view inflated on first need. A RESULT_OK result for REFRESH_REQUEST_CODE reloads the report.
 */
package com.meltavex.estate.android.widget.chart.HorizontalBarChart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.meltavex.estate.android.chime.ReportProgressView;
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

public class ContactedReportFragment extends BaseFragment {
    /**
     * Matched in onActivityResult, where only a RESULT_OK reply with this code triggers a refresh.
     */
    private static int REFRESH_REQUEST_CODE = 8;
    /**
     * emptyView stays null until the ViewStub is first inflated and is reused after that.
     */
    View contentView, emptyView;
    View rootView, topView;
    TextView membersText;
    ReportProgressView progressView;
    ListView listView;

    ContactedBarAdapter adapter;

    int filterTimeType;
    long fromTime, endTime;
    String userIds;

    /**
     * Replaced by parseList's result on each response that carries a data object.
     */
    ArrayList<ContactedLeadItem> leadItems = new ArrayList<ContactedLeadItem>();
    ArrayList<ReportMemberInfo> members = new ArrayList<ReportMemberInfo>();


    public static void start(Context context, int filterTimeType, String userIds, long fromTime, long endTime) {
        Bundle bundle = new Bundle();
        // A null or empty userIds is left out of the bundle, and onEnterCreated then reads it back
        // as an empty string.
        if (!TextUtils.isEmpty(userIds)) {
            bundle.putString("userIds", userIds);
        }
        bundle.putInt("filterTimeType", filterTimeType);
        bundle.putLong("fromTime", fromTime);
        bundle.putLong("endTime", endTime);

        TerminalIAcitvity.launchPageWithParams(context, ContactedReportFragment.class, bundle,null);
    }

    public ContactedReportFragment() {
        super();
    }

    @Override
    public String getPageTitle() {
        return getHostResources().getString(R.string.Contacted);
    }

    /**
     * Shows the loading view, then asks ServiceProvider for the report using the filter fields set
     * in onEnterCreated; the result arrives in responseCallback.
     */
    public void requestData() {
        showLoadingView();
        ServiceProvider.getLeadContactedReport(userIds, filterTimeType, fromTime, endTime, responseCallback);

    }


    /**
     * Content, top view and list all start hidden, so nothing shows until a response chooses
     * between content and the empty view.
     */
    public void initViews(View rootView) {

        contentView = rootView.findViewById(R.id.content_view);
        contentView.setVisibility(View.GONE);


        topView = rootView.findViewById(R.id.top_view);
        topView.setVisibility(View.GONE);
        membersText = (TextView) rootView.findViewById(R.id.members_tv);
        progressView = (ReportProgressView) rootView.findViewById(R.id.contacted_progress_view);

        listView = (ListView) rootView.findViewById(R.id.contacted_list);
        listView.setDivider(null);
        listView.setVisibility(View.GONE);
        // The adapter starts with no items, so the list counts as empty until setItems is called.
        adapter = new ContactedBarAdapter(getHostActivity());
        listView.setAdapter(adapter);

    }

    INetResponse responseCallback = new INetResponse() {

        @Override
        public void handleResult(INetRequest req, final JsonValue jsons) {

            // Loading is hidden first. After an error or a missing data object the views keep
            // their previous visibility, which on the first load is all hidden.
            hideLoadingView();
            if (Methods.noError(jsons)) {
                JsonObject obj = (JsonObject) jsons;
                JsonObject data = obj.getJsonObject("data");
                if (data != null) {
                    // leadItems is replaced on each response, and members is replaced with a
                    // freshly parsed list on the UI thread.
                    leadItems = ContactedLeadItem.parseList(data);

                    final ArrayList<ReportMemberInfo> parsedMembers = new ArrayList<ReportMemberInfo>();
                    JsonArray jsonArray = data.getJsonArray("members");
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.size(); i++) {
                            // Each element is cast to JsonObject and added in array order.
                            ReportMemberInfo member = ReportMemberInfo.fromJson((JsonObject) jsonArray.get(i));
                            parsedMembers.add(i, member);
                        }
                    }


                    // All view updates and the assignment of members happen inside this Runnable,
                    // which is handed to runOnUiThreadIfAttached.
                    runOnUiThreadIfAttached(new Runnable() {
                        @Override
                        public void run() {
                            members = parsedMembers;
                            // Content shows only when both the members list and the lead rows are
                            // non-empty; otherwise the empty view is shown.
                            if (members != null && members.size() > 0 && leadItems != null
                                    && leadItems.size() > 0) {
                                contentView.setVisibility(View.VISIBLE);
                                if (emptyView != null) {
                                    emptyView.setVisibility(View.GONE);
                                }
                                topView.setVisibility(View.VISIBLE);
                                if (members != null) {
                                    // At most four names are listed. With five members A B, C D, E
                                    // F, G H and I J, the first three each add the name plus ", "
                                    // and the fourth adds "G H" with no separator. Since 4 is less
                                    // than 5, ", …" is appended, giving "Members: A B, C D, E F, G
                                    // H, …".
                                    int size = Math.min(members.size(), 4);

                                    String text = "Members: ";
                                    for (int i = 0; i < size; i++) {
                                        if (i == size - 1) {
                                            text += members.get(i).firstName;
                                            // A member whose firstName is empty adds nothing here,
                                            // not even a separator.
                                            if (!TextUtils.isEmpty(members.get(i).firstName)) {
                                                text += " " + members.get(i).lastName;
                                            }
                                        } else {
                                            text += members.get(i).firstName;
                                            if (!TextUtils.isEmpty(members.get(i).firstName)) {
                                                text += " " + members.get(i).lastName + ", ";
                                            }
                                        }
                                    }

                                    if (size < members.size()) {
                                        text += ", …";
                                    }
                                    membersText.setText(text);
                                }

                                // The summary drives the top progress bar with animated
                                // contacted/all text and the rate as a percentage; if the summary
                                // is missing, the bar keeps its previous state.
                                JsonObject summary = data.getJsonObject("summary");
                                if (summary != null) {
                                    progressView.setText(summary.getNum("contactedLeadNum") + "/" + summary.getNum("allLeadNum"),
                                            summary.getNumDouble("contactedRate") * 100, true);

                                }

                                if (leadItems != null && leadItems.size() > 0) {
                                    listView.setVisibility(View.VISIBLE);
                                    // The adapter holds this same list instance, so reassigning
                                    // leadItems in a later response reaches the list only when
                                    // setItems runs again.
                                    adapter.setItems(leadItems);
                                } else {
                                    listView.setVisibility(View.GONE);
                                }

                            } else {
                                 contentView.setVisibility(View.GONE);

                                // A ViewStub can be inflated only once, so the inflated view is
                                // kept in emptyView and later empty results just make it visible
                                // again. The first inflation also hides its bottom button and sets
                                // the empty-state text.
                                if (emptyView == null) {
                                    ViewStub viewStub = (ViewStub) rootView.findViewById(R.id.empty_view);
                                    emptyView = viewStub.inflate();
                                    emptyView.setVisibility(View.VISIBLE);
                                    emptyView.findViewById(R.id.bottom_btn).setVisibility(View.GONE);
                                    ((TextView) emptyView.findViewById(R.id.empty_text)).setText(getHostResources().getString(R.string.time_to_action_empty_str));
                                } else {
                                    emptyView.setVisibility(View.VISIBLE);
                                }

                            }
                        }
                    });
                }
            }
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads the report and broadcasts PieChartFragment.ACTION_ADD_PERSON so receivers of
        // that action are told as well.
        if (requestCode == REFRESH_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            requestData();

            getHostActivity().sendBroadcast(new Intent(PieChartFragment.ACTION_ADD_PERSON));
        }
    }

    @Override
    public void onEnterCreated(Bundle mBundle) {
        super.onEnterCreated(mBundle);
        // Missing keys fall back to 0 for the numbers and an empty string for userIds. With no
        // arguments at all, every field keeps its default, and userIds stays null.
        if (this.arguments != null) {
            userIds = this.arguments.getString("userIds", "");
            filterTimeType = this.arguments.getInt("filterTimeType");
            fromTime = this.arguments.getLong("fromTime");
            endTime = this.arguments.getLong("endTime");
        }
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // Because a non-null parent is passed, the layout is attached to viewGroup, and that
        // parent is what inflate returns and what is stored as rootView. Later findViewById calls
        // therefore search that parent.
        rootView = inflater.inflate(R.layout.report_contact_layout, viewGroup);
        initViews(rootView);
        showLoading((ViewGroup) rootView);
        return rootView;
    }

    @Override
    public void onEnterAnimation(Animation animation) {
        super.onEnterAnimation(animation);
        // The first report request is made here rather than in onCreateView.
        requestData();
    }

    @Override
    public String getPageName() {
        return "Reporting_Contacted";
    }

}

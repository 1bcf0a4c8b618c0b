/*
 * Shows a report for one call list: seven info rows, six outcome counts, a quality rating bar and
 * an archive button. onEnterCreated reads the list id from the arguments. onCreateView inflates
 * the layout, binds the views, builds both RecyclerViews and fills them with placeholder rows.
 * onViewCreated then binds any cached report before it asks the server for a fresh one. Rows are
 * updated in place by index, so the label order in the fill methods and the value order in the
 * bind methods must match. Archiving first saves the rating, then archives the list, then finishes
 * the host activity.
 */
package com.meltavex.estate.android.dialer.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.dialer.adapter.DialDashboardAdapter;
import com.meltavex.estate.android.dialer.adapter.GridItemDecoration;
import com.meltavex.estate.android.dialer.model.CallListReportData;
import com.meltavex.estate.android.dialer.model.DialboardGridItem;
import com.meltavex.estate.android.people.lead.timeline.detail.logcall.MyRatingBar;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.android.utils.JsonCache;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.utils.PhoneUtils;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.DateFormat;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.util.ArrayList;
import java.util.List;

public class CallListReportFragment extends BaseFragment {
    @BindView(R.id.info_rv)
    RecyclerView infoRv;
    @BindView(R.id.report_rv)
    RecyclerView reportRv;
    @BindView(R.id.archive_button)
    TextView archiveButton;
    @BindView(R.id.dialer_call_list_report_quality)
    MyRatingBar dialerCallListReportQuality;
    /**
     * Rating bar value cut to an int, for example 3.5 becomes 3; it stays 0 until the user moves
     * the bar and is sent by saveCallReport.
     */
    private int rating = 0;
    private DialDashboardAdapter reportAdapter;
    private DialDashboardAdapter infoAdapter;
    /**
     * Set from the arguments in onEnterCreated and 0 when absent; it keys the JSON cache and all
     * three service calls.
     */
    private long callListId;
    private CallListReportData reportData;
    /**
     * Holds seven rows whose indexes are fixed by fillInfoItems and written to by bindDialerInfo.
     */
    private List<DialboardGridItem> infoItems = new ArrayList<>(7);
    private CallListReportData.DialerCallListReportBean dialerCallListReport;
    private CallListReportData.CountsOfOutcomeBean countsOfOutcome;
    private View rootView;

    /**
     * Holds six outcome rows; indexes 0 to 5 map to the labels set in fillOutcomeItems and the
     * counts set in bindOutcomes.
     */
    List<DialboardGridItem> outcomeItems = new ArrayList<>(6);
    /**
     * Resolved once, through the application context, when the fragment is built; it fills every
     * info row that has no value.
     */
    String naText = EstateApplication.getContext().getResources().getString(R.string.N_A);

    /**
     * Binds a report saved by an earlier successful request so the screen has data before the
     * network answers; nothing happens when the cache holds no JsonObject for this id.
     */
    private void loadCachedReport() {
        JsonValue cachedJsonById = JsonCache.getCachedJsonById("dialerCallListReport", String.valueOf(callListId));
        // The instanceof test also rejects null, and it matters because bindReport casts to
        // JsonObject.
        if (cachedJsonById != null && cachedJsonById instanceof JsonObject) {
            bindReport(cachedJsonById);
        }
    }

    /**
     * Rebuilds the seven info rows with their labels and N/A values, which wipes any values bound
     * earlier.
     */
    private void fillInfoItems() {
        // Without the clear, each call would append seven more rows while get(0) to get(6) kept
        // pointing at the old ones.
        infoItems.clear();
        for (int i = 0; i < 7; i++) {
            DialboardGridItem item = new DialboardGridItem();
            item.setSecondText(naText);
            infoItems.add(item);
        }
        // This index order is the display order and must match the indexes that bindDialerInfo
        // writes.
        infoItems.get(0).setFirstText(getHostResources().getString(R.string.call_report_virtual_number));
        infoItems.get(1).setFirstText(getHostResources().getString(R.string.call_report_list_name));
        infoItems.get(2).setFirstText(getHostResources().getString(R.string.call_report_status));
        infoItems.get(3).setFirstText(getHostResources().getString(R.string.call_report_list_size));
        infoItems.get(4).setFirstText(getHostResources().getString(R.string.call_report_start_time));
        infoItems.get(5).setFirstText(getHostResources().getString(R.string.call_report_end_time));
        infoItems.get(6).setFirstText(getHostResources().getString(R.string.call_report_elapsed_time));
        infoAdapter.setItems(infoItems, 3);
    }

    /**
     * Rebuilds the six outcome rows with their labels and "0" counts, which wipes earlier counts.
     */
    private void fillOutcomeItems() {
        outcomeItems.clear();

        for (int i = 0; i < 6; i++) {
            DialboardGridItem item = new DialboardGridItem();
            item.setSecondText("0");
            outcomeItems.add(item);
        }
        outcomeItems.get(0).setFirstText(getHostResources().getString(R.string.call_report_talked));
        outcomeItems.get(1).setFirstText(getHostResources().getString(R.string.call_report_voice_message));
        outcomeItems.get(2).setFirstText(getHostResources().getString(R.string.call_report_no_answer));
        outcomeItems.get(3).setFirstText(getHostResources().getString(R.string.call_report_bad_number));
        outcomeItems.get(4).setFirstText(getHostResources().getString(R.string.call_report_DNC_Comtact));
        outcomeItems.get(5).setFirstText(getHostResources().getString(R.string.call_report_DNC_number));
        reportAdapter.setItems(outcomeItems, 2);
    }

    /**
     * Must run after the views are bound and before any fill or bind call, since those call
     * setItems on the two adapters created here.
     */
    private void setupRecyclerViews() {
        setTitle("Call Report");
        // The divider decoration and the GridLayoutManager both use three columns, so the six
        // outcome cells form two rows of three.
        final GridItemDecoration helper = new GridItemDecoration(3);
        helper.setDividerColor(getHostResources().getColor(R.color.common_color_ebecf1));
        reportRv.addItemDecoration(helper);
        reportAdapter = new DialDashboardAdapter();
        reportRv.setAdapter(reportAdapter);
        GridLayoutManager glm = new GridLayoutManager(getHostActivity(), 3);
        reportRv.setLayoutManager(glm);

        LinearLayoutManager reportLayoutManager = new LinearLayoutManager(getHostActivity());
        reportLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        infoRv.setLayoutManager(reportLayoutManager);
        infoAdapter = new DialDashboardAdapter();
        infoRv.setAdapter(infoAdapter);

        // Only stores the value; nothing is sent until the archive button is pressed.
        dialerCallListReportQuality.setOnRatingChangeListener(new MyRatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChanged(float rating) {
                CallListReportFragment.this.rating = (int) rating;
            }
        });
        // Placeholders appear at once, so the grids are never empty while the cache and the
        // network load.
        fillInfoItems();
        fillOutcomeItems();
    }

    /**
     * Fetches the report for callListId; on success it binds the response and caches it, and on
     * failure it resets both grids to placeholders.
     */
    private void requestReport() {
        if (!isLoadingVisible()) {
            showLoadingView();
        }

        ServiceProvider.getCallListReport(callListId, new INetResponse() {
            @Override
            public void handleResult(INetRequest iNetRequest, final JsonValue jv) {
                hideLoadingView();
                if (Methods.noError(jv)) {
                    bindReport(jv);
                    // Caches the whole response, the same shape that loadCachedReport hands back
                    // to bindReport on the next open.
                    JsonCache.saveJsonById("dialerCallListReport", String.valueOf(callListId), jv);
                } else {
                    // A failed request replaces any values already bound from the cache with
                    // placeholders.
                    runOnUiThreadIfAttached(new Runnable() {
                        public void run() {
                            fillInfoItems();
                            fillOutcomeItems();
                        }
                    });
                }
            }
        });
    }

    /**
     * Parses the "data" object with Gson into CallListReportData, then updates each section
     * through runOnUiThreadIfAttached, binding it when present and resetting it to placeholders
     * when missing.
     */
    private void bindReport(JsonValue jv) {
        // Expects a JsonObject that holds a "data" object: loadCachedReport checks the type first,
        // and requestReport only calls this after Methods.noError passes.
        String json = ((JsonObject) jv).getJsonObject("data").toJsonString();
        reportData = new Gson().fromJson(json, CallListReportData.class);
        if (reportData != null) {
            dialerCallListReport = reportData.getDialerCallListReport();
            countsOfOutcome = reportData.getCountsOfOutcome();
        } else {
            runOnUiThreadIfAttached(new Runnable() {
                public void run() {
                    fillInfoItems();
                    fillOutcomeItems();
                }
            });
        }

        if (dialerCallListReport != null) {
            runOnUiThreadIfAttached(new Runnable() {
                public void run() {
                    bindDialerInfo(dialerCallListReport);
                }
            });
        } else {
            runOnUiThreadIfAttached(new Runnable() {
                public void run() {
                    fillInfoItems();
                }
            });
        }

        if (countsOfOutcome != null) {
            runOnUiThreadIfAttached(new Runnable() {
                public void run() {
                    bindOutcomes(reportData.getCountsOfOutcome());
                }
            });
        } else {
            runOnUiThreadIfAttached(new Runnable() {
                public void run() {
                    fillOutcomeItems();
                }
            });
        }
    }

    /**
     * Overwrites the second text of the seven rows built by fillInfoItems, so that method must
     * have run first. An empty virtual number, title or status shows N/A, and a non-empty virtual
     * number goes through PhoneUtils.formatPhoneNumber.
     */
    private void bindDialerInfo(CallListReportData.DialerCallListReportBean dialerCallListReport) {
        infoItems.get(0).setSecondText(TextUtils.isEmpty(dialerCallListReport.getVirtualNumber()) ? naText : PhoneUtils.formatPhoneNumber(dialerCallListReport.getVirtualNumber()));
        infoItems.get(1).setSecondText(TextUtils.isEmpty(dialerCallListReport.getCallList().getTitle()) ? naText : dialerCallListReport.getCallList().getTitle());
        infoItems.get(2).setSecondText(TextUtils.isEmpty(dialerCallListReport.getCallList().getStatus()) ? naText : dialerCallListReport.getCallList().getStatus());
        // Joining with an empty string turns the int into text, for example 25 becomes "25"; it
        // has no N/A fallback.
        infoItems.get(3).setSecondText(dialerCallListReport.getCallListSize() + "");
        infoItems.get(4).setSecondText(DateFormat.formatMonthDayYearTime(dialerCallListReport.getCallList().getStartTime()));
        infoItems.get(5).setSecondText(DateFormat.formatMonthDayYearTime(dialerCallListReport.getCallList().getEndTime()));
        // The duration goes through Methods.formatElapsedTime, while the start and end times above
        // use DateFormat.formatMonthDayYearTime.
        infoItems.get(6).setSecondText(Methods.formatElapsedTime(dialerCallListReport.getDuration()));
        infoAdapter.setItems(infoItems, 3);
    }

    /**
     * Writes each count as text into rows 0 to 5 in the same order as the labels in
     * fillOutcomeItems, then pushes the list back to the grid adapter.
     */
    private void bindOutcomes(CallListReportData.CountsOfOutcomeBean countsOfOutcome) {
        outcomeItems.get(0).setSecondText(countsOfOutcome.getTalked() + "");
        outcomeItems.get(1).setSecondText(countsOfOutcome.getVoiceMessage() + "");
        outcomeItems.get(2).setSecondText(countsOfOutcome.getNoAnswer() + "");
        outcomeItems.get(3).setSecondText(countsOfOutcome.getBadNumber() + "");
        outcomeItems.get(4).setSecondText(countsOfOutcome.getDncContact() + "");
        outcomeItems.get(5).setSecondText(countsOfOutcome.getDncNumber() + "");
        reportAdapter.setItems(outcomeItems, 2);
    }

    /**
     * Puts the id under "callListId", the key onEnterCreated reads; a BaseActivity context opens
     * the fragment itself, and any other context goes through BaseActivity.startFragment.
     */
    public static void start(Context context, long callListId) {
        Bundle args = new Bundle();
        args.putLong("callListId", callListId);
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).startFragmentInternal(CallListReportFragment.class, args, null);
        } else {
            BaseActivity.startFragment(context, CallListReportFragment.class, args);
        }
    }

    /**
     * Cache first, network second: when the request succeeds, its result replaces what the cache
     * showed.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadCachedReport();
        requestReport();
    }

    @Nullable
    @Override
    public View createLeftTitleView(Context context, ViewGroup container) {
        return null;
    }

    /**
     * The "Done" button finishes the host activity without saving the rating or archiving the
     * list.
     */
    @Override
    public View createTitleView(Context context, ViewGroup container) {
        TextView button = TitleBarUtils.createLeftTextButton(getHostActivity(), "Done");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getHostActivity().finish();
            }
        });
        return button;
    }

    /**
     * Archives the list and finishes the host activity on success; on failure it only hides the
     * loading view, so the user stays on this screen.
     */
    public void finishAfterDelete() {
        if (!isLoadingVisible()) {
            showLoadingView();
        }

        ServiceProvider.archiveCallList(callListId, new INetResponse() {
            public void handleResult(INetRequest response, final JsonValue jv) {
                hideLoadingView();
                if (Methods.noError(jv)) {
                    runOnUiThreadIfAttached(new Runnable() {
                        @Override
                        public void run() {
                            getHostActivity().finish();
                        }
                    });
                }
            }
        });
    }

    /**
     * Runs two calls in a row: saveCallReport sends the rating, and only if it succeeds does
     * finishAfterDelete archive and close.
     */
    @OnClick(R.id.archive_button)
    public void onViewClicked() {
        if (!isLoadingVisible()) {
            showLoadingView();
        }
        ServiceProvider.saveCallReport(callListId, rating, new INetResponse() {
            public void handleResult(INetRequest response, final JsonValue jv) {
                hideLoadingView();
                if (Methods.noError(jv)) {
                    // The loading view is hidden just before this, and finishAfterDelete shows it
                    // again for the archive call.
                    finishAfterDelete();
                }
            }
        });
    }

    /**
     * callListId stays 0 when there are no arguments or the key is missing.
     */
    @Override
    public void onEnterCreated(Bundle savedInstanceState) {
        super.onEnterCreated(savedInstanceState);
        if (arguments != null) {
            callListId = arguments.getLong("callListId", 0);
        }
    }

    @Nullable
    @Override
    protected View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Because container is non-null, LayoutInflater attaches the layout to it and returns the
        // container itself, so rootView and the ButterKnife lookups cover the container.
        rootView = inflater.inflate(R.layout.dialer_call_report_save, container);
        ButterKnife.bind(this, rootView);
        showLoading((ViewGroup) rootView);
        setupRecyclerViews();
        return rootView;
    }

    @Override
    public void onEnterDestroyed() {
        super.onEnterDestroyed();
    }

    /**
     * Back is consumed, so the only ways out are the Done button or a successful archive; other
     * keys go to the base class.
     */
    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyEvent(keyCode, event);
    }

}

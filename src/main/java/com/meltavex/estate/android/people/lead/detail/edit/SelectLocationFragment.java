/*
 * Lets the user search for cities, counties and zip codes and build a list of chosen locations
 * that is handed back to the calling screen. launch puts the starting list into the arguments.
 * onEnterCreated copies that list into selectedLocations, and restoreSelectedViews turns each
 * entry into a removable chip. Each text change calls searchLocations. It pairs the site's org ids
 * with the customer id, runs the network search as a Single, and handleSearchResult fills
 * searchResults. updateEmptyState then pushes those results to the adapter. Tapping a result adds
 * a chip, and the Done button returns selectedLocations with RESULT_OK.
 */
package com.meltavex.estate.android.people.lead.detail.edit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.network.entity.PaymentAddressInfo;
import com.meltavex.estate.android.network.entity.SiteInfo;
import com.meltavex.estate.android.people.lead.detail.model.LeadLocationInfo;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.EditTextWithClearButton;
import com.meltavex.estate.android.view.FlowLayout;
import com.meltavex.estate.android.view.recyclerView.pullToRefresh.XRecyclerView;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.deprecate.net.http.HttpProvider;
import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectLocationFragment extends BaseFragment {
    private View rootView;
    private XRecyclerView locationList;
    private EditTextWithClearButton searchEditText;
    private View emptyView;
    private ImageView emptyImageView;
    private TextView emptyText;
    private TextView locationTypeText;
    private FlowLayout selectedContainer;
    private MaxHeightScrollView selectedScroll;


    /**
     * The adapter renders searchResults; selectedLocations and the chips in selectedContainer are
     * kept in step by the add and delete handlers.
     */
    private LocationAdapter adapter = new LocationAdapter();
    private List<LeadLocationInfo> searchResults = new ArrayList<>();
    private String lastSearchText;
    private ArrayList<LeadLocationInfo> selectedLocations = new ArrayList<>();

    /**
     * Shifts the first char by 'A' - 'a' (-32), so "county" becomes "County"; it expects a
     * non-empty text starting with a lowercase ASCII letter, such as the location types it is used
     * on.
     */
    public static String capitalize(String text) {
        char[] chars = text.toCharArray();
        chars[0] += ('A' - 'a');
        return String.valueOf(chars);
    }

    @Override
    public View createTitleView(Context context, ViewGroup container) {
        // Done returns the selection as edited on this screen, including deletions of restored
        // entries, then closes the host activity.
        TextView doneView = TitleBarUtils.createLeftTextButton(context, "Done");
        doneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("selectedLocationInfo", selectedLocations);
                getHostActivity().setResult(Activity.RESULT_OK, data);
                getHostActivity().finish();
            }
        });
        return doneView;
    }

    @Override
    public void onEnterCreated(Bundle savedInstanceState) {
        super.onEnterCreated(savedInstanceState);
        // The "leadLocationList" key is the one launch writes; restoreSelectedViews later builds a
        // chip for each entry copied here.
        if (arguments != null && arguments.containsKey("leadLocationList")) {
            ArrayList<LeadLocationInfo> list = arguments.getParcelableArrayList("leadLocationList");
            if (list != null) {
                selectedLocations.addAll(list);
            }
        }
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is inflated without a parent, and the loading overlay is attached to it before
        // the views are looked up.
        rootView = inflater.inflate(R.layout.select_location_fragment_layout, null);
        this.showLoading((ViewGroup) rootView);
        setTitle("Location");
        initViews();
        setupListeners();
        restoreSelectedViews();

        // Set after the watcher is attached: an edit that leaves the text empty equals this and
        // starts no search. updateEmptyState also reads it to decide whether to show the no-result
        // image.
        lastSearchText = "";
        return rootView;
    }

    @Override
    public void onEnterAnimation(Animation animation) {
        super.onEnterAnimation(animation);
        if (searchEditText != null) {
            Methods.showSoftInput(searchEditText);
        }
    }

    @Override
    public void onEnterVisible() {
        // Hiding the keyboard and disposing any pending search also cancels its HTTP call, through
        // the cancellable that requestLocations registers.
        super.onEnterVisible();
        if (searchEditText != null) {
            Methods.hideSoftInput(searchEditText);
        }
        if (searchDisposable != null) {
            searchDisposable.dispose();
        }
    }

    /**
     * Holds only the newest search; each new search disposes the previous one so a late response
     * cannot overwrite newer results.
     */
    private Disposable searchDisposable;

    private void searchLocations(String searchText) {
        if (!isLoadingVisible()) {
            showLoadingView();
        }
        // An empty query lists more suggestions than a typed one.
        int maxResult = TextUtils.isEmpty(searchText) ? 30 : 10;
        // Takes only the first site info's org ids, or an empty list if the stream completes
        // without one, so the zip below always gets a value.
        Observable<List<Long>> mlsObservable = ModuleProvider.getInstance().getUserRepo().observeSiteInfo().map(SiteInfo::getMlsOrgIds).take(1L).defaultIfEmpty(Collections.emptyList()).subscribeOn(Schedulers.io());
        // The customer id falls back to "" the same way.
        Observable<String> customerObservable = ModuleProvider.getInstance().getUserRepo().observePaymentAddressInfo().map(PaymentAddressInfo::getCustomerId).take(1L).defaultIfEmpty("").subscribeOn(Schedulers.io());

        if (searchDisposable != null) {
            searchDisposable.dispose();
        }
        // firstOrError turns an empty zip into an error. Any failure hides the loader and clears
        // the results, so the empty view shows instead of stale entries.
        searchDisposable = Observable.zip(mlsObservable, customerObservable, Pair::new).firstOrError()
                .flatMap(orgAndCustomer -> createSearchSource(searchText, maxResult, orgAndCustomer))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleSearchResult, throwable -> {
                    if (isLoadingVisible()) {
                        hideLoadingView();
                    }
                    searchResults.clear();
                    updateEmptyState();
                });
    }

    private void setupListeners() {
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Repeated callbacks with the same text are ignored, so each distinct query sends
                // one request.
                if (lastSearchText != null && lastSearchText.equals(s.toString())) {

                } else {
                    lastSearchText = s.toString();
                    searchLocations(lastSearchText);
                }
            }
        });

        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter only hides the keyboard; the search already ran on the text change, and
                // returning true consumes the key.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    Methods.hideSoftInput(searchEditText);
                    return true;
                }
                return false;
            }
        });

        locationList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The floating type heading follows the first fully visible row; rows for which
                // getItem gives null leave it unchanged.
                LinearLayoutManager layoutManager = (LinearLayoutManager) locationList.getLayoutManager();
                int firstCompletelyVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                if (adapter != null) {
                    LeadLocationInfo info = adapter.getItem(firstCompletelyVisibleItemPosition);
                    if (info != null) {
                        locationTypeText.setText(capitalize(info.locationType));
                    }
                }

            }
        });

        adapter.setListener(new LocationAdapter.SelectLocationListener() {
            @Override
            public void onLocationSelected(LeadLocationInfo info) {
                // Duplicates are detected with LeadLocationInfo equality; the cap counts chips in
                // the container, so restored chips count toward the ten.
                if (selectedLocations.contains(info)) {
                    Methods.showToast(R.string.has_select_this_location, false);
                    return;
                }
                if (selectedContainer.getChildCount() >= 10) {
                    Methods.showToast(R.string.has_select_10_location, false);
                    return;
                }
                SelectedLocationView view = new SelectedLocationView(getHostActivity());
                // Labels depend on type: county "Orange" with state "CA" gives "Orange County,
                // CA", city "Austin" with "TX" gives "Austin, TX", and zip codes or other types
                // show the value alone.
                if ("county".equals(info.locationType)) {
                    if (TextUtils.isEmpty(info.stateCode)) {
                        view.setData(info.locationValue + " County");
                    } else {
                        view.setData(info.locationValue + " County, " + info.stateCode);
                    }
                } else if ("zipCode".equals(info.locationType)) {
                    view.setData(info.locationValue + "");
                } else if ("city".equals(info.locationType)) {
                    if (TextUtils.isEmpty(info.stateCode)) {
                        view.setData(info.locationValue + "");
                    } else {
                        view.setData(info.locationValue + ", " + info.stateCode);
                    }
                } else {
                    view.setData(info.locationValue + "");
                }

                selectedContainer.addView(view);
                selectedLocations.add(info);
                // Right after an add the container is never empty, so this branch always makes the
                // chip area visible.
                if (selectedContainer.getChildCount() == 0) {
                    selectedScroll.setVisibility(View.GONE);
                } else {
                    selectedScroll.setVisibility(View.VISIBLE);
                }

                view.setDeleteListener(new SelectedLocationView.OnDeleteListener() {
                    @Override
                    public void onDelete() {
                        // The listener captures this view and this info, so one delete removes
                        // exactly the chip and the entry it was created with.
                        selectedContainer.removeView(view);
                        selectedLocations.remove(info);
                        if (selectedContainer.getChildCount() == 0) {
                            selectedScroll.setVisibility(View.GONE);
                        } else {
                            selectedScroll.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });
    }

    private void initViews() {
        searchEditText = (EditTextWithClearButton) rootView.findViewById(R.id.search_edit_text);
        searchEditText.setHint(getHostActivity().getResources().getString(R.string.search_for_location));
        locationTypeText = (TextView) rootView.findViewById(R.id.tv_location_type);
        locationList = (XRecyclerView) rootView.findViewById(R.id.rvi_location_list);
        selectedContainer = (FlowLayout) rootView.findViewById(R.id.ll_selected_location);
        selectedScroll = (MaxHeightScrollView) rootView.findViewById(R.id.scroll_selected_location);
        // Caps the chip area at 120dp; beyond that the selected chips scroll.
        selectedScroll.setMaxHeight(Methods.dpToPx(getHostActivity(), 120));
        emptyView = rootView.findViewById(R.id.search_empty_view);
        emptyImageView = (ImageView) rootView.findViewById(R.id.search_empty_iv);
        emptyText = (TextView) rootView.findViewById(R.id.search_empty_tv);
        emptyText.setText(getHostResources().getString(R.string.location_search_no_result));
        LinearLayoutManager listLayout = new LinearLayoutManager(getHostActivity());
        listLayout.setOrientation(RecyclerView.VERTICAL);
        locationList.setLayoutManager(listLayout);
        // Results come from one search request, so pull-to-refresh and load-more are turned off.
        locationList.setPullRefreshEnabled(false);
        locationList.setLoadingMoreEnabled(false);
        locationList.setAdapter(adapter);
    }


    @Override
    public String getPageName() {
        return "leaddetail_profile_location";
    }

    /**
     * Wraps the callback-based request in a Single so it can be chained after the zip and
     * cancelled through disposal.
     */
    private SingleSource createSearchSource(String queryString, int maxResult, Pair<List<Long>, String> orgAndCustomer) {
        return Single.create(emitter -> requestLocations(queryString, maxResult, orgAndCustomer, emitter));
    }

    private void handleSearchResult(Object response) throws Exception {
        if (isLoadingVisible()) {
            hideLoadingView();
        }
        searchResults.clear();
        // A response that is not a JSON object, or that Methods.noError rejects, leaves
        // searchResults empty and shows the empty state.
        JsonObject jsonObject = response instanceof JsonObject ? (JsonObject) response : null;
        if (jsonObject != null && Methods.noError(jsonObject)) {
            JsonObject data = jsonObject.getJsonObject("data");
            if (data != null) {
                // Results are appended cities first, then counties, then zip codes. Entries that
                // are not JSON objects are skipped, and each list may be missing.
                JsonArray cityList = data.getJsonArray("cityList");
                if (cityList != null && cityList.size() > 0) {
                    for (int i = 0; i < cityList.size(); i++) {
                        JsonValue value = cityList.get(i);
                        if (value != null && (value instanceof JsonObject)) {
                            LeadLocationInfo info = LeadLocationInfo.fromCityJson(((JsonObject) value));
                            searchResults.add(info);
                        }
                    }
                }
                JsonArray countyList = data.getJsonArray("countyList");
                if (countyList != null && countyList.size() > 0) {
                    for (int i = 0; i < countyList.size(); i++) {
                        JsonValue value = countyList.get(i);
                        if (value != null && (value instanceof JsonObject)) {
                            LeadLocationInfo info = LeadLocationInfo.fromCountyJson(((JsonObject) value));
                            searchResults.add(info);
                        }
                    }
                }
                JsonArray zipcodeList = data.getJsonArray("zipcodeList");
                if (zipcodeList != null && zipcodeList.size() > 0) {
                    for (int i = 0; i < zipcodeList.size(); i++) {
                        JsonValue value = zipcodeList.get(i);
                        if (value != null && (value instanceof JsonObject)) {
                            LeadLocationInfo info = LeadLocationInfo.fromZipCodeJson(((JsonObject) value));
                            searchResults.add(info);
                        }
                    }
                }
            }
        }
        updateEmptyState();
    }

    private void requestLocations(String queryString, int maxResult, Pair<List<Long>, String> orgAndCustomer, final SingleEmitter emitter) throws Exception {
        // Only success is signalled here; the returned call id is the tag that the cancellable
        // uses to cancel the request.
        final String callId = ServiceProvider.searchServiceRegions(queryString, maxResult, orgAndCustomer.first, orgAndCustomer.second, new INetResponse() {
            @Override
            public void handleResult(INetRequest request, JsonValue result) {
                emitter.onSuccess(result);
            }
        });
        // Registered after the request has started, so disposing the search stream cancels the
        // HTTP call still in flight.
        emitter.setCancellable(() -> {
            HttpProvider.getInstance().cancelByTag(callId);
        });
    }

    public void updateEmptyState() {
        // UI updates run only while the fragment is attached, since error callbacks and results
        // can arrive after it leaves.
        runOnUiThreadIfAttached(new Runnable() {
            @Override
            public void run() {
                if (searchResults == null || searchResults.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    // The no-result image appears only for a typed query; with empty text the
                    // empty view shows without it.
                    if (!TextUtils.isEmpty(lastSearchText)) {
                        emptyImageView.setVisibility(View.VISIBLE);
                    } else {
                        emptyImageView.setVisibility(View.GONE);
                    }
                    locationTypeText.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    locationTypeText.setVisibility(View.VISIBLE);
                    // The heading starts at the first result's type; scrolling moves it on.
                    locationTypeText.setText(capitalize(searchResults.get(0).locationType));
                }
                // The adapter receives the searchResults list object itself, which
                // handleSearchResult clears and refills on the next search.
                adapter.setLocations(searchResults);
            }
        });
    }

    private void restoreSelectedViews() {
        if (selectedLocations != null) {
            // Chips here use the same label rules as onLocationSelected.
            for (int i = 0; i < selectedLocations.size(); i++) {
                SelectedLocationView view = new SelectedLocationView(getHostActivity());
                LeadLocationInfo info = selectedLocations.get(i);
                // A null entry returns at once: later entries get no chip and the visibility
                // update at the end is skipped.
                if (info == null) {
                    return;
                }
                if ("county".equals(info.locationType)) {
                    if (TextUtils.isEmpty(info.stateCode)) {
                        view.setData(info.locationValue + " County");
                    } else {
                        view.setData(info.locationValue + " County, " + info.stateCode);
                    }
                } else if ("zipCode".equals(info.locationType)) {
                    view.setData(info.locationValue + "");
                } else if ("city".equals(info.locationType)) {
                    if (TextUtils.isEmpty(info.stateCode)) {
                        view.setData(info.locationValue + "");
                    } else {
                        view.setData(info.locationValue + ", " + info.stateCode);
                    }
                } else {
                    view.setData(info.locationValue + "");
                }
                view.setDeleteListener(new SelectedLocationView.OnDeleteListener() {
                    @Override
                    public void onDelete() {
                        selectedLocations.remove(info);
                        selectedContainer.removeView(view);
                        if (selectedContainer.getChildCount() == 0) {
                            selectedScroll.setVisibility(View.GONE);
                        } else {
                            selectedScroll.setVisibility(View.VISIBLE);
                        }
                    }
                });
                selectedContainer.addView(view);
            }
        }
        // Hides the chip area when nothing was restored, for example when launched with an empty
        // list.
        if (selectedContainer.getChildCount() == 0) {
            selectedScroll.setVisibility(View.GONE);
        } else {
            selectedScroll.setVisibility(View.VISIBLE);
        }
    }

    public static void launch(Context context, ArrayList<LeadLocationInfo> leadLocationInfo, int requestCode) {

        Bundle b = new Bundle();
        // The key must match the one onEnterCreated reads; the host delivers the result under
        // requestCode.
        b.putParcelableArrayList("leadLocationList", leadLocationInfo);
        TerminalIAcitvity.launchPageForResult(context, SelectLocationFragment.class, b, requestCode);
    }
}

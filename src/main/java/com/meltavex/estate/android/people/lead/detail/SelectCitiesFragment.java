/*
 * Lets the user search for a city and hands the chosen city and state back to the calling activity
 * as its result. When the view is created it loads an unfiltered first page. Each change to the
 * search text resets paging and reloads, and reaching the list footer requests the next page.
 * Every load first zips the user's site MLS org ids and payment-address country, each falling back
 * to an empty value, and then runs a paged city search with them. A response is dropped unless its
 * echoed "key" still matches the search box, and the loadingMore flag decides whether the shared
 * cities list is replaced or appended to.
 */
package com.meltavex.estate.android.people.lead.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.util.Pair;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.network.entity.PaymentAddressInfo;
import com.meltavex.estate.android.network.entity.SiteInfo;
import com.meltavex.estate.android.people.lead.detail.adapter.SelectCityAdapter;
import com.meltavex.estate.android.people.lead.detail.model.CityInfo;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.ui.ListViewScrollListener;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.EditTextWithClearButton;
import com.meltavex.estate.android.view.ScrollOverListView;
import com.meltavex.estate.android.view.recyclerView.pullToRefresh.OnPullDownListener;
import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectCitiesFragment extends BaseFragment implements View.OnClickListener, OnPullDownListener {
    /**
     * Holds the "type" launch argument and stays -3 when none was passed, as happens with the
     * three-argument start overload.
     */
    private int listType = -3;
    private ScrollOverListView citiesListView;
    private View contentView;

    private EditTextWithClearButton searchEditText;
    private LinearLayout citySearchLayout;

    private String fromSource;
    private ImageView searchEmptyIcon;
    private TextView searchEmptyText;
    private View searchEmptyView;
    private SelectCityAdapter adapter;
    private String lastKeyword;

    /**
     * Backing list shared with the adapter, which receives it in its constructor and again through
     * setCities; a fresh search clears it and a load-more appends to it.
     */
    private List<CityInfo> cities = new ArrayList<>();


    /**
     * Zero-based page index sent with each search. It is reset to 0 on view creation and on every
     * new keyword, and incremented by onLoadMore.
     */
    private int page = 0;
    /**
     * True from onLoadMore until a successful updateList clears it; while it is set, results are
     * appended instead of replacing the list.
     */
    private boolean loadingMore = false;
    /**
     * Comes from the "isSearchInAllFields" argument; it is sent to the server and also picks which
     * response array is read.
     */
    private boolean searchInAllFields = false;

    /**
     * The local flag only controls the full-screen loading view. Load-more calls pass false
     * because the list footer already shows progress.
     */
    private void loadCities(String keyword, boolean local) {
        if (!loadingMore && local) {
            showLoadingView();
        }

        // take(1) uses only the current site info. The empty-list fallbacks for no value or an
        // error make sure zip always gets an item, so the search still runs.
        Observable in = ModuleProvider.getInstance()
                .getUserRepo()
                .observeSiteInfo()
                .map(SiteInfo::getMlsOrgIds)
                .take(1L)
                .defaultIfEmpty(Collections.emptyList())
                .onErrorReturnItem(Collections.emptyList())
                .subscribeOn(Schedulers.io());
        Observable add = ModuleProvider.getInstance()
                .getUserRepo()
                .observePaymentAddressInfo()
                .map(PaymentAddressInfo::getCountry)
                .take(1L)
                .defaultIfEmpty("")
                .onErrorReturnItem("")
                .subscribeOn(Schedulers.io());
        // zip emits a single Pair of (org ids, country) once both one-shot sources have emitted,
        // and delivers it on the main thread to requestCities.
        Observable
                .zip(in, add, Pair::new)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(pair -> {
                    this.requestCities(keyword, (Pair) pair);
                });
    }

    private void bindListeners() {

        citiesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses the row id, not the position, as the adapter index; the bounds check skips
                // any row whose id is not a valid index into the adapter.
                int realPos = (int) id;
                if (realPos >= 0 &&
                        realPos < adapter.getCount()) {
                    Intent intent = new Intent();
                    CityInfo city = (CityInfo) adapter.getItem(realPos);

                    // The caller reads the "city" and "state" extras; RESULT_OK is set before
                    // finish so the result reaches it.
                    intent.putExtra("city", city.cityName);
                    intent.putExtra("state", city.stateName);

                    getHostActivity().setResult(Activity.RESULT_OK, intent);
                    getHostActivity().finish();
                }
            }
        });
        citiesListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Methods.hideSoftInput(searchEditText);
                // Returning false lets the list go on scrolling and handling clicks; a touch only
                // dismisses the keyboard.
                return false;
            }
        });
        citySearchLayout.setOnClickListener(this);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Skips the callback when the text has not changed. onCreateView sets lastKeyword
                // to "", so an empty-text callback does not start a second initial load.
                if (lastKeyword == null ||
                        !lastKeyword.equals(s.toString())) {
                    lastKeyword = s.toString();
                    // Clears any pending load-more so the new keyword's first page replaces the
                    // list instead of being appended.
                    if (loadingMore) {
                        loadingMore = false;
                        citiesListView.resetLoadingState();
                    }
                    // The new keyword always starts again at page 0.
                    page = 0;
                    loadCities(lastKeyword, true);
                }
            }
        });
        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter only hides the keyboard, because the search already runs on every text
                // change; returning true consumes the key.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    Methods.hideSoftInput(searchEditText);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public String getPageName() {
        // The page name depends on the "from" argument, which only startForResult supplies.
        if ("from_add_lead".equals(this.fromSource)) {
            return "People_addlead_contacts";
        }
        return "leaddetail_profile_mailingcity";
    }

    private void initViews() {
        setTitle(getHostResources().getString(R.string.city));
        citiesListView = (ScrollOverListView) contentView.findViewById(R.id.select_cities_listview);
        citySearchLayout = (LinearLayout) contentView.findViewById(R.id.city_search_ly);
        searchEditText = (EditTextWithClearButton) contentView.findViewById(R.id.search_edit_text);
        searchEditText.setHint(getHostResources().getString(R.string.search_for_city));
        searchEmptyView = contentView.findViewById(R.id.search_empty_view);
        searchEmptyText = (TextView) contentView.findViewById(R.id.search_empty_tv);
        searchEmptyText.setText(getHostResources().getString(R.string.city_search_no_result));
        searchEmptyIcon = (ImageView) contentView.findViewById(R.id.search_empty_iv);
        searchEmptyView.setVisibility(View.GONE);
        adapter = new SelectCityAdapter(cities, getHostActivity());
        citiesListView.setAdapter(adapter);
        // Pull-to-refresh is off, so onRefresh stays empty; has-more starts true so that reaching
        // the footer can trigger onLoadMore.
        citiesListView.setRefreshable(false);
        citiesListView.setHasMoreContent(true, 0);
        citiesListView.setOnScrollListener(new ListViewScrollListener(adapter));
        citiesListView.setOnPullDownListener(this);
        citiesListView.setNewsFeedHideFooter();
    }

    /**
     * Requests 25 cities per page for the current page index, passing the org ids and country
     * taken from the zipped pair.
     */
    private void requestCities(String keyword, Pair pair) throws Exception {
        ServiceProvider.searchCities(
                page,
                25,
                searchInAllFields,
                keyword,
                (List) pair.first,
                (String) pair.second,
                new INetResponse() { @Override public void handleResult(INetRequest request, JsonValue responseObject) {
                    // The loading view is hidden before any check, so it does not stay on screen
                    // for ignored or failed responses.
                    if (isLoadingVisible()) {
                        hideLoadingView();
                    }
                    if (request == null || request.getData() == null) {
                        return;
                    }
                    // A response whose request data has no "key" is ignored entirely, and so is
                    // one whose key differs from the current text. Typing "bos" after "bo" drops
                    // the late "bo" reply.
                    if (request.getData().containsKey("key")) {
                        String key = request.getData().getString("key");
                        if (key == null) {
                            return;
                        }
                        // Ignore responses for a keyword that is no longer in the search box
                        if (key.equals(searchEditText.getText().toString())) {
                            if (Methods.noError(responseObject)) {
                                JsonObject data = ((JsonObject) responseObject).getJsonObject("data");
                                if (data != null) {
                                    boolean hasMore = false;
                                    if (data.containsKey("hasMore")) {
                                        hasMore = data.getBool("hasMore");
                                    }
                                    // "americaCityList" is the default source, and "cityList" is
                                    // read instead when searchInAllFields is set.
                                    JsonArray list = data.getJsonArray("americaCityList");
                                    if (searchInAllFields) {
                                        list = data.getJsonArray("cityList");
                                    }
                                    if (list != null) {
                                        // Replaces or appends. For example, a page-0 search for
                                        // "bo" returning 25 rows replaces the list; onLoadMore
                                        // then fetches page 1, and its 25 rows bring the total to
                                        // 50.
                                        if (!loadingMore) {
                                            SelectCitiesFragment.this.cities.clear();
                                        }
                                        SelectCitiesFragment.this.cities.addAll(CityInfo.fromJsonArray(list));

                                        updateList(true, hasMore, key);
                                    } else {
                                        // A missing list, missing data or an error response keeps
                                        // the cities already shown and goes to the no-data branch.
                                        updateList(false, false, "");
                                    }
                                } else {
                                    updateList(false, false, "");
                                }
                            } else {
                                updateList(false, false, "");
                            }
                        }
                    }
                }});
    }

    /**
     * Runs on the UI thread only while attached. When there is data, it checks the keyword again,
     * because the text may have changed between the response and this run.
     */
    private void updateList(boolean hasData, boolean hasMore, String keyword) {
        runOnUiThreadIfAttached(new Runnable() {
            @Override
            public void run() {
                if (hasData) {
                    if (!keyword.equals(searchEditText.getText().toString())) {
                        return;
                    }
                    adapter.setCities(cities);
                    // The empty view appears whenever the adapter has no rows, and its icon only
                    // when the search text is non-empty.
                    if (adapter.getCount() == 0) {
                        searchEmptyView.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(searchEditText.getText().toString())) {
                            searchEmptyIcon.setVisibility(View.VISIBLE);
                        } else {
                            searchEmptyIcon.setVisibility(View.GONE);
                        }
                    } else {
                        searchEmptyView.setVisibility(View.GONE);
                    }
                    // After a load-more, the footer's loading state is reset and the scroll
                    // position kept; a fresh search instead jumps back to the top.
                    if (loadingMore) {
                        loadingMore = false;
                        citiesListView.resetLoadingState();
                    } else {
                        citiesListView.setSelection(0);
                    }
                    if (hasMore) {
                        citiesListView.setShowFooter();
                    } else {
                        citiesListView.setHideFooter();
                    }
                } else {
                    // A failed page load resets the footer's loading state and hides the footer,
                    // and leaves the shown list as it was.
                    if (loadingMore) {
                        citiesListView.resetLoadingState();
                        citiesListView.setNewsFeedHideFooter();
                    }
                    if (adapter.getCount() == 0) {
                        searchEmptyView.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(searchEditText.getText().toString())) {
                            searchEmptyIcon.setVisibility(View.VISIBLE);
                        } else {
                            searchEmptyIcon.setVisibility(View.GONE);
                        }
                    } else {
                        searchEmptyView.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Delegates with searchInAllFields set to false.
     */
    public static void start(Context context, int launchType) {
        start(context, launchType, false);
    }

    public static void startForResult(Context context, int launchType, int requestCode) {
        startForResult(context, launchType, requestCode, null);
    }

    /**
     * Stores "type" and "from" as arguments; the page still finishes with a result code of
     * RESULT_OK.
     */
    public static void startForResult(Context context, int launchType, int requestCode, String from) {
        Bundle arguments = new Bundle();
        arguments.putInt("type", launchType);
        arguments.putString("from", from);
        TerminalIAcitvity.launchPageForResult(context, SelectCitiesFragment.class, arguments, requestCode);
    }

    /**
     * launchType is used as the request code and no "type" argument is stored, so listType keeps
     * its default on this path.
     */
    public static void start(Context context, int launchType, boolean searchInAllFields) {
        Bundle arguments = new Bundle();
        arguments.putBoolean("isSearchInAllFields", searchInAllFields);
        TerminalIAcitvity.launchPageForResult(context, SelectCitiesFragment.class, arguments, launchType);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.city_search_ly) {
            Methods.showSoftInput(searchEditText);
        }
    }

    @Override
    public void onEnterCreated(Bundle enterAnim) {
        super.onEnterCreated(enterAnim);

        // Each argument is read only if present, so absent keys leave the field defaults
        // unchanged.
        if (this.arguments != null) {
            if (this.arguments.containsKey("type")) {
                this.listType = this.arguments.getInt("type");
            }
            if (this.arguments.containsKey("isSearchInAllFields")) {
                searchInAllFields = this.arguments.getBoolean("isSearchInAllFields");
            }
            this.fromSource = this.arguments.getString("from");
        }
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // initViews has to run before bindListeners, which attaches to the views it finds. The
        // paging state is then reset before the first unfiltered load.
        contentView = inflater.inflate(R.layout.select_cities_fragment_layout, null);
        showLoading((ViewGroup) contentView);
        initViews();
        bindListeners();
        page = 0;
        loadingMore = false;
        lastKeyword = "";
        loadCities("", true);
        return contentView;
    }

    @Override
    public void onEnterAnimation(Animation animation) {
        super.onEnterAnimation(animation);
        // searchEditText is null until initViews has run, hence the guard.
        if (searchEditText != null) {
            Methods.showSoftInput(searchEditText);
        }
    }

    @Override
    public void onEnterVisible() {
        super.onEnterVisible();
        if (searchEditText != null) {
            Methods.hideSoftInput(searchEditText);
        }
    }

    @Override
    public void onLoadMore() {
        // The flag and page are updated before loading, so the request asks for the next page and
        // its handler appends the results.
        loadingMore = true;
        page++;
        loadCities(searchEditText.getText().toString(), false);
    }

    /**
     * Left empty because refreshing is disabled in initViews.
     */
    @Override
    public void onRefresh() {
    }
}

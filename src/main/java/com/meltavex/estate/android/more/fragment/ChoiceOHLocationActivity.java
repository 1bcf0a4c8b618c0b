/*
 * Lets the user choose a location by typing an address, picking a server suggestion or
 * reverse-geocoding the device's current position, and returns the choice to the caller as result
 * extras. Typing runs a suggestion search on each text change and cancels the previous one.
 * Picking a suggestion loads that listing's pictures before finishing. Every path writes into the
 * shared resultIntent, so later choices overwrite the address and listingId extras set by earlier
 * ones. The Add button returns whatever has been collected. Callers launch it through start() with
 * startActivityForResult.
 */
package com.meltavex.estate.android.more.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.base.BaseActivityV2;
import com.meltavex.estate.android.core.user.UserRepo;
import com.meltavex.estate.android.network.APIErrorConsumer;
import com.meltavex.estate.android.network.APIException;
import com.meltavex.estate.android.network.APIResultTransformer;
import com.meltavex.estate.android.network.api.ListingApi;
import com.meltavex.estate.android.network.entity.SiteInfo;
import com.meltavex.estate.android.network.entity.SuggestListingInfo;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.android.utils.CollectionUtils;
import com.meltavex.estate.android.utils.GeoHelper;
import com.meltavex.estate.android.utils.LocationCallback;
import com.meltavex.estate.android.utils.LocationProvider;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.utils.StringUtils;
import com.meltavex.estate.android.view.EditTextWithClearButton;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

public class ChoiceOHLocationActivity extends BaseActivityV2 {

    @BindView(R.id.edt_search_location)
    EditTextWithClearButton edtSearchLocation;
    @BindView(R.id.rv_suggest)
    RecyclerView rvSuggest;

    @Inject
    UserRepo userRepo;
    @Inject
    ListingApi listingApi;

    private SuggestListingAdapter suggestionAdapter;
    /**
     * Collects the result extras across the whole session; typing, the current-location lookup and
     * a suggestion pick each overwrite the keys they set.
     */
    private Intent resultIntent = new Intent();
    /**
     * Held apart from addDisposable so each new query can cancel the one still running; onDestroy
     * disposes it separately.
     */
    private Disposable searchDisposable;
    private TextView addButton;
    /**
     * Taken from the launching intent, with 0 when absent, and returned unchanged unless a
     * suggestion supplies its own listing id.
     */
    private long listingId;
    private LocationProvider locationProvider;

    @Override
    public View createTitleView(Context context, ViewGroup parent) {
        // Starts disabled; the search field's watcher enables it once the text is non-empty.
        addButton = TitleBarUtils.createLeftTextButton(context, "Add");
        addButton.setEnabled(false);
        addButton.setOnClickListener(v -> onAddClicked(v));
        return addButton;
    }

    @OnClick(R.id.tv_current_location)
    public void myLocation() {
        // take(1) keeps only the first location fix. The progress shown on subscribe is dismissed
        // in both geocode callbacks.
        addDisposable(locationProvider.getLocation()
                .take(1L)
                .doOnSubscribe(disposable -> showLocationLoading(disposable))
                .subscribe(new LocationCallback(ChoiceOHLocationActivity.this) {
                    @Override
                    protected void onLocationReceived(@NonNull Location location) {

                        GeoHelper.reverseGeocode(location.getLatitude(), location.getLongitude(), new GeoHelper.Callback() {
                            @Override
                            public void onError(String errMsg) {
                                dismissProgressOnMain();
                                Methods.showToast(errMsg, true);
                            }

                            @Override
                            public void onSuccess(@NonNull GeoHelper.AddressInfo address) {
                                dismissProgressOnMain();
                                String addrStr = StringUtils.joinNonEmpty(address.getStreetAddress(), address.getCity(), address.getState(), address.getPostalCode(), address.getCountry());
                                // setText fires the search watcher, which stores the full joined
                                // string as "address" and starts a search. The putExtra just below
                                // must run after it, so the street-only address is what gets
                                // returned.
                                edtSearchLocation.setText(addrStr);
                                resultIntent.putExtra("address", address.getStreetAddress());
                                resultIntent.putExtra("listingId", listingId);
                                resultIntent.putExtra("city", address.getCity());
                                resultIntent.putExtra("state", address.getState());
                                resultIntent.putExtra("zipCode", address.getPostalCode());
                            }
                        });

                    }
                }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // searchDisposable was never passed to addDisposable, so it has to be disposed here or a
        // pending search would outlive the activity.
        if (searchDisposable != null) {
            searchDisposable.dispose();
            searchDisposable = null;
        }
    }

    @Override
    protected void initContent() {
        ButterKnife.bind(this);

        // 监听搜索内容变化
        edtSearchLocation.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String key = s.toString();
                addButton.setEnabled(!TextUtils.isEmpty(key));
                // Every edit replaces "address" with the raw text, so onAddClicked's fallback only
                // applies when no text change has happened yet.
                resultIntent.putExtra("address", key);
                searchLocation(key);
            }
        });

        rvSuggest.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        suggestionAdapter = new SuggestListingAdapter();
        suggestionAdapter.setOnItemClickListener((v, info) -> onSuggestionClicked(v, info));
        rvSuggest.setAdapter(suggestionAdapter);

        locationProvider = new LocationProvider(this);

        // 获取传值
        Intent intent = getIntent();
        String addressString = intent.getStringExtra("address");
        // A missing or null address gives an empty field, and the watcher then leaves Add
        // disabled.
        listingId = intent.getLongExtra("listingId", 0);
        edtSearchLocation.setText(addressString);

        if (!TextUtils.isEmpty(addressString)) {
            edtSearchLocation.setSelection(addressString.length());
        }

        // Delayed so the view can attach and take focus before the keyboard is forced open.
        edtSearchLocation.postDelayed(() -> showKeyboard(), 500);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_choice_oh_location;
    }

    @Override
    public String getTitleText() {
        return "Location";
    }

    private void searchLocation(String queryText) {
        // Only the latest query may deliver results. Without this, a slow older response could
        // overwrite the list for newer text.
        if (searchDisposable != null) {
            searchDisposable.dispose();
            searchDisposable = null;
        }

        // Empty text clears the list without a request.
        if (TextUtils.isEmpty(queryText)) {
            suggestionAdapter.setItems(Collections.emptyList());
            return;
        }

        // Uses the first site info emitted. firstOrError turns an empty stream into an error
        // instead of a silent hang.
        searchDisposable = userRepo.observeSiteInfo()
                .take(1L)
                .firstOrError()
                .flatMap(siteInfo -> fetchSuggestions(queryText, siteInfo))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        suggestItems -> showSuggestions(suggestItems),
                        new APIErrorConsumer() {
                            @Override
                            protected void handleError(APIException error) {
                                Methods.showToast(error.getMsg(), true);
                            }
                        }
                );
    }

    private SingleSource<List<SuggestListingInfo>> fetchSuggestions(String keyword, SiteInfo siteInfo) throws Exception {
        // Without MLS org ids, Single.never() emits nothing and raises no error, so the list keeps
        // whatever it last showed until the next query disposes it.
        if (CollectionUtils.isEmpty(siteInfo.getMlsOrgIds())) {
            return Single.never();
        }
        return listingApi.getSuggestInfoByAddress(keyword, siteInfo.getSiteId(), siteInfo.getMlsOrgIds())
                .compose(new APIResultTransformer<>());
    }

    private void showSuggestions(List<SuggestListingInfo> suggestList) throws Exception {
        suggestionAdapter.setItems(suggestList);
    }

    private void onAddClicked(View v) {
        // Fallback for when the watcher has not yet stored "address"; the text is trimmed here,
        // unlike in the watcher.
        if (!resultIntent.hasExtra("address")) {
            resultIntent.putExtra("address", edtSearchLocation.getText().toString().trim());
        }
        resultIntent.putExtra("listingId", listingId);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    private void onSuggestionClicked(View v, SuggestListingInfo info) {
        showProgressOnMain();
        // doFinally dismisses the progress on both success and error. The activity finishes only
        // when the pictures call succeeds.
        addDisposable(listingApi.getListingPictures(Long.parseLong(info.getListingId()))
                .compose(new APIResultTransformer<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> dismissProgressOnMain())
                .subscribe(
                        picList -> applySuggestion(info, picList),
                        new APIErrorConsumer() {
                            @Override
                            protected void handleError(APIException error) {
                                Methods.showToast(error.getMsg(), true);
                            }
                        }
                ));
    }

    private void showKeyboard() {
        edtSearchLocation.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard up until it is explicitly hidden.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Runs when the location subscription starts, so the progress covers both the location fix and
     * the reverse geocode.
     */
    private void showLocationLoading(Disposable disposable) throws Exception {
        showProgressOnMain();
    }

    private void applySuggestion(SuggestListingInfo info, List<String> pictureList) throws Exception {
        // 装载选中的地址信息
        resultIntent.putExtra("address", info.getStreetAddress());
        // Replaces the caller's listingId with the suggested listing's id. The same numeric parse
        // is done in onSuggestionClicked.
        resultIntent.putExtra("listingId", Long.parseLong(info.getListingId()));
        resultIntent.putExtra("city", info.getCity());
        resultIntent.putExtra("state", info.getStateCode());
        resultIntent.putExtra("zipCode", info.getZipCode());
        // Only the first picture URL is returned, and "picUrl" is left out when the listing has no
        // pictures.
        if (CollectionUtils.isNotEmpty(pictureList)) {
            resultIntent.putExtra("picUrl", pictureList.get(0));
        }
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    /**
     * 提供给外部启动使用
     */
    public static void start(Activity context, int requestCode, String address, long listingId) {
        // requestCode is handed back to the caller's onActivityResult along with the extras set by
        // this activity.
        Intent intent = new Intent(context, ChoiceOHLocationActivity.class);
        intent.putExtra("address", address);
        intent.putExtra("listingId", listingId);
        context.startActivityForResult(intent, requestCode);
    }
}

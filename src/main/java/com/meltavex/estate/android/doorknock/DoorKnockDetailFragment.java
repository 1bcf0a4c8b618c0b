/*
 * Shows and edits one door-knock record (a PartialLeadBean) on a TerminalIAcitvity page. It either
 * adds a new record at a picked or current location, or edits an existing one fetched by id.
 * Launch arguments set isAdd, partialLeadId and partialLead; bindViews shapes the form for the
 * mode, and in edit mode loadPartialLead fills it after the enter animation. Reverse lookup goes
 * through addressRepo and follows the UN_SEARCHED, SEARCHING and SEARCHED states held on
 * partialLead, with results cached in searchResults and the user's picks returned through
 * onActivityResult. A successful save, a delete or a completed conversion finishes the host and
 * broadcasts ACTION_DOOR_KNOCK_UPDATE_LEAD.
 */
package com.meltavex.estate.android.doorknock;

import android.Manifest;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.jakewharton.rxbinding2.view.RxView;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.core.SettingManager;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.doorknock.bean.AddressResults;
import com.meltavex.estate.android.doorknock.bean.PartialLeadBean;
import com.meltavex.estate.android.doorknock.model.AddressReverseLookupInfo;
import com.meltavex.estate.android.doorknock.model.AddressReverseLookupState;
import com.meltavex.estate.android.doorknock.model.LeadGeoInfo;
import com.meltavex.estate.android.doorknock.model.LeadStatus;
import com.meltavex.estate.android.doorknock.repo.AddressReverseLookupRepo;
import com.meltavex.estate.android.doorknock.repo.AddressReverseLookupRepoImpl;
import com.meltavex.estate.android.network.SimpleNetErrorConsumer;
import com.meltavex.estate.android.people.lead.appointment.AppointementMapView;
import com.meltavex.estate.android.people.ui.AddLeadFragment;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.setting.CommonCenterDialog;
import com.meltavex.estate.android.team.model.TeamMemberInfo;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.android.utils.ClickUtil;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.utils.JsonCache;
import com.meltavex.estate.android.utils.LocationCallback;
import com.meltavex.estate.android.utils.LocationProvider;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.utils.StringUtils;
import com.meltavex.estate.android.view.ClipListenableEditText;
import com.meltavex.estate.android.view.EditTextWithClearButton;
import com.meltavex.estate.android.view.EstateDialog;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.deprecate.net.http.GsonResponse;
import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class DoorKnockDetailFragment extends BaseFragment implements View.OnClickListener, OnMapReadyCallback {
    /**
     * Read from the launch arguments: true for startAdd and startAddWithBean, false for startEdit.
     * It chooses the form layout and the title button text, decides whether reverseGeocodeLocation
     * does anything, and is the flag passed to saveDoorKnock when saving.
     */
    private boolean isAdd = false;
    /**
     * Once requestLocation sets this, it blocks any further location request from this fragment.
     */
    private boolean locating;
    private View contentView;
    private ScrollView scrollView;
    private TextView addressText, addressTitleText, statusText, reverseLookupText, assignedText, deleteButton, convertButton;
    private LinearLayout addressLayout, statusLayout, reverseLookupLayout, assignedLayout;
    private EditTextWithClearButton firstNameEdit, lastNameEdit, emailEdit, phoneEdit;
    private ClipListenableEditText noteEdit;
    private AppointementMapView mapView;
    /**
     * Last place returned by Autocomplete; onActivityResult only reads its coordinates from it.
     */
    private Place selectedPlace;
    private ValueAnimator searchAnimator;
    private LocationProvider locationProvider;
    private RxPermissions rxPermissions;
    /**
     * uptimeMillis of the last address tap seen by launchPlaceAutocomplete, used to reject taps
     * that come within 500 ms of the previous one.
     */
    private long lastAutocompleteTime;
    /**
     * Cache of assignable team members. Empty means not fetched yet, which makes fillFormFromBean
     * and the assigned-row click call loadTeamMembers. It is refilled only when the server returns
     * at least one member.
     */
    private ArrayList<TeamMemberInfo> teamMembers = new ArrayList<>();
    /**
     * -1 means no assignee chosen, and collectFormData copies the value into the bean only when it
     * differs. Add mode starts it at the signed-in user's id; the assign dialog replaces it with
     * the picked member's memberUserId.
     */
    private long assignId = -1;
    /**
     * The record being edited. readArguments replaces this initializer with the serialized
     * argument, which is null for startAdd and startEdit because Bundle.getSerializable returns
     * null for a missing key. Later code recreates the bean where it checks for null. The server
     * load and reverse geocoding each replace the whole object.
     */
    private PartialLeadBean partialLead = new PartialLeadBean();
    /**
     * Server id of the record. Bundle.getLong yields 0 when the key is absent, so add launches
     * carry 0. It is used for the load, the delete and every reverseLookup call.
     */
    private long partialLeadId;
    /**
     * Cached reverse lookup results for partialLeadId. Null means nothing has been fetched on this
     * page, so the lookup and convert paths fetch before use. An empty list is a valid answer
     * meaning no matches.
     */
    private List<AddressReverseLookupInfo> searchResults;
    private AddressReverseLookupRepo addressRepo = new AddressReverseLookupRepoImpl();
    /**
     * Coordinates of the record. They are set from a device fix, an Autocomplete place or the
     * loaded bean, then read by reverseGeocodeLocation and the map view.
     */
    private double lat, lng;
    /**
     * 当前界面的反查订阅，可以用来取消订阅。
     */
    private CompositeDisposable searchDisposables = new CompositeDisposable();
    /**
     * Holds the single subscription from requestLocation and is cleared before a new one is added.
     */
    private CompositeDisposable locationDisposables = new CompositeDisposable();

    /**
     * Each flag guards one getPartialLeadInfo round trip, in onReverseLookupClick and
     * convertToLead respectively, so repeated taps before the answer arrives send no extra
     * request. Each is reset at the start of its handleResult.
     */
    private boolean fetchingSearchState, convertingFlag;

    /**
     * Returns the entries of results whose id appears in the bean's comma-separated
     * searchCheckedIds, keeping the order of results. For example, ids "12,40" against results
     * with ids 7, 12 and 40 give the entries 12 and 40. No stored ids gives an empty list. Every
     * id must parse as a long, and results must be non-null; each caller sets searchResults before
     * calling.
     */
    private List<AddressReverseLookupInfo> filterCheckedResults(List<AddressReverseLookupInfo> results) {
        String checkedIds = partialLead.getSearchCheckedIds();
        if (TextUtils.isEmpty(checkedIds)) {
            return Collections.emptyList();
        }
        String[] idArray = checkedIds.split(",");
        List<Long> checkedIdList = new ArrayList<>(idArray.length);
        for (String idStr : idArray) {
            checkedIdList.add(Long.parseLong(idStr));
        }
        List<AddressReverseLookupInfo> checkedList = new ArrayList<>();
        for (AddressReverseLookupInfo lookupInfo : results) {
            if (checkedIdList.contains(lookupInfo.getId())) {
                checkedList.add(lookupInfo);
            }
        }
        return checkedList;
    }

    /**
     * 新增的doorknock不需要id,直接打开
     */
    public static void startAdd(BaseActivity activity) {
        Bundle bundle = new Bundle();
        // With isAdd true and no bean, readArguments leaves partialLead null, so onViewCreated
        // asks for location permission and fills the address from the device position.
        bundle.putBoolean("isAdd", true);
        TerminalIAcitvity.launchPage(activity, DoorKnockDetailFragment.class, bundle);
    }

    private void loadPartialLead(long partialLeadId) {
        // The loading view is shown only if it is not already up; hideLoadingView runs after every
        // response, whatever it contains.
        if (!isLoadingVisible()) {
            showLoadingView();
        }
        ServiceProvider.getPartialLeadInfo(partialLeadId, new INetResponse() {
            @Override
            protected void handleResult(INetRequest request, final JsonValue response) {
                // Only a no-error response that carries data.partialLead replaces the bean; any
                // other answer leaves the form as it was. Filling goes through
                // runOnUiThreadIfAttached, so views are touched only while the fragment is
                // attached.
                if (Methods.noError(response)) {
                    JsonObject resultObj = (JsonObject) response;
                    if (resultObj != null) {
                        JsonObject dataObj = resultObj.getJsonObject("data");
                        if ((dataObj != null) && (dataObj.containsKey("partialLead"))) {
                            JsonObject partialLeadObj = dataObj.getJsonObject("partialLead");
                            partialLead = PartialLeadBean.parseObject(partialLeadObj);
                            runOnUiThreadIfAttached(() -> fillFormAfterLoad());
                        }
                    }
                }
                hideLoadingView();
            }

            private void fillFormAfterLoad() {
                fillFormFromBean();
            }
        });
    }

    /**
     * 当新增路线的流程中，入参就有PartialLead
     *
     * @param activity
     * @param partialLead 部分线索
     */
    public static void startAddWithBean(BaseActivity activity, final PartialLeadBean partialLead) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isAdd", true);
        // The bean travels as a Serializable and comes back in readArguments, so onViewCreated
        // shows its address and map position instead of asking for a location.
        bundle.putSerializable("partialLeadBean", partialLead);
        TerminalIAcitvity.launchPage(activity, DoorKnockDetailFragment.class, bundle);
    }

    private void applyCheckedResults() {
        // Narrows the cached results to the user's checked ids, then merges them into the form and
        // the bean. With no checked ids, applySearchResults gets an empty list, so the phone list
        // holds at most the typed number and the conversion note is just the note text.
        List<AddressReverseLookupInfo> infoList = filterCheckedResults(searchResults);
        applySearchResults(infoList);
    }

    private void showAssignDialog() {
        // Nothing is shown when no members are cached; onClick loads them first in that case, and
        // loadTeamMembers calls back here.
        if (teamMembers != null && teamMembers.size() > 0) {
            // The copy and the name list are built in the same order, so a clicked index picks the
            // same member in both, even if teamMembers is refilled while the dialog is open.
            ArrayList<TeamMemberInfo> assignToList = new ArrayList<>();
            assignToList.addAll(teamMembers);
            ArrayList<String> assignToNameList = new ArrayList<>();
            EstateDialog.Builder builder = new EstateDialog.Builder(getHostActivity());
            for (int i = 0; i < assignToList.size(); i++) {
                assignToNameList.add(assignToList.get(i).userName);
            }
            String[] items = assignToNameList.toArray(new String[assignToNameList.size()]);
            //设置弹出框选中的位置
            int position = -1;
            // Preselects the member whose userName equals the text in the assigned row. position
            // stays -1 when no name matches.
            for (int i = 0; i < items.length; i++) {
                if (assignedText.getText().toString().equals(items[i])) {
                    position = i;
                    break;
                }
            }
            builder.setCheckedItems(1, new int[]{position});
            builder.setItems(items, (parent, view, clickedPosition, id) -> onAssignSelected(assignToList, assignToNameList, parent, view, clickedPosition, id));
            builder.create().show();
        }
    }

    private void onReverseLookupClick() {
        // Branches on the local search state. UN_SEARCHED asks the server first and SEARCHED shows
        // the results; any other state, such as a search still running, does nothing.
        if (partialLead.getSearchState() == AddressReverseLookupState.UN_SEARCHED) {
            // 先确认服务端的搜索状态
            if (!fetchingSearchState) {
                fetchingSearchState = true;
                ServiceProvider.getPartialLeadInfo(partialLeadId, new INetResponse() {
                    @Override
                    protected void handleResult(INetRequest request, final JsonValue response) {
                        fetchingSearchState = false;
                        if (Methods.noError(response)) {
                            JsonObject resultObj = (JsonObject) response;
                            if (resultObj != null) {
                                JsonObject dataObj = resultObj.getJsonObject("data");
                                if ((dataObj != null) && (dataObj.containsKey("partialLead"))) {
                                    JsonObject partialLeadObj = dataObj.getJsonObject("partialLead");
                                    final PartialLeadBean bean = PartialLeadBean.parseObject(partialLeadObj);
                                    runOnUiThreadIfAttached(() -> handleSearchState(bean.getSearchState()));
                                }
                            }
                        }
                    }

                    private void handleSearchState(final AddressReverseLookupState searchState) {
                        if (searchState == AddressReverseLookupState.UN_SEARCHED) {
                            showReversePayDialog();
                        } else {
                            startReverseSearch();
                        }
                    }
                });
            }
        } else if (partialLead.getSearchState() == AddressReverseLookupState.SEARCHED) {
            // Cached results open the result screen right away, with the checked subset
            // preselected; an empty cache opens nothing. The 2 matches the requestCode branch in
            // onActivityResult that reads "selectedData" and "isConvert".
            if (searchResults != null) {
                if (!searchResults.isEmpty()) {
                    AddressReverseLookupResultFragment.launch(getHostActivity(), searchResults, filterCheckedResults(searchResults),
                            2);
                }
            } else {
                showLoadingView();
                // Drops earlier lookup subscriptions so only this fetch can deliver. The fetch
                // passes false, runs on the io scheduler and delivers on the main thread.
                searchDisposables.clear();
                Disposable disposable = addressRepo.reverseLookup(partialLeadId, false).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(lookupInfoList -> onSearchResultsLoaded(lookupInfoList), new SimpleNetErrorConsumer() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // On failure the base consumer handles the error first, then the
                                // loading view is removed. searchResults stays null, so the next
                                // tap fetches again.
                                super.accept(throwable);
                                hideLoadingView();
                            }
                        });
                searchDisposables.add(disposable);
            }
        }
    }

    /**
     * Caches the fetched list so later taps and conversion reuse it, then opens the result screen
     * unless the list is empty.
     */
    private void onSearchResultsLoaded(List<AddressReverseLookupInfo> lookupInfoList) throws Exception {
        hideLoadingView();
        searchResults = lookupInfoList;
        if (!searchResults.isEmpty()) {
            AddressReverseLookupResultFragment.launch(getHostActivity(), searchResults, filterCheckedResults(searchResults),
                    2);
        }
    }

    /**
     * 当不是新增路线时，页面打开时需要一个id,并且需要请求partialLeadId获取相关详情
     *
     * @param activity
     * @param partialLeadId 部分线索id
     */
    public static void startEdit(BaseActivity activity, long partialLeadId) {
        Bundle bundle = new Bundle();
        // Edit mode carries no partialLeadBean, so the form stays empty until onEnterAnimation
        // calls loadPartialLead with this id.
        bundle.putBoolean("isAdd", false);
        bundle.putLong("partialLeadId", partialLeadId);
        TerminalIAcitvity.launchPage(activity, DoorKnockDetailFragment.class, bundle);
    }

    /**
     * Hands the record to AddLeadFragment with the value 9, which onActivityResult checks before
     * it finishes this page. An UN_SEARCHED record is rechecked with the server first; if the
     * server reports any other state, a reverse search starts instead of a conversion. A SEARCHED
     * record first merges the checked results, fetching them if they are not cached. Any other
     * local state does nothing.
     */
    private void convertToLead() {
        //先同步这几个字段
        syncFieldsToBean();

        if (partialLead.getSearchState() == AddressReverseLookupState.UN_SEARCHED) {
            // 仍未搜索时直接跳转到添加线索页面
            if (!convertingFlag) {
                convertingFlag = true;
                ServiceProvider.getPartialLeadInfo(partialLeadId, new INetResponse() {
                    @Override
                    protected void handleResult(INetRequest request, final JsonValue response) {
                        convertingFlag = false;
                        if (Methods.noError(response)) {
                            JsonObject resultObj = (JsonObject) response;
                            if (resultObj != null) {
                                JsonObject dataObj = resultObj.getJsonObject("data");
                                if ((dataObj != null) && (dataObj.containsKey("partialLead"))) {
                                    JsonObject partialLeadObj = dataObj.getJsonObject("partialLead");
                                    final PartialLeadBean bean = PartialLeadBean.parseObject(partialLeadObj);
                                    runOnUiThreadIfAttached(() -> handleSearchState(bean.getSearchState()));
                                }
                            }
                        }
                    }

                    private void handleSearchState(final AddressReverseLookupState searchState) {
                        if (searchState == AddressReverseLookupState.UN_SEARCHED) {
                            // When the server still says UN_SEARCHED, a non-empty typed phone
                            // becomes the only phone entry, with an empty description, replacing
                            // any list on the bean. An empty phone field leaves the bean's list as
                            // it was.
                            if (!TextUtils.isEmpty(phoneEdit.getText().toString())) {
                                if (partialLead != null) {
                                    List<String> phoneNums = new ArrayList<>();
                                    phoneNums.add(phoneEdit.getText().toString());
                                    partialLead.setPhoneNums(phoneNums);
                                    List<String> desList = new ArrayList<>();
                                    desList.add("");
                                    partialLead.setDesList(desList);
                                }
                            }

                            // The note text alone becomes the conversion note, since there is no
                            // lookup data to put before it.
                            partialLead.setNotesForConvert(noteEdit.getText().toString());
                            AddLeadFragment.startWithPartialLead(getHostActivity(), 0, "", partialLead, 9);
                        } else {
                            startReverseSearch();
                        }
                    }
                });
            }
        } else if (partialLead.getSearchState() == AddressReverseLookupState.SEARCHED) {
            if (searchResults != null) {
                // 使用原有的查询结果
                applyCheckedResults();
                AddLeadFragment.startWithPartialLead(getHostActivity(), 0, "", partialLead, 9);
            } else {
                showLoadingView();
                searchDisposables.clear();
                // Same fetch as in onReverseLookupClick, but the result goes to
                // onConvertResultsLoaded, which merges the checked results and then converts.
                Disposable disposable = addressRepo.reverseLookup(partialLeadId, false).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(lookupInfoList -> onConvertResultsLoaded(lookupInfoList), new SimpleNetErrorConsumer() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                super.accept(throwable);
                                hideLoadingView();
                            }
                        });
                searchDisposables.add(disposable);
            }
        }

    }

    /**
     * Converts even when the fetched list is empty; applyCheckedResults then keeps only the typed
     * phone and the note text.
     */
    private void onConvertResultsLoaded(List<AddressReverseLookupInfo> lookupInfoList) throws Exception {
        hideLoadingView();
        searchResults = lookupInfoList;
        applyCheckedResults();
        AddLeadFragment.startWithPartialLead(getHostActivity(), 0, "", partialLead, 9);
    }

    /**
     * Only the Yes button gets a listener, and it leads to showSearchingHint and then
     * startReverseSearch.
     */
    private void showReversePayDialog() {
        CommonCenterDialog centerDialog = new CommonCenterDialog(getHostActivity());
        centerDialog.setTitleVisible(false);
        centerDialog.setBody(getHostActivity().getResources().getString(R.string.reverse_lookup_pay_tip));
        centerDialog.setOkText(getHostActivity().getResources().getString(R.string.confirm_btn_yes));
        centerDialog.setCancelText(getHostActivity().getResources().getString(R.string.confirm_btn_No));
        centerDialog.setOnOkClickListener(() -> showSearchingHint());
        centerDialog.show();
    }

    private void showSearchingHint() {
        Methods.showToast("This may take a while to get the searching result", true);
        startReverseSearch();
    }


    private void cancelSearchAnimation() {
        // searchAnimator is null until the first startSearchAnimation. This runs from doFinally of
        // each animated lookup and on destroy.
        if (searchAnimator != null) {
            searchAnimator.cancel();
        }
    }

    private void startSearchAnimation() {
        // The animator runs linearly through -1, 1, 2 and 3, with the three segments evenly split
        // over each 1000 ms cycle, repeating until cancelled. Traced through updateSearchingText:
        // values at or below 0 last about 167 ms (no dots), 0 to 1 about 167 ms (one dot), 1 to 2
        // about 333 ms (two dots), and 2 to 3 about 333 ms (three dots). Then it starts again.
        searchAnimator = ValueAnimator.ofFloat(-1, 1, 2, 3);
        searchAnimator.setInterpolator(new LinearInterpolator());
        searchAnimator.setRepeatCount(ValueAnimator.INFINITE);
        searchAnimator.setDuration(1000);
        searchAnimator.addUpdateListener(animation -> updateSearchingText(animation));
        searchAnimator.start();
    }

    private void updateSearchingText(ValueAnimator animation) {
        final float value = (Float) animation.getAnimatedValue();
        // All four variants are twelve characters long, because trailing spaces stand in for the
        // missing dots.
        if (value > 2) {
            reverseLookupText.setText("Searching...");
        } else if (value > 1) {
            reverseLookupText.setText("Searching.. ");
        } else if (value > 0) {
            reverseLookupText.setText("Searching.  ");
        } else {
            reverseLookupText.setText("Searching   ");
        }
    }

    @SuppressLint("MissingPermission")
    private void requestLocation() {
        // locating 用于防止重复定位
        if (!locating && rxPermissions.isGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
            locating = true;
            locationDisposables.clear();
            Disposable disposable = locationProvider.getLocation().take(1).subscribe(new LocationCallback(getHostActivity()) {
                @Override
                protected void onLocationReceived(@NonNull Location location) {
                    lat = location.getLatitude();
                    lng = location.getLongitude();
                    reverseGeocodeLocation();
                }
            });
            locationDisposables.add(disposable);
        }
    }

    private void reverseGeocodeLocation() {
        // Only add mode turns coordinates into an address; edit mode keeps the address it got from
        // the server.
        if (!isAdd) {
            return;
        }
        // Reads lat and lng when called, so callers set them first, as the location callback and
        // onActivityResult do.
        ServiceProvider.analyzePartialLeadGeo(lat, lng, new GsonResponse<AddressResults>(AddressResults.class, true) {
            @Override
            public void onSuccess(final INetRequest request, final AddressResults response) {
                if (partialLead != null) {
                    partialLead.setHouseNumber("");
                    partialLead.setStreetName("");
                    partialLead.setCity("");
                    partialLead.setState("");
                    partialLead.setZipCode("");
                } else {
                    partialLead = new PartialLeadBean();
                }
                // The bean becomes whatever AddressResultsParser builds from the response, plus
                // these coordinates. The address text and the map then show its address.
                partialLead = AddressResultsParser.toPartialLead(response);
                partialLead.setLat(lat);
                partialLead.setLng(lng);
                addressText.setText(partialLead.getAddress());
                mapView.setShowLocation(lat, lng, partialLead.getAddress());
                mapView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void showStatusDialog() {
        EstateDialog.Builder builder = new EstateDialog.Builder(getHostActivity());
        String[] items = LeadStatus.getLeadStatusExceptAll();
        // imgRes must line up by index with the names from getLeadStatusExceptAll, because
        // onStatusSelected uses one index for both arrays. The current status is preselected by
        // matching its text, or -1 if none matches.
        int[] imgRes = {R.drawable.dot_knock_door_not_visited, R.drawable.dot_knock_door_not_home, R.drawable.dot_knock_door_not_interested, R.drawable.dot_knock_door_nurturing};
        //设置弹出框选中的位置
        int position = -1;
        for (int i = 0; i < items.length; i++) {
            if (statusText.getText().toString().equals(items[i])) {
                position = i;
                break;
            }
        }

        builder.setCheckedItems(1, new int[]{position});
        builder.setItemsWithIcons(items, imgRes, (parent, view, clickedPosition, id) -> onStatusSelected(items, imgRes, parent, view, clickedPosition, id));
        builder.create().show();
    }

    private void checkLocationPermission() {
        // Uses the rxPermissions created in onViewCreated; a grant leads to requestLocation and a
        // device fix.
        rxPermissions.requestEach(Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe(permission -> onLocationPermissionResult(permission));
    }

    /**
     * Looks up every view, wires click handlers and focus analytics, then shapes the form for the
     * mode. It reads isAdd, so readArguments must have run before it.
     */
    private void bindViews(View v) {
        scrollView = v.findViewById(R.id.scrollview);
        addressText = v.findViewById(R.id.address_tv);
        addressTitleText = v.findViewById(R.id.tv_door_knock_address_title);
        addressLayout = v.findViewById(R.id.address_layout);
        // throttleFirst lets one address tap through per 500 ms. Each tap asks for location
        // permission and then opens Autocomplete.
        RxView.clicks(addressLayout).throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(o -> onAddressClick(o));
        statusText = v.findViewById(R.id.status_tv);
        statusLayout = v.findViewById(R.id.status_layout);
        statusLayout.setOnClickListener(this);
        reverseLookupText = v.findViewById(R.id.reverse_look_up_tv);
        reverseLookupLayout = v.findViewById(R.id.reverse_look_up_layout);
        reverseLookupLayout.setOnClickListener(this);
        // Stays disabled until fillFormFromBean has a loaded record, so a tap cannot start a
        // lookup for an empty form.
        reverseLookupLayout.setEnabled(false);
        View reverseLookupDivider = v.findViewById(R.id.reverse_look_up_divider);
        firstNameEdit = v.findViewById(R.id.add_first_name_text);
        // This and the following field listeners only log an analytics event when their field
        // gains focus.
        firstNameEdit.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                GaProvider.trackEventWithLabel("Door Knock",
                        "Door Knock Details",
                        "Click First Name");
            }
        });
        lastNameEdit = v.findViewById(R.id.add_last_name_text);
        lastNameEdit.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                GaProvider.trackEventWithLabel("Door Knock",
                        "Door Knock Details",
                        "Click Last Name");
            }
        });

        emailEdit = v.findViewById(R.id.add_email_text);
        emailEdit.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                GaProvider.trackEventWithLabel("Door Knock",
                        "Door Knock Details",
                        "Click Email");
            }
        });

        phoneEdit = v.findViewById(R.id.add_phone_text);
        phoneEdit.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                GaProvider.trackEventWithLabel("Door Knock",
                        "Door Knock Details",
                        "Click Phone");
            }
        });
        assignedText = v.findViewById(R.id.assigned_tv);
        assignedLayout = v.findViewById(R.id.assigned_layout);
        TextView assignedTitle = v.findViewById(R.id.assigned_layout_label);
        assignedLayout.setOnClickListener(this);

        noteEdit = v.findViewById(R.id.door_knock_note_et);
        noteEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    GaProvider.trackEventWithLabel("Door Knock",
                            "Door Knock Details",
                            "Click Note");
                }
            }
        });
        mapView = v.findViewById(R.id.door_knock_map_view);
        mapView.setVisibility(View.GONE);
        deleteButton = v.findViewById(R.id.door_knock_delete_btn);
        deleteButton.setOnClickListener(this);
        convertButton = v.findViewById(R.id.door_knock_convert_btn);
        convertButton.setOnClickListener(this);

        // Add mode shows the address picker, hides lookup, delete and convert, starts at Not
        // Visited and assigns the signed-in user. Edit mode hides the picker and shows the rest,
        // waiting for loaded data.
        if (isAdd) {
            setTitle(getHostResources().getString(R.string.door_knock_title));
            addressTitleText.setVisibility(View.VISIBLE);
            addressLayout.setVisibility(View.VISIBLE);
            reverseLookupLayout.setVisibility(View.GONE);
            reverseLookupDivider.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            convertButton.setVisibility(View.GONE);
            statusText.setText("Not Visited");
            statusText.setCompoundDrawablesWithIntrinsicBounds(
                    getHostResources().getDrawable(R.drawable.dot_knock_door_not_visited),
                    null,
                    getHostResources().getDrawable(R.drawable.ic_lead_arrow_right),
                    null);
            assignId = ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId();
            assignedText.setText(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getFullName());
        } else {
            addressTitleText.setVisibility(View.GONE);
            addressLayout.setVisibility(View.GONE);
            reverseLookupLayout.setVisibility(View.VISIBLE);
            reverseLookupDivider.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
            convertButton.setVisibility(View.VISIBLE);
        }
        // With a single-user team the assign row and its label are hidden, whatever the mode.
        if (SettingManager.getInstance().isSingleUserTeam()) {
            assignedTitle.setVisibility(View.GONE);
            assignedLayout.setVisibility(View.GONE);

        }

        // With FOCUS_BEFORE_DESCENDANTS and a focusable scroll view, a touch on the scroll area
        // takes focus away from the text fields. Returning false leaves the touch free for
        // scrolling.
        scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        scrollView.setFocusable(true);
        scrollView.setFocusableInTouchMode(true);
        scrollView.setOnTouchListener((view, motionEvent) -> {
            view.requestFocusFromTouch();
            return false;
        });

    }

    private void requestLocationPermission() {
        // A separate RxPermissions instance for the address flow; here a grant leads to
        // launchPlaceAutocomplete rather than a device fix.
        RxPermissions permissions = new RxPermissions(getHostActivity());
        permissions.requestEach(Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe(permission -> onRxLocationPermission(permission));
    }

    private void launchPlaceAutocomplete() {
        long now = SystemClock.uptimeMillis();
        // A tap within 500 ms of the previous one is ignored, and it still moves the timestamp
        // forward. For example, taps at 0, 400 and 800 ms launch once, because each later tap is
        // 400 ms after the one before it.
        if (now - lastAutocompleteTime <= 500) {
            lastAutocompleteTime = now;
            return;
        }
        lastAutocompleteTime = now;
        try {
            // LAT_LNG supplies the coordinates read in onActivityResult. The request code 1 here
            // is the one that branch matches.
            List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.ADDRESS);
            Intent intent = new Autocomplete.IntentBuilder(
                    AutocompleteActivityMode.FULLSCREEN, fields).build(getHostActivity());
            startActivityForResult(intent, 1);

        } catch (Exception e) {
            // If building or starting the intent throws, a toast is shown and the exception is
            // reported to Crashlytics instead of being rethrown.
            Methods.showToast(R.string.appointment_google_service_not_avalible, false);
            e.printStackTrace();
            Crashlytics.logException(e);
        }

    }

    private void onLocationPermissionResult(Permission permission) throws Exception {
        // A grant starts a device fix. A denial with shouldShowRequestPermissionRationale false is
        // taken as permanent and points the user to settings; a plain denial does nothing.
        if (permission.granted) {
            requestLocation();
        } else if (!permission.shouldShowRequestPermissionRationale) {
            // 用户选择了"不再询问"
            Methods.showToast(R.string.location_permission_guide_in_setting, false);
        }
    }

    /**
     * showDialog true means the user tapped the assigned row: the loading view is shown and the
     * dialog opens once members arrive. false is the background fetch from fillFormFromBean.
     * hideLoadingView runs on every response either way.
     */
    private void loadTeamMembers(boolean showDialog) {
        if (showDialog) {
            showLoadingView();
        }
        ServiceProvider.listTeamMembers(new INetResponse() {
            @Override
            public void handleResult(final INetRequest req, final JsonValue response) {
                hideLoadingView();
                JsonObject resultJsonObj = (JsonObject) response;
                if (Methods.noError(resultJsonObj, true)) {
                    // The raw response is cached under "leadAssignToList" before its status is
                    // checked. Only code 0 with a data object updates the list; any other code
                    // toasts the server message.
                    JsonCache.saveJson("leadAssignToList", response);
                    final JsonObject status = resultJsonObj.getJsonObject("status");
                    int errorCode = (int) status.getNum("code");
                    String errorMsg = status.getString("msg");
                    if (errorCode == 0) {
                        final JsonObject data = resultJsonObj.getJsonObject("data");
                        if (data != null) {
                            final JsonArray members = data.getJsonArray("members");
                            runOnUiThreadIfAttached(() -> applyMembers(members, showDialog));
                        }

                    } else {
                        Methods.showToast(errorMsg, true);
                    }
                }
            }

            private void applyMembers(JsonArray members, boolean showDialog) {
                // A null or empty members array keeps the previous list; entries that are not JSON
                // objects are skipped.
                if (members != null && members.size() > 0) {
                    teamMembers.clear();
                    for (int i = 0; i < members.size(); i++) {
                        JsonValue value = members.get(i);
                        if (value != null && value instanceof JsonObject) {
                            TeamMemberInfo member = new TeamMemberInfo();
                            member.parseData((JsonObject) value);
                            teamMembers.add(member);
                        }
                    }
                }
                // If the list is still empty, showAssignDialog shows nothing.
                if (showDialog) {
                    showAssignDialog();
                }
            }
        }, 0L);
    }

    private void onRxLocationPermission(Permission permission) throws Exception {
        if (permission.granted) {
            launchPlaceAutocomplete();
        } else if (!permission.shouldShowRequestPermissionRationale) {
            // 用户选择了"不再询问"
            Methods.showToast(R.string.location_permission_guide_in_setting, false);
        }
    }

    private boolean validateInput() {
        // Only add mode needs an address; an edit always passes.
        if (isAdd) {
            if (TextUtils.isEmpty(addressText.getText().toString())) {
                Methods.showToast(getHostResources().getString(R.string.door_knock_input_an_address), false);
                return false;
            }
        }
        return true;
    }

    /**
     * Steps run in this order: validate, show loading, copy the form into the bean, request
     * reverse geocoding (add mode only), hide the keyboard, then send the bean. On a no-error
     * answer the page finishes; add mode also toasts and attaches a geoInfo extra built from the
     * returned record. ACTION_DOOR_KNOCK_UPDATE_LEAD is then broadcast. The analytics event
     * differs between add and edit.
     */
    private void savePartialLead(final TextView rightText, final View v) {
        if (!validateInput()) {
            return;
        }

        if (!isLoadingVisible()) {
            showLoadingView();
        }

        collectFormData();

        reverseGeocodeLocation();

        Methods.hideSoftInput(rightText);
        ServiceProvider.saveDoorKnock(isAdd, partialLead, new INetResponse() {
            @Override
            protected void handleResult(INetRequest request, final JsonValue response) {
                hideLoadingView();
                if (Methods.noError(response)) {
                    getHostActivity().finish();
                    final Intent intent = new Intent();
                    if (isAdd) {
                        Methods.showToast(getHostResources().getString(R.string.door_knock_saved_success), false);
                        JsonObject resultJsonObj = (JsonObject) response;
                        putGeoInfoExtra(intent, resultJsonObj);
                    }
                    intent.setAction("ACTION_DOOR_KNOCK_UPDATE_LEAD");
                    getHostActivity().sendBroadcast(intent);
                }
            }
        });
        if (isAdd) {
            GaProvider.logFirebaseEvent("People_doorknock", "Doorknock_add_add");
        } else {
            GaProvider.trackEventWithLabel("Door Knock",
                    "Door Knock Details",
                    "Click Save");
        }
    }

    /**
     * Creates the bean if needed, then copies every form field into it, including the status text
     * as visit type and the assignee when one is set. It covers more than syncFieldsToBean, which
     * copies only names, phone and email.
     */
    private void collectFormData() {
        if (partialLead == null) {
            partialLead = new PartialLeadBean();
        }
        partialLead.setFirstName(firstNameEdit.getText().toString());
        partialLead.setLastName(lastNameEdit.getText().toString());
        partialLead.setEmail(emailEdit.getText().toString());
        partialLead.setPhone(phoneEdit.getText().toString());
        partialLead.setNotes(noteEdit.getText().toString());
        partialLead.setVisitType(statusText.getText().toString());
        if (assignId != -1) {
            partialLead.setAssignId(assignId);
        }
    }

    /**
     * 把新增接口返回的线索地理信息放入intent
     *
     * @param intent
     * @param jsonObject
     */
    private void putGeoInfoExtra(Intent intent, JsonObject jsonObject) {
        // If any level of data.partialLead is missing, the intent leaves without a geoInfo extra.
        if (jsonObject == null || jsonObject.getJsonObject("data") == null ||
                jsonObject.getJsonObject("data").getJsonObject("partialLead") == null) {
            return;
        }
        JsonObject partialLeadObj = jsonObject.getJsonObject("data").getJsonObject("partialLead");
        String firstName = partialLeadObj.getString("firstName");
        String lastName = partialLeadObj.getString("lastName");
        String name = firstName + lastName;
        // The name gets a space only when both parts are present. "Ann" and "Lee" give "Ann Lee",
        // while "Ann" and an empty last name give "Ann".
        if (!TextUtils.isEmpty(firstName) && !TextUtils.isEmpty(lastName)) {
            name = firstName + " " + lastName;
        }
        // Builds the LeadGeoInfo from the returned record. The visit type string is mapped through
        // LeadStatus, and the distance value is multiplied by 1000 before it is stored.
        LeadGeoInfo geoInfo = LeadGeoInfo.create(
                new LatLng(
                        partialLeadObj.getNumDouble("lat"),
                        partialLeadObj.getNumDouble("lng")
                ),
                "", "",
                partialLeadObj.getNum("id"),
                partialLeadObj.getString("address"),
                partialLeadObj.getString("streetName"),
                name,
                partialLeadObj.getNum("homePrice"),
                1, 0, 0, 0, 0, 0,
                "", LeadStatus.getLeadStatusByServerField(partialLeadObj.getString("visitType")),
                partialLeadObj.getNum("registerTimeStamp"), partialLeadObj.getNumDouble("distance") * 1000);
        intent.putExtra("geoInfo", geoInfo);
    }

    private void deletePartialLead() {
        if (!isLoadingVisible()) {
            showLoadingView();
        }
        // On a no-error answer this toasts, broadcasts ACTION_DOOR_KNOCK_UPDATE_LEAD and finishes
        // the page. The loading view is hidden either way.
        ServiceProvider.deletePartialLead(partialLeadId, new INetResponse() {
            @Override
            protected void handleResult(INetRequest request, final JsonValue response) {
                if (Methods.noError(response)) {
                    Methods.showToast(getHostResources().getString(R.string.door_knock_delete_success), false);
                    final Intent intent = new Intent();
                    intent.setAction("ACTION_DOOR_KNOCK_UPDATE_LEAD");
                    getHostActivity().sendBroadcast(intent);
                    getHostActivity().finish();
                }
                hideLoadingView();
            }

        });
    }

    private void onBackClick(View view) {
        GaProvider.trackEventWithLabel("Door Knock",
                "Door Knock Details",
                "Click Back");
        getHostActivity().finish();
    }

    private void onAddressClick(Object o) throws Exception {
        // Each throttled address tap starts the permission request that leads to Autocomplete,
        // then logs the tap.
        requestLocationPermission();
        GaProvider.logFirebaseEvent("People_doorknock", "Doorknock_add_address");
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

    }

    private void showDeleteDialog() {
        CommonCenterDialog centerDialog = new CommonCenterDialog(getHostActivity());
        centerDialog.setTitleVisible(false);
        centerDialog.setBody(getHostActivity().getResources().getString(R.string.delete_partial_lead_dialog_body));
        centerDialog.setOkText(getHostActivity().getResources().getString(R.string.dialog_delete_btn));
        // Only the OK button is wired, and it goes straight to deletePartialLead.
        centerDialog.setOnOkClickListener(() -> deletePartialLead());
        centerDialog.show();
    }

    /**
     * Merges reverse lookup results into the form and the bean. If first name, last name and phone
     * are all empty, the first result fills those three fields. The bean's phone list then starts
     * with the typed phone, if it is set and not already among the results, followed by each
     * result that has a phone, each paired with a "First Last" description. infoList must be
     * non-null for the notes loop below.
     */
    private void applySearchResults(List<AddressReverseLookupInfo> infoList) {
        List<String> phoneList = new ArrayList<>();
        List<String> descList = new ArrayList<>();
        String firstName = firstNameEdit.getText().toString();
        String lastName = lastNameEdit.getText().toString();
        // phone is read before any autofill. When the fields were empty, the autofilled number is
        // not added as the leading entry; it enters the list through the results loop instead.
        String phone = phoneEdit.getText().toString();
        if (TextUtils.isEmpty(firstName) && TextUtils.isEmpty(lastName) && TextUtils.isEmpty(phone)) {
            if (infoList != null && infoList.size() > 0) {
                AddressReverseLookupInfo firstInfo = infoList.get(0);
                if (firstInfo != null) {
                    //第一个的这几个值赋值给主联系人
                    phoneEdit.setText(firstInfo.getPhoneNumber());
                    partialLead.setPhone(firstInfo.getPhoneNumber());
                    firstNameEdit.setText(firstInfo.getFirstName());
                    partialLead.setFirstName(firstInfo.getFirstName());
                    lastNameEdit.setText(firstInfo.getLastName());
                    partialLead.setLastName(firstInfo.getLastName());
                }
            }
        }

        //没有电话不加
        if (!TextUtils.isEmpty(phone) && !containsPhone(phone, infoList)) {
            phoneList.add(phone);
            descList.add("");
        }


        if (infoList != null && infoList.size() > 0) {
            for (AddressReverseLookupInfo info : infoList) {
                if (info != null) {
                    if (info.getPhoneNumber() != null) {
                        phoneList.add(info.getPhoneNumber());
                        // A missing name part becomes an empty string, so a result with only a
                        // first name "Ann" gets the description "Ann ".
                        String name = (info.getFirstName() == null ? "" : info.getFirstName()) + " " + (info.getLastName() == null ? "" : info.getLastName());
                        descList.add(name);
                    }
                }
            }
        }
        partialLead.setPhoneNums(phoneList);
        partialLead.setDesList(descList);

        // Builds one line per result: first, last, phone, age range and gender, separated by
        // spaces, followed by the note text. For example, Ann Lee, 555, 30-40, F gives "Ann Lee
        // 555 30-40 F" and a newline, and the typed note follows the last line.
        StringBuilder allPhoneString = new StringBuilder();
        for (AddressReverseLookupInfo info : infoList) {
            if (info != null) {
                allPhoneString.append(info.getFirstName() == null ? "" : info.getFirstName()).append(" ")
                        .append(info.getLastName() == null ? "" : info.getLastName()).append(" ")
                        .append(info.getPhoneNumber() == null ? "" : info.getPhoneNumber()).append(" ")
                        .append(info.getAgeRange() == null ? "" : info.getAgeRange()).append(" ")
                        .append(info.getGender() == null ? "" : info.getGender()).append("\n");
            }
        }
        allPhoneString.append(noteEdit.getText().toString());
        partialLead.setNotesForConvert(allPhoneString.toString());
    }

    /**
     * Exact string match only, so the same number typed with different formatting counts as a new
     * phone.
     */
    private boolean containsPhone(String phone, List<AddressReverseLookupInfo> infoList) {
        if (infoList != null && infoList.size() > 0) {
            for (AddressReverseLookupInfo info : infoList) {
                if (info != null) {
                    if (info.getPhoneNumber() != null && info.getPhoneNumber().equals(phone)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Copies only names, phone and email, and does nothing when the bean is null.
     */
    private void syncFieldsToBean() {
        if (partialLead != null) {
            partialLead.setFirstName(firstNameEdit.getText().toString());
            partialLead.setLastName(lastNameEdit.getText().toString());
            partialLead.setPhone(phoneEdit.getText().toString());
            partialLead.setEmail(emailEdit.getText().toString());
        }
    }

    /**
     * Target of the background fetch in fillFormFromBean. It only fills the cache, so a later tap
     * or conversion needs no fetch.
     */
    private void storeSearchResults(List<AddressReverseLookupInfo> infoList) throws Exception {
        this.searchResults = infoList;
    }

    /**
     * position indexes the copied member list and the name list, which are built in the same
     * order.
     */
    private void onAssignSelected(ArrayList<TeamMemberInfo> assignToList, ArrayList<String> assignToNameList, AdapterView<?> parent, View view, int position, long id) {
        // memberUserId becomes the assignee that collectFormData writes to the bean on the next
        // save.
        assignId = assignToList.get(position).memberUserId;
        assignedText.setText(assignToNameList.get(position));
    }
    private void onStatusSelected(String[] items, int[] imgRes, AdapterView<?> parent, View view, int position, long id) {
        statusText.setText(items[position]);
        statusText.setCompoundDrawablesWithIntrinsicBounds(
                getHostResources().getDrawable(imgRes[position]),
                null,
                getHostResources().getDrawable(R.drawable.ic_lead_arrow_right),
                null);
        // Positions 0 to 3 each log their own Firebase event; any other position logs none.
        if (position == 0) {
            GaProvider.logFirebaseEvent("People_doorknock", "Doorknock_add_status_notvisited");
        } else if (position == 1) {
            GaProvider.logFirebaseEvent("People_doorknock", "Doorknock_add_status_nothome");
        } else if (position == 2) {
            GaProvider.logFirebaseEvent("People_doorknock", "Doorknock_add_status_notinterested");
        } else if (position == 3) {
            GaProvider.logFirebaseEvent("People_doorknock", "Doorknock_add_status_nurturing");
        }
    }

    /**
     * Handles the poll that fillFormFromBean starts while a search is in progress. It caches the
     * results, stores their count as matchCount, marks the record SEARCHED and shows the count.
     * Counts of 0 or 1 use the single-match string, and for example 3 uses the plural one.
     */
    private void onReverseLookupLoaded(List<AddressReverseLookupInfo> infoList) throws Exception {
        this.searchResults = infoList;
        partialLead.setMatchCount(searchResults.size());
        partialLead.setSearchState(AddressReverseLookupState.SEARCHED);
        if (partialLead.getMatchCount() == 0 || partialLead.getMatchCount() == 1) {
            reverseLookupText.setText(String.format(getHostActivity().getString(R.string.reverse_lookup_single_matched), partialLead.getMatchCount()));
        } else {
            reverseLookupText.setText(String.format(getHostActivity().getString(R.string.reverse_lookup_matched), partialLead.getMatchCount()));
        }
    }

    /**
     * Result of a search started by startReverseSearch. It marks the record SEARCHED, caches the
     * results and shows the count with the same 0-or-1 rule. Unlike onReverseLookupLoaded, it
     * leaves matchCount unchanged.
     */
    private void onReverseLookupSuccess(List<AddressReverseLookupInfo> infoList) throws Exception {
        partialLead.setSearchState(AddressReverseLookupState.SEARCHED);
        searchResults = infoList;
        if (searchResults.size() == 0 || searchResults.size() == 1) {
            reverseLookupText.setText(String.format(getHostActivity()
                    .getString(R.string.reverse_lookup_single_matched), searchResults.size()));
        } else {
            reverseLookupText.setText(String.format(getHostActivity()
                    .getString(R.string.reverse_lookup_matched), searchResults.size()));
        }
    }

    /**
     * Marks the bean SEARCHING before the request, so further taps on the lookup row do nothing
     * meanwhile. This is the only lookup call that passes true. The animation stops in doFinally
     * on success or failure. A failure puts the state back to UN_SEARCHED and restores the
     * not-searched label, so the row can be tapped again.
     */
    private void startReverseSearch() {
        partialLead.setSearchState(AddressReverseLookupState.SEARCHING);
        startSearchAnimation();
        searchDisposables.clear();
        Disposable subscribe = addressRepo.reverseLookup(partialLeadId, true).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).doFinally(() -> cancelSearchAnimation())
                .subscribe(lookupInfoList -> onReverseLookupSuccess(lookupInfoList),
                        new SimpleNetErrorConsumer() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                super.accept(throwable);
                                partialLead.setSearchState(AddressReverseLookupState.UN_SEARCHED);
                                reverseLookupText.setText(getHostActivity().getString(R.string.reverse_lookup_not_search));
                            }
                        });
        searchDisposables.add(subscribe);
    }

    /**
     * Copies the loaded bean into the form and the title, maps the visit type to its status dot,
     * and fetches team members in the background if none are cached. It then sets up the lookup
     * row by state and centres the map on the stored coordinates.
     */
    private void fillFormFromBean() {
        if (partialLead != null) {
            setTitle(partialLead.getAddress());
            statusText.setText(partialLead.getVisitType());
            LeadStatus leadStatus = LeadStatus.getLeadStatusByServerField(partialLead.getVisitType());
            statusText.setCompoundDrawablesWithIntrinsicBounds(
                    getHostResources().getDrawable(LeadStatus.getLeadStatusDot(leadStatus)),
                    null,
                    getHostResources().getDrawable(R.drawable.ic_lead_arrow_right),
                    null);
            firstNameEdit.setText(partialLead.getFirstName());
            lastNameEdit.setText(partialLead.getLastName());
            emailEdit.setText(partialLead.getEmail());
            phoneEdit.setText(partialLead.getPhone());
            if (teamMembers.size() == 0) {
                loadTeamMembers(false);
            }

            assignedText.setText(partialLead.getAssignName());
            noteEdit.setText(partialLead.getNotes());
            // Enabled only now, once a record exists for the lookup to use.
            reverseLookupLayout.setEnabled(true);
            if (partialLead.getSearchState() == AddressReverseLookupState.UN_SEARCHED) {
                reverseLookupText.setText(getHostActivity().getString(R.string.reverse_lookup_not_search));
            } else if (partialLead.getSearchState() == AddressReverseLookupState.SEARCHED) {
                if (partialLead.getMatchCount() == 0 || partialLead.getMatchCount() == 1) {
                    reverseLookupText.setText(String.format(getHostActivity().getString(R.string.reverse_lookup_single_matched), partialLead.getMatchCount()));
                } else {
                    reverseLookupText.setText(String.format(getHostActivity().getString(R.string.reverse_lookup_matched), partialLead.getMatchCount()));
                }
                // With matches, the results are fetched in the background into the cache. This
                // subscription is added without clearing earlier ones.
                if (partialLead.getMatchCount() > 0) {
                    Disposable prefetch = addressRepo.reverseLookup(partialLeadId, false).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread()).subscribe(lookupInfoList -> storeSearchResults(lookupInfoList));
                    searchDisposables.add(prefetch);
                }
            } else {
                // Any state other than UN_SEARCHED or SEARCHED means a search is running. The
                // results are fetched with the animation shown, and onReverseLookupLoaded records
                // them; a failure falls back to UN_SEARCHED.
                startSearchAnimation();
                searchDisposables.clear();
                Disposable disposable = addressRepo.reverseLookup(partialLeadId, false).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).doFinally(() -> cancelSearchAnimation())
                        .subscribe(lookupInfoList -> onReverseLookupLoaded(lookupInfoList),
                                new SimpleNetErrorConsumer() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        super.accept(throwable);
                                        partialLead.setSearchState(AddressReverseLookupState.UN_SEARCHED);
                                        reverseLookupText.setText(getHostActivity().getString(R.string.reverse_lookup_not_search));
                                    }
                                });
                searchDisposables.add(disposable);
            }
            // The map is labelled with the street name here, while other paths use the full
            // address.
            lat = partialLead.getLat();
            lng = partialLead.getLng();
            mapView.setShowLocation(lat, lng, partialLead.getStreetName());
            mapView.setVisibility(View.VISIBLE);
        }
    }

    private void readArguments() {
        // Each launcher puts isAdd; edit launches add partialLeadId, and startAddWithBean adds the
        // serialized bean. A missing key gives 0 for the id and null for the bean, which replaces
        // the field's initial empty bean.
        Bundle bundle = arguments;
        if (bundle != null) {
            isAdd = bundle.getBoolean("isAdd", false);
            partialLeadId = arguments.getLong("partialLeadId");
            partialLead = (PartialLeadBean) arguments.getSerializable("partialLeadBean");
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both helpers need the host activity, so they are created here rather than at field
        // initialisation.
        locationProvider = new LocationProvider(getHostActivity());
        rxPermissions = new RxPermissions(getHostActivity());
        // 已传入线索时直接显示其位置
        if (partialLead != null) {
            addressText.setText(partialLead.getAddress());
            lat = partialLead.getLat();
            lng = partialLead.getLng();
            mapView.setShowLocation(lat, lng, partialLead.getAddress());
            mapView.setVisibility(View.VISIBLE);
        } else {
            // 没有线索时请求定位
            checkLocationPermission();
        }
    }

    @Override
    public void onEnterCreated(Bundle savedInstanceState) {
        super.onEnterCreated(savedInstanceState);
        // isAdd and partialLead must be read here, before bindViews, createTitleView and
        // onViewCreated read them.
        readArguments();
    }

    @Override
    public View createLeftTitleView(Context context, ViewGroup rootParent) {
        ImageView backBtn = TitleBarUtils.createBackButton(context);
        backBtn.setOnClickListener(v -> onBackClick(v));
        return backBtn;
    }

    @Override
    public View createTitleView(Context context, ViewGroup rootParent) {
        TextView rightText = TitleBarUtils.createLeftTextButton(context, null);
        // The button text follows isAdd, so it depends on readArguments having run first.
        if (isAdd) {
            rightText.setText("Add");
        } else {
            rightText.setText("Save");
        }
        rightText.setOnClickListener(v -> savePartialLead(rightText, v));
        return rightText;
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, then the loading overlay is attached to it
        // before the views are bound. The saved state is passed to the map view, which also gets
        // resume, pause, save and destroy calls from the lifecycle methods below.
        contentView = inflater.inflate(R.layout.fragment_door_knock_detail, null);
        showLoading((ViewGroup) contentView);
        bindViews(contentView);
        mapView.onCreate(savedInstanceState);
        return contentView;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request codes are 1 for Autocomplete from launchPlaceAutocomplete, 2 for the lookup
        // result screen, and 9 for the AddLeadFragment conversion.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                selectedPlace = Autocomplete.getPlaceFromIntent(data);
                lng = selectedPlace.getLatLng().longitude;
                lat = selectedPlace.getLatLng().latitude;
                // The address text is cleared and then refilled by reverseGeocodeLocation when its
                // response arrives; in edit mode it stays empty.
                addressText.setText(null);
                reverseGeocodeLocation();
            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                Status status = Autocomplete.getStatusFromIntent(data);
                Methods.showToast(status.getStatusMessage(), true);
            }
        } else if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                List<AddressReverseLookupInfo> selectedInfoList = data.getParcelableArrayListExtra("selectedData");
                boolean convert = data.getBooleanExtra("isConvert", false);
                // The selected ids are joined with commas in selection order; ids 12 and 40 become
                // "12,40", which filterCheckedResults later splits.
                String[] checkedIds = new String[selectedInfoList.size()];
                for (int i = 0; i < selectedInfoList.size(); i++) {
                    checkedIds[i] = "" + selectedInfoList.get(i).getId();
                }
                if (partialLead == null) {
                    partialLead = new PartialLeadBean();
                }
                partialLead.setSearchCheckedIds(StringUtils.join(checkedIds, ","));
                applySearchResults(selectedInfoList);
                // The selection is saved as an edit and the response is ignored, so a failed save
                // leaves the checked ids only in the local bean.
                ServiceProvider.saveDoorKnock(false, partialLead, new INetResponse() {
                    @Override
                    protected void handleResult(INetRequest request, JsonValue response) {

                    }
                });
                // isConvert from the result screen goes straight to AddLeadFragment with the bean
                // just merged.
                if (convert) {
                    AddLeadFragment.startWithPartialLead(getHostActivity(), 0, "", partialLead, 9);
                }
            }
        } else if (requestCode == 9) {
            // A completed conversion finishes this page and broadcasts the same update action as
            // save and delete.
            if (resultCode == Activity.RESULT_OK) {
                getHostActivity().finish();
                final Intent intent = new Intent();
                intent.setAction("ACTION_DOOR_KNOCK_UPDATE_LEAD");
                getHostActivity().sendBroadcast(intent);
            }
        }
    }

    @Override
    public void onEnterVisible() {
        super.onEnterVisible();
        if (mapView != null) {
            // Passes the pause on to the map view; onEnterStarted passes the resume.
            mapView.onPause();
        }
    }

    @Override
    public void onEnterAnimation(Animation animation) {
        super.onEnterAnimation(animation);
        // Edit mode loads the record only after the enter animation; add mode already has its form
        // set up by bindViews.
        if (!isAdd) {
            loadPartialLead(partialLeadId);
        }
    }

    @Override
    protected void onSaveExtraState(Bundle outState) {
        super.onSaveExtraState(outState);
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onEnterStarted() {
        super.onEnterStarted();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onClick(View v) {
        // ClickUtil.isFastClick drops taps that come too soon after the previous one, before any
        // branch runs.
        if (ClickUtil.isFastClick()) {
            return;
        }

        int id = v.getId();
        if (id == R.id.status_layout) {
            showStatusDialog();
            GaProvider.trackEventWithLabel("Door Knock",
                    "Door Knock Details",
                    "Click Status");
            GaProvider.logFirebaseEvent("People_doorknock", "Doorknock_add_status");
        } else if (id == R.id.reverse_look_up_layout) {
            onReverseLookupClick();
            GaProvider.trackEventWithLabel("Door Knock",
                    "Door Knock Details",
                    "Click Reverse Search");
        } else if (id == R.id.assigned_layout) {
            // With no cached members the list is fetched first, and the dialog opens when it
            // arrives.
            if (teamMembers.size() == 0) {
                loadTeamMembers(true);
            } else {
                showAssignDialog();
            }
            GaProvider.trackEventWithLabel("Door Knock",
                    "Door Knock Details",
                    "Click Assigned");
            GaProvider.logFirebaseEvent("People_doorknock", "Doorknock_add_assigned");
        } else if (id == R.id.door_knock_convert_btn) {
            //转线索前先保存
            if (!isLoadingVisible()) {
                showLoadingView();
            }
            collectFormData();
            // Saved as an edit with the current form; only a no-error reply moves on to
            // convertToLead, on the UI thread while attached.
            ServiceProvider.saveDoorKnock(false, partialLead, new INetResponse() {
                @Override
                protected void handleResult(INetRequest request, final JsonValue response) {
                    hideLoadingView();
                    if (Methods.noError(response)) {
                        runOnUiThreadIfAttached(() -> convertAfterSave());
                    }
                }

                private void convertAfterSave() {
                    convertToLead();
                }

            });
            GaProvider.trackEventWithLabel("Door Knock",
                    "Door Knock Details",
                    "Click Convert to Lead");

        } else if (id == R.id.door_knock_delete_btn) {
            showDeleteDialog();
            GaProvider.trackEventWithLabel("Door Knock",
                    "Door Knock Details",
                    "Click Delete");
        }
    }

    @Override
    public void onEnterDestroyed() {
        super.onEnterDestroyed();
        if (mapView != null) {
            mapView.onDestroy();
        }
        cancelSearchAnimation();
        // Disposing stops any pending lookup or fetch from touching the views; in RxJava, a
        // disposed CompositeDisposable also disposes anything added to it afterwards.
        searchDisposables.dispose();
    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        // Back logs the same event as the title-bar back button, finishes the host, and returns
        // true so the event is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            GaProvider.trackEventWithLabel("Door Knock",
                    "Door Knock Details",
                    "Click Back");
            getHostActivity().finish();
            return true;
        }
        return super.onKeyEvent(keyCode, event);
    }
}

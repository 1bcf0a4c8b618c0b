/*
 * Shows door-knock leads as a paged list, queried around the user's position and filtered by the
 * lead status chosen in the parent DoorKnockTabFragment. A location request comes first. On
 * success or failure, its callback stores a position in currentLatLng, passes it to the adapter
 * and loads the first page, so pull-to-refresh and status changes both go back through
 * requestLocation. Page loads and appends share leadSubs, which is cleared before each request so
 * only the newest request can deliver rows, and pageIndex holds the next page to fetch. Parent
 * events arrive through subscriptions opened on enter callbacks and disposed when the view is
 * destroyed.
 */
package com.meltavex.estate.android.doorknock;

import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.maps.model.LatLng;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.doorknock.model.LeadGeoInfo;
import com.meltavex.estate.android.doorknock.model.LeadStatus;
import com.meltavex.estate.android.doorknock.repo.LeadGeoRepo;
import com.meltavex.estate.android.doorknock.repo.LeadGeoRepoImpl;
import com.meltavex.estate.android.network.SimpleNetErrorConsumer;
import com.meltavex.estate.android.ui.ListViewScrollListener;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.utils.LocationCallback;
import com.meltavex.estate.android.utils.LocationProvider;
import com.meltavex.estate.android.view.ListEmptyView;
import com.meltavex.estate.android.view.ScrollOverListView;
import com.meltavex.estate.android.view.recyclerView.pullToRefresh.OnPullDownListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class LeadListFragment extends BaseFragment implements OnPullDownListener {
    @BindView(R.id.lv_leads)
    ScrollOverListView mLvLeads;
    private ListEmptyView emptyView;

    private LeadGeoRepo leadGeoRepo;
    private LocationProvider locationProvider;
    /**
     * Holds at most one location subscription, because requestLocation clears it before adding a
     * new one.
     */
    private CompositeDisposable locationSubs = new CompositeDisposable();
    /**
     * Holds only the latest listLeads request; a refresh and a load-more cancel each other.
     */
    private CompositeDisposable leadSubs = new CompositeDisposable();
    /**
     * Subscription to the parent's listStatusChanges stream; it is replaced by
     * subscribeStatusEvents and disposed by unsubscribeStatusEvents.
     */
    private Disposable pendingLocationSub;
    /**
     * Subscription to the parent's updateChanges stream, each emission of which reloads the first
     * page.
     */
    private Disposable statusSub;
    /**
     * Next page number sent to listLeads. A non-empty refresh sets it to 1, and each non-empty
     * appended page adds 1. An empty refresh leaves it at 0. For example, 10 rows then 10 more
     * gives 2, and a following empty page keeps it at 2.
     */
    private int pageIndex = 0;
    private static final int PAGE_SIZE = 10;
    private LeadStatus statusFilter = LeadStatus.ALL;
    /**
     * Null until the first location callback. Afterwards it keeps the last position received, so a
     * later failure reuses that position instead of the default.
     */
    private LatLng currentLatLng;

    private LeadListAdapter leadListAdapter;

    /**
     * take(1) handles only the first location or failure. Clearing first disposes a request still
     * pending, so only the newest one triggers a reload.
     */
    private void requestLocation() {
        locationSubs.clear();
        locationSubs.add(locationProvider.getLocation()
                .take(1)
                .subscribe(createLocationCallback()));
    }

    private LocationCallback createLocationCallback() {
        return new LocationCallback(getHostActivity()) {
            @Override
            protected void onLocationFailed(@NonNull LocationProvider.LocationFailReason reason) {
                super.onLocationFailed(reason);
                // 无法拿到当前位置时使用默认位置
                if (currentLatLng == null) {
                    currentLatLng = Constant.defaultLocation;
                }
                // The adapter gets the same position that refreshLeads then passes to listLeads.
                leadListAdapter.setUserLocation(currentLatLng);
                refreshLeads();
            }

            @Override
            protected void onLocationReceived(@NonNull Location location) {
                currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                leadListAdapter.setUserLocation(currentLatLng);
                refreshLeads();
            }
        };
    }

    /**
     * Runs from doFinally, so the loading view and the pull-down refresh state end on success, on
     * error and on disposal.
     */
    private void onRefreshFinished() throws Exception {
        hideLoadingView();
        mLvLeads.stopRefresh();
    }

    /**
     * Replaces all rows. The page counter moves to 1 only when the first page has rows; an empty
     * result shows the empty view and keeps it at 0.
     */
    private void onLeadsRefreshed(List<LeadGeoInfo> geoInfos) throws Exception {
        pageIndex = 0;
        leadListAdapter.setItems(geoInfos);
        // Jumps to the new rows' top: a smooth scroll started over the rows just replaced never ended
        // when the list laid itself out again at the same first row (its load-more footer).
        mLvLeads.setSelection(0);

        if (geoInfos.isEmpty()) {
            emptyView.showEmpty(R.drawable.people_lead_list_empty_bg, R.string.lead_list_no_lead_tip);
        } else {
            emptyView.hide();
            pageIndex = 1;
        }
    }

    /**
     * Runs from doFinally, so the footer hides whether the page arrived, failed or was cancelled.
     */
    private void onLoadMoreFinished() throws Exception {
        mLvLeads.resetLoadingState();
        mLvLeads.setNewsFeedHideFooter();
    }

    /**
     * An empty page leaves pageIndex unchanged, so the next load-more asks for the same page
     * again.
     */
    private void onLeadsAppended(List<LeadGeoInfo> geoInfos) throws Exception {
        if (!geoInfos.isEmpty()) {
            pageIndex++;
            leadListAdapter.addItems(geoInfos);
        }
    }

    /**
     * The emitted value is ignored. Any update reloads page 0 with the stored position and filter,
     * without asking for a new location.
     */
    private void onStatusTabChanged(Object tabData) throws Exception {
        showLoadingView();
        refreshLeads();
    }

    /**
     * Repeating the current status does nothing. A new status triggers a fresh location request,
     * and the callback then reloads.
     */
    private void onStatusSelected(LeadStatus status) throws Exception {
        if (statusFilter != status) {
            statusFilter = status;
            showLoadingView();
            requestLocation();
        }
    }

    /**
     * The loading view is shown only when the screen has neither rows nor the empty view. Clearing
     * leadSubs also cancels a load-more in flight, so its page can't be appended to the replaced
     * list.
     */
    private void refreshLeads() {
        if (!emptyView.isShowing() && leadListAdapter.isEmpty()) {
            showLoadingView();
        }
        pageIndex = 0;

        leadSubs.clear();
        leadSubs.add(leadGeoRepo.listLeads(currentLatLng, statusFilter, pageIndex, PAGE_SIZE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(this::onRefreshFinished)
                .subscribe(this::onLeadsRefreshed, new SimpleNetErrorConsumer()));
    }


    /**
     * Requests the page at pageIndex after showing the footer spinner. Clearing leadSubs here
     * cancels a refresh still running.
     */
    private void loadMoreLeads() {
        mLvLeads.setShowFooter();
        mLvLeads.findViewById(R.id.pulldown_footer_loading).setVisibility(View.VISIBLE);

        leadSubs.clear();
        leadSubs.add(leadGeoRepo.listLeads(currentLatLng, statusFilter, pageIndex, PAGE_SIZE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(this::onLoadMoreFinished)
                .subscribe(this::onLeadsAppended, new SimpleNetErrorConsumer()));
    }

    /**
     * Works only once parentFragment is set, which is cast to DoorKnockTabFragment. The earlier
     * subscription is disposed first so repeated enter callbacks don't stack handlers.
     */
    private void subscribeStatusEvents() {
        if (parentFragment != null) {
            unsubscribeStatusEvents();
            pendingLocationSub = ((DoorKnockTabFragment) parentFragment).listStatusChanges()
                    .subscribe(this::onStatusSelected);
        }
    }

    private void unsubscribeStatusEvents() {
        if (pendingLocationSub != null) {
            pendingLocationSub.dispose();
        }
    }

    /**
     * Opens the status-change subscription when the enter sequence starts.
     */
    @Override
    public void onEnterStarted() {
        super.onEnterStarted();
        subscribeStatusEvents();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        leadListAdapter = new LeadListAdapter(getHostActivity());
        mLvLeads.setRefreshable(true);
        mLvLeads.setAdapter(leadListAdapter);
        mLvLeads.setHasMoreContent(true, 1);
        mLvLeads.setOnScrollListener(new ListViewScrollListener(leadListAdapter));
        mLvLeads.setOnPullDownListener(this);
        mLvLeads.setNewsFeedHideFooter();

        // The empty view wraps the root view and the list. requestLocation comes last because its
        // callbacks use the adapter, repository and provider created above.
        emptyView = new ListEmptyView((ViewGroup) view, mLvLeads);
        leadGeoRepo = new LeadGeoRepoImpl();
        locationProvider = new LocationProvider(getHostActivity());

        requestLocation();
    }

    /**
     * Pull-down fetches a fresh location before reloading, so the list follows the user's current
     * position.
     */
    @Override
    public void onRefresh() {
        requestLocation();
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_doorknock_lead_list, container, false);
        showLoading((ViewGroup) root);
        return root;
    }

    /**
     * Disposes every subscription this fragment opened, so no callback touches the destroyed
     * views.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unsubscribeStatusEvents();
        locationSubs.clear();
        leadSubs.clear();
        if (statusSub != null) {
            statusSub.dispose();
        }
    }

    /**
     * Re-opens the status-change subscription and subscribes to the parent's update stream;
     * parentFragment must be a DoorKnockTabFragment here.
     */
    @Override
    public void onEnterAnimation(Animation t) {
        super.onEnterAnimation(t);
        subscribeStatusEvents();
        statusSub = ((DoorKnockTabFragment) parentFragment).updateChanges()
                .subscribe(this::onStatusTabChanged);
    }

    /**
     * Disposes the status-change subscription opened by the earlier enter callbacks, so statuses
     * selected later are not handled by this list.
     */
    @Override
    public void onEnterVisible() {
        super.onEnterVisible();
        unsubscribeStatusEvents();
    }

    @Override
    public void onLoadMore() {
        loadMoreLeads();
    }
}

/*
 * Shows door-knock leads as clustered markers on a Google map and reloads the leads inside the
 * visible region on every camera change, using the status filter sent by the parent
 * DoorKnockTabFragment. onViewCreated starts the MapView and requests the map asynchronously.
 * onMapReady then builds the cluster manager and renderer, wires the camera, marker and map-click
 * listeners, and moves to the device location or a default point. Tapping empty map pans there,
 * reverse-geocodes the point and offers a popup to add a door-knock at that address; tapping a
 * marker or cluster opens the lead info popup or zooms in. MapView lifecycle calls are forwarded
 * from the base fragment's enter callbacks.
 */
package com.meltavex.estate.android.doorknock;

import android.annotation.SuppressLint;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.doorknock.bean.AddressResults;
import com.meltavex.estate.android.doorknock.bean.PartialLeadBean;
import com.meltavex.estate.android.doorknock.model.LeadGeoInfo;
import com.meltavex.estate.android.doorknock.model.LeadStatus;
import com.meltavex.estate.android.doorknock.repo.LeadGeoRepo;
import com.meltavex.estate.android.doorknock.repo.LeadGeoRepoImpl;
import com.meltavex.estate.android.network.SimpleNetErrorConsumer;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.utils.LocationCallback;
import com.meltavex.estate.android.utils.LocationProvider;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.http.GsonResponse;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LeadMapFragment extends BaseFragment implements OnMapReadyCallback,
        GoogleMap.OnCameraChangeListener,
        ClusterManager.OnClusterClickListener<LeadGeoInfo>,
        ClusterManager.OnClusterItemClickListener<LeadGeoInfo> {
    @BindView(R.id.mapview)
    MapView mMapView;
    @BindView(R.id.btn_map_type)
    View mBtnMapType;
    @BindView(R.id.btn_location)
    View mBtnLocation;
    @BindView(R.id.btn_tips)
    View mBtnTips;

    @BindView(R.id.coordinator)
    CoordinatorLayout mCoordinatorLayout;
    @BindView(R.id.layout_quick_tap_tips)
    LinearLayout mTipsLayout;
    @BindView(R.id.ic_close_btn)
    FrameLayout mCloseBtn;

    /**
     * Null until onMapReady; methods that use it directly assume the map is ready.
     */
    private GoogleMap googleMap;
    private ClusterManager<LeadGeoInfo> clusterManager;
    private LeadGeoRepo leadGeoRepo;
    /**
     * Created in onMapReady; it marks leads as selected or not and renders the clusters.
     */
    private LeadGeoRender leadGeoRender;
    private LeadInfoPopRender leadInfoPopRender;
    private Disposable statusSub;
    private Disposable tabDataSub;
    private LocationProvider locationProvider;
    private CompositeDisposable viewSubs = new CompositeDisposable();
    private CompositeDisposable locationSubs = new CompositeDisposable();
    private LeadStatus statusFilter = LeadStatus.ALL;
    /**
     * Read from preferences in onEnterCreated and applied to the tips layout in onViewCreated.
     */
    private boolean showTips = true;
    /**
     * Last reverse-geocoded address; this bean is passed on when the user chooses to add a
     * door-knock.
     */
    private PartialLeadBean selectedAddress;
    /**
     * True while the camera pans to a tapped point, so further taps are ignored until the pan
     * finishes or is cancelled.
     */
    private boolean mapClickBusy = false;

    /**
     * Normal switches to hybrid; any other type, hybrid included, switches back to normal. Before
     * the map is ready it does nothing.
     */
    private void toggleMapType() {
        GoogleMap map = googleMap;
        if (map != null) {
            if (map.getMapType() == GoogleMap.MAP_TYPE_NORMAL) {
                googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            } else {
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            }
        }
    }

    /**
     * Marks the lead as selected and zooms to the map's maximum level at its position.
     */
    private void focusLead(LeadGeoInfo geoInfo) {
        leadGeoRender.selectInfo(geoInfo, true);
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                geoInfo.getPosition(), googleMap.getMaxZoomLevel()
        ));
    }

    /**
     * On success it blanks the address fields of the previous bean, parses a new bean and stores
     * the tapped coordinates on it. The add popup opens only when a street name was found. The add
     * handler reads selectedAddress when tapped, so it passes whatever address is current at that
     * moment.
     */
    private void reverseGeocodeAndShowPopup(LatLng latLng) {
        ServiceProvider.analyzePartialLeadGeo(latLng.latitude, latLng.longitude,
                new GsonResponse<AddressResults>(AddressResults.class, true) {
            @Override
            public void onSuccess(INetRequest iNetRequest, AddressResults addressResults) {
                if (selectedAddress != null) {
                    selectedAddress.setHouseNumber("");
                    selectedAddress.setStreetName("");
                    selectedAddress.setCity("");
                    selectedAddress.setState("");
                    selectedAddress.setZipCode("");
                }
                selectedAddress = AddressResultsParser.toPartialLead(addressResults);
                selectedAddress.setLat(latLng.latitude);
                selectedAddress.setLng(latLng.longitude);
                if (selectedAddress != null && !TextUtils.isEmpty(selectedAddress.getStreetName())){
                    LeadMapPopWindowUtil popupUtil = new LeadMapPopWindowUtil(getHostActivity());
                    if (!popupUtil.isShowing()) {
                        popupUtil.showAtAnchor(mMapView, selectedAddress);
                        popupUtil.setOnAddDoorKnockClickListener(new LeadMapPopWindowUtil.OnAddDoorKnockClickListener() {
                            @Override
                            public void onClick() {
                                popupUtil.dismiss();
                                DoorKnockDetailFragment.startAddWithBean(getHostActivity(), selectedAddress);
                            }
                        });
                    }
                }
            }
        });
    }

    private void deselectLead(LeadGeoInfo geoInfo) {
        leadGeoRender.selectInfo(geoInfo, false);
    }

    /**
     * Reloads the visible region with the new filter and closes the info popup, whose leads may no
     * longer match.
     */
    private void onStatusChanged(LeadStatus status) throws Exception {
        statusFilter = status;
        loadLeadsInView();
        leadInfoPopRender.dismiss();
    }

    /**
     * A LeadGeoInfo payload focuses that lead; any other value reloads the leads in view.
     */
    private void onLeadsUpdated(Object geoInfo) throws Exception {
        if (geoInfo instanceof LeadGeoInfo) {
            focusLead((LeadGeoInfo) geoInfo);
        } else {
            loadLeadsInView();
        }
    }

    private void onMapTypeClicked(View view) {
        toggleMapType();
    }

    /**
     * Clears earlier location subscriptions and moves the camera on each location received.
     * Failures fall to LocationCallback's own handling, since none is overridden here.
     */
    private void onLocationClicked(View view) {
        locationSubs.clear();
        locationSubs.add(locationProvider.getLocation()
                .subscribe(new LocationCallback(getHostActivity()) {
                    @Override
                    protected void onLocationReceived(@NonNull Location location) {
                        moveCameraToLocation(location);
                    }
                }));
    }

    private void onTipsClicked(View view) {
        showTipsPopup();
    }

    /**
     * Replaces every item. cluster() must follow so the renderer redraws with the new set.
     */
    private void showClusters(List<LeadGeoInfo> infos) throws Exception {
        clusterManager.clearItems();
        clusterManager.addItems(infos);
        clusterManager.cluster();
    }

    /**
     * Turns on the my-location layer and animates to a fixed zoom of 17.
     */
    @SuppressLint("MissingPermission")
    private void moveCameraToLocation(@NonNull Location location) {
        googleMap.setMyLocationEnabled(true);
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                new LatLng(location.getLatitude(), location.getLongitude()), 17
        ));
    }

    /**
     * Sends the centre of the visible bounds plus the far-left and near-right corners. Because it
     * runs on every camera change, clearing viewSubs drops the previous request, so only the
     * latest region's result reaches the clusters.
     */
    private void loadLeadsInView() {
        LatLngBounds bound = googleMap.getProjection().getVisibleRegion().latLngBounds;
        VisibleRegion visibleRegion = googleMap.getProjection().getVisibleRegion();
        viewSubs.clear();
        viewSubs.add(leadGeoRepo.listLeadsInBounds(
                bound.getCenter(), visibleRegion.farLeft, visibleRegion.nearRight, statusFilter
        ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showClusters, new SimpleNetErrorConsumer()));
    }

    /**
     * Builds a new popup on each tap. It is focusable and outside-touchable with a background, so
     * a touch outside closes it. Offsets place it 180 dp left of and 34 dp above the button's
     * lower-left corner.
     */
    private void showTipsPopup() {
        View view = LayoutInflater.from(getHostActivity()).
                inflate(R.layout.pop_tips_lead_status, null);

        PopupWindow popupWindow = new PopupWindow(getHostActivity());
        popupWindow.setContentView(view);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        popupWindow.setBackgroundDrawable(getHostResources().getDrawable(R.drawable.pop_tips));

        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(mBtnTips, -Methods.dpToPx(getHostActivity(), 180), -Methods.dpToPx(getHostActivity(), 34));
    }

    /**
     * Forwards the start of the enter sequence to MapView.onResume.
     */
    @Override
    public void onEnterStarted() {
        super.onEnterStarted();
        mMapView.onResume();
    }

    @Override
    protected void onSaveExtraState(Bundle outState) {
        super.onSaveExtraState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onEnterActivityCreated() {
        super.onEnterActivityCreated();
        mMapView.onStart();
    }

    @Override
    public void onEnterResumed() {
        super.onEnterResumed();
        mMapView.onStop();
    }

    /**
     * MapView.onCreate gets the saved state before getMapAsync. onMapReady arrives later, so
     * googleMap, clusterManager and leadGeoRender are null until then. The popup renderer built
     * here is handed to LeadGeoRender in onMapReady.
     */
    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        mMapView.onCreate(savedInstanceState);
        mMapView.getMapAsync(this);
        mMapView.setClickable(true);
        leadGeoRepo = new LeadGeoRepoImpl();
        locationProvider = new LocationProvider(getHostActivity());

        mBtnMapType.setOnClickListener(v -> onMapTypeClicked(v));
        mBtnLocation.setOnClickListener(v -> onLocationClicked(v));
        mBtnTips.setOnClickListener(v -> onTipsClicked(v));

        leadInfoPopRender = new LeadInfoPopRender(getHostActivity(), mCoordinatorLayout);
        if (showTips) {
            mTipsLayout.setVisibility(View.VISIBLE);
        } else {
            mTipsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Cluster tap. When the camera is at the maximum zoom, the cluster's leads are listed in the info popup instead
     * of moving the camera. Otherwise the camera is moved to the bounds of every item in the
     * cluster. Returning true consumes the tap.
     */
    @Override
    public boolean onClusterClick(Cluster<LeadGeoInfo> cluster) {
        if (googleMap.getMaxZoomLevel() == googleMap.getCameraPosition().zoom) {
            GaProvider.trackEventWithLabel("Door Knock", "Choose Door Knock", "Click multiple");
            leadInfoPopRender.showInfos(new ArrayList<>(cluster.getItems()), null);
            return true;
        }
        // When zoomed out, builds bounds covering every item and animates to them with 100 px
        // padding. A failure from animateCamera is printed and the tap is still consumed.
        LatLngBounds.Builder bounds = LatLngBounds.builder();
        for (ClusterItem item : cluster.getItems()) {
            bounds.include(item.getPosition());
        }
        LatLngBounds bound = bounds.build();
        try {
            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bound, 100));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Reads the tips preference, defaulting to shown.
     */
    @Override
    public void onEnterCreated(Bundle savedInstanceState) {
        super.onEnterCreated(savedInstanceState);
        showTips = ModuleProvider.getInstance().getPreferenceHelper().getBoolean("isFastAddTipsShow", true);
    }

    /**
     * Stores false so the tips stay hidden the next time this fragment is created.
     */
    @OnClick(R.id.ic_close_btn)
    public void onCloseBtnClicked() {
        ModuleProvider.getInstance().getPreferenceHelper().putBoolean("isFastAddTipsShow", false);
        mTipsLayout.setVisibility(View.GONE);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_doorknock_map, container, false);
    }

    /**
     * Every camera change reloads the leads in view; loadLeadsInView cancels the previous request.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        loadLeadsInView();
    }

    /**
     * Clears markers, destroys the MapView and disposes every subscription opened here and in
     * onEnterAnimation.
     */
    @Override
    public void onEnterDestroyed() {
        super.onEnterDestroyed();
        if (googleMap != null) {
            googleMap.clear();
        }
        mMapView.onDestroy();
        viewSubs.clear();
        locationSubs.clear();
        statusSub.dispose();
        tabDataSub.dispose();
    }

    /**
     * Registers the cluster manager as both the camera-idle and marker-click listener, so it
     * re-clusters when the camera stops and routes marker taps to onClusterClick or
     * onClusterItemClick. The map toolbar and indoor maps are turned off.
     */
    @Override
    public void onMapReady(final GoogleMap googleMap) {
        this.googleMap = googleMap;
        googleMap.getUiSettings().setMapToolbarEnabled(false);

        clusterManager = new ClusterManager<>(getHostActivity(), googleMap);

        leadGeoRender = new LeadGeoRender(getHostActivity(), googleMap, clusterManager, leadInfoPopRender);
        leadGeoRender.setMinClusterSize(1);
        clusterManager.setRenderer(leadGeoRender);
        clusterManager.setOnClusterClickListener(this);
        clusterManager.setOnClusterItemClickListener(this);

        googleMap.setIndoorEnabled(false);
        googleMap.setOnCameraChangeListener(this);
        googleMap.setOnCameraIdleListener(clusterManager);
        googleMap.setOnMarkerClickListener(clusterManager);
        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(final LatLng latLng) {
                // A tap during a running pan is dropped. Finishing the pan clears the flag and
                // starts reverse geocoding; cancelling it only clears the flag.
                if (mapClickBusy){
                    return;
                }
                mapClickBusy = true;
                mMapView.setClickable(false);
                googleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng), new GoogleMap.CancelableCallback() {
                    @Override
                    public void onFinish() {
                        mapClickBusy = false;
                        reverseGeocodeAndShowPopup(latLng);
                    }

                    @Override
                    public void onCancel() {
                        mapClickBusy = false;
                    }
                });

            }
        });

        // Initial camera placement: the device location at zoom 17, or the default location at
        // zoom 13 when locating fails. onLocationClicked later clears this subscription.
        locationSubs.add(locationProvider.getLocation()
                .subscribe(new LocationCallback(getHostActivity()) {
                    @Override
                    protected void onLocationFailed(@NonNull LocationProvider.LocationFailReason reason) {
                        super.onLocationFailed(reason);
                        LeadMapFragment.this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                                Constant.defaultLocation,
                                13));
                    }

                    @SuppressLint("MissingPermission")
                    @Override
                    protected void onLocationReceived(@NonNull Location location) {
                        moveCameraToLocation(location);
                    }
                }));
    }

    /**
     * Subscribes to the parent's map-status and update streams; both are disposed in
     * onEnterDestroyed. parentFragment must be a DoorKnockTabFragment.
     */
    @Override
    public void onEnterAnimation(Animation t) {
        super.onEnterAnimation(t);
        statusSub = ((DoorKnockTabFragment) parentFragment).mapStatusChanges()
                .subscribe(this::onStatusChanged);
        tabDataSub = ((DoorKnockTabFragment) parentFragment).updateChanges()
                .subscribe(this::onLeadsUpdated);
    }

    @Override
    public void onEnterVisible() {
        super.onEnterVisible();
        mMapView.onPause();
    }

    /**
     * Marks the lead as selected and shows it alone in the info popup; dismissing the popup
     * deselects it. Returning true consumes the marker tap.
     */
    @Override
    public boolean onClusterItemClick(LeadGeoInfo leadGeoInfo) {
        GaProvider.trackEventWithLabel("Door Knock", "Choose Door Knock", "Click single");
        leadGeoRender.selectInfo(leadGeoInfo, true);
        leadInfoPopRender.showInfos(Collections.singletonList(leadGeoInfo), () -> deselectLead(leadGeoInfo));
        return true;
    }
}

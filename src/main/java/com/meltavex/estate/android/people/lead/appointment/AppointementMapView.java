/*
 * Shows a small, static map with a marker at one appointment location and a tip image in the
 * bottom-right corner. Tapping the map or the tip opens an external map at that spot through
 * Methods.openMap. The host must call onCreate first: it checks Google Play services and either
 * builds the map or hides the whole view. The other lifecycle calls only reach the MapView when
 * services were available. The marker is drawn by updateMarker, which setShowLocation and the
 * async map callback both call, so it appears once both the map and the location are ready.
 */
package com.meltavex.estate.android.people.lead.appointment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.service.VarComponent;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.widget.img.recycling.view.AutoAttachRecyclingImageView;

public class AppointementMapView extends FrameLayout {
    /**
     * Stays null until initMap runs, so each lifecycle forwarder checks it before use.
     */
    private MapView mapView;
    private GoogleMap googleMap;

    /**
     * Set by the map-ready callback; updateMarker also needs locationSet, which setShowLocation
     * sets.
     */
    private boolean mapReady;
    private boolean servicesAvailable;

    private double latitude;
    private double longitude;
    private String locationTitle;
    private boolean locationSet;

    public AppointementMapView(Context context) {
        super(context);
    }
    /**
     * The map is added before the tip, and a FrameLayout draws later children on top, so the tip
     * image sits over the map.
     */
    private void setupViews(){
        createMapView();
        addTipView();
    }

    private void createMapView() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        GoogleMapOptions options = new GoogleMapOptions();
        // Lite mode renders a static image, and every gesture and control is turned off, so a tap
        // reaches the map click listener instead of moving the map.
        options.liteMode(true);
        options.zoomGesturesEnabled(false);
        options.mapToolbarEnabled(false);
        options.mapType(GoogleMap.MAP_TYPE_NORMAL);
        options.zoomControlsEnabled(false);
        options.compassEnabled(false);
        options.scrollGesturesEnabled(false);
        options.tiltGesturesEnabled(false);
        options.rotateGesturesEnabled(false);
        mapView = new MapView(EstateApplication.getContext(), options);
        addView(mapView, layoutParams);
    }

    /**
     * After the map arrives, updateMarker runs so that a location set before the map loaded is
     * still drawn.
     */
    private void getMapAsync() {
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                googleMap = map;
                mapReady = true;

                updateMarker();

                googleMap.setOnMapClickListener(onMapClickListener);
            }
        });
    }

    /**
     * The tapped coordinates are ignored; every tap opens the stored appointment location.
     */
    private GoogleMap.OnMapClickListener onMapClickListener = new GoogleMap.OnMapClickListener(){
        @Override
        public void onMapClick(LatLng latLng) {
            openMapApp();
        }
    };
    private void addTipView(){
        AutoAttachRecyclingImageView imageView = new AutoAttachRecyclingImageView(EstateApplication.getContext());
        LayoutParams layoutParams = new LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        imageView.setImageResource(R.drawable.appointment_map_tip);
        // getDimension returns pixels as a float, and the cast truncates it to int for the margin.
        layoutParams.bottomMargin = (int)EstateApplication.getContext().getResources().getDimension(R.dimen.space_8dp);
        layoutParams.rightMargin= (int)EstateApplication.getContext().getResources().getDimension(R.dimen.space_8dp);
        layoutParams.gravity = Gravity.RIGHT|Gravity.BOTTOM;
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openMapApp();
            }
        });
        addView(imageView,layoutParams);
    }
    /**
     * Returns true only for ConnectionResult.SUCCESS. For any other status it shows Play services'
     * error dialog on the app activity when one is returned, using request code 0.
     */
    private boolean checkPlayServices() {
        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(EstateApplication.getContext());
        if(status != ConnectionResult.SUCCESS) {
            Dialog errorDialog = GoogleApiAvailability.getInstance().getErrorDialog(VarComponent.getAppActivity(), status, 0);
            if(errorDialog != null)
                errorDialog.show();
            return false;
        } else
            return true;
    }

        /**
         * Views must exist before mapView.onCreate because mapView is null until createMapView
         * runs, and the MapView's onCreate comes before getMapAsync.
         */
        private void initMap(Bundle sis) {
            setupViews();
            mapView.onCreate(sis);
            getMapAsync();
        }

    private void hideView() {
        setVisibility(View.GONE);
    }

    /**
     * Adds a titled marker and centres the camera on it at zoom level 16. It does nothing until
     * the map is ready and a location has been given.
     */
    private void updateMarker() {
        if(mapReady && locationSet && googleMap != null) {

            LatLng latLng = new LatLng(latitude, longitude);

            CameraPosition cameraPosition = CameraPosition.builder().target(latLng).zoom(16).build();

            MarkerOptions options = new MarkerOptions();
            options.title(locationTitle);
            options.position(latLng);
            googleMap.addMarker(options);

            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    /**
     * Does nothing before setShowLocation, because latitude and longitude still hold their default
     * 0.0.
     */
    private void openMapApp() {
        if(locationSet)
            Methods.openMap(VarComponent.getAppActivity(), latitude, longitude);
    }
    /**
     * Must be called before the other lifecycle methods. When Play services are missing, the view
     * is set to GONE and mapView stays null, so every later forwarder does nothing.
     */
    public void onCreate(Bundle sis) {
        servicesAvailable = checkPlayServices();
        if(servicesAvailable) {
            initMap(sis);
        } else {
            hideView();
        }
    }
    public void onResume() {
        if(mapView!=null&&servicesAvailable){
            mapView.onResume();
        }
    }

    public void onPause() {
        if(mapView!=null&&servicesAvailable){
            mapView.onPause();
        }
    }

    public void onDestroy() {
        if(mapView!=null&&servicesAvailable) {
            mapView.onDestroy();
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        if(mapView!=null&&servicesAvailable) {
            mapView.onSaveInstanceState(outState);
        }
    }

    /**
     * When the map is already ready, the marker is drawn now; otherwise onMapReady draws it later.
     * Each call while the map is ready adds one more marker.
     */
    public void setShowLocation(double latitude, double longitude, String title) {
        this.latitude = latitude;
        this.longitude = longitude;

        this.locationTitle = title;
        this.locationSet = true;

        updateMarker();
    }


    /**
     * None of the constructors build the map; that happens only in onCreate.
     */
    public AppointementMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppointementMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}

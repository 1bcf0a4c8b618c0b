/*
 * Lets the user pick a point on a Google map and return it as an activity result. onCreate
 * requests the map and centres a fixed pin over its container. Once the map is ready, it is
 * configured and a GoogleApiClient for location services is connected. Its onConnected callback
 * moves the camera to the last known device location, or hands the lookup to a Handler that
 * retries. The send button returns the camera centre, packed in a LocationTransferModel; onStop
 * cancels a pending retry and disconnects, and onStart reconnects only when a retry was cancelled
 * that way.
 */
package com.meltavex.estate.android.chat.location;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.dialerlisten.PermissionUtil;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.ui.newui.ITitleBar;
import com.meltavex.estate.android.ui.newui.TitleBar;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;

import java.util.concurrent.atomic.AtomicInteger;

public class GoogleMapSelectActivity extends BaseActivity implements OnMapReadyCallback {
    private GoogleMap googleMap;
    private MapFragment mapFragment;
    private TitleBar titleBar;
    private GoogleApiClient apiClient;
    private ImageView markerView;
    private FrameLayout mapContainer;
    /**
     * Counts handler lookups. The handler stops rescheduling once the count reaches 2 and then
     * resets it to 0.
     */
    private AtomicInteger retryCount=new AtomicInteger(0);
    // Set when a stop cut the retry loop short, so the next start runs the lookup again.
    private boolean lookupStopped;
    /**
     * Runs only after connectApiClient, which is first reached from onMapReady, so googleMap is
     * already set when moveCameraTo uses it here and in the handler.
     */
    private GoogleApiClient.ConnectionCallbacks connectionCallbacks=new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(Bundle bundle) {
            //google api客户端连接成功
            //moveCamera to last known location
            Location location=getLastKnownLocation();
            // getLastKnownLocation gives null both when permission is missing and when there is no
            // fix; in either case the handler takes over with message 1.
            if (location!=null) {
                moveCameraTo(location);
                retryCount.set(0);
            }else{
                locationHandler.sendEmptyMessage(1);
            }
        }

        @Override
        public void onConnectionSuspended(int i) {

        }
    };
    private GoogleApiClient.OnConnectionFailedListener connectionFailedListener=new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            //连接失败
        }
    };

    private GoogleMap.OnCameraChangeListener cameraChangeListener=new GoogleMap.OnCameraChangeListener() {
        @Override
        public void onCameraChange(CameraPosition position) {

        }
    };
    private ITitleBar titleBarListener=new ITitleBar() {
        @Override
        public void attachTitleBar(ViewGroup viewGroup) {

        }

        @Override
        public void detachTitleBar(ViewGroup viewGroup) {

        }

        @Override
        public View createLeftTitleView(Context context, ViewGroup viewGroup) {
            // Finishing without setResult leaves the caller with the default cancelled result.
            ImageView imageView= TitleBarUtils.createBackButton(context);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            return imageView;
        }

        @Override
        public View createRightTitleView(Context context, ViewGroup viewGroup) {
            return null;
        }

        @Override
        public View createTitleView(Context context, ViewGroup viewGroup) {
            TextView textView=TitleBarUtils.createLeftTextButton(context,
                    getResources().getString(R.string.location_send_btn_text));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   //发送位置
                    if (googleMap!=null){
                        LatLng latLng=googleMap.getCameraPosition().target;
                        LocationTransferModel model=new LocationTransferModel(latLng.latitude,latLng.longitude,
                                getResources().getString(R.string.this_is_the_address));
                        Intent data=new Intent();
                        // The caller must read the parcelled LocationTransferModel from the result
                        // Intent under this key.
                        data.putExtra("location_varible",model);
                        setResult(RESULT_OK,data);
                    }
                    finish();
                }
            });
            return textView;
        }
    };
    /**
     * Trace when onConnected finds no fix. The first message queries with count 0, finds nothing,
     * schedules another message in 2 s and raises the count to 1. The second message does the same
     * and raises it to 2. The third sees 2, resets the count to 0 and schedules nothing. If a fix
     * turns up on the way, the camera moves, and the count is set to 0 and then incremented,
     * ending at 1.
     */
    private Handler locationHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (retryCount.get()<2) {
                //先检查权限
                if (!hasLocationPermission()) {
                    // Missing permission ends the retry chain: nothing is rescheduled and the
                    // count is left as it is.
                    return;
                }
                Location location=LocationServices.FusedLocationApi.getLastLocation(apiClient);
                if (location==null){
                    locationHandler.sendEmptyMessageDelayed(1, 2*1000);
                } else {
                    moveCameraTo(location);
                    retryCount.set(0);
                }
                retryCount.incrementAndGet();
            }else{
                retryCount.set(0);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.google_map_layout);
        mapFragment=(MapFragment) getFragmentManager().findFragmentById(R.id.map);
        titleBar=(TitleBar)findViewById(R.id.titlebar);
        titleBar.setTitleBarListener(titleBarListener);
        markerView=(ImageView)findViewById(R.id.marker);
        mapContainer=(FrameLayout)findViewById(R.id.mapViewFramlayout);
        setupMap();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reconnecting after a stop that cut the lookup short lets onConnected start it again.
        if (apiClient!=null && lookupStopped){
            lookupStopped=false;
            connectApiClient();
        }
    }

    @Override
    protected void onStop() {
        // Records whether a retry was still queued before it is removed, so that onStart knows the
        // lookup was cut short. A lookup that already finished or gave up leaves this false, and
        // no reconnect happens.
        lookupStopped=locationHandler.hasMessages(1);
        locationHandler.removeMessages(1);
        retryCount.set(0);
        if (apiClient!=null){
            // Because the client is disconnected here, onStart has to call connect again to get a
            // fresh onConnected.
            apiClient.disconnect();
        }
        super.onStop();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap=googleMap;
        configureMap();
        // Connecting only after the map is ready means googleMap is non-null whenever onConnected
        // or the handler moves the camera.
        connectApiClient();
    }

    @Override
    public String getGaPageName() {
        return "Chat_detail_addappt_location";
    }

    private void centerMarker(){
        //adjust markView margins
        ViewGroup.MarginLayoutParams layoutParams=(ViewGroup.MarginLayoutParams)markerView.getLayoutParams();
        // Puts the pin's bottom edge at the container's vertical centre and centres the pin
        // horizontally. For an 800×480 container and a 60×40 pin, top is 400−60=340 and left is
        // (480−40)/2=220.
        layoutParams.topMargin=mapContainer.getHeight()/2-markerView.getHeight();
        layoutParams.leftMargin=(mapContainer.getWidth()-markerView.getWidth())/2;
        markerView.setLayoutParams(layoutParams);
        markerView.setVisibility(View.VISIBLE);
    }

    private boolean hasLocationPermission(){
        // Both fine and coarse location must be granted; holding only one of them counts as no
        // permission.
        if (PermissionUtil.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                && PermissionUtil.hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return true;
        }
        return false;
    }

    private void buildApiClient(){
        // Built once and reused, so a reconnect from onStart keeps the same callbacks.
        if (apiClient==null) {
            apiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(connectionCallbacks)
                    .addOnConnectionFailedListener(connectionFailedListener)
                    .addApi(LocationServices.API)
                    .build();
        }
    }

    private void setupMap(){
        mapFragment.getMapAsync(this);
        //定位一下
        markerView.post(new Runnable() {
            @Override
            public void run() {
                centerMarker();
            }
        });

    }

    private Location getLastKnownLocation(){
        //检查是否有可用的原始位置
        if (!hasLocationPermission()){
            return null;
        }
        return LocationServices.FusedLocationApi.getLastLocation(apiClient);
    }

    private void connectApiClient(){
        buildApiClient();
        // A client that is already connected is left alone, so a repeated call starts no second
        // connection attempt.
        if (!apiClient.isConnected())
            apiClient.connect();
    }

    /**
     * 配置google map
     */
    private void configureMap(){
        //是否展示我在的位置的灯塔
        googleMap.setIndoorEnabled(false);
        //地图类型
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        //是否有权限
        if (hasLocationPermission()){
            //自动触发我的位置更新并展示视图
            googleMap.setMyLocationEnabled(true);
        }else{
            // The my-location layer is turned on only when permission is held, because the map
            // refuses it without location permission.
            googleMap.setMyLocationEnabled(false);
        }
        googleMap.setOnCameraChangeListener(cameraChangeListener);

        UiSettings settings=googleMap.getUiSettings();
        settings.setAllGesturesEnabled(true);
        //是否显示放大缩小按钮
        settings.setZoomControlsEnabled(false);
        //是否允许视角拖拽
        settings.setTiltGesturesEnabled(true);
        //是否显示指南针
        settings.setCompassEnabled(false);
        settings.setMapToolbarEnabled(false);
        settings.setMyLocationButtonEnabled(false);
    }

    private void moveCameraTo(Location location){
        if (location==null){
            return;
        }
        // Zoom is fixed at 13, and moveCamera jumps to the point without animation.
        CameraPosition cameraPosition=CameraPosition.builder().target(new LatLng(location.getLatitude(), location.getLongitude())).zoom(13).build();
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }
}

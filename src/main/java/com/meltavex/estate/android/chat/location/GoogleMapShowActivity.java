/*
 * Shows a location passed in by another screen on a Google map. onCreate requests the map
 * asynchronously, then reads a LocationTransferModel from the launching Intent. When onMapReady
 * fires, it configures the map and, if a model was found, moves the camera to its coordinates. The
 * only title bar control is a back button that finishes the activity.
 */
package com.meltavex.estate.android.chat.location;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.ui.newui.ITitleBar;
import com.meltavex.estate.android.ui.newui.TitleBar;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;

public class GoogleMapShowActivity extends BaseActivity implements OnMapReadyCallback {
    private GoogleMap googleMap;
    private MapFragment mapFragment;
    private TitleBar titleBar;
    /**
     * Null when the Intent carries no extra under show_location_varible; onMapReady then leaves
     * the camera where the map starts.
     */
    private LocationTransferModel transferModel;
    private ITitleBar titleBarListener=new ITitleBar() {
        @Override
        public void attachTitleBar(ViewGroup viewGroup) {

        }

        @Override
        public void detachTitleBar(ViewGroup viewGroup) {

        }

        @Override
        public View createLeftTitleView(Context context, ViewGroup viewGroup) {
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
            return null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.google_map_show_layout);
        mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        titleBar=(TitleBar)findViewById(R.id.titlebar);
        titleBar.setTitleBarListener(titleBarListener);
        setupMap();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap=googleMap;
        configureMap();
        if (transferModel!=null)
        moveCameraTo(transferModel.latitude, transferModel.longitude);
    }

    private void setupMap(){
        // The extra is read in the same call, right after the map is requested, and onMapReady
        // tolerates it being null.
        mapFragment.getMapAsync(this);
        //获取地理位置信息
        readLocationExtra();
    }

    private void readLocationExtra(){
        Intent data=getIntent();
        // The launching Intent must use this key, which is not the key GoogleMapSelectActivity
        // puts its result under.
        LocationTransferModel model=data.getParcelableExtra("show_location_varible");
        this.transferModel=model;
    }

    /**
     * Same map and UI settings as the selection screen, except that neither the my-location layer
     * nor a camera listener is set here.
     */
    private void configureMap(){

        googleMap.setIndoorEnabled(false);
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);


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

    private void moveCameraTo(double latitude,double longitude){
       // A point of exactly 0,0 is treated as no location and leaves the camera unmoved. Any other
       // pair, such as 1.5, 0, is shown at zoom 13.
       if (latitude==0 && longitude==0)
           return;
        CameraPosition cameraPosition=CameraPosition.builder().target(new LatLng(latitude, longitude)).zoom(13).build();
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }
}

/*
 * Wraps a one-shot location lookup in an RxJava Observable. Each subscription first checks that
 * both the GPS and network providers are on, then asks for fine-location permission, then emits a
 * LocationResult holding either a Location or a fail reason. The emitter only ever calls onNext
 * and never completes, so a subscriber may get more than one result: a network fix first, then a
 * GPS fix. The emitter is shared by the permission subscription and the location listeners, and
 * disposing it cancels whichever of them is still pending.
 */
package com.meltavex.estate.android.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.setting.CommonCenterDialog;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class LocationProvider {

    /**
     * Kept so onPermissionResult can read last-known fixes and register or remove listeners on the
     * same manager.
     */
    private final LocationManager locationManager;
    private final RxPermissions rxPermissions;
    private final AppCompatActivity activity;

    /**
     * RxPermissions is built from the activity, so it should be created while the activity is
     * being set up, before any permission request.
     */
    public LocationProvider(AppCompatActivity activity) {
        rxPermissions = new RxPermissions(activity);
        this.activity = activity;
        locationManager = (LocationManager) activity
                .getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Returns true only when both providers are enabled; for example, GPS on with network off
     * gives false and locate reports LOCATION_UN_AVAILABLE.
     */
    private boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        // 2. 判斷GPS及網路定位是否有開啟
        boolean gps = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        return (gps && network);
    }

    /**
     * Runs once per subscriber through Observable.create: it checks the providers, then starts the
     * permission request and returns without waiting for the answer.
     */
    private void locate(ObservableEmitter<LocationResult> o) throws Exception {
        // 1. 先確認使用者是否有手動關閉設定中的定位功能
        boolean isLocationEnabled = isLocationEnabled(activity);
        if (!isLocationEnabled) {
            // 2. 無開啟，回傳定位不可用
            o.onNext(new LocationResult(null, LocationFailReason.LOCATION_UN_AVAILABLE));
            return;
        }
        // 3-1. 使用者有開啟，向使用者請求位置存取的權限
        CompositeDisposable permissionDisposables = new CompositeDisposable();
        // Registering the container before subscribing means that disposing the Observable also
        // stops the pending permission request.
        o.setDisposable(permissionDisposables);
        // requestEach emits one Permission per requested permission, so onPermissionResult runs
        // once here with the user's answer for fine location.
        Disposable permissionDisposable = rxPermissions
                .requestEach(Manifest.permission.ACCESS_FINE_LOCATION)
                // 3-2. 取得使用者授權或被拒絕
                .subscribe(permission -> onPermissionResult(o, permission));

        // 3-3. 取消訂閱，不管是主動取消還是自然中斷，在Rx中都是取消訂閱
        permissionDisposables.add(permissionDisposable);
    }

    /**
     * Maps the permission answer to a result: a fail reason when denied, otherwise the GPS
     * last-known fix, or else the network fix and live updates.
     */
    private void onPermissionResult(ObservableEmitter<LocationResult> o, Permission permission) throws Exception {
        // 4-1. 若使用者沒有授權
        if (!permission.granted) {
            // After a denial, shouldShowRequestPermissionRationale is false when the user chose
            // not to be asked again, which is reported as IGNORED_GRANTED rather than UN_GRANTED.
            if (!permission.shouldShowRequestPermissionRationale) {
                // 選擇不再詢問，回傳結果給外部
                o.onNext(new LocationResult(null, LocationFailReason.IGNORED_GRANTED));
            } else {
                // 使用者拒絕授權，下次仍可再詢問
                o.onNext(new LocationResult(null, LocationFailReason.UN_GRANTED));
            }
        } else {
            // 4-2. 使用者有授權，可透過GPS或網路取得最後定位的點
            Location lastPosition = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            // Read up front but used only when there is no GPS fix.
            Location networkPosition = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

            if (lastPosition != null) { // 有取到gps最後定位
                // 回傳結果給外部
                o.onNext(new LocationResult(lastPosition, null));
            } else {
                // 沒有GPS最後定位，改為註冊定位更新
                LocationListener networkListener = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        o.onNext(new LocationResult(location, null));
                        locationManager.removeUpdates(this);
                    }

                    @Override
                    public void onProviderDisabled(String provider) {

                    }

                    @Override
                    public void onProviderEnabled(String provider) {

                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {

                    }
                };

                // Emits the first GPS update and unregisters itself; if GPS is switched off while
                // it waits, it emits LOCATION_UN_AVAILABLE instead and stops.
                LocationListener gpsListener = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        o.onNext(new LocationResult(location, null));
                        locationManager.removeUpdates(this);
                    }

                    @Override
                    public void onProviderDisabled(String provider) {
                        if (provider.equals(LocationManager.GPS_PROVIDER)) {
                            // GPS被關閉，回傳定位不可用並停止更新
                            o.onNext(new LocationResult(null, LocationFailReason.LOCATION_UN_AVAILABLE));
                            locationManager.removeUpdates(this);
                        }
                    }

                    @Override
                    public void onProviderEnabled(String provider) {
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {

                    }
                };

                // A cached network fix is emitted at once, but GPS updates are still requested
                // below, so the subscriber can receive this coarse fix and later a GPS fix.
                if (networkPosition != null) {
                    o.onNext(new LocationResult(networkPosition, null));
                } else {
                    // The 5000 ms and 1 m arguments are the minimum time and distance between
                    // updates; since each listener removes itself after its first fix, they matter
                    // only until that fix.
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000L, 1f, networkListener);
                }
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000L, 1f, gpsListener);
                // In RxJava, setCancellable replaces the permission container and disposes it. The
                // new cancellable removes both listeners on dispose, including one that was never
                // registered when a cached network fix existed.
                o.setCancellable(() -> {
                    locationManager.removeUpdates(networkListener);
                    locationManager.removeUpdates(gpsListener);
                });
            }
        }
    }

    /**
     * 確認定位服務已開啟並取得定位權限後，回傳定位點或失敗原因。
     */
    @SuppressLint("MissingPermission")
    public Observable<LocationResult> getLocation() {
        // Each subscription runs locate again, so every subscriber triggers its own provider check
        // and permission request. The lint suppression relies on onPermissionResult using the
        // location calls only after permission has been granted.
        return Observable.create(LocationProvider.this::locate);
    }

    /**
     * Shows a dialog without a title; its OK button opens the system location settings screen, and
     * no cancel handler is set here.
     */
    public static void showLocationServiceDialog(Context context) {
        CommonCenterDialog centerDialog = new CommonCenterDialog(context);
        centerDialog.setTitleVisible(false);
        centerDialog.setBody(context.getResources().getString(R.string.location_service_disable));
        centerDialog.setOkText(context.getResources().getString(R.string.confirm_btn_yes));
        centerDialog.setCancelText(context.getResources().getString(R.string.confirm_btn_No));
        centerDialog.setOnOkClickListener(() -> {
            // 開啟系統定位設定
            context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        });
        centerDialog.show();
    }

    public enum LocationFailReason {
        LOCATION_UN_AVAILABLE, // 定位服務(GPS或網路定位)未開啟
        UN_GRANTED,            // 如, 詢問使用者是否要開啟定位存取權限 時，按了拒絕
        IGNORED_GRANTED,       // 如, 詢問使用者是否要開啟定位存取權限 時，按了拒絕且不再詢問
        LOCATION_FAILED,
    }

    /**
     * Every construction in this class passes either a location with a null reason or a null
     * location with a reason, so callers can branch on getLocation() being null.
     */
    public static class LocationResult {
        private Location location;
        private LocationFailReason failReason;

        LocationResult(Location location, LocationFailReason reason) {
            this.location = location;
            this.failReason = reason;
        }

        public Location getLocation() {
            return location;
        }

        public LocationFailReason getFailReason() {
            return failReason;
        }
    }
}

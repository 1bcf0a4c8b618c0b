/*
 * Adapts a LocationProvider.LocationResult stream item into two hooks. A failure reason, when
 * present, goes to onLocationFailed; otherwise the location goes to onLocationReceived. Subclasses
 * must implement the success hook.
 */
package com.meltavex.estate.android.utils;

import android.content.Context;
import android.location.Location;

import androidx.annotation.NonNull;

import com.meltavex.estate.android.R;

import io.reactivex.functions.Consumer;

public abstract class LocationCallback implements Consumer<LocationProvider.LocationResult> {

    /**
     * Kept only to show the location service dialog.
     */
    private Context context;

    public LocationCallback(Context context) {
        this.context = context;
    }

    @Override
    public void accept(LocationProvider.LocationResult t) {
        if (t.getFailReason() != null) {
            onLocationFailed(t.getFailReason());
        } else {
            onLocationReceived(t.getLocation());
        }
    }

    /**
     * Called when Location received. Abstract method.
     *
     * @param location Location.
     */
    protected abstract void onLocationReceived(@NonNull Location location);

    /**
     * Default failure handling, which subclasses may override. A permission reason shows a
     * settings guide toast, a failed fix shows a toast, unavailable services show a dialog, and
     * any other reason does nothing.
     */
    protected void onLocationFailed(@NonNull LocationProvider.LocationFailReason failReason) {
        switch (failReason) {
            case IGNORED_GRANTED:
                Methods.showToast(R.string.location_permission_guide_in_setting, false);
                break;
            case LOCATION_FAILED:
                Methods.showToast("Failed to get your location", true);
                break;
            case LOCATION_UN_AVAILABLE:
                LocationProvider.showLocationServiceDialog(context);
                break;
            default:
                break;
        }
    }
}

/*
 * Holds one fixed fallback map coordinate as an interface constant.
 */
package com.meltavex.estate.android.doorknock;

import com.google.android.gms.maps.model.LatLng;

public interface Constant {
    LatLng defaultLocation = new LatLng(37.7749295, -122.4194155);
}

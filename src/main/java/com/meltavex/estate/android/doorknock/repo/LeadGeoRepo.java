/*
 * Contract for lead data on the door-knock map: a page of leads around a centre, leads inside a
 * rectangular map bounds, and per-status lead counts, filtered by LeadStatus where a method takes
 * one.
 */
package com.meltavex.estate.android.doorknock.repo;

import com.google.android.gms.maps.model.LatLng;
import com.meltavex.estate.android.doorknock.model.DoorKnockCount;
import com.meltavex.estate.android.doorknock.model.LeadGeoInfo;
import com.meltavex.estate.android.doorknock.model.LeadStatus;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;

public interface LeadGeoRepo {

    Observable<List<LeadGeoInfo>> listLeads(LatLng center, LeadStatus status, int pageNum, int pageSize);

    Observable<DoorKnockCount> getDoorKnockCount();

    Single<List<LeadGeoInfo>> listLeadsInBounds(LatLng center, LatLng southwest,
                                      LatLng northeast, LeadStatus status);
}

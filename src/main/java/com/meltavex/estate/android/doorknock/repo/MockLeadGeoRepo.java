/*
 * Test double for LeadGeoRepo that produces random leads with fixed details after an artificial
 * delay. Positions, count, a 0-or-1 value taken from needVerify, and register time are random;
 * address, price and type values are the same for every lead. When the requested status is ALL
 * each lead gets a random status from NOT_VISITED to NURTURING, otherwise every lead gets the
 * requested one. Delays use Thread.sleep on the subscribing thread.
 */
package com.meltavex.estate.android.doorknock.repo;

import com.google.android.gms.maps.model.LatLng;
import com.meltavex.estate.android.doorknock.model.DoorKnockCount;
import com.meltavex.estate.android.doorknock.model.LeadGeoInfo;
import com.meltavex.estate.android.doorknock.model.LeadStatus;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class MockLeadGeoRepo implements LeadGeoRepo {

    @Override
    public Observable<List<LeadGeoInfo>> listLeads(LatLng center, LeadStatus status,
                                                   int pageNum, int pageSize) {
        // Points fall anywhere within 5 degrees of the centre in each direction, so a centre at
        // (40, -74) gives latitudes from 35 to 45 and longitudes from -79 to -69.
        return Observable.fromCallable(() -> {
            try {
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            double southWestLat = center.latitude - 5;
            double southWestLng = center.longitude - 5;

            List<LeadGeoInfo> leadGeoInfos = new ArrayList<>(pageSize);
            Random rand = new Random();
            int number = pageSize;
            // The first page comes back empty on roughly half of calls; later pages always hold
            // pageSize leads.
            if (pageNum == 0 && !rand.nextBoolean()) {
                number = 0;
            }

            LeadStatus leadStatus = status;
            for (int i = 0; i < number; i++) {
                LatLng item = new LatLng(southWestLat + Math.random() * 10,
                        southWestLng + Math.random() * 10);
                boolean needVerify = rand.nextBoolean();
                int num = needVerify ? 0 : 1;

                if (status == LeadStatus.ALL) {
                    // rand.nextInt(4) + 1 gives 1 to 4, so YOUR_LEAD (5) is never chosen.
                    leadStatus = LeadStatus.getLeadStatusByValue(rand.nextInt(4) + 1);
                }
                // Subtracts a random whole number of days from 0 to 499; a draw of 3 gives 3 ×
                // 86,400,000 = 259,200,000 ms before now.
                long registerTime = new Date().getTime() - (long) rand.nextInt(500) * 24 * 3600000L;
                LeadGeoInfo leadGeoInfo = LeadGeoInfo.create(item, "" + i,
                        "" + i,
                        i,
                        "BakerSt 221b",
                        "BakerSt 221b",
                        i + "lead",
                        1000000L,
                        num,
                        700000L,
                        1000000L,
                        2,
                        1,
                        100,
                        "Single Family Home",
                        leadStatus,
                        registerTime,
                        0.0
                );
                leadGeoInfos.add(leadGeoInfo);
            }
            return leadGeoInfos;
        });
    }

    @Override
    public Observable<DoorKnockCount> getDoorKnockCount() {
        // Emits a first count, waits one second, then emits a larger second count and completes,
        // giving the same early-then-updated sequence as the cached path in LeadGeoRepoImpl.
        return Observable.create(emitter -> {
            emitter.onNext(DoorKnockCount.create(
                    1000,
                    100,
                    100,
                    100,
                    100
            ));
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            emitter.onNext(DoorKnockCount.create(
                    1999,
                    199,
                    199,
                    99,
                    10
            ));
            emitter.onComplete();
        });
    }

    @Override
    public Single<List<LeadGeoInfo>> listLeadsInBounds(LatLng zoomCenter, LatLng southwest, LatLng northeast, LeadStatus status) {
        return Single.fromCallable(() -> {
            try {
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Latitude starts at the north edge and spans down to the south edge, since latSpan is
            // negative, while longitude runs west to east; with southwest (10, 20) and northeast
            // (12, 25), points fall in latitudes 10 to 12 and longitudes 20 to 25.
            double startLat = northeast.latitude;
            double latSpan = southwest.latitude - startLat;
            double startLng = southwest.longitude;
            double lngSpan = northeast.longitude - startLng;

            List<LeadGeoInfo> leadGeoInfos = new ArrayList<>();
            Random rand = new Random();
            // Between 0 and 99 leads per call.
            int number = rand.nextInt(100);
            LeadStatus leadStatus = status;
            for (int i = 0; i < number; i++) {
                LatLng item = new LatLng(startLat + Math.random() * latSpan,
                        startLng + Math.random() * lngSpan);
                boolean needVerify = rand.nextBoolean();
                int num = needVerify ? 0 : 1;

                if (status == LeadStatus.ALL) {
                    leadStatus = LeadStatus.getLeadStatusByValue(rand.nextInt(4) + 1);
                }
                // Register times here reach back up to 599 days, against 499 in listLeads.
                long registerTime = new Date().getTime() - (long) rand.nextInt(600) * 24 * 3600000L;
                LeadGeoInfo leadGeoInfo = LeadGeoInfo.create(item, "" + i,
                        "" + i,
                        i,
                        "BakerSt 221b",
                        "BakerSt 221b",
                        i + "lead",
                        1000000L,
                        num,
                        700000L,
                        1000000L,
                        2,
                        1,
                        100,
                        "Single Family Home",
                        leadStatus,
                        registerTime,
                        0.0
                );
                leadGeoInfos.add(leadGeoInfo);
            }
            return leadGeoInfos;
        });
    }
}

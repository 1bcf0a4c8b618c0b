/*
 * Fetches door-knock leads and lead counts from the server through ServiceProvider callbacks and
 * wraps each callback in an RxJava source. Responses from both lead requests go through one parser
 * that turns the partialLeads array into LeadGeoInfo objects, mapping the visit-type text with
 * LeadStatus. Counts are cached as raw JSON under one key, so a subscriber can get the stored
 * counts at once and the fresh server counts afterwards.
 */
package com.meltavex.estate.android.doorknock.repo;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;
import com.meltavex.estate.android.doorknock.model.DoorKnockCount;
import com.meltavex.estate.android.doorknock.model.LeadGeoInfo;
import com.meltavex.estate.android.doorknock.model.LeadStatus;
import com.meltavex.estate.android.network.APIException;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.utils.JsonCache;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import java.util.ArrayList;
import java.util.List;

public class LeadGeoRepoImpl implements LeadGeoRepo {

    /**
     * Emits a single parsed page and then completes; a failed response ends the stream with an
     * APIException.
     */
    @Override
    public Observable<List<LeadGeoInfo>> listLeads(LatLng center, LeadStatus status,
                                                   int pageNum, int pageSize) {
        return Observable.create(emitter -> fetchLeadsInArea(
                center,
                status,
                pageNum,
                pageSize,
                emitter
        ));
    }

    /**
     * Subscribers receive up to two counts, the cached one first if present, then the server's; a
     * count missing from the data object becomes 0.
     */
    @Override
    public Observable<DoorKnockCount> getDoorKnockCount() {
        return Observable.<JsonValue>create(emitter -> fetchDoorKnockCount(
                emitter
        )).map(jsonValue -> {
            JsonObject data = ((JsonObject) jsonValue).getJsonObject("data");
            int allCount = (int) data.getNum("allCount", 0);
            int notVisited = (int) data.getNum("notVisitedCount", 0);
            int notHome = (int) data.getNum("notHomeCount", 0);
            int notInterested = (int) data.getNum("notInterestedCount", 0);
            int nurturing = (int) data.getNum("nurturingCount", 0);
            return DoorKnockCount.create(
                    allCount,
                    notVisited,
                    notHome,
                    notInterested,
                    nurturing
            );
        });
    }

    /**
     * The request carries the status and the two corners of the visible map rectangle, and the
     * parsed list is delivered once.
     */
    @Override
    public Single<List<LeadGeoInfo>> listLeadsInBounds(LatLng zoomCenter, LatLng southwest, LatLng northeast, LeadStatus leadStatus) {
        return Single.create(emitter -> fetchLeadsInBounds(leadStatus, southwest, northeast, emitter));
    }

    private void fetchLeadsInBounds(LeadStatus status,
                                    LatLng southwest, LatLng northeast,
                                    SingleEmitter<List<LeadGeoInfo>> emitter) throws Exception {
        ServiceProvider.getLeadsInBounds(status, southwest, northeast, new INetResponse() {
            @Override
            protected void handleResult(INetRequest req, JsonValue jsv) {
                if (Methods.noError(jsv, false)) {
                    emitter.onSuccess(parseLeads((JsonObject) jsv));
                } else {
                    emitter.onError(new APIException(jsv));
                }
            }
        });
    }

    /**
     * The cached value is emitted before the request goes out, and a successful response
     * overwrites the cache before being emitted, so the next subscription starts from these
     * counts. A failed request still ends the stream with an error even if the cached value was
     * already delivered.
     */
    private void fetchDoorKnockCount(ObservableEmitter<JsonValue> emitter) throws Exception {
        JsonValue jsv = JsonCache.getCachedJson("door_knock_count");
        if (jsv != null) {
            emitter.onNext(jsv);
        }
        ServiceProvider.getDoorKnockCount(new INetResponse() {
            @Override
            protected void handleResult(INetRequest req, JsonValue jsv) {
                if (Methods.noError(jsv, false)) {
                    JsonCache.saveJson("door_knock_count",jsv);
                    emitter.onNext(jsv);
                } else {
                    emitter.onError(new APIException(jsv));
                }
            }
        });
    }

    private void fetchLeadsInArea(LatLng center, LeadStatus status,
                                  int pageNum, int pageSize,
                                  ObservableEmitter<List<LeadGeoInfo>> emitter) throws Exception {
        ServiceProvider.getLeadsInArea(center, status, pageNum, pageSize, new INetResponse() {
            @Override
            protected void handleResult(INetRequest req, JsonValue jsv) {
                if (Methods.noError(jsv, false)) {
                    emitter.onNext(parseLeads((JsonObject) jsv));
                    emitter.onComplete();
                } else {
                    emitter.onError(new APIException(jsv));
                }
            }
        });
    }

    @NonNull
    private List<LeadGeoInfo> parseLeads(JsonObject jsv) {
        List<LeadGeoInfo> leadGeoInfos = new ArrayList<>();
        JsonArray partialLeads = jsv.getJsonObject("data").getJsonArray("partialLeads");
        for (int i = 0; i < partialLeads.size(); i++) {
            JsonObject partialLead = (JsonObject) partialLeads.get(i);
            double lat = partialLead.getNumDouble("lat");
            double lon = partialLead.getNumDouble("lng");
            String firstName = partialLead.getString("firstName");
            String lastName = partialLead.getString("lastName");
            // When either name part is empty the two are joined without a space, so "A" and ""
            // give "A"; only when both are present is a space added, giving "A B".
            String ownerName = firstName + lastName;
            if (!TextUtils.isEmpty(firstName) && !TextUtils.isEmpty(lastName)) {
                ownerName = firstName + " " + lastName;
            }
            String address = partialLead.getString("address");
            String streetName = partialLead.getString("streetName");
            long estimatePrice = partialLead.getNum("homePrice");
            long firstVisitTimeStamp = partialLead.getNum("registerTimeStamp");
            // Unknown text, and "Your Lead", map to ALL, as getLeadStatusByServerField matches
            // only four labels.
            LeadStatus leadStatus = LeadStatus.getLeadStatusByServerField(partialLead.getString("visitType"));
            long id = partialLead.getNum("id");
            double distance = partialLead.getNumDouble("distance");
            // The server distance is multiplied by 1000 on the way in, so 0.25 becomes 250.0.
            LeadGeoInfo leadGeoInfo = LeadGeoInfo.create(
                    new LatLng(lat, lon),
                    "",
                    "",
                    id,
                    address,
                    streetName,
                    ownerName,
                    estimatePrice,
                    1,
                    0L,
                    0L,
                    0,
                    0,
                    0,
                    "",
                    leadStatus,
                    firstVisitTimeStamp,
                    distance * 1000D
            );
            leadGeoInfos.add(leadGeoInfo);
        }
        return leadGeoInfos;
    }
}

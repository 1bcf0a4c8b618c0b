/*
 * Runs an address reverse lookup against the server and turns the finished result into
 * AddressReverseLookupInfo entries. A new lookup first asks the server to start the search, while
 * an existing one is read directly. In both cases, whenever the result reports the SEARCHING
 * state, the code waits one second and asks again, until a different state arrives or the request
 * fails. The SingleEmitter is passed along every step and ends with the parsed list or an
 * APIException.
 */
package com.meltavex.estate.android.doorknock.repo;

import com.meltavex.estate.android.doorknock.model.AddressReverseLookupInfo;
import com.meltavex.estate.android.doorknock.model.AddressReverseLookupState;
import com.meltavex.estate.android.network.APIException;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AddressReverseLookupRepoImpl implements AddressReverseLookupRepo {

    /**
     * lookupNew chooses the path: false reads whatever result the server already holds, true
     * starts a fresh search first. Nothing is sent until the Single is subscribed, and an
     * exception thrown while sending reaches the subscriber as an error.
     */
    @Override
    public Single<List<AddressReverseLookupInfo>> reverseLookup(long id, boolean lookupNew) {
        if (!lookupNew){
            return Single.create(emitter -> fetchSearchResult(id, emitter));
        }
        return Single.create(emitter -> startReverseLookup(id, emitter));
    }

    /**
     * Reads the state from the first SearchResults entry; a result still being searched is handed
     * to the polling loop instead of being parsed.
     */
    private void fetchSearchResult(long id, SingleEmitter<List<AddressReverseLookupInfo>> emitter) throws Exception {
        ServiceProvider.getAddressReverseLookupResult(id, new INetResponse() {
            @Override
            protected void handleResult(INetRequest req, JsonValue jsonValue) {
                if (Methods.noError(jsonValue, false)) {
                    JsonObject data = ((JsonObject) jsonValue).getJsonObject("data");
                    JsonObject searchResultObj = (JsonObject) data.getJsonArray("SearchResults").get(0);
                    AddressReverseLookupState addressReverseLookupState = AddressReverseLookupState.map((int) searchResultObj.getNum("searchState"));
                    if (addressReverseLookupState == AddressReverseLookupState.SEARCHING) {
                        scheduleSearchPoll(id, emitter);
                    } else {
                        emitter.onSuccess(parseSearchResults(jsonValue));
                    }
                } else {
                    emitter.onError(new APIException(jsonValue));
                }
            }
        });
    }

    /**
     * A successful start carries no results, so the first read of the result follows one second
     * later.
     */
    private void startReverseLookup(long id, SingleEmitter<List<AddressReverseLookupInfo>> emitter) throws Exception {
        ServiceProvider.startAddressReverseLookup(id, new INetResponse() {
            @Override
            protected void handleResult(INetRequest req, JsonValue jsonValue) {
                if (Methods.noError(jsonValue, false)) {
                    scheduleSearchPoll(id, emitter);
                } else {
                    emitter.onError(new APIException(jsonValue));
                }
            }
        });
    }

    /**
     * Same handling as fetchSearchResult; each SEARCHING answer schedules another poll, so polling
     * repeats once a second until the state changes.
     */
    private void pollSearchResult(long id, SingleEmitter<List<AddressReverseLookupInfo>> emitter, Long i) throws Exception {
        ServiceProvider.getAddressReverseLookupResult(id, new INetResponse() {
            @Override
            protected void handleResult(INetRequest req, JsonValue jsonValue) {
                if (Methods.noError(jsonValue, false)) {
                    JsonObject data = ((JsonObject) jsonValue).getJsonObject("data");
                    JsonObject searchResultObj = (JsonObject) data.getJsonArray("SearchResults").get(0);
                    AddressReverseLookupState addressReverseLookupState = AddressReverseLookupState.map((int) searchResultObj.getNum("searchState"));
                    if (addressReverseLookupState == AddressReverseLookupState.SEARCHING) {
                        scheduleSearchPoll(id, emitter);
                    } else {
                        List<AddressReverseLookupInfo> lookupInfoList = parseSearchResults(jsonValue);
                        emitter.onSuccess(lookupInfoList);
                    }
                } else {
                    emitter.onError(new APIException(jsonValue));
                }
            }
        });
    }

    /**
     * Builds one entry per element of data.SearchResults[0].cyberResult.cyberManhuntInfos, passing
     * the element's position as the first create argument, so the third person gets 2. Any
     * exception while walking the JSON, such as a missing object or a failed cast, yields an empty
     * list rather than an error.
     */
    private List<AddressReverseLookupInfo> parseSearchResults(JsonValue jsonValue) {
        try {
            JsonArray searchResultArray = (((JsonObject) jsonValue).getJsonObject("data")).getJsonArray("SearchResults");
            JsonObject searchResultObj = (JsonObject) searchResultArray.get(0);
            JsonArray cyberManhuntList = searchResultObj.getJsonObject("cyberResult").getJsonArray("cyberManhuntInfos");
            List<AddressReverseLookupInfo> infoList = new ArrayList<>();
            for (int i = 0; i < cyberManhuntList.size(); i++) {
                JsonObject infoEntity = (JsonObject) cyberManhuntList.get(i);
                String firstName = infoEntity.getString("firstName");
                String lastName = infoEntity.getString("lastName");
                String gender = infoEntity.getString("gender");
                String age = infoEntity.getString("ageRange");
                JsonArray phoneList = infoEntity.getJsonArray("phoneNumbers");
                // Only the first phone number of each entry is kept. An entry without one is kept
                // with no phone.
                String phone = phoneList == null || phoneList.size() == 0 ? null : ((JsonObject) phoneList.get(0)).getString("phoneNumber");
                infoList.add(AddressReverseLookupInfo.create(i,
                        firstName,
                        lastName,
                        gender,
                        age,
                        phone));
            }
            return infoList;
        } catch (Exception e) {
            return Collections.emptyList();
        }
    }

    // Queries the search result again after one second; cancelling the emitter stops the pending query.
    private void scheduleSearchPoll(long id, SingleEmitter<List<AddressReverseLookupInfo>> emitter) {
        Disposable disposable = Observable
                .timer(1L, TimeUnit.SECONDS)
                .subscribe(i -> {
                    pollSearchResult(id, emitter, i);
                });
        // setCancellable replaces the cancellable set by the previous poll and disposes it, so
        // disposing the Single stops the timer that is still pending.
        emitter.setCancellable(disposable::dispose);
    }
}

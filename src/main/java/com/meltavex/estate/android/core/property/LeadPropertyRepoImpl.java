/*
 * Keeps each lead's property list and the property type names in two caching Stores, with a memory
 * cache in front of a preferences-backed persister, and sends create, update and delete requests
 * through LeadApi. Reads come from get (cache first), fetch (network) or stream. After each
 * write's server call completes, the lead's list is fetched again so later reads get the new data.
 * Lists from the server are split so a "street #unit" address becomes separate street and unit
 * fields, and buildListingTitle joins them back for requests and display. clear empties both
 * stores and the preferences they persist to.
 */
package com.meltavex.estate.android.core.property;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nytimes.android.external.store3.base.impl.MemoryPolicy;
import com.nytimes.android.external.store3.base.impl.Store;
import com.nytimes.android.external.store3.base.impl.StoreBuilder;
import com.meltavex.estate.android.core.PreferencePersister;
import com.meltavex.estate.android.core.user.UserRepo;
import com.meltavex.estate.android.di.qualifier.PropertySPHelper;
import com.meltavex.estate.android.network.APIResultTransformer;
import com.meltavex.estate.android.network.SafeAPIResultTransformer;
import com.meltavex.estate.android.network.api.LeadApi;
import com.meltavex.estate.android.network.entity.LeadPropertyTypes;
import com.meltavex.estate.android.network.entity.PropertyInfos.PropertyInfo;
import com.meltavex.estate.android.network.entity.UserInfo;
import com.meltavex.estate.android.utils.StringUtils;
import com.meltavex.estate.uikit.common.util.string.StringUtil;
import com.meltavex.estate.utils.PreferenceHelper;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class LeadPropertyRepoImpl implements LeadPropertyRepo {

    private final LeadApi leadApi;
    private final Gson gson;
    private final UserRepo userRepo;
    private final PreferenceHelper preferenceHelper;

    /**
     * Keyed by lead client user id; built in initStores, so it is set once the constructor
     * returns.
     */
    private Store<List<PropertyInfo>, Long> leadPropertyStore;
    /**
     * Holds a single entry under the fixed key "property_types".
     */
    private Store<List<String>, String> propertyTypeStore;

    @Inject
    LeadPropertyRepoImpl(LeadApi leadApi,
                         Gson gson,
                         UserRepo userRepo,
                         @PropertySPHelper PreferenceHelper preferenceHelper) {
        this.leadApi = leadApi;
        this.gson = gson;
        this.userRepo = userRepo;
        this.preferenceHelper = preferenceHelper;
        // Must run after the fields above are assigned, because the persisters are built with gson
        // and preferenceHelper.
        initStores();
    }

    @Override
    public Single<List<PropertyInfo>> getLeadProperties(long leadClientUserId) {
        // Store get serves the memory cache, then persisted data, and calls loadLeadProperties
        // only when neither has the key.
        return leadPropertyStore.get(leadClientUserId);
    }

    @Override
    public Observable<List<PropertyInfo>> observeLeadProperties(long leadClientUserId) {
        // Emits the current list first, then later updates for this key; distinctUntilChanged
        // drops an emission whose list equals the previous one by List.equals, such as a stream
        // item repeating what get already delivered.
        return Observable.concat(leadPropertyStore.get(leadClientUserId).toObservable(),
                leadPropertyStore.stream(leadClientUserId)).distinctUntilChanged();
    }

    @Override
    public Single<List<PropertyInfo>> fetchFreshLeadProperties(long leadClientUserId) {
        // Skips both caches and calls the fetcher; the result is saved by the store, replacing
        // what get returns afterward.
        return leadPropertyStore.fetch(leadClientUserId);
    }

    @Override
    public Completable addLeadProperty(PropertyInfo propertyInfo) {
        // The title is built at call time, while the other fields are read only when the
        // Completable is subscribed, inside createLeadPropertyRequest.
        String listTitle = buildListingTitle(propertyInfo);
        // Chain: current user's id, then the create request, then a reload of this lead's list. A
        // failed reload becomes an empty list and is ignored, so the Completable's outcome depends
        // only on the request.
        return userRepo.getUserInfo()
                .map(UserInfo::getUserId)
                .flatMap(userId -> createLeadPropertyRequest(propertyInfo, listTitle, userId))
                .compose(new SafeAPIResultTransformer<>())
                .ignoreElement()
                .andThen(fetchFreshLeadProperties(propertyInfo.getLeadUserId())
                        .onErrorResumeNext(Single.just(Collections.emptyList()))
                        .ignoreElement());
    }

    @Override
    public Completable updateLeadProperty(PropertyInfo propertyInfo) {
        String listTitle = buildListingTitle(propertyInfo);
        // Same chain as addLeadProperty, with the update request in place of create.
        return userRepo.getUserInfo()
                .map(UserInfo::getUserId)
                .flatMap(userId -> updateLeadPropertyRequest(propertyInfo, listTitle, userId))
                .compose(new SafeAPIResultTransformer<>())
                .ignoreElement()
                .andThen(fetchFreshLeadProperties(propertyInfo.getLeadUserId())
                        .onErrorResumeNext(Single.just(Collections.emptyList()))
                        .ignoreElement());
    }

    @Override
    public Completable deleteProperty(PropertyInfo propertyInfo) {
        // Only the property id is sent; the reload uses getLeadUserId, so that field must be set
        // for the right cached list to be refreshed.
        return leadApi.deleteLeadProperty(propertyInfo.getId())
                .compose(new SafeAPIResultTransformer<>())
                .ignoreElement()
                .andThen(fetchFreshLeadProperties(propertyInfo.getLeadUserId())
                        .onErrorResumeNext(Single.just(Collections.emptyList()))
                        .ignoreElement());
    }

    @Override
    public Single<List<String>> getPropertyTypes() {
        // getPropertyTypes and fetchPropertyTypes use the same key, so there is one cached list;
        // loadPropertyTypes ignores the key.
        return propertyTypeStore.get("property_types");
    }

    @Override
    public Single<List<String>> fetchPropertyTypes() {
        return propertyTypeStore.fetch("property_types");
    }

    @Override
    public Completable clear() {
        // Nothing is cleared until the Completable is subscribed; an exception thrown by
        // clearCaches becomes its error.
        return Completable.fromAction(this::clearCaches);
    }

    @Override
    public String formatAddress(PropertyInfo propertyInfo) {
        // Builds up to two parts: city and state/zip. City "Austin", state "TX", zip "78701" gives
        // "Austin, TX 78701"; with no zip, "Austin, TX"; with no city, state or zip, an empty
        // string.
        List<String> lines = new ArrayList<>(2);
        if (!TextUtils.isEmpty(propertyInfo.getCity())) {
            lines.add(propertyInfo.getCity());
        }
        // State and zip share one part, separated by a space; either one alone becomes that part.
        if (!TextUtils.isEmpty(propertyInfo.getState()) && !TextUtils.isEmpty(propertyInfo.getZipCode())) {
            lines.add(propertyInfo.getState() + " " + propertyInfo.getZipCode());
        } else if (!TextUtils.isEmpty(propertyInfo.getState())) {
            lines.add(propertyInfo.getState());
        } else if (!TextUtils.isEmpty(propertyInfo.getZipCode())) {
            lines.add(propertyInfo.getZipCode());
        }
        if (lines.size() > 0) {
            return StringUtils.join(lines.toArray(new String[0]), ", ");
        }
        return "";
    }

    @Override
    public String buildFullDescription(PropertyInfo propertyInfo) {
        List<String> lines = new ArrayList<>(3);
        // Same parts as formatAddress, but prefixed with the listing title, which may carry a
        // unit. For example, "12 Main St #4B, Austin, TX 78701".
        String listTitle = buildListingTitle(propertyInfo);
        if (!TextUtils.isEmpty(listTitle)) {
            lines.add(listTitle);
        }
        if (!TextUtils.isEmpty(propertyInfo.getCity())) {
            lines.add(propertyInfo.getCity());
        }
        if (!TextUtils.isEmpty(propertyInfo.getState()) && !TextUtils.isEmpty(propertyInfo.getZipCode())) {
            lines.add(propertyInfo.getState() + " " + propertyInfo.getZipCode());
        } else if (!TextUtils.isEmpty(propertyInfo.getState())) {
            lines.add(propertyInfo.getState());
        } else if (!TextUtils.isEmpty(propertyInfo.getZipCode())) {
            lines.add(propertyInfo.getZipCode());
        }
        if (lines.size() > 0) {
            return StringUtils.join(lines.toArray(new String[0]), ", ");
        }
        return "";
    }

    @Override
    public String buildShortDescription(PropertyInfo propertyInfo) {
        List<String> lines = new ArrayList<>(3);
        // Uses the street address as stored, without the unit that buildListingTitle would add;
        // after loadLeadProperties the unit is no longer in this field.
        if (!TextUtils.isEmpty(propertyInfo.getStreetAddress())) {
            lines.add(propertyInfo.getStreetAddress());
        }
        if (!TextUtils.isEmpty(propertyInfo.getCity())) {
            lines.add(propertyInfo.getCity());
        }
        if (!TextUtils.isEmpty(propertyInfo.getState()) && !TextUtils.isEmpty(propertyInfo.getZipCode())) {
            lines.add(propertyInfo.getState() + " " + propertyInfo.getZipCode());
        } else if (!TextUtils.isEmpty(propertyInfo.getState())) {
            lines.add(propertyInfo.getState());
        } else if (!TextUtils.isEmpty(propertyInfo.getZipCode())) {
            lines.add(propertyInfo.getZipCode());
        }
        if (lines.size() > 0) {
            return StringUtils.join(lines.toArray(new String[0]), ", ");
        }
        return "";
    }

    @Override
    public String buildListingTitle(PropertyInfo propertyInfo) {
        // Reverses the split in loadLeadProperties: street "12 Main St" and unit "4B" give "12
        // Main St #4B"; unit only gives "#4B"; with no unit the street address is returned as is.
        String unitNumber = propertyInfo.getUnit();
        if (StringUtil.isEmpty(unitNumber)) {
            return propertyInfo.getStreetAddress();
        }
        if (StringUtil.isEmpty(propertyInfo.getStreetAddress())) {
            return "#" + unitNumber;
        }
        return propertyInfo.getStreetAddress() + " #" + unitNumber;
    }

    private void initStores() {
        // The memory cache holds up to 10 keys, each dropped 10 seconds after it is written.
        // Behind it, the list is persisted through PreferencePersister with gson and the list
        // type, plus 10 * 60 * 1000L, ten minutes in milliseconds. refreshOnStale makes Store
        // return stale persisted data while it fetches a fresh copy.
        leadPropertyStore = StoreBuilder.<Long, List<PropertyInfo>>key()
                .fetcher(this::loadLeadProperties)
                .memoryPolicy(MemoryPolicy.builder()
                        .setMemorySize(10L)
                        .setExpireAfterWrite(10L)
                        .setExpireAfterTimeUnit(TimeUnit.SECONDS)
                        .build())
                .persister(new PreferencePersister<>(gson,
                        new TypeToken<List<PropertyInfo>>() {
                        }.getType(),
                        preferenceHelper,
                        10 * 60 * 1000L))
                .refreshOnStale()
                .open();

        // No memory policy is set here, so this store uses the library's default memory cache in
        // front of the persister.
        propertyTypeStore = StoreBuilder.<String, List<String>>key()
                .fetcher(this::loadPropertyTypes)
                .persister(new PreferencePersister<>(gson,
                        new TypeToken<List<String>>() {
                        }.getType(),
                        preferenceHelper,
                        10 * 60 * 1000L))
                .refreshOnStale()
                .open();
    }

    private void clearCaches() throws Exception {
        // Stores are cleared before the preferences. preferenceHelper is the same helper both
        // persisters were built with.
        leadPropertyStore.clear();
        propertyTypeStore.clear();
        preferenceHelper.clear();
    }

    private Single loadPropertyTypes(String __) {
        // Unwraps the API result and keeps only the list of type names from LeadPropertyTypes.
        return leadApi.getLeadPropertyTypes()
                .compose(new APIResultTransformer<>())
                .map(LeadPropertyTypes::getProperty);
    }

    private SingleSource createLeadPropertyRequest(PropertyInfo propertyInfo, String listTitle, Long userId) throws Exception {
        // listTitle is sent in place of separate street and unit fields, so the unit travels
        // inside the address string as "street #unit".
        return leadApi.createLeadProperty(propertyInfo.getLeadId(), propertyInfo.getLeadUserId(),
                propertyInfo.getState(), propertyInfo.getCountry(), propertyInfo.getCity(), propertyInfo.getZipCode(),
                listTitle, propertyInfo.getLabel(), propertyInfo.getPropertyType(),
                propertyInfo.getBedRooms(), propertyInfo.getBathRooms(),
                propertyInfo.getPrice(), propertyInfo.getSquareFeet(),
                propertyInfo.getLotSize(), propertyInfo.getNote(), userId);
    }

    private SingleSource updateLeadPropertyRequest(PropertyInfo propertyInfo, String listTitle, Long userId) throws Exception {
        // Unlike create, this also sends the id, the listing id and status, and the mailing
        // address flag.
        return leadApi.updateLeadProperty(propertyInfo.getId(), propertyInfo.getLeadId(), propertyInfo.getLeadUserId(),
                propertyInfo.getState(), propertyInfo.getCountry(), propertyInfo.getCity(), propertyInfo.getZipCode(),
                listTitle, propertyInfo.getLabel(),
                propertyInfo.getPropertyType(), propertyInfo.getBedRooms(), propertyInfo.getBathRooms(),
                propertyInfo.getPrice(), propertyInfo.getSquareFeet(),
                propertyInfo.getLotSize(), propertyInfo.getNote(),
                propertyInfo.getListingId(), propertyInfo.getListingStatus(),
                propertyInfo.isMailingAddress(),
                userId);
    }

    @NonNull
    private Single<List<PropertyInfo>> loadLeadProperties(Long leadClientUserId) {
        // Selling entries come first, then buying entries, in one list. Each element then goes
        // through the unit split below and is collected back into a list in the same order.
        return leadApi.getLeadProperties(leadClientUserId)
                .compose(new APIResultTransformer<>())
                .map(propertyInfos -> {
                    List<PropertyInfo> list = new ArrayList<>();
                    list.addAll(propertyInfos.getSellingList());
                    list.addAll(propertyInfos.getBuyingList());
                    return list;
                })
                .flatMapObservable(Observable::fromIterable)
                .doOnNext((propertyInfo)->{
                    // split "street #unit" into its street address and unit parts
                    if (!StringUtil.isEmpty(propertyInfo.getStreetAddress())) {
                        // Splits at the first "#": "12 Main St #4B" gives street "12 Main St" and
                        // unit "4B", and "#4B" gives an empty street. The PropertyInfo objects are
                        // changed in place; addresses without "#" are left untouched.
                        int index = propertyInfo.getStreetAddress().indexOf("#");
                        if (index != -1) {
                            propertyInfo.setUnit(propertyInfo.getStreetAddress()
                                    .substring(index + 1).trim().trim());
                            // The street is overwritten only after the unit is read, because the
                            // unit substring needs the original text.
                            propertyInfo.setStreetAddress(propertyInfo.getStreetAddress().substring(0, index).trim());
                        }
                    }
                })
                .toList();
    }

}

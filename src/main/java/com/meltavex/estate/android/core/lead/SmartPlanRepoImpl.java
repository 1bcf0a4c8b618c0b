/*
 * Caches each lead's smart plans in a Store keyed by lead id. Up to ten leads are kept in memory
 * for ten seconds each, and the JSON persists through a qualified PreferenceHelper for ten
 * minutes. Each mutation calls SmartPlanApi and then forces a network fetch of that lead's plans,
 * so the store and any observeSmartPlans subscriber get the updated list. clear empties the store
 * and everything held by that PreferenceHelper.
 */
package com.meltavex.estate.android.core.lead;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nytimes.android.external.store3.base.impl.MemoryPolicy;
import com.nytimes.android.external.store3.base.impl.Store;
import com.nytimes.android.external.store3.base.impl.StoreBuilder;
import com.meltavex.estate.android.core.PreferencePersister;
import com.meltavex.estate.android.core.user.UserRepo;
import com.meltavex.estate.android.di.qualifier.SmartPlanSPHelper;
import com.meltavex.estate.android.network.APIResultTransformer;
import com.meltavex.estate.android.network.SafeAPIResultTransformer;
import com.meltavex.estate.android.network.api.SmartPlanApi;
import com.meltavex.estate.android.network.entity.SmartPlanInfo;
import com.meltavex.estate.android.utils.CollectionUtils;
import com.meltavex.estate.android.utils.StringUtils;
import com.meltavex.estate.utils.PreferenceHelper;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SmartPlanRepoImpl implements SmartPlanRepo {
    private final PreferenceHelper preferenceHelper;
    private final Store<List<SmartPlanInfo>, Long> smartPlanStore;
    private final Gson gson;
    private final SmartPlanApi smartPlanApi;
    private final UserRepo userRepo;

    @Inject
    SmartPlanRepoImpl(@SmartPlanSPHelper PreferenceHelper preferenceHelper, Gson gson, SmartPlanApi smartPlanApi, UserRepo userRepo) {
        this.preferenceHelper = preferenceHelper;
        this.smartPlanApi = smartPlanApi;
        this.gson = gson;
        this.userRepo = userRepo;

        // The persister turns the Long key into a string, so lead 42 is stored under "42" with its
        // stamp under "42_expired_at".
        smartPlanStore = StoreBuilder.<Long, List<SmartPlanInfo>>key()
                .fetcher(key -> smartPlanApi
                        .getLeadSmartPlan(key)
                        .compose(new APIResultTransformer<>()))
                .memoryPolicy(MemoryPolicy.builder().setMemorySize(10).setExpireAfterWrite(10).setExpireAfterTimeUnit(TimeUnit.SECONDS).build())
                .persister(
                        new PreferencePersister<List<SmartPlanInfo>, Long>(
                                gson,
                                new TypeToken<List<SmartPlanInfo>>() {
                                }.getType(),
                                preferenceHelper,
                                10 * 60 * 1000))
                .refreshOnStale().open();
    }

    private void clearCache() throws Exception {
        // Clearing without a key invalidates every lead's entry. preferenceHelper.clear() then
        // removes every key in the qualified helper, including all expiry stamps.
        smartPlanStore.clear();
        preferenceHelper.clear();
    }

    @Override
    public Completable resumeSmartPlan(long smartPlanId, long leadId) {
        // The user id and the getSmartPlans(leadId) Single are obtained when this method is
        // called, not on subscription. If getCurrentUser() returns null, the call throws here.
        return smartPlanApi
                .resumeLeadSmartPlan(smartPlanId, userRepo.getCurrentUser().getUserId())
                .compose(new SafeAPIResultTransformer<>())
                .ignoreElement()
                .andThen(getSmartPlans(leadId))
                .ignoreElement();
    }

    @Override
    public Completable clear() {
        return Completable.fromAction(() -> clearCache());
    }

    @Override
    public Completable applySmartPlans(long leadId, Set<Long> campaignIds) {
        // If campaignIds is empty, planIds keeps its initial value and the apply request is still
        // sent.
        String planIds = "";
        if (!CollectionUtils.isEmpty(campaignIds)) {
            // The ids are joined with commas in the set's iteration order, so {3, 7} becomes
            // "3,7". blockingGet returns at once because fromIterable emits synchronously.
            planIds = StringUtils.join(
                    Observable.fromIterable(campaignIds)
                            .map(String::valueOf)
                            .toList()
                            .blockingGet()
                            .toArray(new String[0])
                    , ","
            );
        }

        // The apply request Completable and the getSmartPlans Single are both built when this
        // method runs. They run in order on subscription, so the refetch happens only after the
        // API call succeeds.
        return smartPlanApi.applyMultiSmartPlan(leadId, planIds)
                .compose(new SafeAPIResultTransformer<>())
                .ignoreElement()
                .andThen(getSmartPlans(leadId))
                .ignoreElement();
    }

    @Override
    public Completable pauseSmartPlan(long smartPlanId, long leadId) {
        // As in resumeSmartPlan, the current user id is read when this method runs, not on
        // subscription.
        return smartPlanApi
                .pauseLeadSmartPlan(smartPlanId, userRepo.getCurrentUser().getUserId(), 1)
                .compose(new SafeAPIResultTransformer<>())
                .ignoreElement()
                .andThen(getSmartPlans(leadId))
                .ignoreElement();
    }

    @Override
    public Completable deleteSmartPlan(long smartPlanId, long leadId) {
        // Only the plan id goes to the API. leadId is used only to pick which lead's plans to
        // refetch afterwards.
        return smartPlanApi
                .deleteLeadSmartPlan(smartPlanId)
                .compose(new SafeAPIResultTransformer<>())
                .ignoreElement()
                .andThen(getSmartPlans(leadId))
                .ignoreElement();
    }

    @Override
    public Observable<List<SmartPlanInfo>> observeSmartPlans(long leadId) {
        // The first value comes from get, which may be a cached list. After that, stream(leadId)
        // passes on only updates for this lead, such as the refetches run after each mutation.
        return Observable.concat(smartPlanStore.get(leadId).toObservable(), smartPlanStore.stream(leadId)).distinctUntilChanged();
    }

    @Override
    public Single<List<SmartPlanInfo>> getSmartPlans(long leadId) {
        // From the server: the store's get answered the list cached before a pause or resume.
        return smartPlanStore.fetch(leadId);
    }
}

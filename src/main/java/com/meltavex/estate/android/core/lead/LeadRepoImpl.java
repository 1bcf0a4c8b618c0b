/*
 * Serves the assigned roles through a Store under the single key "assignee_roles". The store
 * fetches from LeadApi, holds one entry in memory for ten seconds, and persists the JSON in
 * preferences for ten minutes. It also builds web page URLs, choosing the host from the configured
 * API base URL. clear drops both the preference entry and the store's copies, so the next read
 * goes to the network.
 */
package com.meltavex.estate.android.core.lead;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nytimes.android.external.store3.base.impl.MemoryPolicy;
import com.nytimes.android.external.store3.base.impl.Store;
import com.nytimes.android.external.store3.base.impl.StoreBuilder;
import com.meltavex.estate.android.core.PreferencePersister;
import com.meltavex.estate.android.network.NetworkConfig;
import com.meltavex.estate.android.network.SafeAPIResultTransformer;
import com.meltavex.estate.android.network.api.LeadApi;
import com.meltavex.estate.android.network.entity.AssignedRole;
import com.meltavex.estate.utils.PreferenceHelper;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class LeadRepoImpl implements LeadRepo {

    private final Store<List<AssignedRole>, String> roleStore;
    private final LeadApi leadApi;
    private final PreferenceHelper preferenceHelper;

    @Inject
    LeadRepoImpl(LeadApi leadApi, Gson gson, PreferenceHelper preferenceHelper) {
        this.leadApi = leadApi;
        this.preferenceHelper = preferenceHelper;
        roleStore = StoreBuilder.<String, List<AssignedRole>>key()
                .fetcher(key -> leadApi
                        .getAssignedRoles()
                        .compose(new SafeAPIResultTransformer<>())
                        .map(optional -> {
                            // An absent API result becomes an empty list, so the fetch succeeds
                            // with [] and that empty list is cached.
                            if (!optional.isPresent()) {
                                return Collections.<AssignedRole>emptyList();
                            } else {
                                return optional.get();
                            }
                        })
                        .flatMapObservable(Observable::fromIterable)
                        .filter(role -> role.id != 70)
                        .toList())
                .memoryPolicy(MemoryPolicy.builder().setMemorySize(1).setExpireAfterWrite(10).setExpireAfterTimeUnit(TimeUnit.SECONDS).build())
                .persister(new PreferencePersister<>(gson, new TypeToken<List<AssignedRole>>() {
                }.getType(), preferenceHelper, 10 * 60 * 1000))
                .refreshOnStale().open();
    }

    private void clearCachedRoles() throws Exception {
        // This removes the JSON under the bare key. roleStore.clear then invalidates the store's
        // entry for that key.
        preferenceHelper.remove("assignee_roles");
        roleStore.clear("assignee_roles");
    }

    @Override
    public Observable<List<AssignedRole>> observeAssignedRoles() {
        // concat emits the cached or loaded list first and then subscribes to later store updates.
        // distinctUntilChanged drops an update equal to the list just emitted. If the first load
        // fails, the stream never starts.
        return Observable.concat(loadCachedRoles().toObservable(), roleStore.stream()).distinctUntilChanged();
    }

    @Override
    public Single<List<AssignedRole>> getAssignedRoles() {
        // fetch skips the memory and disk copies, calls the network, and stores the result.
        // Subscribers of observeAssignedRoles see it if it differs.
        return roleStore.fetch("assignee_roles");
    }

    public Single<List<AssignedRole>> loadCachedRoles() {
        // get tries memory, then the persisted copy, then the network.
        return roleStore.get("assignee_roles");
    }

    @Override
    public Completable clear() {
        // Nothing is removed until the Completable is subscribed.
        return Completable.fromAction(() -> clearCachedRoles());
    }

    @Override
    public Single<String> getEditAlertUrl(long alertId, int leadType, long leadId, int realLeadType) {

        return Single.fromCallable(() -> {
            StringBuilder stringBuilder = new StringBuilder();

            // The production API maps to the main web host and the stage API maps to the
            // prerelease host. Any other base URL, including unknown ones, maps to the crm2 host.
            String baseUrl = NetworkConfig.getBaseUrl();
            if (baseUrl.equals("https://app.crm-host.example/")) {
                stringBuilder.append("https://crm-host.example/");
            } else if (baseUrl.equals("https://stage.crm-host.example/")) {
                stringBuilder.append("https://prerelease.crm-host.example/");
            } else {
                stringBuilder.append("https://crm2.crm-host.example/");
            }

            // For example, with leadType 2, alertId 5, leadId 9 and realLeadType 1, this appends
            // "page/m_alert.html?leadType=2&alertId=5&leadId=9&realLeadType=1".
            stringBuilder.append("page/m_alert.html")
                    .append("?" + "leadType=").append(leadType)
                    .append("&" + "alertId=").append(alertId)
                    .append("&" + "leadId=").append(leadId)
                    .append("&" + "realLeadType=").append(realLeadType);

            return stringBuilder.toString();
        });
    }

    @Override
    public Single<String> getLeadPageUrl(long leadId, int realLeadType, int leadType) {

        return Single.fromCallable(() -> {
            StringBuilder stringBuilder = new StringBuilder();

            String baseUrl = NetworkConfig.getBaseUrl();
            if (baseUrl.equals("https://app.crm-host.example/")) {
                stringBuilder.append("https://crm-host.example/");
            } else if (baseUrl.equals("https://stage.crm-host.example/")) {
                stringBuilder.append("https://prerelease.crm-host.example/");
            } else {
                stringBuilder.append("https://crm2.crm-host.example/");
            }

            // Uses the same page and host choice as getEditAlertUrl, without the alertId
            // parameter.
            stringBuilder.append("page/m_alert.html")
                    .append("?" + "leadType=").append(leadType)
                    .append("&" + "leadId=").append(leadId)
                    .append("&" + "realLeadType=").append(realLeadType);

            return stringBuilder.toString();
        });
    }

}

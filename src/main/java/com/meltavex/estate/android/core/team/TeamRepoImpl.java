/*
 * Caches the team member list and the team's feature authority list in two Stores, each read and
 * cleared under one fixed key, with a 10-second memory entry and a preferences-backed persister.
 * Members come from the filter list endpoint and authorities from their own endpoint, and both
 * pass through APIResultTransformer. Each authority read, whether the whole list or one code,
 * switches the matching feature flag in SettingManager, so those flags follow the last answer
 * seen. clear drops both stored entries and the member preference entry.
 */
package com.meltavex.estate.android.core.team;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nytimes.android.external.store3.base.impl.MemoryPolicy;
import com.nytimes.android.external.store3.base.impl.Store;
import com.nytimes.android.external.store3.base.impl.StoreBuilder;
import com.meltavex.estate.android.core.PreferencePersister;
import com.meltavex.estate.android.core.SettingManager;
import com.meltavex.estate.android.network.APIResultTransformer;
import com.meltavex.estate.android.network.api.TeamApi;
import com.meltavex.estate.android.network.entity.TeamMemberInfo;
import com.meltavex.estate.android.network.entity.TeamResourceAuthority;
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
public class TeamRepoImpl implements TeamRepo {
    /**
     * Kept for single-code authority requests, which bypass authorityStore.
     */
    private final TeamApi api;
    private final Store<List<TeamMemberInfo>, String> memberStore;
    private final Store<List<TeamResourceAuthority>, String> authorityStore;

    private final PreferenceHelper preferenceHelper;

    @Inject
    TeamRepoImpl(
            TeamApi api,
            Gson gson,
            PreferenceHelper preferenceHelper) {
        this.api = api;
        this.preferenceHelper = preferenceHelper;
        // The persister's last argument here is ten minutes in milliseconds, 600000, and -1 for
        // authorities. The fetcher ignores the key.
        this.memberStore = StoreBuilder.<String, List<TeamMemberInfo>>key()
                .fetcher(key -> api.getTeamListForFilter()
                        .compose(new APIResultTransformer<>())
                        .map(memberInfoList -> {
                            // RxJava 2 fails a map that returns null, so a missing member list
                            // becomes an empty list.
                            if (memberInfoList.getMembers() == null) {
                                return Collections.emptyList();
                            }
                            return memberInfoList.getMembers();
                        }))
                .memoryPolicy(MemoryPolicy.builder().setMemorySize(1).setExpireAfterWrite(10).setExpireAfterTimeUnit(TimeUnit.SECONDS).build())
                .persister(new PreferencePersister<>(gson, new TypeToken<List<TeamMemberInfo>>() {
                }.getType(), preferenceHelper, TimeUnit.MINUTES.toMillis(10)))
                .refreshOnStale()
                .open();

        this.authorityStore = StoreBuilder.<String, List<TeamResourceAuthority>>key()
                .fetcher(key -> api.getTeamResourceAuthorities()
                        .compose(new APIResultTransformer<>()))
                .memoryPolicy(MemoryPolicy.builder().setMemorySize(1).setExpireAfterWrite(10).setExpireAfterTimeUnit(TimeUnit.SECONDS).build())
                .persister(new PreferencePersister<>(gson, new TypeToken<List<TeamResourceAuthority>>() {
                }.getType(), preferenceHelper, -1))
                .refreshOnStale()
                .open();
    }

    /**
     * The member key names both the preference entry removed first and the store entry. The
     * authority store is cleared under the key getTeamResourceAuthorities reads.
     */
    private void clearCaches() throws Exception {
        preferenceHelper.remove("team_members_for_filter");
        memberStore.clear("team_members_for_filter");
        authorityStore.clear("team_resource_authorities");
    }

    /**
     * Authorities are applied in list order, so when two entries share a code the later one wins.
     * A thrown exception stops the loop and, through doOnSuccess, fails the read.
     */
    private void applyAuthorities(List<TeamResourceAuthority> authorities) throws Exception {
        for (TeamResourceAuthority authority : authorities) {
            applyAuthority(authority);
        }
    }

    private void applyAuthority(TeamResourceAuthority authority) {
        // An authority without content leaves its flag as it was rather than turning it off.
        if (authority.getAuthContent() == null) {
            return;
        }

        // Codes match exactly and case-sensitively, and unknown codes are ignored. A null code
        // makes the string switch throw NullPointerException. For example, LEAD_SCORE with enabled
        // true turns the lead score display on.
        switch (authority.getCode()) {
            case "LENDER":
                SettingManager.getInstance().setShowFreeLender(authority.getAuthContent().isEnabled());
                break;
            case "SHARE_COST_LENDER":
                SettingManager.getInstance().setShowShareCostLender(authority.getAuthContent().isEnabled());
                break;
            case "LEAD_SCORE":
                SettingManager.getInstance().setShowLeadScore(authority.getAuthContent().isEnabled());
                break;
            case "ACTIVITIES":
                SettingManager.getInstance().setActivitiesEnabled(authority.getAuthContent().isEnabled());
                break;
            case "BUYER_ALERT":
                SettingManager.getInstance().setShowBuyerAlert(authority.getAuthContent().isEnabled());
                break;
            case "SELLER_ALERT":
                SettingManager.getInstance().setShowSellerAlert(authority.getAuthContent().isEnabled());
                break;
            case "APP_IMPORT_FROM_CONTACTS":
                SettingManager.getInstance().setImportLeadEnabled(authority.getAuthContent().isEnabled());
                break;
            case "APP_MORE_WEBSITE":
                SettingManager.getInstance().setMoreWebsiteEnabled(authority.getAuthContent().isEnabled());
                break;
            case "SEAT":
                SettingManager.getInstance().setSeatEnabled(authority.getAuthContent().isEnabled());
                break;
            case "DRONE":
                SettingManager.getInstance().setDroneEnabled(authority.getAuthContent().isEnabled());
                break;
            case "SMART_SUGGESTION":
                SettingManager.getInstance().setShowSmartSuggestion(authority.getAuthContent().isEnabled());
                break;
            case "MARKET_REPORT":
                SettingManager.getInstance().setShowMarketReport(authority.getAuthContent().isEnabled());
                break;
            case "OPPORTUNITY":
                SettingManager.getInstance().setShowOpportunities(authority.getAuthContent().isEnabled());
                break;
            case "AUTO_ALERT":
                SettingManager.getInstance().setShowAutoAlert(authority.getAuthContent().isEnabled());
                break;
            case "DOCUMENT":
                SettingManager.getInstance().setLeadDocumentEnabled(authority.getAuthContent().isEnabled());
                break;
            case "OPEN_HOUSE": {
                SettingManager.getInstance().setOpenHouseEnabled(authority.getAuthContent().isEnabled());
                break;
            }
        }
    }

    @Override
    public Observable<List<TeamMemberInfo>> observeTeamMembers() {
        // Emits the cache-first list first, then each later store emission. distinctUntilChanged
        // drops a list equal to the previous one, as when a refetch returns the same members.
        return Observable.concat(getCachedTeamMembers().toObservable(),
                memberStore.stream()).distinctUntilChanged();
    }

    @Override
    public Single<List<TeamMemberInfo>> fetchTeamMembers() {
        // Goes to the server even if a cached list exists. The Store saves the answer and passes
        // it to observeTeamMembers' stream.
        return memberStore.fetch("team_members_for_filter");
    }

    /**
     * Not part of TeamRepo: reads memory, then the persister, then the server.
     */
    public Single<List<TeamMemberInfo>> getCachedTeamMembers() {
        return memberStore.get("team_members_for_filter");
    }

    @Override
    public Completable clear() {
        // Nothing is cleared until the Completable is subscribed.
        return Completable.fromAction(this::clearCaches);
    }

    @Override
    public Single<List<TeamResourceAuthority>> getTeamResourceAuthorities() {
        // Flags are applied even when the list comes from cache, so a persisted list re-applies
        // its flags.
        return authorityStore.get("team_resource_authorities")
                .doOnSuccess(this::applyAuthorities);
    }

    @Override
    public Single<TeamResourceAuthority> getTeamResourceAuthority(String code) {
        // Bypasses authorityStore: the stored list is not updated, and only this code's flag
        // changes.
        return api.getTeamResourceAuthority(code)
                .compose(new APIResultTransformer<>())
                .doOnSuccess(this::applyAuthority);
    }
}

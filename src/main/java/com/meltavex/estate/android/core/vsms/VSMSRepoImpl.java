/*
 * Serves SMS template tags through a Store cache in front of VSMSApi, using one key,
 * "vsms_template_tags", for reads, forced fetches and clearing. The constructor builds the store
 * before any method can run, so every public method relies on store being set. Reads try memory
 * first, then the preference-backed persister, and only then the network fetcher, whose results
 * the store saves.
 */
package com.meltavex.estate.android.core.vsms;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nytimes.android.external.store3.base.impl.MemoryPolicy;
import com.nytimes.android.external.store3.base.impl.Store;
import com.nytimes.android.external.store3.base.impl.StoreBuilder;
import com.meltavex.estate.android.core.PreferencePersister;
import com.meltavex.estate.android.network.SafeAPIResultTransformer;
import com.meltavex.estate.android.network.api.VSMSApi;
import com.meltavex.estate.android.network.entity.SMSTemplateTags;
import com.meltavex.estate.utils.Optional;
import com.meltavex.estate.utils.PreferenceHelper;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class VSMSRepoImpl implements VSMSRepo {

    private final VSMSApi api;
    private final PreferenceHelper preferenceHelper;
    private final Gson gson;
    /**
     * Assigned once by initStore during construction and shared by every read, fetch and clear.
     */
    private Store<SMSTemplateTags, String> store;

    @Inject
    VSMSRepoImpl(VSMSApi vsmsApi, PreferenceHelper preferenceHelper, Gson gson) {
        this.api = vsmsApi;
        this.preferenceHelper = preferenceHelper;
        this.gson = gson;

        initStore();
    }

    private void initStore() {
        // Memory holds at most one entry and drops it ten seconds after it is written, so later
        // reads fall through to the persister. The persister gets Gson, the target type and a span
        // of 2 hours (7,200,000 ms). refreshOnStale lets a value the persister reports as stale
        // still be returned while a new fetch runs.
        store = StoreBuilder.<String, SMSTemplateTags>key()
                .fetcher(this::fetchTemplateTags)
                .memoryPolicy(MemoryPolicy.builder()
                        .setMemorySize(1L).setExpireAfterWrite(10L)
                        .setExpireAfterTimeUnit(TimeUnit.SECONDS).build())
                .persister(new PreferencePersister<>(gson,
                                new TypeToken<SMSTemplateTags>() {}.getType(),
                                preferenceHelper,
                                TimeUnit.HOURS.toMillis(2))
                )
                .refreshOnStale().open();
    }

    /**
     * Declares Exception because store.clear may throw. clear() wraps it in a Completable instead of
     * calling it directly.
     */
    private void invalidateStore() throws Exception {
        store.clear("vsms_template_tags");
    }

    /**
     * The key argument is ignored, so every key fetches the same endpoint. If the transformer
     * yields an empty Optional, filter drops it and toSingle fails with NoSuchElementException, so
     * an empty result reaches callers as an error rather than as null.
     */
    private Single fetchTemplateTags(String key) {
        return api.getAllVSMSTemplateTag()
                .compose(new SafeAPIResultTransformer<>())
                .filter(Optional::isPresent)
                .map(Optional::get).toSingle();
    }

    @Override
    public Observable<SMSTemplateTags> observeTemplateTags() {
        // get supplies the current value first, and store.stream is subscribed only after that
        // Single succeeds; an error from get ends the whole Observable. distinctUntilChanged drops
        // an emission equal to the one just sent.
        return Observable.concat(getTemplateTags().toObservable(), store.stream()).distinctUntilChanged();
    }

    @Override
    public Single<SMSTemplateTags> getTemplateTags() {
        // store.get calls the fetcher only when both memory and the persister miss.
        return store.get("vsms_template_tags");
    }

    @Override
    public Single<SMSTemplateTags> getFreshTemplateTags() {
        // Same key as getTemplateTags, but goes through store.fetch instead of store.get.
        return store.fetch("vsms_template_tags");
    }

    @Override
    public Completable clear() {
        // Completes once store.clear has been called for the shared key; an exception from it goes
        // into the Completable.
        return Completable.fromAction(this::invalidateStore);
    }
}

/*
 * Stores values as JSON strings in a PreferenceHelper under key.toString(), along with a companion
 * long under key.toString() + "_expired_at" that records when the value stops being fresh. read
 * decodes the JSON with Gson and the given Type. write encodes the value and stamps the expiry.
 * getRecordState reads only that stamp to report MISSING, FRESH or STALE, and clear removes both
 * entries. Both entries are tied together by the key string, so a value stored without a stamp
 * counts as MISSING.
 */
package com.meltavex.estate.android.core;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.nytimes.android.external.store3.base.Clearable;
import com.nytimes.android.external.store3.base.Persister;
import com.nytimes.android.external.store3.base.RecordProvider;
import com.nytimes.android.external.store3.base.RecordState;
import com.meltavex.estate.utils.PreferenceHelper;

import io.reactivex.Maybe;
import io.reactivex.Single;

import java.lang.reflect.Type;

import javax.annotation.Nonnull;

public class PreferencePersister<V, K> implements Persister<V, K>, Clearable<K>, RecordProvider<K> {
    private final PreferenceHelper preferenceHelper;
    private final Gson gson;
    private final Type type;
    private final long expireAfterMillis;

    public PreferencePersister(Gson gson, Type type, PreferenceHelper preferenceHelper, long expireAfterMillis) {
        this.gson = gson;
        this.type = type;
        this.preferenceHelper = preferenceHelper;
        this.expireAfterMillis = expireAfterMillis;
    }

    @Nonnull
    @Override
    public Maybe<V> read(@Nonnull K key) {
        // An absent preference and a stored empty string both fall to the default, so either one
        // yields Maybe.empty() instead of a Gson parse.
        String value = preferenceHelper.getString(key.toString(), "");
        if (!TextUtils.isEmpty(value)) {
            return Maybe.just(gson.fromJson(value, type));
        }
        return Maybe.empty();
    }

    @Override
    public void clear(@Nonnull K key) {
        preferenceHelper.remove(key.toString());
        preferenceHelper.remove(key.toString() + "_expired_at");
    }

    @Nonnull
    @Override
    public Single<Boolean> write(@Nonnull K key, @Nonnull V value) {
        // fromCallable delays both preference writes until subscription and turns any exception
        // into onError.
        return Single.fromCallable(() -> writeWithExpiry(key, value));
    }

    private Boolean writeWithExpiry(@Nonnull K key, @Nonnull V value) throws Exception {
        preferenceHelper.putString(key.toString(), gson.toJson(value));
        // -1 marks a record that never expires
        if (expireAfterMillis == -1) {
            preferenceHelper.putLong(key.toString() + "_expired_at", expireAfterMillis);
        } else {
            // The stamp is an absolute wall-clock time. For example, with expireAfterMillis 600000
            // and a write at time t, the stamp is t + 600000.
            preferenceHelper.putLong(key.toString() + "_expired_at", System.currentTimeMillis() + expireAfterMillis);
        }
        return true;
    }

    @Nonnull
    @Override
    public RecordState getRecordState(@Nonnull K key) {
        // A default of 0 means no stamp was ever written, so the record reports MISSING even if a
        // JSON value exists under the bare key.
        long expiredAt = preferenceHelper.getLong(key.toString() + "_expired_at", 0);
        if (expiredAt == 0) {
            return RecordState.MISSING;
        }
        if (expiredAt == -1) {
            return RecordState.FRESH;
        }
        // For example, a stamp of t + 600000 stays FRESH until the clock passes it. From then on
        // the record is STALE.
        if (expiredAt > System.currentTimeMillis()) {
            return RecordState.FRESH;
        }
        return RecordState.STALE;
    }
}

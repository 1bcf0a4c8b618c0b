package com.meltavex.estate.android.network;

import com.meltavex.estate.utils.Optional;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.SingleTransformer;

/**
 * Like APIResultTransformer, but a reply without data gives an empty Optional instead of failing.
 */
public class SafeAPIResultTransformer<T> implements SingleTransformer<APIResult<T>, Optional<T>> {

    @Override
    public SingleSource<Optional<T>> apply(Single<APIResult<T>> upstream) {
        return upstream.map(result -> Optional.ofNullable(APIResultTransformer.check(result).getData()));
    }
}

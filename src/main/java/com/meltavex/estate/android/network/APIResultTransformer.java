package com.meltavex.estate.android.network;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.SingleTransformer;

/**
 * Unwraps a reply to its data; a non-zero status becomes an APIException.
 */
public class APIResultTransformer<T> implements SingleTransformer<APIResult<T>, T> {

    @Override
    public SingleSource<T> apply(Single<APIResult<T>> upstream) {
        return upstream.map(result -> check(result).getData());
    }

    static <T> APIResult<T> check(APIResult<T> result) {
        APIResult.Status status = result.getStatus();
        if (status == null) {
            throw new APIException(-1, NetworkConfig.defaultErrorMessage);
        }
        if (status.getCode() != 0) {
            throw new APIException(status.getCode(), status.getMsg());
        }
        return result;
    }
}

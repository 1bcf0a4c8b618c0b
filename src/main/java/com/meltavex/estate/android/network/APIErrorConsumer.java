package com.meltavex.estate.android.network;

import io.reactivex.functions.Consumer;

/**
 * Error callback for REST calls: every failure reaches handleError as an APIException; one that
 * is not a server status (no connection, HTTP error, bad body) comes with code -1 and the default
 * message.
 */
public abstract class APIErrorConsumer implements Consumer<Throwable> {

    @Override
    public void accept(Throwable throwable) throws Exception {
        if (throwable instanceof APIException) {
            handleError((APIException) throwable);
        } else {
            handleError(new APIException(-1, NetworkConfig.defaultErrorMessage));
        }
    }

    protected abstract void handleError(APIException e);
}

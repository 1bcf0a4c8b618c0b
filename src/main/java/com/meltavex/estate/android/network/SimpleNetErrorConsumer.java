package com.meltavex.estate.android.network;

import com.meltavex.estate.android.utils.Methods;

import io.reactivex.functions.Consumer;

/**
 * Shows a failed call's message as a toast: the server's message for an APIException, else the
 * default network message.
 */
public class SimpleNetErrorConsumer implements Consumer<Throwable> {

    @Override
    public void accept(Throwable throwable) throws Exception {
        if (throwable instanceof APIException) {
            Methods.showToast(((APIException) throwable).getMsg(), false);
        } else {
            Methods.showToast(NetworkConfig.defaultErrorMessage, false);
        }
    }
}

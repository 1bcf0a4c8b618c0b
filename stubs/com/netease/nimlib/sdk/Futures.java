// Stand-in for the NIM instant-messaging SDK (not served): (stand-in's own helper) futures that answer at once, as this in-memory stand-in has no network.
package com.netease.nimlib.sdk;

public final class Futures<T> implements AbortableFuture<T> {
    private final T result;
    private final int code;

    private Futures(T result, int code) {
        this.result = result;
        this.code = code;
    }

    public static <T> Futures<T> success(T result) {
        return new Futures<>(result, ResponseCode.RES_SUCCESS);
    }

    public static <T> Futures<T> failed(int code) {
        return new Futures<>(null, code);
    }

    @Override
    public void setCallback(RequestCallback<T> callback) {
        if (callback == null) {
            return;
        }
        if (code == ResponseCode.RES_SUCCESS) {
            callback.onSuccess(result);
        } else {
            callback.onFailed(code);
        }
    }

    @Override
    public boolean abort() {
        return false;
    }
}

/*
 * Process-wide event bus: post() pushes any object into a serialized PublishRelay, and observe()
 * subscribers get only objects posted after they subscribe.
 */
package com.meltavex.estate.android.utils;

import com.jakewharton.rxrelay2.PublishRelay;
import com.jakewharton.rxrelay2.Relay;

import io.reactivex.Observable;

public class BusProvider {

    private final Relay<Object> relay = PublishRelay.create().toSerialized();
    public static BusProvider instance;
    /**
     * Created lazily on first call.
     */
    public static BusProvider getInstance() {
        if (instance==null){
            instance = new BusProvider();
        }
        return instance;
    }

    public void post(Object o) {
        relay.accept(o);
    }

    public Observable<Object> observe() {
        return relay;
    }


}

/*
 * Turns session-error signals into a logout on the main thread. The signals can come from any
 * thread and go through a shared PublishSubject. A PublishSubject does not replay, so signals
 * emitted before startListening, or after stopListening, are dropped.
 */
package com.meltavex.estate.android.core;

import com.meltavex.estate.android.di.ModuleProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SessionErrorManager {

    private final PublishSubject<SessionErrorSignal> signals;

    private Disposable signalSubscription;

    @Inject
    SessionErrorManager() {
        signals = PublishSubject.create();
    }

    public void emitSessionError() {
        signals.onNext(new SessionErrorSignal());
    }

    public void startListening() {
        // Disposing any earlier subscription first keeps at most one listener, so one signal never
        // triggers two logouts.
        stopListening();
        signalSubscription = signals
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(signal -> ModuleProvider.getInstance().getLoginRepo().logout().subscribe());
    }

    public void stopListening() {
        if (signalSubscription != null) {
            signalSubscription.dispose();
            signalSubscription = null;
        }
    }

    private final static class SessionErrorSignal {}
}

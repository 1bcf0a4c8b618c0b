// Stand-in for Firebase Cloud Messaging (not served): one received message, built from the intent's extras.
package com.google.firebase.messaging;

import android.os.Bundle;

public final class RemoteMessage {
    private final Bundle extras;

    public RemoteMessage(Bundle extras) {
        this.extras = extras == null ? new Bundle() : extras;
    }

    @Override
    public String toString() {
        return "RemoteMessage" + extras;
    }
}

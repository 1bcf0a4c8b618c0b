// Stand-in for the NIM instant-messaging SDK (not served): the push bridge; reads the SDK's payload extra from a push launch intent.
package com.netease.nimlib.sdk;

import android.content.Intent;

public final class NIMPushSDK {
    private static final MixPushService service = new MixPushService();

    private NIMPushSDK() {
    }

    public static MixPushService getMixPushService() {
        return service;
    }

    public static class MixPushService {
        /** The extra a push launch intent carries its payload under. */
        public static final String EXTRA_PAYLOAD = "nim_payload";

        public boolean isFCMIntent(Intent intent) {
            return intent != null && intent.hasExtra(EXTRA_PAYLOAD);
        }

        public String parseFCMPayload(Intent intent) {
            return intent == null ? null : intent.getStringExtra(EXTRA_PAYLOAD);
        }
    }
}

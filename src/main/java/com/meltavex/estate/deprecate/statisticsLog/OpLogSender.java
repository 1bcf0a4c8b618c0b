/*
 * Turns a batch of log items into one upload. Each item's pipe-separated text is joined with '.'.
 * The result is signed with an MD5 of the payload followed by a secret from the key store, and
 * both go to the upload service.
 */
package com.meltavex.estate.deprecate.statisticsLog;

import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.utils.Md5;

import java.util.Collection;

public class OpLogSender {

    OpLogSender() {
    }

    private String sign(String content) {
        String secret = ModuleProvider.getInstance().getSecretKeyStore().get();
        return Md5.toMD5(content+secret);
    }

    private String toLogPayload(Collection<OpLogItem> logs) {
        // The initial capacity guesses about 25 characters per item; the builder grows as needed.
        StringBuilder builder = new StringBuilder(logs.size() * 25);
        for (OpLogItem opLog : logs) {
            if (builder.length() > 0) {
                builder.append('.');
            }
            builder.append(opLog.toLogString());
        }
        return builder.toString();
    }

    void send(Collection<OpLogItem> logs) {
        String payload = toLogPayload(logs);
        String code = sign(payload);
        ServiceProvider.uploadOpLog(payload, code, null);
    }
}

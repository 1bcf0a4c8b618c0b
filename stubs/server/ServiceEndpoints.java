// Stand-in for the app's own REST backend: the shared-core service part's endpoints (FCM message
// receipts and the FCM switch, push-callback log, support log upload).
package server;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

final class ServiceEndpoints {
    /** Push callbacks (msg JSON text) and uploaded log links, oldest first. */
    static final List<String> PUSH_CALLBACKS = new CopyOnWriteArrayList<>();
    static final List<String> LOG_UPLOADS = new CopyOnWriteArrayList<>();

    private ServiceEndpoints() {
    }

    static void register(BackendServer server) {
        server.route("api/fcm/messages/received", request -> {
            String messageId = request.param("messageId");
            if (messageId == null || messageId.isEmpty()) {
                throw new BackendServer.ApiError(300002, "Missing messageId.");
            }
            receipts(request.session().account).put(messageId, String.valueOf(request.param("additionalInfo")));
            return null;
        });
        // FCM delivery is on for an account once it has registered a token.
        server.route("api/notification/switch/isFcmActive", request -> {
            Map<String, Object> active = new LinkedHashMap<>();
            active.put("receive", !StartEndpoints.tokens(request.session().account).isEmpty());
            return active;
        });
        server.route("log/push/callback", request -> {
            request.session();
            PUSH_CALLBACKS.add(String.valueOf(request.param("msg")));
            return null;
        });
        server.route("log/upload", request -> {
            request.session();
            String url = request.param("url");
            if (url == null || url.isEmpty()) {
                throw new BackendServer.ApiError(300002, "Missing url.");
            }
            LOG_UPLOADS.add(url);
            return null;
        });
    }

    /** Receipts the account's devices sent, by message id. */
    @SuppressWarnings("unchecked")
    static Map<String, String> receipts(BackendServer.Account account) {
        return (Map<String, String>) account.data.computeIfAbsent("fcmReceipts", k -> new java.util.concurrent.ConcurrentHashMap<String, String>());
    }
}

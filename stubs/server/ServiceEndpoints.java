// Stand-in for the app's own REST backend: the shared-core service part's endpoints (FCM message
// receipts and the FCM switch, push-callback log, support log upload).
package server;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ServiceEndpoints {
    /** Push callbacks (msg JSON text) and uploaded log links, oldest first. */
    public static final List<String> PUSH_CALLBACKS = new CopyOnWriteArrayList<>();
    public static final List<String> LOG_UPLOADS = new CopyOnWriteArrayList<>();
    /** Usage-statistics records (JSON text) and operation-log entries, oldest first. */
    public static final List<String> STATISTICS = new CopyOnWriteArrayList<>();
    public static final List<String> OP_LOGS = new CopyOnWriteArrayList<>();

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
        // A batch of statistics records; the old client reads "result" 1 beside "status" as stored.
        server.route("log/statistics", request -> {
            request.session();
            com.google.gson.JsonArray records;
            try {
                records = com.google.gson.JsonParser.parseString(String.valueOf(request.param("data"))).getAsJsonArray();
            } catch (RuntimeException e) {
                throw new BackendServer.ApiError(300002, "Bad data.");
            }
            records.forEach(r -> STATISTICS.add(r.toString()));
            request.reply.put("result", 1);
            return null;
        });
        // Operation logs, signed with the session's secret key (as login handed it out).
        server.route("log/oplog", request -> {
            BackendServer.Session session = request.session();
            String content = request.param("content");
            String secret = BackendServer.md5(session.key + session.account.userId);
            if (content == null || !BackendServer.md5(content + secret).equals(request.param("sign"))) {
                throw new BackendServer.ApiError(300002, "Bad signature.");
            }
            OP_LOGS.addAll(java.util.Arrays.asList(content.split("\\.")));
            return null;
        });
    }

    /**
     * The update check and the NPS survey: userInfo/get offers the release the account is set to
     * get ("release": version, type 1 normal / 2 forced, content, marketUrl, webUrl) when it is newer
     * than the caller's version; the survey asks for a score while it is due ("npsDue"), then for a
     * comment, until either is given or the survey is closed.
     */
    static void registerUpdateAndNps(BackendServer server) {
        server.route("userInfo/get", request -> {
            BackendServer.Account account = request.session().account;
            @SuppressWarnings("unchecked")
            Map<String, Object> release = (Map<String, Object>) account.data.get("release");
            Map<String, Object> version = new LinkedHashMap<>();
            if (release != null && compareVersions(String.valueOf(release.get("version")), String.valueOf(request.param("version"))) > 0) {
                version.putAll(release);
            } else {
                version.put("type", 0);
            }
            Map<String, Object> virtualNumber = new LinkedHashMap<>();
            virtualNumber.put("hasVirtualNumber", account.data.containsKey("virtualNumber") ? 1 : 0);
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("versionInfo", version);
            info.put("VirtualNumberInfo", virtualNumber);
            return info;
        });
        server.route("api/user/nps/question/popup/state", request -> {
            Map<String, Object> d = request.session().account.data;
            boolean open = Boolean.TRUE.equals(d.get("npsDue")) && !d.containsKey("npsClosed");
            Map<String, Object> state = new LinkedHashMap<>();
            state.put("scorePopupFlag", open && !d.containsKey("npsScore"));
            state.put("commentPopupFlag", open && d.containsKey("npsScore") && !d.containsKey("npsComment"));
            state.put("score", d.getOrDefault("npsScore", 0));
            return state;
        });
        server.route("api/user/nps/question/score", request -> {
            int score;
            try {
                score = Integer.parseInt(String.valueOf(request.param("score")));
            } catch (NumberFormatException e) {
                throw new BackendServer.ApiError(300002, "Missing score.");
            }
            if (score < 0 || score > 10) {
                throw new BackendServer.ApiError(300002, "The score is from 0 to 10.");
            }
            request.session().account.data.put("npsScore", score);
            return null;
        });
        server.route("api/user/nps/question/comment", request -> {
            Map<String, Object> d = request.session().account.data;
            Map<String, Object> comment = new LinkedHashMap<>();
            comment.put("comment", String.valueOf(request.param("comment")));
            comment.put("type", String.valueOf(request.param("type")));
            comment.put("category", String.valueOf(request.param("category")));
            d.put("npsComment", comment);
            return null;
        });
        server.route("api/user/nps/question/del", request -> {
            request.session().account.data.put("npsClosed", true);
            return null;
        });
    }

    /** Compares dotted version names numerically ("2.10" is newer than "2.9"). */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(part(x, i), part(y, i));
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].replaceAll("[^0-9].*", "")) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Receipts the account's devices sent, by message id. */
    @SuppressWarnings("unchecked")
    static Map<String, String> receipts(BackendServer.Account account) {
        return (Map<String, String>) account.data.computeIfAbsent("fcmReceipts", k -> new java.util.concurrent.ConcurrentHashMap<String, String>());
    }
}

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
    /** Known places for reverse geocoding: lat, lng and address parts by their geocoder type. */
    public static final List<Map<String, Object>> PLACES = new CopyOnWriteArrayList<>();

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
        // The photo/document publisher's uploads (multipart): a new document in a transaction,
        // or new content for an existing one, in the transaction part's document store.
        server.route("document/add", request -> {
            BackendServer.Account account = request.session().account;
            byte[] file = request.files.get("data");
            Map<String, Object> trans = TransactionEndpoints.transactions(account).get(parseId(request.param("transactionId")));
            if (trans == null || file == null || file.length == 0) {
                throw new BackendServer.ApiError(300002, trans == null ? "No such transaction." : "Missing file.");
            }
            Map<String, Object> doc = TransactionEndpoints.putDocument(trans, request.param("docName"), TransactionEndpoints.SECTION_UNASSIGNED);
            doc.put("docType", String.valueOf(request.param("docType")));
            doc.put("size", file.length);
            doc.put("url", server.putFile("docs/" + doc.get("docId") + "-" + request.param("docName"), file));
            doc.put("ownerId", parseId(request.param("ownerId")));
            Map<String, Object> added = new LinkedHashMap<>();
            added.put("docId", doc.get("docId"));
            return added;
        });
        server.route("document/replace", request -> {
            BackendServer.Account account = request.session().account;
            byte[] file = request.files.get("data");
            long docId = parseId(request.param("docId"));
            for (Map<String, Object> trans : TransactionEndpoints.transactions(account).values()) {
                for (Object o : (List<?>) trans.get("docs")) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> doc = (Map<String, Object>) o;
                    if (((Number) doc.get("docId")).longValue() == docId && file != null && file.length > 0) {
                        doc.put("docName", String.valueOf(request.param("name")));
                        doc.put("docType", String.valueOf(request.param("docType")));
                        doc.put("size", file.length);
                        doc.put("url", server.putFile("docs/" + docId + "-" + request.param("name"), file));
                        doc.put("uploadTime", System.currentTimeMillis());
                        Map<String, Object> replaced = new LinkedHashMap<>();
                        replaced.put("docId", docId);
                        return replaced;
                    }
                }
            }
            throw new BackendServer.ApiError(300404, "No such document.");
        });
        // Reverse geocoding: the nearest known place within 1 km, in the geocoder's result shape.
        server.route("api/lead/partial-lead/geo-analysis", request -> {
            request.session();
            double lat, lng;
            try {
                lat = Double.parseDouble(request.param("lat"));
                lng = Double.parseDouble(request.param("lng"));
            } catch (RuntimeException e) {
                throw new BackendServer.ApiError(300002, "Missing lat/lng.");
            }
            Map<String, Object> nearest = null;
            double best = 1.0;
            for (Map<String, Object> place : PLACES) {
                double d = kilometres(lat, lng, (Double) place.get("lat"), (Double) place.get("lng"));
                if (d <= best) {
                    best = d;
                    nearest = place;
                }
            }
            List<Object> results = new java.util.ArrayList<>();
            if (nearest != null) {
                List<Object> components = new java.util.ArrayList<>();
                StringBuilder formatted = new StringBuilder();
                for (Map.Entry<String, Object> part : nearest.entrySet()) {
                    if (part.getKey().equals("lat") || part.getKey().equals("lng")) {
                        continue;
                    }
                    Map<String, Object> component = new LinkedHashMap<>();
                    component.put("long_name", part.getValue());
                    component.put("short_name", part.getValue());
                    component.put("types", java.util.Collections.singletonList(part.getKey()));
                    components.add(component);
                    // As a geocoder writes it: "1 Grove St, San Francisco, CA 94102, US".
                    formatted.append(formatted.length() == 0 ? "" : part.getKey().equals("route") || part.getKey().equals("postal_code") ? " " : ", ").append(part.getValue());
                }
                Map<String, Object> result = new LinkedHashMap<>();
                result.put("formatted_address", formatted.toString());
                result.put("address_components", components);
                results.add(result);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("results", results);
            return data;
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

    /** Adds a known place: address parts as (geocoder type, name) pairs. */
    public static void addPlace(double lat, double lng, String... parts) {
        Map<String, Object> place = new LinkedHashMap<>();
        place.put("lat", lat);
        place.put("lng", lng);
        for (int i = 0; i < parts.length; i += 2) {
            place.put(parts[i], parts[i + 1]);
        }
        PLACES.add(place);
    }

    private static long parseId(String id) throws BackendServer.ApiError {
        try {
            return Long.parseLong(id);
        } catch (RuntimeException e) {
            throw new BackendServer.ApiError(300002, "Bad id.");
        }
    }

    /** Great-circle distance. */
    static double kilometres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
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

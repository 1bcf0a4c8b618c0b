// Stand-in for the app's own REST backend: the start's endpoints (nonce, sign-in, sign-out, user info).
package server;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

final class StartEndpoints {
    private static final SecureRandom RANDOM = new SecureRandom();

    private StartEndpoints() {
    }

    static void register(BackendServer server) {
        server.route("api/nonce/random/standard", request -> {
            return Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
        });
        server.route("login", request -> {
            String account = request.param("account");
            BackendServer.Account user = account == null ? null : server.accounts.get(account.toLowerCase());
            if (user == null || !user.passwordMd5.equalsIgnoreCase(String.valueOf(request.param("password")))) {
                throw new BackendServer.ApiError(310001, "The email or password is incorrect.");
            }
            BackendServer.Session session = new BackendServer.Session(UUID.randomUUID().toString(), user);
            server.sessions.put(session.key, session);
            Map<String, Object> login = new LinkedHashMap<>();
            login.put("sessionKey", session.key);
            login.put("secretKey", BackendServer.md5(session.key + user.userId));
            login.put("instance", "team" + user.teamId);
            login.put("defaultFlag", 1);
            login.put("user", userJson(user));
            login.put("creatorUser", userJson(user));
            return login;
        });
        server.route("logout", request -> {
            server.sessions.remove(request.session().key);
            return null;
        });
        server.route("api/user/v2/info", request -> {
            BackendServer.Account user = request.session().account;
            Map<String, Object> info = userJson(user);
            info.put("userId", user.userId);
            info.put("fullName", user.firstName + " " + user.lastName);
            info.put("chimeEmail", user.email);
            info.put("status", 1);
            return info;
        });
    }

    static Map<String, Object> userJson(BackendServer.Account user) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", user.userId);
        json.put("account", user.email);
        json.put("firstName", user.firstName);
        json.put("lastName", user.lastName);
        json.put("teamId", user.teamId);
        json.put("role", 1);
        return json;
    }
}

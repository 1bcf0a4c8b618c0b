// Stand-in endpoints of the desktop and More part (tenants, tenant switch): see BackendServer.
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class MoreEndpoints {
    private MoreEndpoints() {
    }

    static void register(BackendServer server) {
        // The company instances (tenants) of the signed-in person: every account with the same base.
        server.route("userInfo/company-instances", request -> {
            BackendServer.Account me = request.session().account;
            List<Map<String, Object>> list = new ArrayList<>();
            for (BackendServer.Account a : server.accounts.values()) {
                if (base(a) == base(me)) {
                    list.add(instanceJson(a));
                }
            }
            return list;
        });
        for (BackendServer.Account a : server.accounts.values()) {
            routeSwitch(server, a);
        }
    }

    /** Adds a second company instance (tenant) of the same person as {@code of}. */
    public static BackendServer.Account addInstance(BackendServer server, BackendServer.Account of, long userId, long teamId,
                                             String companyName) {
        BackendServer.Account a = server.addAccount(userId, teamId, userId + "." + of.email, of.passwordMd5,
                of.firstName, of.lastName);
        a.data.put("baseId", base(of));
        a.data.put("companyName", companyName);
        routeSwitch(server, a);
        return a;
    }

    /** Switching to another instance of the same person: a new session for it, answered as a login
     * (the person's other sessions stay signed in). */
    private static void routeSwitch(BackendServer server, BackendServer.Account target) {
        server.route("api/user-web/switch/app/" + target.userId, request -> {
            BackendServer.Session current = request.session();
            if (base(current.account) != base(target)) {
                throw new BackendServer.ApiError(300003, "No such company instance.");
            }
            BackendServer.Session session = new BackendServer.Session(UUID.randomUUID().toString(), target);
            server.sessions.put(session.key, session);
            Map<String, Object> login = new LinkedHashMap<>();
            login.put("sessionKey", session.key);
            login.put("secretKey", BackendServer.md5(session.key + target.userId));
            login.put("instance", "team" + target.teamId);
            login.put("defaultFlag", 1);
            login.put("appFreeTrial", false);
            login.put("user", StartEndpoints.userJson(target));
            login.put("creatorUser", StartEndpoints.userJson(target));
            return login;
        });
    }

    private static long base(BackendServer.Account a) {
        return ((Number) a.data.getOrDefault("baseId", a.userId)).longValue();
    }

    private static Map<String, Object> instanceJson(BackendServer.Account a) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("baseId", base(a));
        json.put("userId", a.userId);
        json.put("teamId", a.teamId);
        json.put("displayCompanyName", a.data.getOrDefault("companyName", "Team " + a.teamId));
        json.put("headUrl", "");
        json.put("notificationUnread", a.data.getOrDefault("notificationUnread", 0));
        json.put("reminderUnread", a.data.getOrDefault("reminderUnread", 0));
        json.put("opportunityUnread", a.data.getOrDefault("opportunityUnread", 0));
        return json;
    }
}

// Stand-in for the app's own REST backend: the start's endpoints (nonce, sign-in, sign-out, user info,
// dialer package and dialer info, team resources, version check, company instances, NPS state, members with new leads, FCM tokens, password reset, sign-up, free trial, DocuSign link, activities feed).
package server;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StartEndpoints {
    private static final SecureRandom RANDOM = new SecureRandom();
    /** Not verified yet: sign-in answers this code. */
    static final int EMAIL_NOT_VERIFIED = 310003;
    static final int NO_SUCH_ACCOUNT = 310002;
    static final int ACCOUNT_EXISTS = 5500004;
    static final int WRONG_CODE = 5500002;
    static final long TRIAL_DAYS = 14;
    static final long DAY = 24L * 3600 * 1000;

    /** Mails the backend would send (reset, verification), oldest first: to, kind. */
    public static final List<String[]> OUTBOX = new CopyOnWriteArrayList<>();
    /** Codes sent by SMS, by phone number. */
    public static final Map<String, String> VERIFY_CODES = new ConcurrentHashMap<>();
    static final Set<String> VERIFIED_PHONES = ConcurrentHashMap.newKeySet();
    /** Requests of the sign-up form (basic-collect), oldest first. */
    public static final List<Map<String, String>> SIGN_UP_REQUESTS = new CopyOnWriteArrayList<>();

    private StartEndpoints() {
    }

    static void register(BackendServer server) {
        registerMore(server);
        server.route("api/nonce/random/standard", request -> {
            return Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
        });
        server.route("login", request -> {
            String account = request.param("account");
            BackendServer.Account user = account == null ? null : server.accounts.get(account.toLowerCase());
            if (user == null || !user.passwordMd5.equalsIgnoreCase(String.valueOf(request.param("password")))) {
                throw new BackendServer.ApiError(310001, "The email or password is incorrect.");
            }
            if (Boolean.FALSE.equals(user.data.get("emailVerified"))) {
                throw new BackendServer.ApiError(EMAIL_NOT_VERIFIED, "Please verify your email first.");
            }
            Long trialEnds = (Long) user.data.get("trialEnds");
            if (trialEnds != null && System.currentTimeMillis() > trialEnds) {
                throw new BackendServer.ApiError(310005, "Your free trial has ended.");
            }
            BackendServer.Session session = new BackendServer.Session(UUID.randomUUID().toString(), user);
            server.sessions.put(session.key, session);
            Map<String, Object> login = new LinkedHashMap<>();
            login.put("sessionKey", session.key);
            login.put("secretKey", BackendServer.md5(session.key + user.userId));
            login.put("instance", "team" + user.teamId);
            login.put("defaultFlag", 1);
            login.put("appFreeTrial", user.data.containsKey("trialEnds"));
            login.put("user", userJson(user));
            login.put("creatorUser", userJson(user));
            return login;
        });
        server.route("logout", request -> {
            server.sessions.remove(request.session().key);
            return null;
        });
        server.route("api/dialer-server/dialerInfo", request -> {
            BackendServer.Account user = request.session().account;
            Map<String, Object> level = new LinkedHashMap<>();
            level.put("functionList", user.data.getOrDefault("dialerFunctions", new ArrayList<String>()));
            level.put("level", user.data.getOrDefault("dialerLevel", 0));
            level.put("type", user.data.getOrDefault("dialerType", 0));
            level.put("status", user.data.getOrDefault("dialerStatus", 1));
            return level;
        });
        server.route("api/dialer-server/app/dialer-info", request -> {
            BackendServer.Account user = request.session().account;
            Map<String, Object> dialer = new LinkedHashMap<>();
            dialer.put("cellphoneNumber", user.data.getOrDefault("cellphoneNumber", ""));
            dialer.put("callRecordFlag", user.data.getOrDefault("callRecordFlag", false));
            // Auto welcome texts are on while one of the account's welcome texts is on (status 1).
            dialer.put("autoWelcomeSMSEnabled", MoreEndpoints.welcomeTexts(user).stream().anyMatch(text -> Integer.valueOf(1).equals(text.get("status"))));
            // The number calls go out from, as the user chose it; -1 (the app's "not set up") until then.
            dialer.put("defaultPhoneFlag", user.data.getOrDefault("defaultPhoneFlag", -1));
            dialer.put("senderId", user.data.getOrDefault("senderId", ""));
            Map<String, Object> info = new LinkedHashMap<>();
            // The personal (virtual) and company numbers, when the account has them.
            for (String kind : new String[]{"personalNumber", "companyNumber"}) {
                Object number = user.data.get(kind.equals("personalNumber") ? "virtualNumber" : "companyNumber");
                if (number != null) {
                    Map<String, Object> phone = new LinkedHashMap<>();
                    phone.put("number", number);
                    phone.put("enableMms", true);
                    info.put(kind, phone);
                }
            }
            info.put("dialerInfo", dialer);
            if (user.data.get("virtualNumber") != null) {
                Map<String, Object> personal = new LinkedHashMap<>();
                personal.put("number", user.data.get("virtualNumber"));
                info.put("personalNumber", personal);
            }
            return info;
        });
        server.route("lead/new/assign/member/list", request -> {
            // The other members of the team and how many new (untouched) leads are assigned to each, most first.
            BackendServer.Account me = request.session().account;
            List<Map<String, Object>> members = new ArrayList<>();
            for (BackendServer.Account user : server.accounts.values()) {
                int count = (int) PeopleEndpoints.untouched(PeopleEndpoints.leadsAssignedTo(server, me, List.of(user.userId)));
                if (user.teamId == me.teamId && user.userId != me.userId && count > 0) {
                    Map<String, Object> member = new LinkedHashMap<>();
                    member.put("memberUserId", user.userId);
                    member.put("firstName", user.firstName);
                    member.put("lastName", user.lastName);
                    member.put("roleName", "Agent");
                    member.put("count", count);
                    members.add(member);
                }
            }
            members.sort((x, y) -> Integer.compare((Integer) y.get("count"), (Integer) x.get("count")));
            int from = Math.min(members.size(), intParam(request, "pageNo", 0) * intParam(request, "pageSize", 20));
            int to = Math.min(members.size(), from + intParam(request, "pageSize", 20));
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("totalNum", members.size());
            data.put("teamMembers", new ArrayList<>(members.subList(from, to)));
            return data;
        });
        server.route("teamResourceAuths/team", request -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map.Entry<String, Boolean> e : resourceAuths(request.session().account).entrySet()) {
                list.add(resourceAuth(e.getKey(), e.getValue()));
            }
            return list;
        });
        for (String code : RESOURCE_CODES) {
            server.route("teamResourceAuths/team/" + code, request ->
                    resourceAuth(code, resourceAuths(request.session().account).get(code)));
        }
        server.route("api/user/v2/info", request -> {
            BackendServer.Account user = request.session().account;
            Map<String, Object> info = userJson(user);
            info.put("userId", user.userId);
            info.put("fullName", user.firstName + " " + user.lastName);
            // The own (Chime) address: the login address unless the account has another or none ("").
            info.put("chimeEmail", user.data.getOrDefault("chimeEmail", user.email));
            info.put("status", 1);
            return info;
        });
    }

    /** The team resources the app asks about; a team has each on or off. */
    static final String[] RESOURCE_CODES = {"LENDER", "SHARE_COST_LENDER", "LEAD_SCORE", "ACTIVITIES", "BUYER_ALERT",
            "SELLER_ALERT", "APP_IMPORT_FROM_CONTACTS", "APP_MORE_WEBSITE", "SEAT", "DRONE", "SMART_SUGGESTION",
            "MARKET_REPORT", "OPPORTUNITY", "AUTO_ALERT", "DOCUMENT", "OPEN_HOUSE"};

    /** The team's resources of this user, all on until changed. */
    @SuppressWarnings("unchecked")
    public static Map<String, Boolean> resourceAuths(BackendServer.Account user) {
        return (Map<String, Boolean>) user.data.computeIfAbsent("resourceAuths", k -> {
            Map<String, Boolean> auths = new ConcurrentHashMap<>();
            for (String code : RESOURCE_CODES) {
                auths.put(code, true);
            }
            return auths;
        });
    }

    private static Map<String, Object> resourceAuth(String code, boolean enabled) {
        Map<String, Object> auth = new LinkedHashMap<>();
        auth.put("code", code);
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("enabled", enabled);
        auth.put("authContent", content);
        return auth;
    }

    private static String required(BackendServer.Request request, String name) throws BackendServer.ApiError {
        String value = request.param(name);
        if (value == null || value.trim().isEmpty()) {
            throw new BackendServer.ApiError(300002, "Missing " + name + ".");
        }
        return value.trim();
    }

    private static int intParam(BackendServer.Request request, String name, int def) {
        String value = request.param(name);
        try {
            return value == null ? def : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static String[] splitName(String first, String last) {
        return new String[]{first == null ? "" : first, last == null ? "" : last};
    }

    /** The push receipts the app reported back (log/push/callback, see ServiceEndpoints), oldest first. */
    public static List<String> pushCallbacks() {
        return ServiceEndpoints.PUSH_CALLBACKS;
    }

    static void registerMore(BackendServer server) {
        server.route("api/fcm/tokens", request -> {
            String token = required(request, "token");
            tokens(request.session().account).add(token);
            return null;
        });
        server.route("api/fcm/tokens/delete", request -> {
            tokens(request.session().account).remove(request.param("token"));
            return null;
        });
        server.route("user/password/reset/sendmail", request -> {
            String account = required(request, "account").toLowerCase();
            if (!server.accounts.containsKey(account)) {
                throw new BackendServer.ApiError(NO_SUCH_ACCOUNT, "No account uses this email.");
            }
            OUTBOX.add(new String[]{account, "password-reset"});
            return null;
        });
        server.route("activate", request -> {
            String account = required(request, "account").toLowerCase();
            BackendServer.Account user = server.accounts.get(account);
            if (user == null) {
                throw new BackendServer.ApiError(NO_SUCH_ACCOUNT, "No account uses this email.");
            }
            if (!Boolean.FALSE.equals(user.data.get("emailVerified"))) {
                throw new BackendServer.ApiError(310004, "This email is already verified.");
            }
            OUTBOX.add(new String[]{account, "verify-email"});
            return null;
        });
        server.route("official/basic-collect-v2", request -> {
            String email = required(request, "email");
            if (!email.contains("@")) {
                throw new BackendServer.ApiError(300001, "Please enter a valid email address.");
            }
            Map<String, String> form = new LinkedHashMap<>();
            for (String key : new String[]{"email", "firstName", "lastName", "phone", "questionnaire", "source"}) {
                form.put(key, request.param(key));
            }
            SIGN_UP_REQUESTS.add(form);
            return null;
        });
        server.route("verifyCode/send/freetrial", request -> {
            String phone = required(request, "phoneNumber");
            if (!phone.matches("\\d{10}")) {
                throw new BackendServer.ApiError(300001, "Please enter a valid phone number.");
            }
            VERIFY_CODES.put(phone, String.format("%06d", RANDOM.nextInt(1000000)));
            return null;
        });
        server.route("verifyCode/verify", request -> {
            String phone = required(request, "phoneNumber");
            String code = VERIFY_CODES.get(phone);
            if (code == null || !code.equals(request.param("verifyCode"))) {
                throw new BackendServer.ApiError(WRONG_CODE, "The code is incorrect.");
            }
            VERIFY_CODES.remove(phone);
            VERIFIED_PHONES.add(phone);
            return null;
        });
        server.route("freetrial/register", request -> {
            String phone = required(request, "phoneNumber");
            if (!VERIFIED_PHONES.contains(phone)) {
                throw new BackendServer.ApiError(WRONG_CODE, "Please verify your phone number first.");
            }
            return registerTrial(server, request, phone, null, null);
        });
        server.route("freetrial/register/thirdParty/hasUser", request -> {
            String thirdParty = required(request, "thirdParty");
            String thirdUserId = required(request, "thirdPartyUserId");
            required(request, "token");
            Map<String, Object> data = new LinkedHashMap<>();
            boolean known = false;
            for (BackendServer.Account account : server.accounts.values()) {
                known |= (thirdParty + ":" + thirdUserId).equals(account.data.get("thirdParty"));
            }
            data.put("nextStep", known ? "login" : "third-party-registry");
            return data;
        });
        server.route("freetrial/register/thirdParty", request -> {
            String phone = required(request, "phoneNumber");
            // The Google/Facebook token the account is joined with (a server checks it with the provider).
            required(request, "token");
            return registerTrial(server, request, phone, required(request, "thirdParty"), request.param("thirdPartyUserId"));
        });
        server.route("freetrial/questionnaire/add", request -> {
            BackendServer.Account user = request.session().account;
            user.data.put("questionnaire", required(request, "questionnaire"));
            return null;
        });
        server.route("docusign/login", request -> {
            BackendServer.Account user = request.session().account;
            String email = required(request, "email");
            required(request, "password");
            if (!email.contains("@")) {
                throw new BackendServer.ApiError(300001, "Please enter a valid DocuSign email.");
            }
            user.data.put("docusignAccount", email);
            return null;
        });
        server.route("lead/activities/timeline/list", request -> {
            List<Map<String, Object>> feed = new ArrayList<>();
            int type = intParam(request, "type", 1);
            for (Map<String, Object> item : activities(request.session().account)) {
                if (matches(type, ((Number) item.get("timelineType")).intValue())) {
                    feed.add(item);
                }
            }
            feed.sort((a, b) -> Long.compare(((Number) b.get("timelineTime")).longValue(), ((Number) a.get("timelineTime")).longValue()));
            int pageNo = Math.max(0, intParam(request, "pageNo", 0));
            int pageSize = Math.max(1, intParam(request, "pageSize", 20));
            int from = Math.min(feed.size(), pageNo * pageSize);
            int to = Math.min(feed.size(), from + pageSize);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("timeLines", feed.subList(from, to));
            data.put("hasMore", to < feed.size() ? 1 : 0);
            return data;
        });
        server.route("lead/activities/timeline/report", request -> report(activities(request.session().account)));
        server.route("lead/activities/lead/list", request -> {
            long since = periodStart(intParam(request, "filterTimeType", 4));
            Map<Long, Map<String, Object>> leads = new LinkedHashMap<>();
            for (Map<String, Object> item : activities(request.session().account)) {
                long time = ((Number) item.get("timelineTime")).longValue();
                if (time < since) {
                    continue;
                }
                long leadId = ((Number) item.get("leadId")).longValue();
                Map<String, Object> lead = leads.computeIfAbsent(leadId, id -> {
                    Map<String, Object> l = new LinkedHashMap<>();
                    l.put("id", id);
                    l.put("firstName", item.get("leadFirstName"));
                    l.put("lastName", item.get("leadLastName"));
                    l.put("createTime", item.get("leadCreateTime"));
                    l.put("newLead", item.get("newLead"));
                    l.put("viewedHouse", 0);
                    l.put("favoriteHouse", 0);
                    l.put("openedEmail", 0);
                    l.put("lastClientTrackingTime", 0L);
                    return l;
                });
                int type = ((Number) item.get("timelineType")).intValue();
                String counter = matches(2, type) ? "viewedHouse" : matches(3, type) ? "favoriteHouse" : matches(5, type) ? "openedEmail" : null;
                if (counter != null) {
                    lead.put(counter, ((Number) lead.get(counter)).intValue() + 1);
                }
                lead.put("lastClientTrackingTime", Math.max(time, ((Number) lead.get("lastClientTrackingTime")).longValue()));
            }
            List<Map<String, Object>> list = new ArrayList<>(leads.values());
            int page = Math.max(0, intParam(request, "curPage", 0));
            int size = Math.max(1, intParam(request, "pageSize", 20));
            int from = Math.min(list.size(), page * size);
            int to = Math.min(list.size(), from + size);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("leadList", list.subList(from, to));
            data.put("leadCount", list.size());
            data.put("hasMore", to < list.size());
            return data;
        });
    }

    /** Feed filter by the page's sort option: 1 all, 2 viewed, 3 saved, 4 searched, 5 opened email, 6 sell. */
    static boolean matches(int option, int timelineType) {
        switch (option) {
            case 2: return timelineType == 11 || timelineType == 48 || timelineType == 49 || timelineType == 59 || timelineType == 60;
            case 3: return timelineType == 9 || timelineType == 52 || timelineType == 53;
            case 4: return timelineType == 10 || timelineType == 27 || timelineType == 50 || timelineType == 51;
            case 5: return timelineType == 5 || timelineType == 36 || timelineType == 37 || timelineType == 131;
            case 6: return timelineType == 46 || timelineType == 47;
            default: return true;
        }
    }

    /** Start of the period the active-lead list filters on (0 total, 2 today, 3 yesterday, 4 week, 6 month, 12 two weeks). */
    static long periodStart(int filterTimeType) {
        long startOfToday = System.currentTimeMillis() / DAY * DAY;
        switch (filterTimeType) {
            case 0: return 0;
            case 2: return startOfToday;
            case 3: return startOfToday - DAY;
            case 6: return startOfToday - 30 * DAY;
            case 12: return startOfToday - 14 * DAY;
            default: return startOfToday - 7 * DAY;
        }
    }

    /** Today's counts for the report bar: events and distinct leads per kind. */
    static Map<String, Object> report(List<Map<String, Object>> items) {
        long startOfToday = System.currentTimeMillis() / DAY * DAY;
        String[][] kinds = {{"searched", "4"}, {"viewed", "2"}, {"saved", "3"}, {"openedEmail", "5"}, {"submitted", "6"}};
        Map<String, Object> data = new LinkedHashMap<>();
        Set<Object> allLeads = new java.util.HashSet<>();
        for (String[] kind : kinds) {
            int count = 0;
            Set<Object> leads = new java.util.HashSet<>();
            for (Map<String, Object> item : items) {
                if (((Number) item.get("timelineTime")).longValue() >= startOfToday
                        && matches(Integer.parseInt(kind[1]), ((Number) item.get("timelineType")).intValue())) {
                    count++;
                    leads.add(item.get("leadId"));
                }
            }
            allLeads.addAll(leads);
            data.put(kind[0] + "Count", count);
            data.put(kind[0] + "LeadCount", leads.size());
        }
        data.put("leadFootPrintsCount", allLeads.size());
        return data;
    }

    @SuppressWarnings("unchecked")
    public static Set<String> tokens(BackendServer.Account account) {
        return (Set<String>) account.data.computeIfAbsent("fcmTokens", k -> ConcurrentHashMap.newKeySet());
    }

    /** The account's leads' activities (feed items as the app reads them); parts that track leads add to it. */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> activities(BackendServer.Account account) {
        return (List<Map<String, Object>>) account.data.computeIfAbsent("activities", k -> new CopyOnWriteArrayList<>());
    }

    /**
     * Records one activity of a lead of the lead store: what a lead's web visit would make the backend store,
     * with the lead's names, when it was added and whether it is new (untouched). content holds
     * what the lead saw, under the keys the feed reads (a listing's propertyAddress, price, beds, baths,
     * propertyType, propertyPic, propertyUrl; a search's clientTrackingContent ...); viewedTimes counts the
     * lead's visits of this kind to this address, this one included.
     */
    public static Map<String, Object> addActivity(BackendServer.Account account, long leadId,
                                           int timelineType, long time, Map<String, ?> content) {
        Map<String, Object> lead = LeadDetailEndpoints.leads(account).get(leadId);
        Map<?, ?> fields = (Map<?, ?>) lead.get("lead");
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("leadId", leadId);
        item.put("leadFirstName", fields.get("firstName"));
        item.put("leadLastName", fields.get("lastName"));
        item.put("leadCreateTime", fields.get("createTime"));
        item.put("newLead", PeopleEndpoints.untouched(List.of(lead)) == 1);
        item.put("timelineType", timelineType);
        item.put("timelineTime", time);
        Map<String, Object> seen = new LinkedHashMap<>(content);
        seen.put("viewedTimes", 1 + activities(account).stream().filter(a -> leadId == ((Number) a.get("leadId")).longValue()
                && timelineType == ((Number) a.get("timelineType")).intValue()
                && java.util.Objects.equals(content.get("propertyAddress"), ((Map<?, ?>) a.get("content")).get("propertyAddress"))).count());
        item.put("content", seen);
        activities(account).add(item);
        return item;
    }

    /** A new trial account: its password is the phone number (the app signs in with it), its trial ends in 14 days. */
    private static Map<String, Object> registerTrial(BackendServer server, BackendServer.Request request, String phone,
                                                     String thirdParty, String thirdUserId) throws BackendServer.ApiError {
        String email = required(request, "account").toLowerCase();
        if (!email.contains("@")) {
            throw new BackendServer.ApiError(300001, "Please enter a valid email address.");
        }
        if (server.accounts.containsKey(email)) {
            throw new BackendServer.ApiError(ACCOUNT_EXISTS, "This email is already registered.");
        }
        String[] names = splitName(request.param("firstName"), request.param("lastName"));
        long userId = 2000 + server.accounts.size();
        BackendServer.Account account = server.addAccount(userId, userId, email, BackendServer.md5(phone), names[0], names[1]);
        account.data.put("phoneNumber", phone);
        account.data.put("trialEnds", System.currentTimeMillis() + TRIAL_DAYS * DAY);
        if (request.param("questionnaire") != null) {
            account.data.put("questionnaire", request.param("questionnaire"));
        }
        if (thirdParty != null) {
            account.data.put("thirdParty", thirdParty + ":" + thirdUserId);
        }
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("account", email);
        user.put("phoneNumber", phone);
        return Collections.singletonMap("user", user);
    }

    static Map<String, Object> userJson(BackendServer.Account user) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", user.userId);
        json.put("account", user.email);
        json.put("firstName", user.firstName);
        json.put("lastName", user.lastName);
        json.put("teamId", user.teamId);
        json.put("role", 1);
        // When the account signed up (a report's custom dates start there): its first sign-in here, unless set.
        json.put("createTime", user.data.computeIfAbsent("createTime", k -> System.currentTimeMillis()));
        // The account's permissions (Permission names, e.g. DELETE_LEAD); none until set.
        json.put("permissions", user.data.getOrDefault("permissions", new java.util.ArrayList<String>()));
        // The chat account and its token, which the app signs the messaging SDK in with.
        json.put("nimAccid", "agent" + user.userId);
        json.put("token", user.data.computeIfAbsent("nimToken", k -> UUID.randomUUID().toString()));
        // The linked mail account: IMAP/SMTP as "protocal", Exchange as "exchange".
        Object binding = user.data.get("emailBinding");
        if (binding instanceof Map) {
            json.put("imap".equals(((Map<?, ?>) binding).get("type")) ? "protocal" : "exchange", ((Map<?, ?>) binding).get("email"));
        }
        // What the settings and profile pages saved: send-lead, phone and photo, the linked calendars.
        json.put("sendLead", user.data.getOrDefault("sendLead", true));
        json.put("phoneNumber", user.data.getOrDefault("phoneNumber", ""));
        json.put("headUrl", user.data.getOrDefault("headUrl", ""));
        json.put("isPhonePrivate", user.data.getOrDefault("isPhonePrivate", false));
        for (String scope : MoreEndpoints.GOOGLE_SCOPES) {
            json.put(scope, MoreEndpoints.googleScopes(user).contains(scope));
        }
        json.put("outlookCalendar", Boolean.TRUE.equals(user.data.get("outlookCalendar")));
        // Further profile fields the web app sets (agentPartner, hasSite, siteList ...).
        Object profile = user.data.get("profile");
        if (profile instanceof Map) {
            ((Map<?, ?>) profile).forEach((k, v) -> json.put(String.valueOf(k), v));
        }
        return json;
    }
}

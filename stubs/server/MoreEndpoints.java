// Stand-in endpoints of the desktop and More part (tenants, tenant switch, referral code): see BackendServer.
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
        routeSwitch(server);
        // Refer an Agent: the agent's referral code (shared as https://ref.example/<code>), made when first asked, then kept.
        server.route("api/user-web/referral", request -> {
            BackendServer.Account me = request.session().account;
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("referralCode", me.data.computeIfAbsent("referralCode", k -> UUID.randomUUID().toString().substring(0, 8)));
            info.put("teamId", String.valueOf(me.teamId));
            return info;
        });
        // A page shared from a lead's activity: the lead (its first phone and e-mail), whom the share sheet
        // greets and addresses; the page's own description and picture are not known here (empty).
        server.route("lead/share/pre/info", request -> {
            Map<String, Object> stored = PeopleEndpoints.leads(request.session().account).get(Long.parseLong(request.param("leadId")));
            Map<String, Object> lead = stored == null ? Map.of() : PeopleEndpoints.withContact(stored);
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("leadId", lead.getOrDefault("leadId", 0L));
            for (String key : new String[]{"firstName", "phone", "email"}) {
                info.put(key, lead.getOrDefault(key, ""));
            }
            info.put("shareDescription", "");
            info.put("shareImgUrl", "");
            return info;
        });
    }

    /** The push categories a user can switch, all on until changed. */
    static final String[] PUSH_CATEGORIES = {"Allow Push", "New Lead Alert", "New Email", "New Msg", "New Task",
            "Task Reminder", "New Appointment", "Appointment Reminder", "Missed Call", "New Partial Lead Alert",
            "Reassign Partial Lead Alert", "Lead Export", "Lead Import & Phone Contact Import",
            "New Lead Alert (Lead Routing Reassign)", "Reassign Lead Alert (Manually Reassign)",
            "Showing Request Reminder", "Opportunities", "Sharing Note"};

    /** The account's push permissions by category. */
    @SuppressWarnings("unchecked")
    public static Map<String, Boolean> pushPermissions(BackendServer.Account account) {
        return (Map<String, Boolean>) account.data.computeIfAbsent("pushPermissions", k -> {
            Map<String, Boolean> map = new java.util.concurrent.ConcurrentHashMap<>();
            for (String c : PUSH_CATEGORIES) {
                map.put(c, true);
            }
            return map;
        });
    }

    /** The opportunity types a user can switch, by group (category key, group name, its types), all on until changed. */
    static final String[][] OPPORTUNITY_TYPES = {
            {"LEAD_ACTIVITY", "Lead Activity", "Viewed a listing several times", "Saved a listing", "Back on the website"},
            {"LISTING_CHANGE", "Listing Changes", "Price drop on a viewed listing", "New listing for a saved search"}};

    /** The account's opportunity push switches, in the groups the settings page reads. */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> opportunityPush(BackendServer.Account account) {
        return (List<Map<String, Object>>) account.data.computeIfAbsent("opportunityPush", k -> {
            List<Map<String, Object>> groups = new ArrayList<>();
            for (String[] type : OPPORTUNITY_TYPES) {
                List<Map<String, Object>> items = new ArrayList<>();
                for (int i = 2; i < type.length; i++) {
                    Map<String, Object> item = new java.util.concurrent.ConcurrentHashMap<>();
                    item.put("itemName", type[i]);
                    item.put("pushFlag", true);
                    items.add(item);
                }
                groups.add(Map.of("category", type[0], "name", type[1], "detailItem", items));
            }
            return groups;
        });
    }

    @SuppressWarnings("unchecked")
    static void registerSettings(BackendServer server) {
        registerMailAndCalendarLinks(server);
        server.route("api/notification/userPushPermission/list/", request ->
                new LinkedHashMap<>(pushPermissions(request.session().account)));
        server.route("api/notification/userPushPermission/update/", request -> {
            String name = request.param("notificationCategoryName");
            Map<String, Boolean> permissions = pushPermissions(request.session().account);
            if (name == null || !permissions.containsKey(name)) {
                throw new BackendServer.ApiError(300002, "Unknown notification category.");
            }
            permissions.put(name, Boolean.parseBoolean(request.param("access")));
            return null;
        });
        server.route("user/sendLead/change", request -> {
            String flag = request.param("flag");
            if (flag == null) {
                throw new BackendServer.ApiError(300002, "Missing flag.");
            }
            request.session().account.data.put("sendLead", Boolean.parseBoolean(flag));
            return null;
        });
        server.route("user/passport/checkpwd", request -> {
            if (!request.session().account.passwordMd5.equalsIgnoreCase(String.valueOf(request.param("password")))) {
                throw new BackendServer.ApiError(310001, "The password is incorrect.");
            }
            return null;
        });
        // The new password comes Base64-encoded; the old one as its MD5.
        server.route("api/user/v2/changePwd/app", request -> {
            BackendServer.Account account = request.session().account;
            if (!account.passwordMd5.equalsIgnoreCase(String.valueOf(request.param("oldPwd")))) {
                throw new BackendServer.ApiError(310001, "The password is incorrect.");
            }
            String newPwd;
            try {
                newPwd = new String(java.util.Base64.getMimeDecoder().decode(String.valueOf(request.param("newPwd"))),
                        java.nio.charset.StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                throw new BackendServer.ApiError(300002, "Missing newPwd.");
            }
            if (newPwd.length() < 6 || newPwd.length() > 20) {
                throw new BackendServer.ApiError(300002, "The password must be 6 to 20 characters.");
            }
            account.passwordMd5 = BackendServer.md5(newPwd);
            return null;
        });
        // The profile form: name, photo and phone of the signed-in user.
        server.route("api/user/user/edit", request -> {
            BackendServer.Account account = request.session().account;
            String first = request.param("firstName");
            String last = request.param("lastName");
            if (first == null || first.trim().isEmpty() || last == null || last.trim().isEmpty()) {
                throw new BackendServer.ApiError(300002, "First and last name are required.");
            }
            account.firstName = first.trim();
            account.lastName = last.trim();
            if (request.param("headUrl") != null) {
                account.data.put("headUrl", request.param("headUrl"));
            }
            if (request.param("phoneNumber") != null) {
                account.data.put("phoneNumber", request.param("phoneNumber"));
            }
            account.data.put("isPhonePrivate", Boolean.parseBoolean(request.param("isPhonePrivate")));
            return null;
        });
        // The Phone page: call recording and the default number (kept where dialer-info reads them).
        server.route("virtualnumber/callrecord/setflag", request -> {
            String flag = request.param("recordFlag");
            if (flag == null) {
                throw new BackendServer.ApiError(300002, "Missing recordFlag.");
            }
            request.session().account.data.put("callRecordFlag", Boolean.parseBoolean(flag));
            return null;
        });
        server.route("nexmo/setDefaultPhone", request -> {
            int flag = parseInt(request.param("defaultFlag"), -1);
            if (flag < 0) {
                throw new BackendServer.ApiError(300002, "Missing defaultFlag.");
            }
            request.session().account.data.put("defaultPhoneFlag", flag);
            return null;
        });
        // Unlinking the IMAP/SMTP mail account from the settings page.
        server.route("email/binding/protocal/revoke", request -> {
            BackendServer.Account account = request.session().account;
            Object binding = account.data.get("emailBinding");
            if (!(binding instanceof Map) || !"imap".equals(((Map<?, ?>) binding).get("type"))) {
                throw new BackendServer.ApiError(300004, "No IMAP/SMTP account is linked.");
            }
            account.data.remove("emailBinding");
            return null;
        });
        // Unlinking the Exchange mail account (the address it was linked with) from the settings page.
        server.route("email/binding/exchange/revoke", request -> {
            BackendServer.Account account = request.session().account;
            Object binding = account.data.get("emailBinding");
            if (!(binding instanceof Map) || !"exchange".equals(((Map<?, ?>) binding).get("type"))
                    || !String.valueOf(((Map<?, ?>) binding).get("email")).equalsIgnoreCase(String.valueOf(request.param("email")))) {
                throw new BackendServer.ApiError(300004, "No such Exchange account is linked.");
            }
            account.data.remove("emailBinding");
            return null;
        });
        // The opportunity notices by group, each with its switch (the page's rows), and a switch changed.
        server.route("api/notification/userPushPermission/opportunity/list", request ->
                opportunityPush(request.session().account));
        server.route("api/notification/userPushPermission/opportunity", request -> {
            for (Map<String, Object> group : opportunityPush(request.session().account)) {
                for (Map<String, Object> item : (List<Map<String, Object>>) group.get("detailItem")) {
                    if (group.get("name").equals(request.param("name")) && item.get("itemName").equals(request.param("itemName"))) {
                        item.put("pushFlag", Boolean.parseBoolean(request.param("pushFlag")));
                        return null;
                    }
                }
            }
            throw new BackendServer.ApiError(300002, "Unknown opportunity type.");
        });
    }

    /** The agent partners of the account (partner teams the web app links), oldest first. */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> agentPartners(BackendServer.Account account) {
        return (List<Map<String, Object>>) account.data.computeIfAbsent("agentPartners",
                k -> new java.util.concurrent.CopyOnWriteArrayList<Map<String, Object>>());
    }

    /** Links the partner account (owner of its team) to the account as an agent partner. */
    public static void addAgentPartner(BackendServer.Account account, BackendServer.Account partner, int leadCount) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("agentName", partner.firstName + " " + partner.lastName);
        info.put("email", partner.email);
        info.put("phone", partner.data.getOrDefault("phoneNumber", ""));
        info.put("leadCount", leadCount);
        info.put("headUrl", "");
        info.put("teamId", partner.teamId);
        info.put("hasMemberFlag", true);
        partner.data.put("teamOwner", true);
        agentPartners(account).add(info);
    }

    /** The account's auto welcome texts, oldest first. */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> welcomeTexts(BackendServer.Account account) {
        return (List<Map<String, Object>>) account.data.computeIfAbsent("welcomeTexts",
                k -> new java.util.concurrent.CopyOnWriteArrayList<Map<String, Object>>());
    }

    static void registerPartnersAndTexts(BackendServer server) {
        server.route("lender/lenderTeamInfo/list", request -> new ArrayList<>(agentPartners(request.session().account)));
        // Members of a partner's team, its owner left out; only teams linked to the account.
        server.route("team/member/excludeTeamOwner/list", request -> {
            long teamId = parseInt(request.param("teamId"), -1);
            boolean linked = false;
            for (Map<String, Object> p : agentPartners(request.session().account)) {
                linked |= ((Number) p.get("teamId")).longValue() == teamId;
            }
            if (!linked) {
                throw new BackendServer.ApiError(300004, "No such team.");
            }
            List<Map<String, Object>> members = new ArrayList<>();
            for (BackendServer.Account a : server.accounts.values()) {
                if (a.teamId == teamId && !Boolean.TRUE.equals(a.data.get("teamOwner"))) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("id", a.userId);
                    m.put("memberUserId", a.userId);
                    m.put("firstName", a.firstName);
                    m.put("lastName", a.lastName);
                    m.put("email", a.email);
                    m.put("phoneNumber", a.data.getOrDefault("phoneNumber", ""));
                    m.put("firstLetter", a.firstName.substring(0, 1).toUpperCase());
                    m.put("chatHeadUrl", "");
                    members.add(m);
                }
            }
            return members;
        });
        server.route("autoWelcomeSMS/list", request -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("smsList", new ArrayList<>(welcomeTexts(request.session().account)));
            return data;
        });
        // New and edited texts need the virtual number terms signed (once, or agreed with this request).
        BackendServer.Handler save = request -> {
            BackendServer.Account account = request.session().account;
            if (Boolean.parseBoolean(request.param("agreedPolicy"))) {
                account.data.put("agreedVirtualNumberTerms", true);
            }
            if (!Boolean.TRUE.equals(account.data.get("agreedVirtualNumberTerms"))) {
                throw new BackendServer.ApiError(26000017, "Please agree to the virtual number terms first.");
            }
            String name = request.param("smsName");
            String content = request.param("smsContent");
            if (name == null || name.trim().isEmpty() || content == null || content.trim().isEmpty()) {
                throw new BackendServer.ApiError(300002, "Name and text are required.");
            }
            long start = Long.parseLong(String.valueOf(request.param("startTime")));
            long end = Long.parseLong(String.valueOf(request.param("endTime")));
            if (end <= start) {
                throw new BackendServer.ApiError(300002, "The end time must be after the start time.");
            }
            Map<String, Object> text;
            if (request.path.endsWith("/new")) {
                text = new java.util.concurrent.ConcurrentHashMap<>();
                text.put("id", 7000L + (Integer) account.data.merge("welcomeTextSeq", 1, (a, b) -> (Integer) a + (Integer) b));
                welcomeTexts(account).add(text);
            } else {
                text = findText(account, request.param("smsId"));
            }
            text.put("smsName", name.trim());
            text.put("smsContent", content);
            text.put("startTime", start);
            text.put("endTime", end);
            text.put("status", parseInt(request.param("status"), 2));
            return new LinkedHashMap<>(text);
        };
        server.route("autoWelcomeSMS/new", save);
        server.route("autoWelcomeSMS/edit", save);
        server.route("autoWelcomeSMS/delete", request -> {
            BackendServer.Account account = request.session().account;
            welcomeTexts(account).remove(findText(account, request.param("smsId")));
            return null;
        });
    }

    private static Map<String, Object> findText(BackendServer.Account account, String id) throws BackendServer.ApiError {
        for (Map<String, Object> text : welcomeTexts(account)) {
            if (String.valueOf(text.get("id")).equals(id)) {
                return text;
            }
        }
        throw new BackendServer.ApiError(300004, "No such welcome text.");
    }

    /** The account's open houses, oldest first. */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> openHouses(BackendServer.Account account) {
        return (List<Map<String, Object>>) account.data.computeIfAbsent("openHouses",
                k -> new java.util.concurrent.CopyOnWriteArrayList<Map<String, Object>>());
    }

    /** Stores an open house of the account, as the web app's form does; returns its id. */
    public static long addOpenHouse(BackendServer.Account account, String street, String city, String state, String zip) {
        Map<String, Object> house = new LinkedHashMap<>();
        long id = 9000L + (Integer) account.data.merge("openHouseSeq", 1, (a, b) -> (Integer) a + (Integer) b);
        house.put("id", id);
        house.put("listingId", 0);
        house.put("streetAddress", street);
        house.put("city", city);
        house.put("state", state);
        house.put("zipcode", zip);
        house.put("photo", "");
        house.put("leadCount", 0);
        house.put("addLeadUrl", "");
        house.put("creatorUserId", account.userId);
        house.put("creatorName", account.firstName + " " + account.lastName);
        house.put("isSendEmail", false);
        house.put("isSendSms", false);
        house.put("isShareLead", false);
        openHouses(account).add(house);
        return id;
    }

    /** Links the house to the page a lead signs in on at it (what a tap on its row opens): a plain page naming the house, hosted here. */
    static Map<String, Object> withSignInPage(BackendServer server, Map<String, Object> house) {
        String page = "<html><body><h1>Sign in</h1><p>Open house at " + house.get("streetAddress") + ", " + house.get("city") + ", "
                + house.get("state") + " " + house.get("zipcode") + "</p></body></html>";
        house.put("addLeadUrl", server.putFile("openhouse-" + house.get("id") + ".html", page.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        return house;
    }

    static void registerOpenHouses(BackendServer server) {
        server.route("openHouse/list", request -> {
            List<Map<String, Object>> all = openHouses(request.session().account);
            int pageNo = Math.max(0, parseInt(request.param("pageNo"), 0));
            int pageSize = Math.max(1, parseInt(request.param("pageSize"), 20));
            int from = Math.min(all.size(), pageNo * pageSize);
            int to = Math.min(all.size(), from + pageSize);
            Map<String, Object> page = new LinkedHashMap<>();
            all.subList(from, to).forEach(house -> withSignInPage(server, house));
            page.put("houseList", new ArrayList<>(all.subList(from, to)));
            page.put("hasMore", to < all.size());
            return page;
        });
        server.route("openHouse/detail", request -> withSignInPage(server, findHouse(request.session().account, request.param("houseId"))));
        // The add and edit form: address, city, state and zip are required, the zip as the form checks it.
        BackendServer.Handler save = request -> {
            BackendServer.Account account = request.session().account;
            String[] required = {"address", "city", "state", "zipCode"};
            for (String name : required) {
                if (request.param(name) == null || request.param(name).trim().isEmpty()) {
                    throw new BackendServer.ApiError(300002, "Missing " + name + ".");
                }
            }
            if (!request.param("zipCode").trim().matches("[A-Za-z0-9,-]{1,10}")) {
                throw new BackendServer.ApiError(300002, "Invalid zip code.");
            }
            Map<String, Object> house;
            if (request.path.endsWith("/add")) {
                house = findHouse(account, String.valueOf(addOpenHouse(account, request.param("address").trim(),
                        request.param("city").trim(), request.param("state").trim(), request.param("zipCode").trim())));
            } else {
                house = findHouse(account, request.param("id"));
                house.put("streetAddress", request.param("address").trim());
                house.put("city", request.param("city").trim());
                house.put("state", request.param("state").trim());
                house.put("zipcode", request.param("zipCode").trim());
            }
            house.put("listingId", parseInt(request.param("listingId"), 0));
            String photo = request.param(request.path.endsWith("/add") ? "photo" : "photoUrl");
            house.put("photo", photo == null ? "" : photo);
            for (String flag : new String[]{"isSendEmail", "isSendSms", "isShareLead"}) {
                house.put(flag, Boolean.parseBoolean(request.param(flag)));
            }
            return new LinkedHashMap<>(house);
        };
        server.route("api/lead/openhouse/add", save);
        server.route("api/lead/openhouse/edit", save);
        // The MLS listings of a site ("listings" of its owner; site id = user id here) whose street address starts
        // with the typed text. Public listing data, found by the site in the path: the app's body here is a JSON
        // array, to which its AuthInterceptor adds no session key.
        server.route("api/lead/openhouse/listing/*/*", request -> {
            String[] parts = request.path.split("/");
            String typed = parts[parts.length - 2].trim().toLowerCase();
            long siteId = Long.parseLong(parts[parts.length - 1]);
            List<Map<String, Object>> found = new ArrayList<>();
            for (BackendServer.Account owner : server.accounts.values()) {
                if (owner.userId != siteId) {
                    continue;
                }
                for (Map<String, Object> listing : listings(owner)) {
                    if (String.valueOf(listing.get("streetAddress")).toLowerCase().startsWith(typed)) {
                        found.add(listing);
                    }
                }
            }
            return found;
        });
        // A listing's pictures, public too (the form arrives without a session key).
        server.route("api/lead/openhouse/listing-pictures", request -> {
            for (BackendServer.Account owner : server.accounts.values()) {
                for (Map<String, Object> listing : listings(owner)) {
                    if (String.valueOf(listing.get("listingId")).equals(request.param("listingId"))) {
                        return listing.get("pictures");
                    }
                }
            }
            return new ArrayList<>();
        });
        server.route("api/lead/openhouse/delete", request -> {
            BackendServer.Account account = request.session().account;
            openHouses(account).remove(findHouse(account, request.param("id")));
            return null;
        });
    }

    /** The MLS listings the account's site shows. */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> listings(BackendServer.Account account) {
        return (List<Map<String, Object>>) account.data.computeIfAbsent("listings", k -> new java.util.concurrent.CopyOnWriteArrayList<>());
    }

    /** Adds an MLS listing with one picture. */
    public static void addListing(BackendServer.Account account, long listingId, String street, String city, String state,
                                  String zip, String picture) {
        Map<String, Object> listing = new LinkedHashMap<>();
        listing.put("listingId", String.valueOf(listingId));
        listing.put("streetAddress", street);
        // The street's parts, as the address search answers them: its number, its name and the suburb (the city here).
        String[] numberAndName = street.split(" ", 2);
        listing.put("streetNumber", numberAndName[0]);
        listing.put("streetName", numberAndName.length > 1 ? numberAndName[1] : "");
        listing.put("suburb", city);
        listing.put("city", city);
        listing.put("stateCode", state);
        listing.put("zipCode", zip);
        listing.put("pictures", new ArrayList<>(java.util.Collections.singletonList(picture)));
        listings(account).add(listing);
    }

    private static Map<String, Object> findHouse(BackendServer.Account account, String id) throws BackendServer.ApiError {
        for (Map<String, Object> house : openHouses(account)) {
            if (String.valueOf(house.get("id")).equals(id)) {
                return house;
            }
        }
        throw new BackendServer.ApiError(300004, "No such open house.");
    }

    private static int parseInt(String value, int def) {
        try {
            return value == null ? def : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** Adds a second company instance (tenant) of the same person as {@code of}. */
    public static BackendServer.Account addInstance(BackendServer server, BackendServer.Account of, long userId, long teamId,
                                             String companyName) {
        BackendServer.Account a = server.addAccount(userId, teamId, userId + "." + of.email, of.passwordMd5,
                of.firstName, of.lastName);
        a.data.put("baseId", base(of));
        a.data.put("companyName", companyName);
        return a;
    }

    /** Switching to another instance of the same person, named by its user id (tenant list, links) or
     * its team id (session refresh): a new session for it, answered as a login (the person's other
     * sessions stay signed in). */
    private static void routeSwitch(BackendServer server) {
        server.route("api/user-web/switch/app/*", request -> {
            BackendServer.Session current = request.session();
            String id = request.path.substring(request.path.lastIndexOf('/') + 1);
            BackendServer.Account target = null;
            for (BackendServer.Account a : server.accounts.values()) {
                if (base(a) == base(current.account) && (String.valueOf(a.userId).equals(id)
                        || target == null && String.valueOf(a.teamId).equals(id))) {
                    target = a;
                }
            }
            if (target == null) {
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
        // The instance's unread notifications: of its main list, its task reminders and its opportunities.
        json.put("notificationUnread", unread(a, null));
        json.put("reminderUnread", unread(a, "Task-Reminder"));
        json.put("opportunityUnread", unread(a, "Opportunities"));
        return json;
    }

    private static long unread(BackendServer.Account a, String category) {
        return ChimeEndpoints.notificationsOf(a).stream().filter(n -> java.util.Objects.equals(category, n.get("category"))
                && ((Number) n.get("listFlag")).intValue() == 1).count();
    }

    /** The Google scopes an account can grant the app. */
    static final String[] GOOGLE_SCOPES = {"gmail", "calendar", "contact"};

    /** The Google scopes the account has granted (on the provider's consent page, which the link leads to). */
    @SuppressWarnings("unchecked")
    public static java.util.Set<String> googleScopes(BackendServer.Account account) {
        return (java.util.Set<String>) account.data.computeIfAbsent("googleScopes", k -> java.util.concurrent.ConcurrentHashMap.newKeySet());
    }

    /**
     * Gmail, Google Calendar and Outlook Calendar links: the granted state, the authorization links
     * built for the signed-in account (the consent itself happens at the provider), and revoking.
     * Outlook's paths name the user (a path variable): the signed-in account's link.
     */
    static void registerMailAndCalendarLinks(BackendServer server) {
        server.route("google/oauth2/isGoogleOauth/scopes", request -> {
            Map<String, Object> google = new LinkedHashMap<>();
            for (String scope : GOOGLE_SCOPES) {
                google.put(scope, googleScopes(request.session().account).contains(scope));
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("google", google);
            return data;
        });
        server.route("google/oauth2/googleUrl", request -> {
            Map<String, Object> urls = new LinkedHashMap<>();
            for (String scope : GOOGLE_SCOPES) {
                urls.put(scope + "Url", server.baseUrl() + "oauth/google/consent?scope=" + scope
                        + "&user=" + request.session().account.userId);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("googleUrl", urls);
            return data;
        });
        for (String scope : GOOGLE_SCOPES) {
            server.route("google/oauth2/revokeGoogleOauth/" + scope, request -> {
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("revokeScope", googleScopes(request.session().account).remove(scope));
                return data;
            });
        }
        String base = "api/thirdparty-integration/outlook/authorize/";
        server.route(base + "authorizeUrl/*/calendar/app", request -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("url", server.baseUrl() + "oauth/outlook/consent?scope=calendar&user=" + request.session().account.userId);
            return data;
        });
        server.route(base + "isOutlookOauth/*/calendar", request -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("isOutlookOauth", Boolean.TRUE.equals(request.session().account.data.get("outlookCalendar")));
            return data;
        });
        server.route(base + "revokeOutlookOauth/*/calendar", request -> {
            request.session().account.data.remove("outlookCalendar");
            return null;
        });
    }
}

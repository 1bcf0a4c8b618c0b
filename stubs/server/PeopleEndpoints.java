// Stand-in for the app's own REST backend: the People lists' endpoints (lead search, group list, stage
// counts, saved lead filters).
// Leads are LeadDetailEndpoints' store (the account's "leads", by leadId); groups live in the account's
// data under "groups" (by id: name, reminderDay) and a lead's groups in its "groupList" ({id, name}).
// Saved filters live under "leadFilters" (by id, in SavedFilterInfo's json shape). A filter sent with a
// list (the app's "filter" json) keeps the leads that carry every tag of "tags" (a lead's "tagIds") and
// none of "excludeTags", a score in one of the "leadScores" bands, a listing alert or none as "hasListingAlert" asks
// (1 / 2), a phone / e-mail or none as "hasPhoneState" / "hasEmailState" ask, a createTime in
// the "regDateScope" span, a touch "startDay" to "endDay" days ago, the e-mails "subscribeSmartPlan" /
// "subscribeAlert" / "subscribeMarketReport" ask (1 taken, -1 not), one of "groupIds" (0: any), one of "leadTypes" and of "leadSources", one of "smartPlanIds", and, with
// "neverTouched", no touch yet.
// A lead's listing alerts are LeadMoreEndpoints' (the lead's "alerts"); an alert's "mails" have the fields
// of the app's alert e-mail (id, queryId, subject, emailFrom, sendDate, htmlBody ...).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class PeopleEndpoints {
    /** The stage id the app sends for the new-leads list. */
    static final long NEW_LEADS = -3;
    /** The app's A-to-Z sort (LeadSortEnum.A2Z). */
    static final long A_TO_Z = 4;
    private static final AtomicLong IDS = new AtomicLong(60000);

    private PeopleEndpoints() {
    }

    @SuppressWarnings("unchecked")
    static Map<Long, Map<String, Object>> groups(BackendServer.Account account) {
        return (Map<Long, Map<String, Object>>) account.data.computeIfAbsent("groups", k -> new ConcurrentHashMap<Long, Map<String, Object>>());
    }

    /** Stores a lead in the lead store (see LeadDetailEndpoints.putLead). */
    public static Map<String, Object> putLead(BackendServer.Account account, Map<String, Object> fields) {
        return LeadDetailEndpoints.putLead(account, fields);
    }

    /** The lead store (see LeadDetailEndpoints.leads). */
    public static Map<Long, Map<String, Object>> leads(BackendServer.Account account) {
        return LeadDetailEndpoints.leads(account);
    }

    /** Stores a group for the account and returns its id. */
    public static long putGroup(BackendServer.Account account, String name) {
        long id = IDS.incrementAndGet();
        Map<String, Object> group = new LinkedHashMap<>();
        group.put("id", id);
        group.put("name", name);
        // No reminder set (the app hides the reminder line for a negative value).
        group.put("reminderDay", -1);
        groups(account).put(id, group);
        return id;
    }

    /** The account's lead sources (leadSource id, name). */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> sources(BackendServer.Account account) {
        return (List<Map<String, Object>>) account.data.computeIfAbsent("sources", k -> {
            List<Map<String, Object>> sources = new java.util.concurrent.CopyOnWriteArrayList<>();
            String[] names = {"Sphere", "Open House", "Referral"};
            for (int i = 0; i < names.length; i++) {
                Map<String, Object> source = new LinkedHashMap<>();
                source.put("leadSource", (long) (i + 1));
                source.put("name", names[i]);
                sources.add(source);
            }
            return sources;
        });
    }

    /** The name of the account's lead source with this id (null: none); a lead keeps it as its "source". */
    static Object sourceName(BackendServer.Account account, long id) {
        for (Map<String, Object> source : sources(account)) {
            if (((Number) source.get("leadSource")).longValue() == id) {
                return source.get("name");
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public static Map<Long, Map<String, Object>> filters(BackendServer.Account account) {
        return (Map<Long, Map<String, Object>>) account.data.computeIfAbsent("leadFilters", k -> new ConcurrentHashMap<Long, Map<String, Object>>());
    }

    /** Stores a saved filter (SavedFilterInfo's json fields: name, filterType, tags ...) and returns it with its id. */
    public static Map<String, Object> putFilter(BackendServer.Account account, Map<String, Object> fields) {
        Map<String, Object> filter = new LinkedHashMap<>(fields);
        // A state not given is "either" (the app reads a missing one as -1, "without").
        for (String key : new String[] {"hasPhoneState", "hasEmailState", "hasMarketReport"}) {
            filter.putIfAbsent(key, 0L);
        }
        long id = IDS.incrementAndGet();
        filter.put("id", id);
        filters(account).put(id, filter);
        return filter;
    }

    /** Stores a listing alert of the lead with the e-mails it sent (each given a queryId) and returns its id. */
    public static long putAlert(BackendServer.Account account, long leadId, List<Map<String, Object>> mails) throws BackendServer.ApiError {
        Map<String, Object> alert = LeadMoreEndpoints.putAlert(account, leadId, "Listing alert", "");
        List<Map<String, Object>> stored = new ArrayList<>();
        for (Map<String, Object> mail : mails) {
            Map<String, Object> copy = new LinkedHashMap<>(mail);
            long id = IDS.incrementAndGet();
            copy.put("id", id);
            copy.put("queryId", "q" + id);
            stored.add(copy);
        }
        alert.put("mails", stored);
        return longOf(alert, "id");
    }

    /** The listing alerts of the account's leads, each with the e-mails it sent ("mails", none if not set). */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> alerts(BackendServer.Account account, long leadId) {
        List<Map<String, Object>> alerts = new ArrayList<>();
        for (Map.Entry<Long, Map<String, Object>> lead : LeadDetailEndpoints.leads(account).entrySet()) {
            if (leadId == 0 || lead.getKey() == leadId) {
                alerts.addAll((List<Map<String, Object>>) lead.getValue().getOrDefault("alerts", List.of()));
            }
        }
        return alerts;
    }

    /** One listing-alert e-mail of the lead by its queryId, or null (read by TransactionEndpoints' email/get/next). */
    @SuppressWarnings("unchecked")
    static Map<String, Object> alertMail(BackendServer.Account account, long leadId, String queryId) {
        for (Map<String, Object> alert : alerts(account, leadId)) {
            for (Map<String, Object> mail : (List<Map<String, Object>>) alert.getOrDefault("mails", List.of())) {
                if (mail.get("queryId").equals(queryId)) {
                    return mail;
                }
            }
        }
        return null;
    }

    /** The id of the account's lead source of this name (0: none). */
    static long sourceId(BackendServer.Account account, Object name) {
        for (Map<String, Object> source : sources(account)) {
            if (source.get("name").equals(name)) {
                return ((Number) source.get("leadSource")).longValue();
            }
        }
        return 0L;
    }

    /** Whether a stored lead passes the filter json the app sends (null or blank: every lead). */
    @SuppressWarnings("unchecked")
    static boolean passes(BackendServer.Account account, Map<String, Object> stored, String filterJson) {
        if (filterJson == null || filterJson.isEmpty()) {
            return true;
        }
        JsonObject filter = JsonParser.parseString(filterJson).getAsJsonObject();
        Map<String, Object> lead = (Map<String, Object>) stored.get("lead");
        if (filter.has("neverTouched") && filter.get("neverTouched").getAsBoolean() && longOf(lead, "lastTouch") != 0) {
            return false;
        }
        if (!oneOf(filter, "leadTypes", longOf(lead, "leadListingType")) || !oneOf(filter, "leadSources", sourceId(account, lead.get("source")))) {
            return false;
        }
        // "leadScores": the bands of LeadScoreAnalysisEnum (0: 81-100, 1: 61-80, 2: 41-60, 3: 0-40), of the score as the rows round it.
        long score = Math.round(score(stored));
        if (!oneOf(filter, "leadScores", score >= 81 ? 0 : score >= 61 ? 1 : score >= 41 ? 2 : 3)) {
            return false;
        }
        // "smartPlanIds": a plan applied to the lead, or a state of its plans (-2 one running, -1 one not, 0 none).
        List<Map<String, Object>> plans = new ArrayList<>();
        for (Map<String, Object> plan : LeadMoreEndpoints.smartPlanApplications(account)) {
            if (((Number) plan.get("leadId")).longValue() == longOf(lead, "leadId")) {
                plans.add(plan);
            }
        }
        boolean planChosen = array(filter, "smartPlanIds").size() == 0;
        for (JsonElement id : array(filter, "smartPlanIds")) {
            long want = id.getAsLong();
            planChosen |= want == 0 ? plans.isEmpty() : plans.stream().anyMatch(plan -> want < 0
                    ? (((Number) plan.get("state")).intValue() == 1) == (want == -2)
                    : ((Number) plan.get("smartPlanId")).longValue() == want);
        }
        if (!planChosen) {
            return false;
        }
        // Contact info: "hasPhoneState" / "hasEmailState" 1 with a phone / e-mail, -1 without (0: either).
        Map<String, Object> contact = withContact(stored);
        for (String[] kind : new String[][] {{"hasPhoneState", "phone"}, {"hasEmailState", "email"}}) {
            long want = filter.has(kind[0]) ? filter.get(kind[0]).getAsLong() : 0;
            if (want != 0 && (want == 1) != (contact.get(kind[1]) != null)) {
                return false;
            }
        }
        // Listing alert ("hasListingAlert", AlertEnum): 1 with a listing alert, 2 without.
        long alertState = filter.has("hasListingAlert") ? filter.get("hasListingAlert").getAsLong() : 0;
        if ((alertState == 1 || alertState == 2) && (alertState == 1) == ((List<?>) stored.getOrDefault("alerts", List.of())).isEmpty()) {
            return false;
        }
        // Subscribed (1) / Unsubscribed (-1) to the plans', alerts' or market report's e-mails: the lead's e-mail
        // states (1 offered, as api/lead/emailSubscribeState answers them; offered while none is kept).
        String[][] subscriptions = {{"subscribeSmartPlan", "smartPlanState"}, {"subscribeAlert", "alertState"}, {"subscribeMarketReport", "marketReportState"}};
        for (String[] subscription : subscriptions) {
            long want = filter.has(subscription[0]) ? filter.get(subscription[0]).getAsLong() : 0;
            Object state = ((Map<?, ?>) stored.getOrDefault("states", Map.of())).get(subscription[1]);
            if (want != 0 && (want == 1) != "1".equals(String.valueOf(state == null ? 1 : state))) {
                return false;
            }
        }
        // Last touched ("startDay" / "endDay", days ago, either may be left out): a lead touched that many days ago.
        if (filter.has("startDay") || filter.has("endDay")) {
            long daysAgo = (System.currentTimeMillis() - longOf(lead, "lastTouch")) / 86_400_000L;
            if (longOf(lead, "lastTouch") == 0 || (filter.has("startDay") && daysAgo < filter.get("startDay").getAsLong())
                    || (filter.has("endDay") && daysAgo > filter.get("endDay").getAsLong())) {
                return false;
            }
        }
        // Registered ("regDateScope", RegDateEnum): the lead's createTime in that span.
        if (filter.has("regDateScope") && !registeredIn(filter.get("regDateScope").getAsInt(), longOf(lead, "createTime"))) {
            return false;
        }
        List<String> tagIds = Arrays.asList(String.valueOf(lead.getOrDefault("tagIds", "")).split(","));
        for (JsonElement tag : array(filter, "tags")) {
            if (!tagIds.contains(String.valueOf(tag.getAsLong()))) {
                return false;
            }
        }
        for (JsonElement tag : array(filter, "excludeTags")) {
            if (tagIds.contains(String.valueOf(tag.getAsLong()))) {
                return false;
            }
        }
        JsonArray groupIds = array(filter, "groupIds");
        if (groupIds.size() == 0) {
            return true;
        }
        for (JsonElement id : groupIds) {
            // Group 0 is the group list's all-leads entry.
            if (id.getAsLong() == 0) {
                return true;
            }
        }
        for (Map<String, Object> group : (List<Map<String, Object>>) stored.get("groupList")) {
            for (JsonElement id : groupIds) {
                if (((Number) group.get("id")).longValue() == id.getAsLong()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The leads a list covers: with the filter's "roleAssigneeList", the team's leads whose roles its
     * agents hold; with its "assignedTo" (user ids), the team's leads assigned to the agents it names;
     * else the account's own.
     */
    static List<Map<String, Object>> assignedLeads(BackendServer server, BackendServer.Account account, String filterJson) {
        JsonObject filter = filterJson == null || filterJson.isEmpty() ? new JsonObject() : JsonParser.parseString(filterJson).getAsJsonObject();
        JsonArray assignedTo = array(filter, "assignedTo");
        // The filter's roles ({roleId, assigneeToIds}): the team's leads whose role one of those agents holds.
        java.util.Set<String> held = new java.util.HashSet<>();
        for (JsonElement role : array(filter, "roleAssigneeList")) {
            for (JsonElement id : array(role.getAsJsonObject(), "assigneeToIds")) {
                held.add(role.getAsJsonObject().get("roleId").getAsLong() + ":" + id.getAsLong());
            }
        }
        if (!held.isEmpty()) {
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> stored : leadsAssignedTo(server, account, null)) {
                @SuppressWarnings("unchecked")
                List<Map<String, Object>> assignees = (List<Map<String, Object>>) stored.getOrDefault("leadAssigneeList", List.of());
                if (assignees.stream().anyMatch(a -> held.contains(longOf(a, "role") + ":" + longOf(a, "userId")))) {
                    found.add(stored);
                }
            }
            return found;
        }
        if (assignedTo.size() == 0) {
            return new ArrayList<>(leads(account).values());
        }
        List<Long> userIds = new ArrayList<>();
        for (JsonElement id : assignedTo) {
            userIds.add(id.getAsLong());
        }
        return leadsAssignedTo(server, account, userIds);
    }

    /** The account's team's leads assigned to the agents of the user ids (a lead's "assignedId"; null: all the team's leads). */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> leadsAssignedTo(BackendServer server, BackendServer.Account account, List<Long> userIds) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (BackendServer.Account agent : server.accounts.values()) {
            if (agent.teamId != account.teamId) {
                continue;
            }
            for (Map<String, Object> stored : leads(agent).values()) {
                long assignedId = longOf((Map<String, Object>) stored.get("lead"), "assignedId");
                for (long userId : userIds == null ? List.of(assignedId) : userIds) {
                    if (assignedId == userId) {
                        found.add(stored);
                    }
                }
            }
        }
        return found;
    }

    /** Whether the time lies in the filter's Registered span (RegDateEnum's codes; others: any time), by the server's days. */
    static boolean registeredIn(int scope, long time) {
        java.time.LocalDate today = java.time.LocalDate.now();
        java.time.LocalDate day = java.time.Instant.ofEpochMilli(time).atZone(java.time.ZoneId.systemDefault()).toLocalDate();
        java.time.LocalDate monday = today.with(java.time.DayOfWeek.MONDAY);
        java.time.LocalDate[] span;
        switch (scope) {
            case 2: span = new java.time.LocalDate[] {today, today}; break;
            case 3: span = new java.time.LocalDate[] {today.minusDays(1), today.minusDays(1)}; break;
            case 13: span = new java.time.LocalDate[] {today.minusDays(2), today}; break;
            case 14: span = new java.time.LocalDate[] {today.minusDays(6), today}; break;
            case 15: span = new java.time.LocalDate[] {today.minusDays(29), today}; break;
            case 4: span = new java.time.LocalDate[] {monday, today}; break;
            case 5: span = new java.time.LocalDate[] {monday.minusWeeks(1), monday.minusDays(1)}; break;
            case 16: span = new java.time.LocalDate[] {monday.minusWeeks(1), monday.minusDays(3)}; break;
            case 6: span = new java.time.LocalDate[] {today.withDayOfMonth(1), today}; break;
            case 7: span = new java.time.LocalDate[] {today.withDayOfMonth(1).minusMonths(1), today.withDayOfMonth(1).minusDays(1)}; break;
            case 10: span = new java.time.LocalDate[] {today.withDayOfYear(1), today}; break;
            case 11: span = new java.time.LocalDate[] {today.withDayOfYear(1).minusYears(1), today.withDayOfYear(1).minusDays(1)}; break;
            default: return true;
        }
        return !day.isBefore(span[0]) && !day.isAfter(span[1]);
    }

    /** Whether the filter's list under the key is empty or holds the value. */
    private static boolean oneOf(JsonObject filter, String key, long value) {
        for (JsonElement id : array(filter, key)) {
            if (id.getAsLong() == value) {
                return true;
            }
        }
        return array(filter, key).size() == 0;
    }

    private static JsonArray array(JsonObject json, String key) {
        return json.has(key) && json.get(key).isJsonArray() ? json.getAsJsonArray(key) : new JsonArray();
    }

    private static List<Long> ids(String commaSeparated) {
        List<Long> ids = new ArrayList<>();
        if (commaSeparated != null) {
            for (String id : commaSeparated.split(",")) {
                if (!id.trim().isEmpty()) {
                    ids.add(Long.parseLong(id.trim()));
                }
            }
        }
        return ids;
    }

    /** The account's groups of the comma-separated ids, as a lead's groupList holds them ({id, name}); unknown ids are left out. */
    static List<Map<String, Object>> groupList(BackendServer.Account account, String commaSeparated) {
        List<Map<String, Object>> groupList = new ArrayList<>();
        for (long groupId : ids(commaSeparated)) {
            Map<String, Object> group = groups(account).get(groupId);
            if (group != null) {
                Map<String, Object> entry = new LinkedHashMap<>();
                entry.put("id", groupId);
                entry.put("name", group.get("name"));
                groupList.add(entry);
            }
        }
        return groupList;
    }

    /**
     * The stored lead with an "email" and a "phone" (a lead the app adds or imports keeps them in its
     * lists: the first of each).
     */
    @SuppressWarnings("unchecked")
    static Map<String, Object> withContact(Map<String, Object> stored) {
        Map<String, Object> lead = new LinkedHashMap<>((Map<String, Object>) stored.get("lead"));
        for (String[] kind : new String[][] {{"emailList", "email"}, {"phoneList", "phone"}}) {
            List<Map<String, Object>> list = (List<Map<String, Object>>) stored.get(kind[0]);
            if (lead.get(kind[1]) == null && list != null && !list.isEmpty()) {
                lead.put(kind[1], list.get(0).get(kind[1]));
            }
        }
        return lead;
    }

    /** A lead list row's lead: the stored lead with the name of its stage, as the rows show it, and its chat account (lead<leadId>, the profile LeadDetailEndpoints.putLead tells the IM stand-in). */
    static Map<String, Object> withStage(BackendServer.Account account, Map<String, Object> lead) {
        Map<String, Object> row = new LinkedHashMap<>(lead);
        row.put("stage", LeadDetailEndpoints.stageName(account, lead));
        row.putIfAbsent("nimAccid", "lead" + lead.get("leadId"));
        return row;
    }

    /** A lead list row: the lead (withStage) and the stored lead's score ({score, increment}), as the rows show it. */
    static Map<String, Object> row(BackendServer.Account account, Map<String, Object> lead, Map<String, Object> stored) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("lead", withStage(account, lead));
        if (stored.get("leadScore") != null) {
            row.put("leadScore", stored.get("leadScore"));
        }
        return row;
    }

    static void register(BackendServer server) {
        // The lead sources a new lead may come from.
        server.route("lead/source/list", request -> new ArrayList<>(sources(request.session().account)));
        // The pipeline stages (LeadDetailEndpoints' list), each with the number of the leads in it that
        // pass the filter; "withAll" puts the all-stages entry (id 0) first. The older stage/list
        // (Call History's stages) is answered the same (no filter, no all-stages entry).
        BackendServer.Handler stageList = request -> {
            BackendServer.Account account = request.session().account;
            List<Map<String, Object>> stages = new ArrayList<>();
            int all = 0;
            for (Map<String, Object> stage : LeadDetailEndpoints.stages(account)) {
                long id = ((Number) stage.get("id")).longValue();
                int count = 0;
                for (Map<String, Object> stored : leads(account).values()) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> lead = (Map<String, Object>) stored.get("lead");
                    if (longOf(lead, "stageId") == id && passes(request.session().account, stored, request.param("filter"))) {
                        count++;
                    }
                }
                Map<String, Object> row = new LinkedHashMap<>(stage);
                row.put("count", count);
                stages.add(row);
                all += count;
            }
            if (Boolean.parseBoolean(request.param("withAll"))) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("id", 0L);
                row.put("name", "All");
                row.put("count", all);
                stages.add(0, row);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("stages", stages);
            return data;
        };
        server.route("api/user/stage/list/v2", stageList);
        server.route("stage/list", stageList);
        // The saved lead filters, oldest first.
        server.route("api/user/lead/filter/app/list", request -> {
            List<Map<String, Object>> list = new ArrayList<>(filters(request.session().account).values());
            list.sort(Comparator.comparingLong(f -> ((Number) f.get("id")).longValue()));
            return list;
        });
        // Saves a filter under its name (the app sends the lists comma-separated) and returns it.
        server.route("api/user/lead/filter/app/add", request -> {
            String name = request.param("name");
            if (name == null || name.trim().isEmpty()) {
                throw new BackendServer.ApiError(400, "A filter needs a name.");
            }
            Map<String, Object> fields = new LinkedHashMap<>();
            fields.put("name", name);
            fields.put("filterType", number(request, "filterType", 1));
            // Kept under the names the saved filter list answers (SavedFilterInfo's json).
            for (String[] list : new String[][] {{"tagList", "tags"}, {"leadSourceList", "leadSources"}, {"leadTypeList", "leadTypes"},
                    {"leadScoreList", "leadScores"}, {"excludeTags", "excludeTags"}, {"opportunities", "opportunities"},
                    {"dripMailIds", "dripMailIds"}, {"smartPlanIds", "smartPlanIds"}, {"lenderUserIds", "lenderUserIds"}, {"touchType", "touchType"}}) {
                fields.put(list[1], ids(request.param(list[0])));
            }
            for (String key : new String[] {"minPrice", "maxPrice", "startDay", "endDay", "regDateScope", "hasListingAlert", "hasMarketReport",
                    "hasPhoneState", "hasEmailState", "hasBouncedEmail", "subscribeSmartPlan", "subscribeAlert", "subscribeMarketReport"}) {
                if (request.param(key) != null) {
                    fields.put(key, number(request, key, 0));
                }
            }
            for (String key : new String[] {"withReminder", "todayNewLead", "neverTouched", "privateLead", "shareLead"}) {
                fields.put(key, Boolean.parseBoolean(request.param(key)));
            }
            if (request.param("roleAssigneeList") != null) {
                fields.put("roleAssigneeList", JsonParser.parseString(request.param("roleAssigneeList")));
            }
            return putFilter(request.session().account, fields);
        });
        server.route("user/lead/filter/delete", request -> {
            if (filters(request.session().account).remove(number(request, "filterId", 0)) == null) {
                throw new BackendServer.ApiError(404, "Filter not found.");
            }
            return null;
        });
        // Adds the phone contacts the app sends ("contacts": [{firstName, lastName, phoneList, emailList}])
        // as new leads of the given type, in the given groups (comma-separated ids), in the first stage.
        server.route("api/lead/addFromContact", request -> {
            BackendServer.Account account = request.session().account;
            String contacts = request.param("contacts");
            if (contacts == null || !JsonParser.parseString(contacts).isJsonArray()) {
                throw new BackendServer.ApiError(400, "No contacts.");
            }
            List<Map<String, Object>> groupList = groupList(account, request.param("groupIds"));
            List<Long> added = new ArrayList<>();
            for (JsonElement element : JsonParser.parseString(contacts).getAsJsonArray()) {
                JsonObject contact = element.getAsJsonObject();
                Map<String, Object> fields = new LinkedHashMap<>();
                long leadId = IDS.incrementAndGet();
                fields.put("leadId", leadId);
                fields.put("firstName", contact.has("firstName") ? contact.get("firstName").getAsString() : "");
                fields.put("lastName", contact.has("lastName") ? contact.get("lastName").getAsString() : "");
                fields.put("leadListingType", number(request, "leadType", 0));
                // The import names no stage: the contacts start in the account's first (New).
                fields.put("stageId", LeadDetailEndpoints.stages(account).get(0).get("id"));
                fields.put("source", sourceName(account, number(request, "source", 0)));
                fields.put("assignTime", System.currentTimeMillis());
                fields.put("lastTouch", 0L);
                Map<String, Object> stored = putLead(account, fields);
                stored.put("phoneList", new com.google.gson.Gson().fromJson(array(contact, "phoneList"), List.class));
                stored.put("emailList", new com.google.gson.Gson().fromJson(array(contact, "emailList"), List.class));
                stored.put("groupList", new ArrayList<>(groupList));
                added.add(leadId);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("leadIds", added);
            return data;
        });
        // The e-mails a listing alert sent, newest first.
        server.route("lead/alert/getMails", request -> {
            long alertId = number(request, "alertId", 0);
            Map<String, Object> alert = alerts(request.session().account, 0).stream()
                    .filter(a -> longOf(a, "id") == alertId).findFirst().orElse(null);
            if (alert == null) {
                throw new BackendServer.ApiError(404, "Alert not found.");
            }
            @SuppressWarnings("unchecked")
            List<Map<String, Object>> mails = new ArrayList<>((List<Map<String, Object>>) alert.getOrDefault("mails", List.of()));
            mails.sort(Comparator.comparingLong((Map<String, Object> m) -> longOf(m, "sendDate")).reversed());
            return mails;
        });
        // The account's tags, as the filter drawer lists them.
        server.route("user/tag", request -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("tags", LeadDetailEndpoints.tags(request.session().account));
            return data;
        });
        // Leads whose name, e-mail or phone holds "s" (all stages for stageId 0), newest touch first, paged.
        server.route("api/lead/app/search", request -> {
            BackendServer.Account account = request.session().account;
            String s = request.param("s") == null ? "" : request.param("s").toLowerCase(Locale.ROOT);
            long stageId = number(request, "stageId", 0);
            int curPage = (int) number(request, "curPage", 0);
            int pageSize = (int) number(request, "pageSize", 25);
            List<Map<String, Object>> found = new ArrayList<>();
            Map<Map<String, Object>, Map<String, Object>> storedOf = new java.util.IdentityHashMap<>();
            for (Map<String, Object> stored : LeadDetailEndpoints.leads(account).values()) {
                Map<String, Object> lead = withContact(stored);
                String text = (lead.get("firstName") + " " + lead.get("lastName") + " " + lead.get("email") + " "
                        + lead.get("phone")).toLowerCase(Locale.ROOT);
                boolean inStage = stageId == 0 || (lead.get("stageId") instanceof Number
                        && ((Number) lead.get("stageId")).longValue() == stageId);
                if (inStage && text.contains(s) && passes(request.session().account, stored, request.param("filter"))) {
                    found.add(lead);
                    storedOf.put(lead, stored);
                }
            }
            if (number(request, "sortType", 0) == A_TO_Z) {
                found.sort(Comparator.comparing((Map<String, Object> l) -> (l.get("firstName") + " " + l.get("lastName")).toLowerCase(Locale.ROOT)));
            } else {
                found.sort(Comparator.comparingLong((Map<String, Object> l) -> l.get("lastTouch") instanceof Number
                        ? ((Number) l.get("lastTouch")).longValue() : 0L).reversed());
            }
            List<Map<String, Object>> page = new ArrayList<>();
            for (int i = curPage * pageSize; i < found.size() && page.size() < pageSize; i++) {
                page.add(row(account, found.get(i), storedOf.get(found.get(i))));
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("curPage", curPage);
            data.put("total", found.size());
            data.put("hasMore", (curPage + 1) * pageSize < found.size());
            data.put("searchLeadList", page);
            // The pickers (searchType 1) read the page as the lead lists do.
            data.put("leadList", page);
            data.put("pageSize", pageSize);
            data.put("pageCount", (found.size() + pageSize - 1) / pageSize);
            data.put("sortType", number(request, "sortType", 0));
            data.put("leadCount", found.size());
            return data;
        });
        // A stage's leads (stageId 0: all; -3: the new leads, those not yet touched), in the order of the
        // filter's leadSortType and leadSortDesc (newest assignment first without them), paged.
        server.route("api/lead/list/withPage", request -> {
            BackendServer.Account account = request.session().account;
            long stageId = number(request, "stageId", 0);
            int curPage = (int) number(request, "curPage", 0);
            int pageSize = (int) number(request, "pageSize", 20);
            List<Map<String, Object>> found = new ArrayList<>();
            Map<Map<String, Object>, Map<String, Object>> storedOf = new java.util.IdentityHashMap<>();
            for (Map<String, Object> stored : assignedLeads(server, account, request.param("filter"))) {
                @SuppressWarnings("unchecked")
                Map<String, Object> lead = (Map<String, Object>) stored.get("lead");
                boolean match = (stageId == 0
                        || (stageId == NEW_LEADS && longOf(lead, "lastTouch") == 0)
                        || longOf(lead, "stageId") == stageId) && passes(request.session().account, stored, request.param("filter"));
                if (match) {
                    found.add(lead);
                    storedOf.put(lead, stored);
                }
            }
            String filter = request.param("filter");
            JsonObject sort = filter == null || filter.isEmpty() ? new JsonObject() : JsonParser.parseString(filter).getAsJsonObject();
            long sortType = sort.has("leadSortType") ? sort.get("leadSortType").getAsLong() : 9;
            // The sort popup's choices (LeadSortEnum): 4 A-Z, 1 Last Touch, 5 Last Activity, 7 Reg Date, 24 Score, else Assign Time.
            String key = sortType == 1 ? "lastTouch" : sortType == 5 ? "lastActivity" : sortType == 7 ? "createTime" : "assignTime";
            Comparator<Map<String, Object>> order = sortType == A_TO_Z
                    ? Comparator.comparing((Map<String, Object> l) -> (l.get("firstName") + " " + l.get("lastName")).toLowerCase(Locale.ROOT))
                    : Comparator.comparingDouble((Map<String, Object> l) -> sortType == 24 ? score(storedOf.get(l)) : longOf(l, key));
            found.sort(!sort.has("leadSortDesc") || sort.get("leadSortDesc").getAsBoolean() ? order.reversed() : order);
            List<Map<String, Object>> page = new ArrayList<>();
            for (int i = curPage * pageSize; i < found.size() && page.size() < pageSize; i++) {
                page.add(row(account, found.get(i), storedOf.get(found.get(i))));
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("curPage", curPage);
            data.put("pageSize", pageSize);
            data.put("pageCount", (found.size() + pageSize - 1) / pageSize);
            data.put("hasMore", (curPage + 1) * pageSize < found.size());
            data.put("sortType", number(request, "sortType", 0));
            data.put("leadCount", found.size());
            data.put("leadList", page);
            return data;
        });
        // Adds a lead (name, type, stage, source, groups, phones and e-mails as the app sends them) to the lead store,
        // assigned to the teammate the form names ("assignedId"), else to the signed-in agent.
        server.route("api/lead/add/multiEmail", request -> {
            BackendServer.Account account = request.session().account;
            BackendServer.Account assignee = LeadDetailEndpoints.teamMember(server, account, number(request, "assignedId", account.userId));
            Map<String, Object> fields = new LinkedHashMap<>();
            long leadId = IDS.incrementAndGet();
            fields.put("leadId", leadId);
            fields.put("firstName", request.param("firstName"));
            fields.put("lastName", request.param("lastName"));
            fields.put("stageId", number(request, "stageId", 0));
            fields.put("leadListingType", number(request, "leadListingType", 0));
            fields.put("source", sourceName(account, number(request, "leadSource", 0)));
            // A converted partial lead (door-knock record): the lead keeps which one it came from.
            if (number(request, "partialLeadId", 0) != 0) {
                fields.put("partialLeadId", number(request, "partialLeadId", 0));
                fields.put("realSource", number(request, "realSource", 0));
            }
            fields.put("assignTime", System.currentTimeMillis());
            fields.put("lastTouch", 0L);
            // The smart plans picked on the form run for the new lead.
            if (request.param("smartPlanIds") != null) {
                LeadMoreEndpoints.applyPlans(account, leadId, request.param("smartPlanIds"));
            }
            Map<String, Object> stored = putLead(account, fields);
            LeadDetailEndpoints.assign(account, stored, assignee, LeadDetailEndpoints.roles(account).get(0));
            stored.put("groupList", groupList(account, request.param("groupIds")));
            // The phones and e-mails (JSON arrays, as the app sends them) become the lead's lists.
            for (String list : new String[] {"phoneList", "emailList"}) {
                if (request.param(list) != null) {
                    stored.put(list, new com.google.gson.Gson().fromJson(request.param(list), List.class));
                }
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("leadId", leadId);
            data.put("firstName", fields.get("firstName"));
            data.put("leadListingType", number(request, "leadListingType", 0));
            data.put("lastTouch", 0L);
            return data;
        });
        // The account's groups, each with the number of leads in it; "withAll" puts the all-leads entry
        // (id 0) first.
        server.route("api/user/group/app/list/simple", request -> {
            BackendServer.Account account = request.session().account;
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> group : groups(account).values()) {
                long id = ((Number) group.get("id")).longValue();
                int count = 0;
                for (Map<String, Object> lead : LeadDetailEndpoints.leads(account).values()) {
                    @SuppressWarnings("unchecked")
                    List<Map<String, Object>> leadGroups = (List<Map<String, Object>>) lead.get("groupList");
                    for (Map<String, Object> g : leadGroups) {
                        if (((Number) g.get("id")).longValue() == id) {
                            count++;
                        }
                    }
                }
                Map<String, Object> row = new LinkedHashMap<>(group);
                row.put("count", count);
                list.add(row);
            }
            list.sort(Comparator.comparingLong(g -> ((Number) g.get("id")).longValue()));
            if (Boolean.parseBoolean(request.param("withAll"))) {
                Map<String, Object> all = new LinkedHashMap<>();
                all.put("id", 0L);
                all.put("name", "All Leads");
                all.put("reminderDay", -1);
                all.put("count", LeadDetailEndpoints.leads(account).size());
                list.add(0, all);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("groups", list);
            return data;
        });
    }

    /** How many of these leads no one has touched yet: the People tab's New Leads rule. */
    @SuppressWarnings("unchecked")
    static long untouched(List<Map<String, Object>> leads) {
        return leads.stream().filter(l -> longOf((Map<String, Object>) l.get("lead"), "lastTouch") == 0).count();
    }

    /** The stored lead's score (its leadScore's "score"; 0 without one). */
    private static double score(Map<String, Object> stored) {
        Object score = stored.get("leadScore");
        return score instanceof Map && ((Map<?, ?>) score).get("score") instanceof Number ? ((Number) ((Map<?, ?>) score).get("score")).doubleValue() : 0;
    }

    private static long longOf(Map<String, Object> lead, String key) {
        Object value = lead.get(key);
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }

    static long number(BackendServer.Request request, String name, long otherwise) {
        String value = request.param(name);
        return value == null || value.isEmpty() ? otherwise : Long.parseLong(value);
    }
}

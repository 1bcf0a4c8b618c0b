// Stand-in for the app's own REST backend: the dialer's and door knocking's endpoints (call lists,
// archive, working hours, door-knock records with counts, nearby list and map box).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public final class DialerEndpoints {
    private static final AtomicLong IDS = new AtomicLong(7000);
    private static final String CALL_LISTS = "dialer.callLists";
    private static final String DOOR_KNOCKS = "doorknock.records";
    private static final String WORKING_HOUR = "dialer.workingHour";
    private static final String[] VISIT_TYPES = {"Not Visited", "Not Home", "Not Interested", "Nurturing"};

    private DialerEndpoints() {
    }

    static void register(BackendServer server) {
        registerCallLists(server);
        registerCallListDetail(server);
        registerCallRun(server);
        registerSmartLists(server);
        registerCallHistory(server);
        registerWorkingHours(server);
        registerDoorKnocks(server);
        registerReverseLookup(server);
        registerDrawer(server);
        registerLeadContacts(server);
    }

    // ---- lead phones for the caller lookup: the account's leads with their numbers, by id, paged ----

    private static void registerLeadContacts(BackendServer server) {
        server.route("api/lead/contacts/v3.0", request -> {
            BackendServer.Account account = request.session().account;
            long after = request.param("lastAutoId") == null ? 0 : longParam(request, "lastAutoId");
            int limit = intParam(request, "limit", 500);
            List<Long> ids = new ArrayList<>(LeadDetailEndpoints.leads(account).keySet());
            java.util.Collections.sort(ids);
            List<Map<String, Object>> rows = new ArrayList<>();
            long max = after;
            boolean more = false;
            for (long id : ids) {
                if (id <= after) {
                    continue;
                }
                if (rows.size() == limit) {
                    more = true;
                    break;
                }
                Map<String, Object> lead = (Map<String, Object>) LeadDetailEndpoints.leads(account).get(id).get("lead");
                List<String> phones = new ArrayList<>();
                if (lead.get("phone") != null && !String.valueOf(lead.get("phone")).isEmpty()) {
                    phones.add(String.valueOf(lead.get("phone")));
                }
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("leadId", id);
                row.put("firstName", lead.get("firstName"));
                row.put("lastName", lead.get("lastName"));
                row.put("leadListingTypeDesc", lead.getOrDefault("leadListingTypeDesc", ""));
                row.put("createTime", lead.getOrDefault("createTime", 0L));
                row.put("phoneList", phones);
                rows.add(row);
                max = id;
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("hasMore", more);
            data.put("maxAutoId", max);
            data.put("list", rows);
            return data;
        });
    }

    // ---- the dialer drawer: agent, virtual number, caller ID, allow-incoming switch ----

    private static void registerDrawer(BackendServer server) {
        server.route("dialer/callList/getDialerInfo", request -> {
            BackendServer.Account account = request.session().account;
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("fullName", account.firstName + " " + account.lastName);
            info.put("virtualNumber", account.data.getOrDefault("virtualNumber", ""));
            info.put("callerId", account.data.getOrDefault("callerId", ""));
            info.put("available", account.data.getOrDefault("dialerAvailable", false));
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("dialerInfo", info);
            return data;
        });
        server.route("dialer/callList/setAvailableStatus", request -> {
            BackendServer.Account account = request.session().account;
            String value = request.param("isAvailable");
            if (value == null) {
                throw new BackendServer.ApiError(400000, "Missing isAvailable.");
            }
            account.data.put("dialerAvailable", Boolean.parseBoolean(value));
            return null;
        });
    }

    // ---- call lists ----

    /**
     * Adds a call list for an account (call lists are built on the web, so tests add them here);
     * each lead is {name, phone}.
     */
    public static Map<String, Object> addCallList(BackendServer.Account account, String title, String[]... leads) {
        Map<String, Object> list = addCallList(account, title, leads.length);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (String[] lead : leads) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("leadId", IDS.incrementAndGet());
            row.put("leadName", lead[0]);
            row.put("leadPhoneNumber", lead[1]);
            row.put("callRecordId", 0L);
            row.put("contacted", false);
            row.put("available", true);
            row.put("outcome", null);
            row.put("createTime", System.currentTimeMillis());
            rows.add(row);
        }
        list.put("leads", rows);
        return list;
    }

    public static Map<String, Object> addCallList(BackendServer.Account account, String title, int size) {
        Map<String, Object> list = new LinkedHashMap<>();
        list.put("callListId", IDS.incrementAndGet());
        list.put("title", title);
        list.put("status", "Not Contact");
        list.put("startTime", System.currentTimeMillis());
        list.put("endTime", 0L);
        list.put("numberOfContacts", 0);
        list.put("size", size);
        list.put("ownerId", account.userId);
        list.put("onwerName", account.firstName + " " + account.lastName);
        list.put("archivedTime", 0L);
        list.put("isArchived", false);
        synchronized (account) {
            callLists(account).add(list);
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> callLists(BackendServer.Account account) {
        return (List<Map<String, Object>>) account.data.computeIfAbsent(CALL_LISTS, k -> new ArrayList<Map<String, Object>>());
    }

    private static void registerCallLists(BackendServer server) {
        server.route("dialer/callList/list", request -> {
            BackendServer.Account account = request.session().account;
            boolean archived = Boolean.parseBoolean(request.param("isArchived"));
            int page = intParam(request, "curPage", 0);
            int size = intParam(request, "pageSize", 20);
            List<Map<String, Object>> matching = new ArrayList<>();
            synchronized (account) {
                for (Map<String, Object> list : callLists(account)) {
                    if (Boolean.TRUE.equals(list.get("isArchived")) == archived && !Boolean.TRUE.equals(list.get("smart"))) {
                        Map<String, Object> row = new LinkedHashMap<>(list);
                        row.remove("leads");
                        matching.add(row);
                    }
                }
            }
            return pageData("dialerCallLists", matching, page, size);
        });
        server.route("dialer/archivedList/add", request -> {
            BackendServer.Account account = request.session().account;
            Map<String, Object> list = findCallList(account, longParam(request, "callListId"));
            synchronized (account) {
                list.put("isArchived", true);
                list.put("archivedTime", System.currentTimeMillis());
            }
            return null;
        });
        server.route("dialer/archivedList/delete", request -> {
            BackendServer.Account account = request.session().account;
            List<Long> ids = new ArrayList<>();
            for (String id : String.valueOf(request.param("callListIds")).split(",")) {
                if (!id.trim().isEmpty()) {
                    ids.add(Long.parseLong(id.trim()));
                }
            }
            synchronized (account) {
                callLists(account).removeIf(list -> ids.contains(((Number) list.get("callListId")).longValue())
                        && Boolean.TRUE.equals(list.get("isArchived")));
            }
            return null;
        });
        server.route("dialer/callList/delete", request -> {
            BackendServer.Account account = request.session().account;
            Map<String, Object> list = findCallList(account, longParam(request, "callListId"));
            synchronized (account) {
                callLists(account).remove(list);
            }
            return null;
        });
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> leads(Map<String, Object> list) {
        return (List<Map<String, Object>>) list.computeIfAbsent("leads", k -> new ArrayList<Map<String, Object>>());
    }

    /** Outcome names as the app sends them (its outcome labels), compared without case. */
    private static final String[] OUTCOMES = {"Talked", "Voice Message", "No Answer", "Bad Number", "DNC Number", "DNC Contact"};

    private static int[] outcomeCounts(Map<String, Object> list) {
        int[] counts = new int[OUTCOMES.length];
        for (Map<String, Object> lead : leads(list)) {
            for (int i = 0; i < OUTCOMES.length; i++) {
                if (OUTCOMES[i].equalsIgnoreCase(str(lead, "outcome"))) {
                    counts[i]++;
                }
            }
        }
        return counts;
    }

    private static Map<String, Object> outcomeJson(int[] c) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("talked", c[0]);
        json.put("voiceMessage", c[1]);
        json.put("noAnswer", c[2]);
        json.put("badNumber", c[3]);
        json.put("dncNumber", c[4]);
        json.put("dncContact", c[5]);
        return json;
    }

    private static void registerCallListDetail(BackendServer server) {
        server.route("dialer/callList/detail/leads/get", request -> {
            BackendServer.Account account = request.session().account;
            Map<String, Object> list = findCallList(account, longParam(request, "callListId"));
            int page = intParam(request, "curPage", 0);
            int size = intParam(request, "pageSize", 1000);
            Map<String, Object> data = new LinkedHashMap<>();
            synchronized (account) {
                List<Map<String, Object>> rows = page(leads(list), page, size);
                data.put("curPage", page);
                data.put("pageSize", size);
                data.put("hasMore", (page + 1) * Math.max(1, size) < leads(list).size());
                data.put("leadList", rows);
            }
            return data;
        });
        server.route("dialer/callList/detail/dialDashboard", request -> {
            BackendServer.Account account = request.session().account;
            Map<String, Object> list = findCallList(account, longParam(request, "callListId"));
            Map<String, Object> data = new LinkedHashMap<>();
            synchronized (account) {
                boolean smart = Boolean.TRUE.equals(list.get("smart"));
                if (smart) {
                    refreshSmartLists(account);
                }
                int total = 0;
                int contacted = 0;
                int unavailable = 0;
                for (Map<String, Object> lead : leads(list)) {
                    if (lead.get("outcome") != null) {
                        total++;
                    }
                    if (Boolean.TRUE.equals(lead.get("contacted"))) {
                        contacted++;
                    }
                    if (!Boolean.TRUE.equals(lead.get("available"))) {
                        unavailable++;
                    }
                }
                int size = leads(list).size();
                int[] outcomes = outcomeCounts(list);
                // Tasks are callbacks: a smart list's are those due in its days, a list's own those set on its calls.
                List<Map<String, Object>> tasks = smart ? (List<Map<String, Object>>) list.get("tasks")
                        : callbackTasks(account, record -> list.get("callListId").equals(record.get("callListId")));
                int completed = 0;
                int callbacks = 0;
                int voiceMessages = 0;
                java.util.Set<Object> leadIds = new java.util.HashSet<>();
                for (Map<String, Object> task : smart ? tasks : leads(list)) {
                    leadIds.add(task.get("leadId"));
                }
                for (Map<String, Object> task : tasks) {
                    completed += Boolean.TRUE.equals(task.get("done")) ? 1 : 0;
                    callbacks += Boolean.TRUE.equals(task.get("callbackSet")) ? 1 : 0;
                    voiceMessages += OUTCOMES[1].equalsIgnoreCase(str(task, "outcome")) ? 1 : 0;
                }
                // Texts (timeline types 28 and 43) and appointments (task type 7) of the list's leads.
                int texts = 0;
                int appointments = 0;
                for (Object leadId : leadIds) {
                    Map<String, Object> stored = LeadDetailEndpoints.leads(account).get(((Number) leadId).longValue());
                    for (Map<String, Object> entry : stored == null ? new ArrayList<Map<String, Object>>() : LeadDetailEndpoints.list(stored, "timeline")) {
                        int type = ((Number) entry.get("timelineType")).intValue();
                        texts += type == 28 || type == 43 ? 1 : 0;
                    }
                }
                for (Map<String, Object> task : ChimeEndpoints.tasksOf(account).values()) {
                    appointments += task.get("leadId") instanceof Number && leadIds.contains(((Number) task.get("leadId")).longValue())
                            && task.get("taskType") instanceof Number && ((Number) task.get("taskType")).intValue() == 7 ? 1 : 0;
                }
                Map<String, Object> dashboard = new LinkedHashMap<>();
                dashboard.put("totalCalls", total);
                dashboard.put("contactedCalls", contacted);
                dashboard.put("uncontactedCalls", size - contacted);
                dashboard.put("contactedRate", size == 0 ? "0%" : Math.round(100.0 * contacted / size) + "%");
                dashboard.put("uncontactedRate", size == 0 ? "0%" : Math.round(100.0 * (size - contacted) / size) + "%");
                dashboard.put("callback", callbacks);
                dashboard.put("voiceMessages", smart ? voiceMessages : outcomes[1]);
                dashboard.put("unavailable", unavailable);
                dashboard.put("totalTexts", texts);
                dashboard.put("totalTasks", tasks.size());
                dashboard.put("completedTasks", completed);
                dashboard.put("uncompletedTasks", tasks.size() - completed);
                dashboard.put("totalAppts", appointments);
                Map<String, Object> vo = new LinkedHashMap<>(list);
                vo.remove("leads");
                vo.remove("tasks");
                // The dashboard's list object reads archivedTime in milliseconds, as the other time fields.
                vo.put("archivedTime", ((Number) list.get("archivedTime")).longValue());
                data.put("dialDashboard", dashboard);
                data.put("dialOutcome", outcomeJson(outcomes));
                data.put("dialerCallListVo", vo);
            }
            return data;
        });
        server.route("dialer/callResult/save", request -> {
            BackendServer.Account account = request.session().account;
            long leadId = longParam(request, "leadId");
            String outcome = request.param("outcome");
            boolean known = false;
            for (String name : OUTCOMES) {
                known |= name.equalsIgnoreCase(outcome);
            }
            if (!known) {
                throw new BackendServer.ApiError(400005, "Unknown call outcome.");
            }
            synchronized (account) {
                for (Map<String, Object> list : callLists(account)) {
                    for (Map<String, Object> lead : leads(list)) {
                        if (((Number) lead.get("leadId")).longValue() == leadId) {
                            lead.put("outcome", outcome);
                            lead.put("note", request.param("note"));
                            lead.put("callRecordId", request.param("callRecordId") == null ? 0L : longParam(request, "callRecordId"));
                            lead.put("contacted", OUTCOMES[0].equalsIgnoreCase(outcome) || OUTCOMES[1].equalsIgnoreCase(outcome));
                            lead.put("available", !(OUTCOMES[3].equalsIgnoreCase(outcome) || OUTCOMES[4].equalsIgnoreCase(outcome)
                                    || OUTCOMES[5].equalsIgnoreCase(outcome)));
                            list.put("numberOfContacts", countContacted(list));
                            list.put("status", "In Progress Calling");
                            return null;
                        }
                    }
                }
            }
            throw new BackendServer.ApiError(400006, "The lead is not in a call list.");
        });
        server.route("dialer/callList/report/get", request -> {
            BackendServer.Account account = request.session().account;
            Map<String, Object> list = findCallList(account, longParam(request, "callListId"));
            Map<String, Object> data = new LinkedHashMap<>();
            synchronized (account) {
                Map<String, Object> callList = new LinkedHashMap<>();
                callList.put("id", list.get("callListId"));
                callList.put("type", 0);
                callList.put("title", list.get("title"));
                callList.put("rateScore", list.getOrDefault("rateScore", 0));
                callList.put("status", list.get("status"));
                callList.put("startTime", list.get("startTime"));
                callList.put("endTime", list.get("endTime"));
                callList.put("ownerId", list.get("ownerId"));
                Map<String, Object> report = new LinkedHashMap<>();
                report.put("callListSize", leads(list).size());
                report.put("callList", callList);
                report.put("virtualNumber", account.data.getOrDefault("virtualNumber", ""));
                long end = ((Number) list.get("endTime")).longValue();
                long start = ((Number) list.get("startTime")).longValue();
                report.put("duration", end > start ? (int) ((end - start) / 1000) : 0);
                report.put("price", 0.0);
                data.put("countsOfOutcome", outcomeJson(outcomeCounts(list)));
                data.put("dialerCallListReport", report);
            }
            return data;
        });
        server.route("dialer/callList/report/save", request -> {
            BackendServer.Account account = request.session().account;
            Map<String, Object> list = findCallList(account, longParam(request, "callListId"));
            int rate = intParam(request, "rateScore", 0);
            if (rate < 0 || rate > 5) {
                throw new BackendServer.ApiError(400007, "The rating must be 0 to 5.");
            }
            synchronized (account) {
                list.put("rateScore", rate);
            }
            return null;
        });
    }

    // ---- running a list: the server rings the agent's number, then each lead in turn ----

    private static final String RECORDS = "dialer.callRecords";
    /** The stand-in has no phone line: a call counts as answered this long after it starts. */
    static long connectAfterMillis = 3000;

    @SuppressWarnings("unchecked")
    private static Map<Long, Map<String, Object>> records(BackendServer.Account account) {
        return (Map<Long, Map<String, Object>>) account.data.computeIfAbsent(RECORDS, k -> new LinkedHashMap<Long, Map<String, Object>>());
    }

    /** Starts a call to the lead at index order of the list and answers the calling page for it. */
    private static Map<String, Object> callLead(BackendServer.Account account, Map<String, Object> list, int order)
            throws BackendServer.ApiError {
        List<Map<String, Object>> leads = leads(list);
        if (order >= leads.size()) {
            throw new BackendServer.ApiError(400008, "There are no more leads in this call list.");
        }
        Map<String, Object> lead = leads.get(order);
        long recordId = IDS.incrementAndGet();
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("id", recordId);
        record.put("dialerCallRecordId", recordId);
        record.put("callListId", list.get("callListId"));
        record.put("order", order);
        record.put("leadId", lead.get("leadId"));
        record.put("leadPhoneNumber", lead.get("leadPhoneNumber"));
        record.put("userId", account.userId);
        record.put("userPhoneNumber", list.get("agentNumber"));
        record.put("direction", "outbound");
        record.put("status", "started");
        record.put("createTime", System.currentTimeMillis());
        record.put("startTime", System.currentTimeMillis());
        record.put("endTime", 0L);
        record.put("duration", 0);
        records(account).put(recordId, record);
        lead.put("callRecordId", recordId);
        list.put("callStatus", "In Progress Calling");
        list.put("status", "In Progress Calling");
        String name = str(lead, "leadName");
        int space = name.indexOf(' ');
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("callListId", list.get("callListId"));
        page.put("callListSize", leads.size());
        page.put("leadFirstName", space < 0 ? name : name.substring(0, space));
        page.put("leadLastName", space < 0 ? "" : name.substring(space + 1));
        page.put("leadId", lead.get("leadId"));
        page.put("leadNumber", lead.get("leadPhoneNumber"));
        page.put("agentNumber", list.get("agentNumber"));
        page.put("currentLeadOrder", order + 1);
        page.put("callRecordId", recordId);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("callingPageData", page);
        return data;
    }

    private static Map<String, Object> findCallRecord(BackendServer.Account account, BackendServer.Request request)
            throws BackendServer.ApiError {
        Map<String, Object> record = records(account).get(longParam(request, "callRecordId"));
        if (record == null) {
            throw new BackendServer.ApiError(400009, "The call record does not exist.");
        }
        return record;
    }

    /** Ends the record's call, if it is still going. */
    private static void endCall(Map<String, Object> record) {
        String status = str(record, "status");
        if ("started".equals(status) || "connected".equals(status)) {
            long now = System.currentTimeMillis();
            record.put("status", "connected".equals(status) ? "normal completed" : "hang up lead manually");
            record.put("endTime", now);
            record.put("duration", (int) ((now - ((Number) record.get("startTime")).longValue()) / 1000));
        }
    }

    /** A call the dialer placed to the lead at index order of the list (as a run of the list does), with a callback time or null. */
    public static Map<String, Object> addCallRecord(BackendServer.Account account, Map<String, Object> list, int order,
                                                    Long callbackDeadline) throws BackendServer.ApiError {
        synchronized (account) {
            Map<String, Object> page = (Map<String, Object>) callLead(account, list, order).get("callingPageData");
            Map<String, Object> record = records(account).get(((Number) page.get("callRecordId")).longValue());
            endCall(record);
            if (callbackDeadline != null) {
                record.put("callbackDeadline", callbackDeadline);
            }
            return record;
        }
    }

    private static void registerCallRun(BackendServer server) {
        // The first-call setup page: the agent's own number, then the list's settings.
        server.route("dialer/callList/settings/entrance", request -> {
            BackendServer.Account account = request.session().account;
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("userPhoneNumber", account.data.getOrDefault("cellphoneNumber", ""));
            return data;
        });
        server.route("dialer/callList/settings/add", request -> {
            BackendServer.Account account = request.session().account;
            Map<String, Object> list = findCallList(account, longParam(request, "callListId"));
            String phone = request.param("userPhoneNumber");
            if (phone == null || phone.trim().isEmpty()) {
                throw new BackendServer.ApiError(400012, "The agent's phone number is missing.");
            }
            synchronized (account) {
                list.put("agentNumber", phone);
                list.put("autoText", Boolean.parseBoolean(request.param("isAutoText")) ? request.param("autoText") : null);
            }
            return null;
        });
        server.route("api/dialer-server/app/calllist/call/start", request -> {
            BackendServer.Account account = request.session().account;
            String from = request.param("fromNumber");
            if (from == null || from.trim().isEmpty()) {
                throw new BackendServer.ApiError(400010, "Choose the number to call you on.");
            }
            Map<String, Object> list = findCallList(account, longParam(request, "callListId"));
            synchronized (account) {
                list.put("agentNumber", from);
                int order = 0;
                List<Map<String, Object>> leads = leads(list);
                while (order < leads.size() && leads.get(order).get("outcome") != null) {
                    order++;
                }
                // The server first rings the agent (a call without a lead); the in-call page's
                // Start then asks for the next call, which is this lead.
                Map<String, Object> data = callLead(account, list, order);
                Map<String, Object> page = (Map<String, Object>) data.get("callingPageData");
                Map<String, Object> record = records(account).get(((Number) page.get("callRecordId")).longValue());
                leads.get(order).put("callRecordId", 0L);
                record.put("order", order - 1);
                record.put("leadId", 0L);
                record.put("leadPhoneNumber", from);
                record.put("agentLeg", true);
                return data;
            }
        });
        server.route("dialer/callList/call/next", request -> {
            BackendServer.Account account = request.session().account;
            Map<String, Object> list = findCallList(account, longParam(request, "callListId"));
            synchronized (account) {
                Map<String, Object> record = findCallRecord(account, request);
                endCall(record);
                return callLead(account, list, ((Number) record.get("order")).intValue() + 1);
            }
        });
        server.route("dialer/callRecord/get", request -> {
            BackendServer.Account account = request.session().account;
            synchronized (account) {
                Map<String, Object> record = findCallRecord(account, request);
                if ("started".equals(record.get("status"))
                        && System.currentTimeMillis() - ((Number) record.get("startTime")).longValue() >= connectAfterMillis) {
                    record.put("status", "connected");
                }
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("dialerCallRecord", new LinkedHashMap<>(record));
                return data;
            }
        });
        server.route("dialer/callList/call/hangUpLead", request -> {
            BackendServer.Account account = request.session().account;
            synchronized (account) {
                endCall(findCallRecord(account, request));
            }
            return null;
        });
        server.route("dialer/callList/call/callListStatus", request -> {
            BackendServer.Account account = request.session().account;
            Map<String, Object> list = findCallList(account, longParam(request, "callListId"));
            Map<String, Object> status = new LinkedHashMap<>();
            status.put("callListId", list.get("callListId"));
            status.put("status", list.getOrDefault("callStatus", "Not Contact"));
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("callListStatus", status);
            return data;
        });
        for (String[] step : new String[][]{{"pause", "In Progress Pause"}, {"save", "In Progress Pause"}, {"finish", "Finished"}}) {
            server.route("dialer/callList/call/" + step[0], request -> {
                BackendServer.Account account = request.session().account;
                Map<String, Object> list = findCallList(account, longParam(request, "callListId"));
                synchronized (account) {
                    if (request.param("callRecordId") != null && records(account).containsKey(longParam(request, "callRecordId"))) {
                        endCall(findCallRecord(account, request));
                    }
                    list.put("callStatus", step[1]);
                    list.put("status", step[1]);
                    // The list's end time is when it was last called (the lists' "Last call").
                    list.put("endTime", System.currentTimeMillis());
                }
                return null;
            });
        }
        server.route("dialer/callList/callbackInfo", request -> {
            BackendServer.Account account = request.session().account;
            Map<String, Object> list = findCallList(account, longParam(request, "callListId"));
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("callListId", list.get("callListId"));
            info.put("callListName", list.get("title"));
            info.put("enableCallback", Boolean.TRUE.equals(list.get("smart")));
            info.put("autoCallbackStatus", Boolean.TRUE.equals(list.get("smart")));
            info.put("callListType", Boolean.TRUE.equals(list.get("smart")) ? 1 : 0);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("callbackInfo", info);
            return data;
        });
        server.route("dialer/callList/smart/callback/add", request -> {
            BackendServer.Account account = request.session().account;
            synchronized (account) {
                Map<String, Object> record = findCallRecord(account, request);
                long deadline = longParam(request, "deadline");
                if (deadline <= System.currentTimeMillis() - 60_000L) {
                    throw new BackendServer.ApiError(400011, "The callback time has passed.");
                }
                record.put("callbackDeadline", deadline);
            }
            return null;
        });
    }

    // ---- smart lists: today's and overdue callbacks ----

    /**
     * The callbacks set on the calls the filter takes (tasks), each as its lead's row with the callback's time: "done"
     * once the lead was called since (the row then holds that call's outcome, and "callbackSet" if that call set another
     * callback); a pending one is the lead's latest call.
     */
    private static List<Map<String, Object>> callbackTasks(BackendServer.Account account,
                                                           java.util.function.Predicate<Map<String, Object>> filter) {
        Map<Long, Map<String, Object>> leadsById = new LinkedHashMap<>();
        for (Map<String, Object> list : callLists(account)) {
            if (!Boolean.TRUE.equals(list.get("smart"))) {
                for (Map<String, Object> lead : leads(list)) {
                    leadsById.put(((Number) lead.get("leadId")).longValue(), lead);
                }
            }
        }
        List<Map<String, Object>> tasks = new ArrayList<>();
        for (Map<String, Object> record : records(account).values()) {
            Map<String, Object> lead = leadsById.get(((Number) record.get("leadId")).longValue());
            if (record.get("callbackDeadline") == null || lead == null || !filter.test(record)) {
                continue;
            }
            long latest = ((Number) lead.get("callRecordId")).longValue();
            boolean done = latest > ((Number) record.get("id")).longValue();
            if (!done && !record.get("id").equals(lead.get("callRecordId"))) {
                continue;
            }
            Map<String, Object> row = new LinkedHashMap<>(lead);
            row.put("leadTaskDeadline", record.get("callbackDeadline"));
            row.put("leadTaskTitle", "Call back " + str(lead, "leadName"));
            row.put("done", done);
            if (done) {
                row.put("callbackSet", records(account).containsKey(latest) && records(account).get(latest).get("callbackDeadline") != null);
            } else {
                row.put("outcome", null);
            }
            tasks.add(row);
        }
        return tasks;
    }

    /** Rebuilds the two smart lists from the callbacks due in their days: their leads are those still pending (no later call to that lead). */
    private static List<Map<String, Object>> refreshSmartLists(BackendServer.Account account) {
        java.time.ZoneId zone = java.time.ZoneId.systemDefault();
        long dayStart = java.time.LocalDate.now(zone).atStartOfDay(zone).toInstant().toEpochMilli();
        long dayEnd = dayStart + 24L * 3600 * 1000;
        List<Map<String, Object>> today = new ArrayList<>();
        List<Map<String, Object>> overdue = new ArrayList<>();
        for (Map<String, Object> row : callbackTasks(account, record -> true)) {
            long when = ((Number) row.get("leadTaskDeadline")).longValue();
            if (when < dayStart) {
                overdue.add(row);
            } else if (when < dayEnd) {
                today.add(row);
            }
        }
        List<Map<String, Object>> smart = new ArrayList<>();
        smart.add(smartList(account, "dialer.smartToday", "Today’s Scheduled Tasks", 2, today));
        smart.add(smartList(account, "dialer.smartOverdue", "Overdue Scheduled Tasks", 3, overdue));
        return smart;
    }

    private static Map<String, Object> smartList(BackendServer.Account account, String key, String title, int type,
                                                 List<Map<String, Object>> tasks) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> task : tasks) {
            if (!Boolean.TRUE.equals(task.get("done"))) {
                rows.add(task);
            }
        }
        Map<String, Object> list = (Map<String, Object>) account.data.get(key);
        if (list == null) {
            list = addCallList(account, title, 0);
            list.put("smart", true);
            list.put("type", type);
            account.data.put(key, list);
        }
        list.put("leads", rows);
        list.put("tasks", tasks);
        list.put("size", rows.size());
        return list;
    }

    private static void registerSmartLists(BackendServer server) {
        server.route("dialer/callList/smart/list", request -> {
            BackendServer.Account account = request.session().account;
            List<Map<String, Object>> infos = new ArrayList<>();
            synchronized (account) {
                for (Map<String, Object> list : refreshSmartLists(account)) {
                    Map<String, Object> info = new LinkedHashMap<>();
                    info.put("id", list.get("callListId"));
                    info.put("name", list.get("title"));
                    info.put("unfinishedTaskCount", leads(list).size());
                    info.put("type", list.get("type"));
                    info.put("syncStatus", false);
                    infos.add(info);
                }
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("smartCallListsBaseInfoVos", infos);
            return data;
        });
    }

    // ---- call history: the calls the dialer placed, newest first ----

    @SuppressWarnings("unchecked")
    private static void registerCallHistory(BackendServer server) {
        // Links the unknown caller's inbound calls (by number, digits compared) to the lead made of it.
        server.route("dialer/callHistory/setLeadForUnknownInbound", request -> {
            BackendServer.Account account = request.session().account;
            long leadId = longParam(request, "leadId");
            String number = String.valueOf(request.param("leadPhone")).replaceAll("\\D", "");
            if (number.isEmpty() || !LeadDetailEndpoints.leads(account).containsKey(leadId)) {
                throw new BackendServer.ApiError(400013, "No such lead or number.");
            }
            synchronized (account) {
                for (Map<String, Object> record : records(account).values()) {
                    if ("inbound".equals(record.get("direction")) && ((Number) record.get("leadId")).longValue() == 0
                            && number.equals(str(record, "leadPhoneNumber").replaceAll("\\D", ""))) {
                        record.put("leadId", leadId);
                    }
                }
            }
            return null;
        });
        server.route("dialer/callHistory/list", request -> {
            BackendServer.Account account = request.session().account;
            List<String> types = new ArrayList<>();
            String filter = request.param("types");
            if (filter != null && !filter.trim().isEmpty()) {
                for (String type : filter.split(",")) {
                    types.add(type.trim());
                }
            }
            long from = request.param("startTime") == null ? 0 : longParam(request, "startTime");
            long to = request.param("endTime") == null ? Long.MAX_VALUE : longParam(request, "endTime");
            List<Map<String, Object>> rows = new ArrayList<>();
            synchronized (account) {
                Map<Long, Map<String, Object>> leadsById = new LinkedHashMap<>();
                for (Map<String, Object> list : callLists(account)) {
                    if (!Boolean.TRUE.equals(list.get("smart"))) {
                        for (Map<String, Object> lead : leads(list)) {
                            leadsById.put(((Number) lead.get("leadId")).longValue(), lead);
                        }
                    }
                }
                for (Map<String, Object> record : records(account).values()) {
                    long created = ((Number) record.get("createTime")).longValue();
                    String status = str(record, "status");
                    boolean connected = "connected".equals(status) || "normal completed".equals(status);
                    boolean inbound = "inbound".equals(record.get("direction"));
                    // 3 is a made call, 4 a call that never connected; inbound: 1 taken, 2 missed.
                    int type = inbound ? (connected ? 1 : 2) : connected || "started".equals(status) ? 3 : 4;
                    if (created < from || created > to || (!types.isEmpty() && !types.contains(String.valueOf(type)))) {
                        continue;
                    }
                    if (Boolean.TRUE.equals(record.get("agentLeg"))) {
                        continue;
                    }
                    Map<String, Object> lead = leadsById.get(((Number) record.get("leadId")).longValue());
                    if (inbound && ((Number) record.get("leadId")).longValue() != 0) {
                        Map<String, Object> known = LeadDetailEndpoints.leads(account).get(((Number) record.get("leadId")).longValue());
                        lead = new LinkedHashMap<>();
                        lead.put("leadName", known == null ? "" : (str((Map<String, Object>) known.get("lead"), "firstName") + " "
                                + str((Map<String, Object>) known.get("lead"), "lastName")).trim());
                    }
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("leadId", record.get("leadId"));
                    row.put("userId", account.userId);
                    row.put("createTime", created);
                    row.put("updateTime", Math.max(created, ((Number) record.get("endTime")).longValue()));
                    row.put("leadName", lead == null ? "" : lead.get("leadName"));
                    row.put("leadPhone", record.get("leadPhoneNumber"));
                    row.put("direction", record.get("direction"));
                    row.put("lead", lead != null);
                    row.put("leadType", 0);
                    row.put("status", type);
                    row.put("outcome", lead == null ? null : lead.get("outcome"));
                    row.put("callRecordStatus", status);
                    row.put("statusDesc", type == 3 ? "Made call" : "Failed call");
                    rows.add(row);
                }
            }
            rows.sort((a, b) -> Long.compare(((Number) b.get("createTime")).longValue(), ((Number) a.get("createTime")).longValue()));
            return pageData("callHistoryVos", rows, intParam(request, "curPage", 0), intParam(request, "pageSize", 20));
        });
    }

    /** A call to the agent's number from a caller no lead has (tests put their data in here). */
    public static Map<String, Object> addInboundCall(BackendServer.Account account, String fromNumber, boolean answered) {
        Map<String, Object> record = new LinkedHashMap<>();
        long now = System.currentTimeMillis();
        long recordId = IDS.incrementAndGet();
        record.put("id", recordId);
        record.put("dialerCallRecordId", recordId);
        record.put("userId", account.userId);
        record.put("leadId", 0L);
        record.put("leadPhoneNumber", fromNumber);
        record.put("direction", "inbound");
        record.put("status", answered ? "normal completed" : "no answer");
        record.put("createTime", now);
        record.put("startTime", now);
        record.put("endTime", now);
        record.put("duration", 0);
        synchronized (account) {
            records(account).put(recordId, record);
        }
        return record;
    }

    private static int countContacted(Map<String, Object> list) {
        int n = 0;
        for (Map<String, Object> lead : leads(list)) {
            if (Boolean.TRUE.equals(lead.get("contacted"))) {
                n++;
            }
        }
        return n;
    }

    private static Map<String, Object> findCallList(BackendServer.Account account, long id) throws BackendServer.ApiError {
        synchronized (account) {
            for (Map<String, Object> list : callLists(account)) {
                if (((Number) list.get("callListId")).longValue() == id) {
                    return list;
                }
            }
        }
        throw new BackendServer.ApiError(400001, "The call list does not exist.");
    }

    // ---- working hours ----

    private static void registerWorkingHours(BackendServer server) {
        server.route("dialer/callList/getWorkingHour", request -> {
            BackendServer.Account account = request.session().account;
            Map<String, Object> stored = (Map<String, Object>) account.data.get(WORKING_HOUR);
            Map<String, Object> workingHour = new LinkedHashMap<>();
            workingHour.put("ownerId", account.userId);
            workingHour.put("available", true);
            if (stored == null) {
                workingHour.put("type", "fullTime");
                workingHour.put("workingHour", null);
                workingHour.put("workingHourInWeekdayFormat", null);
            } else {
                workingHour.putAll(stored);
                workingHour.put("workingHourInWeekdayFormat", JsonParser.parseString((String) stored.get("workingHour")));
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("workingHour", workingHour);
            return data;
        });
        // The agent's time zone the working hours run in: the one kept for the account ("timeZone", a zone id), else
        // the one its device reports with each request (client_info's timezone, seconds east of GMT).
        server.route("user/settings/preference/timezone/get", request -> {
            BackendServer.Account account = request.session().account;
            java.util.TimeZone zone = account.data.get("timeZone") != null ? java.util.TimeZone.getTimeZone((String) account.data.get("timeZone"))
                    : java.util.TimeZone.getTimeZone(java.time.ZoneOffset.ofTotalSeconds(JsonParser.parseString(request.param("client_info"))
                            .getAsJsonObject().get("timezone").getAsInt()));
            int minutes = zone.getRawOffset() / 60000;
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("timeZone", zone.getID());
            data.put("displayName", zone.getDisplayName(false, java.util.TimeZone.LONG, java.util.Locale.US));
            data.put("timeZoneFormat", String.format("(GMT%s%02d:%02d)", minutes < 0 ? "-" : "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60));
            return data;
        });
        server.route("dialer/callList/setWorkingHour", request -> {
            BackendServer.Account account = request.session().account;
            String type = request.param("type");
            String hours = request.param("workingHour");
            if (!"fullTime".equals(type) && !"weekday".equals(type)) {
                throw new BackendServer.ApiError(400002, "Unknown working hour type.");
            }
            JsonElement parsed = hours == null ? null : JsonParser.parseString(hours);
            if ("weekday".equals(type) && (parsed == null || !parsed.isJsonArray() || ((JsonArray) parsed).size() == 0)) {
                throw new BackendServer.ApiError(400003, "Please choose at least one day!");
            }
            Map<String, Object> stored = new LinkedHashMap<>();
            stored.put("id", account.userId);
            stored.put("type", type);
            stored.put("workingHour", parsed == null ? "[]" : parsed.toString());
            account.data.put(WORKING_HOUR, stored);
            return null;
        });
    }

    // ---- door knocks ----

    @SuppressWarnings("unchecked")
    private static Map<Long, Map<String, Object>> doorKnocks(BackendServer.Account account) {
        return (Map<Long, Map<String, Object>>) account.data.computeIfAbsent(DOOR_KNOCKS, k -> new LinkedHashMap<Long, Map<String, Object>>());
    }

    private static final String[] RECORD_FIELDS = {"houseNumber", "streetName", "city", "state", "zipCode",
            "visitType", "firstName", "lastName", "email", "phone", "notes", "searchCheckedIds"};

    /** The stored door-knock record with this id, or null. */
    public static Map<String, Object> doorKnock(BackendServer.Account account, long id) {
        return doorKnocks(account).get(id);
    }

    /** Adds a door-knock record for an account (tests put their data in here). */
    public static long addDoorKnock(BackendServer server, BackendServer.Account account, String houseNumber,
            String streetName, String city, String visitType, double lat, double lng) {
        Map<String, Object> record = new LinkedHashMap<>();
        long id = IDS.incrementAndGet();
        record.put("id", id);
        record.put("teamId", String.valueOf(account.teamId));
        record.put("originOwnerId", String.valueOf(account.userId));
        record.put("registerTimeStamp", System.currentTimeMillis());
        record.put("searchState", 0);
        record.put("matchCount", 0);
        record.put("houseNumber", houseNumber);
        record.put("streetName", streetName);
        record.put("city", city);
        record.put("visitType", visitType);
        record.put("lat", lat);
        record.put("lng", lng);
        record.put("assignId", account.userId);
        record.put("assignName", account.firstName + " " + account.lastName);
        record.put("address", houseNumber + " " + streetName + ", " + city);
        for (String field : RECORD_FIELDS) {
            record.putIfAbsent(field, "");
        }
        synchronized (account) {
            doorKnocks(account).put(id, record);
        }
        routeRecord(server, id);
        return id;
    }

    private static void registerDoorKnocks(BackendServer server) {
        server.route("api/lead/door-knock", request -> {
            BackendServer.Account account = request.session().account;
            Map<String, Object> record = new LinkedHashMap<>();
            long id = IDS.incrementAndGet();
            record.put("id", id);
            record.put("teamId", String.valueOf(account.teamId));
            record.put("originOwnerId", String.valueOf(account.userId));
            record.put("registerTimeStamp", System.currentTimeMillis());
            record.put("searchState", 0);
            record.put("matchCount", 0);
            fill(record, request, account);
            synchronized (account) {
                doorKnocks(account).put(id, record);
            }
            routeRecord(server, id);
            return partialLead(record);
        });
        server.route("api/lead/door-knock/update", request -> {
            BackendServer.Account account = request.session().account;
            Map<String, Object> record = findRecord(account, longParam(request, "id"));
            synchronized (account) {
                fill(record, request, account);
            }
            return partialLead(record);
        });
        server.route("api/lead/door-knock/count", request -> {
            BackendServer.Account account = request.session().account;
            int[] counts = new int[VISIT_TYPES.length];
            int all = 0;
            synchronized (account) {
                for (Map<String, Object> record : doorKnocks(account).values()) {
                    all++;
                    for (int i = 0; i < VISIT_TYPES.length; i++) {
                        if (VISIT_TYPES[i].equals(record.get("visitType"))) {
                            counts[i]++;
                        }
                    }
                }
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("allCount", all);
            data.put("notVisitedCount", counts[0]);
            data.put("notHomeCount", counts[1]);
            data.put("notInterestedCount", counts[2]);
            data.put("nurturingCount", counts[3]);
            return data;
        });
        server.route("api/lead/door-knock/list", request -> {
            BackendServer.Account account = request.session().account;
            double lat = doubleParam(request, "lat");
            double lng = doubleParam(request, "lng");
            String visitType = request.param("visitType");
            List<Map<String, Object>> found = new ArrayList<>();
            synchronized (account) {
                for (Map<String, Object> record : doorKnocks(account).values()) {
                    if (visitType == null || visitType.equals(record.get("visitType"))) {
                        Map<String, Object> row = new LinkedHashMap<>(record);
                        row.put("distance", distanceKm(lat, lng, (Double) record.get("lat"), (Double) record.get("lng")));
                        found.add(row);
                    }
                }
            }
            found.sort(Comparator.comparingDouble(row -> (Double) row.get("distance")));
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("total", found.size());
            data.put("partialLeads", page(found, intParam(request, "curPage", 0), intParam(request, "pageSize", 20)));
            return data;
        });
        server.route("api/lead/door-knock/map", request -> {
            BackendServer.Account account = request.session().account;
            double top = doubleParam(request, "latLeftTop");
            double left = doubleParam(request, "lngLeftTop");
            double bottom = doubleParam(request, "latRightBottom");
            double right = doubleParam(request, "lngRightBottom");
            String visitType = request.param("visitType");
            List<Map<String, Object>> found = new ArrayList<>();
            synchronized (account) {
                for (Map<String, Object> record : doorKnocks(account).values()) {
                    double lat = (Double) record.get("lat");
                    double lng = (Double) record.get("lng");
                    boolean inside = lat <= Math.max(top, bottom) && lat >= Math.min(top, bottom)
                            && lng >= Math.min(left, right) && lng <= Math.max(left, right);
                    if (inside && (visitType == null || visitType.equals(record.get("visitType")))) {
                        found.add(record);
                    }
                }
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("partialLeads", found);
            return data;
        });
    }

    /** The per-record paths: GET info, and the bare id path deletes. */
    private static void routeRecord(BackendServer server, long id) {
        server.route("api/lead/door-knock/" + id + "/info", request ->
                partialLead(findRecord(request.session().account, id)));
        server.route("api/lead/door-knock/" + id, request -> {
            BackendServer.Account account = request.session().account;
            findRecord(account, id);
            synchronized (account) {
                doorKnocks(account).remove(id);
            }
            return null;
        });
    }

    private static void fill(Map<String, Object> record, BackendServer.Request request, BackendServer.Account account)
            throws BackendServer.ApiError {
        for (String field : RECORD_FIELDS) {
            if (request.params.containsKey(field)) {
                record.put(field, request.param(field));
            }
            record.putIfAbsent(field, "");
        }
        record.put("lat", doubleParam(request, "lat"));
        record.put("lng", doubleParam(request, "lng"));
        long assignId = request.param("assignId") == null ? account.userId : longParam(request, "assignId");
        record.put("assignId", assignId <= 0 ? account.userId : assignId);
        record.put("assignName", account.firstName + " " + account.lastName);
        StringBuilder address = new StringBuilder();
        for (String part : new String[]{str(record, "houseNumber") + " " + str(record, "streetName"),
                str(record, "city"), (str(record, "state") + " " + str(record, "zipCode"))}) {
            if (!part.trim().isEmpty()) {
                address.append(address.length() > 0 ? ", " : "").append(part.trim());
            }
        }
        record.put("address", address.toString());
        if (record.get("visitType") == null || str(record, "visitType").isEmpty()) {
            record.put("visitType", VISIT_TYPES[0]);
        }
    }

    // ---- paid reverse address lookup: the people a directory lists at a record's address ----

    /** The directory the lookup searches: address -> people listed there (tests put their data in here). */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> residents(BackendServer.Account account, String address) {
        Map<String, List<Map<String, Object>>> all = (Map<String, List<Map<String, Object>>>)
                account.data.computeIfAbsent("doorKnock.residents", k -> new LinkedHashMap<String, List<Map<String, Object>>>());
        synchronized (account) {
            return all.computeIfAbsent(address, k -> new ArrayList<>());
        }
    }

    @SuppressWarnings("unchecked")
    private static void registerReverseLookup(BackendServer server) {
        // Runs the paid search (state 2, searched) with the directory's people at the record's address.
        server.route("api/lead/partial/search/cyberManhuntRequests", request -> {
            BackendServer.Account account = request.session().account;
            Map<String, Object> record = findRecord(account, longParam(request, "partialLeadIds"));
            List<Map<String, Object>> found = new ArrayList<>(residents(account, str(record, "address")));
            synchronized (account) {
                record.put("searchResult", found);
                record.put("matchCount", found.size());
                record.put("searchState", 2);
            }
            return null;
        });
        server.route("api/lead/door-knock/searchResults", request -> {
            BackendServer.Account account = request.session().account;
            Map<String, Object> record = findRecord(account, longParam(request, "partialLeadIds"));
            List<Map<String, Object>> infos = new ArrayList<>();
            synchronized (account) {
                for (Map<String, Object> person : (List<Map<String, Object>>) record.getOrDefault("searchResult", new ArrayList<>())) {
                    Map<String, Object> info = new LinkedHashMap<>(person);
                    Map<String, Object> phone = new LinkedHashMap<>();
                    phone.put("phoneNumber", info.remove("phone"));
                    info.put("phoneNumbers", java.util.Collections.singletonList(phone));
                    infos.add(info);
                }
            }
            Map<String, Object> cyber = new LinkedHashMap<>();
            cyber.put("cyberManhuntInfos", infos);
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("searchState", record.get("searchState"));
            result.put("cyberResult", cyber);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("SearchResults", java.util.Collections.singletonList(result));
            return data;
        });
    }

    private static Map<String, Object> findRecord(BackendServer.Account account, long id) throws BackendServer.ApiError {
        synchronized (account) {
            Map<String, Object> record = doorKnocks(account).get(id);
            if (record == null) {
                throw new BackendServer.ApiError(400004, "The door knock does not exist.");
            }
            return record;
        }
    }

    private static Map<String, Object> partialLead(Map<String, Object> record) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("partialLead", record);
        return data;
    }

    // ---- helpers ----

    /** A page of a list as the paged lists read it: its rows under the key, the page asked for and whether more follow. */
    private static Map<String, Object> pageData(String key, List<Map<String, Object>> all, int page, int size) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("total", all.size());
        data.put("curPage", page);
        data.put("hasMore", (page + 1) * Math.max(1, size) < all.size());
        data.put(key, page(all, page, size));
        return data;
    }

    private static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.max(0, page) * Math.max(1, size);
        if (from >= all.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + Math.max(1, size))));
    }

    private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static String str(Map<String, Object> record, String key) {
        Object value = record.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    private static int intParam(BackendServer.Request request, String name, int fallback) {
        String value = request.param(name);
        return value == null || value.isEmpty() ? fallback : (int) Double.parseDouble(value);
    }

    private static long longParam(BackendServer.Request request, String name) throws BackendServer.ApiError {
        String value = request.param(name);
        if (value == null || value.isEmpty()) {
            throw new BackendServer.ApiError(400000, "Missing " + name + ".");
        }
        return (long) Double.parseDouble(value);
    }

    private static double doubleParam(BackendServer.Request request, String name) {
        String value = request.param(name);
        return value == null || value.isEmpty() ? 0d : Double.parseDouble(value);
    }
}

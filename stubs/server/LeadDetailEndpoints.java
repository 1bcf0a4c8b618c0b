// Stand-in for the app's own REST backend: the lead page's endpoints (detail, stage, groups, notes and
// call/email/text logs, lead states, documents). Leads live in the account's data under "leads", by
// leadId; any part that creates a lead puts it there with putLead.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class LeadDetailEndpoints {
    /** The app closes the lead page on this code (lead deleted or not visible). */
    static final int LEAD_NOT_FOUND = 700003;
    /** The app's timeline type of a note (CommunicationTypeEnum.NOTE). */
    static final int NOTE = 16;
    private static final AtomicLong IDS = new AtomicLong(90000);
    /** Profile sections a lead may hold besides its lists above; the detail reply carries those it has. */
    static final String[] PROFILE_KEYS = {"familyMemberList", "leadInquiries", "leadListingInfo", "leadCustomFieldList",
            "socialInfoList", "leadAssigneeList", "lender", "agentHasLender", "canAssignLender", "displayLeadAssignInfo", "leadScore",
            "leadRefuseLender", "belongLeadPond", "smartSuggestionList"};

    private LeadDetailEndpoints() {
    }

    /** The account's leads, by leadId; each holds "lead" (the fields the app reads) and the lists below. */
    @SuppressWarnings("unchecked")
    public static Map<Long, Map<String, Object>> leads(BackendServer.Account account) {
        return (Map<Long, Map<String, Object>>) account.data.computeIfAbsent("leads", k -> new ConcurrentHashMap<Long, Map<String, Object>>());
    }

    /**
     * Stores a lead; fields must hold "leadId" (a Number) and may hold any field of the app's lead json
     * (createTime: now unless given). The lead is assigned to the account's agent in the account's first role.
     */
    public static Map<String, Object> putLead(BackendServer.Account account, Map<String, Object> fields) {
        long leadId = ((Number) fields.get("leadId")).longValue();
        Map<String, Object> lead = new ConcurrentHashMap<>();
        lead.put("lead", new LinkedHashMap<>(fields));
        map(lead, "lead").putIfAbsent("createTime", System.currentTimeMillis());
        lead.put("phoneList", new ArrayList<Map<String, Object>>());
        lead.put("emailList", new ArrayList<Map<String, Object>>());
        lead.put("groupList", new ArrayList<Map<String, Object>>());
        lead.put("timeline", new ArrayList<Map<String, Object>>());
        lead.put("documents", new ArrayList<Map<String, Object>>());
        lead.put("states", new ConcurrentHashMap<String, Object>());
        assign(account, lead, account, roles(account).get(0));
        leads(account).put(leadId, lead);
        ChatEndpoints.learnProfile("lead" + leadId, fields.get("firstName"), fields.get("lastName"),
                Map.of("T", "2".equals(String.valueOf(fields.get("leadType"))) ? 6 : 5, "L", leadId, "hasReplied", true));
        return lead;
    }

    /** The account's pipeline stages (id, name), in order; a new account has the five below. */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> stages(BackendServer.Account account) {
        return (List<Map<String, Object>>) account.data.computeIfAbsent("stages", k -> {
            List<Map<String, Object>> stages = new java.util.concurrent.CopyOnWriteArrayList<>();
            String[] names = {"New", "Active", "Nurture", "Pending", "Closed"};
            for (int i = 0; i < names.length; i++) {
                Map<String, Object> stage = new LinkedHashMap<>();
                stage.put("id", (long) (i + 1));
                stage.put("name", names[i]);
                stages.add(stage);
            }
            return stages;
        });
    }

    /** The name of the lead's stage (its "stageId"), from the account's stages ("" when it is in none of them). */
    static Object stageName(BackendServer.Account account, Map<String, Object> lead) {
        return stages(account).stream()
                .filter(stage -> String.valueOf(stage.get("id")).equals(String.valueOf(lead.get("stageId"))))
                .map(stage -> stage.get("name")).findFirst().orElse("");
    }

    /** The account's tags (id, tagName). */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> tags(BackendServer.Account account) {
        return (List<Map<String, Object>>) account.data.computeIfAbsent("tags", k -> new java.util.concurrent.CopyOnWriteArrayList<Map<String, Object>>());
    }

    static void register(BackendServer server) {
        // A lead's task, kept with the account's other tasks (ChimeEndpoints' store, which also
        // finishes them).
        server.route("lead/task/add", request -> {
            find(request);
            Map<String, Object> fields = new LinkedHashMap<>();
            fields.put("leadId", Long.parseLong(required(request, "leadId")));
            fields.put("description", required(request, "content"));
            fields.put("taskType", 0);
            return new LinkedHashMap<>(ChimeEndpoints.putTask(request.session().account, fields));
        });
        // The to-dos tab: the lead's tasks, unfinished and finished, under the keys the app's
        // TaskInfo reads, and its open appointments (tasks of type 7) under AppointmentItem's keys,
        // each naming the agent it is assigned to (assignToName), and its open showing requests (type 8)
        // under the same keys.
        server.route("api/smart-plan-server/app/lead/detail/todo/listV2", request -> {
            Map<String, Object> lead = find(request);
            long leadId = Long.parseLong(required(request, "leadId"));
            List<Map<String, Object>> unfinished = new ArrayList<>();
            List<Map<String, Object>> finished = new ArrayList<>();
            List<Map<String, Object>> upcoming = new ArrayList<>();
            List<Map<String, Object>> overdue = new ArrayList<>();
            List<Map<String, Object>> requests = new ArrayList<>();
            for (Map<String, Object> stored : ChimeEndpoints.tasks(request.session().account).values()) {
                if (!(stored.get("leadId") instanceof Number) || ((Number) stored.get("leadId")).longValue() != leadId) {
                    continue;
                }
                String assignee = stored.get("agentFirstName") + " " + stored.get("agentLastName");
                // Assigned to a role of the lead (an appointment's assignRoleType, a task's assignToRole): that role's agent.
                String role = String.valueOf(stored.getOrDefault("assignRoleType", stored.get("assignToRole")));
                for (Object member : lead.get("leadAssigneeList") instanceof List ? (List<?>) lead.get("leadAssigneeList") : List.of()) {
                    if (role.equals(String.valueOf(((Map<?, ?>) member).get("role")))) {
                        assignee = ((Map<?, ?>) member).get("firstName") + " " + ((Map<?, ?>) member).get("lastName");
                    }
                }
                if (Integer.valueOf(7).equals(stored.get("taskType")) || Integer.valueOf(8).equals(stored.get("taskType"))) {
                    if (!Boolean.TRUE.equals(stored.get("finishFlag"))) {
                        Map<String, Object> appointment = new LinkedHashMap<>(stored);
                        appointment.put("descr", stored.get("description"));
                        appointment.put("assignToName", assignee);
                        (Integer.valueOf(8).equals(stored.get("taskType")) ? requests
                                : ((Number) stored.get("deadline")).longValue() >= System.currentTimeMillis() ? upcoming : overdue).add(appointment);
                    }
                    continue;
                }
                Map<String, Object> task = new LinkedHashMap<>(stored);
                task.put("content", stored.get("description"));
                task.put("way", stored.get("taskType"));
                task.put("assignToName", assignee);
                (Boolean.TRUE.equals(stored.get("finishFlag")) ? finished : unfinished).add(task);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("upcomingAppointments", upcoming);
            data.put("overdueAppointments", overdue);
            data.put("showingRequest", requests);
            data.put("unfinishedLeadTasks", unfinished);
            data.put("finishedLeadTasks", finished);
            // The lead's smart plans (the running ones, when any runs: the row reads "N active", else "Paused"),
            // its drip campaigns (running or stopped) and whether the lead takes them (not unsubscribed).
            int plans = 0;
            int running = 0;
            for (Map<String, Object> plan : LeadMoreEndpoints.smartPlanApplications(request.session().account)) {
                if (((Number) plan.get("leadId")).longValue() == leadId) {
                    plans++;
                    running += ((Number) plan.get("state")).intValue() == 1 || ((Number) plan.get("state")).intValue() == 6 ? 1 : 0;
                }
            }
            int dripsRunning = 0;
            int dripsStopped = 0;
            Object dripIds = lead.getOrDefault("dripmailIds", new ArrayList<>());
            for (Map<String, Object> drip : LeadMoreEndpoints.dripmails(request.session().account)) {
                if (((List<?>) dripIds).contains(drip.get("id"))) {
                    dripsRunning += Integer.valueOf(1).equals(drip.get("state")) ? 1 : 0;
                    dripsStopped += Integer.valueOf(1).equals(drip.get("state")) ? 0 : 1;
                }
            }
            data.put("smartPlansActive", running > 0);
            data.put("smartPlansNum", running > 0 ? running : plans);
            data.put("dripActiveNum", dripsRunning);
            data.put("dripInactiveNum", dripsStopped);
            data.put("isDripSubscribe", !"0".equals(String.valueOf(map(lead, "states").getOrDefault("dripSubscribe", 1))));
            // The open to-dos the tab counts: tasks and appointments not done (finishing either lowers it).
            data.put("totalToDos", unfinished.size() + upcoming.size() + overdue.size());
            return data;
        });
        // A lead's properties: added from the lead page, listed by the lead's user id (in the path).
        server.route("api/lead/leadProperty/app", request -> {
            Map<String, Object> lead = find(request);
            Map<String, Object> property = new LinkedHashMap<>(request.params);
            property.remove("sessionKey");
            property.put("id", IDS.incrementAndGet());
            property.put("leadId", Long.parseLong(required(request, "leadId")));
            property.put("createTime", System.currentTimeMillis());
            ((List<Map<String, Object>>) lead.computeIfAbsent("properties", k -> new java.util.concurrent.CopyOnWriteArrayList<Map<String, Object>>())).add(property);
            return null;
        });
        server.route("api/lead/lead/*/leadProperty", request -> {
            long leadUserId = Long.parseLong(request.path.split("/")[4]);
            List<Object> buying = new ArrayList<>();
            for (Map<String, Object> lead : leads(request.session().account).values()) {
                Object id = map(lead, "lead").get("leadUserId");
                if (id instanceof Number && ((Number) id).longValue() == leadUserId && lead.get("properties") != null) {
                    buying.addAll(list(lead, "properties"));
                }
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("sellingList", new ArrayList<>());
            data.put("buyingList", buying);
            return data;
        });
        server.route("api/lead/leadProperty/app/*", request -> {
            long id = Long.parseLong(request.path.substring(request.path.lastIndexOf('/') + 1));
            Map<String, Object> lead = find(request);
            for (Map<String, Object> property : lead.get("properties") == null ? new ArrayList<Map<String, Object>>() : list(lead, "properties")) {
                if (((Number) property.get("id")).longValue() == id) {
                    property.putAll(request.params);
                    property.remove("sessionKey");
                    property.put("id", id);
                    property.put("updateTime", System.currentTimeMillis());
                    return null;
                }
            }
            throw new BackendServer.ApiError(404, "No such property.");
        });
        // Deletes a property (its id in the path; no lead is sent) from the lead of the account that has it.
        server.route("api/lead/leadProperty/*", request -> {
            long id = Long.parseLong(request.path.substring(request.path.lastIndexOf('/') + 1));
            for (Map<String, Object> lead : leads(request.session().account).values()) {
                if (lead.get("properties") != null && list(lead, "properties").removeIf(p -> ((Number) p.get("id")).longValue() == id)) {
                    return null;
                }
            }
            throw new BackendServer.ApiError(404, "No such property.");
        });
        // The property types the app offers (its property-type picker).
        server.route("lead/request/listProperty", request -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("property", request.session().account.data.computeIfAbsent("propertyTypes",
                    k -> new ArrayList<>(java.util.Arrays.asList("Single Family", "Condo", "Townhouse", "Land"))));
            return data;
        });
        // The account's tags (id, tagName, under "tags"); a lead's "tagIds" (comma-separated) picks some:
        // the one record of a lead's tags, which the detail answers as its "tags".
        server.route("lead/tag/list", request -> {
            Map<String, Object> fields = map(find(request), "lead");
            List<String> chosen = java.util.Arrays.asList(String.valueOf(fields.getOrDefault("tagIds", "")).split(","));
            List<Map<String, Object>> tags = new ArrayList<>();
            for (Map<String, Object> stored : tags(request.session().account)) {
                Map<String, Object> tag = new LinkedHashMap<>(stored);
                tag.put("selected", chosen.contains(String.valueOf(stored.get("id"))));
                tags.add(tag);
            }
            return tags;
        });
        server.route("lead/tag/update", request -> {
            Map<String, Object> fields = map(find(request), "lead");
            String tagIds = request.param("tagIds") == null ? "" : request.param("tagIds");
            List<String> names = new ArrayList<>();
            for (String id : tagIds.split(",")) {
                for (Map<String, Object> tag : tags(request.session().account)) {
                    if (String.valueOf(tag.get("id")).equals(id)) {
                        names.add(String.valueOf(tag.get("tagName")));
                    }
                }
            }
            if (!tagIds.isEmpty() && names.size() != tagIds.split(",").length) {
                throw new BackendServer.ApiError(404, "No such tag.");
            }
            fields.put("tagIds", tagIds);
            return null;
        });
        // A new tag of the account (visibleType 0 private, 1 shared); the picker reads the answer's tagId.
        server.route("lead/tag/add", request -> {
            Map<String, Object> tag = new LinkedHashMap<>();
            tag.put("id", IDS.incrementAndGet());
            tag.put("tagId", tag.get("id"));
            tag.put("tagName", required(request, "name"));
            tag.put("visibleType", Integer.parseInt(required(request, "visibleType")));
            tag.put("userId", request.session().account.userId);
            tag.put("updateTime", System.currentTimeMillis());
            tags(request.session().account).add(tag);
            return tag;
        });
        // An appointment's checkbox on the to-dos tab: finished (flag true) or open again.
        server.route("api/smart-plan-server/appointments/finish", request -> {
            Map<String, Object> appointment = ChimeEndpoints.tasksOf(request.session().account).get(Long.parseLong(required(request, "id")));
            if (appointment == null || !Integer.valueOf(7).equals(appointment.get("taskType"))) {
                throw new BackendServer.ApiError(404, "This appointment has been deleted.");
            }
            boolean finished = Boolean.parseBoolean(required(request, "flag"));
            appointment.put("finishFlag", finished);
            appointment.put("finishTime", finished ? System.currentTimeMillis() : 0L);
            return null;
        });
        // A new appointment for the lead: a task of type 7 in the account's one task store.
        server.route("appointment/add", request -> {
            Map<?, ?> lead = (Map<?, ?>) find(request).get("lead");
            Map<String, Object> fields = new LinkedHashMap<>();
            fields.put("leadId", Long.parseLong(required(request, "leadId")));
            // The task lists (taskmanagement/tasks) show the lead's name from these.
            fields.put("leadFirstName", java.util.Objects.toString(lead.get("firstName"), ""));
            fields.put("leadLastName", java.util.Objects.toString(lead.get("lastName"), ""));
            fields.put("taskType", 7);
            fields.put("description", required(request, "description"));
            fields.put("deadline", Long.parseLong(required(request, "deadline")));
            fields.put("endTime", Long.parseLong(required(request, "endTime")));
            fields.put("allDay", Boolean.parseBoolean(request.param("allDay")));
            if (request.param("address") != null) {
                fields.put("address", request.param("address"));
            }
            keepAppointmentChoices(request, fields);
            Map<String, Object> answer = new LinkedHashMap<>(ChimeEndpoints.putTask(request.session().account, fields));
            // The chat's appointment card reads the appointment under these names.
            answer.put("descr", fields.get("description"));
            answer.put("leadName", lead.get("firstName") + " " + lead.get("lastName"));
            answer.put("agentName", request.session().account.firstName + " " + request.session().account.lastName);
            return answer;
        });
        server.route("api/lead/detail", request -> {
            Map<String, Object> lead = find(request);
            Map<String, Object> detail = new LinkedHashMap<>();
            // The lead's tags (its "tagIds") go out as the app reads them: "tags", each {tagId, tagName}.
            Map<String, Object> fields = new LinkedHashMap<>(map(lead, "lead"));
            List<String> tagIds = java.util.Arrays.asList(String.valueOf(fields.getOrDefault("tagIds", "")).split(","));
            List<Map<String, Object>> leadTags = new ArrayList<>();
            for (Map<String, Object> tag : tags(request.session().account)) {
                if (tagIds.contains(String.valueOf(tag.get("id")))) {
                    Map<String, Object> t = new LinkedHashMap<>(tag);
                    t.put("tagId", tag.get("id"));
                    leadTags.add(t);
                }
            }
            fields.put("tags", leadTags);
            fields.put("stage", stageName(request.session().account, fields));
            detail.put("lead", fields);
            detail.put("phoneList", lead.get("phoneList"));
            detail.put("emailList", lead.get("emailList"));
            detail.put("groupList", lead.get("groupList"));
            List<Map<String, Object>> timeline = list(lead, "timeline");
            List<Map<String, Object>> newestFirst = new ArrayList<>();
            for (int i = timeline.size() - 1; i >= 0 && newestFirst.size() < 5; i--) {
                newestFirst.add(timeline.get(i));
            }
            detail.put("hasMoreLogTimeline", timeline.size() > 5);
            detail.put("logTimeline", newestFirst);
            Map<String, Object> states = map(lead, "states");
            detail.put("dripSubscribe", states.getOrDefault("dripSubscribe", 1));
            // The lead's drip mail campaigns, under the key the app's drip mail lists read.
            List<Map<String, Object>> drips = new ArrayList<>();
            Object dripIds = lead.getOrDefault("dripmailIds", new ArrayList<>());
            for (Map<String, Object> drip : LeadMoreEndpoints.dripmails(request.session().account)) {
                if (((List<?>) dripIds).contains(drip.get("id"))) {
                    drips.add(new LinkedHashMap<>(drip));
                }
            }
            detail.put("dripmailList", drips);
            detail.put("displayShareWithButton", false);
            detail.put("routingStatus", false);
            detail.put("belongLeadPond", false);
            for (String key : PROFILE_KEYS) {
                if (lead.containsKey(key)) {
                    detail.put(key, lead.get(key));
                }
            }
            return detail;
        });
        server.route("lead/changeStage", request -> {
            Map<String, Object> fields = map(find(request), "lead");
            long stageId = Long.parseLong(required(request, "stageId"));
            for (Map<String, Object> stage : stages(request.session().account)) {
                if (((Number) stage.get("id")).longValue() == stageId) {
                    fields.put("stageId", stageId);
                    fields.put("stage", stage.get("name"));
                    return null;
                }
            }
            throw new BackendServer.ApiError(400, "No such stage.");
        });
        server.route("lead/changeGroup", request -> {
            Map<String, Object> lead = find(request);
            List<Map<String, Object>> groups = new ArrayList<>();
            // The app sends the chosen ids comma-separated ("4,9"); a JSON array is read too.
            String raw = required(request, "groupIds").trim();
            JsonArray array = raw.startsWith("[") ? JsonParser.parseString(raw).getAsJsonArray() : new JsonArray();
            if (!raw.startsWith("[")) {
                for (String id : raw.split(",")) {
                    if (!id.trim().isEmpty()) {
                        array.add(Long.parseLong(id.trim()));
                    }
                }
            }
            for (JsonElement id : array) {
                long groupId = id.isJsonObject() ? id.getAsJsonObject().get("id").getAsLong() : id.getAsLong();
                // Each group by its name among the account's groups.
                Map<String, Object> stored = PeopleEndpoints.groups(request.session().account).get(groupId);
                if (stored == null) {
                    throw new BackendServer.ApiError(404, "No such group.");
                }
                Map<String, Object> group = new LinkedHashMap<>();
                group.put("id", groupId);
                group.put("name", stored.get("name"));
                groups.add(group);
            }
            lead.put("groupList", groups);
            return null;
        });
        // A note (type 16, the app's CommunicationTypeEnum.NOTE) keeps its text in content.note; a
        // call (25), email (7) or text (28) log in content.activityContent.
        server.route("api/lead-timeline-server/manual/add", request -> {
            Map<String, Object> lead = find(request);
            BackendServer.Account user = request.session().account;
            int type = Integer.parseInt(required(request, "type"));
            String text = required(request, "timeLineContent");
            Map<String, Object> content = new LinkedHashMap<>();
            if (type == NOTE) {
                content.put("note", text);
            } else {
                Map<String, Object> activity = new LinkedHashMap<>();
                activity.put("message", text);
                activity.put("callNumber", request.param("callNumber"));
                activity.put("outcome", request.param("outcome"));
                content.put("activityContent", activity);
            }
            content.put("atUserIds", request.param("atUserIds"));
            content.put("atUserNames", request.param("atUserNames"));
            long now = System.currentTimeMillis();
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("id", IDS.incrementAndGet());
            entry.put("leadId", Long.parseLong(required(request, "leadId")));
            entry.put("timelineType", type);
            entry.put("content", content);
            entry.put("sticky", Boolean.parseBoolean(request.param("sticky")));
            String addTime = request.param("addTime");
            entry.put("timelineTime", addTime == null || addTime.isEmpty() ? now : Long.parseLong(addTime));
            // The time the app's timeline rows show (the notes page shows timelineTime).
            entry.put("createTime", entry.get("timelineTime"));
            entry.put("updateTime", now);
            entry.put("fromFirstName", user.firstName);
            entry.put("fromLastName", user.lastName);
            list(lead, "timeline").add(entry);
            map(lead, "lead").put("lastTouch", now);
            return entry;
        });
        // The timeline tabs (type 1 All, 2 Brief, 3 Comm., 4 Lead Act.), newest first, pages from 0.
        // Notes and logs are all brief, calls/emails/texts are communication; the lead's own visits
        // to the site (StartEndpoints.addActivity) are lead activity, by time among the others.
        server.route("api/lead-timeline-server/timeline/lead/app/filtered", request -> {
            int type = Integer.parseInt(required(request, "type"));
            List<Map<String, Object>> matching = new ArrayList<>();
            List<Map<String, Object>> timeline = list(find(request), "timeline");
            for (int i = timeline.size() - 1; i >= 0; i--) {
                Map<String, Object> entry = timeline.get(i);
                boolean note = ((Number) entry.get("timelineType")).intValue() == NOTE;
                if (type == 1 || type == 2 || (type == 3 && !note)) {
                    matching.add(entry);
                }
            }
            long leadId = Long.parseLong(required(request, "leadId"));
            for (Map<String, Object> item : StartEndpoints.activities(request.session().account)) {
                if ((type == 1 || type == 4) && ((Number) item.get("leadId")).longValue() == leadId) {
                    // The lead did it (the row's "to"); the page's text is what it tracked: a search's terms, else the listing's address.
                    Map<String, Object> entry = new LinkedHashMap<>(item);
                    @SuppressWarnings("unchecked")
                    Map<String, Object> content = new LinkedHashMap<>((Map<String, Object>) item.get("content"));
                    content.putIfAbsent("clientTrackingContent", content.get("propertyAddress"));
                    entry.put("content", content);
                    entry.put("createTime", item.get("timelineTime"));
                    entry.put("toFirstName", item.get("leadFirstName"));
                    entry.put("toLastName", item.get("leadLastName"));
                    matching.add(entry);
                }
            }
            matching.sort((a, b) -> Long.compare(((Number) b.get("timelineTime")).longValue(), ((Number) a.get("timelineTime")).longValue()));
            int page = Integer.parseInt(required(request, "pageNo"));
            int size = Integer.parseInt(required(request, "pageSize"));
            int from = Math.min(page * size, matching.size());
            int to = Math.min(from + size, matching.size());
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("timeLines", new ArrayList<>(matching.subList(from, to)));
            data.put("hasMore", to < matching.size() ? 1 : 0);
            return data;
        });
        // The notes page: notes and logs, newest first, pages counted from 0.
        server.route("api/lead-timeline-server/timeline/getManualListByLeadId", request -> {
            List<Map<String, Object>> timeline = list(find(request), "timeline");
            int page = Integer.parseInt(required(request, "curPage"));
            int size = Integer.parseInt(required(request, "pageSize"));
            List<Map<String, Object>> newestFirst = new ArrayList<>();
            for (int i = timeline.size() - 1; i >= 0; i--) {
                newestFirst.add(timeline.get(i));
            }
            int from = Math.min(page * size, newestFirst.size());
            int to = Math.min(from + size, newestFirst.size());
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("timelineList", new ArrayList<>(newestFirst.subList(from, to)));
            data.put("hasMore", to < newestFirst.size() ? 1 : 0);
            return data;
        });
        server.route("lead/note/shareStatus", request -> {
            Map<String, Object> states = map(find(request), "states");
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("isShareNote", String.valueOf(states.getOrDefault("shareNote", "false")));
            return data;
        });
        server.route("lead/updateLeadState", request -> {
            map(find(request), "states").put(required(request, "type"), required(request, "value"));
            return null;
        });
        // The e-mails a lead (and its family) can be sent, as the family member's subscriptions page
        // reads them: 1 offered, 0 unsubscribed by the lead, -1 not offered; kept in the lead's states
        // under these keys, and offered while none is kept.
        server.route("api/lead/emailSubscribeState", request -> {
            Map<String, Object> states = map(find(request), "states");
            Map<String, Object> data = new LinkedHashMap<>();
            for (String key : new String[]{"smartPlanState", "alertState", "marketReportState"}) {
                data.put(key, Integer.parseInt(String.valueOf(states.getOrDefault(key, 1))));
            }
            return data;
        });
        // The timeframes a lead's edit page offers (months; "" first, which the page shows as N/A):
        // the account's, kept in its data under "timeframes".
        server.route("lead/timeframe/options", request -> request.session().account.data
                .computeIfAbsent("timeframes", k -> new ArrayList<>(List.of("", "0-1", "1-3", "3-6", "6-12", "12+"))));
        // The family member page's check of its e-mails (a JSON array of {email, ...}): those another lead of
        // the account (or its family) already has are refused, 700001 with their addresses as data.
        server.route("lead/emailCheck", request -> {
            long leadId = Long.parseLong(required(request, "leadId"));
            List<String> taken = new ArrayList<>();
            for (JsonElement email : JsonParser.parseString(required(request, "emailList")).getAsJsonArray()) {
                String address = email.getAsJsonObject().get("email").getAsString();
                for (Map.Entry<Long, Map<String, Object>> other : leads(request.session().account).entrySet()) {
                    // The lead's own addresses (emailList) and its family members' (userEmailList).
                    List<Object> held = new ArrayList<>(other.getKey() == leadId ? List.of() : list(other.getValue(), "emailList"));
                    for (Object member : other.getKey() == leadId ? List.of() : (List<?>) other.getValue().getOrDefault("familyMemberList", List.of())) {
                        held.addAll((List<?>) ((Map<String, Object>) member).getOrDefault("userEmailList", List.of()));
                    }
                    if (!taken.contains(address) && held.stream().anyMatch(e -> address.equalsIgnoreCase(String.valueOf(((Map<?, ?>) e).get("email"))))) {
                        taken.add(address);
                    }
                }
            }
            if (!taken.isEmpty()) {
                request.reply.put("data", taken);
                throw new BackendServer.ApiError(700001, "This email address is already used by another lead.");
            }
            return null;
        });
        // Who a mail to the lead can go to: the lead (its e-mails, the first marked primary when none is)
        // and then its family members, under the keys of the app's FamilyMembersInfo.
        server.route("api/lead/family/contactInfo", request -> {
            Map<String, Object> lead = find(request);
            Map<String, Object> fields = map(lead, "lead");
            List<Map<String, Object>> emails = new ArrayList<>();
            list(lead, "emailList").forEach(email -> emails.add(new LinkedHashMap<>(email)));
            if (!emails.isEmpty() && emails.stream().noneMatch(email -> Boolean.TRUE.equals(email.get("isPrimary")))) {
                emails.get(0).put("isPrimary", true);
            }
            Map<String, Object> self = new LinkedHashMap<>();
            self.put("id", 0L);
            self.put("userId", fields.getOrDefault("leadUserId", 0L));
            self.put("relation", "");
            self.put("firstName", fields.getOrDefault("firstName", ""));
            self.put("lastName", fields.getOrDefault("lastName", ""));
            self.put("userEmailList", emails);
            self.put("userPhoneList", lead.get("phoneList"));
            self.put("strBirthday", fields.getOrDefault("birthday", ""));
            String[][] flags = {{"sendSmartPlanEmail", "smartPlanState"}, {"sendAlertEmail", "alertState"}, {"sendMarketReportEmail", "marketReportState"}};
            for (String[] flag : flags) {
                self.put(flag[0], "1".equals(String.valueOf(map(lead, "states").getOrDefault(flag[1], 1))));
            }
            List<Object> people = new ArrayList<>(List.of(self));
            people.addAll((List<?>) lead.getOrDefault("familyMemberList", new ArrayList<>()));
            return people;
        });
        server.route("api/lead/app/trash", request -> {
            find(request);
            leads(request.session().account).remove(Long.parseLong(required(request, "leadId")));
            return null;
        });
        // Edits a note or log in place; sticky comes as 1 (pinned) or 2 (not pinned).
        server.route("api/lead-timeline-server/timeline/update", request -> {
            long timelineId = Long.parseLong(required(request, "timelineId"));
            for (Map<String, Object> lead : leads(request.session().account).values()) {
                for (Map<String, Object> entry : list(lead, "timeline")) {
                    if (((Number) entry.get("id")).longValue() == timelineId) {
                        @SuppressWarnings("unchecked")
                        Map<String, Object> content = (Map<String, Object>) entry.get("content");
                        if (content.containsKey("note")) {
                            content.put("note", required(request, "message"));
                        } else {
                            ((Map<String, Object>) content.get("activityContent")).put("message", required(request, "message"));
                        }
                        content.put("atUserIds", request.param("atUserIds"));
                        content.put("atUserNames", request.param("atUserNames"));
                        entry.put("sticky", "1".equals(request.param("sticky")));
                        entry.put("updateTime", System.currentTimeMillis());
                        return entry;
                    }
                }
            }
            throw new BackendServer.ApiError(404, "This note no longer exists.");
        });
        server.route("lead/timeline/delete", request -> {
            long id = Long.parseLong(required(request, "id"));
            for (Map<String, Object> lead : leads(request.session().account).values()) {
                if (list(lead, "timeline").removeIf(entry -> ((Number) entry.get("id")).longValue() == id)) {
                    return null;
                }
            }
            throw new BackendServer.ApiError(404, "This note no longer exists.");
        });
        // Edit lead: every lead field the app sends replaces the stored one.
        server.route("api/lead/edit/lead-detail/app", request -> {
            Map<String, Object> fields = map(find(request), "lead");
            for (String key : new String[]{"firstName", "lastName", "email", "phone", "streetAddress",
                    "city", "state", "zipCode", "birthday"}) {
                if (request.params.containsKey(key)) {
                    fields.put(key, request.param(key));
                }
            }
            // The chosen source (its id) is kept under the name a lead's source goes by; an id of no source leaves it.
            Object source = PeopleEndpoints.sourceName(request.session().account, PeopleEndpoints.number(request, "leadSource", 0));
            if (source != null) {
                fields.put("source", source);
            }
            if (request.params.containsKey("leadListingType")) {
                fields.put("leadListingType", Integer.parseInt(request.param("leadListingType")));
            }
            if (request.params.containsKey("isPrivate")) {
                fields.put("privateFlag", Boolean.parseBoolean(request.param("isPrivate")));
            }
            // A buyer's inquiries (the app's key is spelled "leadInquires") replace the stored ones.
            if (request.params.containsKey("leadInquires")) {
                find(request).put("leadInquiries", new com.google.gson.Gson().fromJson(request.param("leadInquires"), LinkedHashMap.class));
            }
            // Family members come as a JSON array in a string; each keeps its id, a new one gets one.
            if (request.params.containsKey("familyMembers")) {
                List<Object> members = new java.util.concurrent.CopyOnWriteArrayList<>();
                for (JsonElement member : JsonParser.parseString(request.param("familyMembers")).getAsJsonArray()) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> stored = new com.google.gson.Gson().fromJson(member, LinkedHashMap.class);
                    if (!(stored.get("id") instanceof Number) || ((Number) stored.get("id")).longValue() <= 0) {
                        stored.put("id", IDS.incrementAndGet());
                    }
                    members.add(stored);
                }
                find(request).put("familyMemberList", members);
            }
            // Custom fields come as a JSON array in a string and replace the stored ones.
            if (request.params.containsKey("leadCustomFieldList")) {
                List<Object> custom = new java.util.concurrent.CopyOnWriteArrayList<>();
                for (JsonElement field : JsonParser.parseString(request.param("leadCustomFieldList")).getAsJsonArray()) {
                    custom.add(new com.google.gson.Gson().fromJson(field, LinkedHashMap.class));
                }
                find(request).put("leadCustomFieldList", custom);
            }
            return null;
        });
        // The documents tab: newest first.
        server.route("lead/doc/list", request -> {
            List<Map<String, Object>> docs = new ArrayList<>(list(find(request), "documents"));
            java.util.Collections.reverse(docs);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("hasLender", false);
            data.put("ifShareDoc", false);
            data.put("docList", docs);
            return data;
        });
        // The document bar's delete: drops the document from whichever of the user's leads holds it.
        server.route("lead/doc/delete", request -> {
            long docId = Long.parseLong(required(request, "leadDocId"));
            for (Map<String, Object> lead : leads(request.session().account).values()) {
                if (list(lead, "documents").removeIf(doc -> ((Number) doc.get("leadDocId")).longValue() == docId)) {
                    return null;
                }
            }
            throw new BackendServer.ApiError(400, "This document has been deleted.");
        });
        // The document bar's rename: the new name (with its extension) of whichever of the user's leads' documents it is.
        server.route("lead/doc/rename", request -> {
            document(request).put("name", required(request, "fileName"));
            return null;
        });
        // A document shared by e-mail: the mail's body the editor fills in, a link to the document.
        server.route("lead/doc/share", request -> {
            Map<String, Object> doc = document(request);
            BackendServer.Account me = request.session().account;
            return Map.of("emailContent", "<p>" + me.firstName + " " + me.lastName + " shared a document with you: <a href=\""
                    + doc.get("url") + "\">" + doc.get("name") + "</a></p>");
        });
        registerMerge(server);
        registerAssign(server);
        // Whom a note on the lead can notify (@-mention): the members of the user's team, the user
        // excepted; an account whose data holds "lender" true is listed as a lender.
        server.route("api/lead/getUserListWithAccessTheLead", request -> {
            find(request);
            BackendServer.Account me = request.session().account;
            List<Map<String, Object>> users = new ArrayList<>();
            for (BackendServer.Account a : server.accounts.values()) {
                if (a != me && a.teamId == me.teamId && !Boolean.TRUE.equals(a.data.get("removedFromTeam"))) {
                    users.add(atUser(a));
                }
            }
            // Agents first, then lenders, as the app's list groups them.
            users.sort(java.util.Comparator.comparing(u -> Boolean.TRUE.equals(u.get("lender"))));
            return users;
        });
        // Whom a new lead's note can notify (the add-lead page's note, no lead yet): the team's other
        // members who hold the permission named (in their data's "permissions") or get the lead (assignId).
        server.route("api/user/v2/getUserListWithPermission", request -> {
            BackendServer.Account me = request.session().account;
            long assignId = Long.parseLong(required(request, "assignId"));
            long teamId = Long.parseLong(required(request, "teamId"));
            String permission = required(request, "permission");
            List<Map<String, Object>> users = new ArrayList<>();
            for (BackendServer.Account a : server.accounts.values()) {
                if (a != me && a.teamId == teamId && !Boolean.TRUE.equals(a.data.get("removedFromTeam"))
                        && (a.userId == assignId || ((List<?>) a.data.getOrDefault("permissions", List.of())).contains(permission))) {
                    users.add(atUser(a));
                }
            }
            users.sort(java.util.Comparator.comparing(u -> Boolean.TRUE.equals(u.get("lender"))));
            return users;
        });
        // A call placed from the app's own dialer: kept as a touch of the lead.
        server.route("lead/touch/phone", request -> {
            Map<String, Object> lead = find(request);
            Map<String, Object> touch = new LinkedHashMap<>();
            touch.put("phone", required(request, "phone"));
            touch.put("time", System.currentTimeMillis());
            ((List<Map<String, Object>>) lead.computeIfAbsent("touches", k -> new java.util.concurrent.CopyOnWriteArrayList<Map<String, Object>>())).add(touch);
            map(lead, "lead").put("lastTouch", touch.get("time"));
            return null;
        });
        // A call the backend places through the user's virtual number (bridge call): kept as a touch too.
        server.route("vcall/call", request -> {
            Map<String, Object> lead = find(request);
            Map<String, Object> touch = new LinkedHashMap<>();
            touch.put("phone", required(request, "phoneNumber"));
            touch.put("time", System.currentTimeMillis());
            touch.put("virtualNumber", request.session().account.data.get("virtualNumber"));
            ((List<Map<String, Object>>) lead.computeIfAbsent("touches", k -> new java.util.concurrent.CopyOnWriteArrayList<Map<String, Object>>())).add(touch);
            map(lead, "lead").put("lastTouch", touch.get("time"));
            return null;
        });
        // Lenders a lead can be assigned to: the team's accounts whose data holds "lender" true.
        server.route("lender/list/leadassign", request -> {
            List<Map<String, Object>> lenders = new ArrayList<>();
            for (BackendServer.Account a : server.accounts.values()) {
                if (a.teamId == request.session().account.teamId && Boolean.TRUE.equals(a.data.get("lender"))) {
                    lenders.add(lender(a));
                }
            }
            return lenders;
        });
        // Assigns the lead's lender (lenderId -1: none); the reply carries the lender as the page reads it.
        server.route("lead/assignlender", request -> {
            Map<String, Object> lead = find(request);
            long lenderId = Long.parseLong(required(request, "lenderId"));
            Map<String, Object> data = new LinkedHashMap<>();
            if (lenderId <= 0) {
                lead.remove("lender");
                return data;
            }
            for (BackendServer.Account a : server.accounts.values()) {
                if (a.userId == lenderId && a.teamId == request.session().account.teamId && Boolean.TRUE.equals(a.data.get("lender"))) {
                    lead.put("lender", lender(a));
                    data.put("lender", lead.get("lender"));
                    return data;
                }
            }
            throw new BackendServer.ApiError(400, "No such lender.");
        });
        // The lead opts back in to lenders: its refusal is dropped.
        server.route("lead/leadState/cancelRefuseLender", request -> {
            find(request).remove("leadRefuseLender");
            return null;
        });
        // The web site of a user (SiteApi reads the body itself, not the envelope): its MLS org ids
        // limit the city search.
        server.route("site-api/site-detail/*", request -> {
            long userId = Long.parseLong(request.path.substring(request.path.lastIndexOf('/') + 1));
            for (BackendServer.Account a : server.accounts.values()) {
                if (a.userId == userId) {
                    Map<String, Object> site = new LinkedHashMap<>();
                    site.put("siteId", a.userId);
                    site.put("uid", a.userId);
                    site.put("mlsOrgIds", a.data.getOrDefault("mlsOrgIds", new ArrayList<Long>()));
                    return new BackendServer.Bare(site);
                }
            }
            throw new BackendServer.ApiError(404, "No such site.");
        });
        // The user's billing address (PaymentApi reads the body itself): its country goes with the city search.
        server.route("payment-api/client/address", request -> {
            long userId = Long.parseLong(required(request, "userId"));
            for (BackendServer.Account a : server.accounts.values()) {
                if (a.userId == userId) {
                    Map<String, Object> address = new LinkedHashMap<>();
                    address.put("country", a.data.getOrDefault("country", "US"));
                    address.put("customerId", "C" + a.userId);
                    return new BackendServer.Bare(address);
                }
            }
            throw new BackendServer.ApiError(404, "No such user.");
        });
        // The city search: cities (cityName, stateName, zipCode) whose name starts with the key, by
        // page; the all-fields search also matches state and zip code and takes no paging.
        server.route("citylist/americaCity/searchByPage", request -> {
            List<Map<String, Object>> found = searchCities(server, request, false);
            int page = Integer.parseInt(required(request, "curPage"));
            int size = Integer.parseInt(required(request, "pageSize"));
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("americaCityList", found.subList(Math.min(found.size(), page * size), Math.min(found.size(), (page + 1) * size)));
            data.put("hasMore", found.size() > (page + 1) * size);
            return data;
        });
        // The buyer's location search: cities, counties and zip codes starting with the key, at most maxListLength of each.
        server.route("api/lead/citylist/america/serviceRegion/searchInMultiFields/v2", request -> {
            String key = String.valueOf(request.params.getOrDefault("key", "")).trim().toLowerCase();
            int max = Integer.parseInt(required(request, "maxListLength"));
            List<Map<String, Object>> cityList = new ArrayList<>();
            List<Map<String, Object>> countyList = new ArrayList<>();
            List<Map<String, Object>> zipcodeList = new ArrayList<>();
            for (Map<String, Object> city : cities(request.session().account)) {
                String[][] fields = {{"cityName", "city"}, {"county", "county"}, {"zipCode", "zipCode"}};
                List<List<Map<String, Object>>> lists = List.of(cityList, countyList, zipcodeList);
                for (int i = 0; i < fields.length; i++) {
                    Object value = city.get(fields[i][0]);
                    Map<String, Object> found = new LinkedHashMap<>();
                    found.put(fields[i][1], value);
                    found.put("stateCode", city.get("stateName"));
                    if (value != null && !String.valueOf(value).isEmpty() && String.valueOf(value).toLowerCase().startsWith(key)
                            && lists.get(i).size() < max && !lists.get(i).contains(found)) {
                        lists.get(i).add(found);
                    }
                }
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("cityList", cityList);
            data.put("countyList", countyList);
            data.put("zipcodeList", zipcodeList);
            return data;
        });
        server.route("api/lead/citylist/america/searchInAllFields/v2", request -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("cityList", searchCities(server, request, true));
            return data;
        });
        server.route("lead/doc/add/local", request -> addDocument(request, "local", request.param("fileUrl")));
        server.route("lead/doc/add/dropbox", request -> addDocument(request, "dropbox", request.param("fileUrl")));
        server.route("lead/doc/add/googledrive", request -> addDocument(request, "googledrive", request.param("resourceId")));
    }

    /** A lender as the lead page reads it. */
    static Map<String, Object> lender(BackendServer.Account a) {
        Map<String, Object> lender = new LinkedHashMap<>();
        lender.put("id", a.userId);
        lender.put("lenderUserId", a.userId);
        lender.put("firstName", a.firstName);
        lender.put("lastName", a.lastName);
        lender.put("email", a.email);
        lender.put("active", true);
        return lender;
    }

    /** The cities the stand-in knows (cityName, stateName, zipCode); tests add to it. */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> cities(BackendServer.Account account) {
        return (List<Map<String, Object>>) account.data.computeIfAbsent("cities", k -> new java.util.concurrent.CopyOnWriteArrayList<Map<String, Object>>());
    }

    /** Searches the signed-in account's cities; signed out (the sign-up form), the cities every account knows. */
    private static List<Map<String, Object>> searchCities(BackendServer server, BackendServer.Request request, boolean allFields) {
        String key = String.valueOf(request.params.getOrDefault("key", "")).trim().toLowerCase();
        List<Map<String, Object>> known = new ArrayList<>();
        for (BackendServer.Account account : request.session != null ? List.of(request.session.account) : server.accounts.values()) {
            for (Map<String, Object> city : cities(account)) {
                if (!known.contains(city)) {
                    known.add(city);
                }
            }
        }
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> city : known) {
            boolean match = String.valueOf(city.get("cityName")).toLowerCase().startsWith(key);
            if (allFields) {
                match |= String.valueOf(city.get("stateName")).toLowerCase().startsWith(key)
                        || String.valueOf(city.get("zipCode")).startsWith(key);
            }
            if (match) {
                found.add(city);
            }
        }
        return found;
    }

    /** The lead's full name, as the merge screens show it. */
    static String fullName(Map<String, Object> lead) {
        Map<String, Object> fields = map(lead, "lead");
        return (String.valueOf(fields.getOrDefault("firstName", "")) + " " + fields.getOrDefault("lastName", "")).trim();
    }

    /** Leads given as "id1,id2" (the merge screens' id field); each must be one of the account's. */
    private static List<Map<String, Object>> byIds(BackendServer.Request request, String ids) throws BackendServer.ApiError {
        List<Map<String, Object>> found = new ArrayList<>();
        for (String id : ids.split(",")) {
            Map<String, Object> lead = leads(request.session().account).get(Long.parseLong(id.trim()));
            if (lead == null) {
                throw new BackendServer.ApiError(LEAD_NOT_FOUND, "This lead has been deleted.");
            }
            found.add(lead);
        }
        return found;
    }

    /**
     * Duplicates: another lead of the account with the same full name (case ignored) is a possible
     * duplicate until the user ignores the pair or merges it.
     */
    static void registerMerge(BackendServer server) {
        server.route("api/lead/checkSimilarLead", request -> {
            Map<String, Object> lead = find(request);
            long leadId = Long.parseLong(required(request, "leadId"));
            @SuppressWarnings("unchecked")
            List<Long> ignored = (List<Long>) lead.getOrDefault("ignoredSimilar", new ArrayList<Long>());
            Map<String, Object> similar = new LinkedHashMap<>();
            similar.put("leadId", 0L);
            for (Map.Entry<Long, Map<String, Object>> other : leads(request.session().account).entrySet()) {
                if (other.getKey() != leadId && !ignored.contains(other.getKey())
                        && fullName(other.getValue()).equalsIgnoreCase(fullName(lead))) {
                    BackendServer.Account user = request.session().account;
                    similar.put("leadId", other.getKey());
                    similar.put("name", fullName(other.getValue()));
                    similar.put("agentName", user.firstName + " " + user.lastName);
                    similar.put("status", 1);
                    break;
                }
            }
            return similar;
        });
        server.route("api/lead/similar-relation/*/*", request -> {
            String[] parts = request.path.split("/");
            long leadId = Long.parseLong(parts[4]);
            long offLeadId = Long.parseLong(parts[5]);
            Map<String, Object> lead = leads(request.session().account).get(leadId);
            if (lead == null || leads(request.session().account).get(offLeadId) == null) {
                throw new BackendServer.ApiError(LEAD_NOT_FOUND, "This lead has been deleted.");
            }
            @SuppressWarnings("unchecked")
            List<Long> ignored = (List<Long>) lead.computeIfAbsent("ignoredSimilar", k -> new java.util.concurrent.CopyOnWriteArrayList<Long>());
            ignored.add(offLeadId);
            // The app reads this reply through APIResultTransformer, which needs data: the stored pair.
            Map<String, Object> relation = new LinkedHashMap<>();
            relation.put("leadId", leadId);
            relation.put("offLeadId", offLeadId);
            return relation;
        });
        server.route("api/lead/merge/canMerge", request -> {
            if (byIds(request, required(request, "id")).size() != 2) {
                throw new BackendServer.ApiError(400, "Two leads are needed to merge.");
            }
            return null;
        });
        server.route("api/lead/merge/queryLeadById", request -> {
            List<Map<String, Object>> leads = new ArrayList<>();
            for (Map<String, Object> lead : byIds(request, required(request, "id"))) {
                Map<String, Object> fields = map(lead, "lead");
                BackendServer.Account user = request.session().account;
                Map<String, Object> info = new LinkedHashMap<>();
                info.put("id", fields.get("leadId"));
                info.put("leadName", fullName(lead));
                info.put("regDate", fields.getOrDefault("createTime", 0L));
                info.put("source", fields.get("source"));
                info.put("assignedAgent", fields.getOrDefault("assigned", user.firstName + " " + user.lastName));
                info.put("privacy", Boolean.TRUE.equals(fields.get("privateFlag")) ? "Private" : "Public");
                List<Map<String, Object>> phones = list(lead, "phoneList");
                List<Map<String, Object>> emails = list(lead, "emailList");
                info.put("phone", phones.isEmpty() ? null : phones.get(0).get("phone"));
                info.put("emailAddress", emails.isEmpty() ? null : emails.get(0).get("email"));
                int calls = 0;
                int mails = 0;
                int texts = 0;
                for (Map<String, Object> entry : list(lead, "timeline")) {
                    int type = ((Number) entry.get("timelineType")).intValue();
                    calls += type == 25 ? 1 : 0;
                    mails += type == 7 ? 1 : 0;
                    texts += type == 28 ? 1 : 0;
                }
                info.put("callNum", String.valueOf(calls));
                info.put("emailNum", String.valueOf(mails));
                info.put("textNum", String.valueOf(texts));
                leads.add(info);
            }
            return leads;
        });
        // Mode 0 (duplicates): the secondary lead's phones, emails, notes and groups move to the
        // primary. Mode 1 (family members): the secondary lead becomes a family member of the
        // primary. Either way the secondary lead is gone afterwards.
        server.route("api/lead/merge/doMerge", request -> {
            long primaryId = Long.parseLong(required(request, "primaryLeadId"));
            long secondaryId = Long.parseLong(required(request, "secondaryLeadId"));
            List<Map<String, Object>> pair = byIds(request, primaryId + "," + secondaryId);
            Map<String, Object> primary = pair.get(0);
            Map<String, Object> secondary = pair.get(1);
            if (primaryId == secondaryId) {
                throw new BackendServer.ApiError(400, "A lead can't be merged into itself.");
            }
            int mode = Integer.parseInt(required(request, "mergeMode"));
            if (mode == 0) {
                for (String key : new String[]{"phoneList", "emailList", "timeline", "groupList"}) {
                    list(primary, key).addAll(list(secondary, key));
                }
            } else if (mode == 1) {
                Map<String, Object> fields = map(secondary, "lead");
                Map<String, Object> member = new LinkedHashMap<>();
                member.put("id", IDS.incrementAndGet());
                member.put("userId", fields.get("leadUserId"));
                member.put("firstName", fields.get("firstName"));
                member.put("lastName", fields.get("lastName"));
                member.put("userEmailList", list(secondary, "emailList"));
                member.put("userPhoneList", list(secondary, "phoneList"));
                @SuppressWarnings("unchecked")
                List<Object> members = (List<Object>) primary.computeIfAbsent("familyMemberList", k -> new java.util.concurrent.CopyOnWriteArrayList<>());
                members.add(member);
            } else {
                throw new BackendServer.ApiError(400, "Unknown merge mode.");
            }
            leads(request.session().account).remove(secondaryId);
            return null;
        });
    }

    /**
     * Assignees: the account's roles (one, "Agent", unless the test stores others under
     * "assigneeRoles"), the team's agents, and reassigning a role of a lead to one of them. A
     * lead's assignees are kept under "leadAssigneeList" (id, userId, firstName, lastName, role,
     * roleDesc), which the detail reply carries; the agent in the account's first role is also the
     * lead's "assignedId" and "assigned" (the name), which the lead lists' rows show and the agent
     * filter ("assignedTo") matches.
     */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> roles(BackendServer.Account user) {
        return (List<Map<String, Object>>) user.data.computeIfAbsent("assigneeRoles", k -> {
            Map<String, Object> agent = new LinkedHashMap<>();
            agent.put("id", 1);
            agent.put("teamId", user.teamId);
            agent.put("roleName", "Agent");
            agent.put("isRequired", true);
            return new ArrayList<>(List.of(agent));
        });
    }

    @SuppressWarnings("unchecked")
    static void registerAssign(BackendServer server) {
        server.route("api/lead/assigneeRole/list", request -> roles(request.session().account));
        server.route("api/user/v1/team/member/agent", request -> {
            BackendServer.Account me = request.session().account;
            List<Map<String, Object>> agents = new ArrayList<>();
            for (BackendServer.Account a : server.accounts.values()) {
                if (a.teamId == me.teamId && !Boolean.TRUE.equals(a.data.get("removedFromTeam"))
                        && !Boolean.TRUE.equals(a.data.get("lender"))) {
                    Map<String, Object> agent = new LinkedHashMap<>();
                    agent.put("id", a.userId);
                    agent.put("memberUserId", a.userId);
                    agent.put("firstName", a.firstName);
                    agent.put("lastName", a.lastName);
                    agent.put("email", a.email);
                    agent.put("agentGroupId", 0);
                    agent.put("chatHeadUrl", "");
                    agents.add(agent);
                }
            }
            agents.sort(java.util.Comparator.comparing(m -> String.valueOf(m.get("firstName"))));
            return agents;
        });
        server.route("api/lead/v3/lead/assignee/reassign", request -> {
            Map<String, Object> lead = find(request);
            int roleId = Integer.parseInt(required(request, "roleId"));
            BackendServer.Account me = request.session().account;
            BackendServer.Account assignee = teamMember(server, me, Long.parseLong(required(request, "newUserId")));
            Map<String, Object> roleOf = null;
            for (Map<String, Object> role : roles(me)) {
                if (((Number) role.get("id")).intValue() == roleId) {
                    roleOf = role;
                }
            }
            if (roleOf == null) {
                throw new BackendServer.ApiError(400, "No such role.");
            }
            assign(me, lead, assignee, roleOf);
            return null;
        });
    }

    /** The account's teammate (or the account) of the user id. */
    static BackendServer.Account teamMember(BackendServer server, BackendServer.Account me, long userId) throws BackendServer.ApiError {
        for (BackendServer.Account a : server.accounts.values()) {
            if (a.userId == userId && a.teamId == me.teamId) {
                return a;
            }
        }
        throw new BackendServer.ApiError(400, "This agent is not on your team.");
    }

    /** Assigns the lead's role (one of the account's roles) to the agent (see roles). */
    @SuppressWarnings("unchecked")
    static void assign(BackendServer.Account account, Map<String, Object> lead, BackendServer.Account agent, Map<String, Object> role) {
        int roleId = ((Number) role.get("id")).intValue();
        List<Map<String, Object>> assignees = (List<Map<String, Object>>) lead.computeIfAbsent("leadAssigneeList",
                k -> new java.util.concurrent.CopyOnWriteArrayList<Map<String, Object>>());
        Map<String, Object> entry = null;
        for (Map<String, Object> a : assignees) {
            if (((Number) a.get("role")).intValue() == roleId) {
                entry = a;
            }
        }
        if (entry == null) {
            entry = new LinkedHashMap<>();
            entry.put("id", IDS.incrementAndGet());
            entry.put("role", roleId);
            assignees.add(entry);
        }
        entry.put("userId", agent.userId);
        entry.put("firstName", agent.firstName);
        entry.put("lastName", agent.lastName);
        entry.put("roleDesc", String.valueOf(role.get("roleName")));
        if (((Number) roles(account).get(0).get("id")).intValue() == roleId) {
            map(lead, "lead").put("assignedId", agent.userId);
            map(lead, "lead").put("assigned", agent.firstName + " " + agent.lastName);
        }
    }

    /** Stores a document under the keys the app's lead-document parser reads. */
    private static Object addDocument(BackendServer.Request request, String source, String url) throws BackendServer.ApiError {
        Map<String, Object> lead = find(request);
        if (url == null || url.isEmpty()) {
            throw new BackendServer.ApiError(400, "The document has no file.");
        }
        BackendServer.Account user = request.session().account;
        String name = required(request, "fileName");
        Map<String, Object> doc = new LinkedHashMap<>();
        doc.put("leadDocId", IDS.incrementAndGet());
        doc.put("leadId", Long.parseLong(required(request, "leadId")));
        doc.put("name", name);
        doc.put("url", url);
        // 1 device, 2 Dropbox, 3 Google Drive (the stand-in's numbering).
        doc.put("source", "local".equals(source) ? 1 : "dropbox".equals(source) ? 2 : 3);
        doc.put("fileType", name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "");
        String size = request.param("fileSize");
        doc.put("fileSize", size == null ? "0" : size);
        doc.put("createTime", System.currentTimeMillis());
        doc.put("delete", true);
        doc.put("uploadUserFirstname", user.firstName);
        doc.put("uploadUserLastname", user.lastName);
        list(lead, "documents").add(doc);
        return doc;
    }

    /** A team member as the @-mention picker lists them (the app's AtUserInfo). */
    private static Map<String, Object> atUser(BackendServer.Account a) {
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("id", a.userId);
        user.put("fullName", a.firstName + " " + a.lastName);
        user.put("headUrl", "");
        user.put("lender", Boolean.TRUE.equals(a.data.get("lender")));
        return user;
    }

    /** The document (leadDocId) of whichever of the user's leads holds it. */
    private static Map<String, Object> document(BackendServer.Request request) throws BackendServer.ApiError {
        long docId = Long.parseLong(required(request, "leadDocId"));
        for (Map<String, Object> lead : leads(request.session().account).values()) {
            for (Map<String, Object> doc : list(lead, "documents")) {
                if (((Number) doc.get("leadDocId")).longValue() == docId) {
                    return doc;
                }
            }
        }
        throw new BackendServer.ApiError(400, "This document has been deleted.");
    }

    private static Map<String, Object> find(BackendServer.Request request) throws BackendServer.ApiError {
        BackendServer.Account account = request.session().account;
        Map<String, Object> lead = leads(account).get(Long.parseLong(required(request, "leadId")));
        if (lead == null) {
            throw new BackendServer.ApiError(LEAD_NOT_FOUND, "This lead has been deleted.");
        }
        return lead;
    }

    /** Keeps an appointment's reminder, its send-at time, its assignee's role and its map pin as sent (AppointmentItem reads them back). */
    static void keepAppointmentChoices(BackendServer.Request request, Map<String, Object> fields) {
        for (String name : new String[]{"reminderType", "timeType", "assignRoleType"}) {
            if (request.param(name) != null) {
                fields.put(name, Integer.parseInt(request.param(name)));
            }
        }
        if (request.param("coordinate") != null) {
            fields.put("coordinate", request.param("coordinate"));
        }
    }

    private static String required(BackendServer.Request request, String name) throws BackendServer.ApiError {
        String value = request.param(name);
        if (value == null) {
            throw new BackendServer.ApiError(400, "Missing " + name + ".");
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> list(Map<String, Object> lead, String key) {
        return (List<Map<String, Object>>) lead.get(key);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Map<String, Object> lead, String key) {
        return (Map<String, Object>) lead.get(key);
    }
}

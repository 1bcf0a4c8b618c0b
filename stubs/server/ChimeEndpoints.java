// Stand-in for the app's own REST backend: the Chime part's endpoints. Lead tasks, appointments and
// showing requests live in the account's data under "chimeTasks" (by taskId, with the fields the app's
// TaskApptModel reads: taskType 1 call, 2 email, 3 reminder, 4 text, -1 other, 7 appointment,
// 8 showing request); SMS templates under "smsTemplates" (by id, TextTemplateInfo's fields);
// transaction templates under "transactionTemplates" (by id: templateName, type 0 user / 1 system,
// content = the JSON array of tasks {taskName, dateRule, assignedRole}); applying one puts its tasks on
// the transaction's task list (TransactionEndpoints).
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class ChimeEndpoints {
    static final int NOT_FOUND = 404;
    static final int TYPE_REMINDER = 3;
    static final int TYPE_SHOWING_REQUEST = 8;
    private static final AtomicLong IDS = new AtomicLong(70000);

    private ChimeEndpoints() {
    }

    @SuppressWarnings("unchecked")
    static Map<Long, Map<String, Object>> tasks(BackendServer.Account account) {
        return (Map<Long, Map<String, Object>>) account.data.computeIfAbsent("chimeTasks", k -> new ConcurrentHashMap<Long, Map<String, Object>>());
    }

    @SuppressWarnings("unchecked")
    static Map<Long, Map<String, Object>> smsTemplates(BackendServer.Account account) {
        return (Map<Long, Map<String, Object>>) account.data.computeIfAbsent("smsTemplates", k -> new ConcurrentHashMap<Long, Map<String, Object>>());
    }

    @SuppressWarnings("unchecked")
    static Map<Long, Map<String, Object>> transactionTemplates(BackendServer.Account account) {
        return (Map<Long, Map<String, Object>>) account.data.computeIfAbsent("transactionTemplates", k -> new ConcurrentHashMap<Long, Map<String, Object>>());
    }

    /** The template json the app's TemplateModel.fromJson reads. */
    private static Map<String, Object> templateJson(Map<String, Object> template) {
        Map<String, Object> json = new LinkedHashMap<>(template);
        json.put("content", JsonParser.parseString((String) template.get("content")));
        return json;
    }

    private static Map<String, Object> template(BackendServer.Request request) throws BackendServer.ApiError {
        Map<String, Object> template = transactionTemplates(request.session().account).get(number(request, "templateId"));
        if (template == null) {
            throw new BackendServer.ApiError(NOT_FOUND, "Template not found");
        }
        return template;
    }

    /** Stores a task for the account; fields hold any TaskApptModel field (taskType, leadId, deadline...). */
    public static Map<String, Object> putTask(BackendServer.Account account, Map<String, Object> fields) {
        long id = IDS.incrementAndGet();
        long now = System.currentTimeMillis();
        Map<String, Object> task = new ConcurrentHashMap<>();
        task.put("id", id);
        task.put("taskId", id);
        task.put("agentUid", account.userId);
        task.put("teamId", account.teamId);
        task.put("agentFirstName", account.firstName);
        task.put("agentLastName", account.lastName);
        task.put("finishFlag", false);
        task.put("allDay", false);
        task.put("createTime", now);
        task.put("updateTime", now);
        task.put("taskOrigin", 1);
        task.putAll(fields);
        tasks(account).put(id, task);
        return task;
    }

    /** The account's lead tasks, appointments and showing requests, by taskId. */
    public static Map<Long, Map<String, Object>> tasksOf(BackendServer.Account account) {
        return tasks(account);
    }

    /** Stores an SMS template for the account (TextTemplateInfo's fields). */
    public static Map<String, Object> putSmsTemplate(BackendServer.Account account, String name, String content) {
        long id = IDS.incrementAndGet();
        Map<String, Object> template = new ConcurrentHashMap<>();
        template.put("id", id);
        template.put("smsName", name);
        template.put("smsContent", content);
        template.put("updateTime", System.currentTimeMillis());
        smsTemplates(account).put(id, template);
        return template;
    }

    /** Stores a transaction template (type 0 user, 1 system; content: the JSON array of tasks); returns its id. */
    public static long putTransactionTemplate(BackendServer.Account account, String name, int type, String content) {
        long id = IDS.incrementAndGet();
        Map<String, Object> template = new ConcurrentHashMap<>();
        template.put("id", id);
        template.put("userId", account.userId);
        template.put("templateName", name);
        template.put("type", type);
        template.put("content", content);
        transactionTemplates(account).put(id, template);
        return id;
    }

    /** The account's SMS templates, by id. */
    public static Map<Long, Map<String, Object>> smsTemplatesOf(BackendServer.Account account) {
        return smsTemplates(account);
    }

    /** The account's transaction templates, by id. */
    public static Map<Long, Map<String, Object>> transactionTemplatesOf(BackendServer.Account account) {
        return transactionTemplates(account);
    }

    static void register(BackendServer server) {
        server.route("lead/task/add/chat", request -> {
            BackendServer.Account account = request.session().account;
            long leadId = number(request, "leadId");
            Map<String, Object> fields = new LinkedHashMap<>();
            fields.put("leadId", leadId);
            fields.put("description", required(request, "content"));
            fields.put("taskType", (int) number(request, "way"));
            fields.put("deadline", number(request, "deadline"));
            copyNumber(request, fields, "reminderType");
            copyNumber(request, fields, "timeType");
            copyNumber(request, fields, "assignToRole");
            fields.put("allDay", Boolean.parseBoolean(request.param("allDay")));
            Map<String, Object> lead = LeadDetailEndpoints.leads(account).get(leadId);
            if (lead != null && lead.get("lead") instanceof Map) {
                Map<?, ?> leadFields = (Map<?, ?>) lead.get("lead");
                putIfPresent(fields, "leadFirstName", leadFields.get("firstName"));
                putIfPresent(fields, "leadLastName", leadFields.get("lastName"));
            }
            Map<String, Object> answer = new LinkedHashMap<>(putTask(account, fields));
            // The chat's task card reads the task under these names.
            answer.put("content", fields.get("description"));
            answer.put("way", fields.get("taskType"));
            answer.put("leadName", (fields.getOrDefault("leadFirstName", "") + " " + fields.getOrDefault("leadLastName", "")).trim());
            answer.put("agentName", account.firstName + " " + account.lastName);
            return answer;
        });
        // A lead's assignees, whom a task of the lead can be assigned to: those reassigned to
        // roles of the lead (LeadDetailEndpoints' "leadAssigneeList"), else its owner, the
        // signed-in agent, in the account's first role.
        server.route("api/lead/v3/lead/assignee/assignees", request -> {
            BackendServer.Account account = request.session().account;
            Map<String, Object> lead = LeadDetailEndpoints.leads(account).get(number(request, "leadId"));
            if (lead == null) {
                throw new BackendServer.ApiError(NOT_FOUND, "Lead not found");
            }
            Object assignees = lead.get("leadAssigneeList");
            if (assignees == null) {
                Map<String, Object> role = LeadDetailEndpoints.roles(account).get(0);
                Map<String, Object> owner = new LinkedHashMap<>();
                owner.put("id", 0L);
                owner.put("userId", account.userId);
                owner.put("firstName", account.firstName);
                owner.put("lastName", account.lastName);
                owner.put("role", role.get("id"));
                owner.put("roleDesc", role.get("roleName"));
                assignees = java.util.Collections.singletonList(owner);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("leadAssigneeList", assignees);
            return data;
        });
        server.route("api/smart-plan-server/app/leadtasks/update", request -> {
            Map<String, Object> task = find(request, "taskId");
            if (request.param("content") != null) {
                task.put("description", request.param("content"));
            }
            if (request.param("way") != null) {
                task.put("taskType", (int) number(request, "way"));
            }
            copyNumber(request, task, "deadline");
            copyNumber(request, task, "reminderType");
            copyNumber(request, task, "timeType");
            copyNumber(request, task, "assignToRole");
            if (request.param("allDay") != null) {
                task.put("allDay", Boolean.parseBoolean(request.param("allDay")));
            }
            task.put("updateTime", System.currentTimeMillis());
            return new LinkedHashMap<>(task);
        });
        server.route("api/smart-plan-server/leadtask/finish", request -> {
            Map<String, Object> task = find(request, "taskId");
            boolean finished = request.param("finishFlag") == null || Boolean.parseBoolean(request.param("finishFlag"));
            task.put("finishFlag", finished);
            task.put("finishTime", finished ? System.currentTimeMillis() : 0L);
            return null;
        });
        server.route("crm/smartplan/smarttask/finish", request -> {
            Map<String, Object> task = find(request, "taskId");
            task.put("finishFlag", true);
            task.put("finishTime", System.currentTimeMillis());
            return null;
        });
        server.route("lead/task/delete", request -> {
            find(request, "taskId");
            tasks(request.session().account).remove(number(request, "taskId"));
            return null;
        });
        server.route("appointment/delete", request -> {
            find(request, "id");
            tasks(request.session().account).remove(number(request, "id"));
            return null;
        });
        // Open tasks of the agent due in [startTime, endTime) of the listed types, soonest first.
        server.route("taskmanagement/tasks", request -> {
            BackendServer.Account account = request.session().account;
            long start = number(request, "startTime");
            long end = number(request, "endTime");
            Set<Integer> types = types(request);
            List<Map<String, Object>> found = new ArrayList<>();
            int reminders = 0;
            for (Map<String, Object> task : tasks(account).values()) {
                long deadline = ((Number) task.getOrDefault("deadline", 0L)).longValue();
                int type = ((Number) task.getOrDefault("taskType", -1)).intValue();
                if (Boolean.TRUE.equals(task.get("finishFlag")) || deadline < start || deadline >= end) {
                    continue;
                }
                if (type == TYPE_REMINDER) {
                    reminders++;
                }
                if (types.isEmpty() || types.contains(type)) {
                    found.add(task);
                }
            }
            Map<String, Object> result = page(found, request);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("reminderNum", reminders);
            data.put("taskQueryResult", result);
            return data;
        });
        // The calendar strip's counts: open tasks of the listed types due before startTime
        // (overdueCount), and of each day from startTime up to endTime (countList, one
        // {startTime, count} a day, the days stepped as the calendar does in this zone).
        server.route("taskmanagement/task/countByCalendar", request -> {
            long start = number(request, "startTime");
            long end = number(request, "endTime");
            Set<Integer> types = types(request);
            List<Long> dayStarts = new ArrayList<>();
            Calendar day = Calendar.getInstance();
            for (day.setTimeInMillis(start); day.getTimeInMillis() < end; day.add(Calendar.DAY_OF_YEAR, 1)) {
                dayStarts.add(day.getTimeInMillis());
            }
            int overdue = 0;
            int[] counts = new int[dayStarts.size()];
            for (Map<String, Object> task : tasks(request.session().account).values()) {
                long deadline = ((Number) task.getOrDefault("deadline", 0L)).longValue();
                int type = ((Number) task.getOrDefault("taskType", -1)).intValue();
                if (Boolean.TRUE.equals(task.get("finishFlag")) || deadline >= end || !(types.isEmpty() || types.contains(type))) {
                    continue;
                }
                if (deadline < start) {
                    overdue++;
                    continue;
                }
                int i = dayStarts.size() - 1;
                while (dayStarts.get(i) > deadline) {
                    i--;
                }
                counts[i]++;
            }
            List<Map<String, Object>> countList = new ArrayList<>();
            for (int i = 0; i < counts.length; i++) {
                Map<String, Object> count = new LinkedHashMap<>();
                count.put("startTime", dayStarts.get(i));
                count.put("count", counts[i]);
                countList.add(count);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("overdueCount", overdue);
            data.put("countList", countList);
            return data;
        });
        server.route("taskmanagement/showingRequests", request -> {
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> task : tasks(request.session().account).values()) {
                int type = ((Number) task.getOrDefault("taskType", -1)).intValue();
                if (type == TYPE_SHOWING_REQUEST && !Boolean.TRUE.equals(task.get("finishFlag"))) {
                    found.add(task);
                }
            }
            return page(found, request);
        });
        server.route("api/dialer-server/vsms/template/list", request -> {
            List<Map<String, Object>> all = new ArrayList<>(smsTemplates(request.session().account).values());
            all.sort(Comparator.comparingLong((Map<String, Object> t) -> ((Number) t.get("updateTime")).longValue()).reversed());
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("allList", all);
            return data;
        });
        server.route("vsms/template/new", request -> {
            long id = IDS.incrementAndGet();
            Map<String, Object> template = new ConcurrentHashMap<>();
            template.put("id", id);
            template.put("smsName", required(request, "smsName"));
            template.put("smsContent", required(request, "smsContent"));
            template.put("updateTime", System.currentTimeMillis());
            smsTemplates(request.session().account).put(id, template);
            Map<String, Object> created = new LinkedHashMap<>(template);
            created.put("smsId", id);
            return created;
        });
        server.route("vsms/template/edit", request -> {
            Map<String, Object> template = smsTemplates(request.session().account).get(number(request, "smsId"));
            if (template == null) {
                throw new BackendServer.ApiError(NOT_FOUND, "Template not found");
            }
            template.put("smsName", required(request, "smsName"));
            template.put("smsContent", required(request, "smsContent"));
            template.put("updateTime", System.currentTimeMillis());
            return new LinkedHashMap<>(template);
        });
        server.route("vsms/template/delete", request -> {
            if (smsTemplates(request.session().account).remove(number(request, "smsId")) == null) {
                throw new BackendServer.ApiError(NOT_FOUND, "Template not found");
            }
            return null;
        });
    }

    static void registerTemplates(BackendServer server) {
        server.route("transaction/template/list", request -> {
            List<Map<String, Object>> all = new ArrayList<>();
            for (Map<String, Object> t : transactionTemplates(request.session().account).values()) {
                all.add(templateJson(t));
            }
            // System templates (type 1) first, then the user's, oldest first.
            all.sort(Comparator.comparingInt((Map<String, Object> t) -> -((Number) t.get("type")).intValue())
                    .thenComparingLong(t -> ((Number) t.get("id")).longValue()));
            return all;
        });
        server.route("transaction/template/add", request -> {
            BackendServer.Account account = request.session().account;
            String content = request.param("content");
            long id = IDS.incrementAndGet();
            Map<String, Object> template = new ConcurrentHashMap<>();
            template.put("id", id);
            template.put("userId", account.userId);
            template.put("templateName", required(request, "templateName"));
            template.put("type", 0);
            template.put("content", content == null || content.isEmpty() ? "[]" : JsonParser.parseString(content).toString());
            transactionTemplates(account).put(id, template);
            return templateJson(template);
        });
        // The system templates (every type but the user's own 0) that the Tasks tab offers, oldest first.
        server.route("transaction/template/listSystemTemplate", request -> {
            List<Map<String, Object>> system = new ArrayList<>();
            for (Map<String, Object> t : transactionTemplates(request.session().account).values()) {
                if (((Number) t.get("type")).intValue() != 0) {
                    system.add(templateJson(t));
                }
            }
            system.sort(Comparator.comparingLong(t -> ((Number) t.get("id")).longValue()));
            return system;
        });
        // A system template copied, under the given name, as the user's own.
        server.route("transaction/template/duplicate", request -> {
            BackendServer.Account account = request.session().account;
            Map<String, Object> source = transactionTemplates(account).get(number(request, "sysTemplateId"));
            if (source == null) {
                throw new BackendServer.ApiError(NOT_FOUND, "Template not found");
            }
            long id = putTransactionTemplate(account, required(request, "templateName"), 0, (String) source.get("content"));
            return templateJson(transactionTemplates(account).get(id));
        });
        server.route("transaction/template/get", request -> templateJson(template(request)));
        server.route("transaction/template/edit", request -> {
            Map<String, Object> template = template(request);
            JsonElement content = JsonParser.parseString(required(request, "content"));
            if (!content.isJsonArray()) {
                throw new BackendServer.ApiError(400, "content is not a task list");
            }
            template.put("content", content.toString());
            return templateJson(template);
        });
        server.route("transaction/template/delete", request -> {
            Map<String, Object> template = template(request);
            if (((Number) template.get("type")).intValue() == 1) {
                throw new BackendServer.ApiError(403, "System templates can't be deleted");
            }
            transactionTemplates(request.session().account).remove(number(request, "templateId"));
            return null;
        });
        // The template's tasks go on the transaction's own task list (no due date yet, as a new task).
        server.route("transaction/task/init", request -> {
            Map<String, Object> template = template(request);
            Map<String, Object> trans = TransactionEndpoints.find(request);
            for (JsonElement task : JsonParser.parseString((String) template.get("content")).getAsJsonArray()) {
                TransactionEndpoints.putTask(trans, task.getAsJsonObject().get("taskName").getAsString(), 4)
                        .put("templateId", template.get("id"));
            }
            return new ArrayList<>(TransactionEndpoints.list(trans, "tasks"));
        });
    }

    static final String[] CATEGORIES = {"Task-Reminder", "Opportunities"};

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> notifications(BackendServer.Account account) {
        return (List<Map<String, Object>>) account.data.computeIfAbsent("notifications", k -> new java.util.concurrent.CopyOnWriteArrayList<Map<String, Object>>());
    }

    /** The account's notifications, of the main list and of the categories. */
    public static List<Map<String, Object>> notificationsOf(BackendServer.Account account) {
        return notifications(account);
    }

    /**
     * Adds an unread notification for the account (for parts whose actions notify: new lead, task
     * reminder...). category is "Task-Reminder", "Opportunities" or null for the main list; content
     * is the JSON text the app parses (leadId, ...).
     */
    public static Map<String, Object> putNotification(BackendServer.Account account, int typeId, String category,
                                               String title, String description, String content) {
        Map<String, Object> n = new ConcurrentHashMap<>();
        n.put("id", IDS.incrementAndGet());
        n.put("notificationTypeId", typeId);
        n.put("updateTime", System.currentTimeMillis());
        n.put("description", description == null ? "" : description);
        n.put("listFlag", 1);
        Map<String, Object> type = new LinkedHashMap<>();
        type.put("title", title == null ? "" : title);
        n.put("notificationType", type);
        n.put("content", content == null ? "{}" : content);
        if (category != null) {
            n.put("category", category);
        }
        notifications(account).add(n);
        return n;
    }

    private static long id(Map<String, Object> n) {
        return ((Number) n.get("id")).longValue();
    }

    /**
     * The notifications of one list, newest first: isForward 1 gives those newer than currentIndexId,
     * otherwise those older (all when currentIndexId is 0); the app reads hasMore and notificationList.
     */
    private static Map<String, Object> listNotifications(BackendServer.Request request, String category, Set<Integer> typeIds) throws BackendServer.ApiError {
        long current = request.param("currentIndexId") == null ? 0 : number(request, "currentIndexId");
        boolean forward = "1".equals(request.param("isForward"));
        int pageSize = request.param("pageSize") == null ? 20 : (int) number(request, "pageSize");
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> n : notifications(request.session().account)) {
            boolean inList = category != null ? category.equals(n.get("category"))
                    : n.get("category") == null && (typeIds.isEmpty() || typeIds.contains(((Number) n.get("notificationTypeId")).intValue()));
            boolean inRange = forward ? id(n) > current : current == 0 || id(n) < current;
            if (inList && inRange) {
                found.add(n);
            }
        }
        found.sort(Comparator.comparingLong((Map<String, Object> n) -> id(n)).reversed());
        List<Map<String, Object>> page = new ArrayList<>();
        for (Map<String, Object> n : found.subList(0, Math.min(pageSize, found.size()))) {
            Map<String, Object> copy = new LinkedHashMap<>(n);
            copy.remove("category");
            copy.put("content", aboutLead(request.session().account, String.valueOf(n.get("content"))));
            page.add(copy);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("hasMore", found.size() > pageSize);
        data.put("isDeleteLocalCache", false);
        data.put("notificationList", page);
        return data;
    }

    /**
     * A notification's content (JSON text) with what its row reads of the lead it names, as the lead is now
     * (what the content already holds stays): the lead's names, role, stage, and its inquiry's locations
     * (else its city) and price range.
     */
    private static String aboutLead(BackendServer.Account account, String content) {
        JsonElement parsed = JsonParser.parseString(content);
        Map<String, Object> lead = parsed.isJsonObject() && parsed.getAsJsonObject().has("leadId")
                ? LeadDetailEndpoints.leads(account).get(parsed.getAsJsonObject().get("leadId").getAsLong()) : null;
        if (lead == null) {
            return content;
        }
        Map<?, ?> fields = (Map<?, ?>) lead.get("lead");
        Map<?, ?> inquiry = lead.get("leadInquiries") instanceof Map ? (Map<?, ?>) lead.get("leadInquiries") : Map.of();
        String name = (fields.get("firstName") == null ? "" : fields.get("firstName")) + " " + (fields.get("lastName") == null ? "" : fields.get("lastName"));
        // The app's lead roles by leadListingType (LeadTypeEnum: 1 seller, 2 buyer, 3 both, 5 renter).
        String[] roles = {"", "Seller", "Buyer", "Buyer&Seller", "", "Renter"};
        int type = fields.get("leadListingType") == null ? 0 : Integer.parseInt(String.valueOf(fields.get("leadListingType")));
        List<String> places = new ArrayList<>();
        ((List<?>) (inquiry.get("locations") instanceof List ? inquiry.get("locations") : List.of())).forEach(place -> places.add(String.valueOf(((Map<?, ?>) place).get("value"))));
        long min = inquiry.get("priceMin") instanceof Number ? ((Number) inquiry.get("priceMin")).longValue() : 0;
        long max = inquiry.get("priceMax") instanceof Number ? ((Number) inquiry.get("priceMax")).longValue() : 0;
        Map<String, Object> about = new LinkedHashMap<>();
        about.put("leadFirstName", fields.get("firstName"));
        about.put("leadLastName", fields.get("lastName"));
        about.put("fullName", name.trim());
        about.put("leadFullName", name.trim());
        about.put("leadRole", type >= 0 && type < roles.length ? roles[type] : "");
        about.put("pipeline", LeadDetailEndpoints.stages(account).stream().filter(stage -> String.valueOf(stage.get("id")).equals(String.valueOf(fields.get("stageId"))))
                .map(stage -> stage.get("name")).findFirst().orElse(""));
        about.put("location", places.isEmpty() ? fields.get("city") : String.join(", ", places));
        about.put("leadInquiryPriceDefaultDisplay", min > 0 && max > 0 ? price(min) + " - " + price(max)
                : min > 0 ? price(min) + "+" : max > 0 ? "Up to " + price(max) : "");
        com.google.gson.JsonObject json = parsed.getAsJsonObject();
        about.forEach((key, value) -> {
            if (!json.has(key)) {
                json.addProperty(key, value == null ? "" : String.valueOf(value));
            }
        });
        return json.toString();
    }

    /** A price as the rows show it: $950, $450K, $1.25M. */
    private static String price(long dollars) {
        return dollars >= 1_000_000 ? "$" + java.math.BigDecimal.valueOf(dollars).movePointLeft(6).stripTrailingZeros().toPlainString() + "M"
                : dollars >= 1000 ? "$" + dollars / 1000 + "K" : "$" + dollars;
    }

    static void registerNotifications(BackendServer server) {
        server.route("api/notification/list", request -> {
            Set<Integer> ids = new HashSet<>();
            String type = request.param("type");
            if (type != null) {
                for (String t : type.split(",")) {
                    if (!t.trim().isEmpty()) {
                        ids.add(Integer.parseInt(t.trim()));
                    }
                }
            }
            return listNotifications(request, null, ids);
        });
        for (final String category : CATEGORIES) {
            server.route("api/notification/list/" + category, request -> listNotifications(request, category, null));
            // Clears the category's notifications up to currentIndexId (all when it is 0).
            server.route("api/notification/clear/" + category, request -> {
                long upTo = request.param("currentIndexId") == null ? 0 : number(request, "currentIndexId");
                notifications(request.session().account).removeIf(n -> category.equals(n.get("category")) && (upTo == 0 || id(n) <= upTo));
                return null;
            });
        }
        // One header per requested category that has notifications: count, unread count, newest time.
        server.route("api/notification/list/aggregation", request -> {
            List<Map<String, Object>> headers = new ArrayList<>();
            String titles = request.param("titleList");
            for (String title : titles == null ? new String[0] : titles.split(",")) {
                int count = 0, unread = 0;
                long newest = 0;
                for (Map<String, Object> n : notifications(request.session().account)) {
                    if (title.trim().equals(n.get("category"))) {
                        count++;
                        unread += ((Number) n.get("listFlag")).intValue() == 1 ? 1 : 0;
                        newest = Math.max(newest, ((Number) n.get("updateTime")).longValue());
                    }
                }
                if (count > 0) {
                    Map<String, Object> header = new LinkedHashMap<>();
                    header.put("title", title.trim());
                    header.put("count", count);
                    header.put("unRead", unread);
                    header.put("listFlag", unread > 0 ? 1 : 0);
                    header.put("updateTime", newest);
                    headers.add(header);
                }
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("aggregationList", headers);
            return data;
        });
        server.route("api/notification/delete", request -> {
            long nid = number(request, "id");
            if (!notifications(request.session().account).removeIf(n -> id(n) == nid)) {
                throw new BackendServer.ApiError(NOT_FOUND, "Notification not found");
            }
            return null;
        });
        // Clears the main list up to currentIndexId (all when it is 0); the categories stay.
        server.route("api/notification/clear", request -> {
            long upTo = request.param("currentIndexId") == null ? 0 : number(request, "currentIndexId");
            notifications(request.session().account).removeIf(n -> n.get("category") == null && (upTo == 0 || id(n) <= upTo));
            return null;
        });
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> news(BackendServer.Account account) {
        return (List<Map<String, Object>>) account.data.computeIfAbsent("news", k -> new java.util.concurrent.CopyOnWriteArrayList<Map<String, Object>>());
    }

    /**
     * Adds an email-activity news item (newsType 1 new email, 2 reply) from a lead, as the
     * communication tab lists it; content is the JSON text with queryId, subject and snippet.
     */
    public static Map<String, Object> putNews(BackendServer.Account account, int newsType, long fromLeadId, String fromName, String content) {
        Map<String, Object> item = new ConcurrentHashMap<>();
        item.put("nid", IDS.incrementAndGet());
        item.put("newsType", newsType);
        item.put("count", 1);
        item.put("hasUnRead", true);
        item.put("source", "email");
        Map<String, Object> from = new LinkedHashMap<>();
        from.put("id", fromLeadId);
        from.put("fullName", fromName);
        item.put("from", from);
        Map<String, Object> to = new LinkedHashMap<>();
        to.put("id", account.userId);
        item.put("to", to);
        item.put("utcTime", System.currentTimeMillis());
        item.put("version", 1);
        item.put("content", content == null ? "{}" : content);
        news(account).add(item);
        return item;
    }

    static void registerNews(BackendServer server) {
        // Newest first, filtered by newsTypes ("1,2"); page counts from 0.
        // Claiming a blast-alert lead (a notification's "claim"/"assign to me"): the lead, held by an
        // agent of the team, becomes the claimant's and is assigned to the claimant.
        server.route("blast/alert/claim/v2", request -> {
            BackendServer.Account me = request.session().account;
            long leadId = number(request, "leadId");
            for (BackendServer.Account a : server.accounts.values()) {
                Map<String, Object> lead = a.teamId == me.teamId ? LeadDetailEndpoints.leads(a).get(leadId) : null;
                if (lead != null) {
                    LeadDetailEndpoints.leads(a).remove(leadId);
                    LeadDetailEndpoints.leads(me).put(leadId, lead);
                    LeadDetailEndpoints.assign(me, lead, me, LeadDetailEndpoints.roles(me).get(0));
                    return null;
                }
            }
            throw new BackendServer.ApiError(NOT_FOUND, "Lead not found");
        });
        server.route("news/list", request -> {
            Set<Integer> types = new HashSet<>();
            String list = request.param("newsTypes");
            for (String t : list == null ? new String[0] : list.split(",")) {
                if (!t.trim().isEmpty()) {
                    types.add(Integer.parseInt(t.trim()));
                }
            }
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> item : news(request.session().account)) {
                if (types.isEmpty() || types.contains(((Number) item.get("newsType")).intValue())) {
                    found.add(item);
                }
            }
            found.sort(Comparator.comparingLong((Map<String, Object> n) -> ((Number) n.get("utcTime")).longValue()).reversed());
            int pageSize = request.param("pageSize") == null ? 20 : (int) number(request, "pageSize");
            int page = request.param("page") == null ? 0 : (int) number(request, "page");
            int from = Math.min(found.size(), page * pageSize);
            int to = Math.min(found.size(), from + pageSize);
            List<Map<String, Object>> items = new ArrayList<>();
            for (Map<String, Object> item : found.subList(from, to)) {
                items.add(new LinkedHashMap<>(item));
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("hasMore", to < found.size());
            data.put("list", items);
            return data;
        });
        server.route("news/mergeNews/delete", request -> {
            long nid = number(request, "nid");
            if (!news(request.session().account).removeIf(n -> ((Number) n.get("nid")).longValue() == nid)) {
                throw new BackendServer.ApiError(NOT_FOUND, "News not found");
            }
            return null;
        });
        server.route("news/mergeNews/batchDelete", request -> {
            Set<Long> nids = new HashSet<>();
            for (String t : required(request, "nids").split(",")) {
                if (!t.trim().isEmpty()) {
                    nids.add(Long.parseLong(t.trim()));
                }
            }
            news(request.session().account).removeIf(n -> nids.contains(((Number) n.get("nid")).longValue()));
            return null;
        });
    }

    /**
     * [from, to) of a report period (ReportDateType.type: 1 custom uses fromTime/endTime, 2 today,
     * 3 yesterday, 4/5 this/last week, 6/7 this/last month, 8/9 this/last quarter, 10/11 this/last
     * year, 0 total = from firstDay), in the server's time zone.
     */
    static long[] period(int type, long fromTime, long endTime, long firstDay) {
        java.time.ZoneId zone = java.time.ZoneId.systemDefault();
        java.time.LocalDate today = java.time.LocalDate.now(zone);
        java.time.LocalDate from;
        java.time.LocalDate to;
        switch (type) {
            case 1: return new long[]{fromTime, endTime};
            case 2: from = today; to = today.plusDays(1); break;
            case 3: from = today.minusDays(1); to = today; break;
            case 4: from = today.minusDays(today.getDayOfWeek().getValue() % 7); to = from.plusWeeks(1); break;
            case 5: to = today.minusDays(today.getDayOfWeek().getValue() % 7); from = to.minusWeeks(1); break;
            case 6: from = today.withDayOfMonth(1); to = from.plusMonths(1); break;
            case 7: to = today.withDayOfMonth(1); from = to.minusMonths(1); break;
            case 8: from = today.withDayOfMonth(1).withMonth((today.getMonthValue() - 1) / 3 * 3 + 1); to = from.plusMonths(3); break;
            case 9: to = today.withDayOfMonth(1).withMonth((today.getMonthValue() - 1) / 3 * 3 + 1); from = to.minusMonths(3); break;
            case 10: from = today.withDayOfYear(1); to = from.plusYears(1); break;
            case 11: to = today.withDayOfYear(1); from = to.minusYears(1); break;
            default:
                from = java.time.Instant.ofEpochMilli(firstDay).atZone(zone).toLocalDate();
                to = today.plusDays(1);
        }
        return new long[]{from.atStartOfDay(zone).toInstant().toEpochMilli(), to.atStartOfDay(zone).toInstant().toEpochMilli()};
    }

    /** One group of the transaction report: its count and the sum of its sale prices. */
    private static Map<String, Object> tally(Map<String, Object> group, Map<String, Object> fields) {
        group.merge("transactionNum", 1, (a, b) -> ((Number) a).intValue() + 1);
        group.merge("summarySale", ((Number) fields.getOrDefault("salePrice", 0L)).longValue(),
                (a, b) -> ((Number) a).longValue() + ((Number) b).longValue());
        return group;
    }

    /**
     * The transaction report of the account's closed transactions (closeDate within fromTime..toTime
     * when given): totals, one point per calendar month from the first close to the last, and the
     * totals by member (creator), by source and the biggest transactions.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> transactionReport(BackendServer.Request request) throws BackendServer.ApiError {
        long from = request.param("fromTime") == null ? 0 : number(request, "fromTime");
        long to = request.param("toTime") == null ? 0 : number(request, "toTime");
        List<Map<String, Object>> closed = new ArrayList<>();
        for (Map<String, Object> trans : TransactionEndpoints.transactions(request.session().account).values()) {
            Map<String, Object> fields = (Map<String, Object>) trans.get("fields");
            long closeDate = ((Number) fields.getOrDefault("closeDate", 0L)).longValue();
            if (Boolean.TRUE.equals(fields.get("closed")) && (from <= 0 || closeDate >= from) && (to <= 0 || closeDate <= to)) {
                closed.add(fields);
            }
        }
        closed.sort(Comparator.comparingLong(f -> ((Number) f.get("closeDate")).longValue()));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("transactionNum", closed.size());
        long sum = 0;
        for (Map<String, Object> f : closed) {
            sum += ((Number) f.getOrDefault("salePrice", 0L)).longValue();
        }
        data.put("summarySale", sum);
        List<Map<String, Object>> byTime = new ArrayList<>();
        if (!closed.isEmpty()) {
            java.util.Calendar month = java.util.Calendar.getInstance();
            month.setTimeInMillis(((Number) closed.get(0).get("closeDate")).longValue());
            month.set(java.util.Calendar.DAY_OF_MONTH, 1);
            month.set(java.util.Calendar.HOUR_OF_DAY, 0);
            month.set(java.util.Calendar.MINUTE, 0);
            month.set(java.util.Calendar.SECOND, 0);
            month.set(java.util.Calendar.MILLISECOND, 0);
            long last = ((Number) closed.get(closed.size() - 1).get("closeDate")).longValue();
            while (month.getTimeInMillis() <= last) {
                long start = month.getTimeInMillis();
                month.add(java.util.Calendar.MONTH, 1);
                long end = month.getTimeInMillis() - 1;
                Map<String, Object> point = new LinkedHashMap<>();
                point.put("transactionNum", 0);
                point.put("summarySale", 0L);
                for (Map<String, Object> f : closed) {
                    long d = ((Number) f.get("closeDate")).longValue();
                    if (d >= start && d <= end) {
                        tally(point, f);
                    }
                }
                point.put("interval", new java.text.SimpleDateFormat("MMM yyyy", java.util.Locale.US).format(new java.util.Date(start)));
                point.put("start", start);
                point.put("end", end);
                byTime.add(point);
            }
        }
        data.put("mergeByTime", byTime);
        Map<Object, Map<String, Object>> members = new LinkedHashMap<>();
        Map<Object, Map<String, Object>> sources = new LinkedHashMap<>();
        for (Map<String, Object> f : closed) {
            Map<String, Object> member = members.computeIfAbsent(f.get("creatorId"), k -> new LinkedHashMap<>());
            member.put("userId", f.get("creatorId"));
            member.put("name", f.get("firstName") + " " + f.get("lastName"));
            member.put("userRole", f.get("roleName"));
            member.put("headUrl", "");
            tally(member, f);
            Object sourceId = f.getOrDefault("source", 0);
            Map<String, Object> source = sources.computeIfAbsent(sourceId, k -> new LinkedHashMap<>());
            source.put("source", sourceId);
            source.put("sourceName", f.getOrDefault("sourceName", "Other"));
            tally(source, f);
        }
        Comparator<Map<String, Object>> bySale = Comparator.comparingLong(m -> -((Number) m.get("summarySale")).longValue());
        List<Map<String, Object>> memberList = new ArrayList<>(members.values());
        memberList.sort(bySale);
        List<Map<String, Object>> sourceList = new ArrayList<>(sources.values());
        sourceList.sort(bySale);
        data.put("mergeByTeamMember", memberList);
        data.put("mergeBySource", sourceList);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> f : closed) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("transactionId", f.get("transactionId"));
            row.put("name", f.get("name"));
            row.put("salePrice", f.getOrDefault("salePrice", 0L));
            row.put("closeDate", f.get("closeDate"));
            row.put("closeById", f.get("creatorId"));
            row.put("closeUserName", f.get("firstName") + " " + f.get("lastName"));
            row.put("source", f.getOrDefault("source", 0));
            row.put("agentId", f.get("creatorId"));
            row.put("agentName", row.get("closeUserName"));
            row.put("agentHeadUrl", "");
            rows.add(row);
        }
        data.put("transactionList", rows);
        List<Map<String, Object>> top = new ArrayList<>(rows);
        top.sort(Comparator.comparingLong(r -> -((Number) r.get("salePrice")).longValue()));
        data.put("topNTransaction", top.subList(0, Math.min(5, top.size())));
        return data;
    }

    static void registerReports(BackendServer server) {
        server.route("transaction/report", ChimeEndpoints::transactionReport);
        // The signed-in user's team: every account with the same teamId (report member filter).
        server.route("team/member/list", request -> {
            BackendServer.Account me = request.session().account;
            List<Map<String, Object>> members = new ArrayList<>();
            for (BackendServer.Account a : server.accounts.values()) {
                if (a.teamId != me.teamId) {
                    continue;
                }
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id", a.userId);
                m.put("memberUserId", a.userId);
                m.put("firstName", a.firstName);
                m.put("lastName", a.lastName);
                m.put("email", a.email);
                m.put("role", a.data.getOrDefault("role", 1));
                m.put("firstLetter", a.firstName == null || a.firstName.isEmpty() ? "#" : a.firstName.substring(0, 1).toUpperCase());
                // The member's chat account and texting number (the chat drawer needs both).
                m.put("nimAccid", "agent" + a.userId);
                m.put("virtualNumber", a.data.getOrDefault("virtualNumber", ""));
                members.add(m);
            }
            members.sort(Comparator.comparing(m -> String.valueOf(m.get("firstName"))));
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("members", members);
            return data;
        });
        // The lead report's briefs ({index, name, value}) over the period (filterTimeType, or fromTime and
        // endTime for a custom one), one a cell of the page: 0 the leads created in it, 1 those too (the
        // total its pie, report/lead/totalNum, splits by source), 2 the share
        // of the period's leads contacted (as report/lead/contacted counts), 3 the share of them in the last
        // stage, 4 their sources, 5 their cities, 6 those with a score, 7 their average time to the first
        // contact, 8 the tasks finished in the period, 9 and 10 the e-mails and calls logged in it. The leads
        // are those assigned to the report's members, as the reports behind the cells count them (ReportEndpoints.members:
        // the chosen ones, userIdList "id,id", else the whole team, filterMemberType 1).
        server.route("report/brief", request -> {
            int type = request.param("filterTimeType") == null ? 0 : (int) number(request, "filterTimeType");
            long fromTime = request.param("fromTime") == null ? 0 : number(request, "fromTime");
            long endTime = request.param("endTime") == null ? 0 : number(request, "endTime");
            List<Map<String, Object>> leads = new ArrayList<>();
            List<Map<String, Object>> tasks = new ArrayList<>();
            for (BackendServer.Account a : ReportEndpoints.members(server, request)) {
                leads.addAll(ReportEndpoints.leadsOf(server, a));
                tasks.addAll(tasks(a).values());
            }
            long firstDay = System.currentTimeMillis();
            for (Map<String, Object> lead : leads) {
                Object time = ((Map<?, ?>) lead.get("lead")).get("createTime");
                firstDay = time instanceof Number ? Math.min(firstDay, ((Number) time).longValue()) : firstDay;
            }
            long[] range = period(type, fromTime, endTime, firstDay);
            List<Map<String, Object>> stages = LeadDetailEndpoints.stages(request.session().account);
            Object lastStage = stages.get(stages.size() - 1).get("id");
            int created = 0;
            int contacted = 0;
            int closed = 0;
            int scored = 0;
            int emails = 0;
            int calls = 0;
            long actionTime = 0;
            Set<String> sources = new HashSet<>();
            Set<String> cities = new HashSet<>();
            for (Map<String, Object> lead : leads) {
                Map<?, ?> fields = (Map<?, ?>) lead.get("lead");
                for (Map<String, Object> entry : LeadDetailEndpoints.list(lead, "timeline")) {
                    long at = entry.get("timelineTime") instanceof Number ? ((Number) entry.get("timelineTime")).longValue() : 0;
                    String kind = String.valueOf(entry.get("timelineType"));
                    if (at >= range[0] && at < range[1]) {
                        emails += "7".equals(kind) ? 1 : 0;
                        calls += "25".equals(kind) ? 1 : 0;
                    }
                }
                long time = fields.get("createTime") instanceof Number ? ((Number) fields.get("createTime")).longValue() : 0;
                if (time >= range[0] && time < range[1]) {
                    created++;
                    long first = ReportEndpoints.firstContact(lead);
                    contacted += first > 0 ? 1 : 0;
                    actionTime += first > 0 ? first - time : 0;
                    closed += String.valueOf(lastStage).equals(String.valueOf(fields.get("stageId"))) ? 1 : 0;
                    scored += fields.get("leadScore") instanceof Number ? 1 : 0;
                    sources.add(fields.get("source") == null || "".equals(fields.get("source")) ? "Other" : String.valueOf(fields.get("source")));
                    if (fields.get("city") != null && !"".equals(fields.get("city"))) {
                        cities.add(String.valueOf(fields.get("city")));
                    }
                }
            }
            int finished = 0;
            for (Map<String, Object> task : tasks) {
                long at = task.get("finishTime") instanceof Number ? ((Number) task.get("finishTime")).longValue() : 0;
                finished += Boolean.TRUE.equals(task.get("finishFlag")) && at >= range[0] && at < range[1] ? 1 : 0;
            }
            long minutes = contacted == 0 ? 0 : actionTime / contacted / 60000;
            List<Map<String, Object>> briefs = new ArrayList<>();
            briefs.add(brief(0, "New leads", String.valueOf(created)));
            briefs.add(brief(1, "Total leads", String.valueOf(created)));
            briefs.add(brief(2, "Contacted", created == 0 ? "0%" : (100.0 * contacted / created) + "%"));
            briefs.add(brief(3, "Closed", created == 0 ? "0%" : (100.0 * closed / created) + "%"));
            briefs.add(brief(4, "Sources", String.valueOf(sources.size())));
            briefs.add(brief(5, "Cities", String.valueOf(cities.size())));
            briefs.add(brief(6, "Scored leads", String.valueOf(scored)));
            briefs.add(brief(7, "Average response", minutes >= 60 ? minutes / 60 + "h " + minutes % 60 + "m" : minutes + "m"));
            briefs.add(brief(8, "Completed", String.valueOf(finished)));
            briefs.add(brief(9, "Sent", String.valueOf(emails)));
            briefs.add(brief(10, "Made", String.valueOf(calls)));
            return briefs;
        });
        // New leads per day of the period ({time: day start, leadCount}), from the createTime of the report's members' leads.
        server.route("report/lead/daliyGrowth", request -> {
            List<Long> created = new ArrayList<>();
            for (BackendServer.Account member : ReportEndpoints.members(server, request)) {
                for (Map<String, Object> lead : ReportEndpoints.leadsOf(server, member)) {
                    Object fields = lead.get("lead");
                    Object time = fields instanceof Map ? ((Map<?, ?>) fields).get("createTime") : null;
                    if (time instanceof Number) {
                        created.add(((Number) time).longValue());
                    }
                }
            }
            long firstDay = created.isEmpty() ? System.currentTimeMillis() : java.util.Collections.min(created);
            int type = request.param("filterTimeType") == null ? 0 : (int) number(request, "filterTimeType");
            long fromTime = request.param("fromTime") == null ? 0 : number(request, "fromTime");
            long endTime = request.param("endTime") == null ? 0 : number(request, "endTime");
            long[] range = period(type, fromTime, endTime, firstDay);
            java.time.ZoneId zone = java.time.ZoneId.systemDefault();
            List<Map<String, Object>> days = new ArrayList<>();
            java.time.LocalDate day = java.time.Instant.ofEpochMilli(range[0]).atZone(zone).toLocalDate();
            while (day.atStartOfDay(zone).toInstant().toEpochMilli() < range[1]) {
                long start = day.atStartOfDay(zone).toInstant().toEpochMilli();
                long end = day.plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli();
                long count = 0;
                for (long t : created) {
                    if (t >= start && t < end) {
                        count++;
                    }
                }
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("time", start);
                row.put("leadCount", count);
                days.add(row);
                day = day.plusDays(1);
            }
            return days;
        });
    }

    private static Map<String, Object> brief(int index, String name, String value) {
        Map<String, Object> brief = new LinkedHashMap<>();
        brief.put("index", index);
        brief.put("name", name);
        brief.put("value", value);
        return brief;
    }

    /** The request's taskTypeSet ("1,2,4"); empty: every type. */
    private static Set<Integer> types(BackendServer.Request request) {
        Set<Integer> types = new HashSet<>();
        String set = request.param("taskTypeSet");
        if (set != null) {
            for (String t : set.split(",")) {
                if (!t.trim().isEmpty()) {
                    types.add(Integer.parseInt(t.trim()));
                }
            }
        }
        return types;
    }

    /** One page (curPage from 0, pageSize) of the tasks, soonest deadline first. */
    private static Map<String, Object> page(List<Map<String, Object>> found, BackendServer.Request request) {
        found.sort(Comparator.comparingLong(t -> ((Number) t.getOrDefault("deadline", 0L)).longValue()));
        int pageSize = request.param("pageSize") == null ? 20 : Integer.parseInt(request.param("pageSize"));
        int curPage = request.param("curPage") == null ? 0 : Integer.parseInt(request.param("curPage"));
        int from = Math.min(found.size(), curPage * pageSize);
        int to = Math.min(found.size(), from + pageSize);
        List<Map<String, Object>> taskList = new ArrayList<>();
        for (Map<String, Object> task : found.subList(from, to)) {
            taskList.add(new LinkedHashMap<>(task));
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("hasMore", to < found.size());
        result.put("totalSize", found.size());
        result.put("taskList", taskList);
        return result;
    }

    private static Map<String, Object> find(BackendServer.Request request, String idParam) throws BackendServer.ApiError {
        Map<String, Object> task = tasks(request.session().account).get(number(request, idParam));
        if (task == null) {
            throw new BackendServer.ApiError(NOT_FOUND, "Task not found");
        }
        return task;
    }

    private static long number(BackendServer.Request request, String name) throws BackendServer.ApiError {
        try {
            return Long.parseLong(required(request, name).trim());
        } catch (NumberFormatException e) {
            throw new BackendServer.ApiError(400, name + " is not a number");
        }
    }

    private static void copyNumber(BackendServer.Request request, Map<String, Object> into, String name) throws BackendServer.ApiError {
        if (request.param(name) != null) {
            into.put(name, number(request, name));
        }
    }

    private static void putIfPresent(Map<String, Object> into, String key, Object value) {
        if (value != null) {
            into.put(key, value);
        }
    }

    private static String required(BackendServer.Request request, String name) throws BackendServer.ApiError {
        String value = request.param(name);
        if (value == null) {
            throw new BackendServer.ApiError(400, name + " is missing");
        }
        return value;
    }
}

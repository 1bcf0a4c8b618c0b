// Stand-in for the backend's lead report endpoints (/report/...) that the report screens of the
// views part call (PieChartFragment's totals, cities, scores, calls, e-mails and tasks, ContactedReportFragment,
// SalesFunnelBy{Member,Source}Fragment, TimeToActionFragment). Every figure is counted from the stand-in's own leads: a lead belongs to
// the member it is assigned to (its assignedId, whoever stored it), counts in a period by its
// createTime, is "contacted" once its timeline holds an entry other than a note, and its time to
// action is the time from createTime to that entry.
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class ReportEndpoints {
    private ReportEndpoints() {
    }

    static void register(BackendServer server) {
        server.route("report/lead/contacted", request -> {
            long contacted = 0;
            long all = 0;
            List<Map<String, Object>> rows = new ArrayList<>();
            for (BackendServer.Account member : members(server, request)) {
                long memberAll = 0;
                long memberContacted = 0;
                for (Map<String, Object> lead : leadsInPeriod(server, member, request)) {
                    memberAll++;
                    memberContacted += firstContact(lead) > 0 ? 1 : 0;
                }
                Map<String, Object> row = userRow(member);
                row.put("allLeadNum", memberAll);
                row.put("contactedLeadNum", memberContacted);
                row.put("contactedRate", rate(memberContacted, memberAll));
                rows.add(row);
                all += memberAll;
                contacted += memberContacted;
            }
            Map<String, Object> summary = new LinkedHashMap<>();
            summary.put("allLeadNum", all);
            summary.put("contactedLeadNum", contacted);
            summary.put("contactedRate", rate(contacted, all));
            return report(server, request, summary, all == 0 ? new ArrayList<>() : rows);
        });
        server.route("report/lead/activity/timeToAction", request -> {
            long totalTime = 0;
            long totalLeads = 0;
            List<Map<String, Object>> rows = new ArrayList<>();
            for (BackendServer.Account member : members(server, request)) {
                long time = 0;
                long leads = 0;
                for (Map<String, Object> lead : leadsInPeriod(server, member, request)) {
                    long first = firstContact(lead);
                    if (first > 0) {
                        time += first - createTime(lead);
                        leads++;
                    }
                }
                if (leads > 0) {
                    Map<String, Object> row = userRow(member);
                    row.put("avgResponseTime", time / leads);
                    row.put("leadNum", leads);
                    rows.add(row);
                }
                totalTime += time;
                totalLeads += leads;
            }
            Map<String, Object> summary = new LinkedHashMap<>();
            summary.put("avgResponseTime", totalLeads == 0 ? 0 : totalTime / totalLeads);
            summary.put("leadNum", totalLeads);
            return report(server, request, summary, rows);
        });
        server.route("report/salesfunnel/member", request -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            List<Map<String, Object>> everyLead = new ArrayList<>();
            StringBuilder names = new StringBuilder();
            for (BackendServer.Account member : members(server, request)) {
                List<Map<String, Object>> leads = leadsInPeriod(server, member, request);
                everyLead.addAll(leads);
                names.append(names.length() == 0 ? "" : ",").append(member.firstName).append(' ').append(member.lastName);
                Map<String, Object> row = funnel(member, member.firstName + " " + member.lastName, leads);
                row.put("userid", member.userId);
                row.put("headUrl", member.data.get("headUrl"));
                rows.add(row);
            }
            rows.add(0, funnel(request.session().account, names.toString(), everyLead));
            return everyLead.isEmpty() ? new ArrayList<>() : rows;
        });
        server.route("report/salesfunnel/source", request -> {
            Map<String, List<Map<String, Object>>> bySource = new TreeMap<>();
            List<Map<String, Object>> everyLead = new ArrayList<>();
            for (BackendServer.Account member : members(server, request)) {
                for (Map<String, Object> lead : leadsInPeriod(server, member, request)) {
                    everyLead.add(lead);
                    bySource.computeIfAbsent(source(lead), k -> new ArrayList<>()).add(lead);
                }
            }
            List<Map<String, Object>> rows = new ArrayList<>();
            rows.add(funnel(request.session().account, String.join(",", bySource.keySet()), everyLead));
            int sourceId = 0;
            for (Map.Entry<String, List<Map<String, Object>>> e : bySource.entrySet()) {
                Map<String, Object> row = funnel(request.session().account, e.getKey(), e.getValue());
                row.put("sourceid", ++sourceId);
                rows.add(row);
            }
            return everyLead.isEmpty() ? new ArrayList<>() : rows;
        });
        server.route("report/lead/totalNum", request -> {
            Map<String, Long> bySource = new TreeMap<>();
            long total = 0;
            for (BackendServer.Account member : members(server, request)) {
                for (Map<String, Object> lead : leadsInPeriod(server, member, request)) {
                    bySource.merge(source(lead), 1L, Long::sum);
                    total++;
                }
            }
            List<Map<String, Object>> sourceInfo = new ArrayList<>();
            int sourceType = 0;
            for (Map.Entry<String, Long> e : bySource.entrySet()) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("sourceName", e.getKey());
                row.put("sourceType", ++sourceType);
                row.put("leadNum", e.getValue());
                sourceInfo.add(row);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("totalNum", total);
            data.put("sourceInfo", sourceInfo);
            return data;
        });
        // The period's leads by city and by score zone, over the leads the brief's Cities and Scored leads count.
        server.route("report/lead/mergeByAddress", request -> zones(server, request, "city", "cityToLeadCount", "city"));
        server.route("report/lead/mergeByScore", request -> zones(server, request, "leadScore", "scoreZoneToLeadCount", "scoreZone"));
        // Calls (timeline type 25) and e-mails (7) logged in the period on each member's leads, and the tasks each finished in it.
        server.route("report/lead/activity/calls", request -> activity(server, request, "25", "totalActivityNum", "userActivityNum"));
        server.route("report/lead/activity/emails", request -> activity(server, request, "7", "totalActivityNum", "userActivityNum"));
        server.route("report/lead/activity/tasks", request -> activity(server, request, null, "totalTaskNum", "userTaskNum"));
    }

    /** The plan-upgrade prompt's "Request" (UpgradeEmptyView/Dialog): kept as a sales contact request of the account. */
    static void registerUpgradeRequests(BackendServer server) {
        server.route("crm/email/notification/upgrade/contactSales", request -> {
            Map<String, Object> contact = new LinkedHashMap<>();
            contact.put("type", parse(request.param("type"), -1).intValue());
            contact.put("time", System.currentTimeMillis());
            salesRequests(request.session().account).add(contact);
            return null;
        });
    }

    /** The sales contact requests an account has sent (type: the service the prompt was shown for). */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> salesRequests(BackendServer.Account account) {
        return (List<Map<String, Object>>) account.data.computeIfAbsent("salesRequests", k -> new java.util.concurrent.CopyOnWriteArrayList<Map<String, Object>>());
    }

    /** The report's members: the accounts of the caller's team named in userIdList (all of the team when none is named). */
    static List<BackendServer.Account> members(BackendServer server, BackendServer.Request request) throws BackendServer.ApiError {
        BackendServer.Account me = request.session().account;
        String ids = request.param("userIdList");
        List<BackendServer.Account> members = new ArrayList<>();
        for (BackendServer.Account a : server.accounts.values()) {
            if (a.teamId == me.teamId && (ids == null || ids.trim().isEmpty()
                    || ("," + ids.replace(" ", "") + ",").contains("," + a.userId + ","))) {
                members.add(a);
            }
        }
        members.sort((a, b) -> Long.compare(a.userId, b.userId));
        return members;
    }

    /** The request's period [start, end) (filterTimeType, fromTime, endTime as the lead report sends them). */
    private static long[] period(BackendServer.Request request) {
        return ChimeEndpoints.period(parse(request.param("filterTimeType"), 0).intValue(),
                parse(request.param("fromTime"), 0).longValue(), parse(request.param("endTime"), 0).longValue(), 0);
    }

    /** The team's leads assigned to the member, as the report pages name them the member's leads. */
    static List<Map<String, Object>> leadsOf(BackendServer server, BackendServer.Account member) {
        return PeopleEndpoints.leadsAssignedTo(server, member, List.of(member.userId));
    }

    /** The member's leads created in the request's period. */
    private static List<Map<String, Object>> leadsInPeriod(BackendServer server, BackendServer.Account member, BackendServer.Request request) {
        long[] range = period(request);
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> lead : leadsOf(server, member)) {
            long created = createTime(lead);
            if (created >= range[0] && created < range[1]) {
                found.add(lead);
            }
        }
        return found;
    }

    /** count: the leads that reached the last pipeline stage; sum: all leads; stageReports: leads now in each stage. */
    private static Map<String, Object> funnel(BackendServer.Account account, String title, List<Map<String, Object>> leads) {
        List<Map<String, Object>> stages = LeadDetailEndpoints.stages(account);
        List<Map<String, Object>> stageReports = new ArrayList<>();
        long lastStage = stages.isEmpty() ? -1 : ((Number) stages.get(stages.size() - 1).get("id")).longValue();
        long count = 0;
        for (Map<String, Object> stage : stages) {
            long id = ((Number) stage.get("id")).longValue();
            long inStage = 0;
            for (Map<String, Object> lead : leads) {
                inStage += id == stageId(lead) ? 1 : 0;
            }
            if (id == lastStage) {
                count = inStage;
            }
            Map<String, Object> report = new LinkedHashMap<>();
            report.put("stageId", id);
            report.put("stageName", stage.get("name"));
            report.put("sum", inStage);
            report.put("stageNumShow", inStage);
            stageReports.add(report);
        }
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("title", title);
        row.put("count", count);
        row.put("sum", leads.size());
        row.put("precent", leads.isEmpty() ? 0.0 : 100.0 * count / leads.size());
        row.put("stageReports", stageReports);
        return row;
    }

    private static Map<String, Object> report(BackendServer server, BackendServer.Request request, Map<String, Object> summary,
            List<Map<String, Object>> rows) throws BackendServer.ApiError {
        List<Map<String, Object>> members = new ArrayList<>();
        for (BackendServer.Account a : members(server, request)) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", a.userId);
            m.put("firstName", a.firstName);
            m.put("lastName", a.lastName);
            m.put("account", a.email);
            m.put("headUrl", a.data.get("headUrl"));
            members.add(m);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("members", members);
        data.put("summary", summary);
        data.put("reportList", rows);
        return data;
    }

    /** The members' leads of the period that have the field, counted by its value (a score by its zone), largest first. */
    private static Map<String, Object> zones(BackendServer server, BackendServer.Request request, String field, String listName,
            String zoneName) throws BackendServer.ApiError {
        Map<String, Long> counts = new TreeMap<>();
        long total = 0;
        for (BackendServer.Account member : members(server, request)) {
            for (Map<String, Object> lead : leadsInPeriod(server, member, request)) {
                Object value = fields(lead).get(field);
                if (value instanceof Number) {
                    long score = ((Number) value).longValue();
                    value = score <= 60 ? "0-60 score" : score <= 80 ? "61-80 score" : "81-100 score";
                }
                if (value != null && !value.toString().isEmpty()) {
                    counts.merge(value.toString(), 1L, Long::sum);
                    total++;
                }
            }
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        counts.entrySet().stream().sorted((a, b) -> Long.compare(b.getValue(), a.getValue())).forEach(e -> {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put(zoneName, e.getKey());
            row.put("leadCount", e.getValue());
            rows.add(row);
        });
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("totalCount", total);
        data.put(listName, rows);
        return data;
    }

    /** Each member's count in the period, most first, members with none left out: the timeline entries of the kind on its leads, or (kind null) the tasks it finished. */
    private static Map<String, Object> activity(BackendServer server, BackendServer.Request request, String kind, String totalName,
            String countName) throws BackendServer.ApiError {
        long[] range = period(request);
        List<Map<String, Object>> rows = new ArrayList<>();
        long total = 0;
        for (BackendServer.Account member : members(server, request)) {
            long count = 0;
            if (kind == null) {
                for (Map<String, Object> task : ChimeEndpoints.tasks(member).values()) {
                    long at = task.get("finishTime") instanceof Number ? ((Number) task.get("finishTime")).longValue() : 0;
                    count += Boolean.TRUE.equals(task.get("finishFlag")) && at >= range[0] && at < range[1] ? 1 : 0;
                }
            } else {
                for (Map<String, Object> lead : leadsOf(server, member)) {
                    for (Map<String, Object> entry : LeadDetailEndpoints.list(lead, "timeline")) {
                        long at = entry.get("timelineTime") instanceof Number ? ((Number) entry.get("timelineTime")).longValue() : 0;
                        count += kind.equals(String.valueOf(entry.get("timelineType"))) && at >= range[0] && at < range[1] ? 1 : 0;
                    }
                }
            }
            if (count > 0) {
                Map<String, Object> row = userRow(member);
                row.put(countName, count);
                rows.add(row);
                total += count;
            }
        }
        rows.sort((a, b) -> Long.compare(((Number) b.get(countName)).longValue(), ((Number) a.get(countName)).longValue()));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put(totalName, total);
        data.put("agentInfo", rows);
        return data;
    }

    private static Map<String, Object> userRow(BackendServer.Account member) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("userId", member.userId);
        row.put("userFirstName", member.firstName);
        row.put("userLastName", member.lastName);
        row.put("userHeadUrl", member.data.get("headUrl"));
        return row;
    }

    /** The time of the lead's first timeline entry other than a note, 0 when there is none. */
    @SuppressWarnings("unchecked")
    static long firstContact(Map<String, Object> lead) {
        long first = 0;
        Object timeline = lead.get("timeline");
        if (timeline instanceof List) {
            for (Map<String, Object> entry : (List<Map<String, Object>>) timeline) {
                Object type = entry.get("timelineType");
                Object time = entry.get("timelineTime");
                if (type instanceof Number && ((Number) type).intValue() != LeadDetailEndpoints.NOTE && time instanceof Number
                        && (first == 0 || ((Number) time).longValue() < first)) {
                    first = ((Number) time).longValue();
                }
            }
        }
        return first;
    }

    private static long createTime(Map<String, Object> lead) {
        Object time = fields(lead).get("createTime");
        return time instanceof Number ? ((Number) time).longValue() : 0;
    }

    private static long stageId(Map<String, Object> lead) {
        Object id = fields(lead).get("stageId");
        return id instanceof Number ? ((Number) id).longValue() : 1;
    }

    private static String source(Map<String, Object> lead) {
        Object source = fields(lead).get("source");
        return source == null || source.toString().isEmpty() ? "Other" : source.toString();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> fields(Map<String, Object> lead) {
        Object fields = lead.get("lead");
        return fields instanceof Map ? (Map<String, Object>) fields : new LinkedHashMap<>();
    }

    private static double rate(long part, long all) {
        return all == 0 ? 0.0 : (double) part / all;
    }

    private static Number parse(String value, long fallback) {
        try {
            return value == null || value.trim().isEmpty() ? fallback : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}

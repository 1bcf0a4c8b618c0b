// Stand-in for the app's own REST backend: the lead page's other tabs and call logging (activities
// logged after a call, dialer call results, listing alerts and market report, appointment edits).
// Works on the leads LeadDetailEndpoints keeps and the tasks ChimeEndpoints keeps.
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public final class LeadMoreEndpoints {
    /** The timeline type of an outgoing dialer call (the app's TimeLineAdapter case 87). */
    static final int DIALER_CALL_OUT = 87;
    /** The timeline type of a call log (as LeadDetailEndpoints' manual logs). */
    static final int CALL_LOG = 25;
    private static final AtomicLong IDS = new AtomicLong(190000);

    private LeadMoreEndpoints() {
    }

    /** The account's dialer call records, by callRecordId. */
    @SuppressWarnings("unchecked")
    public static Map<Long, Map<String, Object>> callRecords(BackendServer.Account account) {
        return (Map<Long, Map<String, Object>>) account.data.computeIfAbsent("leadCallRecords", k -> new ConcurrentHashMap<Long, Map<String, Object>>());
    }

    /** Records an outgoing dialer call to a lead's phone, with its timeline entry; returns the record. */
    public static Map<String, Object> putCall(BackendServer.Account account, long leadId, String leadPhone, String userPhone) throws BackendServer.ApiError {
        long now = System.currentTimeMillis();
        Map<String, Object> record = new ConcurrentHashMap<>();
        long id = IDS.incrementAndGet();
        record.put("id", id);
        record.put("leadId", leadId);
        record.put("leadPhoneNumber", leadPhone);
        record.put("showUserNumber", userPhone);
        record.put("startTime", now - 60000);
        record.put("endTime", now);
        record.put("duration", 60);
        record.put("status", "completed");
        record.put("rateScore", 0);
        callRecords(account).put(id, record);
        Map<String, Object> activity = new LinkedHashMap<>();
        activity.put("callNumber", leadPhone);
        activity.put("outcome", "");
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("callRecordId", id);
        content.put("activityContent", activity);
        timeline(lead(account, leadId)).add(entry(account, leadId, DIALER_CALL_OUT, content));
        return record;
    }

    /** A text sent to the lead through the virtual number (timeline type 43), with its photos. */
    public static Map<String, Object> putText(BackendServer.Account account, long leadId, String message, List<String> imageUrls) throws BackendServer.ApiError {
        Map<String, Object> activity = new LinkedHashMap<>();
        activity.put("message", message);
        activity.put("imageList", new ArrayList<>(imageUrls));
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("status", "Delivered");
        content.put("activityTime", System.currentTimeMillis());
        content.put("activityContent", activity);
        Map<String, Object> entry = entry(account, leadId, 43, content);
        timeline(lead(account, leadId)).add(entry);
        return entry;
    }

    /** A recorded call with the lead (timeline type 61): its title and recording. */
    public static Map<String, Object> putRecording(BackendServer.Account account, long leadId, String title, String recordingUrl) throws BackendServer.ApiError {
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("content", title);
        content.put("recordingUrl", recordingUrl);
        content.put("recordingDuration", "65");
        Map<String, Object> entry = entry(account, leadId, 61, content);
        timeline(lead(account, leadId)).add(entry);
        return entry;
    }

    /** A listing alert of the lead (the keys the app's PeopleAlertItem reads). */
    public static Map<String, Object> putAlert(BackendServer.Account account, long leadId, String name, String cities) throws BackendServer.ApiError {
        Map<String, Object> alert = new LinkedHashMap<>();
        alert.put("id", IDS.incrementAndGet());
        alert.put("leadId", leadId);
        alert.put("userId", account.userId);
        alert.put("alertName", name);
        alert.put("cities", cities);
        alert.put("frequency", "Daily");
        alert.put("openMailCountDescription", "0");
        alert.put("createTime", System.currentTimeMillis());
        alert.put("type", 1);
        list(lead(account, leadId), "alerts").add(alert);
        return alert;
    }

    /** A market report e-mail sent to the lead now, opened or not. */
    public static Map<String, Object> putMarketReportMail(BackendServer.Account account, long leadId, boolean opened) throws BackendServer.ApiError {
        Map<String, Object> mail = new LinkedHashMap<>();
        mail.put("id", IDS.incrementAndGet());
        mail.put("sendDate", System.currentTimeMillis());
        mail.put("opened", opened);
        list(lead(account, leadId), "marketReportMails").add(mail);
        return mail;
    }

    /** The account's drip mail campaigns (id, name, accessFlag 0 team / 1 agent, mailCount). */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> dripmails(BackendServer.Account account) {
        return (List<Map<String, Object>>) account.data.computeIfAbsent("dripmails", k -> new CopyOnWriteArrayList<Map<String, Object>>());
    }

    /** Adds a drip mail campaign of mailCount mails, shared with the team (accessFlag 0) or the agent's own (1). */
    public static Map<String, Object> putDripmail(BackendServer.Account account, String name, int accessFlag, int mailCount) {
        Map<String, Object> drip = new LinkedHashMap<>();
        drip.put("id", IDS.incrementAndGet());
        drip.put("teamId", account.teamId);
        drip.put("name", name);
        drip.put("createId", account.userId);
        drip.put("accessFlag", accessFlag);
        drip.put("mailCount", mailCount);
        drip.put("state", 1);
        drip.put("createTime", System.currentTimeMillis());
        dripmails(account).add(drip);
        return drip;
    }

    /** The account's smart plans applied to leads (the keys the app's SmartPlanInfo reads, plus leadId). */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> smartPlanApplications(BackendServer.Account account) {
        return (List<Map<String, Object>>) account.data.computeIfAbsent("smartPlanApplications", k -> new CopyOnWriteArrayList<Map<String, Object>>());
    }

    /** The account's smart plans (the keys the app's SmartPlanPack reads), by id. */
    @SuppressWarnings("unchecked")
    public static Map<Long, Map<String, Object>> smartPlans(BackendServer.Account account) {
        return (Map<Long, Map<String, Object>>) account.data.computeIfAbsent("smartPlans", k -> new ConcurrentHashMap<Long, Map<String, Object>>());
    }

    /** Makes a smart plan of email steps (one per name) and applies it, running, to the lead; returns the application. */
    public static Map<String, Object> putSmartPlan(BackendServer.Account account, long leadId, String name, String... stepNames) {
        long planId = IDS.incrementAndGet();
        List<Map<String, Object>> steps = new ArrayList<>();
        for (String stepName : stepNames) {
            Map<String, Object> email = new LinkedHashMap<>();
            email.put("id", IDS.incrementAndGet());
            email.put("name", stepName);
            email.put("teamId", account.teamId);
            // The app's step kinds: 1 call, 2 email (LeadTaskFinishWay).
            email.put("type", 2);
            Map<String, Object> step = new LinkedHashMap<>();
            step.put("id", IDS.incrementAndGet());
            step.put("smartPlanId", planId);
            step.put("wait", 1);
            step.put("type", 1);
            step.put("leftActionType", "email");
            step.put("leftAction", email);
            steps.add(step);
        }
        Map<String, Object> pack = new ConcurrentHashMap<>();
        pack.put("id", planId);
        pack.put("name", name);
        pack.put("accessFlag", 0);
        pack.put("steps", steps.size());
        pack.put("planStepPackList", steps);
        smartPlans(account).put(planId, pack);
        return apply(account, leadId, pack);
    }

    /** Applies the plans (ids joined by commas) to the lead; that is part of a paid plan: the account's profile must have smartPlanEnabled. */
    static void applyPlans(BackendServer.Account account, long leadId, String planIds) throws BackendServer.ApiError {
        Object profile = account.data.get("profile");
        if (!(profile instanceof Map && Boolean.TRUE.equals(((Map<?, ?>) profile).get("smartPlanEnabled")))) {
            throw new BackendServer.ApiError(403, "Smart Plans are part of a paid plan. Upgrade to apply them.");
        }
        for (String id : planIds.split(",")) {
            Map<String, Object> pack = smartPlans(account).get(Long.parseLong(id.trim()));
            if (pack == null) {
                throw new BackendServer.ApiError(120000, "This smart plan no longer exists.");
            }
            apply(account, leadId, pack);
        }
    }

    /** Applies a smart plan, running, to the lead; returns the application. */
    private static Map<String, Object> apply(BackendServer.Account account, long leadId, Map<String, Object> pack) {
        Map<String, Object> plan = new ConcurrentHashMap<>();
        plan.put("id", IDS.incrementAndGet());
        plan.put("smartPlanId", pack.get("id"));
        plan.put("leadId", leadId);
        plan.put("name", pack.get("name"));
        plan.put("step", pack.get("steps"));
        plan.put("finishStep", 0);
        plan.put("state", 1);
        plan.put("createTime", System.currentTimeMillis());
        plan.put("creatorName", account.firstName + " " + account.lastName);
        // The plan's own access flag (0 mine, 1 team, 2 office): the plan list tags each row by it.
        plan.put("accessFlag", pack.get("accessFlag"));
        smartPlanApplications(account).add(plan);
        return plan;
    }

    private static Map<String, Object> application(BackendServer.Account account, long id) throws BackendServer.ApiError {
        for (Map<String, Object> plan : smartPlanApplications(account)) {
            if (((Number) plan.get("id")).longValue() == id) {
                return plan;
            }
        }
        throw new BackendServer.ApiError(404, "No such smart plan.");
    }

    /** The account's hand-picked listing sets, by handpickId; each holds leadId and listings. */
    @SuppressWarnings("unchecked")
    public static Map<Long, Map<String, Object>> handpicks(BackendServer.Account account) {
        return (Map<Long, Map<String, Object>>) account.data.computeIfAbsent("handpicks", k -> new ConcurrentHashMap<Long, Map<String, Object>>());
    }

    /** A set of listings picked for a lead (each: streetAddress, price, and city and zipCode where known); returns its handpickId. */
    public static long putHandpick(BackendServer.Account account, long leadId, List<Map<String, Object>> picked) {
        long id = IDS.incrementAndGet();
        List<Map<String, Object>> listings = new CopyOnWriteArrayList<>();
        for (Map<String, Object> fields : picked) {
            Map<String, Object> listing = new ConcurrentHashMap<>(fields);
            listing.put("id", IDS.incrementAndGet());
            // The full address: the street with the city and ZIP code that are known.
            listing.put("fullAddress", java.util.stream.Stream.of("streetAddress", "city", "zipCode").map(fields::get)
                    .filter(v -> v != null && !"".equals(v)).map(String::valueOf).collect(java.util.stream.Collectors.joining(", ")));
            listing.put("hasSent", false);
            listing.put("hasClicked", false);
            listings.add(listing);
        }
        Map<String, Object> handpick = new ConcurrentHashMap<>();
        handpick.put("leadId", leadId);
        handpick.put("listings", listings);
        handpicks(account).put(id, handpick);
        return id;
    }

    private static List<Map<String, Object>> handpickListings(BackendServer.Request request) throws BackendServer.ApiError {
        Map<String, Object> handpick = handpicks(request.session().account).get(Long.parseLong(required(request, "handpickId")));
        if (handpick == null) {
            throw new BackendServer.ApiError(404, "No such hand-picked list.");
        }
        return list(handpick, "listings");
    }

    static void register(BackendServer server) {
        // Hand-picked listings, a page at a time (pages from 0); sending emails them to the lead,
        // a click marks one viewed.
        server.route("lead/alert/getHandpickList", request -> {
            List<Map<String, Object>> listings = handpickListings(request);
            int page = Integer.parseInt(required(request, "page"));
            int size = Integer.parseInt(required(request, "pageSize"));
            int from = Math.min(page * size, listings.size());
            int to = Math.min(from + size, listings.size());
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("handpickList", new ArrayList<>(listings.subList(from, to)));
            data.put("hasMore", to < listings.size());
            return data;
        });
        server.route("lead/alert/handpick/sendEmail", request -> {
            List<Map<String, Object>> listings = handpickListings(request);
            List<Map<String, Object>> chosen = new ArrayList<>();
            for (String raw : required(request, "listingIds").split(",")) {
                long id = Long.parseLong(raw.trim());
                Map<String, Object> listing = listings.stream().filter(l -> ((Number) l.get("id")).longValue() == id).findFirst().orElse(null);
                if (listing == null) {
                    throw new BackendServer.ApiError(404, "No such listing.");
                }
                chosen.add(listing);
            }
            for (Map<String, Object> listing : chosen) {
                listing.put("hasSent", true);
            }
            return null;
        });
        server.route("lead/alert/handpick/click", request -> {
            long id = Long.parseLong(required(request, "listingId"));
            for (Map<String, Object> listing : handpickListings(request)) {
                if (((Number) listing.get("id")).longValue() == id) {
                    listing.put("hasClicked", true);
                    return null;
                }
            }
            throw new BackendServer.ApiError(404, "No such listing.");
        });
        // A lead's smart plans (deleted ones left out); pause (state 3), restart (1) and delete.
        server.route("crm/smartplan/application/list", request -> {
            long leadId = Long.parseLong(required(request, "leadId"));
            List<Map<String, Object>> plans = new ArrayList<>();
            for (Map<String, Object> plan : smartPlanApplications(request.session().account)) {
                if (((Number) plan.get("leadId")).longValue() == leadId) {
                    plans.add(new LinkedHashMap<>(plan));
                }
            }
            return plans;
        });
        // One smart plan with its steps, by the id in the path.
        server.route("api/smart-plan-server/smartplan/*/app/detail", request -> {
            Map<String, Object> pack = smartPlans(request.session().account).get(Long.parseLong(request.path.split("/")[4]));
            if (pack == null) {
                throw new BackendServer.ApiError(120000, "This smart plan no longer exists.");
            }
            return new LinkedHashMap<>(pack);
        });
        server.route("api/smart-plan-server/smartplan/application/pause", request -> {
            Map<String, Object> plan = application(request.session().account, Long.parseLong(required(request, "applicationId")));
            if (((Number) plan.get("state")).intValue() != 1 && ((Number) plan.get("state")).intValue() != 6) {
                throw new BackendServer.ApiError(400, "Only a running smart plan can be paused.");
            }
            plan.put("state", 3);
            return null;
        });
        server.route("api/smart-plan-server/smartplan/application/*/restart", request -> {
            Map<String, Object> plan = application(request.session().account, Long.parseLong(request.path.split("/")[5]));
            if (((Number) plan.get("state")).intValue() != 3) {
                throw new BackendServer.ApiError(400, "Only a paused smart plan can be restarted.");
            }
            plan.put("state", 1);
            return null;
        });
        server.route("crm/smartplan/application/delete", request -> {
            BackendServer.Account account = request.session().account;
            smartPlanApplications(account).remove(application(account, Long.parseLong(required(request, "applicationId"))));
            return null;
        });
        // The smart plan templates of one access flag (0 mine, 1 team, 2 office), each with applyFlag
        // when the lead has it running or paused; the add-lead page asks with no lead yet (listWithFilter).
        BackendServer.Handler templateList = request -> {
            BackendServer.Account account = request.session().account;
            long leadId = PeopleEndpoints.number(request, "leadId", -1);
            List<Map<String, Object>> templates = new ArrayList<>();
            for (Map<String, Object> pack : new java.util.TreeMap<>(smartPlans(account)).values()) {
                if (String.valueOf(pack.get("accessFlag")).equals(required(request, "accessFlag"))) {
                    Map<String, Object> template = new LinkedHashMap<>();
                    template.put("id", pack.get("id"));
                    template.put("name", pack.get("name"));
                    template.put("applyFlag", smartPlanApplications(account).stream().anyMatch(plan ->
                            ((Number) plan.get("leadId")).longValue() == leadId && plan.get("smartPlanId").equals(pack.get("id"))));
                    templates.add(template);
                }
            }
            return templates;
        };
        server.route("crm/smartplan/settings/listWithApplyFlag", templateList);
        server.route("crm/smartplan/settings/listWithFilter", templateList);
        // The People filter's smart plan choices, each {key, value}: the states a lead's plans may be in (the app's
        // DefaultSmartPlanEnum: -2 a plan running, -1 one not running, 0 none) and the account's plans.
        server.route("crm/smartplan/settings/list", request -> {
            List<Map<String, Object>> states = new ArrayList<>();
            String[] names = {"Active Smart Plan", "Inactive Smart Plan", "Without Smart Plan"};
            for (int i = 0; i < names.length; i++) {
                states.add(Map.of("key", i - 2, "value", names[i]));
            }
            List<Map<String, Object>> plans = new ArrayList<>();
            for (Map<String, Object> pack : new java.util.TreeMap<>(smartPlans(request.session().account)).values()) {
                plans.add(Map.of("key", pack.get("id"), "value", pack.get("name")));
            }
            return Map.of("stateList", states, "smartPlanList", plans);
        });
        server.route("crm/smartplan/application/applyMultiPlan", request -> {
            applyPlans(request.session().account, Long.parseLong(required(request, "leadId")), required(request, "planIdList"));
            return null;
        });
        // The campaigns a lead can get (of one access flag; filterEmpty 1 leaves out those without
        // mails), each with applyFlag when the lead has it, and the ids the lead has.
        server.route("dripmail/listWithApply/v2", request -> {
            BackendServer.Account account = request.session().account;
            List<Object> applied = list(find(request), "dripmailIds");
            boolean filterEmpty = "1".equals(request.param("filterEmpty"));
            String access = request.param("accessFlagSet");
            List<Map<String, Object>> drips = new ArrayList<>();
            for (Map<String, Object> stored : dripmails(account)) {
                if ((access != null && !access.equals(String.valueOf(stored.get("accessFlag"))))
                        || (filterEmpty && ((Number) stored.get("mailCount")).intValue() == 0)) {
                    continue;
                }
                Map<String, Object> drip = new LinkedHashMap<>(stored);
                drip.put("applyFlag", applied.contains(stored.get("id")));
                drips.add(drip);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("dripmailList", drips);
            data.put("dripmailIds", new ArrayList<>(applied));
            return data;
        });
        // Starts the chosen campaigns (comma-separated ids) for the lead.
        server.route("dripmail/assignToLead/v2", request -> {
            BackendServer.Account account = request.session().account;
            List<Object> applied = list(find(request), "dripmailIds");
            for (String raw : required(request, "dripmailIds").split(",")) {
                if (raw.trim().isEmpty()) {
                    continue;
                }
                long id = Long.parseLong(raw.trim());
                if (dripmails(account).stream().noneMatch(d -> ((Number) d.get("id")).longValue() == id)) {
                    throw new BackendServer.ApiError(404, "No such drip mail.");
                }
                if (!applied.contains(id)) {
                    applied.add(id);
                }
            }
            return null;
        });
        // An activity with the lead (a call just made, a chat ...): kept in the lead's activities
        // and, for calls, shown in its timeline as a call log.
        server.route("lead/activity/add", request -> {
            BackendServer.Account account = request.session().account;
            long leadId = Long.parseLong(required(request, "leadId"));
            Map<String, Object> lead = lead(account, leadId);
            Map<String, Object> activity = new LinkedHashMap<>();
            activity.put("id", IDS.incrementAndGet());
            activity.put("leadId", leadId);
            activity.put("activityType", Integer.parseInt(required(request, "activityType")));
            activity.put("activityTime", Long.parseLong(required(request, "activityTime")));
            activity.put("activityContent", request.param("activityContent"));
            activity.put("callNumber", request.param("callNumber"));
            activity.put("outcome", request.param("outcome"));
            list(lead, "activities").add(activity);
            Map<String, Object> log = new LinkedHashMap<>();
            log.put("message", request.param("activityContent"));
            log.put("callNumber", request.param("callNumber"));
            log.put("outcome", request.param("outcome"));
            Map<String, Object> content = new LinkedHashMap<>();
            content.put("activityContent", log);
            timeline(lead).add(entry(account, leadId, CALL_LOG, content));
            ((Map<String, Object>) lead.get("lead")).put("lastTouch", System.currentTimeMillis());
            return activity;
        });
        // A call or text the phone itself made, logged by the number dialled: it goes to the lead
        // with that number (in its phoneList, digits compared), and to its timeline.
        server.route("lead/activity/addByLeadPhone", request -> {
            BackendServer.Account account = request.session().account;
            String number = required(request, "leadPhoneNumber").replaceAll("\\D", "");
            for (Map.Entry<Long, Map<String, Object>> lead : LeadDetailEndpoints.leads(account).entrySet()) {
                for (Map<String, Object> phone : LeadMoreEndpoints.<Map<String, Object>>list(lead.getValue(), "phoneList")) {
                    if (!number.isEmpty() && number.equals(String.valueOf(phone.get("phone")).replaceAll("\\D", ""))) {
                        Map<String, Object> activity = new LinkedHashMap<>();
                        activity.put("id", IDS.incrementAndGet());
                        activity.put("leadId", lead.getKey());
                        activity.put("activityType", Integer.parseInt(required(request, "activityType")));
                        activity.put("sponsorLabel", Integer.parseInt(required(request, "sponsorLabel")));
                        activity.put("activityTime", Long.parseLong(required(request, "activityTime")));
                        activity.put("activityContent", request.param("activityContent"));
                        activity.put("callNumber", request.param("leadPhoneNumber"));
                        list(lead.getValue(), "activities").add(activity);
                        // On the lead's timeline as a logged call (a text: the phone's text, 22, "messaged").
                        Map<String, Object> log = new LinkedHashMap<>();
                        // A call's content is its duration, if the phone gave one (a JSON null arrives as "null").
                        if (!"null".equals(String.valueOf(request.param("activityContent")))) {
                            log.put("message", request.param("activityContent"));
                        }
                        log.put("callNumber", request.param("leadPhoneNumber"));
                        Map<String, Object> content = new LinkedHashMap<>();
                        content.put("activityContent", log);
                        timeline(lead.getValue()).add(entry(account, lead.getKey(), "22".equals(request.param("activityType")) ? 24 : CALL_LOG, content));
                        ((Map<String, Object>) lead.getValue().get("lead")).put("lastTouch", System.currentTimeMillis());
                        return activity;
                    }
                }
            }
            throw new BackendServer.ApiError(404, "No lead has this number.");
        });
        // A company dialer user's call to a lead's phone: the dialer places it and records it, and the app
        // opens the call's result by its callRecordId.
        server.route("api/dialer-server/app/call", request -> {
            BackendServer.Account account = request.session().account;
            Map<String, Object> lead = find(request);
            String from = request.param("fromNumber");
            Map<String, Object> record = putCall(account, Long.parseLong(required(request, "leadId")), required(request, "leadPhoneNumber"), from == null ? "" : from);
            ((Map<String, Object>) lead.get("lead")).put("lastTouch", System.currentTimeMillis());
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("callRecordId", record.get("id"));
            data.put("status", record.get("status"));
            return data;
        });
        // One dialer call's result (record, recordings), by the record id in the path.
        server.route("api/dialer-server/callrecord/callresult/*", request -> {
            long id = Long.parseLong(request.path.substring(request.path.lastIndexOf('/') + 1));
            Map<String, Object> record = callRecords(request.session().account).get(id);
            if (record == null) {
                throw new BackendServer.ApiError(404, "No such call.");
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("dialerCallRecord", new LinkedHashMap<>(record));
            data.put("dialerRecordingList", new ArrayList<>());
            return data;
        });
        // Saves a call's outcome, rating and note, and shows the outcome on its timeline entry.
        server.route("api/dialer-server/callrecord/callresult/save", request -> {
            BackendServer.Account account = request.session().account;
            long id = Long.parseLong(required(request, "callRecordId"));
            Map<String, Object> record = callRecords(account).get(id);
            if (record == null || ((Number) record.get("leadId")).longValue() != Long.parseLong(required(request, "leadId"))) {
                throw new BackendServer.ApiError(404, "No such call of this lead.");
            }
            String outcome = required(request, "outcome");
            record.put("outcome", outcome);
            record.put("rateScore", Integer.parseInt(required(request, "rateScore")));
            record.put("note", request.param("note") == null ? "" : request.param("note"));
            for (Map<String, Object> entry : timeline(lead(account, ((Number) record.get("leadId")).longValue()))) {
                Map<?, ?> content = (Map<?, ?>) entry.get("content");
                if (content.get("callRecordId") instanceof Number && ((Number) content.get("callRecordId")).longValue() == id) {
                    ((Map<String, Object>) content.get("activityContent")).put("outcome", outcome);
                }
            }
            return null;
        });
        // The engagement tab: the lead's listing alerts (all kept as buyer alerts).
        server.route("lead/alert/getAlertMap", request -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("buyer", new ArrayList<>(list(find(request), "alerts")));
            data.put("seller", new ArrayList<>());
            data.put("isSubscribed", false);
            data.put("isLackData", false);
            return data;
        });
        // The lead's market report covers its own city and ZIP code and those of the listings picked
        // for it; a lead with no such area has none.
        server.route("lead/marketReport/query", request -> {
            long leadId = Long.parseLong(required(request, "leadId"));
            List<Map<?, ?>> places = new ArrayList<>();
            places.add((Map<?, ?>) find(request).get("lead"));
            for (Map<String, Object> handpick : handpicks(request.session().account).values()) {
                if (((Number) handpick.get("leadId")).longValue() == leadId) {
                    places.addAll(LeadMoreEndpoints.<Map<?, ?>>list(handpick, "listings"));
                }
            }
            Map<String, java.util.Set<String>> areas = new LinkedHashMap<>();
            for (String key : new String[]{"city", "zipCode"}) {
                areas.put(key, new java.util.LinkedHashSet<>());
                places.stream().map(place -> place.get(key)).filter(v -> v != null && !"".equals(v)).forEach(v -> areas.get(key).add(String.valueOf(v)));
            }
            Map<String, Object> data = new LinkedHashMap<>();
            if (areas.get("city").isEmpty() && areas.get("zipCode").isEmpty()) {
                return data;
            }
            com.google.gson.JsonObject areasJson = new com.google.gson.JsonObject();
            List<String> all = new ArrayList<>();
            areas.forEach((key, values) -> {
                areasJson.addProperty(key, String.join(";", values));
                all.addAll(values);
            });
            Map<String, Object> report = new LinkedHashMap<>();
            report.put("leadId", leadId);
            report.put("areas", areasJson.toString());
            report.put("areaStr", String.join(", ", all));
            // The mails the report sent the lead and those it opened, how often it goes out (the lead's
            // setting, empty when none is kept) and its kind as the alerts' type: 2 for a seller, else 1.
            List<Map<String, Object>> mails = list(find(request), "marketReportMails");
            report.put("emailCount", mails.size());
            report.put("emailOpenCount", mails.stream().filter(mail -> Boolean.TRUE.equals(mail.get("opened"))).count());
            Map<?, ?> fields = places.get(0);
            report.put("frequencyStr", fields.get("marketReportFrequency") == null ? "" : fields.get("marketReportFrequency"));
            report.put("type", "1".equals(String.valueOf(fields.get("leadListingType"))) ? 2 : 1);
            data.put("marketReportVo", report);
            // Whether the lead takes the report: its marketReportState (1 offered, as while none is kept).
            Object state = ((Map<?, ?>) find(request).get("states")).get("marketReportState");
            data.put("subscribeFlag", state == null || "1".equals(String.valueOf(state)));
            return data;
        });
        server.route("lead/alert/remove", request -> {
            long alertId = Long.parseLong(required(request, "alertId"));
            if (!LeadMoreEndpoints.<Map<String, Object>>list(find(request), "alerts").removeIf(a -> ((Number) a.get("id")).longValue() == alertId)) {
                throw new BackendServer.ApiError(404, "No such alert.");
            }
            return null;
        });
        // Edits an appointment (a task of type 7) in place; a showing request (type 8) accepted in the editor becomes one.
        server.route("api/smart-plan-server/app/appointments/update", request -> {
            Map<String, Object> task = ChimeEndpoints.tasks(request.session().account).get(Long.parseLong(required(request, "id")));
            if (task == null || !(Integer.valueOf(7).equals(task.get("taskType")) || Integer.valueOf(8).equals(task.get("taskType")))) {
                throw new BackendServer.ApiError(404, "No such appointment.");
            }
            task.put("taskType", 7);
            task.put("description", required(request, "description"));
            task.put("deadline", Long.parseLong(required(request, "deadline")));
            task.put("endTime", Long.parseLong(required(request, "endTime")));
            task.put("allDay", Boolean.parseBoolean(request.param("allDay")));
            if (request.param("address") != null) {
                task.put("address", request.param("address"));
            }
            LeadDetailEndpoints.keepAppointmentChoices(request, task);
            task.put("updateTime", System.currentTimeMillis());
            return new LinkedHashMap<>(task);
        });
    }

    public static Map<String, Object> entry(BackendServer.Account user, long leadId, int type, Map<String, Object> content) {
        long now = System.currentTimeMillis();
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("id", IDS.incrementAndGet());
        entry.put("leadId", leadId);
        entry.put("timelineType", type);
        entry.put("content", content);
        entry.put("timelineTime", now);
        // The time the app's timeline rows show.
        entry.put("createTime", now);
        entry.put("updateTime", now);
        entry.put("fromFirstName", user.firstName);
        entry.put("fromLastName", user.lastName);
        entry.put("firstName", user.firstName);
        entry.put("lastName", user.lastName);
        Object lead = LeadDetailEndpoints.leads(user).get(leadId) == null ? null : LeadDetailEndpoints.leads(user).get(leadId).get("lead");
        if (lead instanceof Map) {
            entry.put("leadName", (((Map<?, ?>) lead).get("firstName") + " " + ((Map<?, ?>) lead).get("lastName")).trim());
            // The agent called or texted the lead: the lead is the entry's "to" (the rows read "Alex Agent texted Dana Buyer").
            entry.put("toFirstName", ((Map<?, ?>) lead).get("firstName"));
            entry.put("toLastName", ((Map<?, ?>) lead).get("lastName"));
        }
        return entry;
    }

    private static Map<String, Object> find(BackendServer.Request request) throws BackendServer.ApiError {
        Map<String, Object> lead = LeadDetailEndpoints.leads(request.session().account).get(Long.parseLong(required(request, "leadId")));
        if (lead == null) {
            throw new BackendServer.ApiError(LeadDetailEndpoints.LEAD_NOT_FOUND, "This lead has been deleted.");
        }
        return lead;
    }

    private static Map<String, Object> lead(BackendServer.Account account, long leadId) throws BackendServer.ApiError {
        Map<String, Object> lead = LeadDetailEndpoints.leads(account).get(leadId);
        if (lead == null) {
            throw new BackendServer.ApiError(LeadDetailEndpoints.LEAD_NOT_FOUND, "This lead has been deleted.");
        }
        return lead;
    }

    private static String required(BackendServer.Request request, String name) throws BackendServer.ApiError {
        String value = request.param(name);
        if (value == null) {
            throw new BackendServer.ApiError(400, "Missing " + name + ".");
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> timeline(Map<String, Object> lead) {
        return (List<Map<String, Object>>) lead.get("timeline");
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> list(Map<String, Object> lead, String key) {
        return (List<T>) lead.computeIfAbsent(key, k -> new CopyOnWriteArrayList<T>());
    }
}

// Stand-in for the app's own REST backend: the People lists' endpoints (lead search, group list).
// Leads are LeadDetailEndpoints' store (the account's "leads", by leadId); groups live in the account's
// data under "groups" (by id: name, reminderDay) and a lead's groups in its "groupList" ({id, name}).
package server;

import java.util.ArrayList;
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
        group.put("reminderDay", 0);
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

    static void register(BackendServer server) {
        // The lead sources a new lead may come from.
        server.route("lead/source/list", request -> new ArrayList<>(sources(request.session().account)));
        // Leads whose name, e-mail or phone holds "s" (all stages for stageId 0), newest touch first, paged.
        server.route("api/lead/app/search", request -> {
            BackendServer.Account account = request.session().account;
            String s = request.param("s") == null ? "" : request.param("s").toLowerCase(Locale.ROOT);
            long stageId = number(request, "stageId", 0);
            int curPage = (int) number(request, "curPage", 0);
            int pageSize = (int) number(request, "pageSize", 25);
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> stored : LeadDetailEndpoints.leads(account).values()) {
                @SuppressWarnings("unchecked")
                Map<String, Object> lead = (Map<String, Object>) stored.get("lead");
                String text = (lead.get("firstName") + " " + lead.get("lastName") + " " + lead.get("email") + " "
                        + lead.get("phone")).toLowerCase(Locale.ROOT);
                boolean inStage = stageId == 0 || (lead.get("stageId") instanceof Number
                        && ((Number) lead.get("stageId")).longValue() == stageId);
                if (inStage && text.contains(s)) {
                    found.add(lead);
                }
            }
            found.sort(Comparator.comparingLong((Map<String, Object> l) -> l.get("lastTouch") instanceof Number
                    ? ((Number) l.get("lastTouch")).longValue() : 0L).reversed());
            List<Map<String, Object>> page = new ArrayList<>();
            for (int i = curPage * pageSize; i < found.size() && page.size() < pageSize; i++) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("lead", found.get(i));
                page.add(row);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("curPage", curPage);
            data.put("total", found.size());
            data.put("hasMore", (curPage + 1) * pageSize < found.size());
            data.put("searchLeadList", page);
            return data;
        });
        // A stage's leads (stageId 0: all; -3: the new leads, those not yet touched), newest assignment
        // first, paged.
        server.route("api/lead/list/withPage", request -> {
            BackendServer.Account account = request.session().account;
            long stageId = number(request, "stageId", 0);
            int curPage = (int) number(request, "curPage", 0);
            int pageSize = (int) number(request, "pageSize", 20);
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> stored : LeadDetailEndpoints.leads(account).values()) {
                @SuppressWarnings("unchecked")
                Map<String, Object> lead = (Map<String, Object>) stored.get("lead");
                boolean match = stageId == 0
                        || (stageId == NEW_LEADS && longOf(lead, "lastTouch") == 0)
                        || longOf(lead, "stageId") == stageId;
                if (match) {
                    found.add(lead);
                }
            }
            found.sort(Comparator.comparingLong((Map<String, Object> l) -> longOf(l, "assignTime")).reversed());
            List<Map<String, Object>> page = new ArrayList<>();
            for (int i = curPage * pageSize; i < found.size() && page.size() < pageSize; i++) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("lead", found.get(i));
                page.add(row);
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
        // Adds a lead (name, stage, phones and e-mails as the app sends them) to the lead store.
        server.route("api/lead/add/multiEmail", request -> {
            BackendServer.Account account = request.session().account;
            Map<String, Object> fields = new LinkedHashMap<>();
            long leadId = IDS.incrementAndGet();
            fields.put("leadId", leadId);
            fields.put("firstName", request.param("firstName"));
            fields.put("lastName", request.param("lastName"));
            fields.put("stageId", number(request, "stageId", 0));
            fields.put("leadSource", number(request, "leadSource", 0));
            fields.put("phoneList", request.param("phoneList"));
            fields.put("emailList", request.param("emailList"));
            fields.put("assignTime", System.currentTimeMillis());
            fields.put("lastTouch", 0L);
            putLead(account, fields);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("leadId", leadId);
            return data;
        });
        // The account's groups, each with the number of leads in it.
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
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("groups", list);
            return data;
        });
    }

    private static long longOf(Map<String, Object> lead, String key) {
        Object value = lead.get(key);
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }

    private static long number(BackendServer.Request request, String name, long otherwise) {
        String value = request.param(name);
        return value == null || value.isEmpty() ? otherwise : Long.parseLong(value);
    }
}

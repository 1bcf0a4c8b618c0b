// Stand-in endpoints of the chat part (SMS templates filled in for a chat, texts with images): see BackendServer.
package server;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ChatEndpoints {
    private ChatEndpoints() {
    }

    static void register(BackendServer server) {
        // A saved SMS template as it would go to the lead: the template's text, with the lead's
        // first name put in for {first_name} when the lead is known.
        server.route("api/dialer-server/vsms/template/getRealTemplateInfo/*", request -> {
            BackendServer.Account account = request.session().account;
            String path = request.path;
            long id;
            try {
                id = Long.parseLong(path.substring(path.lastIndexOf('/') + 1));
            } catch (NumberFormatException e) {
                throw new BackendServer.ApiError(300002, "Bad template id.");
            }
            Map<String, Object> template = ChimeEndpoints.smsTemplates(account).get(id);
            if (template == null) {
                throw new BackendServer.ApiError(300004, "Template not found");
            }
            Map<String, Object> real = new LinkedHashMap<>(template);
            String content = String.valueOf(template.get("smsContent"));
            Map<?, ?> lead = lead(account, request.param("leadId"));
            if (lead != null && lead.get("firstName") != null) {
                content = content.replace("{first_name}", String.valueOf(lead.get("firstName")));
            }
            real.put("smsContent", content);
            return real;
        });
    }

    /** Team members whose name or e-mail contains the search text (all with an empty search), by first name. */
    static void registerMembers(BackendServer server) {
        server.route("team/member/search", request -> {
            BackendServer.Account me = request.session().account;
            String search = request.param("search") == null ? "" : request.param("search").trim().toLowerCase();
            java.util.List<Map<String, Object>> found = new java.util.ArrayList<>();
            for (BackendServer.Account a : server.accounts.values()) {
                String name = (a.firstName + " " + a.lastName).toLowerCase();
                if (a.teamId != me.teamId || !(name.contains(search) || a.email.toLowerCase().contains(search))) {
                    continue;
                }
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id", a.userId);
                m.put("memberUserId", a.userId);
                m.put("firstName", a.firstName);
                m.put("lastName", a.lastName);
                m.put("email", a.email);
                m.put("nimAccid", "agent" + a.userId);
                m.put("virtualNumber", a.data.getOrDefault("virtualNumber", ""));
                m.put("chatHeadUrl", "");
                found.add(m);
            }
            found.sort(java.util.Comparator.comparing(m -> String.valueOf(m.get("firstName"))));
            return found;
        });
    }

    /** The fields of one of the account's leads, or null. */
    private static Map<?, ?> lead(BackendServer.Account account, String leadId) {
        try {
            Map<String, Object> lead = leadId == null ? null : LeadDetailEndpoints.leads(account).get(Long.parseLong(leadId));
            return lead == null ? null : (Map<?, ?>) lead.get("lead");
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The chat profile of a chat account, as the extension the app parses: T user type (0 agent,
     * 5 buyer, 6 seller), L the lead id, I the user id. Agents chat as agent<userId>, the
     * account's leads as lead<leadId>. */
    static void registerProfiles(BackendServer server) {
        server.route("nimchat/fetchNimInfo", request -> {
            BackendServer.Account me = request.session().account;
            String accid = String.valueOf(request.param("accid"));
            Map<String, Object> ext = new LinkedHashMap<>();
            if (accid.startsWith("agent")) {
                for (BackendServer.Account a : server.accounts.values()) {
                    if (("agent" + a.userId).equals(accid)) {
                        ext.put("T", 0);
                        ext.put("I", a.userId);
                        ext.put("name", a.firstName + " " + a.lastName);
                        return ext;
                    }
                }
            } else if (accid.startsWith("lead")) {
                Map<?, ?> lead = lead(me, accid.substring(4));
                if (lead != null) {
                    ext.put("T", "2".equals(String.valueOf(lead.get("leadType"))) ? 6 : 5);
                    ext.put("L", Long.parseLong(accid.substring(4)));
                    ext.put("hasReplied", true);
                    ext.put("name", lead.get("firstName") + " " + lead.get("lastName"));
                    return ext;
                }
            }
            throw new BackendServer.ApiError(300004, "No such chat account.");
        });
    }
}

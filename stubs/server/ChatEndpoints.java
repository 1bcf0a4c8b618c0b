// Stand-in endpoints of the chat part (SMS templates filled in for a chat, texts with images, lead mass-text groups, the chats search): see BackendServer.
package server;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ChatEndpoints {
    private ChatEndpoints() {
    }

    /** Template tags of the lead: key, the text in a template, the lead field put in for it. */
    static final String[][] LEAD_TAGS = {
            {"first_name", "{first_name}", "firstName"}, {"last_name", "{last_name}", "lastName"}};
    /** Template tags of the signed-in agent: key, the text in a template, the account's field put in for it. */
    static final String[][] AGENT_TAGS = {{"agent_first_name", "{agent_first_name}", "firstName"},
            {"agent_last_name", "{agent_last_name}", "lastName"}, {"agent_email", "{agent_email}", "email"},
            {"agent_phone", "{agent_phone}", "virtualNumber"}};

    static void register(BackendServer server) {
        registerSearch(server);
        // The phone numbers of one of the account's leads, which a lead chat texts to.
        server.route("api/lead/phoneList", request -> {
            Map<String, Object> lead = LeadDetailEndpoints.leads(request.session().account)
                    .get(Long.parseLong(String.valueOf(request.param("leadId"))));
            if (lead == null) {
                throw new BackendServer.ApiError(700003, "This lead is not yours.");
            }
            return lead.getOrDefault("phoneList", new java.util.ArrayList<>());
        });
        // A lead's AI assistant as the backend's assistant keeps it on the lead (aiQualifyStatus, "running" while it
        // follows the lead up; none: empty); the agent's own texts go out unless it runs. Pausing stops it.
        server.route("api/chatbot/AI/assistant/lead/*", request -> aiAssistant(request, null));
        server.route("api/lead/AI/assistant/lead/*/pause", request -> aiAssistant(request, "paused"));
        // A text with images (an MMS) to a lead's number from the agent's number: kept in the lead's timeline as a text (28)
        // and shown in the lead's chat.
        server.route("api/dialer-server/vsms/sendSms", request -> {
            BackendServer.Account me = request.session().account;
            long leadId = Long.parseLong(String.valueOf(request.param("leadId")));
            @SuppressWarnings("unchecked")
            Map<String, Object> lead = (Map<String, Object>) lead(me, String.valueOf(leadId));
            if (lead == null) {
                throw new BackendServer.ApiError(700003, "This lead is not yours.");
            }
            Map<String, Object> activity = new LinkedHashMap<>();
            activity.put("message", request.param("content"));
            activity.put("images", request.param("images"));
            activity.put("callNumber", request.param("from"));
            Map<String, Object> entry = LeadMoreEndpoints.entry(me, leadId, 28, Map.of("activityContent", activity));
            LeadDetailEndpoints.list(LeadDetailEndpoints.leads(me).get(leadId), "timeline").add(entry);
            lead.put("lastTouch", entry.get("timelineTime"));
            // The IM server delivers the sent text with its image into the lead's chat, from the agent's chat account
            // (chatType 2: agent to lead), on the main thread as the SDK calls its observers.
            Map<String, Object> ext = new LinkedHashMap<>();
            ext.put("chatType", 2);
            ext.put("fromNum", request.param("from"));
            ext.put("toNum", request.param("phoneNumber"));
            ext.put("images", request.param("images"));
            IMMessage sms = MessageBuilder.createTextMessage("lead" + leadId, SessionTypeEnum.P2P, request.param("content"));
            sms.setFromAccount("agent" + me.userId);
            sms.setRemoteExtension(ext);
            sms.setStatus(MsgStatusEnum.success);
            Runnable deliver = () -> NIMClient.getService(MsgService.class).saveMessageToLocal(sms, true);
            if (android.os.Looper.getMainLooper() == null) {
                deliver.run();
            } else {
                new android.os.Handler(android.os.Looper.getMainLooper()).post(deliver);
            }
            return null;
        });
        // A lead mass-text group: its lead ids kept under a new group id, which the chat team carries.
        server.route("api/dialer-server/chatgroup/create", request -> {
            String leadIds = request.param("leadIds");
            if (leadIds == null || leadIds.isEmpty()) {
                throw new BackendServer.ApiError(400, "No leads.");
            }
            Map<Long, String> groups = chatGroups(request.session().account);
            long groupId = groups.size() + 1L;
            groups.put(groupId, leadIds);
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("groupId", groupId);
            return answer;
        });
        // Leads joining (add) or leaving (remove) one of the account's lead mass-text groups.
        for (String change : new String[]{"add", "remove"}) {
            server.route("api/dialer-server/chatgroup/" + change, request -> {
                Map<Long, String> groups = chatGroups(request.session().account);
                String groupId = request.param("groupId");
                String had = groupId == null || !groupId.matches("\\d+") ? null : groups.get(Long.parseLong(groupId));
                if (had == null) {
                    throw new BackendServer.ApiError(300004, "No such group.");
                }
                java.util.Set<String> leadIds = new java.util.LinkedHashSet<>(java.util.Arrays.asList(had.split(",")));
                java.util.List<String> given = java.util.Arrays.asList(String.valueOf(request.param("leadIds")).split(","));
                if ("add".equals(change)) {
                    leadIds.addAll(given);
                } else {
                    leadIds.removeAll(given);
                }
                groups.put(Long.parseLong(groupId), String.join(",", leadIds));
                return null;
            });
        }
        // A saved SMS template as it would go to the lead: the template's text, with the lead's
        // fields put in for the lead tags when the lead is known, and the agent's for the agent tags.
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
            for (String[] tag : LEAD_TAGS) {
                if (lead != null && lead.get(tag[2]) != null) {
                    content = content.replace(tag[1], String.valueOf(lead.get(tag[2])));
                }
            }
            for (String[] tag : AGENT_TAGS) {
                Object value = agentValue(account, tag[2]);
                if (value != null) {
                    content = content.replace(tag[1], String.valueOf(value));
                }
            }
            real.put("smsContent", content);
            return real;
        });
        // The tags a template may hold, put in for the lead's and the agent's fields when a template is filled in.
        server.route("api/dialer-server/vsms/template/tag-list", request -> {
            request.session();
            Map<String, Object> tags = new LinkedHashMap<>();
            tags.put("leadTags", tagList(LEAD_TAGS));
            tags.put("agentTags", tagList(AGENT_TAGS));
            return tags;
        });
    }

    /** Tags as the tag list answers them: each its key and the text it stands as in a template. */
    private static java.util.List<Map<String, Object>> tagList(String[][] known) {
        java.util.List<Map<String, Object>> tags = new java.util.ArrayList<>();
        for (String[] tag : known) {
            Map<String, Object> t = new LinkedHashMap<>();
            t.put("key", tag[0]);
            t.put("value", tag[1]);
            tags.add(t);
        }
        return tags;
    }

    /** The agent's value for an agent tag's field: the account's name and e-mail, else what its data holds (its texting number), or null. */
    private static Object agentValue(BackendServer.Account me, String field) {
        switch (field) {
            case "firstName":
                return me.firstName;
            case "lastName":
                return me.lastName;
            case "email":
                return me.email;
            default:
                return me.data.get(field);
        }
    }

    /** Team members whose name or e-mail contains the search text (all with an empty search), by first name. */
    static void registerMembers(BackendServer server) {
        server.route("team/member/search", request -> members(server, request.session().account, request.param("search")));
    }

    /** Members of the account's team whose name or e-mail contains the search text (all with an empty search), by first name. */
    private static java.util.List<Map<String, Object>> members(BackendServer server, BackendServer.Account me, String text) {
        String search = text == null ? "" : text.trim().toLowerCase();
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
    }

    /** How many leads and members the chats search shows of each; the full lists are on the search's More pages. */
    private static final int SEARCH_PREVIEW = 3;

    /** The chats search: the first of the account's leads (chatting as lead<leadId>) and other team members whose name holds the text, and whether more matched. */
    @SuppressWarnings("unchecked")
    private static void registerSearch(BackendServer server) {
        server.route("nimchat/search", request -> {
            BackendServer.Account me = request.session().account;
            String search = request.param("search") == null ? "" : request.param("search").trim().toLowerCase();
            java.util.List<Map<String, Object>> leads = new java.util.ArrayList<>();
            for (Map<String, Object> stored : LeadDetailEndpoints.leads(me).values()) {
                Map<String, Object> fields = (Map<String, Object>) stored.get("lead");
                if ((fields.get("firstName") + " " + fields.get("lastName")).toLowerCase().contains(search)) {
                    leads.add(PeopleEndpoints.withStage(me, fields));
                }
            }
            java.util.List<Map<String, Object>> members = members(server, me, search);
            members.removeIf(m -> Long.valueOf(me.userId).equals(m.get("memberUserId")));
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("leads", leads.subList(0, Math.min(SEARCH_PREVIEW, leads.size())));
            data.put("leadsHasMore", leads.size() > SEARCH_PREVIEW);
            data.put("members", members.subList(0, Math.min(SEARCH_PREVIEW, members.size())));
            data.put("membersHasMore", members.size() > SEARCH_PREVIEW);
            return data;
        });
    }

    /** The account's lead mass-text groups: their lead ids, comma-joined, by group id. */
    @SuppressWarnings("unchecked")
    private static Map<Long, String> chatGroups(BackendServer.Account account) {
        return (Map<Long, String>) account.data.computeIfAbsent("chatGroups", k -> new java.util.concurrent.ConcurrentHashMap<Long, String>());
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> aiAssistant(BackendServer.Request request, String status) throws BackendServer.ApiError {
        String leadId = request.path.replaceAll(".*/lead/([^/]+).*", "$1");
        Map<String, Object> lead = (Map<String, Object>) lead(request.session().account, leadId);
        if (lead == null) {
            throw new BackendServer.ApiError(700003, "This lead is not yours.");
        }
        if (status != null) {
            lead.put("aiQualifyStatus", status);
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("id", Long.parseLong(leadId));
        info.put("aiQualifyStatus", lead.getOrDefault("aiQualifyStatus", ""));
        info.put("agentSmsFlag", !"running".equals(info.get("aiQualifyStatus")));
        return info;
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

    /** Tells the IM server (the SDK stand-in) a chat account's profile, as the backend does when it creates the account. */
    static void learnProfile(String accid, Object first, Object last, Map<String, Object> ext) {
        String name = (first == null ? "" : first + " ") + (last == null ? "" : last);
        com.netease.nimlib.sdk.NIMClient.getService(com.netease.nimlib.sdk.uinfo.UserService.class).saveUserInfo(
                new com.netease.nimlib.sdk.uinfo.model.NimUserInfo(accid, name.trim(), "", new com.google.gson.Gson().toJson(ext)));
    }

    /** The chat profile of a chat account, as the extension the app parses: T user type (0 agent,
     * 5 buyer, 6 seller), L the lead id, I the user id, TM the team member id (the user id, as
     * team/member/detail takes it). Agents chat as agent<userId>, the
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
                        ext.put("TM", a.userId);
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

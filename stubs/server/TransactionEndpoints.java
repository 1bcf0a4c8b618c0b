// Stand-in for the app's own REST backend: the transaction part's endpoints (transaction list, create
// and detail; documents by signing section; tasks; members). Transactions live in the account's data
// under "transactions", by transactionId; each holds "fields" and the lists "docs", "tasks", "members".
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public final class TransactionEndpoints {
    static final int NOT_FOUND = 300404;
    /** Document sections in the order the app reads them (DocGroupType). */
    static final String[] SECTIONS = {"Need Your Signature", "Signing", "Unassigned", "Signed", "Approved"};
    public static final int SECTION_NEED_YOUR_SIGN = 0;
    public static final int SECTION_SIGNING = 1;
    public static final int SECTION_UNASSIGNED = 2;
    public static final int SECTION_APPROVED = 4;
    /** Exchange servers the stand-in can find by an address's domain. */
    public static final Map<String, String> EXCHANGE_SERVERS = new ConcurrentHashMap<>();
    private static final AtomicLong IDS = new AtomicLong(70000);

    private TransactionEndpoints() {
    }

    @SuppressWarnings("unchecked")
    public static Map<Long, Map<String, Object>> transactions(BackendServer.Account account) {
        return (Map<Long, Map<String, Object>>) account.data.computeIfAbsent("transactions", k -> new ConcurrentSkipListMap<Long, Map<String, Object>>());
    }

    /** Stores a new transaction of the account (its creator is its first member) and returns it. */
    public static Map<String, Object> putTransaction(BackendServer.Account account, String name, long price, long leadId) {
        long id = IDS.incrementAndGet();
        long now = System.currentTimeMillis();
        Map<String, Object> fields = new ConcurrentHashMap<>();
        fields.put("transactionId", id);
        fields.put("id", id);
        fields.put("name", name);
        fields.put("salePrice", price);
        fields.put("leadId", leadId);
        fields.put("creatorId", account.userId);
        fields.put("createTime", now);
        fields.put("updateTime", now);
        fields.put("transactionStatus", 1);
        fields.put("closed", false);
        fields.put("progress", "0");
        fields.put("role", 1);
        fields.put("roleName", "Agent");
        fields.put("firstName", account.firstName);
        fields.put("lastName", account.lastName);
        fields.put("coverUrl", "");
        Map<String, Object> trans = new ConcurrentHashMap<>();
        trans.put("fields", fields);
        trans.put("docs", new CopyOnWriteArrayList<Map<String, Object>>());
        trans.put("tasks", new CopyOnWriteArrayList<Map<String, Object>>());
        List<Map<String, Object>> members = new CopyOnWriteArrayList<>();
        Map<String, Object> creator = new LinkedHashMap<>();
        creator.put("id", IDS.incrementAndGet());
        creator.put("memberUserId", account.userId);
        creator.put("firstName", account.firstName);
        creator.put("lastName", account.lastName);
        creator.put("email", account.email);
        creator.put("role", 1);
        creator.put("roleName", "Agent");
        creator.put("isUser", true);
        creator.put("nimAccid", "agent" + account.userId);
        creator.put("identify", "owner");
        creator.put("visible", true);
        members.add(creator);
        trans.put("members", members);
        transactions(account).put(id, trans);
        return trans;
    }

    /** Adds a document to a transaction in the given section (index into SECTIONS). */
    public static Map<String, Object> putDocument(Map<String, Object> trans, String name, int section) {
        Map<String, Object> doc = new ConcurrentHashMap<>();
        doc.put("docId", IDS.incrementAndGet());
        doc.put("docName", name);
        doc.put("docType", "pdf");
        doc.put("uploadTime", System.currentTimeMillis());
        doc.put("docStatus", 0);
        doc.put("approved", section == SECTION_APPROVED);
        doc.put("section", section);
        list(trans, "docs").add(doc);
        return doc;
    }

    /** Adds a document template of the given kind to the account's template list. */
    public static Map<String, Object> putDocTemplate(BackendServer.Account account, String kindName, int type, String docName, String roleName) {
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("templateId", IDS.incrementAndGet());
        t.put("typeName", kindName);
        t.put("type", type);
        t.put("docName", docName);
        t.put("roleName", roleName);
        t.put("docType", "pdf");
        docTemplates(account).add(t);
        return t;
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> docTemplates(BackendServer.Account account) {
        return (List<Map<String, Object>>) account.data.computeIfAbsent("docTemplates", k -> new java.util.concurrent.CopyOnWriteArrayList<>());
    }

    /** Adds a task (due type: TaskTimeType code) to a transaction. */
    public static Map<String, Object> putTask(Map<String, Object> trans, String content, int typeCode) {
        Map<String, Object> task = new ConcurrentHashMap<>();
        task.put("id", IDS.incrementAndGet());
        task.put("transactionId", ((Map<?, ?>) trans.get("fields")).get("transactionId"));
        task.put("content", content);
        task.put("typeCode", typeCode);
        task.put("finishFlag", false);
        task.put("createTime", System.currentTimeMillis());
        list(trans, "tasks").add(task);
        return task;
    }

    static void register(BackendServer server) {
        server.route("transaction/list", request -> {
            BackendServer.Account account = request.session().account;
            int pageIndex = intParam(request, "pageIndex", 0);
            int pageSize = intParam(request, "pageSize", 20);
            List<Map<String, Object>> all = new ArrayList<>();
            for (Map<String, Object> trans : transactions(account).values()) {
                all.add(0, listRow(trans));
            }
            int from = Math.min(all.size(), pageIndex * pageSize);
            int to = Math.min(all.size(), from + pageSize);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("transactions", new ArrayList<>(all.subList(from, to)));
            data.put("hasMore", to < all.size() ? 1 : 0);
            data.put("canEdit", true);
            return data;
        });
        server.route("transaction/create", request -> {
            String name = required(request, "name");
            long price = Long.parseLong(required(request, "price"));
            String lead = request.param("leadId");
            Map<String, Object> trans = putTransaction(request.session().account, name, price,
                    lead == null || lead.isEmpty() ? 0 : Long.parseLong(lead));
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("transactionId", fields(trans).get("transactionId"));
            return data;
        });
        server.route("transaction/detail", request -> {
            Map<String, Object> fields = fields(find(request));
            Map<String, Object> data = new LinkedHashMap<>(fields);
            data.put("canEdit", true);
            data.put("memberNum", list(find(request), "members").size());
            Map<String, Object> advance = new LinkedHashMap<>();
            advance.put("transactionId", fields.get("transactionId"));
            advance.put("salePrice", fields.get("salePrice"));
            data.put("transactionAdvance", advance);
            return data;
        });
        server.route("transaction/close", request -> {
            Map<String, Object> fields = fields(find(request));
            fields.put("transactionStatus", 2);
            fields.put("closed", true);
            fields.put("closeDate", System.currentTimeMillis());
            return null;
        });
        server.route("document/list/cluster", request -> {
            List<Map<String, Object>> docs = list(find(request), "docs");
            List<Map<String, Object>> sections = new ArrayList<>();
            for (int i = 0; i < SECTIONS.length; i++) {
                List<Map<String, Object>> array = new ArrayList<>();
                for (Map<String, Object> doc : docs) {
                    if (((Number) doc.get("section")).intValue() == i) {
                        array.add(doc);
                    }
                }
                Map<String, Object> section = new LinkedHashMap<>();
                section.put("sectionName", SECTIONS[i]);
                section.put("array", array);
                sections.add(section);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("docs", sections);
            // Every document approved: a summary (documents, signatures, days open) that offers to
            // close the transaction, until the user goes back to the list (document/docback).
            Map<String, Object> fields = fields(find(request));
            if (!docs.isEmpty() && !Boolean.TRUE.equals(fields.get("docsBack")) && !Boolean.TRUE.equals(fields.get("closed"))
                    && docs.stream().allMatch(doc -> Boolean.TRUE.equals(doc.get("approved")))) {
                int signatures = 0;
                for (Map<String, Object> doc : docs) {
                    signatures += doc.containsKey("signed") ? ((List<?>) ((Map<?, ?>) doc.get("signed")).get("user")).size() : 0;
                }
                Map<String, Object> remind = new LinkedHashMap<>();
                remind.put("docs", docs.size());
                remind.put("signatures", signatures);
                remind.put("days", (System.currentTimeMillis() - ((Number) fields.get("createTime")).longValue()) / 86400000L);
                data.put("remind", remind);
            }
            return data;
        });
        // A user's transaction template (ChimeEndpoints keeps them) under a new name.
        server.route("transaction/template/rename", request -> {
            Map<String, Object> template = ChimeEndpoints.transactionTemplatesOf(request.session().account)
                    .get(Long.parseLong(required(request, "templateId")));
            if (template == null || ((Number) template.get("type")).intValue() != 0) {
                throw new BackendServer.ApiError(NOT_FOUND, "This template can't be renamed.");
            }
            template.put("templateName", required(request, "templateName"));
            return null;
        });
        // A photo uploaded (multipart "data") to be hosted by the stand-in; answers its url.
        server.route("document/chat/add", request -> {
            byte[] file = request.files.get("data");
            if (file == null || file.length == 0) {
                throw new BackendServer.ApiError(300002, "Missing file.");
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("url", server.putFile("chat/" + IDS.incrementAndGet() + "-" + required(request, "docName"), file));
            return data;
        });
        // The transaction's cover photo (an uploaded photo's url).
        server.route("transaction/photos/add", request -> {
            fields(find(request)).put("coverUrl", required(request, "mainUrl"));
            return null;
        });
        server.route("document/docback", request -> {
            fields(find(request)).put("docsBack", true);
            return null;
        });
        // A document sent to an address (kept on the document as "sharedTo").
        server.route("document/share", request -> {
            Map<String, Object> doc = findDoc(request);
            String email = required(request, "receiverEmail");
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                throw new BackendServer.ApiError(300002, "Invalid address: " + email);
            }
            ((List<Object>) doc.computeIfAbsent("sharedTo", k -> new CopyOnWriteArrayList<Object>())).add(email);
            logDocAction(request, doc, "Shared");
            return null;
        });
        // A file picked in Dropbox added to the transaction as a new document.
        server.route("document/dropbox/add", request -> {
            String name = required(request, "fileName");
            Map<String, Object> doc = putDocument(find(request), name, SECTION_UNASSIGNED);
            doc.put("url", required(request, "url"));
            doc.put("docType", name.toLowerCase().endsWith(".pdf") ? "pdf" : "image");
            return null;
        });
        // Document templates of the account (putDocTemplate): the kinds, the templates of one kind,
        // and adding chosen templates ("templateId": ids joined by commas) to a transaction as documents.
        server.route("document/template", request -> {
            List<Map<String, Object>> kinds = new ArrayList<>();
            java.util.Set<Object> seen = new java.util.HashSet<>();
            for (Map<String, Object> t : docTemplates(request.session().account)) {
                if (seen.add(t.get("type"))) {
                    Map<String, Object> kind = new LinkedHashMap<>();
                    kind.put("name", t.get("typeName"));
                    kind.put("type", t.get("type"));
                    kinds.add(kind);
                }
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("templates", kinds);
            return data;
        });
        server.route("document/template/list", request -> {
            int type = Integer.parseInt(required(request, "templateType"));
            List<Map<String, Object>> docs = new ArrayList<>();
            for (Map<String, Object> t : docTemplates(request.session().account)) {
                if (((Number) t.get("type")).intValue() == type) {
                    docs.add(t);
                }
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("docs", docs);
            return data;
        });
        server.route("document/template/add", request -> {
            Map<String, Object> trans = find(request);
            for (String id : required(request, "templateId").split(",")) {
                for (Map<String, Object> t : docTemplates(request.session().account)) {
                    if (String.valueOf(t.get("templateId")).equals(id.trim())) {
                        putDocument(trans, (String) t.get("docName"), SECTION_UNASSIGNED);
                    }
                }
            }
            return null;
        });
        server.route("document/get", request -> new LinkedHashMap<>(findDoc(request)));
        server.route("document/rename", request -> {
            Map<String, Object> doc = findDoc(request);
            doc.put("docName", required(request, "name"));
            logDocAction(request, doc, "Renamed");
            return null;
        });
        // A document's history: what was done to it, by whom, newest first.
        server.route("document/history", request -> {
            Map<String, Object> doc = findDoc(request);
            List<Map<String, Object>> history = new ArrayList<>(history(doc));
            java.util.Collections.reverse(history);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("history", history);
            return data;
        });
        // The document's file replaced by one picked in Dropbox.
        server.route("document/dropbox/replace", request -> {
            Map<String, Object> doc = findDoc(request);
            String url = required(request, "url");
            String name = required(request, "fileName");
            doc.put("url", url);
            doc.put("docName", name);
            doc.put("docType", name.toLowerCase().endsWith(".pdf") ? "pdf" : "image");
            logDocAction(request, doc, "Replaced");
            return null;
        });
        server.route("document/approve", request -> {
            Map<String, Object> doc = findDoc(request);
            doc.put("approved", true);
            doc.put("section", SECTION_APPROVED);
            BackendServer.Account me = request.session().account;
            doc.put("approver", Map.of("userId", me.userId, "firstName", me.firstName, "lastName", me.lastName, "headUrl", "",
                    "approvedTime", System.currentTimeMillis()));
            logDocAction(request, doc, "Approved");
            return null;
        });
        server.route("document/unapprove", request -> {
            Map<String, Object> doc = findDoc(request);
            doc.put("approved", false);
            doc.put("section", SECTION_UNASSIGNED);
            doc.remove("approver");
            logDocAction(request, doc, "Unapproved");
            return null;
        });
        // Signers: the listed members (email, firstName, lastName) are asked to sign; the document
        // moves to the Signing section. Signing goes through DocuSign: an account that has linked none
        // is asked to sign in first (needLogin); a signed-in agent among the signers gets the address
        // of the document's signing page.
        server.route("signature/assign", request -> {
            Map<String, Object> trans = find(request);
            Map<String, Object> doc = findDoc(request);
            if (request.session().account.data.get("docusignAccount") == null) {
                return Map.of("needLogin", true, "url", "");
            }
            List<Map<String, Object>> users = new ArrayList<>();
            for (com.google.gson.JsonElement e : com.google.gson.JsonParser.parseString(required(request, "emailAndNameList")).getAsJsonArray()) {
                com.google.gson.JsonObject o = e.getAsJsonObject();
                String email = o.get("email").getAsString();
                Map<String, Object> user = new LinkedHashMap<>();
                for (Map<String, Object> member : list(trans, "members")) {
                    if (email.equalsIgnoreCase(String.valueOf(member.get("email")))) {
                        user.put("userId", member.get("memberUserId"));
                        user.put("roleName", member.get("roleName"));
                    }
                }
                if (user.isEmpty()) {
                    throw new BackendServer.ApiError(300404, email + " is not a member of this transaction.");
                }
                user.put("email", email);
                user.put("firstName", o.has("firstName") ? o.get("firstName").getAsString() : "");
                user.put("lastName", o.has("lastName") ? o.get("lastName").getAsString() : "");
                users.add(user);
            }
            if (users.isEmpty()) {
                throw new BackendServer.ApiError(300002, "No signer chosen.");
            }
            Map<String, Object> signing = new LinkedHashMap<>();
            signing.put("signStatus", "signing");
            signing.put("num", users.size());
            signing.put("user", users);
            doc.put("signing", signing);
            doc.put("docStatus", 1);
            doc.put("section", SECTION_SIGNING);
            String me = request.session().account.email;
            if (users.stream().noneMatch(u -> me.equalsIgnoreCase(String.valueOf(u.get("email"))))) {
                return null;
            }
            // The agent is to sign: the document waits under Need Your Signature with its signing page.
            String page = "<html><body><h1>Sign " + doc.get("docName") + "</h1></body></html>";
            doc.put("signUrl", server.putFile("sign/" + doc.get("docId") + ".html", page.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
            doc.put("section", SECTION_NEED_YOUR_SIGN);
            return Map.of("needLogin", false, "url", doc.get("signUrl"));
        });
        server.route("document/sign/user", request -> {
            Map<String, Object> doc = findDoc(request);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("SigningUsers", doc.containsKey("signing") ? ((Map<?, ?>) doc.get("signing")).get("user") : new ArrayList<>());
            data.put("SignedUsers", doc.containsKey("signed") ? ((Map<?, ?>) doc.get("signed")).get("user") : new ArrayList<>());
            return data;
        });
        server.route("transaction/task/list", request -> {
            List<Map<String, Object>> tasks = list(find(request), "tasks");
            Map<Integer, List<Map<String, Object>>> byType = new java.util.TreeMap<>();
            for (Map<String, Object> task : tasks) {
                byType.computeIfAbsent(((Number) task.get("typeCode")).intValue(), k -> new ArrayList<>()).add(task);
            }
            List<Map<String, Object>> buckets = new ArrayList<>();
            for (Map.Entry<Integer, List<Map<String, Object>>> e : byType.entrySet()) {
                Map<String, Object> bucket = new LinkedHashMap<>();
                bucket.put("typeCode", e.getKey());
                bucket.put("taskList", e.getValue());
                buckets.add(bucket);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("tasks", buckets);
            // The template last applied (transaction/task/init marks its tasks), named in the tab's header.
            for (Map<String, Object> task : tasks) {
                Map<String, Object> template = task.containsKey("templateId")
                        ? ChimeEndpoints.transactionTemplatesOf(request.session().account).get(task.get("templateId")) : null;
                if (template != null) {
                    data.put("template", Map.of("id", template.get("id"), "templateName", template.get("templateName")));
                }
            }
            return data;
        });
        // A new task has no due date until one is set (TaskTimeType NO_DUDATE).
        server.route("transaction/task/add", request -> {
            Map<String, Object> trans = find(request);
            Map<String, Object> task = putTask(trans, required(request, "content"), 4);
            assign(trans, task, Long.parseLong(request.param("memberId") == null ? "0" : request.param("memberId")));
            return new LinkedHashMap<>(task);
        });
        server.route("transaction/task/edit", request -> {
            Map<String, Object> task = findTask(request);
            task.put("content", required(request, "content"));
            if (request.param("memberId") != null) {
                assign(transactions(request.session().account).get(((Number) task.get("transactionId")).longValue()), task,
                        Long.parseLong(request.param("memberId")));
            }
            if (request.param("deadline") != null) {
                setDeadline(task, Long.parseLong(request.param("deadline")));
            }
            return new LinkedHashMap<>(task);
        });
        // The task's due date, which also puts it in its due group (today, upcoming or past due).
        server.route("transaction/task/setDeadline", request -> {
            Map<String, Object> task = findTask(request);
            setDeadline(task, Long.parseLong(required(request, "deadline")));
            return new LinkedHashMap<>(task);
        });
        server.route("transaction/task/finish", request -> {
            Map<String, Object> task = findTask(request);
            boolean finish = Boolean.parseBoolean(required(request, "finishFlag"));
            task.put("finishFlag", finish);
            task.put("finishTime", finish ? System.currentTimeMillis() : 0L);
            return null;
        });
        // The task given to one member of its transaction.
        server.route("transaction/task/assignTask", request -> {
            Map<String, Object> task = findTask(request);
            long memberId = Long.parseLong(required(request, "memberId"));
            Map<String, Object> trans = transactions(request.session().account).get(((Number) task.get("transactionId")).longValue());
            assign(trans, task, memberId);
            return new LinkedHashMap<>(task);
        });
        server.route("transaction/task/delete", request -> {
            Map<String, Object> task = findTask(request);
            for (Map<String, Object> trans : transactions(request.session().account).values()) {
                list(trans, "tasks").remove(task);
            }
            return null;
        });
        // Sharing member A's card with other members B: the members it can still go to, and those
        // that already see it.
        server.route("transaction/member/share/members", request -> {
            Map<String, Object> trans = find(request);
            Map<String, Object> member = findMember(trans, Long.parseLong(required(request, "member")));
            List<Map<String, Object>> canShare = new ArrayList<>();
            List<Map<String, Object>> shared = new ArrayList<>();
            for (Map<String, Object> other : list(trans, "members")) {
                if (other != member) {
                    (sharedWith(member).contains(other.get("id")) ? shared : canShare).add(other);
                }
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("canShare", canShare);
            data.put("shared", shared);
            return data;
        });
        server.route("transaction/member/share", request -> {
            Map<String, Object> trans = find(request);
            Map<String, Object> member = findMember(trans, Long.parseLong(required(request, "memberA")));
            for (String id : required(request, "memberBs").split(",")) {
                Map<String, Object> other = findMember(trans, Long.parseLong(id.trim()));
                if (other != member && !sharedWith(member).contains(other.get("id"))) {
                    sharedWith(member).add(other.get("id"));
                }
            }
            return null;
        });
        server.route("transaction/member/list", request -> {
            List<Map<String, Object>> visible = new ArrayList<>();
            List<Map<String, Object>> unvisible = new ArrayList<>();
            for (Map<String, Object> member : list(find(request), "members")) {
                (Boolean.TRUE.equals(member.get("visible")) ? visible : unvisible).add(member);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("visibleNum", visible.size());
            data.put("visible", visible);
            data.put("unvisibleNum", unvisible.size());
            data.put("unvisible", unvisible);
            return data;
        });
        // One member with the others of the transaction it may share with (member detail page).
        server.route("transaction/member/detail", request -> {
            long id = Long.parseLong(required(request, "id"));
            Map<String, Object> found = null;
            List<Map<String, Object>> others = new ArrayList<>();
            for (Map<String, Object> member : list(find(request), "members")) {
                if (((Number) member.get("id")).longValue() == id) {
                    found = new LinkedHashMap<>(member);
                } else {
                    others.add(member);
                }
            }
            if (found == null) {
                throw new BackendServer.ApiError(NOT_FOUND, "This member does not exist.");
            }
            found.put("shareMemList", others);
            // The transaction's creator may edit its members' names, role, phone and company.
            found.put("canEdit", fields(find(request)).get("creatorId").equals(request.session().account.userId));
            return found;
        });
        server.route("transaction/member/edit", request -> {
            Map<String, Object> member = findMember(find(request), Long.parseLong(required(request, "id")));
            int role = Math.max(0, Math.min(intParam(request, "role", 0), ROLE_NAMES.length - 1));
            member.put("role", role);
            member.put("roleName", ROLE_NAMES[role]);
            for (String key : new String[] {"firstName", "lastName", "phoneNumber", "company"}) {
                member.put(key, request.param(key) == null ? "" : request.param(key));
            }
            return null;
        });
        // A member's right to see the documents / the tasks of the transaction.
        for (String right : new String[] {"doc", "task"}) {
            server.route("transaction/member/auth" + right, request -> {
                Map<String, Object> member = findMember(find(request), Long.parseLong(required(request, "member")));
                member.put(right + "Switch", Boolean.parseBoolean(required(request, "switchStatus")));
                return null;
            });
        }
        server.route("transaction/member/hasMember", request -> {
            String email = required(request, "email");
            Map<String, Object> data = new LinkedHashMap<>();
            boolean has = false;
            for (Map<String, Object> member : list(find(request), "members")) {
                has |= email.equalsIgnoreCase(String.valueOf(member.get("email")));
            }
            data.put("hasMember", has);
            return data;
        });
        // Whether an address belongs to a user of the backend (the add-member wizard asks before adding).
        server.route("user/hasUser", request -> {
            request.session();
            BackendServer.Account user = server.accounts.get(required(request, "account").toLowerCase());
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("isUser", user != null);
            if (user != null) {
                data.put("userId", user.userId);
                data.put("firstName", user.firstName);
                data.put("lastName", user.lastName);
                data.put("role", 1);
                data.put("roleName", "Agent");
            }
            return data;
        });
        server.route("transaction/member/add", request -> {
            Map<String, Object> trans = find(request);
            String email = required(request, "email");
            for (Map<String, Object> member : list(trans, "members")) {
                if (email.equalsIgnoreCase(String.valueOf(member.get("email")))) {
                    throw new BackendServer.ApiError(300409, "This member is already in the transaction.");
                }
            }
            Map<String, Object> member = new LinkedHashMap<>();
            member.put("id", IDS.incrementAndGet());
            BackendServer.Account user = server.accounts.get(email.toLowerCase());
            member.put("memberUserId", user == null ? 0L : user.userId);
            member.put("firstName", request.param("firstName"));
            member.put("lastName", request.param("lastName"));
            member.put("email", email);
            member.put("role", intParam(request, "role", 0));
            member.put("roleName", ROLE_NAMES[Math.max(0, Math.min(intParam(request, "role", 0), ROLE_NAMES.length - 1))]);
            member.put("isUser", user != null);
            // A registered user's IM account (the members' Chat); a contact has none.
            member.put("nimAccid", user == null ? "" : "agent" + user.userId);
            member.put("visible", true);
            list(trans, "members").add(member);
            return member;
        });
    }

    /** A member's role by its number: none, selling agent, buying agent, broker, transaction coordinator, buyer, seller, other. */
    static final String[] ROLE_NAMES = {"", "Selling Agent", "Buying Agent", "Broker", "Transaction Coordinator", "Buyer", "Seller", "Other"};
    /** A document history entry's role code (1 Broker, 2 Agent, 3 TC, 4 Buyer, 5 Seller, else Other) for each of ROLE_NAMES. */
    static final int[] HISTORY_ROLES = {6, 2, 2, 1, 3, 4, 5, 6};

    /** Team and lender endpoints: the team is every account with the signed-in user's teamId. */
    static void registerTeam(BackendServer server) {
        server.route("api/user/team/member/list/clusterV2-app", request -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("agreedMembers", agreedMembers(server, request.session().account));
            data.put("invitedMembers", new ArrayList<>(invites(server, request.session().account)));
            return data;
        });
        // The People filter's team members (the "assigned to" choices): the same agreed members.
        server.route("team/member/list/valid/forFilter", request -> Map.of("members", agreedMembers(server, request.session().account)));
        server.route("team/member/detail", request -> teamMember(server, teamAccount(server, request)));
        server.route("team/member/delete", request -> {
            // A pending invite is withdrawn; an agreed member leaves the team.
            if (invites(server, request.session().account).removeIf(i -> String.valueOf(i.get("id")).equals(request.param("teamMemberId")))) {
                return null;
            }
            BackendServer.Account member = teamAccount(server, request);
            if (member == request.session().account) {
                throw new BackendServer.ApiError(300403, "You can't remove yourself from the team.");
            }
            member.data.put("removedFromTeam", true);
            return null;
        });
        server.route("team/member/invite", request -> {
            BackendServer.Account me = request.session().account;
            // Inviting a pending address again sends the invite again.
            for (Map<String, Object> pending : invites(server, me)) {
                if (String.valueOf(pending.get("email")).equalsIgnoreCase(required(request, "email"))) {
                    pending.merge("sent", 2, (a, b) -> ((Number) a).intValue() + 1);
                    return null;
                }
            }
            Map<String, Object> invite = new LinkedHashMap<>();
            invite.put("id", IDS.incrementAndGet());
            invite.put("firstName", request.param("firstName"));
            invite.put("lastName", request.param("lastName"));
            invite.put("email", required(request, "email"));
            invite.put("status", 1);
            invite.put("invitorUserId", me.userId);
            invites(server, me).add(invite);
            return null;
        });
        server.route("api/user/v1/team/member/canAddMember", request -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("canAddMember", hasSeat(server, request.session().account));
            return data;
        });
        // Adding a member invites them with the permissions chosen for them (comma-joined names),
        // while a seat is free; a full team must upgrade first.
        server.route("api/user/v1/team/member/add", request -> {
            BackendServer.Account me = request.session().account;
            if (!hasSeat(server, me)) {
                throw new BackendServer.ApiError(2300003, "Upgrade your plan to add team members.");
            }
            Map<String, Object> invite = new LinkedHashMap<>();
            invite.put("id", IDS.incrementAndGet());
            invite.put("firstName", required(request, "firstName"));
            invite.put("lastName", required(request, "lastName"));
            invite.put("email", required(request, "email"));
            invite.put("phone", request.param("phone"));
            invite.put("permissions", java.util.Arrays.asList(String.valueOf(request.param("permissions")).split(",")));
            invite.put("status", 1);
            invite.put("invitorUserId", me.userId);
            invites(server, me).add(invite);
            return null;
        });
        // The kept lenders and the team's lender accounts (those a lead is given to, lender/list/leadassign),
        // each with the team's leads given to it and, of those, the untouched ones as new.
        server.route("lender/list", request -> {
            BackendServer.Account me = request.session().account;
            List<Map<String, Object>> all = new ArrayList<>(lenders(me));
            for (BackendServer.Account a : server.accounts.values()) {
                if (a.teamId == me.teamId && Boolean.TRUE.equals(a.data.get("lender"))
                        && all.stream().noneMatch(l -> Long.valueOf(a.userId).equals(l.get("lenderUserId")))) {
                    all.add(LeadDetailEndpoints.lender(a));
                }
            }
            List<Map<String, Object>> active = new ArrayList<>();
            List<Map<String, Object>> inactive = new ArrayList<>();
            for (Map<String, Object> lender : all) {
                List<Map<String, Object>> leads = new ArrayList<>();
                for (Map<String, Object> stored : PeopleEndpoints.leadsAssignedTo(server, me, null)) {
                    Object given = stored.get("lender") instanceof Map ? ((Map<?, ?>) stored.get("lender")).get("lenderUserId") : null;
                    if (given != null && String.valueOf(given).equals(String.valueOf(lender.get("lenderUserId")))) {
                        leads.add(stored);
                    }
                }
                Map<String, Object> row = new LinkedHashMap<>(lender);
                row.put("assignedTotalLeadCount", leads.size());
                row.put("assignedNewLeadCount", PeopleEndpoints.untouched(leads));
                (Boolean.TRUE.equals(lender.get("active")) ? active : inactive).add(row);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("activeList", active);
            data.put("inactiveList", inactive);
            return data;
        });
    }

    /** The lenders the account works with (id, firstName, lastName, email, phoneNumber, active). */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> lenders(BackendServer.Account account) {
        return (List<Map<String, Object>>) account.data.computeIfAbsent("lenders", k -> new CopyOnWriteArrayList<Map<String, Object>>());
    }

    @SuppressWarnings("unchecked")
    /** A team may add members while it has fewer than its seat count (default 5), invites included. */
    private static boolean hasSeat(BackendServer server, BackendServer.Account me) {
        int members = 0;
        for (BackendServer.Account a : server.accounts.values()) {
            members += a.teamId == me.teamId ? 1 : 0;
        }
        int seats = ((Number) me.data.getOrDefault("seats", 5)).intValue();
        return members + invites(server, me).size() < seats;
    }

    public static List<Map<String, Object>> invites(BackendServer server, BackendServer.Account me) {
        return (List<Map<String, Object>>) me.data.computeIfAbsent("teamInvites", k -> new CopyOnWriteArrayList<Map<String, Object>>());
    }

    private static BackendServer.Account teamAccount(BackendServer server, BackendServer.Request request) throws BackendServer.ApiError {
        BackendServer.Account me = request.session().account;
        long id = Long.parseLong(required(request, "teamMemberId"));
        for (BackendServer.Account a : server.accounts.values()) {
            if (a.userId == id && a.teamId == me.teamId) {
                return a;
            }
        }
        throw new BackendServer.ApiError(NOT_FOUND, "This team member does not exist.");
    }

    /** The team's members who joined (not removed), by first name. */
    private static List<Map<String, Object>> agreedMembers(BackendServer server, BackendServer.Account me) {
        List<Map<String, Object>> agreed = new ArrayList<>();
        for (BackendServer.Account a : server.accounts.values()) {
            if (a.teamId == me.teamId && !Boolean.TRUE.equals(a.data.get("removedFromTeam"))) {
                agreed.add(teamMember(server, a));
            }
        }
        agreed.sort(java.util.Comparator.comparing(m -> String.valueOf(m.get("firstName"))));
        return agreed;
    }

    /** A team member's row, with the leads assigned to them and how many of those are new (not yet touched, as the People tab's new leads). */
    private static Map<String, Object> teamMember(BackendServer server, BackendServer.Account a) {
        List<Map<String, Object>> leads = PeopleEndpoints.leadsAssignedTo(server, a, List.of(a.userId));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("assignedLeadCount", leads.size());
        m.put("newLeadCount", PeopleEndpoints.untouched(leads));
        m.put("id", a.userId);
        m.put("memberUserId", a.userId);
        m.put("firstName", a.firstName);
        m.put("lastName", a.lastName);
        m.put("email", a.email);
        m.put("phoneNumber", a.data.getOrDefault("phoneNumber", ""));
        m.put("role", a.data.getOrDefault("role", 1));
        m.put("roleName", a.data.getOrDefault("roleName", "Agent"));
        m.put("status", 0);
        m.put("firstLetter", a.firstName.substring(0, 1).toUpperCase());
        // Chat with the member: its IM account and texting number, as the chat's member search answers them.
        m.put("nimAccid", "agent" + a.userId);
        m.put("virtualNumber", a.data.getOrDefault("virtualNumber", ""));
        return m;
    }

    /** E-mail endpoints: sent mail is kept in the account's data under "sentEmails", newest last. */
    static void registerEmail(BackendServer server) {
        BackendServer.Handler send = request -> {
            BackendServer.Account me = request.session().account;
            String to = required(request, "toAddress");
            for (String address : to.split(",")) {
                if (!address.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    throw new BackendServer.ApiError(300002, "Invalid address: " + address);
                }
            }
            Map<String, Object> mail = new LinkedHashMap<>();
            mail.put("id", IDS.incrementAndGet());
            mail.put("from", request.param("fromAddress") == null ? me.email : request.param("fromAddress"));
            mail.put("toAddress", to);
            mail.put("toLeadIds", request.param("toLeadIds"));
            mail.put("subject", request.param("subject"));
            mail.put("content", request.param("content"));
            mail.put("cc", request.param("cc"));
            mail.put("bcc", request.param("bcc"));
            mail.put("sendTime", System.currentTimeMillis());
            sentEmails(me).add(mail);
            // A mail to leads is a touch of each: on its timeline as a sent e-mail (type 6: subject, snippet, queryId).
            for (String id : String.valueOf(request.param("toLeadIds")).split(",")) {
                String leadId = id.trim();
                Map<String, Object> lead = leadId.matches("\\d+") ? LeadDetailEndpoints.leads(me).get(Long.parseLong(leadId)) : null;
                if (lead != null) {
                    Map<String, Object> content = new LinkedHashMap<>();
                    content.put("subject", mail.get("subject"));
                    content.put("snippet", String.valueOf(mail.get("content")).replaceAll("<[^>]*>", "").trim());
                    content.put("queryId", String.valueOf(mail.get("id")));
                    Map<String, Object> entry = LeadMoreEndpoints.entry(me, Long.parseLong(leadId), 6, content);
                    LeadDetailEndpoints.list(lead, "timeline").add(entry);
                    ((Map<String, Object>) lead.get("lead")).put("lastTouch", entry.get("timelineTime"));
                }
            }
            return null;
        };
        server.route("email", send);
        server.route("email/host", send);
        // Mail account bindings: an Exchange account needs its server's address unless the stand-in
        // can discover it from the address's domain (exchangeServers: domain -> url); -12 when it can't.
        server.route("email/binding/exchange/create", request -> {
            BackendServer.Account me = request.session().account;
            String email = required(request, "email");
            required(request, "password");
            String url = request.param("url");
            if (url == null || url.isEmpty()) {
                url = EXCHANGE_SERVERS.get(email.substring(email.indexOf('@') + 1).toLowerCase());
                if (url == null) {
                    throw new BackendServer.ApiError(-12, "Can't find the Exchange server of " + email + ".");
                }
            }
            Map<String, Object> binding = new LinkedHashMap<>();
            binding.put("type", "exchange");
            binding.put("email", email);
            binding.put("url", url);
            me.data.put("emailBinding", binding);
            return binding;
        });
        // An own (Chime) address: free while no account holds it (userId -1); creating it makes it
        // the signed-in account's own address.
        server.route("email/binding/state/get", request -> {
            String email = required(request, "email").trim().toLowerCase();
            long holder = -1;
            for (BackendServer.Account a : server.accounts.values()) {
                if (email.equalsIgnoreCase(String.valueOf(a.data.getOrDefault("chimeEmail", a.email)))) {
                    holder = a.userId;
                }
            }
            Map<String, Object> state = new LinkedHashMap<>();
            state.put("userId", holder);
            state.put("email", email);
            return state;
        });
        server.route("email/binding/chime/create", request -> {
            String email = required(request, "email").trim().toLowerCase();
            for (BackendServer.Account a : server.accounts.values()) {
                if (email.equalsIgnoreCase(String.valueOf(a.data.getOrDefault("chimeEmail", a.email)))) {
                    throw new BackendServer.ApiError(300409, "This address is taken.");
                }
            }
            request.session().account.data.put("chimeEmail", email);
            return null;
        });
        server.route("email/binding/protocal/create", request -> {
            BackendServer.Account me = request.session().account;
            Map<String, Object> binding = new LinkedHashMap<>();
            binding.put("type", "imap");
            binding.put("email", required(request, "email"));
            binding.put("imapHost", required(request, "imapHost"));
            binding.put("imapPort", Integer.parseInt(required(request, "imapPort")));
            binding.put("smtpHost", required(request, "smtpHost"));
            binding.put("smtpPort", Integer.parseInt(required(request, "smtpPort")));
            me.data.put("emailBinding", binding);
            return binding;
        });
        // The sender choices of a mail to a lead: the account's own address (none when it has none,
        // ""), then the mail account it has linked, each sending as the account.
        server.route("email/candidates", request -> {
            BackendServer.Account me = request.session().account;
            Object binding = me.data.get("emailBinding");
            List<Map<String, Object>> candidates = new ArrayList<>();
            for (Object email : new Object[] {me.data.getOrDefault("chimeEmail", me.email),
                    binding instanceof Map ? ((Map<?, ?>) binding).get("email") : null}) {
                if (email != null && !"".equals(email) && candidates.stream().noneMatch(c -> email.equals(c.get("email")))) {
                    Map<String, Object> candidate = new LinkedHashMap<>();
                    candidate.put("userId", me.userId);
                    candidate.put("userName", me.firstName + " " + me.lastName);
                    candidate.put("email", email);
                    candidates.add(candidate);
                }
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("candidates", candidates);
            return data;
        });
        // One thread's mails (the thread id is its last mail's id; a thread is the mails of one subject).
        // "up"/"down": the lead's thread before or after it in the lead's list, which tells whether there are more.
        server.route("v1.0/email/thread/subemails/next", request -> {
            BackendServer.Account me = request.session().account;
            String threadId = required(request, "threadId");
            Map<String, Object> named = null;
            for (Map<String, Object> mail : sentEmails(me)) {
                if (String.valueOf(mail.get("id")).equals(threadId)) {
                    named = mail;
                }
            }
            if (named == null) {
                throw new BackendServer.ApiError(NOT_FOUND, "This thread does not exist.");
            }
            List<List<Map<String, Object>>> threads = named.get("toLeadIds") == null ? new ArrayList<>()
                    : leadThreads(me, String.valueOf(named.get("toLeadIds")).split(",")[0]);
            int at = -1;
            for (int i = 0; i < threads.size(); i++) {
                if (threads.get(i).contains(named)) {
                    at = i;
                }
            }
            String way = request.param("way");
            int index = "up".equals(way) ? at - 1 : "down".equals(way) ? at + 1 : at;
            if (at >= 0 && (index < 0 || index >= threads.size())) {
                throw new BackendServer.ApiError(NOT_FOUND, "There is no such thread.");
            }
            String subject = String.valueOf((at < 0 ? named : threads.get(index).get(0)).get("subject"));
            List<Map<String, Object>> emails = new ArrayList<>();
            for (Map<String, Object> mail : at < 0 ? sentEmails(me) : threads.get(index)) {
                if (subject.equals(String.valueOf(mail.get("subject")))) {
                    threadId = String.valueOf(mail.get("id"));
                    Map<String, Object> email = new LinkedHashMap<>();
                    email.put("time", mail.get("sendTime"));
                    email.put("subject", subject);
                    email.put("snippet", String.valueOf(mail.get("content")).replaceAll("<[^>]*>", "").trim());
                    email.put("queryId", String.valueOf(mail.get("id")));
                    email.put("fromId", me.userId);
                    email.put("fromAddr", mail.get("from"));
                    email.put("fromName", me.firstName + " " + me.lastName);
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("topic", subject);
                    item.put("email", email);
                    emails.add(item);
                }
            }
            Map<String, Object> thread = new LinkedHashMap<>();
            thread.put("id", Long.parseLong(threadId));
            thread.put("topic", subject);
            thread.put("count", emails.size());
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("thread", thread);
            data.put("emails", emails);
            data.put("total", emails.size());
            data.put("upAvailable", at >= 0 && index > 0);
            data.put("downAvailable", at >= 0 && index < threads.size() - 1);
            return data;
        });
        // One mail of a lead in full ("enter": this one; "up"/"down": the lead's mail before or after it).
        server.route("email/get/next", request -> {
            BackendServer.Account me = request.session().account;
            String leadId = required(request, "leadId");
            String queryId = required(request, "queryId");
            String way = request.param("way") == null ? "enter" : request.param("way");
            List<Map<String, Object>> leadMails = new ArrayList<>();
            int at = -1;
            for (Map<String, Object> mail : sentEmails(me)) {
                if (java.util.Arrays.asList(String.valueOf(mail.get("toLeadIds")).split(",")).contains(leadId)) {
                    if (String.valueOf(mail.get("id")).equals(queryId)) {
                        at = leadMails.size();
                    }
                    leadMails.add(mail);
                }
            }
            Map<String, Object> alertMail = PeopleEndpoints.alertMail(me, Long.parseLong(leadId), queryId);
            if (at < 0 && alertMail != null) {
                // A listing alert's e-mail (the alert e-mail page), kept by PeopleEndpoints.
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("archive", alertMail);
                return data;
            }
            int index = "up".equals(way) ? at - 1 : "down".equals(way) ? at + 1 : at;
            if (at < 0 || index < 0 || index >= leadMails.size()) {
                throw new BackendServer.ApiError(NOT_FOUND, "There is no such mail.");
            }
            Map<String, Object> mail = leadMails.get(index);
            Map<String, Object> to = new LinkedHashMap<>();
            to.put("name", mail.get("toAddress"));
            to.put("emailAddr", mail.get("toAddress"));
            Map<String, Object> archive = new LinkedHashMap<>();
            archive.put("subject", mail.get("subject"));
            archive.put("emailFrom", mail.get("from"));
            archive.put("emailFromName", me.firstName + " " + me.lastName);
            archive.put("emailTo", java.util.Collections.singletonList(to));
            archive.put("sendDate", mail.get("sendTime"));
            archive.put("snippet", String.valueOf(mail.get("content")).replaceAll("<[^>]*>", "").trim());
            archive.put("htmlBody", mail.get("content"));
            archive.put("queryId", String.valueOf(mail.get("id")));
            Map<String, Object> thread = new LinkedHashMap<>();
            thread.put("id", mail.get("id"));
            thread.put("topic", mail.get("subject"));
            thread.put("count", 1);
            thread.put("unreadReply", false);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("leadEmail", mail.get("toAddress"));
            data.put("archive", archive);
            data.put("thread", thread);
            return data;
        });
        server.route("v1.0/email/lead/view/threads", request -> {
            BackendServer.Account me = request.session().account;
            String leadId = required(request, "leadId");
            int page = intParam(request, "page", 0);
            int pageSize = intParam(request, "pageSize", 20);
            List<Map<String, Object>> threads = new ArrayList<>();
            for (List<Map<String, Object>> mails : leadThreads(me, leadId)) {
                Map<String, Object> last = mails.get(mails.size() - 1);
                Map<String, Object> lastEmail = new LinkedHashMap<>();
                lastEmail.put("time", last.get("sendTime"));
                lastEmail.put("subject", last.get("subject"));
                lastEmail.put("snippet", String.valueOf(last.get("content")).replaceAll("<[^>]*>", "").trim());
                lastEmail.put("queryId", String.valueOf(last.get("id")));
                lastEmail.put("fromId", me.userId);
                lastEmail.put("fromAddr", last.get("from"));
                lastEmail.put("fromName", me.firstName + " " + me.lastName);
                lastEmail.put("fromFirstName", me.firstName);
                Map<String, Object> thread = new LinkedHashMap<>();
                thread.put("id", last.get("id"));
                thread.put("topic", last.get("subject"));
                thread.put("count", mails.size());
                thread.put("lastEmail", lastEmail);
                // The lead whose threads these are (a thread page asks for its mails by this id).
                Map<String, Object> viewer = new LinkedHashMap<>();
                viewer.put("viewerId", Long.parseLong(leadId));
                viewer.put("viewerName", last.get("toAddress"));
                thread.put("viewer", viewer);
                threads.add(thread);
            }
            int from = Math.min(threads.size(), page * pageSize);
            int to = Math.min(threads.size(), from + pageSize);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("total", threads.size());
            data.put("hasMore", to < threads.size());
            data.put("threads", new ArrayList<>(threads.subList(from, to)));
            return data;
        });
        // Manual e-mail templates of a user (id, name, subject, body; "access": "0" public to the team, "1" the user's own).
        for (BackendServer.Account owner : server.accounts.values()) {
            server.route("api/email-server/manual/user/" + owner.userId + "/templates", request -> {
                BackendServer.Account me = request.session().account;
                if (me.userId != owner.userId) {
                    throw new BackendServer.ApiError(300403, "Not your templates.");
                }
                String flags = request.param("accessFlagSet");
                List<Map<String, Object>> out = new ArrayList<>();
                for (Map<String, Object> template : emailTemplates(me)) {
                    if (flags == null || java.util.Arrays.asList(flags.split(",")).contains(String.valueOf(template.get("access")))) {
                        out.add(template);
                    }
                }
                return out;
            });
        }
        // One of the user's templates as it would go to the lead: its subject and body with the lead's
        // fields put in for the lead tags (as ChatEndpoints fills SMS templates).
        server.route("email/manual/template/getById", request -> {
            BackendServer.Account me = request.session().account;
            long id = Long.parseLong(required(request, "id"));
            Map<String, Object> template = emailTemplates(me).stream()
                    .filter(t -> ((Number) t.get("id")).longValue() == id).findFirst().orElse(null);
            if (template == null) {
                throw new BackendServer.ApiError(NOT_FOUND, "Template not found");
            }
            Map<String, Object> lead = LeadDetailEndpoints.leads(me).get(Long.parseLong(required(request, "leadId")));
            Map<?, ?> fields = lead == null ? Map.of() : (Map<?, ?>) lead.get("lead");
            Map<String, Object> real = new LinkedHashMap<>(template);
            for (String key : new String[]{"subject", "body"}) {
                String text = String.valueOf(template.getOrDefault(key, ""));
                for (String[] tag : ChatEndpoints.LEAD_TAGS) {
                    text = fields.get(tag[2]) == null ? text : text.replace(tag[1], String.valueOf(fields.get(tag[2])));
                }
                real.put(key, text);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("templateResponse", real);
            return data;
        });
        server.route("email/signature/get", request -> {
            BackendServer.Account me = request.session().account;
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("content", me.data.getOrDefault("emailSignature", "<p>" + me.firstName + " " + me.lastName + "</p>"));
            return data;
        });
    }

    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> emailTemplates(BackendServer.Account account) {
        return (List<Map<String, Object>>) account.data.computeIfAbsent("emailTemplates", k -> new CopyOnWriteArrayList<Map<String, Object>>());
    }

    /** A lead's threads, newest first: the mails sent to the lead, one thread per subject. */
    private static List<List<Map<String, Object>>> leadThreads(BackendServer.Account me, String leadId) {
        Map<String, List<Map<String, Object>>> bySubject = new LinkedHashMap<>();
        for (Map<String, Object> mail : sentEmails(me)) {
            Object leads = mail.get("toLeadIds");
            if (leads != null && java.util.Arrays.asList(String.valueOf(leads).split(",")).contains(leadId)) {
                bySubject.computeIfAbsent(String.valueOf(mail.get("subject")), k -> new ArrayList<>()).add(mail);
            }
        }
        List<List<Map<String, Object>>> threads = new ArrayList<>(bySubject.values());
        java.util.Collections.reverse(threads);
        return threads;
    }

    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> sentEmails(BackendServer.Account account) {
        return (List<Map<String, Object>>) account.data.computeIfAbsent("sentEmails", k -> new CopyOnWriteArrayList<Map<String, Object>>());
    }

    private static Map<String, Object> listRow(Map<String, Object> trans) {
        Map<String, Object> row = new LinkedHashMap<>(fields(trans));
        int approved = 0;
        for (Map<String, Object> doc : list(trans, "docs")) {
            approved += Boolean.TRUE.equals(doc.get("approved")) ? 1 : 0;
        }
        row.put("aprvDocNum", approved);
        return row;
    }

    static Map<String, Object> find(BackendServer.Request request) throws BackendServer.ApiError {
        long id = Long.parseLong(required(request, "transactionId"));
        Map<String, Object> trans = transactions(request.session().account).get(id);
        if (trans == null) {
            throw new BackendServer.ApiError(NOT_FOUND, "This transaction does not exist.");
        }
        return trans;
    }

    private static Map<String, Object> findDoc(BackendServer.Request request) throws BackendServer.ApiError {
        long docId = Long.parseLong(required(request, "docId"));
        for (Map<String, Object> trans : transactions(request.session().account).values()) {
            for (Map<String, Object> doc : list(trans, "docs")) {
                if (((Number) doc.get("docId")).longValue() == docId) {
                    return doc;
                }
            }
        }
        throw new BackendServer.ApiError(NOT_FOUND, "This document does not exist.");
    }

    private static Map<String, Object> findMember(Map<String, Object> trans, long id) throws BackendServer.ApiError {
        for (Map<String, Object> member : list(trans, "members")) {
            if (((Number) member.get("id")).longValue() == id) {
                return member;
            }
        }
        throw new BackendServer.ApiError(NOT_FOUND, "This member does not exist.");
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> history(Map<String, Object> doc) {
        return (List<Map<String, Object>>) doc.computeIfAbsent("history", k -> new ArrayList<Map<String, Object>>());
    }

    /** The ids of the members that member's card is shared with. */
    @SuppressWarnings("unchecked")
    public static List<Object> sharedWith(Map<String, Object> member) {
        return (List<Object>) member.computeIfAbsent("sharedWith", k -> new ArrayList<Object>());
    }

    /** Notes what the signed-in user did to the document (its history). */
    private static void logDocAction(BackendServer.Request request, Map<String, Object> doc, String action)
            throws BackendServer.ApiError {
        BackendServer.Account me = request.session().account;
        // The acting user's role in the document's transaction, in the history's own role codes.
        int role = 0;
        for (Map<String, Object> trans : transactions(me).values()) {
            if (!list(trans, "docs").contains(doc)) {
                continue;
            }
            for (Map<String, Object> member : list(trans, "members")) {
                if (((Number) member.get("memberUserId")).longValue() == me.userId) {
                    role = ((Number) member.get("role")).intValue();
                }
            }
        }
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("firstName", me.firstName);
        user.put("lastName", me.lastName);
        user.put("role", HISTORY_ROLES[Math.max(0, Math.min(role, HISTORY_ROLES.length - 1))]);
        user.put("headUrl", "");
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("action", action);
        entry.put("actionTime", System.currentTimeMillis());
        entry.put("user", user);
        history(doc).add(entry);
    }

    /**
     * Gives the task to a member of its transaction (0: to nobody), under the keys the app's task rows
     * read: the member's id, its names and role, and assignedId, the member's user id (by which the app
     * tells "Myself"), or for a member without an account its member id.
     */
    public static void assign(Map<String, Object> trans, Map<String, Object> task, long memberId) throws BackendServer.ApiError {
        Map<String, Object> member = memberId > 0 ? findMember(trans, memberId) : new LinkedHashMap<>();
        long userId = ((Number) member.getOrDefault("memberUserId", 0L)).longValue();
        task.put("assignedMemberId", memberId);
        task.put("assignedFlag", memberId > 0);
        task.put("assignedId", userId > 0 ? userId : memberId);
        task.put("assignedFirstname", java.util.Objects.toString(member.get("firstName"), ""));
        task.put("assignedLastname", java.util.Objects.toString(member.get("lastName"), ""));
        task.put("assignedRole", member.getOrDefault("role", 0));
    }

    /** A due date (0: none) and the due group that TaskTimeType reads from its day: 1 today, 7 upcoming, 8 past due (an earlier day), 4 none. */
    private static void setDeadline(Map<String, Object> task, long deadline) {
        java.time.LocalDate day = java.time.Instant.ofEpochMilli(deadline).atZone(java.time.ZoneId.systemDefault()).toLocalDate();
        boolean overdue = deadline > 0 && day.isBefore(java.time.LocalDate.now());
        task.put("deadline", deadline);
        task.put("overdueFlag", overdue);
        task.put("typeCode", deadline <= 0 ? 4 : overdue ? 8 : day.equals(java.time.LocalDate.now()) ? 1 : 7);
    }

    private static Map<String, Object> findTask(BackendServer.Request request) throws BackendServer.ApiError {
        long taskId = Long.parseLong(required(request, "taskId"));
        for (Map<String, Object> trans : transactions(request.session().account).values()) {
            for (Map<String, Object> task : list(trans, "tasks")) {
                if (((Number) task.get("id")).longValue() == taskId) {
                    return task;
                }
            }
        }
        throw new BackendServer.ApiError(NOT_FOUND, "This task does not exist.");
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> fields(Map<String, Object> trans) {
        return (Map<String, Object>) trans.get("fields");
    }

    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> list(Map<String, Object> owner, String key) {
        return (List<Map<String, Object>>) owner.get(key);
    }

    static String required(BackendServer.Request request, String name) throws BackendServer.ApiError {
        String value = request.param(name);
        if (value == null || value.isEmpty()) {
            throw new BackendServer.ApiError(300002, "Missing " + name + ".");
        }
        return value;
    }

    private static int intParam(BackendServer.Request request, String name, int fallback) {
        String value = request.param(name);
        return value == null || value.isEmpty() ? fallback : Integer.parseInt(value);
    }
}

/*
 * Builds and sends the app's server requests. Each public static method fills a JsonObject with
 * the fields for one endpoint and passes it to the shared HTTP layer, and the reply goes to the
 * caller's INetResponse. The usual path is createBaseJson (session key plus client_info), then the
 * endpoint fields, then createRequest (URL, body, callback, secret key), then execute, which sends
 * the request and returns its tag. baseUrl is read once in the static initializer and stripped of
 * a trailing slash, and it prefixes every endpoint path, so initBaseUrl must run again if the
 * configured root changes. File uploads skip createBaseJson and build a signed multipart body
 * instead. Sentinel values such as -1, 0 or empty strings usually mean a field is left out of the
 * body.
 */
package com.meltavex.estate.android.service;

import android.text.TextUtils;
import android.util.Pair;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.doorknock.bean.PartialLeadBean;
import com.meltavex.estate.android.doorknock.model.LeadStatus;
import com.meltavex.estate.android.email.MimeUtility;
import com.meltavex.estate.android.login.BasicCollectBean;
import com.meltavex.estate.android.network.NetworkConfig;
import com.meltavex.estate.android.network.entity.ClientInfo;
import com.meltavex.estate.android.people.lead.communication.CommunicationTypeEnum;
import com.meltavex.estate.android.people.lead.detail.model.LeadDetailInfo;
import com.meltavex.estate.android.people.model.RegDateEnum;
import com.meltavex.estate.android.people.model.SavedFilterInfo;
import com.meltavex.estate.android.task.ReminderEnum;
import com.meltavex.estate.android.team.model.TeamMemberInfo;
import com.meltavex.estate.android.transaction.Transaction;
import com.meltavex.estate.android.utils.CollectionUtils;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.utils.StringUtils;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.deprecate.net.http.BinaryRequest;
import com.meltavex.estate.deprecate.net.http.HttpProvider;
import com.meltavex.estate.deprecate.net.http.HttpRequest;
import com.meltavex.estate.uikit.session.enums.SendAtEnum;
import com.meltavex.estate.utils.DateFormat;
import com.meltavex.estate.utils.Md5;
import com.meltavex.estate.utils.json.JsonObject;

import io.reactivex.Observable;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;

/**
 * All members are static, so the class is used without an instance, and its only own state is
 * baseUrl. Keys and the current user come from ModuleProvider each time they are needed.
 */
public class ServiceProvider {
    /**
     * Holds the server root with no trailing slash. Every endpoint path below starts with "/" and
     * is appended directly, which yields exactly one slash at the join.
     */
    private static String baseUrl;

    static {
        // Runs once when the class loads, so the field is set before any request builder reads it.
        initBaseUrl();
    }

    /**
     * Re-reads the root from NetworkConfig. It is public so it can be called again after the
     * configured root changes, because every builder reads baseUrl at call time.
     */
    public static void initBaseUrl() {
        baseUrl = NetworkConfig.getBaseUrl();

        // Removes a single trailing slash only. A root ending "api/" becomes "api", but one ending
        // "api//" keeps one slash, because only the last character is cut.
        if (baseUrl.endsWith("/")) {
            baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
        }
    }

    /**
     * Reads the secret key from its store on every call instead of caching it, so a key replaced
     * in the store is used by the next request that is built.
     */
    private static String getSecretKey() {
        return ModuleProvider.getInstance().getSecretKeyStore().get();
    }

    /**
     * Also read fresh on each call. When the stored value is empty, createBaseJson leaves
     * sessionKey out of the body.
     */
    private static String getSessionKey() {
        return ModuleProvider.getInstance().getSessionStore().get();
    }

    /**
     * Sends only the base fields, which are the session key when present and client_info.
     */
    public static void listAutoWelcomeSms(INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        String url = baseUrl + "/autoWelcomeSMS/list";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Sends a partial edit keyed by transactionId. Most numeric fields use -1 to mean "not set"
     * and are then left out. streetName, zipCode, the four commission values and the property
     * details from yearBuilt to escrow are sent whatever they hold.
     */
    public static void editTransaction(Transaction transaction, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("transactionId", transaction.transactionId);
        // source is the only field here checked with a lower bound. -1 itself is sent and only
        // values below -1 are dropped: source -1 goes out, source -2 does not. Every other
        // sentinel check below drops exactly -1.
        if (transaction.source >= -1) {
            jsonObject.put("source", transaction.source);
        }
        // name is dropped only when null, so an empty string is still sent as the name.
        if (transaction.name != null) {
            jsonObject.put("name", transaction.name);
        }
        if (transaction.transactionType != -1) {
            jsonObject.put("transactionType", transaction.transactionType);
        }
        if (transaction.transactionStatus != -1) {
            jsonObject.put("transactionStatus", transaction.transactionStatus);
        }
        if (transaction.streetNumber != -1) {
            jsonObject.put("streetNumber", transaction.streetNumber);
        }
        // streetName has no check and goes out even when null or empty.
        jsonObject.put("streetName", transaction.streetName);
        if (transaction.unit != -1) {
            jsonObject.put("unit", transaction.unit);
        }
        // cityName must be non-null and non-empty to be sent. Null and "" both leave the key out.
        if (transaction.cityName != null && transaction.cityName.length() > 0) {
            jsonObject.put("cityName", transaction.cityName);
        }
        if (transaction.state != -1) {
            jsonObject.put("state", transaction.state);
        }
        // The same non-empty rule as cityName applies to stateName. The numeric state above uses
        // the -1 sentinel instead.
        if (transaction.stateName != null && transaction.stateName.length() > 0) {
            jsonObject.put("stateName", transaction.stateName);
        }
        if (transaction.country != -1) {
            jsonObject.put("country", transaction.country);
        }
        // zipCode has no sentinel and is always included.
        jsonObject.put("zipCode", transaction.zipCode);
        if (transaction.mls != -1) {
            jsonObject.put("mls", transaction.mls);
        }
        if (transaction.salePrice != -1) {
            jsonObject.put("salePrice", transaction.salePrice);
        }
        // Dates use the same -1 sentinel, so 0 is still sent as a real value.
        if (transaction.contractDate != -1) {
            jsonObject.put("contractDate", transaction.contractDate);
        }
        if (transaction.closeDate != -1) {
            jsonObject.put("closeDate", transaction.closeDate);
        }
        if (transaction.contigencyRemovalDays != -1) {
            jsonObject.put("contigencyRemovalDays", transaction.contigencyRemovalDays);
        }
        if (transaction.listingDate != -1) {
            jsonObject.put("listingDate", transaction.listingDate);
        }
        if (transaction.expirationDate != -1) {
            jsonObject.put("expirationDate", transaction.expirationDate);
        }
        if (transaction.listPrice != -1) {
            jsonObject.put("listPrice", transaction.listPrice);
        }
        if (transaction.initialDeposit != -1) {
            jsonObject.put("initialDeposit", transaction.initialDeposit);
        }
        if (transaction.loanAmount != -1) {
            jsonObject.put("loanAmount", transaction.loanAmount);
        }
        // The four commission fields have no sentinel check and are always included, so the caller
        // must fill them even when it does not edit them.
        jsonObject.put("commissionSAPercent", transaction.commissionSAPercent);
        jsonObject.put("commissionSAAmount", transaction.commissionSAAmount);
        jsonObject.put("commissionLAPercent", transaction.commissionLAPercent);
        jsonObject.put("commissionLAAmount", transaction.commissionLAAmount);
        if (transaction.propertyType != -1) {
            jsonObject.put("propertyType", transaction.propertyType);
        }

        // Property details go out unconditionally, whatever values the Transaction currently
        // holds. bedSize and bathSize are sent under the shorter keys bed and bath.
        jsonObject.put("yearBuilt", transaction.yearBuilt);
        jsonObject.put("squareFootage", transaction.squareFootage);
        jsonObject.put("lotSize", transaction.lotSize);
        jsonObject.put("bed", transaction.bedSize);
        jsonObject.put("bath", transaction.bathSize);
        jsonObject.put("apn", transaction.apn);
        jsonObject.put("escrow", transaction.escrow);

        // The body now holds transactionId, every field that passed its check, and the base fields
        // from createBaseJson.
        String url = baseUrl + "/transaction/edit";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Asks for the family contact details of one lead, sending only its id with the base fields.
     */
    public static void getFamilyContactInfo(long leadId, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("leadId", leadId);
        String url = baseUrl + "/api/lead/family/contactInfo";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * The link goes inside the JSON body as given, next to the lead id, not into the URL.
     */
    public static void getLeadSharePreInfo(long leadId, String link, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        String url = baseUrl + "/lead/share/pre/info";
        jsonObject.put("leadId", leadId);
        jsonObject.put("link", link);
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Returns without sending when no callback is given, so a call with a null INetResponse does
     * nothing at all.
     */
    public static void updateLeadTags(long leadId, String tagIdList, INetResponse iNetResponse) {
        if (iNetResponse == null) {
            return;
        }
        JsonObject jsonObject = createBaseJson(false);
        String url = baseUrl + "/lead/tag/update";
        jsonObject.put("leadId", leadId);
        // tagIdList is one string the caller has already joined. It is neither split nor checked
        // here.
        jsonObject.put("tagIds", tagIdList);
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Partial update keyed by taskId. Empty content, a way of 0 and a deadline of 0 or less are
     * treated as unchanged and left out. For example, content "x", way 0 and deadline 0 send only
     * taskId and content beside the base fields.
     */
    public static void updateLeadTask(INetResponse iNetResponse, long taskId,
            String content, int way, long deadline) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("taskId", taskId);
        if (!TextUtils.isEmpty(content)) {
            jsonObject.put("content", content);
        }
        if (way != 0) {
            jsonObject.put("way", way);

        }
        if (deadline > 0) {
            jsonObject.put("deadline", deadline);
        }
        String urlStr = baseUrl + "/lead/task/update";
        INetRequest iNetRequest = createRequest(urlStr, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Creates a welcome message with every field sent as given, with no checks. canVn goes under
     * autoEnableVN and isValid under agreedPolicy, the same keys updateAutoWelcomeMsg uses.
     */
    public static void addAutoWelcomeMsg(String name, String content, long startTime,
            long endTime, int status, boolean canVn, boolean isValid,
            INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("smsName", name);
        jsonObject.put("smsContent", content);
        jsonObject.put("startTime", startTime);
        jsonObject.put("endTime", endTime);
        jsonObject.put("status", status);
        jsonObject.put("autoEnableVN", canVn);
        jsonObject.put("agreedPolicy", isValid);
        String url = baseUrl + "/autoWelcomeSMS/new";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * A single id is sent under the plural key partialLeadIds. startAddressReverseLookup sends the
     * same key on its own endpoint.
     */
    public static void getAddressReverseLookupResult(long pdlId, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("partialLeadIds", pdlId);
        String urlStr = baseUrl + "/api/lead/door-knock/searchResults";
        INetRequest iNetRequest = createRequest(urlStr, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Sends only the base fields.
     */
    public static void listSystemTransactionTemplates(INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        String url = baseUrl + "/transaction/template/listSystemTemplate";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Sends the lead id and asks for the sharing state of that lead's documents.
     */
    public static void getLeadDocShareStatus(long leadId,
            INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("leadId", leadId);
        String url = baseUrl + "/lead/doc/sharestatus";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * The push details are nested as text rather than as an object. msg holds the JSON string of a
     * second JsonObject, so pushId 7, type 2 and a time arrive as one string field such as
     * {"pushId":"7","pushType":2,"time":...}.
     */
    public static void reportPushCallback(String pushId, int pushType, long time, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        JsonObject msgObject = new JsonObject();
        msgObject.put("pushId", pushId);
        msgObject.put("pushType", pushType);
        msgObject.put("time", time);
        // toJsonString turns the inner object into text here, so the outer body holds msg as a
        // plain string value.
        jsonObject.put("msg", msgObject.toJsonString());
        String url = baseUrl + "/log/push/callback";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Reminder fields are sent only when both the reminder type and the send-at type are valid.
     */
    public static void updateSmartPlanLeadTask(INetResponse iNetResponse, long taskId,
            String content, int way, long deadline, int reminderType, int timeType, int assignId, boolean allDay) {
        // content, way and deadline follow the same optional rules as updateLeadTask: empty text,
        // way 0 and a deadline of 0 or less are left out.
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("taskId", taskId);
        if (!TextUtils.isEmpty(content)) {
            jsonObject.put("content", content);
        }
        if (way != 0) {
            jsonObject.put("way", way);

        }
        if (deadline > 0) {
            jsonObject.put("deadline", deadline);
        }

        if (ReminderEnum.isReminder(reminderType) && SendAtEnum.isSendType(timeType)) {
            jsonObject.put("reminderType", reminderType);
            jsonObject.put("timeType", timeType);
        }

        // A negative assignId means "no role" and drops the key. 0 and above are sent as
        // assignToRole.
        if (assignId >= 0) {
            jsonObject.put("assignToRole", assignId);
        }

        // allDay has no "unchanged" value and is always sent, so the caller has to pass the task's
        // current value even when it is not editing it.
        jsonObject.put("allDay", allDay);

        // This endpoint differs from the one updateLeadTask posts to, even though the
        // optional-field rules match.
        String urlStr = baseUrl + "/api/smart-plan-server/app/leadtasks/update";
        INetRequest iNetRequest = createRequest(urlStr, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Sends the transaction id only.
     */
    public static void returnTransactionDocument(long transactionId, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("transactionId", transactionId);
        String urlStr = baseUrl + "/document/docback";
        INetRequest iNetRequest = createRequest(urlStr, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Sends only the base fields and asks for a count.
     */
    public static void getDoorKnockCount(INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        String urlStr = baseUrl + "/api/lead/door-knock/count";
        INetRequest iNetRequest = createRequest(urlStr, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * A null callback returns before anything is built, so no request is sent.
     */
    public static void getLeadDetail(long leadId, INetResponse iNetResponse) {
        if (iNetResponse == null) {
            return;
        }
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("leadId", leadId);
        String urlStr = baseUrl + "/api/lead/detail";
        INetRequest iNetRequest = createRequest(urlStr, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * pageIndex goes under curPage. Neither value is range-checked here.
     */
    public static void getShowingRequests(INetResponse iNetResponse, int pageIndex,
            int pageSize) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("curPage", pageIndex);
        jsonObject.put("pageSize", pageSize);
        String url = baseUrl + "/taskmanagement/showingRequests";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * All five ids are sent as given, with no sentinel handling. targetId goes under
     * leadAssigneeId and targetRoleType under roleId.
     */
    public static void reassignLeadAssignee(INetResponse iNetResponse, long leadId, long newUserId,
            long targetId, int targetRoleType, long agentGroupId) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("leadId", leadId);
        jsonObject.put("newUserId", newUserId);
        jsonObject.put("leadAssigneeId", targetId);
        jsonObject.put("roleId", targetRoleType);
        jsonObject.put("agentGroupId", agentGroupId);
        String urlStr = baseUrl + "/api/lead/v3/lead/assignee/reassign";
        INetRequest iNetRequest = createRequest(urlStr, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Sets one push-permission item. name and itemName are passed through and pushFlag is sent as
     * a boolean.
     */
    public static void setOpportunityPushPermission(String name, String itemName, boolean pushFlag,
            INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("name", name);
        jsonObject.put("itemName", itemName);
        jsonObject.put("pushFlag", pushFlag);
        String url = baseUrl + "/api/notification/userPushPermission/opportunity";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Binds a mailbox by protocol settings. imapWay and smtpWay go under the matching SecurityWay
     * keys, and the ports are sent as ints.
     */
    public static void loginWithImapSmtp(String email, String psd, String imapHost, int imapPort,
            String imapWay, String smtpHost, int smtpPort, String smtpWay,
            INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        String url = baseUrl + "/email/binding/protocal/create";
        jsonObject.put("email", email);
        jsonObject.put("password", psd);
        jsonObject.put("imapHost", imapHost);
        jsonObject.put("imapPort", imapPort);
        jsonObject.put("imapSecurityWay", imapWay);
        jsonObject.put("smtpHost", smtpHost);
        jsonObject.put("smtpPort", smtpPort);
        jsonObject.put("smtpSecurityWay", smtpWay);
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * The map area is given by two corners: leftTop supplies the top-left latitude and longitude,
     * rightBottom the bottom-right ones.
     */
    public static void getLeadsInBounds(LeadStatus status, LatLng leftTop, LatLng rightBottom,
            INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("latLeftTop", leftTop.latitude);
        jsonObject.put("lngLeftTop", leftTop.longitude);
        jsonObject.put("latRightBottom", rightBottom.latitude);
        jsonObject.put("lngRightBottom", rightBottom.longitude);
        // visitType is added only when LeadStatus maps the status to a server field. A null
        // mapping leaves the filter out, so every visit type is included.
        String temp = LeadStatus.getServerFieldByLeadStatus(status);
        if (temp != null) {
            jsonObject.put("visitType", temp);
        }
        String urlStr = baseUrl + "/api/lead/door-knock/map";
        INetRequest iNetRequest = createRequest(urlStr, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Sends the lead id to list that lead's documents.
     */
    public static void listLeadDocs(long leadId, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("leadId", leadId);
        String urlStr = baseUrl + "/lead/doc/list";
        INetRequest iNetRequest = createRequest(urlStr, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Sorts the params in place, concatenates them with the secret and returns the MD5.
     */
    public static String signParams(String[] params, String secret) {
        // Bubble sort: each outer pass moves the smallest remaining string down to index i, so the
        // array ends in ascending String.compareTo order. For example {"b=2","a=1"} becomes
        // {"a=1","b=2"}. The caller's array is reordered in place.
        for (int i = 0; i < params.length; i++) {
            for (int j = params.length - 1; j > i; j--) {
                // compareTo compares character by character, so "a=10" sorts before "a=2" because
                // '1' comes before '2'.
                if (params[j].compareTo(params[j - 1]) < 0) {
                    String temp = params[j];
                    params[j] = params[j - 1];
                    params[j - 1] = temp;
                }
            }
        }
        // Joins the sorted strings with no separator and appends the secret, so {"a=1","b=2"}
        // gives "a=1b=2" followed by the secret. An empty array hashes the secret alone.
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < params.length; i++) {
            stringBuffer.append(params[i]);
        }
        stringBuffer.append(secret);
        // Md5.toMD5 turns the joined text into the signature string that callers send as sig.
        return Md5.toMD5(stringBuffer.toString());
    }

    /**
     * Sends only the base fields to get a fresh chat token.
     */
    public static void refreshNimToken(INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        String urlStr = baseUrl + "/nimchat/refreshToken";
        INetRequest iNetRequest = createRequest(urlStr, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * This path ends in a slash, as does the settings-list path in getNotificationSettings, and
     * each is used exactly as written.
     */
    public static void updateNotificationSetting(String notificationCategoryName, boolean access,
            INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("notificationCategoryName", notificationCategoryName);
        jsonObject.put("access", access);
        String url = baseUrl + "/api/notification/userPushPermission/update/";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Builds a multipart body; the last value slot is filled with the signature of the other fields.
     */
    private static byte[] buildMultipartBody(final String[] keys, final String[] values, final byte[] fileBody, final String fileName) {
        // Stays null if any step below throws. The exception is printed, and callers receive null
        // in place of a body.
        byte[] result = null;
        try {
            // Every key except the last one (which is "sig" at each call site) is signed as a
            // "key=value" pair. With keys {docId, name, docType, sessionKey, sig}, four pairs such
            // as "docId=7" are built.
            String[] temp = new String[keys.length - 1];
            for (int i = 0; i < temp.length; i++) {
                // A value longer than 50 characters is signed on its first 50 only, while the full
                // value still goes in the body. A null value is signed as the text "null".
                if (values[i] != null && values[i].length() > 50) {
                    temp[i] = keys[i] + "=" + values[i].substring(0, 50);
                } else {
                    temp[i] = keys[i] + "=" + values[i];
                }
            }

            // Writes the signature into the last slot of the caller's values array, so the sig
            // part below carries the MD5 of the sorted pairs plus the secret key. The pairs are
            // sorted inside signParams, but the form parts keep key order.
            values[values.length - 1] = signParams(temp, getSecretKey());

            // The same fixed boundary separates every part. Multipart parsing splits on it, so it
            // must not occur inside a value or the file bytes.
            String boundary = "FlPm4LpSXsE";

            // The uploaded name is a timestamp followed by fileName. Each caller passes the result
            // of Methods.getExtension for the document name, with ".jpg" as its second argument,
            // so the name is a timestamp plus an extension.
            String name = DateFormat.getCurrentTimestamp() + fileName;
            StringBuffer multipartBody = new StringBuffer();
            // Builds one form-data part per key: a boundary line, a Content-Disposition header
            // naming the key, a blank line, then the value and CRLF.
            for (int i = 0; i < keys.length; i++) {
                multipartBody.append("--").append(boundary).append("\r\n");
                multipartBody.append("Content-Disposition: form-data; name=\"" + keys[i] + "\"\r\n\r\n");
                multipartBody.append(values[i]).append("\r\n");
            }
            // The file part comes last and is named "data". Its bytes are written separately
            // below, so binary content never passes through String encoding.
            multipartBody.append("--").append(boundary).append("\r\n");
            multipartBody.append("Content-Disposition: form-data;name=\"data\";filename=\"" + name + "\"\r\n");
            // The MIME type is looked up from the built name, so the extension decides the
            // declared Content-Type.
            multipartBody.append("Content-Type: " + MimeUtility.getMimeType(name) + "\r\n\r\n");
            // The header text is encoded as UTF-8, so non-ASCII values such as a document name
            // become multi-byte sequences in the body.
            final byte[] bodyStart = multipartBody.toString().getBytes(StandardCharsets.UTF_8);

            multipartBody = new StringBuffer();
            // The closing delimiter starts with CRLF to end the file bytes, then the boundary with
            // two trailing dashes marks the end of the whole body.
            multipartBody.append("\r\n--").append(boundary).append("--\r\n");
            final byte[] bodyend = multipartBody.toString().getBytes(StandardCharsets.UTF_8);

            // Joins the header bytes, the raw file bytes and the closing bytes into one array, in
            // that order.
            ByteArrayOutputStream resultStream = new ByteArrayOutputStream();
            resultStream.write(bodyStart);
            resultStream.write(fileBody);
            resultStream.write(bodyend);

            result = resultStream.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Takes a centre point plus a page. It applies the same optional visitType rule as
     * getLeadsInBounds.
     */
    public static void getLeadsInArea(LatLng latLng, LeadStatus status, int curPage,
            int pageSize,
            INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("curPage", curPage);
        jsonObject.put("pageSize", pageSize);
        jsonObject.put("lat", latLng.latitude);
        jsonObject.put("lng", latLng.longitude);
        String temp = LeadStatus.getServerFieldByLeadStatus(status);
        if (temp != null) {
            jsonObject.put("visitType", temp);
        }
        String urlStr = baseUrl + "/api/lead/door-knock/list";
        INetRequest iNetRequest = createRequest(urlStr, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * The page number goes under page here, as in listNews and getHandpickList, while many other
     * paged calls here use curPage.
     */
    public static void listLeadEmailThreads(long leadId, int curPage, int pageSize,
            INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("leadId", leadId);
        jsonObject.put("page", curPage);
        jsonObject.put("pageSize", pageSize);
        String urlStr = baseUrl + "/v1.0/email/lead/view/threads";
        INetRequest iNetRequest = createRequest(urlStr, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * A callListId or curPage of -1 or below, and a pageSize of 0 or below, are left out of the
     * body. getDialLeads posts to the same endpoint without paging.
     */
    public static void getCallListLeads(long callListId, int curPage, int pageSize,
            INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        if (callListId > -1) {
            jsonObject.put("callListId", callListId);
        }
        if (pageSize > 0) {
            jsonObject.put("pageSize", pageSize);
        }
        if (curPage > -1) {
            jsonObject.put("curPage", curPage);
        }
        String url = baseUrl + "/dialer/callList/detail/leads/get";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * The email becomes the last path segment exactly as given, and the body carries only the base
     * fields.
     */
    public static void revokeGoogleOauth(String email, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        String url = baseUrl + "/google/oauth2/revokeGoogleOauth/" + email;
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * The questionnaire is serialised with a new Gson instance into a JSON string field, and the
     * lead id goes under prospectId.
     */
    public static void updateQuestionnaire(BasicCollectBean bean, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("questionnaire", new Gson().toJson(bean.questionnaire));
        jsonObject.put("prospectId", bean.leadId);
        String url = baseUrl + "/official/update-questionnaire";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * id goes under callRecordId. The path is kept in its own variable and joined to baseUrl in
     * the createRequest call, which gives the same URL as the other builders.
     */
    public static void nextCall(long callListId, long id, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("callListId", callListId);
        jsonObject.put("callRecordId", id);
        String url = "/dialer/callList/call/next";
        INetRequest iNetRequest = createRequest(baseUrl + url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Sends the account string and asks for a password-reset mail.
     */
    public static void sendPasswordResetMail(String account, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("account", account);
        String url = baseUrl + "/user/password/reset/sendmail";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Sends only the base fields to list lenders for lead assignment.
     */
    public static void listLeadAssignLenders(INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        String url = baseUrl + "/lender/list/leadassign";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Sends only the base fields and asks for the count of unfinished call tasks.
     */
    public static void getUnfinishedCallTaskCount(INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        String url = baseUrl + "/dialer/callList/smart/unfinishedTaskCount";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Adds the signed-in user's id, read at call time, next to the document id and the new name.
     */
    public static void renameDoc(long docId, String docName, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("docId", docId);
        jsonObject.put("name", docName);
        jsonObject.put("userId", ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId());
        String url = baseUrl + "/document/rename";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Replaces a timeline note's text, stickiness and mentions. atUserIds and atUserNames are
     * pre-joined strings passed through unchanged.
     */
    public static void editLogNote(long timelineId, String message, boolean sticky, String atUserIds,
            String atUserNames, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("timelineId", timelineId);
        jsonObject.put("message", message);
        // the server expects 1 for sticky and 2 for not sticky
        jsonObject.put("sticky", sticky ? 1L : 2L);
        jsonObject.put("atUserIds", atUserIds);
        jsonObject.put("atUserNames", atUserNames);
        String url = baseUrl + "/api/lead-timeline-server/timeline/update";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Posts the call list and current call record, as requestPauseCallList and requestSaveCallList
     * do for their own endpoints.
     */
    public static void requestFinishCallList(long callListId, long id, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("callListId", callListId);
        jsonObject.put("callRecordId", id);
        String url = baseUrl + "/dialer/callList/call/finish";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * finishFlag is sent as a boolean, so the same call can pass either state.
     */
    public static void finishTransactionTask(INetResponse iNetResponse, long taskId, boolean finishFlag) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("taskId", taskId);
        jsonObject.put("finishFlag", finishFlag);
        String url = baseUrl + "/transaction/task/finish";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * A saved filter contributes its JSON text and its field list. Its id is added only when
     * positive, so a filter with id 0 or less is sent by content alone.
     */
    public static void listLeadsWithPage(long stageId, SavedFilterInfo savedFilterInfo,
            int curPage, int pageSize, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        String urlStr = baseUrl + "/api/lead/list/withPage";
        jsonObject.put("stageId", stageId);
        if (savedFilterInfo != null) {
            jsonObject.put("filter", savedFilterInfo.toJsonString());
            if (savedFilterInfo.id > 0) {
                jsonObject.put("filterId", savedFilterInfo.id);
            }
            jsonObject.put("fields", savedFilterInfo.getFieldsJson());
        }
        jsonObject.put("curPage", curPage);
        jsonObject.put("pageSize", pageSize);
        INetRequest iNetRequest = createRequest(urlStr, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Sends the region type as an int and asks for the matching list.
     */
    public static void listRegions(int type, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("type", type);
        String url = baseUrl + "/common/region/list";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * leadDocId and the new name go under fileName, the key the other lead-document calls here
     * also use for names.
     */
    public static void renameLeadDoc(long leadDocId, String docName,
            INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("leadDocId", leadDocId);
        jsonObject.put("fileName", docName);
        String urlStr = baseUrl + "/lead/doc/rename";
        INetRequest iNetRequest = createRequest(urlStr, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * The url parameter is the file's external link and goes into the body. urlStr is the
     * endpoint, kept separate to avoid a name clash.
     */
    public static void addDropboxDocument(long transactionId, String name, String url, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("transactionId", transactionId);
        jsonObject.put("fileName", name);
        jsonObject.put("url", url);
        String urlStr = baseUrl + "/document/dropbox/add";
        INetRequest iNetRequest = createRequest(urlStr, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Sends the call list and record ids to hang up the current lead call.
     */
    public static void requestHangUp(long callListId, long id, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        String url = baseUrl + "/dialer/callList/call/hangUpLead";
        jsonObject.put("callListId", callListId);
        jsonObject.put("callRecordId", id);
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * appointmentId goes under the key id, and flag is sent as a boolean.
     */
    public static void finishAppointment(INetResponse iNetResponse, long appointmentId,
            boolean flag) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("id", appointmentId);
        jsonObject.put("flag", flag);
        String urlStr = baseUrl + "/api/smart-plan-server/appointments/finish";
        INetRequest iNetRequest = createRequest(urlStr, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Sends the lead id to query its market report.
     */
    public static void getMarketReport(long leadId, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("leadId", leadId);
        String url = baseUrl + "/lead/marketReport/query";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * way is passed through as a string, with no check, beside the thread id.
     */
    public static void getEmailThread(long threadId, String way, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("threadId", threadId);
        jsonObject.put("way", way);
        String url = baseUrl + "/v1.0/email/thread/subemails/next";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Sends the template id and its new name.
     */
    public static void renameTemplate(long templateId, String templateName,
            INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("templateId", templateId);
        jsonObject.put("templateName", templateName);
        String url = baseUrl + "/transaction/template/rename";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * The shared link goes under fileUrl and the name under fileName.
     */
    public static void addDropboxLeadDocument(long leadId, String shareLink, String docName,
            INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("leadId", leadId);
        jsonObject.put("fileUrl", shareLink);
        jsonObject.put("fileName", docName);
        String urlStr = baseUrl + "/lead/doc/add/dropbox";
        INetRequest iNetRequest = createRequest(urlStr, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Same body as the other call-control requests: the list id and the record id.
     */
    public static void requestPauseCallList(long callListId, long id, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("callListId", callListId);
        jsonObject.put("callRecordId", id);
        String url = baseUrl + "/dialer/callList/call/pause";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Sends the same finishFlag key as finishTransactionTask, but to the lead-task endpoint.
     */
    public static void finishLeadTask(INetResponse iNetResponse, long taskId, boolean flag) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("taskId", taskId);
        jsonObject.put("finishFlag", flag);
        String urlStr = baseUrl + "/api/smart-plan-server/leadtask/finish";
        INetRequest iNetRequest = createRequest(urlStr, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Pages by lastAutoId and limit rather than by a page number, so each call passes the id it
     * wants to continue from.
     */
    public static void listLeadContacts(long lastAutoId, int limit, INetResponse response) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("lastAutoId", lastAutoId);
        jsonObject.put("limit", limit);
        String urlStr = baseUrl + "/api/lead/contacts/v3.0";
        INetRequest iNetRequest = createRequest(urlStr, jsonObject, response);
        execute(iNetRequest);
    }

    /**
     * A transactionId of 0 or less drops the key, so the body then holds no transaction filter.
     */
    public static void listTransactionTasks(INetResponse iNetResponse, long transactionId) {
        JsonObject jsonObject = createBaseJson(false);
        if (transactionId > 0) {
            jsonObject.put("transactionId", transactionId);
        }

        String url = baseUrl + "/transaction/task/list";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Upload path: createBaseJson is skipped, so the session key travels as a multipart field and
     * no client_info is added. The empty last value is the slot buildMultipartBody fills with the
     * signature, so keys and values must stay the same length and in matching order.
     */
    public static void replaceDocument(long docId, String docName, String docType, byte[] data,
            INetResponse iNetResponse) {
        String suffix = Methods.getExtension(docName, ".jpg");
        INetRequest iNetRequest = new BinaryRequest();
        String[] keys = new String[]{"docId", "name", "docType", "sessionKey", "sig"};
        String[] values = new String[]{Long.toString(docId), docName, docType, getSessionKey(), ""};
        JsonObject jsonObject = new JsonObject();
        // The whole multipart body, or null if building it threw, is stored under data in an
        // otherwise empty JsonObject.
        byte[] bytes = buildMultipartBody(keys, values, data, suffix);
        jsonObject.put("data", bytes);
        iNetRequest.setUrl(baseUrl + "/document/replace");
        iNetRequest.setData(jsonObject);
        iNetRequest.setResponse(iNetResponse);
        // Set by hand because createRequest, which does this for the JSON calls, is not used for
        // binary requests.
        iNetRequest.setSecretKey(getSecretKey());
        execute(iNetRequest);
    }

    /**
     * Same signed upload flow as replaceDocument with seven fields. sig must stay last so the six
     * fields before it are signed.
     */
    public static void addDocument(long transactionId, long dirId, long ownerId, String docName, String docType, byte[] data,
            INetResponse iNetResponse) {
        String suffix = Methods.getExtension(docName, ".jpg");
        INetRequest iNetRequest = new BinaryRequest();
        String[] keys = new String[]{"transactionId", "dirId", "ownerId", "docName", "docType", "sessionKey", "sig"};
        String[] values = new String[]{Long.toString(transactionId), Long.toString(dirId), Long.toString(ownerId), docName,
                docType, getSessionKey(), ""};
        JsonObject jsonObject = new JsonObject();
        byte[] bytes = buildMultipartBody(keys, values, data, suffix);
        jsonObject.put("data", bytes);
        iNetRequest.setUrl(baseUrl + "/document/add");
        iNetRequest.setData(jsonObject);
        iNetRequest.setResponse(iNetResponse);
        iNetRequest.setSecretKey(getSecretKey());
        execute(iNetRequest);
    }

    /**
     * Sends the list id and record id to save the current call.
     */
    public static void requestSaveCallList(long callListId, long id, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("callListId", callListId);
        jsonObject.put("callRecordId", id);
        String url = baseUrl + "/dialer/callList/call/save";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Creates a trial account from the given details. questionnaire is a string the caller has
     * already prepared.
     */
    public static void registerFreeTrial(String account, String phoneNumber, String firstname, String lastname,
            String questionnaire, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("account", account);
        jsonObject.put("phoneNumber", phoneNumber);
        jsonObject.put("firstName", firstname);
        jsonObject.put("lastName", lastname);
        jsonObject.put("questionnaire", questionnaire);
        String urlStr = baseUrl + "/freetrial/register";
        INetRequest iNetRequest = createRequest(urlStr, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Sends the lead id to list its phone numbers.
     */
    public static void getLeadPhoneList(long leadId, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("leadId", leadId);
        String url = baseUrl + "/api/lead/phoneList";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * A null callback returns before the request is built.
     */
    public static void getTeamMemberDetail(INetResponse iNetResponse, long teamMemberId) {
        if (iNetResponse == null) {
            return;
        }
        JsonObject jsonObject = createBaseJson(false);
        String url = baseUrl + "/team/member/detail";
        jsonObject.put("teamMemberId", teamMemberId);
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * The account goes to the activate path to resend the verification mail.
     */
    public static void resendVerifyEmail(String account, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("account", account);
        String url = baseUrl + "/activate";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * gDoc goes under resourceId and accessToken is passed through unchanged with the file name.
     */
    public static void addGoogleDriveDocument(long leadId, String gDoc,
            String accessToken, String docName, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("leadId", leadId);
        jsonObject.put("resourceId", gDoc);
        jsonObject.put("accessToken", accessToken);
        jsonObject.put("fileName", docName);
        String urlStr = baseUrl + "/lead/doc/add/googledrive";
        INetRequest iNetRequest = createRequest(urlStr, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Stores the outcome and note for one call record and lead.
     */
    public static void saveCallResult(long callRecordId, long leadId, String outcome, String note,
            INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("callRecordId", callRecordId);
        jsonObject.put("leadId", leadId);
        jsonObject.put("outcome", outcome);
        jsonObject.put("note", note);
        String url = baseUrl + "/dialer/callResult/save";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Same fields as registerFreeTrial, plus the third-party name, that party's user id and its
     * token.
     */
    public static void registerFreeTrialWithThird(String account, String phoneNumber, String firstName,
            String lastName, String questionnaire, String thirdParty, String thirdPartyUserId, String token,
            INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("account", account);
        jsonObject.put("phoneNumber", phoneNumber);
        jsonObject.put("firstName", firstName);
        jsonObject.put("lastName", lastName);
        jsonObject.put("questionnaire", questionnaire);
        jsonObject.put("thirdParty", thirdParty);
        jsonObject.put("thirdPartyUserId", thirdPartyUserId);
        jsonObject.put("token", token);
        String urlStr = baseUrl + "/freetrial/register/thirdParty";
        INetRequest iNetRequest = createRequest(urlStr, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * An empty or null id list leaves userIdList out. period goes under filterTimeType, and both
     * times are always sent.
     */
    public static void mergeLeadReportByAddress(String id, long fromTime, long endTime,
            int period, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        if (!TextUtils.isEmpty(id)) {
            jsonObject.put("userIdList", id);
        }
        jsonObject.put("fromTime", fromTime);
        jsonObject.put("endTime", endTime);
        jsonObject.put("filterTimeType", period);
        String url = baseUrl + "/report/lead/mergeByAddress";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Sends assignedId as given, with no sentinel check.
     */
    public static void listTeamMembers(INetResponse iNetResponse, long assignedId) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("assignedId", assignedId);
        String urlStr = baseUrl + "/team/member/list";
        INetRequest iNetRequest = createRequest(urlStr, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * The email goes in the body; the path alone names the action.
     */
    public static void revokeExchangeEmail(String email, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        String url = baseUrl + "/email/binding/exchange/revoke";
        jsonObject.put("email", email);
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * content is sent under the key url, not content.
     */
    public static void uploadLog(String content, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("url", content);
        String url = baseUrl + "/log/upload";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /** Usage statistics (StatisticsManager): data is a JSON array of records. */
    public static void uploadStatistics(String data, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("data", data);
        // Unlike most builders here, the path is joined inline in the createRequest call.
        INetRequest iNetRequest = createRequest(baseUrl + "/log/statistics", jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /** Operation logs (OpLogSender): content joined by '.', sign its MD5 with the secret key. */
    public static void uploadOpLog(String content, String sign, INetResponse iNetResponse) {
        // sign is used exactly as the caller computed it. This method neither builds nor checks
        // it.
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("content", content);
        jsonObject.put("sign", sign);
        INetRequest iNetRequest = createRequest(baseUrl + "/log/oplog", jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Starts calling a list from the given number, sent under fromNumber.
     */
    public static void startCallFromNumber(long callListId, String number,
            INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("callListId", callListId);
        jsonObject.put("fromNumber", number);
        String url = baseUrl + "/api/dialer-server/app/calllist/call/start";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Coordinates go out as doubles under lat and lng.
     */
    public static void analyzePartialLeadGeo(double lat, double lng, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("lat", lat);
        jsonObject.put("lng", lng);
        String url = baseUrl + "/api/lead/partial-lead/geo-analysis";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Same body rules as mergeLeadReportByAddress: userIdList is dropped for an empty or null id.
     */
    public static void mergeLeadReportByScore(String id, long fromTime, long endTime,
            int period, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        if (!TextUtils.isEmpty(id)) {
            jsonObject.put("userIdList", id);
        }
        jsonObject.put("fromTime", fromTime);
        jsonObject.put("endTime", endTime);
        jsonObject.put("filterTimeType", period);
        String url = baseUrl + "/report/lead/mergeByScore";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Sends only the base fields.
     */
    public static void listTeamMembersCluster(INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        String urlStr = baseUrl + "/api/user/team/member/list/clusterV2-app";
        INetRequest iNetRequest = createRequest(urlStr, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Sends only the base fields to remove the protocol mail binding.
     */
    public static void revokeProtocolEmail(INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        String url = baseUrl + "/email/binding/protocal/revoke";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Same signed upload as addDocument with five fields, and the user id sent as ownerId. The
     * request object is created after the body here, which does not change the result.
     */
    public static void addChatDocument(long userId, String docName, String docType, byte[] data,
                                   INetResponse iNetResponse) {
        String suffix = Methods.getExtension(docName, ".jpg");
        String[] keys = new String[]{"ownerId", "docName", "docType", "sessionKey", "sig"};
        String[] values = new String[]{Long.toString(userId), docName, docType, getSessionKey(), ""};
        JsonObject jsonObject = new JsonObject();
        byte[] bytes = buildMultipartBody(keys, values, data, suffix);
        jsonObject.put("data", bytes);
        INetRequest iNetRequest = new BinaryRequest();
        iNetRequest.setUrl(baseUrl + "/document/chat/add");
        iNetRequest.setData(jsonObject);
        iNetRequest.setResponse(iNetResponse);
        iNetRequest.setSecretKey(getSecretKey());
        execute(iNetRequest);
    }

    /**
     * Sends the lead id only.
     */
    public static void cancelRefuseLender(long leadId, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("leadId", leadId);
        String url = baseUrl + "/lead/leadState/cancelRefuseLender";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * type goes under filterTimeType, beside the page and page size.
     */
    public static void listLeadActivities(int type, int page, int pageSize,
            INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("filterTimeType", type);
        jsonObject.put("curPage", page);
        jsonObject.put("pageSize", pageSize);
        String url = baseUrl + "/lead/activities/lead/list";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Unlike the merge reports, userIdList is always sent here, even when id is empty or null.
     */
    public static void getLeadCallActivityReport(String id, long fromTime, long endTime,
            int period, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        String url = baseUrl + "/report/lead/activity/calls";
        jsonObject.put("userIdList", id);
        jsonObject.put("fromTime", fromTime);
        jsonObject.put("endTime", endTime);
        jsonObject.put("filterTimeType", period);
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Sends the team id to list its members other than the owner.
     */
    public static void listTeamMembersExcludingOwner(long teamId, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("teamId", teamId);
        String url = baseUrl + "/team/member/excludeTeamOwner/list";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * The signed-in user's id is placed in the path between fixed segments, and the body holds
     * only the base fields.
     */
    public static void revokeOutlookOauth(INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        String url = baseUrl + "/api/thirdparty-integration/outlook/authorize/revokeOutlookOauth/"
                + ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "/calendar";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * agreeOpen goes out as a boolean under agreedOpenVN, while sendSmsWithImages sends that key
     * as the string "false".
     */
    public static void makeVCall(long leadId, String leadPhoneNum, boolean agreeOpen,
            INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("leadId", leadId);
        jsonObject.put("phoneNumber", leadPhoneNum);
        jsonObject.put("agreedOpenVN", agreeOpen);
        String urlStr = baseUrl + "/vcall/call";
        INetRequest iNetRequest = createRequest(urlStr, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * A null callback returns early. groupJson is one string the caller has already built, sent
     * under groupIds.
     */
    public static void changeLeadGroup(long leadId, String groupJson, INetResponse iNetResponse) {
        if (iNetResponse == null) {
            return;
        }
        JsonObject jsonObject = createBaseJson(false);
        String url = baseUrl + "/lead/changeGroup";
        jsonObject.put("leadId", leadId);
        jsonObject.put("groupIds", groupJson);
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Sends only the base fields.
     */
    public static void getTimelineReport(INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        String urlStr = baseUrl + "/lead/activities/timeline/report";
        INetRequest iNetRequest = createRequest(urlStr, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Same body as getLeadCallActivityReport, sent to the emails report.
     */
    public static void getLeadEmailActivityReport(String id, long fromTime, long endTime,
            int period, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        String url = baseUrl + "/report/lead/activity/emails";
        jsonObject.put("userIdList", id);
        jsonObject.put("fromTime", fromTime);
        jsonObject.put("endTime", endTime);
        jsonObject.put("filterTimeType", period);
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Sends the template id to fetch one transaction template.
     */
    public static void getTransactionTemplate(long templateId, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("templateId", templateId);
        String url = baseUrl + "/transaction/template/get";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Sends the name and content under smsName and smsContent, the keys editSmsTemplate also uses.
     */
    public static void createSmsTemplate(String name, String content,
            INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("smsName", name);
        jsonObject.put("smsContent", content);
        String urlStr = baseUrl + "/vsms/template/new";
        INetRequest iNetRequest = createRequest(urlStr, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Sends the phone number and code for checking.
     */
    public static void checkVerifyCode(String mobile, String code, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("phoneNumber", mobile);
        jsonObject.put("verifyCode", code);
        String urlStr = baseUrl + "/verifyCode/verify";
        INetRequest iNetRequest = createRequest(urlStr, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Moves one lead to the given stage.
     */
    public static void changeLeadStage(long leadId, long stageId, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("leadId", leadId);
        jsonObject.put("stageId", stageId);
        String url = baseUrl + "/lead/changeStage";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Pages by pageNo rather than curPage.
     */
    public static void listTimeline(int type, int pageNo, int pageSize,
            INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("type", type);
        jsonObject.put("pageNo", pageNo);
        jsonObject.put("pageSize", pageSize);
        String urlStr = baseUrl + "/lead/activities/timeline/list";
        INetRequest iNetRequest = createRequest(urlStr, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * A null id is turned into "" first, so the empty check below covers both null and empty and
     * userIdList is dropped for either.
     */
    public static void getBriefReport(long teamId, int memberType, int period, String id,
            long stime, long etime, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        String url = baseUrl + "/report/brief";
        jsonObject.put("teamId", teamId);
        jsonObject.put("filterMemberType", memberType);
        jsonObject.put("filterTimeType", period);
        if (id == null) {
            id = "";
        }
        if (!TextUtils.isEmpty(id)) {
            jsonObject.put("userIdList", id);
        }

        jsonObject.put("fromTime", stime);
        jsonObject.put("endTime", etime);

        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * The user id comes from the signed-in user at call time, not from a parameter.
     */
    public static void getTemplateList(INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject
                .put("userId", ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId());
        String url = baseUrl + "/transaction/template/list";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * A callListId or rateScore of -1 or below is left out. 0 is still sent for both.
     */
    public static void saveCallReport(long callListId, int rateScore, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        if (callListId > -1) {
            jsonObject.put("callListId", callListId);
        }
        if (rateScore > -1) {
            jsonObject.put("rateScore", rateScore);
        }
        String url = baseUrl + "/dialer/callList/report/save";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Claims an alert for one lead. reassignRuleType is passed through as a string and autoClaim
     * as a boolean.
     */
    public static void claimBlastAlert(long leadId, String reassignRuleType, boolean autoClaim,
            INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("leadId", leadId);
        jsonObject.put("reassignRuleType", reassignRuleType);
        jsonObject.put("autoClaim", autoClaim);
        String url = baseUrl + "/blast/alert/claim/v2";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Sends only the base fields.
     */
    public static void listSmartPlanSettings(INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        String urlStr = baseUrl + "/crm/smartplan/settings/list";
        INetRequest iNetRequest = createRequest(urlStr, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Same body as the other activity reports: userIdList is always sent.
     */
    public static void getLeadTaskActivityReport(String id, long fromTime, long endTime,
            int period, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        String url = baseUrl + "/report/lead/activity/tasks";
        jsonObject.put("userIdList", id);
        jsonObject.put("fromTime", fromTime);
        jsonObject.put("endTime", endTime);
        jsonObject.put("filterTimeType", period);
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Sends only the base fields.
     */
    public static void listTimeframeOptions(INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        String url = baseUrl + "/lead/timeframe/options";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * templateId goes under smsId, the key deleteSmsTemplate uses too.
     */
    public static void editSmsTemplate(long templateId, String name, String content,
            INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("smsId", templateId);
        jsonObject.put("smsName", name);
        jsonObject.put("smsContent", content);
        String urlStr = baseUrl + "/vsms/template/edit";
        INetRequest iNetRequest = createRequest(urlStr, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Sends the lead id to check the touch authorisation.
     */
    public static void checkTouchOauth(long leadId, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("leadId", leadId);
        String url = baseUrl + "/lead/touch/oauth/check";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * type goes under provider beside the email.
     */
    public static void getEmailBindingState(String email, int type, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("email", email);
        jsonObject.put("provider", type);
        String url = baseUrl + "/email/binding/state/get";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * userIdList is always sent here, even when id is empty or null.
     */
    public static void getLeadTotalReport(String id, long fromTime, long endTime, int period,
            INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        String url = baseUrl + "/report/lead/totalNum";
        jsonObject.put("userIdList", id);
        jsonObject.put("fromTime", fromTime);
        jsonObject.put("endTime", endTime);
        jsonObject.put("filterTimeType", period);
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * A leadId of -1 or below drops the key, while 0 is still sent.
     */
    public static void listLeadTodos(long leadId, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        if (leadId > -1) {
            jsonObject.put("leadId", leadId);
        }
        String urlStr = baseUrl + "/api/smart-plan-server/app/lead/detail/todo/listV2";
        INetRequest iNetRequest = createRequest(urlStr, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * The photo goes under photo here, while editOpenHouse sends it under photoUrl.
     */
    public static void addOpenHouse(String address, long listingId, String city, String state, String zipCode,
            String photo, boolean isSendEmail, boolean isSendSms, boolean isShareLead,
            INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("address", address);
        jsonObject.put("listingId", listingId);
        jsonObject.put("city", city);
        jsonObject.put("state", state);
        jsonObject.put("zipCode", zipCode);
        jsonObject.put("photo", photo);
        jsonObject.put("isSendEmail", isSendEmail);
        jsonObject.put("isSendSms", isSendSms);
        jsonObject.put("isShareLead", isShareLead);
        String url = baseUrl + "/api/lead/openhouse/add";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * The user id sits in the path, and the body is only the base fields, built inline.
     */
    public static void getOutlookOauthStatus(INetResponse iNetResponse) {
        String url = baseUrl + "/api/thirdparty-integration/outlook/authorize/isOutlookOauth/"
                + ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "/calendar";
        INetRequest iNetRequest = createRequest(url, createBaseJson(false), iNetResponse);
        execute(iNetRequest);
    }

    /**
     * isArchived picks the archived or the active lists. getCallLists hits the same path without
     * this flag.
     */
    public static void listCallLists(boolean isArchived, int curPage, int pageSize,
            INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("isArchived", isArchived);
        jsonObject.put("curPage", curPage);
        jsonObject.put("pageSize", pageSize);
        String url = baseUrl + "/dialer/callList/list";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * A lead id of -1 lists the settings with the filter, otherwise with the apply flag for that lead.
     */
    public static void getSmartPlanTemplates(long id, int types, int objectives,
            INetResponse iNetResponse) {
        // types goes under accessFlag and objectives under leadTypes, in both branches below.
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("accessFlag", types);
        jsonObject.put("leadTypes", objectives);
        String url;
        // Only exactly -1 selects the filtered list. Any other id, 0 included, goes to the
        // apply-flag list with that id as leadId.
        if (id == -1) {
            // This branch also adds excludeTimeBasedTypes with the fixed value 7. The apply-flag
            // branch does not send it.
            jsonObject.put("excludeTimeBasedTypes", 7L);
            url = baseUrl + "/crm/smartplan/settings/listWithFilter";
        } else {
            jsonObject.put("leadId", id);
            url = baseUrl + "/crm/smartplan/settings/listWithApplyFlag";
        }

        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Sends the lead id to count its to-dos.
     */
    public static void getLeadTodoTotalCount(long leadId,
            INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        String urlStr = baseUrl + "/lead/detail/todo/total/count";
        jsonObject.put("leadId", leadId);
        INetRequest iNetRequest = createRequest(urlStr, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * value is sent as the string "true" or "false", not as a JSON boolean.
     */
    public static void updateLeadState(long leadId, String type, boolean value, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        String url = baseUrl + "/lead/updateLeadState";
        jsonObject.put("leadId", leadId);
        jsonObject.put("type", type);
        if (value) {
            jsonObject.put("value", "true");
        } else {
            jsonObject.put("value", "false");
        }
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Sends the MD5 of the password rather than the text itself.
     */
    public static void checkPassword(String password, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("password", Md5.toMD5(password));
        String url = baseUrl + "/user/passport/checkpwd";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Sends the lead id to list its assignees.
     */
    public static void listLeadAssignees(long leadId, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("leadId", leadId);
        String url = baseUrl + "/api/lead/v3/lead/assignee/assignees";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * isForFilter goes under withLead and withHide under its own name.
     */
    public static void listLeadSources(boolean withHide, boolean isForFilter,
            INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        String urlStr = baseUrl + "/lead/source/list";
        jsonObject.put("withHide", withHide);
        jsonObject.put("withLead", isForFilter);
        INetRequest iNetRequest = createRequest(urlStr, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * The times go under from and to here, not under the fromTime and endTime keys of the lead
     * reports. memberList is always sent.
     */
    public static void getTransactionReport(int memberType, int period, String memberList,
            long stime, long etime, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        String url = baseUrl + "/transaction/report";
        jsonObject.put("filterMemberType", memberType);
        jsonObject.put("filterTimeType", period);
        jsonObject.put("teamMemberList", memberList);
        jsonObject.put("from", stime);
        jsonObject.put("to", etime);
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * The chosen time is sent under deadline. As in nextCall, the path is joined to baseUrl inside
     * the createRequest call.
     */
    public static void addCallbackSmart(long callRecordId, long selectedTime,
            INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("callRecordId", callRecordId);
        jsonObject.put("deadline", selectedTime);
        String url = "/dialer/callList/smart/callback/add";
        INetRequest iNetRequest = createRequest(baseUrl + url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * indexId goes under currentIndexId beside the user id.
     */
    public static void clearNotification(long userId, long indexId, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("userId", userId);
        jsonObject.put("currentIndexId", indexId);
        String urlStr = baseUrl + "/api/notification/clear";
        INetRequest iNetRequest = createRequest(urlStr, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Sends the lead id to list its assigned drip mails.
     */
    public static void getDripmailAssignedLeads(long leadId, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("leadId", leadId);
        String urlStr = baseUrl + "/dripmail/getLeadAssignedList/v2";
        INetRequest iNetRequest = createRequest(urlStr, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Sends the template id to fetch a lead template.
     */
    public static void getLeadTemplate(long templateId, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("templateId", templateId);
        String urlStr = baseUrl + "/lead/template/get";
        INetRequest iNetRequest = createRequest(urlStr, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * needAdvance is sent as a boolean and widens what the detail call asks for.
     */
    public static void getTransactionDetail(long transactionId, boolean needAdvance,
            INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("transactionId", transactionId);
        jsonObject.put("needAdvance", needAdvance);
        String url = baseUrl + "/transaction/detail";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * The search key is always sent. The MLS ids and country are optional, and isMatchAllField
     * picks one of two endpoints.
     */
    public static void searchCities(int page, int pageSize, boolean isMatchAllField, String searchKey,
            List<Long> mlsConditions, String country, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("key", searchKey);
        // Ids are turned into strings and joined with commas, so [12, 7] gives "12,7". When the
        // list is reported empty, mlsOrgIds is sent as "" instead of being left out.
        if (CollectionUtils.isNotEmpty(mlsConditions)) {
            // blockingGet waits for the whole mapped list, so the join sees every id before the
            // request is built.
            final List<String> data = Observable.fromIterable(mlsConditions)
                    .map(mlsOrgId -> "" + String.valueOf(mlsOrgId))
                    .toList().blockingGet();
            jsonObject.put("mlsOrgIds", StringUtils.join(data.toArray(new String[0]), ","));
        } else {
            jsonObject.put("mlsOrgIds", "");
        }

        // An empty or null country leaves the key out.
        if (!TextUtils.isEmpty(country)) {
            jsonObject.put("country", country);
        }

        String url;
        // The all-fields search gets no paging keys. The other endpoint is paged with curPage and
        // pageSize.
        if (isMatchAllField) {
            url = baseUrl + "/api/lead/citylist/america/searchInAllFields/v2";
        } else {
            jsonObject.put("curPage", page);
            jsonObject.put("pageSize", pageSize);
            url = baseUrl + "/citylist/americaCity/searchByPage";
        }
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * type becomes the last path segment, and only currentIndexId goes in the body.
     */
    public static void clearNotificationByKey(String type, long currentIndexId, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("currentIndexId", currentIndexId);
        String urlStr = baseUrl + "/api/notification/clear/" + type;
        INetRequest iNetRequest = createRequest(urlStr, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * The team id comes from the signed-in user at call time.
     */
    public static void listAgentTeamMembers(INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("teamId", ModuleProvider.getInstance().getUserRepo().getCurrentUser().getTeamId());
        String urlStr = baseUrl + "/api/user/v1/team/member/agent";
        INetRequest iNetRequest = createRequest(urlStr, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * A null callback returns before anything is built.
     */
    public static void listFilteredTimeline(long leadId, int pageNo, int pageSize, int type,
            INetResponse iNetResponse) {
        if (iNetResponse == null) {
            return;
        }
        JsonObject jsonObject = createBaseJson(false);
        String urlStr = baseUrl + "/api/lead-timeline-server/timeline/lead/app/filtered";
        jsonObject.put("leadId", leadId);
        jsonObject.put("pageNo", pageNo);
        jsonObject.put("pageSize", pageSize);
        jsonObject.put("type", type);

        INetRequest iNetRequest = createRequest(urlStr, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Sends the user id to get the home deal types.
     */
    public static void getTransactionHomeDealType(long userId, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("userId", userId);
        String url = baseUrl + "/transaction/homeDealType";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * The only request method here that returns execute's tag, so its caller can keep a handle on
     * this search. The mlsOrgIds and country rules match searchCities.
     */
    public static String searchServiceRegions(String key, int maxSize, List<Long> mlsConditions, String country,
            INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("key", key);
        jsonObject.put("maxListLength", maxSize);
        // searchFields is a fixed comma list of three field names, sent as one string.
        jsonObject.put("searchFields", "CITY,COUNTY,ZIP_CODE");
        if (CollectionUtils.isNotEmpty(mlsConditions)) {
            final List<String> data = Observable.fromIterable(mlsConditions)
                    .map(mlsOrgId -> "" + String.valueOf(mlsOrgId))
                    .toList().blockingGet();
            jsonObject.put("mlsOrgIds", StringUtils.join(data.toArray(new String[0]), ","));
        } else {
            jsonObject.put("mlsOrgIds", "");
        }

        if (!TextUtils.isEmpty(country)) {
            jsonObject.put("country", country);
        }

        String url = baseUrl + "/api/lead/citylist/america/serviceRegion/searchInMultiFields/v2";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        return execute(iNetRequest);
    }

    /**
     * Sends the transaction id only.
     */
    public static void closeTransaction(long transactionId, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("transactionId", transactionId);
        String url = baseUrl + "/transaction/close";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * agentUid and the time range are always sent. The task types become one comma-joined string.
     */
    public static void countTasksByCalendar(long agentUid, Set<Integer> taskTypeSets, final long startTime,
            final long endTime, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("agentUid", agentUid);
        jsonObject.put("startTime", startTime);
        jsonObject.put("endTime", endTime);
        // A set {1, 3} gives "1,3", in the set's own iteration order. A null or empty set sends
        // taskTypeSet as "".
        if (taskTypeSets != null && taskTypeSets.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (Integer integer : taskTypeSets) {
                sb.append(integer);
                sb.append(",");
            }
            // Each element adds at least one character plus a comma, so for a non-empty set this
            // check always passes and the trailing comma is removed.
            if (sb.length() > 1) {
                // drop the trailing ","
                jsonObject.put("taskTypeSet", sb.deleteCharAt(sb.length() - 1).toString());
            }
        } else {
            jsonObject.put("taskTypeSet", "");
        }
        String url = baseUrl + "/taskmanagement/task/countByCalendar";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * isForFilter goes under forFilter.
     */
    public static void listLenders(INetResponse iNetResponse, boolean isForFilter) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("forFilter", isForFilter);
        String urlStr = baseUrl + "/lender/list";
        INetRequest iNetRequest = createRequest(urlStr, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Sends the user id to get the home types.
     */
    public static void getTransactionHomeType(long userId, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("userId", userId);
        String url = baseUrl + "/transaction/homeType";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * The search text goes under search.
     */
    public static void searchChatUsers(String matchName, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("search", matchName);
        String urlStr = baseUrl + "/nimchat/search";
        INetRequest iNetRequest = createRequest(urlStr, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Sends the email to create a mail binding.
     */
    public static void createChimeBinding(String email, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("email", email);
        String url = baseUrl + "/email/binding/chime/create";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Joins taskTypeSet the same way as countTasksByCalendar, then adds paging.
     */
    public static void listTasks(long agentUid, Set<Integer> taskTypeSets, final long startTime,
            final long endTime, int pageIndex, int pageSize, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("agentUid", agentUid);
        jsonObject.put("startTime", startTime);
        jsonObject.put("endTime", endTime);
        if (taskTypeSets != null && taskTypeSets.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (Integer integer : taskTypeSets) {
                sb.append(integer);
                sb.append(",");
            }
            if (sb.length() > 1) {
                // drop the trailing ","
                jsonObject.put("taskTypeSet", sb.deleteCharAt(sb.length() - 1).toString());
            }
        } else {
            jsonObject.put("taskTypeSet", "");
        }

        jsonObject.put("curPage", pageIndex);
        jsonObject.put("pageSize", pageSize);
        String url = baseUrl + "/taskmanagement/tasks";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Sends only the base fields.
     */
    public static void listLenderTeamInfo(INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        String urlStr = baseUrl + "/lender/lenderTeamInfo/list";
        INetRequest iNetRequest = createRequest(urlStr, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * A negative sortType leaves the key out. Paging here uses pageIndex, not curPage.
     */
    public static void listTransactions(int sortType, int pageIndex, int pageSize,
            INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        if (sortType >= 0) {
            jsonObject.put("sortType", sortType);
        }
        jsonObject.put("pageIndex", pageIndex);
        jsonObject.put("pageSize", pageSize);
        String url = baseUrl + "/transaction/list";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * The search text goes under search, as in searchChatUsers.
     */
    public static void searchTeamMembers(INetResponse iNetResponse, String searchStr) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("search", searchStr);
        String urlStr = baseUrl + "/team/member/search";
        INetRequest iNetRequest = createRequest(urlStr, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * The price is a long, sent with the name and lead id.
     */
    public static void createTransaction(String name, long price, long leadId,
            INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("name", name);
        jsonObject.put("price", price);
        jsonObject.put("leadId", leadId);
        String url = baseUrl + "/transaction/create";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * An empty filter drops types, and a start or end time of 0 drops that key, so each bound can
     * be sent alone.
     */
    public static void listCallHistory(String filter, long stime, long etime,
            int curIndex, int pageSize, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        if (!TextUtils.isEmpty(filter)) {
            jsonObject.put("types", filter);
        }

        if (stime != 0) {
            jsonObject.put("startTime", stime);
        }

        if (etime != 0) {
            jsonObject.put("endTime", etime);
        }

        jsonObject.put("curPage", curIndex);
        jsonObject.put("pageSize", pageSize);
        String urlStr = baseUrl + "/dialer/callHistory/list";
        INetRequest iNetRequest = createRequest(urlStr, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Sends the member id under id with its transaction.
     */
    public static void getTransactionMemberDetail(long id, long transactionId,
            INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("id", id);
        jsonObject.put("transactionId", transactionId);
        String url = baseUrl + "/transaction/member/detail";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Sends only the base fields.
     */
    public static void getUserTags(INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        String urlStr = baseUrl + "/user/tag";
        INetRequest iNetRequest = createRequest(urlStr, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * prefetchTransactionSearch cancels requests using this same URL.
     */
    public static void searchTransactions(String searchKey, int pageIndex, int pageSize,
            INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("key", searchKey);
        jsonObject.put("pageIndex", pageIndex);
        jsonObject.put("pageSize", pageSize);
        String urlStr = baseUrl + "/transaction/search";
        INetRequest iNetRequest = createRequest(urlStr, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Sends the template id for deletion.
     */
    public static void deleteTemplate(long templateId, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("templateId", templateId);
        String url = baseUrl + "/transaction/template/delete";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Sends the call list id to get its callback info.
     */
    public static void getCallListCallbackInfo(long callListId, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("callListId", callListId);
        String url = baseUrl + "/dialer/callList/callbackInfo";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Sends the transaction id to list its members.
     */
    public static void listTransactionMembers(long transactionId, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("transactionId", transactionId);
        String url = baseUrl + "/transaction/member/list";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * appId and version are passed through beside the base fields, which already hold the client
     * version in client_info.
     */
    public static void getUserInfo(INetResponse iNetResponse, long appId, String version) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("appId", appId);
        jsonObject.put("version", version);
        String urlStr = baseUrl + "/userInfo/get";
        INetRequest iNetRequest = createRequest(urlStr, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Sends to leads through "/email" when lead ids are given, otherwise through "/email/host".
     */
    public static void sendEmail(long agentId, long actorId, String fromAddress, String toLeadIds,
            String toAddress, String subject, String content, long templateId, String cc,
            String bcc, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        // agentId and actorId are sent only when positive. templateId is dropped only for exactly
        // -1.
        if (agentId > 0) {
            jsonObject.put("agentId", agentId);
        }
        jsonObject.put("toAddress", toAddress);
        jsonObject.put("subject", subject);
        jsonObject.put("content", content);
        if (templateId != -1) {
            jsonObject.put("templateId", templateId);
        }

        String url;
        // toLeadIds is checked only for null, so an empty string still picks the lead endpoint and
        // sends fromAddress. On the host route, fromAddress is never sent.
        if (toLeadIds != null) {
            jsonObject.put("toLeadIds", toLeadIds);
            jsonObject.put("fromAddress", fromAddress);
            url = baseUrl + "/email";
        } else {
            url = baseUrl + "/email/host";
        }

        if (actorId > 0) {
            jsonObject.put("actorId", actorId);
        }
        // cc and bcc are sent on both routes, whatever they hold.
        jsonObject.put("cc", cc);
        jsonObject.put("bcc", bcc);

        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * taskId is sent under the key id.
     */
    public static void deleteAppointment(INetResponse iNetResponse, long taskId) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("id", taskId);
        String urlStr = baseUrl + "/appointment/delete";
        INetRequest iNetRequest = createRequest(urlStr, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Sends the record id to fetch one dialer call record.
     */
    public static void requestDialerCallRecord(long callRecordId, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        String url = baseUrl + "/dialer/callRecord/get";
        jsonObject.put("callRecordId", callRecordId);
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Paged with pageNo and pageSize.
     */
    public static void listNewAssignMembers(int pageNo, int pageSize, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("pageNo", pageNo);
        jsonObject.put("pageSize", pageSize);
        String url = baseUrl + "/lead/new/assign/member/list";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Sends only the base fields.
     */
    public static void getTimeZone(INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        String urlStr = baseUrl + "/user/settings/preference/timezone/get";
        INetRequest iNetRequest = createRequest(urlStr, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * source is fixed to "APP". sendSmartTextToLeads uses the same endpoint but sends leadIds
     * instead of chatGroupId.
     */
    public static void sendGroupText(long groupId, String contents, String phoneNo,
            INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("content", contents);
        jsonObject.put("chatGroupId", groupId);
        jsonObject.put("from", phoneNo);
        jsonObject.put("source", "APP");
        String urlStr = baseUrl + "/api/dialer-server/vsms/grouptext/send";
        INetRequest iNetRequest = createRequest(urlStr, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * smartplanId goes under applicationId.
     */
    public static void abolishDripAssign(long leadId, long smartplanId, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("leadId", leadId);
        jsonObject.put("applicationId", smartplanId);
        String urlStr = baseUrl + "/dripmail/abolishAssign/v2";
        INetRequest iNetRequest = createRequest(urlStr, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Sends the news id under nid.
     */
    public static void deleteNews(long nid, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("nid", nid);
        String url = baseUrl + "/news/mergeNews/delete";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * A callListId of -1 or below drops the key.
     */
    public static void getDialDashboard(long callListId, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        if (callListId > -1) {
            jsonObject.put("callListId", callListId);
        }
        String url = baseUrl + "/dialer/callList/detail/dialDashboard";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Sends the member and transaction ids.
     */
    public static void shareTransactionMembers(long transactionId, long member,
            INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("member", member);
        jsonObject.put("transactionId", transactionId);
        String url = baseUrl + "/transaction/member/share/members";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Sends only the base fields.
     */
    public static void getWorkingHours(INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        String urlStr = baseUrl + "/dialer/callList/getWorkingHour";
        INetRequest iNetRequest = createRequest(urlStr, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Sends to several leads at once, with leadIds as one pre-joined string and source fixed to
     * "APP".
     */
    public static void sendSmartTextToLeads(String leadIds, String content, String from,
            INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("leadIds", leadIds);
        jsonObject.put("content", content);
        jsonObject.put("from", from);
        jsonObject.put("source", "APP");
        String url = baseUrl + "/api/dialer-server/vsms/grouptext/send";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * An empty description is replaced by "New Appointment". Unlike updateAppointment,
     * reminderType and timeType are always sent here, with no validity check.
     */
    public static void createAppointment(INetResponse iNetResponse, long leadId, String address,
            String description, long startTime, long endTime, boolean allDay, double lng,
            double lat, String location, boolean needMark, int reminderType, int timeType, int assignId) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("leadId", leadId);
        jsonObject.put("address", address);
        jsonObject.put("description", TextUtils.isEmpty(description) ? "New Appointment" : description);
        jsonObject.put("deadline", startTime);
        jsonObject.put("endTime", endTime);
        jsonObject.put("allDay", allDay);
        if (needMark) {
            // Builds the coordinate text by hand. lng and lat use Java's double-to-string form and
            // only location is escaped. lng -1.5, lat 2.0 and location a"b give {"lng":-1.5,
            // "lat":2.0, "location":"a\"b"}. A null location becomes the text null inside the
            // quotes.
            StringBuffer sb = new StringBuffer();
            sb.append("{");
            sb.append("\"lng\"" + ":" + lng);
            sb.append(", ");
            sb.append("\"lat\"" + ":" + lat);
            sb.append(", ");
            sb.append("\"location\"" + ":" + "\"" + escapeJsonText(location));
            sb.append("\"}");
            jsonObject.put("coordinate", sb.toString());
        }

        jsonObject.put("reminderType", reminderType);
        jsonObject.put("timeType", timeType);

        // A negative assignId drops the key. Here it is sent as assignRoleType, not assignToRole
        // as in the task calls.
        if (assignId >= 0) {
            jsonObject.put("assignRoleType", assignId);
        }

        String urlStr = baseUrl + "/appointment/add";
        INetRequest iNetRequest = createRequest(urlStr, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    private static String escapeJsonText(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Sends the lead id to the trash path.
     */
    public static void deleteLeadById(INetResponse iNetResponse, long leadId) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("leadId", leadId);
        String url = baseUrl + "/api/lead/app/trash";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Same endpoint as getCallListLeads, but with no paging keys.
     */
    public static void getDialLeads(long callListId, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        if (callListId > -1) {
            jsonObject.put("callListId", callListId);
        }
        String url = baseUrl + "/dialer/callList/detail/leads/get";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * queryId and way are passed through as strings.
     */
    public static void getNextEmail(long leadId, String queryId, String way, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("leadId", leadId);
        jsonObject.put("queryId", queryId);
        jsonObject.put("way", way);
        String url = baseUrl + "/email/get/next";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * The search text is sent under email.
     */
    public static void checkTransactionMember(String search, long transactionId,
            INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        String url = baseUrl + "/transaction/member/hasMember";
        jsonObject.put("transactionId", transactionId);
        jsonObject.put("email", search);

        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * listingIds is a pre-joined string sent as given.
     */
    public static void sendHandpickEmail(String listingIds, long handpickId, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("listingIds", listingIds);
        jsonObject.put("handpickId", handpickId);
        String url = baseUrl + "/lead/alert/handpick/sendEmail";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Unlike updateSmartPlanLeadTask, content, way, deadline and both reminder fields are sent as
     * given, with no checks. Only assignId is filtered, and negatives are left out.
     */
    public static void addChatLeadTask(INetResponse iNetResponse, long leadId, String content,
            int way, long deadline, int reminderType, int timeType, int assignId, boolean allDay) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("leadId", leadId);
        jsonObject.put("content", content);
        jsonObject.put("way", way);
        jsonObject.put("deadline", deadline);

        jsonObject.put("reminderType", reminderType);
        jsonObject.put("timeType", timeType);
        if (assignId >= 0) {
            jsonObject.put("assignToRole", assignId);
        }
        jsonObject.put("allDay", allDay);

        String urlStr = baseUrl + "/lead/task/add/chat";
        INetRequest iNetRequest = createRequest(urlStr, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Sends the lead and alert ids.
     */
    public static void removeLeadAlert(long leadId, long alertId, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("leadId", leadId);
        jsonObject.put("alertId", alertId);
        String urlStr = baseUrl + "/lead/alert/remove";
        INetRequest iNetRequest = createRequest(urlStr, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Same path as listCallLists, but without the isArchived flag.
     */
    public static void getCallLists(int curPage, int pageSize, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("curPage", curPage);
        jsonObject.put("pageSize", pageSize);
        String url = baseUrl + "/dialer/callList/list";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Sends only the base fields.
     */
    public static void getSmartCallLists(INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        String url = baseUrl + "/dialer/callList/smart/list";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Paged with curPage and pageSize for one lead's manual entries.
     */
    public static void listManualTimeline(long leadId, int curPage, int pageSize,
            INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        String url = baseUrl + "/api/lead-timeline-server/timeline/getManualListByLeadId";
        jsonObject.put("leadId", leadId);
        jsonObject.put("curPage", curPage);
        jsonObject.put("pageSize", pageSize);
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * The phone number is sent under account.
     */
    public static void hasUserAccount(String mobile, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("account", mobile);
        String urlStr = baseUrl + "/user/hasUser";
        INetRequest iNetRequest = createRequest(urlStr, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * A blank content sends a pure MMS with only the images.
     */
    public static void sendSmsWithImages(long leadId, String leadPhone, String tnumber,
            String images, String content,
            INetResponse iNetResponse) {
        String url = baseUrl + "/api/dialer-server/vsms/sendSms";
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("leadId", leadId);
        jsonObject.put("phoneNumber", leadPhone);
        // agreedOpenVN and isPureMms are sent as the strings "true" and "false", not as booleans.
        jsonObject.put("agreedOpenVN", "false");
        jsonObject.put("from", tnumber);
        jsonObject.put("images", images);
        // Both branches send content, so the key is always present, as "" when blank.
        if (StringUtils.isBlank(content)) {
            jsonObject.put("content", "");
            jsonObject.put("isPureMms", "true");
        } else {
            jsonObject.put("isPureMms", "false");
            jsonObject.put("content", content);
        }
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Adds one key, client_info, whose value is the JSON text from buildClientInfoJson, which is a
     * string field rather than a nested object. A null object is ignored.
     */
    public static void addClientInfo(JsonObject jsonObject) {
        if (jsonObject != null) {
            Pair<String, String> pair = getClientInfoPair();
            jsonObject.put(pair.first, pair.second);
        }
    }

    /**
     * push is sent under ifDeleteShared.
     */
    public static void deleteLeadDoc(long leadDocId, boolean push,
            INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("leadDocId", leadDocId);
        jsonObject.put("ifDeleteShared", push);
        String urlStr = baseUrl + "/lead/doc/delete";
        INetRequest iNetRequest = createRequest(urlStr, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * A callListId of -1 or below drops the key.
     */
    public static void getCallListReport(long callListId, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        if (callListId > -1) {
            jsonObject.put("callListId", callListId);
        }
        String url = baseUrl + "/dialer/callList/report/get";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Sends the lead id to get its note sharing state.
     */
    public static void getNoteShareStatus(long leadId, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("leadId", leadId);
        String urlStr = baseUrl + "/lead/note/shareStatus";
        INetRequest iNetRequest = createRequest(urlStr, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Sends the transaction and template ids.
     */
    public static void initTransactionTask(INetResponse iNetResponse, long transactionId, long templateId) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("transactionId", transactionId);
        jsonObject.put("templateId", templateId);
        String url = baseUrl + "/transaction/task/init";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Sends the type as an int.
     */
    public static void contactSalesUpgrade(int type, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("type", type);
        String url = baseUrl + "/crm/email/notification/upgrade/contactSales";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * templateId is a String here, unlike the long template ids elsewhere.
     */
    public static void addDocTemplate(long transactionId, String templateId, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("transactionId", transactionId);
        jsonObject.put("templateId", templateId);
        String url = baseUrl + "/document/template/add";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Sends the filter id for deletion.
     */
    public static void deleteLeadFilter(long filterId, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        String url = baseUrl + "/user/lead/filter/delete";
        jsonObject.put("filterId", filterId);
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Sends only the base fields.
     */
    public static void getDialerEntrance(INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        String url = baseUrl + "/dialer/callList/settings/entrance";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * ntfKey becomes the last path segment, and isForward is sent as an int flag.
     */
    public static void listNotifications(String ntfKey, int isForward,
            long currentIndexId, int pageSize, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("pageSize", pageSize);
        jsonObject.put("isForward", isForward);
        jsonObject.put("currentIndexId", currentIndexId);
        String urlStr = baseUrl + "/api/notification/list/" + ntfKey;
        INetRequest iNetRequest = createRequest(urlStr, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Reads four fields from the info object. Anything else it holds is not sent.
     */
    public static void inviteTeamMember(TeamMemberInfo info, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("firstName", info.firstName);
        jsonObject.put("lastName", info.lastName);
        jsonObject.put("email", info.email);
        jsonObject.put("memberUserId", info.memberUserId);
        String url = baseUrl + "/team/member/invite";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * localId is passed through with the message, beside the lead id and the number.
     */
    public static void sendVsms(long leadId, String content, String localId, String phoneNumber,
            INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("leadId", leadId);
        jsonObject.put("content", content);
        jsonObject.put("localId", localId);
        jsonObject.put("phoneNumber", phoneNumber);
        String url = baseUrl + "/vsms/send";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * contacts and groupIds are pre-joined strings sent as given.
     */
    public static void addLeadFromContact(boolean isPrivate, int leadType, String groupIds, long source,
            boolean sendWelcome, String contacts, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("isPrivate", isPrivate);
        jsonObject.put("leadType", leadType);
        jsonObject.put("groupIds", groupIds);
        jsonObject.put("source", source);
        jsonObject.put("sendWelcome", sendWelcome);
        jsonObject.put("contacts", contacts);
        String url = baseUrl + "/api/lead/addFromContact";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Sends the task id for deletion.
     */
    public static void deleteLeadTask(INetResponse iNetResponse, long taskId) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("taskId", taskId);
        String urlStr = baseUrl + "/lead/task/delete";
        INetRequest iNetRequest = createRequest(urlStr, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Sends the call list id to get its status.
     */
    public static void requestCallListStatus(long callListId, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("callListId", callListId);
        String url = baseUrl + "/dialer/callList/call/callListStatus";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * ntfKeyList goes under titleList.
     */
    public static void requestNotificationAggregation(String ntfKeyList, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("titleList", ntfKeyList);
        String urlStr = baseUrl + "/api/notification/list/aggregation";
        INetRequest iNetRequest = createRequest(urlStr, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Sends the third-party identity together with the account details.
     */
    public static void thirdPartyRegister(String thirdParty, String token, String thirdPartyUserId, String account,
            String phoneNumber, String firstName, String lastName, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("thirdParty", thirdParty);
        jsonObject.put("thirdPartyUserId", thirdPartyUserId);
        jsonObject.put("token", token);
        jsonObject.put("account", account);
        jsonObject.put("phoneNumber", phoneNumber);
        jsonObject.put("firstName", firstName);
        jsonObject.put("lastName", lastName);
        String urlStr = baseUrl + "/freetrial/register/thirdParty/hasUser";
        INetRequest iNetRequest = createRequest(urlStr, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Sends the phone number to request a code.
     */
    public static void requestVerifyCode(String mobileNo, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("phoneNumber", mobileNo);
        String urlStr = baseUrl + "/verifyCode/send/freetrial";
        INetRequest iNetRequest = createRequest(urlStr, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Sends only the lead and the content, with no deadline or reminder fields.
     */
    public static void addLeadTask(INetResponse iNetResponse, long leadId, String content) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("leadId", leadId);
        jsonObject.put("content", content);
        String urlStr = baseUrl + "/lead/task/add";
        INetRequest iNetRequest = createRequest(urlStr, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * ntfId goes under id.
     */
    public static void deleteNotification(long ntfId, long userId, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("id", ntfId);
        jsonObject.put("userId", userId);
        String urlStr = baseUrl + "/api/notification/delete";
        INetRequest iNetRequest = createRequest(urlStr, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * The team id comes from the signed-in user at call time.
     */
    public static void canAddTeamMember(INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("teamId", ModuleProvider.getInstance().getUserRepo().getCurrentUser().getTeamId());
        String urlStr = baseUrl + "/api/user/v1/team/member/canAddMember";
        INetRequest iNetRequest = createRequest(urlStr, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * notificationKey goes under type in the body, while listNotifications puts its key in the
     * path.
     */
    public static void requestNotificationList(long userId, String notificationKey, int isForward,
            long currentIndexId, int pageSize, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("userId", userId);
        jsonObject.put("pageSize", pageSize);
        jsonObject.put("isForward", isForward);
        jsonObject.put("currentIndexId", currentIndexId);
        jsonObject.put("type", notificationKey);
        String urlStr = baseUrl + "/api/notification/list";
        INetRequest iNetRequest = createRequest(urlStr, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * source is fixed to "APP". ope and type are passed through as ints.
     */
    public static void sendTextMessage(long leadId, String content, int ope, int type,
            String fromNumber, String toNumber, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        String url = baseUrl + "/api/dialer-server/vsms/app/text";
        jsonObject.put("fromNumber", fromNumber);
        jsonObject.put("toNumber", toNumber);
        jsonObject.put("leadId", leadId);
        jsonObject.put("content", content);
        jsonObject.put("ope", ope);
        jsonObject.put("type", type);
        jsonObject.put("source", "APP");
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Sends the file's link, name and size for a document added from the device.
     */
    public static void addDeviceLeadDocument(long leadId, String fileUrl,
            String fileName, long fileSize, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("leadId", leadId);
        jsonObject.put("fileUrl", fileUrl);
        jsonObject.put("fileName", fileName);
        jsonObject.put("fileSize", fileSize);
        String urlStr = baseUrl + "/lead/doc/add/local";
        INetRequest iNetRequest = createRequest(urlStr, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Sends the open-house id under id.
     */
    public static void deleteOpenHouse(long id, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("id", id);
        String url = baseUrl + "/api/lead/openhouse/delete";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Paged with page and pageSize. newsTypes is a pre-joined string.
     */
    public static void listNews(String newsTypes, int newsVersion, int needMerge, int page, int pageSize,
            INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("page", page);
        jsonObject.put("pageSize", pageSize);
        jsonObject.put("newsTypes", newsTypes);
        jsonObject.put("newsVersion", newsVersion);
        jsonObject.put("needMerge", needMerge);
        String url = baseUrl + "/news/list";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Reads eight device and app fields from the ClientInfo singleton into a new object and
     * returns its text. It runs for every request built through createBaseJson, so each request
     * carries the values current at that moment. deviceId comes from getDeviceId2.
     */
    public static String buildClientInfoJson() {
        JsonObject result = new JsonObject();
        result.put("os", ClientInfo.getInstance().getOs());
        result.put("fromId", ClientInfo.getInstance().getFromId());
        result.put("version", ClientInfo.getInstance().getVersion());
        result.put("deviceId", ClientInfo.getInstance().getDeviceId2());
        result.put("mac", ClientInfo.getInstance().getMac());
        result.put("appId", ClientInfo.getInstance().getAppId());
        result.put("model", ClientInfo.getInstance().getModel());
        result.put("timezone", ClientInfo.getInstance().getTimezone());
        return result.toJsonString();
    }

    /**
     * status is sent under isAddTeam, and fromTag and role as ints.
     */
    public static void addTransactionMember(long transactionId, long contactId, String firstName,
            String lastName, String email, int fromTag,
            int status, int role, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);

        jsonObject.put("transactionId", transactionId);
        jsonObject.put("contactId", contactId);
        jsonObject.put("firstName", firstName);
        jsonObject.put("lastName", lastName);
        jsonObject.put("email", email);
        jsonObject.put("fromTag", fromTag);
        jsonObject.put("isAddTeam", status);
        jsonObject.put("role", role);

        String url = baseUrl + "/transaction/member/add";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * The id is sent twice, once in the path and once under partialLeadId.
     */
    public static void deletePartialLead(long partialLeadId, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("partialLeadId", partialLeadId);
        String url = baseUrl + "/api/lead/door-knock/" + partialLeadId;
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * The three counts go under shorter keys ending in Num.
     */
    public static void sendChimeTaskSummary(INetResponse iNetResponse, int showingRequestNumber,
            int appointmentNumber, int taskNumber) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("showingRequestNum", showingRequestNumber);
        jsonObject.put("appointmentNum", appointmentNumber);
        jsonObject.put("taskNum", taskNumber);
        String url = baseUrl + "/taskmanagement/chime/task";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Paged with pageNo and pageSize.
     */
    public static void listOpenHouses(int pageNo, int pageSize, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("pageNo", pageNo);
        jsonObject.put("pageSize", pageSize);
        String url = baseUrl + "/openHouse/list";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Sends the lead and lender ids.
     */
    public static void assignLender(long leadId, long lenderId, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("leadId", leadId);
        jsonObject.put("lenderId", lenderId);
        String url = baseUrl + "/lead/assignlender";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Sends all four settings as given.
     */
    public static void addDialCallListSetting(long callListId, String userPhoneNumber, boolean isAutoText,
            String autoText, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("callListId", callListId);
        jsonObject.put("userPhoneNumber", userPhoneNumber);
        jsonObject.put("isAutoText", isAutoText);
        jsonObject.put("autoText", autoText);
        String url = baseUrl + "/dialer/callList/settings/add";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Creates a door-knock lead when isNew is set, otherwise updates the existing one.
     */
    public static void saveDoorKnock(boolean isNew, PartialLeadBean bean, INetResponse iNetResponse) {
        // A null bean sends nothing, and this method never calls the callback.
        if (bean == null) {
            return;
        }
        JsonObject jsonObject = createBaseJson(false);
        // teamId and originOwnerId come from the signed-in user at call time, not from the bean.
        jsonObject.put("teamId", ModuleProvider.getInstance().getUserRepo().getCurrentUser().getTeamId());
        jsonObject.put("originOwnerId", ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId());
        jsonObject.put("houseNumber", bean.getHouseNumber());
        jsonObject.put("streetName", bean.getStreetName());
        jsonObject.put("city", bean.getCity());
        jsonObject.put("state", bean.getState());
        jsonObject.put("zipCode", bean.getZipCode());
        jsonObject.put("visitType", bean.getVisitType());
        jsonObject.put("firstName", bean.getFirstName());
        jsonObject.put("lastName", bean.getLastName());
        jsonObject.put("email", bean.getEmail());
        jsonObject.put("phone", bean.getPhone());
        jsonObject.put("assignId", bean.getAssignId());
        jsonObject.put("notes", bean.getNotes());
        jsonObject.put("lat", bean.getLat());
        jsonObject.put("lng", bean.getLng());
        String url;
        if (isNew) {
            url = baseUrl + "/api/lead/door-knock";
        } else {
            // Only updates carry the id, plus searchCheckedIds when it is non-empty. New entries
            // get neither key.
            jsonObject.put("id", bean.getId());
            if (!TextUtils.isEmpty(bean.getSearchCheckedIds())) {
                jsonObject.put("searchCheckedIds", bean.getSearchCheckedIds());
            }
            url = baseUrl + "/api/lead/door-knock/update";
        }
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Sends the task id for deletion.
     */
    public static void deleteTransactionTask(INetResponse iNetResponse, long mTaskId) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("taskId", mTaskId);
        String url = baseUrl + "/transaction/task/delete";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Pairs the fixed key client_info with freshly built JSON text on each call.
     */
    public static Pair<String, String> getClientInfoPair() {
        return new Pair<>("client_info", buildClientInfoJson());
    }

    /**
     * Sends the open-house id under houseId.
     */
    public static void getOpenHouseDetail(long houseId, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("houseId", houseId);
        String url = baseUrl + "/openHouse/detail";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * The address is sent under emailList.
     */
    public static void checkLeadEmail(String emailAddress, long leadId,
            INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("emailList", emailAddress);
        jsonObject.put("leadId", leadId);
        String url = baseUrl + "/lead/emailCheck";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * @param defaultFlag 0 clears the default number, 1 sets it as default
     */
    public static void setDefaultPhone(int defaultFlag, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("defaultFlag", defaultFlag);
        String urlStr = baseUrl + "/nexmo/setDefaultPhone";
        INetRequest iNetRequest = createRequest(urlStr, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Most optional fields are dropped when empty or -1. smartPlanIds must not be null, because
     * isEmpty is called on it directly.
     */
    public static void addLeadMultiEmail(boolean isPrivate, String groupIds, long stageId, String photoUrl, String firstName,
            String lastName, String emailList, String phoneList, int leadListingType, long leadSource,
            long assignedId, long templateId, String streetAddress, String city, String state, String zipCode,
            boolean isSendWelcomeEmail, String noteContent, boolean noteSticky, List<Long> smartPlanIds,
            long partialLeadId, String tags, String atUserIds, String atUserNames, long inboundUnknownId,
            String properties, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("isPrivate", isPrivate);
        jsonObject.put("stageId", stageId);
        jsonObject.put("groupIds", groupIds);
        // photoUrl is dropped only for null, so an empty string is still sent.
        if (photoUrl != null) {
            jsonObject.put("photoUrl", photoUrl);
        }
        jsonObject.put("firstName", firstName);
        jsonObject.put("lastName", lastName);
        if (!TextUtils.isEmpty(emailList)) {
            jsonObject.put("emailList", emailList);
        }
        if (!TextUtils.isEmpty(phoneList)) {
            jsonObject.put("phoneList", phoneList);
        }
        jsonObject.put("leadListingType", leadListingType);
        jsonObject.put("leadSource", leadSource);
        // assignedId and templateId are dropped only for exactly -1.
        if (assignedId != -1) {
            jsonObject.put("assignedId", assignedId);
        }
        if (templateId != -1) {
            jsonObject.put("templateId", templateId);
        }
        if (!TextUtils.isEmpty(streetAddress)) {
            jsonObject.put("streetAddress", streetAddress);
        }
        if (!TextUtils.isEmpty(city)) {
            jsonObject.put("city", city);
        }
        if (!TextUtils.isEmpty(state)) {
            jsonObject.put("state", state);
        }
        if (!TextUtils.isEmpty(zipCode)) {
            jsonObject.put("zipCode", zipCode);
        }
        // noteSticky is sent only with a note. Without noteContent, neither key is sent.
        if (!TextUtils.isEmpty(noteContent)) {
            jsonObject.put("noteContent", noteContent);
            jsonObject.put("noteSticky", noteSticky);
        }
        // Joins the ids with commas, so [4, 9] gives "4,9".
        if (!smartPlanIds.isEmpty()) {
            String[] ids = new String[smartPlanIds.size()];
            for (int i = 0; i < smartPlanIds.size(); i++) {
                ids[i] = "" + String.valueOf(smartPlanIds.get(i));
            }
            jsonObject.put("smartPlanIds", StringUtils.join(ids, ","));
        }
        jsonObject.put("isSendWelcomeEmail", isSendWelcomeEmail);
        // A non-zero partialLeadId also sets realSource to the fixed value 20.
        if (partialLeadId != 0) {
            jsonObject.put("partialLeadId", partialLeadId);
            jsonObject.put("realSource", 20L);
        }
        if (!TextUtils.isEmpty(tags)) {
            jsonObject.put("tags", tags);
        }
        // Mentions are dropped for private leads even when they are given.
        if (!TextUtils.isEmpty(atUserIds) && !isPrivate) {
            jsonObject.put("atUserIds", atUserIds);
        }
        if (!TextUtils.isEmpty(atUserNames) && !isPrivate) {
            jsonObject.put("atUserNames", atUserNames);
        }
        // inboundUnknownId is dropped only for exactly -1.
        if (inboundUnknownId != -1) {
            jsonObject.put("inboundUnknowId", inboundUnknownId);
        }
        // properties is dropped only for null.
        if (properties != null) {
            jsonObject.put("properties", properties);
        }
        String url = baseUrl + "/api/lead/add/multiEmail";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Sends the member id for deletion.
     */
    public static void deleteTeamMember(INetResponse iNetResponse, long teamMemberId) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("teamMemberId", teamMemberId);
        String url = baseUrl + "/team/member/delete";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Sends the document id to fetch it.
     */
    public static void getDocument(long docId, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("docId", docId);
        String url = baseUrl + "/document/get";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Sends only the base fields.
     */
    public static void listPushPermissionOpportunities(INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        String url = baseUrl + "/api/notification/userPushPermission/opportunity/list";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Sends the lead id to get its email subscription state.
     */
    public static void getEmailSubscribeState(long leadId, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("leadId", leadId);
        String url = baseUrl + "/api/lead/emailSubscribeState";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Links the phone number to the given lead.
     */
    public static void setLeadForUnknownInbound(long leadId, String leadPhone,
            INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("leadId", leadId);
        jsonObject.put("leadPhone", leadPhone);
        String url = baseUrl + "/dialer/callHistory/setLeadForUnknownInbound";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Sends the questionnaire string as given.
     */
    public static void addFreeTrialQuestionnaire(String freeTrialQuestionnaire, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("questionnaire", freeTrialQuestionnaire);
        String urlStr = baseUrl + "/freetrial/questionnaire/add";
        INetRequest iNetRequest = createRequest(urlStr, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * templateId goes under smsId.
     */
    public static void deleteSmsTemplate(long templateId, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("smsId", templateId);
        String urlStr = baseUrl + "/vsms/template/delete";
        INetRequest iNetRequest = createRequest(urlStr, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Sends the document and transaction ids.
     */
    public static void getDocHistory(long docId, long transactionId, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("docId", docId);
        jsonObject.put("transactionId", transactionId);
        String urlStr = baseUrl + "/document/history";
        INetRequest iNetRequest = createRequest(urlStr, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * The user id sits in the path, and the body is only the base fields.
     */
    public static void getOutlookAuthorizeUrl(INetResponse iNetResponse) {
        String url = baseUrl + "/api/thirdparty-integration/outlook/authorize/authorizeUrl/"
                + ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "/calendar/app";
        INetRequest iNetRequest = createRequest(url, createBaseJson(false), iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Delegates to searchLeads with page size 25, no saved filter, sortType -1 and desc false
     * (both then left out by searchLeads), and search type 0.
     */
    public static void listLeadsByStage(long stageId, int curPage, String searchStr,
            INetResponse iNetResponse) {
        int pageSize = 25;
        int sortType = -1;
        int searchType = 0;
        searchLeads(stageId, null, curPage, pageSize, sortType, false, searchStr, searchType,
                iNetResponse);
    }

    /**
     * Sends the flag as a boolean.
     */
    public static void changeSendLeadFlag(boolean flag, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        String url = baseUrl + "/user/sendLead/change";
        jsonObject.put("flag", flag);
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * memberId is always sent here. addTransactionTaskWithDeadline posts to the same path but
     * drops memberId at -1.
     */
    public static void addTransactionTask(INetResponse iNetResponse, long transactionId, String text,
            long memberId) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("transactionId", transactionId);
        jsonObject.put("memberId", memberId);
        if (!TextUtils.isEmpty(text)) {
            jsonObject.put("content", text);
        }

        String url = baseUrl + "/transaction/task/add";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Sends the timeline id under id.
     */
    public static void deleteTimeline(long id, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("id", id);
        String url = baseUrl + "/lead/timeline/delete";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Sends the transaction id to list its documents.
     */
    public static void listDocsCluster(long transactionId, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("transactionId", transactionId);
        String url = baseUrl + "/document/list/cluster";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * The id is sent in the path and again under partialLeadId.
     */
    public static void getPartialLeadInfo(long partialLeadId, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("partialLeadId", partialLeadId);
        String url = baseUrl + "/api/lead/door-knock/" + partialLeadId + "/info";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * The main lead search. pageSize and sortType of -1 are left out, desc is sent only when true,
     * and an empty search text drops s. stageId, curPage and searchType are always sent.
     */
    public static void searchLeads(long stageId, SavedFilterInfo savedFilterInfo, int curPage, int pageSize,
            int sortType, boolean desc, String searchStr, int searchType, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("stageId", stageId);
        if (savedFilterInfo != null) {
            jsonObject.put("filter", savedFilterInfo.toJsonString());
            if (savedFilterInfo.id > 0) {
                jsonObject.put("filterId", savedFilterInfo.id);
            }
            jsonObject.put("fields", savedFilterInfo.getFieldsJson());
        }
        jsonObject.put("curPage", curPage);
        if (pageSize != -1) {
            jsonObject.put("pageSize", pageSize);
        }
        if (sortType != -1) {
            jsonObject.put("sortType", sortType);
        }
        if (desc) {
            jsonObject.put("desc", desc);
        }
        if (!TextUtils.isEmpty(searchStr)) {
            jsonObject.put("s", searchStr);
        }
        jsonObject.put("searchType", searchType);
        String url = baseUrl + "/api/lead/app/search";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * type and workingHour are strings sent as given.
     */
    public static void setWorkingHours(String type, String workingHour,
            INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("type", type);
        jsonObject.put("workingHour", workingHour);
        String urlStr = baseUrl + "/dialer/callList/setWorkingHour";
        INetRequest iNetRequest = createRequest(urlStr, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * A memberId of -1 leaves the key out. Empty text and a deadline of 0 or less are dropped too.
     */
    public static void addTransactionTaskWithDeadline(INetResponse iNetResponse,
            long transactionId,
            String text, long memberId, long deadline) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("transactionId", transactionId);
        if (memberId != -1) {
            jsonObject.put("memberId", memberId);
        }

        if (!TextUtils.isEmpty(text)) {
            jsonObject.put("content", text);
        }

        if (deadline > 0) {
            jsonObject.put("deadline", deadline);
        }

        String url = baseUrl + "/transaction/task/add";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Sends the lead, its number and the number to call from.
     */
    public static void callLead(long leadId, String leadPhoneNumber, String fromNumber,
            INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        String url = baseUrl + "/api/dialer-server/app/call";
        jsonObject.put("leadId", leadId);
        jsonObject.put("leadPhoneNumber", leadPhoneNumber);
        jsonObject.put("fromNumber", fromNumber);
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Sends the transaction and document ids.
     */
    public static void signUserDoc(long transactionId, long docId, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("transactionId", transactionId);
        jsonObject.put("docId", docId);
        String url = baseUrl + "/document/sign/user";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * A null callback returns before anything is built.
     */
    public static void listPropertyRequests(INetResponse iNetResponse) {
        if (iNetResponse == null) {
            return;
        }
        JsonObject jsonObject = createBaseJson(false);
        String url = baseUrl + "/lead/request/listProperty";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Unlike addLeadNote, the type, time, call number and outcome are all sent here. Mentions are
     * dropped when empty.
     */
    public static void addManualTimeline(INetResponse iNetResponse, long leadId, int type,
            long time, String content, String fromNumber, String outcome, boolean sticky,
            String atUserId, String atUserName) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("leadId", leadId);
        jsonObject.put("type", type);
        jsonObject.put("addTime", time);
        jsonObject.put("timeLineContent", content);
        jsonObject.put("callNumber", fromNumber);
        jsonObject.put("outcome", outcome);
        jsonObject.put("sticky", sticky);
        if (!TextUtils.isEmpty(atUserId)) {
            jsonObject.put("atUserIds", atUserId);
        }
        if (!TextUtils.isEmpty(atUserName)) {
            jsonObject.put("atUserNames", atUserName);
        }

        String urlStr = baseUrl + "/api/lead-timeline-server/manual/add";
        INetRequest iNetRequest = createRequest(urlStr, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * The email goes under receiverEmail.
     */
    public static void shareDoc(long docId, String email, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("docId", docId);
        jsonObject.put("receiverEmail", email);
        String urlStr = baseUrl + "/document/share";
        INetRequest iNetRequest = createRequest(urlStr, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * The user id comes from the signed-in user at call time.
     */
    public static void createTemplate(String title, String content,
            INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject
                .put("userId", ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId());
        jsonObject.put("templateName", title);
        jsonObject.put("content", content);
        String url = baseUrl + "/transaction/template/add";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * callListIds is a pre-joined string.
     */
    public static void deleteArchivedCallLists(String callListIds, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("callListIds", callListIds);
        String url = baseUrl + "/dialer/archivedList/delete";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Sends only the base fields.
     */
    public static void listDocTemplates(INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        String url = baseUrl + "/document/template";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * includeNewLead goes under withNew.
     */
    public static void listStages(boolean includeNewLead, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("withNew", includeNewLead);
        String urlStr = baseUrl + "/stage/list";
        INetRequest iNetRequest = createRequest(urlStr, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * A leadId of 0 or less drops the key, and then only the phone is sent.
     */
    public static void touchPhone(long leadId, String phone, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        if (leadId > 0) {
            jsonObject.put("leadId", leadId);
        }
        jsonObject.put("phone", phone);
        String urlStr = baseUrl + "/lead/touch/phone";
        INetRequest iNetRequest = createRequest(urlStr, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Sends the document id to share it.
     */
    public static void shareLeadDoc(long leadDocId, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("leadDocId", leadDocId);
        String urlStr = baseUrl + "/lead/doc/share";
        INetRequest iNetRequest = createRequest(urlStr, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Shares the endpoint with addLeadMultiEmail but sends only stage, name, type, source, phones
     * and realSource.
     */
    public static void addLeadsByPhoneList(long stageId, String firstName, int leadListingType, long leadSource,
            String phoneList, int realSource, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("stageId", stageId);
        jsonObject.put("leadListingType", leadListingType);
        jsonObject.put("leadSource", leadSource);
        jsonObject.put("firstName", firstName);
        jsonObject.put("phoneList", phoneList);
        jsonObject.put("realSource", realSource);
        String url = baseUrl + "/api/lead/add/multiEmail";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * nids is a pre-joined string.
     */
    public static void batchDeleteNews(String nids, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("nids", nids);
        String url = baseUrl + "/news/mergeNews/batchDelete";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * docType goes under templateType.
     */
    public static void listDocTemplatesByType(int docType, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("templateType", docType);
        String url = baseUrl + "/document/template/list";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);

    }

    /**
     * Unlike searchLeads, filterId is sent for any saved filter, including ids of 0 or less.
     */
    public static void listStagesWithFilter(boolean hasAllEntrance, boolean includeNewLead,
            SavedFilterInfo savedFilterInfo, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        String urlStr = baseUrl + "/api/user/stage/list/v2";
        jsonObject.put("withNew", includeNewLead);
        jsonObject.put("withAll", hasAllEntrance);
        if (savedFilterInfo != null) {
            jsonObject.put("filterId", savedFilterInfo.id);
            jsonObject.put("filter", savedFilterInfo.toJsonString());
            jsonObject.put("fields", savedFilterInfo.getFieldsJson());
        }
        INetRequest iNetRequest = createRequest(urlStr, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * exchangeUrl goes under url.
     */
    public static void loginWithExchange(String email, String psd, String exchangeUrl,
            INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        String url = baseUrl + "/email/binding/exchange/create";
        jsonObject.put("email", email);
        jsonObject.put("password", psd);
        jsonObject.put("url", exchangeUrl);
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);

    }

    /**
     * memberBs is a pre-joined string sent as given.
     */
    public static void shareTransactionMember(long transactionId, long memberA, String memberBs,
            INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);

        jsonObject.put("memberA", memberA);
        jsonObject.put("memberBs", memberBs);
        jsonObject.put("transactionId", transactionId);

        String url = baseUrl + "/transaction/member/share";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);

        execute(iNetRequest);
    }

    /**
     * List values are sent comma separated; empty lists are left out.
     */
    public static void addLeadFilter(SavedFilterInfo info, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        String url = baseUrl + "/api/user/lead/filter/app/add";
        // info must not be null, and neither may info.touchTypes, because both are read without a
        // check.
        jsonObject.put("filterId", info.id);
        jsonObject.put("name", info.name);
        jsonObject.put("filterType", info.filterType);
        // Negative prices and days are left out, while 0 is sent.
        if (info.minPrice >= 0) {
            jsonObject.put("minPrice", info.minPrice);
        }
        if (info.maxPrice >= 0) {
            jsonObject.put("maxPrice", info.maxPrice);
        }
        if (info.endDay >= 0) {
            jsonObject.put("endDay", info.endDay);
        }
        if (info.startDay >= 0) {
            jsonObject.put("startDay", info.startDay);
        }
        // regDateScope is sent only when RegDateEnum accepts it.
        if (RegDateEnum.isRegDate(info.regDateScope)) {
            jsonObject.put("regDateScope", info.regDateScope);
        }
        // Each list below is joined with commas, so [2, 5] gives "2,5". A null or empty list
        // leaves its key out.
        if (info.leadTypes != null && info.leadTypes.size() > 0) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < info.leadTypes.size(); i++) {
                sb.append(info.leadTypes.get(i));
                sb.append(",");
            }
            if (sb.length() > 1) {
                jsonObject.put("leadTypeList", sb.deleteCharAt(sb.length() - 1).toString());
            }
        }
        if (info.leadSources != null && info.leadSources.size() > 0) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < info.leadSources.size(); i++) {
                sb.append(info.leadSources.get(i));
                sb.append(",");
            }
            if (sb.length() > 1) {
                jsonObject.put("leadSourceList", sb.deleteCharAt(sb.length() - 1).toString());
            }
        }
        if (info.tags != null && info.tags.size() > 0) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < info.tags.size(); i++) {
                sb.append(info.tags.get(i));
                sb.append(",");
            }
            if (sb.length() > 1) {
                jsonObject.put("tagList", sb.deleteCharAt(sb.length() - 1).toString());
            }
        }
        if (info.excludeTags != null && info.excludeTags.size() > 0) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < info.excludeTags.size(); i++) {
                sb.append(info.excludeTags.get(i));
                sb.append(",");
            }
            if (sb.length() > 1) {
                jsonObject.put("excludeTags", sb.deleteCharAt(sb.length() - 1).toString());
            }
        }
        if (info.leadScores != null && info.leadScores.size() > 0) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < info.leadScores.size(); i++) {
                sb.append(info.leadScores.get(i));
                sb.append(",");
            }
            if (sb.length() > 1) {
                jsonObject.put("leadScoreList", sb.deleteCharAt(sb.length() - 1).toString());
            }
        }
        if (info.roleAssigneeList != null && info.roleAssigneeList.size() > 0) {
            // roleAssigneeList is the one list sent as Gson JSON text instead of a comma list.
            jsonObject.put("roleAssigneeList", new Gson().toJson(info.roleAssigneeList));
        }
        if (info.opportunities != null && info.opportunities.size() > 0) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < info.opportunities.size(); i++) {
                sb.append(info.opportunities.get(i));
                sb.append(",");
            }
            if (sb.length() > 1) {
                jsonObject.put("opportunities", sb.deleteCharAt(sb.length() - 1).toString());
            }
        }
        if (info.dripMailIds != null && info.dripMailIds.size() > 0) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < info.dripMailIds.size(); i++) {
                sb.append(info.dripMailIds.get(i));
                sb.append(",");
            }
            if (sb.length() > 1) {
                jsonObject.put("dripMailIds", sb.deleteCharAt(sb.length() - 1).toString());
            }
        }
        if (info.smartPlanIds != null && info.smartPlanIds.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < info.smartPlanIds.size(); i++) {
                sb.append(info.smartPlanIds.get(i));
                sb.append(",");
            }
            if (sb.length() > 1) {
                jsonObject.put("smartPlanIds", sb.deleteCharAt(sb.length() - 1).toString());
            }
        }
        if (info.lenderUserIds != null && info.lenderUserIds.size() > 0) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < info.lenderUserIds.size(); i++) {
                sb.append(info.lenderUserIds.get(i));
                sb.append(",");
            }
            if (sb.length() > 1) {
                jsonObject.put("lenderUserIds", sb.deleteCharAt(sb.length() - 1).toString());
            }
        }
        // These flags are always sent, so false values appear in the body explicitly.
        jsonObject.put("hasListingAlert", info.hasListingAlert);
        jsonObject.put("hasMarketReport", info.hasMarketReport);
        jsonObject.put("hasPhoneState", info.hasPhoneState);
        jsonObject.put("hasEmailState", info.hasEmailState);
        jsonObject.put("hasBouncedEmail", info.hasBouncedEmail);
        jsonObject.put("withReminder", info.withReminder);
        jsonObject.put("todayNewLead", info.todayNewLead);
        jsonObject.put("neverTouched", info.neverTouched);
        jsonObject.put("privateLead", info.privateLead);
        jsonObject.put("shareLead", info.shareLead);
        jsonObject.put("subscribeSmartPlan", info.subscribeSmartPlan);
        jsonObject.put("subscribeAlert", info.subscribeAlert);
        jsonObject.put("subscribeMarketReport", info.subscribeMarketReport);
        // touchTypes is joined through RxJava into a comma list, so [1, 2] gives "1,2". An empty
        // list leaves the key out.
        if (info.touchTypes.size() > 0) {
            final List<String> touchTypes = Observable.fromIterable(info.touchTypes).map(String::valueOf)
                    .toList().blockingGet();
            jsonObject.put("touchType", StringUtils.join(touchTypes.toArray(new String[0]), ","));
        }
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * The session key is also sent under state.
     */
    public static void signLogin(String account, String password, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("email", account);
        jsonObject.put("password", password);
        jsonObject.put("state", getSessionKey());
        String url = baseUrl + "/docusign/login";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * A null callback returns before anything is built.
     */
    public static void getDripmailApplicationDetail(long applicationId, INetResponse iNetResponse) {
        if (iNetResponse == null) {
            return;
        }
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("aid", applicationId);
        String urlStr = baseUrl + "/dripmail/application/detail/v2";
        INetRequest iNetRequest = createRequest(urlStr, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * The path ends in a slash and is used as written.
     */
    public static void getNotificationSettings(INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        String url = baseUrl + "/api/notification/userPushPermission/list/";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Every JSON call goes through here. It wraps the body in an HttpRequest and attaches the
     * callback and the current secret key, and nothing is sent until execute.
     */
    public static INetRequest createRequest(String url, JsonObject jsonObject, INetResponse iNetResponse) {
        INetRequest iNetRequest = new HttpRequest();
        iNetRequest.setUrl(url);
        iNetRequest.setData(jsonObject);
        iNetRequest.setResponse(iNetResponse);
        iNetRequest.setSecretKey(getSecretKey());
        return iNetRequest;
    }

    /**
     * Sends the task id to finish a smart task.
     */
    public static void finishSmartTask(INetResponse iNetResponse, long taskId) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("taskId", taskId);
        String url = baseUrl + "/crm/smartplan/smarttask/finish";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Sends the same partialLeadIds key as getAddressReverseLookupResult.
     */
    public static void startAddressReverseLookup(long pdlId, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("partialLeadIds", pdlId);
        String urlStr = baseUrl + "/api/lead/partial/search/cyberManhuntRequests";
        INetRequest iNetRequest = createRequest(urlStr, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * url is the file's link and urlStr the endpoint.
     */
    public static void replaceDropboxDoc(long docId, String name, String url, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("docId", docId);
        jsonObject.put("fileName", name);
        jsonObject.put("url", url);
        String urlStr = baseUrl + "/document/dropbox/replace";
        INetRequest iNetRequest = createRequest(urlStr, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * A null callback returns early. A negative accessFlagSet is left out, while filterEmpty and
     * leadId are always sent.
     */
    public static void listDripmailWithApply(int filterEmpty, int accessFlagSet,
            long leadId, INetResponse iNetResponse) {
        if(iNetResponse == null) {
            return;
        }

        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("filterEmpty", filterEmpty);
        if(accessFlagSet>=0) {
            jsonObject.put("accessFlagSet", accessFlagSet);
        }
        jsonObject.put("leadId", leadId);
        String urlStr = baseUrl + "/dripmail/listWithApply/v2";
        INetRequest iNetRequest = createRequest(urlStr, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * smsId appears both in the path and in the body, under vsmsTemplateId.
     */
    public static void getRealVsmsTemplate(long leadId, long smsId, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("leadId", leadId);
        jsonObject.put("vsmsTemplateId", smsId);
        String url = baseUrl + "/api/dialer-server/vsms/template/getRealTemplateInfo/" + smsId;
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Adds the session key unless skipSession is set, then the client info.
     */
    public static JsonObject createBaseJson(boolean skipSession) {
        JsonObject baseJO = new JsonObject();
        // Each call in this class passes false, so the key is added whenever the store holds a
        // non-empty one.
        if (!skipSession && !TextUtils.isEmpty(getSessionKey())) {
            baseJO.put("sessionKey", getSessionKey());
        }
        // client_info is added even when the session key is skipped.
        addClientInfo(baseJO);
        return baseJO;
    }

    /**
     * Sends nothing. It asks HttpProvider to cancel requests tagged with the same URL that
     * searchTransactions posts to.
     */
    public static void prefetchTransactionSearch() {
        String url = baseUrl + "/transaction/search";
        HttpProvider.getInstance().cancelByTag(url);
    }

    /**
     * The user id comes from the signed-in user at call time.
     */
    public static void approveDocument(long docId, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("docId", docId);
        jsonObject.put("userId", ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId());
        String url = baseUrl + "/document/approve";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * The time is sent under deadline.
     */
    public static void setTransactionTaskDeadline(INetResponse iNetResponse, long taskId, long time) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("taskId", taskId);
        jsonObject.put("deadline", time);
        String url = baseUrl + "/transaction/task/setDeadline";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Sends only the base fields.
     */
    public static void getEmailSignature(INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        String urlStr = baseUrl + "/email/signature/get";
        INetRequest iNetRequest = createRequest(urlStr, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * userIdList is dropped only for null, so an empty string is still sent.
     */
    public static void getLeadContactedReport(String memberList, int period, long fromTime,
            long endTime, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        String url = baseUrl + "/report/lead/contacted";
        if (memberList != null) {
            jsonObject.put("userIdList", memberList);
        }
        jsonObject.put("filterTimeType", period);
        jsonObject.put("fromTime", fromTime);
        jsonObject.put("endTime", endTime);
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Sends the request and returns its tag.
     */
    public static String execute(INetRequest iNetRequest) {
        HttpProvider.getInstance().send(iNetRequest);
        // Most callers ignore this value. searchServiceRegions passes it on to its own caller.
        return iNetRequest.getRequest().tag(String.class);
    }

    /**
     * source is fixed to "App-Android", and locationIp comes from Methods.getLocalIpAddress at
     * call time.
     */
    public static void submitBasicCollect(BasicCollectBean bean, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("email", bean.email);
        jsonObject.put("firstName", bean.firstName);
        jsonObject.put("lastName", bean.lastName);
        jsonObject.put("phone", bean.phone);
        jsonObject.put("questionnaire", new Gson().toJson(bean.questionnaire));
        jsonObject.put("source", "App-Android");
        jsonObject.put("locationIp", Methods.getLocalIpAddress());
        String url = baseUrl + "/official/basic-collect-v2";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Sends the call list id to archive it.
     */
    public static void archiveCallList(long callListId, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("callListId", callListId);
        String url = baseUrl + "/dialer/archivedList/add";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Copies a system template under the new name.
     */
    public static void duplicateTemplate(long sysTemplateId, String templateName,
            INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("sysTemplateId", sysTemplateId);
        jsonObject.put("templateName", templateName);
        String url = baseUrl + "/transaction/template/duplicate";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Sends the lead id to list email candidates.
     */
    public static void listEmailCandidates(INetResponse iNetResponse, long leadId) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("leadId", leadId);
        String url = baseUrl + "/email/candidates";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * userIdList is always sent, even when null.
     */
    public static void getLeadDailyGrowthReport(String memberList, int period, long fromTime,
            long endTime, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        String url = baseUrl + "/report/lead/daliyGrowth";
        jsonObject.put("userIdList", memberList);
        jsonObject.put("filterTimeType", period);
        jsonObject.put("fromTime", fromTime);
        jsonObject.put("endTime", endTime);
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * The message goes under smsContent.
     */
    public static void modifyWelcomeSms(String msg, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("smsContent", msg);
        String url = baseUrl + "/nexmo/modifyWelcomeSms";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * id goes under accid.
     */
    public static void fetchNimInfo(String id, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        String url = baseUrl + "/nimchat/fetchNimInfo";
        jsonObject.put("accid", id);
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * emailAndNameList is a pre-joined string.
     */
    public static void assignSignature(long transactionId, long docId, String emailAndNameList,
            INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("transactionId", transactionId);
        jsonObject.put("docId", docId);
        jsonObject.put("emailAndNameList", emailAndNameList);
        String url = baseUrl + "/signature/assign";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Ids are joined with commas in set order, so {3, 8} can give "3,8". A null or empty set sends
     * dripmailIds as "".
     */
    public static void assignDripmailsToLead(long leadId, Set<Long> dripmailIdList,
            INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("leadId", leadId);
        if (dripmailIdList != null && dripmailIdList.size() > 0) {
            StringBuffer sb = new StringBuffer();
            for (Long dmid : dripmailIdList) {
                sb.append(dmid);
                sb.append(",");
            }

            // With a non-empty set the buffer always ends in a comma, so this removes it.
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
            jsonObject.put("dripmailIds", sb.toString());
        } else {
            jsonObject.put("dripmailIds", "");
        }

        String urlStr = baseUrl + "/dripmail/assignToLead/v2";
        INetRequest iNetRequest = createRequest(urlStr, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * The keys contain dots and are sent as flat names, not as nested objects.
     */
    public static void isGoogleOauthScopes(boolean gmail, boolean calendar, boolean contact,
            INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("google.gmail", gmail);
        jsonObject.put("google.calendar", calendar);
        jsonObject.put("google.contact", contact);
        String url = baseUrl + "/google/oauth2/isGoogleOauth/scopes";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * userIdList is dropped only for null.
     */
    public static void getLeadTimeToAction(String id, int period, long fromTime, long endTime,
            INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        String url = baseUrl + "/report/lead/activity/timeToAction";

        if (id != null) {
            jsonObject.put("userIdList", id);
        }
        jsonObject.put("filterTimeType", period);
        jsonObject.put("fromTime", fromTime);
        jsonObject.put("endTime", endTime);

        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Activity fields go under activity-prefixed keys, and fromNumber goes under callNumber.
     */
    public static void addLeadActivity(INetResponse iNetResponse, long leadId, int type,
            int sponsorLabel, long time, String content, String fromNumber, String outcome) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("leadId", leadId);
        jsonObject.put("activityType", type);
        jsonObject.put("sponsorLabel", sponsorLabel);
        jsonObject.put("activityTime", time);
        jsonObject.put("activityContent", content);
        jsonObject.put("callNumber", fromNumber);
        jsonObject.put("outcome", outcome);
        String urlStr = baseUrl + "/lead/activity/add";
        INetRequest iNetRequest = createRequest(urlStr, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * The photo link goes under mainUrl.
     */
    public static void addTransactionPhoto(long transactionId, String url, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("transactionId", transactionId);
        jsonObject.put("mainUrl", url);
        String urlAddress = baseUrl + "/transaction/photos/add";
        INetRequest iNetRequest = createRequest(urlAddress, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Sends the task and member ids.
     */
    public static void assignTransactionTask(INetResponse iNetResponse, long taskId, long memberId) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("taskId", taskId);
        jsonObject.put("memberId", memberId);
        String url = baseUrl + "/transaction/task/assignTask";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * memberId is an int here, sent under id.
     */
    public static void editTransactionMember(long transactionId, int memberId, int role,
            String phoneNumber, String firstName, String lastName, String company,
            INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("transactionId", transactionId);
        jsonObject.put("id", memberId);
        jsonObject.put("role", role);
        jsonObject.put("phoneNumber", phoneNumber);
        jsonObject.put("firstName", firstName);
        jsonObject.put("lastName", lastName);
        jsonObject.put("company", company);

        String url = baseUrl + "/transaction/member/edit";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Sends only the base fields.
     */
    public static void getGoogleAuthUrl(INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        String url = baseUrl + "/google/oauth2/googleUrl";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * The time range is sent only for filter time type 1.
     */
    public static void getSalesFunnelMemberReport(int filterTimeType, long teamId, String userIdList,
            long fromTime, long endTime, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("filterTimeType", filterTimeType);
        jsonObject.put("teamId", teamId);
        // An empty or null userIdList is left out.
        if (!TextUtils.isEmpty(userIdList)) {
            jsonObject.put("userIdList", userIdList);
        }
        if (filterTimeType == 1) {
            jsonObject.put("fromTime", fromTime);
            jsonObject.put("endTime", endTime);
        }
        String url = baseUrl + "/report/salesfunnel/member";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * The lead is found by phone number rather than by id.
     */
    public static void addLeadActivityByPhone(INetResponse iNetResponse, String phoneNumber,
            int type, int sponsorLabel, long time, String content, String outcome) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("leadPhoneNumber", phoneNumber);
        jsonObject.put("activityType", type);
        jsonObject.put("sponsorLabel", sponsorLabel);
        jsonObject.put("activityTime", time);
        jsonObject.put("activityContent", content);
        jsonObject.put("outcome", outcome);
        String urlStr = baseUrl + "/lead/activity/addByLeadPhone";
        INetRequest iNetRequest = createRequest(urlStr, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * The user id comes from the signed-in user at call time.
     */
    public static void unapproveDocument(long docId, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("docId", docId);
        jsonObject.put("userId", ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId());
        String url = baseUrl + "/document/unapprove";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * authFlag goes under switchStatus. authTaskTransactionMember builds the same body for the
     * task endpoint.
     */
    public static void authDocTransactionMember(long transactionId, long userId, long memberId,
            boolean authFlag, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);

        jsonObject.put("member", memberId);
        jsonObject.put("switchStatus", authFlag);
        jsonObject.put("transactionId", transactionId);
        jsonObject.put("memberUserId", userId);

        String url = baseUrl + "/transaction/member/authdoc";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * The photo goes under photoUrl here, but under photo in addOpenHouse.
     */
    public static void editOpenHouse(long id, String address, long listingId, String city, String state,
            String zipCode, String photoUrl, boolean isSendEmail, boolean isSendSms, boolean isShareLead,
            INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("id", id);
        jsonObject.put("address", address);
        jsonObject.put("listingId", listingId);
        jsonObject.put("city", city);
        jsonObject.put("state", state);
        jsonObject.put("zipCode", zipCode);
        jsonObject.put("photoUrl", photoUrl);
        jsonObject.put("isSendEmail", isSendEmail);
        jsonObject.put("isSendSms", isSendSms);
        jsonObject.put("isShareLead", isShareLead);
        String url = baseUrl + "/api/lead/openhouse/edit";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * As in searchLeads, filterId is sent only when positive.
     */
    public static void listGroupsSimple(long stageId, SavedFilterInfo savedFilterInfo,
            boolean hasAllEntrance, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        String urlStr = baseUrl + "/api/user/group/app/list/simple";
        jsonObject.put("withAll", hasAllEntrance);
        jsonObject.put("stageId", stageId);
        if (savedFilterInfo != null) {
            jsonObject.put("filter", savedFilterInfo.toJsonString());
            if (savedFilterInfo.id > 0) {
                jsonObject.put("filterId", savedFilterInfo.id);
            }
            jsonObject.put("fields", savedFilterInfo.getFieldsJson());
        }
        INetRequest iNetRequest = createRequest(urlStr, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * The time range is sent only for filter time type 1.
     */
    public static void getSalesFunnelSourceReport(int filterTimeType, long teamId, String userIdList,
            long fromTime, long endTime, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("filterTimeType", filterTimeType);
        jsonObject.put("teamId", teamId);
        // An empty or null userIdList is left out.
        if (!TextUtils.isEmpty(userIdList)) {
            jsonObject.put("userIdList", userIdList);
        }
        if (filterTimeType == 1) {
            jsonObject.put("fromTime", fromTime);
            jsonObject.put("endTime", endTime);
        }
        String url = baseUrl + "/report/salesfunnel/source";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * rateScore is always sent here, unlike in saveCallReport.
     */
    public static void addDialCallResult(INetResponse iNetResponse, long leadId, long callRecordId,
            String outcome, int rateScore, String note) {
        JsonObject jsonObject = createBaseJson(false);
        String url = baseUrl + "/api/dialer-server/callrecord/callresult/save";
        jsonObject.put("callRecordId", callRecordId);
        jsonObject.put("leadId", leadId);
        jsonObject.put("outcome", outcome);
        jsonObject.put("rateScore", rateScore);
        jsonObject.put("note", note);
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Reminder fields are sent only when both the reminder type and the send-at type are valid.
     */
    public static void updateAppointment(INetResponse iNetResponse, long appointmentId,
            long leadId, String address, String description, long startTime, long endTime,
            boolean allDay, double lng, double lat, String location, boolean needMark,
            int reminderType, int timeType, int assignId) {
        // Shares the description default and the coordinate text with createAppointment, and adds
        // the appointment id.
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("id", appointmentId);
        jsonObject.put("leadId", leadId);
        jsonObject.put("address", address);
        jsonObject.put("description", TextUtils.isEmpty(description) ? "New Appointment" : description);
        jsonObject.put("deadline", startTime);
        jsonObject.put("endTime", endTime);
        jsonObject.put("allDay", allDay);
        if (needMark) {
            StringBuffer sb = new StringBuffer();
            sb.append("{");
            sb.append("\"lng\"" + ":" + lng);
            sb.append(", ");
            sb.append("\"lat\"" + ":" + lat);
            sb.append(", ");
            sb.append("\"location\"" + ":" + "\"" + escapeJsonText(location));
            sb.append("\"}");
            jsonObject.put("coordinate", sb.toString());
        }

        if (ReminderEnum.isReminder(reminderType) && SendAtEnum.isSendType(timeType)) {
            jsonObject.put("reminderType", reminderType);
            jsonObject.put("timeType", timeType);
        }

        // A negative assignId drops assignRoleType.
        if (assignId >= 0) {
            jsonObject.put("assignRoleType", assignId);
        }

        String urlStr = baseUrl + "/api/smart-plan-server/app/appointments/update";
        INetRequest iNetRequest = createRequest(urlStr, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Same body as authDocTransactionMember, sent to the task endpoint.
     */
    public static void authTaskTransactionMember(long transactionId, long userId, long memberId,
            boolean authFlag, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);

        jsonObject.put("member", memberId);
        jsonObject.put("switchStatus", authFlag);
        jsonObject.put("transactionId", transactionId);
        jsonObject.put("memberUserId", userId);

        String url = baseUrl + "/transaction/member/authtask";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * content and memberId are always sent, with no checks.
     */
    public static void editTransactionTask(INetResponse iNetResponse, long taskId, String content,
            long memberId) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("taskId", taskId);
        jsonObject.put("content", content);
        jsonObject.put("memberId", memberId);
        String url = baseUrl + "/transaction/task/edit";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Paged with page and pageSize.
     */
    public static void getHandpickList(long handpickId, int page, int pageSize,
            INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("handpickId", handpickId);
        jsonObject.put("page", page);
        jsonObject.put("pageSize", pageSize);
        String url = baseUrl + "/lead/alert/getHandpickList";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Sends the filter type as an int.
     */
    public static void listLeadFilters(int filterType, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("filterType", filterType);
        String url = baseUrl + "/api/user/lead/filter/app/list";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * A null callback returns early. This posts to the same endpoint as addManualTimeline, with
     * the type fixed to CommunicationTypeEnum.NOTE.
     */
    public static void addLeadNote(long leadId, String content, String atUserId, String atUserName,
            boolean sticky, INetResponse iNetResponse) {
        if (iNetResponse == null) {
            return;
        }
        JsonObject jsonObject = createBaseJson(false);
        String url = baseUrl + "/api/lead-timeline-server/manual/add";
        jsonObject.put("leadId", leadId);
        jsonObject.put("timeLineContent", content);
        jsonObject.put("sticky", sticky);
        jsonObject.put("type", CommunicationTypeEnum.NOTE.index);
        if (!TextUtils.isEmpty(atUserId)) {
            jsonObject.put("atUserIds", atUserId);
        }
        if (!TextUtils.isEmpty(atUserName)) {
            jsonObject.put("atUserNames", atUserName);
        }
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * isChecked goes under recordFlag.
     */
    public static void setRecordFlag(boolean isChecked, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("recordFlag", isChecked);
        String url = baseUrl + "/virtualnumber/callrecord/setflag";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * templateId goes under smsId.
     */
    public static void deleteAutoWelcomeMsg(long templateId, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("smsId", templateId);
        String url = baseUrl + "/autoWelcomeSMS/delete";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * A deadline of 0 or less is left out, while content and memberId are always sent.
     */
    public static void editTransactionTaskWithDeadline(INetResponse iNetResponse, long taskId, String content,
            long deadline, long memberId) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("taskId", taskId);
        jsonObject.put("content", content);
        jsonObject.put("memberId", memberId);
        if (deadline > 0) {
            jsonObject.put("deadline", deadline);
        }

        String url = baseUrl + "/transaction/task/edit";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Sends the alert id to get its mails.
     */
    public static void getAlertMails(long alertId, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("alertId", alertId);
        String url = baseUrl + "/lead/alert/getMails";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * A null callback returns before anything is built.
     */
    public static void addLeadTag(String name, int visibleType, INetResponse iNetResponse) {
        if (iNetResponse == null) {
            return;
        }
        JsonObject jsonObject = createBaseJson(false);
        String url = baseUrl + "/lead/tag/add";
        jsonObject.put("name", name);
        jsonObject.put("visibleType", visibleType);
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Sends the listing and handpick ids.
     */
    public static void reportHandPickRead(long listingId, long handpickId, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("listingId", listingId);
        jsonObject.put("handpickId", handpickId);
        String url = baseUrl + "/lead/alert/handpick/click";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Same body as addAutoWelcomeMsg, plus the id under smsId.
     */
    public static void updateAutoWelcomeMsg(long id, String name, String content, long startTime,
            long endTime, int status, boolean canVn, boolean isValid,
            INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("smsId", id);
        jsonObject.put("smsName", name);
        jsonObject.put("smsContent", content);
        jsonObject.put("startTime", startTime);
        jsonObject.put("endTime", endTime);
        jsonObject.put("status", status);
        jsonObject.put("autoEnableVN", canVn);
        jsonObject.put("agreedPolicy", isValid);
        String url = baseUrl + "/autoWelcomeSMS/edit";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Sends the template id and its content.
     */
    public static void editTransactionTemplate(long templateId, String content,
            INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("templateId", templateId);
        jsonObject.put("content", content);
        String url = baseUrl + "/transaction/template/edit";
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * Sends the lead id to get its alert map.
     */
    public static void getAlertMap(long leadId, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        jsonObject.put("leadId", leadId);
        String urlStr = baseUrl + "/lead/alert/getAlertMap";
        INetRequest iNetRequest = createRequest(urlStr, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * A null callback returns before anything is built.
     */
    public static void listLeadTags(long leadId, INetResponse iNetResponse) {
        if (iNetResponse == null) {
            return;
        }
        JsonObject jsonObject = createBaseJson(false);
        String url = baseUrl + "/lead/tag/list";
        jsonObject.put("leadId", leadId);
        INetRequest iNetRequest = createRequest(url, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

    /**
     * leadDetailInfo must not be null. Each section is added only when present, and a null lead
     * sends no leadId. The nested sections go as JSON text from their own helpers.
     */
    public static void updateLeadProfile(LeadDetailInfo leadDetailInfo, String customData, INetResponse iNetResponse) {
        JsonObject jsonObject = createBaseJson(false);
        String urlStr = baseUrl + "/api/lead/edit/lead-detail/app";

        if (leadDetailInfo.lead != null) {
            jsonObject.put("leadId", leadDetailInfo.lead.leadId);
            jsonObject.put("firstName", leadDetailInfo.lead.firstName);
            jsonObject.put("lastName", leadDetailInfo.lead.lastName);
            jsonObject.put("email", leadDetailInfo.lead.email);
            jsonObject.put("phone", leadDetailInfo.lead.phone);
            jsonObject.put("leadSource", leadDetailInfo.lead.leadSource);
            jsonObject.put("leadListingType", leadDetailInfo.lead.leadListingType);
            jsonObject.put("tags", leadDetailInfo.lead.tagIds);
            jsonObject.put("streetAddress", leadDetailInfo.lead.streetAddress);
            jsonObject.put("city", leadDetailInfo.lead.city);
            jsonObject.put("state", leadDetailInfo.lead.state);
            jsonObject.put("zipCode", leadDetailInfo.lead.zipCode);
            jsonObject.put("birthday", leadDetailInfo.lead.birthday);
            jsonObject.put("isPrivate", leadDetailInfo.lead.privateFlag);
            jsonObject.put("sendSmartPlanEmail", leadDetailInfo.lead.sendSmartPlanEmail);
            jsonObject.put("sendAlertEmail", leadDetailInfo.lead.sendAlertEmail);
            jsonObject.put("sendMarketReportEmail", leadDetailInfo.lead.sendMarketReportEmail);

        }

        if (leadDetailInfo.leadInquiries != null) {
            jsonObject.put("leadInquires", leadDetailInfo.leadInquiries.toJson());
        }

        if (leadDetailInfo.listingInfo != null) {
            jsonObject.put("leadListingInfo", leadDetailInfo.listingInfo.toJson());
        }

        if (leadDetailInfo.emails != null) {
            jsonObject.put("emailList", leadDetailInfo.emailsToJson());
        }

        if (leadDetailInfo.phones != null) {
            jsonObject.put("phoneList", leadDetailInfo.phonesToJson());
        }

        if (leadDetailInfo.customFields != null) {
            jsonObject.put("leadCustomFieldList", leadDetailInfo.customFieldsToJson());
        }

        if (leadDetailInfo.familyMembers != null) {
            jsonObject.put("familyMembers", leadDetailInfo.familyMembersToJson());
        }

        // customData is dropped only for null and is sent under properties.
        if (customData != null) {
            jsonObject.put("properties", customData);
        }

        INetRequest iNetRequest = createRequest(urlStr, jsonObject, iNetResponse);
        execute(iNetRequest);
    }

}

/*
 * Turns a server response of lead timeline events into LeadTimeLineModel objects. parseTimeLines
 * walks the data.timeLines array and hands each entry to parseTimeLine. parseTimeLine reads the
 * shared header fields through parseCommonData, drops timeline types it does not handle, and then
 * switches on timelineType to pick one private helper that reads the type-specific "content"
 * object. Most result slots hold a freshly built default instance, and only the slot that matches
 * the type is replaced with parsed data. Helpers mostly fall back to "" or 0 for absent keys,
 * while a few hand the content to Gson. Nothing is kept between calls except the constant log tag.
 */
package com.meltavex.estate.android.people.lead.timeline.parser;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.meltavex.estate.android.people.lead.timeline.model.AIAssistantModel;
import com.meltavex.estate.android.people.lead.timeline.model.ActionPlanAdd;
import com.meltavex.estate.android.people.lead.timeline.model.AlertPropertyModel;
import com.meltavex.estate.android.people.lead.timeline.model.AppointmentModel;
import com.meltavex.estate.android.people.lead.timeline.model.AsmSubscribeModel;
import com.meltavex.estate.android.people.lead.timeline.model.AssignModel;
import com.meltavex.estate.android.people.lead.timeline.model.AssignVendor;
import com.meltavex.estate.android.people.lead.timeline.model.BrokerMintItem;
import com.meltavex.estate.android.people.lead.timeline.model.BrokerMintModel;
import com.meltavex.estate.android.people.lead.timeline.model.CallModel;
import com.meltavex.estate.android.people.lead.timeline.model.ChatContentBean;
import com.meltavex.estate.android.people.lead.timeline.model.ClearLenderBean;
import com.meltavex.estate.android.people.lead.timeline.model.CommonData;
import com.meltavex.estate.android.people.lead.timeline.model.DocumentModel;
import com.meltavex.estate.android.people.lead.timeline.model.DripMailChangeModel;
import com.meltavex.estate.android.people.lead.timeline.model.DripMailSentModel;
import com.meltavex.estate.android.people.lead.timeline.model.DripMailSetModel;
import com.meltavex.estate.android.people.lead.timeline.model.DripPlanSubscribeModel;
import com.meltavex.estate.android.people.lead.timeline.model.EmailModel;
import com.meltavex.estate.android.people.lead.timeline.model.EmailReadModel;
import com.meltavex.estate.android.people.lead.timeline.model.IsaTimelineModel;
import com.meltavex.estate.android.people.lead.timeline.model.LandingPageModel;
import com.meltavex.estate.android.people.lead.timeline.model.LeadFromSourceModel;
import com.meltavex.estate.android.people.lead.timeline.model.LeadPropertyTimelineModel;
import com.meltavex.estate.android.people.lead.timeline.model.LeadTimeLineModel;
import com.meltavex.estate.android.people.lead.timeline.model.LeadToAdTrackingNumberIBCallModel;
import com.meltavex.estate.android.people.lead.timeline.model.LeadToTrackingNumberTextModel;
import com.meltavex.estate.android.people.lead.timeline.model.NoteModel;
import com.meltavex.estate.android.people.lead.timeline.model.RecordModel;
import com.meltavex.estate.android.people.lead.timeline.model.RoutingAssignedModel;
import com.meltavex.estate.android.people.lead.timeline.model.SiteModel;
import com.meltavex.estate.android.people.lead.timeline.model.SiteOptionModel;
import com.meltavex.estate.android.people.lead.timeline.model.SlyBroadcastModel;
import com.meltavex.estate.android.people.lead.timeline.model.SmartPlanModel;
import com.meltavex.estate.android.people.lead.timeline.model.SubmitInfoModel;
import com.meltavex.estate.android.people.lead.timeline.model.TaskModel;
import com.meltavex.estate.android.people.lead.timeline.model.TeamEmailChangeModel;
import com.meltavex.estate.android.people.lead.timeline.model.TouchEndRouting;
import com.meltavex.estate.android.people.lead.timeline.model.TransactionBean;
import com.meltavex.estate.android.people.lead.timeline.model.UseCalculatorBean;
import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonString;

import java.util.ArrayList;
import java.util.List;

public class LeadTimeLineModelParser {
    /**
     * Tag shared by the android Log calls and by Logger.t, so both log streams can be filtered
     * under one name.
     */
    private static final String TAG = "LeadTimeLineModelParser";

    /**
     * Returns an empty list rather than null when data, data.timeLines or its elements are missing
     * or empty. Entries for which parseTimeLine returns null are dropped, so the list can be
     * shorter than the array. For example, an array whose entries have types 5, 20 and a type 147
     * broadcast with status "sending" yields a list of one. The jsonObject argument itself must
     * not be null, because containsKey is called on it directly.
     */
    public static ArrayList<LeadTimeLineModel> parseTimeLines(JsonObject jsonObject) {
        ArrayList<LeadTimeLineModel> modelList = new ArrayList<>();

        if (jsonObject.containsKey("data")) {
            JsonObject datas = jsonObject.getJsonObject("data");
            if (datas != null) {
                if (datas.containsKey("timeLines")) {
                    JsonArray dataArray = datas.getJsonArray("timeLines");
                    LeadTimeLineModel model;
                    if (dataArray != null && dataArray.size() > 0) {
                        int length = dataArray.size();
                        Log.d(TAG, "timeline array size: " + length);
                        for (int i = 0; i < length; i++) {
                            // Each array element is cast straight to JsonObject, so an element of
                            // another JSON kind throws ClassCastException and aborts the whole
                            // list rather than being skipped.
                            JsonObject obj = (JsonObject) dataArray.get(i);
                            model = parseTimeLine(obj);
                            if (model != null) {
                                modelList.add(model);
                            }

                        }
                    }
                }
            }
        }
        return modelList;
    }

    /**
     * Always returns a non-null SiteModel. When content is absent, every field keeps whatever
     * SiteModel's constructor sets. Several keys map onto differently named fields:
     * clientTrackingContent goes to title, viewType to source, propertyUrl to url and
     * searchResultUrl to searchUrl. Price stays a string in server format.
     */
    private static SiteModel parseSite(JsonObject jsonObject) {
        SiteModel model = new SiteModel();
        JsonObject infoJsonObject = null;

        if (jsonObject != null && jsonObject.containsKey("content")) {
            infoJsonObject = jsonObject.getJsonObject("content");
            if (infoJsonObject != null) {
                model.title = infoJsonObject.containsKey("clientTrackingContent") ? infoJsonObject.getString
                        ("clientTrackingContent") : "";

                model.clientTrackingSource = infoJsonObject.containsKey("clientTrackingSource") ? infoJsonObject.getString
                        ("clientTrackingSource") : "";

                model.source = infoJsonObject.containsKey("viewType") ? infoJsonObject.getString
                        ("viewType") : "";

                model.url = infoJsonObject.containsKey("propertyUrl") ? infoJsonObject.getString
                        ("propertyUrl") : "";

                model.searchUrl = infoJsonObject.containsKey("searchResultUrl") ? infoJsonObject.getString
                        ("searchResultUrl") : "";

                model.price = infoJsonObject.containsKey("price") ? infoJsonObject.getString
                        ("price") : "";

                model.alertType = infoJsonObject.containsKey("alertType") ? infoJsonObject.getString
                        ("alertType") : "";

                // business and type are the only numeric fields in this model. They are narrowed
                // to int by the cast and default to 0 when the key is absent.
                model.business = infoJsonObject.containsKey("business") ? (int) infoJsonObject.getNum
                        ("business") : 0;

                model.name = infoJsonObject.containsKey("name") ? infoJsonObject.getString
                        ("name") : "";

                model.type = infoJsonObject.containsKey("type") ? (int) infoJsonObject.getNum
                        ("type") : 0;
            }
        }
        return model;
    }

    /**
     * Copies four plain strings from content into the model, each defaulting to "" when its key is
     * absent; shared by timeline types 65, 66 and 139.
     */
    private static SiteOptionModel parseSiteOption(JsonObject jsonObject) {
        SiteOptionModel model = new SiteOptionModel();
        JsonObject infoJsonObject = null;

        if (jsonObject != null && jsonObject.containsKey("content")) {
            infoJsonObject = jsonObject.getJsonObject("content");
            if (infoJsonObject != null) {
                model.leadName = infoJsonObject.containsKey("leadName") ? infoJsonObject.getString(
                        "leadName") : "";

                model.listingText = infoJsonObject.containsKey("listingText") ? infoJsonObject.getString(
                        "listingText") : "";

                model.listingUrl = infoJsonObject.containsKey("listingUrl") ? infoJsonObject.getString(
                        "listingUrl") : "";

                model.message = infoJsonObject.containsKey("message") ? infoJsonObject.getString("message") : "";
            }
        }
        return model;
    }

    /**
     * taskType (content.way) uses getNum with a 0 default instead of the containsKey pattern used
     * for the other fields.
     */
    private static SmartPlanModel parseSmartPlan(JsonObject jsonObject) {
        SmartPlanModel model = new SmartPlanModel();
        JsonObject infoJsonObject = null;

        if (jsonObject != null && jsonObject.containsKey("content")) {
            infoJsonObject = jsonObject.getJsonObject("content");
            if (infoJsonObject != null) {
                // Keys are renamed on the way in: agentFullName becomes operatorName and queryId
                // becomes emailId, the same queryId-to-emailId mapping that parseEmail uses.
                model.operatorName = infoJsonObject.containsKey("agentFullName") ? infoJsonObject.getString(
                        "agentFullName") : "";

                model.planName = infoJsonObject.containsKey("planName") ? infoJsonObject.getString(
                        "planName") : "";

                model.taskContent = infoJsonObject.containsKey("taskContent") ? infoJsonObject.getString(
                        "taskContent") : "";

                model.leadFirstName = infoJsonObject.containsKey("leadFirstName") ? infoJsonObject.getString(
                        "leadFirstName") : "";

                model.taskType = (int) infoJsonObject.getNum("way", 0L);

                model.emailId = infoJsonObject.containsKey("queryId") ? infoJsonObject.getString(
                        "queryId") : "";

                model.subject = infoJsonObject.containsKey("subject") ? infoJsonObject.getString(
                        "subject") : "";
            }
        }
        return model;
    }

    /**
     * Unlike most helpers, this returns null rather than an empty model when content is missing.
     * Otherwise content is re-serialized with toJsonString and Gson maps it onto SubmitInfoModel
     * by field name, so a key whose name matches no field is ignored and the field keeps its
     * default. parseTimeLine stores the result, including null, for type 148.
     */
    private static SubmitInfoModel parseSubmitInfo(JsonObject jsonObject) {
        if (jsonObject == null || !jsonObject.containsKey("content")) {
            return null;
        }
        final JsonObject infoJsonObject = jsonObject.getJsonObject("content");
        if (infoJsonObject != null) {
            return new Gson().fromJson(infoJsonObject.toJsonString(), SubmitInfoModel.class);
        }
        return null;
    }

    /**
     * Reads the subscription name with a "" default and business through the two-argument getNum,
     * so a missing business becomes 0; used for types 75 to 78.
     */
    private static DripPlanSubscribeModel parseDripPlanSubscribe(JsonObject jsonObject) {
        DripPlanSubscribeModel model = new DripPlanSubscribeModel();
        JsonObject infoJsonObject = null;

        if (jsonObject != null && jsonObject.containsKey("content")) {
            infoJsonObject = jsonObject.getJsonObject("content");
            if (infoJsonObject != null) {
                model.name = infoJsonObject.containsKey("name") ? infoJsonObject.getString(
                        "name") : "";
                model.business = (int) infoJsonObject.getNum("business", 0L);
            }
        }
        return model;
    }

    /**
     * The note text lives under content.note and is stored in the model's content field; a missing
     * key gives "".
     */
    private static NoteModel parseNote(JsonObject jsonObject) {
        NoteModel model = new NoteModel();
        JsonObject infoJsonObject = null;

        if (jsonObject != null && jsonObject.containsKey("content")) {
            infoJsonObject = jsonObject.getJsonObject("content");
            if (infoJsonObject != null) {
                model.content = infoJsonObject.containsKey("note") ? infoJsonObject.getString("note") : "";
            }
        }
        return model;
    }

    /**
     * The task text sits one level deeper than the header, at content.content, hence the repeated
     * key name.
     */
    private static TaskModel parseTask(JsonObject jsonObject) {
        TaskModel model = new TaskModel();
        JsonObject infoJsonObject = null;

        if (jsonObject != null && jsonObject.containsKey("content")) {
            infoJsonObject = jsonObject.getJsonObject("content");
            if (infoJsonObject != null) {
                model.content = infoJsonObject.containsKey("content") ? infoJsonObject.getString("content") : "";
            }
        }
        return model;
    }

    /**
     * Reads content and its nested activityContent. status and failReason (content.reason) default
     * to null rather than "", so readers of those two fields must allow null.
     */
    private static EmailReadModel parseEmailRead(JsonObject jsonObject) {
        EmailReadModel model = new EmailReadModel();
        JsonObject contentObject = null;
        if (jsonObject != null) {
            contentObject = jsonObject.getJsonObject("content");
            if (contentObject != null) {
                // activityId and activityTime are stored as the raw numbers from getNum, while
                // activityType is cast to int; each is 0 when its key is missing.
                model.activityId = contentObject.containsKey("activityId") ? contentObject.getNum("activityId") : 0;
                model.activityType = contentObject.containsKey("activityType") ? (int) contentObject.getNum("activityType") : 0;
                model.activityTime = contentObject.containsKey("activityTime") ? contentObject.getNum("activityTime") : 0;
                model.status = contentObject.containsKey("status") ? contentObject.getString("status") : null;
                model.failReason = contentObject.containsKey("reason") ? contentObject.getString("reason") : null;
                JsonObject activityContentObject = null;
                // activityContent is optional. When it is absent, emailId, content and both media
                // lists are left as the model's defaults.
                if (contentObject.containsKey("activityContent")) {
                    activityContentObject = contentObject.getJsonObject("activityContent");
                }
                if (activityContentObject != null) {
                    model.emailId = activityContentObject.containsKey("refId") ? activityContentObject.getString
                            ("refId") : "";
                    model.content = activityContentObject.containsKey("message") ? activityContentObject.getString
                            ("message") : "";
                    String images = activityContentObject.containsKey("images") ? activityContentObject.getString
                            ("images") : "";
                    // Media can arrive either as the imageList/videoList arrays or as a single
                    // images string; the arrays are read here and resolved below.
                    JsonArray imagesArray = activityContentObject.containsKey("imageList") ? activityContentObject
                            .getJsonArray("imageList") : null;
                    JsonArray videosArray = activityContentObject.containsKey("videoList") ? activityContentObject
                            .getJsonArray("videoList") : null;

                    // The imageList array takes priority and the single images string is only a
                    // fallback. For example, imageList ["a","b"] with images "c" gives ["a","b"],
                    // no imageList with images "c" gives ["c"], and neither gives an empty list.
                    // Whenever activityContent exists, imageList is therefore set to a list that
                    // may be empty but is not null.
                    List<String> imageUrls = new ArrayList<>();
                    if (imagesArray != null && imagesArray.size() > 0) {
                        for (int i = 0; i < imagesArray.size(); i++) {
                            // Every array element is cast to JsonString and its toString value is
                            // kept as the URL, so a non-string element throws ClassCastException.
                            imageUrls.add(((JsonString) imagesArray.get(i)).toString());
                        }
                    } else if (!TextUtils.isEmpty(images)) {
                        imageUrls.add(images);
                    }
                    model.imageList = imageUrls;

                    // videoList is only assigned when the array has at least one entry. Otherwise
                    // it keeps the model's default, which unlike imageList is not replaced by an
                    // empty list.
                    if (videosArray != null && videosArray.size() > 0) {
                        List<String> videoUrls = new ArrayList<>();
                        for (int i = 0; i < videosArray.size(); i++) {
                            videoUrls.add(((JsonString) videosArray.get(i)).toString());
                        }
                        model.videoList = videoUrls;
                    }
                }
            }
        }
        return model;
    }

    /**
     * Both ISA status strings are read with single-argument getString and no presence check, so an
     * absent key passes whatever getString returns for it straight into the setter.
     */
    private static IsaTimelineModel parseIsaTimeline(JsonObject jsonObject) {
        IsaTimelineModel model = new IsaTimelineModel();
        JsonObject infoJsonObject = null;

        if (jsonObject != null && jsonObject.containsKey("content")) {
            infoJsonObject = jsonObject.getJsonObject("content");
            if (infoJsonObject != null) {
                model.setFromIsaStatus(infoJsonObject.getString("fromIsaStatus"));
                model.setToIsaStatus(infoJsonObject.getString("toIsaStatus"));
            }
        }
        return model;
    }

    /**
     * Uses the defaulting getString overload, so a missing landing page name or URL becomes "".
     */
    private static LandingPageModel parseLandingPage(JsonObject jsonObject) {
        LandingPageModel model = new LandingPageModel();
        JsonObject infoJsonObject = null;

        if (jsonObject != null && jsonObject.containsKey("content")) {
            infoJsonObject = jsonObject.getJsonObject("content");
            if (infoJsonObject != null) {
                model.setLandingPageName(infoJsonObject.getString("landingPageName", ""));
                model.setLandingPageUrl(infoJsonObject.getString("landingPageUrl", ""));
            }
        }
        return model;
    }

    /**
     * Returns null when content is missing, and also when the broadcast status equals "sending".
     * parseTimeLine treats that null as a signal to drop the whole type 147 entry, so only
     * broadcasts that have left the sending state appear. The constant-first equals keeps a null
     * status from throwing.
     */
    private static SlyBroadcastModel parseSlyBroadcast(JsonObject jsonObject) {
        if (jsonObject == null || !jsonObject.containsKey("content")) {
            return null;
        }
        SlyBroadcastModel model = null;
        final JsonObject infoJsonObject = jsonObject.getJsonObject("content");
        if (infoJsonObject != null) {
            model = new Gson().fromJson(infoJsonObject.toJsonString(), SlyBroadcastModel.class);
            if ("sending".equals(model.status)) {
                return null;
            }
        }
        return model;
    }

    /**
     * The record's display title comes from content.content, and the UUID key is spelled
     * recordingUUID on the wire. The duration is kept as a string, not a number.
     */
    private static RecordModel parseRecord(JsonObject jsonObject) {
        RecordModel model = new RecordModel();
        JsonObject infoJsonObject = null;

        if (jsonObject != null && jsonObject.containsKey("content")) {
            infoJsonObject = jsonObject.getJsonObject("content");
            if (infoJsonObject != null) {
                model.title = infoJsonObject.containsKey("content") ? infoJsonObject.getString("content") : "";
                model.recordingUrl = infoJsonObject.containsKey("recordingUrl") ? infoJsonObject.getString("recordingUrl") : "";
                model.recordingUuid = infoJsonObject.containsKey("recordingUUID") ? infoJsonObject.getString("recordingUUID") : "";
                model.recordingDuration = infoJsonObject.containsKey("recordingDuration") ? infoJsonObject.getString
                        ("recordingDuration") : "";
            }
        }
        return model;
    }

    /**
     * Reads the header fields that sit at the top level of each timeline object, beside content
     * rather than inside it. It returns a non-null model even for null input, leaving every field
     * at its constructor default. Ids and times stay as raw numbers, while type codes are cast to
     * int.
     */
    public static CommonData parseCommonData(JsonObject jsonObject) {
        CommonData model = new CommonData();

        if (jsonObject != null) {
            model.id = jsonObject.containsKey("id") ? jsonObject.getNum("id") : 0;
            model.leadId = jsonObject.containsKey("leadId") ? jsonObject.getNum("leadId") : 0;
            model.agentId = jsonObject.containsKey("agentId") ? jsonObject.getNum("agentId") : 0;
            model.timelineType = jsonObject.containsKey("timelineType") ? (int) jsonObject.getNum("timelineType") : 0;
            model.timelineTime = jsonObject.containsKey("timelineTime") ? jsonObject.getNum("timelineTime") : 0;
            model.fromId = jsonObject.containsKey("fromId") ? jsonObject.getNum("fromId") : 0;
            model.fromType = jsonObject.containsKey("fromType") ? (int) jsonObject.getNum("fromType") : 0;
            model.toId = jsonObject.containsKey("toId") ? jsonObject.getNum("toId") : 0;
            model.toType = jsonObject.containsKey("toType") ? (int) jsonObject.getNum("toType") : 0;
            model.refId = jsonObject.containsKey("refId") ? jsonObject.getNum("refId") : 0;
            model.createTime = jsonObject.containsKey("createTime") ? jsonObject.getNum("createTime") : 0;
            model.updateTime = jsonObject.containsKey("updateTime") ? jsonObject.getNum("updateTime") : 0;
            // Only a deleteFlag of exactly 1 marks the entry deleted. Values of 0, 2 or a missing
            // key all give deleted == false.
            final int delete = jsonObject.containsKey("deleteFlag") ? (int) jsonObject.getNum("deleteFlag") : 0;
            model.deleted = delete == 1;
            model.firstName = jsonObject.containsKey("firstName") ? jsonObject.getString("firstName") : "";
            model.lastName = jsonObject.containsKey("lastName") ? jsonObject.getString("lastName") : "";
            model.leadName = jsonObject.containsKey("leadName") ? jsonObject.getString("leadName") : "";

            model.fromFirstName = jsonObject.containsKey("fromFirstName") ? jsonObject.getString("fromFirstName") : "";
            model.fromLastName = jsonObject.containsKey("fromLastName") ? jsonObject.getString("fromLastName") : "";
            model.toFirstName = jsonObject.containsKey("toFirstName") ? jsonObject.getString("toFirstName") : "";
            model.toLastName = jsonObject.containsKey("toLastName") ? jsonObject.getString("toLastName") : "";

            // Joins first and last name with a single space only when both are present. "Ann" and
            // "Lee" give "Ann Lee", a lone "Lee" gives "Lee" without a leading space, and two
            // empty parts give "". toName below follows the same rule, and type 157 may later
            // overwrite both names.
            StringBuffer fromNameBuffer = new StringBuffer();
            if (!TextUtils.isEmpty(model.fromFirstName)) {
                fromNameBuffer.append(model.fromFirstName);
            }
            if (!TextUtils.isEmpty(model.fromLastName)) {
                if (fromNameBuffer.length() > 0) {
                    fromNameBuffer.append(" ");
                }
                fromNameBuffer.append(model.fromLastName);
            }
            model.fromName = fromNameBuffer.toString();

            StringBuffer toNameBuffer = new StringBuffer();
            if (!TextUtils.isEmpty(model.toFirstName)) {
                toNameBuffer.append(model.toFirstName);
            }
            if (!TextUtils.isEmpty(model.toLastName)) {
                if (toNameBuffer.length() > 0) {
                    toNameBuffer.append(" ");
                }
                toNameBuffer.append(model.toLastName);
            }
            model.toName = toNameBuffer.toString();
        }
        return model;
    }

    /**
     * Returns null for null input, for any type the filter below rejects, and for a type 147
     * broadcast still in the sending state. Otherwise it returns one LeadTimeLineModel whose
     * commonData is always set and whose type-specific slot is filled by the switch.
     */
    public static LeadTimeLineModel parseTimeLine(JsonObject jsonObject) {
        LeadTimeLineModel modelInfo = null;
        JsonObject infoJsonObject = null;

        if (jsonObject != null) {
            modelInfo = new LeadTimeLineModel();
            CommonData commonData = parseCommonData(jsonObject);
            // A default instance is built for every slot up front, so readers of a slot that does
            // not match the entry's type get an empty object instead of null. The switch below
            // replaces only the slot that belongs to the current type.
            TaskModel task = new TaskModel();
            EmailReadModel emailRead = new EmailReadModel();
            EmailModel email = new EmailModel();
            SiteModel siteModel = new SiteModel();
            AppointmentModel appointmentModel = new AppointmentModel();
            NoteModel noteModel = new NoteModel();
            DripMailSetModel dripMailSet = new DripMailSetModel();
            DripMailSentModel dripMailSent = new DripMailSentModel();
            AssignModel assignModel = new AssignModel();
            DripMailChangeModel dripMailChangeModel = new DripMailChangeModel();
            ActionPlanAdd actionPlanAdd = new ActionPlanAdd();
            AlertPropertyModel alertPropertyModel = new AlertPropertyModel();
            TeamEmailChangeModel teamEmailChangeModel = new TeamEmailChangeModel();
            DocumentModel documentModel = new DocumentModel();
            RecordModel recordModel = new RecordModel();
            RoutingAssignedModel routingAssignedModel = new RoutingAssignedModel();
            SiteOptionModel siteOptionModel = new SiteOptionModel();
            LeadFromSourceModel leadFromSourceModel = new LeadFromSourceModel();
            DripPlanSubscribeModel dripPlanSubscribeModel = new DripPlanSubscribeModel();
            TouchEndRouting touchEndRouting = new TouchEndRouting();
            CallModel callModel = new CallModel();
            UseCalculatorBean useCalculatorBean = new UseCalculatorBean();
            SmartPlanModel smartPlanModel = new SmartPlanModel();
            AsmSubscribeModel asmSubscribeModel = new AsmSubscribeModel();
            ClearLenderBean clearLender = new ClearLenderBean();
            TransactionBean transactionBean = new TransactionBean();
            ChatContentBean chatContentBean = new ChatContentBean();
            LeadPropertyTimelineModel leadPropertyTimelineModel = new LeadPropertyTimelineModel();
            IsaTimelineModel isaTimelineModel = new IsaTimelineModel();
            AIAssistantModel aiAssistantModel = new AIAssistantModel();
            LandingPageModel landingPageModel = new LandingPageModel();
            LeadToTrackingNumberTextModel messageModel = new LeadToTrackingNumberTextModel();
            LeadToAdTrackingNumberIBCallModel ibCallModel = new LeadToAdTrackingNumberIBCallModel();
            SlyBroadcastModel slyBroadcastModel = new SlyBroadcastModel();
            SubmitInfoModel submitInfoModel = new SubmitInfoModel();
            BrokerMintModel brokerMintModel = new BrokerMintModel();
            // Unlike the other slots, assignVendor starts as null and is copied into the result
            // only when type 98 parsed it. timelineTextContent stays null unless one of the
            // text-only types sets it.
            AssignVendor assignVendor = null;
            String timelineTextContent = null;

            // A missing timelineType reads as 0, which the filter below rejects. The same value is
            // also held in commonData.timelineType, and that copy is the one stored on the result.
            int type = jsonObject.containsKey("timelineType") ? (int) jsonObject.getNum("timelineType") : 0;

            Log.d(TAG, "timelineType=" + type);

            // unsupported timeline types are skipped
            if (type <= 0 || (type > 95 && type < 98) || (type > 98 && type < 101) || (type > 105 && type < 111)
                    || type > 159
                    || type == 122 || type == 20 || type == 22 || type == 26 || type == 29 || type == 44
                    || type == 62 || type == 84 || type == 88 || type == 93 || type == 115 || type == 129
                    || type == 130) {
                return null;
            }

            Logger.t(TAG).d("type:" + type);
            switch (type) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 80:
                case 119:
                    // Task entries, including types 80 and 119, all read the same content.content
                    // text.
                    task = parseTask(jsonObject);
                    break;

                case 5:
                case 7:
                case 23:
                case 24:
                case 28:
                case 30:
                case 36:
                case 37:
                case 43:
                case 44:
                case 54:
                case 56:
                case 125:
                case 131:
                    // These types share the email-activity layout with a nested activityContent
                    // holding the message and media.
                    emailRead = parseEmailRead(jsonObject);
                    break;

                case 6:
                case 83:
                case 124:
                case 128:
                    email = parseEmail(jsonObject);
                    break;

                case 8:
                case 25:
                case 42:
                case 55:
                case 86:
                case 87:
                    // Call-style entries; parseCall reads both content and its nested
                    // activityContent.
                    callModel = parseCall(jsonObject);
                    break;

                case 9:
                case 10:
                case 11:
                case 27:
                case 46:
                case 47:
                case 48:
                case 49:
                case 50:
                case 51:
                case 52:
                case 53:
                case 59:
                case 60:
                case 136:
                case 137:
                case 138:
                case 140:
                case 141:
                case 152:
                case 153:
                case 154:
                    // Site and property-view events all share one flat content layout, so a single
                    // helper serves this large group of types.
                    siteModel = parseSite(jsonObject);
                    break;

                case 12:
                case 13:
                case 14:
                case 15:
                case 40:
                case 41:
                    appointmentModel = parseAppointment(jsonObject);
                    break;

                case 16:
                case 17:
                case 18:
                case 134:
                case 135:
                case 151:
                    noteModel = parseNote(jsonObject);
                    break;

                case 19:
                case 39:
                    dripMailSet = parseDripMailSet(jsonObject);
                    break;

                case 20:
                    dripMailSent = parseDripMailSent(jsonObject);
                    break;

                case 31:
                case 63:
                    assignModel = parseAssign(jsonObject);
                    break;

                case 32:
                    dripMailChangeModel = parseDripMailChange(jsonObject);
                    break;

                case 33:
                case 45:
                    actionPlanAdd = parseActionPlanAdd(jsonObject);
                    break;

                case 34:
                case 35:
                case 79:
                case 91:
                case 92:
                    alertPropertyModel = parseAlertProperty(jsonObject);
                    break;

                case 38:
                    teamEmailChangeModel = parseTeamEmailChange(jsonObject);
                    break;

                case 57:
                case 58:
                    documentModel = parseDocument(jsonObject);
                    break;

                case 61:
                    recordModel = parseRecord(jsonObject);
                    break;

                case 64:
                    routingAssignedModel = parseRoutingAssigned(jsonObject);
                    break;

                case 65:
                case 66:
                case 139:
                    siteOptionModel = parseSiteOption(jsonObject);
                    break;

                case 67:
                case 69:
                case 71:
                case 73:
                    leadFromSourceModel = parseLeadSource(jsonObject);
                    break;

                case 75:
                case 76:
                case 77:
                case 78:
                    dripPlanSubscribeModel = parseDripPlanSubscribe(jsonObject);
                    break;

                case 81:
                case 82:
                    touchEndRouting = parseTouchEndRouting(jsonObject);
                    break;

                case 85:
                    clearLender = parseClearLender(jsonObject);
                    break;

                case 89:
                case 90:
                    useCalculatorBean = parseUseCalculator(jsonObject);
                    break;

                case 98:
                    assignVendor = parseAssignVendor(jsonObject);
                    break;

                case 101:
                case 102:
                case 103:
                case 104:
                case 105:
                    smartPlanModel = parseSmartPlan(jsonObject);
                    break;

                case 111:
                case 112:
                case 113:
                case 114:
                    asmSubscribeModel = parseAsmSubscribe(jsonObject);
                    break;

                case 116:
                case 117:
                    transactionBean = parseTransaction(jsonObject);
                    break;

                case 118:
                    chatContentBean = parseChatContent(jsonObject);
                    break;

                case 120:
                    leadPropertyTimelineModel = parseLeadProperty(jsonObject);
                    break;

                case 121:
                    isaTimelineModel = parseIsaTimeline(jsonObject);
                    break;
                // Type 123 carries plain text at content.content, which is kept as the entry's
                // content string rather than in a typed model.
                case 123:
                    if (jsonObject.containsKey("content")) {
                        infoJsonObject = jsonObject.getJsonObject("content");
                        String content = infoJsonObject.getString("content");
                        timelineTextContent = content;
                    }
                    break;

                case 126:
                case 127:
                case 142:
                    aiAssistantModel = parseAiAssistant(jsonObject);
                    break;

                case 143:
                case 144:
                    landingPageModel = parseLandingPage(jsonObject);
                    break;

                case 145:
                case 149:
                    messageModel = parseTrackingText(jsonObject);
                    break;

                case 146:
                    // Type 146 fills two slots at once: the text from content.content and the
                    // inbound call record that parseTrackingIbCall decodes from
                    // content.callRecord.
                    if (jsonObject.containsKey("content")) {
                        infoJsonObject = jsonObject.getJsonObject("content");
                        timelineTextContent = infoJsonObject.getString("content");
                    }
                    ibCallModel = parseTrackingIbCall(jsonObject);
                    break;

                case 147:
                    slyBroadcastModel = parseSlyBroadcast(jsonObject);
                    // A null result means the broadcast is still sending, so the whole entry is
                    // dropped here and never reaches the list.
                    if (slyBroadcastModel == null) {
                        return null;
                    }
                    break;

                case 148:
                    submitInfoModel = parseSubmitInfo(jsonObject);
                    break;

                case 150:
                    // The entire content object is re-serialized to a JSON string and stored as
                    // the entry's text content, leaving any further interpretation to the reader
                    // of modelInfo.content.
                    infoJsonObject = jsonObject.getJsonObject("content");
                    timelineTextContent = infoJsonObject.toJsonString();
                    break;
                case 155:
                case 156:
                    // Any exception while parsing the BrokerMint items is logged and swallowed,
                    // and brokerMintModel keeps its default instance. When parseBrokerMint returns
                    // null because there are no items, that null replaces the default.
                    try {
                        brokerMintModel = parseBrokerMint(jsonObject);
                    } catch (Exception exception) {
                        Log.w(TAG, "timeline brokermint push/pull " + exception.getMessage(), exception);
                    }
                    break;
                case 157:
                    // The message text lives three levels deep. findStringByPath returns null when
                    // any step of the path is missing, and timelineTextContent then stays null.
                    timelineTextContent = findStringByPath(jsonObject, "content.activityContent.message");
                    if (jsonObject.containsKey("content")) {
                        infoJsonObject = jsonObject.getJsonObject("content");
                        if (infoJsonObject != null) {
                            // Only the presence of toAI or isAiLaunch on the top-level object
                            // counts, not their values. Either one replaces the names that
                            // parseCommonData built with the fixed AI Assistant label on the
                            // matching side, so an entry with both keys shows that label as both
                            // sender and receiver.
                            if (jsonObject.containsKey("toAI")) {
                                commonData.toFirstName = "AI";
                                commonData.toLastName = "Assistant";
                                commonData.toName = "AI Assistant";
                            }
                            if (jsonObject.containsKey("isAiLaunch")) {
                                commonData.fromFirstName = "AI";
                                commonData.fromLastName = "Assistant";
                                commonData.fromName = "AI Assistant";
                            }
                        }
                    }
                    break;
                case 158:
                    // Type 158 stores content itself as a string value, read from the top level
                    // rather than from inside an object.
                    timelineTextContent = findStringByPath(jsonObject, "content");
                    break;
                case 159:
                    // Type 159 keeps only the transaction name, taken from inside content.
                    timelineTextContent = findStringByPath(jsonObject, "content.transactionName");
                    break;
                default:
                    Logger.t(TAG).d("default");
                    break;
            }

            if (commonData == null) {
                return null;
            }

            // The stored type comes from commonData, which holds the same value as the local type.
            // The timestamp is taken from updateTime, not from timelineTime or createTime, so
            // ordering follows the last update.
            modelInfo.type = (int) commonData.timelineType;
            modelInfo.timestamp = commonData.updateTime;
            modelInfo.commonData = commonData;
            modelInfo.task = task;
            modelInfo.email = email;
            modelInfo.emailRead = emailRead;
            modelInfo.site = siteModel;
            modelInfo.appointment = appointmentModel;
            modelInfo.note = noteModel;
            modelInfo.dripMailSet = dripMailSet;
            modelInfo.dripMailSent = dripMailSent;
            modelInfo.actionPlanAdd = actionPlanAdd;
            modelInfo.alertProperty = alertPropertyModel;
            modelInfo.teamEmailChange = teamEmailChangeModel;
            modelInfo.assign = assignModel;
            modelInfo.dripMailChange = dripMailChangeModel;
            modelInfo.document = documentModel;
            modelInfo.record = recordModel;
            modelInfo.routingAssigned = routingAssignedModel;
            modelInfo.siteOption = siteOptionModel;
            modelInfo.leadFromSource = leadFromSourceModel;
            modelInfo.call = callModel;
            modelInfo.touchEndRouting = touchEndRouting;
            modelInfo.dripPlanSubscribe = dripPlanSubscribeModel;
            modelInfo.smartPlan = smartPlanModel;
            modelInfo.asmSubscribe = asmSubscribeModel;
            modelInfo.clearLender = clearLender;

            modelInfo.useCalculator = useCalculatorBean;
            // This guard keeps modelInfo.assignVendor at whatever LeadTimeLineModel itself sets
            // for every type except a parsed 98.
            if (assignVendor != null) {
                modelInfo.assignVendor = assignVendor;
            }
            modelInfo.transaction = transactionBean;

            modelInfo.chatContent = chatContentBean;
            modelInfo.leadPropertyTimeline = leadPropertyTimelineModel;

            modelInfo.isaTimeline = isaTimelineModel;
            modelInfo.aiAssistant = aiAssistantModel;

            modelInfo.landingPage = landingPageModel;
            modelInfo.leadToTrackingNumberText = messageModel;
            modelInfo.leadToAdTrackingNumberIBCall = ibCallModel;
            modelInfo.slyBroadcast = slyBroadcastModel;
            modelInfo.submitInfo = submitInfoModel;
            modelInfo.brokerMint = brokerMintModel;
            modelInfo.content = timelineTextContent;
        }
        return modelInfo;
    }

    /**
     * Copies the old and new drip campaign names from content.fromName and content.toName, each
     * defaulting to "".
     */
    private static DripMailChangeModel parseDripMailChange(JsonObject jsonObject) {
        final DripMailChangeModel model = new DripMailChangeModel();
        JsonObject infoJsonObject = null;

        if (jsonObject != null && jsonObject.containsKey("content")) {
            infoJsonObject = jsonObject.getJsonObject("content");
            if (infoJsonObject != null) {

                model.fromName = infoJsonObject.containsKey("fromName") ? infoJsonObject.getString
                        ("fromName") : "";

                model.toName = infoJsonObject.containsKey("toName") ? infoJsonObject.getString
                        ("toName") : "";
            }
        }
        return model;
    }

    /**
     * The file name comes from the generic name key and the link from url, both defaulting to "".
     */
    private static DocumentModel parseDocument(JsonObject jsonObject) {
        final DocumentModel model = new DocumentModel();
        JsonObject infoJsonObject = null;

        if (jsonObject != null && jsonObject.containsKey("content")) {
            infoJsonObject = jsonObject.getJsonObject("content");
            if (infoJsonObject != null) {

                model.fileName = infoJsonObject.containsKey("name") ? infoJsonObject.getString("name") : "";

                model.url = infoJsonObject.containsKey("url") ? infoJsonObject.getString("url") : "";
            }
        }
        return model;
    }

    /**
     * Reads the stage names before and after the change, so the timeline can show a from-to
     * transition; both default to "".
     */
    private static TeamEmailChangeModel parseTeamEmailChange(JsonObject jsonObject) {
        final TeamEmailChangeModel model = new TeamEmailChangeModel();
        JsonObject infoJsonObject = null;

        if (jsonObject != null && jsonObject.containsKey("content")) {
            infoJsonObject = jsonObject.getJsonObject("content");
            if (infoJsonObject != null) {

                model.fromStageName = infoJsonObject.containsKey("fromStageName") ? infoJsonObject
                        .getString
                                ("fromStageName") : "";

                model.toStageName = infoJsonObject.containsKey("toStageName") ? infoJsonObject.getString
                        ("toStageName") : "";
            }
        }
        return model;
    }

    /**
     * Search criteria such as bedrooms and price bounds stay strings in server format, while the
     * three numeric codes below default to 0 through the two-argument getNum.
     */
    private static AlertPropertyModel parseAlertProperty(JsonObject jsonObject) {
        final AlertPropertyModel model = new AlertPropertyModel();
        JsonObject infoJsonObject = null;

        if (jsonObject != null && jsonObject.containsKey("content")) {
            infoJsonObject = jsonObject.getJsonObject("content");
            if (infoJsonObject != null) {

                model.key = infoJsonObject.containsKey("key") ? infoJsonObject.getString("key") : "";

                model.bedrooms = infoJsonObject.containsKey("bedrooms") ? infoJsonObject.getString("bedrooms") : "";

                model.baths = infoJsonObject.containsKey("baths") ? infoJsonObject.getString("baths") : "";

                model.propertyType = infoJsonObject.containsKey("propertyType") ? infoJsonObject.getString
                        ("propertyType") : "";

                model.minPrice = infoJsonObject.containsKey("minPrice") ? infoJsonObject.getString("minPrice") : "";

                model.maxPrice = infoJsonObject.containsKey("maxPrice") ? infoJsonObject.getString("maxPrice") : "";

                model.searchConditionString = infoJsonObject.containsKey("searchConditionString") ? infoJsonObject.getString
                        ("searchConditionString") : "";

                model.operateType = (int) infoJsonObject.getNum("operateType", 0L);

                model.business = (int) infoJsonObject.getNum("business", 0L);
                model.alertType = (int) infoJsonObject.getNum("alertType", 0L);
            }
        }
        return model;
    }

    /**
     * Only the template name is read; a missing key gives "".
     */
    private static ActionPlanAdd parseActionPlanAdd(JsonObject jsonObject) {
        final ActionPlanAdd model = new ActionPlanAdd();
        JsonObject infoJsonObject = null;

        if (jsonObject != null && jsonObject.containsKey("content")) {
            infoJsonObject = jsonObject.getJsonObject("content");
            if (infoJsonObject != null) {
                model.templateName = infoJsonObject.containsKey("templateName") ? infoJsonObject.getString
                        ("templateName") : "";
            }
        }
        return model;
    }

    /**
     * Holds the campaign name and its email count; emailNum is cast to int and is 0 when absent.
     */
    private static DripMailSetModel parseDripMailSet(JsonObject jsonObject) {
        final DripMailSetModel model = new DripMailSetModel();
        JsonObject infoJsonObject = null;

        if (jsonObject != null && jsonObject.containsKey("content")) {
            infoJsonObject = jsonObject.getJsonObject("content");
            if (infoJsonObject != null) {
                model.name = infoJsonObject.containsKey("name") ? infoJsonObject.getString("name") : "";
                model.emailNum = infoJsonObject.containsKey("emailNum") ? (int) infoJsonObject.getNum("emailNum") : 0;
            }
        }
        return model;
    }

    /**
     * The subscription kind is taken from content.business and cast to int, stored under a
     * different field name.
     */
    private static AsmSubscribeModel parseAsmSubscribe(JsonObject jsonObject) {
        final AsmSubscribeModel model = new AsmSubscribeModel();
        JsonObject infoJsonObject = null;

        if (jsonObject != null && jsonObject.containsKey("content")) {
            infoJsonObject = jsonObject.getJsonObject("content");
            if (infoJsonObject != null) {
                model.subscribeType = (int) infoJsonObject.getNum("business");
            }
        }
        return model;
    }

    /**
     * Sent and total counts are cast to int, but lastEmailDeadline stays a raw number from getNum;
     * each defaults to 0 when its key is absent.
     */
    private static DripMailSentModel parseDripMailSent(JsonObject jsonObject) {
        final DripMailSentModel model = new DripMailSentModel();
        JsonObject infoJsonObject = null;

        if (jsonObject != null && jsonObject.containsKey("content")) {
            infoJsonObject = jsonObject.getJsonObject("content");
            if (infoJsonObject != null) {
                model.emailSentNum = infoJsonObject.containsKey("emailSentNum") ? (int) infoJsonObject
                        .getNum("emailSentNum") : 0;
                model.emailAllNum = infoJsonObject.containsKey("emailAllNum") ? (int) infoJsonObject
                        .getNum("emailAllNum") : 0;
                model.lastSentEmailSubject = infoJsonObject.containsKey("lastSentEmailSubject") ? infoJsonObject.getString
                        ("lastSentEmailSubject") : "";
                model.lastEmailDeadline = infoJsonObject.containsKey("lastEmailDeadline") ? infoJsonObject.getNum
                        ("lastEmailDeadline") : 0;
            }
        }
        return model;
    }

    /**
     * The assignee's first name, last name and role are read as strings, each defaulting to "".
     */
    private static AssignModel parseAssign(JsonObject jsonObject) {
        final AssignModel model = new AssignModel();
        JsonObject infoJsonObject = null;

        if (jsonObject != null && jsonObject.containsKey("content")) {
            infoJsonObject = jsonObject.getJsonObject("content");
            if (infoJsonObject != null) {
                model.firstName = infoJsonObject.containsKey("firstName") ? infoJsonObject.getString("firstName") : "";

                model.lastName = infoJsonObject.containsKey("lastName") ? infoJsonObject.getString("lastName") : "";
                model.role = infoJsonObject.containsKey("role") ? infoJsonObject.getString("role") : "";
            }
        }
        return model;
    }

    /**
     * No presence checks are made here, so each field takes whatever getString or getNum yields
     * for an absent key. vendorId and transactionId stay raw numbers.
     */
    private static AssignVendor parseAssignVendor(JsonObject jsonObject) {
        final AssignVendor model = new AssignVendor();
        JsonObject infoJsonObject = null;

        if (jsonObject != null && jsonObject.containsKey("content")) {
            infoJsonObject = jsonObject.getJsonObject("content");
            if (infoJsonObject != null) {
                model.role = infoJsonObject.getString("role");
                model.vendorId = infoJsonObject.getNum("vendorId");
                model.transactionName = infoJsonObject.getString("transactionName");
                model.vendorName = infoJsonObject.getString("vendorName");
                model.transactionId = infoJsonObject.getNum("transactionId");
            }
        }
        return model;
    }

    /**
     * The description is read from the shortened key descr; both fields default to "".
     */
    private static AppointmentModel parseAppointment(JsonObject jsonObject) {
        final AppointmentModel model = new AppointmentModel();
        JsonObject infoJsonObject = null;

        if (jsonObject != null && jsonObject.containsKey("content")) {
            infoJsonObject = jsonObject.getJsonObject("content");
            if (infoJsonObject != null) {
                model.address = infoJsonObject.containsKey("address") ? infoJsonObject.getString("address") : "";
                model.description = infoJsonObject.containsKey("descr") ? infoJsonObject.getString("descr") : "";
            }
        }
        return model;
    }

    private static CallModel parseCall(JsonObject jsonObject) {
        final CallModel callModel = new CallModel();
        JsonObject infoJsonObject = null;

        if (jsonObject != null) {
            infoJsonObject = jsonObject.getJsonObject("content");

            if (infoJsonObject != null) {
                // The two-argument getNum gives 0 when callRecordId is absent.
                callModel.callRecordId = infoJsonObject.getNum("callRecordId", 0L);
                callModel.outcome = infoJsonObject.containsKey("outcome") ? infoJsonObject.getString("outcome") : "";
                callModel.leadPhone = infoJsonObject.containsKey("leadPhone") ? infoJsonObject.getString("leadPhone") : "";
                callModel.recordingUrl = infoJsonObject.containsKey("recordingUrl") ? infoJsonObject.getString("recordingUrl") : "";
                callModel.recordingDuration = infoJsonObject.containsKey("recordingDuration") ? infoJsonObject.getString
                        ("recordingDuration") : "";
                // The wire key is spelled recordingSwtich. The switch is true only when that key
                // exists and its boolean value is true.
                callModel.recordingSwitch = infoJsonObject.containsKey("recordingSwtich") && infoJsonObject.getBool("recordingSwtich");

                JsonObject activityJson = infoJsonObject.getJsonObject("activityContent");
                if (activityJson != null) {
                    callModel.callNumber = activityJson.containsKey("callNumber") ? activityJson.getString("callNumber") : "";
                    callModel.message = activityJson.containsKey("message") ? activityJson.getString("message") : "";
                    // When activityContent exists, its outcome overwrites the one read from
                    // content, even with "". For example, content.outcome "Answered" with an
                    // activityContent lacking outcome ends as "".
                    callModel.outcome = activityJson.containsKey("outcome") ? activityJson.getString("outcome") : "";
                }
            }
        }
        return callModel;
    }

    /**
     * Reads the text body and subject of a tracking-number message with "" defaults; shared by
     * types 145 and 149.
     */
    private static LeadToTrackingNumberTextModel parseTrackingText(JsonObject jsonObject) {
        final LeadToTrackingNumberTextModel model = new LeadToTrackingNumberTextModel();
        JsonObject infoJsonObject = null;

        if (jsonObject != null && jsonObject.containsKey("content")) {
            infoJsonObject = jsonObject.getJsonObject("content");
            if (infoJsonObject != null) {
                model.setContent(infoJsonObject.getString("content", ""));
                model.setSubject(infoJsonObject.getString("subject", ""));
            }
        }
        return model;
    }

    /**
     * Returns null when content is missing. content.callRecord is a JSON string rather than a
     * nested object, so it is decoded a second time with Gson into the call model.
     */
    private static LeadToAdTrackingNumberIBCallModel parseTrackingIbCall(JsonObject jsonObject) {
        if (jsonObject == null || !jsonObject.containsKey("content")) {
            return null;
        }
        LeadToAdTrackingNumberIBCallModel model = null;
        final JsonObject infoJsonObject = jsonObject.getJsonObject("content");
        if (infoJsonObject != null) {
            final String callRecordString = infoJsonObject.getString("callRecord");
            model = new Gson().fromJson(callRecordString, LeadToAdTrackingNumberIBCallModel.class);
        }
        return model;
    }

    /**
     * Every chat field comes from content.activityContent. When either level is absent the model
     * stays at its defaults. refId is read as a string here, whereas the header's refId is
     * numeric.
     */
    private static ChatContentBean parseChatContent(JsonObject jsonObject) {
        final ChatContentBean model = new ChatContentBean();
        JsonObject infoJsonObject = null;

        if (jsonObject != null && jsonObject.containsKey("content")) {
            infoJsonObject = jsonObject.getJsonObject("content");
            if (infoJsonObject != null && infoJsonObject.containsKey("activityContent")) {
                JsonObject callJson = infoJsonObject.getJsonObject("activityContent");
                if (callJson != null) {
                    model.fromType = callJson.getNum("fromType");
                    model.message = callJson.getString("message");
                    model.toType = callJson.getNum("toType");
                    model.refId = callJson.getString("refId");
                }
            }
        }
        return model;
    }

    private static ClearLenderBean parseClearLender(JsonObject jsonObject) {
        final ClearLenderBean model = new ClearLenderBean();
        JsonObject infoJsonObject = null;

        if (jsonObject != null && jsonObject.containsKey("content")) {
            infoJsonObject = jsonObject.getJsonObject("content");
            if (infoJsonObject != null) {
                // The lender's display name comes from lenderFullName and is read without a
                // presence check.
                model.lenderName = infoJsonObject.getString("lenderFullName");
            }
        }
        return model;
    }

    /**
     * Copies an action label and five address parts through setters, with no presence checks on
     * any key.
     */
    private static LeadPropertyTimelineModel parseLeadProperty(JsonObject jsonObject) {
        final LeadPropertyTimelineModel model = new LeadPropertyTimelineModel();
        JsonObject infoJsonObject = null;

        if (jsonObject != null && jsonObject.containsKey("content")) {
            infoJsonObject = jsonObject.getJsonObject("content");
            if (infoJsonObject != null) {
                model.setAction(infoJsonObject.getString("action"));
                model.setCity(infoJsonObject.getString("city"));
                model.setZipcode(infoJsonObject.getString("zipcode"));
                model.setCountry(infoJsonObject.getString("country"));
                model.setState(infoJsonObject.getString("state"));
                model.setStreetAddress(infoJsonObject.getString("streetAddress"));
            }
        }
        return model;
    }

    /**
     * Every calculator input is kept as a string with "" when absent. The key otherMonthyDebts is
     * matched exactly as spelled.
     */
    private static UseCalculatorBean parseUseCalculator(JsonObject jsonObject) {
        final UseCalculatorBean model = new UseCalculatorBean();
        JsonObject infoJsonObject = null;

        if (jsonObject != null && jsonObject.containsKey("content")) {
            infoJsonObject = jsonObject.getJsonObject("content");
            if (infoJsonObject != null) {
                model.affordableHomePrice = infoJsonObject.getString("affordableHomePrice", "");
                model.annualIncome = infoJsonObject.getString("annualIncome", "");
                model.downPayment = infoJsonObject.getString("downPayment", "");
                model.homePrice = infoJsonObject.getString("homePrice", "");
                model.loanTerm = infoJsonObject.getString("loanTerm", "");
                model.otherMonthyDebts = infoJsonObject.getString("otherMonthyDebts", "");
            }
        }
        return model;
    }

    /**
     * Both the current and the previous transaction name are read, so a rename can be shown; the
     * ids stay raw numbers.
     */
    private static TransactionBean parseTransaction(JsonObject jsonObject) {
        final TransactionBean model = new TransactionBean();
        JsonObject infoJsonObject = null;

        if (jsonObject != null && jsonObject.containsKey("content")) {
            infoJsonObject = jsonObject.getJsonObject("content");
            if (infoJsonObject != null) {

                model.transactionName = infoJsonObject.getString("transactionName");
                model.transactionId = infoJsonObject.getNum("transactionId");
                model.agentUserId = infoJsonObject.getNum("agentUserId");
                model.operateUserId = infoJsonObject.getNum("operateUserId");
                model.oldTransactionName = infoJsonObject.getString("oldTransactionName");
            }
        }
        return model;
    }

    /**
     * Every field here is a string, including type. The description comes from the key spelled
     * routingDiscription.
     */
    private static TouchEndRouting parseTouchEndRouting(JsonObject jsonObject) {
        TouchEndRouting model = new TouchEndRouting();
        JsonObject infoJsonObject = null;

        if (jsonObject != null && jsonObject.containsKey("content")) {
            infoJsonObject = jsonObject.getJsonObject("content");
            if (infoJsonObject != null) {

                model.userType = infoJsonObject.containsKey("userType") ? infoJsonObject.getString("userType") : "";

                model.userName = infoJsonObject.containsKey("userName") ? infoJsonObject.getString("userName") : "";

                model.leadName = infoJsonObject.containsKey("leadName") ? infoJsonObject.getString("leadName") : "";

                model.nodeStage = infoJsonObject.containsKey("nodeStage") ? infoJsonObject.getString("nodeStage") : "";

                model.strategy = infoJsonObject.containsKey("strategy") ? infoJsonObject.getString("strategy") : "";

                model.type = infoJsonObject.containsKey("type") ? infoJsonObject.getString("type") : "";

                model.routingDescription = infoJsonObject.containsKey("routingDiscription") ? infoJsonObject.getString("routingDiscription") : "";
            }
        }
        return model;
    }

    /**
     * isAiLaunch is stored as a string from content here, whereas parseTimeLine only checks for
     * the key's presence on the top-level object for type 157.
     */
    private static AIAssistantModel parseAiAssistant(JsonObject jsonObject) {
        AIAssistantModel model = new AIAssistantModel();
        JsonObject infoJsonObject = null;

        if (jsonObject != null && jsonObject.containsKey("content")) {
            infoJsonObject = jsonObject.getJsonObject("content");

            if (infoJsonObject != null) {
                model.setContent(infoJsonObject.getString("content", ""));
                model.setLeadName(infoJsonObject.getString("leadName", ""));
                model.setAgentName(infoJsonObject.getString("agentName", ""));
                model.setIsAiLaunch(infoJsonObject.getString("isAiLaunch", ""));
            }
        }
        return model;
    }

    private static LeadFromSourceModel parseLeadSource(JsonObject jsonObject) {
        LeadFromSourceModel model = new LeadFromSourceModel();
        JsonObject infoJsonObject = null;

        if (jsonObject != null && jsonObject.containsKey("content")) {
            infoJsonObject = jsonObject.getJsonObject("content");
            if (infoJsonObject != null) {
                // source takes priority over leadSource. With both keys present source wins, and
                // with neither the name is "".
                if (infoJsonObject.containsKey("source")) {
                    model.sourceName = infoJsonObject.getString("source");
                } else if (infoJsonObject.containsKey("leadSource")) {
                    model.sourceName = infoJsonObject.getString("leadSource");
                } else {
                    model.sourceName = "";
                }

                // adName is only assigned when adCreative exists; otherwise it keeps the model's
                // default rather than "".
                if (infoJsonObject.containsKey("adCreative")) {
                    model.adName = infoJsonObject.getString("adCreative");
                }
            }
        }
        return model;
    }

    /**
     * Reads the routed lead, the assignee, the rule and the role name, each defaulting to "".
     */
    private static RoutingAssignedModel parseRoutingAssigned(JsonObject jsonObject) {
        RoutingAssignedModel model = new RoutingAssignedModel();
        JsonObject infoJsonObject = null;

        if (jsonObject != null && jsonObject.containsKey("content")) {
            infoJsonObject = jsonObject.getJsonObject("content");
            if (infoJsonObject != null) {

                model.leadName = infoJsonObject.containsKey("leadName") ? infoJsonObject.getString("leadName") : "";

                model.assignedName = infoJsonObject.containsKey("assignedName") ? infoJsonObject.getString("assignedName") : "";

                model.rule = infoJsonObject.containsKey("rule") ? infoJsonObject.getString("rule") : "";

                model.roleName = infoJsonObject.containsKey("roleName") ? infoJsonObject.getString("roleName") : "";
            }
        }
        return model;
    }

    private static EmailModel parseEmail(JsonObject jsonObject) {
        EmailModel emailModel = new EmailModel();
        JsonObject infoJsonObject = null;

        if (jsonObject != null) {
            infoJsonObject = jsonObject.getJsonObject("content");

            if (infoJsonObject != null) {
                emailModel.subject = infoJsonObject.containsKey("subject") ? infoJsonObject
                        .getString("subject") : "";
                emailModel.snippet = infoJsonObject.containsKey("snippet") ? infoJsonObject
                        .getString("snippet") : "";
                // As in parseSmartPlan, the server's queryId becomes emailId. The bounce text
                // below comes from diagnosticDesc.
                emailModel.emailId = infoJsonObject.containsKey("queryId") ? infoJsonObject
                        .getString("queryId") : "";

                // actor is an optional nested object. Without it, actorUserId and actorName keep
                // their model defaults instead of 0 and "".
                JsonObject actor = infoJsonObject.containsKey("actor") ? infoJsonObject
                        .getJsonObject("actor") : null;
                if (actor != null) {
                    emailModel.actorUserId = actor.containsKey("userId") ? actor.getNum("userId") : 0;
                    emailModel.actorName = actor.containsKey("name") ? actor.getString("name") : "";
                }
                emailModel.uniformId = infoJsonObject.containsKey("uniformId") ? infoJsonObject
                        .getString("uniformId") : "";
                emailModel.bounceReason = infoJsonObject.containsKey("diagnosticDesc") ? infoJsonObject
                        .getString("diagnosticDesc") : "";
                emailModel.leadFirstName = infoJsonObject.containsKey("leadFirstName") ? infoJsonObject
                        .getString("leadFirstName") : "";
                emailModel.leadFullName = infoJsonObject.containsKey("leadFullName") ? infoJsonObject
                        .getString("leadFullName") : "";
            }
        }
        return emailModel;
    }

    /**
     * 在JsonObject里通过key路径查找字符串,key用.分割
     */
    public static String findStringByPath(JsonObject jsonObject, String path) {
        // The dot is escaped because String.split takes a regular expression, and a bare "." would
        // match every character. Every segment but the last is followed as a nested object, and
        // the last one is read with getString. For "content.activityContent.message" the walk goes
        // through content and activityContent and then returns message, or null as soon as any key
        // is missing.
        String[] keys = path.split("\\.");
        JsonObject json = jsonObject;
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            if (json != null && json.containsKey(key)) {
                if (i == keys.length - 1) {
                    return json.getString(key);
                } else {
                    json = json.getJsonObject(key);
                }
            } else {
                break;
            }
        }
        return null;
    }

    /**
     * Returns null, not an empty model, when content, items or the items array is missing or
     * empty; only a non-empty items array produces a model.
     */
    private static BrokerMintModel parseBrokerMint(JsonObject jsonObject) {
        BrokerMintModel model = new BrokerMintModel();
        JsonObject infoJsonObject = null;

        if (jsonObject != null && jsonObject.containsKey("content")) {
            infoJsonObject = jsonObject.getJsonObject("content");
            if (infoJsonObject != null && infoJsonObject.containsKey("items")) {
                JsonArray jsonArray = infoJsonObject.getJsonArray("items");
                if (jsonArray != null && jsonArray.size() != 0) {
                    final int size = jsonArray.size();
                    // One BrokerMintItem is created per array slot, so a null element still leaves
                    // an item with its constructor defaults in place.
                    final BrokerMintItem[] items = new BrokerMintItem[size];
                    for (int i = 0; i < size; i++) {
                        items[i] = new BrokerMintItem();
                        final JsonObject itemJsonObject = (JsonObject) jsonArray.get(i);
                        if (itemJsonObject != null) {
                            // Each item starts as successful with an empty message. type and
                            // typeName become "" when getString yields null.
                            items[i].success = true;
                            items[i].type = (itemJsonObject.getString("type") != null) ? itemJsonObject.getString
                                    ("type") : "";
                            items[i].message = "";
                            items[i].typeName = (itemJsonObject.getString("typeName") != null) ? itemJsonObject.getString
                                    ("typeName") : "";
                            JsonArray jObjArray = itemJsonObject.getJsonArray("data");
                            // An item with no data entries skips the message assembly and keeps
                            // success true with message "".
                            if (jObjArray == null || jObjArray.size() == 0) {
                                continue;
                            }

                            int innerJsonSize = jObjArray.size();
                            StringBuilder messageBuilder = new StringBuilder();
                            for (int j = 0; j < innerJsonSize; j++) {
                                final JsonObject o = (JsonObject) jObjArray.get(j);
                                String error;
                                // an error in the first entry marks the whole item as failed
                                if (j == 0 && o != null && !TextUtils.isEmpty((error = o.getString("error")))) {
                                    items[i].success = false;
                                    items[i].message = error;
                                } else {
                                    // Every non-empty value of every key is appended, separated by
                                    // newlines. Entries {a:"x", b:"y"} and {c:"z"} give "x\ny\nz".
                                    String[] keys = o.getKeys();
                                    for (String key : keys) {
                                        String value = o.getString(key);
                                        if (!TextUtils.isEmpty(value)) {
                                            if (messageBuilder.length() > 0) {
                                                messageBuilder.append("\n");
                                            }
                                            messageBuilder.append(value);
                                        }
                                    }
                                }
                            }
                            // The joined text is only applied when the item is still successful,
                            // so an error message from the first entry survives. For example, data
                            // [{error:"bad"},{a:"x"}] ends with success false and message "bad".
                            if (items[i].success) {
                                items[i].message = messageBuilder.toString();
                            }
                        }
                    }
                    model.items = items;
                    return model;
                }
            }
        }
        return null;
    }
}

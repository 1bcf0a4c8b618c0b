/*
 * Holds one lead row of a people list, filled from JSON by one of two parsers. parseData takes a
 * wrapper object: its "lead" member supplies contact, stage, assignment and touch-time fields, and
 * its sibling members add activity counts, score, group names and the newest property address.
 * parseLead reads the same lead fields from a bare lead object and fills empty request slots with
 * a localized placeholder. Both parsers end by normalizing the index key and then calling
 * combineName, so userName is built only after firstName and lastName have been read. An instance
 * can be parsed more than once: most numeric and boolean fields fall back to defaults when their
 * key is missing, while string fields are only overwritten when their key is present.
 */
package com.meltavex.estate.android.people.model;

import android.text.TextUtils;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户列表
 */
public class LeadListInfo implements Serializable {
    /**
     * Raw object from the last parseData call that got a non-null argument; parseLead never
     * assigns it, so it can be stale or null after parseLead.
     */
    public JsonObject jsonObj;

    /**
     * Read from "leadId" with no presence check, unlike every other lead field, so both parsers
     * expect that key in each lead object.
     */
    public long leadId;
    /**
     * Set to 0 when "leadUserId" is missing, so 0 means no linked user id was sent.
     */
    public long leadUserId;

    public int relationship; // 0: lead 1: Partner

    /**
     * Both names start empty and are replaced only when their key is present; combineName reads
     * them to build userName.
     */
    public String firstName = "";
    public String lastName = "";

    /**
     * Neither parser assigns isSelected or isCandidate, so they stay false unless the caller sets
     * them.
     */
    public boolean isSelected;
    public boolean isCandidate;

    /**
     * Each last* timestamp comes from the key of the same name and is reset to 0 when that key is
     * missing.
     */
    public long lastCall;
    public long lastEmail;
    public long lastMessage;
    public long lastChat;
    public long lastTouch;
    public int lastTouchType;  //0,email;  1, call;   2, message;  3, chat
    public long lastActivity;
    public long lastClientTracking;
    /**
     * Both birth fields are reset to 0 when missing, so 0 means no birthday was sent.
     */
    public int birthMonth;
    public int birthDay;
    public int isEmailValid; // 0-正常，1-地址未验证，2-地址无效
    public int isPhoneValid; // 0-正常，1-地址未验证，2-地址无效
    public String phoneType; // 电话类型 1:未知。2:普通电话。3:来电提醒。4:免费电话。5:收费电话。6:移动电话。7:邮政电话。
    public int phoneState; // 电话状态 0:未知。1:正常。2:停号。3:暂时无法接通。4:挂失。5:呼转检阅。6:业务限制。7:其他固网错误。8:不存在。9:空号。100:其他移动错误
    public String email = "";
    public String phone = "";

    public boolean shareDoc = false;
    public boolean shareNote = false;

    /**
     * Filled from the "photoUrl" key, not from a key named after the field.
     */
    public String headUrl = "";
    /**
     * Starts as null rather than empty, and is replaced only when "chatHeadUrl" is present, so
     * readers must allow for null.
     */
    public String chatHeadUrl = null;
    /**
     * Filled from "firstLetter" and then normalized: a non-empty value is upper-cased ("a" becomes
     * "A") and an empty one becomes "#".
     */
    public String key = "";
    /**
     * Built by combineName; it keeps its earlier value, initially "", when both names are empty.
     */
    public String userName = "";

    /**
     * Set to -1 when "leadSource" is missing, unlike the other ints that default to 0, so a
     * missing key differs from a sent 0.
     */
    public int leadSource;

    public String source = "";
    /**
     * Filled only by parseData from the wrapper's "groupNames"; names are appended to the list as
     * it stands.
     */
    public List<String> groups = new ArrayList<>();
    public String leadFullSource = "";

    public String leadListingTypeDesc = "";
    /**
     * Holds each entry's string form from "listingTypeDesc"; cleared when that key is missing.
     */
    public List<String> listingTypeDesc = new ArrayList<>();
    /**
     * Read before the requests array in both parsers, because request parsing branches on whether
     * it equals the SELLER type id.
     */
    public int leadListingType;

    /**
     * Reset to 0 when "stageId" is missing, which is the same value as ALL_LEAD_STAGE_ID.
     */
    public long stageId;
    public String stage = "";

    public long assignedId;
    public long assignTime;
    /**
     * Full assignee name as sent; splitAssignedName derives assignFirstName and assignLastName
     * from it.
     */
    public String assigned = "";
    public String assignFirstName = "";
    public String assignLastName = "";

    /**
     * parseData keeps only non-empty entries here, while parseLead pads the list with the no_info
     * placeholder.
     */
    public ArrayList<String> requests = new ArrayList<>();
    public ArrayList<String> buyerRequests = new ArrayList<>();
    /**
     * parseData fills this with the single newest property address from "leadPropertyList";
     * parseLead copies the "sellerRequests" array instead.
     */
    public ArrayList<String> sellerRequests = new ArrayList<>();
    /**
     * parseData keeps only tags that pass a visibility check; parseLead adds every tag it parses.
     */
    public List<LeadTagInfo> tags = new ArrayList<>();
    public long createTime;
    public int orderType; // 用来区分是分配的还是分享的lead
    public boolean hasBubble;
    /**
     * Reset to 0 when "lenderUserId" is missing.
     */
    public long lenderUserId;

    /**
     * Filled from the "nimAccid" key.
     */
    public String account = "";

    // 激活的是新发现的Lead，lead状态为未联系。
    public boolean newLead;
    // 移到trash bin里面的lead。
    public boolean trashLead;

    /**
     * The four activity counts are set only by parseData from "activityLead"; each is 0 when its
     * key is missing inside that object, and all keep earlier values when the wrapper has no
     * "activityLead".
     */
    public int viewedHouse;
    public int favoriteHouse;
    public int searchHouse;
    public int openedEmail;
    /**
     * lastUpdate, increment and score are set only by parseData from "leadScore"; they keep
     * earlier values when that object is missing or null.
     */
    public long lastUpdate;
    public int increment;
    public int score;
    public int activityCount;
    public boolean hasConvert;

    /**
     * Stage id sentinels: NEW_LEAD_STAGE_ID is negative, so it cannot clash with the default 0
     * that the parsers store when stageId is missing.
     */
    public static final long NEW_LEAD_STAGE_ID = -3;
    public static final long ALL_LEAD_STAGE_ID = 0;
    public static final String ALL_LEAD_STAGE_NAME = "All";

    /**
     * Builds userName from the names: both present gives "first last", one present gives that name
     * alone, neither leaves userName unchanged.
     */
    public void combineName() {
        if (!TextUtils.isEmpty(firstName) && !TextUtils.isEmpty(lastName)) {
            StringBuffer nameBuffer = new StringBuffer();
            // Each part is trimmed before joining, so " Ann " and "Lee" give "Ann Lee".
            nameBuffer = nameBuffer.append(firstName.trim()).append(" ").append(lastName.trim());
            userName = new String(nameBuffer);
        } else if (!TextUtils.isEmpty(firstName)) {
            userName = firstName.trim();
        } else if (!TextUtils.isEmpty(lastName)) {
            userName = lastName.trim();
        }
    }

    /**
     * Splits assigned at its first space into two capitalized parts, clearing both when assigned
     * is empty or has no space.
     */
    private void splitAssignedName() {
        if (TextUtils.isEmpty(assigned)) {
            assignFirstName = "";
            assignLastName = "";
            return;
        }

        // The space is searched in the trimmed name, so a trailing space alone does not count as a
        // separator.
        int index = assigned.trim().indexOf(" ");
        // "ann" has no space, so index is -1 and both parts become empty.
        if (index < 0 || index >= assigned.length()) {
            assignFirstName = "";
            assignLastName = "";
            return;
        }

        // Only the first letter is upper-cased and the rest kept: "ann lee" gives "Ann", and a
        // one-letter part like "a" gives "A".
        assignFirstName = assigned.substring(0, index);
        if (!TextUtils.isEmpty(assignFirstName)) {
            if (assignFirstName.length() > 1) {
                assignFirstName = assignFirstName.substring(0, 1).toUpperCase() + assignFirstName.substring(1);
            } else {
                assignFirstName = assignFirstName.substring(0, 1).toUpperCase();
            }
        }

        // Everything after the first space goes to the last name, so "mary ann lee" gives "Mary"
        // and "Ann lee".
        assignLastName = assigned.substring(index + 1);
        if (!TextUtils.isEmpty(assignLastName)) {
            if (assignLastName.length() > 1) {
                assignLastName = assignLastName.substring(0, 1).toUpperCase() + assignLastName.substring(1);
            } else {
                assignLastName = assignLastName.substring(0, 1).toUpperCase();
            }
        }

    }

    /**
     * Parses a lead-list wrapper object; a null argument leaves every field unchanged.
     */
    public void parseData(JsonObject jsonObj) {
        if (jsonObj != null) {
            this.jsonObj = jsonObj;
            // The activity object is used without a null check once its key is present.
            if (jsonObj.containsKey("activityLead")) {
                JsonObject activityLead = jsonObj.getJsonObject("activityLead");
                if (activityLead.containsKey("viewedHouse")) {
                    this.viewedHouse = (int) activityLead.getNum("viewedHouse");
                } else {
                    this.viewedHouse = 0;
                }
                if (activityLead.containsKey("favoriteHouse")) {
                    this.favoriteHouse = (int) activityLead.getNum("favoriteHouse");
                } else {
                    this.favoriteHouse = 0;
                }
                if (activityLead.containsKey("searchHouse")) {
                    this.searchHouse = (int) activityLead.getNum("searchHouse");
                } else {
                    this.searchHouse = 0;
                }
                if (activityLead.containsKey("openedEmail")) {
                    this.openedEmail = (int) activityLead.getNum("openedEmail");
                } else {
                    this.openedEmail = 0;
                }
            }

            // The score object is checked for null as well as for presence before its fields are
            // read.
            if (jsonObj.containsKey("leadScore")) {
                JsonObject leadScoreJson = jsonObj.getJsonObject("leadScore");
                if (leadScoreJson != null) {
                    if (leadScoreJson.containsKey("increment")) {
                        // The increment is truncated toward zero: 2.9 becomes 2 and -2.9 becomes
                        // -2.
                        this.increment = (int) leadScoreJson.getNumDouble("increment");
                    } else {
                        this.increment = 0;
                    }
                    if (leadScoreJson.containsKey("score")) {
                        // Adding 0.5 before the cast rounds non-negative scores half up: 72.5
                        // becomes 73 and 72.4 becomes 72.
                        this.score = (int) (leadScoreJson.getNumDouble("score") + 0.5);
                    } else {
                        this.score = 0;
                    }
                    if (leadScoreJson.containsKey("lastUpdate")) {
                        this.lastUpdate = leadScoreJson.getNum("lastUpdate");
                    } else {
                        this.lastUpdate = 0;
                    }
                }
            }
            // Null and empty group names are skipped; a missing or empty array adds nothing.
            JsonArray groups = jsonObj.getJsonArray("groupNames");
            if (null != groups && groups.size() > 0) {
                for (int i = 0; i < groups.size(); i++) {
                    if (null != groups.get(i) && !TextUtils.isEmpty(groups.get(i).toString())) {
                        this.groups.add(groups.get(i).toString());
                    }
                }
            }

            // All lead fields, the key normalization and combineName run only when the wrapper has
            // a "lead" member.
            if (jsonObj.containsKey("lead")) {
                JsonObject lead = jsonObj.getJsonObject("lead");
                this.leadId = lead.getNum("leadId");

                if (lead.containsKey("leadUserId")) {
                    this.leadUserId = lead.getNum("leadUserId");
                } else this.leadUserId = 0;

                if (lead.containsKey("relationship")) {
                    this.relationship = (int) lead.getNum("relationship");
                } else this.relationship = 0;
                if (lead.containsKey("firstName")) {
                    this.firstName = lead.getString("firstName");
                }
                if (lead.containsKey("nimAccid")) {
                    this.account = lead.getString("nimAccid");
                }
                if (lead.containsKey("lastName")) {
                    this.lastName = lead.getString("lastName");
                }
                if (lead.containsKey("birthMonth")) {
                    this.birthMonth = (int) lead.getNum("birthMonth");
                } else this.birthMonth = 0;
                if (lead.containsKey("birthDay")) {
                    this.birthDay = (int) lead.getNum("birthDay");
                } else this.birthDay = 0;
                if (lead.containsKey("email")) {
                    this.email = lead.getString("email");
                }
                if (lead.containsKey("isEmailValid")) {
                    this.isEmailValid = (int) lead.getNum("isEmailValid");
                } else this.isEmailValid = 0;
                if (lead.containsKey("phone")) {
                    this.phone = lead.getString("phone");
                }
                if (lead.containsKey("isPhoneValid")) {
                    this.isPhoneValid = (int) lead.getNum("isPhoneValid");
                } else this.isPhoneValid = 0;

                // Neither phoneType nor phoneState is reset when missing, so both keep values from
                // an earlier parse.
                if (lead.containsKey("phoneType")) {
                    this.phoneType = lead.getString("phoneType");
                }

                if (lead.containsKey("phoneState")) {
                    this.phoneState = (int) lead.getNum("phoneState");
                }

                if (lead.containsKey("photoUrl")) {
                    this.headUrl = lead.getString("photoUrl");
                }

                if (lead.containsKey("chatHeadUrl")) {
                    this.chatHeadUrl = lead.getString("chatHeadUrl");
                }

                if (lead.containsKey("leadSource")) {
                    this.leadSource = (int) lead.getNum("leadSource");
                } else this.leadSource = -1;
                if (lead.containsKey("source")) {
                    this.source = lead.getString("source");
                }
                if (lead.containsKey("leadFullSource")) {
                    this.leadFullSource = lead.getString("leadFullSource");
                }

                // Must be read before "requests" below, since the SELLER check there uses this
                // value.
                if (lead.containsKey("leadListingType")) {
                    this.leadListingType = (int) lead.getNum("leadListingType");
                } else this.leadListingType = 0;

                if (lead.containsKey("leadListingTypeDesc")) {
                    this.leadListingTypeDesc = lead.getString("leadListingTypeDesc");
                }
                if (lead.containsKey("listingTypeDesc")) {
                    // When the key is present but the array is null, the list keeps its old
                    // entries; otherwise it is rebuilt, and empty strings are kept.
                    JsonArray listingTypes = lead.getJsonArray("listingTypeDesc");
                    if (listingTypes != null) {
                        listingTypeDesc.clear();
                        for (int i = 0; i < listingTypes.size(); i++) {
                            listingTypeDesc.add(listingTypes.get(i).toString());
                        }
                    }
                } else {
                    listingTypeDesc.clear();
                }

                if (lead.containsKey("stageId")) {
                    this.stageId = lead.getNum("stageId");
                } else this.stageId = 0;
                if (lead.containsKey("stage")) {
                    this.stage = lead.getString("stage");
                }
                if (lead.containsKey("assignedId")) {
                    this.assignedId = lead.getNum("assignedId");
                } else this.assignedId = 0;
                if (lead.containsKey("assignTime")) {
                    this.assignTime = lead.getNum("assignTime");
                } else this.assignTime = 0;
                // Only the raw name is stored here; the split assignee name fields are not
                // updated.
                if (lead.containsKey("assigned")) {
                    this.assigned = lead.getString("assigned");

                }
                if (lead.containsKey("hasConvert")) {
                    this.hasConvert = lead.getBool("hasConvert");
                } else this.hasConvert = false;
                if (lead.containsKey("activityCount")) {
                    this.activityCount = (int) lead.getNum("activityCount");
                } else this.activityCount = 0;

                if (lead.containsKey("createTime")) {
                    this.createTime = lead.getNum("createTime");
                } else this.createTime = 0;

                if (lead.containsKey("firstLetter")) {
                    this.key = lead.getString("firstLetter");
                }
                if (lead.containsKey("orderType")) {
                    this.orderType = (int) lead.getNum("orderType");
                } else {
                    this.orderType = 0;
                }
                if (lead.containsKey("hasBubble")) {
                    this.hasBubble = lead.getBool("hasBubble");
                } else this.hasBubble = false;

                if (lead.containsKey("lastEmail")) {
                    this.lastEmail = lead.getNum("lastEmail");
                } else this.lastEmail = 0;

                if (lead.containsKey("lastCall")) {
                    this.lastCall = lead.getNum("lastCall");
                } else this.lastCall = 0;

                if (lead.containsKey("lastMessage")) {
                    this.lastMessage = lead.getNum("lastMessage");
                } else this.lastMessage = 0;
                if (lead.containsKey("lastChat")) {
                    this.lastChat = lead.getNum("lastChat");
                } else this.lastChat = 0;

                if (lead.containsKey("lastTouch")) {
                    this.lastTouch = lead.getNum("lastTouch");
                } else this.lastTouch = 0;

                if (lead.containsKey("lastTouchType")) {
                    this.lastTouchType = (int) lead.getNum("lastTouchType");
                } else this.lastTouchType = 0;

                if (lead.containsKey("lastActivity")) {
                    this.lastActivity = lead.getNum("lastActivity");
                } else this.lastActivity = 0;

                if (lead.containsKey("lastClientTracking")) {
                    this.lastClientTracking = lead.getNum("lastClientTracking");
                } else this.lastClientTracking = 0;

                if (lead.containsKey("newLead")) {
                    this.newLead = lead.getBool("newLead");
                } else this.newLead = false;

                if (lead.containsKey("trashLead")) {
                    this.trashLead = lead.getBool("trashLead");
                } else this.trashLead = false;

                // A seller lead keeps only the first entry, even if it is empty; other types keep
                // every non-empty entry, so ["A","","C"] gives ["A","C"]. A missing key or an
                // empty array clears the list.
                if (lead.containsKey("requests")) {
                    JsonArray toSeeList = lead.getJsonArray("requests");
                    if (null != toSeeList && toSeeList.size() > 0) {
                        requests.clear();
                        if (this.leadListingType == LeadTypeEnum.SELLER.getId()) {
                            requests.add(toSeeList.get(0).toString());
                        } else {
                            for (int i = 0; i < toSeeList.size(); i++) {
                                if (!TextUtils.isEmpty(toSeeList.get(i).toString())) {
                                    requests.add(toSeeList.get(i).toString());
                                }
                            }
                        }
                    } else {
                        requests.clear();
                    }
                } else {
                    requests.clear();
                }

                // Cleared first, so a missing key or null array leaves no buyer requests; null and
                // empty entries are dropped.
                buyerRequests.clear();
                if (lead.containsKey("buyerRequests")) {
                    JsonArray buyerRequestsArray = lead.getJsonArray("buyerRequests");
                    if (buyerRequestsArray != null) {
                        for (int i = 0; i < buyerRequestsArray.size(); i++) {
                            if (null != buyerRequestsArray.get(i)
                                    && !TextUtils.isEmpty(buyerRequestsArray.get(i).toString())) {
                                buyerRequests.add(buyerRequestsArray.get(i).toString());
                            }
                        }
                    }

                }

                if (lead.containsKey("tags")) {
                    this.tags.clear();
                    JsonArray tagsArray = lead.getJsonArray("tags");
                    if (tagsArray != null && tagsArray.size() > 0) {
                        for (int i = 0; i < tagsArray.size(); i++) {
                            // The cast fails if an array entry is not a JSON object. The tag list
                            // is cleared first, so repeated calls replace earlier tags. The current user is
                            // looked up for every non-public tag, so a current user must be
                            // available here.
                            LeadTagInfo leadTagInfo = LeadTagInfo.parseTagInfo((JsonObject) tagsArray.get(i));
                            // 公开的标签，或当前用户自己的标签
                            if (leadTagInfo != null && (leadTagInfo.getVisibleType() == 1
                                    || leadTagInfo.userId == ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId())) {
                                this.tags.add(leadTagInfo);
                            }
                        }
                    }
                } else {
                    this.tags.clear();
                }

                if (lead.containsKey("lenderUserId")) {
                    this.lenderUserId = lead.getNum("lenderUserId");
                } else this.lenderUserId = 0;


                if (lead.containsKey("shareDoc")) {
                    this.shareDoc = lead.getBool("shareDoc");
                } else {
                    this.shareDoc = false;
                }
                if (lead.containsKey("shareNote")) {
                    this.shareNote = lead.getBool("shareNote");
                } else {
                    this.shareNote = false;
                }
                // Runs after "firstLetter" is read, so a missing or empty letter gives "#".
                if (!TextUtils.isEmpty(this.key)) {
                    key = key.toUpperCase();
                } else {
                    key = "#";
                }
                // Called last in the lead block so it sees the names just read.
                combineName();
            }

            // Cleared first, so a wrapper without properties leaves no seller requests.
            sellerRequests.clear();
            if (jsonObj.containsKey("leadPropertyList")) {
                JsonArray array = jsonObj.getJsonArray("leadPropertyList");
                // Local variable, not the createTime field; it tracks the newest property time
                // seen so far.
                long createTime = 0;
                if (array != null) {
                    // 只保留最新创建的房源
                    for (int i = 0; i < array.size(); i++) {
                        JsonValue v = array.get(i);
                        if (v != null) {
                            LeadPropertyVO vo = LeadPropertyVO.parseJson(v);
                            // The strict greater-than keeps the first of equal times and skips any
                            // time at or below 0: times 5, 9, 9 keep the first 9.
                            if (vo != null && vo.createTime > createTime) {
                                createTime = vo.createTime;
                                sellerRequests.clear();
                                sellerRequests.add(vo.getProperty());
                            }
                        }
                    }
                }
            } else {
                sellerRequests.clear();
            }
        }
    }


    /**
     * Parses a bare lead object into the same fields; the argument must not be null, and the
     * stored raw object is left as it was.
     */
    public void parseLead(JsonObject lead) {
        this.leadId = lead.getNum("leadId");

        if (lead.containsKey("leadUserId")) {
            this.leadUserId = lead.getNum("leadUserId");
        } else this.leadUserId = 0;

        if (lead.containsKey("relationship")) {
            this.relationship = (int) lead.getNum("relationship");
        } else this.relationship = 0;
        if (lead.containsKey("firstName")) {
            this.firstName = lead.getString("firstName");
        }
        if (lead.containsKey("nimAccid")) {
            this.account = lead.getString("nimAccid");
        }
        if (lead.containsKey("lastName")) {
            this.lastName = lead.getString("lastName");
        }
        if (lead.containsKey("birthMonth")) {
            this.birthMonth = (int) lead.getNum("birthMonth");
        } else this.birthMonth = 0;
        if (lead.containsKey("birthDay")) {
            this.birthDay = (int) lead.getNum("birthDay");
        } else this.birthDay = 0;
        if (lead.containsKey("email")) {
            this.email = lead.getString("email");
        }
        if (lead.containsKey("isEmailValid")) {
            this.isEmailValid = (int) lead.getNum("isEmailValid");
        } else this.isEmailValid = 0;
        if (lead.containsKey("phone")) {
            this.phone = lead.getString("phone");
        }
        if (lead.containsKey("isPhoneValid")) {
            this.isPhoneValid = (int) lead.getNum("isPhoneValid");
        } else this.isPhoneValid = 0;

        if (lead.containsKey("phoneType")) {
            this.phoneType = lead.getString("phoneType");
        }

        if (lead.containsKey("phoneState")) {
            this.phoneState = (int) lead.getNum("phoneState");
        }

        if (lead.containsKey("photoUrl")) {
            this.headUrl = lead.getString("photoUrl");
        }

        if (lead.containsKey("chatHeadUrl")) {
            this.chatHeadUrl = lead.getString("chatHeadUrl");
        }

        if (lead.containsKey("leadSource")) {
            this.leadSource = (int) lead.getNum("leadSource");
        } else this.leadSource = -1;
        if (lead.containsKey("source")) {
            this.source = lead.getString("source");
        }
        if (lead.containsKey("leadFullSource")) {
            this.leadFullSource = lead.getString("leadFullSource");
        }

        if (lead.containsKey("leadListingType")) {
            this.leadListingType = (int) lead.getNum("leadListingType");
        } else this.leadListingType = 0;

        if (lead.containsKey("leadListingTypeDesc")) {
            this.leadListingTypeDesc = lead.getString("leadListingTypeDesc");
        }
        if (lead.containsKey("listingTypeDesc")) {
            JsonArray listingTypes = lead.getJsonArray("listingTypeDesc");
            if (listingTypes != null) {
                listingTypeDesc.clear();
                for (int i = 0; i < listingTypes.size(); i++) {
                    listingTypeDesc.add(listingTypes.get(i).toString());
                }
            }
        } else {
            listingTypeDesc.clear();
        }

        if (lead.containsKey("stageId")) {
            this.stageId = lead.getNum("stageId");
        } else this.stageId = 0;
        if (lead.containsKey("stage")) {
            this.stage = lead.getString("stage");
        }
        if (lead.containsKey("assignedId")) {
            this.assignedId = lead.getNum("assignedId");
        } else this.assignedId = 0;
        if (lead.containsKey("assignTime")) {
            this.assignTime = lead.getNum("assignTime");
        } else this.assignTime = 0;
        if (lead.containsKey("assigned")) {
            this.assigned = lead.getString("assigned");

        }
        if (lead.containsKey("hasConvert")) {
            this.hasConvert = lead.getBool("hasConvert");
        } else this.hasConvert = false;
        if (lead.containsKey("activityCount")) {
            this.activityCount = (int) lead.getNum("activityCount");
        } else this.activityCount = 0;

        if (lead.containsKey("createTime")) {
            this.createTime = lead.getNum("createTime");
        } else this.createTime = 0;

        if (lead.containsKey("firstLetter")) {
            this.key = lead.getString("firstLetter");
        }
        if (lead.containsKey("orderType")) {
            this.orderType = (int) lead.getNum("orderType");
        } else {
            this.orderType = 0;
        }
        if (lead.containsKey("hasBubble")) {
            this.hasBubble = lead.getBool("hasBubble");
        } else this.hasBubble = false;

        if (lead.containsKey("lastEmail")) {
            this.lastEmail = lead.getNum("lastEmail");
        } else this.lastEmail = 0;

        if (lead.containsKey("lastCall")) {
            this.lastCall = lead.getNum("lastCall");
        } else this.lastCall = 0;

        if (lead.containsKey("lastMessage")) {
            this.lastMessage = lead.getNum("lastMessage");
        } else this.lastMessage = 0;
        if (lead.containsKey("lastChat")) {
            this.lastChat = lead.getNum("lastChat");
        } else this.lastChat = 0;

        if (lead.containsKey("lastTouch")) {
            this.lastTouch = lead.getNum("lastTouch");
        } else this.lastTouch = 0;

        if (lead.containsKey("lastTouchType")) {
            this.lastTouchType = (int) lead.getNum("lastTouchType");
        } else this.lastTouchType = 0;

        if (lead.containsKey("lastActivity")) {
            this.lastActivity = lead.getNum("lastActivity");
        } else this.lastActivity = 0;

        if (lead.containsKey("lastClientTracking")) {
            this.lastClientTracking = lead.getNum("lastClientTracking");
        } else this.lastClientTracking = 0;

        if (lead.containsKey("newLead")) {
            this.newLead = lead.getBool("newLead");
        } else this.newLead = false;

        if (lead.containsKey("trashLead")) {
            this.trashLead = lead.getBool("trashLead");
        } else this.trashLead = false;

        if (lead.containsKey("requests")) {
            JsonArray toSeeList = lead.getJsonArray("requests");
            if (null != toSeeList && toSeeList.size() > 0) {
                requests.clear();
                // For a seller lead, the placeholder is added and then replaced by the first
                // entry, so the list holds that one entry even if it is empty.
                if (this.leadListingType == LeadTypeEnum.SELLER.getId()) {
                    requests.add(EstateApplication.getContext().getResources().getString(R.string.no_info));
                    requests.set(0, toSeeList.get(0).toString());
                } else {
                    // 预填3个占位项，再用返回的数据覆盖
                    for (int i = 0; i < 3; i++) {
                        requests.add(EstateApplication.getContext().getResources().getString(R.string.no_info));
                    }
                    // Only the first three non-empty entries replace placeholders, keeping their
                    // positions: ["A","","C","D"] gives ["A", placeholder, "C"].
                    for (int i = 0; i < toSeeList.size(); i++) {
                        if (!TextUtils.isEmpty(toSeeList.get(i).toString()) && i < 3) {
                            requests.set(i, toSeeList.get(i).toString());
                        }
                    }
                }
            } else {
                requests.clear();
            }
        } else {
            requests.clear();
        }

        // Null or empty entries become the placeholder, so positions match the array; a present
        // key with a null array leaves the old list.
        if (lead.containsKey("buyerRequests")) {
            JsonArray buyerRequestsArray = lead.getJsonArray("buyerRequests");
            if (buyerRequestsArray != null) {
                buyerRequests.clear();
                for (int i = 0; i < buyerRequestsArray.size(); i++) {
                    if (null != buyerRequestsArray.get(i) && !TextUtils.isEmpty(buyerRequestsArray.get(i).toString())) {
                        buyerRequests.add(buyerRequestsArray.get(i).toString());
                    } else {
                        buyerRequests.add(EstateApplication.getContext().getResources().getString(R.string.no_info));
                    }
                }
            }
        } else {
            buyerRequests.clear();
        }
        // Same rule as buyer requests: blanks become the placeholder, and a present key with a
        // null array leaves the old list.
        if (lead.containsKey("sellerRequests")) {
            JsonArray sellerRequestsArray = lead.getJsonArray("sellerRequests");
            if (sellerRequestsArray != null) {
                sellerRequests.clear();
                for (int i = 0; i < sellerRequestsArray.size(); i++) {
                    if (null != sellerRequestsArray.get(i) && !TextUtils.isEmpty(sellerRequestsArray.get(i).toString())) {
                        sellerRequests.add(sellerRequestsArray.get(i).toString());
                    } else {
                        sellerRequests.add(EstateApplication.getContext().getResources().getString(R.string.no_info));
                    }
                }
            }
        } else {
            sellerRequests.clear();
        }
        // When the key is present, parsed tags are added to the current list with no visibility
        // filter; only a missing key clears it.
        if (lead.containsKey("tags")) {
            JsonArray tagsArray = lead.getJsonArray("tags");
            if (tagsArray != null && tagsArray.size() > 0) {
                for (int i = 0; i < tagsArray.size(); i++) {
                    LeadTagInfo leadTagInfo = LeadTagInfo.parseTagInfo((JsonObject) tagsArray.get(i));
                    if (leadTagInfo != null) {
                        this.tags.add(leadTagInfo);
                    }
                }
            }
        } else {
            this.tags.clear();
        }

        if (lead.containsKey("lenderUserId")) {
            this.lenderUserId = lead.getNum("lenderUserId");
        } else this.lenderUserId = 0;


        if (lead.containsKey("shareDoc")) {
            this.shareDoc = lead.getBool("shareDoc");
        } else {
            this.shareDoc = false;
        }
        if (lead.containsKey("shareNote")) {
            this.shareNote = lead.getBool("shareNote");
        } else {
            this.shareNote = false;
        }
        // Same key normalization as parseData: upper-case the letter, or "#" when empty.
        if (!TextUtils.isEmpty(this.key)) {
            key = key.toUpperCase();
        } else {
            key = "#";
        }
        // Runs after both names are read, so userName reflects this parse.
        combineName();
    }

}

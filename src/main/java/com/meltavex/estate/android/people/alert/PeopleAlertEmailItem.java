/*
 * Holds one alert email and parses a JSON array into a list of them. parseList reads each element
 * as a JsonObject and copies only the keys present, so missing keys keep the defaults of empty
 * strings and zero numbers. Recipients under emailTo, cc and bcc are read into EmailInfo holders
 * collected in three lists local to the call and shared by all elements. The result keeps the
 * input order, one item per element.
 */
package com.meltavex.estate.android.people.alert;

import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class PeopleAlertEmailItem {

    public long id = 0;
    public String queryId = "";
    public String messageId = "";
    public String threadId = "";
    public String emailAddress = "";
    public String subject = "";
    public String emailFrom = "";
    public String emailFromName = "";
    public long sendDate = 0;
    public String snippet = "";
    public String htmlBody = "";
    public long readCount = 0; // 是否已读标志（>0表示已读）

    /**
     * Name and address of one recipient, read from the "name" and "emailAddr" keys.
     */
    public static class EmailInfo {
        public String name;
        public String emailAddress;
        
    }
	/**
	 * Each element must be a JsonObject or the cast throws; an empty array gives an empty list.
	 */
	public static List<PeopleAlertEmailItem> parseList(JsonArray jsonEmailList) {
		List<PeopleAlertEmailItem> itemList = new ArrayList<PeopleAlertEmailItem>();
        List<EmailInfo> toInfoList = new ArrayList<EmailInfo>();
        List<EmailInfo> ccInfoList = new ArrayList<EmailInfo>();
        List<EmailInfo> bccInfoList = new ArrayList<EmailInfo>();
		// Each element gets a fresh item, so no field carries over from the previous element.
		for (int i = 0; i < jsonEmailList.size(); i++) {
			JsonObject emailObject = (JsonObject) jsonEmailList.get(i);
			PeopleAlertEmailItem emailItem = new PeopleAlertEmailItem();

            if (emailObject.containsKey("id")) {
                emailItem.id = emailObject.getNum("id");
            }
            if (emailObject.containsKey("queryId")) {
                emailItem.queryId = emailObject.getString("queryId");
            }
            if (emailObject.containsKey("messageId")) {
                emailItem.messageId = emailObject.getString("messageId");
            }
            if (emailObject.containsKey("threadId")) {
                emailItem.threadId = emailObject.getString("threadId");
            }
            // The JSON key is "emailAddr", while the field is emailAddress.
            if (emailObject.containsKey("emailAddr")) {
                emailItem.emailAddress = emailObject.getString("emailAddr");
            }
            if (emailObject.containsKey("subject")) {
                emailItem.subject = emailObject.getString("subject");
            }
            if (emailObject.containsKey("emailFrom")) {
                emailItem.emailFrom = emailObject.getString("emailFrom");
            }
            if (emailObject.containsKey("emailFromName")) {
                emailItem.emailFromName = emailObject.getString("emailFromName");
            }
            if (emailObject.containsKey("sendDate")) {
                emailItem.sendDate = emailObject.getNum("sendDate");
            }

            // Both the key and a non-null array are required before the recipients are read.
            if (emailObject.containsKey("emailTo") && emailObject.getJsonArray("emailTo") != null) {
                JsonArray toArray = emailObject.getJsonArray("emailTo");
                for (int j = 0; j < toArray.size(); ++j) {
                    JsonObject toObject = (JsonObject) toArray.get(j);
                    EmailInfo info = new EmailInfo();
                    // Recipient entries are read without containsKey checks, unlike the item's own
                    // fields above.
                    info.name = toObject.getString("name");
                    info.emailAddress = toObject.getString("emailAddr");
                    toInfoList.add(info);
                }
            }

            if (emailObject.containsKey("cc") && emailObject.getJsonArray("cc") != null) {
                JsonArray ccArray = emailObject.getJsonArray("cc");
                for (int j = 0; j < ccArray.size(); ++j) {
                    JsonObject ccObject = (JsonObject) ccArray.get(j);
                    EmailInfo info = new EmailInfo();
                    info.name = ccObject.getString("name");
                    info.emailAddress = ccObject.getString("emailAddr");
                    ccInfoList.add(info);
                }
            }

            if (emailObject.containsKey("bcc") && emailObject.getJsonArray("bcc") != null) {
                JsonArray bccArray = emailObject.getJsonArray("bcc");
                for (int j = 0; j < bccArray.size(); ++j) {
                    JsonObject bccObject = (JsonObject) bccArray.get(j);
                    EmailInfo info = new EmailInfo();
                    info.name = bccObject.getString("name");
                    info.emailAddress = bccObject.getString("emailAddr");
                    bccInfoList.add(info);
                }
            }

            if (emailObject.containsKey("snippet")) {
                emailItem.snippet = emailObject.getString("snippet");
            }
            if (emailObject.containsKey("htmlBody")) {
                emailItem.htmlBody = emailObject.getString("htmlBody");
            }

            // This value drives the opened or unopened marker in PeopleAlertEmailAdapter.
            if (emailObject.containsKey("readCount")) {
                emailItem.readCount = emailObject.getNum("readCount");
            }

			itemList.add(emailItem);
		}

		return itemList;
	}

}

/*
 * Models one email and its contacts and attachments, built from a server JSON object by the static
 * fill. fill copies only the keys that are present, so any absent key leaves the field at its Java
 * default. The contact lists and attachments are parsed by helpers that return null for absent or
 * empty input. fillList applies fill to every element of an array.
 */
package com.meltavex.estate.android.people.model;

import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Email implements Serializable {
    /**
     * fill sets this to an empty string when the JSON has no "queryId", never to null.
     */
    public String queryId;
    // 谷歌唯一的邮件ID
    public String gmailMessageId;
    /**
     * Filled from the JSON key "threadId".
     */
    public String gmailThreadId;
    public int id;
    public String emailAddr;
    public String subject;
    public String emailFrom;
    public String emailFromHeadUrl;
    public String emailFromName;
    public long fromId;
    public int fromRole;
    /**
     * emailTo, cc and bcc are null both when their key is absent and when the array is empty.
     */
    public List<EmailContact> emailTo;
    public long toId;
    public int toRole;
    public List<EmailContact> cc;
    public List<EmailContact> bcc;
    public long sendDate;
    public String snippet;
    public String htmlBody;
    /**
     * null when there is no "ext" key or it parses to an empty array; if the first ext element has
     * no entries, it is an empty list.
     */
    public List<EmailAttachment> attachments;
    public String uniformId;

    /**
     * fill never sets replyToLeadEmail, unRead or open, so these three keep their defaults until
     * other code assigns them.
     */
    public String replyToLeadEmail;

    public boolean unRead;// 未读
    public boolean open;

    public static class EmailContact implements Serializable {
        public String name;
        public String emailAddr;

        /**
         * Returns null instead of an empty list for null or empty input. Every element must be a
         * JSON object, and a missing "name" or "emailAddr" leaves that field null.
         */
        public static List<EmailContact> fill(JsonArray contactArray) {
            if (contactArray == null || contactArray.size() == 0) {
                return null;
            }
            List<EmailContact> list = new ArrayList<EmailContact>();
            for (int i = 0; i < contactArray.size(); i++) {
                JsonObject contact = (JsonObject) contactArray.get(i);
                EmailContact emailContact = new EmailContact();
                if (contact.containsKey("name")) {
                    emailContact.name = contact.getString("name");
                }
                if (contact.containsKey("emailAddr")) {
                    emailContact.emailAddr = contact.getString("emailAddr");
                }
                list.add(emailContact);
            }
            return list;
        }
    }

    public static class EmailAttachment implements Serializable {
        public String name;
        public long size;
        public String url;
        public String localUrl;
        public String contentType;
    }

    /**
     * The JSON "id" is truncated to int, and "messageId" is stored in gmailMessageId.
     */
    public static Email fill(JsonObject email) {
        Email e = new Email();
        if (email.containsKey("id")) {
            e.id = (int) email.getNum("id");
        }
        if (email.containsKey("messageId")) {
            e.gmailMessageId = email.getString("messageId");
        }
        if (email.containsKey("threadId")) {
            e.gmailThreadId = email.getString("threadId");
        }
        if (email.containsKey("emailAddr")) {
            e.emailAddr = email.getString("emailAddr");
        }
        if (email.containsKey("subject")) {
            e.subject = email.getString("subject");
        }
        if (email.containsKey("emailFrom")) {
            e.emailFrom = email.getString("emailFrom");
        }
        if (email.containsKey("emailFromName")) {
            e.emailFromName = email.getString("emailFromName");
        }
        if (email.containsKey("emailFromHeadUrl")) {
            e.emailFromHeadUrl = email.getString("emailFromHeadUrl");
        }
        if (email.containsKey("emailTo")) {
            e.emailTo = EmailContact.fill(email.getJsonArray("emailTo"));
        }
        if (email.containsKey("cc")) {
            e.cc = EmailContact.fill(email.getJsonArray("cc"));
        }
        if (email.containsKey("bcc")) {
            e.bcc = EmailContact.fill(email.getJsonArray("bcc"));
        }
        if (email.containsKey("sendDate")) {
            e.sendDate = email.getNum("sendDate");
        }
        if (email.containsKey("snippet")) {
            e.snippet = email.getString("snippet");
        }
        if (email.containsKey("htmlBody")) {
            e.htmlBody = email.getString("htmlBody");
        }
        // queryId and uniformId fall back to an empty string, unlike the other string fields,
        // which stay null.
        e.queryId = email.containsKey("queryId") ? email.getString("queryId") : "";
        e.uniformId = email.containsKey("uniformId") ? email.getString("uniformId") : "";
        if (email.containsKey("ext")) {
            // "ext" holds JSON text that is parsed a second time, and only its first element is
            // read, as an array of attachment objects. For example, text whose first element holds
            // two objects yields two attachments, and any later elements are ignored.
            JsonArray ext = JsonArray.parseArray(email.getString("ext"));
            if (ext != null && ext.size() > 0) {
                e.attachments = new ArrayList<Email.EmailAttachment>();
                JsonArray attachs = (JsonArray) ext.get(0);
                if (attachs != null && attachs.size() > 0) {
                    for (int i = 0; i < attachs.size(); i++) {
                        JsonObject attach = (JsonObject) attachs.get(i);
                        EmailAttachment emailAttachment = new EmailAttachment();
                        // Maps "fileName" to name and "queryLink" to url; localUrl is never set
                        // here.
                        emailAttachment.name = attach.getString("fileName");
                        emailAttachment.url = attach.getString("queryLink");
                        emailAttachment.contentType = attach.getString("contentType");
                        emailAttachment.size = attach.getNum("size");
                        e.attachments.add(emailAttachment);
                    }
                }
            }
        }
        return e;
    }

    /**
     * An instance method that only delegates to the static fill, so it needs an Email to call it
     * on. It returns null for null or empty input.
     */
    public List<Email> fillList(JsonArray emailList) {
        if (emailList != null && emailList.size() != 0) {
            List<Email> list = new ArrayList<Email>();
            for (int i = 0; i < emailList.size(); i++) {
                Email data = fill((JsonObject) emailList.get(i));
                list.add(data);
            }
            return list;
        }
        return null;
    }
}

/*
 * Holds one email thread row and builds it from service JSON in two shapes. parse and parseThreads
 * read a thread object with id, count, viewer, lastEmail and hasUnreadReply, and parseThreads
 * applies the same reads to each array element. parseList reads a shape whose email object also
 * carries recipient fields and whose unread key is unreadReply, and it leaves id, count and
 * fromFirstName at their defaults. toEmails maps items onto Email objects.
 */
package com.meltavex.estate.android.email;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.people.model.Email;
import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class LeadEmailCoverageItem
{
    /**
     * Matched by markThreadRead and passed on when a row is opened. It stays 0 when the key is
     * absent.
     */
    public long id;  //记录id
    public String topic; //记录topic
    public int viewerType = 0;
    /**
     * Passed on when a row is opened in the adapter.
     */
    public long viewerId = 0;
    public String viewerName = "";
    public String fromName = "";
    /**
     * Resolved from the application's resources each time an item is constructed. It is kept only
     * when no email object is present, because an email object without a subject sets it to an
     * empty string.
     */
    public String subject = EstateApplication.getContext().getResources().getString(R.string.lead_email_coverage_new_text_str);
    public String snippet = "";
    public long time = 0;


    /**
     * Shown as a badge in the row when positive.
     */
    public long count;

    /**
     * Passed on when the thread is opened from a row.
     */
    public String queryId = "";
    /**
     * Defaults to 1 when absent, and the adapter shows role 1 in grey with no click on the name.
     */
    public int fromRole = 1;   //发件人角色
    public long fromId = 0;  //发件人ID
    public int toRole = 1;
    public long toId = 0;
    public String fromAddr = "";
    /**
     * True only when the unread key is present and true.
     */
    public boolean unread;
    /**
     * The text shown as the row's name. Only parse and parseThreads set it.
     */
    public String fromFirstName = "";
    /**
     * Each element must be a JSON object or the cast throws. Without a viewer or email object, the
     * matching fields keep their defaults, including the resource subject.
     */
    public static List<LeadEmailCoverageItem> parseList(JsonArray array)
    {

        List<LeadEmailCoverageItem> list = new ArrayList<LeadEmailCoverageItem>();
        for (int index = 0; index < array.size(); ++index)
        {
            LeadEmailCoverageItem item = new LeadEmailCoverageItem();
            final JsonObject jsonObject = (JsonObject) array.get(index);
            item.topic = jsonObject.containsKey("topic") ? jsonObject.getString("topic") : ""; //邮件主题
            if (jsonObject.containsKey("viewer"))
            {
                final JsonObject viewer = jsonObject.getJsonObject("viewer");
                item.viewerType = viewer.containsKey("viewerType") ? (int) viewer.getNum("viewerType") : 0;
                item.viewerId = viewer.containsKey("viewerId") ? viewer.getNum("viewerId") : 0;
                item.viewerName = viewer.containsKey("viewerName") ? viewer.getString("viewerName") : "";
            }
            if (jsonObject.containsKey("email"))
            {
                final JsonObject email = jsonObject.getJsonObject("email");
                item.time = email.containsKey("time") ? email.getNum("time") : 0; //发送时间
                item.subject = email.containsKey("subject") ? email.getString("subject") : ""; //邮件标题
                item.snippet = email.containsKey("snippet") ? email.getString("snippet") : ""; //邮件内容摘要
                item.queryId = email.containsKey("queryId") ? email.getString("queryId") : "";
                item.fromId = email.containsKey("fromId") ? email.getNum("fromId") : 0; //邮件发件人ID
                item.fromRole = email.containsKey("fromRole") ? (int) email.getNum("fromRole") : 1; //邮件发件人角色
                item.toId = email.containsKey("toId") ? email.getNum("toId") : 0; //邮件收件人ID
                // Only this parser fills the recipient fields, which default to role 1 and id 0.
                item.toRole = email.containsKey("toRole") ? (int) email.getNum("toRole") : 1;//邮件收件人角色
                item.fromAddr = email.containsKey("fromAddr") ? email.getString("fromAddr") : ""; //邮件发送的邮箱地址
                item.fromName = email.containsKey("fromName") ? email.getString("fromName") : ""; //邮件发件人姓名
            }
            // A missing or false unreadReply leaves the item read.
            item.unread = jsonObject.containsKey("unreadReply") && jsonObject.getBool("unreadReply");
            list.add(item);
        }
        return list;
    }

    /**
     * Reads one thread object. Missing keys fall back to 0 or an empty string, except fromRole,
     * which falls back to 1.
     */
    public static LeadEmailCoverageItem parse(JsonObject jsonObject)
    {
        LeadEmailCoverageItem item = new LeadEmailCoverageItem();
        item.count = jsonObject.containsKey("count") ? jsonObject.getNum("count") : 0;
        item.id = jsonObject.containsKey("id") ? jsonObject.getNum("id") : 0;
        item.topic = jsonObject.containsKey("topic") ? jsonObject.getString("topic") : ""; //邮件主题
        if (jsonObject.containsKey("viewer"))
        {
            final JsonObject viewer = jsonObject.getJsonObject("viewer");
            item.viewerType = viewer.containsKey("viewerType") ? (int) viewer.getNum("viewerType") : 0;
            item.viewerId = viewer.containsKey("viewerId") ? viewer.getNum("viewerId") : 0;
            item.viewerName = viewer.containsKey("viewerName") ? viewer.getString("viewerName") : "";
        }
        if (jsonObject.containsKey("lastEmail"))
        {
            final JsonObject email = jsonObject.getJsonObject("lastEmail");
            item.time = email.containsKey("time") ? email.getNum("time") : 0; //发送时间
            item.subject = email.containsKey("subject") ? email.getString("subject") : ""; //邮件标题
            item.snippet = email.containsKey("snippet") ? email.getString("snippet") : ""; //邮件内容摘要
            item.queryId = email.containsKey("queryId") ? email.getString("queryId") : "";
            item.fromId = email.containsKey("fromId") ? email.getNum("fromId") : 0; //邮件发件人ID
            item.fromRole = email.containsKey("fromRole") ? (int) email.getNum("fromRole") : 1; //邮件发件人角色
            item.fromAddr = email.containsKey("fromAddr") ? email.getString("fromAddr") : ""; //邮件发送的邮箱地址
            item.fromName = email.containsKey("fromName") ? email.getString("fromName") : ""; //邮件发件人姓名
            item.fromFirstName = email.getString("fromFirstName");
        }
        // This shape uses hasUnreadReply rather than unreadReply.
        item.unread = jsonObject.containsKey("hasUnreadReply") && jsonObject.getBool("hasUnreadReply");
        return item;
    }

    /**
     * Builds the list the fragment shows, in array order. An empty array gives an empty list,
     * which the fragment treats as having no result.
     */
    public static List<LeadEmailCoverageItem> parseThreads(JsonArray threads){
        List<LeadEmailCoverageItem> list = new ArrayList<LeadEmailCoverageItem>();
        for (int index = 0; index < threads.size(); ++index)
        {
            LeadEmailCoverageItem item = new LeadEmailCoverageItem();
            // Each element must be a JSON object or the cast throws.
            JsonObject json = (JsonObject) threads.get(index);

            item.count = json.containsKey("count") ? json.getNum("count") : 0;
            item.id = json.containsKey("id") ? json.getNum("id") : 0;
            item.topic = json.containsKey("topic") ? json.getString("topic") : ""; //邮件主题
            if (json.containsKey("viewer"))
            {
                final JsonObject viewer = json.getJsonObject("viewer");
                item.viewerType = viewer.containsKey("viewerType") ? (int) viewer.getNum("viewerType") : 0;
                item.viewerId = viewer.containsKey("viewerId") ? viewer.getNum("viewerId") : 0;
                item.viewerName = viewer.containsKey("viewerName") ? viewer.getString("viewerName") : "";
            }
            if (json.containsKey("lastEmail"))
            {
                final JsonObject email = json.getJsonObject("lastEmail");
                item.time = email.containsKey("time") ? email.getNum("time") : 0; //发送时间
                item.subject = email.containsKey("subject") ? email.getString("subject") : ""; //邮件标题
                item.snippet = email.containsKey("snippet") ? email.getString("snippet") : ""; //邮件内容摘要
                item.queryId = email.containsKey("queryId") ? email.getString("queryId") : "";
                item.fromId = email.containsKey("fromId") ? email.getNum("fromId") : 0; //邮件发件人ID
                item.fromRole = email.containsKey("fromRole") ? (int) email.getNum("fromRole") : 1; //邮件发件人角色
                item.fromAddr = email.containsKey("fromAddr") ? email.getString("fromAddr") : ""; //邮件发送的邮箱地址
                item.fromName = email.containsKey("fromName") ? email.getString("fromName") : ""; //邮件发件人姓名
                item.fromFirstName = email.getString("fromFirstName");
            }
            item.unread = json.containsKey("hasUnreadReply") && json.getBool("hasUnreadReply");
            list.add(item);
        }

        return list;
    }

    /**
     * Copies sender name, snippet, time, queryId, role, sender id and unread state onto new Email
     * objects in the same order. open is always false, and id, subject, topic and viewer are not
     * carried over.
     */
    public static List<Email> toEmails(List<LeadEmailCoverageItem> items)
    {
        List<Email> emailList = new ArrayList<Email>();
      for( int i =0; i < items.size(); i++)
      {
          Email email = new Email();
          email.emailFromName = items.get(i).fromName;
          email.snippet = items.get(i).snippet;
          email.sendDate = items.get(i).time;
          email.queryId = items.get(i).queryId;
          email.fromRole = items.get(i).fromRole;
          email.fromId = items.get(i).fromId;
          email.open = false;
          email.unRead = items.get(i).unread;
          emailList.add(email);

      }
        return emailList;
    }

}

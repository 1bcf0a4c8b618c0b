/*
 * Defines the notification_new_lead_info table as a single shared BaseModel. Each row is one
 * new-lead notification with its lead id, name, alert text, time, phone, price, email, type,
 * unread value, role, description and title. Queries, inserts, updates and deletes use the
 * inherited BaseModel methods, and upgrade drops and recreates the table.
 */
package com.meltavex.estate.deprecate.model;

import android.net.Uri;
import android.provider.BaseColumns;

public class NotificationNewLeadModel extends BaseModel {
    private static NotificationNewLeadModel instance;

    private NotificationNewLeadModel(String tableName) {
        this.tableName = tableName;
    }

    /**
     * Creates the instance with table name notification_new_lead_info on the first call.
     */
    public static NotificationNewLeadModel getInstance() {
        if (instance == null) {
            instance = new NotificationNewLeadModel("notification_new_lead_info");
        }
        return instance;
    }

    @Override
    public Class<NotifiNewLeadColumns> getColumnClass() {
        return NotifiNewLeadColumns.class;
    }

    @Override
    public String getCreateSql() {
        // new_lead_time, new_lead_type and new_lead_unread are INTEGER columns, as are both ids.
        // The rest are TEXT, so price is kept as text.
        return "CREATE TABLE IF NOT EXISTS " + tableName + " (" + NotifiNewLeadColumns._ID + " INTEGER PRIMARY KEY"
                + "," + NotifiNewLeadColumns.ID + " INTEGER"
                + "," + NotifiNewLeadColumns.NEW_LEAD_ID + " INTEGER"
                + "," + NotifiNewLeadColumns.NEW_LEAD_NAME + " TEXT"
                + "," + NotifiNewLeadColumns.NEW_LEAD_ALERT + " TEXT"
                + "," + NotifiNewLeadColumns.NEW_LEAD_TIME + " INTEGER"
                + "," + NotifiNewLeadColumns.NEW_LEAD_PHONE + " TEXT"
                + "," + NotifiNewLeadColumns.NEW_LEAD_PRICE + " TEXT"
                + "," + NotifiNewLeadColumns.NEW_LEAD_EMAIL + " TEXT"
                + "," + NotifiNewLeadColumns.NEW_LEAD_TYPE + " INTEGER"
                + "," + NotifiNewLeadColumns.NEW_LEAD_UNREAD + " INTEGER"
                + "," + NotifiNewLeadColumns.NEW_LEAD_ROLE + " TEXT"
                + "," + NotifiNewLeadColumns.NEW_LEAD_DESC + " TEXT"
                + "," + NotifiNewLeadColumns.NEW_LEAD_TITLE + " TEXT"
                + " );";
    }

    @Override
    public Uri getUri() {
        return Uri.parse("content://" + this.AUTHORITY + "/" + tableName);
    }

    /**
     * Column names used by getCreateSql and callers. _ID from BaseColumns is the local primary
     * key, separate from the id column.
     */
    public static final class NotifiNewLeadColumns implements BaseColumns {
        public static final String ID = "id";
        //主要id
        public static final String NEW_LEAD_ID = "new_lead_id";
        //联系人名字
        public static final String NEW_LEAD_NAME = "new_lead_name";
        //联系人最新信息
        public static final String NEW_LEAD_ALERT = "new_lead_alert";
        //道最新联系人的时间
        public static final String NEW_LEAD_TIME = "new_lead_time";
        //联系人电话
        public static final String NEW_LEAD_PHONE = "new_lead_phone";
        //价格
        public static final String NEW_LEAD_PRICE = "new_lead_price";
        //联系人(email)
        public static final String NEW_LEAD_EMAIL = "new_lead_email";
        //联系人类型
        public static final String NEW_LEAD_TYPE = "new_lead_type";
        //联系人未读消息
        public static final String NEW_LEAD_UNREAD = "new_lead_unread";
        //身份
        public static final String NEW_LEAD_ROLE = "new_lead_role";
        //描述
        public static final String NEW_LEAD_DESC = "new_lead_desc";
        //Leads人名称
        public static final String NEW_LEAD_TITLE = "new_lead_title";

    }
}

/*
 * Defines the notification_info table as a single shared BaseModel, with one column per
 * notification field. The fields run from type, time and description to lead, email, address,
 * phone, source and tag details. Reads and writes go through the inherited BaseModel methods
 * against the base authority. Its upgrade empties the table by dropping and recreating it and also
 * resets the notification max id kept by SettingManager to 0. A version change therefore clears
 * both the stored notifications and that id.
 */
package com.meltavex.estate.deprecate.model;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import com.meltavex.estate.android.core.SettingManager;

public class NotificationModel extends BaseModel {
    private static NotificationModel instance;

    private NotificationModel(String tableName) {
        this.tableName = tableName;
    }

    /**
     * Creates the instance with table name notification_info on the first call and returns the
     * same object afterwards.
     */
    public static NotificationModel getInstance() {
        if (instance == null) {
            instance = new NotificationModel("notification_info");
        }
        return instance;
    }

    @Override
    public Class<NotificationColumns> getColumnClass() {
        return NotificationColumns.class;
    }

    @Override
    public String getCreateSql() {
        // The table has both the local _ID primary key and a separate integer id column. A new
        // column must be added both here and in NotificationColumns, since the statement reads its
        // names from there.
        return "CREATE TABLE IF NOT EXISTS " + tableName + " (" + NotificationColumns._ID + " INTEGER PRIMARY KEY"
                + "," + NotificationColumns.ID + " INTEGER"
                + "," + NotificationColumns.NOTIFICATION_TYPE_ID + " INTEGER"
                + "," + NotificationColumns.UPDATE_TIME + " INTEGER"
                + "," + NotificationColumns.DESCRIPTION + " TEXT"
                + "," + NotificationColumns.LIST_FLAG + " INTEGER"
                + "," + NotificationColumns.NOTIFY_TYPE_TITLE + " TEXT"
                + "," + NotificationColumns.NEW_LEAD_ID + " INTEGER"
                + "," + NotificationColumns.NEW_LEAD_ALERT + " TEXT"
                + "," + NotificationColumns.NEW_LEAD_NAME + " TEXT"
                + "," + NotificationColumns.NEW_LEAD_ROLE + " TEXT"
                + "," + NotificationColumns.NEW_LEAD_INQUIRIES + " TEXT"
                + "," + NotificationColumns.EXPAND_ONE + " TEXT"
                + "," + NotificationColumns.EXPAND_SECOND + " TEXT"
                + "," + NotificationColumns.NEW_EMAIL_DETAILS + " TEXT"
                + "," + NotificationColumns.NEW_EMAIL_SUBJECT + " TEXT"
                + "," + NotificationColumns.NEW_EMAIL_QUERY_ID + " TEXT"
                + "," + NotificationColumns.NEW_PARTIAL_LEAD_PRICE + " TEXT"
                + "," + NotificationColumns.NEW_PARTIAL_LEAD_ADDRESS + " TEXT"
                + "," + NotificationColumns.NOTIFICATION_HOUSE_NUMBER + " TEXT"
                + "," + NotificationColumns.NOTIFICATION_STREET_NAME + " TEXT"
                + "," + NotificationColumns.NOTIFICATION_CITY + " TEXT"
                + "," + NotificationColumns.NOTIFICATION_STATE + " TEXT"
                + "," + NotificationColumns.NOTIFICATION_ZIP_CODE + " TEXT"
                + "," + NotificationColumns.LEAD_PIPELINE + " TEXT"
                + "," + NotificationColumns.LEAD_PHONE_NUM + " TEXT"
                + "," + NotificationColumns.LEAD_PHONE_STATE + " INTEGER"
                + "," + NotificationColumns.LEAD_UUID + " INTEGER"
                + "," + NotificationColumns.LEAD_FULL_NAME + " TEXT"
                + "," + NotificationColumns.NIM_ACCID + " TEXT"
                + "," + NotificationColumns.LEAD_SOURCE_ID + " INTEGER"
                + "," + NotificationColumns.LEAD_SOURCE_NAME + " TEXT"
                + "," + NotificationColumns.LEAD_TAG_ID + " INTEGER"
                + "," + NotificationColumns.LEAD_TAG_NAME + " TEXT"
                + " );";
    }

    @Override
    public Uri getUri() {
        // this.AUTHORITY resolves to BaseModel.AUTHORITY because this class declares none, so the
        // result matches the inherited getUri.
        return Uri.parse("content://" + this.AUTHORITY + "/" + tableName);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // super.onUpgrade logs, then drops and recreates the table. The max id is reset next, and
        // defaultUpgrade then drops and recreates the table once more, leaving it empty.
        super.onUpgrade(db, oldVersion, newVersion);
        // Writes 0 as the stored notification max id through the SettingManager singleton.
        SettingManager.getInstance().setNotificationMaxId(0L);
        defaultUpgrade(db);
    }

    /**
     * Column names shared by getCreateSql and callers. _ID is inherited from BaseColumns and is a
     * different column from id.
     */
    public static final class NotificationColumns implements BaseColumns {
        public static final String ID = "id";
        public static final String NOTIFICATION_TYPE_ID = "notification_type_id";
        public static final String UPDATE_TIME = "update_time";
        public static final String DESCRIPTION = "description";
        public static final String LIST_FLAG = "list_flag";
        public static final String NOTIFY_TYPE_TITLE = "notify_type_title";

        public static final String NEW_LEAD_ID = "new_lead_id";
        public static final String NEW_LEAD_ALERT = "new_lead_alert";
        public static final String NEW_LEAD_NAME = "new_lead_name";
        public static final String NEW_LEAD_ROLE = "new_lead_role";
        public static final String NEW_LEAD_INQUIRIES = "new_lead_inquiries";
        //用做展示广告等扩展属性
        public static final String EXPAND_ONE = "expand_one";
        //用做展示广告等扩展属性
        public static final String EXPAND_SECOND = "expand_second";
        //定义新邮件类新增字段
        public static final String NEW_EMAIL_DETAILS = "new_email_details";
        public static final String NEW_EMAIL_SUBJECT = "new_email_subject";
        public static final String NEW_EMAIL_QUERY_ID = "new_email_query_id";
        //新leads（部分leads）
        //price
        public static final String NEW_PARTIAL_LEAD_PRICE = "new_partial_lead_price";
        //address
        public static final String NEW_PARTIAL_LEAD_ADDRESS = "new_partial_lead_address";

        /**
         * The address is stored as five separate TEXT columns: house number, street, city, state
         * and zip code.
         */
        public static final String NOTIFICATION_HOUSE_NUMBER = "notification_house_number";

        public static final String NOTIFICATION_STREET_NAME = "notification_street_name";

        public static final String NOTIFICATION_CITY = "notification_city";

        public static final String NOTIFICATION_STATE = "notification_state";

        public static final String NOTIFICATION_ZIP_CODE = "notification_zip_code";

        /**
         * In the create statement, lead_phone_state, lead_uuid, lead_source_id and lead_tag_id are
         * INTEGER; the other columns in this group are TEXT.
         */
        public static final String LEAD_PIPELINE = "lead_pipeline";
        public static final String LEAD_PHONE_NUM = "lead_phone_num";
        public static final String LEAD_PHONE_STATE = "lead_phone_state";
        public static final String LEAD_UUID = "lead_uuid";
        /**
         * This string and the next are camelCase, unlike the other column names.
         */
        public static final String LEAD_FULL_NAME = "leadFullName";
        public static final String NIM_ACCID = "nimAccid";
        public static final String LEAD_SOURCE_ID = "lead_source_id";
        public static final String LEAD_SOURCE_NAME = "lead_source_name";
        public static final String LEAD_TAG_ID = "lead_tag_id";
        public static final String LEAD_TAG_NAME = "lead_tag_name";

    }
}

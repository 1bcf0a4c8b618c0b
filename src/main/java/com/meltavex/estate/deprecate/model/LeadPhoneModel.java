/*
 * Defines the leadphone table as a single shared BaseModel. Each row is one lead phone entry with
 * a lead id, names, a lead type description, the number and a create time. All data access, the
 * URI under the base authority and the drop-and-recreate upgrade come from BaseModel.
 */
package com.meltavex.estate.deprecate.model;

import android.provider.BaseColumns;

public class LeadPhoneModel extends BaseModel {
    private static LeadPhoneModel instance;

    private LeadPhoneModel(String tableName) {
        this.tableName = tableName;
    }

    /**
     * Creates the instance with table name leadphone on the first call.
     */
    public static LeadPhoneModel getInstance() {
        if (instance == null) {
            instance = new LeadPhoneModel("leadphone");
        }
        return instance;
    }

    @Override
    public Class<?> getColumnClass() {
        return LeadPhone.class;
    }

    @Override
    public String getCreateSql() {
        // createtime and leadid are INTEGER columns and the rest are TEXT. _ID from BaseColumns is
        // the primary key.
        return "CREATE TABLE IF NOT EXISTS " + tableName + " (" + LeadPhone._ID + " INTEGER PRIMARY KEY"
                + "," + LeadPhone.leadId + " INTEGER"
                + "," + LeadPhone.firstName + " TEXT"
                + "," + LeadPhone.lastName + " TEXT"
                + "," + LeadPhone.leadTypeDes + " TEXT"
                + "," + LeadPhone.phoneNumber + " TEXT"
                + ", " + LeadPhone.createTime + " INTEGER"
                + "  );";
    }

    public static final class LeadPhone implements BaseColumns {
        public static final String leadId = "leadid";
        public static final String firstName = "firstname";
        public static final String lastName = "lastname";
        public static final String leadTypeDes = "leadtypedes";
        public static final String phoneNumber = "phonenumber";
        public static final String createTime = "createtime";
    }
}

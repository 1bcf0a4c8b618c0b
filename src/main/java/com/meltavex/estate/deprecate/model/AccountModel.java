/*
 * Keeps the local account table. A single shared instance supplies its create statement, its
 * column names and a content URI under the common authority, and it changes how rows are inserted.
 * An insert whose values carry no uid first logs out through the account DAO, pops and finishes
 * activities from the shared stack, clears the exit flag and resets the default flag on existing
 * rows through the content resolver. Every insert then marks the new row as default and as last
 * logged in before writing it. Upgrading drops and recreates the table, so stored accounts are
 * lost on a version change.
 */
package com.meltavex.estate.deprecate.model;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.utils.Variables;
import com.meltavex.estate.deprecate.dao.AccountDAO;
import com.meltavex.estate.deprecate.dao.DAOFactory;
import com.meltavex.estate.deprecate.dao.NotFoundDAOException;

public class AccountModel extends BaseModel {
    public static final String AUTHORITY = "com.meltavex.estate.common";
    /**
     * Lazily created by getInstance. All callers share this one object and its table name.
     */
    private static AccountModel instance;
    private AccountModel(String tableName) {
        this.tableName = tableName;
    }

    /**
     * Returns the shared instance, building it with the table name "account" on the first call and
     * returning the same object afterwards.
     */
    public static AccountModel getInstance() {
        if (instance == null) {
            instance = new AccountModel("account");
        }
        return instance;
    }

    @Override
    public Class<Account> getColumnClass() {
        return Account.class;
    }

    @Override
    public String getCreateSql() {
        // The statement is built from the Account column constants, so renaming a constant renames
        // the column. The account column is UNIQUE ON CONFLICT REPLACE, so inserting a row whose
        // account value already exists deletes the old row and writes the new one with a fresh _id
        // instead of failing.
        return "CREATE TABLE IF NOT EXISTS " + tableName + " (" + Account._ID + " INTEGER PRIMARY KEY"
                + "," + Account.UID + " INTEGET"
                + "," + Account.ACCOUNT + " TEXT UNIQUE ON CONFLICT REPLACE"
                + "," + Account.FIRST_NAME + " TEXT"
                + "," + Account.LAST_NAME + " TEXT"
                + "," + Account.EMAIL + " TEXT"
                + "," + Account.PHONE_NUMBER + " TEXT"
                + "," + Account.ROLE + " INTEGER"
                + "," + Account.ROLE_NAME + " TEXT"
                + "," + Account.IS_ADMIN + " INTEGER"
                + "," + Account.IS_LENDER + " INTEGER"
                + "," + Account.PWD + " TEXT"
                + "," + Account.PROXY + " INTEGER"
                + "," + Account.SESSION_KEY + " TEXT" + ","
                + Account.SECRET_KEY + " TEXT" + ","
                + Account.UNIQ_KEY + " TEXT" + ","
                + Account.HEAD_PHOTO + " BLOB" + ","
                + Account.DEFAULT + " INTEGER" + "," // 1-default;0-not default
                + Account.LAST_LOGIN + " INTEGER" + "," // 1-登录,0-未登录
                + Account.FRIEND_COUNT + " INTEGER" + ","
                + Account.PERFECT_CODE + " INTEGER" + ","
                + Account.LAST_LOGIN_TIME + " TEXT" + ","
                + Account.FULLNAME + " TEXT" + ","
                + Account.GENDER + " INTEGER" + ","
                + Account.SOURCE + " INTEGER" + ","
                + Account.INVITERID + " LONG" + ","
                + Account.STATUS + " INTEGER" + ","
                + Account.ISSYSTEMHEAD + " INTEGER" + ","
                + Account.TEAMID + " LONG" + ","
                + Account.CREATETIME + " LONG" + ","
                + Account.TEAMROLE + " INTEGER" + ","
                + Account.TEAMROLENAME + " TEXT" + ","
                + Account.HASBUILDSITE + " INTEGER" + ","
                + Account.HEAD_URL + " TEXT" + ","
                + Account.ISFREETRAILACCOUNT + " INTEGER" + ""+");";
    }

    @Override
    public Uri getUri() {
       return Uri.parse("content://"+this.AUTHORITY+"/"+tableName);
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues, SQLiteOpenHelper openHelper, Context context) {
        Uri insertedUri = null;
        // getAsLong yields null when uid is absent or cannot be read as a long, and only then does
        // the logout and reset branch run. Inserts that carry a uid leave the default flag on
        // other rows untouched.
        if(initialValues.getAsLong(Account.UID) == null){
            try {
                // A failed DAO lookup is printed and skipped, and the remaining steps still run.
                AccountDAO accountDAO = (AccountDAO)(DAOFactory.getInstance().getDAO(DAOFactory.DAOTYPE.ACCOUNT));
                accountDAO.logOut(context);
            } catch (NotFoundDAOException e) {
                e.printStackTrace();
            }
            try {
                if (Variables.activityStack != null) {
                    BaseActivity activity = null;
                    // Pops and finishes activities until pop returns null. Any exception here,
                    // including one thrown by pop, is swallowed and also skips clearExitFlag.
                    while ((activity = Variables.activityStack.pop()) != null) {
                        activity.finish();
                    }
                }
                Variables.clearExitFlag();
            }catch (Exception e){

            }
            // Sets isdefault to 0 on every row where it is 1, so within this branch the row
            // inserted below becomes the only default one. The update goes through the content
            // resolver, not through openHelper directly.
            ContentValues resetDefaultValues = new ContentValues();
            resetDefaultValues.put(Account.DEFAULT,"0");
            context.getContentResolver().update(this.getUri(), resetDefaultValues, Account.DEFAULT+" = 1" , null);
        }
        SQLiteDatabase db = openHelper.getWritableDatabase();
        // These puts change the caller's ContentValues and override any default or last_login
        // value it supplied.
        initialValues.put(Account.DEFAULT, 1);
        initialValues.put(Account.LAST_LOGIN, 1);
              long rowId = db.insert(tableName, null, initialValues);
              // db.insert returns -1 on failure, which leaves insertedUri null and sends no
              // notification.
              if (rowId > 0) {
                  insertedUri = ContentUris.withAppendedId(getUri(), rowId);
                  context.getContentResolver().notifyChange(insertedUri, null);
              }
        return insertedUri;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Logs the version pair, then drops and recreates the account table through
        // defaultUpgrade, whatever the versions are.
        Log.v("dbTest","AccountModel.onUpgrade(), oldVersion " + oldVersion + " newVersion " + newVersion);
        defaultUpgrade(db);
    }


    /**
     * 用户表
     */
    public static final class Account implements BaseColumns {
        /**
         * Column names used both by getCreateSql and by callers building ContentValues. _ID comes
         * from BaseColumns.
         */
        public static final String UID = "uid";
        public static final String ACCOUNT = "account";
        public static final String SESSION_KEY = "sessionkey";
        public static final String EMAIL = "email";
        public static final String PHONE_NUMBER = "phone_number";
        public static final String ROLE = "role";
        public static final String ROLE_NAME = "role_name";
        public static final String IS_ADMIN = "is_admin";
        public static final String IS_LENDER = "is_lender";
        public static final String PWD = "pwd";
        public static final String PROXY = "proxy";
        public static final String SECRET_KEY = "srt_key";
        public static final String UNIQ_KEY = "uniq_key";
        public static final String HEAD_PHOTO = "headphoto";
        public static final String DEFAULT = "isdefault";
		/**
		 * insert sets this to 1 on each new row.
		 */
		public static final String LAST_LOGIN = "last_login";
        public static final String FIRST_NAME = "first_name";
        public static final String LAST_NAME = "last_name";
        public static final String FRIEND_COUNT = "friend_count";
        public static final String LAST_LOGIN_TIME = "last_login_time";
        public static final String PERFECT_CODE = "perfect_code";
        public static final String FULLNAME = "full_name";
        public static final String GENDER = "gender";
        public static final String SOURCE = "source";
        public static final String INVITERID = "inviter_id";
        public static final String ISSYSTEMHEAD = "is_system_head";
        public static final String STATUS = "status";
        public static final String TEAMID = "team_id";
        public static final String CREATETIME = "create_time";
        public static final String TEAMROLE = "team_role";
        public static final String TEAMROLENAME = "team_role_name";
        public static final String HASBUILDSITE = "has_build_site";
        public static final String HEAD_URL = "head_url";
        public static final String ISFREETRAILACCOUNT = "is_free_trail_account";
    }
}

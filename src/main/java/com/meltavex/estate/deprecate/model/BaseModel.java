/*
 * Shared base for table models: each subclass names its table and supplies its create statement
 * and column class. It inherits insert, bulk insert, query, update, delete, MIME type and upgrade
 * handling, all keyed on that table. A URI with more than one path segment addresses a single row,
 * the second segment being its _id; a one-segment URI addresses the whole table. Insert, bulk
 * insert and delete call notifyChange, update does not, and query registers its URI on the
 * returned cursor.
 */
package com.meltavex.estate.deprecate.model;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.utils.Methods;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseModel {
    /**
     * Used by getUri below. The field is static and resolved at compile time, so a subclass that
     * declares its own AUTHORITY, such as AccountModel, must also override getUri for its value to
     * take effect.
     */
    public static final String AUTHORITY = "com.meltavex.estate.base";
    /**
     * Set by each subclass constructor; every statement in this class targets it.
     */
    public String tableName;
    public final String CONTENT_TYPE_BASE = "vnd.android.cursor.dir/";
    public final String CONTENT_ITEM_TYPE_BASE = "vnd.android.cursor.item/";
    public final String DEFAULT_SORT_ORDER = "_id ASC";

    /**
     * initProjectMap fills this with each column name mapped to itself. query passes null to
     * setProjectionMap instead of using it.
     */
    private Map<String, String> projectionMap;

    public abstract Class<?> getColumnClass();

    /**
     * Reads every public field of the column class by reflection, including inherited BaseColumns
     * constants such as _ID and _COUNT. The fields are static, so the object passed to get is
     * ignored. If a read fails, the key stays null and a null entry is stored.
     */
    public void initProjectMap(Class<?> columnClass) {
        projectionMap = new HashMap<String, String>();
        Field[] fields = columnClass.getFields();
        for (int i = 0; i < fields.length; i++) {
            String key = null;
            try {
                key = (String) fields[i].get(fields[i].getName());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            projectionMap.put(key, key);
        }
    }

    public Map<String, String> getProjectMap(Class<?> columnClass) {
        return null;
    }

    protected String getContentType() {
        return CONTENT_TYPE_BASE + tableName;
    }

    protected String getContentItemType() {
        return CONTENT_ITEM_TYPE_BASE + tableName;
    }

    public abstract String getCreateSql();

    /**
     * A single path segment means the whole table and gives the dir type, for example
     * vnd.android.cursor.dir/account. A second segment, as in account/5, gives
     * vnd.android.cursor.item/account.
     */
    public String getType(Uri uri) {
        if (uri.getPathSegments().size() > 1) {
            return getContentItemType();
        } else {
            return getContentType();
        }
    }

    /**
     * Appends the new row id to the given uri and notifies observers of it. Returns null when
     * insert gives no positive row id or throws; the exception is only printed.
     */
    public Uri insert(Uri uri, ContentValues initialValues, SQLiteOpenHelper openHelper, Context context) {
        Uri insertedUri = null;
        SQLiteDatabase db = openHelper.getWritableDatabase();
        try {
            long rowId = db.insert(tableName, null, initialValues);
            if (rowId > 0) {
                insertedUri = ContentUris.withAppendedId(uri, rowId);
                context.getContentResolver().notifyChange(insertedUri, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return insertedUri;
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder,
                        SQLiteOpenHelper openHelper, Context context) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(tableName);
        // With no projection map, the requested column names are passed to SQLite as given.
        qb.setProjectionMap(null);

        // For a row URI such as .../account/5, this adds _id=5, which the builder combines with
        // the caller's selection using AND.
        if (uri.getPathSegments().size() > 1) {
            qb.appendWhere("_id=" + uri.getPathSegments().get(1));
        }

        String orderBy;
        // A null or empty sort order falls back to _id ASC.
        if (TextUtils.isEmpty(sortOrder)) {
            orderBy = DEFAULT_SORT_ORDER;
        } else {
            orderBy = sortOrder;
        }

        try {
            Cursor c = qb.query(openHelper.getReadableDatabase(), projection, selection, selectionArgs, null, null,
                    orderBy);

            // Registers the uri so the cursor is told when notifyChange fires on it.
            c.setNotificationUri(context.getContentResolver(), uri);
            return c;
        } catch (SQLiteException e) {
            e.printStackTrace();

            // Shows a toast whose text depends on the debug flag, then returns null, so callers
            // must handle a null cursor.
            if (Methods.debugEnabled)
                Methods.showToast(EstateApplication.getContext().getString(R.string.database_exception_with_log), false);
            else
                Methods.showToast(EstateApplication.getContext().getString(R.string.database_exception_no_log), false);

            return null;
        }
    }

    /**
     * Inserts all values inside one transaction. Once the loop ends it returns values.length, even
     * if some inserts returned -1. If anything throws it returns 0: setTransactionSuccessful is
     * never reached and endTransaction rolls back, although observers were already notified for
     * rows inserted earlier in the loop.
     */
    public int bulkInsert(Uri parse, ContentValues[] values, SQLiteOpenHelper openHelper, Context context) {
        SQLiteDatabase db = openHelper.getWritableDatabase();
        int insertRet = 0;
        try {
            db.beginTransaction();

            for (int i = 0; i < values.length; i++) {
                long rowId = db.insert(tableName, null, values[i]);
                if (rowId > 0) {
                    Uri uri = ContentUris.withAppendedId(parse, rowId);
                    context.getContentResolver().notifyChange(uri, null);
                }
            }
            db.setTransactionSuccessful();
            insertRet = values.length;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Commits if the transaction was marked successful, otherwise rolls back.
                db.endTransaction();
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
        }
        return insertRet;
    }

    /**
     * For a row URI, the id is prefixed to the selection: uri .../account/3 with selection
     * isdefault = 1 becomes _id=3 AND (isdefault = 1). Returns the number of rows changed and
     * sends no change notification.
     */
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs,
                      SQLiteOpenHelper openHelper, Context context) {
        SQLiteDatabase db = openHelper.getWritableDatabase();
        int count;
        if (uri.getPathSegments().size() > 1) {
            String rowId = uri.getPathSegments().get(1);
            count = db.update(tableName, values,
                    "_id=" + rowId + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ") " : ""), selectionArgs);
        } else {
            count = db.update(tableName, values, selection, selectionArgs);
        }
        return count;
    }

    /**
     * Builds the where clause the same way as update, then notifies observers of the uri whether
     * or not any row was deleted.
     */
    public int delete(Uri uri, String selection, String[] selectionArgs, SQLiteOpenHelper openHelper, Context context) {
        SQLiteDatabase db = openHelper.getWritableDatabase();
        int count;
        if (uri.getPathSegments().size() > 1) {
            String rowId = uri.getPathSegments().get(1);
            count = db.delete(tableName, "_id=" + rowId + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""),
                    selectionArgs);
        } else {
            count = db.delete(tableName, selection, selectionArgs);
        }
        context.getContentResolver().notifyChange(uri, null);
        return count;
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.v("dbTest","BaseModel.onUpgrade(), oldVersion:" + oldVersion + ", newVersion:" + newVersion);
        defaultUpgrade(db);
    }

    /**
     * Drops the table and runs getCreateSql again, so all rows are lost. The subclasses' onUpgrade
     * methods call this.
     */
    protected void defaultUpgrade(SQLiteDatabase db) {
        Log.v("dbTest","BaseModel.defaultUpgrade()");
        db.execSQL("DROP TABLE IF EXISTS " + tableName);
        db.execSQL(getCreateSql());
    }

    public Uri getUri() {
        return Uri.parse("content://" + this.AUTHORITY + "/" + tableName);
    }
}

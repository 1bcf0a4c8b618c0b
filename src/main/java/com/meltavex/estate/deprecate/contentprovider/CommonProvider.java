/*
 * Serves the account table from one shared database file, account.db, which does not depend on who
 * is logged in. The static block maps AccountModel to code 5 for its table path and to 6 for
 * table/#. Each data method looks up the model by match code and delegates to it together with the
 * helper. The helper is built once in the provider's onCreate. Schema handling creates all tables,
 * drops and recreates them on downgrade, and upgrades by version records.
 */
package com.meltavex.estate.deprecate.contentprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.meltavex.estate.deprecate.model.AccountModel;
import com.meltavex.estate.deprecate.model.BaseModel;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class CommonProvider extends ContentProvider {
    /**
     * Differs from the per-user provider's authority, so the two providers' URIs do not collide.
     */
    private static final String AUTHORITY = "com.meltavex.estate.common";

    /**
	 * Important issue:
	 * 
	 * 1.  When you add a new table, remember to increase databaseVersion
	 * 2. When you do a incremental upgrade, add a record to the @modifiedRecords 
	 *     a. the version in the ModeifiedDBRecord should exceed the current databaseVersion
	 *     b. the afftect tables should all be added in modifiedRecords.models
	 * 3. When you do a full upgrade, which means it is non-incremental. In which case you should change two versions to the
	 *     same
	 * 4. Never drop columns, it is easy to make mistake, just ignore it.
	 * 
	 * 
	 */

	static String databaseName = "account.db";
    /**
     * Stored databases older than version 6 upgrade every registered model; from 6 upward, only
     * the models in modifiedRecords within the version span are upgraded.
     */
    static int fullUpgradeVersion = 6;
	static int databaseVersion = 27;
	/**
	 * For example, going from 10 to 27 matches records 11 through 27, all AccountModel, which the
	 * set in onUpgrade reduces to a single call.
	 */
	static ModifiedDBRecord[] modifiedRecords = new ModifiedDBRecord[] {
    	new ModifiedDBRecord(11).addModel(AccountModel.getInstance()),
    	new ModifiedDBRecord(12).addModel(AccountModel.getInstance()),
    	new ModifiedDBRecord(13).addModel(AccountModel.getInstance()),
    	new ModifiedDBRecord(15).addModel(AccountModel.getInstance()),
    	new ModifiedDBRecord(16).addModel(AccountModel.getInstance()),
    	new ModifiedDBRecord(17).addModel(AccountModel.getInstance()),
    	new ModifiedDBRecord(18).addModel(AccountModel.getInstance()),
    	new ModifiedDBRecord(19).addModel(AccountModel.getInstance()),
    	new ModifiedDBRecord(20).addModel(AccountModel.getInstance()),
    	new ModifiedDBRecord(21).addModel(AccountModel.getInstance()),
    	new ModifiedDBRecord(22).addModel(AccountModel.getInstance()),
    	new ModifiedDBRecord(23).addModel(AccountModel.getInstance()),
    	new ModifiedDBRecord(25).addModel(AccountModel.getInstance()),
    	new ModifiedDBRecord(26).addModel(AccountModel.getInstance()),
    	new ModifiedDBRecord(27).addModel(AccountModel.getInstance()),
    };
    
	/**
	 * Keys are uriMatcher codes; the values also serve as the table list for creation, downgrade
	 * and full upgrade.
	 */
	static Map<Integer, BaseModel> modelsByMatchCode = new HashMap<Integer, BaseModel>();

    static public final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	
    CommonDatabaseHelper dbHelper;

    static {
    	 modelsByMatchCode.put(5, AccountModel.getInstance());
    	 modelsByMatchCode.put(6, AccountModel.getInstance());
    	 uriMatcher.addURI(AUTHORITY, AccountModel.getInstance().tableName, 5);
    	 uriMatcher.addURI(AUTHORITY, AccountModel.getInstance().tableName + "/#", 6);
    	 
    }
    
    /**
     * Static because the file name comes from a fixed static field, unlike the per-user helper.
     */
    public static class CommonDatabaseHelper extends SQLiteOpenHelper {
        public CommonDatabaseHelper(Context context) {
            super(context, databaseName, null, databaseVersion);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

        	for(Map.Entry<Integer, BaseModel> entry : modelsByMatchCode.entrySet()) {
        		db.execSQL(entry.getValue().getCreateSql());
        	}
        	
        }
        
        @Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			 for(Map.Entry<Integer, BaseModel> entry : modelsByMatchCode.entrySet()) {
				 
				 db.execSQL("DROP TABLE IF EXISTS " + entry.getValue().tableName);
			 }
			
			// Tables are dropped first so creation starts from an empty schema; stored rows are
			// lost.
			onCreate(db);
		}

		@Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        	// Same selection as the per-user helper: a stored version of 3 takes every model,
        	// while 12 takes records 13 through 27.
        	HashSet<BaseModel> models = new HashSet<BaseModel>();
        	if(oldVersion < fullUpgradeVersion) {
        		models.addAll(modelsByMatchCode.values());
        	} else {
        		if(modifiedRecords.length > 0) {
        			for(ModifiedDBRecord modifiedRecord : modifiedRecords) {
            			if(modifiedRecord.version > oldVersion && modifiedRecord.version <= newVersion) {
            				models.addAll(modifiedRecord.models);
            			}
            		}
        		}
        		
        	}
        	for(BaseModel model : models) {
        		model.onUpgrade(db, oldVersion, newVersion);
        	}
        }
        
    }

    /**
     * Builds the helper at provider start; SQLiteOpenHelper defers opening the file until the
     * first getReadableDatabase or getWritableDatabase call.
     */
    @Override
    public boolean onCreate() {
        dbHelper = new CommonDatabaseHelper(getContext());
        return true;
    }


    /**
     * The URI must be registered in the static block, since the looked-up model is used without a
     * null check; the same holds for the other data methods.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

    	BaseModel model = modelsByMatchCode.get(uriMatcher.match(uri));
    	return model.delete(uri, selection, selectionArgs, dbHelper, getContext());
    }

    @Override
    public String getType(Uri uri) {

    	BaseModel model = modelsByMatchCode.get(uriMatcher.match(uri));
    	return model.getType(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {

    	BaseModel model = modelsByMatchCode.get(uriMatcher.match(uri));
        return model.insert(uri, values, dbHelper, getContext());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {

    	BaseModel model = modelsByMatchCode.get(uriMatcher.match(uri));
    	return model.query(uri, projection, selection, selectionArgs, sortOrder, dbHelper, getContext());
        
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

    	BaseModel model = modelsByMatchCode.get(uriMatcher.match(uri));
    	return model.update(uri, values, selection, selectionArgs, dbHelper, getContext());
    }

}

/*
 * Routes content URIs to table models and passes each insert, bulk insert, query, update or delete
 * to the matched model, along with a SQLiteOpenHelper for the logged-in user's own database file.
 * The static block fills uriMatcher and modelsByMatchCode together, giving each model one code for
 * its table path and one for table/#. No helper exists until the first data call, when
 * getDatabaseHelper names the file from the session user id; a later change of that id replaces
 * the helper. Schema creation and downgrade walk every registered model, while upgrades use
 * modifiedRecords to pick only the models changed between the two versions.
 */
package com.meltavex.estate.deprecate.contentprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.errorMessage.ErrorMessageModel;
import com.meltavex.estate.deprecate.model.BaseModel;
import com.meltavex.estate.deprecate.model.LeadPhoneModel;
import com.meltavex.estate.deprecate.model.MiniPubliserDraftModel;
import com.meltavex.estate.deprecate.model.NotificationModel;
import com.meltavex.estate.deprecate.model.NotificationNewLeadModel;
import com.meltavex.estate.deprecate.model.NotificationOpportunitiesModel;
import com.meltavex.estate.deprecate.model.NotificationTaskReminderModel;
import com.meltavex.estate.deprecate.model.PipeLineStageModel;
import com.meltavex.estate.deprecate.model.ReadVoiceModel;
import com.meltavex.estate.deprecate.model.VirtualMessageChatModel;
import com.meltavex.estate.deprecate.statisticsLog.StatisticsModel;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class BaseProvider extends ContentProvider {
	
	/**
	 * Both authority constants hold the same string, so the registrations made under either name
	 * answer to one authority.
	 */
	private static final String AUTHORITY = "com.meltavex.estate.base";
	private static final String BASE_USER_AUTHORITY = "com.meltavex.estate.base";
	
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
    static int fullUpgradeVersion = 1;
	/**
	 * Schema version handed to SQLiteOpenHelper: a stored database below it triggers onUpgrade on
	 * open, one above it triggers onDowngrade. It must be at least the highest version in
	 * modifiedRecords, here 25, or that record is never selected by onUpgrade.
	 */
	static int databaseVersion = 25;
	/**
	 * Each record names the models whose tables changed at that schema version. onUpgrade takes
	 * every record whose version lies above the stored version and at or below the new one, and a
	 * model such as NotificationModel may appear in many records.
	 */
	static ModifiedDBRecord[] modifiedRecords = new ModifiedDBRecord[] {
    	new ModifiedDBRecord(4).addModel(PipeLineStageModel.getInstance()),
    	new ModifiedDBRecord(5).addModel(VirtualMessageChatModel.getInstance()),
    	new ModifiedDBRecord(6).addModel(VirtualMessageChatModel.getInstance()),
    	new ModifiedDBRecord(7).addModel(VirtualMessageChatModel.getInstance()),
    	new ModifiedDBRecord(8).addModel(LeadPhoneModel.getInstance()),
    	new ModifiedDBRecord(9).addModel(NotificationModel.getInstance()),
    	new ModifiedDBRecord(10).addModel(NotificationNewLeadModel.getInstance()),
    	new ModifiedDBRecord(11).addModel(NotificationModel.getInstance()),
    	new ModifiedDBRecord(12).addModel(NotificationModel.getInstance()),
    	new ModifiedDBRecord(13).addModel(NotificationTaskReminderModel.getInstance()),
    	new ModifiedDBRecord(14).addModel(NotificationOpportunitiesModel.getInstance()),
    	new ModifiedDBRecord(15).addModel(NotificationModel.getInstance()),
    	new ModifiedDBRecord(16).addModel(NotificationModel.getInstance()),
    	new ModifiedDBRecord(17).addModel(NotificationModel.getInstance()),
    	new ModifiedDBRecord(18).addModel(NotificationTaskReminderModel.getInstance()),
    	new ModifiedDBRecord(19).addModel(NotificationModel.getInstance()),
    	new ModifiedDBRecord(20).addModel(NotificationModel.getInstance()),
    	new ModifiedDBRecord(21).addModel(NotificationModel.getInstance()),
    	new ModifiedDBRecord(22).addModel(NotificationTaskReminderModel.getInstance()),
    	new ModifiedDBRecord(23).addModel(NotificationOpportunitiesModel.getInstance()),
    	new ModifiedDBRecord(24).addModel(NotificationModel.getInstance()),
    	new ModifiedDBRecord(25).addModel(NotificationModel.getInstance()),
    };
    
	/**
	 * Keys are the codes uriMatcher returns, filled in the static block; the values double as the
	 * table list for onCreate, onDowngrade and a full upgrade, with every model present under two
	 * keys.
	 */
	static Map<Integer, BaseModel> modelsByMatchCode = new HashMap<Integer, BaseModel>();

    /**
     * Returns UriMatcher.NO_MATCH for an unregistered URI, which has no entry in
     * modelsByMatchCode, so the lookups in the data methods yield null.
     */
    public static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Helper for the user recorded in cachedUserId; it is read and replaced only inside
     * getDatabaseHelper, whose synchronization keeps two threads from building or closing helpers
     * at once.
     */
    DatabaseHelper dbHelper;

	// The database file is per user, so the helper is reopened whenever the current user changes
	private synchronized DatabaseHelper getDatabaseHelper() {
		// The session id is compared with the id the current file was named for; on the first call
		// the comparison is against 0 while no helper exists yet, so nothing is closed then.
		if(cachedUserId != ModuleProvider.getInstance().getUserRepo().getSessionStore().getUserId()) {
			if(dbHelper != null) {
				dbHelper.close();
				dbHelper= null;
			}
		}
		
		// Building the helper calls getDatabaseName, which throws when nobody is logged in; the
		// exception is caught here, dbHelper stays null, and each data method then returns -1 or
		// null.
		try {
			if(dbHelper == null) {
				dbHelper = new DatabaseHelper(getContext());
			}
		} catch(Exception e) {
			e.printStackTrace();
		}       
		
		return dbHelper;
	}
	
	/**
	 * User id the current database file name was built from; set only in getDatabaseName, and 0
	 * before the first successful call.
	 */
	long cachedUserId = 0L;
	
	/**
	 * Must only be reached while logged in. Records the session user id in cachedUserId and builds
	 * the file name from it, so user id 42 gives estate_42.db.
	 */
	private String getDatabaseName() {
		if(!ModuleProvider.getInstance().getLoginRepo().isLoggedIn()) {
			throw new RuntimeException("ModuleProvider.getInstance().getUserRepo().getUserInfoImmediate().getUserId() not intialize, why db request?");
		}
		cachedUserId = ModuleProvider.getInstance().getUserRepo().getSessionStore().getUserId();
		return "estate_" + ModuleProvider.getInstance().getUserRepo().getSessionStore().getUserId() + ".db";
	}

    /**
     * Android creates providers through this no-argument constructor; all setup lives in the
     * static block and in the lazily built helper.
     */
    public BaseProvider() {
    }

    /**
     * Inner rather than static so that its constructor can ask the enclosing provider for the
     * per-user file name.
     */
    public class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context) {
            // The name is fixed when the helper is built; the file itself is opened, and onCreate
            // or onUpgrade run, on the helper's first getReadableDatabase or getWritableDatabase
            // call.
            super(context, BaseProvider.this.getDatabaseName(), null, databaseVersion);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        	// Called when the user's file has no schema yet; creates the tables from each model's
        	// own SQL.
        	for(Map.Entry<Integer, BaseModel> entry : modelsByMatchCode.entrySet()) {
        		db.execSQL(entry.getValue().getCreateSql());
        	}
        	// Stores the creation time in MY_PREF under first_launch_time. Since each user has a
        	// separate file, building a new user's database overwrites the value. commit writes it
        	// synchronously.
        	SharedPreferences pref = EstateApplication.getContext().getSharedPreferences("MY_PREF", Context.MODE_PRIVATE);
        	Editor editor = pref.edit();
        	editor.putLong("first_launch_time", System.currentTimeMillis());
        	editor.commit();
        	
        }

    	@Override
    	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    		 // Rebuilds rather than migrates: every registered table is dropped, losing its rows,
    		 // and onCreate below recreates the tables.
    		 for(Map.Entry<Integer, BaseModel> entry : modelsByMatchCode.entrySet()) {
    			 
    			 db.execSQL("DROP TABLE IF EXISTS " + entry.getValue().tableName);
     		}
    		SharedPreferences pref = EstateApplication.getContext().getSharedPreferences(
   				"MY_PREF", Context.MODE_PRIVATE);
   			Editor editor = pref.edit();
   			// Sets the same is_upgrade_database flag as onUpgrade, so a downgrade leaves the same
   			// mark as an upgrade.
   			editor.putBoolean("is_upgrade_database", true);
   			editor.commit();

    		// Runs after the drops so the create statements meet no existing tables; it also
    		// rewrites first_launch_time.
    		onCreate(db);
    	}
    	
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        	Log.e("BaseAdapter", "dev, onUpgrade...");
        	// A set, so a model reached through several records or match codes gets one onUpgrade
        	// call whenever it is the same object each time.
        	HashSet<BaseModel> models = new HashSet<BaseModel>();
        	// With fullUpgradeVersion at 1, this branch takes stored versions below 1; every
        	// registered model is then upgraded.
        	if(oldVersion < fullUpgradeVersion) {
        		models.addAll(modelsByMatchCode.values());
        	} else {
        		//模型升级， 例如DB从版本4 到版本 8 则要升级的表为 total modifiedRecords[].version > 4  且 <= 8
        		if(modifiedRecords.length > 0) {
        			for(ModifiedDBRecord modifiedRecord : modifiedRecords) {
        				// The range excludes the old version and includes the new one. Going from
        				// 8 to 11 takes records 9, 10 and 11, that is NotificationModel and
        				// NotificationNewLeadModel, but not LeadPhoneModel from record 8.
        				if(modifiedRecord.version > oldVersion && modifiedRecord.version <= newVersion) {
        					models.addAll(modifiedRecord.models);
        				}
        			}
        		}
        		
        	}
        	for(BaseModel model : models) {
        		// Each chosen model gets the full old and new versions in a single call and
        		// handles the whole span itself.
        		model.onUpgrade(db, oldVersion, newVersion);
        	}
			SharedPreferences pref = EstateApplication.getContext().getSharedPreferences(
					"MY_PREF", Context.MODE_PRIVATE);
			Editor editor = pref.edit();
			// Flag left in MY_PREF after a schema upgrade; nothing in this class reads or clears
			// it.
			editor.putBoolean("is_upgrade_database", true);
			editor.commit();
        }
    }

    static {
    	 // Each model gets an even code for its table path and the next odd code for table/#,
    	 // where # matches one numeric path segment such as a row id. Both codes map to the same
    	 // model, which receives the URI to tell them apart.
    	 modelsByMatchCode.put(60, ErrorMessageModel.getInstance());
    	 modelsByMatchCode.put(61, ErrorMessageModel.getInstance());
    	 uriMatcher.addURI(AUTHORITY, ErrorMessageModel.getInstance().tableName, 60);
    	 uriMatcher.addURI(AUTHORITY, ErrorMessageModel.getInstance().tableName + "/#", 61);
    	 
    	 modelsByMatchCode.put(72, ReadVoiceModel.getInstance());
    	 modelsByMatchCode.put(73, ReadVoiceModel.getInstance());
    	 uriMatcher.addURI(AUTHORITY, ReadVoiceModel.getInstance().tableName, 72);
    	 uriMatcher.addURI(AUTHORITY, ReadVoiceModel.getInstance().tableName + "/#", 73);
    	 
    	 modelsByMatchCode.put(74, MiniPubliserDraftModel.getInstance());
    	 modelsByMatchCode.put(75, MiniPubliserDraftModel.getInstance());
    	 uriMatcher.addURI(AUTHORITY, MiniPubliserDraftModel.getInstance().tableName, 74);
    	 uriMatcher.addURI(AUTHORITY, MiniPubliserDraftModel.getInstance().tableName + "/#", 75);
    	 
    	 modelsByMatchCode.put(76, StatisticsModel.getInstance());
    	 modelsByMatchCode.put(77, StatisticsModel.getInstance());
    	 uriMatcher.addURI(AUTHORITY, StatisticsModel.getInstance().tableName, 76);
    	 uriMatcher.addURI(AUTHORITY, StatisticsModel.getInstance().tableName + "/#", 77);
    	 
    	 
    	 // The registrations from here on are the tables listed in modifiedRecords; the four above
    	 // have no record and are upgraded only on the full-upgrade branch.
    	 modelsByMatchCode.put(80, PipeLineStageModel.getInstance());
    	 modelsByMatchCode.put(81, PipeLineStageModel.getInstance());
    	 uriMatcher.addURI(BASE_USER_AUTHORITY, PipeLineStageModel.getInstance().tableName, 80);
    	 uriMatcher.addURI(BASE_USER_AUTHORITY, PipeLineStageModel.getInstance().tableName + "/#", 81);
    	 
    	 modelsByMatchCode.put(82, VirtualMessageChatModel.getInstance());
    	 modelsByMatchCode.put(83, VirtualMessageChatModel.getInstance());
    	 uriMatcher.addURI(BASE_USER_AUTHORITY, VirtualMessageChatModel.getInstance().tableName, 82);
    	 uriMatcher.addURI(BASE_USER_AUTHORITY, VirtualMessageChatModel.getInstance().tableName + "/#", 83);
    	 
    	 modelsByMatchCode.put(84, LeadPhoneModel.getInstance());
    	 modelsByMatchCode.put(85, LeadPhoneModel.getInstance());
    	 uriMatcher.addURI(BASE_USER_AUTHORITY, LeadPhoneModel.getInstance().tableName, 84);
    	 uriMatcher.addURI(BASE_USER_AUTHORITY, LeadPhoneModel.getInstance().tableName + "/#", 85);
    	 
    	 modelsByMatchCode.put(86, NotificationModel.getInstance());
    	 modelsByMatchCode.put(87, NotificationModel.getInstance());
    	 uriMatcher.addURI(BASE_USER_AUTHORITY, NotificationModel.getInstance().tableName, 86);
    	 uriMatcher.addURI(BASE_USER_AUTHORITY, NotificationModel.getInstance().tableName + "/#", 87);
    	 
    	 modelsByMatchCode.put(88, NotificationNewLeadModel.getInstance());
    	 modelsByMatchCode.put(89, NotificationNewLeadModel.getInstance());
    	 uriMatcher.addURI(BASE_USER_AUTHORITY, NotificationNewLeadModel.getInstance().tableName, 88);
    	 uriMatcher.addURI(BASE_USER_AUTHORITY, NotificationNewLeadModel.getInstance().tableName + "/#", 89);
    	 
    	 modelsByMatchCode.put(90, NotificationTaskReminderModel.getInstance());
    	 modelsByMatchCode.put(91, NotificationTaskReminderModel.getInstance());
    	 uriMatcher.addURI(BASE_USER_AUTHORITY, NotificationTaskReminderModel.getInstance().tableName, 90);
    	 uriMatcher.addURI(BASE_USER_AUTHORITY, NotificationTaskReminderModel.getInstance().tableName + "/#", 91);
    	 
    	 modelsByMatchCode.put(92, NotificationOpportunitiesModel.getInstance());
    	 modelsByMatchCode.put(93, NotificationOpportunitiesModel.getInstance());
    	 uriMatcher.addURI(BASE_USER_AUTHORITY, NotificationOpportunitiesModel.getInstance().tableName, 92);
    	 uriMatcher.addURI(BASE_USER_AUTHORITY, NotificationOpportunitiesModel.getInstance().tableName + "/#", 93);

    	 
    }


	/**
	 * Returns -1 when the URI is unregistered, or when no helper can be built because nobody is
	 * logged in.
	 */
	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		BaseModel model = modelsByMatchCode.get(uriMatcher.match(uri));
		DatabaseHelper dbHelper = getDatabaseHelper();
		if((dbHelper == null) || (model == null)) {
			return -1;
		}
		return model.bulkInsert(uri, values, dbHelper, getContext());
	}

    /**
     * Opens nothing here: the database name needs a logged-in user, so creating the helper waits
     * for the first data call.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Same pattern as the other data methods: resolve the model, get the helper, return -1 if
     * either is missing, otherwise delegate.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
    	BaseModel model = modelsByMatchCode.get(uriMatcher.match(uri));
    	DatabaseHelper dbHelper = getDatabaseHelper();
    	if((dbHelper == null) || (model == null)) {
    		return -1;
    	}
        return model.delete(uri, selection, selectionArgs, dbHelper, getContext());
    }

    /**
     * Needs no database, so it works before login; an unregistered URI gives null.
     */
    @Override
    public String getType(Uri uri) {
    	BaseModel model = modelsByMatchCode.get(uriMatcher.match(uri));
    	if(model == null) {
    		return null;
    	}
    	return model.getType(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
    	BaseModel model = modelsByMatchCode.get(uriMatcher.match(uri));
    	DatabaseHelper dbHelper = getDatabaseHelper();
    	if((dbHelper == null) || (model == null)) {
    		return null;
    	}
        return model.insert(uri, values, dbHelper, getContext());
    }

    /**
     * Returns null for an unregistered URI or when no helper can be built, so callers must handle
     * a null cursor.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
    	BaseModel model = modelsByMatchCode.get(uriMatcher.match(uri));
    	DatabaseHelper dbHelper = getDatabaseHelper();
    	if((dbHelper == null) || (model == null)) {
    		return null;
    	}
    	return model.query(uri, projection, selection, selectionArgs, sortOrder, dbHelper, getContext());
        
    }

    /**
     * Returns -1 instead of a row count when the URI is unregistered or no helper exists.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    	BaseModel model = modelsByMatchCode.get(uriMatcher.match(uri));
    	// The helper is fetched once through the synchronized getter and reused below.
    	DatabaseHelper dbHelper = getDatabaseHelper();
    	if((dbHelper == null) || (model == null)) {
    		return -1;
    	}
    	return model.update(uri, values, selection, selectionArgs, dbHelper, getContext());
    }
}

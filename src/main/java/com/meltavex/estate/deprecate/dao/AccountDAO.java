/*
 * Keeps the locally stored login accounts in the SQLite "account" table. queryAccount reads the
 * table directly through a lazily created CommonDatabaseHelper, while every write goes through the
 * content resolver at AccountModel's URI. saveUserInfo records a login: it clears the last_login
 * and isdefault marks on the other rows, then updates or inserts this account's row with both
 * marks set, and logOut clears isdefault again. getUserInfo reads all rows back, newest
 * last_login_time first, into a JsonObject keyed by account, and refills the shared
 * Variables.activityNames list. The pwd and sessionkey columns go through encode on write and
 * decode on read, which are the same per-character XOR.
 */
package com.meltavex.estate.deprecate.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.utils.Variables;
import com.meltavex.estate.deprecate.contentprovider.CommonProvider;
import com.meltavex.estate.deprecate.model.AccountModel;
import com.meltavex.estate.utils.DateFormat;
import com.meltavex.estate.utils.json.JsonObject;

import java.util.Date;

public class AccountDAO implements DAO {
	/**
	 * Created on the first queryAccount call from the application context and reused afterwards;
	 * it stays null until then.
	 */
	CommonProvider.CommonDatabaseHelper dbHelper;
	
	/**
	 * Single character XORed into every char by encode and decode; rows written with one key value
	 * no longer decode to their original text under another.
	 */
	private static char key = 'c';
	

	/**
	 * Reverses encode because XOR is its own inverse: 'a' (0x61) XOR 'c' (0x63) gives 0x02, and
	 * 0x02 XOR 'c' gives 'a' back. Null in gives null out, and the length never changes.
	 */
	private String decode(String data){
		if (null == data)
			return null;
		char[] base64array = data.toCharArray();
		StringBuilder encodeData = new StringBuilder();
		for(int i = 0; i < base64array.length; i++)
			encodeData.append((char)(base64array[i]^key));
		return encodeData.toString();
	}
	
	/**
	 * Same XOR as decode, applied before pwd and sessionkey are written; the result can hold
	 * control characters such as 0x02, so it is meant to be read back only through decode.
	 */
	public String encode(String data){
		if (null == data)
			return null;
		char[] base64array = data.toCharArray();
		StringBuilder encodeData = new StringBuilder();
		for(int i = 0; i < base64array.length; i++)
			encodeData.append((char)(base64array[i]^key));
		return encodeData.toString();
	}
	/**
	 * Returns one entry per account row, keyed by the account string and holding a nested
	 * JsonObject of its columns. If two rows share an account value, the later row (the one with
	 * the older last_login_time) overwrites the earlier. Any error, including a missing column, is
	 * logged, and the method returns whatever was built so far, possibly an empty object.
	 */
	public JsonObject getUserInfo (Context context) {
		JsonObject user = new JsonObject();
		// Cleared before the query so that the shared list ends up holding the non-empty account
		// names read here, in login-time order; on failure it is left partly filled or empty.
		Variables.activityNames.clear();
		Cursor cusror = null;
		try {
			// A null projection and selection read every mapped column of every row.
			cusror = queryAccount(
					context, null, null, null, " last_login_time DESC");
			if (cusror!=null && cusror.moveToFirst()) {
				// Column indexes are looked up once, outside the loop; getColumnIndexOrThrow
				// throws if the table lacks any of these columns, and the catch below then returns
				// an empty result.
				final int _id = cusror.getColumnIndexOrThrow("_id");
				final int uid = cusror.getColumnIndexOrThrow("uid");
				final int account = cusror.getColumnIndexOrThrow("account");
				final int first_name = cusror.getColumnIndexOrThrow("first_name");
				final int last_name = cusror.getColumnIndexOrThrow("last_name");
				final int email = cusror.getColumnIndexOrThrow("email");
				final int phone_number = cusror.getColumnIndexOrThrow("phone_number");
				final int role = cusror.getColumnIndexOrThrow("role");
				final int role_name = cusror.getColumnIndexOrThrow("role_name");
				final int is_admin = cusror.getColumnIndexOrThrow("is_admin");
				final int is_lender = cusror.getColumnIndexOrThrow("is_lender");
				final int pwd = cusror.getColumnIndexOrThrow("pwd");
				final int proxy= cusror.getColumnIndexOrThrow("proxy");
				final int sessionkey= cusror.getColumnIndexOrThrow("sessionkey");
				final int uniq_key= cusror.getColumnIndexOrThrow("uniq_key");
				final int isdefault= cusror.getColumnIndexOrThrow("isdefault");
				final int last_login= cusror.getColumnIndexOrThrow("last_login");
				final int headphoto= cusror.getColumnIndexOrThrow("headphoto");
				final int srt_key = cusror.getColumnIndexOrThrow("srt_key");
				final int head_url = cusror.getColumnIndexOrThrow("head_url");
				final int perfect_code = cusror.getColumnIndexOrThrow("perfect_code");
				final int full_name = cusror.getColumnIndexOrThrow("full_name");
				final int gender = cusror.getColumnIndexOrThrow("gender");
				final int source = cusror.getColumnIndexOrThrow("source");
				final int inviter_id = cusror.getColumnIndexOrThrow("inviter_id");
				final int status = cusror.getColumnIndexOrThrow("status");
				final int is_system_head = cusror.getColumnIndexOrThrow("is_system_head");
				final int team_id = cusror.getColumnIndexOrThrow("team_id");
				final int create_time = cusror.getColumnIndexOrThrow("create_time");
				final int team_role = cusror.getColumnIndexOrThrow("team_role");
				final int team_role_name = cusror.getColumnIndexOrThrow("team_role_name");
				final int has_build_site = cusror.getColumnIndexOrThrow("has_build_site");
				final int is_free_trail_account = cusror.getColumnIndexOrThrow("is_free_trail_account");

				do {
					JsonObject oneUser = new JsonObject();
					oneUser.put("_id", cusror.getLong(_id));
					oneUser.put("uid", cusror.getLong(uid));
					oneUser.put("account", cusror.getString(account));
					oneUser.put("first_name", cusror.getString(first_name));
					oneUser.put("last_name", cusror.getString(last_name));
					oneUser.put("email", cusror.getString(email));
					oneUser.put("phone_number", cusror.getString(phone_number));
					oneUser.put("role", cusror.getInt(role));
					oneUser.put("role_name", cusror.getString(role_name));
					// Flag columns are stored as integers; only 1 maps to true, and any other
					// value, including 0, maps to false.
					oneUser.put("is_admin", (1 == cusror.getInt(is_admin)));
					oneUser.put("is_lender", (1 == cusror.getInt(is_lender)));
					// pwd and sessionkey were stored through encode in saveUserInfo, so decode
					// restores the plain values here.
					oneUser.put("pwd", decode(cusror.getString(pwd)));
					oneUser.put("proxy", cusror.getString(proxy));
					oneUser.put("sessionkey", decode(cusror.getString(sessionkey)));
					oneUser.put("isdefault", cusror.getString(isdefault));
					oneUser.put("uniq_key", cusror.getString(uniq_key));
					oneUser.put("last_login", cusror.getInt(last_login));
					oneUser.put("headphoto", cusror.getBlob(headphoto));
					oneUser.put("srt_key", cusror.getString(srt_key));
					oneUser.put("head_url", cusror.getString(head_url));
					oneUser.put("perfect_code", cusror.getLong(perfect_code));
					oneUser.put("full_name", cusror.getString(full_name));
					oneUser.put("gender", cusror.getInt(gender));
					oneUser.put("source", cusror.getInt(source));
					oneUser.put("inviter_id", cusror.getLong(inviter_id));
					oneUser.put("status", cusror.getInt(status));
					oneUser.put("is_system_head", (1 == cusror.getInt(is_system_head)));
					oneUser.put("team_id", cusror.getLong(team_id));
					oneUser.put("create_time", cusror.getLong(create_time));
					oneUser.put("team_role", cusror.getInt(team_role));
					oneUser.put("team_role_name", cusror.getString(team_role_name));
					oneUser.put("has_build_site", (1 == cusror.getInt(has_build_site)));
					oneUser.put("is_free_trail_account", (1 == cusror.getInt(is_free_trail_account)));
					// An empty account is still added to the result under the empty key, but it is
					// left out of activityNames.
					if(!"".equals(cusror.getString(account))){
						Variables.activityNames.add(cusror.getString(account));
					}
					user.put(cusror.getString(account), oneUser);
				} while (cusror.moveToNext());
			}
		} catch (Exception e) {
			Log.d("dao", "error " + e);
			e.printStackTrace();
		}finally {
			// Closing in finally releases the cursor on both the normal path and the exception
			// path.
			if (cusror!=null) {
				cusror.close();
			}
		}
		return user;
	}

	/**
	 * Clears the default mark on every row with isdefault=1 without deleting any row, so
	 * getUserInfo still returns those accounts afterwards.
	 */
	public void logOut(Context context) {
		ContentValues values = new ContentValues();
        values.put("isdefault", "0");
        context.getContentResolver().update(AccountModel.getInstance().getUri(),values,"isdefault=1",null);
	}
	/**
	 * Queries the account table directly on the readable database rather than through the content
	 * resolver, and AccountModel's projection map decides which column names the query may use. It
	 * returns null when the query throws, so callers must check for null and close any cursor they
	 * get. EstateApplication.getContext() must be non-null on the first call, because dbHelper is
	 * only created then.
	 */
	public Cursor queryAccount(Context context, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("account");
		qb.setProjectionMap(AccountModel.getInstance().getProjectMap(
				AccountModel.getInstance().getColumnClass()));
		if (dbHelper == null && EstateApplication.getContext() != null) {
	       	dbHelper = new CommonProvider.CommonDatabaseHelper(EstateApplication.getContext());
	    }
	    SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = qb.query(db, projection,
					selection, selectionArgs, null, null, sortOrder);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}
	
	/**
	 * Records a login for the account in user. It returns true when a new row was inserted, and
	 * false when an existing row for that account was updated, when context is null, or when an
	 * exception is caught. On both write paths the written row gets isdefault "1", last_login 1
	 * and last_login_time set to now, after those marks are cleared on the other rows.
	 */
	public boolean saveUserInfo(JsonObject user, Context context) {
		if (null == context) {
			return false;
		}
		// Numbers are read through getNum and cast down, which drops any fraction, so 3.9 is
		// stored as 3.
		long uid = (long) user.getNum("uid");
		String account = user.getString("account");
		String first_name = user.getString("first_name");
		String last_name = user.getString("last_name");
		String email = user.getString("email");
		String phone_number = user.getString("phone_number");
		int role = (int) user.getNum("role");
		String role_name = user.getString("role_name");
		String pwd = user.getString("pwd");
		String sessionkey = user.getString("sessionkey");
		String uniq_key = user.getString("uniq_key");
		String srt_key = user.getString("srt_key");
		String head_url = user.getString("head_url");
		long perfect_code = (long) user.getNum("perfect_code");
		String full_name = user.getString("full_name");
		int gender = (int) user.getNum("gender");
		int source = (int) user.getNum("source");
		long inviter_id = (long) user.getNum("inviter_id");		
		int status = (int) user.getNum("status");
		int is_system_head = user.getBool("is_system_head") == true ? 1 : 0;
		long team_id = (long) user.getNum("team_id");
		long create_time = (long) user.getNum("create_time");
		int  team_role = (int) user.getNum("team_role");
		String team_role_name = user.getString("team_role_name");
		boolean is_admin = user.getBool("is_admin");
		boolean is_lender = user.getBool("is_lender");
		int has_build_site = user.getBool("has_build_site") == true ? 1 : 0;
		boolean is_free_trail_account = user.getBool("is_free_trail_account");
		
		Cursor cursor = null;
		try {
			// Only checks whether a row with this account exists; the _id value itself is never
			// read.
			cursor = queryAccount(context,
					new String[] { "_id" }, "account=?", new String[] { account }, null);
			ContentValues cfValues = new ContentValues();
			// Runs before either branch so that the row written below is left as the one marked
			// with last_login 1.
			cfValues.put("last_login", 0);
			//第一条数据last_login为1的值修改为0，防止修改新数据
			context.getContentResolver().update(AccountModel.getInstance().getUri(),cfValues,"last_login = 1",null);
			
			if (cursor != null && cursor.moveToFirst()) {
				ContentValues cvValues = new ContentValues();
				cvValues.put("isdefault", "0");
				// isdefault is cleared on all rows, including this account's own row, before the
				// full update below sets it back to "1", which leaves this account as the default.
				context.getContentResolver().update(AccountModel.getInstance().getUri(),cvValues,"isdefault=1",null);
				// 刷新当前的账号数据	
				ContentValues values = new ContentValues();
				values.put("uid", uid);
				values.put("account", account);
				values.put("first_name", first_name);
				values.put("last_name", last_name);
				values.put("email", email);
				values.put("phone_number", phone_number);
				values.put("role", role);
				values.put("role_name", role_name);
				values.put("is_admin", is_admin == true ? 1 : 0);
				values.put("is_lender", is_lender == true ? 1 : 0);
				values.put("pwd", encode(pwd));
				// proxy is written as "0" on every save, whatever value was stored before.
				values.put("proxy", "0");
				values.put("sessionkey", encode(sessionkey));
				values.put("uniq_key", uniq_key);
				values.put("isdefault", "1");
				values.put("last_login", 1);
				values.put("srt_key", srt_key);
				values.put("head_url", head_url);
				values.put("perfect_code", perfect_code);
				// getUserInfo orders rows by this column descending, so the value stored here
				// decides which account comes first.
				values.put("last_login_time", DateFormat
						.formatDateWithPattern(new Date(), null));
				values.put("full_name", full_name);
				values.put("gender", gender);
				values.put("source", source);
				values.put("inviter_id", inviter_id);
				values.put("status", status);
				values.put("is_system_head", is_system_head);
				values.put("team_id", team_id);
				values.put("create_time", create_time);
				values.put("team_role", team_role);
				values.put("team_role_name", team_role_name);
				values.put("has_build_site", has_build_site);
				values.put("is_free_trail_account", is_free_trail_account == true ? 1 : 0);
				// The account is quoted with sqlEscapeString because it is concatenated into the
				// where clause; the update applies to every row that carries that account value.
				context.getContentResolver().update(AccountModel.getInstance().getUri(),values,"account="+DatabaseUtils.sqlEscapeString(account),null);
				// false here means an existing account was updated, not that the save failed.
				return false;
			} else {
				//插入新的账号，将其他账号的isdefault字段设置为0
				ContentValues cvValues = new ContentValues();
	            cvValues.put("isdefault", "0");
				context.getContentResolver().update(AccountModel.getInstance().getUri(),cvValues,"isdefault=1",null);
				
				ContentValues values = new ContentValues();
				values.put("uid", uid);
				values.put("account", account);
				values.put("first_name", first_name);
				values.put("last_name", last_name);
				values.put("email", email);
				values.put("phone_number", phone_number);
				values.put("role", role);
				values.put("role_name", role_name);
				values.put("is_admin", is_admin == true ? 1 : 0);
				values.put("is_lender", is_lender == true ? 1 : 0);
				values.put("pwd", encode(pwd));
				values.put("proxy", "0");
				values.put("sessionkey", encode(sessionkey));
				values.put("isdefault", "1");
				values.put("uniq_key", uniq_key);
				values.put("last_login", 1);
				values.put("srt_key", srt_key);
				values.put("head_url", head_url);
				values.put("perfect_code", perfect_code);
				values.put("last_login_time", DateFormat
						.formatDateWithPattern(new Date(), null));
				values.put("full_name", full_name);
				values.put("gender", gender);
				values.put("source", source);
				values.put("inviter_id", inviter_id);
				values.put("status", status);
				values.put("is_system_head", is_system_head);
				values.put("team_id", team_id);
				values.put("create_time", create_time);
				values.put("team_role", team_role);
				values.put("team_role_name", team_role_name);
				values.put("has_build_site", has_build_site);
				values.put("is_free_trail_account", is_free_trail_account == true ? 1 : 0);
				context.getContentResolver().insert(AccountModel.getInstance().getUri(), values);
				// true tells the caller that a new account row was created.
				return true;
			}
		} catch (Exception e) {
			Log.d("dao", "error " + e);
			e.printStackTrace();

		} finally {
			if (cursor != null)
				cursor.close();
		}
		// Reached only when an exception was caught after the query started.
		return false;
	}
	
	/**
	 * Overwrites a subset of profile columns on the rows whose uid equals the current session user
	 * id, leaving pwd, sessionkey and the login marks untouched. It returns true once the update
	 * call returns, even if no row matched, and false for a null context or a caught exception.
	 * Exceptions thrown while reading user, before the try, are not caught here.
	 */
	public boolean updateUserInfo(JsonObject user, Context context) {
		if (null == context) {
			return false;
		}
		
		String head_url = user.getString("head_url"); 
		String first_name = user.getString("first_name"); 
		String last_name = user.getString("last_name");
		String full_name = user.getString("full_name");
		String phone_number = user.getString("phone_number");
		String account = user.getString("account");
		int role = (int)user.getNum("role");  
		String role_name = user.getString("role_name");
		int status = (int)user.getNum("status");
		long team_id = (long) user.getNum("team_id");
		boolean is_admin = user.getBool("is_admin");
		boolean is_lender = user.getBool("is_lender");
		
		try{			
			ContentValues values = new ContentValues();
			values.put("head_url", head_url);
			values.put("first_name", first_name);
			values.put("last_name", last_name);
			values.put("full_name", full_name);
			values.put("phone_number", phone_number);
			values.put("account", account);
			values.put("role", role);
			values.put("role_name", role_name);	
			values.put("status", status);
			values.put("team_id", team_id);
			values.put("is_admin", is_admin == true ? 1 : 0);
			values.put("is_lender", is_lender == true ? 1 : 0);
			
			// The uid comes from the session store, not from user, so the account in user is
			// written onto the signed-in user's row even if the two differ.
			context.getContentResolver().update(
					AccountModel.getInstance().getUri(), 
					values, 
					"uid = " + ModuleProvider.getInstance().getUserRepo().getSessionStore().getUserId() , 
					null);
			return true;
		}catch(Exception e){
			return false;
		}
	}
    
}

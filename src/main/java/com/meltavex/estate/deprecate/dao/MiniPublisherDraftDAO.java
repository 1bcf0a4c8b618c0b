/*
 * Keeps short text drafts, keyed by a string, in the content provider from MiniPubliserDraftModel,
 * using the columns key and draft_content. insertDraft drives the other methods. An empty value
 * deletes the key's draft, and identical content is skipped through idNeedInsert. When 20 rows are
 * stored and the key is new, the row with the lowest _id is removed. The text is then cut to 300
 * characters and either updated or inserted. Most errors are printed and swallowed, and every
 * query runs on the calling thread.
 */
package com.meltavex.estate.deprecate.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.meltavex.estate.deprecate.model.MiniPubliserDraftModel;

public class MiniPublisherDraftDAO implements DAO {
    
    public final String TAG = "MiniPublisherDraftDAO";
    /**
     * Content longer than this is cut to its first 300 characters before it is stored.
     */
    public static final int MINI_PUBLISHER_DRAFT_MAX_LENGTH = 300 ;
    
    /**
     * Returns false when a draft stored under the key already has the same content.
     */
    private boolean idNeedInsert( Context context, String key, String value ) {
        Uri uri = MiniPubliserDraftModel.getInstance().getUri();
        Cursor cursor = null;
        // Defaults to true, so a null cursor or a failing query lets the caller go ahead and
        // write.
        boolean needInsert = true;
        String[] selectionArgs = new String[] {
                key
        };
        try{
            cursor = context.getContentResolver().query( uri, null,
                    "key = ?", selectionArgs,
                    "_id ASC " );
            if( cursor != null ){
                cursor.moveToFirst() ;
                int count = cursor.getCount();
                // Walks every row for the key in _id order and stops at the first whose
                // draft_content equals the given value.
                for ( int i = 0; i < count; i++ ){
                    String temp = cursor.getString( cursor
                            .getColumnIndex( "draft_content" ) );
                    if( temp.equals( value ) ){
                        needInsert = false;
                        break ;
                    }else {
                        cursor.moveToNext() ; 
                    }
                }
            }

        }catch( Exception e ){
            e.printStackTrace();
        }finally{
            if( cursor != null ){
                cursor.close();
            }            
        }
        return needInsert ;
    }
    
    public void deleteDraftByKey( Context context, String key ){
        // An empty key is ignored.
        if ( TextUtils.isEmpty( key ) ) {
            return ;
        }
        Uri uri = MiniPubliserDraftModel.getInstance().getUri();
        String[] selectionArgs = new String[] {
                key
        };
        try{
            // Removes every row stored under the key.
            context.getContentResolver().delete( uri,
                    "key = ?", selectionArgs );
        }catch( Exception e ){
            e.printStackTrace();
        }
    }
    
    public void deleteDrafts( Context context ){
        try{
            // A null selection removes all drafts.
            context.getContentResolver().delete( MiniPubliserDraftModel.getInstance().getUri(),
                    null, null );
        }catch( Exception e ){
            e.printStackTrace();
        }
    }

    public String getDraftByKey( Context context, String key ) {
        if ( TextUtils.isEmpty( key ) ) {
            return null;
        }
        String value = null;
        Uri uri = MiniPubliserDraftModel.getInstance().getUri();
        Cursor cursor = null;
        String[] selectionArgs = new String[] {
                key
        };
        try{
            cursor = context.getContentResolver().query( uri, null,
                    "key = ?", selectionArgs, null );

            // Returns the content of the first matching row, or null for an empty key, no row, or
            // a failed query.
            if ( cursor != null && cursor.moveToFirst() ) {
                value = cursor.getString( cursor
                        .getColumnIndex( "draft_content" ));
            }
        }catch( Exception e ){
            e.printStackTrace();
        }finally{
            if( cursor != null ){
                cursor.close();
            }            
        }        
        return value ;
    }

    /**
     * Saves the draft for the key; when 20 drafts are stored and the key has none, the oldest one is removed first.
     */
    public void insertDraft( Context context, String key, String value ) {
        // A null context or an empty key is ignored.
        if( context == null || TextUtils.isEmpty( key ) ) {
            return ;
        }
        if( TextUtils.isEmpty( value ) ) {
            // Saving empty content clears the key's draft instead of storing an empty row.
            deleteDraftByKey( context, key );
            return;
        }
        
        /**
         * 已经在数据库了，就不需要进行插入操作了。
         */
        if( !idNeedInsert( context, key, value ) ) {
        	return ;
        }
        
        Cursor idCursor = null;
        Uri insertUri = MiniPubliserDraftModel.getInstance().getUri();
        
        // This query sits outside the try, so an exception from it reaches the caller.
        idCursor = context.getContentResolver().query( insertUri, null, null, null,
                "_id ASC " ); 
        try{
            if ( idCursor != null ) {
                int count = idCursor.getCount();
                // Eviction happens only at exactly 20 rows and only for a key with no row yet,
                // because an existing key is updated in place. For example, with 20 rows and a new
                // key, the lowest _id goes and the insert brings the count back to 20.
                if ( count == 20 && getDraftByKey( context, key ) == null ) {
                    // With ascending _id order, the first row has the lowest id.
                    idCursor.moveToFirst();
                    String[] deleteSelection = new String[1] ;
                    deleteSelection[ 0 ] = idCursor.getString( idCursor.getColumnIndex( "_id" ) );
                    context.getContentResolver().delete( insertUri, "_id = ?", deleteSelection );
                }
            }
        }catch( Exception e ){
            e.printStackTrace();
        }finally {
            if( idCursor != null ) {
                idCursor.close();
            }
        }

        String[] selectionArgs = new String[] {
                key
        };
        
        ContentValues values = new ContentValues();
        values.put( "key", key );
        // A 350-character value is stored as its first 300 characters.
        if ( value.length() > MINI_PUBLISHER_DRAFT_MAX_LENGTH ) {
            value = value.substring( 0, MINI_PUBLISHER_DRAFT_MAX_LENGTH ) ;
        }
        values.put( "draft_content", value );
        
        Cursor cursor = null;
        try{
            // An existing key is updated and a new key is inserted, so this path writes at most
            // one new row per key.
            cursor = context.getContentResolver().query( insertUri, null, "key = ?", selectionArgs, null );
            if ( cursor != null && cursor.moveToFirst() ) {
                context.getContentResolver().update( insertUri, values, "key = ?", selectionArgs  );
            } else {
                context.getContentResolver().insert( insertUri, values );
            }
        }catch( Exception e ){
            e.printStackTrace();
        }finally{
            if( cursor != null ){
                cursor.close();
            }            
        }
    }
}

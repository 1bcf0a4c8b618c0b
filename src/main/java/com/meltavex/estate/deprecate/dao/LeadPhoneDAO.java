/*
 * Looks up and stores lead phone records through the content provider whose URI comes from
 * LeadPhoneModel. A lookup turns the incoming number into two forms, a digits-only one and one
 * from PhoneUtils.normalizePhoneNumber. On a new background thread it fetches the newest row
 * matching either form and hands it, or null, to a callback. Storing turns each LeadPhoneInfo into
 * ContentValues and writes them with bulkInsert in batches of at most 1024. The callback runs on
 * the caller's thread for empty input but on the worker thread once a query starts.
 */
package com.meltavex.estate.deprecate.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.meltavex.estate.android.dialerlisten.LeadPhoneDaoCallback;
import com.meltavex.estate.android.dialerlisten.entity.LeadPhoneInfo;
import com.meltavex.estate.android.utils.PhoneUtils;
import com.meltavex.estate.android.utils.StringUtils;
import com.meltavex.estate.deprecate.model.LeadPhoneModel;

import java.util.LinkedList;
import java.util.List;

public class LeadPhoneDAO implements DAO {

    /**
     * <pre>
     *     查找某个号码对应的线索
     * </pre>
     */
    public void queryLeadPhoneByNumber(final Context context, final String outSideNumber, final LeadPhoneDaoCallback<LeadPhoneInfo> leadPhoneDaoCallback) {
        // For an empty number, null is reported at once on the calling thread and no thread is
        // started.
        if( TextUtils.isEmpty(outSideNumber) ) {
            if (leadPhoneDaoCallback != null) {
                leadPhoneDaoCallback.onResult(null);
            }
            return ;
        }
        // The number is matched in both forms, so a row stored under either form is found.
        final String phoneNumWithoutBlank = StringUtils.digitsOnly(outSideNumber);
        final String countryCodePhoneNum = PhoneUtils.normalizePhoneNumber(phoneNumWithoutBlank);

        // There is nothing to search for only when both forms are empty; one non-empty form is
        // enough to query.
        if( TextUtils.isEmpty(phoneNumWithoutBlank) && TextUtils.isEmpty(countryCodePhoneNum) ) {
            if( leadPhoneDaoCallback != null ) {
                leadPhoneDaoCallback.onResult(null);
            }
            return;
        }

        // The query and the callback both run on this new thread, so the callback must not touch
        // UI objects directly.
        new Thread( new Runnable() {
            @Override
            public void run() {
                try{
                    Cursor leadPhoneCursor = null;
                    // The three branches make sure an empty form is never bound as a match value;
                    // only the non-empty forms take part in the selection.
                    if(!TextUtils.isEmpty(phoneNumWithoutBlank) && !TextUtils.isEmpty(countryCodePhoneNum)) {
                        // The sort string carries LIMIT 1, so when the provider passes it into
                        // ORDER BY only the newest row by createtime is returned.
                        leadPhoneCursor = context.getContentResolver().query( LeadPhoneModel.getInstance().getUri(), null,
                                "phonenumber = ? OR phonenumber = ? ",
                                new String[]{phoneNumWithoutBlank, countryCodePhoneNum},
                                "createtime DESC LIMIT 1 OFFSET 0" );
                    } else {
                        if (!TextUtils.isEmpty(phoneNumWithoutBlank)) {
                            leadPhoneCursor = context.getContentResolver().query(LeadPhoneModel.getInstance().getUri(), null,
                                    "phonenumber = ?",
                                    new String[]{phoneNumWithoutBlank},
                                    "createtime DESC LIMIT 1 OFFSET 0"
                            );
                        } else {
                            // countryCodePhoneNum 不是空.
                            leadPhoneCursor = context.getContentResolver().query(LeadPhoneModel.getInstance().getUri(), null,
                                    "phonenumber = ?",
                                    new String[]{countryCodePhoneNum},
                                    "createtime DESC LIMIT 1 OFFSET 0"
                            );
                        }
                    }

                    try {
                        LeadPhoneInfo leadPhone = null;
                        if (leadPhoneCursor != null) {
                            // With no matching row, leadPhone stays null and the callback receives
                            // null.
                            if (leadPhoneCursor.moveToFirst()) {
                                leadPhone = LeadPhoneInfo.fromCursor(leadPhoneCursor);
                            }
                        }
                        if (leadPhoneDaoCallback != null) {
                            leadPhoneDaoCallback.onResult( leadPhone );
                        }
                    } catch (Exception e) {
                        // This also catches exceptions thrown from inside the callback, so they
                        // never escape the worker thread.
                        e.printStackTrace();
                    }
                    finally {
                        // The cursor is closed whether or not the callback completed.
                        if (leadPhoneCursor != null) {
                            try {
                                leadPhoneCursor.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    return ;
                } catch (Exception e) {
                    // A failing query lands here, and in that case the callback is never called,
                    // so callers waiting on it get no answer.
                    e.printStackTrace();
                    return ;
                }
            }
        }).start();
    }

    /**
     * <pre>
     *     插入数据库 LeadPhone信息
     * </pre>
     */
    public void insertLeadPhones(Context context, List<LeadPhoneInfo> leadphones) {
        try {
            // A null or empty list does nothing.
            if( leadphones != null && leadphones.size() != 0 ) {
                List<ContentValues> contentValueLists = new LinkedList<ContentValues>();
                int displayNameItemsSize = leadphones.size();
                for (int k = 0; k < displayNameItemsSize; k++) {
                    LeadPhoneInfo selectItem = leadphones.get(k);
                    ContentValues cvDispName = selectItem.toContentValues();
                    contentValueLists.add( cvDispName );

                    // The batch is flushed each time it reaches 1024 rows; for 2500 phones that
                    // gives bulk inserts of 1024, 1024 and a final 452.
                    if (contentValueLists.size() == 1024) {
                        ContentValues[] specialContentValue = new ContentValues[contentValueLists.size()];
                        specialContentValue = contentValueLists.toArray(specialContentValue);
                        context.getContentResolver().bulkInsert( LeadPhoneModel.getInstance ().getUri(), specialContentValue );
                        contentValueLists.clear();
                    }
                }

                // This writes the remaining rows that did not fill a whole batch.
                if( contentValueLists.size() > 0 ) {
                    ContentValues[] specialContentValue = new ContentValues[contentValueLists.size()];
                    specialContentValue = contentValueLists.toArray(specialContentValue);
                    context.getContentResolver().bulkInsert( LeadPhoneModel.getInstance ().getUri(), specialContentValue );
                    contentValueLists.clear();
                }
            }
        } catch (Exception e) {
            // A failure stops any later batches, but batches already written stay in the table.
            e.printStackTrace();
        }
    }
}

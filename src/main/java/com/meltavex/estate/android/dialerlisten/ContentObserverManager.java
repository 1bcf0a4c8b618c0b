package com.meltavex.estate.android.dialerlisten;

import android.Manifest;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.text.TextUtils;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.core.SettingManager;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.dialerlisten.entity.LeadPhoneInfo;
import com.meltavex.estate.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 监听短信和通话记录的变化
 */
public   class ContentObserverManager {

    /**
     * sms/# matches one message by numeric id (code 1). The call log root and its calls path both
     * give 2. Anything else is NO_MATCH and ignored.
     */
    private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static{
        uriMatcher.addURI("sms", "#", 1);
        uriMatcher.addURI(CallLog.AUTHORITY, "calls", 2);
        uriMatcher.addURI(CallLog.AUTHORITY, null, 2);
    }

    /**
     * Static, so shared by every instance. The same message can trigger several change callbacks,
     * and this set keeps each sent message from being recorded twice.
     */
    private static Set processedSmsIds = new HashSet();

    private List<ContentObserver> observers = new ArrayList<ContentObserver>();

    private boolean registered = false;

    /**
     * 记录短信的发送号码和接收号码
     *
     * @param smsId 短信id
     */
    private void syncSentSms(long smsId) {
        String number = StringUtils.digitsOnly(querySentAddress(ContentUris.withAppendedId(Uri.parse("content://sms/sent"), smsId)));
        if (!TextUtils.isEmpty(number)) {
            // Check and add happen under one lock so two threads handling the same id cannot both
            // record it. The guard only covers the sent record, and only when a sent address was
            // found.
            synchronized (processedSmsIds) {
                if (processedSmsIds.contains(smsId)) {
                    return;
                } else {
                    processedSmsIds.add(smsId);
                }
            }
            DialerTimelineUtil.recordNativeSms(number, 1);
        }
        // The message is looked up again as a received one (type 1). A non-empty address is
        // recorded with kind 2.
        String receivedAddress = queryReceivedAddress(ContentUris.withAppendedId(Uri.parse("content://sms"), smsId));
        if (!TextUtils.isEmpty(receivedAddress)) {
            DialerTimelineUtil.recordNativeSms(StringUtils.digitsOnly(receivedAddress), 2);
        }
    }

    /**
     * 查询号码是否为lead
     */
    private void queryLeadPhone(final String phone) {
        DialerTimelineUtil.queryLeadPhone(phone, new LeadPhoneDaoCallback<LeadPhoneInfo>() {
            @Override
            public void onResult(LeadPhoneInfo data) {
                // 更新通话记录地点
                updateCallLogLocation(data, phone);
            }
        });
    }


    /**
     * Writes the lead label into geocoded_location for rows matching either the lead's stored
     * number or the raw call-log number, which may be formatted differently. True only if at least
     * one row changed.
     */
    private boolean updateCallLogLocation(LeadPhoneInfo leadPhone, String phoneNum) {
        if (!PermissionUtil.hasPermission(Manifest.permission.WRITE_CALL_LOG)) {
            return false;
        }

        if (leadPhone == null) {
            return false;
        }
        try {
            ContentValues values = new ContentValues();
            values.put("geocoded_location",leadPhone.getLabelDescription());
            int result = EstateApplication.getContext().getContentResolver().update(
                    CallLog.Calls.CONTENT_URI,
                    values,
                    CallLog.Calls.NUMBER + "=?"
                            + " OR "
                            + CallLog.Calls.NUMBER + "=?",
                    new String[]{String.valueOf(leadPhone.phoneNumber), phoneNum});
            return result != 0;
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return false;
    }

    private String queryReceivedAddress(Uri messageUri) {
        if (!PermissionUtil.hasPermission(Manifest.permission.READ_SMS)) {
            return null;
        }

        String address = null;
        String type = "type = 1";
        Cursor query = EstateApplication.getContext().getContentResolver().query(messageUri, null, type, null, null);
        try {
            // Skips rows with an empty address and stops at the first non-empty one.
            while (query != null && query.moveToNext() && TextUtils.isEmpty(address)) {
                int index = query.getColumnIndex("address");
                address = query.getString(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (query != null) {
                query.close();
            }
        }
        return address;
    }

    /**
     * Returns null without READ_CALL_LOG, and an empty map when no row is found or the query
     * fails.
     */
    private Map<String, Object> queryLatestCallLog() {
        if (!PermissionUtil.hasPermission(Manifest.permission.READ_CALL_LOG)) {
            return null;
        }

        Map<String, Object> result = new HashMap<String, Object>();
        try {
            // DEFAULT_SORT_ORDER is newest first, so the first row is the latest call.
            Cursor cs = EstateApplication.getContext().getContentResolver().query(CallLog.Calls.CONTENT_URI, new String[]{CallLog.Calls._ID, CallLog.Calls.NUMBER, CallLog.Calls.TYPE},
                    null,
                    null,
                    CallLog.Calls.DEFAULT_SORT_ORDER);

            try {
                if (cs != null) {
                    if (cs.moveToFirst()) {
                        int idIndex = cs.getColumnIndex(CallLog.Calls._ID);
                        int phoneNumberIndex = cs.getColumnIndex(CallLog.Calls.NUMBER);
                        long callLogId = cs.getLong(idIndex);
                        String number = cs.getString(phoneNumberIndex);
                        result.put("_id", callLogId);
                        result.put("number", number);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (cs != null) {
                        cs.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return result;
    }

    private String querySentAddress(Uri messageUri) {
        if (!PermissionUtil.hasPermission(Manifest.permission.READ_SMS)) {
            return null;
        }

        String address = null;
        String type = "type = 2";
        Cursor query = EstateApplication.getContext().getContentResolver().query(messageUri, null, type, null, null);
        try {
            // Only the first matching row is read.
            if (query != null && query.moveToFirst()) {
                int index = query.getColumnIndex("address");
                address = query.getString(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (query != null) {
                query.close();
            }
        }
        return address;
    }

    private void onCallLogChanged(final Uri uri) {
        if (!ModuleProvider.getInstance().getLoginRepo().isLoggedIn()) {
            return;
        }


        if (uri == null) {
            return;
        }

        int match = uriMatcher.match(uri);
        if (match != 2) {
            return;
        }

        // The provider queries and the lead lookup run on a new thread so the application handler,
        // which delivers observer callbacks, is not blocked.
        new Thread(new Runnable() {
            @Override
            public void run() {
                handleLatestCall();
            }
        }).start();
    }

    /**
     * 处理最新一条通话记录，查询其号码是否为lead
     */
    private void handleLatestCall() {
        if (!PermissionUtil.hasPermission(Manifest.permission.READ_CALL_LOG)) {
            return;
        }

        Map<String, Object> map = queryLatestCallLog();

        if (map.isEmpty()) {
            return;
        }

        if (!map.containsKey("_id") || !map.containsKey("number")) {
            return;
        }

        String number = (String)map.get("number");
        long callLogId = (long)map.get("_id");


        // Compare and store happen under one lock so two threads started by back-to-back changes
        // cannot both handle the same newest call. Any id at or below the stored one counts as
        // done.
        synchronized(this)
        {
            // 已经处理过则别处理了
            if(callLogId <= SettingManager.getInstance().getCallLogId()
                    || TextUtils.isEmpty(number))
                return;

            SettingManager.getInstance().setCallLogId(callLogId);

        }
        queryLeadPhone(number);
    }


    private void onSmsChanged(final Uri uri) {
        if (!ModuleProvider.getInstance().getLoginRepo().isLoggedIn()) {
            return;
        }

        if (uri == null) {
            return;
        }

        int match = uriMatcher.match(uri);

        if (match != 1) {
            return;
        }

        // -1 means the URI has no id segment.
        final long smsId = ContentUris.parseId(uri);
        if (smsId == -1) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                syncSentSms(smsId);
            }
        }).start();

    }

    public void clearProcessedSmsIds() {
        if (processedSmsIds != null) {
            processedSmsIds.clear();
        }

    }

    public void register()
    {
        ContentObserver smsObserver;
        ContentObserver callLogObserver;

        smsObserver = new ContentObserver(EstateApplication.getApplicationHandler()) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                super.onChange(selfChange);
                onSmsChanged(uri);
            }
        };
        callLogObserver = new ContentObserver(EstateApplication.getApplicationHandler()) {

            @Override
            public void onChange(boolean selfChange, Uri uri) {
                super.onChange(selfChange);
                onCallLogChanged(uri);
            }
        };

        // The registered flag keeps repeated calls from registering with the resolver again.
        if (!registered) {
            EstateApplication.getContext().getContentResolver().registerContentObserver(Uri.parse("content://sms"),
                    true,
                    smsObserver );

            EstateApplication.getContext().getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI,
                    true,
                    callLogObserver );
            registered = true;
        }
        observers.add(smsObserver);
        observers.add(callLogObserver);
    }

    public void unregister()
    {
        // Unregisters every observer in the list and lets a later register call register again.
        if (observers != null && observers.size() > 0) {
            for (int i = 0, count = observers.size(); i < count; i++) {
                EstateApplication.getContext().getContentResolver().unregisterContentObserver(observers.get(i));
                registered = false;
            }
        }
    }
}

/*
 * Does the same work as LogCallIdleService, but as a WorkManager Worker. Each non-null cached
 * outgoing call is handed to the registered IRequestCallInterface through dismissDialog when that
 * interface claims the number, and is otherwise recorded as a native call with source 1.
 * addOutgoingCallLog is then called with null.
 */
package com.meltavex.estate.android.people.lead.timeline.detail.logcall;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.meltavex.estate.android.core.SettingManager;
import com.meltavex.estate.android.dialerlisten.DialerTimelineUtil;

import java.util.List;

public class LogCallIdleWorker extends Worker {

    public LogCallIdleWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        Log.d("LogCallIdleWorker", "doWork");
        List<LogOutgoingCallModel> outgoingCallLogCache = SettingManager.getInstance().getOutgoingCallLogCache();
        if (null != outgoingCallLogCache && outgoingCallLogCache.size() != 0) {
            int length = outgoingCallLogCache.size();

            IRequestCallInterface requestCallInterface = LogCallUtil.getRequestCallInterface();

            for (int i = 0; i < length; i++) {
                LogOutgoingCallModel outgoingCallModel = outgoingCallLogCache.get(i);
                if (outgoingCallModel != null) {
                    if (requestCallInterface != null && requestCallInterface.handleIncomingNumber(outgoingCallModel.callNum)) {
                        requestCallInterface.dismissDialog();
                    } else {
                        DialerTimelineUtil.recordNativeCall(outgoingCallModel.callNum, outgoingCallModel.callTime, 1);
                    }
                }
            }

            if (length > 0) {
                SettingManager.getInstance().addOutgoingCallLog(null);
            }

            // Both branches return success, so WorkManager never retries this work, even when the
            // cache is null or empty.
            return Result.success();
        } else {
            return Worker.Result.success();
        }
    }
}

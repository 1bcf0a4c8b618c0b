/*
 * A deprecated JobIntentService whose onHandleWork accepts each queued intent and does nothing
 * with it.
 */
package com.meltavex.estate.android.service;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

@Deprecated
public class PollGaDimensionJobService extends JobIntentService {
    @Override
    protected void onHandleWork(@NonNull Intent intent) {
    }
}

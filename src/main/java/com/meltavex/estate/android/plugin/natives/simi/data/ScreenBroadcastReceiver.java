/*
 * While the "isbegin" preference is true, this receiver notes the clock when the screen turns off.
 * At the next screen-on, it adds the time since then to the stored "learntime" total.
 */
package com.meltavex.estate.android.plugin.natives.simi.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.meltavex.estate.android.utils.SharedPrefHelper;

public class ScreenBroadcastReceiver extends BroadcastReceiver {
	public static String beginFlagKey = "isbegin";
	public static String learnTimeKey = "learntime";
	private boolean screenOffRecorded = false;
	private long screenOffTime = 0;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!SharedPrefHelper.getBoolean(beginFlagKey, false)) {
			return;
		}
		String action = intent.getAction();
		if (action.equals(Intent.ACTION_SCREEN_ON)) {
			long beginTime = SharedPrefHelper.getLong(learnTimeKey, 0L);
			// Example: the stored total is 5000 ms, the screen went off at elapsedRealtime 10000
			// and comes back at 13000, so 5000 + 13000 - 10000 = 8000 is saved.
			long totalTime = beginTime+SystemClock.elapsedRealtime() - screenOffTime;
			
			SharedPrefHelper.setLong(learnTimeKey, totalTime);
		}else if(action.equals(Intent.ACTION_SCREEN_OFF)){
			screenOffTime = SystemClock.elapsedRealtime();
		}
	}
}

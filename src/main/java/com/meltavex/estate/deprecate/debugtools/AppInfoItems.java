/*
 * Builds the app-information list for the debug tools. Each label in the app_info_items
 * string-array becomes one DebugInfoItem tagged with that label. For positions 1 to 5 and 10 a
 * value is also stored under COMMENT: the package version name, a formatted timestamp, the debug
 * flag, a fixed text, a value read from DebugManager, or the environment. Instances come only from
 * create, which runs loadItems once, so the inherited items list is filled before the caller gets
 * the object.
 */
package com.meltavex.estate.deprecate.debugtools;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.meltavex.estate.android.AppConfig;
import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AppInfoItems extends DebugInfoItems {
    /**
     * Supplies the Context used for the package lookup in case 1.
     */
    private DebugManager debugManager;

    private AppInfoItems(DebugManager debugManager){
        this.debugManager = debugManager;
    }

    public static AppInfoItems create(DebugManager debugManager){
        AppInfoItems appInfoItems= new AppInfoItems(debugManager);
        appInfoItems.loadItems();
        return appInfoItems;
    }

    protected void loadItems() {
        String[] infoItemArray = EstateApplication.getContext().getResources().getStringArray(R.array.app_info_items);
        // The loop counts from 1 so that i matches the case numbers, while the label is read at
        // i-1. For example, i=1 reads element 0 and takes the version-name branch. A position with
        // no case, such as 6, gets only its tag, so its COMMON display text is built from an unset
        // COMMENT.
        for(int i = 1; i <= infoItemArray.length; i++){
            String currentContent = infoItemArray[i-1];
            DebugInfoItem debugInfoItem = new DebugInfoItem();
            debugInfoItem.setTag(currentContent);
            switch (i){
                case 1:
                    PackageManager packageManager = debugManager.getContext().getPackageManager();
                    PackageInfo packageInfo = null;
                    try {
                        // Flags 0 requests only the basic PackageInfo fields, and versionName is
                        // among them.
                        packageInfo = packageManager.getPackageInfo(debugManager.getContext().getPackageName(), 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    String versionName = packageInfo.versionName;
                    debugInfoItem.putValue(DebugInfoItem.KEY.COMMENT,versionName);
                    break;
                case 2:
                    // Formats a fixed epoch-millisecond constant to minute precision, using the
                    // device's default time zone and locale.
                    Date date = new Date(1640583691193l);
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    currentContent = simpleDateFormat.format(date);
                    debugInfoItem.putValue(DebugInfoItem.KEY.COMMENT,TextUtils.isEmpty(currentContent) ? "" : currentContent);
                    break;
                case 3:
                    debugInfoItem.putValue(DebugInfoItem.KEY.COMMENT, String.valueOf(AppConfig.isDebug()));
                    break;
                case 4:
                    String gitShowCommitId = "Test text";
                    debugInfoItem.putValue(DebugInfoItem.KEY.COMMENT, gitShowCommitId);
                    break;
                case 5:
                    // Reads through the DebugManager singleton rather than through the
                    // debugManager field.
                    String mcs=DebugManager.getInstance().getMcs();
                    debugInfoItem.putValue(DebugInfoItem.KEY.COMMENT, mcs);
                    break;
                case 10:
                    String env = AppConfig.getEnv();
                    debugInfoItem.putValue(DebugInfoItem.KEY.COMMENT,env);
                    break;
            }

            // Every label yields exactly one item, whether or not a case matched, so the item
            // order follows the resource array.
            items.add(debugInfoItem);
        }
    }

}

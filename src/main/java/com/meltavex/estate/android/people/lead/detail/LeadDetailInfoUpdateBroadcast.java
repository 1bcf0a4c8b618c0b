/*
 * Static helpers that broadcast an intent with action "action_lead_detail_info_update" and a
 * "type_name" extra through the application context; sendDefaultUpdate uses
 * "default_type_update_lead_info". Extras from args are added after "type_name", so a "type_name"
 * key in args replaces it.
 */
package com.meltavex.estate.android.people.lead.detail;

import android.content.Intent;
import android.os.Bundle;

import com.meltavex.estate.android.EstateApplication;

/**
 *  发送线索详情信息更新广播工具类
 */

public class LeadDetailInfoUpdateBroadcast {
    public static void sendDefaultUpdate(){
        sendUpdate("default_type_update_lead_info");
    }

    public static void sendUpdate(String typeName){
        sendUpdateWithExtras(typeName, null);
    }

    public static void sendUpdateWithExtras(String typeName, Bundle args){
        Intent intent = new Intent("action_lead_detail_info_update");
        intent.putExtra("type_name", typeName);
        if(args != null) {
            intent.putExtras(args);
        }
        //发送广播
        EstateApplication.getContext().sendBroadcast(intent);
    }
}

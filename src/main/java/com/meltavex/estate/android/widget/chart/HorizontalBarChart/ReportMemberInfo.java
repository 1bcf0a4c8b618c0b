/*
 * One report member, built by fromJson, which copies the id, names, account and head URL by key.
 * ContactedReportFragment reads firstName and lastName for its members line.
 */
package com.meltavex.estate.android.widget.chart.HorizontalBarChart;

import com.meltavex.estate.utils.json.JsonObject;

public class ReportMemberInfo {
    long id;
    String lastName;
    String firstName;
    String account;
    String headUrl;

    public static ReportMemberInfo fromJson(JsonObject object){
        ReportMemberInfo member = new ReportMemberInfo();
        member.id=object.getNum("id");
        member.lastName=object.getString("lastName");
        member.firstName=object.getString("firstName");
        member.account=object.getString("account");
        member.headUrl=object.getString("headUrl");
        return member;
    }
}

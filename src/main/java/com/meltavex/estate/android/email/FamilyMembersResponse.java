/*
 * Parses the family-member reply for the first lead and keeps only members that have at least one
 * email. When more than one member remains, it puts a synthetic "all family members" entry first.
 * That entry holds a single LeadEmailInfo whose email is a display string, marked reserved, with
 * extraFlag set. It then posts FamilyMembersRunnable to the fragment's UI thread. On an error
 * reply nothing is posted, so neither the toast nor the To field update happens.
 */
package com.meltavex.estate.android.email;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.people.lead.detail.model.FamilyMembersInfo;
import com.meltavex.estate.android.people.lead.detail.model.LeadEmailInfo;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.util.ArrayList;

class FamilyMembersResponse extends INetResponse {
    final EmailEditFragment fragment;
    /**
     * The caller's list, filled here and later read by FamilyMembersRunnable.
     */
    final ArrayList list;

    FamilyMembersResponse(EmailEditFragment fragment, ArrayList list) {
        super();
        this.fragment = fragment;
        this.list = list;
    }

    @Override
    public void handleResult(INetRequest request, JsonValue rsp) {
        if (Methods.noError(rsp)) {
            JsonObject jobj = (JsonObject) rsp;
            JsonArray jarray = jobj.getJsonArray("data");

            if (jarray != null) {
                for (int i = 0; i < jarray.size(); i++) {
                    JsonValue jarrayobj = jarray.get(i);
                    if (jarrayobj != null && jarrayobj instanceof JsonObject) {
                        FamilyMembersInfo info = FamilyMembersInfo.fromJson((JsonObject) jarrayobj);
                        if (info != null) {
                            ArrayList tmpList = info.emailList;
                            // Members with no email list, or an empty one, are dropped, so the
                            // count reflects only members who can receive mail.
                            if (tmpList != null && tmpList.size() > 0) {
                                list.add(info);
                            }
                        }
                    }
                }
            }

            // With several family members, an extra "all members" entry goes first.
            if (list.size() > 1) {
                LeadEmailInfo leadEmailInfo = new LeadEmailInfo();
                leadEmailInfo.email = fragment.getHostActivity().getResources().getString(R.string.to_all_family_member);

                leadEmailInfo.description = "";
                leadEmailInfo.reserved = true;

                ArrayList<LeadEmailInfo> familyEmailInfos = new ArrayList<>();
                familyEmailInfos.add(leadEmailInfo);

                FamilyMembersInfo info = new FamilyMembersInfo();
                info.emailList = familyEmailInfos;
                // extraFlag makes onFamilyMembersLoaded skip this entry when it builds the To
                // text.
                info.extraFlag = true;
                list.add(0, info);
            }
            fragment.runOnUiThreadIfAttached(new FamilyMembersRunnable(this));
        }
    }
}

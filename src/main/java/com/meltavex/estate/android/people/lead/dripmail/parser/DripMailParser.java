/*
 * Maps one JSON object onto a DripMail. The id is read from "tid" and the open rate from
 * "opendRate", and each absent key is replaced with 0, an empty string, false or -1.
 */
package com.meltavex.estate.android.people.lead.dripmail.parser;

import com.meltavex.estate.android.people.lead.dripmail.model.DripMail;
import com.meltavex.estate.utils.json.JsonObject;

public class DripMailParser {

    /**
     * Returns null only for a null argument; any other object yields a fully set DripMail.
     */
    public static DripMail parse(JsonObject object) {
        DripMail dripMail = null;
        if (object != null) {
            dripMail = new DripMail();
            dripMail.id = object.containsKey("tid") ? object.getNum("tid")
                    : 0;
            dripMail.subject = object.containsKey("subject") ? object.getString("subject")
                    : "";
            dripMail.groupId = object.containsKey("groupId") ? object.getNum("groupId")
                    : 0;
            dripMail.content = object.containsKey("content") ? object.getString("content")
                    : "";
            dripMail.openCount = object.containsKey("openCount") ? (int)object.getNum("openCount")
                    : 0;
            dripMail.openRate = object.containsKey("opendRate") ? (int)object.getNum("opendRate")
                    : 0;
            dripMail.sendCount = object.containsKey("sendCount") ? (int)object.getNum("sendCount")
                    : 0;

            dripMail.wait = object.containsKey("wait") ? (int)object.getNum("wait")
                    : 0;
            dripMail.timing = object.containsKey("timing") ? object.getNum("timing")
                    : 0;
            // hasSend and hasOpen are true only when the key exists and its number is exactly 1;
            // 0, 2 or an absent key all give false.
            dripMail.hasSend = object.containsKey("hasSend") && object.getNum("hasSend")==1;
            dripMail.sendDate = object.containsKey("sendDate") ? object.getNum("sendDate")
                    : 0;
            dripMail.hasOpen = object.containsKey("hasOpen") && object.getNum("hasOpen")==1;
            // An absent "type" gives -1, the same value a new DripMail starts with, so the two
            // ways of creating one agree.
            dripMail.type = object.containsKey("type") ? (int)object.getNum("type")
                    : -1;
        }

        return dripMail;
    }
}

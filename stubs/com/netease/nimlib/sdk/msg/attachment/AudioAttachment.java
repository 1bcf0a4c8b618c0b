// Stand-in for the NIM instant-messaging SDK (not served): a recorded voice file.
package com.netease.nimlib.sdk.msg.attachment;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioAttachment extends FileAttachment {
    private long duration;

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    protected void save(JSONObject o) throws JSONException {
        super.save(o);
        o.put("dur", duration);
    }
}

/*
 * One entry in a debug list: a tag label plus a Bundle of values keyed by the KEY names, shown
 * through getDisplayText according to TYPE. A COMMON item shows its COMMENT string, and a TALK
 * item shows its host, http port and socket port.
 */
package com.meltavex.estate.deprecate.debugtools;

import android.os.Bundle;

public class DebugInfoItem {

    public enum KEY{
        COMMENT,
        TALK_HOST,
        TALK_HTTP_PORT,
        TALK_SOCKET_PORT
    };

    public enum TYPE{
        COMMON,
        TALK
    }
    private String tag;
    /**
     * Keys are KEY.name() strings, the same ones buildCustomBundle in DebugConfigListActivity
     * writes.
     */
    private Bundle extras = new Bundle();
    private TYPE type = TYPE.COMMON;

    public Bundle getExtras() {
        return extras;
    }

    public String getTag() {
        return tag;
    }

    public String getDisplayText() {
        String displayText = "";
        switch (this.type){
            case COMMON:
                // If COMMENT was never set, concatenating null gives the text "null".
                displayText += this.extras.getString(DebugInfoItem.KEY.COMMENT.name());
                break;
            case TALK:
                // 去掉 http:// 前缀并写回
                String talkHost = this.extras.getString(DebugInfoItem.KEY.TALK_HOST.name());
                // A TALK item must have TALK_HOST set, since startsWith is called on the value
                // read here.
                if (talkHost.startsWith("http://")) {
                    talkHost = talkHost.substring(7);
                    // The stripped host is written back, so the bundle from getExtras holds the
                    // host without the prefix after the first display.
                    this.extras.putString(DebugInfoItem.KEY.TALK_HOST.name(), talkHost);
                }
                displayText += talkHost;
                displayText += (":" + this.extras.getInt(DebugInfoItem.KEY.TALK_HTTP_PORT.name()) + "(http)");
                displayText += ("/" + this.extras.getInt(DebugInfoItem.KEY.TALK_SOCKET_PORT.name()) + "(socket)");
                break;
        }
        return displayText;
    }

    public void putValue(KEY key, String value){
        extras.putString(key.name(), value);
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setType(TYPE type) {
        this.type = type;
    }

    
}

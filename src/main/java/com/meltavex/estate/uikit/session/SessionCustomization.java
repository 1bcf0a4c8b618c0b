package com.meltavex.estate.uikit.session;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.meltavex.estate.uikit.session.actions.BaseAction;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

/** What a kind of chat adds to the chat screen: input actions by key, title-bar buttons, background. */
public class SessionCustomization implements Serializable {
    public Map<Integer, BaseAction> actions;
    public ArrayList<OptionsButton> buttons;
    public boolean withSticker;
    public String backgroundUri;
    public int backgroundColor;

    public abstract static class OptionsButton implements Serializable {
        public int iconId;

        public abstract void onClick(Context context, View view, String sessionId);
    }

    /** A result for the chat screen that no input action took. */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    /** A sticker as an attachment; none without stickers. */
    public MsgAttachment createStickerAttachment(String category, String item) {
        return null;
    }
}

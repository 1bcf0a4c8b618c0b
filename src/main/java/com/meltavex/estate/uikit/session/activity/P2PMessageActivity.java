/*
 * Starts the one-to-one chat screen: each static starter packs the chat arguments into a Bundle
 * and wraps it with P2PMessageFragment and this activity class in a WrapIntent. It then adds
 * FLAG_ACTIVITY_CLEAR_TOP and starts it. The starters differ only in which extra keys they fill,
 * and onCreate adds nothing of its own.
 */
package com.meltavex.estate.uikit.session.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.uikit.session.SessionCustomization;
import com.meltavex.estate.uikit.session.fragment.P2PMessageFragment;

/**
 * 点对点聊天界面
 */
public class P2PMessageActivity extends TerminalIAcitvity {

    /**
     * Delegates with an empty phone, so the "phone" extra is always present but blank for callers
     * that have none.
     */
    public static void startP2PSession(Context context, String account, String name, int chatType, SessionCustomization customization, IMMessage anchor, int filterIndex, boolean belongLeadPond) {
        startP2PSessionWithPhone(context, account, name, chatType, customization, anchor, filterIndex, belongLeadPond, "");
    }

    /**
     * Fills account, name, chatType, customization, anchor, filterIndex, belongLeadPond and phone,
     * and always sets "type" to SessionTypeEnum.P2P; customization and anchor go in as
     * Serializable extras.
     */
    public static void startP2PSessionWithPhone(Context context, String account, String name, int chatType, SessionCustomization customization, IMMessage anchor, int filterIndex, boolean belongLeadPond, String phone) {
        Bundle extras = new Bundle();
        extras.putString("account", account);
        extras.putString("name", name);
        extras.putInt("chatType", chatType);
        extras.putSerializable("customization", customization);
        extras.putSerializable("anchor", anchor);
        extras.putSerializable("type", SessionTypeEnum.P2P);
        extras.putInt("filterIndex", filterIndex);
        extras.putBoolean("belongLeadPond", belongLeadPond);
        extras.putString("phone", phone);
        WrapIntent wrapIntent = new WrapIntent(context, P2PMessageFragment.class, extras, null, P2PMessageActivity.class);
        Intent intent = wrapIntent.getIntent();
        // The flag is set on the wrapped intent before start so it takes effect: if the chat
        // activity is already in the task, the activities above that instance are closed rather
        // than a new chat screen being pushed on top of them.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        wrapIntent.start();
    }

    /**
     * Takes the same extras as startP2PSessionWithPhone, plus secretNum under "fromNumber" and
     * devType under "fromNumberType"; the parameter names differ from the keys they fill.
     */
    public static void startP2PSessionWithFromNumber(Context context, String account, String name, int chatType, SessionCustomization customization, IMMessage anchor, int filterIndex, boolean belongLeadPond, String phone, String secretNum, int devType) {
        Bundle extras = new Bundle();
        extras.putString("account", account);
        extras.putString("name", name);
        extras.putInt("chatType", chatType);
        extras.putSerializable("customization", customization);
        extras.putSerializable("anchor", anchor);
        extras.putSerializable("type", SessionTypeEnum.P2P);
        extras.putInt("filterIndex", filterIndex);
        extras.putBoolean("belongLeadPond", belongLeadPond);
        extras.putString("phone", phone);
        extras.putString("fromNumber", secretNum);
        extras.putInt("fromNumberType", devType);
        WrapIntent wrapIntent = new WrapIntent(context, P2PMessageFragment.class, extras, null, P2PMessageActivity.class);
        Intent intent = wrapIntent.getIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        wrapIntent.start();
    }

    /**
     * 启动聊天界面
     */
    public static void startP2PSessionFrom(Context context, String account, String name, int chatType, SessionCustomization customization, IMMessage anchor, String from, int filterIndex) {
        // Unlike the other starters, this one records the origin under "from" and sets neither
        // "phone" nor "belongLeadPond", so readers of those keys find them absent.
        Bundle extras = new Bundle();
        extras.putString("account", account);
        extras.putString("name", name);
        extras.putInt("chatType", chatType);
        extras.putSerializable("customization", customization);
        extras.putSerializable("anchor", anchor);
        extras.putSerializable("type", SessionTypeEnum.P2P);
        extras.putString("from", from);
        extras.putInt("filterIndex", filterIndex);
        WrapIntent wrapIntent = new WrapIntent(context, P2PMessageFragment.class, extras, null, P2PMessageActivity.class);
        Intent intent = wrapIntent.getIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        wrapIntent.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}

/*
 * Starts a team chat screen. Each static starter puts the session parameters into a Bundle under
 * fixed string keys and hands it to WrapIntent, which hosts TeamMessageFragment inside
 * TeamMessageActivity. The two starters share most keys and differ only at the end:
 * startTeamMessage adds "belongLeadPond", and startTeamMessageFrom adds "from". Both always set
 * "type" to SessionTypeEnum.Team, whatever the caller passes.
 */
package com.meltavex.estate.uikit.session.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.uikit.session.SessionCustomization;
import com.meltavex.estate.uikit.session.fragment.TeamMessageFragment;

public class TeamMessageActivity extends TerminalIAcitvity {
    /**
     * The key names written here are the contract with whatever reads these extras, so renaming
     * one here without changing the reader silently drops that value.
     */
    public static void startTeamMessage(final Context context, final String account, final int chatType, final SessionCustomization customization, final Class<? extends Activity> backToClass, final IMMessage anchor, final int filterIndex, final boolean belongLeadPond) {
        final Bundle extras = new Bundle();
        extras.putString("account", account);
        extras.putInt("chatType", chatType);
        extras.putSerializable("customization", customization);
        extras.putSerializable("backToClass", backToClass);
        // The "anchor" key is written only when an anchor is given, so on the receiving side a
        // missing key, not a null value, means there is no anchor.
        if (anchor != null) {
            extras.putSerializable("anchor", anchor);
        }
        // The session type is fixed here rather than taken as a parameter, so these starters can
        // only open team sessions.
        extras.putSerializable("type", SessionTypeEnum.Team);
        extras.putInt("filterIndex", filterIndex);
        extras.putBoolean("belongLeadPond", belongLeadPond);
        // The fragment class, extras and host activity class go to WrapIntent together, and the
        // flag below is added to the Intent it exposes before start() is called.
        final WrapIntent intent = new WrapIntent(context, TeamMessageFragment.class, extras, null, TeamMessageActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets the screen be started from a non-Activity context.
        intent.getIntent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.start();
    }
    
    /**
     * Same Bundle as startTeamMessage, except that it carries a "from" string and has no
     * "belongLeadPond" flag.
     */
    public static void startTeamMessageFrom(final Context context, final String account, final int chatType, final SessionCustomization customization, final Class<? extends Activity> backToClass, final IMMessage anchor, final String from, final int filterIndex) {
        final Bundle extras = new Bundle();
        extras.putString("account", account);
        extras.putInt("chatType", chatType);
        extras.putSerializable("customization", customization);
        extras.putSerializable("backToClass", backToClass);
        if (anchor != null) {
            extras.putSerializable("anchor", anchor);
        }
        extras.putSerializable("type", SessionTypeEnum.Team);
        extras.putString("from", from);
        extras.putInt("filterIndex", filterIndex);
        final WrapIntent intent = new WrapIntent(context, TeamMessageFragment.class, extras, null, TeamMessageActivity.class);
        intent.getIntent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.start();
    }
}

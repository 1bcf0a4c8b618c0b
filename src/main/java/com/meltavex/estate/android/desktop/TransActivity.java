/*
 * Routes the messages carried by a notification intent into the desktop, then finishes. It reads
 * the message list from the launching intent and opens a chat, the chat list or the guide page
 * through DesktopActivityManager. It shows no screen of its own, and the finally block ends it
 * whichever branch ran.
 */
package com.meltavex.estate.android.desktop;

import android.os.Bundle;
import android.text.TextUtils;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.meltavex.estate.android.core.SettingManager;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.im.session.SessionHelper;
import com.meltavex.estate.uikit.session.fragment.P2PMessageFragment;
import com.meltavex.estate.uikit.session.fragment.TeamMessageFragment;

import java.util.ArrayList;

public class TransActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        @SuppressWarnings("unchecked")
        ArrayList<IMMessage> messages = (ArrayList<IMMessage>) getIntent().getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");
        try {
            if (null != messages && messages.size() > 0) {
                if (SettingManager.getInstance().hasCompanyContact()) {
                    // Several messages open openChatFragment instead of a single session.
                    if (messages.size() > 1) {
                        DesktopActivityManager.getInstance().openChatFragment(this, null);
                    } else {
                        // With one message, all four fields must be present or nothing opens. For
                        // example, a message with an empty sender account ends the activity
                        // without opening a chat.
                        if (null != messages.get(0).getSessionType() && !TextUtils.isEmpty(messages.get(0).getSessionId())
                                && !TextUtils.isEmpty(messages.get(0).getFromAccount()) && null != messages.get(0).getFromNick()) {
                            Bundle bundle = new Bundle();
                            // A P2P chat is keyed by the sender's account and any other type by
                            // the session id. A P2P message from account a1 gives account a1,
                            // while a team message in session t9 gives t9.
                            if (messages.get(0).getSessionType().equals(SessionTypeEnum.P2P)) {
                                bundle.putString("account", messages.get(0).getFromAccount());
                            } else {
                                bundle.putString("account", messages.get(0).getSessionId());
                            }
                            bundle.putString("name", messages.get(0).getFromNick());
                            bundle.putSerializable("type", messages.get(0).getSessionType());
                            // The session type picks both the customization and the fragment
                            // class, and anything not P2P gets the team pair.
                            if (messages.get(0).getSessionType().getValue() == SessionTypeEnum.P2P.getValue()) {
                                bundle.putSerializable("customization", SessionHelper.getP2PCustomization());
                                DesktopActivityManager.getInstance().addFragmentToDesktop(this, null, P2PMessageFragment.class, bundle, null);
                            } else {
                                bundle.putSerializable("customization", SessionHelper.getTeamCustomization());
                                DesktopActivityManager.getInstance().addFragmentToDesktop(this, null, TeamMessageFragment.class, bundle, null);
                            }
                        }
                    }
                } else {
                    // Without a company contact, the guide is shown instead of any chat (unless it is showing).
                    if (!VirtualNumberGuideFragment.isForeground) {

                        DesktopActivityManager.getInstance().addSecondFragmentToDesktop(this, null, VirtualNumberGuideFragment.class, null, null);
                    }
                }
            }
        } catch (NullPointerException e) {
            // Only a NullPointerException from the routing is caught and printed. Other exceptions
            // propagate, though finally still finishes the activity.
            e.printStackTrace();
        } finally {
            finish();
        }
    }
}

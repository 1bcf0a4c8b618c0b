/*
 * Shows a message with a fixed content layout and no bound data. It uses separate incoming and
 * outgoing bubble backgrounds and shows the avatar except in chat rooms.
 */
package com.meltavex.estate.uikit.session.viewholder;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.meltavex.estate.android.R;

public class MsgViewHolderUnknown extends MsgViewHolderBase {

    @Override
    protected boolean showAvatar() {
        // Avatars are hidden only for chat-room sessions.
        return message.getSessionType() != SessionTypeEnum.ChatRoom;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.nim_message_item_unknown;
    }

    @Override
    protected int getIncomingBackgroundRes() {
        return R.drawable.vc_0_0_1_chat_item_from;
    }

    @Override
    protected int getOutgoingBackgroundRes() {
        return R.drawable.vc_0_0_1_chat_item_to;
    }

    @Override
    protected void bindContent() {
    }

    @Override
    protected void findViews() {
    }

}

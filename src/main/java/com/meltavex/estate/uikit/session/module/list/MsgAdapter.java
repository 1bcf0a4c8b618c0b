/*
 * List adapter for IM messages that also tracks which messages display a timestamp and each
 * message's transfer progress, both keyed by UUID. Timestamps are decided by walking the messages
 * against an anchor, the last message that showed its time. A message shows its time when there is
 * no anchor, when its time equals the anchor's, or when it is at least five minutes later.
 * Notifications and chat-room messages never show a time. removeMessage keeps this consistent by
 * handing a removed message's timestamp to the message that followed it.
 */
package com.meltavex.estate.uikit.session.module.list;

import android.content.Context;
import android.view.View;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.meltavex.estate.uikit.common.adapter.TAdapter;
import com.meltavex.estate.uikit.common.adapter.TAdapterDelegate;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MsgAdapter extends TAdapter<IMMessage> {

    /**
     * Latest message whose time is shown; refreshTimeAnchors starts from it unless new messages
     * are being received.
     */
    private IMMessage anchorMessage;
    private String sessionAccount;
    /**
     * UUIDs of messages whose time label is shown; isTimeShown reads only this set.
     */
    private Set<String> pendingUuids = new HashSet<>(); // showing time message uuid set
    /**
     * A UUID missing from this map reads as 0 in getProgress.
     */
    private Map<String, Float> progressMap = new HashMap<>(); // message progress

    private ViewHolderEventListener eventListener;

    public ViewHolderEventListener getEventListener() {
        return eventListener;
    }

    public float getProgress(IMMessage message) {
        Float p = progressMap.get(message.getUuid());
        if (p == null) {
            return 0;
        }

        return p;
    }

    public boolean isTimeShown(IMMessage message) {
        return pendingUuids.contains(message.getUuid());
    }

    public void setProgress(IMMessage message, float progress) {
        progressMap.put(message.getUuid(), progress);
    }

    public interface ViewHolderEventListener {
        void onFailedBtnClick(IMMessage message);

        void onAvatarClick(IMMessage message);

        boolean onViewHolderLongClick(View clickView, View viewHolderView, IMMessage item);
    }

    public void setEventListener(ViewHolderEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void setSessionAccount(String sessionAccount) {
        this.sessionAccount = sessionAccount;
    }

    public void refreshTimeAnchors(List<IMMessage> messages, boolean receiveNewMessage, boolean searchMessageToBottom) {
        // Receiving new messages discards the stored anchor, so the first non-hidden message in
        // the list shows its time.
        IMMessage anchor = receiveNewMessage ? null : this.anchorMessage;
        for (IMMessage message : messages) {
            // The anchor advances only when a message shows its time. Example: with the anchor at
            // 10:00, a message at 10:03 stays hidden and the anchor stays at 10:00; a message at
            // 10:06 is 6 minutes later, so it shows and becomes the anchor.
            if (shouldShowTime(message, anchor))
                anchor = message;
        }
        // The walked anchor is stored only in this case, although shouldShowTime may already have
        // written anchorMessage when timestamps were equal.
        if (searchMessageToBottom) {
            this.anchorMessage = anchor;
        }
    }

    public MsgAdapter(Context context, List<IMMessage> data, TAdapterDelegate delegate) {
        super(context, data, delegate);
    }

    public void removeMessage(IMMessage message, boolean removeRelativeTimeItem) {
        if (message == null) {
            return;
        }
        // Linear scan by isTheSame; when nothing matches, position ends equal to getCount and
        // nothing is removed.
        int position = 0;
        for (IMMessage m : getItems()) {
            if (m.isTheSame(message)) {
                break;
            }
            position++;
        }
        if (position < getCount()) {
            getItems().remove(position);
            if (removeRelativeTimeItem) {
                // Runs after the removal, so position now indexes the message that followed the
                // removed one.
                updateTimeAnchor(message, position);
            }
            notifyDataSetChanged();
        }
    }

    private boolean shouldShowTime(IMMessage message, IMMessage anchor) {
        // check message
        if (isHiddenMessage(message)) {
            markTimeVisible(message, false);
            return false;
        }

        // check time
        if (anchor == null) {
            markTimeVisible(message, true);
            return true;
        }

        // Delta is in milliseconds; a message older than the anchor gives a negative delta, which
        // falls under the five-minute check below.
        long delta = message.getTime() - anchor.getTime();

        // An equal timestamp shows the time and writes the anchorMessage field directly,
        // regardless of the caller's searchMessageToBottom flag.
        if (delta == 0) {
            markTimeVisible(message, true);
            anchorMessage = message;
            return true;
        }

        // 5 * 60 * 1000 = 300000 ms, so a message 4 min 59 s after the anchor hides its time.
        if (delta < 5 * 60 * 1000) {
            markTimeVisible(message, false);
            return false;
        }

        markTimeVisible(message, true);
        return true;

    }

    private void markTimeVisible(IMMessage message, boolean visible) {
        if (visible) {
            pendingUuids.add(message.getUuid());
        } else {
            pendingUuids.remove(message.getUuid());
        }
    }

    private void updateTimeAnchor(IMMessage message, int position) {
        // find next anchor
        if (isTimeShown(message)) {
            markTimeVisible(message, false);

            // An empty list after removal has no message to take over the timestamp, so the anchor
            // is cleared instead.
            if (getCount() > 0) {
                IMMessage nextMessage;
                // Removing the last item leaves position equal to the count. Example: three items,
                // remove index 2, count becomes 2, so item 1 is used.
                if (position == getCount()) {
                    nextMessage = getItem(position - 1);
                } else {
                    nextMessage = getItem(position);
                }

                // A hidden next message cannot inherit the timestamp. If the removed message was
                // the anchor, the backward scan picks the newest message still showing its time,
                // or leaves the anchor null.
                if (isHiddenMessage(nextMessage)) {
                    markTimeVisible(nextMessage, false);

                    if (anchorMessage != null && anchorMessage != null && anchorMessage.isTheSame(message)) {
                        anchorMessage = null;
                        // find last message with time
                        for (int i = getCount() - 1; i >= 0; i--) {
                            IMMessage m = getItem(i);
                            if (isTimeShown(m)) {
                                anchorMessage = m;
                                break;
                            }
                        }
                    }
                } else {
                    // Otherwise the next message takes over the timestamp and becomes the anchor
                    // when there was none or the removed message was the anchor.
                    markTimeVisible(nextMessage, true);

                    if (anchorMessage == null || (anchorMessage != null && anchorMessage.isTheSame(message))) {
                        anchorMessage = nextMessage;
                    }
                }
            } else {
                anchorMessage = null;
            }
        }
    }

    private boolean isHiddenMessage(IMMessage message) {
        // Chat-room messages and notifications are treated as hidden, so they never show a time
        // and never become the anchor.
        if (message.getSessionType() == SessionTypeEnum.ChatRoom) {
            return true;
        }
        switch (message.getMsgType()) {
            case notification:
                return true;
            default:
                return false;
        }
    }
}

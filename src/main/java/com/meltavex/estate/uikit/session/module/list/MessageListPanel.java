package com.meltavex.estate.uikit.session.module.list;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Toast;

import com.meltavex.estate.android.R;
import com.meltavex.estate.uikit.NimUIKit;
import com.meltavex.estate.uikit.common.adapter.TAdapterDelegate;
import com.meltavex.estate.uikit.common.adapter.TViewHolder;
import com.meltavex.estate.uikit.common.ui.listview.ListViewUtil;
import com.meltavex.estate.uikit.common.ui.listview.MessageListView;
import com.meltavex.estate.uikit.session.audio.MessageAudioControl;
import com.meltavex.estate.uikit.session.helper.MessageListPanelHelper;
import com.meltavex.estate.uikit.session.module.Container;
import com.meltavex.estate.uikit.session.viewholder.MsgViewHolderFactory;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;

import java.util.ArrayList;
import java.util.List;

/** The chat's message list: loads the session's history, adds sent and incoming messages, tracks their status. */
public class MessageListPanel implements TAdapterDelegate, MsgAdapter.ViewHolderEventListener,
        MessageListPanelHelper.LocalMessageObserver {
    private static final int LOAD_COUNT = 20;

    private Container container;
    private final View rootView;
    private final MessageListView listView;
    private final List<IMMessage> items = new ArrayList<>();
    private final MsgAdapter adapter;
    private final IncomingMsgPrompt incomingMsgPrompt;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private RequestCallback<IMMessage> messageSentCallback;
    private IMMessage anchor;

    private final Observer<IMMessage> messageStatusObserver = message -> {
        if (isMine(message)) {
            onMessageStatusChange(message);
        }
    };

    public MessageListPanel(Container container, View rootView, IMMessage anchor, boolean recordOnly, boolean remote) {
        this.container = container;
        this.rootView = rootView;
        this.anchor = anchor;
        listView = rootView.findViewById(R.id.messageListView);
        adapter = new MsgAdapter(container.activity, items, this);
        adapter.setEventListener(this);
        listView.setAdapter(adapter);
        incomingMsgPrompt = new IncomingMsgPrompt(container.activity, rootView, listView, uiHandler);
        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(messageStatusObserver, true);
        MessageListPanelHelper.getInstance().registerObserver(this, true);
        loadMessages();
    }

    public void reload(Container container, IMMessage anchor) {
        this.container = container;
        this.anchor = anchor;
        items.clear();
        loadMessages();
    }

    private void loadMessages() {
        adapter.setSessionAccount(container.sessionId);
        IMMessage from = anchor != null ? anchor
                : MessageBuilder.createEmptyMessage(container.sessionId, container.sessionType, 0);
        NIMClient.getService(MsgService.class).queryMessageListEx(from, QueryDirectionEnum.QUERY_OLD, LOAD_COUNT, true)
                .setCallback(new RequestCallback<List<IMMessage>>() {
                    @Override
                    public void onSuccess(List<IMMessage> messages) {
                        items.addAll(messages);
                        if (anchor != null) {
                            items.add(anchor);
                        }
                        adapter.refreshTimeAnchors(items, true, true);
                        adapter.notifyDataSetChanged();
                        scrollToBottom();
                    }

                    @Override
                    public void onFailed(int code) {
                        Toast.makeText(container.activity, "Failed to load messages (" + code + ")", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onException(Throwable exception) {
                        Toast.makeText(container.activity, "Failed to load messages", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private boolean isMine(IMMessage message) {
        return message.getSessionType() == container.sessionType
                && TextUtils.equals(message.getSessionId(), container.sessionId);
    }

    public void setMessageSentCallback(RequestCallback<IMMessage> callback) {
        this.messageSentCallback = callback;
    }

    public void onResume() {
        adapter.notifyDataSetChanged();
    }

    public void onPause() {
        MessageAudioControl.getInstance(container.activity).stopAudio();
    }

    public void onDestroy() {
        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(messageStatusObserver, false);
        MessageListPanelHelper.getInstance().registerObserver(this, false);
    }

    public boolean onBackPressed() {
        uiHandler.removeCallbacksAndMessages(null);
        return false;
    }

    /** Adds this session's messages among those received; shows a tip when the list is not at its end. */
    public void onIncomingMessage(List<IMMessage> messages) {
        boolean atBottom = listView.isAtBottom();
        IMMessage last = null;
        for (IMMessage m : messages) {
            if (isMine(m) && indexOf(m.getUuid()) < 0) {
                items.add(m);
                last = m;
            }
        }
        if (last == null) {
            return;
        }
        adapter.refreshTimeAnchors(items, false, true);
        adapter.notifyDataSetChanged();
        if (atBottom) {
            scrollToBottom();
        } else {
            incomingMsgPrompt.show(last);
        }
    }

    public void notifyIncomingMessages() {
        adapter.notifyDataSetChanged();
    }

    public void receiptReceived() {
        adapter.notifyDataSetChanged();
    }

    public void onMsgSend(IMMessage message) {
        if (indexOf(message.getUuid()) < 0) {
            items.add(message);
        }
        adapter.refreshTimeAnchors(items, false, true);
        adapter.notifyDataSetChanged();
        scrollToBottom();
    }

    public void refreshMessageList() {
        adapter.notifyDataSetChanged();
    }

    /** Keeps the list's end in view while the input panel opens. */
    public void prepareForInputExpand() {
        listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
    }

    public void scrollToBottom() {
        ListViewUtil.scrollToBottom(listView);
    }

    public void setChattingBackground(String uri, int color) {
        if (!TextUtils.isEmpty(uri)) {
            Drawable d = Drawable.createFromPath(uri);
            if (d != null) {
                listView.setBackground(d);
                return;
            }
        }
        if (color != 0) {
            listView.setBackgroundColor(color);
        }
    }

    private int indexOf(String uuid) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getUuid().equals(uuid)) {
                return i;
            }
        }
        return -1;
    }

    private void onMessageStatusChange(IMMessage message) {
        int i = indexOf(message.getUuid());
        if (i >= 0) {
            items.set(i, message);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClearMessages(String account) {
        if (TextUtils.equals(account, container.sessionId)) {
            items.clear();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getViewTypeCount() {
        return MsgViewHolderFactory.getViewHolderTypeCount();
    }

    @Override
    public Class<? extends TViewHolder> getViewHolderClass(int position) {
        return MsgViewHolderFactory.getViewHolderClass(items.get(position));
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    /** Sends a failed message again. */
    @Override
    public void onFailedBtnClick(final IMMessage message) {
        NIMClient.getService(MsgService.class).sendMessage(message, true).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                onMessageStatusChange(message);
                if (messageSentCallback != null) {
                    messageSentCallback.onSuccess(message);
                }
            }

            @Override
            public void onFailed(int code) {
                onMessageStatusChange(message);
            }

            @Override
            public void onException(Throwable exception) {
                onMessageStatusChange(message);
            }
        });
    }

    @Override
    public void onAvatarClick(IMMessage message) {
        if (NimUIKit.getSessionListener() != null) {
            NimUIKit.getSessionListener().onMessageClick(container.activity, message);
        }
    }

    @Override
    public boolean onViewHolderLongClick(View clickView, View viewHolderView, IMMessage item) {
        return false;
    }
}

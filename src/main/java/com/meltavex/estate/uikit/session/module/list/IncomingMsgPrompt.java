/*
 * Shows a tappable new-message banner over the message list, with the sender's avatar and the
 * message text. The banner view is inflated lazily on the first show. Tapping it scrolls the list
 * to the bottom and hides it. Each show restarts a five-second hide timer on the supplied handler,
 * so a stream of messages keeps the banner visible until five seconds after the last one.
 */
package com.meltavex.estate.uikit.session.module.list;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.meltavex.estate.android.R;
import com.meltavex.estate.uikit.common.ui.imageview.HeadImageView;
import com.meltavex.estate.uikit.common.ui.listview.ListViewUtil;
import com.meltavex.estate.uikit.common.ui.listview.MessageListView;
import com.meltavex.estate.uikit.session.emoji.MoonUtil;
import com.meltavex.estate.uikit.session.helper.TeamNotificationHelper;

public class IncomingMsgPrompt {
    private Context context;
    private View containerView;
    private View promptView;
    private TextView promptTextView;
    private HeadImageView headImageView;
    private MessageListView listView;
    private Handler handler;

    public IncomingMsgPrompt(Context context, View containerView, MessageListView listView, Handler uiHandler) {
        this.context = context;
        this.containerView = containerView;
        this.listView = listView;
        this.handler = uiHandler;
    }

    /**
     * View.inflate with a root attaches the tip layout to the list container, which is why the tip
     * is then looked up inside containerLayout.
     */
    private void initViews() {
        ViewGroup containerLayout = containerView.findViewById(R.id.message_activity_list_view_container);
        View.inflate(context, R.layout.nim_new_message_tip_layout, containerLayout);
        promptView = containerLayout.findViewById(R.id.new_message_tip_layout);
        promptView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ListViewUtil.scrollToBottom(listView);
                promptView.setVisibility(View.GONE);
            }
        });
        promptTextView = promptView.findViewById(R.id.new_message_tip_text_view);
        headImageView = promptView.findViewById(R.id.new_message_tip_head_image_view);
    }

    public void show(IMMessage message) {
        // The first call builds the views; later calls reuse them.
        if (promptView == null) {
            initViews();
        }
        // An empty or null sender account falls back to the default avatar.
        if (!TextUtils.isEmpty(message.getFromAccount())) {
            headImageView.loadAvatar(message.getFromAccount());
        } else {
            headImageView.loadDefaultAvatar();
        }
        MoonUtil.setEmojiText(context, promptTextView, TeamNotificationHelper.getMessageText(message), 0);
        promptView.setVisibility(View.VISIBLE);
        // Removing the pending hide first leaves only one queued. Example: shows at t=0 s and t=3
        // s hide the banner at t=8 s, not at t=5 s.
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, 5000);
    }

    /**
     * Only ever posted from show after initViews, so promptView is non-null when this runs.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            promptView.setVisibility(View.GONE);
        }
    };
}

package com.meltavex.estate.uikit.recent.viewholder;

import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.uikit.cache.NimUserInfoCache;
import com.meltavex.estate.uikit.common.adapter.TViewHolder;
import com.meltavex.estate.uikit.common.ui.imageview.HeadImageView;
import com.meltavex.estate.uikit.recent.adapter.RecentContactAdapter;
import com.meltavex.estate.uikit.recent.util.RecentUtil;
import com.netease.nimlib.sdk.msg.model.RecentContact;

/** A one-to-one chat in a recent list: avatar, name, last message, time and unread count. */
public class CommonRecentViewHolder extends TViewHolder {
    protected HeadImageView avatar;
    protected TextView nameText;
    protected TextView messageText;
    protected TextView timeText;
    protected TextView unreadText;

    @Override
    protected int getBaseLayoutId() {
        return R.layout.nim_recent_contact_list_item;
    }

    @Override
    protected void initViews() {
        avatar = findViewById(R.id.recent_item_avatar);
        nameText = findViewById(R.id.recent_item_name);
        messageText = findViewById(R.id.recent_item_message);
        timeText = findViewById(R.id.recent_item_time);
        unreadText = findViewById(R.id.recent_item_unread);
    }

    protected String getName(RecentContact recent) {
        return NimUserInfoCache.getInstance().getUserDisplayName(recent.getContactId());
    }

    protected void loadAvatar(RecentContact recent) {
        avatar.loadAvatar(recent.getContactId());
    }

    @Override
    protected void bindData(Object item) {
        RecentContact recent = (RecentContact) item;
        loadAvatar(recent);
        nameText.setText(getName(recent));
        messageText.setText(RecentUtil.getRecentSummary(recent, ((RecentContactAdapter) getAdapter()).getCallback()));
        timeText.setText(recent.getTime() > 0 ? DateUtils.getRelativeTimeSpanString(recent.getTime()) : "");
        int unread = recent.getUnreadCount();
        unreadText.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        unreadText.setText(unread > 99 ? "99+" : String.valueOf(unread));
    }
}

package com.meltavex.estate.uikit.recent.util;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.model.RecentContact;

/**
 * 最近联系人列表数据变化回调
 */
public interface RecentContactsCallback {
    /**
     * 数据变化
     */
    void onDataChanged();

    /**
     * 未读数变化
     */
    void onCountChanged(int count);

    /**
     * 条目点击事件
     */
    void onContactClick (RecentContact recentContact);

    /**
     * Tip消息摘要
     */
    String getTipSummary(RecentContact recentContact);

    /**
     * 附件消息摘要
     */
    String getAttachmentSummary(MsgAttachment msgAttachment);
}

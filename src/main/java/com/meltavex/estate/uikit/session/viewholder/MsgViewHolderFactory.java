/*
 * Maps each chat message to the view holder class that renders it. A static table keyed by
 * attachment class is filled at class load with the built-in image, audio, video, location and
 * notification holders, and callers may add or replace entries through registerViewHolder.
 * getViewHolderClass picks the text holder for text messages and the configured tip holder for tip
 * messages. For any other message it looks up the attachment's class, climbing to parent classes
 * and interfaces until a registered entry is found, and anything unmatched falls back to the
 * unknown holder.
 */
package com.meltavex.estate.uikit.session.viewholder;

import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.LocationAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.HashMap;

/**
 * 消息项显示ViewHolder生成的工厂类
 * <p/>
 * 如果开发者在使用SDK时，希望对某种类型的消息做定制显示，即分配专门的ViewHodler，
 * 必须调用registerViewHolder函数注册一个新类型的ViewHolder
 */
public class MsgViewHolderFactory {
    /**
     * Keyed by exact attachment class; put replaces an earlier holder for the same class, so a
     * later registration overrides a built-in one.
     */
    private static HashMap<Class<? extends MsgAttachment>, Class<? extends MsgViewHolderBase>> attachmentViewHolders = new HashMap<Class<? extends MsgAttachment>, Class<? extends MsgViewHolderBase>>();

    /**
     * Stays null until setTipViewHolderClass is called, and while it is null tip messages render
     * with the unknown holder.
     */
    private static Class<? extends MsgViewHolderBase> tipViewHolder = null;

    static {
        registerViewHolder(ImageAttachment.class, MsgViewHolderPicture.class);
        registerViewHolder(AudioAttachment.class, MsgViewHolderAudio.class);
        registerViewHolder(VideoAttachment.class, MsgViewHolderVideo2.class);
        registerViewHolder(LocationAttachment.class, MsgViewHolderLocation.class);
        registerViewHolder(NotificationAttachment.class, MsgViewHolderNotification.class);
    }

    public static void registerViewHolder(Class<? extends MsgAttachment> clz, Class<? extends MsgViewHolderBase> vh) {
        attachmentViewHolders.put(clz, vh);
    }

    public static void setTipViewHolderClass(Class<? extends MsgViewHolderBase> tip) {
        tipViewHolder = tip;
    }

    /**
     * 获取ViewHolder的类型数量
     *
     * @return ViewHolder的类型数量
     */
    public static int getViewHolderTypeCount() {
        // Example: with the five built-in registrations and nothing added this returns 7;
        // registering an already present attachment class again does not raise the count.
        return attachmentViewHolders.size() + 2; // Unknown 和 Text类型
    }

    /**
     * Returns the superclass when it is itself a MsgAttachment, otherwise the first directly
     * implemented interface that extends MsgAttachment, otherwise null, which ends the upward
     * search in getViewHolderClass.
     */
    public static Class<? extends MsgAttachment> findParentAttachmentClass(Class<? extends MsgAttachment> attachmentClass) {
        // 1、先找父类
        Class<? extends MsgAttachment> clazz = (Class<? extends MsgAttachment>) attachmentClass.getSuperclass();
        if (clazz != null && MsgAttachment.class.isAssignableFrom(clazz)) {
            return clazz;
        }

        // 2、找接口
        Class<?>[] inters = attachmentClass.getInterfaces();
        for (int i = 0, size = inters.length; i < size; ++i) {
            Class<?> inter = inters[i];
            if (MsgAttachment.class.isAssignableFrom(inter)) {
                return (Class<? extends MsgAttachment>) inter;
            }
        }

        return null;
    }

    public static Class<? extends MsgViewHolderBase> getViewHolderClass(IMMessage message) {
        Class<? extends MsgViewHolderBase> viewHolderClass = MsgViewHolderUnknown.class;
        if (message.getMsgType() == MsgTypeEnum.text) {
            // 文本消息
            viewHolderClass = MsgViewHolderText.class;
        } else if (message.getMsgType() == MsgTypeEnum.tip) {
            // tip类消息
            if (tipViewHolder != null) {
                viewHolderClass = tipViewHolder;
            }
        } else {
            // 附件消息
            MsgAttachment attachment = (MsgAttachment) message.getAttachment();
            Class<? extends MsgAttachment> attachmentClazz = null;
            Class<? extends MsgViewHolderBase> attachmentViewHolder = null;

            if (attachment != null) {
                attachmentClazz = attachment.getClass();
            }

            // 沿继承关系向上查找已注册的ViewHolder
            while (attachmentViewHolder == null && attachmentClazz != null) {
                // Example: an unregistered subclass of ImageAttachment misses here,
                // findParentAttachmentClass yields ImageAttachment, and the next pass returns
                // MsgViewHolderPicture. A null attachment skips the loop and keeps the unknown
                // holder.
                attachmentViewHolder = attachmentViewHolders.get(attachmentClazz);
                if (attachmentViewHolder == null) {
                    attachmentClazz = findParentAttachmentClass(attachmentClazz);
                }
            }

            if (attachmentViewHolder != null) {
                viewHolderClass = attachmentViewHolder;
            }
        }

        return viewHolderClass;
    }
}

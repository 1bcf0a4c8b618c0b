/*
 * Contract a session screen implements so its modules can send IM messages or MMS text with an
 * image, upload MMS images and control the input panel. Implementers must supply six methods. The
 * defaults do nothing or return false, except hideInputPanel, which delegates to
 * collapseInputPanel.
 */
package com.meltavex.estate.uikit.session.module;

import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;

/**
 * 组件对外接口
 */
public interface ModuleProxy {

    boolean sendMessage(IMMessage msg);

    boolean sendMms(String msgSendBody, String imageUrl);

    void uploadMmsImage(String account, File file);

    void onInputPanelExpand();

    boolean isLongClickEnabled();

    void collapseInputPanel();

    // 发送文件类消息
    default void sendFileMessage(String filePath, File file) {
    }

    // 能否接收、发送该消息
    default boolean isIgnoredMessage(IMMessage message) {
        return false;
    }

    default void hideInputPanel() {
        collapseInputPanel();
    }

    default boolean isInputPanelShown() {
        return false;
    }

    default void onTeamRefresh() {
    }

    default boolean isSameSession(String userType, String accid) {
        return false;
    }
}

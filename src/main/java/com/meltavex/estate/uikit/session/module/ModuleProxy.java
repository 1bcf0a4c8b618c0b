package com.meltavex.estate.uikit.session.module;

import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;

/**
 * 组件对外接口
 */
public interface ModuleProxy {

    // 发送文件类消息
    void sendFileMessage(String filePath, File file);

    // 能否接收、发送该消息
    boolean isIgnoredMessage(IMMessage message);

    void hideInputPanel();

    boolean isInputPanelShown();

    void onTeamRefresh();

    /**
     * userType arrives here as a String, while Container and ChatUserInfo keep it as an int.
     */
    boolean isSameSession(String userType, String accid);
}

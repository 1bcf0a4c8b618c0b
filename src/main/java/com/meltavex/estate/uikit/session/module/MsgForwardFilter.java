/*
 * Single-method predicate that decides whether a given IM message is skipped.
 */
package com.meltavex.estate.uikit.session.module;

import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * Message filter
 */

public interface MsgForwardFilter {
    public boolean shouldIgnore(IMMessage message);
}

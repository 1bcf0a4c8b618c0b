package com.meltavex.estate.uikit.session.module;

/**
 * Message filter
 */

public interface MsgRevokeFilter {
}

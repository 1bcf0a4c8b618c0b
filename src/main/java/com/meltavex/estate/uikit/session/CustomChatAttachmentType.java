/*
 * Marker interface with no members, kept in the session package.
 */
package com.meltavex.estate.uikit.session;

public interface CustomChatAttachmentType {
}

/*
 * Tag action that opens the message tag screen for a result with request code 11 through
 * makeRequestCode; no result handling is defined here.
 */
package com.meltavex.estate.uikit.session.actions;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.chat.MessageTagActivity;

public class TagAction extends BaseAction {
    public TagAction() {
        super(R.drawable.chat_publisher_tag_selector, R.string.choose_text_tag);
    }

    @Override
    public void onClick() {
        MessageTagActivity.start(getContainer().activity, makeRequestCode(11));
    }
}

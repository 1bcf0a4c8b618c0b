/*
 * Document entry in the chat action panel that carries an icon and a label; clicking it does
 * nothing.
 */
package com.meltavex.estate.uikit.session.actions;

import com.meltavex.estate.android.R;

public class DocAction extends BaseAction {

    public DocAction() {
        super(R.drawable.chat_publisher_doc_selector, R.string.doc);
    }

    @Override
    public void onClick() {
    }
}

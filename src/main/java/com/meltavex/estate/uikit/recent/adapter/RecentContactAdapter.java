/*
 * Recent-contact list adapter that hands context, items and delegate to TAdapter and adds a
 * settable RecentContactsCallback for other code to read.
 */
package com.meltavex.estate.uikit.recent.adapter;

import android.content.Context;

import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.meltavex.estate.uikit.common.adapter.TAdapter;
import com.meltavex.estate.uikit.common.adapter.TAdapterDelegate;
import com.meltavex.estate.uikit.recent.util.RecentContactsCallback;

import java.util.List;

public class RecentContactAdapter extends TAdapter<RecentContact> {

	/**
	 * Null until setCallback is called; nothing here invokes it.
	 */
	private RecentContactsCallback callback;

	public RecentContactAdapter(Context context, List<RecentContact> items, TAdapterDelegate delegate) {
		super(context, items, delegate);
	}

	public RecentContactsCallback getCallback() {
		return callback;
	}

	public void setCallback(RecentContactsCallback callback) {
		this.callback = callback;
	}
}

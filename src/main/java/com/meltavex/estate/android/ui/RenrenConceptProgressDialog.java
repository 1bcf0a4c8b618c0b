/*
 * Dialog whose onCreate sets contentView as its content; the no-argument constructor passes a null
 * context to Dialog.
 */
package com.meltavex.estate.android.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

public class RenrenConceptProgressDialog extends Dialog {

	private View contentView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(contentView);
	}

	protected RenrenConceptProgressDialog() {
		super(null);
	}
}

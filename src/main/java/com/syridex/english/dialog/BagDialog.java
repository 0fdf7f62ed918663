/*
 * Shows the dialog_bag layout and has no buttons or logic of its own.
 */
package com.syridex.english.dialog;

import android.app.Dialog;
import android.content.Context;

import com.syridex.english.R;

/**
 * Tells an auto-signed-up student what the bag holds.
 */
public class BagDialog extends Dialog {
	public BagDialog(Context context) {
		super(context);
		setContentView(R.layout.dialog_bag);
	}
}

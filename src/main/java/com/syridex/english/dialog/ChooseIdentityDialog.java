/*
 * A two-button dialog that closes itself and reports which button was tapped. It passes true for
 * btn_start and false for btn_login.
 */
package com.syridex.english.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.syridex.english.R;

/**
 * Asks a new user how to go on: start learning at once (onChoose(true)) or sign in
 * (onChoose(false)).
 */
public class ChooseIdentityDialog extends Dialog implements View.OnClickListener {
	private final OnChooseListener listener;

	public ChooseIdentityDialog(Context context, OnChooseListener listener) {
		super(context);
		this.listener = listener;
		setContentView(R.layout.dialog_choose_identity);
		findViewById(R.id.btn_start).setOnClickListener(this);
		findViewById(R.id.btn_login).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The dialog is dismissed before the listener runs, so the listener can open another
		// screen.
		dismiss();
		// Any view other than btn_start counts as false.
		listener.onChoose(v.getId() == R.id.btn_start);
	}

	public interface OnChooseListener {
		void onChoose(boolean hasAccount);
	}
}

/*
 * A TextView that shows a KeepBoatStatus as "kept/plan", for example 3 of 21 days as "3/21".
 */
package com.syridex.english.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.syridex.english.bean.KeepBoatStatus;

/**
 * Shows the keep plan as "days kept/plan days".
 */
public class KeepStatusUI extends TextView {
	public KeepStatusUI(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setKeepBoatStatus(KeepBoatStatus status) {
		// A null status throws a NullPointerException here.
		setText(status.keep_days + "/" + status.plan_days);
	}
}

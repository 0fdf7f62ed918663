/*
 * Builds one equal-width TextView per name in R.array.islands and routes every tap to a single
 * listener. Each view's tag holds its number, counted from 1. The count follows the array, so
 * eight names give tags 1 to 8.
 */
package com.syridex.english.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syridex.english.R;

/**
 * The eight islands of the home screen, each named by R.array.islands; a tap reports the
 * island's number, 1 to 8.
 */
public class MainIslandUi extends LinearLayout implements View.OnClickListener {
	private OnIslandClickListener listener;

	public MainIslandUi(Context context, AttributeSet attrs) {
		super(context, attrs);
		String[] names = getResources().getStringArray(R.array.islands);
		for (int i = 0; i < names.length; i++) {
			TextView island = new TextView(context);
			island.setText(names[i]);
			// The tag is counted from 1, so the first name reports 1 and the third reports 3.
			island.setTag(i + 1);
			island.setGravity(Gravity.CENTER);
			island.setTextColor(0xff000000);
			island.setBackgroundResource(R.drawable.island);
			island.setOnClickListener(this);
			// Width 0 with weight 1 splits the row evenly among the islands.
			addView(island, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
	}

	public void setIslandClickListener(OnIslandClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// Taps before a listener is set are ignored.
		if (listener != null) {
			listener.onIslandClick((Integer) v.getTag());
		}
	}

	public interface OnIslandClickListener {
		void onIslandClick(int type);
	}
}

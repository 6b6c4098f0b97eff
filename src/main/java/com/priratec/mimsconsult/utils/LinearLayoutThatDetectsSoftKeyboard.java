/*
 * LinearLayout that, on every measure pass, estimates whether the soft keyboard is open and
 * reports the result to an optional BooleanListener before measuring as usual.
 */
package com.priratec.mimsconsult.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class LinearLayoutThatDetectsSoftKeyboard extends LinearLayout {
	private BooleanListener listener;

	public LinearLayoutThatDetectsSoftKeyboard(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int proposedheight = View.MeasureSpec.getSize(heightMeasureSpec);
		// The view must be inflated with an Activity context, or this cast throws
		// ClassCastException.
		Activity activity = (Activity) getContext();
		Rect rect = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		final int statusBarHeight = rect.top;
		int screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
		// Height missing from the proposed size, e.g. screen 1920, status bar top 50, proposed
		// 1200 gives 670, which is above 128, so the listener gets true.
		final int heightDifference = screenHeight - statusBarHeight - proposedheight;
		if (listener != null) {
			listener.onResult(heightDifference > 128);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setListener(BooleanListener listener) {
		this.listener = listener;
	}
}

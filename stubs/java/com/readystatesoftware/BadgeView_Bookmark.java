// Stand-in for a badge view library class: a small TextView (white bold text on a rounded coloured
// background) laid over the top-right corner of a target view. The constructor moves the target into
// a FrameLayout at its place in its parent and adds the badge, hidden, on top of it; show() shows it.
package com.readystatesoftware;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView_Bookmark extends TextView {

	private int badgeColor = 0xCCFF0000;

	public BadgeView_Bookmark(Context context, View target) {
		super(context);
		float density = getResources().getDisplayMetrics().density;
		setTextColor(Color.WHITE);
		setTypeface(Typeface.DEFAULT_BOLD);
		int padding = (int) (5 * density);
		setPadding(padding, 0, padding, 0);
		if (!(target.getParent() instanceof ViewGroup)) {
			throw new IllegalArgumentException("The badge target must sit in a ViewGroup");
		}
		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams targetParams = target.getLayoutParams();
		parent.removeView(target);
		FrameLayout container = new FrameLayout(context);
		if (targetParams != null) {
			parent.addView(container, index, targetParams);
		} else {
			parent.addView(container, index);
		}
		container.addView(target);
		setVisibility(View.GONE);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
		int margin = (int) (5 * density);
		params.setMargins(0, margin, margin, 0);
		container.addView(this, params);
	}

	public void setBadgeBackgroundColor(int color) {
		badgeColor = color;
	}

	/** Shows the badge with its background in the badge colour. */
	public void show() {
		GradientDrawable background = new GradientDrawable();
		background.setColor(badgeColor);
		background.setCornerRadius(8 * getResources().getDisplayMetrics().density);
		setBackground(background);
		setVisibility(View.VISIBLE);
	}
}

package com.priratec.mimsconsult;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A collapsible panel used from layouts: a tap on its first child (the handle) animates its second
 * child (the content) between the collapsed height and its full height.
 */
public class ExpandablePanel extends LinearLayout {

	View content;
	boolean expanded = false;
	int contentHeight;
	int collapsedHeight = 0;
	int animationDuration = 300;

	public ExpandablePanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (getChildCount() < 2)
			return;
		content = getChildAt(1);
		getChildAt(0).setOnClickListener(new PanelToggleListener(this, (byte) 0));
		content.getLayoutParams().height = collapsedHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (content != null) {
			content.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			contentHeight = content.getMeasuredHeight();
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}

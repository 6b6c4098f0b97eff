// Stand-in for the android-wheel library's WheelView: a vertical strip showing the item before, the
// current item and the item after, drawn by the wheel adapter; a tap on the item before or after
// turns the wheel one step.
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class WheelView extends LinearLayout {

	private AbstractWheelTextAdapter adapter;
	private int currentItem;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setViewAdapter(AbstractWheelTextAdapter adapter) {
		this.adapter = adapter;
		redraw();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		if (adapter != null && index >= 0 && index < adapter.getItemsCount()) {
			currentItem = index;
			redraw();
		}
	}

	private void redraw() {
		removeAllViews();
		if (adapter == null) {
			return;
		}
		for (int offset = -1; offset <= 1; offset++) {
			final int index = currentItem + offset;
			View item = adapter.getItem(index, null, this);
			if (item == null) {
				item = new android.widget.TextView(getContext());
			} else if (offset != 0) {
				item.setAlpha(0.4f);
				item.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						setCurrentItem(index);
					}
				});
			}
			addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}
}

// Stand-in for the pull-to-refresh library's list: a FrameLayout holding the ListView. Dragging
// down past the top of the list, or up past its end, by more than PULL_DISTANCE_DP and letting go
// calls the listener's onPullDownToRefresh() / onPullUpToRefresh(); pullDown() / pullUp() do the
// same from code. Until onRefreshComplete() reports the refresh complete, further pulls are ignored.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends FrameLayout {

	static final int PULL_DISTANCE_DP = 80;

	private final ListView listView;
	private OnRefreshListener2 listener;
	private boolean refreshing;
	private float topAnchorY, bottomAnchorY;

	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		listView = new ListView(context);
		listView.setId(android.R.id.list);
		// Like the library, the list's first row is the refresh header, so items start at position 1.
		TextView header = new TextView(context);
		header.setText("\u2193 \u2191");
		header.setGravity(android.view.Gravity.CENTER);
		listView.addHeaderView(header, null, false);
		addView(listView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setOnRefreshListener(OnRefreshListener2 listener) {
		this.listener = listener;
	}

	/** The list that is refreshed. */
	public ListView getRefreshableView() {
		return listView;
	}

	/** The refresh is complete: pulls are taken again. */
	public void onRefreshComplete() {
		refreshing = false;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	/** A pull down at the top of the list; false if a refresh is running or no listener is set. */
	public boolean pullDown() {
		if (refreshing || listener == null) {
			return false;
		}
		refreshing = true;
		listener.onPullDownToRefresh();
		return true;
	}

	/** A pull up at the end of the list; false if a refresh is running or no listener is set. */
	public boolean pullUp() {
		if (refreshing || listener == null) {
			return false;
		}
		refreshing = true;
		listener.onPullUpToRefresh();
		return true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		float y = ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			topAnchorY = y;
			bottomAnchorY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// The pull is measured from where the finger was when the list last reached its edge.
			if (!isFirstItemVisible()) {
				topAnchorY = y;
			}
			if (!isLastItemVisible()) {
				bottomAnchorY = y;
			}
			break;
		case MotionEvent.ACTION_UP:
			float distance = PULL_DISTANCE_DP * getResources().getDisplayMetrics().density;
			if (y - topAnchorY > distance && isFirstItemVisible()) {
				pullDown();
			} else if (bottomAnchorY - y > distance && isLastItemVisible()) {
				pullUp();
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private boolean isFirstItemVisible() {
		if (listView.getCount() == 0 || listView.getChildCount() == 0) {
			return true;
		}
		return listView.getFirstVisiblePosition() == 0
				&& listView.getChildAt(0).getTop() >= listView.getPaddingTop();
	}

	private boolean isLastItemVisible() {
		if (listView.getCount() == 0 || listView.getChildCount() == 0) {
			return true;
		}
		View last = listView.getChildAt(listView.getChildCount() - 1);
		return listView.getLastVisiblePosition() == listView.getCount() - 1
				&& last.getBottom() <= listView.getHeight() - listView.getPaddingBottom();
	}
}

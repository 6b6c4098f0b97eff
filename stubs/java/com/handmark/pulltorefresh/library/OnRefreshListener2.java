// Stand-in for the pull-to-refresh library's refresh listener: onPullDownToRefresh() is called on a
// pull down from the top of the list, onPullUpToRefresh() on a pull up from its end.
package com.handmark.pulltorefresh.library;

public interface OnRefreshListener2 {

	void onPullDownToRefresh();

	void onPullUpToRefresh();
}

// Stand-in for the ViewPagerIndicator library's indicator type.
package com.viewpagerindicator;

import android.support.v4.view.ViewPager;

public interface PageIndicator {

	/** Binds the indicator to the pager; the pager must already have its adapter. */
	void setViewPager(ViewPager view);
}

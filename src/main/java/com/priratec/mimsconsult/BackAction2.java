/*
 * Toolbar action drawn with the back icon; running it finishes the owning NewsListActivity, which
 * closes that screen.
 */
package com.priratec.mimsconsult;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.utils.IndexedAction;

final class BackAction2 extends IndexedAction {
	private NewsListActivity activity;

	public BackAction2(NewsListActivity activity) {
		super(R.drawable.icon_back);
		this.activity = activity;
	}

	@Override
	public final void execute2() {
		activity.finish();
	}
}

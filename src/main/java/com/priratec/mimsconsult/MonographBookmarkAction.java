/*
 * Toggles whether the current monograph is bookmarked. It keeps a bookmarked flag and the icon
 * passed to setPosition in step with a CacheStore. The constructor reads the starting state from
 * the store by the activity's pName, and execute2 flips it by saving or deleting
 * monographActivity.monographData.
 */
package com.priratec.mimsconsult;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.utils.CacheStore;
import com.priratec.mimsconsult.utils.IndexedAction;

final class MonographBookmarkAction extends IndexedAction
{
	private MonographActivity monographActivity;
	private boolean bookmarked = false;
	private CacheStore bookmarkStore;

	public MonographBookmarkAction(MonographActivity act)
	{
		super(R.drawable.icon_bookmark_disable_white);

		this.monographActivity = act;
		bookmarkStore  = new CacheStore(act.getApplicationContext(), 3);
		if (bookmarkStore.hasDrug(act.pName)) {
            this.setPosition(R.drawable.icon_bookmark_enable);
			this.bookmarked = true;
		}
    }
	
        @Override
	public void execute2()
	{
		// The flag decides the branch, not a fresh store lookup, so it must stay in step with the
		// store from construction onward.
		if (bookmarked)
		{
			this.setPosition(R.drawable.icon_bookmark_disable_white);
			bookmarkStore.deleteDrug(monographActivity.monographData);
			this.bookmarked = false;
		}
		else
		{
			this.setPosition(R.drawable.icon_bookmark_enable);
			bookmarkStore.saveDrug(monographActivity.monographData);
			this.bookmarked = true;
		}
	}
}

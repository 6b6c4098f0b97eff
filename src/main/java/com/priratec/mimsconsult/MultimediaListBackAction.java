/*
 * Back action for MultimediaListActivity: it is built with the back icon, and execute2 closes the
 * activity through finish.
 */
package com.priratec.mimsconsult;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.utils.IndexedAction;

final class MultimediaListBackAction extends IndexedAction
{
	private MultimediaListActivity activity;
	
	public MultimediaListBackAction(MultimediaListActivity act)
	{
		super(R.drawable.icon_back);
		
		this.activity = act;
	}

        @Override
	public void execute2()
	{
		activity.finish();
	}
}

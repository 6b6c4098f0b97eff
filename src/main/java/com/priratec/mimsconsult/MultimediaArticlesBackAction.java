/*
 * Back action for MultimediaArticlesActivity: it is built with the back icon, and execute2 closes
 * that activity by calling finish.
 */
package com.priratec.mimsconsult;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.utils.IndexedAction;

final class MultimediaArticlesBackAction extends IndexedAction
{
	private MultimediaArticlesActivity activity;
	
	public MultimediaArticlesBackAction(MultimediaArticlesActivity act)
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

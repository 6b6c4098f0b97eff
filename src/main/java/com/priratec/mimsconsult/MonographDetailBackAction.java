/*
 * Back action for MonographDetailActivity: it is built with the back icon, and execute2 closes the
 * activity by calling finish.
 */
package com.priratec.mimsconsult;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.utils.IndexedAction;

final class MonographDetailBackAction extends IndexedAction
{
	private MonographDetailActivity activity;
	
	public MonographDetailBackAction(MonographDetailActivity act)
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

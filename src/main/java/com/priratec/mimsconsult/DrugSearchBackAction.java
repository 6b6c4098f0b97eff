/*
 * Back button action for the drug search screen; executing it lets the search activity run
 * beforeFinish and then finishes it.
 */
package com.priratec.mimsconsult;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.utils.IndexedAction;

/**
 * The 'back' button on the drug search screen.
 * 
 */
final class DrugSearchBackAction extends IndexedAction
{
    private BaseDrugSearch searchActivity;

    public DrugSearchBackAction(BaseDrugSearch activity)
    {
	super(R.drawable.icon_back);
	this.searchActivity = activity;
    }

    @Override
    public final void execute2()
    {
	// beforeFinish runs first, while the activity is still open.
	this.searchActivity.beforeFinish();
	this.searchActivity.finish();
    }
}

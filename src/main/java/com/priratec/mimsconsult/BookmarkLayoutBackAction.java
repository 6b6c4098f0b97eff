/*
 * Back button action for the bookmark layout screen: it is built with the back icon and, when
 * executed, finishes the activity it was given.
 */
package com.priratec.mimsconsult;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.utils.IndexedAction;

/**
 * The 'back' button on the bookmark layout page.
 * 
 */
final class BookmarkLayoutBackAction extends IndexedAction
{
    private BookmarkLayoutActivity activity;

    public BookmarkLayoutBackAction(BookmarkLayoutActivity activity)
    {
	super(R.drawable.icon_back);
	this.activity = activity;
    }

    @Override
    public final void execute2()
    {
	this.activity.finish();
    }
}

/*
 * Back button action for the video page: built with the back icon, and executing it finishes the
 * video page activity.
 */
package com.priratec.mimsconsult;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.utils.IndexedAction;

/**
 * The 'back' button on the video page.
 * 
 */
final class VideoPageBackAction extends IndexedAction
{
    private VideoPageActivity activity;

    public VideoPageBackAction(VideoPageActivity activity)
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

/*
 * Back button action for the video playlist page; it is built with the back icon and executing it
 * finishes the playlist activity.
 */
package com.priratec.mimsconsult;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.utils.IndexedAction;

/**
 * The 'back' button on the video playlist page.
 * 
 */
final class VideoPlaylistBackAction extends IndexedAction
{
    private VideoPlaylistActivity activity;

    public VideoPlaylistBackAction(VideoPlaylistActivity activity)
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

/*
 * Bookmark toggle on the video page, kept in step with the CacheStore entry for the page's video
 * map, looked up by its title.
 */
package com.priratec.mimsconsult;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.utils.CacheStore;
import com.priratec.mimsconsult.utils.IndexedAction;

/**
 * The bookmark button on the video page.
 * 
 */
final class VideoPageBookmarkAction extends IndexedAction
{
    private VideoPageActivity activity;
    private CacheStore store;
    private boolean bookmarked = false;

    public VideoPageBookmarkAction(VideoPageActivity a)
    {
	super(R.drawable.icon_bookmark_disable_white);
	activity = a;
	store = new CacheStore(a.getApplicationContext(), 3);

	// The video map must contain a title, since its string form is the lookup key.
	if (store.hasMultimedia(a.video.get("title").toString()))
	{
	    setPosition(R.drawable.icon_bookmark_enable);
	    bookmarked = true;
	}
    }

    @Override
    public final void execute2()
    {
	// Each execution flips the icon, the store entry and the bookmarked flag together.
	if (bookmarked)
	{
	    setPosition(R.drawable.icon_bookmark_disable_white);
	    store.deleteMultimedia(activity.video);
	    bookmarked = false;
	}
	else
	{
	    setPosition(R.drawable.icon_bookmark_enable);
	    store.saveMultimedia(activity.video);
	    bookmarked = true;
	}
    }
}

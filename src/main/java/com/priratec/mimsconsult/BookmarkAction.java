/*
 * Toggles a saved bookmark for the conference topic currently shown in ConferenceDetailActivity.
 * The constructor reads that topic's map, asks a CacheStore whether its "Id" is already stored,
 * and chooses the enabled or disabled bookmark icon to match. Each execute2 call then flips three
 * things together: the icon, the stored entry and the bookmarked flag.
 */
package com.priratec.mimsconsult;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.domain.pub.ConferenceTopic;
import com.priratec.mimsconsult.utils.CacheStore;
import com.priratec.mimsconsult.utils.IndexedAction;

import java.util.HashMap;

final class BookmarkAction extends IndexedAction
{

    public BookmarkAction(ConferenceDetailActivity conferencedetailactivity)
    {
        super(R.drawable.icon_bookmark_disable_white);
        store = new CacheStore(conferencedetailactivity.getApplicationContext(), 3);
        bookmarked = false;
        // Reads the static currentIndex, so the activity must set it to a valid topic position
        // before this action is built.
        topicData = ((ConferenceTopic)conferencedetailactivity.topics.get(ConferenceDetailActivity.currentIndex)).new_map;
        String s = (String)topicData.get("Id");
        if(store.hasConference(s))
        {
            setPosition(R.drawable.icon_bookmark_enable);
            bookmarked = true;
        }
    }

    @Override
    public final void execute2()
    {
        // The flag, not a fresh store lookup, decides the direction, so it has to stay in step
        // with what was saved or deleted.
        if(bookmarked)
        {
            setPosition(R.drawable.icon_bookmark_disable_white);
            store.deleteConference(topicData);
            bookmarked = false;
        } else
        {
            setPosition(R.drawable.icon_bookmark_enable);
            store.savePubConferenceItem(topicData, PubListType.PUB_NEWS_CONFERENCE);
            bookmarked = true;
        }
    }

    private CacheStore store;
    private boolean bookmarked;
    private HashMap topicData;
}

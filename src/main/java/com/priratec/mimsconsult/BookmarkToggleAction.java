/*
 * Toolbar action that bookmarks or unbookmarks the topic shown in a
 * PubAbstractTopicDetailActivity, swapping its icon between the enabled and disabled bookmark
 * drawables. The item is taken once from the activity's newsList at the static currentIndex, and
 * its starting state comes from handleEventUrl. Each execute2 call then flips the flag and calls
 * bindTopic or onTopicEvent with the same CacheStore and item map.
 */
package com.priratec.mimsconsult;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.domain.pub.News;
import com.priratec.mimsconsult.utils.CacheStore;
import com.priratec.mimsconsult.utils.IndexedAction;

import java.util.HashMap;

public final class BookmarkToggleAction extends IndexedAction {

    private PubAbstractTopicDetailActivity activity = null;
    private CacheStore dbHelper = null;
    private boolean bookmarked;
    private HashMap newsMap = null;

    public BookmarkToggleAction(PubAbstractTopicDetailActivity activity) {
        super(R.drawable.icon_bookmark_disable_white);

        this.activity = activity;

        this.dbHelper = new CacheStore(this.activity.getApplicationContext(), 3);
        this.bookmarked = false;

        // The item is captured once here, so later taps act on this item even if currentIndex
        // changes afterwards.
        newsMap = (((News) this.activity.newsList.get(PubAbstractTopicDetailActivity.currentIndex))).map;
        Boolean match = this.activity.handleEventUrl(dbHelper, (String) newsMap.get("Id"));

        if (match) {
            this.setPosition(R.drawable.icon_bookmark_enable);
            this.bookmarked = true;
        }
    }


    @Override
    public void execute2() {

        // Icon, store call and flag change together, so the next tap takes the other branch.
        if (this.bookmarked) {
            this.setPosition(R.drawable.icon_bookmark_disable_white);
            this.activity.bindTopic(this.dbHelper, newsMap);
            this.bookmarked = false;
        } else {
            this.setPosition(R.drawable.icon_bookmark_enable);
            this.activity.onTopicEvent(this.dbHelper, newsMap);
            this.bookmarked = true;
        }
    }
}

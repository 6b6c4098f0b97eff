/*
 * Toggles a bookmark on the news item that NewsDetailActivity is showing, tracking the state in a
 * flag and in the icon passed to setPosition. The constructor takes the item's map from newsList
 * at the static currentIndex. It then asks a CacheStore whether that map's "Id" is stored under
 * the activity's newsCategory. execute2 saves or deletes the same map under that category.
 */
package com.priratec.mimsconsult;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.domain.pub.News;
import com.priratec.mimsconsult.utils.CacheStore;
import com.priratec.mimsconsult.utils.IndexedAction;

import java.util.HashMap;

final class NewsDetailBookmarkAction extends IndexedAction
{
    private NewsDetailActivity activity;
    private boolean bookmarked;
    private HashMap newsMap;
    private CacheStore bookmarkStore;

    public NewsDetailBookmarkAction(NewsDetailActivity a)
    {
        super(R.drawable.icon_bookmark_disable_white);
        this.activity = a;
        this.bookmarkStore = new CacheStore(this.activity.getApplicationContext(), 3);
        this.bookmarked = false;
        // The map is captured once here, so execute2 always acts on this item even if currentIndex
        // changes later.
        this.newsMap = ((News)this.activity.newsList.get(NewsDetailActivity.currentIndex)).map;
        if(this.bookmarkStore.hasNewsItem((String)this.newsMap.get("Id"), this.activity.newsCategory)) {
            this.setPosition(R.drawable.icon_bookmark_enable);
            this.bookmarked = true;
        }

    }

    @Override
    public void execute2()
    {
        // The branch follows the flag, not a fresh hasNewsItem lookup.
        if(this.bookmarked) {
            this.setPosition(R.drawable.icon_bookmark_disable_white);
            this.bookmarkStore.deleteNewsItem(this.newsMap, this.activity.newsCategory);
            this.bookmarked = false;
        }
        else {
            this.setPosition(R.drawable.icon_bookmark_enable);
            this.bookmarkStore.saveNewsItem(this.newsMap, this.activity.newsCategory);
            this.bookmarked = true;
        }

    }
}

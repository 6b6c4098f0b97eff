package com.priratec.mimsconsult;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.priratec.mimsconsult.domain.pub.News;
import com.priratec.mimsconsult.utils.CacheStore;
import com.priratec.mimsconsult.utils.ContentStoreBase.cache.CacheEntry;

import java.util.ArrayList;
import java.util.HashMap;

final class BookmarkListView$3 implements AdapterView.OnItemClickListener {
    private BookmarkListView activity;

    BookmarkListView$3(BookmarkListView view) {
        activity = view;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        HashMap item = (HashMap) activity.newsList.get(position);
        if (item != null && item.get("KEY_HEADER") == null) {
            // HAS_LOADED is cleared before saving, so the stored copy is not flagged as already
            // loaded.
            item.put("HAS_LOADED", null);
            new CacheStore(activity.getApplicationContext(), 4).saveNewsItem(item, ResourceType.NEWS_CME);
            // The detail screen receives no item in the intent. It reads this one-item list back
            // from the store, which is why the index passed is always 0.
            ArrayList list = new ArrayList();
            list.add(new News().getInstance(item));
            CacheStore cacheStore = new CacheStore(activity.getApplicationContext(), 23);
            CacheEntry cacheEntry = new CacheEntry();
            cacheEntry.items = list;
            cacheStore.savePubNewsList(cacheEntry, ResourceType.NEWS_CME);
            Intent intent = new Intent(activity.getApplicationContext(), PubNewsCMEDetailActivity.class);
            intent.putExtra(PubAbstractTopicDetailActivity.INDEX_KEY, 0);
            activity.startActivity(intent);
        }
    }
}

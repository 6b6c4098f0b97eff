package com.priratec.mimsconsult;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.priratec.mimsconsult.domain.pub.News;
import com.priratec.mimsconsult.utils.CacheStore;
import com.priratec.mimsconsult.utils.ContentStoreBase.cache.CacheEntry;

import java.util.ArrayList;
import java.util.HashMap;

final class BookmarkListView$6 implements AdapterView.OnItemClickListener {
    private BookmarkListView activity;

    BookmarkListView$6(BookmarkListView view) {
        activity = view;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        HashMap item = (HashMap) activity.industryHighlightList.get(position);
        if (item != null && item.get("KEY_HEADER") == null) {
            // HAS_LOADED is cleared before the item is saved under INDUSTRY_HIGHLIGHT, so the
            // stored copy starts unloaded.
            item.put("HAS_LOADED", null);
            new CacheStore(activity.getApplicationContext(), 4).saveNewsItem(item, ResourceType.INDUSTRY_HIGHLIGHT);
            // The detail screen reads this single-item list from the store instead of the intent,
            // so index 0 always points at the clicked item.
            ArrayList list = new ArrayList();
            list.add(new News().getInstance(item));
            CacheStore cacheStore = new CacheStore(activity.getApplicationContext(), 40);
            CacheEntry cacheEntry = new CacheEntry();
            cacheEntry.items = list;
            cacheStore.savePubNewsList(cacheEntry, ResourceType.INDUSTRY_HIGHLIGHT);
            Intent intent = new Intent(activity.getApplicationContext(), PubIndustryHighlightDetailActivity.class);
            intent.putExtra(PubAbstractTopicDetailActivity.INDEX_KEY, 0);
            activity.startActivity(intent);
        }
    }
}

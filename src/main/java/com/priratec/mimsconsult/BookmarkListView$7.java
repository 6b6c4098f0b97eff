package com.priratec.mimsconsult;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.priratec.mimsconsult.domain.pub.News;
import com.priratec.mimsconsult.utils.CacheStore;
import com.priratec.mimsconsult.utils.ContentStoreBase.cache.CacheEntry;

import java.util.ArrayList;
import java.util.HashMap;

final class BookmarkListView$7 implements AdapterView.OnItemClickListener {
    private BookmarkListView activity;

    BookmarkListView$7(BookmarkListView view) {
        activity = view;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        HashMap item = (HashMap) activity.conferenceReportList.get(position);
        if (activity.conferenceReportList != null && item.get("KEY_HEADER") == null) {
            // HAS_LOADED is cleared on the map itself, and nothing is saved through a bookmark
            // save call here, unlike the news handlers.
            item.put("HAS_LOADED", null);
            ArrayList list = new ArrayList();
            list.add(new News().getInstance(item));
            // This replaces the activity's own store, so later refreshList calls read through this
            // new instance.
            activity.dataManager = new CacheStore(activity.getApplicationContext(), 15);
            // The detail screen reads this one-item list stored under PUB_CONFERENCE_SUBLIST, so
            // index 0 is the clicked report.
            CacheEntry cacheEntry = new CacheEntry();
            cacheEntry.items = list;
            activity.dataManager.savePubNewsList(cacheEntry, ResourceType.PUB_CONFERENCE_SUBLIST);
            Intent intent = new Intent(activity.getApplicationContext(), PubConferenceDetailActivity.class);
            intent.putExtra(PubAbstractTopicDetailActivity.INDEX_KEY, 0);
            activity.startActivity(intent);
        }
    }
}

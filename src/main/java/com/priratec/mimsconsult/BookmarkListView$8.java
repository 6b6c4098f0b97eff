package com.priratec.mimsconsult;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.priratec.mimsconsult.domain.pub.News;
import com.priratec.mimsconsult.utils.CacheStore;
import com.priratec.mimsconsult.utils.ContentStoreBase.cache.CacheEntry;

import java.util.ArrayList;
import java.util.HashMap;

final class BookmarkListView$8 implements AdapterView.OnItemClickListener {
    private BookmarkListView activity;

    BookmarkListView$8(BookmarkListView view) {
        activity = view;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        HashMap item = (HashMap) activity.diseaseFocusList.get(position);
        if (activity.diseaseFocusList != null && item.get("KEY_HEADER") == null) {
            // The multimedia loaded flag is cleared on the bookmarked map before it is wrapped as
            // News.
            item.put(PubAbstractTopicDetailActivity.HAS_LOADED_KEY, null);
            // MultimediaDetailActivity reads this one-item list stored under MULTIMEDIA, so the
            // index passed is always 0.
            ArrayList list = new ArrayList();
            list.add(new News().getInstance(item));
            CacheStore cacheStore = new CacheStore(activity.getApplicationContext(), 38);
            CacheEntry cacheEntry = new CacheEntry();
            cacheEntry.items = list;
            cacheStore.savePubNewsList(cacheEntry, ResourceType.MULTIMEDIA);
            Intent intent = new Intent(activity.getApplicationContext(), MultimediaDetailActivity.class);
            intent.putExtra(PubAbstractTopicDetailActivity.INDEX_KEY, 0);
            activity.startActivity(intent);
        }
    }
}

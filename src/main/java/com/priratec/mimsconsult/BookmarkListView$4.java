package com.priratec.mimsconsult;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.priratec.mimsconsult.utils.CacheStore;

import java.util.HashMap;

final class BookmarkListView$4 implements AdapterView.OnItemClickListener {
    private BookmarkListView activity;

    BookmarkListView$4(BookmarkListView view) {
        activity = view;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        // The row position indexes guidelinesList. Rows carrying KEY_HEADER are ignored.
        HashMap item = (HashMap) activity.guidelinesList.get(position);
        if (item != null && item.get("KEY_HEADER") == null) {
            // The guideline is saved before the map is passed to GuidelinesActivity under its own
            // dataKey.
            new CacheStore(activity.getApplicationContext(), 4).saveGuideline(item);
            Intent intent = new Intent(activity.getApplicationContext(), GuidelinesActivity.class);
            intent.putExtra(GuidelinesActivity.dataKey, item);
            activity.startActivity(intent);
        }
    }
}

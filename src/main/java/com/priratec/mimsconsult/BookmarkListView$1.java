package com.priratec.mimsconsult;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.priratec.mimsconsult.utils.CacheStore;

import java.util.HashMap;

final class BookmarkListView$1 implements AdapterView.OnItemClickListener {
    private BookmarkListView activity;

    BookmarkListView$1(BookmarkListView view) {
        activity = view;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        // The row position indexes drugsList directly. Rows carrying KEY_HEADER, and null rows,
        // open nothing.
        HashMap item = (HashMap) activity.drugsList.get(position);
        if (item != null && item.get("KEY_HEADER") == null) {
            // The drug is saved to the store before the monograph opens and is also passed whole
            // under "KEY_DATA".
            new CacheStore(activity.getApplicationContext(), 4).saveDrug(item);
            Intent intent = new Intent(activity.getApplicationContext(), MonographActivity.class);
            intent.putExtra("KEY_DATA", item);
            activity.startActivity(intent);
        }
    }
}

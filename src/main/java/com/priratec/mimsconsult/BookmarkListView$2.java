package com.priratec.mimsconsult;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.priratec.mimsconsult.utils.CacheStore;

import java.util.HashMap;

final class BookmarkListView$2 implements AdapterView.OnItemClickListener {
    private BookmarkListView activity;

    BookmarkListView$2(BookmarkListView view) {
        activity = view;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        // The row position indexes calcsList. Rows carrying KEY_HEADER are ignored.
        HashMap item = (HashMap) activity.calcsList.get(position);
        if (item != null && item.get("KEY_HEADER") == null) {
            // The calculator is saved first, then passed whole to CalculatorActivity under "DATA".
            new CacheStore(activity.getApplicationContext(), 4).saveCalc(item);
            Intent intent = new Intent(activity.getApplicationContext(), CalculatorActivity.class);
            intent.putExtra("DATA", item);
            activity.startActivity(intent);
        }
    }
}

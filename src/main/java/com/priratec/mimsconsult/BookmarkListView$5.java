package com.priratec.mimsconsult;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.priratec.mimsconsult.domain.DiseaseResource;
import com.priratec.mimsconsult.utils.CacheStore;

import java.util.HashMap;

final class BookmarkListView$5 implements AdapterView.OnItemClickListener {
    private BookmarkListView activity;

    BookmarkListView$5(BookmarkListView view) {
        activity = view;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        // The row position indexes diseasePortalList. Rows carrying KEY_HEADER are ignored.
        HashMap item = (HashMap) activity.diseasePortalList.get(position);
        if (item != null && item.get("KEY_HEADER") == null) {
            new CacheStore(activity.getApplicationContext(), 4).saveDiseasePortal(item);
            Intent intent = new Intent(activity.getApplicationContext(), DiseasePortalActivity.class);
            // The detail screen receives a DiseaseResource built from the map rather than the raw
            // map itself.
            intent.putExtra("disease_resource", new DiseaseResource().fromMap(item));
            activity.startActivity(intent);
        }
    }
}

package com.priratec.mimsconsult;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.priratec.mimsconsult.domain.MedicalEvent;

final class BookmarkListView$9 implements AdapterView.OnItemClickListener {
    private BookmarkListView activity;

    BookmarkListView$9(BookmarkListView view) {
        activity = view;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        // Medical event rows are MedicalEvent objects, not maps, so the header flag is looked up
        // in their fields.
        MedicalEvent event = (MedicalEvent) activity.medicalEventList.get(position);
        if (activity.medicalEventList != null && event.fields.get("KEY_HEADER") == null) {
            Intent intent = new Intent(activity.getApplicationContext(), EventPageActivity.class);
            // The event object goes straight into the intent, and nothing is saved to a store
            // first.
            intent.putExtra("DATA", event);
            activity.startActivity(intent);
        }
    }
}

/*
 * Receives the items chosen for deletion and stages them on BookmarkLayoutActivity for
 * DeleteItemsAction to act on later. selectedKey names the list screen, pendingKey the content
 * type and pendingTabs the items. When there are items it calls registerObserver, otherwise
 * unregisterObserver.
 */
package com.priratec.mimsconsult;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.priratec.mimsconsult.domain.MedicalEvent;

import java.util.ArrayList;

final class DeleteDataReceiver extends BroadcastReceiver {

    private BookmarkLayoutActivity activity;

    private DeleteDataReceiver(BookmarkLayoutActivity activity) {
        this.activity = activity;
    }

    /**
     * The byte argument is ignored, and this constructor only forwards to the private one.
     */
    DeleteDataReceiver(BookmarkLayoutActivity activity, byte b) {
        this(activity);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.selectedKey = intent.getStringExtra("KEY_CLASS_TYPE");
        activity.pendingKey = intent.getStringExtra("KEY_DATA_TYPE");
        // The broadcast must carry KEY_DATA_TYPE. Medical events arrive as MedicalEvent objects,
        // and their value fields make up the new pendingTabs.
        if (activity.pendingKey.equals("KEY_MEDICAL_EVENT")) {
            ArrayList events = (ArrayList) intent.getSerializableExtra("KEY_DATA_TO_DELETE");
            activity.pendingTabs = new ArrayList();
            for (int i = 0; i < events.size(); i++) {
                activity.pendingTabs.add(((MedicalEvent) events.get(i)).value);
            }
        } else {
            // For other types the extra is taken as the list of maps exactly as sent.
            activity.pendingTabs = (ArrayList) intent.getSerializableExtra("KEY_DATA_TO_DELETE");
        }
        // A null or empty list counts as nothing to delete.
        if (activity.pendingTabs != null && activity.pendingTabs.size() > 0) {
            activity.registerObserver();
        } else {
            activity.unregisterObserver();
        }
    }

}

package com.priratec.mimsconsult;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Passes the broadcast's "KEY_DATA_TYPE" extra to refreshTabBadge. It is null when the extra is
 * absent.
 */
final class HistoryActivityReceiver extends BroadcastReceiver {
    private HistoryActivity activity;
    private HistoryActivityReceiver(HistoryActivity activity) {
        this.activity = activity;
    }

    /**
     * The marker byte is ignored. It only sets this constructor apart from the private one.
     */
    HistoryActivityReceiver(HistoryActivity activity, byte marker) {
        this(activity);
    }

    public void onReceive(Context context, Intent intent) {
        String str = intent.getStringExtra("KEY_DATA_TYPE");
        activity.refreshTabBadge(str);
    }
}

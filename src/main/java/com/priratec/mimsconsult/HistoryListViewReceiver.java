package com.priratec.mimsconsult;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Passes the broadcast's "KEY_DATA_TYPE" extra to notifyDataChanged. It is null when the extra is
 * absent.
 */
final class HistoryListViewReceiver extends BroadcastReceiver {
    private HistoryListView listView;
    private HistoryListViewReceiver(HistoryListView view) {
        listView = view;
    }

    /**
     * The marker byte is ignored. It only sets this constructor apart from the private one.
     */
    HistoryListViewReceiver(HistoryListView view, byte marker) {
        this(view);
    }

    public void onReceive(Context context, Intent intent) {
        String type = intent.getStringExtra("KEY_DATA_TYPE");
        HistoryListView.notifyDataChanged(listView, type);
    }
}

/*
 * Receives a broadcast and asks BookmarkListView to refresh its list for the data type named by
 * the intent's KEY_DATA_TYPE extra.
 */
package com.priratec.mimsconsult;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class BookmarkListDataReceiver extends BroadcastReceiver {

    private BookmarkListView view;

    private BookmarkListDataReceiver(BookmarkListView view) {
	this.view = view;
    }

    /**
     * The byte argument is ignored, and this constructor only forwards to the private one.
     */
    BookmarkListDataReceiver(BookmarkListView view, byte b) {
	this(view);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
	String key = intent.getStringExtra("KEY_DATA_TYPE");
	BookmarkListView.refreshList(view, key);
    }

}

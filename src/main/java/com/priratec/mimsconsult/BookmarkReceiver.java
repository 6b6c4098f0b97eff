package com.priratec.mimsconsult;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Passes the data type of a received broadcast on to the bookmark activity
 * so it can update its adapters.
 * 
 */
final class BookmarkReceiver extends BroadcastReceiver
{
    private BookmarkActivity activity;

    BookmarkReceiver(BookmarkActivity activity)
    {
	super();
	this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
	// A missing extra gives null, which is passed to refreshBadge as is.
	String dataType = intent.getStringExtra("KEY_DATA_TYPE");
	BookmarkActivity.refreshBadge(this.activity, dataType);
    }
}

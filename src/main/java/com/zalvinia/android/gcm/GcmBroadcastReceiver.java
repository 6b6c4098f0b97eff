/*
 * Wakeful broadcast receiver whose onReceive body is empty, so any intent delivered to it is
 * accepted and nothing further happens.
 */
package com.zalvinia.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}

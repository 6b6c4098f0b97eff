/*
 * News list adapter whose list key is KEY_CONFERENCE_REPORT, so refreshes and selection updates
 * use that key.
 */
package com.priratec.mimsconsult;

import android.app.Activity;

import java.util.ArrayList;

public final class ConferenceReportNewsAdapter extends NewsListAdapter3 {
    public ConferenceReportNewsAdapter(Activity activity, ArrayList items) {
        super(activity, items);
    }

    @Override
    protected String getListKey() {
        return "KEY_CONFERENCE_REPORT";
    }
}

/*
 * News list adapter whose list key is KEY_DISEASE_FOCUS, so refreshes and selection updates use
 * that key.
 */
package com.priratec.mimsconsult;

import android.app.Activity;

import java.util.ArrayList;

public final class DiseaseFocusNewsAdapter extends NewsListAdapter3 {
    public DiseaseFocusNewsAdapter(Activity activity, ArrayList items) {
        super(activity, items);
    }

    @Override
    protected String getListKey() {
        return "KEY_DISEASE_FOCUS";
    }
}

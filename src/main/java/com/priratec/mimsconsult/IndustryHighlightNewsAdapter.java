/*
 * List adapter built on BaseListAdapter whose section key is KEY_INDUSTRY_HIGHLIGHT; the
 * constructor passes activity and items straight through.
 */
package com.priratec.mimsconsult;

import android.app.Activity;

import java.util.ArrayList;

public final class IndustryHighlightNewsAdapter extends BaseListAdapter {
    public IndustryHighlightNewsAdapter(Activity activity, ArrayList items) {
        super(activity, items);
    }

    @Override
    protected String getSectionKey() {
        return "KEY_INDUSTRY_HIGHLIGHT";
    }
}

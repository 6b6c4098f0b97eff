/*
 * Toggles whether the current calculator is bookmarked, keeping three things in step: the action's
 * icon, the local bookmarked flag and the bookmark store. The constructor reads the store once to
 * set the starting state, and each execute2 then flips all three together.
 */
package com.priratec.mimsconsult;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.utils.CacheStore;
import com.priratec.mimsconsult.utils.IndexedAction;

final class CalculatorBookmarkAction extends IndexedAction {

    private CalculatorActivity activity;
    private boolean bookmarked = false;
    private CacheStore bookmarkDb;

    public CalculatorBookmarkAction(CalculatorActivity activity) {
        super(R.drawable.icon_bookmark_disable_white);
        this.activity = activity;
        // Store type 3 is the same type the bookmark branch of DeleteItemsAction opens.
        bookmarkDb = new CacheStore(activity.getApplicationContext(), 3);
        // The lookup uses calcName while saves and deletes use calcData, so both must describe the
        // same calculator for the icon to match what is stored.
        if (bookmarkDb.hasCalc(activity.calcName)) {
                setPosition(R.drawable.icon_bookmark_enable);
                bookmarked = true;
        }
    }

    @Override
    public void execute2() {
        if (bookmarked) {
                setPosition(R.drawable.icon_bookmark_disable_white);
                bookmarkDb.deleteCalc(activity.calcData);
                bookmarked = false;
        } else {
                setPosition(R.drawable.icon_bookmark_enable);
                bookmarkDb.saveCalc(activity.calcData);
                bookmarked = true;
        }
    }

}

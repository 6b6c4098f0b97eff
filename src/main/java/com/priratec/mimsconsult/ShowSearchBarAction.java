/*
 * Swaps the calculators screen's action bar for the overlay search bar. execute2 hides the bar,
 * shows the overlay, records in a cache store that the overlay is open and moves focus to the
 * search input. The views are looked up once in the constructor, so the activity's layout must
 * already be set when this action is built.
 */
package com.priratec.mimsconsult;

import android.view.View;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.utils.ActionBar;
import com.priratec.mimsconsult.utils.CacheStore;
import com.priratec.mimsconsult.utils.IndexedAction;
import com.priratec.mimsconsult.utils.OverlaySearchBar;

final class ShowSearchBarAction extends IndexedAction {

    private CalculatorsMainLayout activity;
    private ActionBar actionBar;
    private OverlaySearchBar searchBar;

    public ShowSearchBarAction(CalculatorsMainLayout activity) {
        super(R.drawable.ic_action_action_search);
        this.activity = activity;
        this.actionBar = (ActionBar) activity.findViewById(R.id.actionbar);
        this.searchBar = (OverlaySearchBar) activity.findViewById(R.id.overlaySearchBar);
    }

    @Override
    public void execute2() {
        // INVISIBLE keeps the action bar's space in the layout, unlike GONE.
        actionBar.setVisibility(View.INVISIBLE);
        searchBar.setVisibility(View.VISIBLE);
        // Store type 27 records the overlay flag as true.
        CacheStore tmpCache = new CacheStore(activity.getApplicationContext(), 27);
        tmpCache.saveFlagOverlay(true);
        // The input must be focusable in touch mode for requestFocusFromTouch to give it focus.
        searchBar.searchInput.setFocusableInTouchMode(true);
        searchBar.searchInput.requestFocusFromTouch();
    }

}

/*
 * Search button for drug search screens: it hides the action bar, shows the overlay search bar
 * with keyboard focus, and stores a flag that the overlay is open.
 */
package com.priratec.mimsconsult;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.utils.ActionBar;
import com.priratec.mimsconsult.utils.CacheStore;
import com.priratec.mimsconsult.utils.IndexedAction;
import com.priratec.mimsconsult.utils.OverlaySearchBar;

/**
 * The search button on the drug search module.
 * 
 */
public final class SearchAction extends IndexedAction
{
    private ActionBar actionBar;
    private OverlaySearchBar searchBar;
    private BaseDrugSearch search;

    public SearchAction(BaseDrugSearch search)
    {
	super(R.drawable.ic_action_action_search);

	this.search = search;
	// Both views are looked up once here, so the activity's layout must already be set when the
	// action is created.
	this.actionBar = (ActionBar) search.findViewById(R.id.actionbar);
	this.searchBar = (OverlaySearchBar) search
		.findViewById(R.id.overlaySearchBar);
    }

    @Override
    public final void execute2()
    {
	actionBar.setVisibility(View.INVISIBLE);
	searchBar.setVisibility(View.VISIBLE);
	searchBar.searchInput.requestFocus();
	Context context = search.getApplicationContext();
	InputMethodManager imm = (InputMethodManager) context
		.getSystemService(Context.INPUT_METHOD_SERVICE);
	// SHOW_FORCED keeps the keyboard open until it is explicitly dismissed.
	imm.showSoftInput(searchBar.searchInput,
		InputMethodManager.SHOW_FORCED);

	// The flag is written to the store opened with 27, through the application context.
	new CacheStore(search.getApplicationContext(),
		27).saveFlagOverlay(true);
    }
}

package com.priratec.mimsconsult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.utils.CacheStore;
import com.priratec.mimsconsult.utils.OverlaySearchBar;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Issue 3: drug search with suggestions, monographs and their sections, company information, drug bookmarks. */
@RunWith(RobolectricTestRunner.class)
public class DrugsTest {

	/** Logs in and opens the drug search from the main screen's Drugs tile. */
	private DrugSearchActivity searchScreen() {
		TestSupport.login();
		new CacheStore(TestSupport.context(), 6).addShownUser(TestSupport.EMAIL);
		MIMSConsultActivity main = TestSupport.start(MIMSConsultActivity.class, null);
		GridView grid = (GridView) main.findViewById(R.id.dashboard_grid);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		return (DrugSearchActivity) TestSupport.follow(main);
	}

	/** Taps the title-bar button that shows this icon. */
	private static void tapAction(Activity screen, int icon) {
		ArrayList<View> found = new ArrayList<View>();
		screen.findViewById(R.id.actionbar).findViewsWithText(found, screen.getResources().getResourceEntryName(icon),
				View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		found.get(0).performClick();
	}

	/** Types into the search field as a user would, after opening it from the title bar. */
	private static OverlaySearchBar type(DrugSearchActivity search, String text) {
		tapAction(search, R.drawable.ic_action_action_search);
		OverlaySearchBar bar = (OverlaySearchBar) search.findViewById(R.id.overlaySearchBar);
		bar.searchInput.setText(text);
		return bar;
	}

	private static ListView list(Activity screen) {
		return (ListView) screen.findViewById(R.id.list_view);
	}

	private static String rowName(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		TextView name = (TextView) row.findViewById(R.id.name);
		return name.getText().toString();
	}

	@Test
	public void searchSuggestsListsPagesAndRestoresResults() {
		DrugSearchActivity search = searchScreen();
		OverlaySearchBar bar = type(search, "amox");
		TestSupport.waitFor(() -> list(search).getAdapter() != null && list(search).getAdapter().getCount() > 0);
		for (int i = 0; i < list(search).getAdapter().getCount(); i++)
			assertTrue(((String) list(search).getAdapter().getItem(i)).toLowerCase().contains("amox"));

		bar.searchButton.performClick();
		TestSupport.waitFor(() -> list(search).getAdapter() instanceof SearchResultAdapter);
		ListView results = list(search);
		assertEquals(20, results.getAdapter().getCount());
		assertEquals("Amoxicillin capsule 125 mg", rowName(results, 0));
		assertEquals(1, results.getFooterViewsCount());

		search.loadMoreButton.performClick();
		TestSupport.waitFor(() -> list(search).getAdapter().getCount() > 20 + list(search).getFooterViewsCount());
		assertEquals(25, ((SearchResultAdapter) ((android.widget.HeaderViewListAdapter) list(search).getAdapter()).getWrappedAdapter()).getCount());

		DrugSearchActivity again = TestSupport.start(DrugSearchActivity.class, null);
		assertTrue(list(again).getAdapter() != null);
		assertEquals(25, list(again).getAdapter().getCount() - list(again).getFooterViewsCount());
	}
}

/*
 * Robolectric tests of the drug screens: typed suggestions, paged search results, the search
 * provider, monograph tabs and choosers, section and detail pages opened from links in the
 * monograph HTML, company pages, the coach-mark hint and more menu, bookmarks, and log-in again
 * after an expired token. A test reaches a screen through the main screen's first tile or by
 * starting an activity with a built intent, then polls with TestSupport.waitFor until the stub
 * server's answer shows. Links are followed by reading the last HTML loaded into a web view and
 * calling the page's Android bridge directly, just as the page's script would. The @After hook
 * closes the screens after each test.
 */
package com.priratec.mimsconsult;

import static com.priratec.mimsconsult.TestSupport.tapAction;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.utils.ActionBar;
import com.priratec.mimsconsult.utils.AppPreferences;
import com.priratec.mimsconsult.utils.CacheStore;
import com.priratec.mimsconsult.utils.OverlaySearchBar;
import com.priratec.mimsconsult.utils.WebAppInterfaceHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** Issue 3: drug search with suggestions, monographs and their sections, company information, drug bookmarks. */
@RunWith(RobolectricTestRunner.class)
public class DrugsTest {

	/** Logs in and opens the drug search from the main screen's Drugs tile. */
	private DrugSearchActivity searchScreen() {
		// The Drugs tile is tile 0 of the main screen.
		return (DrugSearchActivity) TestSupport.tile(TestSupport.mainScreen(), 0);
	}

	/** Types into the search field as a user would, after opening it from the title bar, and waits for the suggestions. */
	private static OverlaySearchBar type(DrugSearchActivity search, String text) {
		// The search bar opens from the title bar's search icon, found by its drawable id.
		tapAction(search, R.drawable.ic_action_action_search);
		OverlaySearchBar bar = (OverlaySearchBar) search.findViewById(R.id.overlaySearchBar);
		bar.searchInput.setText(text);
		// Typing fills the list with suggestions. Until they arrive the list has no adapter.
		TestSupport.waitFor(() -> list(search).getAdapter() != null);
		return bar;
	}

	private static ListView list(Activity screen) {
		return (ListView) screen.findViewById(R.id.list_view);
	}

	/** The search results shown, or null while the list shows something else. */
	private static SearchResultAdapter results(Activity screen) {
		// A result list with a load-more footer is wrapped in HeaderViewListAdapter, so the
		// wrapper is removed before the type is checked.
		android.widget.ListAdapter adapter = list(screen).getAdapter();
		if (adapter instanceof HeaderViewListAdapter)
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		// Returns null for the suggestion list, which uses another adapter.
		return adapter instanceof SearchResultAdapter ? (SearchResultAdapter) adapter : null;
	}

	private static String rowName(ListView list, int position) {
		// Builds a fresh row view for this position and reads its name label.
		View row = list.getAdapter().getView(position, null, list);
		TextView name = (TextView) row.findViewById(R.id.name);
		return name.getText().toString();
	}

	@After
	public void closeScreens() {
		TestSupport.closeScreens();
	}

	@Test
	public void searchSuggestsListsPagesAndRestoresResults() {
		DrugSearchActivity search = searchScreen();
		OverlaySearchBar bar = type(search, "amox");
		// Every suggestion must contain the typed text, ignoring case, and there must be more than
		// one.
		assertTrue(list(search).getAdapter().getCount() > 1);
		for (int i = 0; i < list(search).getAdapter().getCount(); i++)
			assertTrue(((String) list(search).getAdapter().getItem(i)).toLowerCase().contains("amox"));

		bar.searchButton.performClick();
		TestSupport.waitFor(() -> results(search) != null);
		// The first page holds 20 results, and the load-more footer is shown.
		assertEquals(20, results(search).getCount());
		assertEquals("Amoxicillin capsule 125 mg", rowName(list(search), 0));
		assertEquals(1, list(search).getFooterViewsCount());

		search.loadMoreButton.performClick();
		TestSupport.waitFor(() -> results(search).getCount() > 20);
		// The second page adds 5 more, for 25 in all. The footer is removed because no more pages
		// remain.
		assertEquals(25, results(search).getCount());
		assertEquals(0, list(search).getFooterViewsCount());

		// the last page fetched is cached and shown again on re-entry
		DrugSearchActivity again = TestSupport.start(DrugSearchActivity.class, null);
		// Only the last page fetched is cached, so re-entry shows its 5 rows (25 − 20) and begins
		// with the granules rather than the capsule.
		assertEquals(5, results(again).getCount());
		assertEquals("Amoxicillin granules 125 mg", rowName(list(again), 0));
	}

	/** Searches from the search field and waits for the results. */
	private static void search(DrugSearchActivity search, String text) {
		type(search, text).searchButton.performClick();
		// Waits for either results or a dialog that is not the progress dialog, such as the
		// not-found dialog.
		TestSupport.waitFor(() -> results(search) != null || ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
	}

	/** Taps result row i and opens the monograph screen it starts. */
	private static MonographActivity openResult(DrugSearchActivity search, int i) {
		// Position and id are both passed as i.
		list(search).performItemClick(list(search).getAdapter().getView(i, null, list(search)), i, i);
		return (MonographActivity) TestSupport.follow(search);
	}

	/** The tab of the monograph screen with this title; its content is the intent the tab would start. */
	private static Intent tab(MonographActivity monograph, int title) {
		TabHost tabs = (TabHost) monograph.findViewById(android.R.id.tabhost);
		// Tabs are tagged with their localised title string. A missing tab gives null, which the
		// tests use to check that a tab is absent.
		TabHost.TabSpec spec = shadowOf(tabs).getSpecByTag(monograph.getString(title));
		return spec == null ? null : shadowOf(spec).getContentAsIntent();
	}

	/** The page last loaded into the screen's web view. */
	private static String html(Activity screen) {
		ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) screen.findViewById(R.id.webpage)).getLastLoadDataWithBaseURL();
		// Gives an empty string while nothing is loaded, so the polled contains and isEmpty checks
		// can run before the page arrives.
		return page == null ? "" : page.data;
	}

	/** Taps the page's first link whose action starts with this text, as the page's script would call the bridge. */
	private static void tapLink(Activity screen, String action) {
		// Matches the argument of callJSONParameter('…') whose text starts with the given action.
		// For example, company|huaxin-pharmaceutical|manufacturer picks the whole quoted argument
		// up to the closing quote.
		Matcher link = Pattern.compile("callJSONParameter\\('(" + Pattern.quote(action) + "[^']*)'\\)").matcher(html(screen));
		assertTrue("no link " + action, link.find());
		WebAppInterfaceHandler bridge = (WebAppInterfaceHandler) shadowOf((WebView) screen.findViewById(R.id.webpage))
				.getJavascriptInterface("Android");
		try {
			// The HTML escapes & as &amp;, which is turned back before the argument goes to the
			// bridge.
			bridge.callJSONParameter(link.group(1).replace("&amp;", "&"));
		} catch (Exception e) {
			// The bridge's exceptions are rethrown unchecked so the test fails at this point.
			throw new AssertionError(e);
		}
	}

	/** Opens the monograph of the first result for this search, in its concise tab. */
	private MonographInfoActivity concise(String drug) {
		DrugSearchActivity search = searchScreen();
		search(search, drug);
		MonographActivity monograph = openResult(search, 0);
		MonographInfoActivity info = TestSupport.start(MonographInfoActivity.class, tab(monograph, R.string.drugs_concise));
		// The concise page is ready once it contains an <h1> heading.
		TestSupport.waitFor(() -> html(info).contains("<h1>"));
		return info;
	}

	@Test
	public void aSearchWithoutMatchShowsNotFound() {
		DrugSearchActivity search = searchScreen();
		search(search, "zzz");
		// A search with no match leaves the list without results and shows a dialog headed by the
		// not-found string.
		assertEquals(null, results(search));
		assertEquals(search.getString(R.string.str_record_not_found_header),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void aPickedSuggestionOfTheSearchProviderOpensTheSearch() {
		TestSupport.login();
		// The provider is registered under the authority used in the query below.
		Robolectric.setupContentProvider(DrugSearchProvider_CN.class, "com.priratec.mimsconsult.DrugSearchProvider_CN_UAT");
		Cursor rows = TestSupport.context().getContentResolver().query(
				Uri.parse("content://com.priratec.mimsconsult.DrugSearchProvider_CN_UAT/search_suggest_query/cardio"), null, null, null, null);
		assertTrue(rows.moveToFirst());
		// Column 0 holds the suggestion's text and column 1 the value passed on when it is picked.
		assertEquals("Cardiovex", rows.getString(0));
		String picked = rows.getString(1);
		rows.close();
		// as the search box does with res/xml/searchable_drugs.xml: data = searchSuggestIntentData/id
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("drugsearch/" + Uri.encode(picked)),
				TestSupport.context(), DrugSearchActivity.class);
		DrugSearchActivity search = TestSupport.start(DrugSearchActivity.class, view);
		TestSupport.waitFor(() -> results(search) != null);
		assertEquals("Cardiovex", rowName(list(search), 0));
	}

	@Test
	public void aResultOpensOneTabPerMonographTypeAndItsMonograph() {
		DrugSearchActivity search = searchScreen();
		search(search, "paraceta");
		MonographActivity monograph = openResult(search, 0);
		assertEquals("Paraceta", ((ActionBar) monograph.findViewById(R.id.actionbar)).getTitle());
		// A drug can lack some monograph types. This one has full and concise tabs but no generic
		// tab.
		assertNotNull(tab(monograph, R.string.drugs_full));
		assertEquals(null, tab(monograph, R.string.drugs_generic));
		Intent concise = tab(monograph, R.string.drugs_concise);
		assertEquals(MonographInfoActivity.class.getName(), concise.getComponent().getClassName());

		MonographInfoActivity info = TestSupport.start(MonographInfoActivity.class, concise);
		TestSupport.waitFor(() -> html(info).contains("<h1>"));
		assertTrue(html(info).contains("<h1>Paraceta</h1>"));
		assertTrue(html(info).contains("Mild to moderate pain; fever."));
		// The apostrophe may reach the page either as an HTML entity or as a backslash escape, so
		// both forms are accepted.
		assertTrue(html(info).contains("500 mg x 100&#39;s") || html(info).contains("500 mg x 100\\'s"));
	}

	@Test
	public void theSecondInnovatorBrandOfAResultOpensItsOwnMonograph() {
		DrugSearchActivity search = searchScreen();
		search(search, "amoxicillin capsule 125");
		View row = list(search).getAdapter().getView(0, null, list(search));
		ArrayList<View> brand = new ArrayList<View>();
		// Finds the view that shows the brand name Moxicap inside the first row, to tap that brand
		// instead of the row.
		row.findViewsWithText(brand, "Moxicap", View.FIND_VIEWS_WITH_TEXT);
		brand.get(0).performClick();
		// The brand opens its own concise monograph, named in the started intent's
		// monograph.p_name extra.
		assertEquals("moxicap-concise", TestSupport.nextStarted().getStringExtra("monograph.p_name"));
	}

	@Test
	public void aMonographTheServerLacksShowsTheErrorPage() {
		Intent missing = new Intent(TestSupport.context(), MonographInfoActivity.class);
		// These extras name a product the server has no monograph for.
		missing.putExtra("m_p_name", "withdrawn-product").putExtra("type", "B").putExtra("p_name", "withdrawn");
		TestSupport.login();
		MonographInfoActivity info = TestSupport.start(MonographInfoActivity.class, missing);
		TestSupport.waitFor(() -> !html(info).isEmpty());
		// The page then shows the unable-to-display text instead of a monograph.
		assertTrue(html(info).contains(info.getString(R.string.drugs_monograph_unable_to_display_desc)));
	}

	@Test
	public void severalMonographsOfOneTypeOpenTheChooser() {
		DrugSearchActivity search = searchScreen();
		search(search, "glucoral");
		MonographActivity monograph = openResult(search, 0);
		assertNotNull(tab(monograph, R.string.drugs_generic));
		Intent concise = tab(monograph, R.string.drugs_concise);
		// With more than one concise monograph, the tab starts the chooser instead of the
		// monograph page.
		assertEquals(MonographChooserActivity.class.getName(), concise.getComponent().getClassName());
		MonographChooserActivity chooser = TestSupport.start(MonographChooserActivity.class, concise);
		assertTrue(html(chooser).contains("Glucoral XR 750 mg"));

		// Picking the XR monograph opens MonographInfoChooserActivity with that monograph's text.
		tapLink(chooser, "chooser|glucoral-xr-concise");
		MonographInfoChooserActivity picked = (MonographInfoChooserActivity) TestSupport.follow(chooser);
		TestSupport.waitFor(() -> html(picked).contains("<h1>"));
		assertTrue(html(picked).contains("750 mg once daily"));
	}

	@Test
	public void sectionLinksOpenTheDetailDialogWithThePoisonSchedule() {
		MonographInfoActivity info = concise("paraceta");
		tapLink(info, "desc|special_precaution");
		MonographDetailDialogActivity dialog = (MonographDetailDialogActivity) TestSupport.follow(info);
		// The pager and its adapter are set only after the sections load, so both are polled.
		TestSupport.waitFor(() -> dialog.pager != null && dialog.pager.getAdapter() != null);
		View page = dialog.pager.findViewWithTag("special_precaution");
		// The dialog opens on the page of the section that was tapped, whose page view is tagged
		// with the section id.
		assertEquals("special_precaution", ((MonographDetailDialogItem) dialog.sections.get(dialog.pager.getCurrentItem())).id);
		assertTrue(shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data.contains("Liver damage"));
		// The exit label closes the dialog.
		page.findViewById(R.id.tvExit).performClick();
		assertTrue(dialog.isFinishing());

		// The poison schedule opens the same dialog on its own page.
		tapLink(info, "poison_schedule|");
		MonographDetailDialogActivity poison = (MonographDetailDialogActivity) TestSupport.follow(info);
		TestSupport.waitFor(() -> poison.pager != null && poison.pager.getAdapter() != null);
		View poisonPage = poison.pager.findViewWithTag("poison_schedule");
		assertTrue(shadowOf((WebView) poisonPage.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data
				.contains("Over-the-counter medicine"));
	}

	@Test
	public void packingClassFeaturedProductPicturesAndVideoOpenTheirPages() {
		MonographInfoActivity info = concise("paraceta");
		tapLink(info, "packing_and_price|");
		MonographDetailActivity packing = (MonographDetailActivity) TestSupport.follow(info);
		assertTrue(html(packing).contains("CNY 48.00"));
		// The packing page carries its own open_url link, which is followed further down.
		assertTrue(html(packing).contains("open_url|http://www.drugref-cn.example/"));

		tapLink(info, "mimsclass|");
		assertTrue(html((MonographDetailActivity) TestSupport.follow(info)).contains("Analgesics (Non-Opioid) &amp; Antipyretics"));

		tapLink(info, "featured_product|");
		assertTrue(html((MonographDetailActivity) TestSupport.follow(info)).contains("tension headache"));

		tapLink(info, "view_image|");
		DisplayWebPageActivity picture = (DisplayWebPageActivity) TestSupport.follow(info);
		assertTrue(html(picture).contains("paraceta-pack.png"));
		// The picture page shows both the pack image and its price.
		assertTrue(html(picture).contains("CNY 12.50"));

		tapLink(packing, "open_url|");
		DisplayWebPageActivity page = (DisplayWebPageActivity) TestSupport.follow(packing);
		// open_url loads the linked address directly instead of loading HTML data.
		assertTrue(shadowOf((WebView) page.findViewById(R.id.webpage)).getLastLoadedUrl().endsWith("/paraceta-pack.png"));

		tapLink(info, "play_video|");
		// The video is only checked as an intent and then started by hand, so the player screen's
		// layout can be checked.
		Intent video = shadowOf(info).getNextStartedActivity();
		assertEquals(Html5WebViewActivity.class.getName(), video.getComponent().getClassName());
		Html5WebViewActivity player = TestSupport.start(Html5WebViewActivity.class, video);
		assertNotNull(player.findViewById(R.id.actionbar));
	}

	@Test
	public void guidelineAndLocalPiLinksOpenTheirPages() {
		MonographInfoActivity info = concise("paraceta");
		// the guideline has two pages, the local PI one
		for (String link : new String[] { "guideline|", "localpi|" }) {
			tapLink(info, link);
			GuidelineActivityInMonograph guideline = (GuidelineActivityInMonograph) TestSupport.follow(info);
			ViewPager pages = (ViewPager) guideline.findViewById(R.id.pager);
			TestSupport.waitFor(() -> pages.getAdapter() != null);
			assertEquals(link.equals("guideline|") ? 2 : 1, pages.getAdapter().getCount());
		}
	}

	@Test
	public void companyLinksShowTheCompanyAndLetTheUserCallOrEmailIt() {
		MonographInfoActivity info = concise("paraceta");
		tapLink(info, "company|huaxin-pharmaceutical|manufacturer");
		CompanyInformationActivity company = (CompanyInformationActivity) TestSupport.follow(info);
		TestSupport.waitFor(() -> html(company).contains("<h1>"));
		assertTrue(html(company).contains("Huaxin Pharmaceutical"));
		assertTrue(html(company).contains("Glucoral"));

		tapLink(company, "phone|");
		// The phone link shows the number as the title of a dialog.
		assertEquals("+86 21 5550 0101", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		tapLink(company, "email|");
		EmailActivity email = (EmailActivity) TestSupport.follow(company);
		// The email link opens an email screen with the company's address filled in.
		assertEquals("medinfo@huaxin-pharma.example", ((EditText) email.findViewById(R.id.toValue)).getText().toString());

		tapLink(company, "drug|glucoral");
		Intent drug = shadowOf(company).getNextStartedActivity();
		assertEquals(MonographActivity.class.getName(), drug.getComponent().getClassName());
		assertEquals("glucoral", drug.getStringExtra("drug.p_name"));
		// Opening a drug from the company page finishes the company page.
		assertTrue(company.isFinishing());
	}

	@Test
	public void aBrandMonographShowsItsHintAndMoreMenuOnce() {
		MonographInfoActivity info = concise("cardiovex");
		// Idling lets the hint screen start after the page has loaded.
		shadowOf(Looper.getMainLooper()).idle();
		CoachMarkActivity hint = (CoachMarkActivity) TestSupport.follow(info);
		// A tap anywhere on the hint closes it.
		hint.findViewById(R.id.main_layout).performClick();
		assertTrue(hint.isFinishing());

		tapLink(info, "more|");
		FloatingMonographMenuActivity menu = (FloatingMonographMenuActivity) TestSupport.follow(info);
		// For this brand the news entry of the more menu is hidden.
		assertEquals(View.GONE, menu.findViewById(R.id.menu_news).getVisibility());
		menu.findViewById(R.id.menu_company).performClick();
		CompanyInformationActivity company = (CompanyInformationActivity) TestSupport.follow(menu);
		TestSupport.waitFor(() -> html(company).contains("Eastbridge Laboratories"));

		tapLink(info, "more|");
		// The more menu opens only once, so the second tap starts nothing.
		assertEquals(null, shadowOf(info).getNextStartedActivity());
	}

	@Test
	public void theMonographBookmarkAddsAndRemovesTheDrug() {
		DrugSearchActivity search = searchScreen();
		search(search, "cefaxin");
		MonographActivity monograph = openResult(search, 0);
		// CacheStore 3 is read here for bookmarked drugs.
		CacheStore bookmarks = new CacheStore(monograph, 3);
		assertFalse(bookmarks.hasDrug("cefaxin"));
		// The icon doubles as the state: the white disabled icon adds the bookmark, and the
		// enabled icon removes it.
		tapAction(monograph, R.drawable.icon_bookmark_disable_white);
		assertTrue(bookmarks.hasDrug("cefaxin"));
		tapAction(monograph, R.drawable.icon_bookmark_enable);
		assertFalse(bookmarks.hasDrug("cefaxin"));
	}

	@Test
	public void anExpiredTokenLogsInAgainAndRepeatsTheSearch() {
		DrugSearchActivity search = searchScreen();
		AppPreferences prefs = new AppPreferences(search);
		HashMap saved = prefs.getSavedCredentials();
		// Stores a token of "expired" while keeping the saved version.
		prefs.saveLoginWithToken(TestSupport.EMAIL, TestSupport.PASSWORD, "Doctor", "Cardiology", "expired", (String) saved.get("version"));
		search(search, "cefaxin");
		assertEquals("Cefaxin", rowName(list(search), 0));
		// The search still lists Cefaxin and the stored token has been replaced, which shows that
		// a new log-in was made and the search repeated.
		assertNotEquals("expired", prefs.getSavedCredentials().get("token"));
	}

	@Test
	public void aKeyboardSearchOnANewScreenShowsTheFirstPage() {
		DrugSearchActivity first = searchScreen();
		search(first, "amox");
		first.loadMoreButton.performClick();
		// Loads the second page first, so the cache holds a page other than the first.
		TestSupport.waitFor(() -> results(first).getCount() > 20);
		// the cross of the search box clears it and the cached results
		EditText input = ((OverlaySearchBar) first.findViewById(R.id.overlaySearchBar)).searchInput;
		// An ACTION_UP at the field's right edge hits the clear cross, which empties the box and
		// the cached results.
		input.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, input.getWidth(), 0, 0));

		DrugSearchActivity second = TestSupport.start(DrugSearchActivity.class, null);
		// With the cache cleared, a new search screen opens with no results.
		assertEquals(null, results(second));
		// The keyboard's search action is used here instead of the search button.
		type(second, "amox").searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		TestSupport.waitFor(() -> results(second) != null);
		// A new search starts at the first page again: 20 rows, beginning with the capsule.
		assertEquals(20, results(second).getCount());
		assertEquals("Amoxicillin capsule 125 mg", rowName(list(second), 0));
	}

	@Test
	public void theDetailDialogOfAMonographWithLabInterferenceShowsThatSection() {
		DrugSearchActivity search = searchScreen();
		search(search, "cefaxin");
		// Opens the full monograph tab, not the concise one.
		MonographInfoActivity info = TestSupport.start(MonographInfoActivity.class, tab(openResult(search, 0), R.string.drugs_full));
		TestSupport.waitFor(() -> html(info).contains("<h1>"));
		tapLink(info, "pregnancy_category|");
		MonographDetailDialogActivity dialog = (MonographDetailDialogActivity) TestSupport.follow(info);
		TestSupport.waitFor(() -> dialog.pager != null && dialog.pager.getAdapter() != null);
		assertFalse(dialog.isFinishing());
		// The page tag keeps the section id exactly as written, lab_inteference.
		View page = dialog.pager.findViewWithTag("lab_inteference");
		assertTrue(shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data.contains("false-positive urine glucose"));
	}

	@Test
	public void aPickedMonographWithAnExpiredTokenLogsInAgainAndLeavesNoSpinner() {
		TestSupport.login();
		// The token is expired after log-in, so the picked monograph must log in again before it
		// loads.
		TestSupport.expireToken();
		Intent picked = new Intent(TestSupport.context(), MonographInfoChooserActivity.class);
		picked.putExtra("m_p_name", "glucoral-xr-concise").putExtra("type", "B").putExtra("p_brand_name", "glucoral");
		MonographInfoChooserActivity info = TestSupport.start(MonographInfoChooserActivity.class, picked);
		TestSupport.waitFor(() -> html(info).contains("750 mg once daily"));
		// After the page has loaded, no progress dialog may still be showing.
		for (android.app.Dialog shown : ShadowDialog.getShownDialogs())
			assertFalse(shown instanceof android.app.ProgressDialog && shown.isShowing());
	}
}

/*
 * Covers the bookmark and history screens, calculators, medical events, settings, registration,
 * ads, the walkthrough and the QR scanner, all run under Robolectric against the stub server. Most
 * tests start from TestSupport.mainScreen and open a feature by its home-tile index. They then
 * switch tabs with openTab, tap rows and follow the activity each tap started. Bookmark and
 * history data is seeded straight into CacheStore store 3 and store 4, so the screens have rows
 * without a prior visit. Small helpers walk the view tree for shown views of one type, build rows
 * from a list's adapter, and make string maps from name/value pairs. Other helpers read the stub's
 * ad-tracking records and paint QR codes into camera frames.
 */
package com.priratec.mimsconsult;

import static com.priratec.mimsconsult.TestSupport.mainScreen;
import static com.priratec.mimsconsult.TestSupport.openTab;
import static com.priratec.mimsconsult.TestSupport.tap;
import static com.priratec.mimsconsult.TestSupport.tapAction;
import static com.priratec.mimsconsult.TestSupport.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.domain.AdvertisementOrder;
import com.priratec.mimsconsult.domain.MedicalEvent;
import com.priratec.mimsconsult.domain.Product;
import com.priratec.mimsconsult.services.ApiRequest;
import com.priratec.mimsconsult.services.LoginTask;
import com.priratec.mimsconsult.services.TaskCallback;
import com.priratec.mimsconsult.utils.AppPreferences;
import com.priratec.mimsconsult.utils.CacheStore;
import com.priratec.mimsconsult.utils.NavigationHelper;
import com.readystatesoftware.BadgeView_Bookmark;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import kankan.wheel.widget.WheelView;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

/** Issues 9, 10, 11: bookmarks and history, calculators, events, settings, registration, ads, onboarding, QR. */
@RunWith(RobolectricTestRunner.class)
public class MiscTest {

	/**
	 * Depth-first walk from root in child order that keeps only views of the type that are shown.
	 * isShown also needs every ancestor to be visible, so anything under a hidden view is left
	 * out.
	 */
	private static <T extends View> List<T> views(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root) && root.isShown())
			found.add(type.cast(root));
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				found.addAll(views(((ViewGroup) root).getChildAt(i), type));
		return found;
	}

	/** The list shown in the screen. */
	private static ListView list(Activity screen) {
		// Takes the first shown ListView and throws IndexOutOfBoundsException if the screen shows
		// none.
		return views(screen.getWindow().getDecorView(), ListView.class).get(0);
	}

	private static View row(ListView list, int position) {
		// Asks the adapter for a new view with no view to reuse. The row then reflects the
		// adapter's current state, whether or not the ListView has laid it out.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Consecutive arguments pair up as key then value. An odd count makes the last key read past
	 * the array and throw, and a repeated key keeps its later value.
	 */
	private static HashMap<String, String> item(String... namesAndValues) {
		HashMap<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < namesAndValues.length; i += 2)
			map.put(namesAndValues[i], namesAndValues[i + 1]);
		return map;
	}

	private static MedicalEvent event(String id, String name) {
		// Dates, organiser and venue are fixed, so two events built here differ only by id and
		// name.
		HashMap map = item("id", id, "event_name", name, "start_date", "2027-01-05", "end_date", "2027-01-07", "organisor", "Society",
				"venue", "Shanghai");
		return new MedicalEvent().fromMap(map);
	}

	/** Badge texts of the shown tabs of the bookmark or history screen, in tab order. */
	private static List<String> badges(Activity screen) {
		// Relies on views skipping hidden badges; that is why empty categories contribute no
		// entry.
		List<String> texts = new ArrayList<String>();
		for (BadgeView_Bookmark badge : views(screen.getWindow().getDecorView(), BadgeView_Bookmark.class))
			texts.add(badge.getText().toString());
		return texts;
	}


	// ---- bookmarks and history

	@Test
	public void bookmarksShowOneBadgedTabPerCategoryAndOpenTheirItems() {
		MIMSConsultActivity main = mainScreen();
		CacheStore bookmarks = new CacheStore(main, 3);
		// Besides the strings, saveDrug is given the list-valued companies and innovator_brands
		// keys a drug map carries.
		HashMap drug = item("p_name", "lipitor", "name", "Lipitor", "display_name", "Lipitor", "type", "brand", "brand_package", "",
				"short_text", "Atorvastatin", "mims_class", "Dyslipidaemic Agents");
		drug.put("companies", new ArrayList());
		drug.put("innovator_brands", new ArrayList());
		bookmarks.saveDrug(drug);
		bookmarks.saveCalc(item("name", "Body Mass Index (BMI)", "calc-file", "bmi.html", "info-file", "bmi_info.html"));
		bookmarks.saveCalc(item("name", "Creatinine Clearance (Cockcroft-Gault)", "calc-file", "crcl.html", "info-file", "crcl_info.html"));
		bookmarks.saveGuideline(item("name", "Hypertension"));
		bookmarks.saveMedicalEvent(event("ev-1", "Cardiology Congress"));
		// A news item carries its priority channel mapping, which nests the channel itself, the
		// same shape report builds below.
		HashMap news = item("Id", "n-1", "Title", "Statins in practice");
		news.put("TopicAuthorMappings", new ArrayList());
		HashMap channel = item("Id", "m-1", "MIMSChannelId", "11");
		channel.put("MIMSChannel", item("Id", "11", "Name", "Cardiology"));
		news.put("PriorityMIMSChannelTopicMapping", channel);
		bookmarks.saveNewsItem(news, ResourceType.NEWS_CME);
		bookmarks.saveDiseasePortal(item("name", "asthma", "title", "Asthma", "diseaseId", "D100"));

		// Tile 7 is the host whose bookmark and history tabs each hold one inner tab per category.
		BookmarkLayoutActivity screen = (BookmarkLayoutActivity) tile(main, 7);
		BookmarkActivity categories = openTab(screen, R.string.bookmarks_bookmark, BookmarkActivity.class);
		screen.tabHost.setCurrentTab(0); // the host's tab change reports every category's count to the tab screen
		// Running the main looper's queued work lets the tab-change update reach the badges before
		// they are read.
		shadowOf(Looper.getMainLooper()).idle();
		// drugs 1, calculators 2, news 1, guidelines 1, disease portals 1, events 1; the empty categories show no badge
		assertEquals(Arrays.asList("1", "2", "1", "1", "1", "1"), badges(categories));

		BookmarkListView calcTab = openTab(categories, "KEY_CALCS", BookmarkListView.class);
		ListView calcs = list(calcTab);
		assertEquals(3, calcs.getCount()); // select-all header + 2
		// Position 2 is the second saved calculator, CrCl, since the header is at 0 and BMI at 1.
		tap(calcs, 2);
		CalculatorActivity calculator = (CalculatorActivity) TestSupport.follow(calcTab);
		assertEquals("Creatinine Clearance (Cockcroft-Gault)", calculator.calcName);
		assertEquals(1, new CacheStore(main, 4).getCalcs().size()); // the open went to the history

		// The monograph is started through the application, so its intent is read from the
		// application's shadow; the drug map travels whole as KEY_DATA.
		tap(list(openTab(categories, "KEY_DRUGS", BookmarkListView.class)), 0);
		Intent monograph = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MonographActivity.class.getName(), monograph.getComponent().getClassName());
		assertEquals("lipitor", ((HashMap) monograph.getSerializableExtra("KEY_DATA")).get("p_name"));

		// Pairs of tab tag and expected activity class. The first row of each of these tabs must
		// start its own detail screen.
		String[][] opens = { { "KEY_NEWS", PubNewsCMEDetailActivity.class.getName() }, { "KEY_GUIDELINES", GuidelinesActivity.class.getName() },
				{ "KEY_DISEASE_PORTAL", DiseasePortalActivity.class.getName() } };
		for (String[] open : opens) {
			tap(list(openTab(categories, open[0], BookmarkListView.class)), 0);
			assertEquals(open[1], shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		}

		BookmarkListView eventTab = openTab(categories, "KEY_MEDICAL_EVENT", BookmarkListView.class);
		tap(list(eventTab), 0);
		EventPageActivity page = (EventPageActivity) TestSupport.follow(eventTab);
		assertEquals("Cardiology Congress", text(page.getWindow().getDecorView(), R.id.tvTitle));
	}

	/** A conference report topic as the server sends it. */
	private static HashMap report(String id, String title) {
		HashMap report = item("Id", id, "Title", title);
		report.put("TopicAuthorMappings", new ArrayList());
		// The mapping id is built from the topic id, so c-1 gets m-c-1 and each report has a
		// mapping of its own.
		HashMap channel = item("Id", "m-" + id, "MIMSChannelId", "11");
		channel.put("MIMSChannel", item("Id", "11", "Name", "Cardiology"));
		report.put("PriorityMIMSChannelTopicMapping", channel);
		return report;
	}

	@Test
	public void bookmarkedConferenceReportsStayListedAfterOneIsOpenedAndAnotherDeleted() {
		MIMSConsultActivity main = mainScreen();
		CacheStore bookmarks = new CacheStore(main, 3);
		bookmarks.savePubConferenceItem(report("c-1", "Heart failure update"), PubListType.PUB_NEWS_CONFERENCE);
		bookmarks.savePubConferenceItem(report("c-2", "Lipid targets"), PubListType.PUB_NEWS_CONFERENCE);
		bookmarks.savePubConferenceItem(report("c-3", "Stroke prevention"), PubListType.PUB_NEWS_CONFERENCE);

		BookmarkLayoutActivity screen = (BookmarkLayoutActivity) tile(main, 7);
		BookmarkActivity categories = openTab(screen, R.string.bookmarks_bookmark, BookmarkActivity.class);
		BookmarkListView reports = openTab(categories, "KEY_CONFERENCE_REPORT", BookmarkListView.class);
		// Opens a report before deleting another, so the check below covers a list that has
		// already been used.
		tap(list(reports), 1);
		assertEquals(PubConferenceDetailActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

		((CheckBox) row(list(reports), 3).findViewById(R.id.ckItem)).performClick();
		TestSupport.waitFor(() -> true);
		tapAction(screen, R.drawable.icon_trash); // the deletion's broadcast refreshes the list
		TestSupport.waitFor(() -> true);
		// Ticking row 3 and deleting removes only the third report: two stay in store 3 and row 1
		// still shows the first.
		assertEquals(2, bookmarks.getConferences().size());
		assertEquals(3, list(reports).getCount()); // select-all header + the 2 left
		assertEquals("Heart failure update", text(row(list(reports), 1), R.id.title));
	}

	@Test
	public void historyNewsAndConferenceReportsStayListedAfterOneIsOpenedAndAnotherDeleted() {
		MIMSConsultActivity main = mainScreen();
		CacheStore history = new CacheStore(main, 4);
		String[] titles = { "Heart failure update", "Lipid targets", "Stroke prevention" };
		// Each title is saved both as a news item and as a conference report, so both history tabs
		// start with three rows plus the select-all header.
		for (int i = 0; i < titles.length; i++) {
			history.saveNewsItem(report("n-" + i, titles[i]), ResourceType.NEWS_CME);
			history.savePubConferenceItem(report("c-" + i, titles[i]), PubListType.PUB_NEWS_CONFERENCE);
		}

		BookmarkLayoutActivity screen = (BookmarkLayoutActivity) tile(main, 7);
		HistoryActivity categories = openTab(screen, R.string.bookmarks_history, HistoryActivity.class);
		// Runs the same open, tick and delete steps on both tabs. The tab tag is the assertion
		// message, so a failure names its tab.
		for (String kind : new String[] { "KEY_NEWS", "KEY_CONFERENCE_REPORT" }) {
			HistoryListView shown = openTab(categories, kind, HistoryListView.class);
			tap(list(shown), 1);
			((CheckBox) row(list(shown), 3).findViewById(R.id.ckItem)).performClick();
			TestSupport.waitFor(() -> true);
			tapAction(screen, R.drawable.icon_trash); // the deletion's broadcast refreshes the list
			TestSupport.waitFor(() -> true);
			assertEquals(kind, 3, list(shown).getCount()); // select-all header + the 2 left
		}
		assertEquals(2, history.getNewsItems(ResourceType.NEWS_CME).size());
		assertEquals(2, history.getConferences().size());
	}

	@Test
	public void historyListsWhatWasOpenedAndDeletesTheSelection() {
		MIMSConsultActivity main = mainScreen();
		// Tile 1 is the calculators screen. Tapping both browse rows records two opens in history,
		// BMI first and then CrCl.
		CalculatorsMainLayout calculators = (CalculatorsMainLayout) tile(main, 1);
		ListView browse = list(openTab(calculators, R.string.calculators_calculators, CalculatorsBrowseActivity.class));
		tap(browse, 0);
		tap(browse, 1);
		CacheStore history = new CacheStore(main, 4);
		history.saveMedicalEvent(event("ev-1", "Cardiology Congress"));
		history.saveMedicalEvent(event("ev-2", "Diabetes Update"));

		BookmarkLayoutActivity screen = (BookmarkLayoutActivity) tile(main, 7);
		HistoryActivity categories = openTab(screen, R.string.bookmarks_history, HistoryActivity.class);
		// Tab 1 of the host is history. The tab change sends the category counts to the badges,
		// and idling lets that update land.
		screen.tabHost.setCurrentTab(1);
		shadowOf(Looper.getMainLooper()).idle();
		// Only calculators and events hold anything, two each.
		assertEquals(Arrays.asList("2", "2"), badges(categories));

		HistoryListView events = openTab(categories, "KEY_MEDICAL_EVENT", HistoryListView.class);
		((CheckBox) row(list(events), 0).findViewById(R.id.ckItem)).performClick(); // select all
		TestSupport.waitFor(() -> true);
		tapAction(screen, R.drawable.icon_trash);
		TestSupport.waitFor(() -> true);
		// With both events gone the tab empties entirely, header included. Its badge disappears,
		// leaving the calculators' 2 as the only badge.
		assertEquals(0, history.getMedicalEvents().size());
		assertEquals(0, list(events).getCount());
		assertEquals(Arrays.asList("2"), badges(categories));

		HistoryListView calcs = openTab(categories, "KEY_CALCS", HistoryListView.class);
		assertEquals("Creatinine Clearance (Cockcroft-Gault)", text(row(list(calcs), 1), R.id.title)); // latest first
		((CheckBox) row(list(calcs), 1).findViewById(R.id.ckItem)).performClick(); // one row
		TestSupport.waitFor(() -> true);
		tapAction(screen, R.drawable.icon_trash);
		TestSupport.waitFor(() -> true);
		// Deleting row 1, the latest calculator, leaves one entry in store 4 and one row with no
		// header. The badge drops to 1.
		assertEquals(1, history.getCalcs().size());
		assertEquals(1, list(calcs).getCount());
		assertEquals(Arrays.asList("1"), badges(categories));
	}

	// ---- calculators

	@Test
	public void calculatorsBrowseFilterOpenInfoAndBookmark() {
		MIMSConsultActivity main = mainScreen();
		CalculatorsMainLayout screen = (CalculatorsMainLayout) tile(main, 1);
		CalculatorsBrowseActivity browseTab = openTab(screen, R.string.calculators_calculators, CalculatorsBrowseActivity.class);
		ListView browse = list(browseTab);
		// Two calculators, with no header row, BMI first.
		assertEquals(2, browse.getCount());
		assertEquals("Body Mass Index (BMI)", text(row(browse, 0), R.id.title));

		// The search action shows the search bar. Filtering ignores case, since creat matches
		// Creatinine with its capital C and matches nothing in BMI.
		tapAction(screen, R.drawable.ic_action_action_search);
		screen.searchBar.searchInput.setText("creat");
		TestSupport.waitFor(() -> true);
		assertEquals(1, browse.getCount());
		assertEquals("Creatinine Clearance (Cockcroft-Gault)", text(row(browse, 0), R.id.title));

		tap(browse, 0);
		CalculatorActivity calculator = (CalculatorActivity) TestSupport.follow(browseTab);
		// The calculator loads its calc-file from the calculators asset folder.
		assertEquals("file:///android_asset/calculators/crcl.html",
				shadowOf((WebView) calculator.findViewById(R.id.webpage)).getLastLoadedUrl());
		tapAction(calculator, R.drawable.icon_bookmark_disable_white);
		assertTrue(new CacheStore(main, 3).hasCalc("Creatinine Clearance (Cockcroft-Gault)"));
		// The info action passes the info-file, under info_htmls, as the page_url extra.
		tapAction(calculator, R.drawable.info_icon);
		Intent info = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("file:///android_asset/calculators/info_htmls/crcl_info.html", info.getStringExtra("page_url"));
	}

	@Test
	public void calculatorCategoriesListTheirCalculators() {
		CalculatorsMainLayout screen = (CalculatorsMainLayout) tile(mainScreen(), 1);
		CalculatorsCategoryActivity categoryTab = openTab(screen, R.string.calculators_categories, CalculatorsCategoryActivity.class);
		ListView categories = list(categoryTab);
		// Two categories. Row 1 is Nephrology, whose only calculator is CrCl.
		assertEquals(2, categories.getCount());
		assertEquals("Nephrology", text(row(categories, 1), R.id.category_name));
		tap(categories, 1);
		ListView calcs = list(TestSupport.follow(categoryTab));
		assertEquals(1, calcs.getCount());
		assertEquals("Creatinine Clearance (Cockcroft-Gault)", text(row(calcs, 0), R.id.title));
	}

	// ---- events

	@Test
	public void eventsOpenTheNextMonthWithEventsAndAnEventPage() {
		// Tile 8 opens the event list, which fills once its fetch returns.
		EventListActivity events = (EventListActivity) tile(mainScreen(), 8);
		ListView list = (ListView) events.findViewById(R.id.event_list);
		TestSupport.waitFor(() -> list.getAdapter() != null);
		// this month has no events: the list moved on to next month's two
		assertEquals(2, list.getCount());
		assertEquals("Asia Pacific Cardiology Congress", text(row(list, 0), R.id.tvTitle));

		tap(list, 0);
		EventPageActivity page = (EventPageActivity) TestSupport.follow(events);
		assertTrue(text(page.getWindow().getDecorView(), R.id.event_details).contains("Shanghai International Convention Centre"));
		tapAction(page, R.drawable.icon_bookmark_disable_white);
		// After the bookmark tap the event is in store 3, and store 4 also holds it once.
		assertEquals(1, new CacheStore(page, 3).getMedicalEvents().size());
		assertEquals(1, new CacheStore(page, 4).getMedicalEvents().size());
	}

	@Test
	public void eventsOfAPickedMonthAndYear() {
		EventListActivity events = (EventListActivity) tile(mainScreen(), 8);
		TestSupport.waitFor(() -> ((ListView) events.findViewById(R.id.event_list)).getAdapter() != null);
		events.findViewById(R.id.btn_event_by_month).performClick();
		EventsByMonthActivity picker = (EventsByMonthActivity) TestSupport.follow(events);
		// in4 is the first day of the month four months from now; its MONTH and YEAR give the
		// wheel positions to pick.
		Calendar in4 = Calendar.getInstance();
		in4.set(Calendar.DAY_OF_MONTH, 1);
		in4.add(Calendar.MONTH, 4);
		WheelView months = (WheelView) picker.findViewById(R.id.month_wheel);
		WheelView years = (WheelView) picker.findViewById(R.id.year_wheel);
		// The month wheel is indexed like Calendar.MONTH, from 0 for January.
		months.setCurrentItem(in4.get(Calendar.MONTH));
		// The year wheel moves by the year difference from its current item. For example, from
		// November, four months on is March of next year, so it moves one item and the month wheel
		// goes to 2.
		years.setCurrentItem(years.getCurrentItem() + in4.get(Calendar.YEAR) - Calendar.getInstance().get(Calendar.YEAR));
		picker.findViewById(R.id.btn_done).performClick();
		EventListActivity picked = (EventListActivity) TestSupport.follow(picker);
		ListView list = (ListView) picked.findViewById(R.id.event_list);
		TestSupport.waitFor(() -> list.getAdapter() != null);
		// Only one event falls in the picked month.
		assertEquals(1, list.getCount());
		assertEquals("Paediatric Infectious Diseases Meeting", text(row(list, 0), R.id.tvTitle));
	}

	// ---- settings and registration

	@Test
	public void settingsShowTheUserAndVersionOpenHelpAndLogOut() {
		mainScreen();
		SettingsActivity settings = TestSupport.start(SettingsActivity.class, null);
		// The settings screen shows the logged-in user's email and the app version.
		assertEquals(TestSupport.EMAIL, text(settings.getWindow().getDecorView(), R.id.username));
		assertEquals("1.0", text(settings.getWindow().getDecorView(), R.id.version));
		settings.findViewById(R.id.btnHelp).performClick();
		Intent help = shadowOf(settings).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), help.getComponent().getClassName());
		assertEquals("https://knowledgebase.example/hc/en-au", help.getStringExtra("source"));
		settings.findViewById(R.id.btnShare).performClick();
		AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(share).clickOnItem(shadowOf(share).getItems().length - 1); // by email
		Intent email = shadowOf(settings).getNextStartedActivity();
		assertEquals(ShareType.SETTINGS, email.getSerializableExtra(EmailActivity.EXTRA_EMAIL_TYPE));
		// Starting EmailActivity with the captured intent checks that it opens with the SETTINGS
		// share type.
		TestSupport.start(EmailActivity.class, email);

		settings.findViewById(R.id.btnLogout).performClick();
		// Confirming the logout dialog clears the login state and sends the user to LoginActivity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> true);
		assertFalse(new AppPreferences(settings).isLoggedIn());
		assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void registerANewUserWhoCanThenLogIn() {
		// Sets up the context with no login, since this user does not exist yet.
		TestSupport.context();
		RegistrationAgreementActivity terms = TestSupport.start(RegistrationAgreementActivity.class, null);
		terms.findViewById(R.id.btnAgree).performClick();
		RegistrationActivity form = (RegistrationActivity) TestSupport.follow(terms);
		Spinner jobs = (Spinner) form.findViewById(R.id.spJob);
		Spinner countries = (Spinner) form.findViewById(R.id.spCountry);
		// The spinners are filled from a fetch. The job spinner is waited on, and the other two
		// are read straight after.
		TestSupport.waitFor(() -> jobs.getAdapter() != null);
		assertEquals("Doctor", jobs.getAdapter().getItem(0));
		assertEquals("Cardiology", ((Spinner) form.findViewById(R.id.spSpeciality)).getAdapter().getItem(0));
		assertEquals("China", countries.getAdapter().getItem(0));
		assertTrue(countries.getAdapter().getCount() > 4); // the service's and the bundled countries, once each

		((EditText) form.findViewById(R.id.etEmail)).setText("new.doctor@example.com");
		((EditText) form.findViewById(R.id.etPassword)).setText("pass123");
		((EditText) form.findViewById(R.id.etFirstName)).setText("Wei");
		// Only email, password and first name are filled, and the stub accepts the registration
		// with just these.
		form.findViewById(R.id.btnRegister).performClick();
		TestSupport.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(form.getString(R.string.str_registration_done), shadowOf(done).getMessage().toString());
		// Dismissing the success message leads to LoginActivity.
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> true);
		assertEquals(LoginActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());

		HashMap[] login = new HashMap[1];
		// Logs in directly with the new credentials; status 200 shows the account just registered
		// is accepted.
		new LoginTask(new TaskCallback() {
			public void onResult(HashMap result, ApiRequest type) {
				login[0] = result;
			}
		}).execute("new.doctor@example.com", "pass123");
		TestSupport.waitFor(() -> login[0] != null);
		assertEquals("200", login[0].get("RESPONSE_STATUS"));
	}

	// ---- ads and onboarding

	/** What the stub server holds of the app's tracking calls for this ad. */
	private static List<HashMap> tracked(String adId) {
		try {
			// Queries the stub's analytics endpoint for every record under this ad id. Any failure
			// to read or parse becomes an AssertionError and fails the test.
			java.net.URL url = new java.net.URL(String.format(ApiUrls.webAnalyticsUrl, "2_5") + "?AdsId=" + adId);
			return new ObjectMapper().readValue(url.openStream(), ArrayList.class);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void fullScreenAdShowsItsImageTracksViewAndClickAndOpensTheMonograph() {
		MIMSConsultActivity main = mainScreen();
		// The double-brace subclass adds an empty advertisements list to the map before fromMap
		// reads it.
		AdvertisementOrder order = new AdvertisementOrder()
				.fromMap(new HashMap(item("advertisement_order_id", "AO-1001", "package_type", "Adv - MIMS Prime")) {
					{
						put("advertisements", new ArrayList());
					}
				});
		Product product = new Product()
				.fromMap(item("name", "Lipitor", "p_name", "lipitor", "type", "brand", "brand_name", "Lipitor"));
		// The nanoTime suffix keeps the id unique, so records left by other tests are not counted
		// by tracked.
		String adId = "AD-3-" + System.nanoTime();
		NavigationHelper.openFullAds(main, order, product, adId, "Mobile Full ad",
				"http://www.drugref-cn.example/ads/full_ad.png", "Guideline");
		FullAdsActivity ad = (FullAdsActivity) TestSupport.follow(main);
		ImageView image = (ImageView) ad.findViewById(R.id.imgAds);
		// Waits for both the image and the first tracking record, which must be a view.
		TestSupport.waitFor(() -> image.getDrawable() != null && tracked(adId).size() == 1);
		assertEquals(320, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		assertEquals("view", tracked(adId).get(0).get("Action Type"));
		assertEquals("AO-1001", tracked(adId).get(0).get("AdsOrderId"));

		// Clicking adds a second record, of type click, and opens the product's monograph by its
		// p_name.
		image.performClick();
		TestSupport.waitFor(() -> tracked(adId).size() == 2);
		assertEquals("click", tracked(adId).get(1).get("Action Type"));
		Intent monograph = shadowOf(ad).getNextStartedActivity();
		assertEquals(MonographActivity.class.getName(), monograph.getComponent().getClassName());
		assertEquals("lipitor", monograph.getStringExtra("monograph.p_name"));
	}

	@Test
	public void drugSearchShowsTheAdPackageBannerThatOpensTheFullScreenAd() {
		MIMSConsultActivity main = mainScreen();
		// AD-3 records from earlier runs stay on the stub, so the count is taken first and the
		// banner's view must add exactly one.
		int views = tracked("AD-3").size();
		DrugSearchActivity search = (DrugSearchActivity) tile(main, 0);
		ImageView banner = (ImageView) search.findViewById(R.id.ads_image);
		// the view is reported under the package's last advertisement (its full-screen ad), as AdManager picks it
		TestSupport.waitFor(() -> banner.getDrawable() != null && tracked("AD-3").size() == views + 1);
		assertEquals(320, ((BitmapDrawable) banner.getDrawable()).getBitmap().getWidth());
		banner.performClick();
		Intent full = shadowOf(search).getNextStartedActivity();
		assertEquals(FullAdsActivity.class.getName(), full.getComponent().getClassName());
		// The banner opens the full-screen ad with that ad's image path.
		assertEquals("http://www.drugref-cn.example/ads/full_ad.png", full.getStringExtra("resourcePath"));
	}

	@Test
	public void offlineAdClosesAfterFiveSecondsAndItsLinkOpensWithAToken() {
		mainScreen();
		AdsDisplayActivity ad = TestSupport.start(AdsDisplayActivity.class, null);
		View close = ad.findViewById(R.id.imgClose);
		// The close button starts out hidden.
		assertEquals(View.GONE, close.getVisibility());
		ViewGroup pager = (ViewGroup) ad.findViewById(R.id.pager);
		// Tapping the first shown page starts an activity whose data is the link, with the user's
		// email and a hex token appended.
		views(pager, ImageView.class).get(0).performClick();
		TestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		String link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString();
		assertTrue(link, link.matches("http://www.healthnews.example\\?email=doctor@example.com&token=[0-9a-f]+"));

		// Advancing the main looper's clock by five seconds reveals the close button. Closing
		// finishes the ad and starts the main screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(View.VISIBLE, close.getVisibility());
		close.performClick();
		assertTrue(ad.isFinishing());
		assertEquals(MIMSConsultActivity.class.getName(), shadowOf(ad).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void otherScreensOpen() {
		mainScreen();
		EventsMainLayout events = TestSupport.start(EventsMainLayout.class, null);
		events.findViewById(R.id.btn_this_month).performClick();
		// The this-month button starts an intent whose tag extra names the main activity.
		assertEquals(MIMSConsultActivity.class.getName(), shadowOf(events).getNextStartedActivity().getStringExtra("tag"));
		DisplayRestrictionActivity restricted = TestSupport.start(DisplayRestrictionActivity.class, null);
		assertEquals("file:///android_asset/thai_restriction_page.html",
				shadowOf((WebView) restricted.findViewById(R.id.webpage)).getLastLoadedUrl());
		com.zalvinia.android.gcm.MainActivity push = TestSupport.start(com.zalvinia.android.gcm.MainActivity.class, null);
		push.findViewById(R.id.btnRegID).performClick();
		// Registration runs in the background, so the test waits for the status text to appear.
		TestSupport.waitFor(() -> text(push.getWindow().getDecorView(), R.id.etRegId).startsWith("Device registered"));
	}

	@Test
	public void walkthroughPagesAndSkip() {
		TestSupport.context();
		WalkthroughDisplayActivity walkthrough = TestSupport.start(WalkthroughDisplayActivity.class, null);
		// The walkthrough has four pages, and skip finishes it and opens the login screen.
		assertEquals(4, ((ViewPager) walkthrough.findViewById(R.id.pager)).getAdapter().getCount());
		walkthrough.findViewById(R.id.btnSkip).performClick();
		assertTrue(walkthrough.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(walkthrough).getNextStartedActivity().getComponent().getClassName());
	}

	// ---- QR scanner

	/** A greyscale (Y800) camera frame of the preview size showing a QR code of the text, or a blank frame. */
	private static byte[] frame(Camera camera, String text) throws Exception {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The buffer is sized like NV21, width times height times 3/2 bytes, but only the first
		// width times height bytes, the luma plane, are drawn on. A 640 by 480 preview gives
		// 460800 bytes.
		byte[] data = new byte[size.width * size.height * 3 / 2];
		// 0xFF is white in every byte, so a null text leaves a blank frame.
		Arrays.fill(data, (byte) 0xFF);
		if (text != null) {
			// The code is a square 20 pixels smaller than the shorter side, drawn with a 10-pixel
			// margin at top and left. With 480 as the shorter side it is 460 square, covering
			// pixels 10 to 469.
			int side = Math.min(size.width, size.height) - 20;
			com.google.zxing.common.BitMatrix code = new com.google.zxing.qrcode.QRCodeWriter().encode(text,
					com.google.zxing.BarcodeFormat.QR_CODE, side, side);
			// Each dark module becomes 0 at row y+10, column x+10 of the luma plane.
			for (int y = 0; y < side; y++)
				for (int x = 0; x < side; x++)
					if (code.get(x, y))
						data[(y + 10) * size.width + x + 10] = 0;
		}
		return data;
	}

	/** ScannerActivity is instrumented so that its loading of the camera scanner's native library is skipped here. */
	@Test
	@Config(instrumentedPackages = "com.priratec.mimsconsult.ScannerActivity")
	public void scannerOpensTheUrlOfAQrCodeAndKeepsScanningOtherwise() throws Exception {
		// Tile 6 opens the QR screen, whose start button launches the scanner.
		QR_ScannerActivity qr = (QR_ScannerActivity) tile(mainScreen(), 6);
		qr.findViewById(R.id.btnStartScan).performClick();
		ScannerActivity scanner = (ScannerActivity) TestSupport.follow(qr);
		CameraPreview preview = views(scanner.getWindow().getDecorView(), CameraPreview.class).get(0);
		// The surface callbacks are called by hand so the preview opens and configures the camera
		// before frames are fed.
		preview.surfaceCreated(preview.getHolder());
		preview.surfaceChanged(preview.getHolder(), 0, 480, 640);
		ShadowCamera camera = shadowOf(scanner.camera);

		// A blank frame decodes to nothing, and scanning goes on.
		camera.invokePreviewCallback(frame(scanner.camera, null));
		assertTrue(scanner.scanning);
		// Text that is not a URL shows the Not Valid URL toast, keeps scanning and starts nothing.
		camera.invokePreviewCallback(frame(scanner.camera, "not a link"));
		assertEquals("Not Valid URL", ShadowToast.getTextOfLatestToast());
		assertTrue(scanner.scanning);
		assertNull(shadowOf(scanner).getNextStartedActivity());

		// A URL starts the result screen with it as the data extra, and that screen loads it in
		// its web view.
		camera.invokePreviewCallback(frame(scanner.camera, "http://www.healthnews.example/qr/page1"));
		Intent result = shadowOf(scanner).getNextStartedActivity();
		assertEquals(ScannerResultActivity.class.getName(), result.getComponent().getClassName());
		assertEquals("http://www.healthnews.example/qr/page1", result.getStringExtra("data"));
		ScannerResultActivity page = TestSupport.start(ScannerResultActivity.class, result);
		assertEquals("http://www.healthnews.example/qr/page1",
				shadowOf(views(page.getWindow().getDecorView(), WebView.class).get(0)).getLastLoadedUrl());
	}

	/** The history's calculator list, holding two calculators: a header and 2 rows. */
	private static ListView historyCalculators() {
		MIMSConsultActivity main = mainScreen();
		CacheStore history = new CacheStore(main, 4);
		// Saved BMI first, then CrCl, giving a header and two rows.
		history.saveCalc(item("name", "Body Mass Index (BMI)", "calc-file", "bmi.html", "info-file", "bmi_info.html"));
		history.saveCalc(item("name", "Creatinine Clearance (Cockcroft-Gault)", "calc-file", "crcl.html", "info-file", "crcl_info.html"));
		HistoryActivity categories = openTab(tile(main, 7), R.string.bookmarks_history, HistoryActivity.class);
		return list(openTab(categories, "KEY_CALCS", HistoryListView.class));
	}

	@Test
	public void aRecycledHistoryRowShowsItsOwnTick() {
		ListView calcs = historyCalculators();
		// Ticks row 1, then reuses its view for position 2. The box must come from position 2's
		// own state, unticked, and reusing it again for position 1 must show the tick.
		View row = row(calcs, 1);
		((CheckBox) row.findViewById(R.id.ckItem)).performClick();
		View other = calcs.getAdapter().getView(2, row, calcs); // the ticked row's view now shows the other calculator
		assertFalse(((CheckBox) other.findViewById(R.id.ckItem)).isChecked());
		assertTrue(((CheckBox) calcs.getAdapter().getView(1, other, calcs).findViewById(R.id.ckItem)).isChecked());
	}

	@Test
	public void aRowInTheRecycledHeaderViewKeepsItsTick() {
		ListView calcs = historyCalculators();
		// Reuses the select-all header's view for position 1. Ticking the box there must still
		// take.
		View row = calcs.getAdapter().getView(1, row(calcs, 0), calcs); // the header's view now shows a row
		CheckBox box = (CheckBox) row.findViewById(R.id.ckItem);
		box.performClick();
		assertTrue(box.isChecked());
	}

	@Test
	public void aGuidelineBannerWithoutFullScreenAdOpensItsBannerImage() {
		// Tile 4 is the guidelines hub. Its report tab appears only after a fetch, so the test
		// waits for it.
		GuidelinesMainLayout hub = (GuidelinesMainLayout) tile(mainScreen(), 4);
		TestSupport.waitFor(() -> TestSupport.tab(hub, R.string.guidelines_report) != null);
		GuidelinesBrowseActivity browse = openTab(hub, R.string.guidelines_report, GuidelinesBrowseActivity.class);
		ImageView banner = (ImageView) browse.findViewById(R.id.ads_image);
		TestSupport.waitFor(() -> banner.getDrawable() != null);
		banner.performClick();
		Intent full = shadowOf(browse).getNextStartedActivity();
		assertEquals(FullAdsActivity.class.getName(), full.getComponent().getClassName());
		// Without a full-screen ad, the banner's own image path is passed on.
		assertEquals("http://www.drugref-cn.example/ads/banner_320.png", full.getStringExtra("resourcePath"));
	}

	/** The home key and back again: the camera released on pause is opened again on resume, so the scanner still scans. */
	@Test
	@Config(instrumentedPackages = "com.priratec.mimsconsult.ScannerActivity")
	public void scannerScansAgainAfterTheUserLeavesAndReturns() throws Exception {
		QR_ScannerActivity qr = (QR_ScannerActivity) tile(mainScreen(), 6);
		qr.findViewById(R.id.btnStartScan).performClick();
		// Built through a controller rather than follow, so the test can drive the lifecycle
		// itself.
		ActivityController<ScannerActivity> controller = Robolectric.buildActivity(ScannerActivity.class,
				shadowOf(qr).getNextStartedActivity()).setup();
		ScannerActivity scanner = controller.get();
		// The home-key round trip, after which the preview is set up again just as on first start.
		controller.pause().stop().restart().resume();
		CameraPreview preview = views(scanner.getWindow().getDecorView(), CameraPreview.class).get(0);
		preview.surfaceCreated(preview.getHolder());
		preview.surfaceChanged(preview.getHolder(), 0, 480, 640);
		shadowOf(scanner.camera).invokePreviewCallback(frame(scanner.camera, "http://www.healthnews.example/qr/page1"));
		assertEquals(ScannerResultActivity.class.getName(), shadowOf(scanner).getNextStartedActivity().getComponent().getClassName());
		// Ends the activity's lifecycle before the test returns.
		controller.pause().stop().destroy();
	}
}

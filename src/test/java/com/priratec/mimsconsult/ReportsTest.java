/*
 * Robolectric tests that drive the special reports screen, opened from main screen tile 5, through
 * its industry highlight and conference report tabs down to detail pages. They check what each
 * screen shows, what it stores through CacheStore and which activity it starts next. The private
 * helpers chain: openSpecialReports waits for the tabs, firstConference opens the conference tab,
 * waits for two rows via pullList and follows a click to the article list, and lastAsset and
 * shownHtml read what that list's web views loaded. Each wait goes through TestSupport.waitFor, so
 * asynchronous loads answer before views are read. The last tests start the older conference
 * activities directly from intents, and exercise a list adapter and the cache store on their own.
 */
package com.priratec.mimsconsult;

import static com.priratec.mimsconsult.TestSupport.mainScreen;
import static com.priratec.mimsconsult.TestSupport.openTab;
import static com.priratec.mimsconsult.TestSupport.rows;
import static com.priratec.mimsconsult.TestSupport.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mimsconsult.mims.com.R;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.priratec.mimsconsult.domain.pub.Conference;
import com.priratec.mimsconsult.domain.pub.ConferenceTopic;
import com.priratec.mimsconsult.utils.CacheStore;
import com.priratec.mimsconsult.utils.ContentStoreBase.cache.CacheEntry;
import com.priratec.mimsconsult.utils.IndexedAction;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Issue 5: special reports, industry highlights and conference reports. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

	/** Opens Special reports from its tile on the main screen; waits for its tabs. */
	private static SpecialReportMainLayout openSpecialReports(MIMSConsultActivity main) {
		// Tile 5 is cast to SpecialReportMainLayout, and the wait on the conference report tab
		// means callers get the screen only once its tabs exist. When offline no such tab is
		// added, so this wait cannot pass there.
		SpecialReportMainLayout reports = (SpecialReportMainLayout) TestSupport.tile(main, 5);
		TestSupport.waitFor(() -> tab(reports, R.string.special_report_conference_report) != null);
		return reports;
	}

	/** Opens the first conference of the conference report tab, on its article list. */
	private static PubConferenceSubListActivity firstConference() {
		// Clicking position 1 picks the first conference, because row 0 of the refreshable list is
		// its pull header. The list must first hold exactly two rows.
		Activity list = openTab(openSpecialReports(mainScreen()), R.string.special_report_conference_report, PubConferenceListActivity.class);
		pullList(list, 2).getRefreshableView().performItemClick(null, 1, 1);
		// TestSupport.follow takes the activity that the list started, and the cast fails if the
		// click opened anything else.
		return (PubConferenceSubListActivity) TestSupport.follow(list);
	}

	/** The last view of an article list's asset content, once it shows some. */
	private static View lastAsset(PubConferenceSubListActivity articles) {
		// Waits until html5Layout has at least one child and returns the last child. Callers cast
		// it to WebView, so the newest asset view must be a web view.
		LinearLayout assets = (LinearLayout) articles.findViewById(R.id.html5Layout);
		TestSupport.waitFor(() -> assets.getChildCount() > 0);
		return assets.getChildAt(assets.getChildCount() - 1);
	}

	/** The pull-to-refresh list of a screen, once it holds that many rows. */
	private static PullToRefreshListView pullList(Activity screen, int rows) {
		// The ListView found by android.R.id.list sits inside the pull-to-refresh view, so its
		// parent is the PullToRefreshListView. The wait needs the row count to equal the given
		// number exactly, so a list with more rows also keeps it waiting.
		PullToRefreshListView pull = (PullToRefreshListView) screen.findViewById(android.R.id.list).getParent();
		TestSupport.waitFor(() -> rows(pull.getRefreshableView()) == rows);
		return pull;
	}

	/** The HTML that the web views under a view show. */
	private static String shownHtml(View view) {
		// A WebView contributes only the data of its last loadDataWithBaseURL call, or an empty
		// string if there was none, so a page loaded by URL adds nothing.
		if (view instanceof WebView) {
			org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL data = shadowOf((WebView) view).getLastLoadDataWithBaseURL();
			return data == null ? "" : data.data;
		}
		// Any other view recurses depth-first into the children of a ViewGroup and joins their
		// HTML in child order. A leaf that is not a web view adds the empty string.
		StringBuilder html = new StringBuilder();
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				html.append(shownHtml(((ViewGroup) view).getChildAt(i)));
		return html.toString();
	}

	/**
	 * Looks up the view under R.id.actionbar whose tag equals the given IndexedAction object and
	 * clicks it. Passing the activity's helper, listener or menu handler therefore presses the
	 * button tagged with that object.
	 */
	private static void tap(Activity screen, IndexedAction action) {
		screen.findViewById(R.id.actionbar).findViewWithTag(action).performClick();
	}

	@Test
	public void specialReportsShowTheirNewBadgeTabsAndListsRefreshByPulling() {
		MIMSConsultActivity main = mainScreen();
		// 3 industry highlights and 2 conferences of the last year, none seen yet
		TestSupport.waitFor(() -> main.reportBadge != null && "5".equals(main.reportBadge.getText().toString()));
		SpecialReportMainLayout reports = openSpecialReports(main);
		// Opening the reports screen resets both unseen counters, so their sum goes from the
		// badge's 5 down to 0.
		assertEquals(0, main.industryHighlightCount + main.conferenceCount);
		PullToRefreshListView highlights = pullList(
				openTab(reports, R.string.str_special_reports, PubIndustryHighlightListActivity.class), 3);
		// pullDown returns whether a refresh started, and the wait lets that refresh finish before
		// rows are counted again.
		assertTrue(highlights.pullDown());
		TestSupport.waitFor(() -> !highlights.isRefreshing());
		// The refresh must leave exactly 3 rows, so a refresh that appended the same highlights a
		// second time would fail here.
		assertEquals(3, rows(highlights.getRefreshableView()));

		PullToRefreshListView conferences = pullList(
				openTab(reports, R.string.special_report_conference_report, PubConferenceListActivity.class), 2);
		assertTrue(conferences.pullDown());
		TestSupport.waitFor(() -> !conferences.isRefreshing());
		// Conferences get the same check as highlights: after the pull, still exactly 2 rows.
		assertEquals(2, rows(conferences.getRefreshableView()));
	}

	@Test
	public void aConferencePulledInFromBeforeTheFirstIsShownAtTheTop() {
		PubConferenceListActivity list = (PubConferenceListActivity) openTab(openSpecialReports(mainScreen()),
				R.string.special_report_conference_report, PubConferenceListActivity.class);
		PullToRefreshListView pull = pullList(list, 2);
		// the screen and its cache hold only the second conference, as before the first was published
		Object first = list.conferences.get(0), second = list.conferences.get(1);
		// A CacheEntry holding only the second conference is saved under PUB_NEWS_CONFERENCE in
		// store kind 25. The activity's own list is then replaced to match, so the screen and the
		// cache agree before the pull.
		CacheEntry shown = new CacheEntry();
		shown.items = new ArrayList(Arrays.asList(second));
		new CacheStore(list, 25).savePubConferenceList(shown, PubListType.PUB_NEWS_CONFERENCE);
		list.conferences = new ArrayList(shown.items);
		assertTrue(pull.pullDown());
		TestSupport.waitFor(() -> !pull.isRefreshing());
		// After the refresh, the first conference is matched by id because the refreshed list may
		// hold a new object. The second must equal the object already shown and now sit at index
		// 1, behind the conference inserted at the top.
		assertEquals(((Conference) first).id, ((Conference) list.conferences.get(0)).id);
		assertEquals(second, list.conferences.get(1));
	}

	@Test
	public void industryHighlightDetailPagesAndSetsFontBookmarksAndShares() {
		Activity list = openTab(openSpecialReports(mainScreen()), R.string.str_special_reports, PubIndustryHighlightListActivity.class);
		// the first topic: position 1, as the list's pull header is row 0
		pullList(list, 3).getRefreshableView().performItemClick(null, 1, 1);
		// The highlight list holds three topics, so the detail pager gets three pages. The wait
		// checks the text of the first page before the pager moves.
		PubIndustryHighlightDetailActivity detail = (PubIndustryHighlightDetailActivity) TestSupport.follow(list);
		TestSupport.waitFor(() -> shownHtml(detail.pager).contains("new oral anticoagulant launched."));
		assertEquals(3, detail.pager.getAdapter().getCount());
		detail.pager.setCurrentItem(1);
		// Index 1 is the second page, so the title reads "2 of 3".
		assertEquals("2 of 3", detail.actionBar.getTitle());
		TestSupport.waitFor(() -> shownHtml(detail.pager).contains("Vaccine supply outlook for next season."));

		// The helper's action button shows the font size panel, volume_layout.
		tap(detail, detail.helper);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.volume_layout).getVisibility());
		// The listener's button bookmarks the page on screen. After moving to index 1 that page is
		// highlight 2002, checked in store kind 3.
		tap(detail, detail.actionBarListener);
		assertTrue(new CacheStore(detail, 3).hasNewsItem("2002", ResourceType.INDUSTRY_HIGHLIGHT));
		// The menu handler opens a share dialog. The wait needs both the dialog and its list view
		// before an item can be clicked.
		tap(detail, detail.menuHandler);
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
		ShadowAlertDialog share = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// Clicking the last share item must start EmailActivity with a share URL containing the
		// topic path for 2002.
		share.clickOnItem(share.getItems().length - 1);
		Intent email = shadowOf(detail).getNextStartedActivity();
		assertEquals(EmailActivity.class.getName(), email.getComponent().getClassName());
		assertTrue(email.getStringExtra(EmailActivity.EXTRA_SHARE_URL).contains("/CHINA/topic/news-2002?nclick="));
	}

	@Test
	public void conferenceReportOpensItsArticlesAndTheirDetail() {
		PubConferenceSubListActivity articles = firstConference();
		// The article list's title shows the conference name, and the wait needs exactly three
		// article rows in test_layout.
		assertEquals("Asian Heart Congress 2026", ((TextView) articles.findViewById(R.id.tvTitleInfo)).getText().toString());
		LinearLayout rows = (LinearLayout) articles.findViewById(R.id.test_layout);
		TestSupport.waitFor(() -> rows.getChildCount() == 3);

		// Row 0 opens its detail; once its text shows, the bookmark button stores conference
		// article 6101 in store kind 3.
		rows.getChildAt(0).performClick();
		PubConferenceDetailActivity detail = (PubConferenceDetailActivity) TestSupport.follow(articles);
		TestSupport.waitFor(() -> shownHtml(detail.pager).contains("Two trials compared a systolic target"));
		tap(detail, detail.actionBarListener);
		assertTrue(new CacheStore(detail, 3).hasConference("6101"));

		// the third article is a broken record on the server: its detail fails with 500
		rows.getChildAt(2).performClick();
		// A detail whose load fails finishes itself and starts GuidelinesMainLayout with
		// KEY_REFRESH_DISEASE_FOCUS set to true.
		PubConferenceDetailActivity broken = (PubConferenceDetailActivity) TestSupport.follow(articles);
		TestSupport.waitFor(broken::isFinishing);
		Intent next = shadowOf(broken).getNextStartedActivity();
		assertEquals(GuidelinesMainLayout.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("KEY_REFRESH_DISEASE_FOCUS", false));
	}

	@Test
	public void conferenceAssetLinkToAnotherSiteOpensWithoutTheUsersDetails() {
		PubConferenceSubListActivity articles = firstConference();
		// Calling the web view client's shouldOverrideUrlLoading directly acts as a tap on a link
		// in the newest asset. The activity it starts must carry exactly that URL, with nothing
		// appended.
		WebView page = (WebView) lastAsset(articles);
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://www.medinfo.example/huaxin");
		assertEquals("http://www.medinfo.example/huaxin", shadowOf(articles).getNextStartedActivity().getDataString());
	}

	@Test
	public void conferenceAssetPdfLinkToAnotherSiteIsFetchedWithoutTheUsersDetails() {
		// Installing the PDF viewer lets the PDF intent resolve. The link is then fetched, and the
		// viewer gets a local file.
		TestSupport.installPdfViewer();
		PubConferenceSubListActivity articles = firstConference();
		WebView page = (WebView) lastAsset(articles);
		// localhost is none of the app's hosts; the stub serves the file there too
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://localhost/files/cme-guide.pdf");

		// Only the file name is compared, so the file may be stored in any directory as long as it
		// keeps the link's last segment, cme-guide.pdf.
		assertEquals("cme-guide.pdf", new File(TestSupport.nextStarted().getData().getPath()).getName());
	}

	@Test
	public void protocolRelativeSourceInAConferenceAssetLoadsOverHttps() {
		PubConferenceSubListActivity articles = firstConference();
		// Waiting for the served assets first keeps them from being appended after the hand-made
		// asset, which would make lastAsset return the wrong view.
		lastAsset(articles); // once the server's assets are shown
		// Builds a conference map with one hasVideo entry whose DigitalAsset EmbedCode has a
		// script source starting with "//".
		HashMap video = new HashMap(), asset = new HashMap();
		asset.put("EmbedCode", "<script src=\"//fast.wistia.com/assets/external/E-v1.js\"></script>");
		video.put("DigitalAsset", asset);
		HashMap conference = new HashMap();
		conference.put("Id", "601");
		conference.put("hasVideo", new ArrayList(Arrays.asList(video)));
		// showDigitalAsset appends a new view, so lastAsset now returns it, and its HTML must
		// carry the same source prefixed with https:.
		articles.showDigitalAsset(conference);
		assertTrue(shownHtml(lastAsset(articles)).contains("<script src=\"https://fast.wistia.com/assets/external/E-v1.js\">"));
	}

	@Test
	public void offlineSpecialReportsShowTheNetworkErrorAndNoTabs() {
		TestSupport.login();
		TestSupport.goOffline();
		// Logged in but offline, starting the screen directly shows the long network error message
		// in an alert dialog.
		SpecialReportMainLayout reports = TestSupport.start(SpecialReportMainLayout.class, null);
		assertEquals(reports.getString(R.string.str_network_error_long_desc),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Without the network, no conference report tab is added.
		assertNull(tab(reports, R.string.special_report_conference_report));
	}

	@Test
	public void legacyConferenceScreensShowTheConferenceAndItsArticles() {
		TestSupport.login();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConferenceArticlesActivity.class);
		intent.putExtra("channel_id", "62");
		intent.putExtra("conference_id", "602");
		intent.putExtra("title_display", "China Oncology Forum 2026");
		// The legacy article screen reads channel_id, conference_id and title_display from the
		// intent, and shows title_display as its title. The wait needs topics to be set and the
		// list to show exactly two rows.
		ConferenceArticlesActivity articles = TestSupport.start(ConferenceArticlesActivity.class, intent);
		assertEquals("China Oncology Forum 2026", ((TextView) articles.findViewById(R.id.tvTitleInfo)).getText().toString());
		TestSupport.waitFor(() -> articles.topics != null && rows(articles.pullToRefreshListView.getRefreshableView()) == 2);

		intent = new Intent(RuntimeEnvironment.getApplication(), ConferenceDetailActivity.class);
		// The topics list is passed as DATA with KEY_INDEX 1, so the detail opens on the second of
		// two topics and reads "2 of 2".
		intent.putExtra("DATA", articles.topics);
		intent.putExtra("KEY_INDEX", 1);
		ConferenceDetailActivity detail = TestSupport.start(ConferenceDetailActivity.class, intent);
		assertEquals("2 of 2", detail.actionBar.getTitle());
		TestSupport.waitFor(() -> shownHtml(detail.viewPager).contains("Nurse phone calls in the first month"));
	}

	@Test
	public void aConferenceListWithAHeaderRowShowsItsSelectAllBox() {
		// A bare activity is enough as the adapter's context. TestSupport puts the conference map
		// under a header row and checks the adapter's select-all box.
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		HashMap conference = new HashMap();
		conference.put("Id", "602");
		conference.put("Name", "China Oncology Forum 2026");
		TestSupport.checkSelectAllHeader(new ConferenceListAdapter(screen, TestSupport.underHeader(conference)), conference);
	}

	@Test
	public void legacyConferenceDetailTakesTheTopicDetailItCachedWhenRotated() {
		TestSupport.login();
		// Saving an empty CacheEntry under PUB_NEWS_CONFERENCE in store kind 15 clears that list
		// before the screens load.
		new CacheStore(TestSupport.context(), 15).savePubConferenceList(new CacheEntry(), PubListType.PUB_NEWS_CONFERENCE);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConferenceArticlesActivity.class);
		intent.putExtra("channel_id", "62");
		intent.putExtra("conference_id", "602");
		ConferenceArticlesActivity articles = TestSupport.start(ConferenceArticlesActivity.class, intent);
		TestSupport.waitFor(() -> articles.topics != null);
		intent = new Intent(RuntimeEnvironment.getApplication(), ConferenceDetailActivity.class);
		intent.putExtra("DATA", articles.topics);
		intent.putExtra("KEY_INDEX", 1);
		ConferenceDetailActivity detail = TestSupport.start(ConferenceDetailActivity.class, intent);
		TestSupport.waitFor(() -> shownHtml(detail.viewPager).contains("Nurse phone calls in the first month"));
		// onConfigurationChanged is called directly with a copy of the current configuration, as
		// for a rotation the activity handles itself.
		detail.onConfigurationChanged(new Configuration(detail.getResources().getConfiguration()));
		ConferenceTopic topic = (ConferenceTopic) detail.topics.get(1);
		// After the change, the second topic's new_map Title must still equal its topic title, so
		// the detail fetched before the change stays attached.
		assertEquals(topic.topic.title, topic.new_map.get("Title"));
	}

	@Test
	public void aHighlightWithAConferenceIdKeepsTheConferenceInHistory() {
		CacheStore history = new CacheStore(TestSupport.context(), 4);
		HashMap topic = new HashMap();
		topic.put("Id", "6101");
		topic.put("Title", "Blood pressure targets");
		// The same topic is saved under two list types in store kind 4. hasConference must still
		// find 6101, so saving it as a highlight must not drop the conference entry.
		history.savePubConferenceItem(topic, PubListType.PUB_NEWS_CONFERENCE);
		history.savePubConferenceItem(topic, PubListType.PUB_DRCCONFERENCE_HIGHLIGHT);
		assertTrue(history.hasConference("6101"));
	}
}

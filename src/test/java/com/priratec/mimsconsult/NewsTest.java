/*
 * Robolectric tests that drive the News & CME screens end to end: the paged, channel-filtered
 * topic list, the topic-detail pager, and the legacy list and detail pair. Most tests reach the
 * list through openNews, then use open to tap a row and take the detail activity it starts.
 * Results are checked through views, started intents, shown dialogs and CacheStore instances.
 * Asynchronous loads are awaited by polling a condition with TestSupport.waitFor. Preferences and
 * cache stores persist between steps, so an activity started later can show what an earlier one
 * cached.
 */
package com.priratec.mimsconsult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;

import cn.mimsconsult.mims.com.R;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.priratec.mimsconsult.domain.pub.News;
import com.priratec.mimsconsult.services.ApiRequest;
import com.priratec.mimsconsult.utils.AppPreferences;
import com.priratec.mimsconsult.utils.ArticleInfo;
import com.priratec.mimsconsult.utils.CacheStore;
import com.priratec.mimsconsult.utils.ReportType;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Issue 4: News & CME list and the topic-detail pager. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	/** Logs in, opens News & CME from its tile and waits for the first page. */
	private PubNewsCMEListActivity openNews() {
		// Tile 2 of the main screen is the one that starts the News & CME list, hence the cast.
		final PubNewsCMEListActivity list = (PubNewsCMEListActivity) TestSupport.tile(TestSupport.mainScreen(), 2);
		// settled: the channels are in the picker and the load it started has ended
		final Spinner spinner = (Spinner) list.findViewById(R.id.channel_spinner);
		// All three conditions are needed: an adapter on the picker means channels arrived, a
		// hidden progress dialog means the load it started ended, and 20 rows is the first page
		// the stub serves.
		TestSupport.waitFor(() -> spinner.getAdapter() != null && !list.progressDialog.isShowing()
				&& list.newsAdapter.getCount() == 20);
		return list;
	}

	/** The ListView inside the list's pull-to-refresh list. */
	private static ListView innerList(PubNewsCMEListActivity list) {
		// The ad view sits directly inside the pull-to-refresh wrapper, and the wrapper's
		// refreshable view is the ListView that takes item clicks.
		return ((PullToRefreshListView) list.listView.getAdView().getParent()).getRefreshableView();
	}

	/** Taps the row of item index (the list's first row is the pull header) and opens the detail pager. */
	private static PubNewsCMEDetailActivity open(PubNewsCMEListActivity list, int index) {
		// Position and id are index + 1 because row 0 is the pull header, so index 0 clicks the
		// first topic at row 1.
		innerList(list).performItemClick(null, index + 1, index + 1);
		final PubNewsCMEDetailActivity detail = (PubNewsCMEDetailActivity) TestSupport.follow(list);
		return detail;
	}

	/** The HTML the topic web views show. */
	private static String shown(PubNewsCMEDetailActivity detail) {
		StringBuilder html = new StringBuilder();
		// Joins the last loaded HTML of every topic web view, so a contains check passes whichever
		// page holds the text.
		for (Object view : detail.webViews)
			html.append(shadowOf((WebView) view).getLastLoadDataWithBaseURL().data);
		return html.toString();
	}

	/** The HTML the legacy pager's web views show. */
	private static String legacyShown(NewsDetailActivity detail) {
		StringBuilder html = new StringBuilder();
		// Only pages the pager has built are its children, so unbuilt pages add nothing.
		for (int i = 0; i < detail.pager.getChildCount(); i++) {
			View view = detail.pager.getChildAt(i).findViewById(detail.webViewId);
			// Children without the web view, or whose web view has loaded nothing yet, are
			// skipped.
			if (view != null && shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null)
				html.append(shadowOf((WebView) view).getLastLoadDataWithBaseURL().data);
		}
		return html.toString();
	}

	private static void selectChannel(PubNewsCMEListActivity list, int position) {
		Spinner spinner = (Spinner) list.findViewById(R.id.channel_spinner);
		// The picker must hold three channels before selecting; position 2 is the third one, which
		// the tests expect to narrow the list to 5 topics.
		assertEquals(3, spinner.getAdapter().getCount());
		spinner.setSelection(position);
	}

	@Test
	public void newsListLoadsFiltersPagesAndIsCached() {
		final PubNewsCMEListActivity list = openNews();
		final PullToRefreshListView pull = (PullToRefreshListView) innerList(list).getParent();
		// Pulling up loads the next page: 20 + 7 = 27 rows, and the cache must then hold all 27.
		assertTrue(pull.pullUp());
		TestSupport.waitFor(() -> list.newsAdapter.getCount() == 27);
		assertEquals(27, new CacheStore(list, 23).getPubNewsList(ResourceType.NEWS_CME).items.size());
		// The pull-down starts only after the pull-up refresh has ended.
		TestSupport.waitFor(() -> !pull.isRefreshing());
		// Pulling down reloads from the first page, so the count falls back to 20.
		assertTrue(pull.pullDown());
		TestSupport.waitFor(() -> list.newsAdapter.getCount() == 20);

		selectChannel(list, 2);
		TestSupport.waitFor(() -> list.newsAdapter.getCount() == 5);
		// After filtering, the cached list holds only that channel's topics, each carrying channel
		// id "12".
		ArrayList cached = new CacheStore(list, 23).getPubNewsList(ResourceType.NEWS_CME).items;
		for (Object item : cached)
			assertEquals("12", ((News) item).newsChannelTopic.MIMSChannelId);
		// opened again, the list shows the cached topics at once
		assertEquals(5, TestSupport.start(PubNewsCMEListActivity.class, null).newsAdapter.getCount());
	}

	@Test
	public void topicDetailShowsSwipesResizesAndBookmarks() {
		PubNewsCMEListActivity list = openNews();
		// with an expired token the page logs in again and shows the topic, with no error
		TestSupport.expireToken();
		final PubNewsCMEDetailActivity detail = open(list, 0);
		TestSupport.waitFor(() -> shown(detail).contains("Blood pressure targets in older adults"));
		// The latest dialog still being the progress dialog shows that no error dialog followed
		// the re-login.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		// The title is the 1-based position out of the list size: index 0 of 20 gives "1 of 20".
		assertEquals("1 of 20", detail.actionBar.getTitle());

		detail.pager.setCurrentItem(1);
		assertEquals("2 of 20", detail.actionBar.getTitle());
		// Swiping to page 2 stores topic 1002 in the store with id 4.
		assertTrue(new CacheStore(detail, 4).hasNewsItem("1002", ResourceType.NEWS_CME));

		// Action bar buttons are found by the object set as their tag.
		detail.actionBar.findViewWithTag(detail.helper).performClick();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.volume_layout).getVisibility());
		SeekBar bar = (SeekBar) detail.findViewById(R.id.volume_bar);
		// setProgress alone does not end a drag, so the stop-tracking callback is called by hand;
		// a progress of 50 must give font size 6, which is pushed to the web view as a setSize
		// script.
		bar.setProgress(50);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		assertEquals(6, new AppPreferences(detail).getFontSize());
		assertEquals("javascript:setSize(6);init();", shadowOf((WebView) detail.webViews.get(0)).getLastLoadedUrl());

		CacheStore bookmarks = new CacheStore(detail, 3);
		// The bookmark button toggles the current topic (1002) in store 3: the first click adds
		// it, the second removes it.
		detail.actionBar.findViewWithTag(detail.actionBarListener).performClick();
		assertTrue(bookmarks.hasNewsItem("1002", ResourceType.NEWS_CME));
		detail.actionBar.findViewWithTag(detail.actionBarListener).performClick();
		assertTrue(!bookmarks.hasNewsItem("1002", ResourceType.NEWS_CME));
	}

	@Test
	public void shareGetsALinkFromTheServerThenOffersTheChoice() {
		final PubNewsCMEDetailActivity detail = open(openNews(), 0);
		// The share choice appears only after the server returns a link, so the test waits for a
		// list dialog rather than checking at once.
		detail.actionBar.findViewWithTag(detail.menuHandler).performClick();
		// the share choice is a list dialog
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
		AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
		// Item 1 of the choice is e-mail; the link it passes carries an nclick query parameter.
		shadowOf(choice).clickOnItem(1); // e-mail
		Intent email = shadowOf(detail).getNextStartedActivity();
		assertEquals(EmailActivity.class.getName(), email.getComponent().getClassName());
		assertTrue(email.getStringExtra(EmailActivity.EXTRA_SHARE_URL)
				.startsWith("http://news.drugref.example/CHINA/topic/news-1001?nclick="));

		// Weibo's share page gets the topic's link and title
		detail.actionBar.findViewWithTag(detail.menuHandler).performClick();
		// Waiting for a dialog other than the first keeps the stale choice from being clicked
		// again.
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != choice);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		Uri weibo = shadowOf(detail).getNextStartedActivity().getData();
		// The Weibo link is the bare topic address, without the nclick parameter.
		assertEquals("http://news.drugref.example/CHINA/topic/news-1001", weibo.getQueryParameter("url"));
		assertTrue(weibo.getQueryParameter("title").contains("Blood pressure targets in older adults"));
	}

	@Test
	public void pdfLinkDownloadsTheFileAndOpensIt() throws Exception {
		// A PDF viewer must be installed or the view intent for the file would resolve to nothing.
		TestSupport.installPdfViewer();

		final PubNewsCMEDetailActivity detail = open(openNews(), 0);
		TestSupport.waitFor(() -> shown(detail).contains("cme-guide.pdf"));
		WebView page = null;
		// Picks the web view whose page contains the PDF link; the last match wins.
		for (Object view : detail.webViews)
			if (shadowOf((WebView) view).getLastLoadDataWithBaseURL().data.contains("cme-guide.pdf"))
				page = (WebView) view;
		// Calling shouldOverrideUrlLoading directly stands in for tapping the link in the page.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
				"http://pubmiddleware.drugref-cn.example/files/cme-guide.pdf");

		Intent opened = TestSupport.nextStarted();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("application/pdf", opened.getType());
		// The path is decoded because it may hold escaped characters.
		File file = new File(Uri.decode(opened.getData().getPath()));
		// ISO-8859-1 maps each byte to one char, so the file's first four bytes read as the PDF
		// header "%PDF".
		assertTrue(new String(Files.readAllBytes(file.toPath()), "ISO-8859-1").startsWith("%PDF"));
	}

	@Test
	public void pdfLinkToAnotherSiteIsFetchedWithoutTheUsersDetails() {
		TestSupport.installPdfViewer();

		final PubNewsCMEDetailActivity detail = open(openNews(), 0);
		TestSupport.waitFor(() -> !detail.webViews.isEmpty());
		WebView page = (WebView) detail.webViews.get(0);
		// localhost is none of the app's hosts; the stub serves the file there too
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://localhost/files/cme-guide.pdf");

		Intent opened = TestSupport.nextStarted();
		// The download keeps the file name from the last URL segment.
		assertEquals("cme-guide.pdf", new File(opened.getData().getPath()).getName());
	}

	@Test
	public void topicLinkToAnotherSiteOpensWithoutTheUsersDetails() {
		final PubNewsCMEDetailActivity detail = open(openNews(), 0);
		TestSupport.waitFor(() -> !detail.webViews.isEmpty());
		WebView page = (WebView) detail.webViews.get(0);
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://www.medinfo.example/huaxin");
		// A link to another site opens as given, with no added query.
		assertEquals("http://www.medinfo.example/huaxin", shadowOf(detail).getNextStartedActivity().getDataString());
		// a link to the app's own news site still gets them
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://news.drugref.example/CHINA/topic/news-1002");
		// A link to the app's own news site opens with the signed-in user's e-mail added as a
		// query parameter.
		assertEquals("doctor@example.com", shadowOf(detail).getNextStartedActivity().getData().getQueryParameter("email"));
	}

	@Test
	public void protocolRelativeSourceInATopicLoadsOverHttps() {
		final PubNewsCMEDetailActivity detail = open(openNews(), 0);
		TestSupport.waitFor(() -> !detail.webViews.isEmpty());
		// The body's image source starts with "//"; rendering it through renderTopic must give it
		// an https scheme.
		detail.renderTopic(detail.pager.getChildAt(0), "{\"Id\": \"1001\", \"Body\": \"<img src=\\\"//pubmiddleware.drugref-cn.example/files/cover.png\\\">\"}");
		// The newest web view is the last one added, so it holds this render.
		WebView page = (WebView) detail.webViews.get(detail.webViews.size() - 1);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<img src=\"https://pubmiddleware.drugref-cn.example/files/cover.png\">"));
	}

	@Test
	public void detailFailingWith500GoesBackToTheListWithRefresh() {
		final PubNewsCMEListActivity list = openNews();
		selectChannel(list, 2);
		TestSupport.waitFor(() -> list.newsAdapter.getCount() == 5);
		// Item 4 of the filtered list is the topic the stub answers with 500.
		final PubNewsCMEDetailActivity detail = open(list, 4);
		TestSupport.waitFor(() -> detail.isFinishing());
		Intent back = shadowOf(detail).getNextStartedActivity();
		assertEquals(PubNewsCMEListActivity.class.getName(), back.getComponent().getClassName());
		// The detail finishes and restarts the list with KEY_REFRESH set so the list reloads.
		assertTrue(back.getBooleanExtra("KEY_REFRESH", false));
	}

	@Test
	public void newBadgeCountsTopicsNotSeenYet() {
		MIMSConsultActivity main = TestSupport.mainScreen();
		// The badge shows 27 topics not yet seen.
		TestSupport.waitFor(() -> main.newCmeBadge != null && main.newCmeBadge.getText().toString().equals("27"));
		assertEquals(View.VISIBLE, main.newCmeBadge.getVisibility());
		TestSupport.tile(main, 2);
		// Opening the list resets the count to 0 and records all 27 topics in the badge store, so
		// they no longer count as new.
		assertEquals(0, main.newCmeCount);
		assertEquals(27, new CacheStore(main, 10).getBadge(ReportType.NEW_CME).size());
	}

	/** The legacy News & CME detail on the second topic of the legacy list's first page, with the list's search page given. */
	private static NewsDetailActivity legacyDetailOfTheSecondTopic(int searchPage) {
		TestSupport.login();
		Intent intent = new Intent(TestSupport.context(), NewsListActivity.class);
		intent.putExtra("NEWS_TYPE", NewsSection.NEWS_CME.toString());
		final NewsListActivity list = TestSupport.start(NewsListActivity.class, intent);
		TestSupport.waitFor(() -> list.adapter != null && list.adapter.getCount() == 20);
		Intent open = new Intent(TestSupport.context(), NewsDetailActivity.class);
		open.putExtra("NEWS_TYPE", NewsSection.NEWS_CME.toString());
		// The list is copied into an ArrayList so the extra goes in as a Serializable.
		open.putExtra("DATA", new ArrayList(list.newsList));
		open.putExtra("KEY_INDEX", 1);
		open.putExtra("KEY_SEARCH_PAGE", searchPage);
		return TestSupport.start(NewsDetailActivity.class, open);
	}

	@Test
	public void legacyListAndDetailShowTheSameTopics() {
		final NewsDetailActivity detail = legacyDetailOfTheSecondTopic(1);
		assertEquals("2 of 20", detail.actionBar.getTitle());
		TestSupport.waitFor(() -> legacyShown(detail).contains("Statin therapy after a first stroke"));
	}

	/** The legacy News & CME detail on page 2 of the list, after its list request was answered 401 (its session ran out). */
	private static NewsDetailActivity legacyDetailAfterAnExpiredListRequest() {
		NewsDetailActivity detail = legacyDetailOfTheSecondTopic(2);
		HashMap expired = new HashMap();
		expired.put("RESPONSE_STATUS", "401");
		expired.put("RESPONSE_STRING", "invalid user token");
		// Feeds the detail a 401 answer to its list request, as if the session ran out, which
		// makes it log in again.
		detail.onResult(expired, ApiRequest.GET_ALL_NEWS_CME);
		return detail;
	}

	@Test
	public void legacyDetailAsksForItsNewsListAgainAfterLoggingIn() {
		final NewsDetailActivity detail = legacyDetailAfterAnExpiredListRequest();
		// Success is the refetched list landing in cache store 10.
		TestSupport.waitFor(() -> new CacheStore(detail, 10).getNewsList(ResourceType.NEWS_CME) != null);
	}

	@Test
	public void legacyDetailPagesOnToTheNewsItFetchedAfterLoggingIn() {
		final NewsDetailActivity detail = legacyDetailAfterAnExpiredListRequest();
		// With search page 2, the refetch appends the next page: the position stays at 2 while the
		// total grows from 20 to 27.
		TestSupport.waitFor(() -> "2 of 27".equals(detail.actionBar.getTitle()));
		assertEquals(27, detail.pager.getAdapter().getCount());
		// Index 25 lies beyond the first 20, so its topic comes from the appended page.
		detail.pager.setCurrentItem(25);
		TestSupport.waitFor(() -> legacyShown(detail).contains("CME quiz: ECG reading"));
	}

	@Test
	public void detailStopsLoggingInAgainOnceTheStoredPasswordIsRejected() {
		PubNewsCMEListActivity list = openNews();
		// the session ran out and the password was changed on another device
		AppPreferences prefs = new AppPreferences(TestSupport.context());
		ArticleInfo user = prefs.getUserInfo();
		// Only the password and token change, so the automatic re-login is refused.
		prefs.saveLoginWithToken(user.title, "changed", user.description, user.date, "expired", user.url);
		open(list, 0);
		// Waits for the first failure, lets it settle for 2 s, then checks that 2 s more add no
		// failure dialogs, so the detail has stopped retrying.
		TestSupport.waitFor(() -> loginFailures(list) > 0);
		final long settled = System.currentTimeMillis() + 2000;
		TestSupport.waitFor(() -> System.currentTimeMillis() > settled);
		final int shown = loginFailures(list);
		final long later = System.currentTimeMillis() + 2000;
		TestSupport.waitFor(() -> System.currentTimeMillis() > later);
		assertEquals(shown, loginFailures(list));
	}

	private static int loginFailures(Context context) {
		int count = 0;
		// Counts alert dialogs whose title is the login-failed string.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog instanceof AlertDialog && context.getString(R.string.str_login_failed)
					.equals(shadowOf((AlertDialog) dialog).getTitle().toString()))
				count++;
		return count;
	}

	@Test
	public void legacyDetailOpenedOfflineFromTheCachedListSurvivesRotation() {
		openNews();
		// Offline, and with no DATA extra, the detail must build its pages from the list cached by
		// openNews.
		TestSupport.goOffline();
		Intent open = new Intent(TestSupport.context(), NewsDetailActivity.class);
		open.putExtra("NEWS_TYPE", NewsSection.NEWS_CME.toString());
		NewsDetailActivity detail = TestSupport.start(NewsDetailActivity.class, open);
		// Simulates a rotation; the detail must not finish when it rebuilds.
		detail.onConfigurationChanged(new Configuration(detail.getResources().getConfiguration()));
		assertTrue(!detail.isFinishing());
	}

	@Test
	public void topicDetailOpenedOfflineShowsTheCachedList() {
		openNews();
		TestSupport.goOffline();
		Intent open = new Intent(TestSupport.context(), PubNewsCMEDetailActivity.class);
		open.putExtra(PubAbstractTopicDetailActivity.INDEX_KEY, 1);
		PubNewsCMEDetailActivity detail = TestSupport.start(PubNewsCMEDetailActivity.class, open);
		// Index 1 of the 20 cached topics gives "2 of 20" while offline.
		assertEquals("2 of 20", detail.actionBar.getTitle());
	}

	@Test
	public void legacyDetailOpenedOfflineShowsTheCachedList() {
		openNews();
		TestSupport.goOffline();
		Intent open = new Intent(TestSupport.context(), NewsDetailActivity.class);
		open.putExtra("NEWS_TYPE", NewsSection.NEWS_CME.toString());
		open.putExtra("KEY_INDEX", 1);
		NewsDetailActivity detail = TestSupport.start(NewsDetailActivity.class, open);
		assertEquals("2 of 20", detail.actionBar.getTitle());
	}

	@Test
	public void topicWithANullIntroStillParses() throws Exception {
		HashMap topic = new ObjectMapper().readValue("{\"Id\": \"n-2\", \"Title\": \"Statins in practice\", \"Intro\": null,"
				+ " \"TopicAuthorMappings\": [], \"PriorityMIMSChannelTopicMapping\": {\"Id\": \"m-1\", \"MIMSChannelId\": \"11\","
				+ " \"MIMSChannel\": {\"Id\": \"11\", \"Name\": \"Cardiology\"}}}", HashMap.class);
		// A null Intro in the JSON becomes an empty string rather than null.
		News news = new News().getInstance(topic);
		assertEquals("Statins in practice", news.title);
		assertEquals("", news.intro);
	}
}

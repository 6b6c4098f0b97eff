/*
 * Drives the multimedia, video and disease-focus screens under Robolectric against the stub
 * server, with a login before every test. Most tests start a screen, poll with TestSupport.waitFor
 * until its background fetch has filled it, click a row, and take the started activity with
 * TestSupport.follow. They then check titles, counts, dialogs and what the numbered CacheStore
 * instances hold. Two private helpers serve the disease-focus detail test. diseaseFocusParts
 * fetches the parts through DiseaseFocusFetchTask and turns them into DiseaseFocus objects, and
 * pageText gathers the HTML loaded into the pager's visible web pages.
 */
package com.priratec.mimsconsult;

import static com.priratec.mimsconsult.TestSupport.tapAction;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import cn.mimsconsult.mims.com.R;

import com.priratec.analytics.AnalyticsTracker;
import com.priratec.analytics.VideoSource;
import com.priratec.mimsconsult.domain.DiseaseFocus;
import com.priratec.mimsconsult.domain.pub.SpecialReport;
import com.priratec.mimsconsult.services.ApiRequest;
import com.priratec.mimsconsult.services.DiseaseFocusFetchTask;
import com.priratec.mimsconsult.services.TaskCallback;
import com.priratec.mimsconsult.utils.ActionBar;
import com.priratec.mimsconsult.utils.AppPreferences;
import com.priratec.mimsconsult.utils.ArticleInfo;
import com.priratec.mimsconsult.utils.CacheStore;
import com.priratec.mimsconsult.utils.DataMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Issue 6: multimedia categories and articles, the video screens, the disease-focus screens. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {

	/**
	 * Runs before each test, so every screen finds a logged-in user. diseaseFocusParts also reads
	 * that user's details back from AppPreferences.
	 */
	@Before
	public void logIn() {
		TestSupport.login();
	}

	@Test
	public void multimediaTileOpensCategoriesArticlesAndDetail() {
		// Tile 3 of the home screen opens the multimedia categories; the cast fails the test if
		// any other screen opened.
		MultimediaListActivity categories = (MultimediaListActivity) TestSupport.tile(TestSupport.start(MIMSConsultActivity.class, null), 3);
		// reports is filled by a background fetch, so the test polls until all three categories
		// have arrived instead of reading it at once.
		TestSupport.waitFor(() -> categories.reports != null && categories.reports.size() == 3);
		assertEquals("Diabetes video lessons", ((SpecialReport) categories.reports.get(0)).name);

		// row 1 is the first category (row 0 is the list's pull header)
		ListView categoryList = categories.pullToRefreshListView_.getRefreshableView();
		// with an expired token the articles list logs in again and fills, with no error
		TestSupport.expireToken();
		// Position 1 is the first category because the pull header sits at 0. The token was
		// expired just before, so this click's fetch has to log in again.
		categoryList.performItemClick(null, 1, 1);
		MultimediaArticlesActivity articles = (MultimediaArticlesActivity) TestSupport.follow(categories);
		// The first page of the category holds 20 articles.
		TestSupport.waitFor(() -> articles.articles != null && articles.articles.size() == 20);
		// The latest dialog is still the loading one, so no error alert followed the fresh login.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
		// The pull up must be accepted. It loads the next page, and the list grows from 20 to 22.
		assertTrue(articles.pullToRefreshListView.pullUp());
		TestSupport.waitFor(() -> articles.articles.size() == 22);

		// Opening the first article, at position 1 past the header, puts its id 5101 into store 4
		// before the detail screen is followed.
		articles.pullToRefreshListView.getRefreshableView().performItemClick(null, 1, 1);
		assertTrue(new CacheStore(articles, 4).hasMultimedia("5101"));
		MultimediaDetailActivity detail = (MultimediaDetailActivity) TestSupport.follow(articles);
		// The title counts from 1 over every loaded article, so the first of 22 reads 1 of 22.
		assertEquals("1 of 22", detail.actionBar.getTitle());
		// the page's topic arrives from the stub and is kept by its title for offline reading and the ad key
		TestSupport.waitFor(() -> {
			// Store 16's disease-focus list is read fresh on each poll. The null checks let the
			// poll go on while nothing has been written yet.
			DataMap read = new CacheStore(detail, 16).getDiseaseFocusList();
			return read != null && read.map != null && read.map.containsKey("Insulin pens: a step-by-step guide");
		});

		// The bookmark action writes the article into store 3, the same store the bookmark screens
		// list from.
		tapAction(detail, R.drawable.icon_bookmark_disable_white);
		assertTrue(new CacheStore(detail, 3).hasMultimedia("5101"));
		// The font-size action reveals the volume layout.
		tapAction(detail, R.drawable.ic_action_font_size_white);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.volume_layout).getVisibility());
		// share asks the stub for a shareable link, then offers the ways to share it
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		tapAction(detail, R.drawable.icon_android_share_white);
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		// The share dialog offers two ways to share the link.
		assertEquals(2, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
	}

	@Test
	public void aCategoryListWithAHeaderRowShowsItsSelectAllBox() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		// A bare category map with the server's keys and an empty mapping list is enough for
		// DiseaseFocusListAdapter.
		HashMap category = new HashMap();
		category.put("Id", "501");
		category.put("Name", "Diabetes video lessons");
		category.put("MIMSChannelSpecialReportMappings", new ArrayList());
		TestSupport.checkSelectAllHeader(new DiseaseFocusListAdapter(screen, TestSupport.underHeader(category)), category);
	}

	@Test
	public void videoPlaylistOpensListPageAndPlayer() {
		// The analytics provider is checked before any video screen opens.
		assertEquals(VideoSource.AMAZON, AnalyticsTracker.getProvider());
		VideoPlaylistActivity playlist = TestSupport.start(VideoPlaylistActivity.class, null);
		TestSupport.waitFor(() -> playlist.playlistView.getAdapter() != null);
		VideoPlaylistAdapter sections = (VideoPlaylistAdapter) playlist.playlistView.getAdapter();
		// The playlist groups its videos into these three sections, in this order.
		assertEquals(List.of("Cardiology", "Diabetes", "Others"), sections.getSectionNames());

		// Position 1 opens the Diabetes section, so the list screen is titled Diabetes and shows
		// that section's two videos.
		playlist.playlistView.performItemClick(null, 1, 1);
		VideoListActivity list = (VideoListActivity) TestSupport.follow(playlist);
		assertEquals("Diabetes", ((ActionBar) list.findViewById(R.id.actionbar)).getTitle());
		assertEquals(2, list.videoListView.getAdapter().getCount());

		// The video list has no header row, so position 0 is its first video.
		list.videoListView.performItemClick(null, 0, 0);
		VideoPageActivity page = (VideoPageActivity) TestSupport.follow(list);
		assertEquals("Insulin pen technique", ((TextView) page.findViewById(R.id.txtTitle)).getText().toString());
		// the play button shows once the thumbnail has come from the stub
		TestSupport.waitFor(() -> page.findViewById(R.id.imgPlay).getVisibility() == View.VISIBLE);

		tapAction(page, R.drawable.icon_bookmark_disable_white);
		// Videos are bookmarked under a section|title key rather than a numeric id.
		assertTrue(new CacheStore(page, 3).hasMultimedia("Diabetes|Insulin pen technique"));
		page.findViewById(R.id.btnShare).performClick();
		AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 of the share dialog is the email choice. It starts EmailActivity with the VIDEOS
		// share type.
		shadowOf(share).clickOnItem(1);
		Intent email = shadowOf(page).getNextStartedActivity();
		assertEquals(EmailActivity.class.getName(), email.getComponent().getClassName());
		assertEquals(ShareType.VIDEOS, email.getSerializableExtra(EmailActivity.EXTRA_EMAIL_TYPE));

		// The play button starts the player, which plays the clip URL taken from the video's data.
		page.findViewById(R.id.imgPlay).performClick();
		VideoPlayerActivity player = (VideoPlayerActivity) TestSupport.follow(page);
		assertEquals("http://media-bucket.example/video/china/clips/sample.mp4",
				shadowOf((VideoView) player.findViewById(R.id.surface_view)).getVideoURIString());
	}

	@Test
	public void diseaseFocusSubListOpensTheMultimediaDetail() {
		// The sub-list takes the article id, channel id and display title as string extras.
		Intent intent = new Intent(TestSupport.context(), PubDiseaseFocusSubListActivity.class);
		intent.putExtra("article_id", "502");
		intent.putExtra("channel_id", "52");
		intent.putExtra("title_display", "Heart failure in practice");
		PubDiseaseFocusSubListActivity sublist = TestSupport.start(PubDiseaseFocusSubListActivity.class, intent);
		LinearLayout rows = (LinearLayout) sublist.findViewById(R.id.test_layout);
		// Rows are added to the layout only when the fetch returns, so the test waits for both.
		TestSupport.waitFor(() -> rows.getChildCount() == 2);
		assertEquals("Titrating beta-blockers", ((TextView) rows.getChildAt(1).findViewById(R.id.title)).getText().toString());

		// Clicking the second row records article 5202 in store 4. It then starts the multimedia
		// detail with index 1.
		rows.getChildAt(1).performClick();
		Intent next = shadowOf(sublist).getNextStartedActivity();
		assertEquals(MultimediaDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra(PubAbstractTopicDetailActivity.INDEX_KEY, -1));
		assertTrue(new CacheStore(sublist, 4).hasMultimedia("5202"));
	}

	/** The parts of the newest disease-focus issue, as the list call of the publication API gives them. */
	private static ArrayList diseaseFocusParts() throws Exception {
		// The task takes the logged-in user's title, author and url fields, followed by the three
		// further arguments passed below.
		ArticleInfo user = new AppPreferences(TestSupport.context()).getUserInfo();
		// A one-element array lets the anonymous callback hand its map to the waiting lambda.
		final HashMap[] result = new HashMap[1];
		new DiseaseFocusFetchTask(new TaskCallback() {
			public void onResult(HashMap map, ApiRequest type) {
				result[0] = map;
			}
		}, ApiRequest.GET_DISEASE_FOCUS_LIST).execute(user.title, user.author, user.url, "1", "20", "2026-01-01T00:00:00");
		TestSupport.waitFor(() -> result[0] != null);
		// RESPONSE_STRING carries the raw JSON body. Only the first entry of diseaseFocuses is
		// read, and each of its diseaseFocus maps becomes a DiseaseFocus through fromMap.
		Map page = new ObjectMapper().readValue((String) result[0].get("RESPONSE_STRING"), HashMap.class);
		ArrayList items = new ArrayList();
		for (Object part : (List) ((Map) ((List) page.get("diseaseFocuses")).get(0)).get("diseaseFocus"))
			items.add(new DiseaseFocus().fromMap((HashMap) part));
		return items;
	}

	/**
	 * Starts the pager with the parts as the DATA extra. KEY_INDEX is the zero-based position of
	 * the part to show first.
	 */
	private static DiseaseFocusDetailActivity openDiseaseFocus(ArrayList parts, int index) {
		Intent intent = new Intent(TestSupport.context(), DiseaseFocusDetailActivity.class);
		intent.putExtra("DATA", parts);
		intent.putExtra("KEY_INDEX", index);
		return TestSupport.start(DiseaseFocusDetailActivity.class, intent);
	}

	@Test
	public void diseaseFocusDetailShowsThePartsFromTheStub() throws Exception {
		ArrayList parts = diseaseFocusParts();
		assertEquals(2, parts.size());
		// Index 1 of two parts shows the second part, so the title reads 2 of 2.
		DiseaseFocusDetailActivity detail = openDiseaseFocus(parts, 1);
		assertEquals("2 of 2", detail.actionBar.getTitle());
		// the parts are fetched from the stub and rendered into their pages
		TestSupport.waitFor(() -> pageText(detail).contains("ACE inhibitor or ARB"));
	}

	@Test
	public void aCategoryOfAnotherChannelIsNotFound() {
		// Category 501 is asked for under channel 52, which it does not belong to, so the fetch
		// finds no record.
		Intent intent = new Intent(TestSupport.context(), MultimediaArticlesActivity.class);
		intent.putExtra("article_id", "501");
		intent.putExtra("channel_id", "52");
		MultimediaArticlesActivity articles = TestSupport.start(MultimediaArticlesActivity.class, intent);
		// Waits until the loading dialog has given way to the result alert.
		TestSupport.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		assertEquals(articles.getString(R.string.str_record_not_found),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// A category that was not found leaves articles null rather than empty.
		assertEquals(null, articles.articles);
	}

	@Test
	public void offlineThePlaylistShowsTheNetworkError() {
		// No wait is needed here: the network-error alert is already the latest dialog when start
		// returns.
		TestSupport.goOffline();
		VideoPlaylistActivity playlist = TestSupport.start(VideoPlaylistActivity.class, null);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(playlist.getString(R.string.str_network_error), shadowOf(alert).getTitle().toString());
		assertEquals(null, playlist.playlistView.getAdapter());
	}

	/** The text loaded into the visible pages of the disease-focus pager. */
	private static String pageText(DiseaseFocusDetailActivity detail) {
		// Walks the pager's current child pages only, not every part.
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < detail.pager.getChildCount(); i++) {
			WebView web = (WebView) detail.pager.getChildAt(i).findViewById(R.id.webpage);
			// Hidden pages and pages with nothing loaded yet add nothing, so the returned text
			// grows as pages load.
			if (web.getVisibility() == View.VISIBLE && shadowOf(web).getLastLoadDataWithBaseURL() != null)
				text.append(shadowOf(web).getLastLoadDataWithBaseURL().data);
		}
		return text.toString();
	}

	@Test
	public void aPullUpOnACategoryThatWasNotFoundEndsWithoutACrash() {
		Intent intent = new Intent(TestSupport.context(), MultimediaArticlesActivity.class);
		intent.putExtra("article_id", "501");
		intent.putExtra("channel_id", "52");
		final MultimediaArticlesActivity articles = TestSupport.start(MultimediaArticlesActivity.class, intent);
		TestSupport.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		// Pulling up a list that never loaded must still be accepted. The refresh must then end,
		// with articles left null.
		assertTrue(articles.pullToRefreshListView.pullUp());
		TestSupport.waitFor(() -> !articles.pullToRefreshListView.isRefreshing());
		assertEquals(null, articles.articles);
	}
}

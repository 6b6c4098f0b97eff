package com.priratec.mimsconsult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.mimsconsult.mims.com.R;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.priratec.mimsconsult.utils.CacheStore;
import com.priratec.mimsconsult.utils.IndexedAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Issue 5: special reports, industry highlights and conference reports. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

	/** Logs in and opens Special reports from its tile on the main screen; waits for the tabs. */
	private SpecialReportMainLayout openSpecialReports() {
		TestSupport.login();
		new CacheStore(TestSupport.context(), 6).addShownUser(TestSupport.EMAIL);
		MIMSConsultActivity main = TestSupport.start(MIMSConsultActivity.class, null);
		GridView grid = (GridView) main.findViewById(R.id.dashboard_grid);
		grid.performItemClick(grid.getAdapter().getView(5, null, grid), 5, 5);
		SpecialReportMainLayout reports = (SpecialReportMainLayout) TestSupport.follow(main);
		TabHost tabs = tabs(reports);
		try { TestSupport.waitFor(() -> tabs.getTabWidget().getTabCount() > 0); } catch (AssertionError e) {
			android.app.Dialog d = ShadowDialog.getLatestDialog();
			System.err.println("DEBUG dialog " + d + " " + (d instanceof android.app.AlertDialog ? shadowOf((android.app.AlertDialog) d).getMessage() : "") + (d instanceof android.app.ProgressDialog ? " progress showing=" + d.isShowing() : ""));
			System.err.println("DEBUG online " + new com.handmark.pulltorefresh.library.internal.b(reports).a());
			throw e;
		}
		return reports;
	}

	private static TabHost tabs(Activity reports) {
		return (TabHost) reports.findViewById(android.R.id.tabhost);
	}

	/** The pull-to-refresh list of the tab on show, once it holds that many rows. */
	private static PullToRefreshListView tabList(TabHost tabs, int rows) {
		PullToRefreshListView pull = (PullToRefreshListView) tabs.getCurrentView().findViewById(android.R.id.list).getParent();
		TestSupport.waitFor(() -> rows(pull.i()) == rows);
		return pull;
	}

	private static int rows(ListView list) {
		return list.getAdapter() == null ? -1 : list.getCount() - list.getHeaderViewsCount();
	}

	/** The HTML that the web views under a view show. */
	private static String shownHtml(View view) {
		if (view instanceof WebView) {
			org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL data = shadowOf((WebView) view).getLastLoadDataWithBaseURL();
			return data == null ? "" : data.data;
		}
		StringBuilder html = new StringBuilder();
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				html.append(shownHtml(((ViewGroup) view).getChildAt(i)));
		return html.toString();
	}

	private static void tap(Activity screen, IndexedAction action) {
		screen.findViewById(R.id.actionbar).findViewWithTag(action).performClick();
	}

	@Test
	public void specialReportsShowTheirTabsAndListsRefreshByPulling() {
		TabHost tabs = tabs(openSpecialReports());
		assertEquals(2, tabs.getTabWidget().getTabCount());
		PullToRefreshListView highlights = tabList(tabs, 3);
		assertTrue(highlights.pullDown());
		TestSupport.waitFor(() -> !highlights.isRefreshing());
		assertEquals(3, rows(highlights.i()));

		tabs.setCurrentTab(1);
		PullToRefreshListView conferences = tabList(tabs, 2);
		assertTrue(conferences.pullDown());
		TestSupport.waitFor(() -> !conferences.isRefreshing());
		assertEquals(2, rows(conferences.i()));
	}

	@Test
	public void industryHighlightDetailPagesAndSetsFontBookmarksAndShares() {
		SpecialReportMainLayout reports = openSpecialReports();
		// the first topic: position 1, as the list's pull header is row 0
		tabList(tabs(reports), 3).i().performItemClick(null, 1, 1);
		PubIndustryHighlightDetailActivity detail = (PubIndustryHighlightDetailActivity) TestSupport.follow(reports);
		TestSupport.waitFor(() -> shownHtml(detail.pager).contains("new oral anticoagulant launched."));
		assertEquals(3, detail.pager.getAdapter().getCount());

		tap(detail, detail.helper);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.volume_layout).getVisibility());
		tap(detail, detail.actionBarListener);
		assertTrue(new CacheStore(detail, 3).hasNewsItem("2001", ResourceType.INDUSTRY_HIGHLIGHT));
		tap(detail, detail.menuHandler);
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
	}

	@Test
	public void conferenceReportOpensItsArticlesAndTheirDetail() {
		SpecialReportMainLayout reports = openSpecialReports();
		TabHost tabs = tabs(reports);
		tabs.setCurrentTab(1);
		tabList(tabs, 2).i().performItemClick(null, 1, 1);
		PubConferenceSubListActivity articles = (PubConferenceSubListActivity) TestSupport.follow(reports);
		assertEquals("Asian Heart Congress 2026", ((TextView) articles.findViewById(R.id.tvTitleInfo)).getText().toString());
		LinearLayout rows = (LinearLayout) articles.findViewById(R.id.test_layout);
		TestSupport.waitFor(() -> rows.getChildCount() == 3);

		rows.getChildAt(0).performClick();
		PubConferenceDetailActivity detail = (PubConferenceDetailActivity) TestSupport.follow(articles);
		TestSupport.waitFor(() -> shownHtml(detail.pager).contains("Two trials compared a systolic target"));
		tap(detail, detail.actionBarListener);
		assertTrue(new CacheStore(detail, 3).hasConference("6101"));

		// the third article is a broken record on the server: its detail fails with 500
		rows.getChildAt(2).performClick();
		PubConferenceDetailActivity broken = (PubConferenceDetailActivity) TestSupport.follow(articles);
		TestSupport.waitFor(broken::isFinishing);
		Intent next = shadowOf(broken).getNextStartedActivity();
		assertEquals(GuidelinesMainLayout.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("KEY_REFRESH_DISEASE_FOCUS", false));
	}

	@Test
	public void legacyConferenceScreensShowTheConferenceAndItsArticles() {
		TestSupport.login();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConferenceArticlesActivity.class);
		intent.putExtra("channel_id", "62");
		intent.putExtra("conference_id", "602");
		intent.putExtra("title_display", "China Oncology Forum 2026");
		ConferenceArticlesActivity articles = TestSupport.start(ConferenceArticlesActivity.class, intent);
		assertEquals("China Oncology Forum 2026", ((TextView) articles.findViewById(R.id.tvTitleInfo)).getText().toString());
		TestSupport.waitFor(() -> articles.topics != null && rows(articles.pullToRefreshListView.i()) == 2);

		intent = new Intent(RuntimeEnvironment.getApplication(), ConferenceDetailActivity.class);
		intent.putExtra("DATA", articles.topics);
		intent.putExtra("KEY_INDEX", 1);
		ConferenceDetailActivity detail = TestSupport.start(ConferenceDetailActivity.class, intent);
		assertEquals("2 of 2", detail.actionBar.getTitle());
		TestSupport.waitFor(() -> shownHtml(detail.viewPager).contains("Nurse phone calls in the first month"));
	}
}

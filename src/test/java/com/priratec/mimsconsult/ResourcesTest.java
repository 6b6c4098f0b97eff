/*
 * Robolectric tests for the disease resources area, opened from main screen tile 4. They cover the
 * specialty and guideline tabs, the disease portal and the section screens it opens, guideline
 * pages stored on external storage, the brand menu of a monograph, and logging in again after a
 * session expires. Every test starts logged in through the @Before method and has its screens
 * closed in @After. The helpers build on one another: openDiseaseResources waits for the guideline
 * tab, openPortal walks specialties and diseases by list position and advances the main looper one
 * second, and asthmaPortal waits until five section tables show. Assertions read views, the
 * intents each screen starts, taken through TestSupport.follow, and the entries that CacheStore
 * kept.
 */
package com.priratec.mimsconsult;

import static com.priratec.mimsconsult.TestSupport.openTab;
import static com.priratec.mimsconsult.TestSupport.rows;
import static com.priratec.mimsconsult.TestSupport.tab;
import static com.priratec.mimsconsult.TestSupport.tap;
import static com.priratec.mimsconsult.TestSupport.tapAction;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.domain.pub.News;
import com.priratec.mimsconsult.utils.ActionBar;
import com.priratec.mimsconsult.utils.AppPreferences;
import com.priratec.mimsconsult.utils.ArticleInfo;
import com.priratec.mimsconsult.utils.CacheStore;
import com.priratec.mimsconsult.utils.ContentStoreBase.cache.CacheEntry;
import com.priratec.mimsconsult.utils.WebAppInterfaceHandler;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issues 7 and 8: disease resources, the disease portal and its sections, guidelines, resource lists. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	@Before
	public void logIn() {
		// Runs before each test, so every screen below starts with a logged-in user.
		TestSupport.login();
	}

	/** The disease resources tile, once its tabs are built from the stub's answers. */
	private static GuidelinesMainLayout openDiseaseResources() {
		// Starts a new main screen on each call. Tile 4 is cast to GuidelinesMainLayout, and
		// waiting for the guidelines tab makes sure the tabs exist before callers open one.
		MIMSConsultActivity main = TestSupport.start(MIMSConsultActivity.class, null);
		GuidelinesMainLayout hub = (GuidelinesMainLayout) TestSupport.tile(main, 4);
		TestSupport.waitFor(() -> tab(hub, R.string.guidelines_report) != null);
		return hub;
	}

	private static boolean shown(Activity activity, int id) {
		// True only for VISIBLE; both INVISIBLE and GONE count as not shown. Throws if the id is
		// not in the activity's layout.
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Specialties tab, the specialty at the position, which lists that many diseases, its disease at the position: the portal. */
	private static DiseasePortalActivity openPortal(int specialty, int disease, int count) {
		// specialty and disease are zero-based list positions passed to TestSupport.tap. The
		// specialty list must reach exactly two rows, and the disease list exactly count rows, or
		// the waits do not pass.
		SpecialtyActivity specialties = openTab(openDiseaseResources(), R.string.specialties, SpecialtyActivity.class);
		TestSupport.waitFor(() -> rows(specialties.findViewById(R.id.specialty_list)) == 2);
		tap((ListView) specialties.findViewById(R.id.specialty_list), specialty);
		DiseaseResourceListBySpecialtyActivity diseases = (DiseaseResourceListBySpecialtyActivity) TestSupport.follow(specialties);
		TestSupport.waitFor(() -> rows(diseases.findViewById(R.id.diseaseresource_list)) == count);
		tap((ListView) diseases.findViewById(R.id.diseaseresource_list), disease);
		DiseasePortalActivity portal = (DiseasePortalActivity) TestSupport.follow(diseases);
		// the portal starts its section loads a second after it opens
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Idling the main looper for one second runs the delayed section loads without real
		// waiting. Callers then wait for what those loads show.
		return portal;
	}

	/** The asthma portal, once all its section loads have answered. */
	private static DiseasePortalActivity asthmaPortal() {
		// Specialty 0, disease 0 in a list of two is the asthma portal. Waiting for all five
		// tables means each of those section loads answered with content.
		DiseasePortalActivity portal = openPortal(0, 0, 2);
		TestSupport.waitFor(() -> shown(portal, R.id.newsResourceTable) && shown(portal, R.id.multimediaResourceTable)
				&& shown(portal, R.id.guidelineReferenceTable) && shown(portal, R.id.conferenceHighlightsTable)
				&& shown(portal, R.id.brandResourceTable));
		return portal;
	}

	@After
	public void closeScreens() {
		// Closing the screens after each test keeps activities left by one test from affecting the
		// next.
		TestSupport.closeScreens();
	}

	@Test
	public void diseaseResourcesTileShowsSpecialtiesAndGuidelines() {
		// Both tabs must list exactly two rows: specialties in specialty_list and guidelines in
		// guideline_list.
		GuidelinesMainLayout hub = openDiseaseResources();
		SpecialtyActivity specialties = openTab(hub, R.string.specialties, SpecialtyActivity.class);
		TestSupport.waitFor(() -> rows(specialties.findViewById(R.id.specialty_list)) == 2);
		GuidelinesBrowseActivity guidelines = openTab(hub, R.string.guidelines_report, GuidelinesBrowseActivity.class);
		TestSupport.waitFor(() -> rows(guidelines.findViewById(R.id.guideline_list)) == 2);
	}

	@Test
	public void specialtyDiseasePortalShowsTheSectionsWithContentAndBookmarks() {
		DiseasePortalActivity portal = asthmaPortal();
		assertEquals("Asthma", ((TextView) portal.findViewById(R.id.tvTitle)).getText().toString());
		assertTrue(shown(portal, R.id.diseaseResourceTable));
		// Tapping the disabled bookmark icon in the action bar bookmarks the portal, which is then
		// found under its disease name in store kind 3.
		tapAction(portal, R.drawable.icon_bookmark_disable_white);
		assertTrue(new CacheStore(portal, 3).hasDiseasePortal("Asthma"));

		// COPD has no guideline and no resources: once its loads answered, only the drugs entry shows
		DiseasePortalActivity copd = openPortal(0, 1, 2);
		// An empty RESOURCE_NEWS list in store kind 28 shows that COPD's news load has answered.
		// Only then are hidden sections checked, so a section that has not yet loaded is not
		// mistaken for an empty one.
		TestSupport.waitFor(() -> new CacheStore(copd, 28).getPubNewsList(ResourceType.RESOURCE_NEWS).items.isEmpty());
		assertTrue(shown(copd, R.id.drugInfoTable));
		// Each of the six content tables must be GONE, not merely INVISIBLE.
		for (int id : new int[] { R.id.diseaseResourceTable, R.id.newsResourceTable, R.id.multimediaResourceTable,
				R.id.guidelineReferenceTable, R.id.conferenceHighlightsTable, R.id.brandResourceTable })
			assertEquals(View.GONE, copd.findViewById(id).getVisibility());
	}

	@Test
	public void aPortalOpenedFromASpecialtyIsInHistoryAndReopens() {
		// Opening the portal once is enough to put it in history. The history tile is tile 7, and
		// its KEY_DISEASE_PORTAL tab must list exactly one entry.
		openPortal(0, 0, 2);
		MIMSConsultActivity main = TestSupport.start(MIMSConsultActivity.class, null);
		HistoryActivity history = openTab(TestSupport.tile(main, 7), R.string.bookmarks_history, HistoryActivity.class);
		HistoryListView portals = openTab(history, "KEY_DISEASE_PORTAL", HistoryListView.class);
		ListView list = (ListView) portals.findViewById(R.id.listView);
		assertEquals(1, list.getCount());
		tap(list, 0);
		// Tapping that one history entry reopens the portal, titled Asthma.
		DiseasePortalActivity again = (DiseasePortalActivity) TestSupport.follow(portals);
		assertEquals("Asthma", ((TextView) again.findViewById(R.id.tvTitle)).getText().toString());
	}

	@Test
	public void portalOpensTreatmentGuidelineReferencesAndDrugs() {
		DiseasePortalActivity portal = asthmaPortal();
		// The treatment guideline screen loads its text as web view data and then waits for the
		// guideline image. View guideline opens a pager of two pages.
		portal.findViewById(R.id.diseaseResourceTable).performClick();
		DiseaseResourceActivity guideline = (DiseaseResourceActivity) TestSupport.follow(portal);
		assertTrue(shadowOf((WebView) guideline.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data.contains("Step care."));
		TestSupport.waitFor(() -> ((ImageView) guideline.findViewById(R.id.imgGuideline)).getDrawable() != null);
		guideline.findViewById(R.id.tvViewGuideline).performClick();
		GuidelinesActivity pages = (GuidelinesActivity) TestSupport.follow(guideline);
		TestSupport.waitFor(() -> ((ViewPager) pages.findViewById(R.id.pager)).getAdapter() != null);
		assertEquals(2, ((ViewPager) pages.findViewById(R.id.pager)).getAdapter().getCount());

		portal.findViewById(R.id.guidelineReferenceTable).performClick();
		GuidelineReferenceActivity references = (GuidelineReferenceActivity) TestSupport.follow(portal);
		// The reference count is asserted right after follow, without a wait, so the two rows must
		// already be there.
		assertEquals(2, rows(references.findViewById(R.id.list_view)));

		// the drugs for hypertension, and one's monograph
		DiseasePortalActivity hypertension = openPortal(1, 0, 1);
		// Specialty 1 lists one disease, hypertension, whose drugs entry opens a drug search.
		hypertension.findViewById(R.id.drugInfoTable).performClick();
		DrugSearchDRCActivity drugs = (DrugSearchDRCActivity) TestSupport.follow(hypertension);
		ListView found = (ListView) drugs.findViewById(R.id.list_view);
		// The wait ends once the list's adapter is a SearchResultAdapter. Clicking row 0 then
		// opens a monograph whose KEY_DATA map has p_name cardiovex.
		TestSupport.waitFor(() -> found.getAdapter() instanceof SearchResultAdapter);
		found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
		MonographActivity monograph = (MonographActivity) TestSupport.follow(drugs);
		assertEquals("cardiovex", ((HashMap) monograph.getIntent().getSerializableExtra("KEY_DATA")).get("p_name"));
	}

	@Test
	public void guidelinesBrowseByCategoryOpenAZipGuidelineAndBookmarkIt() {
		GuidelinesMainLayout hub = openDiseaseResources();
		GuidelinesBrowseActivity browse = openTab(hub, R.string.guidelines_report, GuidelinesBrowseActivity.class);
		TestSupport.waitFor(() -> rows(browse.findViewById(R.id.guideline_list)) == 2);
		tap((ListView) browse.findViewById(R.id.guideline_list), 0);
		GuidelinesActivity guideline = (GuidelinesActivity) TestSupport.follow(browse);
		ViewPager pager = (ViewPager) guideline.findViewById(R.id.pager);
		// The first guideline downloads its pages to mimsmobile/CHINA/Asthma Care on external
		// storage, with lower-case file names such as asthma care_page1.png, and the pager shows
		// two pages.
		TestSupport.waitFor(() -> pager.getAdapter() != null);
		assertEquals(2, pager.getAdapter().getCount());
		File pages = new File(Environment.getExternalStorageDirectory(), "mimsmobile/CHINA/Asthma Care");
		assertTrue(new File(pages, "asthma care_page1.png").isFile());
		// Bookmarking stores the guideline under its name, Asthma Care.
		tapAction(guideline, R.drawable.icon_bookmark_disable_white);
		assertTrue(new CacheStore(guideline, 3).hasGuideline("Asthma Care"));

		// a guideline that is a web page is shown in the web view
		tap((ListView) browse.findViewById(R.id.guideline_list), 1);
		// The second row opens boxview_layout, and the web view loads the guideline's URL directly
		// rather than as data.
		GuidelinesActivity webGuideline = (GuidelinesActivity) TestSupport.follow(browse);
		TestSupport.waitFor(() -> shown(webGuideline, R.id.boxview_layout));
		assertEquals("http://www.drugref-cn.example/resources/guidelines/G2.html",
				shadowOf((WebView) webGuideline.findViewById(R.id.webview_boxview)).getLastLoadedUrl());

		// by category: the cached list filtered to one specialty
		GuidelinesCategoryActivity categories = TestSupport.start(GuidelinesCategoryActivity.class, null);
		// The category screen is started without an intent and works from the cached guideline
		// list. The browse tab must therefore have loaded that list earlier in this test.
		assertEquals(2, rows(categories.findViewById(R.id.guideline_list)));
		tap((ListView) categories.findViewById(R.id.guideline_list), 0);
		GuidelinesBrowseActivity cardiology = (GuidelinesBrowseActivity) TestSupport.follow(categories);
		// Picking the first category leaves one guideline, under the Cardiology title.
		assertEquals(1, rows(cardiology.findViewById(R.id.guideline_list)));
		assertEquals("Cardiology", ((ActionBar) cardiology.findViewById(R.id.actionbar)).getTitle());
	}

	@Test
	public void portalNewsAndClinicalTabsOpenTheirDetail() {
		DiseasePortalActivity portal = asthmaPortal();
		portal.findViewById(R.id.newsResourceTable).performClick();
		PubResourceMainLayout centre = (PubResourceMainLayout) TestSupport.follow(portal);
		// the portal found news and clinical topics; special reports come only from a brand's menu
		assertTrue(tab(centre, R.string.str_clinical_resource_title) != null);
		// The resource centre opened from the portal has a clinical tab but no special reports
		// tab.
		assertEquals(null, tab(centre, R.string.str_special_reports));
		PubResourceNewsListActivity news = openTab(centre, R.string.str_resource_news_title, PubResourceNewsListActivity.class);
		ListView list = news.helper.getRefreshableView();
		// Header views are subtracted, so the 2 counts only the news rows.
		assertEquals(2, list.getCount() - list.getHeaderViewsCount());
		// Position 1 is the first news item after the header. The click stores item 8101 in store
		// kind 4 before the detail opens.
		list.performItemClick(null, 1, 1);
		assertTrue(new CacheStore(news, 4).hasNewsItem("8101", ResourceType.RESOURCE_NEWS));
		PubResourceNewsDetailActivity detail = (PubResourceNewsDetailActivity) TestSupport.follow(news);
		// "1 of 2" because the detail pages through both news items, starting at the first.
		assertEquals("1 of 2", detail.actionBar.getTitle());
		// the page's topic comes from the stub and is kept for offline reading
		TestSupport.waitFor(() -> new CacheStore(detail, 28).getPubNewsList(ResourceType.RESOURCE_NEWS).entries.containsKey("8101"));
	}

	@Test
	public void portalMultimediaListShowsVideosOnlyAndOpensTheDetail() {
		DiseasePortalActivity portal = asthmaPortal();
		portal.findViewById(R.id.multimediaResourceTable).performClick();
		PubResourceMultimediaListActivity videos = (PubResourceMultimediaListActivity) TestSupport.follow(portal);
		ListView list = videos.helper.getRefreshableView();
		// Only one row is left after the header is subtracted, since the list shows videos only.
		// Position 1 is that row.
		assertEquals(1, list.getCount() - list.getHeaderViewsCount());
		list.performItemClick(null, 1, 1);
		PubResourceMultimediaDetailActivity detail = (PubResourceMultimediaDetailActivity) TestSupport.follow(videos);
		// Opening the detail keeps topic 8105 in the RESOURCE_MULTIMEDIA list of store kind 31.
		TestSupport.waitFor(() -> new CacheStore(detail, 31).getPubNewsList(ResourceType.RESOURCE_MULTIMEDIA).entries.containsKey("8105"));
	}

	@Test
	public void portalConferenceHighlightsOpenArticlesAndDetail() {
		DiseasePortalActivity portal = asthmaPortal();
		portal.findViewById(R.id.conferenceHighlightsTable).performClick();
		PubDRCConferenceHighlightActivity highlights = (PubDRCConferenceHighlightActivity) TestSupport.follow(portal);
		// conferences starts out null, so the wait checks for null before checking for exactly one
		// highlight.
		TestSupport.waitFor(() -> highlights.conferences != null && highlights.conferences.size() == 1);
		highlights.listView.getRefreshableView().performItemClick(null, 1, 1);
		PubDRCConferenceSubListActivity articles = (PubDRCConferenceSubListActivity) TestSupport.follow(highlights);
		LinearLayout rows = (LinearLayout) articles.findViewById(R.id.test_layout);
		// The article list needs exactly two rows, and row 0 opens its detail.
		TestSupport.waitFor(() -> rows.getChildCount() == 2);
		rows.getChildAt(0).performClick();
		PubDRCConferenceDetailActivity detail = (PubDRCConferenceDetailActivity) TestSupport.follow(articles);
		// The PUB_DRCCONFERENCE_HIGHLIGHT list in store kind 25 may be null until the detail saves
		// to it. The entry is keyed by the article title, not by an id.
		TestSupport.waitFor(() -> {
			CacheEntry read = new CacheStore(detail, 25).getPubConferenceList(PubListType.PUB_DRCCONFERENCE_HIGHLIGHT);
			return read != null && read.entries.containsKey("Triple therapy in one inhaler");
		});
	}

	@Test
	public void portalBrandResourcesOpenABrandResource() {
		DiseasePortalActivity portal = asthmaPortal();
		portal.findViewById(R.id.brandResourceTable).performClick();
		BrandResourceListActivity brands = (BrandResourceListActivity) TestSupport.follow(portal);
		// The brand list starts a detail on its own, without a tap, so follow is called right
		// away. The first child of html5Layout is a web view whose data holds the resource text.
		PubResourceBrandDetailActivity detail = (PubResourceBrandDetailActivity) TestSupport.follow(brands);
		WebView page = (WebView) ((LinearLayout) detail.findViewById(R.id.html5Layout)).getChildAt(0);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Asthma inhaler dosing card"));
	}

	@Test
	public void brandResourceLinkToAnotherSiteGetsNoUserDetails() {
		DiseasePortalActivity portal = asthmaPortal();
		portal.findViewById(R.id.brandResourceTable).performClick();
		BrandResourceListActivity brands = (BrandResourceListActivity) TestSupport.follow(portal);
		// The intent that the brand list started is taken back. Its News object is edited so the
		// first digital asset's SourceUrl points to another host.
		Intent open = shadowOf(brands).getNextStartedActivity();
		News news = (News) open.getSerializableExtra(PubAbstractResourceTopicDetailActivity.DATA_KEY);
		HashMap mapping = (HashMap) ((ArrayList) news.map.get("TopicDigitalAssetMappings")).get(0);
		((HashMap) mapping.get("DigitalAsset")).put("SourceUrl", "http://www.medinfo.example/card.pdf");
		// The edited News is put back, and the same intent restarts the detail. The page must then
		// contain the link in an href exactly as given, with nothing appended.
		open.putExtra(PubAbstractResourceTopicDetailActivity.DATA_KEY, news);
		PubResourceBrandDetailActivity detail = TestSupport.start(PubResourceBrandDetailActivity.class, open);
		WebView page = (WebView) ((LinearLayout) detail.findViewById(R.id.html5Layout)).getChildAt(0);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("href=\"http://www.medinfo.example/card.pdf\""));
	}

	/** The brand monograph of the drugs data, once its resource loads have answered. */
	private static MonographInfoActivity brandMonograph() {
		// The KEY_DATA map carries is_brand_portal and brand_id, next to the product extras the
		// monograph reads.
		Intent intent = new Intent(TestSupport.context(), MonographInfoActivity.class);
		intent.putExtra("m_p_name", "cardiovex-concise");
		intent.putExtra("type", "B");
		intent.putExtra("p_name", "cardiovex");
		intent.putExtra("display_name", "Cardiovex");
		HashMap keyData = new HashMap();
		keyData.put("is_brand_portal", true);
		keyData.put("brand_id", "brand-cardiovex");
		intent.putExtra("KEY_DATA", keyData);
		MonographInfoActivity monograph = TestSupport.start(MonographInfoActivity.class, intent);
		// the brand's resource loads start a second after the monograph opens
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The wait needs the web view and all six resource flags to be true, so each resource load
		// must have found content before the menu is opened.
		TestSupport.waitFor(() -> monograph.webView != null && monograph.isResourceNewsExists && monograph.isResourceClinicalExists && monograph.isResourceSpecialReportExists
				&& monograph.isResourceMultimediaExists && monograph.isBrandResourceExists && monograph.isDiseaseResourceExists);
		return monograph;
	}

	/** The monograph page calls the app's script bridge, as its links do. */
	private static void pageCalls(MonographInfoActivity monograph, String call) throws Exception {
		((WebAppInterfaceHandler) shadowOf(monograph.webView).getJavascriptInterface("Android")).callJSONParameter(call);
	}

	@Test
	public void monographMoreMenuOpensTheBrandResources() throws Exception {
		MonographInfoActivity monograph = brandMonograph();
		// This call string opens the floating menu for brand-cardiovex, and all six menu entries
		// must show because every resource flag was set.
		pageCalls(monograph, "more|brand-cardiovex");
		FloatingMonographMenuActivity menu = (FloatingMonographMenuActivity) TestSupport.follow(monograph);
		for (int id : new int[] { R.id.menu_news, R.id.menu_clinical, R.id.menu_special_report, R.id.menu_multimedia,
				R.id.menu_disease, R.id.menu_brand })
			assertTrue(shown(menu, id));

		menu.findViewById(R.id.menu_special_report).performClick();
		PubResourceMainLayout centre = (PubResourceMainLayout) TestSupport.follow(menu);
		PubResourceSpecialReportListActivity reports = openTab(centre, R.string.str_special_reports, PubResourceSpecialReportListActivity.class);
		// One special report remains after the header is subtracted. Opening it keeps topic 8115
		// under RESOURCE_SPECIAL_REPORT in store kind 30.
		assertEquals(1, reports.helper.getRefreshableView().getCount() - reports.helper.getRefreshableView().getHeaderViewsCount());
		reports.helper.getRefreshableView().performItemClick(null, 1, 1);
		PubResourceSpecialReportDetailActivity report = (PubResourceSpecialReportDetailActivity) TestSupport.follow(reports);
		TestSupport.waitFor(() -> new CacheStore(report, 30).getPubNewsList(ResourceType.RESOURCE_SPECIAL_REPORT).entries.containsKey("8115"));

		// The menu is started again from its original intent before each further entry, so every
		// click comes from a new menu.
		menu = TestSupport.start(FloatingMonographMenuActivity.class, menu.getIntent());
		menu.findViewById(R.id.menu_disease).performClick();
		DiseaseResourceListActivity diseases = (DiseaseResourceListActivity) TestSupport.follow(menu);
		// The disease entry lists exactly one disease for the brand.
		assertEquals(1, rows(diseases.findViewById(R.id.diseaseresource_list)));

		menu = TestSupport.start(FloatingMonographMenuActivity.class, menu.getIntent());
		menu.findViewById(R.id.menu_brand).performClick();
		BrandResourceListActivity brands = (BrandResourceListActivity) TestSupport.follow(menu);
		PubResourceBrandDetailActivity brand = (PubResourceBrandDetailActivity) TestSupport.follow(brands);
		WebView page = (WebView) ((LinearLayout) brand.findViewById(R.id.html5Layout)).getChildAt(0);
		// The brand entry opens the list, which starts the detail, and its first web view must
		// show the leaflet text.
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Cardiovex patient leaflet"));
	}

	@Test
	public void guidelinePagesAreDownloadedAgainWhenOneIsMissing() {
		GuidelinesBrowseActivity browse = openTab(openDiseaseResources(), R.string.guidelines_report, GuidelinesBrowseActivity.class);
		TestSupport.waitFor(() -> rows(browse.findViewById(R.id.guideline_list)) == 2);
		ListView list = (ListView) browse.findViewById(R.id.guideline_list);
		tap(list, 0);
		GuidelinesActivity first = (GuidelinesActivity) TestSupport.follow(browse);
		TestSupport.waitFor(() -> ((ViewPager) first.findViewById(R.id.pager)).getAdapter() != null);
		// Deleting one stored page after the first open makes the second open download the pages
		// again. Only page 2's file is checked for being back.
		File page = new File(Environment.getExternalStorageDirectory(), "mimsmobile/CHINA/Asthma Care/asthma care_page2.png");
		assertTrue(page.delete());

		tap(list, 0);
		GuidelinesActivity again = (GuidelinesActivity) TestSupport.follow(browse);
		TestSupport.waitFor(() -> ((ViewPager) again.findViewById(R.id.pager)).getAdapter() != null);
		assertTrue(page.isFile());
	}

	@Test
	public void guidelineReferencesLogInAgainWhenTheSessionExpired() {
		// The stored login is saved again with its token set to "expired", keeping the other user
		// fields.
		ArticleInfo user = new AppPreferences(TestSupport.context()).getUserInfo();
		new AppPreferences(TestSupport.context()).saveLoginWithToken(user.title, user.source, "Doctor", "Cardiology", "expired", user.url);
		Intent intent = new Intent(TestSupport.context(), GuidelineReferenceActivity.class);
		intent.putExtra("diseaseId", "D100");
		intent.putExtra("specialtyId", "S1");
		intent.putExtra("name", "Asthma");
		GuidelineReferenceActivity references = TestSupport.start(GuidelineReferenceActivity.class, intent);
		TestSupport.waitFor(() -> rows(references.findViewById(R.id.list_view)) == 2);
		// Loading the references must log in again and replace that token, which is read back
		// through ArticleInfo's author field.
		assertFalse("expired".equals(new AppPreferences(references).getUserInfo().author));
	}

	/** A configuration change that a portal handles itself (as a rotation) leaves later portals whole. */
	@Test
	public void aPortalOpenedAfterAConfigurationChangeShowsItsSections() {
		// The COPD portal (specialty 0, disease 1) receives onConfigurationChanged with its own
		// configuration. A new asthma portal must then still reach all five sections and show its
		// title.
		DiseasePortalActivity first = openPortal(0, 1, 2);
		first.onConfigurationChanged(first.getResources().getConfiguration());
		DiseasePortalActivity portal = asthmaPortal();
		assertEquals("Asthma", ((TextView) portal.findViewById(R.id.tvTitle)).getText().toString());
	}

	@Test
	public void brandResourcesOfADiseaseWithNoneOpenAgain() {
		// Disease D200 has no brand resources. Once the first screen's progress dialog closes, a
		// second start with the same intent must not already be finishing.
		Intent intent = new Intent(TestSupport.context(), BrandResourceListActivity.class);
		intent.putExtra("id", "D200");
		final BrandResourceListActivity first = TestSupport.start(BrandResourceListActivity.class, intent);
		TestSupport.waitFor(() -> !first.progressDialog.isShowing());
		assertFalse(TestSupport.start(BrandResourceListActivity.class, intent).isFinishing());
	}
}

/*
 * Builds the bookmark tab strip, adding one tab per enabled category. Each tab hosts a
 * BookmarkListView activity, which is told its bookmark kind through a "type" extra and handed a
 * starting count. The embedded activities run inside a LocalActivityManager, and each lifecycle
 * callback forwards the matching dispatch call to it. The static refreshBadge recounts one kind
 * from appDatabase2 and updates that tab's badge. It reads tabHost and appDatabase2, so it needs
 * setupTabs to have run first.
 */
package com.priratec.mimsconsult;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.utils.CacheStore;
import com.readystatesoftware.BadgeView_Bookmark;

public class BookmarkActivity extends BaseBookmarkHistory {
	
	/**
	 * Created once in onCreate, then registered in onResume and unregistered in onPause, so
	 * registrations always come in pairs.
	 */
	private BookmarkReceiver notifyReceiver;
	/**
	 * Owns the activities embedded in the tabs; each lifecycle callback below forwards to it so
	 * they follow this activity's lifecycle.
	 */
	private LocalActivityManager localActivityManager;
	/**
	 * Assigned in setupTabs; refreshBadge finds tab views through it by position.
	 */
	TabHost tabHost;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookmark_activity_layout);

		// Must exist and have received dispatchCreate before setupTabs hands it to tabHost.setup;
		// savedInstanceState lets it restore the embedded activities.
		localActivityManager = new LocalActivityManager(this, false);
		localActivityManager.dispatchCreate(savedInstanceState);

		notifyReceiver = new BookmarkReceiver(this);
		setupTabs();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		localActivityManager.dispatchPause(isFinishing());
		// Must match the registration in onResume; unregistering a receiver that is not registered
		// throws IllegalArgumentException.
		unregisterReceiver(notifyReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		localActivityManager.dispatchResume();
		// Broadcasts with this action are heard only between onResume and onPause.
		IntentFilter iF = new IntentFilter("com.priratec.mimsconsult.BOOKMARK_NOTIFY_DATA_CHANGES");
		registerReceiver(notifyReceiver, iF);
	}

	@Override
	protected void onStop() {
		super.onStop();
		localActivityManager.dispatchStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		localActivityManager.dispatchDestroy(isFinishing());
	}
	
	private void setupTabs() {
		// Must run first because the loop below iterates enabledCategories, whose order fixes the
		// tab order.
		loadEnabledCategories();
		// Each count is the size of a list from this cache. Note which list feeds which field:
		// diseaseFocusTabIndex takes the guideline count, selectedTab the multimedia count and
		// guidelineTabIndex the medical-event count. refreshBadge refills each field from the same
		// list.
		appDatabase2 = new CacheStore(getApplicationContext(), 3);
		drugTabIndex = appDatabase2.getDrugs().size();
		
		calcTabIndex = appDatabase2.getCalcs().size();
		newsTabIndex = appDatabase2.getNewsItems(ResourceType.NEWS_CME).size();
		
		diseaseFocusTabIndex = appDatabase2.getGuidelines().size();
		diseasePortalTabIndex = appDatabase2.getDiseasePortals().size();
		appDatabase2.getMultimediaItems().size();
		
		industryTabIndex = appDatabase2.getNewsItems(ResourceType.INDUSTRY_HIGHLIGHT).size();
		conferenceTabIndex = appDatabase2.getConferences().size();
		selectedTab = appDatabase2.getMultimediaItems().size();
		guidelineTabIndex = appDatabase2.getMedicalEvents().size();

		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		// Needed because every tab's content is an Intent; TabHost throws IllegalStateException
		// for intent tabs without it.
		tabHost.setup(localActivityManager);
		tabHost.getTabWidget().setDividerDrawable(R.drawable.tab_divider);

		Intent intent = null;
        // A category that matches a branch adds one tab, in list order, so tab position equals
        // list position. refreshBadge relies on this when it uses indexOf as the tab index. A
        // category that matches no branch adds no tab and shifts every later position.
        for (int i = 0; i < enabledCategories.size(); i++) {
        	TextView view;
			if(enabledCategories.get(i).equals(NewsCategory.DRUG)) {
	            intent = (new Intent().setClass(this, BookmarkListView.class));
				// The same key string becomes the "type" extra, the first and last arguments to
				// addTab, and the key that refreshBadge matches on.
				intent.putExtra("type", "KEY_DRUGS");
	            view = new TextView(this);
	            addTab("KEY_DRUGS", drugTabIndex, intent, tabHost, "KEY_DRUGS");
			}
			else if(enabledCategories.get(i).equals(NewsCategory.CALC)) {
	            intent = (new Intent().setClass(this, BookmarkListView.class));
				intent.putExtra("type","KEY_CALCS");
	            view = new TextView(this);
	            addTab("KEY_CALCS", calcTabIndex, intent, tabHost, "KEY_CALCS");
			}
			else if(enabledCategories.get(i).equals(NewsCategory.NEWS)) {
	            intent = (new Intent().setClass(this, BookmarkListView.class));
				intent.putExtra("type","KEY_NEWS");
				view = new TextView(this);
	            addTab("KEY_NEWS", newsTabIndex, intent, tabHost, "KEY_NEWS");
			}
			else if(enabledCategories.get(i).equals(NewsCategory.GUIDELINE)) {
	            intent = (new Intent().setClass(this, BookmarkListView.class));
				intent.putExtra("type","KEY_GUIDELINES");
				view = new TextView(this);
	            addTab("KEY_GUIDELINES", diseaseFocusTabIndex, intent, tabHost, "KEY_GUIDELINES");
			}
			else if(enabledCategories.get(i).equals(NewsCategory.DISEASE_PORTAL)) {
	            intent = (new Intent().setClass(this, BookmarkListView.class));
				intent.putExtra("type","KEY_DISEASE_PORTAL");
				view = new TextView(this);
	            addTab("KEY_DISEASE_PORTAL", diseasePortalTabIndex, intent, tabHost, "KEY_DISEASE_PORTAL");
			}
			else if(enabledCategories.get(i).equals(NewsCategory.INDUSTRY_HIGHLIGHT)) {
	            intent = (new Intent().setClass(this, BookmarkListView.class));
				intent.putExtra("type","KEY_INDUSTRY_HIGHLIGHT");
				view = new TextView(this);
	            addTab("KEY_INDUSTRY_HIGHLIGHT", industryTabIndex, intent, tabHost, "KEY_INDUSTRY_HIGHLIGHT");
			}
			else if(enabledCategories.get(i).equals(NewsCategory.CONFERENCE_REPORT)) {
	            intent = (new Intent().setClass(this, BookmarkListView.class));
				intent.putExtra("type","KEY_CONFERENCE_REPORT");
				view = new TextView(this);
	            addTab("KEY_CONFERENCE_REPORT", conferenceTabIndex, intent, tabHost, "KEY_CONFERENCE_REPORT");
			}
			else if(enabledCategories.get(i).equals(NewsCategory.DISEASE_FOCUS)) {
	            intent = (new Intent().setClass(this, BookmarkListView.class));
				intent.putExtra("type","KEY_DISEASE_FOCUS");
				view = new TextView(this);
	            addTab("KEY_DISEASE_FOCUS", selectedTab, intent, tabHost, "KEY_DISEASE_FOCUS");
			}
			else if(enabledCategories.get(i).equals(NewsCategory.MEDICAL_EVENTS)) {
	            intent = (new Intent().setClass(this, BookmarkListView.class));
				intent.putExtra("type","KEY_MEDICAL_EVENT");
				view = new TextView(this);
	            addTab("KEY_MEDICAL_EVENT", guidelineTabIndex, intent, tabHost, "KEY_MEDICAL_EVENT");
			}
		}
	}

	// Recounts the bookmarks of the given type and refreshes the badge on its tab.
	static void refreshBadge(BookmarkActivity activity, String key) {
		// key must be non-null. Every branch refreshes its count field even when the category has
		// no tab. Only if indexOf finds the category does it pass that tab's badge and the new
		// count to updateBadge. An unmatched key does nothing. Example: with enabledCategories
		// [NEWS, DRUG] and 4 drug bookmarks, "KEY_DRUGS" stores 4, finds index 1 and updates
		// drugsBadge with 4.
		if (key.equals("KEY_DRUGS")) {
			activity.drugTabIndex = activity.appDatabase2.getDrugs().size();
			int index = activity.enabledCategories.indexOf(NewsCategory.DRUG);
			if (index != -1) {
				// Uses the category's list position as the tab position, so the tabs must already
				// be built.
				View tabView = activity.tabHost.getTabWidget().getChildTabViewAt(index);
				tabView.findViewById(R.id.tabTitle);
				BadgeView_Bookmark badge = activity.drugsBadge;
				int count = activity.drugTabIndex;
				tabView.getContext();
				activity.updateBadge(badge, count);
			}
		} else if (key.equals("KEY_CALCS")) {
			activity.calcTabIndex = activity.appDatabase2.getCalcs().size();
			int index = activity.enabledCategories.indexOf(NewsCategory.CALC);
			if (index != -1) {
				View tabView = activity.tabHost.getTabWidget().getChildTabViewAt(index);
				tabView.findViewById(R.id.tabTitle);
				BadgeView_Bookmark badge = activity.calcsBadge;
				int count = activity.calcTabIndex;
				tabView.getContext();
				activity.updateBadge(badge, count);
			}
		} else if (key.equals("KEY_NEWS")) {
			activity.newsTabIndex = activity.appDatabase2.getNewsItems(ResourceType.NEWS_CME).size();
			int index = activity.enabledCategories.indexOf(NewsCategory.NEWS);
			if (index != -1) {
				View tabView = activity.tabHost.getTabWidget().getChildTabViewAt(index);
				tabView.findViewById(R.id.tabTitle);
				BadgeView_Bookmark badge = activity.newsBadge;
				int count = activity.newsTabIndex;
				tabView.getContext();
				activity.updateBadge(badge, count);
			}
		} else if (key.equals("KEY_GUIDELINES")) {
			activity.diseaseFocusTabIndex = activity.appDatabase2.getGuidelines().size();
			int index = activity.enabledCategories.indexOf(NewsCategory.GUIDELINE);
			if (index != -1) {
				View tabView = activity.tabHost.getTabWidget().getChildTabViewAt(index);
				tabView.findViewById(R.id.tabTitle);
				BadgeView_Bookmark badge = activity.guidelinesBadge;
				int count = activity.diseaseFocusTabIndex;
				tabView.getContext();
				activity.updateBadge(badge, count);
			}
		} else if (key.equals("KEY_DISEASE_PORTAL")) {
			activity.diseasePortalTabIndex = activity.appDatabase2.getDiseasePortals().size();
			int index = activity.enabledCategories.indexOf(NewsCategory.DISEASE_PORTAL);
			if (index != -1) {
				View tabView = activity.tabHost.getTabWidget().getChildTabViewAt(index);
				tabView.findViewById(R.id.tabTitle);
				BadgeView_Bookmark badge = activity.diseasePortalBadge;
				int count = activity.diseasePortalTabIndex;
				tabView.getContext();
				activity.updateBadge(badge, count);
			}
		} else if (key.equals("KEY_INDUSTRY_HIGHLIGHT")) {
			activity.industryTabIndex = activity.appDatabase2.getNewsItems(ResourceType.INDUSTRY_HIGHLIGHT).size();
			int index = activity.enabledCategories.indexOf(NewsCategory.INDUSTRY_HIGHLIGHT);
			if (index != -1) {
				View tabView = activity.tabHost.getTabWidget().getChildTabViewAt(index);
				tabView.findViewById(R.id.tabTitle);
				BadgeView_Bookmark badge = activity.industryHighlightBadge;
				int count = activity.industryTabIndex;
				tabView.getContext();
				activity.updateBadge(badge, count);
			}
		} else if (key.equals("KEY_CONFERENCE_REPORT")) {
			activity.conferenceTabIndex = activity.appDatabase2.getConferences().size();
			int index = activity.enabledCategories.indexOf(NewsCategory.CONFERENCE_REPORT);
			if (index != -1) {
				View tabView = activity.tabHost.getTabWidget().getChildTabViewAt(index);
				tabView.findViewById(R.id.tabTitle);
				BadgeView_Bookmark badge = activity.conferenceReportBadge;
				int count = activity.conferenceTabIndex;
				tabView.getContext();
				activity.updateBadge(badge, count);
			}
		} else if (key.equals("KEY_DISEASE_FOCUS")) {
			// Recounts multimedia items into selectedTab, the same source setupTabs used for this
			// tab.
			activity.selectedTab = activity.appDatabase2.getMultimediaItems().size();
			int index = activity.enabledCategories.indexOf(NewsCategory.DISEASE_FOCUS);
			if (index != -1) {
				View tabView = activity.tabHost.getTabWidget().getChildTabViewAt(index);
				tabView.findViewById(R.id.tabTitle);
				BadgeView_Bookmark badge = activity.diseaseFocusBadge;
				int count = activity.selectedTab;
				tabView.getContext();
				activity.updateBadge(badge, count);
			}
		} else if (key.equals("KEY_MEDICAL_EVENT")) {
			activity.guidelineTabIndex = activity.appDatabase2.getMedicalEvents().size();
			int index = activity.enabledCategories.indexOf(NewsCategory.MEDICAL_EVENTS);
			if (index != -1) {
				View tabView = activity.tabHost.getTabWidget().getChildTabViewAt(index);
				tabView.findViewById(R.id.tabTitle);
				BadgeView_Bookmark badge = activity.medicalEventBadge;
				int count = activity.guidelineTabIndex;
				tabView.getContext();
				activity.updateBadge(badge, count);
			}
		}
	}
}

/*
 * Shows the user's history as a tab host whose tabs each embed a HistoryListView activity for one
 * enabled category, with that category's item count passed to addTab. onCreate builds a
 * LocalActivityManager and forwards every lifecycle event to it, so the embedded tab activities
 * follow this one, then builds the tabs in setupTabs. While the activity is resumed, a
 * HistoryActivityReceiver listens for the HISTORY_NOTIFY_DATA_CHANGES broadcast. refreshTabBadge
 * recounts one category from appDatabase2 and redraws its tab badge, relying on the tab order laid
 * down by setupTabs.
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

/**
 * This activity creates multiple tabs which house categories of history items.
 * Each tab is translated to a HistoryListView.
 */
public class HistoryActivity extends BaseBookmarkHistory {
    private LocalActivityManager localActivityManager;
	private HistoryActivityReceiver dataChangeReceiver;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bookmark_activity_layout);
        
        // With singleMode false, the manager does not stop one embedded activity when another
        // starts, so each tab's HistoryListView can stay running while the user switches tabs.
        localActivityManager = new LocalActivityManager(this, false);
        // Must run before setupTabs hands the manager to tabHost.setup, so that the saved state of
        // the embedded activities is available when they are created.
        localActivityManager.dispatchCreate(savedInstanceState);
        // Created once and reused: onResume registers it and onPause unregisters it, so it only
        // receives broadcasts while the screen is in the foreground.
        dataChangeReceiver = new HistoryActivityReceiver(this, (byte) 0);
        
        setupTabs();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // isFinishing tells the embedded activities whether this pause is part of the activity
        // finishing.
        localActivityManager.dispatchPause(isFinishing());
        // Paired with the registration in onResume, which Android always calls before onPause.
        // Unregistering a receiver that is not registered would throw IllegalArgumentException.
        unregisterReceiver(dataChangeReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        localActivityManager.dispatchResume();
        
        // Register the receiver for the broadcast messages
        IntentFilter filter = new IntentFilter("com.priratec.mimsconsult.HISTORY_NOTIFY_DATA_CHANGES");
        // Only Intents carrying exactly this action string reach the receiver.
        registerReceiver(dataChangeReceiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        localActivityManager.dispatchStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroys the embedded tab activities along with this one, passing on whether the
        // activity is finishing.
        localActivityManager.dispatchDestroy(isFinishing());
    }
    
	/**
	 * Set by setupTabs; refreshTabBadge reads tab views from it, so that method must not run
	 * before onCreate has finished.
	 */
	TabHost tabHost;
	
	private void setupTabs() {
		TextView tv;
		Intent i;
		
		// Must run first, because the loop below builds one tab per entry of enabledCategories, in
		// list order.
		loadEnabledCategories();
		
	    // Each count below is a history list size that becomes the initial badge value for its
	    // tab. The fields hold the values as written: for example, selectedTab holds the
	    // disease-portal count, and conferenceTabIndex holds the medical-event count.
	    appDatabase2 = new CacheStore(getApplicationContext(), 4);
	    drugTabIndex = appDatabase2.getDrugs().size();
		calcTabIndex = appDatabase2.getCalcs().size();
		newsTabIndex =  appDatabase2.getNewsItems(ResourceType.NEWS_CME).size();
		guidelineTabIndex = appDatabase2.getGuidelines().size();
		selectedTab = appDatabase2.getDiseasePortals().size();
		appDatabase2.getMultimediaItems().size();
		industryTabIndex = appDatabase2.getNewsItems(ResourceType.INDUSTRY_HIGHLIGHT).size();
		diseasePortalTabIndex = appDatabase2.getConferences().size();
		diseaseFocusTabIndex = appDatabase2.getMultimediaItems().size();
		conferenceTabIndex = appDatabase2.getMedicalEvents().size();

		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		// Required before adding intent-based tabs; the manager is what starts each
		// HistoryListView inside its tab.
		tabHost.setup(localActivityManager);
		tabHost.getTabWidget().setDividerDrawable(R.drawable.tab_divider);
		  
		// A tab's position equals its list index only while every enabled category matches one
		// branch. refreshTabBadge relies on this when it maps a category to a tab with indexOf.
		for (int index = 0; index < enabledCategories.size(); index++) {
			if (enabledCategories.get(index).equals(NewsCategory.DRUG)) {
				i = new Intent().setClass(this, HistoryListView.class);
				// The key goes under the "type" extra for the list activity. It is also passed to
				// addTab as both its first and last argument, together with the drug count.
				i.putExtra("type", "KEY_DRUGS");
				tv = new TextView(this);
				addTab("KEY_DRUGS", drugTabIndex, i, tabHost, "KEY_DRUGS");
			} else if (enabledCategories.get(index).equals(NewsCategory.CALC)) {
				i = new Intent().setClass(this, HistoryListView.class);
				i.putExtra("type", "KEY_CALCS");
				tv = new TextView(this);
				addTab("KEY_CALCS", calcTabIndex, i, tabHost, "KEY_CALCS");
			} else if (enabledCategories.get(index).equals(NewsCategory.NEWS)) {
				i = new Intent().setClass(this, HistoryListView.class);
				i.putExtra("type", "KEY_NEWS");
				tv = new TextView(this);
				addTab("KEY_NEWS", newsTabIndex, i, tabHost, "KEY_NEWS");
			} else if (enabledCategories.get(index).equals(NewsCategory.GUIDELINE)) {
				i = new Intent().setClass(this, HistoryListView.class);
				i.putExtra("type", "KEY_GUIDELINES");
				tv = new TextView(this);
				addTab("KEY_GUIDELINES", guidelineTabIndex, i, tabHost, "KEY_GUIDELINES");
			} else if (enabledCategories.get(index).equals(NewsCategory.DISEASE_PORTAL)) {
				i = new Intent().setClass(this, HistoryListView.class);
				i.putExtra("type", "KEY_DISEASE_PORTAL");
				tv = new TextView(this);
				addTab("KEY_DISEASE_PORTAL", selectedTab, i, tabHost, "KEY_DISEASE_PORTAL");
			} else if (enabledCategories.get(index).equals(NewsCategory.INDUSTRY_HIGHLIGHT)) {
				i = new Intent().setClass(this, HistoryListView.class);
				i.putExtra("type", "KEY_INDUSTRY_HIGHLIGHT");
				tv = new TextView(this);
				addTab("KEY_INDUSTRY_HIGHLIGHT", industryTabIndex, i, tabHost, "KEY_INDUSTRY_HIGHLIGHT");
			} else if (enabledCategories.get(index).equals(NewsCategory.CONFERENCE_REPORT)) {
				i = new Intent().setClass(this, HistoryListView.class);
				i.putExtra("type", "KEY_CONFERENCE_REPORT");
				tv = new TextView(this);
				addTab("KEY_CONFERENCE_REPORT", diseasePortalTabIndex, i, tabHost, "KEY_CONFERENCE_REPORT");
			} else if (enabledCategories.get(index).equals(NewsCategory.DISEASE_FOCUS)) {
				i = new Intent().setClass(this, HistoryListView.class);
				i.putExtra("type", "KEY_DISEASE_FOCUS");
				tv = new TextView(this);
				addTab("KEY_DISEASE_FOCUS", diseaseFocusTabIndex, i, tabHost, "KEY_DISEASE_FOCUS");
			} else if (enabledCategories.get(index).equals(NewsCategory.MEDICAL_EVENTS)) {
				i = new Intent().setClass(this, HistoryListView.class);
				i.putExtra("type", "KEY_MEDICAL_EVENT");
				tv = new TextView(this);
				addTab("KEY_MEDICAL_EVENT", conferenceTabIndex, i, tabHost, "KEY_MEDICAL_EVENT");
			}
		}
	}

	/**
	 * Recounts the history items of the given type and updates the badge of its tab.
	 */
	void refreshTabBadge(String type) {
		// type must not be null, because equals is called on it; a key matching no branch changes
		// nothing. Each branch updates its stored count even when its category is disabled and no
		// badge is redrawn.
		if (type.equals("KEY_DRUGS")) {
			drugTabIndex = appDatabase2.getDrugs().size();
			// Example: enabledCategories [NEWS, DRUG] gives tabIndex 1, the second child of the
			// tab widget. With DRUG absent, indexOf returns -1 and the badge is left alone.
			int tabIndex = enabledCategories.indexOf(NewsCategory.DRUG);
			if (tabIndex != -1) {
				View tabView = tabHost.getTabWidget().getChildTabViewAt(tabIndex);
				tabView.findViewById(R.id.tabTitle);
				tabView.getContext();
				// updateBadge receives the badge field for this category and the fresh count just
				// read from appDatabase2.
				updateBadge(drugsBadge, drugTabIndex);
			}
		} else if (type.equals("KEY_CALCS")) {
			calcTabIndex = appDatabase2.getCalcs().size();
			int tabIndex = enabledCategories.indexOf(NewsCategory.CALC);
			if (tabIndex != -1) {
				View tabView = tabHost.getTabWidget().getChildTabViewAt(tabIndex);
				tabView.findViewById(R.id.tabTitle);
				tabView.getContext();
				updateBadge(calcsBadge, calcTabIndex);
			}
		} else if (type.equals("KEY_NEWS")) {
			newsTabIndex = appDatabase2.getNewsItems(ResourceType.NEWS_CME).size();
			int tabIndex = enabledCategories.indexOf(NewsCategory.NEWS);
			if (tabIndex != -1) {
				View tabView = tabHost.getTabWidget().getChildTabViewAt(tabIndex);
				tabView.findViewById(R.id.tabTitle);
				tabView.getContext();
				updateBadge(newsBadge, newsTabIndex);
			}
		} else if (type.equals("KEY_GUIDELINES")) {
			guidelineTabIndex = appDatabase2.getGuidelines().size();
			int tabIndex = enabledCategories.indexOf(NewsCategory.GUIDELINE);
			if (tabIndex != -1) {
				View tabView = tabHost.getTabWidget().getChildTabViewAt(tabIndex);
				tabView.findViewById(R.id.tabTitle);
				tabView.getContext();
				updateBadge(guidelinesBadge, guidelineTabIndex);
			}
		} else if (type.equals("KEY_DISEASE_PORTAL")) {
			// As in setupTabs, selectedTab holds the disease-portal count.
			selectedTab = appDatabase2.getDiseasePortals().size();
			int tabIndex = enabledCategories.indexOf(NewsCategory.DISEASE_PORTAL);
			if (tabIndex != -1) {
				View tabView = tabHost.getTabWidget().getChildTabViewAt(tabIndex);
				tabView.findViewById(R.id.tabTitle);
				tabView.getContext();
				updateBadge(diseasePortalBadge, selectedTab);
			}
		} else if (type.equals("KEY_INDUSTRY_HIGHLIGHT")) {
			industryTabIndex = appDatabase2.getNewsItems(ResourceType.INDUSTRY_HIGHLIGHT).size();
			int tabIndex = enabledCategories.indexOf(NewsCategory.INDUSTRY_HIGHLIGHT);
			if (tabIndex != -1) {
				View tabView = tabHost.getTabWidget().getChildTabViewAt(tabIndex);
				tabView.findViewById(R.id.tabTitle);
				tabView.getContext();
				updateBadge(industryHighlightBadge, industryTabIndex);
			}
		} else if (type.equals("KEY_CONFERENCE_REPORT")) {
			// diseasePortalTabIndex holds the conference count, matching how setupTabs filled it.
			diseasePortalTabIndex = appDatabase2.getConferences().size();
			int tabIndex = enabledCategories.indexOf(NewsCategory.CONFERENCE_REPORT);
			if (tabIndex != -1) {
				View tabView = tabHost.getTabWidget().getChildTabViewAt(tabIndex);
				tabView.findViewById(R.id.tabTitle);
				tabView.getContext();
				updateBadge(conferenceReportBadge, diseasePortalTabIndex);
			}
		} else if (type.equals("KEY_DISEASE_FOCUS")) {
			// diseaseFocusTabIndex is recounted from the multimedia items, the same source
			// setupTabs used for it.
			diseaseFocusTabIndex = appDatabase2.getMultimediaItems().size();
			int tabIndex = enabledCategories.indexOf(NewsCategory.DISEASE_FOCUS);
			if (tabIndex != -1) {
				View tabView = tabHost.getTabWidget().getChildTabViewAt(tabIndex);
				tabView.findViewById(R.id.tabTitle);
				tabView.getContext();
				updateBadge(diseaseFocusBadge, diseaseFocusTabIndex);
			}
		} else if (type.equals("KEY_MEDICAL_EVENT")) {
			// conferenceTabIndex holds the medical-event count, matching setupTabs.
			conferenceTabIndex = appDatabase2.getMedicalEvents().size();
			int tabIndex = enabledCategories.indexOf(NewsCategory.MEDICAL_EVENTS);
			if (tabIndex != -1) {
				View tabView = tabHost.getTabWidget().getChildTabViewAt(tabIndex);
				tabView.findViewById(R.id.tabTitle);
				tabView.getContext();
				updateBadge(medicalEventBadge, conferenceTabIndex);
			}
		}
	}
}

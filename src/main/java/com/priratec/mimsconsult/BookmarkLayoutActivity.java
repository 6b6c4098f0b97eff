/*
 * Hosts a two-tab screen: the first tab embeds BookmarkActivity and the second embeds
 * HistoryActivity. Both run through a LocalActivityManager that receives each lifecycle event of
 * this activity. The action bar gets a title, a back home action, and a DeleteItemsAction that
 * registerObserver and unregisterObserver add and remove. Switching tabs, and every resume, sends
 * a CacheHelper change notification for each content key. A DeleteDataReceiver listens for
 * GET_SELECTED_CHECKBOX between onResume and onPause.
 */
package com.priratec.mimsconsult;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import cn.mimsconsult.mims.com.R;

import com.github.clans.fab.CacheHelper;
import com.priratec.mimsconsult.utils.ActionBar;

import java.util.ArrayList;

public class BookmarkLayoutActivity extends AbstractActivity {
	private ActionBar actionBar;
	private DeleteItemsAction observer;
	private boolean registered;
	private DeleteDataReceiver selectionReceiver;
	private LocalActivityManager localActivityManager;
	
	String selectedKey;
	String pendingKey;
	ArrayList pendingTabs;
	
	TabHost tabHost = null;
	/**
	 * Builds a tab from tab_item_underline, and labelId serves as both the visible text and the
	 * tab's tag. The child count is read before the tab is added, so the first tab sees 0 and
	 * hides its divider, while the second sees 1 and keeps it. INVISIBLE rather than GONE keeps
	 * the divider's space, so both tab items lay out alike.
	 */
	private void addTab(String labelId, Intent intent) {

	    LayoutInflater factory = LayoutInflater.from(tabHost.getContext());
		 View v = factory.inflate(R.layout.tab_item_underline, null);
		
		TextView tv = (TextView) v.findViewById(R.id.tabsText);
		tv.setText(labelId);
		
		//hide the color line if this is the first tab.
		View rightView = (View)v.findViewById(R.id.leftDivider);
		int count = tabHost.getTabWidget().getChildCount();
		if (count == 0) {
			rightView.setVisibility(View.INVISIBLE);
		}
		        
		/** Create tabSpec */	
		TabHost.TabSpec spec = tabHost.newTabSpec(labelId).setIndicator(v).setContent(intent);
		/** Add tabSpec to tabHost */
		tabHost.addTab(spec);
	
	}

	/**
	 * The registered flag stops the delete action from being added twice. Both methods do nothing
	 * until onCreate has created observer.
	 */
	public final void registerObserver(){
		if(observer != null && !this.registered){
			actionBar.addAction(observer);
			registered = true;
		}
	}

	/**
	 * Removes the action and clears the flag even if it was never added, so a later
	 * registerObserver adds it again.
	 */
	public final void unregisterObserver(){
		if(observer != null){
			actionBar.removeAction(observer);
			registered = false;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookmark_layout);
		
		localActivityManager = new LocalActivityManager(this, false);
		localActivityManager.dispatchCreate(savedInstanceState);

		selectionReceiver = new DeleteDataReceiver(this, (byte) 0);
		this.registered = false;

		observer = new DeleteItemsAction(this);

		actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle(R.string.bookmarks_title);
		actionBar.setHomeAction(new BookmarkLayoutBackAction(this));
		
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		// Needed because both tabs use Intent content; without it, adding them throws
		// IllegalStateException.
		tabHost.setup(localActivityManager);
		tabHost.getTabWidget().setDividerDrawable(R.drawable.tab_divider);
		
		Intent intent = (new Intent().setClass(this, BookmarkActivity.class));
		
		TextView view = new TextView(this);
		// Tab order matters: the listener below treats position 0 as the bookmark tab and 1 as the
		// history tab.
		addTab(getString(R.string.bookmarks_bookmark), intent);

		intent = (new Intent().setClass(this, HistoryActivity.class));
		view = new TextView(this);
		addTab(getString(R.string.bookmarks_history), intent);

		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// Switches on the position rather than tabId, because the tags are the localized
				// labels. The bookmark tab gets bookmark notifications for ten keys, and history
				// gets history notifications. KEY_VIDEOS is sent too, though BookmarkActivity
				// builds no tab for it.
				switch (tabHost.getCurrentTab()) {
				case 0:
					CacheHelper.notifyBookmarksChanged(BookmarkLayoutActivity.this,"KEY_DRUGS");
					CacheHelper.notifyBookmarksChanged(BookmarkLayoutActivity.this,"KEY_CALCS");
					CacheHelper.notifyBookmarksChanged(BookmarkLayoutActivity.this,"KEY_NEWS");
					CacheHelper.notifyBookmarksChanged(BookmarkLayoutActivity.this,"KEY_VIDEOS");
					CacheHelper.notifyBookmarksChanged(BookmarkLayoutActivity.this,"KEY_GUIDELINES");
					CacheHelper.notifyBookmarksChanged(BookmarkLayoutActivity.this,"KEY_DISEASE_PORTAL");
					CacheHelper.notifyBookmarksChanged(BookmarkLayoutActivity.this,"KEY_INDUSTRY_HIGHLIGHT");
					CacheHelper.notifyBookmarksChanged(BookmarkLayoutActivity.this,"KEY_CONFERENCE_REPORT");
					CacheHelper.notifyBookmarksChanged(BookmarkLayoutActivity.this,"KEY_DISEASE_FOCUS");
					CacheHelper.notifyBookmarksChanged(BookmarkLayoutActivity.this,"KEY_MEDICAL_EVENT");
					break;
				case 1:
					CacheHelper.notifyHistoryChanged(BookmarkLayoutActivity.this,"KEY_DRUGS");
					CacheHelper.notifyHistoryChanged(BookmarkLayoutActivity.this,"KEY_CALCS");
					CacheHelper.notifyHistoryChanged(BookmarkLayoutActivity.this,"KEY_NEWS");
					CacheHelper.notifyHistoryChanged(BookmarkLayoutActivity.this,"KEY_VIDEOS");
					CacheHelper.notifyHistoryChanged(BookmarkLayoutActivity.this,"KEY_GUIDELINES");
					CacheHelper.notifyHistoryChanged(BookmarkLayoutActivity.this,"KEY_DISEASE_PORTAL");
					CacheHelper.notifyHistoryChanged(BookmarkLayoutActivity.this,"KEY_INDUSTRY_HIGHLIGHT");
					CacheHelper.notifyHistoryChanged(BookmarkLayoutActivity.this,"KEY_CONFERENCE_REPORT");
					CacheHelper.notifyHistoryChanged(BookmarkLayoutActivity.this,"KEY_DISEASE_FOCUS");
					CacheHelper.notifyHistoryChanged(BookmarkLayoutActivity.this,"KEY_MEDICAL_EVENT");
					break;
				}
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		localActivityManager.dispatchPause(isFinishing());
		
		// Must match the registration in onResume; unregistering a receiver that is not registered
		// throws IllegalArgumentException.
		unregisterReceiver(selectionReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs first, so the embedded tab activities are resumed before the notifications below go
		// out.
		localActivityManager.dispatchResume();
		
		IntentFilter iF = new IntentFilter("com.priratec.mimsconsult.GET_SELECTED_CHECKBOX");
		registerReceiver(selectionReceiver, iF);
		// On every resume, each key goes through both CacheHelper.notifyBookmarksChanged and
		// CacheHelper.notifyHistoryChanged, whichever tab is current.
		CacheHelper.notifyBookmarksChanged(this,"KEY_DRUGS");
		CacheHelper.notifyBookmarksChanged(this,"KEY_CALCS");
		CacheHelper.notifyBookmarksChanged(this,"KEY_NEWS");
		CacheHelper.notifyBookmarksChanged(this,"KEY_VIDEOS");
		CacheHelper.notifyBookmarksChanged(this,"KEY_GUIDELINES");
		CacheHelper.notifyBookmarksChanged(this,"KEY_DISEASE_PORTAL");
		CacheHelper.notifyBookmarksChanged(this,"KEY_INDUSTRY_HIGHLIGHT");
		CacheHelper.notifyBookmarksChanged(this,"KEY_CONFERENCE_REPORT");
		CacheHelper.notifyBookmarksChanged(this,"KEY_DISEASE_FOCUS");
		CacheHelper.notifyBookmarksChanged(this,"KEY_MEDICAL_EVENT");
		
		CacheHelper.notifyHistoryChanged(this,"KEY_DRUGS");
		CacheHelper.notifyHistoryChanged(this,"KEY_CALCS");
		CacheHelper.notifyHistoryChanged(this,"KEY_NEWS");
		CacheHelper.notifyHistoryChanged(this,"KEY_VIDEOS");
		CacheHelper.notifyHistoryChanged(this,"KEY_GUIDELINES");
		CacheHelper.notifyHistoryChanged(this,"KEY_DISEASE_PORTAL");
		CacheHelper.notifyHistoryChanged(this,"KEY_INDUSTRY_HIGHLIGHT");
		CacheHelper.notifyHistoryChanged(this,"KEY_CONFERENCE_REPORT");
		CacheHelper.notifyHistoryChanged(this,"KEY_DISEASE_FOCUS");
		CacheHelper.notifyHistoryChanged(this,"KEY_MEDICAL_EVENT");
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
}

/*
 * Runs the home screen. onCreate first checks the login and stops before any layout is set when
 * nobody is logged in. Otherwise it wires the action bar's home button to toggleMenu, fills the
 * grid through DashboardGridAdapter, and creates three badge loaders. onResume starts those
 * loaders each time the screen returns. A grid tap goes to openTile, which maps the position to a
 * screen and marks the relevant badges seen. onRestart repeats the login check.
 */
package com.priratec.mimsconsult;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import cn.mimsconsult.mims.com.R;

import com.google.android.gms.ads.AdListener;
import com.priratec.mimsconsult.utils.ActionBar;
import com.priratec.mimsconsult.utils.AppPreferences;
import com.priratec.mimsconsult.utils.IndexedAction;
import com.priratec.mimsconsult.utils.ReportType;
import com.readystatesoftware.BadgeView_Bookmark;

import java.util.Calendar;

/**
 * The home dashboard: a grid of nine tiles, one per area, with badges for new CME and reports, and
 * a left sliding menu that the action bar's home button opens and closes.
 */
public class MIMSConsultActivity extends AbstractActivity {

	Integer[] normalIcons;

	BadgeView_Bookmark newCmeBadge, reportBadge;

	int newCmeCount, industryHighlightCount, conferenceCount;

	private View menuLayout;

	DashboardGridAdapter gridAdapter;

	BadgeLoader cmeBadgeLoader, highlightBadgeLoader, conferenceBadgeLoader;

	/**
	 * Attaches a red badge to the given image view. The activity argument is not used here.
	 */
	static BadgeView_Bookmark createBadge(MIMSConsultActivity activity, Context context, ImageView target) {
		BadgeView_Bookmark badge = new BadgeView_Bookmark(context, target);
		badge.setBadgeBackgroundColor(Color.RED);
		return badge;
	}

	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		// Returning before setContentView avoids building views and loaders for a screen that
		// sendToLogin has already finished.
		if (sendToLogin())
			return;
		setContentView(R.layout.activity_main);

		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle(R.string.app_name);
		actionBar.setHomeAction(new IndexedAction(R.drawable.icon_menu) {
			@Override
			public void execute() {
				toggleMenu();
			}
		});

		menuLayout = findViewById(R.id.left_menu);

		GridView grid = (GridView) findViewById(R.id.dashboard_grid);
		gridAdapter = new DashboardGridAdapter(this, this);
		grid.setAdapter(gridAdapter);
		// One loader per report type. Tile 2 clears the CME badge, and tile 5 clears both the
		// special report and conference badges.
		cmeBadgeLoader = new BadgeLoader(this, ReportType.NEW_CME);
		highlightBadgeLoader = new BadgeLoader(this, ReportType.SPECIAL_REPORT);
		conferenceBadgeLoader = new BadgeLoader(this, ReportType.CONFERENCE_REPORT);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openTile(position);
			}
		});

		// The empty AdListener keeps the default behaviour for every ad event.
		showBannerAd(grid, new AdListener() {
		});
	}

	/** Back to this screen after the licence was refused: nobody is logged in. */
	@Override
	protected void onRestart() {
		super.onRestart();
		sendToLogin();
	}

	/**
	 * With nobody logged in, sends the user on to the splash if it hasn't been shown, else to the
	 * login screen, and finishes; the login screen reopens this screen.
	 */
	private boolean sendToLogin() {
		AppPreferences prefs = new AppPreferences(getApplicationContext());
		if (prefs.isLoggedIn())
			return false;
		// A user who has never seen the splash is sent there first; otherwise straight to the
		// login screen.
		if (prefs.hasShownSplash())
			prefs.requireLogin();
		else
			prefs.requireSplashScreen();
		finish();
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restarting the loaders on every resume refreshes the badges after the user comes back
		// from a tile.
		cmeBadgeLoader.start();
		highlightBadgeLoader.start();
		conferenceBadgeLoader.start();
	}

	/**
	 * Opens or closes the left sliding menu.
	 */
	void toggleMenu() {
		// GONE, not INVISIBLE, so the closed menu takes no layout space.
		menuLayout.setVisibility(menuLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	private void openTile(int position) {
		Intent intent = null;
		// Positions 0 to 8 each map to one screen. Any other position leaves intent null, so
		// nothing starts.
		switch (position) {
			case 0:
				intent = new Intent(this, DrugSearchActivity.class);
				break;
			case 1:
				intent = new Intent(this, CalculatorsMainLayout.class);
				break;
			case 2:
				// The badge is marked seen before the list opens, so it is already cleared when
				// the user returns.
				cmeBadgeLoader.markSeen();
				intent = new Intent(this, PubNewsCMEListActivity.class);
				break;
			case 3:
				intent = new Intent(this, MultimediaListActivity.class);
				break;
			case 4:
				intent = new Intent(this, GuidelinesMainLayout.class);
				break;
			case 5:
				highlightBadgeLoader.markSeen();
				conferenceBadgeLoader.markSeen();
				intent = new Intent(this, SpecialReportMainLayout.class);
				break;
			case 6:
				intent = new Intent(this, QR_ScannerActivity.class);
				break;
			case 7:
				intent = new Intent(this, BookmarkLayoutActivity.class);
				break;
			case 8:
				Calendar now = Calendar.getInstance();
				intent = new Intent(this, EventListActivity.class);
				intent.putExtra("tag", MIMSConsultActivity.class.getName());
				// Calendar.MONTH counts from zero, so 1 is added and the result padded to two
				// digits; for example, MONTH 0 gives "01".
				intent.putExtra("month", String.format("%02d", now.get(Calendar.MONTH) + 1));
				intent.putExtra("year", Integer.toString(now.get(Calendar.YEAR)));
				break;
		}
		if (intent != null) {
			startActivity(intent);
		}
	}
}

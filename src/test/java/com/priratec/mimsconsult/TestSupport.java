package com.priratec.mimsconsult;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;

import cn.mimsconsult.mims.com.R;

import org.robolectric.RuntimeEnvironment;

import com.priratec.mimsconsult.services.ApiRequest;
import com.priratec.mimsconsult.services.ApiVersionTask;
import com.priratec.mimsconsult.services.LoginTask;
import com.priratec.mimsconsult.services.TaskCallback;
import com.priratec.mimsconsult.utils.AppPreferences;
import com.priratec.mimsconsult.utils.ArticleInfo;
import com.priratec.mimsconsult.utils.CacheStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

import stub.StubServer;

/** Shared by the tests: the stub server, a logged-in user, and waiting for the app's AsyncTasks. */
public final class TestSupport {

	public static final String EMAIL = "doctor@example.com";
	public static final String PASSWORD = "secret1";

	private TestSupport() {
	}

	public static Context context() {
		StubServer.start();
		return RuntimeEnvironment.getApplication();
	}

	/** Takes the network away, as the app's network checks see it. */
	public static void goOffline() {
		shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** Runs the main looper until the condition holds, while background tasks go on; fails after 15 s. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Presses a dialog button as a user would; the dialog runs its listener from the main looper. */
	public static void press(android.app.AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logs in through the app's own tasks, as LoginActivity does, and saves the login (the licence is not yet agreed). */
	public static void login() {
		final Context context = context();
		final HashMap[] results = new HashMap[2];
		new LoginTask(new TaskCallback() {
			public void onResult(HashMap result, ApiRequest type) {
				results[0] = result;
			}
		}).execute(EMAIL, PASSWORD);
		waitFor(() -> results[0] != null);
		new ApiVersionTask(new TaskCallback() {
			public void onResult(HashMap result, ApiRequest type) {
				results[1] = result;
			}
		}).execute("com.priratec.mimsconsult", "1.4.0", "Android");
		waitFor(() -> results[1] != null);
		try {
			String token = new JSONObject((String) results[0].get("RESPONSE_STRING"))
					.getJSONObject("MIMSCONSULT_RESPONSE").getString("value");
			HashMap version = new ObjectMapper().readValue((String) results[1].get("RESPONSE_STRING"), HashMap.class);
			new CacheStore(context, 5).saveApiVersion(version);
			new AppPreferences(context).saveLoginWithToken(EMAIL, PASSWORD, "Doctor", "Cardiology", token,
					(String) version.get("supported_version"));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Stands in for an expired session: the saved login keeps its user, with a token the server never gave. */
	public static void expireToken() {
		AppPreferences prefs = new AppPreferences(context());
		ArticleInfo user = prefs.getUserInfo();
		prefs.saveLoginWithToken(user.title, user.source, user.description, user.date, "expired", user.url);
	}

	private static final ArrayList<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

	/** Closes the screens a test started, so that their ad rotation timers stop and tick into no later test. */
	public static void closeScreens() {
		for (ActivityController<?> controller : started)
			try {
				controller.destroy();
			} catch (RuntimeException e) {
				// a screen that cannot close here leaves only its own timers
			}
		started.clear();
	}

	/** Starts an activity as the app would, with the given intent, and brings it to the resumed state. */
	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		context();
		if (intent == null)
			intent = new Intent(RuntimeEnvironment.getApplication(), type);
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
		started.add(controller);
		// as on a device, an activity that finished in onCreate is neither started nor resumed
		if (!controller.get().isFinishing())
			controller.start().postCreate(null).resume().visible().topActivityResumed(true);
		return controller.get();
	}

	/** The activity that the given one started last, started for real. */
	public static Activity follow(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null)
			throw new AssertionError("no activity started");
		try {
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			return start(type, next);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
	/** Taps the action bar button that shows the given icon. */
	public static void tapAction(Activity activity, int icon) {
		ArrayList<View> found = new ArrayList<View>();
		activity.findViewById(R.id.actionbar).findViewsWithText(found, activity.getResources().getResourceEntryName(icon),
				View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		assertEquals(1, found.size());
		found.get(0).performClick();
	}

	/** Taps a list row as a user would (the row view goes to the listener). */
	public static void tap(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** The tab of a screen's tab host, by its label. */
	public static TabHost.TabSpec tab(Activity host, int label) {
		return tab(host, host.getString(label));
	}

	/** The tab of a screen's tab host, by its tag. */
	public static TabHost.TabSpec tab(Activity host, String tag) {
		return shadowOf((TabHost) host.findViewById(android.R.id.tabhost)).getSpecByTag(tag);
	}

	/** Starts the screen of the tab with this label, as openTab(host, tag, type) does. */
	public static <T extends Activity> T openTab(Activity host, int label, Class<T> type) {
		return openTab(host, host.getString(label), type);
	}

	/** Starts the screen of a tab with the tab's intent (the test host's TabHost runs no content). */
	public static <T extends Activity> T openTab(Activity host, String tag, Class<T> type) {
		ShadowTabHost.ShadowTabSpec spec = Shadow.extract(tab(host, tag));
		assertEquals(type.getName(), spec.getContentAsIntent().getComponent().getClassName());
		T screen = start(type, spec.getContentAsIntent());
		// Robolectric's TabHost keeps the tab indicators beside its TabWidget: put them in it, where a device has them
		TabHost inner = (TabHost) screen.findViewById(android.R.id.tabhost);
		while (inner != null && inner.getChildCount() > 1) {
			View indicator = inner.getChildAt(1);
			inner.removeViewAt(1);
			inner.getTabWidget().addView(indicator);
		}
		return screen;
	}

	/** The main screen of a logged-in user who has agreed to the licence. */
	public static MIMSConsultActivity mainScreen() {
		login();
		new CacheStore(context(), 6).addShownUser(EMAIL);
		return start(MIMSConsultActivity.class, null);
	}

	/** Taps a tile of the main screen and opens the screen it starts. */
	public static Activity tile(MIMSConsultActivity main, int position) {
		GridView grid = (GridView) main.findViewById(R.id.dashboard_grid);
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		return follow(main);
	}

	/** Installs an app that opens PDF files, so that a downloaded PDF has one to open it. */
	public static void installPdfViewer() {
		ResolveInfo viewer = new ResolveInfo();
		viewer.activityInfo = new ActivityInfo();
		viewer.activityInfo.packageName = "pdf.viewer";
		viewer.activityInfo.name = "pdf.viewer.View";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW).setType("application/pdf"), viewer);
	}

	/** The next activity the app starts, once it has started one. */
	public static Intent nextStarted() {
		final Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return started[0];
	}

	/** A list's items: the header row's map, then the item. */
	public static ArrayList underHeader(HashMap item) {
		HashMap header = new HashMap();
		header.put("KEY_HEADER", "KEY_HEADER");
		return new ArrayList(Arrays.asList(header, item));
	}

	/** Ticks the header row's select-all box, which selects the item below it; the header's row drawn again for the item shows no box. */
	public static void checkSelectAllHeader(ListAdapterBase adapter, HashMap item) {
		ListView list = new ListView(context());
		View headerRow = adapter.getView(0, null, list);
		CheckBox selectAll = (CheckBox) headerRow.findViewById(R.id.ckItem);
		assertEquals(View.VISIBLE, selectAll.getVisibility());
		selectAll.performClick();
		assertEquals(Arrays.asList(item), adapter.selectedItems);
		assertEquals(View.GONE, adapter.getView(1, headerRow, list).findViewById(R.id.ckItem).getVisibility());
	}

	/** The rows of a list without its header rows, -1 before it has an adapter. */
	public static int rows(ListView list) {
		return list.getAdapter() == null ? -1 : list.getCount() - list.getHeaderViewsCount();
	}
}

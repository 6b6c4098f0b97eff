/*
 * Robolectric tests of the way into the app: the splash leading to the login screen, log-in and
 * its failures, the version check, password reset, sign-up, the launcher's routing, the licence
 * dialog, and the main screen's tiles and side menu. Screens are driven as a user would drive
 * them, by clicks on views and dialog buttons. Each test then reads back the next started intent,
 * the latest dialog, or what AppPreferences and CacheStore saved. The helpers logIn and
 * resetPassword poll through TestSupport.waitFor until the request they trigger has been answered,
 * so a test reads results only after they return.
 */
package com.priratec.mimsconsult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.view.View;
import android.widget.TextView;

import cn.mimsconsult.mims.com.R;

import com.priratec.analytics.AnalyticsTracker;
import com.priratec.mimsconsult.services.ApiRequest;
import com.priratec.mimsconsult.utils.AppPreferences;
import com.priratec.mimsconsult.utils.CacheStore;

import java.time.Duration;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Issue 2: splash, login, reset password, register, the main screen and its menu. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

	/**
	 * Starts the splash and runs the main looper two seconds ahead so its delayed step fires. It
	 * then checks that the splash finished and returns the login screen the splash started.
	 */
	private LoginActivity loginScreen() {
		SplashActivity splash = TestSupport.start(SplashActivity.class, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(splash.isFinishing());
		return (LoginActivity) TestSupport.follow(splash);
	}

	/**
	 * Fills both fields and taps the button, which runs a request behind a progress dialog.
	 */
	private AlertDialog logIn(LoginActivity login, String email, String password) {
		((EditText) login.findViewById(R.id.txtEmail)).setText(email);
		((EditText) login.findViewById(R.id.txtPassword)).setText(password);
		login.findViewById(R.id.btnLogin).performClick();
		// The request is over once the latest dialog is no longer the progress dialog, or once a
		// next activity is queued, which is what a successful log-in does.
		TestSupport.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
				|| shadowOf(login).peekNextStartedActivity() != null);
		// This is the error dialog after a failure; after a success it is whatever dialog was
		// shown last.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void splashOpensTheLoginScreen() {
		LoginActivity login = loginScreen();
		// Both title views are checked against fixed English text, so these values depend on the
		// default locale used for the test.
		assertEquals("MEDREF", ((TextView) login.findViewById(R.id.tvTitle1)).getText().toString());
		assertEquals("China", ((TextView) login.findViewById(R.id.tvTitle2)).getText().toString());
		assertTrue(new AppPreferences(login).hasShownSplash());
	}

	@Test
	public void logInOpensTheMainScreenAndSavesTheLogin() {
		LoginActivity login = loginScreen();
		logIn(login, "Doctor@Example.com ", "secret1");
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MIMSConsultActivity.class.getName(), next.getComponent().getClassName());
		AppPreferences prefs = new AppPreferences(login);
		assertTrue(prefs.isLoggedIn());
		assertEquals("doctor@example.com", prefs.getSavedCredentials().get("email"));
		// Cardiology is not typed in; it is the specialty returned with the log-in and stored with
		// the credentials.
		assertEquals("Cardiology", prefs.getSavedCredentials().get("specialty"));
	}

	@Test
	public void failedLoginsShowTheirDialogs() {
		LoginActivity login = loginScreen();
		// All three attempts run on the same screen. Each one returns the newest dialog, so every
		// message is read from its own attempt.
		assertEquals("Invalid username or password", message(logIn(login, "doctor@example.com", "wrong")));
		assertEquals(login.getString(R.string.str_err_user_not_activated), message(logIn(login, "pending@example.com", "secret2")));
		AlertDialog empty = logIn(login, "doctor@example.com", "");
		// An empty password is checked by the dialog's title rather than its message.
		assertEquals("Login failed..", shadowOf(empty).getTitle().toString());
		// None of the failed attempts may queue the main screen.
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void aNewerVersionAtLoginAsksForTheUpdate() {
		LoginActivity login = loginScreen();
		// onResult is called directly with no request behind it, so the progress dialog a real
		// request would show is supplied here first.
		login.progressDialog = new ProgressDialog(login);
		HashMap<String, String> answer = new HashMap<String, String>();
		answer.put("RESPONSE_STATUS", "200");
		// The server supports 2_5 but offers 2_6, which is newer and leads to the update dialog.
		answer.put("RESPONSE_STRING", "{\"supported_version\": \"2_5\", \"latest_version\": \"2_6\", \"download_url\": \"http://www.drugref-cn.example/download/android\"}");
		login.onResult(answer, ApiRequest.GET_API_VERSION);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(login.getString(R.string.str_update_available_desc), message(update));
		TestSupport.press(update, DialogInterface.BUTTON_POSITIVE);
		// The positive button opens download_url as the data of the next intent.
		assertEquals("http://www.drugref-cn.example/download/android", shadowOf(login).getNextStartedActivity().getDataString());
	}

	private String resetPassword(LoginActivity login, String email) {
		// The reset link opens a dialog with its own email field, which is filled in and confirmed
		// below.
		login.findViewById(R.id.txtResetPassword).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.txtEmail)).setText(email);
		TestSupport.press(dialog, DialogInterface.BUTTON_POSITIVE);
		// The answer is a new dialog that is neither the input dialog nor a progress dialog.
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return message(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void resetPasswordAnswersForKnownUnknownAndMalformedEmails() {
		LoginActivity login = loginScreen();
		assertEquals(String.format(login.getString(R.string.login_reset_password_desc), "doctor@example.com"),
				resetPassword(login, "doctor@example.com"));
		assertEquals(login.getString(R.string.login_user_cant_found), resetPassword(login, "nobody@example.com"));
		// A malformed email gets its own message, distinct from the one for a well-formed but
		// unknown address.
		assertEquals(login.getString(R.string.str_please_enter_valid_email_address), resetPassword(login, "not-an-email"));
	}

	@Test
	public void registerOpensTheSignUpPage() {
		LoginActivity login = loginScreen();
		login.findViewById(R.id.register_button).performClick();
		Activity web = TestSupport.follow(login);
		assertTrue(web instanceof WebViewActivity);
		// The sign-up page must be the URL that AnalyticsTracker gives, loaded into the web view.
		assertEquals(AnalyticsTracker.getSignupUrl(), shadowOf((android.webkit.WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void launcherSendsNobodyToTheSplashThenTheLoginAndOpensForAUser() {
		Intent launch = TestSupport.context().getPackageManager().getLaunchIntentForPackage(TestSupport.context().getPackageName());
		assertEquals(MIMSConsultActivity.class.getName(), launch.getComponent().getClassName());
		MIMSConsultActivity main = TestSupport.start(MIMSConsultActivity.class, launch);
		// On the first launch nobody has logged in. The launcher finishes at once, builds no grid,
		// shows no dialog and sends the user to the splash.
		assertTrue(main.isFinishing());
		assertNull(main.findViewById(R.id.dashboard_grid));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(TestSupport.follow(main) instanceof SplashActivity);
		// Following the splash on the launch above marks it as shown, so the second launch goes
		// straight to the login screen.
		main = TestSupport.start(MIMSConsultActivity.class, launch);
		assertTrue(main.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		TestSupport.login();
		// With a saved log-in the launcher stays open and starts nothing.
		main = TestSupport.start(MIMSConsultActivity.class, launch);
		assertFalse(main.isFinishing());
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void menuShowsTheHeaderOnTheVersionRowAndTheFooterOnTheLogOutRow() {
		MIMSConsultActivity main = TestSupport.mainScreen();
		main.toggleMenu();
		shadowOf(Looper.getMainLooper()).idle();
		ListView menu = (ListView) main.findViewById(android.R.id.list);
		// Each row has both a header and a footer view. Counting the visible ones proves that
		// exactly one row shows each.
		int headers = 0, footers = 0;
		for (int i = 0; i < menu.getChildCount(); i++) {
			headers += menu.getChildAt(i).findViewById(R.id.left_header).getVisibility() == View.VISIBLE ? 1 : 0;
			footers += menu.getChildAt(i).findViewById(R.id.left_footer).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		assertEquals(LeftPanelItem.values().length, menu.getChildCount());
		assertEquals(1, headers);
		assertEquals(1, footers);
	}

	@Test
	public void menuSharesTheStoreLinkOnWeibo() {
		MIMSConsultActivity main = TestSupport.mainScreen();
		ListView menu = (ListView) main.findViewById(android.R.id.list);
		// getView builds a fresh row for this position, and its title is clicked rather than the
		// list item.
		menu.getAdapter().getView(LeftPanelItem.SHARE.ordinal(), null, menu).findViewById(R.id.row_title).performClick();
		AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(share).clickOnItem(shadowOf(share).getItems().length - 2); // Weibo, before email
		Uri weibo = shadowOf(main).getNextStartedActivity().getData();
		String link = "https://play.google.com/store/apps/details?id=CN.mimsconsult.priratec.com";
		assertEquals(link, weibo.getQueryParameter("url"));
		// The share title must end with the store link, and the url parameter must be exactly that
		// link.
		assertTrue(weibo.getQueryParameter("title").endsWith(link));
	}

	@Test
	public void mainScreenShowsTilesAndMenu() {
		MIMSConsultActivity main = TestSupport.mainScreen();
		GridView grid = (GridView) main.findViewById(R.id.dashboard_grid);
		// The dashboard grid must hold 9 tiles.
		assertEquals(9, grid.getAdapter().getCount());
		ListView menu = (ListView) main.findViewById(android.R.id.list);
		assertEquals(LeftPanelItem.values().length, menu.getAdapter().getCount());
		main.toggleMenu();
		TextView user = (TextView) menu.getAdapter().getView(LeftPanelItem.USER_NAME.ordinal(), null, menu).findViewById(R.id.row_title);
		// The user row shows the logged-in email.
		assertEquals("Logged in as doctor@example.com", user.getText().toString());

		menu.getAdapter().getView(LeftPanelItem.PRIVACY_POLICY.ordinal(), null, menu).findViewById(R.id.row_title).performClick();
		assertEquals(WebViewActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		menu.getAdapter().getView(LeftPanelItem.LOG_OUT.ordinal(), null, menu).findViewById(R.id.btn_logout).performClick();
		// Log-out asks for confirmation; the positive button clears the log-in and opens the login
		// screen.
		TestSupport.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertFalse(new AppPreferences(main).isLoggedIn());
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void disagreeingToTheLicenceLogsOut() {
		TestSupport.login();
		TestSupport.start(MIMSConsultActivity.class, null);
		// After a fresh log-in, opening the main screen shows the licence dialog first.
		AlertDialog licence = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(licence.getContext().getString(R.string.str_end_user_license), shadowOf(licence).getTitle().toString());
		// In this dialog the positive button is the one that declines: it logs the user out.
		TestSupport.press(licence, DialogInterface.BUTTON_POSITIVE);
		assertFalse(new AppPreferences(TestSupport.context()).isLoggedIn());
		// The login screen is looked for on the application's shadow, not on an activity's.
		assertEquals(LoginActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void agreeingToTheLicenceRecordsIt() {
		TestSupport.login();
		TestSupport.start(MIMSConsultActivity.class, null);
		// The negative button accepts. It records the email in CacheStore 6 as shown, and the user
		// stays logged in.
		TestSupport.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(new CacheStore(TestSupport.context(), 6).isShownUser(TestSupport.EMAIL));
		assertTrue(new AppPreferences(TestSupport.context()).isLoggedIn());
	}

	@Test
	public void mainScreenRefreshesTheProfileOnResume() {
		TestSupport.login();
		AppPreferences prefs = new AppPreferences(TestSupport.context());
		// The profession and specialty are replaced with N/A, keeping the stored author and url,
		// so that a later refresh can be seen.
		prefs.saveLoginWithToken(TestSupport.EMAIL, TestSupport.PASSWORD, "N/A", "N/A", prefs.getUserInfo().author,
				prefs.getUserInfo().url);
		// Marking the user as shown keeps the licence dialog from appearing, so resuming the main
		// screen goes on to refresh the profile.
		new CacheStore(TestSupport.context(), 6).addShownUser(TestSupport.EMAIL);
		TestSupport.start(MIMSConsultActivity.class, null);
		// Polls until the refreshed profile has written Cardiology back, then checks that the
		// profession was restored too.
		TestSupport.waitFor(() -> "Cardiology".equals(prefs.getSavedCredentials().get("specialty")));
		assertEquals("Doctor", prefs.getSavedCredentials().get("profession"));
	}
}

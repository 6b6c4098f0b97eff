/*
 * Handles sign-in and password reset. The login button checks connectivity and non-empty fields,
 * then runs LoginTask, and the reset dialog runs ResetPasswordTask in the same way. Each task is
 * built with this activity, which as the TaskCallback receives results in onResult and hands the
 * status and body to BackgroundTask on the UI thread. A login is a chain: the token from LoginTask
 * feeds UserInfoTask, whose profession and specialty are kept before ApiVersionTask runs, and the
 * version answer decides whether login state is saved and MIMSConsultActivity opens. The fields
 * holding credentials, token, profile values, email and the progress dialog are shared across
 * these steps, so each step relies on earlier ones having set them.
 */
package com.priratec.mimsconsult;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mimsconsult.mims.com.R;

import com.priratec.analytics.AnalyticsTracker;
import com.priratec.analytics.PropKey;
import com.priratec.mimsconsult.services.ApiRequest;
import com.priratec.mimsconsult.services.ApiVersionTask;
import com.priratec.mimsconsult.services.LoginTask;
import com.priratec.mimsconsult.services.ResetPasswordTask;
import com.priratec.mimsconsult.services.TaskCallback;
import com.priratec.mimsconsult.services.UserInfoTask;
import com.priratec.mimsconsult.utils.AppPreferences;
import com.priratec.mimsconsult.utils.CacheStore;
import com.priratec.mimsconsult.utils.ErrorDialogHelper;
import com.priratec.mimsconsult.utils.HttpRequestHelper;

import java.util.HashMap;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements TaskCallback {
	private Button loginButton;
	EditText emailField, passwordField;
	private Button registerButton;

	/**
	 * Set by the login click and read again only at the end of the chain, when login state is
	 * saved.
	 */
	String username = null, password = null;
	String profession = null, specialty = null;
	/**
	 * Taken from the LOGIN response and saved only on the path where the version check confirms
	 * the app is current.
	 */
	String sessionToken;
	/**
	 * Created fresh on each login or reset click and dismissed by the result branch that ends that
	 * request; null until the first click.
	 */
	ProgressDialog progressDialog;

	LoginTask loginTask;
	ResetPasswordTask resetPasswordTask;

	ErrorDialogHelper dialogHelper = new ErrorDialogHelper();
	/**
	 * Queried before every request starts, so no task is launched while offline.
	 */
	com.handmark.pulltorefresh.library.internal.NetworkChecker networkMonitor;

	public LoginActivity() {
		new HttpRequestHelper();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		
		// Keeps the soft keyboard closed when the screen first appears.
		getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		networkMonitor = new com.handmark.pulltorefresh.library.internal.NetworkChecker(getApplicationContext());

		TextView titleFieldTv1 = (TextView) findViewById(R.id.tvTitle1);
		
		TextView titleFieldTv2 = (TextView) findViewById(R.id.tvTitle2);
		
		
		Typeface tf = Typeface.createFromAsset(getAssets(),
				"fonts/NovareseStd-Bold.ttf");
		
		Typeface tf2 = Typeface.createFromAsset(getAssets(),
				"fonts/helvetica-neue-lt-std-47-light-condensed.otf");
		
		

		titleFieldTv1.setTypeface(tf);
		titleFieldTv2.setTypeface(tf2);
		
		titleFieldTv1.setText(ApiUrls.defaultHostUrl);

		ImageView logo = (ImageView) findViewById(R.id.mims_logo);
		logo.setImageResource(R.drawable.mims_logo_white);		
		titleFieldTv2.setText(getString(R.string.str_country_china));

		loginButton = (Button) findViewById(R.id.btnLogin);
		registerButton = (Button) findViewById(R.id.register_button);
		emailField = (EditText) findViewById(R.id.txtEmail);
		passwordField = (EditText) findViewById(R.id.txtPassword);
		
		/* reset password */
		final TextView forgetPwdLbl = (TextView) findViewById(R.id.txtResetPassword);
		forgetPwdLbl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				AlertDialog.Builder d = new AlertDialog.Builder(LoginActivity.this);
				
				LayoutInflater inflater = (LayoutInflater) LoginActivity.this.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		        View view = inflater.inflate(R.layout.forget_password_dialog, null );
		        d.setView(view);
		        d.setTitle(R.string.login_reset_password);
		        
		        // This local field shadows the activity's emailField, so the reset reads the
		        // address typed in the dialog, not the one on the login form.
		        final EditText emailField = (EditText) view.findViewById(R.id.txtEmail);

				d.setIcon(R.drawable.question);
				d.setPositiveButton(getString(R.string.str_reset), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
						if(!networkMonitor.isConnected()) {
							dialogHelper.showAlertDialog(LoginActivity.this, 
									getString(R.string.str_network_error), 
									getString(R.string.str_network_error_long_desc), 
									false);							
						}else {
							String email = emailField.getText().toString().trim();
							// An empty address and a malformed one both end in the same "enter a
							// valid email" alert without any request.
							if(email.length() > 0 ) {
								if(!android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()){
									dialogHelper.showAlertDialog(LoginActivity.this, 
											getString(R.string.str_reset_password_err), 
											getString(R.string.str_please_enter_valid_email_address), 
											false);
								}else {
									// Kept in the activity field so the RESET_PASSWORD branch can
									// put the address into its success message.
									LoginActivity.this.email = email;
									progressDialog = new ProgressDialog(LoginActivity.this);
									progressDialog.setMessage(getString(R.string.login_reset_password) + " ...");
									progressDialog.setIndeterminate(false);
									progressDialog.setCancelable(false);
									progressDialog.show();
									resetPasswordTask = new ResetPasswordTask(LoginActivity.this);
									resetPasswordTask.execute(email);
								}
							}else {
								dialogHelper.showAlertDialog(LoginActivity.this, 
										getString(R.string.str_reset_password_err), 
										getString(R.string.str_please_enter_valid_email_address), 
										false);
							}
						}
						
				    }
				});

				// Cancel adds no action of its own; the dialog just closes.
				d.setNegativeButton(getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
				
				d.show();		
			}
		});
		
		
		loginButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Perform action on click
				if (!networkMonitor.isConnected()) {
					dialogHelper.showAlertDialog(LoginActivity.this,
							getString(R.string.str_network_error),
							getString(R.string.str_network_error_long_desc),
							false);
				} else {
					username = emailField.getText().toString().trim().toLowerCase();
					password = passwordField.getText().toString().trim();

					// If either field is empty after trimming, a failure alert is shown and no
					// task starts.
					if (username.length() > 0 && password.length() > 0) {
						progressDialog = new ProgressDialog(LoginActivity.this);
						progressDialog.setMessage(getString(R.string.str_please_wait));
						progressDialog.setIndeterminate(false);
						progressDialog.setCancelable(false);
						progressDialog.show();

						// dismiss keyboard
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						// Hides the keyboard so the progress dialog is not covered while the
						// request runs.
						imm.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);

						loginTask = new LoginTask(LoginActivity.this);
						loginTask.execute(username, password);

					} else {
						dialogHelper.showAlertDialog(LoginActivity.this,
								"Login failed..",
								getString(R.string.login_login_failed_desc),
								false);
					}
				}
			}
		});

		registerButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent registerIntent = new Intent(getApplicationContext(),
						WebViewActivity.class);
				registerIntent.putExtra("title",
						getString(R.string.registration_title));
				registerIntent.putExtra("source",
						AnalyticsTracker.getSignupUrl());
				// The flag is passed as the string "true", not a boolean extra.
				registerIntent.putExtra("skip-scaling", "true");
				startActivity(registerIntent);
			}
		});
	}

	/**
	 * Holds the address of the last reset request for the success message.
	 */
	String email;

	@Override
	public final void onResult(HashMap result, ApiRequest requestType) {
		// A null result is treated as a failed request: the progress dialog closes, a network
		// alert appears and the chain stops here.
		if (result == null) {
			if (progressDialog != null)
				progressDialog.dismiss();

			dialogHelper.showAlertDialog(LoginActivity.this,
					getString(R.string.str_request_error), 
					getString(R.string.str_network_error_long_desc), false);
		} else {
			String responseString;
			try {
				responseString = (String) result.get("RESPONSE_STRING");
				String response_code = (String) result.get("RESPONSE_STATUS");

				// Results are handled through runOnUiThread because the branches show dialogs and
				// start activities; if the cast of either value fails, the exception is printed
				// and the chain goes no further.
				runOnUiThread(new BackgroundTask(requestType, response_code, responseString));

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs on the UI thread via runOnUiThread and branches on which request produced the result,
	 * advancing the login chain or reporting an error.
	 */
	class BackgroundTask implements Runnable {
		private ApiRequest requestType;
		private String status;
		private String responseBody;

		public BackgroundTask(ApiRequest requestType, String status, String responseBody) {
			super();
			this.requestType = requestType;
			this.status = status;
			this.responseBody = responseBody;
		}

		public void run() {

			switch (requestType) {
				case LOGIN:
					// both 404 and 200 carry a token in the response body
					if (status.equalsIgnoreCase("404")
							|| status.equalsIgnoreCase("200")) {
						JSONObject response;
						try {
							response = new JSONObject(responseBody);
							// The session token is read from MIMSCONSULT_RESPONSE.value; if either
							// key is missing the JSONException branch shows an authentication
							// failure.
							JSONObject token = response.getJSONObject("MIMSCONSULT_RESPONSE");
							String v = token.getString("value");
							sessionToken = v;

							UserInfoTask userInfoTask = new UserInfoTask(LoginActivity.this);
							// Uses the new token to ask for only the profession and specialty
							// attributes of this user.
							userInfoTask.execute(username, v,
									"profession,specialty");

						} catch (JSONException e) {
							dialogHelper.showAlertDialog(LoginActivity.this,
									"Login failed..", "Failed authenticated user", false);
							e.printStackTrace();
						}
					} else {
						ErrorDialogHelper.showErrorDialog(LoginActivity.this, status, 1);
					}

					// Closed here once the login answer is handled, so the user-info and version
					// steps that follow run without a visible progress dialog.
					progressDialog.dismiss();
					break;
				case GET_USER_INFO:
					if (status.equalsIgnoreCase("200")) {
						try {
							JSONObject jsonObject = new JSONObject(responseBody);
							JSONObject uwsSuccess = jsonObject.getJSONObject("UWS_Success");
							JSONArray userInfo = uwsSuccess.getJSONArray("user_info");
							if (userInfo != null) {
								// Each entry's item.name is matched: "profession" and "specialty"
								// are stored and other names ignored; for example
								// [{item:{name:"profession",value:"Doctor"}}] sets profession to
								// "Doctor", and a repeated name keeps the last value.
								for (int ii = 0; ii < userInfo.length(); ii++) {
									JSONObject user_Info = userInfo.getJSONObject(ii);
									if (user_Info.getJSONObject("item").getString("name").equals("profession")) {
										profession = user_Info.getJSONObject("item").getString("value");
									} else if (user_Info.getJSONObject("item").getString("name").equals("specialty")) {
										specialty = user_Info.getJSONObject("item").getString("value");
									}
								}
							}

							AnalyticsTracker tracker = new AnalyticsTracker();
							// The login is recorded for analytics only after user info parses
							// successfully.
							tracker.trackProperty(getApplication(), "Admin", "Login", null, PropKey.NONE, 1);

							/* get api version info */
							ApiVersionTask apiVersionTask = new ApiVersionTask(LoginActivity.this);
							// Sends the package id, the version string "1.4.0" and the platform
							// name for the server to compare.
							apiVersionTask.execute(
										"com.priratec.mimsconsult", 
										"1.4.0", 
										"Android");

						} catch (JSONException e) {
							e.printStackTrace();
							dialogHelper.showAlertDialog(LoginActivity.this,
									"Login failed..", "Failed to parse user info.", false);
							progressDialog.dismiss();
						}

					} else {
						ErrorDialogHelper.showErrorDialog(LoginActivity.this, status, 1);
						progressDialog.dismiss();
					}

					break;
				case GET_API_VERSION :
					progressDialog.dismiss();
					if (status.equalsIgnoreCase("200")) {
						ObjectMapper mapper = new ObjectMapper();
						try {
							// Jackson turns the body into a map whose keys are read below; a parse
							// failure lands in the catch that shows the version error.
							HashMap map = mapper.readValue(responseBody, HashMap.class);
							
							// cache api version info
							CacheStore cacheStore = new CacheStore(getApplicationContext(), 
									5);
							// Stored so that a later login whose version check returns an
							// unexpected status can still proceed from this cached result.
							cacheStore.saveApiVersion(map);
							
							String supportedVersion = (String)map.get("supported_version");
							String latestVersion = (String)map.get("latest_version");
							final String downloadUrl = (String)map.get("download_url");
							
							// Login completes only when supported_version equals latest_version;
							// otherwise the update dialog is shown and the user stays here, and a
							// missing supported_version throws into the catch below.
							if(supportedVersion.equals(latestVersion)){
								// Missing profile values are saved as "N/A" rather than null.
								if(profession == null)
									profession = "N/A";
									
								if(specialty == null)
									specialty = "N/A";
									
								// save login state
								AppPreferences prefs = new AppPreferences(
										getApplicationContext());
								
								prefs.saveLoginWithToken(
										username, 
										password, 
										profession, 
										specialty, 
										sessionToken,
										supportedVersion);
								
								Intent intent = new Intent(getApplicationContext(), 
										MIMSConsultActivity.class);
										
								// CLEAR_TOP together with finish keeps the login screen from being
								// returned to with the back button.
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
								finish();
							} else {
								// A newer version is out: the user is asked to update it from the download address.
								AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
								builder.setTitle(R.string.str_update_title);
								builder.setMessage(R.string.str_update_available_desc);
								builder.setPositiveButton(getString(R.string.str_ok), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										try {
											// Opens the download address in whatever app handles
											// it; if none does, the tap just does nothing.
											startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
										} catch (ActivityNotFoundException e) {
											// no installed app opens the download address
										}
									}
								});
								builder.show();
							}
						} catch (Exception e) {
							e.printStackTrace();
							dialogHelper.showAlertDialog(LoginActivity.this, 
									getString(R.string.str_application_error), 
									getString(R.string.str_failed_api_version_desc), 
									false);
						}
					} else if(status.equalsIgnoreCase("505")){
						dialogHelper.showAlertDialog(LoginActivity.this, 
								getString(R.string.str_application_error), 
								getString(R.string.str_current_api_not_supported_desc), 
								false);
					}else{
						// Any other status falls back to version info cached by an earlier
						// successful check.
						CacheStore cacheStore = new CacheStore(getApplicationContext(), 
								5);
						if(cacheStore.getApiVersion() != null){
							if(profession == null)
								profession = "N/A";
									
							if(specialty == null)
								specialty = "N/A";
									
							// save login state
							AppPreferences prefs = new AppPreferences(
									getApplicationContext());
									
							// This fallback saves login without the session token, unlike the
							// current-version path above.
							prefs.saveLogin(
									username, 
									password, 
									profession, 
									specialty);
									
							Intent intent = new Intent(getApplicationContext(), 
									MIMSConsultActivity.class);
									
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							finish();
						}else{
							// With no cached version info the login cannot complete, and the user
							// stays on this screen.
							dialogHelper.showAlertDialog(LoginActivity.this, 
									getString(R.string.str_application_error), 
									getString(R.string.str_failed_api_version_desc), 
									false);
						}
					}
					break;
				case RESET_PASSWORD:
					// A 200 shows success with the email inserted, 404 says the user cannot be
					// found, 409 says the account is not activated, and anything else reports an
					// unexpected error.
					if (progressDialog != null)
						progressDialog.dismiss();
					
					if (status.equalsIgnoreCase("200")) {
						dialogHelper.showAlertDialog(LoginActivity.this,
								getString(R.string.login_reset_password),
								String.format(getString(R.string.login_reset_password_desc), email),
								true);
						
					} else if (status
							.equalsIgnoreCase("404")) {
						dialogHelper.showAlertDialog(LoginActivity.this,
								getString(R.string.str_reset_password_err),
								getString(R.string.login_user_cant_found),
								false);
					} else if (status
							.equalsIgnoreCase("409")) {
						dialogHelper.showAlertDialog(LoginActivity.this,
								getString(R.string.str_reset_password_err),
								getString(R.string.login_user_not_activated),
								false);
					} else {
						dialogHelper.showAlertDialog(LoginActivity.this,
								getString(R.string.str_reset_password_err),
								getString(R.string.str_unexpected_error_desc),
								false);
					}

					break;
				// Request types this screen does not issue are ignored.
				default:
					break;
			}
		}
	}
}

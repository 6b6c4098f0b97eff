/*
 * Shows one company's profile. onCreate reads the company and drug extras and the saved
 * credentials, shows a progress dialog and calls fetchCompany; a 200 reply is rendered through
 * company.mustache into the WebView. A 401 starts LoginTask with the saved email and password, and
 * the LOGIN branch takes the new token, saves it with the cached supported API version when there
 * is one, and fetches again. Any other status, or an exception while handling a reply, shows
 * ErrorDialogHelper's dialog.
 */
package com.priratec.mimsconsult;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.services.ApiRequest;
import com.priratec.mimsconsult.services.CompanyTask;
import com.priratec.mimsconsult.services.LoginTask;
import com.priratec.mimsconsult.services.TaskCallback;
import com.priratec.mimsconsult.utils.ActionBar;
import com.priratec.mimsconsult.utils.AppPreferences;
import com.priratec.mimsconsult.utils.CacheStore;
import com.priratec.mimsconsult.utils.ErrorDialogHelper;
import com.priratec.mimsconsult.utils.WebAppInterfaceHandler;
import com.samskivert.mustache.Mustache;
import com.samskivert.mustache.Template;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

/**
 * The company profile: CompanyTask fetches the company by p_name and type, and company.mustache
 * shows it in a WebView whose links (its drugs, phone, email) go through WebAppInterfaceHandler.
 * A 401 logs in again with the saved credentials and repeats the fetch.
 */
public class CompanyInformationActivity extends AbstractActivity implements TaskCallback {

	private WebView webView;
	private ProgressDialog progressDialog;
	private AppPreferences userStore;
	private ErrorDialogHelper alerts = new ErrorDialogHelper();
	private LoginTask loginTask;
	/**
	 * Filled from the saved credentials in onCreate; token is replaced after a re-login and is
	 * sent with every later fetch.
	 */
	String email, password, token;
	String companyPName, companyType, roleLabel, drugPName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_nav);

		Intent intent = getIntent();
		companyPName = intent.getStringExtra("p_name");
		companyType = intent.getStringExtra("type");
		roleLabel = intent.getStringExtra("display_name");
		drugPName = intent.getStringExtra("drug_p_name");
		String title = intent.getStringExtra("TITLE");

		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		// A "TITLE" extra takes precedence over the role label as the action bar title.
		actionBar.setTitle(title != null ? title : roleLabel);
		actionBar.setHomeAction(new CompanyInformationBackAction(this));

		findViewById(R.id.ads_layout).setVisibility(View.GONE);
		webView = (WebView) findViewById(R.id.webpage);
		webView.setVisibility(View.VISIBLE);
		webView.getSettings().setJavaScriptEnabled(true);

		userStore = new AppPreferences(getApplicationContext());
		HashMap credentials = userStore.getSavedCredentials();
		email = (String) credentials.get("email");
		password = (String) credentials.get("password");
		token = (String) credentials.get("token");

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.str_please_wait));
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(true);
		progressDialog.show();

		// The first fetch uses the saved API version; after a re-login, the cached supported
		// version can replace it.
		fetchCompany((String) credentials.get("version"));
	}

	private void fetchCompany(String version) {
		// A null token or drug name is sent as an empty string; CompanyTask receives the six
		// values in this order.
		new CompanyTask(this).execute(new String[] { companyPName, companyType, email,
				token == null ? "" : token, version, drugPName == null ? "" : drugPName });
	}

	private void showCompany(String response) throws Exception {
		HashMap company = new ObjectMapper().readValue(response, HashMap.class);
		// Adds the role label to the parsed company map so the template can show it alongside the
		// API fields.
		company.put("role_label", roleLabel);
		BufferedReader reader = new BufferedReader(new InputStreamReader(getAssets().open("company.mustache")));
		Template template;
		try {
			// emptyStringIsFalse makes an empty string skip its section just as false does, and
			// defaultValue("") renders a missing variable as empty text instead of failing.
			template = Mustache.compiler().emptyStringIsFalse(true).defaultValue("").compile(reader);
		} finally {
			reader.close();
		}
		// The same company map backs the "Android" JavaScript object, so the page's link handlers
		// see the fields that were rendered.
		webView.addJavascriptInterface(new WebAppInterfaceHandler(this, company), "Android");
		// The asset base URL lets the generated HTML refer to files under assets by relative
		// paths.
		webView.loadDataWithBaseURL("file:///android_asset/", template.execute(company), "text/html", "UTF-8", null);
	}

	@Override
	public void onResult(HashMap result, ApiRequest request) {
		// The dialog is dismissed on every result, including the LOGIN one, and is not shown again
		// for the repeated fetch.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		// A null result means no reply came back, so the user gets the network error alert and
		// nothing else happens.
		if (result == null) {
			alerts.showAlertDialog(this, getString(R.string.str_request_error),
					getString(R.string.str_network_error_long_desc), false);
			return;
		}
		String response = (String) result.get("RESPONSE_STRING");
		String status = (String) result.get("RESPONSE_STATUS");
		try {
			switch (request) {
			case COMPANY:
				if (status.equals("200")) {
					showCompany(response);
				} else if (status.equals("401")) {
					loginTask = new LoginTask(this);
					loginTask.execute(new String[] { email, password });
				} else {
					ErrorDialogHelper.showErrorDialog(this, status, 3);
				}
				break;
			case LOGIN:
				// A 404 from the login is treated as success too, but the reply must still carry
				// the token at MIMSCONSULT_RESPONSE.value, or the catch below handles it.
				if (status.equals("200") || status.equals("404")) {
					token = new JSONObject(response).getJSONObject("MIMSCONSULT_RESPONSE").getString("value");
					HashMap credentials = userStore.getSavedCredentials();
					String profession = (String) credentials.get("profession");
					String specialty = (String) credentials.get("specialty");
					HashMap apiVersion = new CacheStore(getApplicationContext(), 5).getApiVersion();
					// With no cached API version, the new token is used in memory only and is not
					// saved.
					if (apiVersion != null) {
						String version = (String) apiVersion.get("supported_version");
						// "N/A" is saved in place of a missing profession or specialty.
						userStore.saveLoginWithToken(email, password, profession == null ? "N/A" : profession,
								specialty == null ? "N/A" : specialty, token, version);
						fetchCompany(version);
					} else {
						fetchCompany((String) credentials.get("version"));
					}
				} else {
					ErrorDialogHelper.showErrorDialog(this, status, 1);
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			// This branch catches JSON or template errors and a null status; the error dialog gets
			// the status, which may be null.
			e.printStackTrace();
			ErrorDialogHelper.showErrorDialog(this, status, 3);
		}
	}
}

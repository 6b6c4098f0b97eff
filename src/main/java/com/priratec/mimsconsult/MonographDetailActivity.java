/*
 * Shows one section of a drug monograph in a WebView, picking the section from the maps passed in
 * the launching intent. onCreate tests candidate fields in a fixed order and renders only the
 * first non-null one with a Mustache template read from the app assets. Most sections are wrapped
 * by loadContent; two are loaded straight into the WebView. The poison schedule section needs two
 * network calls: onCreate logs in with the saved credentials, and onResult turns the returned
 * token into a PoisonScheduleTask whose response is then rendered. One progress dialog is shared
 * by every path and is dismissed when a page finishes loading or when a step fails.
 */
package com.priratec.mimsconsult;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import cn.mimsconsult.mims.com.R;

import com.priratec.analytics.AnalyticsTracker;
import com.priratec.analytics.PropKey;
import com.priratec.mimsconsult.services.ApiRequest;
import com.priratec.mimsconsult.services.LoginTask;
import com.priratec.mimsconsult.services.PoisonScheduleTask;
import com.priratec.mimsconsult.services.TaskCallback;
import com.priratec.mimsconsult.utils.ActionBar;
import com.priratec.mimsconsult.utils.AppPreferences;
import com.priratec.mimsconsult.utils.CacheStore;
import com.priratec.mimsconsult.utils.ErrorDialogHelper;
import com.priratec.mimsconsult.utils.WebAppInterfaceHandler;
import com.samskivert.mustache.Mustache;
import com.samskivert.mustache.Template;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements TaskCallback so that LoginTask and PoisonScheduleTask can deliver their responses to
 * onResult.
 */
public class MonographDetailActivity extends AbstractActivity implements TaskCallback {
	private LoginTask loginTask6;
	PoisonScheduleTask dataTask;
	AppPreferences userStore;
	private ErrorDialogHelper alerts = new ErrorDialogHelper();
	private WebView webView;
	private String title;
	String email, password, sessionToken, tag;
	/**
	 * Section-specific data from the "DATA" extra; it may be null, and some branches replace it
	 * with monographMap.
	 */
	private HashMap dataMap;
	/**
	 * The whole monograph from the "MONOGRAPH" extra; it must be present, since a key is put into
	 * it unconditionally. It collects display keys and is handed to the templates and the
	 * JavaScript bridge.
	 */
	HashMap monographMap;
	/**
	 * Kept in a field because onResult needs it after login to build the poison schedule request.
	 */
	String poisonSchedule = null;

	/**
	 * Shown at the start of onCreate; every rendering path dismisses it, either on page finish or
	 * on error.
	 */
	ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_nav);
		userStore = new AppPreferences(getApplicationContext());
		// These credentials are used only if the poison schedule path runs, to log in again and
		// get a session token.
		HashMap credentials = userStore.getSavedCredentials();
		this.email = ((String) credentials.get("email"));
		this.password = ((String) credentials.get("password"));
		Intent intent = getIntent();
		this.dataMap = ((HashMap) intent
				.getSerializableExtra("DATA"));
		this.monographMap = ((HashMap) intent
				.getSerializableExtra("MONOGRAPH"));
		this.monographMap.put("countrycode", "CN");
		this.title = intent.getStringExtra("TITLE");
		this.tag = intent.getStringExtra("TAG");

		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle(this.title);
		actionBar.setHomeAction(new MonographDetailBackAction(this));

		this.webView = ((WebView) findViewById(R.id.webpage));
		this.webView.setVisibility(View.VISIBLE);

		this.progressDialog = new ProgressDialog(this);
		this.progressDialog.setMessage(getString(R.string.str_please_wait));
		this.progressDialog.setIndeterminate(false);
		this.progressDialog.setCancelable(true);
		this.progressDialog.show();

		String desc = null;
		ArrayList packaging = null;
		ArrayList mimsclass, pregnancyCategory = null;
		HashMap featured = null;
		String unpregnancy = null;
		// Without DATA, each field is read from the monograph itself and featured becomes the
		// whole monograph. The final else then fires only when DATA exists but has no
		// featured_product.
		if (dataMap !=null) {
			desc = (String) dataMap.get("desc");
			packaging = (ArrayList) dataMap
					.get("packing_and_price");
			mimsclass = (ArrayList) dataMap.get("mimsclass");
			pregnancyCategory = (ArrayList) dataMap
					.get("pregnancy_category");
			featured = (HashMap) dataMap.get("featured_product");
			unpregnancy = (String) dataMap
					.get("pregnancy_category_not_formatted_text");
			poisonSchedule = (String) dataMap
					.get("poison_schedule");
		} else {
			desc = (String) this.monographMap
					.get("desc");
			packaging = (ArrayList) this.monographMap
					.get("packing_and_price");
			mimsclass = (ArrayList) this.monographMap
					.get("mimsclass");
			pregnancyCategory = (ArrayList) this.monographMap
					.get("pregnancy_category");
			featured = this.monographMap;
			unpregnancy = (String) this.monographMap
					.get("pregnancy_category_not_formatted_text");
			poisonSchedule = (String) this.monographMap
					.get("poison_schedule");
		}

		// The else-if chain sets a priority: desc, packing, class, unformatted pregnancy text,
		// pregnancy category, poison schedule, featured product. Only the first one found is
		// shown.
		if (desc != null) {
			try {
				desc = desc
						.replaceAll(
								"href=\"(?!.*Interaction/Search|.*diagnoses/Info)([^<]\\S*)\"",
								"class='single image-link' onclick=\"Android.callJSONParameter('open_url|$1|"
										+ getString(R.string.str_tablediagram)
										+ "');\"");
				// The rewritten desc is stored back so that the template and the JavaScript bridge
				// see the linked version.
				this.monographMap.remove("desc");
				this.monographMap.put("desc", desc);
				// specific is false, so the text reaches the wrapper template as display_value
				// instead of replacing a placeholder.
				loadContent(this.monographMap, desc, this.tag, false);
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			} catch (Exception e) {
				progressDialog.dismiss();
				e.printStackTrace();
			}
		}

		else if (packaging != null) {
			try {
				BufferedReader fio = new BufferedReader(new InputStreamReader(
						getAssets().open("packing_price_html.mustache")));
				Template template = Mustache.compiler()
						.emptyStringIsFalse(true).compile(fio);
				fio.close();
				// Removes the HtmlToolTip class and rewrites every http href that is followed by a
				// space into the same open_url bridge call that desc uses.
				String base = template
						.execute(dataMap)
						.replaceAll("class=\"HtmlToolTip\"", "")
						.replaceAll(
								"href=\"http([^<]*)\" ",
								" class='single image-link' onclick=\"Android.callJSONParameter('open_url|http$1|"
										+ getString(R.string.str_tablediagram)
										+ "');\"");
				// specific is true, so the rendered HTML is inserted in place of @DETAIL_INFO@
				// after the wrapper template runs.
				loadContent(this.monographMap, base, this.tag, true);
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			} catch (Exception e) {
				progressDialog.dismiss();
				e.printStackTrace();
			}
		} else if (mimsclass != null) {
			try {

				BufferedReader fio = new BufferedReader(new InputStreamReader(
						getAssets().open("mimsclass.mustache")));
				Template template = Mustache.compiler()
						.emptyStringIsFalse(true).compile(fio);
				fio.close();

				// The class template reads from the whole monograph, not from dataMap.
				String base = template.execute(monographMap);
				loadContent(monographMap, base, tag, true);
				if (progressDialog != null)
					progressDialog.dismiss();
			} catch (Exception e) {
				progressDialog.dismiss();
				e.printStackTrace();
			}
		}

		else if (unpregnancy != null) {
			try {
				BufferedReader fio1 = new BufferedReader(new InputStreamReader(
						getAssets().open("pregnancy_unformated.mustache")));
				Template template1 = Mustache.compiler()
						.emptyStringIsFalse(true).compile(fio1);
				fio1.close();
				// Without DATA, the monograph map itself receives the country_code and type keys
				// below.
				if (dataMap == null)
					dataMap = this.monographMap;
				String objectBoxVal = (String) this.monographMap
						.get("type");
				dataMap.put("country_code", "CN");
				dataMap.put("type", objectBoxVal);
				// This branch skips loadContent, so the page gets no "Android" bridge and no
				// diagnosis-link stripping.
				this.webView = ((WebView) findViewById(R.id.webpage));
				this.webView.setVisibility(View.VISIBLE);
				this.webView.getSettings().setJavaScriptEnabled(true);

				String pregancybases = template1.execute(dataMap);

				this.webView.loadDataWithBaseURL("file:///android_asset/",
						pregancybases, "text/html", "UTF-8", null);
				// The dialog is closed only when the WebView reports the page finished, not right
				// after the load call.
				this.webView.setWebViewClient(new WebViewClient() {
					public void onPageFinished(WebView view, String url) {
						if (progressDialog != null)
							progressDialog.dismiss();
					}
				});

			} catch (Exception e) {
				progressDialog.dismiss();
				e.printStackTrace();
			}
		}

		else if (pregnancyCategory != null) {
			try {
				String objectBoxVal = (String) this.monographMap
						.get("type");

				BufferedReader fio1 = new BufferedReader(new InputStreamReader(
						getAssets().open("pregnancy.mustache")));
				Template template1 = Mustache.compiler()
						.emptyStringIsFalse(true).compile(fio1);
				fio1.close();
				if (dataMap == null)
					dataMap = this.monographMap;
				dataMap.put("country_code", "CN");
				dataMap.put("type", objectBoxVal);
				String pregancybase = template1.execute(dataMap);
				// The pregnancy template reads dataMap, but the wrapper and the bridge get the
				// monograph map.
				loadContent(monographMap, pregancybase, this.tag, true);
				if (progressDialog != null)
					progressDialog.dismiss();
			} catch (Exception e) {
				progressDialog.dismiss();
				e.printStackTrace();
			}
		}

		else if (poisonSchedule != null) {
			// The schedule has to be fetched from the server, so the dialog stays up while
			// onResult handles login and then the schedule request.
			this.loginTask6 = new LoginTask(this);
			this.loginTask6.execute(new String[] { this.email, this.password });
		}

		else if (featured != null) {
			try {

				BufferedReader fio = new BufferedReader(new InputStreamReader(
						getAssets().open("featured_product.mustache")));
				Template template = Mustache.compiler()
						.emptyStringIsFalse(true).compile(fio);
				fio.close();
				this.webView = ((WebView) findViewById(R.id.webpage));
				this.webView.setVisibility(View.VISIBLE);
				this.webView.getSettings().setJavaScriptEnabled(true);

				// The featured page gets a bridge bound to the monograph map, even though its
				// template renders from featured.
				this.webView
						.addJavascriptInterface(
								new WebAppInterfaceHandler(this, monographMap),
								"Android");

				String base = template.execute(featured);
				this.webView.loadDataWithBaseURL("file:///android_asset/",
						base, "text/html", "UTF-8", null);
				this.webView.setWebViewClient(new WebViewClient() {
					public void onPageFinished(WebView view, String url) {
						if (progressDialog != null)
							progressDialog.dismiss();
					}
				});
			} catch (Exception e) {
				progressDialog.dismiss();
				e.printStackTrace();
			}
		} else
			progressDialog.dismiss();

		// tag must be non-null here, and for tracked sections the monograph must contain "name",
		// since both are dereferenced.
		if (!this.tag.equals("featured_product")) {
			HashMap trackingProps = new HashMap();
			trackingProps.put(PropKey.PROP_1, this.monographMap.get(
					"name").toString());
			trackingProps.put(PropKey.PROP_14, this.title);
			AnalyticsTracker.trackPage(getApplication(),
					"Monograph", "Monograph Section",
					trackingProps,
					2);
		}

		// The WebView's parent must be a RelativeLayout for this cast; its margins are reset to
		// zero.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.webView
				.getLayoutParams();
		layoutParams.setMargins(0, 0, 0, 0);
		this.webView.setLayoutParams(layoutParams);
	}

	/**
	 * Receives the results of both login and the poison schedule request. A null result means the
	 * request produced nothing and shows the generic network error; otherwise the request type
	 * picks the handler.
	 */
	@Override
	public final void onResult(HashMap result,
			ApiRequest request) {
		if (result == null) {
			if (this.progressDialog != null)
				this.progressDialog.dismiss();
			this.alerts.showAlertDialog(this,
					getString(R.string.str_request_error),
					getString(R.string.str_network_error_long_desc),
					Boolean.valueOf(false));
		} else
			try {
				final String responseString = (String) result
						.get("RESPONSE_STRING");
				final String responseStatus = (String) result
						.get("RESPONSE_STATUS");
				final ApiRequest apiRequest = request;
				// Dialogs and WebView loading are posted to the UI thread, whatever thread
				// delivered the result.
				runOnUiThread(new Runnable() {
					public void run() {
						switch (apiRequest) {
						default:
							break;
						case LOGIN:
							try {
								// Any status other than 200 or 404 shows an error; a 404 body
								// still goes on to JSON parsing.
								if ((!responseStatus.equalsIgnoreCase("200"))
										&& (!responseStatus.equalsIgnoreCase("404"))) {
									ErrorDialogHelper.showErrorDialog(
											MonographDetailActivity.this,
											responseStatus, 1);
									progressDialog.dismiss();
									return;
								}
								JSONObject responseObject = new JSONObject(
										responseString)
										.getJSONObject("MIMSCONSULT_RESPONSE");
								// value holds either an error code or, on success, the session
								// token.
								String value = responseObject.getString("value");
								// Invalid credentials and an unknown user both just close the
								// dialog, without a message.
								if (value.equalsIgnoreCase("INVALID_CREDENTIAL")) {
									if (progressDialog != null)
										progressDialog.dismiss();
								} else if (value
										.equalsIgnoreCase("USER_NOT_FOUND")) {
									if (progressDialog != null)
										progressDialog.dismiss();
								} else {
									MonographDetailActivity.this.sessionToken = value;
									HashMap credentials = userStore
											.getSavedCredentials();
									String profession = (String) credentials
											.get("profession");
									String specialty = (String) credentials
											.get("specialty");
									// A missing profession or specialty is saved as "N/A".
									if (profession == null)
										profession = "N/A";
									if (specialty == null)
										specialty = "N/A";
									// The supported API version comes from the local cache;
									// without it the schedule request can't be built, so the flow
									// stops here.
									HashMap apiVersion = new CacheStore(
											getApplicationContext(),
											5)
											.getApiVersion();
									if (apiVersion == null) {
										progressDialog.dismiss();
										return;
									}
									String supportedVersion = (String) apiVersion
											.get("supported_version");
									// The new token is saved before supportedVersion is checked,
									// so it is stored even when the flow stops just after.
									userStore
											.saveLoginWithToken(
													MonographDetailActivity.this.email,
													MonographDetailActivity.this.password,
													(String) profession,
													(String) specialty,
													MonographDetailActivity.this.sessionToken,
													supportedVersion);
									if (supportedVersion == null) {
										progressDialog.dismiss();
										return;
									}
									// The arguments are email, token, schedule code and version;
									// the response comes back into onResult as
									// GET_POISON_SCHEDULE.
									MonographDetailActivity.this.dataTask = new PoisonScheduleTask(
											MonographDetailActivity.this);
									MonographDetailActivity.this.dataTask
											.execute(new String[] {
													MonographDetailActivity.this.email,
													MonographDetailActivity.this.sessionToken,
													MonographDetailActivity.this.poisonSchedule,
													supportedVersion });
									return;
								}
							} catch (JSONException e) {
								e.printStackTrace();
								ErrorDialogHelper.showErrorDialog(
										MonographDetailActivity.this,
										responseStatus, 1);
								progressDialog.dismiss();
								return;
							}
							// Reached after the invalid-credential or user-not-found outcomes,
							// which end without starting another request.
							break;
						case GET_POISON_SCHEDULE:
							if (responseStatus.equalsIgnoreCase("200")) {
								ObjectMapper om = new ObjectMapper();
								try {
									// Jackson reads the response body as a JSON array into an
									// ArrayList.
									ArrayList poisonScheduleList = (ArrayList) om.readValue(responseString, ArrayList.class);
									BufferedReader fio = new BufferedReader(
											new InputStreamReader(getAssets()
													.open("poison.mustache")));
									Template template = Mustache.compiler()
											.emptyStringIsFalse(true)
											.compile(fio);
									fio.close();

									HashMap scheduleMap = new HashMap();
									// The list and the display tag are added to the monograph map
									// so that poison.mustache can iterate over the schedule
									// entries.
									monographMap
											.put("poison_schedule_list",
													poisonScheduleList);
									monographMap.put("display_tag",
											tag);
									String base = template.execute(monographMap);
									loadContent(monographMap, base, tag,
											true);
									
								} catch (Exception e) {
									progressDialog.dismiss();
									e.printStackTrace();
								}

								return;
							}
							// A non-200 schedule response uses error dialog type 3; login errors
							// use type 1.
							ErrorDialogHelper.showErrorDialog(
									MonographDetailActivity.this,
									responseStatus, 3);
							progressDialog.dismiss();
							return;
						}
					}
				});
				return;
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	final void loadContent(HashMap data,
			String content, String displayTag,
			boolean specific) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				getAssets().open("blank-zh.mustache")));
		Template pregnancyTemplate = Mustache.compiler()
				.emptyStringIsFalse(true).compile(reader);
		reader.close();
		this.webView = ((WebView) findViewById(R.id.webpage));
		this.webView.setVisibility(View.VISIBLE);
		this.webView.getSettings().setJavaScriptEnabled(true);
		String objectBoxVal1 = specific ? "specific" : "default";
		String pregnancybases;
		data.put("display_value", specific ? ""
				: content);
		data.put("display_tag", displayTag);
		data.put("display_type", objectBoxVal1);

		// Registers the "Android" object that the onclick handlers built in onCreate call, with
		// data as its context.
		this.webView.addJavascriptInterface(new WebAppInterfaceHandler(this,
				data), "Android");

		pregnancybases = pregnancyTemplate.execute(data);
		// Diagnosis and interaction links are stripped from the rendered page before the section
		// HTML is spliced in.
		pregnancybases = stripDiagnosisLinks(pregnancybases)
				.replace("@DETAIL_INFO@", !specific ? "" : content);
		if ("CN".equals("IN")) {
			pregnancybases = pregnancybases.replace("MIMS Class", "CIMS Class");
		}

		this.webView.loadDataWithBaseURL("file:///android_asset/",
				pregnancybases, "text/html", "UTF-8", null);
		// Keeps the progress dialog up until the WebView has actually finished rendering.
		this.webView.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (progressDialog != null)
					progressDialog.dismiss();
			}
		});

	}

	// Replaces diagnosis and interaction links with their plain text
	private static String stripDiagnosisLinks(String html) {
		ArrayList tags = new ArrayList();
		String text = new String(html);
		// Collects every HTML tag in document order; tags that aren't diagnosis or interaction
		// links are skipped below.
		Matcher matcher = Pattern.compile("<[^>]+>")
				.matcher(text);
		while (matcher.find()) {
			String found = matcher.group(0);
			tags.add(found);
		}
		for (int i = 0; i < tags.size(); i++) {
			String candidate = (String) tags.get(i);
			// The match is case-sensitive and looks for lowercase path segments only.
			if ((candidate.contains("/diagnoses/"))
					|| (candidate.contains("/interaction/"))) {
				int start = html.indexOf(candidate);
				// start is -1 when an earlier pass has already removed this exact tag. replace()
				// below removes every identical link at once, so a repeated tag finds nothing.
				if (start != -1) {
					// The link runs from the opening tag to the next closing anchor. For example,
					// '<a href="/diagnoses/x"><b>Flu</b></a>' becomes 'Flu', because all inner
					// tags are removed too.
					int end = html.indexOf("</a>", start);
					if (end != -1) {
						int stop = end + "</a>".length();
						String link = html.substring(start, stop);
						text = new String(link).replaceAll("<[^>]+>", "");
						html = html.replace(link, text);
					}
				}
			}
		}
		return html;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}

/*
 * Fetches a drug monograph for the product named in the launching intent and shows it as HTML in a
 * WebView. onCreate shows a progress dialog, then either starts a MonographTask with the saved
 * token or first starts a LoginTask with the saved email and password; both tasks get this
 * activity as their TaskCallback, and onResult handles their LOGIN and MONOGRAPH results on the UI
 * thread. A successful login saves the new token and starts the monograph request, while a 401 on
 * the monograph starts a fresh login, so the two requests can follow each other. A monograph body
 * is parsed into a map, given extra flags by addDisplayFlags, and rendered by loadMonographPage
 * through a Mustache asset template, stripLinks and a fragment rewrite before loading into the
 * WebView.
 */
package com.priratec.mimsconsult;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import cn.mimsconsult.mims.com.R;

import com.google.android.gms.ads.AdListener;
import com.priratec.analytics.PropKey;
import com.priratec.mimsconsult.services.ApiRequest;
import com.priratec.mimsconsult.services.LoginTask;
import com.priratec.mimsconsult.services.MonographTask;
import com.priratec.mimsconsult.services.TaskCallback;
import com.priratec.mimsconsult.utils.ActionBar;
import com.priratec.mimsconsult.utils.AppPreferences;
import com.priratec.mimsconsult.utils.CacheStore;
import com.priratec.mimsconsult.utils.ErrorDialogHelper;
import com.priratec.mimsconsult.utils.WebAppInterfaceHandler;
import com.samskivert.mustache.Mustache;
import com.samskivert.mustache.Template;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;
import org.json.JSONObject;

public class MonographInfoChooserActivity extends AbstractActivity implements TaskCallback {
    /**
     * Monograph kind from the intent's "type" extra; onResult picks the template from it: "B"
     * brief, "F" full, "V" vidal.
     */
    String monographType;
    AppPreferences userSession;
    /**
     * Shared by onCreate, onResult and the page-finished callback; onResult replaces it with a new
     * dialog before a 401 re-login.
     */
    ProgressDialog progressDialog;
    LoginTask loginTask;
    MonographTask monographTask;
    private ErrorDialogHelper messageHelper = new ErrorDialogHelper();
    /**
     * email and password are filled from saved credentials before each login, and token is set by
     * a successful login; onResult reuses all three to build the monograph request.
     */
    String email;
    String password;
    String token;
    String mpName;
    String brandName;
    WebView webView = null;

    /** add flags to the helper dictionary to display null check etc */
	private static void addDisplayFlags( MonographInfoChooserActivity activity, Map allKeys, String montype ) {

	    // Reads "name" without a null check, so a response lacking it throws here; the flag is set
	    // only when name and display_name differ.
	    if(!allKeys.get("name").equals(allKeys.get("display_name"))) {
	        allKeys.put("show_name_and_display_name", true);
	    }
	    // These lists, and pregnancy_category and packing_and_price below, are cast and sized
	    // without null checks, so the response must contain each as a list; only packshot and
	    // mimsclasses tolerate absence.
	    ArrayList manufacturers = (ArrayList) allKeys.get("manufacturers");
	    if(manufacturers.size() > 0) allKeys.put("manufacturers_has", true);
	    ArrayList distributors = (ArrayList) allKeys.get("distributors");
	    if(distributors.size() > 0) allKeys.put("distributors_has", true);
	    ArrayList marketers = (ArrayList) allKeys.get("marketers");
	    if(marketers.size() > 0) allKeys.put("marketers_has", true);

	    ArrayList pregnancy_category = (ArrayList) allKeys.get("pregnancy_category");
	    if(pregnancy_category.size() > 0) {
	        allKeys.put("pregnancy_category_has", true);

	        // Each entry is a map with a "code"; for codes a, b, c, d or x (any case) all five
	        // keys codeA to codeX are written, "a" on the matching one and "n" on the rest, e.g.
	        // code "C" gives codeC="a" and the other four "n". Any other code leaves the entry
	        // unchanged.
	        Iterator iterator = pregnancy_category.iterator();
	        while(iterator.hasNext()) {
	            HashMap hm = (HashMap) iterator.next();
	            String value = (String) hm.get("code");
	            if(value.equalsIgnoreCase("a")) {
	                hm.put("codeA", "a"); hm.put("codeB","n"); hm.put("codeC","n"); hm.put("codeD","n"); hm.put("codeX","n");
	            } else if(value.equalsIgnoreCase("b")) {
	                hm.put("codeA", "n"); hm.put("codeB","a"); hm.put("codeC","n"); hm.put("codeD","n"); hm.put("codeX","n");
	            } else if(value.equalsIgnoreCase("c")) {
	                hm.put("codeA", "n"); hm.put("codeB","n"); hm.put("codeC","a"); hm.put("codeD","n"); hm.put("codeX","n");
	            } else if(value.equalsIgnoreCase("d")) {
	                hm.put("codeA", "n"); hm.put("codeB","n"); hm.put("codeC","n"); hm.put("codeD","a"); hm.put("codeX","n");
	            } else if(value.equalsIgnoreCase("x")) {
	                hm.put("codeA", "n"); hm.put("codeB","n"); hm.put("codeC","n"); hm.put("codeD","n"); hm.put("codeX","a");
	            }
	        }
	    }

	    ArrayList packing_and_price = (ArrayList) allKeys.get("packing_and_price");
	    if(packing_and_price.size() > 0) allKeys.put("packing_and_price_has", true);

	    ArrayList packshot = (ArrayList) allKeys.get("packshot");
	    if(packshot != null && packshot.size() > 0) allKeys.put("packshot_has", true);

	    // Each _d flag is set only when the text exists and is shorter than 200 characters, e.g. a
	    // 150-character dosage sets dosage_d while a 200-character one or a missing one sets
	    // nothing.
	    if((String) allKeys.get("contents") != null && ((String) allKeys.get("contents")).length() < 200) allKeys.put("contents_d", true);
	    if((String) allKeys.get("indication") != null && ((String) allKeys.get("indication")).length() < 200) allKeys.put("indication_d", true);
	    if((String) allKeys.get("dosage") != null && ((String) allKeys.get("dosage")).length() < 200) allKeys.put("dosage_d", true);
	    if((String) allKeys.get("administration") != null && ((String) allKeys.get("administration")).length() < 200) allKeys.put("administration_d", true);
	    if((String) allKeys.get("contra_indication") != null && ((String) allKeys.get("contra_indication")).length() < 200) allKeys.put("contra_indication_d", true);
	    if((String) allKeys.get("warning") != null && ((String) allKeys.get("warning")).length() < 200) allKeys.put("warning_d", true);
	    if((String) allKeys.get("precaution") != null && ((String) allKeys.get("precaution")).length() < 200) allKeys.put("precaution_d", true);
	    if((String) allKeys.get("side_effect") != null && ((String) allKeys.get("side_effect")).length() < 200) allKeys.put("side_effect_d", true);
	    if((String) allKeys.get("adverse_reaction") != null && ((String) allKeys.get("adverse_reaction")).length() < 200) allKeys.put("adverse_reaction_d", true);
	    if((String) allKeys.get("drug_interaction") != null && ((String) allKeys.get("drug_interaction")).length() < 200) allKeys.put("drug_interaction_d", true);
	    if((String) allKeys.get("interaction") != null && ((String) allKeys.get("interaction")).length() < 200) allKeys.put("interaction_d", true);
	    if((String) allKeys.get("lab_inteference") != null && ((String) allKeys.get("lab_inteference")).length() < 200) allKeys.put("lab_interference_d", true);
	    if((String) allKeys.get("food_inteference") != null && ((String) allKeys.get("food_inteference")).length() < 200) allKeys.put("food_inteference_d", true);
	    if((String) allKeys.get("caution") != null && ((String) allKeys.get("caution")).length() < 200) allKeys.put("caution_d", true);
	    if((String) allKeys.get("storage") != null && ((String) allKeys.get("storage")).length() < 200) allKeys.put("storage_d", true);

	    if((String) allKeys.get("description") != null && ((String) allKeys.get("description")).length() < 200) allKeys.put("description_d", true);
	    if((String) allKeys.get("action") != null && ((String) allKeys.get("action")).length() < 200) allKeys.put("action_d", true);
	    if((String) allKeys.get("pharmacodynamics") != null && ((String) allKeys.get("pharmacodynamics")).length() < 200) allKeys.put("pharmacodynamics_d", true);
	    if((String) allKeys.get("pharmacokinetics") != null && ((String) allKeys.get("pharmacokinetics")).length() < 200) allKeys.put("pharmacokinetics_d", true);

	    ArrayList mimsclasses = (ArrayList) allKeys.get("mimsclasses");
	    if(mimsclasses != null && mimsclasses.size() > 0) {
	        allKeys.put("mimsclass_has", true);
	        // The p_name values are joined with no separator and the 200-character limit applies
	        // to the combined text, e.g. two names of 120 characters give 240 and no mimsclass_d.
	        StringBuffer mimsClassContent = new StringBuffer();
	        Iterator iterator = mimsclasses.iterator();
	        while(iterator.hasNext()) {
	            HashMap hm = (HashMap) iterator.next();
	            String value = (String) hm.get("p_name");
	            mimsClassContent.append(value);
	        }
	        if(mimsClassContent.length() < 200) allKeys.put("mimsclass_d", true);
	    }

	    if((String) allKeys.get("atc_classification") != null && ((String) allKeys.get("atc_classification")).length() < 200) allKeys.put("atc_classification_d", true);
	    if((String) allKeys.get("poison_schedule") != null && ((String) allKeys.get("poison_schedule")).length() < 200) allKeys.put("poison_schedule_d", true);
	    if((String) allKeys.get("special_feature") != null && ((String) allKeys.get("special_feature")).length() < 200) allKeys.put("special_feature_d", true);
	    if((String) allKeys.get("food_interaction") != null && ((String) allKeys.get("food_interaction")).length() < 200) allKeys.put("food_interaction_d", true);

	}

	/**
	 * Removes anchors whose opening tag contains "/diagnoses/" or "/interaction/" while keeping
	 * their text, e.g. <a href="/diagnoses/7">Fever</a> becomes Fever; all other markup passes
	 * through unchanged.
	 */
	static private String stripLinks(String content) {
	    // First pass collects every tag in document order; the second pass edits a separate copy
	    // so the list stays valid.
	    ArrayList linkPositions = new ArrayList();
	    String myContent = new String(content);
	    Pattern p = Pattern.compile("<[^>]+>");
	    Matcher m = p.matcher(myContent);
	    while(m.find()) {
	        String s = m.group(0);
	        linkPositions.add(s);
	    }
	    String copy = content;
	    for(int i = 0 ; i < linkPositions.size() ; i++) {
	        String s = (String) linkPositions.get(i);
	        if(s.contains("/diagnoses/") || s.contains("/interaction/")) {
	        // The tag is searched in the current copy; because String.replace rewrites every
	        // identical span at once, a repeated identical anchor is already gone and indexOf
	        // returns -1, so it is skipped.
	        int startStringPosition = copy.indexOf(s);
	        if(startStringPosition != -1) {
	            int endStringPosition = copy.indexOf("</a>", startStringPosition);
	            if(endStringPosition != -1) {
		            // The span runs from the opening tag to the first </a> after it, plus its 4
		            // characters, and every tag inside it is removed.
		            String replaceString = copy.substring(startStringPosition, endStringPosition + 4);
		            String replaceWith = new String(replaceString).replaceAll("<[^>]+>", "");
		            new StringBuilder().append("stripping --- ").append(replaceString).append("replace with").append(replaceWith);
		            copy = copy.replace(replaceString, replaceWith);
	            }
	        }
	        }
	    }
	    return copy;
	}

	/**
	 * Renders the map with the named asset template, rewrites the output and loads it into the
	 * webpage view; it also reports which kind of monograph was viewed.
	 */
	private static void loadMonographPage( final MonographInfoChooserActivity activity, Map allKeys, String templateName ) {
		try {
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(activity.getAssets().open(templateName)));
			Template tpl;
			try {
				// emptyStringIsFalse makes the template treat empty strings as false in sections;
				// the reader is closed in the finally block even if compiling fails.
				tpl = Mustache.compiler().emptyStringIsFalse(true).compile(bufferedReader);
			} finally {
				bufferedReader.close();
			}

			ArrayList monographs = (ArrayList) allKeys.get("monographs");
	  	String countrycode = "CN";
	  	// Exposed to the template so it can branch on country; the same fixed value drives the
	  	// "IN" check further down.
	  	allKeys.put("countrycode", countrycode);

			final WebView webpage = (WebView) activity.findViewById(R.id.webpage);
	  	webpage.setVisibility(View.VISIBLE);
	  	WebSettings settings = webpage.getSettings();
	  	settings.setJavaScriptEnabled(true);
		  // JavaScript in the page reaches WebAppInterfaceHandler as "Android", which the onclick
		  // handlers built below call.
		  webpage.addJavascriptInterface(new WebAppInterfaceHandler(activity, allKeys), "Android");

		  // Runs after addDisplayFlags, so the template sees the _has and _d flags as well as the
		  // raw fields.
		  String output = tpl.execute(allKeys);
		  String strippedOutput = stripLinks(output);

		  // The rewrite runs only when the start marker is found past index 0; the text between
		  // the markers is taken up to the end marker.
		  int fromIndex = strippedOutput.indexOf("***start:fragment***");
		  int toIndex = strippedOutput.indexOf("***end:fragment***");
			if(fromIndex > 0) {
				String orgString = strippedOutput.substring(fromIndex, toIndex);
		  	String modifiedString = orgString.replaceAll("class=\"HtmlToolTip\"", "");
		  	String replaceWith = modifiedString.replaceAll("href=\"http([^<]*)\" ", " class='single image-link' onclick=\"Android.callJSONParameter('open_url|http$1|"+activity.getString(R.string.str_tablediagram)+"');\"");
		  	strippedOutput = strippedOutput.replace( orgString, replaceWith).replace("***start:fragment***", "").replace("***end:fragment***", "");
			} // end if

			if(countrycode.equals("IN")) {
				strippedOutput = strippedOutput.replace("MIMS Class", "CIMS Class");
			}

		  new StringBuilder().append("Section monograph content = ").append(strippedOutput);
		  // The asset base URL lets relative references in the generated HTML resolve to files
		  // under the app's assets.
		  webpage.loadDataWithBaseURL("file:///android_asset/", strippedOutput, "text/html", "UTF-8", null);
			// The client set here dismisses the progress dialog once the page has loaded.
			webpage.setWebViewClient( new WebViewClient() {
				@Override
				public final void onPageFinished( WebView webpage, String url )
				{
					if (activity.progressDialog != null)
            {
              activity.progressDialog.dismiss();
            }

				}
			});

			// Maps the template to an analytics label; a template not listed, such as
			// vidal-vi.mustache alone being listed while brief-vi is only matched by name, is
			// covered, but any other name leaves the label empty.
			String contentName = "";
			if(templateName.equals("brief.mustache") || templateName.equals("brief-zh.mustache") || templateName.equals("brief-vi.mustache") ) {
				contentName = "View Concise Monograph";
			} else if(templateName.equals("full.mustache") || templateName.equals("full-zh.mustache") || templateName.equals("full-vi.mustache") ) {
				contentName = "View Full Monograph";
			} else if(templateName.equals("vidal.mustache") || templateName.equals("vidal-zh.mustache") || templateName.equals("vidal-vi.mustache") ) {
				contentName = "View Vidal Monograph";
			} else if(templateName.equals("blank.mustache")) {
				contentName = "Monograph Not Found";
			}

		  activity.localeHelper.trackProperty(activity.getApplication(), "Monograph", contentName, activity.brandName, PropKey.PROP_1, 2);

			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
	}

	/**
	 * Receives results from LoginTask and MonographTask; a null response means the request
	 * produced nothing and ends in a network-error alert.
	 */
	@Override
	public final void onResult( HashMap response, ApiRequest apiRequest )
	  {
	  	if (response == null)
	  	{
	  		if (this.progressDialog != null)
	  		{
	  			this.progressDialog.dismiss();
	  		}
	  		this.messageHelper.showAlertDialog(this, getString(R.string.str_request_error), getString(R.string.str_network_error_long_desc), false);
	  	}
	  	else {
	  		try {

	  			// Copied into final locals so the Runnable can read them; the Runnable runs on the
	  			// UI thread because it touches dialogs and the WebView.
	  			final String responseBody = (String) response.get("RESPONSE_STRING");
	  			final String responseStatus = (String) response.get("RESPONSE_STATUS");
	         final ApiRequest requestType = apiRequest;
	  			runOnUiThread(new Runnable() {
	  		        @Override
	  		        public void run() {
	  		        	switch (requestType)
	  		        	{
	  		        	case LOGIN:
	  		        		// Both 200 and 404 carry a JSON body whose MIMSCONSULT_RESPONSE.value
	  		        		// is either a token or one of two failure words; those two only close
	  		        		// the dialog.
	  		        		if ((responseStatus.equalsIgnoreCase("200")) || (responseStatus.equalsIgnoreCase("404")))
	  		        		{
	  		        			JSONObject jsonrpcResponse;
	  		        			try
	  		        			{
	  		        				jsonrpcResponse = new JSONObject(responseBody);
	  		        				JSONObject mimsconsultResponse = jsonrpcResponse.getJSONObject("MIMSCONSULT_RESPONSE");
	  		        				String token = mimsconsultResponse.getString("value");
	  		        				if (token.equalsIgnoreCase("INVALID_CREDENTIAL"))
	  		        				{
	  		        					if (MonographInfoChooserActivity.this.progressDialog != null)
	  		        					{
	  		        						MonographInfoChooserActivity.this.progressDialog.dismiss();
	  		        					}
	  		        				}
	  		        				else if (token.equalsIgnoreCase("USER_NOT_FOUND"))
	  		        				{
	  		        					if (MonographInfoChooserActivity.this.progressDialog != null) {
	  		        						MonographInfoChooserActivity.this.progressDialog.dismiss();
	  		        					}
	  		        				}
	  		        				else
	  		        				{
	  		        					MonographInfoChooserActivity.this.token = token;

	  		                  // Profession and specialty default to "N/A" so the stored login
	  		                  // never holds null for them.
	  		                  HashMap savedCredentials = userSession.getSavedCredentials();
	  		                  String profession = (String) savedCredentials.get("profession");
	  		                  String specialty = (String) savedCredentials.get("specialty");
	  		                  if (profession == null) {
	  		                  	profession = "N/A";
	  		                  }
	  		                  if (specialty == null) {
	  		                  	specialty = "N/A";
	  		                  }

	  		                  CacheStore upgradeStore = new CacheStore(getApplicationContext(), 5);
	  		                  HashMap apiVersionHashMap = upgradeStore.getApiVersion();
	  			              // Without a cached API version nothing is saved and no monograph
	  			              // request starts; the dialog is still closed after the switch.
	  			              if (apiVersionHashMap != null)
	  			              {
	  			              	String apiVersion = (String) apiVersionHashMap.get("supported_version");
	  			              	userSession.saveLoginWithToken(email, password, profession, specialty, MonographInfoChooserActivity.this.token, apiVersion);
	  			              	if ((apiVersion != null) && (mpName != null) && (brandName != null) && (monographType != null)) {
	  			              		monographTask = new MonographTask(MonographInfoChooserActivity.this);
	        							  // Same argument order as the request built in onCreate:
	        							  // product name, type, brand, email, token, version.
	        							  String[] strArray = { mpName, monographType, brandName, email, MonographInfoChooserActivity.this.token, apiVersion };
	        							  monographTask.execute(strArray);
	  			              	}
	  			              }
	  		        				}
	  		        			} catch (JSONException e)
	  		        			{
	  		        				e.printStackTrace();
	  		        				// A body that is not the expected JSON shows error dialog kind
	  		        				// 1.
	  		        				ErrorDialogHelper.showErrorDialog(MonographInfoChooserActivity.this, responseStatus, 1);
	  		        				progressDialog.dismiss();
	  		        			}

	  		        		}
	  		        		else
	  		        		{
	  		        			ErrorDialogHelper.showErrorDialog(MonographInfoChooserActivity.this, responseStatus, 1);
	  		        			progressDialog.dismiss();
	  		        		}
	  		        		break;
	  		        	case MONOGRAPH:

	                    // Jackson turns the body into a map; any failure here, including a missing
	                    // list read in addDisplayFlags, is caught and shows error dialog kind 3.
	                    if (responseStatus.equalsIgnoreCase("200")) {
	                        try {
	                        		Map respHashMap = new HashMap();
	                            ObjectMapper mapper = new ObjectMapper();
	                            respHashMap = mapper.readValue(responseBody, HashMap.class);
	                            MonographInfoChooserActivity.addDisplayFlags(MonographInfoChooserActivity.this, respHashMap, MonographInfoChooserActivity.this.monographType);
		          		        		// A type other than B, F or V renders nothing. For V the
		          		        		// country code is fixed, so vidal.mustache is always the
		          		        		// one loaded.
		          		        		if(MonographInfoChooserActivity.this.monographType.equals("B")) {
			          		        		MonographInfoChooserActivity.loadMonographPage(MonographInfoChooserActivity.this, respHashMap, "brief-zh.mustache");
		          		        		} else if(MonographInfoChooserActivity.this.monographType.equals("F")) {
			          		        		MonographInfoChooserActivity.loadMonographPage(MonographInfoChooserActivity.this, respHashMap, "full-zh.mustache");
		          		        		} else if(MonographInfoChooserActivity.this.monographType.equals("V")) {
		      	              			String countryCode = "CN";
		                          if(countryCode.equals("VN")) {
			          		        			MonographInfoChooserActivity.loadMonographPage(MonographInfoChooserActivity.this, respHashMap, "vidal-vi.mustache");
		                          } else {
			          		        			MonographInfoChooserActivity.loadMonographPage(MonographInfoChooserActivity.this, respHashMap, "vidal.mustache");
		                          }
		          		        		}

	                        } catch (Exception e) {
	                            e.printStackTrace();
  			        				ErrorDialogHelper.showErrorDialog(MonographInfoChooserActivity.this, responseStatus, 3);

  			        				progressDialog.dismiss();
	                        }
	                    } else if (responseStatus.equalsIgnoreCase("401")) {

                        // A 401 re-logs in with saved credentials under a new dialog; the return
                        // skips the dismiss after the switch so that dialog stays up while the
                        // login runs, and the LOGIN case then repeats the monograph request.
                        HashMap savedCredentials = userSession.getSavedCredentials();

                        // show progress dialog
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        progressDialog = new ProgressDialog(MonographInfoChooserActivity.this);
                        progressDialog.setMessage(getString(R.string.str_please_wait));
                        progressDialog.setIndeterminate(false);
                        progressDialog.setCancelable(true);
                        progressDialog.show();

                        // Retrieve saved credentials
    		                email = (String) savedCredentials.get("email");
    		                password = (String) savedCredentials.get("password");
    		                String profession = (String) savedCredentials.get("profession");
    		                String specialty = (String) savedCredentials.get("specialty");
    			        	    loginTask = new LoginTask (MonographInfoChooserActivity.this);
    	    					String[] strArray = { email, password };
    	    					loginTask.execute(strArray);
    	    					return;


	                    } else {
  			        				// Any other status shows error dialog kind 3 and renders
  			        				// blank.mustache with a fallback description so the page is
  			        				// not left empty.
  			        				ErrorDialogHelper.showErrorDialog(MonographInfoChooserActivity.this, responseStatus, 3);
  	    			        	Map respHashMap = new HashMap();
  	    			        	respHashMap.put("description", getString(R.string.drugs_monograph_unable_to_display_desc));
          		        		loadMonographPage( MonographInfoChooserActivity.this, respHashMap, "blank.mustache" );
	                    }
	                    break;

	                default:
	                    break;

	  		        	}

	  		        	// Closes the dialog after every case except the 401 path; on success the
	  		        	// page-finished callback may dismiss it again later.
	  		        	progressDialog.dismiss();
	  					}
					});
	  		} catch (Exception e) {
	  			e.printStackTrace();
	  		} // end try/catch
	  	}   // end if
	  }   // end onResponse

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate(savedInstanceState);

		// The layout must contain the webpage, actionbar and ads_layout views looked up here and
		// in loadMonographPage.
		setContentView(R.layout.webview_nav);

		new CacheStore( getApplicationContext(), 5 );

		Intent i = getIntent();

		// Missing extras stay null, which later stops the monograph request from starting.
		mpName = i.getStringExtra("m_p_name");
		monographType = i.getStringExtra("type");
		brandName = i.getStringExtra("p_brand_name");

		// Global application state
		userSession = new AppPreferences(getApplicationContext());

        //  Get the data from the intent
        Serializable serializable = i.getSerializableExtra("KEY_DATA");

        // Retrieve saved credentials
        HashMap savedCredentials = userSession.getSavedCredentials();

        // show progress dialog
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setMessage(getString(R.string.str_please_wait));
        this.progressDialog.setIndeterminate(false);
        this.progressDialog.setCancelable(true);
        this.progressDialog.show();

        //  request cascade
        if( (String) savedCredentials.get("token") != null )
    		{
    			//  we have a token, proceed to getting monograph
         	String productName = mpName;
         	String type = monographType;
         	String brandName = this.brandName;
        	String email = (String) savedCredentials.get("email");
        	String token = (String) savedCredentials.get("token");
        	String version = (String) savedCredentials.get("version");
    	 		// If any of product name, brand or type is missing, no request starts at all.
    	 		if( productName != null && brandName != null && type != null )
    	 		{
    	 			this.monographTask = new MonographTask(this);
    	 			String[] strArray = { productName, type, brandName, email, token, version };
    	 			this.monographTask.execute(strArray);
    	 		} // end if
    		} else {
        		//  we do not have a token, proceed to logging in
	    		this.email = (String) savedCredentials.get("email");
		        this.password = (String) savedCredentials.get("password");
		        String profession = (String) savedCredentials.get("profession");
		        String specialty = (String) savedCredentials.get("specialty");
	        	// Stores email and password in fields because onResult reuses them to save the
	        	// login and request the monograph.
	        	this.loginTask = new LoginTask (this);
				String[] strArray = { email, password };
	        	this.loginTask.execute(strArray);
        }



        //init the webview
        ActionBar actionbar = (ActionBar) this.findViewById(R.id.actionbar);
        // Title comes from the "name" extra, not from the product or brand names used in the
        // request.
        String monographName = i.getStringExtra("name");
        actionbar.setTitle(monographName);
        actionbar.setHomeAction( new MonographInfoChooserBackAction(this) );

      	this.webView = (WebView) this.findViewById(R.id.webpage);
      	this.webView.setVisibility(View.VISIBLE);
      	
      	// When the banner loads, the ads area is shown; when it fails, the WebView's margins are
      	// set to zero so it takes the space kept for the ad, which requires its layout params to
      	// be RelativeLayout params.
      	this.showBannerAd(this.webView, new AdListener() {
      		
      		@Override
      		public final void onAdLoaded()
          {
            ((RelativeLayout)MonographInfoChooserActivity.this.findViewById(R.id.ads_layout)).setVisibility(View.VISIBLE);
          }

          @Override
          public final void onAdFailedToLoad(int paramInt)
          {
            RelativeLayout.LayoutParams localLayoutParams = (RelativeLayout.LayoutParams)MonographInfoChooserActivity.this.webView.getLayoutParams();
            localLayoutParams.setMargins(0, 0, 0, 0);
            MonographInfoChooserActivity.this.webView.setLayoutParams(localLayoutParams);
          }
        });
      	
	} // end onCreate
}

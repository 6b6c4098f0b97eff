/*
 * Shows one drug monograph in a WebView and, for brand portals, also fills the local caches of
 * related resource lists. onCreate starts either a monograph fetch with the saved token or a
 * login, and it schedules the brand resource loads when the caller marks the product as a brand
 * portal. Every task reports back through onResult, which dispatches on the request type. Resource
 * lists go through processResourceList into numbered CacheStore entries and existence flags. A
 * login stores the new token and starts the monograph fetch. A monograph response is annotated by
 * prepareMonographFlags and then rendered by renderMonograph, which may instead hand the data to
 * MonographActivity. The progress dialog, retryCount, email, password and token are shared between
 * these callbacks.
 */
package com.priratec.mimsconsult;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.mimsconsult.mims.com.R;

import com.priratec.analytics.PropKey;
import com.priratec.mimsconsult.domain.AdvertisementOrder;
import com.priratec.mimsconsult.domain.AdsModels.AdManager;
import com.priratec.mimsconsult.domain.AdsModels.AdSlots;
import com.priratec.mimsconsult.domain.pub.News;
import com.priratec.mimsconsult.domain.pub.TopicDigitalAssetMapping;
import com.priratec.mimsconsult.services.ApiRequest;
import com.priratec.mimsconsult.services.LoginTask;
import com.priratec.mimsconsult.services.MonographTask;
import com.priratec.mimsconsult.services.TaskCallback;
import com.priratec.mimsconsult.utils.AppPreferences;
import com.priratec.mimsconsult.utils.CacheStore;
import com.priratec.mimsconsult.utils.ErrorDialogHelper;
import com.priratec.mimsconsult.utils.ArticleInfo;
import com.priratec.mimsconsult.utils.WebAppInterfaceHandler;
import com.priratec.mimsconsult.utils.ContentStoreBase.cache.CacheEntry2;
import com.samskivert.mustache.Mustache;
import com.samskivert.mustache.Template;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one monograph rendered from a mustache asset in a WebView. All task results, including
 * login and the brand-portal resource lists, come back through onResult.
 */
public class MonographInfoActivity extends AbstractResourceCentreActivity implements TaskCallback {

	MonographTask monographFetchTask;
	private CacheStore resourceDb;
	String email;
	String password;
	private String token;
	String monographName;
	String monographType;
	String productName;
	String displayName;
	/**
	 * Extras passed by the caller: is_brand_portal, brand_id and the previously shown monographs
	 * list are read from it; it is null when the intent carries no KEY_DATA.
	 */
	HashMap keyData;
	WebView webView;
	ProgressDialog progressDialog;
	AppPreferences sessionManager;
	LoginTask loginTask;
	private ErrorDialogHelper alertHelper = new ErrorDialogHelper();
	/**
	 * Counts consecutive 500 responses to the monograph request; reset to 0 after a successful
	 * render or after giving up.
	 */
	int retryCount = 0;
	String brandId=null;
	/**
	 * Replaced in onCreate by the intent extra, which may be null; renderMonograph checks for null
	 * before comparing it.
	 */
	String caller="";
	private Handler handler = new Handler(), handlerCHN = new Handler();
	/**
	 * Starts all resource fetches for a brand portal. The two MonographInfoBrandLoadTask runs differ
	 * only in their last argument, and their results are merged into the same brand cache.
	 */
	private Runnable loadBrandResourcesTask = new Runnable() {
		@Override
		public void run() {
			// Each load task gets this activity as its callback, so every list arrives in onResult
			// under its own request type.
			new MonographInfoNewsLoadTask(MonographInfoActivity.this).execute(new String[0]);
			new MonographInfoClinicalLoadTask(MonographInfoActivity.this).execute(new String[0]);
			new MonographInfoSpecialReportLoadTask(MonographInfoActivity.this).execute(new String[0]);
			new MonographInfoMultimediaLoadTask(MonographInfoActivity.this).execute(new String[0]);
			new MonographInfoDiseaseLoadTask(MonographInfoActivity.this).execute(new String[0]);
			// Both brand loads write to the same cache entry; processResourceList merges the
			// second result into the first rather than overwriting it.
			new MonographInfoBrandLoadTask(MonographInfoActivity.this, 2, 1).execute(new String[0]);
			new MonographInfoBrandLoadTask(MonographInfoActivity.this, 2, 2).execute(new String[0]);
		}
	};

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.monograph_info_layout);
		// Store 5 is also where the LOGIN branch reads the supported API version.
		resourceDb = new CacheStore(getApplicationContext(), 5);
		
		// read the requested monograph from the intent
		final Intent intent = getIntent();
		monographName = intent.getStringExtra("m_p_name");
		monographType = intent.getStringExtra("type");
		productName = intent.getStringExtra("p_name");
		displayName = intent.getStringExtra("display_name");
		caller = intent.getStringExtra("caller");
		
		sessionManager = new AppPreferences(getApplicationContext());
		// May be null; all later uses of keyData check for that first.
		keyData = (HashMap) intent.getSerializableExtra("KEY_DATA");
		final HashMap user = sessionManager.getSavedCredentials();
		// connectionDetector is inherited; without a connection only the network alert is shown
		// and no task is started.
		connectionDetector = new com.handmark.pulltorefresh.library.internal.NetworkChecker(getApplicationContext(), this);
		if (connectionDetector.isConnected()) {
			progressDialog = new ProgressDialog(MonographInfoActivity.this);
			progressDialog.setMessage(getString(R.string.str_please_wait));
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(true);
			progressDialog.show();
			
			// With a saved token the monograph is fetched directly; the three extras must all be
			// present, otherwise no request is started here.
			if(user.get("token") != null) {
				if(monographName != null && productName != null && monographType != null){
					final String token = (String) user.get("token");
					final String userEmail = (String) user.get("email");
					final String version = (String) user.get("version");
					monographFetchTask = new MonographTask(this);
					monographFetchTask.execute(monographName, monographType, productName,userEmail,token,version);
				}
			}
			else{
				//just login

				email = (String) user.get("email");
				password = (String) user.get("password");
				user.get("profession");
				user.get("specialty");

				// Without a token a login runs first; the LOGIN case in onResult starts the
				// monograph fetch once a token arrives.
				loginTask = new LoginTask(MonographInfoActivity.this);
				loginTask.execute(email,password);
			}
			if(keyData!=null)
			{
				// The value is unboxed, so a present is_brand_portal key must map to a Boolean.
				if(keyData.containsKey("is_brand_portal") && (boolean) keyData.get("is_brand_portal")) {
					brandId = keyData.get("brand_id").toString();
					resourceDb = new CacheStore(getApplicationContext(),34);
					// Writes null to the brand entry before any brand load is scheduled, since
					// processResourceList appends each brand result to whatever it reads back from
					// this entry.
					resourceDb.savePubNewsList(null, ResourceType.RESOURCE_BRAND);
					// The resource loads start 1000 ms later, after the monograph or login task
					// has been started.
					handler.postDelayed(loadBrandResourcesTask, 1000);
				} 
			}

		} else {
			alertHelper.showAlertDialog(MonographInfoActivity.this, getString(R.string.str_network_error),
					getString(R.string.str_network_error_long_desc), false);
		}

	}

	/**
	 * Synchronized so that two calls on this activity never interleave; this matters for the
	 * read-then-save merge of the brand entry. The response must be a JSON array of objects, each
	 * turned into a News item.
	 */
	private synchronized void processResourceList(ResourceType resourceType, String responseString) throws IOException {
		ObjectMapper prop = new ObjectMapper();
		ArrayList<HashMap> list;
		// Only the exact text "[]\n" takes this shortcut; a plain "[]" still parses to an empty
		// list through Jackson.
		if(responseString.equals("[]\n")){
			list = new ArrayList<HashMap>();
		} else {
			list = prop.readValue(responseString, ArrayList.class);
		}

		ArrayList<News> newsArrayList = new ArrayList<News>();
		for (int i = 0; i < list.size(); i++) {
			News news = new News().getInstance((HashMap) list.get(i));
			if(resourceType == ResourceType.RESOURCE_MULTIMEDIA){
				// Multimedia items without any asset mappings are dropped. An item with mappings
				// of type Image and Embedded Video is kept, while one with only Image is not.
				if(news.topicDigitalAssetMappingItems.size() != 0){
					boolean hasVideo=false;
					// multimedia items are kept only when they contain an embedded video
					for (int j = 0; j < news.topicDigitalAssetMappingItems.size(); j++) {
						if(((TopicDigitalAssetMapping) news.topicDigitalAssetMappingItems.get(j)).assetType.assetTypeName.equals("Embedded Video")){
							hasVideo = true;
							break;
						}
					}
					if(hasVideo){
						newsArrayList.add(news);
					}
				}
			} else {
				newsArrayList.add(news);
			}
		}
		CacheEntry2 cacheEntry2 = new CacheEntry2();
		cacheEntry2.items = newsArrayList;
		// News, clinical and special-report lists go to stores 28, 29 and 30 and bump
		// updatedResourceCount even when empty; after all three arrive the count has grown by 3.
		if(resourceType==ResourceType.RESOURCE_NEWS)
		{
			new CacheStore(getApplicationContext(),28).savePubNewsList(cacheEntry2, ResourceType.RESOURCE_NEWS);
			isResourceNewsExists = newsArrayList.size()==0?false:true;

			//for confirm updated
			updatedResourceCount= updatedResourceCount+1;

		}else if(resourceType==ResourceType.RESOURCE_CLINICAL){
			new CacheStore(getApplicationContext(),29).savePubNewsList(cacheEntry2, ResourceType.RESOURCE_CLINICAL);
			isResourceClinicalExists = newsArrayList.size()==0?false:true;

			//for confirm updated
			updatedResourceCount= updatedResourceCount+1;

		}else if(resourceType==ResourceType.RESOURCE_SPECIAL_REPORT){
			new CacheStore(getApplicationContext(),30).savePubNewsList(cacheEntry2, ResourceType.RESOURCE_SPECIAL_REPORT);
			isResourceSpecialReportExists = newsArrayList.size()==0?false:true;

			//for confirm updated
			updatedResourceCount= updatedResourceCount+1;

		}else if(resourceType==ResourceType.RESOURCE_MULTIMEDIA){
			// An empty multimedia list is not saved, so store 31 keeps whatever it held before;
			// only the flag is cleared.
			if(newsArrayList.size() != 0){
				new CacheStore(getApplicationContext(),31).savePubNewsList(cacheEntry2, ResourceType.RESOURCE_MULTIMEDIA);
				isResourceMultimediaExists = true;
			} else {
				isResourceMultimediaExists = false;
			}
		} else {
			// Every other type, in practice the brand lists, lands here and is merged into store
			// 34.
			try{
				CacheStore brandResourceDb = new CacheStore(getApplicationContext(),34);
				CacheEntry2 tempCacheEntry = brandResourceDb.getPubNewsList(ResourceType.RESOURCE_BRAND);
				// The flag is only ever set to true here; an empty brand list leaves a true value
				// from the other brand load untouched.
				if(list.size() != 0){
					isBrandResourceExists = true;
				}

				if(tempCacheEntry == null) {
					brandResourceDb.savePubNewsList(cacheEntry2, ResourceType.RESOURCE_BRAND);
				} else {
					// New items come first, followed by the cached ones: if the first brand load
					// saved 3 items and the second brings 2, the entry ends with 5, the new 2
					// first.
					cacheEntry2.items.addAll(tempCacheEntry.items);
					brandResourceDb.savePubNewsList(cacheEntry2, ResourceType.RESOURCE_BRAND);
				}
			}catch(Exception e){
				e.getMessage();
			}
		}
	}


	@Override
	public final void onResult(HashMap responseObj, ApiRequest request) {
		final HashMap responseObject = responseObj;
		if (null == responseObject) {
			if (null != progressDialog)
				progressDialog.dismiss();
			alertHelper.showAlertDialog(MonographInfoActivity.this, getString(R.string.str_request_error),
					getString(R.string.str_network_error_long_desc), false);
		} else {
			try {
				// Both values are read from the task's map; a null status causes a
				// NullPointerException in the switch, which the outer catch absorbs.
				final String response = (String) responseObject.get("RESPONSE_STRING");
				final String responseStatus = (String) responseObject.get("RESPONSE_STATUS");
				
				switch (request) {
				
				case GET_PUB_RESOURCE_LIST_FOR_CLINICAL:
					if (responseStatus.equals("200")) {
						try {
							processResourceList(ResourceType.RESOURCE_CLINICAL, response);
						} catch (Exception e) {
							e.getMessage();
						}
					} 
					// Besides the dismissal after the switch, the clinical list also dismisses
					// here.
					if (progressDialog != null)
						progressDialog.dismiss();
					break;
					
				case GET_PUB_RESOURCE_LIST_FOR_NEWS:
					if (responseStatus.equals("200")) {
						try {
							processResourceList(ResourceType.RESOURCE_NEWS,response);
						} catch (Exception e) {
							e.getMessage();
						}
					}
					break;
					
				case GET_PUB_RESOURCE_LIST_FOR_SPECIAL_REPORT:
					if (responseStatus.equals("200")) {
						try {
							processResourceList(ResourceType.RESOURCE_SPECIAL_REPORT,response);
						} catch (Exception e) {
							e.getMessage();		
						}
					}
					break;
					
				case GET_PUB_RESOURCE_LIST_FOR_MULTIMEDIA:
					if (responseStatus.equals("200")) {
						try {
							processResourceList(ResourceType.RESOURCE_MULTIMEDIA,response);
						} catch (Exception e) {
							e.getMessage();
						}
					}
					break;
					
				case GET_DISEASE_RESOURCE:
					if (responseStatus.equals("200")) {
						try {
							// The disease response is an object whose diseaseResources list
							// decides the flag; the raw response text is stored in store 33
							// unparsed.
							ObjectMapper prop = new ObjectMapper();
							HashMap result = prop.readValue(response, HashMap.class);
							ArrayList<HashMap> list = (ArrayList<HashMap>) result.get("diseaseResources");
							if(list.size() != 0){
								isDiseaseResourceExists = true;
							}
							// use for caching the disease information
							CacheStore resourceDb = new CacheStore(getApplicationContext(),33);
							resourceDb.saveDiseaseResourceJson(response);

						} catch (Exception e) {
							e.getMessage();
						}
					}
					break;
					
				case GET_BRAND_RESOURCE_LIST :
					if (responseStatus.equals("200")) {
						if (responseStatus.equals("200")) {
							try {
								processResourceList(ResourceType.RESOURCE_BRAND,response);
							} catch (Exception e) {
								e.getMessage();
							}
						} else {
							ErrorDialogHelper.showErrorDialog(MonographInfoActivity.this, responseStatus, 3);
						}
					}
					break;
				case LOGIN:

					// Both 200 and 404 carry a body whose value field is either an error code or
					// the new token.
					if(responseStatus.equalsIgnoreCase("200") || responseStatus.equalsIgnoreCase("404")){

						try {

							JSONObject jObj = new JSONObject(response);
							JSONObject jObjObj = jObj.getJSONObject("MIMSCONSULT_RESPONSE");
							String val = jObjObj.getString("value");

							if(val.equalsIgnoreCase("INVALID_CREDENTIAL")){
								if (progressDialog != null)
									progressDialog.dismiss();
							} else if(val.equalsIgnoreCase("USER_NOT_FOUND")){
								if (progressDialog != null)
									progressDialog.dismiss();
							} else{

								// Any value other than the two error codes is taken as the token.
								token = val;
								final HashMap user = sessionManager.getSavedCredentials();
								String profession = (String)user.get("profession");
								String specialty = (String)user.get("specialty");

								if(profession == null){
									profession = "N/A"; 
								}
								if(specialty == null){
									specialty = "N/A"; 
								}

								// The token and credentials are saved only when a supported API
								// version is cached in store 5; without it no monograph fetch
								// follows.
								final CacheStore apiVersionDb = new CacheStore(getApplicationContext(), 5);
								final HashMap result = apiVersionDb.getApiVersion();
								if(result != null) {
									final String version = (String) result.get("supported_version");

									sessionManager.saveLoginWithToken(email, password, profession, specialty, token, version);

									if(version != null && monographName != null && productName != null && monographType!= null){
										monographFetchTask = new MonographTask(MonographInfoActivity.this);
										monographFetchTask.execute(monographName, monographType, productName,email,token,version);
									}
								}

							}
						} catch (JSONException e) {

							e.printStackTrace();
							ErrorDialogHelper.showErrorDialog(MonographInfoActivity.this, responseStatus, 1);
							progressDialog.dismiss();
						}
					}else{

						ErrorDialogHelper.showErrorDialog(MonographInfoActivity.this, responseStatus, 1);
						progressDialog.dismiss();
					}

					break;
				case MONOGRAPH:
					
					// The monograph branch touches views, so it runs on the UI thread. If onResult
					// already runs there, runOnUiThread executes at once; otherwise the Runnable
					// is queued and the dismissal after the switch may run first.
					MonographInfoActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							if (responseStatus.equalsIgnoreCase("200")) {
								try {
									Map<String, String> batteryMap = new HashMap<String, String>();
									ObjectMapper prop = new ObjectMapper();
									HashMap result = prop.readValue(response, HashMap.class);
									// Flags are added to the parsed map before rendering, since
									// the templates read them as section switches.
									prepareMonographFlags(result, monographType);
									// The requested type picks the template: B brief, F full, V
									// vidal, G generic and BAHASA. Any other type renders nothing.
									if (monographType.equals("B")) {
										renderMonograph(result, "brief-zh.mustache");
									} else if (monographType.equals("F")) {
										renderMonograph(result, "full-zh.mustache");
									} else if (monographType.equals("V")) {
										renderMonograph(result, "vidal-vi.mustache");
									} else if (monographType.equals("G")) {
										// as_basic must be present; its absence throws, which
										// lands in the catch below and shows the error dialog.
										if (result.get("as_basic").toString().equals("false")) {
											renderMonograph(result, "generic-zh.mustache");
										} else {
											renderMonograph(result, "generic-zh-other.mustache");
										}
									} else if (monographType.equals("BAHASA")) {
										renderMonograph(result, "bahasa.mustache");
									}

									retryCount = 0;

								} catch (Exception e) {
									e.printStackTrace();
									ErrorDialogHelper.showErrorDialog(MonographInfoActivity.this, responseStatus, 3);
									progressDialog.dismiss();
								}
							
							}else if (responseStatus.equalsIgnoreCase("401")){
								
								// A 401 triggers a fresh login with the saved credentials; the
								// LOGIN case then repeats the monograph fetch with the new token.
								HashMap user = sessionManager.getSavedCredentials();
								email = (String) user.get("email");
								password = (String) user.get("password");
								user.get("profession");
								user.get("specialty");
								loginTask = new LoginTask(MonographInfoActivity.this);
								loginTask.execute(email,password);
								
							} else if (responseStatus.equalsIgnoreCase("500")) {
								// Up to five retries are made: retryCount goes 1 through 5, each
								// time refetching. The sixth consecutive 500 raises it to 6,
								// renders the error template and resets it to 0.
								retryCount++;
								if (retryCount <= 5) {

									sessionManager = new AppPreferences(getApplicationContext());
									ArticleInfo user = sessionManager.getUserInfo();
									if(monographName != null && productName != null && monographType!= null){
										monographFetchTask = new MonographTask(MonographInfoActivity.this);
										monographFetchTask.execute(monographName, monographType, productName,user.title,user.author,user.url);
									}

								} else {
									Map<String, String> m = new HashMap<String, String>();
									m.put("description", getString(R.string.drugs_monograph_unable_to_display_desc));
									renderMonograph(m, "error.mustache");
									retryCount = 0;
								}
							}else {
								// Any other status shows an error dialog and also renders the
								// error template in the WebView.
								ErrorDialogHelper.showErrorDialog(MonographInfoActivity.this, responseStatus, 3);
								Map<String, String> m = new HashMap<String, String>();
								m.put("description", getString(R.string.drugs_monograph_unable_to_display_desc));
								renderMonograph(m, "error.mustache");
							}
						}

				});
					break;
					
				default:
					break;

				}// end of switch

				// Runs after every request type, so the progress dialog closes once any task
				// reports back.
				if(progressDialog != null){
					progressDialog.dismiss();
				}
			} // end of try
			catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Sets the flags the monograph templates use to decide which sections are shown
	 * and which ones are short enough to be displayed directly.
	 */
	private void prepareMonographFlags(Map result, String type) {
		// name, manufacturers, distributors, marketers, pregnancy_category and packing_and_price
		// must all be present; a missing one throws before rendering. Flags are only ever added as
		// true, never written as false.
		if(!((String) result.get("name")).equals((String) result.get("display_name"))){
			result.put("show_name_and_display_name",true);
		}
		if(((ArrayList)result.get("manufacturers")).size() > 0){
			result.put("manufacturers_has", true);
		}
		if(((ArrayList)result.get("distributors")).size() > 0){
			result.put("distributors_has", true);
		}
		if(((ArrayList)result.get("marketers")).size() > 0){
			result.put("marketers_has", true);
		}
		ArrayList<HashMap> pregnancyCategory = (ArrayList<HashMap>)result.get("pregnancy_category");
		if(pregnancyCategory.size() > 0){
			result.put("pregnancy_category_has", true);
			// Exactly one of codeA to codeX becomes "a" and the other four "n". For code "C" only
			// codeC is "a"; an unknown code sets none of the five keys, and a null code throws.
			for (HashMap hashMap : pregnancyCategory) {
				// check for pregnancy category of the package
				String code = (String)hashMap.get("code");
				if(code.equalsIgnoreCase("a")){
					hashMap.put("codeA", "a");
					hashMap.put("codeB", "n");
					hashMap.put("codeC", "n");
					hashMap.put("codeD", "n");
					hashMap.put("codeX", "n");
				} else if(code.equalsIgnoreCase("b")){
					hashMap.put("codeA", "n");
					hashMap.put("codeB", "a");
					hashMap.put("codeC", "n");
					hashMap.put("codeD", "n");
					hashMap.put("codeX", "n");
				} else if(code.equalsIgnoreCase("c")){
					hashMap.put("codeA", "n");
					hashMap.put("codeB", "n");
					hashMap.put("codeC", "a");
					hashMap.put("codeD", "n");
					hashMap.put("codeX", "n");
				} else if(code.equalsIgnoreCase("d")){
					hashMap.put("codeA", "n");
					hashMap.put("codeB", "n");
					hashMap.put("codeC", "n");
					hashMap.put("codeD", "a");
					hashMap.put("codeX", "n");
				} else if(code.equalsIgnoreCase("x")){
					hashMap.put("codeA", "n");
					hashMap.put("codeB", "n");
					hashMap.put("codeC", "n");
					hashMap.put("codeD", "n");
					hashMap.put("codeX", "a");
				}
			}
		}
		if(((ArrayList)result.get("packing_and_price")).size() > 0){
			result.put("packing_and_price_has", true);
		}
		if(((ArrayList)result.get("packshot")) != null  && ((ArrayList)result.get("packshot")).size() > 0){
			result.put("packshot_has", true);
		}

		// The _d flags mark text fields shorter than 200 characters. A 150-character contents sets
		// contents_d, a 200-character one does not, and an absent field sets nothing.
		if((String)result.get("contents") != null && ((String)result.get("contents")).length() < 200){
			result.put("contents_d", true);
		}
		if((String)result.get("indication") != null && ((String)result.get("indication")).length() < 200){
			result.put("indication_d", true);
		}
		if((String)result.get("dosage") != null && ((String)result.get("dosage")).length() < 200){
			result.put("dosage_d", true);
		}
		if((String)result.get("administration") != null && ((String)result.get("administration")).length() < 200){
			result.put("administration_d", true);
		}
		if((String)result.get("contra_indication") != null && ((String)result.get("contra_indication")).length() < 200){
			result.put("contra_indication_d", true);
		}
		if((String)result.get("warning") != null && ((String)result.get("warning")).length() < 200){
			result.put("warning_d", true);
		}
		if((String)result.get("precaution") != null && ((String)result.get("precaution")).length() < 200){
			result.put("precaution_d", true);
		}
		if((String)result.get("side_effect") != null && ((String)result.get("side_effect")).length() < 200){
			result.put("side_effect_d", true);
		}
		if((String)result.get("adverse_reaction") != null && ((String)result.get("adverse_reaction")).length() < 200){
			result.put("adverse_reaction_d", true);
		}
		if((String)result.get("drug_interaction") != null && ((String)result.get("drug_interaction")).length() < 200){
			result.put("drug_interaction_d", true);
		}
		if((String)result.get("interaction") != null && ((String)result.get("interaction")).length() < 200){
			result.put("interaction_d", true);
		}
		// The source key is lab_inteference while the flag written is lab_interference_d; the
		// templates have to use that flag name.
		if((String)result.get("lab_inteference") != null && ((String)result.get("lab_inteference")).length() < 200){
			result.put("lab_interference_d", true);
		}
		if((String)result.get("food_inteference") != null && ((String)result.get("food_inteference")).length() < 200){
			result.put("food_inteference_d", true);
		}
		if((String)result.get("caution") != null && ((String)result.get("caution")).length() < 200){
			result.put("caution_d", true);
		}
		if((String)result.get("storage") != null && ((String)result.get("storage")).length() < 200){
			result.put("storage_d", true);
		}
		if((String)result.get("description") != null && ((String)result.get("description")).length() < 200){
			result.put("description_d", true);
		}
		if((String)result.get("action") != null && ((String)result.get("action")).length() < 200){
			result.put("action_d", true);
		}
		if((String)result.get("pharmacodynamics") != null && ((String)result.get("pharmacodynamics")).length() < 200){
			result.put("pharmacodynamics_d", true);
		}
		if((String)result.get("pharmacokinetics") != null && ((String)result.get("pharmacokinetics")).length() < 200){
			result.put("pharmacokinetics_d", true);
		}

		// Unlike the other lists, mimsclasses may be absent. Its flag depends on the combined
		// length of all p_name values: three names of 50 characters give 150 and set mimsclass_d.
		ArrayList<HashMap> mimsClasses = (ArrayList<HashMap>) result.get("mimsclasses");
		if(mimsClasses != null){
			if(mimsClasses.size() > 0){
				result.put("mimsclass_has", true);
				StringBuffer sb = new StringBuffer();
				for (HashMap hashMap : mimsClasses) {
					sb.append((String)hashMap.get("p_name"));
				}
				if (sb.length() < 200) {
					result.put("mimsclass_d", true);
				}
			}
		}
		if((String)result.get("atc_classification") != null && ((String)result.get("atc_classification")).length() < 200){
			result.put("atc_classification_d", true);
		}
		if((String)result.get("poison_schedule") != null && ((String)result.get("poison_schedule")).length() < 200){
			result.put("poison_schedule_d", true);
		}
		if((String)result.get("special_feature") != null && ((String)result.get("special_feature")).length() < 200){
			result.put("special_feature_d", true);
		}

		if((String)result.get("food_interaction")!= null && ((String)result.get("food_interaction")).length() < 200){
			result.put("food_interaction_d", true);
		}
	}

	/**
	 * Renders the given template into the web view, or opens the monograph screen
	 * when the response lists a different set of monographs.
	 */
	private void renderMonograph(Map result, String templateFilename) {
		// Runtime exceptions are not caught here and propagate to the caller; only IO failures on
		// the assets are handled below.
		try {

			BufferedReader reader = new BufferedReader(new InputStreamReader(getAssets().open(templateFilename)));
			com.samskivert.mustache.Mustache.Compiler compiler = Mustache.compiler();
			// Makes empty strings count as false in sections, so a field holding "" hides its
			// section just like a missing key.
			compiler = compiler.emptyStringIsFalse(true);
			Template tmpl = compiler.compile(reader);
			reader.close();

			// A response that lists monographs may belong on the monograph list screen instead of
			// being rendered here.
			ArrayList<HashMap> resultMonograph = (ArrayList<HashMap>) result.get("monographs");
			if(resultMonograph != null)
			{
				boolean monographsChanged;
				// Lists of equal size are compared by how many monographs of each type they hold,
				// so order does not matter. Previous B, F against current F, B counts as
				// unchanged; previous B, F against current B, G counts as changed. keyData must
				// then contain a monographs list.
				if (keyData != null) {
					ArrayList<HashMap> previousMonographs = (ArrayList<HashMap>) keyData.get("monographs");
					if (previousMonographs.size() == resultMonograph.size()) {
						// compare how many monographs of each type both lists contain
						int previousBrief = 0, previousFull = 0, previousVidal = 0, previousGeneric = 0, previousOther = 0;
						for (int i = 0; i < previousMonographs.size(); i++) {
							String monographKind = (String) previousMonographs.get(i).get("type");
							if (monographKind.equals("B")) {
								previousBrief++;
							} else if (monographKind.equals("F")) {
								previousFull++;
							} else if (monographKind.equals("V")) {
								previousVidal++;
							} else if (monographKind.equals("G")) {
								previousGeneric++;
							} else {
								previousOther++;
							}
						}
						int currentBrief = 0, currentFull = 0, currentVidal = 0, currentGeneric = 0, currentOther = 0;
						for (int i = 0; i < resultMonograph.size(); i++) {
							String monographKind = (String) resultMonograph.get(i).get("type");
							if (monographKind.equals("B")) {
								currentBrief++;
							} else if (monographKind.equals("F")) {
								currentFull++;
							} else if (monographKind.equals("V")) {
								currentVidal++;
							} else if (monographKind.equals("G")) {
								currentGeneric++;
							} else {
								currentOther++;
							}
						}
						monographsChanged = !(previousBrief == currentBrief && previousFull == currentFull
								&& previousVidal == currentVidal && previousGeneric == currentGeneric
								&& previousOther == currentOther);
					} else {
						monographsChanged = true;
					}
				} else {
					monographsChanged = true;
				}
				// Callers marked WebAppInterfaceHandler_Drug always render here. Otherwise the
				// data goes to MonographActivity and this method returns without rendering,
				// leaving the progress dialog to the dismissal in onResult.
				if (monographsChanged && (caller == null || !caller.equals("WebAppInterfaceHandler_Drug"))) {
					Intent i = new Intent(Intent.ACTION_CALL);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.setClass(MonographInfoActivity.this, MonographActivity.class);
					i.putExtra("monographs", (HashMap) result);
					i.putExtra("display_name",displayName);
					i.putExtra("p_name",productName);
					i.putExtra("type",(String)result.get("type"));
					startActivity(i);
					return;
				}
			}

			// Written into the model so the templates can read the country code.
			result.put("countrycode", "CN");
			// Zip paths of guideline and patient-counselling icons are collected per ad order. Both
			// keys are set only when at least one order exists, and they may hold empty lists.
			ArrayList<HashMap> adOrders = (ArrayList<HashMap>) result.get("advertisement_orders");
			if(adOrders != null && adOrders.size() != 0){
				ArrayList guideline = new ArrayList();
				ArrayList counselling = new ArrayList();
				for (int i = 0; i < adOrders.size(); i++) {
					HashMap adOrder = adOrders.get(i);
					// Each order is converted to an AdvertisementOrder, and AdManager supplies its
					// banner slots.
					AdvertisementOrder adOrderObj = new AdvertisementOrder().fromMap(adOrder);
					AdManager manager = new AdManager(MonographInfoActivity.this, adOrderObj);
					AdSlots slots = manager.getBannerSlots();
					if(slots.guidelineIcon != null){
						guideline.add(slots.guidelineIcon.guidelinePathZip);
					}
					if(slots.patientCounsellingIcon != null){
						counselling.add(slots.patientCounsellingIcon.patientCounsellingPathZip);
					}
				}
				result.put("advertisement_guidelines", guideline);
				result.put("advertisement_patient_counselling", counselling);
			}

			// initialize the webView
			webView = (WebView) findViewById(R.id.webpage);
			webView.setVisibility(View.VISIBLE);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.addJavascriptInterface(new WebAppInterfaceHandler(MonographInfoActivity.this,result), "Android");
			// Diagnosis and interaction links are stripped before the empty OLE_LINK anchors are
			// removed. Each &#39; becomes a backslash followed by an apostrophe; the replacement
			// escapes the backslash once for Java and once for the regex.
			String monograph = stripTagsInLinks(tmpl.execute(result))
					.replaceAll("<a name=\"OLE_LINK[0-9][0-9]\" tabindex=\"[0-9]\"></a>", "")
					.replaceAll("<a name=\"OLE_LINK[0-9]\" tabindex=\"[0-9]\"></a>", "")
					.replaceAll("<a tabindex=\"-1\" name=\"OLE_LINK[0-9][0-9]\"></a>", "")
					.replaceAll("<a tabindex=\"[0-9][0-9]\" name=\"OLE_LINK[0-9][0-9]\"></a>", "")
					.replaceAll("<a tabindex=\"[0-9]\" name=\"OLE_LINK[0-9]\"></a>", "")
					.replaceAll("<a tabindex=\"[0-9]\" name=\"OLE_LINK[0-9]\"><strong><br>\\r\\n</strong></a>", "")
					.replaceAll("<a name=\"OLE_LINK[0-9][0-9]\" tabindex=\"-1\"></a>", "")
					.replaceAll("<a name=\"OLE_LINK[0-9]\" tabindex=\"-1\"></a>", "")
					.replaceAll("<a name=\"OLE_LINK[0-9]\" tabindex=\"[0-9]\"><strong><br>\\r\\n</strong></a>", "")
					.replaceAll("<a name=\"OLE_LINK2\" tabindex=\"-1\">（</a>", "（")
					.replaceAll("<a name=\"OLE_LINK17\" tabindex=\"-1\"><br>\\r\\n</a>", "")
					.replaceAll("<a tabindex=\"[0-9]\" name=\"[^\"]*\"></a>", "")
					.replaceAll("<a name=\"[^\"]*\" tabindex=\"[0-9]\"></a>", "")
					.replaceAll("&#39;","\\\\'");
			// The fragment is processed only when its start marker is found past index 0, and the
			// end marker must then follow it, or substring throws.
			int startpos = monograph.indexOf("***start:fragment***");
			int endpos = monograph.indexOf("***end:fragment***");

			if(startpos > 0){
				String content = monograph.substring(startpos , endpos);
				// Inside the fragment the HtmlToolTip classes are dropped, and each http href
				// followed by a space becomes an onclick that passes "open_url|", the URL and the
				// table-diagram title to Android.callJSONParameter. Both markers are then deleted.
				monograph = monograph.replace(content, content.replaceAll("class=\"HtmlToolTip\"", "").replaceAll("href=\"http([^<]*)\" ", " class='single image-link' onclick=\"Android.callJSONParameter('open_url|http$1|"+getString(R.string.str_tablediagram)+"');\"")).replace("***start:fragment***", "").replace("***end:fragment***", "");
			}

			// Matches an anchor, with its link text, that is directly followed by a font tag,
			// optionally a mailto one.
			Pattern pattern =  Pattern.compile("<a\\s(?:[^\\s>]*?\\s)*?href=\"(?:mailto:)?([^\"]*)\"[^>]*>((?:(?!</a>).)+?)</a><font");

			Matcher matcher = pattern.matcher(monograph);

			// The whole anchor, its text included, is replaced by the bare opening of the font
			// tag, so that link text disappears from the page.
			monograph = matcher.replaceAll("<font");

			if ("CN".equals("IN")) {
				monograph = monograph.replace("MIMS Class", "CIMS Class");
			}

			// String.valueOf turns a missing type into "null", which skips the brief-only
			// placeholders.
			String type = String.valueOf(result.get("type"));
			String brand_package = String.valueOf(result.get("brand_package"));
			if (type.equals("B")) {
				StringBuilder sb = new StringBuilder();

				// Standard and Comprehensive brand packages use the packing-price template with a
				// view image; every other package uses the plain one.
				String packingPriceFile = brand_package.equals("Standard") || brand_package.equals("Comprehensive") ? "packing_price_view_image.mustache" : "packing_price.mustache";
				BufferedReader preader = new BufferedReader(new InputStreamReader(getAssets().open(packingPriceFile)));
				compiler = Mustache.compiler();
				compiler = compiler.emptyStringIsFalse(true);
				Template t = compiler.compile(preader);
				preader.close();
				String packingPriceView = t.execute(result);

				// The packing-price HTML is rendered from the same model and spliced in at the
				// [PACKING_PRICE] placeholder.
				sb.append(monograph.replace("[PACKING_PRICE]", packingPriceView));

				if (templateFilename.equals("bahasa.mustache")) {
					monograph = sb.toString().replace("[MONOGRAPH_TYPE]", "bahasa");
				} else {
					monograph = sb.toString().replace("[MONOGRAPH_TYPE]", type);
				}
				monograph = monograph.replace("[FILENAME.PNG]","button_view_ZH-CHS.png");
			}

			// The asset base URL lets relative references in the generated HTML resolve to files
			// under assets.
			webView.loadDataWithBaseURL("file:///android_asset/", monograph, "text/html","UTF-8",null);
			webView.setWebViewClient(new WebViewClient(){

				@Override
				public void onReceivedError(WebView view, int errorCode, String description,
						String failingUrl) {}
				@Override
				public void onPageFinished(WebView view, String url) {
					// The dialog closes once the page has finished loading.
					if (null != progressDialog) {
						progressDialog.dismiss();
					}
				}
			});

			// The event name comes from the template file name; the error template matches none
			// and is tracked with an empty name.
			String eventName = "";
			if(templateFilename.equals("brief.mustache") || templateFilename.equals("brief-zh.mustache") || templateFilename.equals("brief-vi.mustache")){
				eventName = "View Concise Monograph";
			}else if(templateFilename.equals("full.mustache") || templateFilename.equals("full-zh.mustache") || templateFilename.equals("full-vi.mustache")){
				eventName = "View Full Monograph";
			}else if(templateFilename.equals("vidal.mustache") || templateFilename.equals("vidal-zh.mustache") || templateFilename.equals("vidal-vi.mustache")){
				eventName = "View Vidal Monograph";
			}else if(templateFilename.equals("generic.mustache") || templateFilename.equals("generic-zh.mustache") || templateFilename.equals("generic-zh-other.mustache") || templateFilename.equals("generic-vi.mustache") || templateFilename.equals("generic-in.mustache")){
				eventName = "View Generic Monograph";
			}else if(templateFilename.equals("bahasa.mustache")){
				eventName = "View Bahasa Monograph";
			}

			localeHelper.trackProperty(getApplication(), "Monograph", eventName, displayName, PropKey.PROP_1, 2);

			// When display_name is present, is_brand_portal must be too, or toString throws; the
			// broadcast asks listeners to update their title.
			if (result.get("display_name") != null) {
				String displayName = result.get("display_name").toString();

				Intent intent = new Intent();
				intent.setAction("com.mimsconsult.monographActivity.update_title");
				intent.putExtra("display_name", displayName);
				intent.putExtra("is_brand_portal", result.get("is_brand_portal").toString());

				sendBroadcast(intent);
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Removes the markup of links to diagnoses and interactions, keeping only their text.
	 */
	static String stripTagsInLinks(String content) {
		ArrayList<String> listMatches = new ArrayList<String>();
		// Matching runs over this copy, so the tag list is fixed before content starts changing.
		String tmpImagePattern = new String(content);
		String imagePattern = "<[^>]+>|<a name=\"OLE_LINK[1-9]\" tabindex\\=\"[0-9]\">";
		Pattern p = Pattern.compile(imagePattern);
		Matcher m = p.matcher(tmpImagePattern);
		while (m.find()) {
			listMatches.add(m.group(0));
		}
		for (int i = 0; i < listMatches.size(); i++) {
			String toRemove = listMatches.get(i);
			if((toRemove.contains("/diagnoses/")) || toRemove.contains("/interaction/")){
				// The search uses the already modified content; a tag whose span was rewritten by
				// an earlier step is no longer found and is skipped.
				int start = content.indexOf(toRemove);
				if(start != -1){
					int end = content.indexOf("</a>", start);
					if(end != -1){
						String stripped = content.substring(start, end + 4);
						String replace = new String(stripped).replaceAll("<[^>]+>", "");
						// Replaces every occurrence of the span, not only the first.
						content = content.replace(stripped, replace);
					}
				}
			}
		}
		return content;
	}

}

/*
 * Shows one guideline either as a web page or as page images taken from a downloaded zip, with
 * banner advertisements below it. onCreate chooses the path. With a data map and no "Monograph"
 * caller it logs in with the saved credentials, and onResult chains the LOGIN reply into a
 * GuidelineTask, then passes the GET_GUIDELINE_CONTENT reply to showBoxView or showZipGuideline.
 * Otherwise the links come straight from the intent. CacheStore option 12 is shared state: its map
 * holds page file lists keyed by guideline name, and its list holds the advertisement orders that
 * the Timer-driven adRotationTask cycles through bindData.
 */
package com.priratec.mimsconsult;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ZoomButtonsController;

import cn.mimsconsult.mims.com.R;

import com.google.android.gms.ads.AdListener;
import com.priratec.analytics.PropKey;
import com.priratec.mimsconsult.domain.AdvertisementOrder;
import com.priratec.mimsconsult.domain.AdsModels.AdManager;
import com.priratec.mimsconsult.domain.AdsModels.AdSlots;
import com.priratec.mimsconsult.domain.Product;
import com.priratec.mimsconsult.services.AdImageTask;
import com.priratec.mimsconsult.services.AdsTrackingTask;
import com.priratec.mimsconsult.services.ApiRequest;
import com.priratec.mimsconsult.services.GuidelineTask;
import com.priratec.mimsconsult.services.LoginTask;
import com.priratec.mimsconsult.services.TaskCallback;
import com.priratec.mimsconsult.utils.ActionBar;
import com.priratec.mimsconsult.utils.AdvertisementPackage;
import com.priratec.mimsconsult.utils.AppPreferences;
import com.priratec.mimsconsult.utils.ArticleInfo;
import com.priratec.mimsconsult.utils.CacheStore;
import com.priratec.mimsconsult.utils.ErrorDialogHelper;
import com.priratec.mimsconsult.utils.NavigationHelper;
import com.priratec.mimsconsult.utils.ResultHolder;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;
import org.json.JSONObject;

import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;

/**
 * LoginTask, GuidelineTask and AdsTrackingTask are built with this activity, so their replies
 * arrive at onResult, told apart by their ApiRequest value.
 */
public class GuidelinesActivity extends SimpleAdsPackageController implements
		TaskCallback {
	/**
	 * Fills the parent width, wraps its content height and anchors to the bottom edge.
	 */
	public final static FrameLayout.LayoutParams FULL_CENTER = new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);

	/**
	 * Intent extra key for the serialized HashMap that carries the guideline name and UUID.
	 */
	public static String dataKey = "KEY_DATA";
	private ViewPager viewPager;

	/**
	 * Set when a banner is tapped, to the product that the tap opens.
	 */
	protected Product currentAd2;
	/**
	 * Next position in the cached order list for adRotationTask; it starts at 0 and wraps.
	 */
	protected int adIndex2;
	/**
	 * Guideline UUID from the extras map, sent with the GuidelineTask request after login.
	 */
	private String guidelineKey;
	/**
	 * Read from the saved credentials in onCreate and saved again with the token in onResult.
	 */
	private String email, password;
	HashMap extras;
	private LoginTask loginTask5;
	private GuidelinePagerAdapter pagerAdapter;
	String title;
	protected AppPreferences session;
	private GalleryViewPager galleryPager;

	/**
	 * Created only by showZipGuideline when orders exist; cancelled in onPause and onDestroy.
	 */
	private Timer timer;
	protected ProgressDialog progressDialog;
	/**
	 * Serialized order list from the "ads_packages" extra, wrapped into a package for rotation.
	 */
	private ArrayList adPackages;
	// Shows the next cached advertisement order, wrapping around at the end
	Runnable adRotationTask = new Runnable() {

		public void run() {

			// The cache is reread on every tick, so the rotation uses whatever order list
			// showZipGuideline last saved.
			ResultHolder result = (new CacheStore(GuidelinesActivity.this,
					12)).getContent();

			// Wraps the index: with 3 orders it takes indices 0, 1 and 2, then 3 > 2 resets it to
			// 0.
			if (adIndex2 > (result.list.size() - 1)) {

				adIndex2 = 0;
			}

			bindData((AdvertisementOrder) result.list.get(adIndex2));

			adIndex2++;

		}

	};

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call below.
		setContentView(R.layout.guidelines_detail_layout);
		session = new AppPreferences(getApplicationContext());

		final Intent intent = getIntent();
		String caller = intent.getStringExtra("caller");

		// Null when the caller passed no data map, which sends control to the intent-link branch.
		extras = (HashMap) intent.getSerializableExtra(dataKey);

		ActionBar bar = (ActionBar) findViewById(R.id.actionbar);
		bar.setHomeAction(new CloseGuidelinesAction(this));
		// The login path needs a data map and a caller other than "Monograph"; a null caller
		// counts as not "Monograph".
		if ((caller == null || !caller.equals("Monograph"))
				&& extras != null) {
			title = (String) extras.get("name");
			extras.get(GuidelinesBrowseActivity.SPECIALITY_KEY);
			guidelineKey = (String) extras.get(GuidelinesBrowseActivity.UUID_KEY);
			session = new AppPreferences(getApplicationContext());
			HashMap creds = session.getSavedCredentials();
			email = (String) creds.get("email");
			password = (String) creds.get("password");
			// With no connection, only the alert is shown and no request is made.
			connectionDetector = new com.handmark.pulltorefresh.library.internal.NetworkChecker(
						getApplicationContext(), this);
				// check for Internet status
				if (connectionDetector.isConnected()) {
					// The dialog stays up until an onResult error path, a WebView page finish or
					// the gallery setup dismisses it.
					progressDialog = new ProgressDialog(this);
					progressDialog.setMessage(getString(R.string.str_please_wait));
					progressDialog.setIndeterminate(false);
					progressDialog.setCancelable(true);
					progressDialog.show();
					loginTask5 = new LoginTask(this);
					// The reply arrives at onResult as LOGIN and starts the content request.
					loginTask5.execute(new String[] { email, password });
					// Records a Guideline Detail view for analytics.
					localeHelper.trackProperty(getApplication(), "Guidelines", "Guideline Detail", null, PropKey.PROP_13, 2);
					if ("CN".equals("IN")) {
						showBannerAd((RelativeLayout) findViewById(R.id.data_layout), new AdListener(){
							@Override
							public void onAdFailedToLoad(int errorCode) {
								RelativeLayout rlayout2 = (RelativeLayout) findViewById(R.id.data_layout);
								RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) rlayout2
										.getLayoutParams();
								params2.setMargins(0, 0, 0, 0);
								rlayout2.setLayoutParams(params2);
							}

							@Override
							public void onAdLoaded() {
								RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.ads_layout);
								rlayout.setVisibility(View.VISIBLE);
							}
						});
					}
				} else {
					// Internet connection is not present
					// Ask user to connect to Internet
					dialogHelper
							.showAlertDialog(this, getString(R.string.str_network_error),
									getString(R.string.str_network_error_long_desc), false);
				}

			if (title != null) {
				bar.setTitle(title);
			}
			// The bookmark action is added only on the login path.
			bar.addAction(new GuidelineBookmarkAction(this));

		} else {
			// The intent path reads the zip link, an optional viewer URL and the title directly
			// from extras.
			String linkZip = intent.getStringExtra("link_zip");
			String linkboxview = intent.getStringExtra("link_url");
			title = intent.getStringExtra("title");
			progressDialog = new ProgressDialog(
					GuidelinesActivity.this);
			progressDialog.setMessage(getString(R.string.str_please_wait));
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(true);
			progressDialog.show();
			
			// Only these three callers reach the cache and WebView logic; any other caller
			// downloads the zip at once.
			if(caller.equals("Monograph") || caller.equals("DiseaseResource") || caller.equals("Monograph_Local_PI")) {			
			if(caller.equals("DiseaseResource"))
				bar.setTitle(title);
			
			// This is the option-12 cache, the same store that holds page file lists and rotated
			// orders.
			ResultHolder result = (new CacheStore(this,
					12)).getContent();
			// An empty viewer URL means zip content: a cached entry for the title means the pages
			// are already extracted, otherwise the zip is downloaded.
			if (linkboxview.isEmpty()) {
				if (result != null) {
					// if exist in the cache
					if (result.map.containsKey(title)) {
						saveAdIndex();
					} else {
						new GuidelinesDownloadTask(this, this, title)
								.execute(new String[] { linkZip });
					}
				} else {
						new GuidelinesDownloadTask(this, this,
							title).execute(new String[] { linkZip });
				}
	
			} else {
				// A viewer URL ending in "pdf" in any case, such as "Guide.PDF", still goes
				// through the zip path with linkZip; other URLs open in the WebView.
				if (((String) linkboxview.toLowerCase()).endsWith("pdf")) {
					if (result != null) {
						// if exist in the cache
						if (result.map.containsKey(title)) {
							saveAdIndex();
						} else {
							new GuidelinesDownloadTask(this, this, title)
									.execute(new String[] { linkZip });
						}
					} else {
							new GuidelinesDownloadTask(this, this,
								title).execute(new String[] { linkZip });
					}
				} else {
					// Same WebView setup as showBoxView.
					RelativeLayout boxLayout = (RelativeLayout) findViewById(R.id.boxview_layout);
					boxLayout.setVisibility(View.VISIBLE);
					final WebView view = (WebView) findViewById(R.id.webview_boxview);
					view.getSettings().setAllowFileAccess(true);		
					view.getSettings().setJavaScriptEnabled(true);
					// File URLs may not read other files or other origins; these settings exist
					// from API 16.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						view.getSettings().setAllowFileAccessFromFileURLs(false);
						view.getSettings().setAllowUniversalAccessFromFileURLs(false);
					}
					view.getSettings().setBuiltInZoomControls(true);
					// From API 11 the on-screen zoom buttons are hidden while pinch zoom stays on;
					// the Runnable runs at once on this thread.
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
						Runnable rn = new Runnable() {
							public void run() {
								view.getSettings().setDisplayZoomControls(false);
							}
						};
						rn.run();
					} else {
						// Older versions expose no such setting, so the zoom controller is fetched
						// by reflection and its container hidden; any failure is only logged.
						try {
							Method method = view.getClass().getMethod(
									"getZoomButtonsController");
							ZoomButtonsController zoomButtons = (ZoomButtonsController) method
									.invoke(view, null);
							zoomButtons.getContainer()
									.setVisibility(View.GONE);
	
						} catch (IllegalAccessException e1) {
							e1.printStackTrace();
						} catch (InvocationTargetException e2) {
							e2.printStackTrace();
						} catch (NoSuchMethodException e3) {
							e3.printStackTrace();
						}
					}
	
					view.getSettings().setLoadWithOverviewMode(true);
					view.getSettings().setUseWideViewPort(true);
					view.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
					view.setScrollbarFadingEnabled(false);
					view.setVisibility(View.VISIBLE);
					view.loadUrl(linkboxview);
					// When a page finishes, a script calls $('#pImage').show() in the page after
					// 300 ms, and the wait dialog is closed.
					view.setWebViewClient(new WebViewClient() {
						public void onPageFinished(WebView view, String url) {
							view.loadUrl("javascript:window.setTimeout(\"$('#pImage').show();\",300);");
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
						}
	
					});
				}
			}
			// An optional single order passed by the caller is shown at once, without rotation.
			AdvertisementOrder adsPackage = (AdvertisementOrder) intent
					.getSerializableExtra("ads_package");
			if (adsPackage != null) {
				bindData(adsPackage);
			}
			adPackages = (ArrayList) intent
					.getSerializableExtra("ads_packages");

			// A passed order list is wrapped as a package (order 1, version 0, enabled false) and
			// handed to the inherited rotation.
			if (adPackages != null) {
				AdvertisementPackage adsPackage2 = new AdvertisementPackage();
				adsPackage2.items = adPackages;
				adsPackage2.order = 1;
				adsPackage2.version = 0;
				adsPackage2.enabled = false;

				configure(null, "", 22, this);

				bindData(adsPackage2);
				setAutoReload(true);
				// Checking the rotating flag keeps a second rotation from starting.
				if (!this.rotating) {
					startRotation();
				}
				
			}
			
			} else {
				// Callers outside the three names always download the zip, with no cache check.
				new GuidelinesDownloadTask(this, this, title)
						.execute(new String[] { linkZip });
			}
		}

	}

	@Override
	protected void onPause() {
		// Stopping the timer keeps ticks from posting to a paused or finished activity.
		if (timer != null) {
			timer.cancel();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public final void onResult(HashMap result, ApiRequest method) {
		// A null result means the request failed with no reply.
		if (result == null) {
			if(this.progressDialog != null) this.progressDialog.dismiss();
			dialogHelper.showAlertDialog(this,
					getString(R.string.str_request_error),
					getString(R.string.str_network_error_long_desc), false);
			return;
		}
		try {
			String response_data = (String) result
					.get("RESPONSE_STRING");
			String response_Status = (String) result
					.get("RESPONSE_STATUS");
			
			switch (method) {	
			case LOGIN:
				// A 404 is parsed like a 200, so the value field in its body decides the outcome.
				if (response_Status.equalsIgnoreCase("200")
						|| response_Status.equalsIgnoreCase("404")) {
					try {
						JSONObject json = (JSONObject) new JSONObject(
								response_data)
								.getJSONObject("MIMSCONSULT_RESPONSE");
						String token = json.getString("value");
						// INVALID_CREDENTIAL and USER_NOT_FOUND only close the dialog; any other
						// value is treated as the session token.
						if (token.equalsIgnoreCase("INVALID_CREDENTIAL")) {
							// Invalid Username or Password
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
						} else if (token.equalsIgnoreCase("USER_NOT_FOUND")) {
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
						} else {
							// save user information in shared preferences

							HashMap profile = session.getSavedCredentials();
							String profession = (String) profile.get("profession");
							String specialty = (String) profile.get("specialty");
							// A missing profession or specialty is saved as "N/A".
							if(profession == null)
								profession = "N/A";
							if(specialty == null)
								specialty = "N/A";
					
							// get notice version record for supported version
							CacheStore notice_rec = new CacheStore(
									getApplicationContext(),
									5);
							// The cached API version record supplies supported_version; without it
							// nothing is saved and no content is requested.
							HashMap hmap = notice_rec.getApiVersion();
							if (hmap != null) {
								String tstring = (String) hmap
										.get("supported_version");
								// use shared preference to store email,token and ...
								String email = this.email;
								String password = this.password;
								session.saveLoginWithToken(email, password, profession, specialty, token, tstring);
								// Arguments go in this order: platform, guideline UUID, email,
								// token, supported version.
								if (tstring != null) {
									GuidelineTask guideLinestask = new GuidelineTask(
											this,
											ApiRequest.GET_GUIDELINE_CONTENT);
									guideLinestask.execute(new String[] { "Android",
											guidelineKey, email,token,tstring });
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ErrorDialogHelper.showErrorDialog(this, response_Status,
								1);
						progressDialog.dismiss();
					}

				} else {
					// Any other status shows an error dialog built from the status code.
					ErrorDialogHelper.showErrorDialog(this, response_Status,
							1);
					progressDialog.dismiss();
				}
				break;
			case GET_GUIDELINE_CONTENT:
				// Jackson parses the reply into a map; on failure the dialog closes, an error
				// shows and break leaves the switch.
				ObjectMapper jack = new ObjectMapper(); 
				Map guidelineContent = null; 
				try{ 
					guidelineContent = jack.readValue(response_data.toString(), HashMap.class);

				}catch(Exception e){ 
					e.printStackTrace(); 
					if (progressDialog != null) progressDialog.dismiss();
					dialogHelper.showAlertDialog(this,
							getString(R.string.str_request_error),
							getString(R.string.str_network_error_long_desc), false);
					break;
				} 

				// A non-empty link_boxview opens the web view; a missing or empty one falls back
				// to the zip pages.
				if(guidelineContent.containsKey("link_boxview") && !(guidelineContent.get("link_boxview").equals("")))
					showBoxView(guidelineContent);
				else
					showZipGuideline(guidelineContent);
				
				
				// Each order map becomes an AdvertisementOrder; exactly one is shown as a fixed
				// banner, any other count, zero included, is packaged for rotation.
				ArrayList<AdvertisementOrder> ordersPar = new ArrayList<AdvertisementOrder>();
				ArrayList<HashMap> adsOrdrers = null;
				adsOrdrers = (ArrayList<HashMap>)guidelineContent.get(
						"advertisement_orders");
				
				if(adsOrdrers != null && adsOrdrers.size() != 0) {
					for(int i=0;i<adsOrdrers.size();i++){
						ordersPar.add(new AdvertisementOrder().fromMap((HashMap) adsOrdrers.get(i)));
					}
				}
				if(ordersPar.size() == 1){
					bindData((AdvertisementOrder)ordersPar.get(0));
				}else{
					AdvertisementPackage adsPackage2 = new AdvertisementPackage();
					adsPackage2.items = ordersPar;
					adsPackage2.order = 1;
					adsPackage2.version = 0;
					adsPackage2.enabled = false;

					configure(null, "", 22, this);

					bindData(adsPackage2);
					setAutoReload(true);
					if (!this.rotating) {
						startRotation();
					}
				}
				break;
			case UPDATE_ADS_TRACKING:
				// On 200 the ref_key is recorded with AdManager, whose isNewAdKey bindData checks
				// before it reports a view.
				if (response_Status.equalsIgnoreCase("200")) {
					try {
						AdManager adManager = new AdManager(this,null);
						adManager.addAdKey(
								((String) result
										.get("ref_key"))
										.toString(), false);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Shows the content URL from link_boxview in the WebView, with the same settings as the intent
	 * path in onCreate.
	 */
	private void showBoxView(Map gMap) {
		RelativeLayout boxLayout = (RelativeLayout) findViewById(R.id.boxview_layout);
		boxLayout.setVisibility(View.VISIBLE);

		final WebView view = (WebView) findViewById(R.id.webview_boxview);
		view.getSettings().setAllowFileAccess(true);
		view.getSettings().setJavaScriptEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			view.getSettings().setAllowFileAccessFromFileURLs(false);
			view.getSettings().setAllowUniversalAccessFromFileURLs(false);
		}
		view.getSettings().setBuiltInZoomControls(true);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			Runnable rn = new Runnable() {
				public void run() {
					view.getSettings().setDisplayZoomControls(false);
				}
			};
			rn.run();
		} else {
			try {
				Method method = view.getClass().getMethod(
						"getZoomButtonsController");
				ZoomButtonsController zoomButtons = (ZoomButtonsController) method
						.invoke(view, null);
				zoomButtons.getContainer().setVisibility(View.GONE);

			} catch (IllegalAccessException e1) {
				e1.printStackTrace();
			} catch (InvocationTargetException e2) {
				e2.printStackTrace();
			} catch (NoSuchMethodException e3) {
				e3.printStackTrace();
			}
		}
		view.getSettings().setLoadWithOverviewMode(true);
		view.getSettings().setUseWideViewPort(true);
		view.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		view.setScrollbarFadingEnabled(false);
		view.setVisibility(View.VISIBLE);
		view.loadUrl(gMap.get("link_boxview").toString());
		view.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				view.loadUrl("javascript:window.setTimeout(\"$('#pImage').show();\",300);");

				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		});
	}
	/**
	 * Shows the cached page files for the title field; the option-12 map must already hold that
	 * title.
	 */
	public final void saveAdIndex() {
		
		RelativeLayout boxLayout = (RelativeLayout) findViewById(R.id.link_zip_layout);
		boxLayout.setVisibility(View.VISIBLE);

		CacheStore cache = new CacheStore(getApplicationContext(),12);
		ResultHolder result = cache.getContent();
		ArrayList list = (ArrayList) result.map.get(title);
		String release = Build.VERSION.RELEASE;
		// Android 2.x and 3.x show the extracted page images in the touch gallery
		if (release.startsWith("2") || release.startsWith("3")) {
				// Sorting puts the page files in order before they are paged.
				Collections.sort(list, new CaseInsensitiveComparator(this));

				String path = Environment.getExternalStorageDirectory()
						.getAbsolutePath().toString();
				ArrayList<String> mImages = new ArrayList<String>();
				for (int i = 0; i < list.size(); i++) {
					// For title "Asthma" and file "asthma_page1.jpg" this gives
					// <storage>/mimsmobile/CHINA/Asthma/asthma_page1.jpg.
					mImages.add(path + String.format("/mimsmobile/%s/%s/%s", "CHINA", title, list.get(i)));
				}
				  ru.truba.touchgallery.GalleryWidget.FilePagerAdapter pagerAdapter2 = new ru.truba.touchgallery.GalleryWidget.FilePagerAdapter(this, mImages);
				  galleryPager = (GalleryViewPager) findViewById(R.id.truba_pager);
				  // Keeps three pages on each side of the current one in memory.
				  galleryPager.setOffscreenPageLimit(3);
				  galleryPager.setAdapter(pagerAdapter2);
				  galleryPager.setVisibility(View.VISIBLE);
				  viewPager = (ViewPager) findViewById(R.id.pager);
				 viewPager.setVisibility(View.GONE);
				  if(this.progressDialog != null) this.progressDialog.dismiss();

		} else {
				pagerAdapter = new GuidelinePagerAdapter(this, this,
						title);
				pagerAdapter.createPages(0);
				viewPager = (ViewPager) findViewById(R.id.pager);
				viewPager.setAdapter(pagerAdapter);
				viewPager.setCurrentItem(0);
		}
	}

	/**
	 * Caches the reply's orders, starts their rotation, and then either shows already extracted
	 * pages or downloads the zip.
	 */
	private void showZipGuideline(Map gMap) {
		RelativeLayout boxLayout = (RelativeLayout) findViewById(R.id.link_zip_layout);
		boxLayout.setVisibility(View.VISIBLE);

		// link_zip is preferred; link is the fallback.
		String guideLineZip = (String) gMap.get("link_zip");
		if (guideLineZip == null) {
			guideLineZip = (String) gMap.get("link");
		}
		int option = 12;
		
		CacheStore cache = new CacheStore(this,option);
		
		ResultHolder result = cache.getContent();
		// An empty cache gets a new holder with an empty list and map, so the steps below can
		// write to it.
		if (result == null) {
			result = new ResultHolder();
		}
		if (result.list == null) {
			result.list = new ArrayList();
		}
		if(result.map == null) {
			result.map = new HashMap();
		}
		// The expected page prefix comes from the zip file name: ".../Asthma%20Guide.zip" gives
		// "Asthma%20Guide.zip", and decoding gives "Asthma Guide".
		String fname = guideLineZip.substring(guideLineZip.lastIndexOf('/') + 1);
		String title = URLDecoder.decode(fname.replace(".zip", ""));

		
		ArrayList<HashMap> adsOrdrers = (ArrayList<HashMap>) gMap.get("advertisement_orders");
		// first clean up
		result.list = new ArrayList();	
		if(adsOrdrers != null) {
			for(int i=0;i<adsOrdrers.size();i++){
				result.list.add(new AdvertisementOrder().fromMap((HashMap) adsOrdrers.get(i)));
			}
			cache.saveContent(result);
			if(adsOrdrers.size() != 0) {
				// start timer
				 timer = new Timer();
				 
				// The first tick fires at once, then every 4000 ms. Each tick is posted to the UI
				// thread because bindData changes views.
				timer.schedule(new TimerTask() {

					public void run() {
						runOnUiThread(adRotationTask);
					}

				}, 0, 4000);
				}
			}
		if (result != null) {
			// if exist in the cache
			ArrayList list = (ArrayList) result.map.get((String) gMap
					.get("name"));

			String pathString = Environment.getExternalStorageDirectory()
					.getAbsolutePath().toString();

			// Cached pages are used only if the first file matches the prefix and every file still
			// exists on storage.
			if (list != null && list.size() != 0) {
				String file1st = ((String) list.get(0)).toLowerCase();
				// For "Asthma Guide" the first file must start with "asthma guide_page"; otherwise
				// the cache entry is dropped.
				String tmp = title + "_page";
				tmp = tmp.toLowerCase();
				if (!file1st.startsWith(tmp)) {
					result.map.remove((String) gMap
							.get("name"));

					cache.saveContent(result);
				}
				boolean reDownload = false;
				// One missing file is enough to drop the entry and download the zip again.
				for (int i = 0; i < list.size(); i++) {
					
					File f = new File(pathString + String.format("/mimsmobile/%s/%s/%s", "CHINA", gMap.get("name"), list.get(i)));
					if (!f.exists()) {
						reDownload = true;
						break;
					}
				}
				if (reDownload) {
					result.map.remove((String) gMap.get("name"));
					cache.saveContent(result);
				}
				// The map is keyed by the reply's name field, while the prefix comes from the zip
				// file name.
				if(result.map.containsKey((String) gMap.get("name")) && file1st.startsWith(tmp) && !(reDownload)) {
					saveAdIndex();
				}else {
					new GuidelinesDownloadTask(this, this,
							(String) gMap.get("name")).execute(new String[] { guideLineZip });
				}
			}
			else {
				new GuidelinesDownloadTask(this, this,
						(String) gMap.get("name")).execute(new String[] { guideLineZip });
			}
		}else {
			new GuidelinesDownloadTask(this, this,
					(String) gMap.get("name")).execute(new String[] { guideLineZip });
		}

	}
	/**
	 * Shows one order's banner, links its tap action, sizes the ad and data areas, and reports a
	 * view once for each new order ID.
	 */
	@Override
	public void bindData(final AdvertisementOrder order) {
		final ImageView adsImage = (ImageView) findViewById(R.id.ads_image);

		final AdManager adManager = new AdManager(this,order);
		final AdSlots slots = adManager.getBannerSlots();
		// Without a banner slot, nothing is shown or tracked.
		if (slots == null || slots.banner == null) return;
		String imageURL = slots.banner.resourcePath;

		AdImageTask iconTask = new AdImageTask(adsImage);
		iconTask.execute(new String[] { imageURL });
		RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.ads_layout);

		sizeAdView(adsImage, slots.bannerHeight, slots.bannerWidth, rlayout);
		adsImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Without a full ad, a tap opens the banner product's monograph and finishes the
				// activity; with one, the full ad screen opens.
				if(slots.fullAd == null) {
					Product adsValue = slots.banner.product;
					NavigationHelper.openMonograph(GuidelinesActivity.this, adsValue.productName,
							adsValue.type, adsValue.brandName,adsValue.brandName,
							"Guideline",true);
					((Activity) adManager.context).finish();
					currentAd2 = (Product) slots.banner.product;
				} else {
					currentAd2 = (Product) slots.fullAd.product;
					NavigationHelper.openFullAds(GuidelinesActivity.this, order, currentAd2, slots.adValue, slots.label, slots.fullAd.resourcePath, "Guideline");
				}
			}
		});
		// Banner height is in dp: 50 dp at density 2.0 gives 100 px.
		final float pixels = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, slots.bannerHeight, getResources()
						.getDisplayMetrics());

		RelativeLayout adsLayout = (RelativeLayout) findViewById(R.id.ads_layout);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) adsLayout.getLayoutParams();
		// The ad area is aligned to the bottom, and the same pixel value becomes the data area's
		// bottom margin so the banner does not cover content.
		layoutParams.setMargins(0, (int) pixels, 0, 0);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		adsLayout.setLayoutParams(layoutParams);
		adsLayout.setVisibility(View.VISIBLE);

		RelativeLayout dataLayout = (RelativeLayout) findViewById(R.id.data_layout);
		RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) dataLayout
				.getLayoutParams();
		layoutParams2.setMargins(0, 0, 0, (int) pixels);
		dataLayout.setLayoutParams(layoutParams2);
		session = new AppPreferences(this);
		ArticleInfo userdata = session.getUserInfo();

		AdsTrackingTask updatetask = new AdsTrackingTask(this, ApiRequest.UPDATE_ADS_TRACKING);
		// The view is reported only when AdManager says this order ID is new; the reply returns to
		// onResult as UPDATE_ADS_TRACKING.
		if(adManager.isNewAdKey(order.advertisementOrderId)) {	
			updatetask
					.execute(new String[] { slots.adValue,
							order.advertisementOrderId,
							order.packageType,slots.label,"view",userdata.title });
			Log.d("CRITE","Send ADS "+ slots.adValue);
		} else {
			Log.d("CRITE","Dunt Send Ads"+ slots.adValue);
		}
	}
	/**
	 * Reloads and resizes the banner for the inherited currentAd, with no click handler and no
	 * tracking.
	 */
	@Override
	protected final void onAdDisplayed() {
		AdManager adManager = new AdManager(this,currentAd);
		AdSlots slots = adManager.getBannerSlots();
		if (slots == null || slots.banner == null) return;
		
		ImageView adsImage = (ImageView) findViewById(R.id.ads_image);
		String imageURL = slots.banner.resourcePath;
		new AdImageTask(adsImage).execute(new String[] { imageURL });
		RelativeLayout adsLayout = (RelativeLayout) findViewById(R.id.ads_layout);
		sizeAdView(adsImage, slots.bannerHeight, slots.bannerWidth, adsLayout);
	}
}

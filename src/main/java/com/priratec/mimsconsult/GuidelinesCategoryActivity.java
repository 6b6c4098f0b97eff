/*
 * Shows guideline specialties as a list and runs a rotating ad banner beneath it. onCreate reads
 * the guideline list that GuidelinesMainLayout caches, gathers guideline names under each
 * specialty, sorts the groups by name and binds them; tapping a group opens
 * GuidelinesBrowseActivity for that specialty. When a connection is detected, it requests ad
 * packages. onResult moves all reply handling to the UI thread: ad packages start rotation, a
 * tracking reply stores its ref_key, and any other reply rebuilds the list. bindData shows each
 * banner, opens the full ad on tap and reports a view the first time an order is seen.
 */
package com.priratec.mimsconsult;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SimpleAdapter;

import cn.mimsconsult.mims.com.R;

import com.google.android.gms.ads.AdListener;
import com.priratec.analytics.PropKey;
import com.priratec.mimsconsult.domain.AdvertisementOrder;
import com.priratec.mimsconsult.domain.Product;
import com.priratec.mimsconsult.domain.AdsModels.AdManager;
import com.priratec.mimsconsult.domain.AdsModels.AdSlots;
import com.priratec.mimsconsult.services.AdImageTask;
import com.priratec.mimsconsult.services.AdsTrackingTask;
import com.priratec.mimsconsult.services.ApiRequest;
import com.priratec.mimsconsult.services.PagedListTask;
import com.priratec.mimsconsult.services.TaskCallback;
import com.priratec.mimsconsult.utils.AppPreferences;
import com.priratec.mimsconsult.utils.ArticleInfo;
import com.priratec.mimsconsult.utils.CacheStore;
import com.priratec.mimsconsult.utils.ContentUtils;
import com.priratec.mimsconsult.utils.NavigationHelper;

import org.codehaus.jackson.map.ObjectMapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class GuidelinesCategoryActivity extends SimpleAdsPackageController implements TaskCallback {


	/**
	 * List of specialties; bindData reserves its bottom margin for the banner, and the margin is
	 * cleared when a banner ad fails to load.
	 */
	ListView listView;
	/**
	 * Product of the ad slot last tapped, set just before the full ad is opened.
	 */
	Product product;
	ListAdapter adapter;
	/**
	 * Dismissed once ad packages are parsed, and only touched when non-null.
	 */
	private ProgressDialog progressDialog;

	public GuidelinesCategoryActivity() {
	}
	
	
	/**
	 * Listener for the banner-ad path: on failure the list's margins drop to zero so it fills the
	 * space the ad would take, and on success the ads container is made visible. The casts assume
	 * the list sits inside a RelativeLayout.
	 */
	private AdListener createAdListener() {
		return new AdListener() {
		 
			public void onAdFailedToLoad(int recId) {
				ListView layout = (ListView) findViewById(R.id.guideline_list);
				LayoutParams layoutParams = (LayoutParams) layout.getLayoutParams();
		        layoutParams.setMargins(0, 0, 0, 0);
				layout.setLayoutParams(layoutParams);
			}
		 
			public void onAdLoaded() {
				RelativeLayout layout = (RelativeLayout) findViewById(R.id.ads_layout);
				layout.setVisibility(RelativeLayout.VISIBLE);
			}
		};
	}
	
	
	 /* Ads New Package */
	private void loadAdsPage() {
		// The four AdManager ad types are joined with commas into a single request value.
		String advType = AdManager.advMsePrime + "," + AdManager.advMseRob + "," + AdManager.advMpgPrime + "," + AdManager.advMpgRob;
		// The response comes back through onResult as GET_AD_PACKAGES_LIST.
		configure(new PagedListTask(this,ApiRequest.GET_AD_PACKAGES_LIST), advType, 20, this);
		// loadPage runs the task configured on the line above, so configure must be called first.
		loadPage();
	}

	/**
	 * Receives the advertisement order to display and does nothing unless that order has a banner
	 * slot.
	 */
	@Override
	public void bindData(final AdvertisementOrder adOrder) {
		ImageView adsImage = (ImageView) findViewById(R.id.ads_image);
		final AdManager am_mgr = new AdManager(this, adOrder);
		final AdSlots adSlots = am_mgr.getBannerSlots();

		if (adSlots != null && adSlots.banner != null) {
			new AdImageTask(adsImage).execute(adSlots.banner.resourcePath);
			// A tap opens the full ad, preferring the full-size slot over the banner for both the
			// product and the image path. It then broadcasts the hide action that
			// GuidelinesMainLayout's receiver uses to hide its action bar.
			adsImage.setOnClickListener(new View.OnClickListener() { 
		        public void onClick(View v) {
		        	if(adSlots.fullAd != null) {
		        		product = adSlots.fullAd.product;
		        	}
		        	else {
		        		product = adSlots.banner.product;
		        	}
					NavigationHelper.openFullAds(GuidelinesCategoryActivity.this, adOrder, product, adSlots.adValue, adSlots.label, adSlots.fullAd != null ? adSlots.fullAd.resourcePath : adSlots.banner.resourcePath, "Guideline");
					Intent setIntent = new Intent();
		    		setIntent.setAction("com.priratec.mimsconsult.actionbar.hide");
		    		sendBroadcast(setIntent);
		 		}
		     });
			
			// The banner height is in dp and is converted to pixels for the list's bottom margin
			// so the banner does not cover the last rows; for example, 50 dp on a screen with
			// density 2.0 gives a 100 px margin.
			float pixelHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, adSlots.bannerHeight, getResources().getDisplayMetrics());
			LayoutParams layoutParams = (LayoutParams) listView.getLayoutParams();
			layoutParams.setMargins(0, 0, 0, (int) pixelHeight);
			listView.setLayoutParams(layoutParams);
			
			// User info supplies the title that is passed with the tracking call.
			userPrefs = new AppPreferences(this);
			ArticleInfo userInfo = userPrefs.getUserInfo();
			
			AdsTrackingTask refTask = new AdsTrackingTask(this,ApiRequest.UPDATE_ADS_TRACKING);
			
			// A view is reported only when AdManager reports this order id as new. The returned
			// ref_key is stored in onResult under UPDATE_ADS_TRACKING.
			if(am_mgr.isNewAdKey(adOrder.advertisementOrderId)) {
				// Arguments, in order: ad value, order id, package type, slot label, the event
				// name "view" and the user's title.
				refTask.execute(adSlots.adValue, adOrder.advertisementOrderId, adOrder.packageType, adSlots.label, "view", userInfo.title);
				
				StringBuilder message = new StringBuilder();
				message.append("Send ADS ");
				message.append(adSlots.adValue);
			} else {
				StringBuilder message = new StringBuilder();
				message.append("Dunt Send Ads");
				message.append(adSlots.adValue);
			}
		}

	}
	/**
	 * Runs for the ad now shown in rotation: rebuilds the slots from currentAd, reloads the banner
	 * image and resizes the banner view, returning early when there is no banner.
	 */
	@Override
	protected void onAdDisplayed() {
		AdSlots adSlots = new AdManager(this, currentAd).getBannerSlots();
		if (adSlots == null || adSlots.banner == null) return;
		ImageView bannerImage = (ImageView)findViewById(R.id.ads_image);
		new AdImageTask(bannerImage).execute(adSlots.banner.resourcePath);
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.ads_layout);
		sizeAdView(bannerImage, adSlots.bannerHeight, adSlots.bannerWidth, layout);
	}
	/* End of Ads New Package */


	@Override
	public void onResult(final HashMap recId, final ApiRequest request) {

		// A null map means the request produced no response, so only the network error alert is
		// shown.
		if (recId == null) {
			dialogHelper.showAlertDialog(this,
					getString(R.string.str_request_error),
					getString(R.string.str_network_error_long_desc),
					Boolean.valueOf(false));
		} else {

			try {
				// Both values are copied into finals so the Runnable below can read them; the
				// status is compared as a string, such as "200".
				String content = (String) recId.get("RESPONSE_STRING");
				String status = (String) recId.get("RESPONSE_STATUS");
				final String newContent = content;
				final String newStatus = status;

				// All parsing and view updates happen on the UI thread, and exceptions thrown
				// inside run are handled by the inner catch blocks, not by the surrounding try.
				runOnUiThread(new Runnable() {
					public void run() {
						ObjectMapper mapper = new ObjectMapper();

						switch (request) {
						case GET_AD_PACKAGES_LIST: {
							if (newStatus.equalsIgnoreCase("200")) {
								try {
									parseAdPackages(newContent);
									// Rotation is started only once, so later package lists are
									// parsed without starting a second rotation.
									if (!rotating) {
										startRotation();
									}
									if (progressDialog != null) {
										progressDialog.dismiss();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							break;
						}
						case UPDATE_ADS_TRACKING: {
							if (newStatus.equalsIgnoreCase("200")) {
								try {
									// The ref_key from the tracking reply is recorded through an
									// AdManager created without an order.
									AdManager mAdManager = new AdManager(GuidelinesCategoryActivity.this, null);
									mAdManager.addAdKey(((String) recId.get("ref_key")).toString(), false);
								}catch (Exception e) {
									e.printStackTrace();
								}
							}
							break;
						}
						default: {
							try {
								// Any other reply is read as a JSON array of maps. Each map gets
								// an entry keyed by its own speciality value, set to 1 or
								// incremented if that key already exists; for example, speciality
								// "Cardiology" adds "Cardiology"=1. The list is then rebound from
								// the name and count entries.
								ArrayList jsonResponse = mapper.readValue(newContent, ArrayList.class);

								for (HashMap hm : (ArrayList<HashMap>) jsonResponse) {
									String category = (String) hm.get("speciality");
									if (hm.containsKey(category)) {
										int guidelines = ((Integer) hm.get(category)).intValue();
										hm.put(category, guidelines + 1);
									} else {
										hm.put(category, 1);
									}
								}

								adapter = new SimpleAdapter(GuidelinesCategoryActivity.this, jsonResponse, R.layout.category_list_item,
										new String[] { "name", "count" },
										new int[] { R.id.category_name, R.id.display_count });
								listView.setAdapter(adapter);
								listView.setOnItemClickListener(new OnItemClickListener() {
									// Taps on this rebuilt list open the browse screen without a
									// CATEGORY extra.
									public void onItemClick(AdapterView parent, View view, int position, long id) {
										Intent i = new Intent(getApplicationContext(), GuidelinesBrowseActivity.class);
										startActivity(i);
									}
								}); 
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
						}
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	 
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guideline_layout);

        listView = (ListView) findViewById(R.id.guideline_list);
        // Reads the list that GuidelinesMainLayout stores with the same CacheStore arguments.
        CacheStore mCacheStore = new CacheStore(this.getApplicationContext(), 12);
		 final ArrayList guidelines = mCacheStore.getGuidelineList();
		 // countSpecialties returns one map per specialty, each carrying at least a name and a
		 // count.
		 final ArrayList categories = ContentUtils.countSpecialties(guidelines);
		 
		 for (Object obj : categories) {
			 HashMap hm = (HashMap) obj;
			 String category = (String) hm.get("name");
			 ArrayList guidelineByCtg = new ArrayList();
			 // count is parsed from its string form and stored back as an Integer, so "3" becomes
			 // 3.
			 int cnt = Integer.parseInt(hm.get("count").toString());
			 
			 // Each guideline whose specialties list contains this category adds its name. A
			 // guideline that lists the category twice is added twice, and guidelines with no
			 // specialties list are skipped.
			 for (Object obj2 : guidelines) {
				 HashMap hm2 = (HashMap) obj2;
				 ArrayList getSpeciality = (ArrayList) hm2.get("specialties");
				 if (getSpeciality != null) {
					 for (int x = 0; x < getSpeciality.size(); x++) {
						 if (getSpeciality.get(x).equals(category)) {
							 guidelineByCtg.add((String) hm2.get("name"));
						 }
					 }
				 } 
			 }
			 hm.put("guidelines", guidelineByCtg);
			 hm.put("count", cnt);
		 }
		 
		// Sorts case-insensitively by name, so "cardiology" and "Cardiology" compare equal. The
		// adapter is built after sorting, so list positions match indices in categories.
		Collections.sort(categories, new Comparator() {

				public int compare(Object obj, Object obj1) {
					HashMap map = (HashMap) obj;
					HashMap map1 = (HashMap) obj1;
					return ((String)map.get("name")).compareToIgnoreCase((String) map1.get("name"));
				}
			}
		);
		 
		 adapter = new SimpleAdapter(GuidelinesCategoryActivity.this, categories, R.layout.category_list_item, new String[] {"name", "count"}, new int[] {R.id.category_name, R.id.display_count});
		 listView.setAdapter(adapter);
		 listView.setOnItemClickListener(new OnItemClickListener() {
			 public void onItemClick(AdapterView parent, View view, int position, long id) {
				 // position indexes categories directly, which holds because the adapter is backed
				 // by this same sorted list.
				 HashMap currentItem = (HashMap) categories.get(position);
				 ArrayList onGuideline = (ArrayList) currentItem.get("guidelines");
				 // Tapping a category that has no guidelines does nothing.
				 if (onGuideline != null && onGuideline.size() > 0) {
					 Intent i = new Intent(getApplicationContext(), GuidelinesBrowseActivity.class);
					 i.putExtra("CATEGORY", (String) currentItem.get("name"));
					 startActivity(i);
				 }
			 }
		 });

		connectionDetector = new com.handmark.pulltorefresh.library.internal.NetworkChecker(getApplicationContext());
		if (connectionDetector.isConnected()) {
			// Page tracking and the ad request happen only when a connection is detected.
			localeHelper.trackProperty(getApplication(), "Guidelines", "Guideline List", null, PropKey.NONE, 2);
			// build country ("CN") compared with India: India shows banner ads instead of ad packages
			if(!"CN".equals("IN")) {
				loadAdsPage();
			}
			else {
				showBannerAd(listView, createAdListener());
			}
		} else {
			dialogHelper.showAlertDialog(this, getString(R.string.str_network_error), getString(R.string.str_network_error_long_desc), Boolean.valueOf(false));
		}
		View mainContent = findViewById(R.id.data_layout);
			
	}
	

	
	/**
	 * On return, ads are requested again only when rotationTimer is null, so a rotation that is
	 * already running is not restarted.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(!"CN".equals("IN")) {
			if(rotationTimer == null) {
				loadAdsPage();
			}
		}
		else {
			showBannerAd(listView, createAdListener());
		}
	}
	
}

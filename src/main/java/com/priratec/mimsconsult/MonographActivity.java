/*
 * Shows a drug's monographs as tabs in a TabHost whose child activities run under a
 * LocalActivityManager, with a banner ad beneath them. onCreate reads the launch extras. When a
 * caller is given, it builds one tab straight from the drug and monograph extras. Otherwise
 * setupTabs groups the monograph list by type, and the advertisement orders go to the inherited ad
 * rotation. bindData fills the banner slot and raises the tabs above it, and onResult records ads
 * whose view tracking succeeded. A broadcast receiver, registered between onResume and onPause,
 * lets child screens set the title.
 */
package com.priratec.mimsconsult;

import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TabHost;
import android.widget.TextView;

import cn.mimsconsult.mims.com.R;

import com.google.android.gms.ads.AdListener;
import com.priratec.mimsconsult.domain.AdvertisementOrder;
import com.priratec.mimsconsult.domain.Product;
import com.priratec.mimsconsult.domain.AdsModels.AdManager;
import com.priratec.mimsconsult.domain.AdsModels.AdSlots;
import com.priratec.mimsconsult.services.AdImageTask;
import com.priratec.mimsconsult.services.AdsTrackingTask;
import com.priratec.mimsconsult.services.ApiRequest;
import com.priratec.mimsconsult.services.TaskCallback;
import com.priratec.mimsconsult.utils.ActionBar;
import com.priratec.mimsconsult.utils.AdvertisementPackage;
import com.priratec.mimsconsult.utils.AppPreferences;
import com.priratec.mimsconsult.utils.ArticleInfo;
import com.priratec.mimsconsult.utils.CacheStore;
import com.priratec.mimsconsult.utils.ContentUtils;
import com.priratec.mimsconsult.utils.NavigationHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class MonographActivity extends SimpleAdsPackageController implements
		TaskCallback {

	/**
	 * Raw monograph maps taken from the "monographs" key of the map that setupTabs receives; it
	 * stays null when setupTabs is never called.
	 */
	private ArrayList monographs;
	/**
	 * Assigned in setupTabs or in the caller branch of onCreate. bindData and the type-based tab
	 * selection at the end of onCreate read it, so a tab host must be set up before either runs.
	 */
	private TabHost tabHost = null;
	/**
	 * Runs each tab's content intent as an embedded child activity; the activity's lifecycle
	 * callbacks forward to it.
	 */
	private LocalActivityManager activityManager;
	private boolean tabsReady = false;

	private TitleUpdateReceiver receiver = null;
	private boolean receiverRegistered = false;
	
	/**
	 * When non-null, onCreate reads the drug.* and monograph.p_name extras instead of the KEY_DATA
	 * map.
	 */
	private String caller = null,
				   displayName,
				   type,
				   monographPName;
	String pName;
	
	/**
	 * Product of the last clicked banner, set by BannerClickListener and passed on to the full ad
	 * screen.
	 */
	Product 	 guideline;
	HashMap monographData;

	@Override
	protected final void onAdDisplayed() {
	}
	
	/**
	 * Acts only when the banner slot from AdManager has content; with no banner the layout and
	 * margins are left untouched.
	 */
	@Override
	public final void bindData(AdvertisementOrder adOrder) {

		ImageView ads_ImageView = (ImageView) MonographActivity.this
				.findViewById(R.id.ads_image);

		final AdManager adManager = new AdManager(this, adOrder);
		final AdSlots content = adManager.getBannerSlots();

		if (content.banner != null) {

			// The banner image loads asynchronously into the ImageView, so the layout becomes
			// visible before the picture arrives.
			AdImageTask aTask = new AdImageTask(ads_ImageView);
			String adUrl = content.banner.resourcePath;
			aTask.execute(adUrl);

			final RelativeLayout ads_layout = (RelativeLayout) MonographActivity.this
					.findViewById(R.id.ads_layout);

			// The slot's height and width are passed to sizeAdView; the height is reused below for
			// the tab host margin.
			int dimenY = content.bannerHeight;
			int dimenX = content.bannerWidth;
			sizeAdView(ads_ImageView, dimenY, dimenX, ads_layout);

			ads_layout.setVisibility(View.VISIBLE);
			ads_ImageView.setOnClickListener(new BannerClickListener(this, content, adOrder));

			Resources r = this.getResources();
			// The banner height is in dp and the margin needs pixels, e.g. a 50 dp banner at
			// density 2.0 gives a 100 px bottom margin, which keeps the tabs from sitting under
			// the banner.
			float px = TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, dimenY, r.getDisplayMetrics());

			LayoutParams tabHostParams = (LayoutParams) tabHost
					.getLayoutParams();

			tabHostParams.setMargins(0, 0, 0, (int) px);
			tabHost.setLayoutParams(tabHostParams);

			// The user info's title is sent as the last tracking value.
			userPrefs = new AppPreferences(this);
			ArticleInfo info = userPrefs.getUserInfo();

			AdsTrackingTask monographAds = new AdsTrackingTask(this,
					ApiRequest.UPDATE_ADS_TRACKING);
			// A key becomes "not new" only once onResult sees a 200 reply for it.
			boolean success = adManager.isNewAdKey(adOrder.advertisementOrderId);

			if (success) {
				// The six values sent are the slot value, order id, package type, slot label, the
				// event name "view" and the user title; the reply comes back through onResult.
				monographAds.execute(content.adValue,
						adOrder.advertisementOrderId, adOrder.packageType,
						content.label, "view", info.title);
			}

		}

	}

	/**
	 * Builds a tab whose indicator is an inflated underline item labelled with key. The key is
	 * also the tab tag, which onCreate later matches with setCurrentTabByTag.
	 */
	private void addTab(String key, Intent intent) {

		try {
			LayoutInflater inflater = LayoutInflater.from(tabHost.getContext());
			View tabItem = inflater.inflate(R.layout.tab_item_underline, null);
			TextView tabTitle = (TextView) tabItem.findViewById(R.id.tabsText);
			tabTitle.setText(key);
			View divider = tabItem.findViewById(R.id.leftDivider);

			// Only the first tab hides its left divider, so the row does not begin with a
			// separator.
			if (tabHost.getTabWidget().getChildCount() == 0) {
				divider.setVisibility(View.INVISIBLE);
			}

			TabHost.TabSpec tabSpec = tabHost.newTabSpec(key)
					.setIndicator(tabItem).setContent(intent);

			tabHost.addTab(tabSpec);
		} catch (Exception e) {
			e.getMessage();
		}
	}

	/**
	 * Splits the monographs by type code and adds up to five tabs in a fixed order: concise,
	 * bahasa, vidal, full, generic. A group holding one monograph opens MonographInfoActivity on
	 * it directly. A group holding more opens MonographChooserActivity with that group as "data".
	 * An empty group gets no tab. Every tab intent also carries all five groups and the caller.
	 */
	private void setupTabs(HashMap monographs) {
		this.monographs = (ArrayList) monographs.get("monographs");

		ArrayList concised = new ArrayList();
		ArrayList detailed = new ArrayList();
		ArrayList vidal = new ArrayList();
		ArrayList generic = new ArrayList();
		ArrayList bahasa = new ArrayList();
	

		if (this.monographs != null && this.monographs.size() > 0) {

			for (HashMap monograph : (ArrayList<HashMap>) this.monographs) {

				// Type codes compare ignoring case: B concise, F full, G generic, V vidal. Any
				// other code, e.g. "M", lands in the bahasa group.
				if( ((String) monograph.get("type")).equalsIgnoreCase("B")) {
					concised.add(monograph);
				} else if (((String) monograph.get("type"))
						.equalsIgnoreCase("F")) {
					detailed.add(monograph);
				} else if (((String) monograph.get("type"))
						.equalsIgnoreCase("G")) {

					generic.add(monograph);
				} else if (((String) monograph.get("type"))
						.equalsIgnoreCase("V")) {
					vidal.add(monograph);
				} else {
					bahasa.add(monograph);
				}

			}

		}

		// setup with the activity manager must come before addTab, because each tab's content is
		// an Intent started as a child activity.
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup(activityManager); // LocalActivityManager
		tabHost.getTabWidget().setDividerDrawable(R.drawable.tab_divider);

		Intent	intent;
		if (concised.size() == 1) {

			// A single concise monograph is opened directly, and its own p_name goes in m_p_name
			// to select it.
			intent = new Intent()
					.setClass(this, MonographInfoActivity.class);
			
			  intent.putExtra("m_p_name", (String)((HashMap)concised.get(0)).get("p_name")); intent.putExtra("type", "B");
			 
			intent.putExtra("p_name", this.pName);
			intent.putExtra("display_name", this.displayName);
			// monographs here is the parameter map, not the field list, so the whole response map
			// is forwarded as KEY_DATA.
			intent.putExtra("KEY_DATA", monographs);

			// pass all data
			
			intent.putExtra("concised", concised);
			intent.putExtra("detailed", detailed);
			intent.putExtra("vidal", vidal);
			intent.putExtra("generic", generic);
			intent.putExtra("bahasa", bahasa);
			intent.putExtra("caller", this.caller);
			

		} else if (concised.size() > 1) {

			// With two or more concise monographs, the chooser lists them from "data" and lets the
			// user pick one.
			intent = new Intent().setClass(this,
					MonographChooserActivity.class);

			intent.putExtra("data", concised);
			intent.putExtra("p_name", this.pName);
			intent.putExtra("display_name", this.displayName);

			// pass all data
			
			intent.putExtra("concised", concised);
			intent.putExtra("detailed", detailed);
			intent.putExtra("vidal", vidal);
			intent.putExtra("generic", generic);
			intent.putExtra("bahasa", bahasa);
			intent.putExtra("caller", this.caller);

		} else {
			intent = null;
		}

		if (intent != null) {
			TextView tabTitle = new TextView(this);
			// The tab label is a string resource; it also serves as the tag that type F or V
			// selection looks up.
			addTab(getString(R.string.drugs_concise), intent);
		}

		if (bahasa.size() == 1) {

			intent = new Intent()
					.setClass(this, MonographInfoActivity.class);
			intent.putExtra("m_p_name", (String)((HashMap)bahasa.get(0)).get("p_name"));
			intent.putExtra("m_p_name", "BAHASA");
			intent.putExtra("p_name", this.pName);
			intent.putExtra("display_name", this.displayName);
			intent.putExtra("KEY_DATA", monographs);
			// pass all data
			intent.putExtra("concised", concised);
			intent.putExtra("detailed", detailed);
			intent.putExtra("vidal", vidal);
			intent.putExtra("generic", generic);
			intent.putExtra("bahasa", bahasa);
			intent.putExtra("caller", this.caller);
			

		} else if (bahasa.size() > 1) {

			intent = new Intent().setClass(this,
					MonographChooserActivity.class);
			intent.putExtra("data", bahasa);
			intent.putExtra("p_name", this.pName);
			intent.putExtra("display_name", this.displayName);

			// pass all data
			
			intent.putExtra("concised", concised);
			intent.putExtra("detailed", detailed);
			intent.putExtra("vidal", vidal);
			intent.putExtra("generic", generic);
			intent.putExtra("bahasa", bahasa);
			intent.putExtra("caller", this.caller);

		} else {
			intent = null;
		}

		if (intent != null) {
			TextView tabTitle = new TextView(this);
			addTab(getString(R.string.drugs_bahasa), intent);
		}

		
		
		
		if (vidal.size() == 1) {

			intent = new Intent()
					.setClass(this, MonographInfoActivity.class);
			intent.putExtra("m_p_name", (String)((HashMap)vidal.get(0)).get("p_name"));
			intent.putExtra("type", "V");
			intent.putExtra("p_name", this.pName);
			intent.putExtra("display_name", this.displayName);
			intent.putExtra("KEY_DATA", monographs);
			// pass all data
			intent.putExtra("concised", concised);
			intent.putExtra("detailed", detailed);
			intent.putExtra("vidal", vidal);
			intent.putExtra("generic", generic);
			intent.putExtra("bahasa", bahasa);
			intent.putExtra("caller", this.caller);
			

		} else if (vidal.size() > 1) {

			intent = new Intent().setClass(this, MonographChooserActivity.class);
			intent.putExtra("data", vidal);
			intent.putExtra("p_name", this.pName);
			intent.putExtra("display_name", this.displayName);

			// pass all data
			
			intent.putExtra("concised", concised);
			intent.putExtra("detailed", detailed);
			intent.putExtra("vidal", vidal);
			intent.putExtra("generic", generic);
			intent.putExtra("bahasa", bahasa);
			intent.putExtra("caller", this.caller);

		} else {
			intent = null;
		}

		if (intent != null) {
			TextView tabTitle = new TextView(this);
			addTab(getString(R.string.drugs_vidal), intent);
		}

		
		
		
		if (detailed.size() == 1) {
			intent = new Intent().setClass(this, MonographInfoActivity.class);
			
			intent.putExtra("m_p_name", (String)((HashMap)detailed.get(0)).get("p_name"));
				
			intent.putExtra("type", "F");
			intent.putExtra("p_name", this.pName);
			intent.putExtra("KEY_DATA", monographs);
			intent.putExtra("display_name", this.displayName);
			// pass all data
			intent.putExtra("concised", concised);
			intent.putExtra("detailed", detailed);
			intent.putExtra("vidal", vidal);
			intent.putExtra("generic", generic);
			intent.putExtra("bahasa", bahasa);
			intent.putExtra("caller", this.caller);
			

		} else if (detailed.size() > 1) {
			intent = new Intent().setClass(this, MonographChooserActivity.class);
			intent.putExtra("data", detailed);
			intent.putExtra("p_name", this.pName);
			intent.putExtra("display_name", this.displayName);

			// pass all data
			
			intent.putExtra("concised", concised);
			intent.putExtra("detailed", detailed);
			intent.putExtra("vidal", vidal);
			intent.putExtra("generic", generic);
			intent.putExtra("bahasa", bahasa);
			intent.putExtra("caller", this.caller);

		} else {
			intent = null;
		}

		if (intent != null) {
			TextView tabTitle = new TextView(this);
			addTab(getString(R.string.drugs_full), intent);
		}

		if (generic.size() == 1) {

		
			intent = new Intent().setClass(this,
					MonographInfoActivity.class);
			
			intent.putExtra("m_p_name", (String)((HashMap)generic.get(0)).get("p_name"));
			intent.putExtra("type", "G");
			intent.putExtra("p_name", this.pName);
			intent.putExtra("display_name", this.displayName);
			intent.putExtra("KEY_DATA", monographs);
			// pass all data
			intent.putExtra("concised", concised);
			intent.putExtra("detailed", detailed);
			intent.putExtra("vidal", vidal);
			intent.putExtra("generic", generic);
			intent.putExtra("bahasa", bahasa);
			intent.putExtra("caller", this.caller);
			

		} else if (generic.size() > 1) {

			intent = new Intent().setClass(this,
					MonographChooserActivity.class);
			intent.putExtra("data", generic);
			intent.putExtra("p_name", this.pName);
			intent.putExtra("display_name", this.displayName);

			// pass all data
			
			intent.putExtra("concised", concised);
			intent.putExtra("detailed", detailed);
			intent.putExtra("vidal", vidal);
			intent.putExtra("generic", generic);
			intent.putExtra("bahasa", bahasa);
			intent.putExtra("caller", this.caller);

		} else {
			intent = null;
		}

		if (intent != null) {
			TextView tabTitle = new TextView(this);
			addTab(getString(R.string.drugs_generic), intent);
		}

	}

	@Override
	public void onConfigurationChanged(Configuration conf) {
		super.onConfigurationChanged(conf);

		String language = "CN";
		if (language.equals("IN")) {
			TabHost tabs = (TabHost) findViewById(android.R.id.tabhost);
			showBannerAd(tabs,saveAdIndex());
		}

	}

	/**
	 * Returns a fresh BannerAdListener bound to this activity for use with showBannerAd.
	 */
	private AdListener saveAdIndex() {
		return new BannerAdListener(this);
	}
	
	/**
	 * Prepares data, tabs and ads in order. The title receiver is only created here; it is
	 * registered in onResume.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.monograph_layout);
 
		// The manager must get dispatchCreate with the saved state before tabs start child
		// activities. onPause, onResume, onStop and onDestroy forward the rest of the lifecycle.
		activityManager = new LocalActivityManager(this, false);
		activityManager.dispatchCreate(savedInstanceState);
		Intent launchIntent = getIntent();

		// Without a caller, the KEY_DATA map supplies both the monographs and the display_name and
		// p_name. If that map is absent, it falls back to the "monographs" extra, with the names
		// read from their own extras.
		monographData = (HashMap) launchIntent.getSerializableExtra("KEY_DATA");
		this.caller = launchIntent.getStringExtra("caller");
		if(caller == null){
			if (monographData == null)
			{
				monographData = (HashMap) launchIntent.getSerializableExtra("monographs");
				this.displayName = (String) launchIntent.getStringExtra("display_name");
				this.pName = (String) launchIntent.getStringExtra("p_name");
			}
			else
			{
				this.displayName = (String) monographData.get("display_name");
				this.pName = (String) monographData.get("p_name");
			}
		}else{
			// A caller-provided launch carries the drug names and the target monograph's p_name
			// and type as separate extras.
			this.displayName = (String) launchIntent.getStringExtra("drug.display_name");
			this.pName = (String) launchIntent.getStringExtra("drug.p_name");
			this.monographPName = (String) launchIntent.getStringExtra("monograph.p_name");
			this.type = (String) launchIntent.getStringExtra("type");
		}

		// Resets the monograph detail dialog flag and the floating menu flag for this drug each
		// time the screen is created.
		CacheStore cacheStore = new CacheStore(
				getApplicationContext(), 44);
		cacheStore.saveMonographDetailDialog(false);
		cacheStore.saveFloatingMenu(false,this.pName);
		
		this.displayName = ContentUtils.addSmallToScripts(this.displayName);


		// The home action goes back and the bar action bookmarks. The title is the display name
		// after script markup is added.
		ActionBar bar = (ActionBar) findViewById(R.id.actionbar);
		bar.setHomeAction(new MonographBackAction(this));
		bar.setBarAction(new MonographBookmarkAction(this));
		bar.setTitle(this.displayName);

		if(caller != null)
		{
			// Only these three callers get a tab. It opens the single monograph named by
			// monograph.p_name with the given type, and the five group lists are sent empty.
			if(caller.equals("WebAppInterfaceHandler_Drug") ||caller.equals("Guideline") || caller.equals("Drug_SERP") )
			{
				String p_Name = monographPName;
				String t = type;
				String brand_pName = pName;
				
				String display_name = displayName;
				Intent	intent = null;
				
				tabHost = (TabHost) findViewById(android.R.id.tabhost);
				tabHost.setup(activityManager); // LocalActivityManager
				tabHost.getTabWidget().setDividerDrawable(R.drawable.tab_divider);	
					
				ArrayList concised = new ArrayList();
				ArrayList detailed = new ArrayList();
				ArrayList vidal = new ArrayList();
				ArrayList generic = new ArrayList();
				ArrayList bahasa = new ArrayList();

				
					intent = new Intent().setClass(this, MonographInfoActivity.class);
					intent.putExtra("m_p_name", p_Name);
					intent.putExtra("type", t);
					intent.putExtra("p_name", brand_pName);
					intent.putExtra("display_name", display_name);
					intent.putExtra("caller", this.caller);
					
					// pass all data
					intent.putExtra("concised", concised);
					intent.putExtra("detailed", detailed);
					intent.putExtra("vidal", vidal);
					intent.putExtra("generic", generic);
					intent.putExtra("bahasa", bahasa);
				
				if (intent != null) {
					TextView tabTitle = new TextView(this);
					addTab(getString(R.string.drugs_concise), intent);
				}	
			}
		}
		else
		{
			// Without a caller, the same map drives the tabs and also supplies
			// advertisement_orders.
			setupTabs(this.monographData);
			
			
			// show banner ads
			ArrayList monographs_ads = (ArrayList) this.monographData.get("advertisement_orders");						
			AdvertisementPackage adPack = new AdvertisementPackage();
			adPack.items = new ArrayList();
			
			
			// Each raw order map becomes an AdvertisementOrder, in list order.
			for ( int i =0; i < monographs_ads.size(); i++)	{
			
				HashMap map = (HashMap) monographs_ads.get(i);
				AdvertisementOrder order = new AdvertisementOrder();
				order = order.fromMap(map);			
				adPack.items.add(order);
			}
			
			
			// The package is cached under store number 21, the same number later passed to
			// configure, before the rotation starts.
			CacheStore store = new CacheStore(MonographActivity.this, 21);
			store.saveAdPackageMonograph(adPack);
			
			
			String language = "CN";

			if (language.equals("IN")) {
				TabHost th = (TabHost) findViewById(android.R.id.tabhost);
				showBannerAd(th,saveAdIndex());
			}
			else
			{
				// Runs the inherited ad setup with the prime package code and cache number 21,
				// then loads and starts rotating.
				configure(null, AdManager.advMimsPrime, 21, this);
				loadPage();
				startRotation();
			}
			
			
			
		}
		
	
		receiver = new TitleUpdateReceiver(MonographActivity.this);
		// Type F selects the full tab and type V the vidal tab, whichever tabs precede them.
		String selectedTab = (String) getIntent().getStringExtra("type");
		if (selectedTab != null) {
			if (selectedTab.equals("F")) {
				// Lookup is by tag, which addTab sets to the localized label, so these strings
				// must match the ones used when the tabs were added.
				tabHost.setCurrentTabByTag(getString(R.string.drugs_full));
			} else if (selectedTab.equals("V")) {
				tabHost.setCurrentTabByTag(getString(R.string.drugs_vidal));
			}
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pause goes to the child activities along with whether this screen is finishing. The
		// receiver is unregistered to pair with the registration in onResume.
		activityManager.dispatchPause(isFinishing());
		unregisterReceiver(this.receiver);
		this.receiverRegistered = false;

	};

	@Override
	protected void onResume() {
		super.onResume();
		activityManager.dispatchResume();
		// Registration happens on every resume, so title broadcasts reach this screen only while
		// it is in the foreground.
		registerReceiver(this.receiver, new IntentFilter(
				"com.mimsconsult.monographActivity.update_title"));
		this.receiverRegistered = false;
	};

	@Override
	protected void onStop() {
		super.onStop();
		activityManager.dispatchStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Child activities are destroyed with this one, and told whether it is finishing.
		activityManager.dispatchDestroy(isFinishing());
	}

	/**
	 * Handles the ad tracking reply. On status "200", compared ignoring case, the echoed ref_key
	 * is stored through AdManager with the value false. Any exception, such as a missing status,
	 * is printed and otherwise ignored.
	 */
	@Override
	public void onResult(HashMap result, ApiRequest task) {

		try {
			String result_String = (String) result.get("RESPONSE_STRING");
			String status = (String) result.get("RESPONSE_STATUS");

			if (status.equalsIgnoreCase("200")) {

				String doc_key = ((String) result.get("ref_key")).toString();

				AdManager adManager = new AdManager(this,null);
				adManager.addAdKey(doc_key, false);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected final void restoreState() {
		// Sets the slide-in-from-right transition.
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	@Override
	protected final void saveState() {
		// Sets the reverse slide, in from the left.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	/**
	 * On a failed load, the tab host's bottom margin drops to zero so the tabs reclaim the banner
	 * area. On a successful load, the ads layout is made visible.
	 */
	static final class BannerAdListener extends AdListener {

		private MonographActivity activity;

		BannerAdListener(MonographActivity monographActivity) {
			this.activity = monographActivity;
		}

		@Override
		public final void onAdFailedToLoad(int errorCode) {
			TabHost th = (TabHost) activity.findViewById(android.R.id.tabhost);
			RelativeLayout.LayoutParams tabHostParams = (RelativeLayout.LayoutParams) th
					.getLayoutParams();
			tabHostParams.setMargins(0, 0, 0, 0);
			th.setLayoutParams(tabHostParams);
		}

		@Override
		public final void onAdLoaded() {
			RelativeLayout ads_layout = (RelativeLayout) activity
					.findViewById(R.id.ads_layout);

			ads_layout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Prefers the full ad over the banner for both the product and the image path. The chosen
	 * product is stored in the activity's guideline field and sent, with the order, slot value and
	 * label, to the full ads screen under the tag "Guideline".
	 */
	static final class BannerClickListener implements View.OnClickListener {

		private MonographActivity activity;
		private AdSlots adContent;
		private AdvertisementOrder adOrder;

		BannerClickListener(MonographActivity activity, AdSlots adContent,
				final AdvertisementOrder adOrder) {
			this.activity = activity;
			this.adContent = adContent;
			this.adOrder = adOrder;
		}

		@Override
		public final void onClick(View v) {

			String icon;
			if (adContent.fullAd != null) {
				activity.guideline = adContent.fullAd.product;
				icon = adContent.fullAd.resourcePath;
			} else {
				activity.guideline = adContent.banner.product;
				icon = adContent.banner.resourcePath;
			}

			NavigationHelper.openFullAds(activity,
					adOrder, activity.guideline,
					adContent.adValue, adContent.label,
					icon, "Guideline");

		}
	}

	/**
	 * The title is replaced only when display_name is present and the bar's title is still empty.
	 * When is_brand_portal is "true" and the coachmark flag in store 36 is unset, the flag is
	 * saved first and CoachMarkActivity opens, so the overlay appears once.
	 */
	public static class TitleUpdateReceiver extends BroadcastReceiver {

		private MonographActivity activity = null;

		protected TitleUpdateReceiver(MonographActivity activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"com.mimsconsult.monographActivity.update_title")) {
				
					

					ActionBar bar = (ActionBar) this.activity
							.findViewById(R.id.actionbar);
					String display_name = intent
							.getStringExtra("display_name");
					String is_brand_portal = intent
							.getStringExtra("is_brand_portal");
					if (display_name != null && bar.getTitle().equals("")) {
						bar.setTitle(display_name);
					}
					CacheStore store = new CacheStore(
							this.activity.getApplicationContext(), 36);
					boolean shown = store.getCoachmarkOverlay();
					if (is_brand_portal.equals("true") && !shown) {
						store.saveCoachmarkOverlay(true);

						Intent coachmarkIntent = new Intent(
								this.activity.getApplicationContext(),
								CoachMarkActivity.class);
						this.activity.startActivity(coachmarkIntent);
					}

			}
		}
	}
}

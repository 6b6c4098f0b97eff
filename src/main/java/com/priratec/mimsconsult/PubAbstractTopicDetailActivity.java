/*
 * Abstract activity that pages through a cached list of topics in a ViewPager and renders each
 * topic's JSON as HTML in a WebView, using a Mustache template from the app assets. renderTopic
 * parses the JSON, lets prepareTopic sort its asset and entity mappings into template lists, fills
 * in a user credential query, intercepts link clicks and records the WebView in webViews. The
 * lifecycle methods then stop, pause, resume and destroy every recorded WebView, and
 * SeekBarListener resizes their text. onCreate takes the list from getDataCache, opens the page
 * given by the intent, and on each page change updates the "n of m" title, the action bar actions
 * and the subclass hooks.
 */
package com.priratec.mimsconsult;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import cn.mimsconsult.mims.com.R;

import com.google.android.gms.ads.AdListener;
import com.priratec.analytics.AnalyticsTracker;
import com.priratec.mimsconsult.domain.pub.News;
import com.priratec.mimsconsult.services.PdfDownloadTask;
import com.priratec.mimsconsult.utils.ActionBar;
import com.priratec.mimsconsult.utils.AppPreferences;
import com.priratec.mimsconsult.utils.ArticleInfo;
import com.priratec.mimsconsult.utils.CacheStore;
import com.priratec.mimsconsult.utils.ContentUtils;
import com.priratec.mimsconsult.utils.SerializableBase;
import com.priratec.mimsconsult.utils.WebAppInterfaceHandler;
import com.samskivert.mustache.Mustache;
import com.samskivert.mustache.Template;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.codehaus.jackson.map.ObjectMapper;

public abstract class PubAbstractTopicDetailActivity extends AbstractActivity
		implements com.priratec.mimsconsult.services.TaskCallback, com.priratec.mimsconsult.services.ExtendedTaskCallback {
	/**
	 * Intent extra keys; onCreate reads INDEX_KEY and SEARCH_PAGE_KEY.
	 */
	public static String DATA_KEY = "data", HAS_LOADED_KEY = "HAS_LOADED",
			INDEX_KEY = "index", SEARCH_PAGE_KEY = "search_page", REFERENCE_TYPE_KEY = "reference_type";
	protected ViewPager pager;

	/**
	 * Supplies the cache whose items list becomes newsList in onCreate.
	 */
	protected abstract com.priratec.mimsconsult.utils.ContentStoreBase.cache.CacheEntry2 getDataCache();

	/**
	 * Holds News objects; when the cache has none, onCreate leaves the pager unset.
	 */
	protected ArrayList newsList;
	private int startIndex;

	protected String caller;
	protected String topicName;
	/**
	 * Static, so it is shared by every instance of every subclass; set to the start index and then
	 * to each selected page.
	 */
	protected static int currentIndex = 0;
	protected int searchPage = 1;
	/**
	 * Static counter for view ids before API 17, shared across instances.
	 */
	private static final AtomicInteger nextViewId = new AtomicInteger(1);

	private TopicDetailPagerAdapter adapter;

	com.priratec.mimsconsult.services.ApiRequest dataService;
	protected abstract com.priratec.mimsconsult.services.ApiRequest getDataService();

	protected final TopicDetailPagerAdapter getAdapter() {
		return this.adapter;
	}

	protected BookmarkToggleAction actionBarListener;
	protected ShareAction2 menuHandler;
	protected FontSizeToggleAction helper;
	protected ActionBar actionBar;
	protected com.priratec.mimsconsult.services.LoginTask referenceService;
	protected com.priratec.mimsconsult.services.ViewRequestTask settingsService;
	protected com.priratec.mimsconsult.services.ConferenceDetailTask userService;

	protected abstract void onTopicShown();

	protected abstract void bindTopic(CacheStore cache, HashMap item);

	protected abstract void showAssetLink(String dataService, String caller, String fileName, View view);

	/**
	 * Expects data to be a JSON object and view to contain html5Layout and progressBar; any
	 * exception hides the progress bar and shows an error dialog.
	 */
	public final void renderTopic(View view, String data) {
		ObjectMapper mapper = new ObjectMapper();
		AssetManager assets = this.getAssets();
		data = data.replace("//fast.wistia.net", "https://fast.wistia.net");

		try {
			HashMap item = mapper.readValue(data,  HashMap.class);
			BufferedReader reader = new BufferedReader(new InputStreamReader(assets.open("news.mustache")));
			// With emptyStringIsFalse, an empty string such as a blank PublishDate counts as false
			// and hides its template section.
			Template template = Mustache.compiler().emptyStringIsFalse(true).compile(reader);
			reader.close();
			final HashMap params = prepareTopic(item);
			String htmlString;
			params.put("countrycode", "CN");
			
			// Applies the same https rewrite to every protocol-relative src attribute in the
			// rendered HTML.
			htmlString = template.execute(params).replace("src=\"//", "src=\"https://");
			ArticleInfo info = userPrefs.getUserInfo();
			// The user info's title is used as the email and its author as the access token.
			String email = info.title;
			String accessCode = info.author;
			
			String sq = String.format("email=%s&token=%s", email == null ? null : URLEncoder.encode(email, "UTF-8"), accessCode);
			
			// Replaces every occurrence of the placeholder in the rendered page.
			htmlString = htmlString.replace("[USER-CREDENTIAL-INFO]", sq);


			final TopicHtml5WebView2 webView = new TopicHtml5WebView2(this, this);

            // View.generateViewId exists only from API 17. On newer devices a single id is
            // generated once and reused for every page's WebView, so onPageSelected can find each
            // one by that id.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                int result = nextViewId.get();
                // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
                int newValue = result + 1;
                // Example: a counter at 0x00FFFFFF would advance to 0x01000000, which is over the
                // limit, so the next value is 1.
                if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
                // The id is taken only if no other thread moved the counter first; otherwise
                // webViewId keeps its previous value.
                if (nextViewId.compareAndSet(result, newValue)) {
                    webViewId = result;
                }
            } else{
                if(webViewId == 0) webViewId = TopicHtml5WebView2.generateViewId();
            }

			webView.setId(webViewId);
			WebSettings settings = webView.getSettings();
			settings.setJavaScriptEnabled(true);

			// The asset base URL lets relative references in the template resolve to files in the
			// app's assets.
			webView.loadDataWithBaseURL("file:///android_asset/", htmlString,"text/html","UTF-8", null);

			// Exposes a handler built from the prepared topic map to page scripts as the "Android"
			// object.
			webView.addJavascriptInterface(new WebAppInterfaceHandler(this.getApplicationContext(), params), "Android");
			LinearLayout observableLayout = (LinearLayout)view.findViewById(R.id.html5Layout);

			// Remove WebView from its old parent
			((ViewGroup) webView.getParent()).removeView(webView);
			// Add WebView to new parent
			observableLayout.addView(webView);
			observableLayout.setVisibility(View.VISIBLE);
			final ProgressBar pb = (ProgressBar)view.findViewById(R.id.progressBar);

			// When the page finishes loading, the saved font size is applied and init is run
			// before the spinner is hidden.
			webView.setWebViewClient(new WebViewClient(){
				public void onPageFinished(WebView view, String Url) {
					view.loadUrl("javascript:setSize(" + new AppPreferences(getApplicationContext()).getFontSize() + ");init();");
					pb.setVisibility(View.GONE);
				}

				// Always returns true, so the WebView never navigates on its own; every link goes
				// out to another app or to a download.
				public boolean shouldOverrideUrlLoading(WebView webView, final String url) {
					// Non-PDF links open in an external app; only links to the app's own host get
					// the client, email, ReferenceId, country and token parameters.
					if(url.endsWith(".pdf") == false){
						ArticleInfo info = new AppPreferences(getApplicationContext()).getUserInfo();
						String parm = String.format("?client=MimsMobile-Topic&email=%s&ReferenceId=%s&country=CHINA", Uri.encode(info.title, "@"), params.get("Id").toString());
						String tokenUrl;
						if(!AnalyticsTracker.isOwnHost(url)){
							tokenUrl = url;
						} else if(!url.contains("?")){
							tokenUrl = String.format("%s%s&token=%s", url, parm, info.author);
						} else {
							tokenUrl = String.format("%s&client=MimsMobile-Topic&email=%s&ReferenceId=%s&country=CHINA&token=%s", url, Uri.encode(info.title, "@"), params.get("Id").toString(), info.author);
						}
						Uri uri = Uri.parse(tokenUrl);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						// When no installed app can open the link, the click does nothing.
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							// no installed app handles this link
						}
					} else if(url.startsWith("file") == false) {
						String newUrl = AnalyticsTracker.isOwnHost(url) ? url + "?client=MimsMobile-Topic&email=" + Uri.encode(new AppPreferences(getApplicationContext()).getUserInfo().title, "@") + "&ReferenceId=" + params.get("Id").toString() + "&country=CHINA" : url;
						new PdfDownloadTask(getApplicationContext(), newUrl).execute();
					}

					return true;
				}
			});
			// Keeps webViews free of duplicates, since the lifecycle methods and SeekBarListener
			// act on each entry.
			if(webViews.contains(webView) == false){
				webViews.add(webView);
			}
		} catch (Exception e) {
			e.printStackTrace();
			view.findViewById(R.id.progressBar).setVisibility(View.GONE);
			dialogHelper.showAlertDialog(this, getString(R.string.str_request_error), getString(R.string.str_unexpected_error_desc), false);

		}
	}

	/**
	 * Every WebView rendered by this activity; package-visible so SeekBarListener can resize their
	 * text.
	 */
	ArrayList webViews = new ArrayList();
	/**
	 * When false, page changes keep the existing bookmark action instead of replacing it.
	 */
	protected boolean refreshListeners = true;
	/**
	 * Zero means no id has been assigned yet.
	 */
	int webViewId = 0;

	// Sorts the topic's asset and entity mappings into the lists the template expects.
	private static HashMap prepareTopic(HashMap topic){
		// Mutates the map it is given and returns that same map; a missing AssetType or name
		// throws, which renderTopic catches.
		ArrayList mappings = (ArrayList) topic.get("TopicDigitalAssetMappings");
		ArrayList videos = new ArrayList(), resources = new ArrayList(), polls = new ArrayList();
		if(mappings != null){
			for(int i=0; i<mappings.size(); i++){
				HashMap digitalAssetObj = (HashMap) mappings.get(i);
				HashMap assetType = (HashMap) digitalAssetObj.get("AssetType");
				String asset = assetType.get("AssetTypeName").toString();
				// Each mapping is flagged for the template; any asset type other than these two
				// counts as a poll.
				if(asset.equals("Embedded Video")){
					((HashMap)mappings.get(i)).put("isVideo", true);
					videos.add(mappings.get(i));
				} else if(asset.equals("Binary")){
					((HashMap)mappings.get(i)).put("isResource", true);
					resources.add(mappings.get(i));
				} else {
					((HashMap)mappings.get(i)).put("isPoll", true);
					polls.add(mappings.get(i));
				}
			}
		}
		
		Object gallery=topic.get("MediaGalleryImages");
		if(gallery!=null){
			topic.put("hasImages",topic);
		}
		topic.put("hasVideo", videos);
		// Resolves file_ref (the link) and file_name (the label) for each binary asset; absent
		// keys count as empty strings.
		for(int i=0; i<resources.size(); i++){
			HashMap digital = (HashMap)((HashMap) resources.get(i)).get("DigitalAsset");
			String filename, filepath;
			String path, name;
			if(digital.get("PDFExternalUrl")==null)
				filepath = "";
			else
				filepath = digital.get("PDFExternalUrl").toString();
			if(digital.get("PDFUrl")==null)
				path = "";
			else
				path = digital.get("PDFUrl").toString();
			if(digital.get("Caption") == null)
				filename = "";
			else
				filename = digital.get("Caption").toString();
			if(digital.get("DisplayName") == null)
				name = "";
			else
				name = digital.get("DisplayName").toString();

			if(filepath != null && filepath.equals("") == false){
				if(filename != null && filename.equals("") == false){
					path = filename;
				} else if(name != null && name.equals("") == false){
					path = name;
				} else{
					path = filepath;
				}
			} else {
				filepath = path;
				if(filename != null && filename.equals("") == false){
					path = filename;
				}
			}
			
			digital.put("file_ref", filepath);
			digital.put("file_name", path);
			((HashMap)resources.get(i)).put("DigitalAsset", digital);
		}
		
		topic.put("hasResource", resources);
		topic.put("hasPoll", polls);
		 try {

  			 // A non-empty PublishDate is reformatted by ContentUtils.formatMonthYear; a null
  			 // value or a formatting failure leaves "".
  			 if (topic.containsKey("PublishDate")) {
  				String s = topic.get("PublishDate").toString();
  			    topic.remove("PublishDate");
  			    	  
  				  if (!s.equals("")) {
  					  
  					String date =  ContentUtils.formatMonthYear(s);
  					topic.put("PublishDate", date);
  				  } else {
  					  topic.put("PublishDate", "");
  				  }
  			  } else {
  				  topic.put("PublishDate", topic.containsKey("PublishDate")? topic.get("PublishDate").toString() : "");
  			  }
  		  } catch (Exception e) {
  			  
  			topic.put("PublishDate", "");
  			e.printStackTrace();
  		  }
		
		
		// Only mappings whose entity type is Brand are flagged and collected; other entity types
		// are left out of hasRelatedBrands.
		mappings = (ArrayList) topic.get("TopicMIMSEntityMappings"); //isRelatedBrand
		ArrayList brands = new ArrayList();
		if(mappings != null){
			for(int i=0; i<mappings.size(); i++){
				HashMap digitalAssetObj = (HashMap) mappings.get(i);
				HashMap assetType = (HashMap) digitalAssetObj.get("MIMSEntity");
				String asset = assetType.get("EntityType").toString();
				if(asset.equals("Brand")){
					((HashMap)mappings.get(i)).put("isRelatedBrand", true);
					brands.add(mappings.get(i));
				}
			}
		}
		topic.put("hasRelatedBrands", brands);
		return topic;
	}

	protected abstract TopicDetailPagerAdapter createAdapter(ArrayList newsList);
	protected abstract SerializableBase getSession();
	protected abstract void hideTitle();
	protected abstract void initViews();
	protected abstract void setActionBarTitle(String text);
	protected abstract boolean handleEventUrl(CacheStore cache, String url);
	protected abstract void onTopicEvent(CacheStore cache, HashMap item);

	/**
	 * Shows the ad container once an ad loads; on failure it zeroes the pager's margins instead.
	 */
	final AdListener createAdListener(){
		AdListener adListener = new AdListener() {
			@Override
			public void onAdLoaded() {
				((RelativeLayout)findViewById(R.id.ads_layout)).setVisibility(View.VISIBLE);
			};

			@Override
			public void onAdFailedToLoad(int errorCode) {
				RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams)pager.getLayoutParams());
				params.setMargins(0, 0, 0, 0);
				pager.setLayoutParams(params);
				
			};
		};
		
		return adListener;
	}
	
	/**
	 * Called from onCreate to slide this screen in from the right.
	 */
	@Override
	protected void restoreState() {
		overridePendingTransition(
				R.anim.slide_in_right,
				R.anim.slide_out_left
				);
	}

	/**
	 * Called after finish() in onKeyDown to slide this screen out to the right.
	 */
	@Override
	protected void saveState() {
		overridePendingTransition(
				R.anim.slide_in_left,
				R.anim.slide_out_right
			);
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.news_detail_layout);
		restoreState();
		connectionDetector = new com.handmark.pulltorefresh.library.internal.NetworkChecker(getApplicationContext(), this);
		
		Intent intent = getIntent();
		SerializableBase session = getSession();

		// Offline with no session, only an alert is shown and setup stops, including the seek bar
		// setup below.
		if(!connectionDetector.isConnected()){
			if (session == null) {
				dialogHelper.showAlertDialog(this, getString(R.string.str_network_error), getString(R.string.str_network_error_long_desc), false);
				return;
			}
			newsList = this.getDataCache().items;
		} else {
			newsList = this.getDataCache().items;
		}

		userPrefs = new AppPreferences(getApplicationContext());
		caller = intent.getStringExtra("caller");
		topicName = intent.getStringExtra("name");
		
		if (newsList != null) {
			pager = (ViewPager)findViewById(R.id.pager);

			adapter = this.createAdapter(newsList);
			ArrayList<TopicHtml5WebView2> pages = new ArrayList<TopicHtml5WebView2>(newsList.size());

			// Defaults to the first item and search page 1 when the extras are missing.
			startIndex = intent.getIntExtra(INDEX_KEY, 0);
			searchPage = intent.getIntExtra(SEARCH_PAGE_KEY, 1);
			adapter.inflatePages(startIndex);
			currentIndex = startIndex;

			pager.setAdapter(adapter);
			pager.setCurrentItem(startIndex);
			initViews();
			// The intent's "news" extra holds the shown item's map and is replaced on every page
			// change.
			News item = ((News)newsList.get(currentIndex));
			getIntent().putExtra("news", item.map);
			this.onTopicShown();
			
			if (item != null && !active) {
				AppPreferences prefs = new AppPreferences(getApplicationContext());
				prefs.getSavedCredentials();
				setActionBarTitle(item.title);
			}
			
			// Example: opening index 2 of a 5-item list shows "3 of 5"; a single item hides the
			// title.
			if(newsList.size() > 1) {
				actionBar.setTitle(String.format("%d of %d", startIndex + 1, newsList.size()));
			} else {
				hideTitle();
			}

			pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					currentIndex = position;
					actionBar.setTitle(String.format("%d of %d", position + 1, newsList.size()));
					HashMap item = ((News)newsList.get(currentIndex)).map;
					getIntent().putExtra("news", item);
					
					// The share action and, when refreshListeners is set, the bookmark action are
					// replaced with fresh instances for each newly shown page.
					if(refreshListeners){							
						actionBar.removeAction(actionBarListener);
						actionBarListener = new BookmarkToggleAction(PubAbstractTopicDetailActivity.this);										
						actionBar.addAction(actionBarListener);
					}

					actionBar.removeAction(menuHandler);
					menuHandler = new ShareAction2(PubAbstractTopicDetailActivity.this);
					actionBar.addAction(menuHandler);
					
					// Reapplies the saved font size to each loaded page's WebView, found by the
					// shared id; pages without one are skipped.
					for(int i=0; i<pager.getChildCount(); i++){
						TopicHtml5WebView2 wv = (TopicHtml5WebView2)pager.getChildAt(i).findViewById(webViewId);

						if(wv != null){
							wv.loadUrl("javascript:setSize(" + new AppPreferences(getApplicationContext()).getFontSize()+ ");init();");
						}
					}

					// A new CacheStore is built for each page change and passed to onTopicEvent.
					CacheStore cache = new CacheStore(getApplicationContext(), 4);
					onTopicEvent(cache, item);
					News news = (News)newsList.get(position);
					setActionBarTitle(news.title);
					onTopicShown();
				}

				@Override
				public void onPageScrolled(int position, float positionOffset,
										   int positionOffsetPixels) {
				}

				@Override
				public void onPageScrollStateChanged(int state) {}
			});
		}
		
		// Restores the slider position saved by SeekBarListener.
		SeekBar seekBar = (SeekBar)findViewById(R.id.volume_bar);
		AppPreferences prefs = new AppPreferences(getApplicationContext());
		int value = prefs.getSeekBarValue();
		seekBar.setProgress(value);
		seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));		
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back stops every WebView. If the fullscreen layout is showing it is cleared and hidden,
		// and the key is consumed; otherwise the activity finishes with the exit slide and the key
		// still reaches super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			LinearLayout fullscreenLayout = (LinearLayout) findViewById(R.id.fullscreen_html5Layout);
			if(webViews.size() != 0){
				for(int i=0; i<webViews.size(); i++){
					((TopicHtml5WebView2)webViews.get(i)).onBackKey();
					((TopicHtml5WebView2)webViews.get(i)).stopLoading();
				}
	
				if(fullscreenLayout.getVisibility() == View.VISIBLE){
					fullscreenLayout.removeAllViews();
					fullscreenLayout.setVisibility(View.GONE);
					return true;
				} else {
					finish();
					saveState();
				}
			} else {
				finish();
				saveState();
			}
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onPause(){
		super.onPause();
		// Stops any page loads still running when the activity leaves the foreground.
		for(int i=0; i<webViews.size(); i++){
			((TopicHtml5WebView2)webViews.get(i)).stopLoading();
		}
	}
	
	@Override
	public void onStop(){
		super.onStop();
		try {
			for(int i=0; i<webViews.size(); i++){   
				((TopicHtml5WebView2)webViews.get(i)).stopLoading();
				// Calls WebView.onPause through reflection; any failure ends the loop for the
				// remaining views and is only printed.
				Class.forName("android.webkit.WebView").getMethod("onPause").invoke(webViews.get(i));
			}
		 } catch (Exception e) {
			 e.printStackTrace();
		 }

	}
	
	@Override
	public void onResume(){
		super.onResume();
		try {
			for(int i=0; i<webViews.size(); i++){
				// Calls WebView.onResume through reflection, undoing the pause done in onStop.
				Class.forName("android.webkit.WebView").getMethod("onResume").invoke(webViews.get(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy(){
		// Each WebView is detached from its parent before destroy(), and the list is emptied
		// afterwards.
		for(int i=0; i<webViews.size(); i++){
			TopicHtml5WebView2 wv = (TopicHtml5WebView2)webViews.get(i);
			ViewGroup parent = (ViewGroup) wv.getParent();
			if(parent != null) parent.removeView(wv);
			wv.destroy();
		}
		webViews.clear();
		super.onDestroy();
	}
	
	/**
	 * Text size bounds that SeekBarListener maps slider progress 0 to 100 onto.
	 */
	int maxTextSize = 28, minTextSize = 16;

	/** The channel of the listed topic with this id: a request repeated after a re-login goes there. */
	protected String channelOf(String topicId) {
		// Linear scan returning the first matching item's channel, or null when no item has the
		// id.
		for (Object item : newsList)
			if (((News) item).id.equals(topicId))
				return ((News) item).newsChannelTopic.MIMSChannelId;
		return null;
	}
}

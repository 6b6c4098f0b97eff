/*
 * Shows one brand resource item, passed in through the intent, as HTML in a web view, with a
 * banner ad below. The item's digital asset mappings are first normalised: missing URLs are
 * defaulted, credentials are appended to own-host source URLs, and the mappings are sorted by
 * filename. The result is then rendered through a bundled Mustache template. The same map is
 * exposed to page JavaScript as "Android". Pausing blanks the web view, so resuming restarts the
 * activity to render it again.
 */
package com.priratec.mimsconsult;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.mimsconsult.mims.com.R;

import com.google.android.gms.ads.AdListener;
import com.priratec.analytics.AnalyticsTracker;
import com.priratec.mimsconsult.domain.pub.News;
import com.priratec.mimsconsult.utils.ActionBar;
import com.priratec.mimsconsult.utils.AppPreferences;
import com.priratec.mimsconsult.utils.ArticleInfo;
import com.priratec.mimsconsult.utils.WebAppInterfaceHandler;
import com.samskivert.mustache.Mustache;
import com.samskivert.mustache.Template;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class PubResourceBrandDetailActivity extends AbstractActivity {

	/**
	 * Shared by all instances. It assigns web view ids on API levels below 17 and counts from 1.
	 */
	private static final AtomicInteger viewIdCounter = new AtomicInteger(1);

	private Html5FullscreenController webView;
	private int webViewId = 0;

	private boolean paused = false;
	private News news;
	/**
	 * Rewrites the map's TopicDigitalAssetMappings in place and returns the same map. Each
	 * DigitalAsset gets "" for a missing PDFExternalUrl or SourceUrl.
	 */
	private HashMap processDigitalAssets(HashMap map) {
		ArrayList mappings = (ArrayList) map.get("TopicDigitalAssetMappings");
		
		ArrayList processedMappings = new ArrayList();
		HashMap assetsMap = new HashMap();
		
		if (mappings != null) {
			for (int i=0; i<mappings.size(); i++) {
				HashMap mappingsMap = (HashMap) mappings.get(i);
				assetsMap = (HashMap) ((HashMap)mappings.get(i)).get("DigitalAsset");
				
				if (assetsMap.get("PDFExternalUrl") == null)
					assetsMap.put("PDFExternalUrl", "");
				if (assetsMap.get("SourceUrl") == null)
					assetsMap.put("SourceUrl", "");
				else if (AnalyticsTracker.isOwnHost(assetsMap.get("SourceUrl").toString())) {
					// append the logged-in user's credentials to a source URL on the app's own hosts
					userPrefs = new AppPreferences(getApplicationContext());
					ArticleInfo userInfo = userPrefs.getUserInfo();
					
					if (assetsMap.get("SourceUrl").toString().contains("?"))
						assetsMap.put("SourceUrl", assetsMap.get("SourceUrl") + "&email=" + Uri.encode(userInfo.title) + "&token=" + Uri.encode(userInfo.author));
					else
						assetsMap.put("SourceUrl", assetsMap.get("SourceUrl") + "?email=" + Uri.encode(userInfo.title) + "&token=" + Uri.encode(userInfo.author));
				}
				
				mappingsMap.remove("DigitalAsset");
				mappingsMap.put("DigitalAsset", assetsMap);
				processedMappings.add(mappingsMap);
			}
		}
		
		try {
			// Sorts the assets by Filename, ignoring case. An exception from the comparator is
			// printed and rendering continues.
			Collections.sort(processedMappings, new  Comparator() {
				@Override
				public int compare(Object map1, Object map2) {
					String name1 =  (String) ((HashMap)((HashMap) map1).get("DigitalAsset")).get("Filename");
					String name2 =  (String) ((HashMap)((HashMap) map2).get("DigitalAsset")).get("Filename");
					
					return name1.compareToIgnoreCase(name2);
				}
				});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		map.remove("TopicDigitalAssetMappings");
		map.put("TopicDigitalAssetMappings", processedMappings);
		
		return map;
	}

	private void clearWebView() {
		webView.loadUrl("about:blank");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.resource_brand_detail_layout);

		// The News item supplies both the template data and the ad key used further down.
		this.news = (News) this.getIntent().getSerializableExtra(PubAbstractResourceTopicDetailActivity.DATA_KEY);

		ActionBar ab = (ActionBar) findViewById(R.id.actionbar);
		ab.setVisibility(View.VISIBLE);
		ab.setTitle(R.string.str_brand_resource);
		ab.setHomeAction(new ResourceBrandBackAction(this));
		
		// web view
		webView = new Html5FullscreenController(this, this);
		
		if (Build.VERSION.SDK_INT < 17) {
		    int current = viewIdCounter.get();
		    int next = current + 1;
		    // The counter wraps before exceeding 0x00FFFFFF. At 0x00FFFFFF this instance takes
		    // that value and the counter resets to 1. If compareAndSet loses a race, webViewId
		    // keeps its previous value.
		    if (next > 0x00FFFFFF) {
		        next = 1;
		    }
		    if (viewIdCounter.compareAndSet(current, next)) {
		        this.webViewId = current;
		    }
		} else {
			if (this.webViewId == 0)
				this.webViewId = Html5FullscreenController.generateViewId();
		}
		this.webView.setId(this.webViewId);

		try {
			BufferedReader templateReader = new BufferedReader(new InputStreamReader(getAssets().open("brand-resource.mustache")));
	
			Template template;
			try {
				// With emptyStringIsFalse, the "" defaults set by processDigitalAssets count as
				// false in template sections.
				template = Mustache.compiler()
				        .emptyStringIsFalse(true)
				        .compile(templateReader);
			} finally {
				templateReader.close();
			}
			
			HashMap map = processDigitalAssets(this.news.map);
			String html = template.execute(map);
			html = html.replace("//fast.wistia.net","https://fast.wistia.net");
			html = html.replace("//fluidsurveys.com","https://fluidsurveys.com");
			
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setLoadWithOverviewMode(true); 
			
			webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null);
			// Page scripts reach this handler as "Android". The handler receives the same
			// processed map that the template rendered.
			webView.addJavascriptInterface(new WebAppInterfaceHandler(this.getApplicationContext(), map), "Android");

			LinearLayout html5Layout = (LinearLayout) findViewById(R.id.html5Layout);
			((ViewGroup) this.webView.getParent()).removeView(this.webView);
			html5Layout.addView(webView);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// ads
		final RelativeLayout adsLayout = 
				(RelativeLayout) findViewById(R.id.content_layout);
		
		showBannerAdWithKey(adsLayout, 
				new AdListener() {
			@Override
			public void onAdLoaded() {		
				((RelativeLayout) findViewById(R.id.ads_layout)).setVisibility(View.VISIBLE);
			}
			
			@Override
            public void onAdFailedToLoad(int errorCode) {   
				RelativeLayout.LayoutParams params = 
						(RelativeLayout.LayoutParams) adsLayout.getLayoutParams();
				
				// When the ad fails to load, the content layout's margins are cleared.
				params.setMargins(0, 0, 0, 0);
				adsLayout.setLayoutParams(params);
            }
			}, news.adsKey);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		clearWebView();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		paused = true;
		// Leaving the screen loads a blank page, and the paused flag tells onResume that the
		// content is gone.
		clearWebView();
	}
	
	@Override
	public void onResume() {
		super.onResume();

		if (paused) {
			// Restarting with the same intent rebuilds the web view and re-renders the item that
			// onPause blanked.
			finish();
			startActivity(getIntent());
		}

		paused = false;
	}

}

/*
 * Shows either a remote page or a locally rendered packing table in a WebView, chosen by the TITLE
 * extra. The marker title "[Presentation/Packing]" leaves the action bar title unset. It renders a
 * bundled Mustache template with the "packing_price" map and swaps "[TITLE]" for a heading picked
 * by the "mono_type" extra. Any other title loads page_url with fixed request headers. The back
 * key steps through the WebView history before leaving the screen.
 */
package com.priratec.mimsconsult;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import cn.mimsconsult.mims.com.R;

import com.priratec.analytics.AnalyticsTracker;
import com.priratec.mimsconsult.utils.ActionBar;
import com.samskivert.mustache.Mustache;
import com.samskivert.mustache.Template;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class DisplayWebPageActivity extends AbstractActivity {
	private WebView webView;
	HashMap headers = new HashMap();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_nav);

		Intent intent = getIntent();
		String title = "";
		String pageUrl = intent.getStringExtra("page_url");
		// TITLE must be present, since equals is called on it both here and below.
		title = intent.getStringExtra("TITLE");

		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		if (!title.equals("[Presentation/Packing]")) {
			actionBar.setTitle(title);	
		}				
		actionBar.setHomeAction(new DisplayWebPageBackAction(this));

		webView = (WebView) findViewById(R.id.webpage);
		webView.setVisibility(View.VISIBLE);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);

		RelativeLayout adsLayout = (RelativeLayout) findViewById(R.id.ads_layout);
		adsLayout.setVisibility(View.GONE);

		if (title.equals("[Presentation/Packing]") == true) {
			try {
				AssetManager assetManager = this.getAssets();
				InputStream inraw = assetManager.open("packing_price_on_click.mustache");

				// emptyStringIsFalse makes sections keyed on empty strings render as false, so
				// empty fields hide their blocks.
				Mustache.Compiler compiler = Mustache.compiler().emptyStringIsFalse(true);
				BufferedReader reader = new BufferedReader(new InputStreamReader(inraw));
				Template tmpl;
				try {
					tmpl = compiler.compile(reader);
				} finally {
					// The reader is closed even when compile throws.
					reader.close();
				}

				// The extra must be a Map. Any other type fails the cast at execute, the catch
				// below handles it, and the WebView stays empty.
				Object obj = getIntent().getSerializableExtra("packing_price");

				String compiledHTML = tmpl.execute((Map) obj);
				String monoType = intent.getStringExtra("mono_type");
				// mono_type must be present. "bahasa", in any letter case, selects the first
				// heading, and every other value selects the second.
				monoType = monoType.toLowerCase();

				if (monoType.equals("bahasa")) {
					compiledHTML = compiledHTML.replace("[TITLE]", "Sediaan/Kemasan");
				} else {
					compiledHTML = compiledHTML.replace("[TITLE]", "规格/包装");
				}

				 // The asset base URL lets relative references in the template resolve to files
				 // bundled in the app's assets.
				 webView.loadDataWithBaseURL("file:///android_asset/", compiledHTML, "text/html", "UTF-8", null); 
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {

			// These headers go only with this initial loadUrl request for pageUrl.
			headers.put("Referer", AnalyticsTracker.getWebsiteUrl());
			headers.put("Cookie", "AndroidCookie");
			headers.put("User-Agent", "Android");

			webView.loadUrl(pageUrl, headers);
		}		            
			    
		webView.setWebViewClient(new DisplayWebPageClient(this));

		RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) webView.getLayoutParams();
		rl.setMargins(0, 0, 0, 0);
		webView.setLayoutParams(rl);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through the page history, and normal back handling runs only when no
		// history remains.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
		
}

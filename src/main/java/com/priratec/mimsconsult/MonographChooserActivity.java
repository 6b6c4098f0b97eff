/*
 * Renders a list of monographs as an HTML chooser in a WebView, using a Mustache template from the
 * app assets. onCreate tags each monograph with the brand p_name and puts the list under
 * "monographs" in one context map. The same map goes both to the template and to the JavaScript
 * bridge.
 */
package com.priratec.mimsconsult;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.utils.WebAppInterfaceHandler;
import com.samskivert.mustache.Mustache;
import com.samskivert.mustache.Template;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MonographChooserActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.webview);

		Intent itnt = getIntent();
		ArrayList monographs = (ArrayList) itnt.getSerializableExtra("data");
		// Each entry gets the intent's p_name under p_brand_name, so the template can pair every
		// monograph with the brand. The maps are changed in place.
		for ( int i =0; i < monographs.size(); i++){
			HashMap	oneMonograph = (HashMap) monographs.get(i);
			oneMonograph.put("p_brand_name", itnt.getStringExtra("p_name"));
			monographs.set(i, oneMonograph );
		}
		Map context = new HashMap();
		context.put("monographs", monographs);
	
		// Set WebView
		WebView webview = (WebView) findViewById(R.id.webpage);
		webview.setVisibility(View.VISIBLE);
		
		// activate JavaScript
		webview.getSettings().setJavaScriptEnabled(true);

		// Add the Interface to JS
		WebAppInterfaceHandler android = new WebAppInterfaceHandler(this,
				context);
		// Page scripts reach the handler through the global name Android.
		webview.addJavascriptInterface(android, "Android");

		BufferedReader source = null;

		try {
			 source = new BufferedReader( new InputStreamReader(getAssets().open("monograph-chooser.mustache")));
		} catch (IOException e) {
			e.printStackTrace();
			String m = e.getMessage();
			
		}

		// With emptyStringIsFalse, a section over an empty string value is treated as false and
		// skipped.
		Mustache.Compiler compiler = Mustache.compiler().emptyStringIsFalse(
				true);
		Template tmpl;
		try {
			tmpl = compiler.compile(source);
		} finally {
			if (source != null) {
				try {
					source.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// The asset base URL lets relative links in the rendered HTML resolve to files under
		// assets.
		webview.loadDataWithBaseURL("file:///android_asset/",tmpl.execute(context), "text/html", "UTF-8",null);
		String ms = Integer.toString( monographs.size());


	}
}

package com.priratec.mimsconsult;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import cn.mimsconsult.mims.com.R;

/**
 * The page shown instead of the app's content to a user whose profession may not see it
 * (AbstractActivity.onResume): the restriction notice, with no way into the content.
 */
public class DisplayRestrictionActivity extends AbstractActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		WebView webView = (WebView) findViewById(R.id.webpage);
		webView.setVisibility(View.VISIBLE);
		webView.loadUrl("file:///android_asset/thai_restriction_page.html");
	}
}

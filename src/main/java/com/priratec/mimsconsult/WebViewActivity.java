/*
 * Shows a web page in a WebView under the app's action bar. The intent supplies the "title" for
 * the bar and the "source" URL to load, and WebViewBackAction is set as the bar's home action.
 * JavaScript is enabled. Unless the "skip-scaling" extra is exactly "true", the page starts at an
 * initial scale of 130 percent. A WebViewClient is attached, so links load inside this view
 * instead of an external browser.
 */
package com.priratec.mimsconsult;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.utils.ActionBar;

public class WebViewActivity extends Activity {
	
	private ActionBar actionBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, or Android throws, so this
		// comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registration_agreement_layout);
		
		Intent intent = getIntent();
		String title = intent.getStringExtra("title"),
			   url   = intent.getStringExtra("source");
		actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle(title);
        actionBar.setHomeAction(new WebViewBackAction(this));
		WebView webView = (WebView) findViewById(R.id.webView);
		webView.setVisibility(View.VISIBLE);
		webView.getSettings().setJavaScriptEnabled(true);  
		webView.loadUrl(url);
		String scalingFlag = this.getIntent().getStringExtra("skip-scaling");
		// For example, "skip-scaling" = "true" keeps the default scale, while a missing extra or
		// any other value gives 130.
		boolean scaling = scalingFlag != null && scalingFlag.toString().equals("true") ? true : false;
		if (!scaling) webView.setInitialScale(130);
		webView.getSettings().setLoadWithOverviewMode(true);
		
	    // The client's constructor ignores the activity, and onPageFinished does nothing, so only
	    // the default link handling applies.
	    webView.setWebViewClient(new InAppWebViewClient(this));	    
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.web_view, menu);
		return true;
	}

	static final class InAppWebViewClient extends WebViewClient
	{

	    InAppWebViewClient(WebViewActivity webviewactivity)
	    {
	    }

	    @Override
	    public final void onPageFinished(WebView webview, String s)
	    {
	    }
	}

}

/*
 * Shows a page in an HTML5WebView, loading the "url" extra on first creation and restoring the
 * saved web state instead of reloading when the activity is recreated. The state is written in
 * onSaveInstanceState, and loading stops in onStop.
 */
package com.priratec.mimsconsult;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.priratec.mimsconsult.services.HTML5WebView;

public class Html5WebViewActivity extends AbstractActivity
{
	private HTML5WebView webView;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String url = intent.getStringExtra("url");
		webView = new HTML5WebView(this);
		
		if(savedInstanceState != null)
		{
			webView.restoreState(savedInstanceState);
		}
		else
		{
			webView.loadUrl(url);
		}
		
		setContentView(webView.getLayout());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back first closes a custom view if one is showing; returning true consumes the key so
		// the default back handling does not run.
		if((keyCode == KeyEvent.KEYCODE_BACK) && webView.isCustomViewShowing())
		{
			webView.hideCustomView();
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		webView.saveState(outState);
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onStop()
	{
		super.onStop();
		
		webView.stopLoading();
	}
}

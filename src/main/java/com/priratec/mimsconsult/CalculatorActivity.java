/*
 * Shows a calculator page from bundled assets in a WebView, chosen by the "DATA" map carried by
 * the launching intent. "calc-file" selects the file under the calculators asset folder, "name"
 * becomes the action bar title, and "info-file" is kept in a field. A blocking dialog stays up
 * until the page finishes loading. Analytics tracking and the banner ad run only when a calc-file
 * is given, while the back, bookmark and info actions are always added.
 */
package com.priratec.mimsconsult;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import cn.mimsconsult.mims.com.R;

import com.google.android.gms.ads.AdListener;
import com.priratec.analytics.PropKey;
import com.priratec.mimsconsult.utils.ActionBar;
import com.priratec.mimsconsult.utils.AppPreferences;

import java.util.HashMap;

public class CalculatorActivity extends AbstractActivity {
	String calcName;
	ProgressDialog progressDialog;
	String infoFile;
	HashMap calcData;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        
        setContentView(R.layout.webview_nav);
                
        AppPreferences userPrefs = new AppPreferences(this.getApplicationContext());
                        
        Intent intent = getIntent();
        // The intent must carry a DATA map, since its entries are read right after without a null
        // check.
        calcData = (HashMap) intent.getSerializableExtra("DATA");
       
        calcName = (String) calcData.get("name");
        String calcFile = (String) calcData.get("calc-file");
        infoFile = (String) calcData.get("info-file");
        
    	// Without a calc-file, no page, dialog, analytics or ad is set up; only the action bar is
    	// configured.
    	if (calcFile != null) {
    		// Loading assets
            progressDialog = new ProgressDialog(CalculatorActivity.this);
            progressDialog.setMessage(getString(R.string.str_please_wait));
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
            
            WebView webView = (WebView) findViewById(R.id.webpage);
            webView.setVisibility(View.VISIBLE);
            // JavaScript is switched on because the calculator pages run as scripts inside the
            // WebView.
            webView.getSettings().setJavaScriptEnabled(true); // enable javascript	
    		webView.loadUrl("file:///android_asset/calculators/" + calcFile);
            
    		webView.setWebViewClient(new WebViewClient()
    		{
    			@Override
    			public void onPageFinished(WebView view, String url){
    				// The dialog is only created when a calc-file exists, so it is null-checked
    				// before being dismissed.
    				if (progressDialog != null) 
						progressDialog.dismiss();	    		    		
	    		}
    		});
	    		
    		AppPreferences appPrefs = new AppPreferences(getApplicationContext());
            HashMap keyValue = appPrefs.getSavedCredentials();	
            
            keyValue.get("email");
            keyValue.get("profession");
            keyValue.get("specialty");	
    		
    		// Set up analytics
    		localeHelper.trackProperty(getApplication(), "Calculator", "Calculator", 
    				calcName, PropKey.NONE, 2);  			
	    		
	        // Once the ad loads, its layout is made visible; if the ad fails, the WebView's
	        // margins are reset to zero.
	        showBannerAd(webView, new AdListener() {   
		        @Override
		        public void onAdLoaded() {
		    		((RelativeLayout)findViewById(R.id.ads_layout)).setVisibility(View.VISIBLE);
		    	}

		        @Override
		        public void onAdFailedToLoad(int errorCode) {
		        	WebView webView = (WebView) findViewById(R.id.webpage);
		        	webView.setVisibility(View.VISIBLE);		        	
		            RelativeLayout.LayoutParams mParam = (RelativeLayout.LayoutParams) (webView.getLayoutParams());
		            mParam.setMargins(0, 0, 0, 0);
		            webView.setLayoutParams(mParam);
		        }
	        });
    	}

        final ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        // The title is set only when the data supplies a name; the three actions are added
        // regardless.
        if (calcName != null)
        	actionBar.setTitle(calcName);
        actionBar.setHomeAction(new CalculatorBackAction(this));
        actionBar.addAction(new CalculatorBookmarkAction(this));
        actionBar.addAction(new CalculatorInfoAction(this));	        
	}

}

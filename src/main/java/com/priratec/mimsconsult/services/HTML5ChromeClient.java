/*
 * Chrome client for HTML5WebView that works directly on that view's fields to switch between the
 * page and a full-screen custom view, hiding or showing the action bar as it goes.
 * onShowCustomView stores the view and its callback on the HTML5WebView, and onHideCustomView uses
 * and then clears them, so the two calls pair up. It also asks the user before granting
 * geolocation, copies page titles and load progress to the host Activity, and supplies a
 * video-loading view that is inflated once.
 */
package com.priratec.mimsconsult.services;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.utils.ActionBar;

final class HTML5ChromeClient extends WebChromeClient {

	private HTML5WebView webView;
    private View customView;
	
	private HTML5ChromeClient(HTML5WebView webView) {
		this.webView = webView;
	}

	HTML5ChromeClient(HTML5WebView webView, byte marker) {
		this(webView);
	}
    
	/**
	 * Video loading animation
	 */
	@Override
	public View getVideoLoadingProgressView() {
		// Inflated on the first request and reused afterwards, so every video load gets the same
		// view instance.
		if(customView == null)
			customView = LayoutInflater.from(this.webView.context).inflate(R.layout.video_loading_progress, null);
		return customView;
	}

	/** {@inheritDoc}	 */
	@Override
	public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
		final String requestOrigin = origin;
		final GeolocationPermissions.Callback permissionCallback = callback;
		// OK, Cancel and dismissing the dialog each answer the callback. The last false argument
		// means the choice is not retained for later requests.
		new AlertDialog.Builder(webView.context)
				.setMessage("Share your location with " + requestOrigin + "?")
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						permissionCallback.invoke(requestOrigin, true, false);
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						permissionCallback.invoke(requestOrigin, false, false);
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						permissionCallback.invoke(requestOrigin, false, false);
					}
				})
				.show();
	}

	/** {@inheritDoc}	 */
	@Override
	public void onHideCustomView() {

		// The host is matched by class name. A TestActivity host is finished outright. Every other
		// host, ScannerResultActivity included, has its action bar shown again.
		if (webView.context.getClass().getName().equals("com.priratec.mimsconsult.ScannerResultActivity")){
			ActionBar actionBar = (ActionBar) webView.contentLayout.findViewById(R.id.actionbar);
			actionBar.setVisibility(View.VISIBLE);
			
		}else if (webView.context.getClass().getName().equals("com.priratec.mimsconsult.TestActivity")){
			((Activity) webView.context).finish();	
			
		}else{
			ActionBar actionBar = (ActionBar) webView.contentLayout.findViewById(R.id.actionbar);
			actionBar.setVisibility(View.VISIBLE);
		}
		
		// With no custom view stored there is nothing to remove or notify, so the method returns
		// once the action bar has been handled.
		if (webView.customView == null) {
			return;
		}
		
		webView.customView.setVisibility(View.GONE);

		// Hide the custom view.
		webView.customViewContainer.removeView(webView.customView);
		webView.customView = null;
		webView.customViewContainer.setVisibility(View.GONE);

		// Show the content view.
		webView.customViewCallback.onCustomViewHidden();
		webView.setVisibility(View.VISIBLE);
	}
	
	/** {@inheritDoc} */
    @Override
    public final void onProgressChanged(WebView view, int progress) {
    	((Activity)webView.context).getWindow().setFeatureInt(Window.FEATURE_PROGRESS, progress*100); 
    }

	/** {@inheritDoc} */
    @Override
    public final void onReceivedTitle(WebView view, String title) {
    	((Activity) webView.context).setTitle(title);
    }

	/**
	 * Shows a custom (fullscreen video) view in place of the web view.
	 */
	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		// The page and action bar are hidden before the duplicate check, so a rejected second view
		// still leaves them hidden.
		webView.setVisibility(View.GONE);
		
		((ActionBar) webView.contentLayout.findViewById(R.id.actionbar)).setVisibility(View.GONE);
        // if a view already exists then immediately terminate the new one
        if (webView.customView != null) {
        	// Calling the new callback at once rejects the second view and keeps the stored view
        	// and callback of the first.
        	callback.onCustomViewHidden();
            return;
        }

        webView.customViewContainer.addView(view);
        
        // onHideCustomView reads these fields later to remove the view and notify the page.
        webView.customView = view;
        webView.customViewCallback = callback;
        webView.customViewContainer.setVisibility(View.VISIBLE);
	}

}

/*
 * Intercepts navigation in an AbstractHTML5WebView. Any URL ending in ".pdf" starts a
 * PdfDownloadTask on the view's application context, but the WebView is still left to load every
 * URL itself.
 */
package com.priratec.mimsconsult.services;

import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class AbstractPdfLinkClient extends WebViewClient {

	private AbstractHTML5WebView webView;
	
	private AbstractPdfLinkClient(AbstractHTML5WebView webView) {
		this.webView = webView;
	}

	AbstractPdfLinkClient(AbstractHTML5WebView webView, byte marker) {
		this(webView);
	}
	
	/** {@inheritDoc} */
    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, String url) {
        Log.i("HTML5WebView", "shouldOverrideUrlLoading: " + url);
        boolean returnVal = false;
        
		if (url.endsWith(".pdf")) {
			new PdfDownloadTask(webView.context.getApplicationContext(), url).execute();
		}
        // Every path returns false, PDF links included, so the WebView never cancels the
        // navigation.
        return returnVal;
    }
}

/*
 * Watches navigation in an HTML5WebView and starts a PdfDownloadTask on the application context
 * for any URL ending in ".pdf". It never stops the navigation, because it returns false every
 * time.
 */
package com.priratec.mimsconsult.services;

import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class PdfLinkWebViewClient extends WebViewClient {

	private HTML5WebView webView;
	
	private PdfLinkWebViewClient(HTML5WebView webView) {
		this.webView = webView;
	}

	PdfLinkWebViewClient(HTML5WebView webView, byte marker) {
		this(webView);
	}
	
	/** {@inheritDoc} */
    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, String url) {
        Log.i("HTML5WebView", "shouldOverrideUrlLoading: " + url);
        boolean returnVal = false;
        
		// endsWith is case-sensitive and checks the whole URL, so ".PDF", or a PDF URL followed by
		// a query string, is not matched.
		if (url.endsWith(".pdf")) {
			new PdfDownloadTask(webView.context.getApplicationContext(), url).execute();
		}
        return returnVal;
    }
}

package com.priratec.mimsconsult;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Setting a WebViewClient keeps link navigation inside this WebView rather than handing it to a
 * browser.
 */
final class WebViewActivity$1 extends WebViewClient
{

    WebViewActivity$1(WebViewActivity webviewactivity)
    {
    }

    @Override
    public final void onPageFinished(WebView webview, String s)
    {
    }
}

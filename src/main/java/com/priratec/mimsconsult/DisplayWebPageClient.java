/*
 * WebViewClient that keeps link navigation inside the DisplayWebPageActivity's WebView, loading
 * each URL itself with the activity's header map.
 */
package com.priratec.mimsconsult;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.priratec.analytics.AnalyticsTracker;

import java.util.HashMap;

final class DisplayWebPageClient extends WebViewClient {

   DisplayWebPageClient(DisplayWebPageActivity activity1)
   {
      super();
      activity = activity1;
   }

   /**
    * Turns on JavaScript, the wide viewport and an initial scale of 1 on every navigation. It puts
    * the tracker's website URL in the shared map as the Referer header. It returns true so the
    * WebView doesn't also load the URL on its own.
    */
   @Override
   public final boolean shouldOverrideUrlLoading(WebView webview, String s)
   {
      webview.getSettings().setJavaScriptEnabled(true);
      webview.setInitialScale(1);
      webview.getSettings().setUseWideViewPort(true);
      webview.setScrollBarStyle(0x2000000);
      HashMap hashmap = activity.headers;
      String s2 = AnalyticsTracker.getWebsiteUrl();
      hashmap.put("Referer", s2);
      webview.loadUrl(s, this.activity.headers);
      return true;
   }

   private DisplayWebPageActivity activity;
}

/*
 * Hides a WebView's on-screen zoom buttons when run; GuidelinePagerAdapter calls run directly, on
 * API 11 and later only.
 */
package com.priratec.mimsconsult;

import android.webkit.WebView;

final class ZoomDisableRunnable
  implements Runnable
{
  private WebView webView;
  
  ZoomDisableRunnable(GuidelinePagerAdapter paramGuidelinePagerAdapter, WebView paramWebView)
  {
    this.webView = paramWebView;
  }
  
  @Override
  public final void run()
  {
    this.webView.getSettings().setDisplayZoomControls(false);
  }
}

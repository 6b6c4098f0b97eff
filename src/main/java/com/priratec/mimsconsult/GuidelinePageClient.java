/*
 * When a guideline page finishes loading, runs script that shows the hidden pImage element after
 * 300 ms, then dismisses the owning activity's progress dialog if one is set.
 */
package com.priratec.mimsconsult;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class GuidelinePageClient
  extends WebViewClient
{
  private GuidelinePagerAdapter owner;
  
  GuidelinePageClient(GuidelinePagerAdapter paramGuidelinePagerAdapter)
  {
    this.owner = paramGuidelinePagerAdapter;
  }
  
  @Override
  public final void onPageFinished(WebView paramWebView, String paramString)
  {
    paramWebView.loadUrl("javascript:window.setTimeout(\"$('#pImage').show();\",300);");
    if (this.owner.activity.progressDialog != null) {
      this.owner.activity.progressDialog.dismiss();
    }
  }
}

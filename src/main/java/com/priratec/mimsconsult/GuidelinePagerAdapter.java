/*
 * Pages through the image files of one guideline topic, each shown in its own WebView. The
 * constructor reads the topic's page names from a CacheStore content map and sorts them ignoring
 * case. createPages must then be called to inflate one view per name, because getCount counts
 * inflated views, not names. instantiateItem sets up the page's WebView and loads an HTML wrapper
 * whose img points at the page file on external storage. GuidelinePageClient then shows the image
 * and closes the progress dialog.
 */
package com.priratec.mimsconsult;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ZoomButtonsController;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.utils.CacheStore;
import com.priratec.mimsconsult.utils.ResultHolder;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class GuidelinePagerAdapter
  extends PagerAdapter
{
  final GuidelinesActivity activity;
  private LayoutInflater inflater;
  private ArrayList pageViews;
  private List pageNames;
  private List sortKeys;
  private String topic;
  private CacheStore database;
  
  public GuidelinePagerAdapter(GuidelinesActivity paramGuidelinesActivity, Activity paramActivity, String paramString)
  {
    this.activity = paramGuidelinesActivity;
    this.inflater = ((LayoutInflater)paramActivity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
    this.pageViews = new ArrayList();
    this.topic = paramString;
    this.database = new CacheStore(paramGuidelinesActivity.getApplicationContext(), 12);
    ResultHolder localResultHolder = this.database.getContent();
    // A topic missing from the map leaves pageNames null, which yields no pages at all.
    this.pageNames = ((List)localResultHolder.map.get(paramString));
    this.sortKeys = localResultHolder.list;
    // Sorting happens only when the content list is also non-null; Collections.sort reorders the
    // list held in the map in place.
    if ((this.sortKeys != null) && (this.pageNames != null)) {
      Collections.sort(this.pageNames, new CaseInsensitiveComparator(paramGuidelinesActivity));
    }
  }
  
  /**
   * Inflates one webview layout per page name, in sorted order, so view i later pairs with
   * pageNames.get(i) in instantiateItem.
   */
  public final void createPages(int paramInt)
  {
    int i = 0;
    while ((this.pageNames != null) && (i < this.pageNames.size()))
    {
      View localView = this.inflater.inflate(R.layout.webview, null);
      this.pageViews.add(localView);
      i++;
    }
  }
  
  /**
   * Only detaches the view from the pager; pageViews keeps it, so instantiateItem can attach the
   * same view again.
   */
  @Override
  public final void destroyItem(View paramView, int paramInt, Object paramObject)
  {
    ((ViewPager)paramView).removeView((View)paramObject);
  }
  
  @Override
  public final int getCount()
  {
    int i;
    if ((this.pageViews == null) || (this.pageViews.size() <= 0)) {
      i = 0;
    } else {
      i = this.pageViews.size();
    }
    return i;
  }
  
  @Override
  public final Object instantiateItem(View paramView, int paramInt)
  {
    new StringBuilder("position:").append(Integer.toString(paramInt));
    // Views come from pageViews rather than being created here, so createPages must have run for
    // this position.
    View localView = (View)this.pageViews.get(paramInt);
    ((ViewPager)paramView).addView(localView, 0);
    WebView localWebView = (WebView)localView.findViewById(R.id.webpage);
    localWebView.setVisibility(View.VISIBLE);
    localWebView.getSettings().setAllowFileAccess(true);
    localWebView.getSettings().setJavaScriptEnabled(true);
    localWebView.getSettings().setBuiltInZoomControls(true);
    // On API 11 and later the on-screen zoom buttons are hidden through a setting while pinch zoom
    // stays on.
    if (Build.VERSION.SDK_INT >= 11) {
      new ZoomDisableRunnable(this, localWebView).run();
    } else{
    	// older platforms have no setting for this, so the zoom controls are hidden through reflection
    	try{
    		((ZoomButtonsController)localWebView.getClass().getMethod("getZoomButtonsController", new Class[0]).invoke(localWebView, new Object[0])).getContainer().setVisibility(View.GONE);
    	}catch (IllegalAccessException localIllegalAccessException){
    		localIllegalAccessException.printStackTrace();
    	}catch (InvocationTargetException localInvocationTargetException){
    		localInvocationTargetException.printStackTrace();
    	}catch (NoSuchMethodException localNoSuchMethodException){
    		localNoSuchMethodException.printStackTrace();
    	}
    }
    // Overview mode with a wide viewport makes the 100%-width image fit the screen when it first
    // appears.
    localWebView.getSettings().setLoadWithOverviewMode(true);
    localWebView.getSettings().setUseWideViewPort(true);
    localWebView.setScrollBarStyle(33554432);
    localWebView.setScrollbarFadingEnabled(false);
    localWebView.setVisibility(View.VISIBLE);
    String str = "file://" + Environment.getExternalStorageDirectory().getAbsolutePath().toString() + String.format("/mimsmobile/%s/%s/", new Object[] { "CHINA", this.topic.replace("/", "") }) + (String)this.pageNames.get(paramInt);
    // The asset folder is the base URL so the relative js/zepto.js script resolves; the image
    // starts hidden and its width is set after 300 ms.
    localWebView.loadDataWithBaseURL("file:///android_asset/", "<html><head></head><script src=\"js/zepto.js\" type=\"text/javascript\"></script><body><script>$(document).ready(function(){ window.setTimeout(\"$('#pImage').css('width','100%');\",300);  });</script><img style=\"display:none\" id=\"pImage\" width=\"100%\" src=\"" + str + "\"></body></html>", "text/html", "utf-8", null);
    localWebView.setWebViewClient(new GuidelinePageClient(this));
    return localView;
  }
  
  @Override
  public final boolean isViewFromObject(View paramView, Object paramObject)
  {
    View localView = (View)paramObject;
    boolean bool = false;
    // A page matches only the exact view instance that instantiateItem returned.
    if (paramView == localView) {
      bool = true;
    }
    return bool;
  }
  
  @Override
  public final Parcelable saveState()
  {
    // Returning null means the adapter saves no state of its own across recreation.
    return null;
  }
}

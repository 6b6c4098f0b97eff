/*
 * Builds one page view per MonographDetailDialogItem up front and serves those pages to a
 * ViewPager. populateViews inflates each page, wires its exit, previous and next buttons to the
 * activity and its pager, renders the body into a Mustache template from assets, and loads the
 * result into a WebView. getCount and instantiateItem only read the prebuilt list, so
 * populateViews must run before the pager asks for pages. The shared data map is the template
 * context, picks the title field through its "type" key and names the page opened for links. If
 * building a page fails, the stack trace is printed and the activity finishes.
 */
package com.priratec.mimsconsult;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.utils.CacheStore;
import com.priratec.mimsconsult.utils.ContentUtils;
import com.samskivert.mustache.Mustache;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

final class MonographDetailDialogPagerAdapter extends PagerAdapter
{
	/**
	 * Read-only here; the keys used are "type", "display_name" and the item ids, and the whole map
	 * is the Mustache context.
	 */
	HashMap data;
	/**
	 * Prebuilt page views, filled only by populateViews; the pager reads pages from this list by
	 * position.
	 */
	private ArrayList views;
	private ArrayList items;
	final MonographDetailDialogActivity activity;
        private Context context;

        public MonographDetailDialogPagerAdapter(MonographDetailDialogActivity act, Context context, ArrayList items, HashMap data)
        {
                super();
                this.activity = act;
                this.context = context;
                this.data = data;
                this.items = items;
                views = new ArrayList();
        }
		
	/**
	 * With null or empty items it returns early and leaves any earlier pages in place; otherwise
	 * it rebuilds every page.
	 */
	public final void populateViews()
	{		
		if(null == items || items.size() <= 0)
		{
			return;
		}
						
		// Cleared first so that calling populateViews again does not append a second set of pages.
		views.clear();
		
		for (int i = 0; i < items.size(); i++)
		{
			LayoutInflater infalInflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View pageView = infalInflater.inflate(R.layout.monograph_detail_dialog_item, null);

                        final WebView webView = (WebView)pageView.findViewById(R.id.webView);
                        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
                        final TextView tvTitle = (TextView)pageView.findViewById(R.id.tvTitle);
                        
                        TextView tvExit = (TextView)pageView.findViewById(R.id.tvExit);
                        tvExit.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public final void onClick(View v)
				{
					// Before closing, the exit button stores false through
					// saveMonographDetailDialog on a CacheStore built with argument 44.
					CacheStore cacheStore = new CacheStore(activity.getApplicationContext(), 44);
					cacheStore.saveMonographDetailDialog(false);
					activity.finish();
				}
			});
			
			final WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);

                        TextView btnPrevious = (TextView)pageView.findViewById(R.id.tvPrevious);
			btnPrevious.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public final void onClick(View v)
				{
					// Moves back one page; the button is hidden on page 0, so the index never goes
					// below 0 from here.
					activity.pager.setCurrentItem(activity.pager.getCurrentItem() - 1);
				}
			});
			
			// For 3 items, page 0 hides Previous, page 2 hides Next, and page 1 shows both.
			if ( i == 0)
				btnPrevious.setVisibility(View.GONE);
			else
				btnPrevious.setVisibility(View.VISIBLE);					

                        TextView btnNext = (TextView)pageView.findViewById(R.id.tvNext);
			btnNext.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public final void onClick(View v)
				{
					activity.pager.setCurrentItem(activity.pager.getCurrentItem() + 1);
				}
			});
			
			if ( i == items.size() - 1)
				btnNext.setVisibility(View.GONE);
			else
				btnNext.setVisibility(View.VISIBLE);		
			
			// Any exception here (asset missing, key missing, bad cast) is caught below; the page
			// is still added to views afterwards.
			try
			{
				MonographDetailDialogItem item = (MonographDetailDialogItem)items.get(i);
				pageView.setTag(item.id);
			
                String itemBody = "";
	                // Items with content go through renderSection. Otherwise the body is the value
	                // in data under item.id, which must exist or the catch below closes the
	                // activity.
	                itemBody = (item.content != null)?activity.renderSection(item, data):data.get(item.id).toString();

                        // Load mustache template (monographdetails-default-dialog.mustache)
                        BufferedReader tempBufReader = new BufferedReader(new InputStreamReader(activity.getAssets().open("monographdetails-default-dialog.mustache")));
                        String template;
                        try
                        {
                            // The template is rendered with the whole data map, not the item;
                            // emptyStringIsFalse makes empty strings count as false in Mustache
                            // sections.
                            template = Mustache.compiler().emptyStringIsFalse(true).compile(tempBufReader).execute(data);
                        }
                        finally
                        {
                            // Closed in finally so the asset stream is released even if compiling
                            // or rendering throws.
                            tempBufReader.close();
                        }

                        // The placeholders are swapped as plain text after rendering, so the item
                        // body is not processed by Mustache itself.
                        itemBody = template.replace("[DESCRIPTION]", itemBody);
                        // Base font size of the description
                        int size = (int)activity.getResources().getDimension(R.dimen.monograph_detail_description);
                        // getDimension returns a float in pixels and the cast truncates it, so
                        // 14.6 becomes "14px".
                        String fontSize = String.valueOf(size) + "px";
                        itemBody = itemBody.replace("[SIZE]", fontSize);

                        // A missing "type" throws here and goes to the catch. "V" shows the
                        // subtitle, "B", "F" and "G" show the title, and any other type leaves the
                        // title text as inflated.
                        String section = data.get("type").toString();
                        if(section.equals("B"))
                            tvTitle.setText(item.title);
                        else if(section.equals("F"))
                            tvTitle.setText(item.title);
                        else if(section.equals("V"))
                            tvTitle.setText(item.subtitle);
                        else if(section.equals("G"))
                            tvTitle.setText(item.title);

                        webView.setWebViewClient(new WebViewClient()
                        {
                            @Override
                            public final void onPageFinished(WebView view, String url)
                            {
                                // Every page's WebView dismisses the same progress dialog when its
                                // load finishes.
                                if (activity.progressDialog != null)
                                    activity.progressDialog.dismiss();
                            }

                            @Override
                            public final boolean shouldOverrideUrlLoading(WebView view, String url)
                            {
                                // Every link opens DisplayWebPageActivity with the URL, and
                                // returning true keeps the WebView itself from navigating.
                                Intent i = new Intent(activity.getApplicationContext(), DisplayWebPageActivity.class);
                                i.putExtra("page_url", url);
                                // Without a "display_name" the title is empty and the activity
                                // starts with the new-task and multiple-task flags; otherwise no
                                // flags are set.
                                if (data.get("display_name") == null)
                                {
                                    i.putExtra("TITLE", "");
                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                }
                                else
                                    i.putExtra("TITLE", data.get("display_name").toString());
                                activity.startActivity(i);
                                return true;
                            }
                        });

                        // The asset base URL lets relative references in the HTML resolve to files
                        // in the app's assets; the body first goes through fixPossessiveQuotes.
                        webView.loadDataWithBaseURL("file:///android_asset/", ContentUtils.fixPossessiveQuotes(itemBody), "text/html", "UTF-8", null);
                    }
                    catch (Exception e)
                    {
                            e.printStackTrace();
                            activity.finish();
                    }

                    views.add(pageView);
                }
	}
	
        @Override
	public final void destroyItem(View container, int position, Object object)
	{
	        ((ViewPager)container).removeView((View)object);
	}
	
	@Override
	public final int getCount()
	{
        // Returns 0 until populateViews has added pages.
        return (views != null && views.size() > 0)?views.size():0;
    }
	
	@Override
    public final Object instantiateItem(View container, int position)
    {
        // Returns the prebuilt view for the position and adds it at child index 0; no view is
        // created here.
        View v = (View)views.get(position);
        ((ViewPager)container).addView(v, 0);
        return v;
    }

	@Override
	public final boolean isViewFromObject(View view, Object object)
	{
		return view == ((View)object);
	}
	
	@Override
	public final Parcelable saveState()
	{
		// Returning null means no pager state is saved or restored.
		return null;
	}
}

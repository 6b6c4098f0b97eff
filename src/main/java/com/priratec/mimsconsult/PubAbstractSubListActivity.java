/*
 * An abstract Android screen that shows a titled sub-list of publication items under a banner ad,
 * and can render one digital-asset record into a WebView through a Mustache template. onCreate
 * reads the intent extras, calls the subclass hooks in a fixed order (initViews, setupListeners,
 * initDataSource, createAdapter), then shows the ad and hands the title to loadContent. Subclasses
 * supply the data and the click handling. showNewsList rebuilds a column of news rows, and
 * showDigitalAsset renders a map prepared by prepareDigitalAssets. Taps on links inside that
 * WebView open an outside app or start a PDF download, with query parameters added when the link
 * is on the own host.
 */
package com.priratec.mimsconsult;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.mimsconsult.mims.com.R;

import com.google.android.gms.ads.AdListener;
import com.priratec.analytics.AnalyticsTracker;
import com.priratec.mimsconsult.domain.pub.CoverImage;
import com.priratec.mimsconsult.domain.pub.News;
import com.priratec.mimsconsult.services.PdfDownloadTask;
import com.priratec.mimsconsult.services.ScaledImageTask;
import com.priratec.mimsconsult.services.TaskCallback;
import com.priratec.mimsconsult.utils.AppPreferences;
import com.priratec.mimsconsult.utils.ActionBar;
import com.priratec.mimsconsult.utils.ArticleInfo;
import com.priratec.mimsconsult.utils.ContentUtils;
import com.samskivert.mustache.Mustache;
import com.samskivert.mustache.Template;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class PubAbstractSubListActivity extends
		PubBaseAbstractListActivity implements TaskCallback {

    protected String articleId = "";
    protected String channelId = "";
    protected String loadingText = "";
    private boolean hasLoaded = false;
    protected String maxResults = "1000";
    
    private ListView listView;
    /**
     * Source of view ids below API 17, where View.generateViewId is unavailable; it counts up from
     * 1 and wraps back to 1 after 0x00FFFFFF, keeping clear of the higher range used by generated
     * resource ids.
     */
    private static final AtomicInteger viewIdGenerator = new AtomicInteger(1);
    protected NewsListAdapter3 adapter;
    protected ProgressDialog progressDialog;
    protected ArrayList items;
    protected String itemName;
    /**
     * Stays 0 until showDigitalAsset assigns an id; on API 17 and later, the first generated id is
     * reused by later calls.
     */
    private int viewId = 0;
    /**
     * Only when this exceeds 1 does onCreate append to an existing items list instead of replacing
     * it.
     */
    private static int loadCount = 1;

    // Splits the assets under assetKey into videos, resources and polls and normalizes the publish date
    protected static HashMap prepareDigitalAssets(HashMap dalObj, String assetKey) {
        // Each asset must hold an AssetType map with an AssetTypeName, otherwise a
        // NullPointerException leaves this method, since the try below covers only the date.
        ArrayList assets = (ArrayList) dalObj.get(assetKey);
        ArrayList videos = new ArrayList();
        ArrayList resources = new ArrayList();
        ArrayList polls = new ArrayList();
        if (assets != null) {
            for (int i = 0; i < assets.size(); i++) {
                String typeName = ((HashMap) ((HashMap) assets.get(i)).get("AssetType")).get("AssetTypeName").toString();
                // Every asset falls into exactly one bucket and is flagged with isVideo,
                // isResource or isPoll, so the template can branch per asset; any type other than
                // the two named here counts as a poll.
                if (typeName.equals("Embedded Video")) {
                    ((HashMap) assets.get(i)).put("isVideo", true);
                    videos.add(assets.get(i));
                } else if (typeName.equals("Binary")) {
                    ((HashMap) assets.get(i)).put("isResource", true);
                    resources.add(assets.get(i));
                } else {
                    ((HashMap) assets.get(i)).put("isPoll", true);
                    polls.add(assets.get(i));
                }
            }
        }
        if (dalObj.get("MediaGalleryImages") != null) {
            dalObj.put("hasImages", dalObj);
        }
        dalObj.put("hasVideo", videos);
        // Each resource must hold a DigitalAsset map; missing PDFExternalUrl, PDFUrl or Caption
        // entries become empty strings, not null.
        for (int i = 0; i < resources.size(); i++) {
            HashMap digitalAsset = (HashMap) ((HashMap) resources.get(i)).get("DigitalAsset");
            String fileRef;
            if (digitalAsset.get("PDFExternalUrl") == null) {
                fileRef = "";
            } else {
                fileRef = digitalAsset.get("PDFExternalUrl").toString();
            }
            String fileName;
            if (digitalAsset.get("PDFUrl") == null) {
                fileName = "";
            } else {
                fileName = digitalAsset.get("PDFUrl").toString();
            }
            String caption;
            if (digitalAsset.get("Caption") == null) {
                caption = "";
            } else {
                caption = digitalAsset.get("Caption").toString();
            }
            // The link prefers the external URL, the shown name prefers the caption
            if (fileRef != null && !fileRef.equals("")) {
                if (caption != null && !caption.equals("")) {
                    fileName = caption;
                } else {
                    fileName = fileRef;
                }
            } else if (caption != null && !caption.equals("")) {
                fileRef = fileName;
                fileName = caption;
            } else {
                fileRef = fileName;
            }
            digitalAsset.put("file_ref", fileRef);
            digitalAsset.put("file_name", fileName);
            ((HashMap) resources.get(i)).put("DigitalAsset", digitalAsset);
        }
        dalObj.put("hasResource", resources);
        dalObj.put("hasPoll", polls);
        try {
            // The date is removed before reformatting so that, if ContentUtils.formatMonthYear
            // throws, the catch still leaves PublishDate set to "". When the key is absent it ends
            // up as "".
            if (dalObj.containsKey("PublishDate")) {
                String publishDate = dalObj.get("PublishDate").toString();
                dalObj.remove("PublishDate");
                if (!publishDate.equals("")) {
                    dalObj.put("PublishDate", ContentUtils.formatMonthYear(publishDate));
                } else {
                    dalObj.put("PublishDate", "");
                }
            } else {
                dalObj.put("PublishDate", dalObj.containsKey("PublishDate") ? dalObj.get("PublishDate").toString() : "");
            }
        } catch (Exception e) {
            dalObj.put("PublishDate", "");
            e.printStackTrace();
        }
        return dalObj;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);            
    	try {
	    	// The whole setup sits in one try, so a failure at any step is printed and the
	    	// remaining steps are skipped, leaving the screen partly built.
	    	loadingText = getString(R.string.str_loading_recent_articles);
	        setContentView(R.layout.sublist_layout);
	        connectionDetector = new com.handmark.pulltorefresh.library.internal.NetworkChecker(getApplicationContext(), this);
	        listView = (ListView) findViewById(R.id.listView);
	        listView.setVisibility(View.VISIBLE);
	        String title = getIntent().getStringExtra("title_display");
	        TextView tvTitle = (TextView)findViewById(R.id.tvTitleInfo);
	        tvTitle.setText(title);
	        // Allocate variables
	        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
	
	        // Initialize variables
	        initViews();
	
	        // Initialize event listeners
	        setupListeners();
	        // Attached after initViews and setupListeners, so subclass setup runs before the back
	        // action is in place.
	        actionBar.setHomeAction(new SubListBackAction(this));
	        
	        articleId = getIntent().getStringExtra("article_id");
	        channelId = getIntent().getStringExtra("channel_id");
            // Runs after articleId and channelId are read from the intent, so the data source can
            // use them, but before itemName is set.
            initDataSource();
	        itemName = getIntent().getStringExtra("name");
	        ArrayList contents = new ArrayList();
	        
	        try
			{
	        	if(items!=null && loadCount>1){
	        		items.addAll(contents);
	        	} else{
	        		items = contents;
	        	}
	        	
	       		// The adapter receives the list object itself, so later changes to items show up
	       		// once the adapter is notified.
	       		adapter = createAdapter(this, items);
			    listView.setAdapter(adapter);
	        } catch(Exception e)
			{
				e.printStackTrace();
			}
	        // articleId is passed as the ad key, so it must already be read from the intent at
	        // this point.
	        showBannerAdWithKey((ScrollView)findViewById(R.id.scroller_view), createAdListener(), articleId);
	        // load content
	        loadContent(title);
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
    }
    
    protected abstract String getClientName();
    
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The banner is requested again after a configuration change, such as rotation, with the
		// same listener behaviour as in onCreate.
		showBannerAdWithKey((ScrollView)findViewById(R.id.scroller_view), createAdListener(), articleId);
	}
    
    private AdListener createAdListener() {
    	return new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                // When no ad loads, the margins of the content layout are set to zero, so no empty
                // space is left for the banner.
                LinearLayout linearLayout = (LinearLayout) findViewById(R.id.test_layout);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.
                        LayoutParams) linearLayout.getLayoutParams();
                layoutParams.setMargins(0, 0, 0, 0);
                linearLayout.setLayoutParams(layoutParams);
            }

            @Override
            public void onAdLoaded() {
                // The banner area is made visible only once an ad has actually loaded.
                RelativeLayout bannerLayout = (RelativeLayout) findViewById(R.id.ads_layout);
                bannerLayout.setVisibility(View.VISIBLE);
            }
        };
    }

    protected final void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
    	listView.setOnItemClickListener(listener);
    }

    protected abstract String getReferenceId(HashMap hashMap);

    protected final void showNewsList(ArrayList contents, PubListType category) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout parent = (LinearLayout) findViewById(R.id.test_layout);
        // All existing rows are removed first, so each call replaces the list instead of adding to
        // it.
        parent.removeAllViews();

        for (int i = 0; i < contents.size(); i++) {
            News newsItem = (News) contents.get(i);
            View itemView = inflater.inflate(R.layout.news_list_item, null);

            ListItemViewHolder viewHolder = new ListItemViewHolder();
            viewHolder.checkBox = (CheckBox) itemView.findViewById(R.id.ckItem);
            viewHolder.headerText = (TextView) itemView.findViewById(R.id.tvHeader);
            viewHolder.titleText = (TextView) itemView.findViewById(R.id.title);
            viewHolder.bodyText = (TextView) itemView.findViewById(R.id.body);
            itemView.findViewById(R.id.publication_image);
            viewHolder.publicationImage = (ImageView) itemView.findViewById(R.id.imgThumb);

            viewHolder.headerText.setVisibility(View.GONE);
            viewHolder.titleText.setVisibility(View.VISIBLE);
            viewHolder.bodyText.setVisibility(View.VISIBLE);
            viewHolder.checkBox.setVisibility(View.GONE);

            String title = newsItem.title;
            String header = newsItem.title;
            String text = newsItem.intro;
            
            if (header != null) {
                viewHolder.titleText.setText(title);
            } else {
                viewHolder.titleText.setVisibility(View.GONE);
            }
            
            int lineCount =  viewHolder.titleText.getLineCount();
            
            // A title longer than two lines is shortened with ContentUtils.ellipsize to fit the
            // view's current width.
            if(lineCount > 2)
			{
				String result = ContentUtils.ellipsize(viewHolder.titleText.getPaint(),viewHolder.titleText.getText().toString(), viewHolder.titleText.getWidth());
				viewHolder.titleText.setText(result);
				viewHolder.titleText.setVisibility(View.VISIBLE);
			}

            if (text != null) {
                // The intro is treated as HTML, so its markup is rendered and not shown as raw
                // tags.
                viewHolder.bodyText.setText(Html.fromHtml(text));
            } else {
                viewHolder.bodyText.setVisibility(View.GONE);
            }
            
            lineCount =  viewHolder.bodyText.getLineCount();
            
            if(lineCount > 2)
			{
				String result = ContentUtils.ellipsize(viewHolder.bodyText.getPaint(),viewHolder.bodyText.getText().toString(), viewHolder.bodyText.getWidth());
				viewHolder.bodyText.setText(result);
				viewHolder.bodyText.setVisibility(View.VISIBLE);
			}
            // The thumbnail comes from the first cover image's square URL and loads asynchronously
            // at 165 by 165; with no cover images, the image view keeps its layout default.
            if (newsItem.coverImageItems.size() != 0) {
                ScaledImageTask imageTask = new ScaledImageTask(viewHolder.publicationImage, null, 165, 165);
                imageTask.execute(((CoverImage) newsItem.coverImageItems.get(0)).squareThumbnailImageUrl);
                viewHolder.publicationImage.setVisibility(View.VISIBLE);
            }

            // The listener gets the row index together with the whole list and category, so the
            // subclass can resolve which item was tapped.
            itemView.setOnClickListener(createItemClickListener(i, contents, category));
            parent.addView(itemView);
            parent.setVisibility(View.VISIBLE);
        }
    }

    protected abstract void setupListeners();

    protected abstract void loadContent(String title);

    final void showDigitalAsset(HashMap dalObj) {
        try {
            // The template is read from the app assets on every call and the reader is closed even
            // if compiling fails.
            BufferedReader reader = new BufferedReader(new InputStreamReader(getAssets().open("digital_asset.mustache")));

            // With emptyStringIsFalse, the "" values set by prepareDigitalAssets count as false,
            // so their template sections are skipped.
            Mustache.Compiler compiler = Mustache.compiler().emptyStringIsFalse(true);
            Template template;
            try {
                template = compiler.compile(reader);
            } finally {
                reader.close();
            }
            String rendered = template.execute(dalObj);
            rendered = rendered.replace("src=\"//", "src=\"https://");

            TopicHtml5WebView webView = new TopicHtml5WebView(this, this);
            if (Build.VERSION.SDK_INT < 17)
            {
                // Claims the current counter value only if no other thread changed it meanwhile;
                // otherwise viewId keeps its earlier value. Example: counter 0x00FFFFFF hands out
                // that id and resets to 1.
                final int result = viewIdGenerator.get();
                int newValue = result + 1;
                if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
                if (viewIdGenerator.compareAndSet(result, newValue)) {
                    viewId = result;
                }
            }
            else if (viewId == 0)
            {
                viewId = View.generateViewId();
            }
            webView.setId(viewId);
            webView.getSettings().setJavaScriptEnabled(true);



            // The asset base URL lets relative paths in the template resolve to files bundled with
            // the app.
            webView.loadDataWithBaseURL("file:///android_asset/", rendered, "text/html", "UTF-8", null);

            webView.setScrollContainer(false);
            
            LinearLayout container = (LinearLayout) findViewById(R.id.html5Layout);
            ViewGroup wvParent = (ViewGroup) webView.getParent();
            wvParent.removeView(webView);
            webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            container.addView(webView);
            container.setVisibility(View.VISIBLE);
		    // Both values are captured once, before the WebView client is created, so the link
		    // handler reuses them for every tap.
		    final String referenceId = getReferenceId(dalObj);
		    final String clientName =  getClientName();
		    
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                	            	               
                    // Returning true below means the WebView itself never navigates. Non-PDF links
                    // go to whichever outside app handles ACTION_VIEW, and PDF links on file URLs
                    // are dropped.
                    if (!url.endsWith(".pdf")) {          
	                    AppPreferences appPrefs = new AppPreferences(getApplicationContext());
	                    ArticleInfo user = appPrefs.getUserInfo();
	                    // For own-host links, client, email, ReferenceId and country parameters
	                    // are appended, starting with "&", so the URL is expected to already carry
	                    // a query; the user info's title is encoded with '@' left unescaped.
	                    Uri uri = Uri.parse(AnalyticsTracker.isOwnHost(url) ? url + "&client=" + clientName + "&email=" + Uri.encode(user.title, "@") + "&ReferenceId=" + referenceId + "&country=CHINA" : url);
	                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	                    try {
	                    	startActivity(intent);
	                    } catch (ActivityNotFoundException e) {
	                    	// no installed app handles this link
	                    }
                    } else if (!url.startsWith("file")) {
	                    AppPreferences appPrefs = new AppPreferences(getApplicationContext());
	                    ArticleInfo user = appPrefs.getUserInfo();  
	                    // Here the own-host parameters start with "?", and the PDF is fetched by
	                    // PdfDownloadTask instead of being opened in an outside app.
	                    url = AnalyticsTracker.isOwnHost(url) ? url + "?client=" + clientName + "&email=" + Uri.encode(user.title, "@") + "&ReferenceId=" + referenceId + "&country=CHINA" : url;
                        new PdfDownloadTask(getApplicationContext(), url).execute();
                    }
                    
                    return true;
                }

                @Override
                public void onPageFinished(WebView v, String url) {
                }
            });
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	protected abstract void initDataSource();

    protected abstract NewsListAdapter3 createAdapter(Activity activity,
			ArrayList items2);
    
    protected abstract void initViews();

	protected abstract View.OnClickListener createItemClickListener(int i,
			ArrayList contents, PubListType category);
}

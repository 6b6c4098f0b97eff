/*
 * Shows conference detail pages in a pager and fetches each page's detail with
 * ConferenceDetailTask. Responses are cached in the conference list cache chosen by contentType,
 * which onCreate reads from the launching intent before the base class's onCreate runs.
 * showAssetLink records the view and ids, then renders the first cached conference whose id
 * matches. The two onResult overloads handle login, detail and error statuses; a 401 starts a
 * login whose LOGIN result repeats the detail request. A 200 renders the body and stores it in the
 * cache entries under the news title, where onTopicShown later looks it up to pick the banner ad
 * key.
 */
package com.priratec.mimsconsult;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.mimsconsult.mims.com.R;

import com.google.gson.Gson;
import com.priratec.analytics.AnalyticsTracker;
import com.priratec.analytics.PropEntry;
import com.priratec.analytics.PropKey;
import com.priratec.mimsconsult.domain.pub.Conference;
import com.priratec.mimsconsult.domain.pub.News;
import com.priratec.mimsconsult.services.ApiRequest;
import com.priratec.mimsconsult.services.ConferenceDetailTask;
import com.priratec.mimsconsult.services.LoginTask;
import com.priratec.mimsconsult.services.ViewRequestTask;
import com.priratec.mimsconsult.utils.ActionBar;
import com.priratec.mimsconsult.utils.ArticleInfo;
import com.priratec.mimsconsult.utils.CacheStore;
import com.priratec.mimsconsult.utils.ErrorDialogHelper;
import com.priratec.mimsconsult.utils.SerializableBase;
import com.priratec.mimsconsult.utils.ContentStoreBase.cache.CacheEntry;
import com.priratec.mimsconsult.utils.ContentStoreBase.cache.CacheEntry2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;

public class PubDRCConferenceDetailActivity extends PubAbstractTopicDetailActivity
{
	private String productCode;
	private String conferenceId;
	/**
	 * Chooses which cached conference list every cache read and write in this class uses.
	 */
	private PubListType contentType;
	private View contentView;
	
	@Override
	protected final TopicDetailPagerAdapter createAdapter(ArrayList arrayList)
	{
		return new DRCConferenceDetailPagerAdapter(this, this, arrayList);
	}

	@Override
	protected final SerializableBase getSession()
	{
		// Store number 25 is also used by showAssetLink and by the detail result handler when they
		// read this list.
		CacheStore cacheStore = new CacheStore(getApplicationContext(), 25);
		return cacheStore.getPubConferenceList(this.contentType);
	}

	@Override
	protected final void onTopicEvent(CacheStore cacheStore, HashMap hashMap)
	{
		// Saves the given map as the current conference item under the same list type.
		cacheStore.savePubConferenceItem(hashMap, contentType);
	}
	
	@Override
	protected final void showAssetLink(String asset, String code, String entry, final View view)
	{	    
        // Kept so that a later LOGIN result in the two-argument onResult can rebuild the detail
        // request for the same page.
        conferenceId = code;
        productCode  = asset;
        contentView = view;
        
		CacheStore cacheStore = new CacheStore(getApplicationContext(), 25);
        // cacheEntry may be null here when no list has been cached yet; nothing is rendered then.
        CacheEntry cacheEntry   = cacheStore.getPubConferenceList(contentType);
        List conferenceItems;
        
        if(cacheEntry != null && cacheEntry.items != null)
        {
            conferenceItems = cacheEntry.items;
            
            // Only the first conference whose id equals code is rendered. If none matches, or
            // items is null, nothing is rendered.
            for(int i = 0; i < conferenceItems.size(); i++)
            {
                Conference  conference = (Conference)conferenceItems.get(i);
                if(conference.id.equals(code))
                {
                    // The conference map is serialized with Gson so renderTopic gets a JSON
                    // string, the same kind of string it gets from a server response.
                    renderTopic(view, new Gson().toJson(conference.map));
                    break;
                }
            }
        }
	}	

	@Override
	public final void onResult(HashMap hashMap, ApiRequest requestType)
	{
		// A null map means no response arrived, so only the network error alert is shown.
		if(hashMap == null)
	    {   
	        dialogHelper.showAlertDialog(this, 
	        		getString(R.string.str_request_error), getString(R.string.str_network_error_long_desc), false);
	    }
		else
	    {
	        try
	        {
	        	String responseString = (String)hashMap.get("RESPONSE_STRING");
	        	String responseStatus = (String)hashMap.get("RESPONSE_STATUS");
	        	switch(requestType)
	            {
	        		case LOGIN:
	        		    // 200 and 404 both count as a successful login.
	        		    if (responseStatus.equalsIgnoreCase("200") || responseStatus.equalsIgnoreCase("404"))
	        		    {
	        		    	try
	        		    	{
	        		    		ArticleInfo info = parseAndSaveProfile(responseString);
	        		    		// Only a profile with a url repeats the detail request, using the
	        		    		// product code, conference id and view stored by showAssetLink.
	        		    		// Otherwise nothing more happens.
	        		    		if (info.url != null)
	        		    		{  
	        		    			userService = new ConferenceDetailTask(this, ApiRequest.GET_CONFERENCE_DETAIL);
	        		    			userService.execute(info.title, info.author, "v1", productCode, conferenceId, contentView);
	        		    		}		        		    	
	        		    	}
	        		    	catch (JSONException e)
	        		    	{
	        		    		e.printStackTrace();
	        		    		ErrorDialogHelper.showErrorDialog(this, responseStatus, 1);
	        		    		// no progress dialog is held here; the resulting exception is caught below
	        		    		((ProgressDialog) null).dismiss();
	        		    	}
	        		    }
	        		    else
	        		    {
	        		    	ErrorDialogHelper.showErrorDialog(this, responseStatus, 1);
	        		    	// no progress dialog is held here; the resulting exception is caught below
	        		    	((ProgressDialog) null).dismiss();		    	
	        		    }
	        		    break;
	           		case GET_CONFERENCE_DETAIL:
	        	    	if (responseStatus.equals("200"))
	            	    {	    
	            	        try 
	            	        {
	            	        	// With currentIndex 1 and five pages the title reads "2 of 5". A
	            	        	// single page gets the fixed CME title instead.
	            	        	if(newsList.size() > 1)
	            	        	{
	            	        		actionBar.setTitle(String.format("%d of %d", this.currentIndex + 1, newsList.size()));
	            	        	}
	            	        	else
	            	        	{
	            	        		actionBar.setTitle(R.string.news_cme_title);
	            	        	}
	            	        	
	            	            TopicDetailPagerAdapter adapter = getAdapter();
	            	            
	            	            // Pages around the current index are inflated first and the
	            	            // adapter is notified afterwards, so the pager sees the new pages.
	            	            adapter.inflatePages(currentIndex);
	            	            adapter.notifyDataSetChanged();
	            	        } 
	            	        catch (Exception e)
	            	        {
	            	            e.printStackTrace();
	            	        }
	            	    }
	        	        else if(responseStatus.equalsIgnoreCase("401"))
	            	    {
	                        // A 401 logs in again through LoginTask, using the stored title and
	                        // source.
	                        ArticleInfo articleInfo = userPrefs.getUserInfo();
	                        referenceService = new LoginTask(this);
	        		        referenceService.execute(articleInfo.title, articleInfo.source);
	                    }
	        	        else
	            	    {
	                        ErrorDialogHelper.showErrorDialog(this, responseStatus, 3);
	            	    }
	                break;
	        	}
	        }
	        catch(Exception e)
	        {
	        	e.printStackTrace();
	        }
	    }
	}

	@Override
	public final void onResult(HashMap responseMap, ApiRequest serviceId, Object... args)
	{
		if(responseMap == null)
	    {   
	        dialogHelper.showAlertDialog(this, 
	        		getString(R.string.str_request_error), getString(R.string.str_network_error_long_desc), false);
	    }
		else
	    {
	        try
	        {
	        	String responseString = (String)responseMap.get("RESPONSE_STRING");
	        	String responseStatus = (String)responseMap.get("RESPONSE_STATUS");
				// args must hold the page view first and the conference id second. A shorter array
				// throws, and the outer catch only prints the stack trace.
				final View view       = (View)args[0];
				String extra          = (String)args[1];
				// The stored user info is read before handleLoginResponse runs, so the LOGIN retry
				// takes the new token from responseValue.
				ArticleInfo articleInfo = userPrefs.getUserInfo();
				
				switch (serviceId)
        		{
        		    case LOGIN:
        		    {    
        		        try
                        {
        		            // A JSONException from handleLoginResponse is only printed. The status
        		            // check below still decides whether to retry.
        		            handleLoginResponse(responseString, responseStatus, this);
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }     		            
        		        // Only 200 or 404 go on to repeat the detail request. Every other status
        		        // stops here with nothing shown.
        		        if (!responseStatus.equals("200") && !responseStatus.equals("404")) break;
        				userService = new ConferenceDetailTask(this, ApiRequest.GET_CONFERENCE_DETAIL);
				        // The id in extra is used twice: channelOf derives the channel from it,
				        // and it is also passed as the conference id.
				        userService.execute(articleInfo.title, responseValue, "v1", channelOf(extra), extra, view);
        		        
        		        break;
        		    }
        		    // Conference detail and news detail results are handled the same way.
        		    case GET_CONFERENCE_DETAIL:			    	    
            	    case GET_NEWS_DETAILS:
            		    if (responseStatus.equals("200"))
        	    	    {
            		        // Rendering is posted to the UI thread, and the cache update below
            		        // runs right away without waiting for it.
            		        runOnUiThread(new Runnable()
            		        {
            		            @Override
            		            public final void run()
            		            {
        	    	    	        renderTopic(view, responseString);
            		            }
            		        });
        		    		
            		        CacheStore cacheStore = new CacheStore(getApplicationContext(), 25);
        		    		CacheEntry cacheEntry = cacheStore.getPubConferenceList(contentType);
        		    		ObjectMapper objectMapper = new ObjectMapper();
	            		    
	            		    try
	            		    {
	            		    	// The raw body is stored under the parsed news title, and the
	            		    	// entry and its map are created if missing. For example, a title
	            		    	// "A" yields entries {"A": body}, which onTopicShown reads later.
	            		    	HashMap hashMap = objectMapper.readValue(responseString, HashMap.class);
	            		    	hashMap.get("title");
	            		    	News news = new News().getInstance(hashMap);
	            		    	if (cacheEntry == null) 
	            		    		cacheEntry = new CacheEntry();
	            		    	if (cacheEntry.entries == null)
	            		    		cacheEntry.entries = new HashMap<String, String>();
	            		    	cacheEntry.entries.put(news.title, responseString);
	            		    	cacheStore.savePubConferenceList(cacheEntry, contentType);
	            		    }
	            		    catch (Exception e)
	            		    {
	            		    	// A parse or cache failure is only logged. The render was already
	            		    	// posted, so the page still shows.
	            		    	android.util.Log.e("Velora Log", e.getMessage()); 
	            		    }
        	    	    }
        		        else if(responseStatus.equalsIgnoreCase("401"))
            		    {
                            // The login request carries the same view and id, which the LOGIN case
                            // above reads as args[0] and args[1] to repeat the detail request.
                            ArticleInfo articleInfo2 = userPrefs.getUserInfo();
                            settingsService = new ViewRequestTask(this, ApiRequest.LOGIN);
            		        settingsService.execute(articleInfo2.title, articleInfo2.source, view, extra);
                        }
        		        else if(responseStatus.equalsIgnoreCase("500"))
        		        {
        		        	// A 500 opens GuidelinesMainLayout with a refresh flag and clears the
        		        	// activities above it, then closes this screen.
        		        	Intent intent = new Intent(getApplicationContext(), GuidelinesMainLayout.class);
                            intent.putExtra("KEY_REFRESH_DISEASE_FOCUS", true);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
        		        }
        		        else
        		        {
                            ErrorDialogHelper.showErrorDialog(this, responseStatus, 3);
        		        }
        		        break;    	                		 
        		}
	        }
	        catch(Exception e)
	        {
	        	e.printStackTrace();
	        }
	    }
	}

	@Override
	protected final boolean handleEventUrl(CacheStore cacheStore, String url)
	{
		// Reports whether the cache already holds a conference for the url.
		return cacheStore.hasConference(url);
	}
	
	@Override
	protected final void initViews()
	{
		actionBar = (ActionBar)findViewById(R.id.actionbar);
	    actionBar.setHomeAction(new CloseTopicDetailAction(this));
	    
        helper = new FontSizeToggleAction(this);
        actionBar.addAction(helper);
        
        menuHandler = new ShareAction2(this);
        actionBar.addAction(menuHandler);
	}

	@Override
	protected final void setActionBarTitle(String title)
	{
		// No title is set here. The method only sends two analytics properties: the topic name
		// under PROP_23 and the article title under PROP_24.
		ArrayList<PropEntry> entry = new ArrayList<PropEntry>();
		
		AnalyticsTracker analyticsTracker = new AnalyticsTracker();
		PropEntry topic = analyticsTracker.createEntry();
		topic.value = topicName;
		topic.key = PropKey.PROP_23;
		entry.add(topic);
		
		AnalyticsTracker analyticsTracker2 = new AnalyticsTracker();
		PropEntry artTitle = analyticsTracker2.createEntry();
		artTitle.value = title;
		artTitle.key = PropKey.PROP_24;			
		entry.add(artTitle);
		
		new AnalyticsTracker().trackList(getApplication(), "Disease Resource Center", "DRC Conference Detail", entry, 2);
	}
	
	@Override
	protected final void bindTopic(CacheStore cacheStore, HashMap hashMap)
	{
		// Deletes the conference described by the map from the cache.
		cacheStore.deleteConference(hashMap);
	}
	
	@Override
	protected final void onTopicShown()
	{
		// currentIndex must index newsList, and the entry is cast to News.
		News news = (News)newsList.get(currentIndex);
		CacheStore cacheStore = new CacheStore(getApplicationContext(), 15);
		CacheEntry cacheEntry = cacheStore.getPubConferenceList(contentType);
		ObjectMapper mapper = new ObjectMapper();		
		try {
			// Without a cached entry no banner is shown. A missing title in entries makes parsing
			// fail, and that is caught below.
			if(cacheEntry != null)
	        {
				// entries must hold this title. Otherwise parsing fails, the exception is
				// caught, and no banner is shown.
				String tempString = (String)cacheEntry.entries.get(news.title);				
				HashMap hashMap = mapper.readValue(tempString, HashMap.class);
				News tempNews = news.getInstance(hashMap);
				// The banner uses the ads key from the cached copy of the article, not from the
				// News object in newsList.
				showBannerAdWithKey(pager, createAdListener(), tempNews.adsKey);
	        }
		}
		catch (Exception e) {
			e.printStackTrace();
			e.getMessage();
		}
	}

	@Override
	protected final void hideTitle()
	{
		// Instead of clearing the title, this sets the fixed conference report title.
		actionBar.setTitle(R.string.special_report_conference_report);
	}

	@Override
	protected final ApiRequest getDataService()
	{
		 return ApiRequest.GET_CONFERENCE_DETAIL;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    // contentType is read before super.onCreate, so it is already set when the base class's
	    // onCreate runs.
	    contentType = (PubListType)getIntent().getSerializableExtra(REFERENCE_TYPE_KEY);
	    super.onCreate(savedInstanceState);
	}

	@Override
	protected final CacheEntry2 getDataCache()
	{
		CacheStore cacheStore = new CacheStore(getApplicationContext(), 37);
        // Returns the highlights sub-list from store number 37, which is a different cache from
        // the conference list used elsewhere in this class.
        CacheEntry2 cacheEntry = cacheStore.getPubNewsList(ResourceType.DRCCONFERENCE_HIGHLIGHT_SUB_LIST);
        return cacheEntry;	
	}
}

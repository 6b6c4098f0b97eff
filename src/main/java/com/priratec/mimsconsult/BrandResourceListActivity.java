/*
 * Shows brand resources for one entity, but mostly moves straight on to a brand detail screen.
 * loadPage sends two entity requests when a cached API version exists. onResult parses a brand
 * list response into News items, updates the cached brand list according to loadMode, and opens
 * the detail activity with the first item. A LOGIN response starts a list fetch when fetchMode is
 * 1. The cached RESOURCE_BRAND list is shared by the load methods, onResult, getCachedResults and
 * setupActionBar; when setupActionBar finds cached items, it finishes this activity and opens one
 * of them at random.
 */
package com.priratec.mimsconsult;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import cn.mimsconsult.mims.com.R;

import com.priratec.analytics.PropKey;
import com.priratec.mimsconsult.domain.pub.News;
import com.priratec.mimsconsult.services.ApiRequest;
import com.priratec.mimsconsult.services.MimsEntityTask;
import com.priratec.mimsconsult.services.PubResourceListTask;
import com.priratec.mimsconsult.utils.ActionBar;
import com.priratec.mimsconsult.utils.AppPreferences;
import com.priratec.mimsconsult.utils.ArticleInfo;
import com.priratec.mimsconsult.utils.CacheStore;
import com.priratec.mimsconsult.utils.ErrorDialogHelper;
import com.priratec.mimsconsult.utils.ContentStoreBase.cache.CacheEntry2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;

public class BrandResourceListActivity extends PubAbstractResourceTopicListActivity {
	/**
	 * Picks which cached item setupActionBar opens.
	 */
	private Random random = new Random();
	
	@Override
	protected final BaseListAdapter createAdapter(Activity context, ArrayList resources) {
		return new ResourceNewsKeyedList(context, resources);
	}
	
	@Override
	protected final AdapterView.OnItemClickListener createItemClickListener(final ArrayList resources)
	{
		return new AdapterView.OnItemClickListener() {
			@Override
			public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped position is reduced by one, so the row at position 1 opens element 0
				// of resources.
				final News article = (News) resources.get(position - 1);
				if (resources != null) { // resources is loaded			
					// The article is cached and its detail page opened only while a connection
					// exists; otherwise an alert is shown and nothing is saved.
					if (connectionDetector.isConnected()) {
						// save to cache
						CacheStore cache = new CacheStore(getApplicationContext(), 4);
						cache.saveNewsItem(article.map, ResourceType.RESOURCE_BRAND);
						// go to selected content
						Intent detailPageIntent = new Intent(getApplicationContext(), PubResourceBrandDetailActivity.class);
						detailPageIntent.putExtra(PubAbstractResourceTopicDetailActivity.DATA_KEY, article);
						startActivity(detailPageIntent);
					} else {
						dialogHelper.showAlertDialog(BrandResourceListActivity.this, getString(R.string.str_network_error), 
								getString(R.string.str_network_error_long_desc), false);
					}
				}
			}
		};
	}
	
	@Override
	public final void loadFirstPage() {
		// loadMode 1 makes onResult replace the cached brand list instead of merging into
		// it.
		loadMode = 1;
		ArticleInfo article = userPrefs.getUserInfo();
		listTask = new PubResourceListTask(this, ApiRequest.GET_BRAND_RESOURCE_LIST, entityType);
		// Arguments are the saved user title and author, the API version string, the publication
		// name and the entity id.
		listTask.execute(new String[] {article.title, article.author, "v1", "MIMS Publication", entityId});		
	}
	
	@Override
	public final void loadNextPage() {
		// loadMode 3 makes onResult append the returned items to the cached brand list.
		loadMode = 3;
		CacheStore cache = new CacheStore(getApplicationContext(), 34);
		CacheEntry2 entry = cache.getPubNewsList(ResourceType.RESOURCE_BRAND);
		ArticleInfo article = userPrefs.getUserInfo();
		listTask = new PubResourceListTask(this, ApiRequest.GET_BRAND_RESOURCE_LIST, entityType);
		// Continues from the id of the last cached item, asking for 20 more in the "next"
		// direction; the cached brand entry must exist and hold at least one item, or this line
		// throws.
		listTask.execute(new String[] {article.title, article.author, "v1", "MIMS Publication", "20", ((News) entry.items.get(entry.items.size() - 1)).id, "next"});		
	}
	
	@Override
	public final void onResult(HashMap result, final ApiRequest action)
	{
		// A null result means the request failed, so the dialog is closed and a request error is
		// shown.
		if (result == null) { // There was an error
			if (progressDialog != null) 
				progressDialog.dismiss();
			dialogHelper.showAlertDialog(this, getString(R.string.str_request_error), getString(R.string.str_network_error_long_desc), false);
		} else {
			try
			{
				final String response = (String) result.get("RESPONSE_STRING");
				final String status = (String) result.get("RESPONSE_STATUS");
		
				// Status and response are captured as finals so parsing, list updates and
				// navigation all run on the UI thread.
				runOnUiThread (new Runnable() {
	        	    public final void run()
	        	    {
		        	   switch (action) {
		        	   case GET_BRAND_RESOURCE_LIST:
		        		   if (status.equals("200")) {
				        	   ObjectMapper mapper = new ObjectMapper();
				        	try {
				 				// The response must be a JSON array of string maps; each map
				 				// becomes one News through getInstance, keeping the server's
				 				// order.
				 				ArrayList<HashMap<String, String>> results = mapper.readValue(response, ArrayList.class);
				 				ArrayList<News> news = new ArrayList<News>();
				 				for (int i = 0; i < results.size(); i++) {
				 					HashMap<String, String> map = results.get(i);
				 					News delivery = new News();
				 					delivery = delivery.getInstance(map);
				 					news.add(delivery);
				 				}
				 				setItems(news);
				 				adapter.notifyDataSetChanged();
				 				helper.onRefreshComplete();
				 				// Update cache
				 				CacheStore cache = new CacheStore(getApplicationContext(), 34);
				 	 			CacheEntry2 cachedResult = new CacheEntry2();
			 	 				cachedResult.items = news;
			 	 				// Mode 1 overwrites the cache; other modes merge only non-empty
			 	 				// results. For example, with 20 cached items, mode 3 returning 20
			 	 				// saves 40 with the new items last, and mode 2 puts them first.
			 	 				if (loadMode == 1) {
			 	 					// Reset caching mechanism
					 	 			cache.savePubNewsList(cachedResult, ResourceType.RESOURCE_BRAND);
			 	 				} else {
			 	 					if (news.size() != 0) {
			 	 						CacheEntry2 existingEntry = cache.getPubNewsList(ResourceType.RESOURCE_BRAND);
			 	 						ArrayList<News> existingResult = existingEntry.items;
			 	 						if (loadMode == 3)
				 	 						existingResult.addAll(news); // Append
			 	 						else if (loadMode == 2)
			 	 							existingResult.addAll(0, news); // Insert
				 	 					cachedResult.items = existingResult;
				 	 					cache.savePubNewsList(cachedResult, ResourceType.RESOURCE_BRAND);
			 	 					}
			 	 				}
			 	 				// Go to detail page
					 	 		Intent detailPageIntent = new Intent(getApplicationContext(), PubResourceBrandDetailActivity.class);
								// An empty response makes news.get(0) throw, which the catch below
								// absorbs, so no detail page opens.
								detailPageIntent.putExtra(PubAbstractResourceTopicDetailActivity.DATA_KEY, news.get(0));
								startActivity(detailPageIntent);
				        	} catch (Exception e) {
				        		e.getMessage();
				        	}
		        		   } else { // There is error from the API
		        		   	  ErrorDialogHelper.showErrorDialog(BrandResourceListActivity.this, status, 3);
		        		   }
		        		   // Runs after both the success and the API error paths, so the dialog
		        		   // closes either way.
		        		   if (progressDialog != null) 
		        			   progressDialog.dismiss();
		        		   break;
		        	   case LOGIN:
		        		   // Status 404 is treated like 200 here: the profile is still parsed and
		        		   // saved.
		        		   if (status.equalsIgnoreCase("200") || status.equalsIgnoreCase("404")) {
		        			   try
		        			   {
			  					ArticleInfo info = parseAndSaveProfile(response);
			  	  				// A list is fetched only when the parsed profile has a url and
			  	  				// fetchMode is 1; the request also passes a page size of 20.
			  	  				if (info.url != null) {
			  	  					// Display list
			  	  					switch (fetchMode) {
			  	  					case 1:
			  	  						listTask = new PubResourceListTask(BrandResourceListActivity.this, ApiRequest.GET_BRAND_RESOURCE_LIST, entityType);
			  	  						listTask.execute(new String[] {info.title, info.author, "v1", "MIMS Publication", entityId, "20"});		
			  	  						break;
			  	  					}
			  	  				}
		        			   } catch (JSONException e) {
		        			   	e.printStackTrace();
		        			   	// A profile that fails to parse gets the same error dialog type as
		        			   	// rejected credentials.
		        			   	ErrorDialogHelper.showErrorDialog(BrandResourceListActivity.this, status, 1);
		    					progressDialog.dismiss();		        			
		        			   }			  	  		
		        		   } else { // Invalid credentials
		        			   ErrorDialogHelper.showErrorDialog(BrandResourceListActivity.this, status, 1);
			        		   progressDialog.dismiss();			        			
		        		   }
		        		   break;
		        	   }
	        	    }
	        	   });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected final CacheEntry2 getCachedResults() {
		// May return null when nothing has been cached yet; setupActionBar checks for that.
		CacheStore cache = new CacheStore(getApplicationContext(), 10);
		CacheEntry2 entry = cache.getPubNewsList(ResourceType.RESOURCE_BRAND);
		return entry;		
	}
	
	@Override
	protected final void trackScreen() {
		// Only the caller "DiseasePortal" selects the disease centre labels; a null or any other
		// caller uses the brand centre labels.
		if (caller != null && caller.equals("DiseasePortal")) {
			localeHelper.trackProperty(getApplication(), "Disease Resource Center", "DRC Brand Resources", topicName, 
					PropKey.PROP_23, 2);
		} else {
			localeHelper.trackProperty(getApplication(), "Brand Resource Center", "BRC Brand Resources", topicName, 
					PropKey.PROP_23, 2);
		}			
	}

	@Override
	protected final void loadPage(int fetchMode) {
		// The dialog cannot be cancelled and stays up until a response handler dismisses it, or
		// until it is dismissed here because no request is sent.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(loadingMessage);
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
		progressDialog.show();
		// Kept in a field so the LOGIN branch of onResult can choose what to fetch next.
		this.fetchMode = fetchMode; 
		 // Check API version number
		userPrefs = new AppPreferences(getApplicationContext());
		CacheStore cacheStore = new CacheStore(getApplicationContext(), 5);
		HashMap<String, String> latestVersion = cacheStore.getApiVersion();
		// Requests are sent only when the cached version map has a "supported_version" entry;
		// otherwise the dialog is closed at once.
		if (latestVersion != null && latestVersion.get("supported_version") != null) {
	 		// Make request
	  		switch (fetchMode) {
	  		case 1: // load latest x number of articles
	  			ArticleInfo info = userPrefs.getUserInfo();
	  			// The two tasks differ only in their last constructor argument, 1 versus 2.
	  			new MimsEntityTask(this, ApiRequest.GET_BRAND_RESOURCE_LIST, 2, 1).execute(new String[] {info.title, info.author, "v1", entityId});
	  			new MimsEntityTask(this, ApiRequest.GET_BRAND_RESOURCE_LIST, 2, 2).execute(new String[] {info.title, info.author, "v1", entityId});
	  			break;
	  		default:
	  			progressDialog.dismiss();
	  		}
		} else {
			progressDialog.dismiss();
		}
	}
	
	@Override
	protected final boolean isLoadMoreEnabled() {
		// Returns false, turning off load-more for this list.
		return false;
	}

	@Override
	protected final void setupActionBar() {
		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setVisibility(View.VISIBLE);
        actionBar.setTitle(R.string.str_brand_resource);
		CacheEntry2 entry = getCachedResults();	
		
		// With cached items, this activity finishes and opens a random one; with 5 items,
		// nextInt(5) picks an index from 0 to 4.
		if (entry != null && entry.items.size() > 0) {
			finish();
	        // Go to detail page
	 		News selectedListItem = (News) entry.items.get(random.nextInt(entry.items.size()));
	 		Intent detailPageIntent = new Intent(getApplicationContext(), PubResourceBrandDetailActivity.class);
			detailPageIntent.putExtra(PubAbstractResourceTopicDetailActivity.DATA_KEY, selectedListItem);
			startActivity(detailPageIntent);		
		}
	}
}

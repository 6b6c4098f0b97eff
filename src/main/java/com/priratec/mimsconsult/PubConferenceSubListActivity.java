/*
 * Shows a list of conference report topics and opens a detail screen for the one tapped.
 * initDataSource shows a progress dialog and starts a ConferenceArticlesTask, but only when a
 * cached API version with "supported_version" exists. The task's result comes back through
 * onResult, which does all its view work on the UI thread. A LOGIN result starts the articles
 * request again. A GET_CONFERENCE_ARTICLES result is parsed, its topic titles are cached, an item
 * click listener is installed, and the list and digital assets are shown. Opening an item writes
 * that item's map to the cache before starting PubConferenceDetailActivity with the item's index
 * and list type.
 */
package com.priratec.mimsconsult;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.mimsconsult.mims.com.R;

import com.priratec.analytics.PropKey;
import com.priratec.mimsconsult.domain.pub.ConferenceItem;
import com.priratec.mimsconsult.domain.pub.ConferenceTopic;
import com.priratec.mimsconsult.domain.pub.News;
import com.priratec.mimsconsult.services.ApiRequest;
import com.priratec.mimsconsult.services.ConferenceArticlesTask;
import com.priratec.mimsconsult.utils.AppPreferences;
import com.priratec.mimsconsult.utils.ActionBar;
import com.priratec.mimsconsult.utils.ArticleInfo;
import com.priratec.mimsconsult.utils.CacheStore;
import com.priratec.mimsconsult.utils.ErrorDialogHelper;
import com.priratec.mimsconsult.utils.ContentStoreBase.cache.CacheEntry2;

import java.util.ArrayList;
import java.util.HashMap;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;

public class PubConferenceSubListActivity extends PubAbstractSubListActivity
{
    /**
     * Holds the most recent articles request. It is replaced each time initDataSource or a
     * successful LOGIN result starts a new one.
     */
    ConferenceArticlesTask articlesTask;
    
    @Override
    protected final View.OnClickListener createItemClickListener(final int position, final ArrayList newsList, final PubListType contentType)
    {
        return new View.OnClickListener()
        {
            @Override
            public final void onClick(View paramView) 
            {
                Intent intent = new Intent(getApplicationContext(), PubConferenceDetailActivity.class);
                intent.putExtra(PubAbstractTopicDetailActivity.INDEX_KEY, position);
                intent.putExtra(PubAbstractTopicDetailActivity.REFERENCE_TYPE_KEY, contentType);
                // Store number 4 is also used by the item click listener in onResult, so both ways
                // of opening the detail screen save the item the same way before it starts.
                CacheStore cacheStore = new CacheStore(getApplicationContext(), 4);
                // position must be a valid index into newsList, or get throws before the activity
                // is started.
                cacheStore.savePubConferenceItem(((News)newsList.get(position)).map, contentType);
                startActivity(intent);
            }
        };
    }


    @Override
    protected final NewsListAdapter3 createAdapter(Activity paramActivity, ArrayList newsList)
    {
        return new ConferenceReportNewsAdapter(paramActivity, newsList);
    }
    
    @Override
    protected final String getReferenceId(HashMap hashMap)
    {
        // Calls toString on the "Id" value, so a map without an "Id" key throws a
        // NullPointerException here.
        return hashMap.get("Id").toString();
    }

    @Override
    protected final void initViews()
    {
        TextView tvTitleInfo = (TextView)findViewById(R.id.tvTitleInfo);
        tvTitleInfo.setVisibility(View.VISIBLE);
    }
    
    @Override
    public final void onResult(HashMap responseMap, final ApiRequest serviceId)
    {
        // A null map means the request failed before any HTTP status was received. The dialog is
        // dismissed and a network error alert is shown.
        if(responseMap == null)
        {
        	if(progressDialog != null)
            {
                progressDialog.dismiss();
            }
            dialogHelper.showAlertDialog(PubConferenceSubListActivity.this, 
            		getString(R.string.str_request_error), getString(R.string.str_network_error_long_desc), false);
        }
        else
        {
            try {
                // The response map carries both the body and the HTTP status as strings.
                final String responseString = (String) responseMap.get("RESPONSE_STRING");
                final String responseStatus = (String) responseMap.get("RESPONSE_STATUS");
    
                // Exceptions thrown inside run are not caught by the surrounding try. That try
                // only covers the two map reads above.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public final void run()
                    {
                        switch (serviceId)
                        {
                            case LOGIN:
                            {
                                // Both 200 and 404 count as a successful login here, compared
                                // without regard to case.
                                if (responseStatus.equalsIgnoreCase("200") || responseStatus.equalsIgnoreCase("404"))
                                {
                                    try
                                    {
                                        ArticleInfo articleInfo = parseAndSaveProfile(responseString);
                                        // With a url the progress dialog stays open until the
                                        // restarted articles request returns. Without one the
                                        // dialog is closed and nothing more happens.
                                        if (articleInfo.url != null)
                                        {
                                            articlesTask = new ConferenceArticlesTask(PubConferenceSubListActivity.this, ApiRequest.GET_CONFERENCE_ARTICLES);
                                            // Uses the same argument order as initDataSource, but
                                            // takes title and author from the freshly parsed
                                            // profile rather than from stored preferences.
                                            articlesTask.execute(articleInfo.title, articleInfo.author, "v1", channelId, articleId, maxResults);
                                        }
                                        else if (progressDialog != null)
                                        {
                                            progressDialog.dismiss();
                                        }
                                    }
                                    catch (JSONException e)
                                    {
                                        e.printStackTrace();
                                        ErrorDialogHelper.showErrorDialog(PubConferenceSubListActivity.this, responseStatus, 1);
                                        progressDialog.dismiss();
                                    }
                                } 
                                else
                                {
                                    ErrorDialogHelper.showErrorDialog(PubConferenceSubListActivity.this, responseStatus, 1);
                                    progressDialog.dismiss();
                                }
                                break;
                            }
                            case GET_CONFERENCE_ARTICLES:
                            {
                                // Only the exact string "200" counts as success. Any other status
                                // falls to the error dialog with code 3.
                                if (responseStatus.equals("200"))
                                {
                                    ObjectMapper mapper = new ObjectMapper();
                                    try 
                                    {
                                        HashMap hashMap = mapper.readValue(responseString, HashMap.class);
                                        ConferenceItem 	conferenceItem = new ConferenceItem().getInstance(hashMap);
                                        ArrayList       conferenceTitles = new ArrayList();
                                        
                                        // Collects each topic's topic string in list order. For
                                        // example, three topics give three titles, in the same
                                        // order as the topics.
                                        for(int i = 0; i < conferenceItem.conferenceTopicItems.size(); i++)
                                        {
                                        	conferenceTitles.add(((ConferenceTopic)conferenceItem.conferenceTopicItems.get(i)).topic);
                                        }
                                        
                                        // The titles are cached under PUB_CONFERENCE_SUBLIST
                                        // through store number 39 before anything is shown.
                                        CacheStore cacheStore = new CacheStore(getApplicationContext(), 39);
                                        CacheEntry2 cacheEntry = new CacheEntry2();
                                        cacheEntry.items = conferenceTitles;
                                        cacheStore.savePubNewsList(cacheEntry, ResourceType.PUB_CONFERENCE_SUBLIST);
                                        
                                        // The listener and list are set only when at least one
                                        // topic exists. With zero topics the adapter is still
                                        // notified and the digital assets are still shown.
                                        if(conferenceItem.conferenceTopicItems.size() != 0)
                                        {
                                	        setOnItemClickListener(new AdapterView.OnItemClickListener()
                                            {
                                                @Override
                                                public final void onItemClick(AdapterView paramAdapterView, View paramView, int paramInt, long paramLong)
                                                {
                                                    // Each entry of items is cast to News, and paramInt
                                                    // indexes it directly.
                                                    News news = (News)items.get(paramInt);						
                                    				if (connectionDetector.isConnected())
                                    				{
                                    					ArrayList idList = new ArrayList();
                                    					for (int j = 0; j < items.size(); j++)
                                    						idList.add(items.get(j));
                                    					 
                                    					Intent intent = new Intent(getApplicationContext(), PubConferenceDetailActivity.class);
                                                        intent.putExtra(PubAbstractTopicDetailActivity.INDEX_KEY, paramInt);
                                                        // This path always passes PUB_NEWS_CONFERENCE,
                                                        // whereas createItemClickListener passes whatever
                                                        // contentType it was given.
                                                        intent.putExtra(PubAbstractTopicDetailActivity.REFERENCE_TYPE_KEY, PubListType.PUB_NEWS_CONFERENCE);
                                                        
                                                        CacheStore cacheStore = new CacheStore(getApplicationContext(), 4);
                                                        cacheStore.savePubConferenceItem(news.map, PubListType.PUB_NEWS_CONFERENCE);
                                                        
                                                        startActivity(intent);
                                    				}
                                    				else
                                    				{
                                    					// While offline no detail screen is opened; only the
                                    					// network error alert is shown.
                                    					dialogHelper.showAlertDialog(
                                    							PubConferenceSubListActivity.this,
                                    							getString(R.string.str_network_error),
                                    							getString(R.string.str_network_error_long_desc),
                                    							false);
                                    				}									
                                                }
                                            });
                                	        
                                	        showNewsList(conferenceTitles, PubListType.PUB_NEWS_CONFERENCE);
                                        }
                                        adapter.notifyDataSetChanged();												
                                        
                                        // This key selects the asset mappings inside the parsed
                                        // response that prepareDigitalAssets uses.
                                        String            digitalAssetMappingKey = "ConferenceDigitalAssetMappings";
                                        HashMap digitalAssetHashMap = prepareDigitalAssets(hashMap, digitalAssetMappingKey);											
                                        
                                        showDigitalAsset(digitalAssetHashMap);
                                    }
                                    catch (Exception e)
                                    {
                                        // Any failure in parsing or display is logged and reported
                                        // with the generic request error alert. The dialog is
                                        // still dismissed below.
                                        android.util.Log.e("Tarin Log", String.valueOf(e.getMessage()), e);
                                        dialogHelper.showAlertDialog(PubConferenceSubListActivity.this,
                                                getString(R.string.str_request_error), getString(R.string.str_network_error_long_desc), false);
                                    }
                                }
                                else
                                {
                                    ErrorDialogHelper.showErrorDialog(PubConferenceSubListActivity.this, responseStatus, 3);
                                }
                                // Runs after both the success and the error branch, so the
                                // progress dialog closes on success, on a parse failure and on a
                                // non-200 status.
                                if (progressDialog != null)
                                {
                                    progressDialog.dismiss();
                                }
                                break;
                            }
                            // Any other request type is ignored and leaves the dialog as it is.
                            default:
                                break;
                        }
                    }
                });
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected final void setupListeners()
    {
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        // Only sets the title and makes the action bar visible. No listener is registered here.
        actionBar.setTitle(R.string.special_report_conference_report);
        actionBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected final void loadContent(String filter)
    {
        // Records the filter as an analytics property only. No content is fetched here.
        localeHelper.trackProperty(getApplication(), "Conference", "Conference Report Article List", filter, PropKey.PROP_18, 2);
    }
    
    @Override
    protected final void initDataSource()
    {
        // The dialog is shown before the request so it covers the wait. onResult dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(loadingText);
        progressDialog.setIndeterminate(false);
        progressDialog.show();
        
        userPrefs = new AppPreferences(getApplicationContext());
        CacheStore cacheStore = new CacheStore(getApplicationContext(), 5);
        HashMap hashMap = cacheStore.getApiVersion();
        // If the API version or its "supported_version" is missing, no request is made, the dialog
        // is closed and the list stays empty.
        if (hashMap == null || (String) hashMap.get("supported_version") == null)
        {
            progressDialog.dismiss();
        }
        else
        {
            ArticleInfo articleInfo = userPrefs.getUserInfo();
            articlesTask = new ConferenceArticlesTask(this, ApiRequest.GET_CONFERENCE_ARTICLES);
            // "v1" is passed as a literal, while channelId, articleId and maxResults come from
            // inherited fields.
            articlesTask.execute(articleInfo.title, articleInfo.author, "v1", channelId, articleId, maxResults);
        }
    }
    
    @Override
    protected final String getClientName()
    {
        return "MimsMobile-Conference";
    }
}

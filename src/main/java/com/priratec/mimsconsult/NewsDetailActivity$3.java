package com.priratec.mimsconsult;

import android.content.Intent;
import android.view.View;

import com.priratec.mimsconsult.domain.pub.News;
import com.priratec.mimsconsult.services.ApiRequest;
import com.priratec.mimsconsult.services.ResourceDetailTask;
import com.priratec.mimsconsult.services.ViewRequestTask;
import com.priratec.mimsconsult.utils.ArticleInfo;
import com.priratec.mimsconsult.utils.CacheStore;
import com.priratec.mimsconsult.utils.ErrorDialogHelper;
import com.priratec.mimsconsult.utils.ContentStoreBase.cache.CacheEntry2;

import java.util.HashMap;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;

final class NewsDetailActivity$3 implements Runnable {

	private NewsDetailActivity activity;
	private View view;
	private ApiRequest requestType;
	private String responseString;
	private String responseStatus;
	private String newsId;

	NewsDetailActivity$3(NewsDetailActivity newsDetailActivity, ApiRequest requestType, String responseString, String responseStatus, String newsId, View view) {
		this.activity = newsDetailActivity;
		this.requestType = requestType;
		this.responseString = responseString;
		this.responseStatus = responseStatus;
		this.newsId = newsId;
		this.view = view;
	}
	
	@Override
	public void run() {
    	ArticleInfo userInfo = activity.session.getUserInfo();
		switch (requestType) {
		    case LOGIN:
		    	try {
		        	activity.handleLoginResponse(responseString, responseStatus, this.activity);
		        } catch (JSONException e) {
		            e.printStackTrace();
		            break;
		        }
		        if (!responseStatus.equals("200") && !responseStatus.equals("404")) break;
		        activity.newsDetailTask = new ResourceDetailTask(this.activity, ApiRequest.GET_NEWS_DETAILS);
		        activity.newsDetailTask.execute(userInfo.title, activity.responseValue, userInfo.url, this.newsId, this.view);
		        break;
		    case GET_NEWS_DETAILS:
		        if (responseStatus.equals("200")) {
		        	activity.renderNewsHtml(this.view, responseString);
			           //save to cache
		        	CacheStore cacheStore = new CacheStore(this.activity.getApplicationContext(), 10);
		        	CacheEntry2 savedNewsList = cacheStore.getPubNewsList(activity.newsCategory);
	
			           ObjectMapper mapper = new ObjectMapper();
			           HashMap items;
			           try {
			               items = mapper.readValue(responseString, HashMap.class);
			               News pubItem = new News();
			               pubItem = pubItem.getInstance(items);
	
			               if (savedNewsList.entries == null) {
			                   savedNewsList.entries = new HashMap<String, String>();
			               }
	
			               savedNewsList.entries.put(pubItem.id, responseString); //add to savedList
			               cacheStore.savePubNewsList(savedNewsList, activity.newsCategory);
	
			               if (((News) activity.newsList.get(NewsDetailActivity.currentIndex)).id.equals(this.newsId)) {
			                   //still the same page?
			                   activity.showBannerAdWithKey(activity.pager, activity.createAdListener(), pubItem.adsKey);
			               }
	
			           } catch (Exception e) {
			               e.getMessage();
			           }
	
	
		        } else if (responseStatus.equalsIgnoreCase("401")) {
		           // Refresh Token
		        	ArticleInfo userInfo1 = activity.session.getUserInfo();
		        	activity.detailLoginTask = new ViewRequestTask(this.activity, ApiRequest.LOGIN);
		        	activity.detailLoginTask.execute(userInfo1.title, userInfo1.source, this.view, this.newsId); //new credentials
	
		        } else if (responseStatus.equalsIgnoreCase("500")) {
		           Intent intent = new Intent(activity.getApplicationContext(), NewsListActivity.class);
		           //reload!
		           intent.putExtra("NEWS_TYPE", activity.newsCategory.toString());
		           intent.putExtra("KEY_REFRESH", true);
		           intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		           activity.startActivity(intent);
		        } else {
		           // show error message
		        	ErrorDialogHelper.showErrorDialog(this.activity, responseStatus, 3);
		        }
		        break;
		}
	
	}

}

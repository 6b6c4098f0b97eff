package com.priratec.mimsconsult;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.services.ApiRequest;
import com.priratec.mimsconsult.services.LoginTask;
import com.priratec.mimsconsult.services.NewsListTask2;
import com.priratec.mimsconsult.utils.ArticleInfo;
import com.priratec.mimsconsult.utils.CacheStore;
import com.priratec.mimsconsult.utils.ContentUtils;
import com.priratec.mimsconsult.utils.ErrorDialogHelper;
import com.priratec.mimsconsult.utils.SavedItem;

import java.util.HashMap;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;

final class NewsDetailActivity$4 implements Runnable {

	private NewsDetailActivity activity;
	private ApiRequest requestType;
	private String responseString;
	private String responseStatus;

	NewsDetailActivity$4(NewsDetailActivity newsDetailActivity, ApiRequest requestType, String responseStatus, String responseString) {
		this.activity = newsDetailActivity;
		this.requestType = requestType;
		this.responseStatus = responseStatus;
		this.responseString = responseString;
	}
	
	@Override
	public void run() {
    	switch (this.requestType) {
        	case LOGIN:
        		//if success, save session again
        		//otherwise show failure message
				if (responseStatus.equalsIgnoreCase(String.valueOf(200)) || responseStatus.equalsIgnoreCase(String.valueOf(404))) {
				
					try {
						ArticleInfo userInfo = activity.parseAndSaveProfile(responseString);
						if (userInfo.url != null) {
							activity.allNewsTask = new NewsListTask2(activity, this.requestType);
            				String type = "news-and-cme";
            				if (this.requestType ==  ApiRequest.GET_ALL_NEWS_CME) {
            					type = "news-and-cme";
            				} else {
            					type = "industry-highlight";
            				}
            				activity.allNewsTask.execute(userInfo.title, userInfo.author, userInfo.url, Integer.toString(activity.searchPage), "20", type, ContentUtils.oneYearAgoUtc());
						}
					} catch (JSONException e) {
						e.printStackTrace();
				        ErrorDialogHelper.showErrorDialog(activity, responseStatus, 1);
					}
				} else {
					// show error message
					ErrorDialogHelper.showErrorDialog(activity, responseStatus, 1);
				}
        		break;
        	case GET_ALL_NEWS_CME:
        	case GET_ALL_NEWS_SPECIAL_REPORTS:
	            if (responseStatus.equals("200")) {
	                ObjectMapper mapper = new ObjectMapper();
	                HashMap items;
	                try {
	                    items = mapper.readValue(responseString, HashMap.class);
	
	                    items.get("news");
	                    items.get("load_more");
	
	                    if (activity.newsList.size() > 1) {
	                    	activity.actionBar.setTitle(String.format("%d of %d", NewsDetailActivity.currentIndex + 1, activity.newsList.size()));
	                    } else {
	                    	activity.actionBar.setTitle(R.string.news_cme_title);
	                    }
	                    	
	                    activity.pagerAdapter.createPageViews();
	                    activity.pagerAdapter.notifyDataSetChanged();
	                    
	                    new CacheStore(activity.getApplicationContext(), 10)
	                    	.saveNewsList(new SavedItem(), activity.newsCategory);
	
	                } catch (Exception e) {
	                    e.printStackTrace();
	                    ErrorDialogHelper.showErrorDialog(activity, responseStatus, 3);
	                }
	            } else if (responseStatus.equalsIgnoreCase("401")) {
	               // Refresh Token
	            	ArticleInfo userInfo = activity.session.getUserInfo();
	            	activity.refreshTokenTask = new LoginTask(activity);
	            	activity.refreshTokenTask.execute(userInfo.title, userInfo.source); //new credentials
	
	            } else {
	                // show error message
	            	ErrorDialogHelper.showErrorDialog(activity, responseStatus, 3);
	            }
	
	            break;
    	}
	}

}

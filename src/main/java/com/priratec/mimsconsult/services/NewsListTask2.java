/*
 * Requests one page of news for a service and passes the response to a TaskCallback tagged with
 * the request type given at construction. Seven strings are read in order: email, token, service
 * type, page, records per page, news type and a since-UTC value, each trimmed. The request type
 * also decides whether the server is asked for ids only or for full records.
 */
package com.priratec.mimsconsult.services;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.priratec.mimsconsult.ApiUrls;
import com.priratec.mimsconsult.utils.HttpRequestHelper;

public final class NewsListTask2 extends AsyncTask<Object, Void, Object> {
	
	private HashMap result;
	private HttpRequestHelper client;
	private TaskCallback callback;
	private ApiRequest requestType;

	public NewsListTask2(TaskCallback handler, ApiRequest apiType) {
		this.client = new HttpRequestHelper();
		this.result = null;
		this.callback = handler;
		this.requestType = apiType;
	}
	
	@Override
	protected final Object doInBackground(Object[] param) {
		String[] paramString = java.util.Arrays.copyOf(param, param.length, String[].class);
		
		String emailAddr = paramString[0].trim();
		String authToken = paramString[1].trim();
		String serviceType = paramString[2].trim();
		String currentPage = paramString[3].trim();
		String recordsPerPage = paramString[4].trim();
		String newsType = paramString[5].trim();
		String recordsSinceUtc = paramString[6].trim();
		
		List<NameValuePair> postData = new ArrayList<NameValuePair>();
		postData.add(new BasicNameValuePair("email", emailAddr));
		postData.add(new BasicNameValuePair("token", authToken));
		postData.add(new BasicNameValuePair("page", currentPage));
		postData.add(new BasicNameValuePair("recordsPerPage", recordsPerPage));
		postData.add(new BasicNameValuePair("newsType", newsType));
		// The two badge list types send idOnly "true"; for example, GET_NEWS_CME_BADGE_LIST asks
		// only for ids. Every other type sends "false".
		postData.add(new BasicNameValuePair("idOnly", (this.requestType == ApiRequest.GET_NEWS_CME_BADGE_LIST || this.requestType == ApiRequest.GET_INDUSTRY_HIGHLIGHT_BADGE_LIST ? "true" : "false")));
		postData.add(new BasicNameValuePair("recordsSinceUtc", recordsSinceUtc));
		
		// The form is sent with method GET; how the pairs are placed in the request is decided
		// inside HttpRequestHelper.
		this.result = HttpRequestHelper.sendHttpRequest(String.format(ApiUrls.newsUrl, serviceType), "GET", postData);

		return null;
	}

	@Override
    protected final void onPostExecute(Object param) {
		callback.onResult(result, this.requestType);
    }
}

/*
 * Fetches one news item on a background thread for a particular view. It returns the response, the
 * view and the item key to the extended callback on the UI thread. The arguments are email, token,
 * source, the item key and the View.
 */
package com.priratec.mimsconsult.services;

import android.os.AsyncTask;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.priratec.mimsconsult.ApiUrls;
import com.priratec.mimsconsult.utils.HttpRequestHelper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public final class ResourceDetailTask extends AsyncTask{
	
	private ExtendedTaskCallback callback;
	private HttpRequestHelper apiClient;
	private ApiRequest requestType;
	private HashMap result;
	private View view = null;
	private String resourceKey = null;
	
	/**
	 * Constructor
	 * @param callback
	 * @param requestType
	 */
	public ResourceDetailTask(ExtendedTaskCallback callback, ApiRequest requestType){
		this.apiClient = new HttpRequestHelper();
		this.result = null;
		this.callback = callback;
		this.requestType = requestType;
	}

	@Override
	protected final Object doInBackground(Object[] str) {
		String _email = str[0].toString().trim();
		String _token = str[1].toString().trim();
		String _source = str[2].toString().trim();
		// The whole key is used unsplit as the second URL value, unlike the underscore-split keys
		// in the image tasks. Keeping it in a field lets onPostExecute hand it back, so the caller
		// can match the response to its request.
		this.resourceKey = str[3].toString().trim();
		
		this.view = (View)str[4];
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("email", _email));
		params.add(new BasicNameValuePair("token", _token));
		
		this.result = HttpRequestHelper.sendHttpRequest(String.format(ApiUrls.newsItemUrl, _source, this.resourceKey), "GET", params);
		
		return null;
	}

	@Override
	protected final void onPostExecute(Object result){
		// callback listener
		this.callback.onResult(this.result, this.requestType, this.view, resourceKey);
	}
	
}

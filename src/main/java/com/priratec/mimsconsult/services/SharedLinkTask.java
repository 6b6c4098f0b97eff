/*
 * Posts a shared URL and its expiry date to a fixed token-append endpoint on a background thread.
 * It gives the response to the callback with the request type set at construction.
 */
package com.priratec.mimsconsult.services;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.priratec.mimsconsult.ApiUrls;
import com.priratec.mimsconsult.utils.HttpRequestHelper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public final class SharedLinkTask extends AsyncTask{
	private TaskCallback callback;
	private HttpRequestHelper apiClient;
	private ApiRequest requestType;
	private HashMap result;
	
	/**
	 * Constructor
	 * @param callback
	 * @param requestType
	 */
	public SharedLinkTask(TaskCallback callback, ApiRequest requestType){
		this.apiClient = new HttpRequestHelper();
		this.result = null;
		this.callback = callback;
		this.requestType = requestType;
	}

	@Override
	protected final Object doInBackground(Object[] str) {
		// No email or token is sent here. The only two arguments are the shared URL and the expiry
		// date, each cast to String and trimmed, so null or other types throw before the request.
		String shared_url = ((String)str[0]).trim();
		String expiry_date = ((String)str[1]).trim();
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("sharedUrl", shared_url));
		params.add(new BasicNameValuePair("expiryDate", expiry_date));
		
		this.result = HttpRequestHelper.sendHttpRequest(ApiUrls.appendTokenUrl, "POST", params);
		
		return null;
	}
	
	@Override
	protected final void onPostExecute(Object result){
		// callback listener
		this.callback.onResult(this.result, this.requestType);
	}

}

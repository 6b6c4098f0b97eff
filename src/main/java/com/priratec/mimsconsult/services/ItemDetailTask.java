/*
 * Fetches a channel record for a source on a background thread and returns the response to the
 * callback with the request type given at construction. The four arguments are email, token,
 * source and channel. Source and channel fill the URL, while email and token travel as request
 * parameters.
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

public final class ItemDetailTask extends AsyncTask{
	private TaskCallback callback;
	private HttpRequestHelper apiClient;
	private ApiRequest requestType;
	private HashMap result;
	
	/**
	 * Constructor
	 * @param callback
	 * @param requestType
	 */
	public ItemDetailTask(TaskCallback callback, ApiRequest requestType){
		this.apiClient = new HttpRequestHelper();
		this.result = null;
		this.callback = callback;
		this.requestType = requestType;
	}

	@Override
	protected final Object doInBackground(Object[] str) {
		// All four arguments are cast to String and trimmed, so a null or non-String argument
		// throws before any request is sent.
		String _email = ((String)str[0]).trim();
		String _token = ((String)str[1]).trim();
		String _source = ((String)str[2]).trim();
		String _channel = ((String)str[3]).trim();
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("email", _email));
		params.add(new BasicNameValuePair("token", _token));
		
		this.result = HttpRequestHelper.sendHttpRequest(String.format(ApiUrls.channelUrl, _source, _channel), "GET", params);
		
		return null;
	}
	
	@Override
	protected final void onPostExecute(Object result){
		// callback listener
		this.callback.onResult(this.result, this.requestType);
	}

}

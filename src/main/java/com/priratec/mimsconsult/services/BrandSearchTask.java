/*
 * Builds a search request on a background thread and hands the response to a callback on the UI
 * thread. doInBackground reads email, token, source, query and record count from its arguments in
 * that order. It posts them to a source-specific endpoint and keeps the response in a field.
 * onPostExecute later passes that field to the callback, together with the request type given at
 * construction.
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

public final class BrandSearchTask extends AsyncTask{
	private TaskCallback callback;
	private HttpRequestHelper apiClient;
	private ApiRequest requestType;
	private int searchKind;
	/**
	 * Written by doInBackground and read back in onPostExecute, because doInBackground itself
	 * returns null.
	 */
	private HashMap result;
	
	/**
	 * Constructor
	 * @param callback
	 * @param requestType
	 */
	public BrandSearchTask(TaskCallback callback, ApiRequest requestType, int search_type){
		this.apiClient = new HttpRequestHelper();
		this.result = null;
		this.callback = callback;
		this.requestType = requestType;
		this.searchKind = search_type;
	}

	@Override
	protected final Object doInBackground(Object[] str) {
		// Each argument is cast to String and trimmed, so a null or non-String argument throws
		// before any request is sent.
		String _email = ((String)str[0]).trim();
		String _token = ((String)str[1]).trim();
		String _source = ((String)str[2]).trim();
		String _query = ((String)str[3]).trim();
		String _size = ((String)str[4]).trim();
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("email", _email));
		params.add(new BasicNameValuePair("token", _token));
		
		String search_kind = "Specialty";
		// Only the value 2 selects brand search; any other value, such as 0 or 1, falls back to
		// the specialty search type.
		if(this.searchKind == 2){
			search_kind = "BRAND";
		}
		
		params.add(new BasicNameValuePair("searchType", search_kind));
		params.add(new BasicNameValuePair("searchString", _query));
		params.add(new BasicNameValuePair("recordsCount", _size));
		
		this.result = HttpRequestHelper.sendHttpRequest(String.format(ApiUrls.diseaseResourcesUrl, _source), "POST", params);
		
		return null;
	}
	
	@Override
	protected final void onPostExecute(Object result){
		// callback listener
		this.callback.onResult(this.result, this.requestType);
	}

}

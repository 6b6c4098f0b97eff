/*
 * Fetches disease-focus data on a background thread in one of three forms chosen by the ApiRequest
 * given at construction. The badge-list and list types page through records, with an idOnly flag
 * and the caller's since value. The articles type moves that value into the URL path and replaces
 * it with a one-year UTC cutoff. Any other type addresses a single part of an item through a
 * seventh argument. onPostExecute hands the stored response and the request type to the callback
 * on the UI thread.
 */
package com.priratec.mimsconsult.services;

import android.os.AsyncTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import com.priratec.mimsconsult.ApiUrls;
import com.priratec.mimsconsult.utils.HttpRequestHelper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public final class DiseaseFocusFetchTask extends AsyncTask{
	private TaskCallback callback;
	private HttpRequestHelper apiClient;
	private ApiRequest requestType;
	private HashMap result;
	
	/**
	 * Constructor
	 * @param callback
	 * @param requestType
	 */
	public DiseaseFocusFetchTask(TaskCallback callback, ApiRequest requestType){
		this.apiClient = new HttpRequestHelper();
		this.result = null;
		this.callback = callback;
		this.requestType = requestType;
		this.result = new HashMap();
	}
	
	@Override
	protected final Object doInBackground(Object[] str) {
		// Six String arguments are expected in this branch, in the order email, token, source,
		// page, records per page and since; null or fewer arguments throw.
		if(this.requestType == ApiRequest.GET_DISEASE_FOCUS_BADGE_LIST || this.requestType == ApiRequest.GET_DISEASE_FOCUS_LIST){
			String _email = ((String)str[0]).trim();
			String _token = ((String)str[1]).trim();
			String _source = ((String)str[2]).trim();
			String _page = ((String)str[3]).trim();
			String _recordsPerPage = ((String)str[4]).trim();
			String _since = ((String)str[5]).trim();
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("email", _email));
			params.add(new BasicNameValuePair("token", _token));
			params.add(new BasicNameValuePair("page", _page));
			params.add(new BasicNameValuePair("recordsPerPage", _recordsPerPage));
			
			// Badge lists request only ids (true); the full list passes false to get complete
			// records.
			String _type = "true";
			if(requestType == ApiRequest.GET_DISEASE_FOCUS_LIST){
				_type = "false";
			}
			params.add(new BasicNameValuePair("idOnly", _type));
			params.add(new BasicNameValuePair("recordsSinceUtc", _since));
			
			this.result = HttpRequestHelper.sendHttpRequest(String.format(ApiUrls.diseaseFocusesUrl,  _source ), "GET", params);
		}
		else if(this.requestType == ApiRequest.GET_DISEASE_FOCUS_ARTICLES){
			String _email = ((String)str[0]).trim();
			String _token = ((String)str[1]).trim();
			String _source = ((String)str[2]).trim();
			String _page = ((String)str[3]).trim();
			String _recordsPerPage = ((String)str[4]).trim();
			String _since = ((String)str[5]).trim();
			
			// Date by UTC format
			String recordsSinceUtc = "";
			Calendar oldDate = Calendar.getInstance();
			oldDate.setTime(new Date());
			// Subtracting one year from the current time gives the cutoff sent as recordsSinceUtc,
			// covering the last twelve months.
			oldDate.add(Calendar.YEAR, -1);
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
			dateFormat.format(new Date());
			// Switching to UTC before formatting oldDate renders the UTC wall-clock time,
			// independent of the device zone; the pattern carries no offset or zone letter.
			dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			recordsSinceUtc = dateFormat.format(oldDate.getTime());
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("email", _email));
			params.add(new BasicNameValuePair("token", _token));
			params.add(new BasicNameValuePair("page", _page));
			params.add(new BasicNameValuePair("recordsPerPage", _recordsPerPage));
			params.add(new BasicNameValuePair("recordsSinceUtc", recordsSinceUtc));
			
			this.result = HttpRequestHelper.sendHttpRequest(String.format(ApiUrls.diseaseFocusItemUrl,  _source, _since ), "GET", params);
		}
		else{
			String _email = ((String)str[0]).trim();
			String _token = ((String)str[1]).trim();
			String _source = ((String)str[2]).trim();
			String _page = ((String)str[3]).trim();
			String _recordsPerPage = ((String)str[4]).trim();
			String _since = ((String)str[5]).trim();
			String _currId = ((String)str[6]).trim();
			
			// Date by UTC format
			String recordsSinceUtc = "";
			Calendar oldDate = Calendar.getInstance();
			oldDate.setTime(new Date());
			oldDate.add(Calendar.YEAR, -1);
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
			dateFormat.format(new Date());
			dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			recordsSinceUtc = dateFormat.format(oldDate.getTime());
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("email", _email));
			params.add(new BasicNameValuePair("token", _token));
			params.add(new BasicNameValuePair("page", _page));
			params.add(new BasicNameValuePair("recordsPerPage", _recordsPerPage));
			params.add(new BasicNameValuePair("recordsSinceUtc", recordsSinceUtc));
			
			this.result = HttpRequestHelper.sendHttpRequest(String.format(ApiUrls.diseaseFocusItemPartUrl,  _source, _since, _currId ), "GET", params);
		}
		
		return null;
	}
	
	@Override
	protected final void onPostExecute(Object result){
		// callback listener
		this.callback.onResult(this.result, this.requestType);
	}

}

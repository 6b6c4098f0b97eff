package com.priratec.mimsconsult.services;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.priratec.mimsconsult.ApiUrls;
import com.priratec.mimsconsult.utils.HttpRequestHelper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Publication-API disease focus (special report) request. GET_DISEASE_FOCUS_LIST pages the special
 * reports of a portal: email, token, version, portal type, count. GET_DISEASE_FOCUS_ARTICLES gets
 * one special report of a channel with its topics: email, token, version, channel id, special
 * report id, count, then optionally the anchor topic id and "next"/"prev". The response map and
 * request type go to the callback on the UI thread.
 */
public final class ApiRequestTask2 extends AsyncTask{
	private TaskCallback callback;
	private ApiRequest requestType;
	private HashMap result;
	
	/**
	 * Constructor
	 * @param callback
	 * @param requestType
	 */
	public ApiRequestTask2(TaskCallback callback, ApiRequest requestType){
		this.result = null;
		this.callback = callback;
		this.requestType = requestType;
	}

	@Override
	protected final Object doInBackground(Object[] str) {
		String _email = ((String)str[0]).trim();
		String _token = ((String)str[1]).trim();
		String _version = ((String)str[2]).trim();
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("email", _email));
		params.add(new BasicNameValuePair("token", _token));
		
		if(this.requestType == ApiRequest.GET_DISEASE_FOCUS_LIST){
			String _portal = ((String)str[3]).trim();
			params.add(new BasicNameValuePair("count", ((String)str[4]).trim()));
			this.result = HttpRequestHelper.sendHttpRequest(String.format(ApiUrls.portalSpecialReportUrl, _version, _portal), "GET", params);
		}
		else{
			String _channel = ((String)str[3]).trim();
			String _report = ((String)str[4]).trim();
			params.add(new BasicNameValuePair("count", ((String)str[5]).trim()));
			// Without an anchor the first page is asked for.
			if(str.length > 7){
				params.add(new BasicNameValuePair("anchorId", (String)str[6]));
				params.add(new BasicNameValuePair("direction", (String)str[7]));
			}
			this.result = HttpRequestHelper.sendHttpRequest(String.format(ApiUrls.channelSpecialReportUrl, _version, _channel, _report), "GET", params);
		}
		
		return null;
	}
	
	@Override
	protected final void onPostExecute(Object result){
		// callback listener
		this.callback.onResult(this.result, this.requestType);
	}

}

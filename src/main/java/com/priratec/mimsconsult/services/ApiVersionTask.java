/*
 * Posts the app id, bundle version and device type to the version endpoint in the background. The
 * response map is handed to a TaskCallback tagged GET_API_VERSION. Three strings are expected in
 * that order, and each is trimmed. The response is held in a field between doInBackground and
 * onPostExecute, which runs on the UI thread after the request returns.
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

public final class ApiVersionTask extends AsyncTask<Object, Void, Object> {
	
	private HashMap result;
	private HttpRequestHelper client;
	private TaskCallback callback;
	
	public ApiVersionTask(TaskCallback handler) {
		this.client = new HttpRequestHelper();
		// Stays null until doInBackground stores the response; onPostExecute forwards whatever
		// value is stored.
		this.result = null;
		this.callback = handler;
	}
	
	@Override
	protected final Object doInBackground(Object[] param) {
		String[] paramString = java.util.Arrays.copyOf(param, param.length, String[].class);
		
		String appId = paramString[0].trim();
		String versionNumber = paramString[1].trim();
		String deviceType = paramString[2].trim();		
		
		List<NameValuePair> postData = new ArrayList<NameValuePair>();
		postData.add(new BasicNameValuePair("appid", appId));
		postData.add(new BasicNameValuePair("bundleVersion", versionNumber));
		postData.add(new BasicNameValuePair("deviceType", deviceType));
		
		new StringBuilder("> ").append(ApiUrls.versionUrl);
		this.result = HttpRequestHelper.sendHttpRequest(ApiUrls.versionUrl, "POST", postData);
		
		return null;
	}
	
	@Override
    protected final void onPostExecute(Object param) {
		callback.onResult(result, ApiRequest.GET_API_VERSION);
    }
}

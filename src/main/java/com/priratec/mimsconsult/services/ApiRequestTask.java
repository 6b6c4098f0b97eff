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
 * Gets the conference highlights of a disease (a MIMS entity) from the publication API. Arguments
 * are email, token, version, portal type and the disease id, then optionally the anchor conference
 * id and "next"/"prev". The response map and request type go to the callback on the UI thread.
 */
public final class ApiRequestTask extends AsyncTask{
	private TaskCallback callback;
	private ApiRequest requestType;
	private HashMap result;
	
	/**
	 * Constructor
	 * @param callback
	 * @param requestType
	 */
	public ApiRequestTask(TaskCallback callback, ApiRequest requestType){
		this.result = null;
		this.callback = callback;
		this.requestType = requestType;
	}

	@Override
	protected final Object doInBackground(Object[] str) {
		String _email = ((String)str[0]).trim();
		String _token = ((String)str[1]).trim();
		String _version = ((String)str[2]).trim();
		String _portal = ((String)str[3]).trim();
		// The fifth value fills the entity segment of the path.
		String _entity = ((String)str[4]).trim();
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("email", _email));
		params.add(new BasicNameValuePair("token", _token));
		if(str.length > 6){
			params.add(new BasicNameValuePair("anchorId", (String)str[5]));
			params.add(new BasicNameValuePair("direction", (String)str[6]));
		}
		
		this.result = HttpRequestHelper.sendHttpRequest(String.format(ApiUrls.entityConferenceUrl, _version, _portal, "Disease", _entity), "GET", params);
		
		return null;
	}
	
	@Override
	protected final void onPostExecute(Object result){
		// callback listener
		this.callback.onResult(this.result, this.requestType);
	}

}

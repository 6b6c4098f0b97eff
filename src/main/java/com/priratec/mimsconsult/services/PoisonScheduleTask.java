/*
 * Posts a poison code to a source-specific schedule endpoint on a background thread. The response
 * is reported to the callback as GET_POISON_SCHEDULE, since the task carries no request type of
 * its own. The arguments are email, token, code and source.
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

public final class PoisonScheduleTask extends AsyncTask{
	private TaskCallback callback;
	private HttpRequestHelper apiClient;
	private HashMap result;
	
	/**
	 * Constructor
	 * @param callback
	 */
	public PoisonScheduleTask(TaskCallback callback){
		this.apiClient = new HttpRequestHelper();
		this.result = null;
		this.callback = callback;
	}

	@Override
	protected final Object doInBackground(Object[] str) {
		String _email = ((String)str[0]).trim();
		String _token = ((String)str[1]).trim();
		// Unlike the other tasks, the code comes third and the source fourth, so callers must pass
		// them in that order.
		String _code = ((String)str[2]).trim();
		String _source = ((String)str[3]).trim();
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("email", _email));
		params.add(new BasicNameValuePair("token", _token));
		params.add(new BasicNameValuePair("poisonCode", _code));
		String uri = String.format(ApiUrls.poisonScheduleUrl, _source);
		StringBuilder sb = new StringBuilder();
		sb.append("> ").append(uri);
		// The POST carries email, token and poisonCode as parameters, with only the source placed
		// in the URL.
		this.result = HttpRequestHelper.sendHttpRequest(uri, "POST", params);
		
		return null;
	}
	
	@Override
	protected final void onPostExecute(Object result){
		// callback listener
		this.callback.onResult(this.result, ApiRequest.GET_POISON_SCHEDULE);
	}

}

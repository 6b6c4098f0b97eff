/*
 * Looks up placement content for one entity id by posting to a placement-topic endpoint. Its path
 * segments are chosen from the two ints given at construction. The response is kept in a field and
 * passed with the request type to the callback on the UI thread.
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

public final class MimsEntityTask extends AsyncTask{
	private TaskCallback callback;
	private HttpRequestHelper apiClient;
	private ApiRequest requestType;
	private HashMap result;
	private int kind;
	private int subKind;
	
	/**
	 * Constructor
	 * @param callback
	 * @param requestType
	 */
	public MimsEntityTask(TaskCallback callback, ApiRequest requestType, int type, int subtype){
		this.apiClient = new HttpRequestHelper();
		this.result = null;
		this.callback = callback;
		this.requestType = requestType;
		this.kind = type;
		this.subKind = subtype;
	}

	@Override
	protected final Object doInBackground(Object[] str) {
		String _email = ((String)str[0]).trim();
		String _token = ((String)str[1]).trim();
		((String)str[2]).trim();
		// Only the fourth argument may be null, in which case it is sent as a null parameter
		// value; the first two must be non-null Strings.
		String _query = str[3] != null ? ((String)str[3]).trim() : null;
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("email", _email));
		params.add(new BasicNameValuePair("token", _token));
		
		params.add(new BasicNameValuePair("mimsEntityId", _query));
		
		// kind 2 with subKind 1 selects the BRAND, Brand, Brand Resource segments. kind 2 with any
		// other subKind selects disease, Brand, Mobile RHS. Any other kind selects disease,
		// Treatment Guideline, Mobile RHS. The %20 sequences are already-encoded spaces and pass
		// through untouched, because they are format arguments, not part of the pattern.
		String url = this.kind == 2 ? (this.subKind == 1 ? String.format(ApiUrls.placementTopicUrl, "v1", "MIMS%20Publication", "BRAND", "Brand", "Brand%20Resource") 
				: String.format(ApiUrls.placementTopicUrl, "v1", "MIMS%20Publication", "disease", "Brand", "Mobile%20RHS"))
				: String.format(ApiUrls.placementTopicUrl, "v1", "MIMS%20Publication", "disease", "Treatment%20Guideline", "Mobile%20RHS");
		
		this.result = HttpRequestHelper.sendHttpRequest(url, "POST", params);
		
		return null;
	}
	
	@Override
	protected final void onPostExecute(Object result){
		// callback listener
		this.callback.onResult(this.result, this.requestType);
	}

}

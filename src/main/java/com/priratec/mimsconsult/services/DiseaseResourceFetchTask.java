/*
 * Loads one part of a disease-focus item for a given view on a background thread. The arguments
 * are email, token, source, a key of the form item_part, and the View. The key is split to fill
 * the URL. Both the key and the view are handed back with the response, so the callback can tell
 * which view the result belongs to.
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

public final class DiseaseResourceFetchTask extends AsyncTask{
	
	private ExtendedTaskCallback callback;
	private HashMap result;
	private HttpRequestHelper apiClient;
	private ApiRequest requestType;
	private View view = null;
	private String resourceKey = null;
	
	/**
	 * Constructor
	 * @param callback
	 * @param requestType
	 */
	public DiseaseResourceFetchTask(ExtendedTaskCallback callback, ApiRequest requestType){
		this.apiClient = new HttpRequestHelper();
		this.result = null;
		this.callback = callback;
		this.requestType = requestType;
	}

	@Override
	protected final Object doInBackground(Object[] str) {
		// toString accepts any non-null argument type here, unlike the String casts in the other
		// tasks.
		String _email = str[0].toString().trim();
		String _token = str[1].toString().trim();
		String _source = str[2].toString().trim();
		this.resourceKey = str[3].toString().trim();
		// For a key such as "123_45" the item id is "123" and the part id "45". A key without an
		// underscore throws ArrayIndexOutOfBoundsException, and anything after a second underscore
		// is dropped.
		String itemId = this.resourceKey.split("_")[0];
		String imageId = this.resourceKey.split("_")[1];
		this.view = (View)str[4]; 
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("email", _email));
		params.add(new BasicNameValuePair("token", _token));
		
		this.result = HttpRequestHelper.sendHttpRequest(String.format(ApiUrls.diseaseFocusItemPartUrl, _source, itemId, imageId), "GET", params);
		
		return null;
	}

	@Override
	protected final void onPostExecute(Object result){
		// callback listener
		this.callback.onResult(this.result, this.requestType, this.view, this.resourceKey);
	}

}

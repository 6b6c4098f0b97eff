/*
 * Fetches a product's drug information. It posts the credentials, product type, brand and name to
 * an endpoint whose URL contains the product id, then reports the map to the TaskCallback as
 * ApiRequest.MONOGRAPH.
 */
package com.priratec.mimsconsult.services;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import com.priratec.mimsconsult.ApiUrls;
import com.priratec.mimsconsult.utils.HttpRequestHelper;

public final class MonographTask extends AsyncTask {
	private TaskCallback callback;
	private HttpRequestHelper helper = new HttpRequestHelper();
	private HashMap result = null;

	public MonographTask(TaskCallback paramTaskCallback) {
		this.callback = paramTaskCallback;		
	}

	protected final Object doInBackground(Object[] parameters) {
		// Takes six String parameters in order: name, type, brand, email, token, product id. All
		// are trimmed.
		String[] params = java.util.Arrays.copyOf(parameters, parameters.length, String[].class);

		String p_name = params[0].trim();
		String p_type = params[1].trim();
		String p_brand = params[2].trim();
		String email = params[3].trim();
		String token = params[4].trim();
		String product_id = params[5].trim();

		// A name that is empty after trimming skips the request entirely, so the callback receives
		// a null result.
		if (p_name.length() > 0) {
			List localArrayList = new ArrayList();
			localArrayList.add(new BasicNameValuePair("email", email));
			localArrayList.add(new BasicNameValuePair("token", token));
			// The type BAHASA is sent as type B with lang ID. Any other type passes through
			// unchanged, so a type of X becomes type=X with no lang field.
			if (p_type.equals("BAHASA")) {
				localArrayList.add(new BasicNameValuePair("type", "B"));
				localArrayList.add(new BasicNameValuePair("lang", "ID"));
			} else {
				localArrayList.add(new BasicNameValuePair("type", p_type));
			}
			localArrayList.add(new BasicNameValuePair("brand", p_brand));
			localArrayList.add(new BasicNameValuePair("p_name", p_name));
			String url = String.format(ApiUrls.drugInfoUrl, product_id);
			new StringBuilder("> ").append(url);
			new StringBuilder("> ").append(localArrayList.toString());
			result = HttpRequestHelper.sendHttpRequest(url, "POST",
					localArrayList);
		}

		return null;
	}

	protected final void onPostExecute(Object paramObject) {
		callback.onResult(result, ApiRequest.MONOGRAPH);
	}
}

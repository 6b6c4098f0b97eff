/*
 * Posts an email and token to the specialties-list endpoint on a background thread. It then passes
 * the returned HashMap and the ApiRequest kind given at construction to the TaskCallback on the UI
 * thread. doInBackground stores the response in a field that onPostExecute reads afterwards.
 */
package com.priratec.mimsconsult.services;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import com.priratec.mimsconsult.ApiUrls;
import com.priratec.mimsconsult.utils.HttpRequestHelper;

public final class AuthenticatedRequestTask extends AsyncTask {
	private TaskCallback callback;
	private ApiRequest type;
	private HttpRequestHelper helper = new HttpRequestHelper();
	private HashMap result = null;

	public AuthenticatedRequestTask(TaskCallback paramTaskCallback,
			ApiRequest paramApiRequestType) {
		this.callback = paramTaskCallback;
		this.type = paramApiRequestType;
	}

	protected final Object doInBackground(Object[] parameters) {
		// Expects exactly email, token and specialty id. A non-String element makes copyOf throw
		// ArrayStoreException, and fewer than three elements throws
		// ArrayIndexOutOfBoundsException.
		String[] params = java.util.Arrays.copyOf(parameters, parameters.length, String[].class);
		String email = params[0].trim();
		String token = params[1].trim();
		String specialty_id = params[2].trim();
		List localArrayList = new ArrayList();
		localArrayList.add(new BasicNameValuePair("email", email));
		localArrayList.add(new BasicNameValuePair("token", token));
		// The specialty id goes into the URL through String.format rather than as a form field.
		result = HttpRequestHelper.sendHttpRequest(
				String.format(ApiUrls.specialtiesListUrl, specialty_id), "POST",
				localArrayList);
		return null;
	}

	protected final void onPostExecute(Object paramObject) {
		callback.onResult(result, type);
	}
}

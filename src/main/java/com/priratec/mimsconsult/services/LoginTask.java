/*
 * Posts the user's email and token to the login endpoint off the UI thread. The resulting map goes
 * to the TaskCallback tagged as ApiRequest.LOGIN.
 */
package com.priratec.mimsconsult.services;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import com.priratec.mimsconsult.ApiUrls;
import com.priratec.mimsconsult.utils.HttpRequestHelper;

public final class LoginTask extends AsyncTask {
	private TaskCallback callback;
	private HttpRequestHelper helper = new HttpRequestHelper();
	private HashMap result = null;

	public LoginTask(TaskCallback paramTaskCallback) {
		this.callback = paramTaskCallback;
	}

	protected final Object doInBackground(Object[] parameters) {
		// Expects email and then token as Strings. Both are trimmed before sending, and a shorter
		// array throws before any request is made.
		String[] params = java.util.Arrays.copyOf(parameters, parameters.length, String[].class);
		getStatus().toString();
		String email = params[0].trim();
		String token = params[1].trim();
		List localArrayList = new ArrayList();
		localArrayList.add(new BasicNameValuePair("email", email));
		localArrayList.add(new BasicNameValuePair("token", token));
		result = HttpRequestHelper.sendHttpRequest(ApiUrls.loginUrl, "POST",
				localArrayList);
		return null;
	}

	protected final void onPostExecute(Object paramObject) {
		getStatus().toString();
		callback.onResult(result, ApiRequest.LOGIN);
	}
}

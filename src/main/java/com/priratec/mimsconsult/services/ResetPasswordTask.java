/*
 * Requests a password reset for one email address with a GET to the reset endpoint, always adding
 * country CN. The result goes to the TaskCallback as ApiRequest.RESET_PASSWORD.
 */
package com.priratec.mimsconsult.services;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import com.priratec.mimsconsult.ApiUrls;
import com.priratec.mimsconsult.utils.HttpRequestHelper;

public final class ResetPasswordTask extends AsyncTask {
	private TaskCallback callback;
	private HttpRequestHelper helper = new HttpRequestHelper();
	private HashMap result = null;

	public ResetPasswordTask(TaskCallback paramTaskCallback) {

		this.callback = paramTaskCallback;
	}

	@SuppressWarnings("rawtypes")
	protected final Object doInBackground(Object[] parameters) {

		String[] params = java.util.Arrays.copyOf(parameters, parameters.length, String[].class);

		// Only the first parameter is read, and it is not trimmed. Any further parameters are
		// ignored.
		String email = params[0];

		List localArrayList = new ArrayList();
		localArrayList.add(new BasicNameValuePair("email", email));
		
		localArrayList.add(new BasicNameValuePair("country", "CN"));

		// This request uses GET rather than the POST used by the other tasks in this package.
		result = HttpRequestHelper.sendHttpRequest(ApiUrls.resetPasswordUrl, "GET",
				localArrayList);

		return null;
	}

	protected final void onPostExecute(Object paramObject) {
		callback.onResult(result, ApiRequest.RESET_PASSWORD);
	}
}

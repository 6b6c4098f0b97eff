/*
 * Posts email, token and an attr value to the user-info endpoint in the background. The response
 * map goes to the TaskCallback as ApiRequest.GET_USER_INFO.
 */
package com.priratec.mimsconsult.services;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import com.priratec.mimsconsult.ApiUrls;
import com.priratec.mimsconsult.utils.HttpRequestHelper;

public final class UserInfoTask extends AsyncTask {
	private TaskCallback callback;
	private HttpRequestHelper helper = new HttpRequestHelper();
	private HashMap result = null;

	public UserInfoTask(TaskCallback paramTaskCallback) {
		this.callback = paramTaskCallback;
	}

	protected final Object doInBackground(Object[] parameters) {
		// Three String parameters, each trimmed: email, token, attr. A shorter array throws before
		// any request is sent.
		String[] params = java.util.Arrays.copyOf(parameters, parameters.length, String[].class);
		String email = params[0].trim();
		String token = params[1].trim();
		String attr = params[2].trim();
		List localArrayList = new ArrayList();
		localArrayList.add(new BasicNameValuePair("email", email));
		localArrayList.add(new BasicNameValuePair("token", token));
		localArrayList.add(new BasicNameValuePair("attr", attr));
		new StringBuilder("> ").append(ApiUrls.userInfoUrl);
		// The endpoint URL is used as it is, with nothing formatted into it, and every
		// caller-supplied value is sent as a form field.
		result = HttpRequestHelper.sendHttpRequest(ApiUrls.userInfoUrl, "POST",
				localArrayList);
		return null;
	}

	protected final void onPostExecute(Object paramObject) {
		callback.onResult(result, ApiRequest.GET_USER_INFO);
	}
}

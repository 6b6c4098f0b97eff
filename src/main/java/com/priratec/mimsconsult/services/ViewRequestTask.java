/*
 * Posts email and token to the login endpoint in the background, carrying a View and a text string
 * through to the ExtendedTaskCallback. The callback receives them after the result map and the
 * request kind given at construction.
 */
package com.priratec.mimsconsult.services;

import android.os.AsyncTask;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import com.priratec.mimsconsult.ApiUrls;
import com.priratec.mimsconsult.utils.HttpRequestHelper;

public final class ViewRequestTask extends AsyncTask {
	private ExtendedTaskCallback callback;
	private ApiRequest type;
	private HttpRequestHelper helper = new HttpRequestHelper();
	private HashMap result = null;
	private View view = null;
	private String text = null;

	public ViewRequestTask(ExtendedTaskCallback paramTaskCallback,
			ApiRequest paramApiRequestType) {
		this.callback = paramTaskCallback;
		this.type = paramApiRequestType;
	}

	protected final Object doInBackground(Object[] parameters) {
		getStatus().toString();
		// Parameters are read by position: email, token, a View and a text value. toString accepts
		// values that are not Strings for the first, second and fourth, but the third must be a
		// View.
		String email = parameters[0].toString().trim();
		String token = parameters[1].toString().trim();
		List localArrayList = new ArrayList();
		localArrayList.add(new BasicNameValuePair("email", email));
		localArrayList.add(new BasicNameValuePair("token", token));
		// The view is only stored on the background thread, not used there. It is handed back on
		// the UI thread in onPostExecute.
		view = (View) parameters[2];
		text = parameters[3].toString().trim();
		result = HttpRequestHelper.sendHttpRequest(ApiUrls.loginUrl, "POST",
				localArrayList);
		return null;
	}

	protected final void onPostExecute(Object paramObject) {
		callback.onResult(result, type, view, text);
	}
}

/*
 * Fetches auto-suggestions for a partial search string. It posts the credentials and the string to
 * a URL formatted with the locale, logs that URL, and reports the map to the TaskCallback as
 * ApiRequest.SUGGESTION.
 */
package com.priratec.mimsconsult.services;

import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import com.priratec.mimsconsult.ApiUrls;
import com.priratec.mimsconsult.utils.HttpRequestHelper;

public final class SuggestionTask extends AsyncTask {
	private TaskCallback callback;
	private HttpRequestHelper helper = new HttpRequestHelper();
	private HashMap result = null;

	public SuggestionTask(TaskCallback paramTaskCallback) {
		this.callback = paramTaskCallback;
	}

	protected final Object doInBackground(Object[] parameters) {
		String[] params = java.util.Arrays.copyOf(parameters, parameters.length, String[].class);

		// Parameters in order: search key, email, token, locale. Each is trimmed.
		String searchKey = params[0].trim();
		String email = params[1].trim();
		String token = params[2].trim();
		String locale = params[3].trim();

		// A key that is empty after trimming sends nothing and leaves result null for the
		// callback, so "  " yields null.
		if (searchKey.length() > 0) {
			List localArrayList = new ArrayList();
			localArrayList.add(new BasicNameValuePair("email", email));
			localArrayList.add(new BasicNameValuePair("token", token));
			localArrayList
					.add(new BasicNameValuePair("searchString", searchKey));
			String url = String.format(ApiUrls.autoSuggestUrl, locale);
			Log.d("Suggestion request url: ", "> " + url);
			result = HttpRequestHelper.sendHttpRequest(url, "POST",
					localArrayList);
		}
		return null;
	}

	protected final void onPostExecute(Object paramObject) {
		callback.onResult(result, ApiRequest.SUGGESTION);
	}
}

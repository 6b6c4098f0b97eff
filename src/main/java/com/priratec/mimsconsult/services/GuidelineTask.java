/*
 * Sends one of three guideline requests, chosen by the ApiRequest given at construction: the
 * guideline list, a guideline's content or its references. Each branch reads positional String
 * parameters, posts email and token plus fields specific to that branch, and formats the locale
 * into the endpoint URL. The response map is kept in a field and handed, with the request kind, to
 * the TaskCallback in onPostExecute.
 */
package com.priratec.mimsconsult.services;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import com.priratec.mimsconsult.ApiUrls;
import com.priratec.mimsconsult.utils.HttpRequestHelper;

public final class GuidelineTask extends AsyncTask {
	private TaskCallback callback;
	private ApiRequest type;
	private HttpRequestHelper helper = new HttpRequestHelper();
	private HashMap result = null;

	public GuidelineTask(final TaskCallback paramTaskCallback,
			final ApiRequest paramApiRequestType) {
		this.callback = paramTaskCallback;
		this.type = paramApiRequestType;
		// Starting from an empty map means that a type matching none of the three branches still
		// delivers a non-null, empty result.
		result = new HashMap();
	}

	protected final Object doInBackground(final Object[] parameters) {
		String[] params = java.util.Arrays.copyOf(parameters, parameters.length, String[].class);
		List localArrayList = new ArrayList();

		// List parameters, in order: email, token, locale.
		if (type == ApiRequest.GET_GUIDELINE_LIST) {
			String email = params[0].trim();
			String token = params[1].trim();
			String locale = params[2].trim();

			if ("CN".equals("IN"))
				locale = "2_4";

			localArrayList.add(new BasicNameValuePair("email", email));
			localArrayList.add(new BasicNameValuePair("token", token));
			result = HttpRequestHelper.sendHttpRequest(
					String.format(ApiUrls.guidelineListUrl, locale), "POST",
					localArrayList);
		} else if (type == ApiRequest.GET_GUIDELINE_CONTENT) {
			// Content parameters come in a different order from the other branches: deviceType,
			// uuid, email, token, locale. All five are required.
			String deviceType = params[0].trim();
			String uuid = params[1].trim();
			String email = params[2].trim();
			String token = params[3].trim();
			String locale = params[4].trim();

			if ("CN".equals("IN"))
				locale = "2_4";

			localArrayList.add(new BasicNameValuePair("email", email));
			localArrayList.add(new BasicNameValuePair("token", token));
			localArrayList.add(new BasicNameValuePair("uuid", uuid));
			localArrayList.add(new BasicNameValuePair("deviceType", deviceType));
			result = HttpRequestHelper.sendHttpRequest(
					String.format(ApiUrls.guidelineContentUrl, locale), "POST",
					localArrayList);
		} else if (type == ApiRequest.GET_GUIDELINE_REFERENCES) {
			// References parameters, in order: email, token, locale, disease id, specialty id. The
			// two ids are sent as form fields, not formatted into the URL.
			String email = params[0].trim();
			String token = params[1].trim();
			String locale = params[2].trim();
			String disease_id = params[3].trim();
			String specialty_id = params[4].trim();
			localArrayList.add(new BasicNameValuePair("email", email));
			localArrayList.add(new BasicNameValuePair("token", token));
			localArrayList.add(new BasicNameValuePair("diseaseId", disease_id));
			localArrayList.add(new BasicNameValuePair("specialtyId",
					specialty_id));
			result = HttpRequestHelper.sendHttpRequest(
					String.format(ApiUrls.guidelineReferencesUrl, locale),
					"POST", localArrayList);
		}

		return null;
	}

	protected final void onPostExecute(final Object paramObject) {
		callback.onResult(result, type);
	}

}

/*
 * Runs a paged drug or disease search. It posts the credentials, search string, page number, a
 * fixed page size of 20 and a searchBy value chosen from the SearchType to a search URL formatted
 * with the locale. Results go to the TaskCallback as ApiRequest.SEARCH.
 */
package com.priratec.mimsconsult.services;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import com.priratec.mimsconsult.ApiUrls;
import com.priratec.mimsconsult.utils.HttpRequestHelper;

public final class SearchTask extends AsyncTask {
	private TaskCallback callback;
	private HttpRequestHelper helper = new HttpRequestHelper();
	private HashMap result = null;

	private SearchType searchType = SearchType.NONE;

	public SearchTask(TaskCallback paramTaskCallback,
			SearchType searchType) {
		this.callback = paramTaskCallback;
		this.searchType = searchType;
	}

	protected final Object doInBackground(Object[] parameters) {
		String[] params = java.util.Arrays.copyOf(parameters, parameters.length, String[].class);

		// The first five parameters are search key, email, token, page number and locale. Non-drug
		// searches also need specialty id and disease id at indexes five and six.
		String searchKey = params[0].trim();
		String email = params[1].trim();
		String token = params[2].trim();
		String page_no =  params[3].trim();
		String locale = params[4].trim();

		// An empty key is accepted only for DISEASE_RESOURCE. Any other type then skips the
		// request and the callback gets null, so a key of "" with DRUG sends nothing.
		if (searchKey.length() > 0 || (searchType.equals(SearchType.DISEASE_RESOURCE))) {
			List localArrayList = new ArrayList();
			
			localArrayList.add(new BasicNameValuePair("email", email));
			localArrayList.add(new BasicNameValuePair("token", token));
			localArrayList
					.add(new BasicNameValuePair("searchString", searchKey));
			localArrayList.add(new BasicNameValuePair("page", page_no));
			// NONE falls into the disease branch with DISEASE_RESOURCE, so it also needs the two
			// extra id parameters.
			if (searchType.equals(SearchType.DRUG)) {
				localArrayList.add(new BasicNameValuePair("searchBy",
						"Drug"));
			} else {
				localArrayList.add(new BasicNameValuePair("searchBy",
						"Disease"));
				String specialty_id = params[5].trim();
				String disease_id = params[6].trim();
				localArrayList.add(new BasicNameValuePair("specialtyId",
						specialty_id));
				localArrayList.add(new BasicNameValuePair("diseaseId",
						disease_id));
			}
			localArrayList.add(new BasicNameValuePair("recordPerPage", "20"));
			String url = String.format(ApiUrls.drugSearchUrl, locale);
			new StringBuilder("> ").append(url);

			result = HttpRequestHelper.sendHttpRequest(url, "POST",
					localArrayList);
		}

		return null;
	}

	protected final void onPostExecute(Object paramObject) {
		callback.onResult(result, ApiRequest.SEARCH);
	}
}

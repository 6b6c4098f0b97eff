package com.priratec.mimsconsult.services;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.priratec.mimsconsult.ApiUrls;
import com.priratec.mimsconsult.utils.HttpRequestHelper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Lists the publication topics of one resource section (news, clinical, special report,
 * multimedia or brand resources) attached to one entity, a brand or a disease. Arguments: email,
 * token, API version, portal type, entity id (may be null), then optionally the page size, and
 * the anchor topic id with "next" or "prev" for the page after or before it.
 */
public final class PubResourceListTask extends AsyncTask {
	private TaskCallback callback;
	private ApiRequest requestType;
	private ContentType entityType;
	private HashMap result = null;

	public PubResourceListTask(TaskCallback callback, ApiRequest requestType, ContentType entityType) {
		this.callback = callback;
		this.requestType = requestType;
		this.entityType = entityType;
	}

	@Override
	protected final Object doInBackground(Object[] parameters) {
		String[] params = java.util.Arrays.copyOf(parameters, parameters.length, String[].class);
		String email = params[0].trim();
		String token = params[1].trim();
		String version = params[2].trim();
		String portalType = params[3].trim();
		String entityId = params[4] != null ? params[4].trim() : "";

		List<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("email", email));
		values.add(new BasicNameValuePair("token", token));
		if (entityType != null) {
			values.add(new BasicNameValuePair("entityType", entityType.entityName));
		}
		values.add(new BasicNameValuePair("resourceType", getResourceType()));
		if (params.length > 5) {
			values.add(new BasicNameValuePair("count", params[5]));
		}
		if (params.length > 7) {
			values.add(new BasicNameValuePair("anchorId", params[6]));
			values.add(new BasicNameValuePair("direction", params[7]));
		}

		result = HttpRequestHelper.sendHttpRequest(
				String.format(ApiUrls.entityTopicUrl, version, portalType, entityId), "GET", values);
		return null;
	}

	// The section the request type asks for; a request type of no section asks for every topic.
	private String getResourceType() {
		switch (requestType) {
		case GET_PUB_RESOURCE_LIST_FOR_NEWS:
			return "News";
		case GET_PUB_RESOURCE_LIST_FOR_CLINICAL:
			return "Clinical";
		case GET_PUB_RESOURCE_LIST_FOR_SPECIAL_REPORT:
			return "Special Report";
		case GET_PUB_RESOURCE_LIST_FOR_MULTIMEDIA:
			return "Multimedia";
		case GET_BRAND_RESOURCE_LIST:
			return "Brand Resource";
		default:
			return null;
		}
	}

	@Override
	protected final void onPostExecute(Object result) {
		callback.onResult(this.result, requestType);
	}
}

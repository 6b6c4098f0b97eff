package com.priratec.mimsconsult.services;

import android.os.AsyncTask;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.priratec.mimsconsult.ApiUrls;
import com.priratec.mimsconsult.utils.HttpRequestHelper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Gets one publication topic of a channel for a pager page. The callback receives the response
 * map with the constructor's request type, then the page View and the topic id it was asked for.
 */
public final class ConferenceDetailTask extends AsyncTask<Object, Void, Object> {
	private ExtendedTaskCallback callback;
	private ApiRequest requestType;
	private HashMap result;
	private View pageView;
	private String topicId;

	public ConferenceDetailTask(ExtendedTaskCallback callback, ApiRequest requestType) {
		this.result = null;
		this.callback = callback;
		this.requestType = requestType;
	}

	@Override
	protected final Object doInBackground(Object... param) {
		// Arguments are email, token, API version, channel id, topic id and the page View.
		String email = ((String) param[0]).trim();
		String token = ((String) param[1]).trim();
		String version = (String) param[2];
		String channelId = (String) param[3];
		this.topicId = (String) param[4];
		this.pageView = (View) param[5];

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("token", token));

		this.result = HttpRequestHelper.sendHttpRequest(String.format(ApiUrls.channelTopicUrl, version, channelId, this.topicId), "GET", params);
		return null;
	}

	@Override
	protected final void onPostExecute(Object param) {
		this.callback.onResult(this.result, this.requestType, this.pageView, this.topicId);
	}
}

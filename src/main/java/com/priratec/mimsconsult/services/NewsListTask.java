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
 * Gets one page of publication topics: News &amp; CME or special reports (industry highlights),
 * told apart by the request type. Pages go by an anchor topic id and a direction ("next" = older
 * than the anchor, "prev" = newer), optionally within one channel.
 */
public final class NewsListTask extends AsyncTask<Object, Void, Object> {
	private TaskCallback callback;
	private ApiRequest requestType;
	private HashMap result;

	public NewsListTask(TaskCallback callback, ApiRequest requestType) {
		this.result = null;
		this.callback = callback;
		this.requestType = requestType;
	}

	@Override
	protected final Object doInBackground(Object... param) {
		// Arguments: email, token, API version, portal type, page size, then either a channel id
		// alone, or an anchor id, a direction and optionally a channel id.
		String[] args = java.util.Arrays.copyOf(param, param.length, String[].class);
		String anchorId = null, direction = null, channelId = null;
		if (args.length == 6) {
			channelId = args[5];
		} else if (args.length >= 7) {
			anchorId = args[5];
			direction = args[6];
			if (args.length >= 8) {
				channelId = args[7];
			}
		}

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("email", args[0].trim()));
		params.add(new BasicNameValuePair("token", args[1].trim()));
		params.add(new BasicNameValuePair("articleType",
				this.requestType == ApiRequest.GET_ALL_NEWS_SPECIAL_REPORTS ? "industry-highlight" : "news-and-cme"));
		params.add(new BasicNameValuePair("count", args[4]));
		// Null values are left out of the request.
		params.add(new BasicNameValuePair("anchorId", anchorId));
		params.add(new BasicNameValuePair("direction", direction));
		params.add(new BasicNameValuePair("channelId", channelId));

		this.result = HttpRequestHelper.sendHttpRequest(String.format(ApiUrls.portalTopicUrl, args[2], args[3]), "GET", params);
		return null;
	}

	@Override
	protected final void onPostExecute(Object param) {
		this.callback.onResult(this.result, this.requestType);
	}
}

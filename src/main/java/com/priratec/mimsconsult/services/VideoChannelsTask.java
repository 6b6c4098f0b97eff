/*
 * Fetches the channel list for one fixed account from a JSON URL using a GET with no parameters.
 * The result goes to the VideoCallback with request type 1.
 */
package com.priratec.mimsconsult.services;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;

import com.priratec.mimsconsult.utils.HttpRequestHelper;

public final class VideoChannelsTask extends AsyncTask {
	private HttpRequestHelper helper;
	private VideoCallback callback;
	private HashMap result = null;

	public VideoChannelsTask(VideoCallback paramVideoCallback) {
		this.helper = new HttpRequestHelper();

		this.callback = paramVideoCallback;
		this.result = new HashMap();
	}

	protected final Object doInBackground(Object[] paramArrayOfObject) {
		// Execution parameters are ignored, so every run makes the same request.
		result = HttpRequestHelper.sendHttpRequest(
				"http://vimeo.com/api/v2/19202676/channels.json", "GET",
				new ArrayList());

		return null;
	}

	protected final void onPostExecute(Object paramObject) {
		callback.onResult(result, 1);
	}
}

/*
 * Loads one page of a channel's special reports with a GET, with the channel id and page number
 * formatted into the URL. Both values are then put back into the response map as channel_id and
 * page_no before it goes to the VideoCallback with type 2.
 */
package com.priratec.mimsconsult.services;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;

import com.priratec.mimsconsult.ApiUrls;
import com.priratec.mimsconsult.utils.HttpRequestHelper;

public final class VideoDetailTask extends AsyncTask {
	private VideoCallback callback;
	private HttpRequestHelper helper = new HttpRequestHelper();
	private HashMap result = null;
	private String pageNo = "";
	private String channelId = "";

	public VideoDetailTask(VideoCallback paramVideoCallback) {

		this.callback = paramVideoCallback;
		this.result = new HashMap();
	}

	protected final Object doInBackground(Object[] paramArrayOfObject) {
		// The argument array itself must be a String[], channel id first and page number second.
		// An Object[] that merely holds strings fails this cast.
		String[] arrayOfString = (String[]) paramArrayOfObject;
		this.channelId = arrayOfString[0];
		this.pageNo = arrayOfString[1];

		result = HttpRequestHelper.sendHttpRequest(String.format(
				ApiUrls.specialReportsUrl, new Object[] { this.channelId,
						this.pageNo }), "GET", new ArrayList());

		return null;
	}

	protected final void onPostExecute(Object paramObject) {
		paramObject = this.result;

		// The added page and channel keys let the callback match this response to the request that
		// produced it.
		this.result.put("page_no", this.pageNo);
		this.result.put("channel_id", this.channelId);
		this.callback.onResult((HashMap) paramObject, 2);
	}
}

/*
 * Fetches a fixed playlist JSON address with GET and an empty form on a background thread. The
 * response map is then handed to a PlaylistCallback with task id 1. No arguments are read, so
 * execute may be called with none.
 */
package com.priratec.mimsconsult.services;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

import com.priratec.mimsconsult.utils.HttpRequestHelper;

public final class PlaylistTask extends AsyncTask<Object, Void, Object> {
	
	private HashMap result;
	private HttpRequestHelper client;
	private PlaylistCallback callback;
	
	public PlaylistTask(PlaylistCallback handler) {
		this.client = new HttpRequestHelper();
		this.result = null;
		this.callback = handler;
		this.result = new HashMap();
	}
	
	@Override
	protected final Object doInBackground(Object[] param) {

		List<NameValuePair> postData = new ArrayList<NameValuePair>();

		this.result = HttpRequestHelper.sendHttpRequest("http://media-bucket.example/video/china/playlist.json", "GET", postData);
		
		return null;
	}
	
	@Override
    protected final void onPostExecute(Object param) {
		// The task id is always 1 here, so a receiver using several loaders cannot tell this one
		// apart by id alone.
		callback.onPlaylistLoaded(result, 1);
    }
}

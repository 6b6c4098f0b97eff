package com.brightcove.mobile.mediaapi.utils;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * JSON helpers of the video API model classes.
 */
public final class JSONUtils {

	private JSONUtils() {
	}

	/**
	 * The key names of a JSON object, or an empty array when it has none.
	 */
	public static String[] getNames(JSONObject pJSONObject) {
		String[] names = new String[pJSONObject.length()];
		Iterator keys = pJSONObject.keys();
		for (int i = 0; keys.hasNext(); i++) {
			names[i] = (String) keys.next();
		}
		return names;
	}
}

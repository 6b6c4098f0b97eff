// Stand-in for the Google Analytics v3 SDK tracker (analytics is not rebuilt here): hits are kept in
// memory (the last MAX_HITS), nothing goes over the network.
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

	static final int MAX_HITS = 100;

	private final Logger logger;
	private final Map<String, String> params = new HashMap<String, String>();
	private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

	Tracker(String name, String trackingId, Logger logger) {
		this.logger = logger;
		params.put("&tid", trackingId);
	}

	/** Sets a parameter sent with every later hit from this tracker. */
	public void set(String key, String value) {
		if (value != null) {
			params.put(key, value);
		} else {
			params.remove(key);
		}
	}

	public String get(String key) {
		return params.get(key);
	}

	public synchronized void send(Map<String, String> hit) {
		Map<String, String> sent = new HashMap<String, String>(params);
		if (hit != null) {
			sent.putAll(hit);
		}
		if (hits.size() == MAX_HITS) {
			hits.remove(0);
		}
		hits.add(sent);
		if (logger.getLogLevel() == Logger.LogLevel.VERBOSE) {
			Log.v("GAV3", "hit " + sent);
		}
	}

	/** The hits sent so far, oldest first. */
	public synchronized List<Map<String, String>> getSentHits() {
		return Collections.unmodifiableList(new ArrayList<Map<String, String>>(hits));
	}
}

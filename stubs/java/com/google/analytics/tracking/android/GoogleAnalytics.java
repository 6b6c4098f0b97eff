// Stand-in for the Google Analytics v3 SDK entry point (analytics is not rebuilt here): one instance
// per process, one Tracker per name, hits kept in memory only.
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalytics {

	private static GoogleAnalytics instance;

	private final Map<String, Tracker> trackers = new HashMap<String, Tracker>();
	private final Logger logger = new Logger() {
		private LogLevel level = LogLevel.WARNING;

		public void setLogLevel(LogLevel level) {
			this.level = level;
		}

		public LogLevel getLogLevel() {
			return level;
		}
	};

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	public Logger getLogger() {
		return logger;
	}

	public synchronized Tracker getTracker(String name, String trackingId) {
		Tracker tracker = trackers.get(name);
		if (tracker == null) {
			tracker = new Tracker(name, trackingId, logger);
			trackers.put(name, tracker);
		}
		return tracker;
	}
}

package com.priratec.analytics;

/**
 * Where the videos come from: AMAZON (a playlist file in a media bucket) or VIMEO (channels of
 * the Vimeo API). AnalyticsTracker.getProvider() picks one.
 */
public enum VideoSource {
	AMAZON,
	VIMEO
}

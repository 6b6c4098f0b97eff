// Stand-in for the Google Analytics v3 SDK logger (analytics is not rebuilt here).
package com.google.analytics.tracking.android;

public interface Logger {

	enum LogLevel {
		VERBOSE, INFO, WARNING, ERROR
	}

	void setLogLevel(LogLevel level);

	LogLevel getLogLevel();
}

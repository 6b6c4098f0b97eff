/*
 * Lists reportable events, each carrying the dcsuri path appended to the tracking URL.
 */
package com.brightcove.mobile.android.util;

public enum ReportingType {

	STREAM_START("/viewer/video_start");
	
	private String eventString;
	
	ReportingType(String pEventString){
		eventString = pEventString;
	}

	public final String eventString(){
		return eventString;
	}

}

/*
 * Builds a tracking-pixel URL from a reporting event and a video's IDs, then fires it as a
 * blocking HTTP GET and discards any response or error. The region set through setRegion is static
 * state shared by every call, and it picks which of the two endpoints is used; until it is set to
 * JP, the US endpoint is used.
 */
package com.brightcove.mobile.android.util;

import com.brightcove.mobile.mediaapi.model.Video;
import com.brightcove.mobile.mediaapi.model.enums.RegionEnum;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Reporter {

	// Tracking pixel endpoints; the JP one is used when the region is JP.
	private static final String US_GOKU_URL = "http://stats.example/1pix.gif";
	private static final String JP_GOKU_URL = "http://stats-jp.example/1pix.gif";

	/**
	 * Null until setRegion is called; any value other than JP, including null, selects the US
	 * endpoint.
	 */
	private static RegionEnum sRegion;

	protected static String createTrackingUrl(ReportingType reportingType, Video video){
		String dcruri = reportingType.eventString();
		// A null ID is sent as -1 rather than failing, e.g. a video with no account ID yields
		// publisherId=-1.
		Long accountId = (video.getAccountId() == null) ? -1 : video.getAccountId();
		Long videoId = (video.getId() == null) ? -1 : video.getId();
		String baseUrl = (sRegion == RegionEnum.JP) ? JP_GOKU_URL : US_GOKU_URL;
		String url = baseUrl + "?dcsref=notavailable&" +   
			"playerId=&" +   
			"publisherId=" + accountId.toString() + "&" + 
			"affiliateId=&" +   
			"playerTag=Android&" +   
			"videoId=" + videoId.toString() + "&" +
			"dcsuri=" + dcruri;   
		return url;
	}

	public static void setRegion(RegionEnum pRegion){
		sRegion = pRegion;
	}

	protected static void trackEvent(ReportingType reportingType, Video video){
		String url = createTrackingUrl(reportingType, video);
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(url);
		try {
			// Runs on the calling thread and blocks until the request finishes; any Exception is
			// swallowed, so callers are not told of reporting failures.
			httpClient.execute(httpGet);
		}catch(Exception e){
			//Ignore Failure		
		}finally{
			// Shutting down in finally releases the client's connections whether the request
			// succeeded or threw.
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Reports the start of a stream, sending the video's account ID and
	 * video ID to the tracking endpoint.
	 */
	public static void trackStreamStart(Video video){
		trackEvent(ReportingType.STREAM_START, video);
	}
}
